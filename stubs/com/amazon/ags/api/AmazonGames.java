// Stand-in for Amazon GameCircle (the achievements service), which can't be had here.
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;

public interface AmazonGames {
    AchievementsClient getAchievementsClient();
}
