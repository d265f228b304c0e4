/*
 * Lets the native extension load one zip entry without blocking. call reads the file name, entry
 * name and stream flag, resolves the file path, and hands the work to a background task, returning
 * null at once. Depending on the context's m_bGoogle flag, the task opens the entry either through
 * ZipFile or by scanning a zip stream from the asset manager. It delivers the bytes to the
 * ZipFileContext in chunks through FileEntryLoaded, then calls FileEntrySuccess, and a failed load
 * is reported with FileEntryFailed from onPostExecute.
 */
package com.telvator.FairwayAndroid;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * FREFunction that loads an entry of a zip file in the background and hands
 * its bytes to the calling ZipFileContext.
 */
public class LoadZipFile implements FREFunction
{
	private static final String TAG = "LoadZipFile";

	public LoadZipFile()
	{
	}

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs)
	{
		try
		{
			FREObject fileNameObject = passedArgs[0];
			String sFileName = fileNameObject.getAsString();

			FREObject entryNameObject = passedArgs[1];
			String sEntryName = entryNameObject.getAsString();

			ZipLoaderInfo info = new ZipLoaderInfo();
			info.entryName = sEntryName;
			// The name "Expansion", in any case, selects the context's OBB file; any other name is
			// taken relative to "/sdcard/", so "levels.zip" becomes "/sdcard/levels.zip".
			if (sFileName.compareToIgnoreCase("Expansion") == 0)
			{
				info.fileName = ((ZipFileContext) context).getOBBFileName();
			}
			else
			{
				info.fileName = "/sdcard/";
				info.fileName += sFileName;
			}

			info.responder = (ZipFileContext) context;
			info.bGoogle = ((ZipFileContext) context).m_bGoogle;

			info.stream = passedArgs[2].getAsBool(); 

			info.assetManager = context.getActivity().getAssets();

			new ZipLoaderAsyncTask().execute(info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	private class ZipLoaderInfo
	{
		public String entryName;
		public String fileName;
		public ZipHandler responder;
		public boolean bGoogle;
		public boolean stream;

		AssetManager assetManager;
	}


	// reads a zip entry from the expansion file or the app assets
	private class ZipLoaderAsyncTask extends AsyncTask<ZipLoaderInfo, Void, Boolean>
	{
		private ZipLoaderInfo zipLoaderInfo = null;
		/**
		 * Entry size found by the last getStream call; it caps the buffer and marks when the whole
		 * entry has been read.
		 */
		public long streamSize = 0;

		/**
		 * Scans the asset zip entry by entry until a name matches ignoring case, and returns the
		 * zip stream positioned at that entry with streamSize taken from its header. Returns null
		 * when no entry matches or opening fails.
		 */
		private InputStream getStreamAmazon()
		{
			try
			{
				AssetManager mgr = zipLoaderInfo.assetManager;
				InputStream assetStream = mgr.open(zipLoaderInfo.fileName);
				final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(assetStream));

				ZipEntry ze;
				do
				{
					ze = zis.getNextEntry();
					if (ze == null)
					{
						zis.close();
						return null;
					}

					if (ze.getName().compareToIgnoreCase(zipLoaderInfo.entryName) == 0)
					{
						streamSize = ze.getSize();
						return zis;
					}
				}
				while (true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		private InputStream getStream()
		{
			InputStream retVal = null;

			if (!zipLoaderInfo.bGoogle)
			{
				retVal = getStreamAmazon();
			}
			else
			{
				try
				{
					ZipFile zf = new ZipFile(zipLoaderInfo.fileName);

					ZipEntry zipEntry = zf.getEntry(zipLoaderInfo.entryName);
					if (zipEntry != null)
					{
						streamSize = zipEntry.getSize();
						retVal = zf.getInputStream(zipEntry);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// A zero or unknown (-1) entry size is read to the end of the entry, marked by this
			// size.
			if (streamSize <= 0)
			{
				streamSize = Integer.MAX_VALUE;
			}

			return retVal;
		}

		@Override
		protected Boolean doInBackground(ZipLoaderInfo... params)
		{
			zipLoaderInfo = params[0];

			try
			{
				InputStream zIn = getStream();

				if (zIn != null)
				{
					int bytesRead = 0;
					int totalBytesRead = 0;
					int bufferStart = 0;

					int bufferSize = 512 * 1024; // 512k at a time
					// The buffer never exceeds the entry, so a 100,000-byte entry gets a
					// 100,000-byte buffer, while an unknown size, held as Integer.MAX_VALUE, keeps
					// 512 KB.
					bufferSize = Math.min(bufferSize, (int) streamSize);

					byte[] buffer = new byte[bufferSize];

					int retryCount = 0;

					while (bytesRead != -1)
					{
						try
						{
							// A reopen that failed counts as another read error.
							if (zIn == null)
							{
								throw new IOException("couldn't reopen " + zipLoaderInfo.fileName);
							}
							bytesRead = zIn.read(buffer, bufferStart, bufferSize - bufferStart);

							if (bytesRead != -1)
							{
								totalBytesRead += bytesRead;
								bufferStart += bytesRead;

								retryCount = 0;

								// A chunk is handed over when the buffer is full or the whole
								// entry is in. For example, a 600,000-byte entry with a
								// 524,288-byte buffer goes out as 524,288 bytes, then 75,712
								// bytes, followed by FileEntrySuccess.
								if ((totalBytesRead >= streamSize) || (bufferStart >= bufferSize))
								{
									int bytesStored = zipLoaderInfo.responder.FileEntryLoaded(zipLoaderInfo.fileName, zipLoaderInfo.entryName,
											buffer, bufferStart, zipLoaderInfo.stream);

									bufferStart = 0;

									if (totalBytesRead >= streamSize)
									{
										zipLoaderInfo.responder.FileEntrySuccess(zipLoaderInfo.fileName, zipLoaderInfo.entryName);
									}
									else if (zipLoaderInfo.stream && bytesStored > bufferSize)
									{
										// in stream mode, wait until the stored bytes have been consumed before reading more
										while (zipLoaderInfo.responder.GetBytesStored(zipLoaderInfo.entryName) > bufferSize)
										{
											Thread.sleep(100);
										}
									}
								}
							}
						}
						catch (IOException e)
						{
							// Up to five reopen attempts in a row are made, because retryCount
							// resets after each successful read; each reopened stream skips the
							// bytes already read so reading resumes where it stopped.
							if (retryCount < 5)
							{
								retryCount ++;
								zIn = getStream();
								if (zIn != null)
								{
									zIn.skip(totalBytesRead);
								}
							}
							else
							{
								Log.d(TAG, "couldn't read from stream entry " + zipLoaderInfo.entryName + " in file " + zipLoaderInfo.fileName);
								return false;
							}
						}
					}

					if (streamSize == Integer.MAX_VALUE)
					{
						// An entry of zero or unknown size ends with its stream, so the rest of the
						// buffer is handed on here.
						zipLoaderInfo.responder.FileEntryLoaded(zipLoaderInfo.fileName, zipLoaderInfo.entryName,
								buffer, bufferStart, zipLoaderInfo.stream);
						zipLoaderInfo.responder.FileEntrySuccess(zipLoaderInfo.fileName, zipLoaderInfo.entryName);
					}

					zIn.close();
				}
				else
				{
					Log.d(TAG, "couldn't find entry " + zipLoaderInfo.entryName + " in file " + zipLoaderInfo.fileName);
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Runs on the main thread after doInBackground; success was already reported from the
			// background thread, so only failure is reported here.
			if (!result)
			{
				zipLoaderInfo.responder.FileEntryFailed(zipLoaderInfo.fileName, zipLoaderInfo.entryName);
			}

            zipLoaderInfo = null;
		}
	}
}
