// Stand-in for the publisher's game-services library (bfglib), which can't be had here.
// Ads and the session are logged; the more-games dashboard has nothing to show and closes at once.
package com.telvator.bfglib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class bfgManager {
    private static final String TAG = "bfgManager";
    private static final bfgManager s_instance = new bfgManager();
    static Activity s_activity;

    public static bfgManager sharedInstance() {
        return s_instance;
    }

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        s_activity = activity;
        Log.i(TAG, "initializeWithActivity " + activity);
    }

    public static void activityCreated(Activity activity) {
        Log.i(TAG, "activityCreated " + activity);
    }

    public static void resume(Class<?> caller) {
        Log.i(TAG, "resume " + caller);
    }

    public static void pause(Class<?> caller) {
        Log.i(TAG, "pause " + caller);
    }

    public static void startAds(int origin) {
        Log.i(TAG, "startAds " + origin);
    }

    public static void stopAds() {
        Log.i(TAG, "stopAds");
    }

    public void showMoreGames() {
        Log.i(TAG, "showMoreGames");
        NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
    }

    /** The player's id: a number made from the device's id. */
    public long userID() {
        return bfgUtils.bfgUDID().hashCode() & 0xffffffffL;
    }
}
