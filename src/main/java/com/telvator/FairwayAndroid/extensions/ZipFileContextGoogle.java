/*
 * Finds the app's expansion file in shared external storage and reports the result to the AIR side
 * through status events. When the file is missing, it starts the expansion downloader service.
 * init relies on getActivity() for both the file path and the service. It ends in one of three
 * ways: it dispatches DOWNLOAD_FINISHED, it dispatches FILESAVE_FAILED, or it connects a
 * downloader client stub whose callbacks arrive on this object. dispose disconnects that stub
 * before the base class is disposed.
 */
package com.telvator.FairwayAndroid.extensions;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.telvator.FairwayAndroid.ZipFileContext;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

public class ZipFileContextGoogle extends ZipFileContext implements IDownloaderClient{
	
	IStub mDownloaderClientStub;
	ZipFileContextGoogle()
	{
		m_bGoogle = true;
	}
	public void init()
	{
		
		// Stores this context in FairwayOBBDownloader's static field before any download is
		// started.
		FairwayOBBDownloader.sContext = this;
		

		

		if (!expansionFilesDelivered()) 
		{
			// The download needs mounted external storage. Without it, the AIR side gets
			// FILESAVE_FAILED and no service is started.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			{
				this.dispatchStatusEventAsync("FILESAVE_FAILED", "");
				
			}
			else
			{
				// The pending intent given to the downloader service reopens this activity class.
				// CLEAR_TOP brings an existing instance forward instead of stacking a new one.
				Intent notifierIntent = new Intent(this.getActivity(), this.getActivity().getClass());
				notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	
				PendingIntent pendingIntent =
				        PendingIntent.getActivity(this.getActivity(), 0, notifierIntent,
				            PendingIntent.FLAG_UPDATE_CURRENT);
	
				try {
					int startResult = DownloaderService.startDownloadServiceIfRequired(this.getActivity(), pendingIntent, FairwayOBBDownloader.class);
					// When a download is required, a client stub is created and connected to the
					// activity so that download callbacks reach this object. When none is
					// required, DOWNLOAD_FINISHED is still dispatched, even though the file check
					// found no file.
					if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
						
						mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, FairwayOBBDownloader.class);
						mDownloaderClientStub.connect(this.getActivity());
					}
					else
					{
						this.dispatchStatusEventAsync("DOWNLOAD_FINISHED", "");
						Log.d("OBBFAIL", "no obb file, yet google doesn't think we need one WTF");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			this.dispatchStatusEventAsync("DOWNLOAD_FINISHED", "");
		}
		
	}
	@Override
	public void dispose()
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.disconnect(this.getActivity());
		}
		super.dispose();
	}
	@Override
	public void onServiceConnected(Messenger m)
	{
		
	}
	@Override
	public String getOBBFileName()
	{
		// Example: external storage at /storage/emulated/0 and package com.example.game give
		// /storage/emulated/0/Android/obb/com.example.game/ followed by getOBBFileString().
		String obbFile = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		obbFile += "/Android/obb/";  //expansion files stored here
						  
		obbFile += this.getActivity().getPackageName();

		obbFile += "/";

		obbFile += this.getOBBFileString();
		
		
		
		return obbFile;
	}
	boolean expansionFilesDelivered() {
		
		
		String obbFile = this.getOBBFileName();
		File expansionFile = new File(obbFile);
		return expansionFile.exists();
	}
	@Override
	public void onDownloadStateChanged(int newState) {
		Log.d("ZipFileContextGoogle", "new log state " + newState);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		
	}
}
