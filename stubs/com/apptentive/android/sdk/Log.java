// Stand-in for the Apptentive SDK's logger: it passes each line on to android.util.Log.
package com.apptentive.android.sdk;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
