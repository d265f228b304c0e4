// Stand-in for the Flurry ads SDK, an ad network that can't be had here: a fetched ad space is
// reported received; displaying it asks the listener, then reports the ad opened and closed.
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class FlurryAds {
    private static final String TAG = "FlurryAds";
    private static FlurryAdListener s_listener;

    public static void initializeAds(Context context) {
        Log.i(TAG, "initializeAds");
    }

    public static void setAdListener(FlurryAdListener listener) {
        s_listener = listener;
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup frame, FlurryAdSize size) {
        Log.i(TAG, "fetchAd " + adSpace + " " + size);
        s_listener.spaceDidReceiveAd(adSpace);
    }

    public static void displayAd(Context context, String adSpace, ViewGroup frame) {
        if (s_listener.shouldDisplayAd(adSpace, FlurryAdType.VIDEO_TAKEOVER)) {
            Log.i(TAG, "displayAd " + adSpace);
            s_listener.onAdOpened(adSpace);
            s_listener.onAdClosed(adSpace);
        }
    }
}
