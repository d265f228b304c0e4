// Stand-in for the Apptentive SDK's Amazon Appstore rating provider.
package com.apptentive.android.sdk.module.rating.impl;

import android.net.Uri;

public class AmazonAppstoreRatingProvider {
    public Uri storePage(String packageName) {
        return Uri.parse("amzn://apps/android?p=" + packageName);
    }
}
