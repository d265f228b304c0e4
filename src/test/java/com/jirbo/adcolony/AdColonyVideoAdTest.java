/*
 * Tests the video ad's show, reward and tracking paths against a zone configured in setUp.
 * rewardZone turns zone1 into a reward zone that the tests can read back. The told list records
 * the listener's callbacks in order, so each test can check how many times each one fired.
 */
package com.jirbo.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdColonyVideoAdTest {
    private final List<String> told = new ArrayList<String>();
    /**
     * The listener appends started or finished to told, so a refused show can be told apart from a
     * played one.
     */
    private final AdColonyVideoListener listener = new AdColonyVideoListener() {
        public void onAdColonyVideoStarted() {
            told.add("started");
        }

        public void onAdColonyVideoFinished() {
            told.add("finished");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from zone1 configured, ads allowed and vc_post_popup cleared, because
        // these static fields are shared between tests.
        AdColony.configure(activity, "228", "app", "zone1");
        AdColony.ads_disabled = false;
        AdColony.vc_post_popup = false;
    }

    /**
     * Marks zone1 as a reward zone: 5 Coins per play with a cap of 3. It returns the same zone
     * object, so callers can read its play counters afterwards.
     */
    private AdManager.VideoZoneInfo rewardZone() {
        AdManager.VideoZoneInfo zone = AdColony.adManager().findVideoZoneInfo("zone1");
        zone.v4vc_enabled = true;
        zone.vc_name = "Coins";
        zone.vc_amount = 5;
        zone.vc_play_cap = 3;
        return zone;
    }

    @Test
    public void showIsRefusedWithoutAReadyVideo() {
        AdColonyVideoAd ad = new AdColonyVideoAd();
        assertFalse(ad.isReady());
        assertFalse(ad.show(listener));
        assertFalse(new AdColonyVideoAd("zone9").show(listener));
        AdColony.ads_disabled = true;
        assertFalse(ad.show(listener));
        assertEquals(Arrays.asList("finished", "finished", "finished"), told);
        assertEquals(0, AdColony.adManager().findVideoZoneInfo("zone1").getCurPlays());
    }

    @Test
    public void v4vcGettersReadTheZone() {
        // Configuring with an empty zone id leaves the ad without a zone, so the getters give
        // undefined, 0, false and 0.
        AdColony.configure(activity, "228", "app", "");
        AdColonyVideoAd none = new AdColonyVideoAd();
        assertEquals("undefined", none.getV4VCName());
        assertEquals(0, none.getV4VCAmount());
        assertFalse(none.getV4VCAvailable());
        assertEquals(0, none.getV4VCPlayCap());

        AdColony.configure(activity, "228", "app", "zone1");
        rewardZone();
        AdColonyVideoAd ad = new AdColonyVideoAd();
        assertEquals("Coins", ad.getV4VCName());
        assertEquals(5, ad.getV4VCAmount());
        assertTrue(ad.getV4VCAvailable());
        assertEquals(3, ad.getV4VCPlayCap());
        assertEquals(0, ad.getV4VCPlays());
    }

    @Test
    public void offerOpensThePrePopupAndACompletedRewardPlayAwards() {
        AdManager.VideoZoneInfo zone = rewardZone();
        AdColonyVideoAd ad = new AdColonyVideoAd("zone1");
        // The message is built from the zone's amount and name. Passing false does not play the
        // video, so told stays empty until onFinished.
        ad.offerV4VC(listener, false);
        assertEquals("Watch a video to earn 5 Coins.", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A reward play completed with true counts one reward play and reports finished once.
        ad.for_vc = true;
        ad.onFinished(true);
        assertEquals(1, zone.getCurVCPlays());
        assertEquals(Arrays.asList("finished"), told);
    }

    @Test
    public void trackFillsInTheTrackingValues() {
        AdColonyVideoAd ad = new AdColonyVideoAd();
        ad.video_info = new AdManager.VideoInfo();
        // Both [ADCOLONY_RAND] placeholders are replaced by the same tracking_rand value. Complete
        // has no URL, so exactly one tracking line is logged.
        ad.video_info.properties.put("start",
                new JSON.JSObject().add("http://t.example/s?t=[ADCOLONY_TIMESTAMP]&r=[ADCOLONY_RAND]&again=[ADCOLONY_RAND]"));
        ad.tracking_timestamp = "1700000000";
        ad.tracking_rand = "77";
        ShadowLog.clear();
        ad.track("start");
        ad.track("complete");
        assertEquals(1, ShadowLog.getLogsForTag("AdColony").size());
        assertEquals("tracking http://t.example/s?t=1700000000&r=77&again=77", ShadowLog.getLogsForTag("AdColony").get(0).msg);
    }
}
