// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
// The activity that plays the video. Back during a reward video pauses it and opens
// AdColonyVideoDialog, which then gets the touches and keys and is drawn over the video.
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class AdColonyVideo extends Activity {
    static AdColonyVideoAd video_ad;
    static boolean video_finished;
    static int video_seek_to_ms;
    static int video_width;
    static int video_height;
    static boolean is_replay;
    static boolean active;
    VideoView video_view;
    private View dialog_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        FrameLayout layout = new FrameLayout(this);
        // This view is never given a video source, unlike the SDK's activity, which plays the
        // downloaded ad.
        video_view = new VideoView(this);
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                video_finished = true;
                active = false;
                finish();
                video_ad.onFinished(true);
            }
        });
        dialog_view = new DialogView(this);
        layout.addView(video_view);
        layout.addView(dialog_view);
        setContentView(layout);
        video_view.seekTo(video_seek_to_ms);
        video_view.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AdColonyVideoDialog.current != null)
            return AdColonyVideoDialog.current.onKeyDown(keyCode, event);
        // Back during a video that is not a reward video falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && video_ad.for_vc) {
            video_view.pause();
            new AdColonyVideoDialog(AdColonyVideoDialog.cancel_v4vc, this);
            dialog_view.invalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (AdColonyVideoDialog.current != null)
            return AdColonyVideoDialog.current.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private static class DialogView extends View {
        DialogView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (AdColonyVideoDialog.current != null) {
                AdColonyVideoDialog.current.onDraw(canvas);
                invalidate();
            }
        }
    }
}
