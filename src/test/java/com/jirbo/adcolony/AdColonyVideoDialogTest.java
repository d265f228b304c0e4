/*
 * Walks the reward video's leave dialog through both answers. The dialog reports ready only after
 * its four images exist as PNG files under files/adcolony. Back on the fullscreen video opens the
 * dialog as AdColonyVideoDialog.current. The test reads the touch points from button_x1, button_x2
 * and button_y after drawing the dialog onto an 800x480 canvas. No closes the dialog and the video
 * keeps playing. Yes finishes the activity, sets the zone's plays back from 1 to 0 and reports
 * finished once.
 */
package com.jirbo.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdColonyVideoDialogTest {
    private final List<String> told = new ArrayList<String>();

    @Test
    public void readyOnceItsImagesAreThenYesEndsTheVideoAndNoResumesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdColony.configure(activity, "228", "app", "zone1");
        assertFalse(AdColonyVideoDialog.isReady());
        File folder = new File(activity.getFilesDir(), "adcolony");
        folder.mkdirs();
        for (String key : new String[] {"v4vc-alert-bg@2x", "v4vc-alert-logo@2x", "v4vc-btn-confirm@2x", "v4vc-btn-cancel@2x"}) {
            // Button images are 160x80 and the background and logo are 560x400.
            ImageIO.write(new BufferedImage(key.contains("btn") ? 160 : 560, key.contains("btn") ? 80 : 400,
                    BufferedImage.TYPE_INT_RGB), "png", new File(folder, key + ".png"));
        }
        assertTrue(AdColonyVideoDialog.isReady());

        AdColonyVideoAd ad = new AdColonyVideoAd("zone1");
        ad.zone_info = AdColony.adManager().findVideoZoneInfo("zone1");
        // Starting from one play lets the test see that Yes takes it back, since the count drops
        // from 1 to 0.
        ad.zone_info.setCurPlays(1);
        ad.for_vc = true;
        ad.listener = new AdColonyVideoListener() {
            public void onAdColonyVideoStarted() {
            }

            public void onAdColonyVideoFinished() {
                told.add("finished");
            }
        };
        // The fullscreen activity reads its ad from this static field, so it must be set before
        // the activity is built.
        AdColonyVideo.video_ad = ad;
        AdColonyVideo video = Robolectric.buildActivity(AdColonyFullscreen.class).setup().get();

        // Back opens the dialog over the paused video; No resumes it
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AdColonyVideoDialog dialog = AdColonyVideoDialog.current;
        assertNotNull(dialog);
        dialog.onDraw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        // A touch one pixel inside button_x2 answers No: current becomes null and the video state
        // returns to START.
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dialog.button_x2 + 1, dialog.button_y + 1, 0));
        assertNull(AdColonyVideoDialog.current);
        assertEquals(ShadowVideoView.START, shadowOf(video.video_view).getCurrentVideoState());
        assertFalse(video.isFinishing());

        // Yes ends the video unrewarded and takes its play back
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = AdColonyVideoDialog.current;
        dialog.onDraw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        // A touch inside button_x1 answers Yes, which ends the video without a reward.
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dialog.button_x1 + 1, dialog.button_y + 1, 0));
        assertTrue(video.isFinishing());
        assertEquals(0, ad.zone_info.getCurPlays());
        assertEquals(0, ad.zone_info.getCurVCPlays());
        assertEquals(1, told.size());
    }
}
