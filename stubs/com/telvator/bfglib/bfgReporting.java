// Stand-in for the publisher's game-services library (bfglib), which can't be had here.
// Reporting logs each event it is asked to send.
package com.telvator.bfglib;

import android.util.Log;

public class bfgReporting {
    private static bfgReporting s_instance;

    public static synchronized bfgReporting sharedInstance() {
        if (s_instance == null) {
            s_instance = new bfgReporting();
        }
        return s_instance;
    }

    public static synchronized void destroy() {
        s_instance = null;
    }

    public void logEvent(String eventId) {
        Log.i("bfgReporting", "logEvent " + eventId);
    }
}
