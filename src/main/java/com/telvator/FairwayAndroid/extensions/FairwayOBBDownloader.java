package com.telvator.FairwayAndroid.extensions;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion-file download service. init stores the Zip context here before any download
 * starts.
 */
public class FairwayOBBDownloader extends DownloaderService {
	public static ZipFileContextGoogle sContext;
}
