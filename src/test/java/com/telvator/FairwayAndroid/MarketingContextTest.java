/*
 * Tests the marketing context. setUp initializes Main first, then creates Marketing, clears the
 * log and runs Init, so the init test reads only Init's log lines. record swaps in a tracker and a
 * session that write every call to sent, and customEvent keeps its data map in lastEvent.
 * purchased posts the notification that a successful purchase sends. The tests check report
 * contents, the video ad cycle, purchases queued while paused, and revenue in cents.
 */
package com.telvator.FairwayAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.kontagent.session.ISession;
import com.mobileapptracker.MobileAppTracker;
import com.telvator.FairwayAndroid.extensions.FairwayNativeExtensions;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.purchase.amazon.bfgPurchasingObserver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MarketingContextTest {
    private Activity activity;
    private MarketingContext marketing;
    /** What the tracking server and the analytics session were sent. */
    private final List<String> sent = new ArrayList<String>();
    /**
     * The data map of the latest custom event. It stays null until an event arrives, and it is
     * also null when the event carries no map.
     */
    private Map<String, String> lastEvent;

    @Before
    public void setUp() {
        activity = Host.start();
        FairwayNativeExtensions extension = new FairwayNativeExtensions();
        Host.call(extension.createContext("Main"), "Initialize");
        marketing = (MarketingContext) extension.createContext("Marketing");
        ShadowLog.clear();
        Host.call(marketing, "Init");
    }

    private void record() {
        // Replaced after Init, so only calls made after record() reach sent.
        marketing.mobileAppTracker = new MobileAppTracker(activity, "883", "") {
            @Override
            public void trackAction(String action) {
                sent.add("action " + action);
            }
        };
        marketing.m_session = new ISession() {
            public void start() {
                sent.add("start");
            }

            public void stop() {
                sent.add("stop");
            }

            public void customEvent(String eventName, Map<String, String> data) {
                sent.add("event " + eventName);
                lastEvent = data;
            }

            public void revenueTracking(int valueInCents, Map<String, String> data) {
                sent.add("revenue " + valueInCents);
            }
        };
    }

    private static void purchased(String productId) {
        // Posts the same notification as a successful purchase, with the store's product id.
        NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_SUCCEEDED", productId);
    }

    @Test
    public void initTracksTheInstallAndStartsTheSession() {
        // The install is tracked with advertiser 883 and, as ref, the Android ID set by
        // Host.start.
        assertEquals("trackInstall advertiser 883 ref 5e1f7a3c9b2d4e60", ShadowLog.getLogsForTag("MobileAppTracker").get(1).msg);
        assertTrue(ShadowLog.getLogsForTag("Kontagent").get(1).msg.startsWith("production session started"));
        assertEquals("configure app  version 228, 0 zones", ShadowLog.getLogsForTag("AdColony").get(0).msg);
    }

    @Test
    public void sendReportWithAndWithoutKeyValuePairs() throws Exception {
        record();
        // The name and st1 are passed through, and the number arrives as the string 3 under v.
        // Without pairs, data holds only BFGUDID and Platform.
        Host.call(marketing, "SendReport", "hole_done", "course 1", "a", "b", 3);
        assertEquals(Arrays.asList("event hole_done"), sent);
        assertEquals("course 1", lastEvent.get("st1"));
        assertEquals("3", lastEvent.get("v"));
        JSONObject data = new JSONObject(lastEvent.get("data"));
        assertEquals("5e1f7a3c9b2d4e60", data.getString("BFGUDID"));
        assertEquals("Android", data.getString("Platform"));
        assertEquals(2, data.length());

        // An array of alternating keys and values adds each pair to data, so score becomes 120 and
        // par becomes 3.
        Host.call(marketing, "SendReport", "hole_done", "", "", "", 0,
                new FREArray(FREObject.newObject("score"), FREObject.newObject("120"), FREObject.newObject("par"), FREObject.newObject("3")));
        data = new JSONObject(lastEvent.get("data"));
        assertEquals("120", data.getString("score"));
        assertEquals("3", data.getString("par"));
        assertEquals(ShadowLog.getLogsForTag("bfgReporting").size(), 2);
    }

    @Test
    public void videoAdArrivesIsShownAndEnds() {
        assertFalse(Host.call(marketing, "HaveVideoAdToShow").getAsBool());
        Host.call(marketing, "DownloadVideoAd");
        // Downloading dispatches MARKETING_VIDEO_ARRIVED. Showing the video dispatches
        // MARKETING_VIDEO_OVER with the level MARKETING_VIDEO_INCOMPLETE, and the ad is then used
        // up.
        assertEquals(Arrays.asList("MARKETING_VIDEO_ARRIVED MARKETING_VIDEO_ARRIVED"), Host.events(marketing));
        assertTrue(Host.call(marketing, "HaveVideoAdToShow").getAsBool());
        Host.call(marketing, "ShowVideoAd");
        assertEquals(Arrays.asList("MARKETING_VIDEO_OVER MARKETING_VIDEO_INCOMPLETE"), Host.events(marketing));
        assertFalse(Host.call(marketing, "HaveVideoAdToShow").getAsBool());
    }

    @Test
    public void purchasesWhilePausedAreSentOnResumeInOrder() {
        record();
        // A purchase before the first Resume is sent once the session has started. Purchases made
        // after Pause wait for the next Resume and are then sent in the order they were made.
        purchased("gold.google");
        Host.call(marketing, "Resume");
        Host.call(marketing, "Pause");
        purchased("silver.google");
        purchased("bronze.google");
        assertEquals(Arrays.asList("start", "action gold", "event gold", "stop"), sent);
        Host.call(marketing, "Resume");
        assertEquals(Arrays.asList("start", "action gold", "event gold", "stop", "start", "action silver", "event silver",
                "action bronze", "event bronze"), sent);
    }

    @Test
    public void purchaseIsTrackedUnderItsPlainIdWithItsRevenue() {
        // The item data supplies the $2.50 price, which is tracked as revenue 250 cents.
        new bfgPurchasingObserver(activity).onItemDataResponse(new ItemDataResponse("test",
                ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, Collections.<String>emptySet(),
                Collections.singletonMap("air.com.telvator.fairway2.pro.amazon",
                        new Item("air.com.telvator.fairway2.pro.amazon", Item.ItemType.ENTITLED, "$2.50", "Pro", "Pro"))));
        Host.settle();
        Host.call(marketing, "Resume");
        // Recording starts after Resume, so start is absent from sent.
        record();
        purchased("air.com.telvator.fairway2.pro.amazon");
        purchased("air.com.telvator.fairwaysolitaire2.ceunlock");
        // The store id reduces to pro. The unlock id is tracked only as the action
        // full_game_unlock, and the pro event carries no data map, so lastEvent stays null.
        assertEquals(Arrays.asList("action pro", "event pro", "revenue 250", "action full_game_unlock"), sent);
        assertNull(lastEvent);
    }
}
