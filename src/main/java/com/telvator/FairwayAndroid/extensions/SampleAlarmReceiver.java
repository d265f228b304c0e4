package com.telvator.FairwayAndroid.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Handles an alarm broadcast by asking the expansion downloader library to start
 * FairwayOBBDownloader if a download is still needed. A NameNotFoundException is only printed as a
 * stack trace.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(
			                            context, intent, FairwayOBBDownloader.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
}
