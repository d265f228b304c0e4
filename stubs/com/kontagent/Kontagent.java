// Stand-in for the Kontagent analytics SDK, whose server can't be had here: a session logs what it
// is asked to send.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import com.kontagent.session.ISession;

import java.util.Map;

public class Kontagent {
    private static final String TAG = "Kontagent";

    public static void enableDebug() {
        Log.i(TAG, "debug on");
    }

    public static void disableDebug() {
        Log.i(TAG, "debug off");
    }

    public static ISession createSession(Context context, String apiKey, final String senderId,
            final String mode, Map<String, String> config) {
        // apiKey and config are ignored, where the Kontagent SDK would use them to reach its
        // server.
        return new ISession() {
            public void start() {
                Log.i(TAG, mode + " session started for " + senderId);
            }

            public void stop() {
                Log.i(TAG, mode + " session stopped for " + senderId);
            }

            public void customEvent(String eventName, Map<String, String> data) {
                Log.i(TAG, "customEvent " + eventName + " " + data);
            }

            public void revenueTracking(int valueInCents, Map<String, String> data) {
                Log.i(TAG, "revenueTracking " + valueInCents);
            }
        };
    }
}
