// Stand-in for the MobileAppTracker SDK, whose install and action tracking server can't be had
// here: each tracking call is logged.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private final String advertiserId;
    private String refId;

    public MobileAppTracker(Context context, String advertiserId, String key) {
        this.advertiserId = advertiserId;
    }

    public void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void trackInstall() {
        Log.i(TAG, "trackInstall advertiser " + advertiserId + " ref " + refId);
    }

    public void trackAction(String action) {
        Log.i(TAG, "trackAction " + action + " ref " + refId);
    }
}
