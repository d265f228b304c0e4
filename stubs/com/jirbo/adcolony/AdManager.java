// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
// Zones come from configure and keep their play counters. No video is ever downloaded here, so
// chooseVideo finds none; an image resource is ready when its file stands in the resource folder
// (the app's files/adcolony/KEY.png).
package com.jirbo.adcolony;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class AdManager {
    ResourceGroup resources = new ResourceGroup();
    ArrayList<VideoZoneInfo> zones = new ArrayList<VideoZoneInfo>();

    VideoZoneInfo findVideoZoneInfo() {
        return zones.isEmpty() ? null : zones.get(0);
    }

    VideoZoneInfo findVideoZoneInfo(String zoneId) {
        for (VideoZoneInfo zone : zones) {
            if (zone.zone_id.equals(zoneId))
                return zone;
        }
        return null;
    }

    boolean isVideoAvailable() {
        for (VideoZoneInfo zone : zones) {
            if (zone.chooseVideo() != null)
                return true;
        }
        return false;
    }

    static class Resource {
        private final String key;

        Resource(String key) {
            this.key = key;
        }

        String filepath() {
            return new File(new File(AdColony.activity().getFilesDir(), "adcolony"), key + ".png").getPath();
        }
    }

    static class ResourceGroup {
        Resource get(String key) {
            return new Resource(key);
        }

        boolean isReady(String key) {
            return new File(get(key).filepath()).exists();
        }
    }

    static class VideoInfo {
        HashMap<String, JSON.JSObject> properties = new HashMap<String, JSON.JSObject>();

        boolean isReady() {
            return false;
        }
    }

    static class VideoZoneInfo {
        String zone_id;
        boolean v4vc_enabled;
        String vc_name = "";
        int vc_amount;
        int vc_play_cap;
        int cur_plays;
        int cur_vc_plays;

        VideoZoneInfo(String zoneId) {
            zone_id = zoneId;
        }

        String zone() {
            return zone_id;
        }

        String vcRewardName() {
            return vc_name;
        }

        int vcRewardAmount() {
            return vc_amount;
        }

        int vcPlaycap() {
            return vc_play_cap;
        }

        boolean V4VCAvailable() {
            // Nothing in this stub sets v4vc_enabled or vc_play_cap, which the AdColony SDK takes
            // from its server's zone settings.
            return v4vc_enabled && cur_vc_plays < vc_play_cap;
        }

        VideoInfo chooseVideo() {
            return null;
        }

        boolean updateCurInterval() {
            return true;
        }

        int getCurPlays() {
            return cur_plays;
        }

        void setCurPlays(int plays) {
            cur_plays = plays;
        }

        int getCurVCPlays() {
            return cur_vc_plays;
        }

        void awardVirtualCurrency() {
            cur_vc_plays++;
            Log.i("AdColony", "awarded " + vc_amount + " " + vc_name + " in zone " + zone_id);
        }
    }
}
