/*
 * Tests the achievements context: SetAchievement dispatches ACHIEVEMENT_RECORDED with the
 * achievement id, ShowUI logs the overlay request, and a connection failure dispatches
 * CONNECTION_FAILED with the status name.
 */
package com.telvator.FairwayAndroid;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.amazon.ags.api.AmazonGamesStatus;
import com.telvator.FairwayAndroid.extensions.FairwayNativeExtensions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AchievementContextTest {
    private FREContext achievements;

    @Before
    public void setUp() {
        Host.start();
        // Host.start must run first, because it registers the activity with the AIR wrapper.
        achievements = new FairwayNativeExtensions().createContext("Achievements");
    }

    @Test
    public void updateIsRecordedAndTheOverlayShown() {
        Host.call(achievements, "Initialize");
        // SetAchievement returns false, and the event's code is the achievement id.
        assertEquals(false, Host.call(achievements, "SetAchievement", "first_win", 100.0).getAsBool());
        assertEquals(Arrays.asList("ACHIEVEMENT_RECORDED first_win"), Host.events(achievements));
        Host.call(achievements, "ShowUI");
        assertEquals("showAchievementsOverlay", ShadowLog.getLogsForTag("AchievementsClient").get(1).msg);
    }

    @Test
    public void updateBeforeTheServiceIsReadyIsSentOnceItIs() {
        // both calls before the main looper runs, so the service is not ready yet
        achievements.getFunctions().get("Initialize").call(achievements, new FREObject[0]);
        achievements.getFunctions().get("SetAchievement").call(achievements,
                new FREObject[] {FREObject.newObject("eagle"), FREObject.newObject(50.0)});
        assertEquals(Arrays.asList("ACHIEVEMENT_RECORDED eagle"), Host.events(achievements));
        assertEquals(2, ShadowLog.getLogsForTag("AchievementsClient").size());
    }

    @Test
    public void connectionFailureGivesItsReason() {
        ((AchievementContext) achievements).new GameCallback().onServiceNotReady(AmazonGamesStatus.NOT_AUTHENTICATED);
        assertEquals(Arrays.asList("CONNECTION_FAILED NOT_AUTHENTICATED"), Host.events(achievements));
    }
}
