// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
// initialize makes the client that getInstance returns from then on and reports the service ready
// on the main looper.
package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
    private static AmazonGamesClient s_instance;
    private final AchievementsClient m_achievementsClient = new AchievementsClient();

    public static AmazonGamesClient initialize(Application application, final AmazonGamesCallback callback,
            EnumSet<AmazonGamesFeature> features) {
        s_instance = new AmazonGamesClient();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                s_instance.m_achievementsClient.ready = true;
                callback.onServiceReady();
            }
        });
        return s_instance;
    }

    public static AmazonGamesClient getInstance() {
        return s_instance;
    }

    public AchievementsClient getAchievementsClient() {
        return m_achievementsClient;
    }
}
