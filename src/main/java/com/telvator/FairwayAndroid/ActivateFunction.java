/*
 * Forwards an activation flag from ActionScript to the purchase manager, the sound manager and
 * Apptentive: false pauses them and true resumes them. Returns true when everything succeeds, or
 * null if reading the argument or any forwarded call throws.
 */
package com.telvator.FairwayAndroid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;

public class ActivateFunction implements FREFunction
{	
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs )
	{
		FREObject result = null;
		
		try
		{			
			FREObject activeObject = passedArgs[0];			
			boolean bActive = activeObject.getAsBool();

			// The managers are notified only when their singletons exist, while Apptentive is
			// always notified.
			if (InAppPurchaseManager.s_pInstance != null)
			{
				if (!bActive)
					InAppPurchaseManager.s_pInstance.onPause();
				else
					InAppPurchaseManager.s_pInstance.onResume();
			}

			if (SoundManager.Instance() != null)
				SoundManager.Instance().Activate(bActive);

			if (!bActive) {
				Apptentive.onPause(context.getActivity());
			} else {
				Apptentive.onResume(context.getActivity());
			}
				
			result = FREObject.newObject( true );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
