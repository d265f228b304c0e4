/*
 * Connects an AIR native extension to Android tracking and ad libraries. Init sets up install
 * tracking, a Kontagent session, a purchase observer, Flurry interstitials and AdColony. The
 * FREFunction inner classes, mapped by name in getFunctions, forward ActionScript calls to the
 * matching methods. Ad availability lives in m_FlurryAds and m_pAdColonyAd: downloadAd and the
 * Flurry callbacks fill them, showAd drains them, and outcomes go back as status events. Purchase
 * reports wait in mReportQueue and run only while m_activityPaused is false, so Init should come
 * first, since the ad methods use the frame it creates.
 */
package com.telvator.FairwayAndroid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPurchase;
import com.telvator.bfglib.bfgReporting;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgUtils;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.kontagent.Kontagent;
import com.kontagent.session.ISession;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class MarketingContext extends FREContext implements FlurryAdListener
{
	/**
	 * Selects both the tracker's debug mode and whether startupKontagent opens a "test" or a
	 * "production" session.
	 */
	static boolean s_debug = false;
    /**
     * Starts true, so purchase reports that arrive before the first onResume are queued rather
     * than run.
     */
    boolean m_activityPaused = true;
	ISession m_session = null;
	public MobileAppTracker mobileAppTracker = null; 
	/**
	 * Passed as the second MobileAppTracker constructor argument in Init.
	 */
	protected String m_hasOffersPublisherString = "883";
    /**
     * Names of Flurry ad spaces reported as loaded, in arrival order; showAd takes them from the
     * front.
     */
    ArrayList <String> m_FlurryAds = new ArrayList<String>();
    /**
     * Full-screen container that Flurry fetches into and displays into; Init creates it.
     */
    FrameLayout m_AdFrame = null;
    /**
     * Created by downloadAd and cleared once its video finishes, so each AdColony video needs a
     * fresh downloadAd.
     */
    AdColonyVideoAd       m_pAdColonyAd = null;

	void Init(Activity activity)
	{
		mobileAppTracker = new MobileAppTracker(activity, m_hasOffersPublisherString, bfgSettings.getString("hasOffersKey", ""));
		mobileAppTracker.setDebugMode(s_debug);

		// The ref id is the device UDID; the purchase handler sets the same value again before
		// each action.
		mobileAppTracker.setRefId(bfgUtils.bfgUDID());
		mobileAppTracker.trackInstall();
		
        // start the session
        startupKontagent(activity);

        // Register notification for Purchase completion so we can send the update to MAT, once
        // however often Init is called
        NSNotificationCenter.defaultCenter().removeObserver(this);
        NSNotificationCenter.defaultCenter().addObserver(
        		this, "notification_purchase_succeeded", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
        
        FlurryAds.initializeAds(activity);
        // Makes this context the Flurry listener, so the spaceDidReceiveAd, onAdClosed and similar
        // callbacks below arrive here.
        FlurryAds.setAdListener(this);
        
        // The frame takes the default display's full size, matching the FULLSCREEN size that
        // downloadAd requests.
        Display display = activity.getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth(); 
        int height = display.getHeight(); 
        m_AdFrame = new FrameLayout(activity);
        m_AdFrame.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        
		PackageManager manager = activity.getPackageManager();
		ComponentName comp = activity.getComponentName();
		// Stays 1 if the package lookup fails, so AdColony.configure still runs with a version
		// string.
		int versionCode = 1;
		try
		{
			PackageInfo info = manager.getPackageInfo(comp.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = info.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
        
        AdColony.configure(activity, String.valueOf(versionCode), bfgSettings.getString("AdColonyApID", ""), bfgSettings.getString("AdColonyZoneID", ""));
	}
 
    /**
     * Flurry callback: recording the space makes hasAds return true, and ActionScript is told a
     * video is available.
     */
    public void spaceDidReceiveAd(String adSpace)
    {
    	m_FlurryAds.add(adSpace);
       	dispatchStatusEventAsync("MARKETING_VIDEO_ARRIVED", "MARKETING_VIDEO_ARRIVED");
    }
    
    /**
     * Prefers a queued Flurry space (the oldest) over the AdColony video, and does nothing when
     * neither exists. The AdColony listener reports completion through onVideoCompleted and then
     * drops the ad.
     */
    public void showAd(final Activity activity)
    {
    	if (m_FlurryAds.size() > 0)
    	{
        	String adSpace = m_FlurryAds.remove(0);
        	FlurryAds.displayAd(activity, adSpace, m_AdFrame);
    	}
    	else if (m_pAdColonyAd != null)
    	{
            // play the V4VC video
            m_pAdColonyAd.offerV4VC( new AdColonyVideoListener()
            		{
						@Override
						public void onAdColonyVideoFinished()
						{
							onVideoCompleted("");
							m_pAdColonyAd = null;
						}

						@Override
						public void onAdColonyVideoStarted()
						{
							
						}
            		}, false );
    	}
    }
    
    /**
     * The boxed result is wrapped by HaveAdsToShowFunction through FREObject.newObject; an
     * AdColony ad counts only once isReady is true.
     */
    public Boolean hasAds()
    {
    	if (m_FlurryAds.size() > 0)
    		return true;
    	
    	if ((m_pAdColonyAd != null) && (m_pAdColonyAd.isReady()))
    		return true;
    	
    	return false;
    }
    
    /**
     * Requests one fullscreen interstitial for a fixed space and replaces any previous AdColony ad
     * with a new one. The Flurry result comes later through spaceDidReceiveAd or
     * spaceDidFailToReceiveAd.
     */
    public void downloadAd(final Activity activity)
    {
        FlurryAds.fetchAd(activity, "INTERSTITIAL_MAIN_VIEW", m_AdFrame, FlurryAdSize.FULLSCREEN);
        m_pAdColonyAd = new AdColonyVideoAd();
    }

    /**
     * Also called by the AdColony listener with an empty name. Every MARKETING_VIDEO_OVER event
     * shares one code, and the level tells completion, closing and takeover apart.
     */
    public void onVideoCompleted(String adSpaceName)
    {
       	dispatchStatusEventAsync("MARKETING_VIDEO_OVER", "MARKETING_VIDEO_COMPLETE");
    }

    public void onAdOpened(String adSpaceName)
    {
    }

    /**
     * A closed ad is reported as incomplete.
     */
    public void onAdClosed(String adSpaceName)
    {
       	dispatchStatusEventAsync("MARKETING_VIDEO_OVER", "MARKETING_VIDEO_INCOMPLETE");
    }

    /**
     * Accepts every ad space and type.
     */
    public boolean shouldDisplayAd(String adSpaceName, FlurryAdType type)
    {
    	return true;
    }

    public void onApplicationExit(String adSpaceName)
    {
       	dispatchStatusEventAsync("MARKETING_VIDEO_OVER", "MARKETING_VIDEO_TAKEOVER");
    }

    public void onRenderFailed(String adSpaceName)
    {
       	dispatchStatusEventAsync("MARKETING_VIDEO_FAIL", "MARKETING_VIDEO_RENDER_FAIL");
    }

    /**
     * Removes the first entry equal to the name, and does nothing if there is none.
     */
    public void spaceDidFailToReceiveAd(String adSpaceName)
    {
    	m_FlurryAds.remove(adSpaceName);
    }

    public void onAdClicked(String adSpaceName)
    {
    }
    
	/**
	 * Creates the session only once but starts it on every call, so both Init and onResume start
	 * it. Returns false if any exception is thrown, including from the settings or session calls.
	 */
	public boolean startupKontagent(Activity activity)
	{
		String userId = Long.valueOf(bfgManager.sharedInstance().userID()).toString();
		Log.v("MarketingContext", "create session with UID: " + userId);

		try
		{
			if (m_session == null)
			{
		        if (s_debug)
		        {
		        	Kontagent.enableDebug();
		        	m_session = Kontagent.createSession(activity.getApplicationContext(), bfgSettings.getString("KontagentKey", ""), userId, "test", null);
		        }
		        else
		        {
		        	Kontagent.disableDebug();
		        	m_session = Kontagent.createSession(activity.getApplicationContext(), bfgSettings.getString("KontagentKey", ""), userId, "production", null);
		        }
			}
	
			if( m_session != null)
			{
				m_session.start();
			}        
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The pause flag is cleared before processReports, so notifications that arrive during or
	 * after the flush run right away instead of waiting.
	 */
	void onResume(Activity activity)
	{
		startupKontagent(activity);
		bfgReporting.sharedInstance();
		AdColony.resume(activity);
		m_activityPaused = false;
		processReports();
	}
	
	/**
	 * The flag is set first, so purchase notifications that arrive from here on are only queued
	 * until the next onResume.
	 */
	void onPause(Activity activity)
	{
		m_activityPaused = true;
		if(m_session != null)
        {
            m_session.stop();
        }
	    bfgReporting.destroy();
		AdColony.pause();
	}
	
	/**
	 * Expects the id at [0], three strings at [1] to [3], an int at [4] and an optional array at
	 * [5]. Missing or wrongly typed arguments throw, the exception is caught, and the call returns
	 * null.
	 */
	public class SendBFGLibReport implements FREFunction
	{
		public SendBFGLibReport()
		{
		}

		public FREObject call(FREContext context, FREObject[] passedArgs)
		{
			FREObject result = null;

			try
			{
				String id = passedArgs[0].getAsString();        
			    Log.d("SendBFGLibReport", id);
			    String st1 = passedArgs[1].getAsString();
			    String st2 = passedArgs[2].getAsString();
			    String st3 = passedArgs[3].getAsString();
			    int value = passedArgs[4].getAsInt();
			    
			    Hashtable<String,String> table = new Hashtable<String,String>();
			    table.put("st1", st1);
			    table.put("st2", st2);
			    table.put("st3", st3);
			    // Decimal text of the value, for example 42 becomes "42".
			    table.put("v", Integer.toString(value, 10));
			    String userId = Long.valueOf(bfgManager.sharedInstance().userID()).toString();
			    Log.v("MarketingContext", "post event with UID: " + userId);
			    table.put("s", userId);
			    
			    Hashtable<String,Object> json = new Hashtable<String,Object>();
			    json.put("BFGUDID", bfgUtils.bfgUDID());
			    json.put("Platform", "Android");
			    
			    int argCount = passedArgs.length;
			    
			    // For example, an array of ["level","3","mode","easy"] adds level=3 and mode=easy
			    // next to BFGUDID and Platform.
			    if(argCount > 5)
			    {
			    	// optional array of alternating keys and values
			    	FREArray hash = (FREArray)passedArgs[5];
			    	if(hash != null)
			    	{
			    		long length = hash.getLength();
				    	for(int i = 0; i < length; i+=2)
				    	{
				    		String keystring = hash.getObjectAt(i).getAsString();
				    		String valuestring = hash.getObjectAt(i+1).getAsString();
				    		json.put(keystring, valuestring);
				    	}
			    	}
			    }
			    
			    // The JSON text goes into the event table under "data", together with the st1 to
			    // st3, v and s keys.
			    String jsonString = bfgSettings.writeToJSON(json);
			    table.put("data", jsonString );
			    
			    
			    // Only a non-null id is logged to bfgReporting, and only if the shared instance
			    // exists; the Kontagent event is sent whenever a session exists.
			    if (id != null)
			    if (bfgReporting.sharedInstance() != null)
			    {
			    	bfgReporting.sharedInstance().logEvent(id);
			    }
			    
			    if(m_session != null)
			    {
				   	m_session.customEvent(id, table);
			    }
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}
	
	/**
	 * Builds the report now and runs it later on whichever thread calls processReports. An id
	 * containing "ceunlock" is tracked as full_game_unlock. Any other id loses the two listed
	 * prefixes and the store suffixes, so prefix + "coins.google" is tracked as "coins".
	 */
	public void notification_purchase_succeeded(final NSNotification finalNotification)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				String id = (String)finalNotification.getObject();
				String bfgUDID = bfgUtils.bfgUDID();
				Log.v("MarketingContext", "hasoffers event with UDID " + bfgUDID);
				mobileAppTracker.setRefId(bfgUDID);
				if (id.contains("ceunlock"))
				{
					mobileAppTracker.trackAction("full_game_unlock");
				}
				else
				{
					String idToSend = id;
					idToSend = idToSend.replace("air.com.telvator.fairway2.", "");
					idToSend = idToSend.replace("air.com.telvator.fairwaysolitaire2.", "");
					idToSend = idToSend.replace(".google", "");
					idToSend = idToSend.replace(".amazon", "");
					mobileAppTracker.trackAction(idToSend);
				    if (m_session != null)
				    {
				    	m_session.customEvent(idToSend, null);
				    }
				}
				
				// Revenue is sent only when the product information holds a price string.
				String productid = (String)finalNotification.getObject();
				Hashtable<String,Object> pInfo = bfgPurchase.sharedInstance().productInformation(productid);
				String price_micro = null;
				if (pInfo != null)
				{
					price_micro = (String)pInfo.get("price");
				}
				if (price_micro != null)
				{
					// Scales the parsed price by 100 and rounds to the nearest cent, e.g. 2.5 gives
					// 250 and 0.29 gives 29.
					int priceInCents = (int) Math.round(bfgUtils.parseGooglePrice(price_micro) * 100.0);
					if (m_session != null)
					{
						m_session.revenueTracking(priceInCents, null);
					}
				}
			}
		};
		// The queue is guarded by this context's monitor, which processReports also takes.
		synchronized (this)
		{
			try
			{
				mReportQueue.add(r);
			}
			catch (Exception e)
			{
			}
		}
		if (!m_activityPaused)
		{
			processReports();
		}
	}
	
    /**
     * FIFO queue, so reports run in the order their notifications arrived.
     */
    Queue <Runnable> mReportQueue = new LinkedList<Runnable>();
    
    /**
     * remove() throws on an empty queue; the swallowed exception leaves r null, which ends the
     * loop. Each report runs outside the lock, so a report can queue another without blocking.
     */
    private void processReports()
    {
        while (true)
        {
            Runnable r = null;
            synchronized (this)
            {
                try
                {
                    r = mReportQueue.remove();
                }
                catch (Exception e)
                {
                }
            }

            if (r != null) r.run();
            else break;
        }
    }
	
	/**
	 * Like the wrappers below, casts the context to MarketingContext, forwards to its method and
	 * returns null even on success.
	 */
	public class DownloadAdFunction implements FREFunction
	{
		public DownloadAdFunction()
		{
		}
		
		public FREObject call(FREContext context, FREObject[] passedArgs)
		{
			FREObject result = null;
			
			try
			{
		        ((MarketingContext)context).downloadAd(context.getActivity());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
		}
	}	
	
	public class ShowAdFunction implements FREFunction
	{
		public ShowAdFunction()
		{
		}
		
		public FREObject call(FREContext context, FREObject[] passedArgs)
		{
			FREObject result = null;
			
			try
			{
		        ((MarketingContext)context).showAd(context.getActivity());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
		}
	}
	
	public class HaveAdsToShowFunction implements FREFunction
	{
		public HaveAdsToShowFunction()
		{
		}
		
		public FREObject call(FREContext context, FREObject[] passedArgs)
		{
			FREObject result = null;
			
			try
			{
				// Gives ActionScript a Boolean, or null if anything throws.
				result = FREObject.newObject(((MarketingContext)context).hasAds());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
		}
	}
	
	public class PauseFunction implements FREFunction
	{
		public PauseFunction()
		{
		}

		public FREObject call(FREContext context, FREObject[] passedArgs)
		{
			FREObject result = null;
			
			try
			{
				((MarketingContext)context).onPause(context.getActivity());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class ResumeFunction implements FREFunction
	{
		public ResumeFunction()
		{
		}

		public FREObject call(FREContext context, FREObject[] passedArgs)
		{
			FREObject result = null;
			
			try
			{
				((MarketingContext)context).onResume(context.getActivity());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}
	
	public class InitFunction implements FREFunction
	{
		public InitFunction()
		{
		}

		public FREObject call(FREContext context, FREObject[] passedArgs)
		{
			FREObject result = null;
			
			try
			{
				((MarketingContext)context).Init(context.getActivity());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}
		
	/**
	 * Removing the observer stops the notification center from calling
	 * notification_purchase_succeeded on a disposed context.
	 */
	public void dispose()
	{
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}	
	
	/**
	 * The keys are the function names ActionScript calls; each call builds new wrapper instances.
	 */
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("SendReport", new SendBFGLibReport());
		functionMap.put("DownloadVideoAd", new DownloadAdFunction());
		functionMap.put("ShowVideoAd", new ShowAdFunction());
		functionMap.put("HaveVideoAdToShow", new HaveAdsToShowFunction());
		functionMap.put("Pause", new PauseFunction());
		functionMap.put("Resume", new ResumeFunction());
		functionMap.put("Init", new InitFunction());
		
		return (functionMap);
	}
}
