// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): a context hands its
// functions to ActionScript and queues status events, which the host (example/AirHost) delivers.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class FREContext {
    /** Status events not yet delivered, each as {code, level}. */
    public final Queue<String[]> statusEvents = new ConcurrentLinkedQueue<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(new String[] {code, level});
    }
}
