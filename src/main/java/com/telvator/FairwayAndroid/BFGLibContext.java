/*
 * Bridges an Adobe AIR application to Android services. getFunctions maps the names ActionScript
 * calls to FREFunction objects covering purchases, restores, prices, ads, rating, feedback, email,
 * screen and orientation settings, and logging. Results go back either as a function's return
 * value or later through dispatchStatusEventAsync, whose first argument becomes the event code and
 * second its level. Initialize must run before SetProductIDs, because Startup is what creates
 * m_pManager. The other purchase functions reach the manager through the static
 * InAppPurchaseManager.s_pInstance, and activity results are forwarded there. dispose undoes the
 * listener, observer and Apptentive registration.
 */
package com.telvator.FairwayAndroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.rating.impl.AmazonAppstoreRatingProvider;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSplash;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements InAppPurchaseHandler so Startup can hand itself to the manager's Init, and
 * ActivityResultCallback so activity results reach onActivityResult.
 */
public class BFGLibContext extends FREContext implements InAppPurchaseHandler, ActivityResultCallback
{
	/**
	 * AIR's shared activity wrapper is kept in a field so dispose can remove the same listener the
	 * constructor adds.
	 */
	private AndroidActivityWrapper m_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
	public BFGLibContext()
	{
		// Registration happens at creation, so onActivityResult receives results even before
		// Initialize; dispose removes it.
		m_aaw.addActivityResultListener(this);  
	}

	/**
	 * Each handler callback sends the purchase ID as the event code and a fixed outcome name as
	 * the level, so ActionScript reads the product from event.code and what happened from
	 * event.level.
	 */
	public void PurchaseSucess(String purchaseID)
	{
		Log.d("Purchase Success", "dispatching event");
		dispatchStatusEventAsync(purchaseID,"PurchaseSuccess");
	}
		
	public void PurchaseFailed(String purchaseID)
	{
		Log.d("Purchase Failed", "dispatching event");
		dispatchStatusEventAsync(purchaseID,"PurchaseFailed");
	}
	
	/**
	 * Only the product ID is sent, with level PurchaseInfoAcquired; the item's price and
	 * description fields are not passed on.
	 */
	public void ProductInfoAcquired(InAppPurchaseItem item)
	{
		Log.d("ProductInfoAcquired", "dispatching event");
		dispatchStatusEventAsync(item.m_productID,"PurchaseInfoAcquired");
	}
	
	public void RestoreSucceeded(String purchaseID)
	{
		Log.d("Restore Success", "dispatching event" );
		dispatchStatusEventAsync(purchaseID,"RestoreSuccess");
	}
		
	public void RestoreFailed(String purchaseID)
	{
		Log.d("Restore Failed", "dispatching event" );
		dispatchStatusEventAsync(purchaseID,"RestoreFailed");
	}
	public void AlreadyPurchased(String purchaseID)
	{
		Log.d("AlreadyPurchased", "dispatching event" );
		dispatchStatusEventAsync(purchaseID,"AlreadyPurchased");
	}
	
	/**
	 * Passes the ID string to m_pManager unchanged and returns its answer. m_pManager is null
	 * until Startup runs, so calling this earlier throws a NullPointerException, which
	 * SetProductIDsFunction catches and answers with false.
	 */
	public boolean InitializePurchasing(String purchase_ids) {
		
       if(m_pManager.SetPurchaseIds(purchase_ids) == false){
           return false;
       }
       
		return true;
	}
	
	public class TellAFriend implements FREFunction 
	{
	 	
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// args[0] is the subject and args[1] an HTML body; a missing argument throws and
	        	// ends in the failure event below.
	        	String stSubject = args[0].getAsString();
	        	String stBody = args[1].getAsString();
					    	
	        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	emailIntent.setType("text/html");
	        	// A single empty address leaves the recipient field blank for the user to fill in.
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, stSubject);
	        	// Html.fromHtml turns the markup into styled text, so mail apps show formatting
	        	// instead of raw tags.
	        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(stBody));
	        	context.getActivity().startActivity(emailIntent);
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	            // Any failure, including no installed app able to handle ACTION_SEND, sends
	            // TELL_A_FRIEND_FAIL as both code and level; the function itself always returns
	            // null.
	            context.dispatchStatusEventAsync("TELL_A_FRIEND_FAIL", "TELL_A_FRIEND_FAIL");
	        }
	        
	        return result;
	    }
	}

	public class SendFeedback implements FREFunction 
	{
	 	
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// Errors here are only printed, so ActionScript gets no signal when the dialog
	        	// fails to show.
	        	Apptentive.getFeedbackModule().forceShowFeedbackDialog(context.getActivity());
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class ShowMoreGames implements FREFunction 
	{
	 	
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	bfgManager.sharedInstance().showMoreGames();
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class ShowAds implements FREFunction 
	{
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	bfgManager.startAds(0);
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        return result;
	    }
	}
	
	public class HideAds implements FREFunction 
	{
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	bfgManager.stopAds();
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}

    public class DownloadAd implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            return null;
        }
    }

	public class DisableSleep implements FREFunction 
	{
	 	
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	FREObject freObject = args[0];
	            // args[0] must be a Boolean: true sets FLAG_KEEP_SCREEN_ON so the display stays on
	            // while this window is visible, and false clears it so the screen can sleep
	            // normally again.
	            boolean bDisable = freObject.getAsBool();
	            Activity activity = context.getActivity();
	            if(bDisable == true)
	            {
	            	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            }
	            else
	            {
	            	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class MaintainOrientation implements FREFunction 
	{
	 	
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// A change is requested only when another orientation is set, forcing landscape
	        	// that follows the sensor between the two landscape directions.
	        	if(context.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
	        	{
	        		context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        	}
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class ShowiSplash implements FREFunction 
	{
	 	
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// Uses the enclosing context's activity rather than the context argument; any
	        	// failure sends iSPLASH_FAIL as both code and level.
	        	bfgSplash.displayNewsletter(getActivity());
	        } 
	        catch (Exception e) 
	        {
	        	context.dispatchStatusEventAsync("iSPLASH_FAIL", "iSPLASH_FAIL");
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class RateGame implements FREFunction 
	{
	 	
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// When the manager reports a non-Google store, the Amazon rating provider is set
	        	// before the prompt runs. A null s_pInstance throws here, and the prompt is
	        	// skipped.
	        	if(!InAppPurchaseManager.s_pInstance.isGoogle()) {
	        		Apptentive.getRatingModule().setRatingProvider(new AmazonAppstoreRatingProvider());
	        	}
	        	Apptentive.getRatingModule().run(context.getActivity());
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class PurchaseItemFunction implements FREFunction 
	{
		private static final String TAG = "PurchaseItemContext";
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// Set before any argument is read, so every path returns false unless
	        	// BeginPurchase returns true. That includes a missing argument, a null id and no
	        	// manager.
	        	result = FREObject.newObject(false);
	
	            FREObject freObject = args[0];
	            String purchaseId = freObject.getAsString();
	            freObject = args[1];
	            // args[1] says whether the item is consumable and goes straight to BeginPurchase.
	            boolean isConsumable = freObject.getAsBool();
	            
	            if(purchaseId != null)
	            {
	            	if(InAppPurchaseManager.s_pInstance != null)
	            	{
	            		boolean retVal = InAppPurchaseManager.s_pInstance.BeginPurchase(purchaseId, isConsumable);
	                    if(retVal == true)
	                    {
	                        result = FREObject.newObject(retVal);
	                    }
	            	}
	            	else
		            {
		        		Log.d(TAG, "PurchaseItemFunction failed, need to init the InAppPurchaseManager");
		            }	
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class RestoreItemFunction implements FREFunction
	{
		private static final String TAG = "PurchaseItemContext";
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// As with purchases, false is returned unless RestorePurchase returns true,
	        	// including when args[0] is missing.
	        	result = FREObject.newObject(false);
	
	            FREObject freObject = args[0];
	            String purchaseId = freObject.getAsString();
	            
	            if(purchaseId != null)
	            {
	            	if(InAppPurchaseManager.s_pInstance != null)
	            	{
	            		boolean retVal =  InAppPurchaseManager.s_pInstance.RestorePurchase(purchaseId);
	                    if(retVal == true)
	                    {
	                    	result = FREObject.newObject(retVal);
	                    }
	            	}
	            	else
		            {
		        		Log.d(TAG, "PurchaseItemFunction failed, need to init the InAppPurchaseManager");
		            }	
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class GetItemPriceFunction implements FREFunction 
	{
		private static final String TAG = "ItemPriceFunction";
		
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	            FREObject freObject = args[0];
	            String purchaseId = freObject.getAsString();
	            
	            if(purchaseId != null)
	            {
	            	if(InAppPurchaseManager.s_pInstance != null)
	            	{
	                    String priceNoFormat = InAppPurchaseManager.s_pInstance.GetPurchasePrice(purchaseId);
	                    // The manager's price string must parse as a number. For "1.99", fValue is
	                    // 1.99, and NumberFormat formats it in the device's default locale, giving
	                    // "$1.99" in a US locale. "0" or "0.00" is returned unformatted. A null or
	                    // non-numeric string throws, so the function returns null.
	                    double fValue  = Double.parseDouble(priceNoFormat);
	                    
	                    String retVal = priceNoFormat;
	                    if(fValue != 0.0)
	                    {
	                    	retVal = NumberFormat.getCurrencyInstance().format(fValue);
	                    }
	                    if(retVal != null)
	                    {
	                        result = FREObject.newObject(retVal);
	                    }
	            	}
	            	else
	            	{
	        			Log.d(TAG, "PurchaseItemFunction failed, need to init the InAppPurchaseManager");
	            	}	
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}

	public class IsItemPurchased implements FREFunction
	{
		private static final String TAG = "ItemPriceFunction";
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	            result = FREObject.newObject(0); // default the object to false
	            FREObject freObject = args[0];
	            String purchaseId = freObject.getAsString();
	            
	            if(purchaseId != null)
	            {
	            	if(InAppPurchaseManager.s_pInstance != null)
	            	{
	                    // With a null id or no manager, the integer 0 set above is what
	                    // ActionScript receives; otherwise the manager's answer replaces it.
	                    result = FREObject.newObject(InAppPurchaseManager.s_pInstance.ItemHasBeenPurchased(purchaseId));
	            	}
	            	
	            	else
	            	{
	        			Log.d(TAG, "PurchaseItemFunction failed, need to init the InAppPurchaseManager");
	            	}	
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class GlobalRestore implements FREFunction 
	{
		private static final String TAG = "GlobalRestore";
		
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	            	// Returns true once the restore has been requested. It returns null, not
	            	// false, when no manager exists or the call throws.
	            	if(InAppPurchaseManager.s_pInstance != null)
	            	{
	            		InAppPurchaseManager.s_pInstance.GlobalRestore();
	            		result = FREObject.newObject(true);
	            	}
	            	
	            	else
	            	{
	        			Log.d(TAG, "GlobalRestore failed, need to init the InAppPurchaseManager");
	            	}
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class SetProductIDsFunction implements FREFunction 
	{
		private BFGLibContext m_Context; 
		
		/**
		 * Keeps the context given by getFunctions, which is this same enclosing instance, so call
		 * can reach InitializePurchasing.
		 */
		SetProductIDsFunction(BFGLibContext pContext)
		{
			m_Context = pContext;
		}
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	            result = FREObject.newObject(false);
	            
	            // The result is true only when InitializePurchasing succeeds; before Initialize it
	            // stays false because the NullPointerException is caught below.
	            String purchaseIds = args[0].getAsString();
	            
	            // handles set of product ids for purchasing
	            if(m_Context.InitializePurchasing(purchaseIds) == true)
	            {
	            	result = FREObject.newObject(true);
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class InitializeFunction implements FREFunction 
	{
		private BFGLibContext m_Context; 
		
		InitializeFunction(BFGLibContext pContext)
		{
			m_Context = pContext;
		}
		
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	        	// The Apptentive.onStart call below runs whether or not Startup succeeded, but it
	        	// is skipped if Startup throws; dispose makes the matching onStop call.
	        	result = FREObject.newObject(false);
	        	// base setup required to handle all in app purchase requests
	            if(m_Context.Startup() == true)
	            {
	            	result = FREObject.newObject(true);
	            }
	            
	            // Apptentive
	            Apptentive.onStart(context.getActivity(), context);
	            
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
	public class DebugLog implements FREFunction
	{
	    @Override
	    public FREObject call(FREContext context, FREObject[] args) 
	    {
	        FREObject result = null;
	        try 
	        {
	            FREObject freObject = args[0];
	            String strToLog = freObject.getAsString();      
	            // Writes args[0] at verbose level under a fixed tag; a missing argument is logged
	            // as an exception message instead.
	            Log.v("FairwaySolitaire", strToLog);
	        } 
	        catch (Exception e) 
	        {
	            Log.v("FairwaySolitaire","exception in DebugLog" + e.toString());
	            e.printStackTrace();
	        }
	        
	        return result;
	    }
	}
	
 	// need to clear out memory if we exit the application.
	@Override
	public void dispose() {
		
		// Pairs with Apptentive.onStart in Initialize. Removing the listener and the observer
		// stops activity results and promo notifications from reaching this disposed context.
		Apptentive.onStop(getActivity());
		m_aaw.removeActivityResultListener(this);
		NSNotificationCenter.defaultCenter().removeObserver(this);
		
		// The manager exists only once Initialize has run.
		if (m_pManager != null)
		{
			m_pManager.Cleanup();
		}
	}

    public boolean Startup()
    {
    	boolean retVal = true;
    	// Each call creates a new manager, replacing any earlier one in m_pManager, and passes
    	// this context as the handler for its callbacks.
    	m_pManager = new InAppPurchaseManager();
    	
        if(m_pManager.Init(getActivity(), this) == false)
        {
        	// On failure the promo observers are not registered and bfgManager.resume is not
        	// called.
        	retVal = false;
        }
        else {
        	// A repeated Initialize registers the observers once.
        	NSNotificationCenter.defaultCenter().removeObserver(this);
        	NSNotificationCenter.defaultCenter().addObserver(this, "promoDashboardClosed", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        	NSNotificationCenter.defaultCenter().addObserver(this, "promoDashboardClosed", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
        	bfgManager.resume(null);
        }
        
        return retVal;
    }
    
    /**
     * Registered in Startup under this method's name for both promo dashboard notifications. It
     * sends GDN_FINISHED as both code and level, whichever notification arrived.
     */
    public void promoDashboardClosed(NSNotification object) {
    	dispatchStatusEventAsync("GDN_FINISHED", "GDN_FINISHED");
    }
    
	/**
	 * Each function is mapped to an object which implements the FREFunction
	 * Interface. This must be created in order to be used by the extension
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		
		// A fresh map and fresh function objects are built on each call; the keys must match
		// exactly the names ActionScript passes when calling into the extension.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Here we map each extension function to the object we have created.
		
		functionMap.put("PurchaseItem", new PurchaseItemFunction());
		functionMap.put("RestoreItem", new RestoreItemFunction());
		// GetProductInfo answers with the formatted price from GetItemPriceFunction.
		functionMap.put("GetProductInfo", new GetItemPriceFunction());
		functionMap.put("SetProductIDs", new SetProductIDsFunction(this));
		functionMap.put("IsItemPurchased", new IsItemPurchased());
		functionMap.put("GlobalRestore", new GlobalRestore());
		functionMap.put("Activate", new ActivateFunction());
		functionMap.put("DisableSleep", new DisableSleep());
		functionMap.put("ShowAds", new ShowAds());
		functionMap.put("HideAds", new HideAds());
		functionMap.put("ShowMoreGames", new ShowMoreGames());
        functionMap.put("Initialize", new InitializeFunction(this));
        functionMap.put("RateGame", new RateGame());
        functionMap.put("TellAFriend", new TellAFriend());
        functionMap.put("ShowISplash", new ShowiSplash());
        functionMap.put("SendFeedback", new SendFeedback());
        functionMap.put("MaintainOrientation", new MaintainOrientation());
        functionMap.put("DebugLog", new DebugLog());
        
		return functionMap;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Activity results are ignored until a manager instance exists.
		if ( InAppPurchaseManager.s_pInstance != null )
		{
			InAppPurchaseManager.s_pInstance.handleActivityResult(requestCode, resultCode, data);
		}
	 }
	
	// iab handling
    private InAppPurchaseManager m_pManager;
}
