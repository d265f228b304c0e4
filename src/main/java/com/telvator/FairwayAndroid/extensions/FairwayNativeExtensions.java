/*
 * Gives the AIR runtime a native context for each extension ID. "Zip" returns a lazily created
 * ZipFileContextGoogle and "Marketing" a cached MarketingContext. "Achievements" returns a new
 * AchievementContext on every call, and any other ID returns a cached BFGLibContext.
 */
package com.telvator.FairwayAndroid.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.telvator.FairwayAndroid.AchievementContext;
import com.telvator.FairwayAndroid.BFGLibContext;
import com.telvator.FairwayAndroid.MarketingContext;

public class FairwayNativeExtensions implements FREExtension {
private BFGLibContext context = null;
	
	private ZipFileContextGoogle zipContext = null;
	
	private MarketingContext marketingContext = null;
	
	
	private String tag = "InAppPurchaseExtension";
	public void initialize() {
	}

	public FREContext createContext(String extId) {
		Log.i(tag, "Creating context");
		if(extId.equals("Zip"))
		{
			// The context is built once and then reused. If the constructor throws, the stack
			// trace is printed, null is returned, and creation is tried again on the next call.
			// The BFGLibContext branch below follows the same rule.
			if(zipContext == null)
			{
				try {
					zipContext = new ZipFileContextGoogle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return zipContext;
		}
		else if(extId.equals("Achievements"))
		{
			return new AchievementContext();
		}
		else if(extId.equals("Marketing"))
		{
			if(marketingContext == null)
			{
				marketingContext = new MarketingContext();
			}
			return marketingContext;
		}
		else
		{
			if(context == null)
			{
				try {
					context = new BFGLibContext();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return context;
		}
	}

	public void dispose() {
	}

}
