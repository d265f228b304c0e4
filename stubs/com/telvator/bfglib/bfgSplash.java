// Stand-in for the publisher's game-services library (bfglib), which can't be had here.
package com.telvator.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgSplash {
    /** The newsletter sign-up has nothing to show here; the request is logged. */
    public static void displayNewsletter(Activity activity) {
        Log.i("bfgSplash", "displayNewsletter for " + activity.getPackageName());
    }
}
