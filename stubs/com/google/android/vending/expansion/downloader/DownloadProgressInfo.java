// Stand-in for the Play expansion-file downloader library: a download's progress.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
