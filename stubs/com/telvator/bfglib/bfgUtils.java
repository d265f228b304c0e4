// Stand-in for the publisher's game-services library (bfglib), which can't be had here.
package com.telvator.bfglib;

import android.provider.Settings;

public class bfgUtils {
    /** The device's id (ANDROID_ID) of the activity that bfgManager was initialized with. */
    public static String bfgUDID() {
        return Settings.Secure.getString(bfgManager.s_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A price as a store shows it to its number, e.g. "$2.50" to 2.5. */
    public static double parseGooglePrice(String price) {
        return Double.parseDouble(price.replaceAll("[^0-9.]", ""));
    }
}
