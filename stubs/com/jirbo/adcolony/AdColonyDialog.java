// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
// The reward dialogs: the offer before a reward video, "maxed out", and the reward earned after it.
package com.jirbo.adcolony;

import android.app.AlertDialog;
import android.content.DialogInterface;

class AdColonyDialog {
    static final int pre_popup = 0;
    static final int maxed_out = 1;
    static final int post_popup = 2;

    /** This dialog draws no images, so it is always ready. */
    static boolean isReady() {
        return true;
    }

    AdColonyDialog(String text, int type, final AdColonyVideoAd ad) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdColony.activity());
        if (type == pre_popup) {
            builder.setMessage("Watch a video to earn " + text).setNegativeButton("No", null)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ad.showV4VC(ad.listener, AdColony.vc_post_popup);
                        }
                    });
        } else if (type == maxed_out) {
            builder.setMessage("You have earned all the rewards for today.").setPositiveButton("OK", null);
        } else {
            builder.setMessage("You earned " + text).setPositiveButton("OK", null);
        }
        builder.show();
    }
}
