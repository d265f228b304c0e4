// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
// Until the service is ready an update answers SERVICE_NOT_READY; after, it succeeds.
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;

public class AchievementsClient {
    private static final String TAG = "AchievementsClient";
    public boolean ready;

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete,
            Object... userData) {
        Log.i(TAG, "updateProgress " + achievementId + " " + percentComplete + (ready ? "" : ", service not ready"));
        return new AGResponseHandle<UpdateProgressResponse>(
                new UpdateProgressResponse(ready ? ErrorCode.NONE : ErrorCode.SERVICE_NOT_READY, userData));
    }

    public void showAchievementsOverlay() {
        Log.i(TAG, "showAchievementsOverlay");
    }
}
