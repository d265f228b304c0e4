package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;

/**
* Plays video ads in a full-screen activity or overlay
*/
public final class AdColonyVideoAd
   {
   /**
   * Creates an ad which plays a video from the first available video zone.
   */
   public AdColonyVideoAd()
      {
      // zone_id stays null when no video zone exists, so show() then searches for the first zone
      // again on every call.
      zone_info = AdColony.adManager().findVideoZoneInfo();
      if ( zone_info != null )
         zone_id = zone_info.zone();
      // The result is ignored; the call only starts loading the dialog and close-button images as
      // early as possible.
      isReady();
      }
   
   /**
   * Creates an ad which plays a video from the given zone.
   * @param zone_id The ad campaign zone to play from.
   */
   public AdColonyVideoAd( String zone_id )
      {
      this.zone_id = zone_id;
      isReady();
      }
   
   /**
   * Returns true if an ad can be shown.
   */
   public boolean isReady()
      {
      if ( !AdColonyDialog.isReady() )
         return false;
      if ( !AdColonyVideoDialog.isReady() )
         return false;
      // The close-button images are built once per instance, and only after both resources are
      // ready.
      if ( img_exit_normal == null )
         {
         AdManager.ResourceGroup resources = AdColony.adManager().resources;
         String exit_normal_key = "close-button-normal";
         String exit_pressed_key = "close-button-pushed";
         if ( !resources.isReady(exit_normal_key) )
            return false;
         if ( !resources.isReady(exit_pressed_key) )
            return false;
         img_exit_normal = new AdColonyImage(resources.get(exit_normal_key).filepath());
         img_exit_pressed = new AdColonyImage(resources.get(exit_pressed_key).filepath());
         }
      return AdColony.adManager().isVideoAvailable();
      }
   
   /**
   * Shows the ad.
   * @param listener An optional listener to be notified when the ad is shown and when the ad is finished playing.
   * @return false if the ad could not be shown.
   */
   public boolean show( AdColonyVideoListener listener )
      {
      return show(listener,false);
      }
   
   /**
   * Offers a virtual currency reward in exchange for watching video
   * @param show_result true indicates that the ad notifier should show a pop-up if the virtual currency reward is successfully granted.
   * @param listener Optional listener (or null) to be notified when the ad is shown and when it is finished playing.
   */
   public void offerV4VC( AdColonyVideoListener listener, boolean show_result )
      {
      // The pre-popup reads as amount, space, name and a full stop, e.g. 5 and "Coins" give "5
      // Coins.".
      if ( getV4VCAvailable() )
         {
         vc_name = zone_info.vcRewardName();
         vc_amount = zone_info.vcRewardAmount();
         this.listener = listener;
         AdColony.vc_post_popup = show_result;
         // If neither branch applies, no dialog appears and the listener is not stored.
         new AdColonyDialog( vc_amount + " " + vc_name + ".", AdColonyDialog.pre_popup, this );
         }
      else if ( isReady() )
         new AdColonyDialog( "", AdColonyDialog.maxed_out, this );
      }
   
   /**
   * Shows the ad and grants a virtual currency reward upon completion.
   * @param listener An optional listener to be notified when the ad is shown and when the ad is finished playing.
   * @return false if the ad could not be shown.
   */
   public boolean showV4VC( AdColonyVideoListener listener )
      {
      return showV4VC(listener,false);
      }
   
   /**
   * Shows the ad and grants a virtual currency reward upon completion.
   * @param show_result true indicates that the ad notifier should show a pop-up if the virtual currency reward is successfully granted.
   * @param listener Optional listener (or null) to be notified when the ad is shown and when it is finished playing.
   * @return false if the ad could not be shown.
   */
   public boolean showV4VC( AdColonyVideoListener listener, boolean show_result )
      {
      // The flag is static, so it also affects any later reward granted by another ad.
      AdColony.vc_post_popup = show_result;
      if ( !getV4VCAvailable() )
         {
         // The listener is stored first so onFinished(false) can report the refusal to it. The
         // refusal keeps the flag of a video that is playing.
         this.listener = listener;
         boolean playing = video_playing;
         onFinished(false);
         video_playing = playing;
         return false;
         }
      vc_name = zone_info.vcRewardName();
      vc_amount = zone_info.vcRewardAmount();
      return show(listener,true);
      }
   
   /*
      private vars / methods
   */
   
   boolean show( AdColonyVideoListener listener, boolean for_vc )
      {
      // The listener and for_vc are set before any early return so every exit path notifies this
      // listener through onFinished.
      this.listener = listener;
      this.for_vc = for_vc;
      if ( zone_id == null )
         zone_info = AdColony.adManager().findVideoZoneInfo();
      else
         zone_info = AdColony.adManager().findVideoZoneInfo(zone_id);
      // Don't play if ads are disabled or this zone cannot play right now; the refusal keeps the
      // flag of a video that is playing
      if ( AdColony.ads_disabled || zone_info==null || video_playing )
         {
         boolean playing = video_playing;
         onFinished(false);
         video_playing = playing;
         return false;
         }
      // Choose video
      video_info = zone_info.chooseVideo();
      // Short-circuit order means updateCurInterval() is called only when a ready video was
      // chosen.
      if ( video_info == null || !video_info.isReady() || !zone_info.updateCurInterval() )
         {
         onFinished(false);
         return false;
         }
      // Generate video tracking values
      tracking_timestamp = (System.currentTimeMillis()/1000) + "";
      tracking_rand = (int)(Math.random()*32768) + "";
      ReportingManager.logVideoRequest(this);
      // Update play counters and logs watch event
      zone_info.setCurPlays(zone_info.getCurPlays()+1);
      video_playing = true;
      ReportingManager.logVideoStart(this);
      // Play the video
      Activity activity = AdColony.activity();
      // AdColonyVideo reads these static fields when its activity starts, so they must be reset
      // before startActivity.
      AdColonyVideo.video_ad = this;
      AdColonyVideo.video_finished = false;
      AdColonyVideo.video_seek_to_ms = 0;
      AdColonyVideo.video_width = 0;
      AdColonyVideo.video_height = 0;
      AdColonyVideo.is_replay = false;
      if ( listener != null )
         listener.onAdColonyVideoStarted();
      if ( AdColony.is_tablet )
         activity.startActivity(new Intent(activity,AdColonyOverlay.class));
      else
         activity.startActivity(new Intent(activity,AdColonyFullscreen.class));
      return true;
      }
   
   /**
   * Indicates whether a v4vc reward is available.
   */
   public boolean getV4VCAvailable()
      {
      if ( !refreshZoneInfo() )
         return false;
      return zone_info.V4VCAvailable();
      }
   
   /**
   * Returns the virtual currency reward amount.
   */
   public int getV4VCAmount()
      {
      if ( !refreshZoneInfo() )
         return 0;
      return zone_info.vcRewardAmount();
      }
   
   /**
   * Returns the virtual currency name.
   */
   public String getV4VCName()
      {
      if ( !refreshZoneInfo() )
         return "undefined";
      return zone_info.vcRewardName();
      }
   
   /**
    * Replaces zone_info on every call, so the getters always use the latest zone data.
    */
   boolean refreshZoneInfo()
      {
      // With no zone_id, the v4vc getters fall back to false, 0 or "undefined".
      if ( zone_id == null )
         return false;
      zone_info = AdColony.adManager().findVideoZoneInfo(zone_id);
      if ( zone_info == null )
         return false;
      return true;
      } 
   
   void onFinished( final boolean success )
      {
      video_playing = false;
      // A reward is granted only for a completed v4vc play.
      if ( success && for_vc )
         {
         zone_info.awardVirtualCurrency();
         // With the post popup, the handler takes over and the listener is not notified here.
         if ( AdColony.vc_post_popup )
            {
            AdColony.on_vc_success_handler.obtainMessage(0,this).sendToTarget();
            return;
            }
         }
      if ( listener != null )
         listener.onAdColonyVideoFinished();      
      }
   
   /**
   * Returns the number of earning plays currently counted towards the virtual currency reward
   */
   public int getV4VCPlays()
      {
      if ( !refreshZoneInfo() )
         return 0;
      return zone_info.getCurVCPlays();
      }
   
   /**
   * Returns the maximum number of earning plays counted towards the virtual currency reward
   */
   public int getV4VCPlayCap()
      {
      if ( !refreshZoneInfo() )
         return 0;
      return zone_info.vcPlaycap();
      }
   
   void track( String event )
      {
      // video_info is set only by show(), so tracking is valid only after a video was chosen.
      JSON.JSObject urls = video_info.properties.get(event);
      if ( urls != null )
         for ( int i=0; i<urls.count(); i++ )
            {
            String url = urls.get(i).toString();
            url = replace(url,"[ADCOLONY_TIMESTAMP]",tracking_timestamp);
            ReportingManager.submitTrackingURL( replace(url,"[ADCOLONY_RAND]",tracking_rand) );
            }
      }
   
   String replace( String s, String t0, String t1 )
      {
      // Every occurrence is replaced, e.g. replace("a[X]b[X]","[X]","1") gives "a1b1".
      for ( int i=s.indexOf(t0); i>=0; i=s.indexOf(t0) )
         s = s.substring(0,i) + t1 + s.substring(i+t0.length());
      return s;
      }
   
   static String vc_name;
   static int vc_amount;
   static volatile boolean video_playing;
   AdColonyImage img_exit_normal;
   AdColonyImage img_exit_pressed;
   boolean for_vc;
   AdColonyVideoListener listener;
   String zone_id;
   String tracking_timestamp;
   String tracking_rand;
   AdManager.VideoInfo video_info;
   AdManager.VideoZoneInfo zone_info;
   }
