/*
 * Lazily loads four shared dialog images, sized from the screen, and uses them to ask whether the
 * user wants to skip a rewarded video. A constructed dialog becomes the static current one only
 * when those images are ready. onDraw lays out the dialog from the video view's drawing rectangle
 * on every frame, then fades in a dark backdrop and draws the prompt and buttons. The key and
 * touch handlers clear current, then either resume the video or abandon it and report an
 * unsuccessful finish to the playing ad.
 */
package com.jirbo.adcolony;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
* Asks the user to confirm skipping a v4vc video.
*/
public class AdColonyVideoDialog
   {
   /**
    * Dialog type for the skip prompt; it is the only type that draws text or buttons and reacts to
    * touches.
    */
   public static int cancel_v4vc = 1;

   public static boolean isReady()
      {
      // Once the images have been loaded, later calls skip loading and return immediately.
      if ( img_bg != null )
         return true;
      AdManager.ResourceGroup resources = AdColony.adManager().resources;
      String bg_key = "v4vc-alert-bg@2x";
      String logo_key = "v4vc-alert-logo@2x";
      String yes_key = "v4vc-btn-confirm@2x";
      String no_key = "v4vc-btn-cancel@2x";
      if ( !resources.isReady(bg_key) )
         return false;
      if ( !resources.isReady(logo_key) )
         return false;
      if ( !resources.isReady(yes_key) )
         return false;
      if ( !resources.isReady(no_key) )
         return false;
      img_bg = new AdColonyImage(resources.get(bg_key).filepath());
      img_logo = new AdColonyImage(resources.get(logo_key).filepath());
      img_confirm = new AdColonyImage(resources.get(yes_key).filepath());
      img_cancel = new AdColonyImage(resources.get(no_key).filepath());
      Display current_display = AdColony.activity().getWindowManager().getDefaultDisplay();
      int screen_width = current_display.getWidth();
      int screen_height = current_display.getHeight();
      // Both dimensions are capped at 480 and the smaller is used, so an 800x480 display gives
      // scale 1.5, images resized by 0.75 and text size 24, while 320x480 gives scale 1.0 and text
      // size 16.
      if ( screen_width > 480 ) screen_width = 480;
      if ( screen_height > 480 ) screen_height = 480;
      double scale;
      if ( screen_width < screen_height )
         scale = screen_width / 320.0;
      else
         scale = screen_height / 320.0;
      AdColonyVideoDialog.scale = scale;
      img_bg.resize(scale/2);
      img_logo.resize(scale/2);
      img_confirm.resize(scale/2);
      img_cancel.resize(scale/2);
      text_paint.setTextSize((float)(scale*16.0));
      text_paint.setFakeBoldText(true);
      return true;
      }

   public AdColonyVideoDialog( int dialog_type, AdColonyVideo video )
      {
      this.dialog_type = dialog_type;
      this.video = video;
      // If the resources are not ready yet, the dialog is built but never becomes current.
      if ( isReady() )
         current = this;
      }

   int textWidthOf( String s )
      {
      // Sums the advance width of each character to get the pixel width of the string.
      text_paint.getTextWidths(s,widths);
      float length = 0;
      int n = s.length();
      for ( int i=0; i<n; i++ )
         length += widths[i];
      return (int)length;
      }

   int fontHeight()
      {
      return (int)text_paint.getTextSize();
      }

   void drawEmbossedText( String s, int x, int y, Canvas canvas )
      {
      // Centres the text on x, then draws a light copy one pixel down and right beneath the gray
      // text for an embossed look.
      x -= textWidthOf(s)/2;
      text_paint.setColor(0xfff0f0f0);
      canvas.drawText(s,x+1,y+1,text_paint);
      text_paint.setColor(0xff808080);
      canvas.drawText(s,x,y,text_paint);
      }
   void drawShadowText( String s, int x, int y, Canvas canvas )
      {
      x -= textWidthOf(s)/2;
      text_paint.setColor(0xff808080);
      canvas.drawText(s,x+2,y+2,text_paint);
      text_paint.setColor(0xffffffff);
      canvas.drawText(s,x,y,text_paint);
      }

   void drawButtonText( String s, int x, int y, Canvas canvas )
      {
      // Both buttons use img_confirm's size; the baseline is dropped by 0.4 of the font height so
      // the text sits near the button's vertical middle.
      drawShadowText(s,x+img_confirm.width/2,y+img_confirm.height/2+fontHeight()*4/10,canvas);
      }

   boolean buttonContains( int mx, int my, int x, int y )
      {
      // Half-open test: the right and bottom edges are outside the button.
      if ( mx < x ) return false;
      if ( my < y ) return false;
      if ( mx >= x+img_confirm.width ) return false;
      if ( my >= y+img_confirm.height ) return false;
      return true;
      }

   void onDraw( Canvas canvas )
      {
      if ( video.video_view == null )
         return;
      // Layout is recomputed on every draw so it follows the current size of the video view.
      calculatePosition();

      // Fade in background
      long cur_ms = System.currentTimeMillis();
      int dt = (int)(cur_ms - start_ms);
      // Alpha rises 255 per second from construction and is capped at 128: after 250 ms it is 63,
      // and it stops rising after about 502 ms.
      int background_alpha = dt * 255 / 1000;
      if ( background_alpha > 128 )
         background_alpha = 128;
      canvas.drawARGB(background_alpha,0,0,0);
      img_bg.draw(canvas,left_x,top_y);

      // What text to display
      int dy = fontHeight() * 3/2;
      if ( dialog_type == cancel_v4vc )
         {
         drawEmbossedText("Completion is required to receive",center_x,center_y-dy*2,canvas);
         drawEmbossedText("your reward.",center_x,center_y-dy,canvas);
         drawEmbossedText("Are you sure you want to skip?",center_x,center_y,canvas);
         skip_dialog = true;
         }

      // Draw the options to the user
      if ( dialog_type == cancel_v4vc )
         img_confirm.draw(canvas,button_x1,button_y);
      if ( dialog_type == cancel_v4vc )
         img_cancel.draw(canvas,button_x2,button_y);
      if ( dialog_type == cancel_v4vc )
         {
         drawButtonText("Yes",button_x1,button_y,canvas);
         drawButtonText("No",button_x2,button_y,canvas);
         }
      }

   void calculatePosition()
      {
      video.video_view.getDrawingRect(bounds);
      int w = bounds.width();
      int h = bounds.height();
      left_x = (w - img_bg.width) / 2;
      top_y = (h - img_bg.height) / 2;
      center_x = left_x + img_bg.width/2;
      center_y = top_y + img_bg.height/2;
      // The button row sits 16*scale pixels above the bottom edge of the background.
      button_y = top_y + (int)(img_bg.height - (img_confirm.height + 16.0*scale));
      if ( dialog_type == cancel_v4vc )
         {
         // Example at scale 1 with a 300-wide background and 100-wide buttons: x1 is left_x+16 and
         // x2 is left_x+184.
         button_x1 = left_x + (int)(16.0 * scale);
         button_x2 = left_x + (int)(img_bg.width - (img_confirm.width + 16.0*scale));
         }
      else
         {
         // Other dialog types get one centred button position.
         button_x1 = center_x - img_confirm.width / 2;
         }
      }

   public boolean onKeyDown( int key_code, KeyEvent event )
      {
      if ( video.video_view == null )
         return false;
      if ( key_code == KeyEvent.KEYCODE_BACK )
         {
         // Back dismisses the prompt and resumes playback.
         current = null;
         video.video_view.start();
         return true;
         }
      return false;
      }

   public boolean onTouchEvent( MotionEvent event )
      {
      if ( video.video_view == null )
         return false;
      if ( event.getAction() == MotionEvent.ACTION_DOWN )
         {
         int mx = (int)event.getX();
         int my = (int)event.getY();
         if ( dialog_type == cancel_v4vc )
            {
            if ( buttonContains(mx,my,button_x1,button_y) )
               {
               // Yes undoes the play count added when the video was shown, ends the video and
               // calls onFinished(false), so no currency is awarded but the listener is still told
               // the video finished.
               current = null;
               AdColonyVideo.video_ad.zone_info.setCurPlays(AdColonyVideo.video_ad.zone_info.getCurPlays()-1);
               AdColonyVideo.active = false;
               video.finish();
               AdColonyVideo.video_ad.onFinished(false);
               skip_dialog = false;
               return true;
               }
            else if ( buttonContains(mx,my,button_x2,button_y) )
               {
               // No dismisses the prompt and resumes playback.
               current = null;
               video.video_view.start();
               skip_dialog = false;
               return true;
               }
            }
         }
      return false;
      }


   int center_x;
   int center_y;
   int left_x;
   int top_y;
   int button_y;
   int button_x1;
   int button_x2;
   static AdColonyVideoDialog current;
   static AdColonyImage img_bg;
   static AdColonyImage img_logo;
   static AdColonyImage img_confirm;
   static AdColonyImage img_cancel;
   static double scale;
   static Rect bounds = new Rect();
   static Paint text_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   static float[] widths = new float[80];
   static boolean skip_dialog = false;


   long start_ms = System.currentTimeMillis();
   int dialog_type;
   AdColonyVideo video;
   }
