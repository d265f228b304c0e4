// Stand-in for the Play expansion-file downloader library: the store's download server can't be
// had here. Only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    /** The download failed; here it always does, as there is no store to download from. */
    int STATE_FAILED = 19;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
