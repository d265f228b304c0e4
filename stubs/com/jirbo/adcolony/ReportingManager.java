// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
// Reports are logged, not sent.
package com.jirbo.adcolony;

import android.util.Log;

class ReportingManager {
    private static final String TAG = "AdColony";

    static void logVideoRequest(AdColonyVideoAd ad) {
        Log.i(TAG, "video request in zone " + ad.zone_id);
    }

    static void logVideoStart(AdColonyVideoAd ad) {
        Log.i(TAG, "video start in zone " + ad.zone_id);
    }

    static void submitTrackingURL(String url) {
        Log.i(TAG, "tracking " + url);
    }
}
