/*
 * Stands in for the AIR runtime on a phone. start builds and registers the game's activity and
 * must run before any context is created. call passes arguments to a context function the way
 * ActionScript does, and events drains the context's statusEvents queue. Both call settle first,
 * so work posted to the main looper or to AsyncTask's pool has finished before results and events
 * are read.
 */
package com.telvator.FairwayAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The AIR runtime's part for the tests and example/AirHost: the game's activity on a phone. */
public class Host {
    /** Starts the game's activity and sets what a phone has and the sandbox lacks. */
    public static Activity start() {
        // setup() takes the activity through create, start and resume, and the AIR wrapper is then
        // given it as the current activity.
        Activity activity = Robolectric.buildActivity(FairwayAndroidNativeExtensionsActivity.class).setup().get();
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed Android ID, which the marketing tests expect in the tracking log and in the
        // report data.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f7a3c9b2d4e60");
        setTopActivity(activity, activity.getComponentName());
        // Any media source reports a 2000 ms duration and no preparation delay, so videos can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        return activity;
    }

    /**
     * Replaces the task list of the shadow ActivityManager with a single task whose top activity
     * is top.
     */
    public static void setTopActivity(Activity activity, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Calls a function of the context as ActionScript does; each argument becomes an FREObject. */
    public static FREObject call(FREContext context, String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Integer, Double and Boolean are wrapped by type, and an FREObject is passed through
            // as it is. Anything else is cast to String, so null becomes a null string and any
            // other type throws ClassCastException.
            objects[i] = arg instanceof FREObject ? (FREObject) arg
                    : arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Double ? FREObject.newObject((Double) arg)
                    : arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : FREObject.newObject((String) arg);
        }
        FREObject result = context.getFunctions().get(function).call(context, objects);
        settle();
        return result;
    }

    /** The status events dispatched since the last call, each as "CODE LEVEL". */
    public static List<String> events(FREContext context) {
        settle();
        List<String> events = new ArrayList<String>();
        String[] event;
        // poll returns null once the queue is empty. Each event is removed as it is read, so the
        // next call returns only newer ones.
        while ((event = context.statusEvents.poll()) != null) {
            events.add(event[0] + " " + event[1]);
        }
        return events;
    }

    /** Lets the main looper and the background tasks finish. */
    public static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Returns only after three checks in a row find the pool without running or queued tasks
        // and the main looper idle, each after an idle pass and a 20 ms sleep. A task that ends
        // between checks can still post to the looper, so a single quiet check could return too
        // early.
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean idle = background.getActiveCount() == 0 && background.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }
}
