/*
 * Native extension function that reports whether the purchase id in its first argument is owned,
 * by asking the shared InAppPurchaseManager.
 */
package com.telvator.FairwayAndroid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Log;

public class IsItemPurchased implements FREFunction 
{
	private static final String TAG = "ItemPriceFunction";
    
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject result = null;
		try
		{
			// This 0 is what gets returned when the id is null or no manager has been created yet.
			result = FREObject.newObject(0);
			FREObject idObject = passedArgs[0];
			String purchaseId = idObject.getAsString();
			
			if (purchaseId != null)
			{
				if (InAppPurchaseManager.s_pInstance != null)
				{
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
