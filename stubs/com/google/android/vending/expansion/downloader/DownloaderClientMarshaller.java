// Stand-in for the Play expansion-file downloader library: the client side, which asks for the
// download service and connects the client to it.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = DownloaderService.NO_DOWNLOAD_REQUIRED;
    public static final int LVL_CHECK_REQUIRED = DownloaderService.LVL_CHECK_REQUIRED;
    public static final int DOWNLOAD_REQUIRED = DownloaderService.DOWNLOAD_REQUIRED;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return DownloaderService.startDownloadServiceIfRequired(context, null, serviceClass);
    }

    /**
     * Connecting hands the client a Messenger; the service then reports that it can't download.
     * Nothing is bound, so disconnecting has nothing to release.
     */
    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        return new IStub() {
            @Override
            public void connect(Context c) {
                client.onServiceConnected(new Messenger(new Handler(Looper.getMainLooper())));
                client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
            }

            @Override
            public void disconnect(Context c) {
            }
        };
    }
}
