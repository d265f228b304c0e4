// Stand-in for the publisher's game-services library (bfglib), which can't be had here.
// Posting a notification calls the named public method of each observer of that name.
package com.telvator.bfglib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
    private static final String TAG = "NSNotificationCenter";
    private static NSNotificationCenter s_defaultCenter;
    private final List<Object[]> m_observers = new ArrayList<Object[]>();

    /** Makes the default center once; observers added before stay. */
    public static synchronized void initialize() {
        if (s_defaultCenter == null) {
            s_defaultCenter = new NSNotificationCenter();
        }
    }

    public static NSNotificationCenter defaultCenter() {
        initialize();
        return s_defaultCenter;
    }

    public synchronized void addObserver(Object observer, String methodName, String notificationName, Object sender) {
        m_observers.add(new Object[] {observer, methodName, notificationName});
    }

    public synchronized void removeObserver(Object observer) {
        for (int i = m_observers.size() - 1; i >= 0; i--) {
            if (m_observers.get(i)[0] == observer) {
                m_observers.remove(i);
            }
        }
    }

    public void postNotification(NSNotification notification) {
        List<Object[]> observers;
        synchronized (this) {
            observers = new ArrayList<Object[]>(m_observers);
        }
        for (Object[] entry : observers) {
            if (entry[2].equals(notification.getName())) {
                try {
                    entry[0].getClass().getMethod((String) entry[1], NSNotification.class).invoke(entry[0], notification);
                } catch (Exception e) {
                    Log.w(TAG, "couldn't deliver " + notification.getName() + " to " + entry[1], e);
                }
            }
        }
    }

    public void postNotification(String notificationName, Object object) {
        postNotification(new NSNotification(notificationName, object));
    }
}
