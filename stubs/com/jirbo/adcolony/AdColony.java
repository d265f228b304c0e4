// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
// configure sets up the zones; nothing is downloaded.
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class AdColony {
    private static final String TAG = "AdColony";
    private static Activity s_activity;
    private static final AdManager s_adManager = new AdManager();
    static boolean ads_disabled;
    static boolean is_tablet;
    static boolean vc_post_popup;
    /** Shows the reward that a completed video earned, then tells the ad's listener. */
    static Handler on_vc_success_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            AdColonyVideoAd ad = (AdColonyVideoAd) message.obj;
            new AdColonyDialog(AdColonyVideoAd.vc_amount + " " + AdColonyVideoAd.vc_name + ".", AdColonyDialog.post_popup, ad);
            if (ad.listener != null)
                ad.listener.onAdColonyVideoFinished();
        }
    };

    public static void configure(Activity activity, String appVersion, String appId, String... zoneIds) {
        s_activity = activity;
        is_tablet = (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Only the zone ids are kept; unlike the AdColony SDK, configure contacts no server, so
        // zone settings and videos are never fetched.
        s_adManager.zones.clear();
        for (String zoneId : zoneIds) {
            if (zoneId.length() > 0)
                s_adManager.zones.add(new AdManager.VideoZoneInfo(zoneId));
        }
        Log.i(TAG, "configure app " + appId + " version " + appVersion + ", " + s_adManager.zones.size() + " zones");
    }

    public static void resume(Activity activity) {
        s_activity = activity;
        Log.i(TAG, "resume");
    }

    public static void pause() {
        Log.i(TAG, "pause");
    }

    static AdManager adManager() {
        return s_adManager;
    }

    static Activity activity() {
        return s_activity;
    }
}
