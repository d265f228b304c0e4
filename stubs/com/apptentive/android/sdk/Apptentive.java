// Stand-in for the Apptentive SDK, a feedback and rating service that can't be had here: rating
// opens the store's page for the app, feedback shows a dialog. Only the members this project calls.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.apptentive.android.sdk.module.rating.impl.AmazonAppstoreRatingProvider;

public class Apptentive {
    private static final String TAG = "Apptentive";
    private static final FeedbackModule feedbackModule = new FeedbackModule();
    private static final RatingModule ratingModule = new RatingModule();
    private static Context appContext;

    public static void onStart(Activity activity, Object listener) {
        appContext = activity.getApplicationContext();
        Log.d(TAG, "onStart " + activity);
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public static FeedbackModule getFeedbackModule() {
        return feedbackModule;
    }

    public static RatingModule getRatingModule() {
        return ratingModule;
    }

    /** "type.name" to the id of the resource of that name in the app started by onStart; 0 if none. */
    public static int getResourceID(String typeAndName) {
        String[] parts = typeAndName.split("\\.", 2);
        return appContext.getResources().getIdentifier(parts[1], parts[0], appContext.getPackageName());
    }

    public static class FeedbackModule {
        public void forceShowFeedbackDialog(Activity activity) {
            new AlertDialog.Builder(activity).setTitle("Feedback").setMessage("Tell us what you think.")
                    .setPositiveButton("Send", null).setNegativeButton("Cancel", null).show();
        }
    }

    public static class RatingModule {
        private AmazonAppstoreRatingProvider provider;

        public void setRatingProvider(AmazonAppstoreRatingProvider provider) {
            this.provider = provider;
        }

        /** Opens the app's page in the Play store, or in the Amazon Appstore with that provider. */
        public void run(Activity activity) {
            String packageName = activity.getPackageName();
            Uri page = provider != null ? provider.storePage(packageName)
                    : Uri.parse("market://details?id=" + packageName);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
        }
    }
}
