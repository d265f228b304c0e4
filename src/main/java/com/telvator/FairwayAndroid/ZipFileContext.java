/*
 * Connects an AIR native extension to zip entry loading, sound playback, encrypted storage and
 * screen-state events. getFunctions exposes the FREFunction inner classes to ActionScript by name,
 * and the sound functions forward their arguments to the SoundManager singleton. As a ZipHandler,
 * the context collects loaded entry bytes in m_DataMap, keyed by entry name, and reports progress
 * through status events. GetZipContents then takes an entry's bytes out of the map. InitOBB
 * registers the screen and dream receivers, which report only while AppIsOnTop holds, and dispose
 * unregisters them.
 */
package com.telvator.FairwayAndroid;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ZipFileContext extends FREContext implements ZipHandler 
{

    /**
     * Maps each entry name to the bytes received for it so far. FileEntryLoaded fills it,
     * GetBytesStored reads it, and GetFileData takes entries out of it; all three are synchronized
     * on this context.
     */
    TreeMap<String, ByteArrayOutputStream> m_DataMap = null;
    
    SoundManager m_SoundManager = null;
    
    protected boolean m_bGoogle = false;
    
    /**
     * initSleepReceiver creates both receivers together, and both are null until then.
     */
    SleepBroadcastReceiver mSleepReceiver = null;
    WakeBroadcastReceiver mWakeReceiver = null;
    
    public ZipFileContext()
    {
    	
    	m_DataMap = new TreeMap<String, ByteArrayOutputStream>();
    	// Built with this context. The FREFunctions below reach sound code through
    	// SoundManager.Instance(), not through this field.
    	m_SoundManager = new SoundManager(this);
 
    }
    
    /**
     * Checks whether the top activity of the first running task contains "fairwaysolitaire2" in
     * its flattened component name, which has the form package/class. Only one task is requested,
     * so get(0) throws if the returned list is empty.
     */
    public boolean AppIsOnTop()
    {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        // The first in the list of RunningTasks is always the foreground task.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0); 

        String topActivity = foregroundTaskInfo.topActivity.flattenToString();

        
        
        return topActivity.contains("fairwaysolitaire2");
    }
    
    public void init()
    {
        // Sends DOWNLOAD_FINISHED with an empty level. This method does not download anything
        // itself.
        dispatchStatusEventAsync("DOWNLOAD_FINISHED", "");
    }
    
    /**
     * One receiver gets screen-off and dream-start broadcasts, and the other gets screen-on and
     * dream-stop. Both are registered on the activity, and InitOBB calls this method before
     * dispose has anything to unregister.
     */
    public void initSleepReceiver()
    {
		mSleepReceiver = new SleepBroadcastReceiver();
		IntentFilter sleepFilter = new IntentFilter(Intent.ACTION_DREAMING_STARTED);
		sleepFilter.addAction(Intent.ACTION_SCREEN_OFF);
		getActivity().registerReceiver(mSleepReceiver, sleepFilter);
		
		mWakeReceiver = new WakeBroadcastReceiver();
		IntentFilter wakeFilter = new IntentFilter(Intent.ACTION_DREAMING_STOPPED);
		wakeFilter.addAction(Intent.ACTION_SCREEN_ON);
		getActivity().registerReceiver(mWakeReceiver, wakeFilter);
    }
    
    /**
     * Builds main.<versionCode>.<package>.obb and replaces ".amazon" with ".google" in the name.
     * For example, version 12 and package a.b.amazon give main.12.a.b.google.obb. If the package
     * lookup throws, the method returns the part built so far, such as main.
     */
    protected String getOBBFileString()
    {
    	String fileName = "main.";
    	try
    	{
			PackageManager pm = getActivity().getPackageManager();
			ComponentName cn = getActivity().getComponentName();
			PackageInfo pi = pm.getPackageInfo(cn.getPackageName(), PackageManager.GET_ACTIVITIES);
			int version = pi.versionCode;
			fileName += version + ".";
			fileName += getActivity().getPackageName();
			
			fileName = fileName.replace(".amazon", ".google");
			
			fileName += ".obb";
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return fileName;
    }
	
    public String getOBBFileName()
    {
        return getOBBFileString();
    }
    
    @Override
    public Map<String, FREFunction> getFunctions() 
    {
        // These keys are the names ActionScript uses to call each function. Renaming a key breaks
        // the ActionScript call that uses the old name.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("LoadZipFile", new LoadZipFile());
        functionMap.put("GetZipContents", new GetZipContents());
        functionMap.put("PlaySound", new PlaySoundFunction());
        functionMap.put("CacheSound", new CacheSoundFunction());
        functionMap.put("StopSound", new StopSoundFunction());
        functionMap.put("UnloadChannel", new UnloadChannelFunction());
        functionMap.put("SetVolume", new SetVolumeFunction());
        functionMap.put("UnloadSound", new UnloadSoundFunction());
        functionMap.put("InitObb", new InitOBB());
        functionMap.put("EncryptAndWrite", new EncryptAndSaveData());
        functionMap.put("ReadAndDecrypt", new DecryptAndLoadData());
        functionMap.put("GetProcessorCount", new GetProcessorCount());
        
                
        return functionMap;
    }

    @Override
    public void dispose() 
    {
        // Without this check, unregistering receivers that were never registered would throw.
        if (mSleepReceiver != null)
        {
            getActivity().unregisterReceiver(mSleepReceiver);
            getActivity().unregisterReceiver(mWakeReceiver);
            mSleepReceiver = null;
        }
    }
    
    public class GetZipContents implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREByteArray retVal = null;
            try {
                // args[0] is the entry name that FileEntryLoaded stored the bytes under.
                String sFileName = args[0].getAsString();
                
                // GetFileData removes the entry, so a second call without new data returns null,
                // as does a name that was never loaded. Null is also returned on any exception.
                ByteArrayOutputStream stream = ((ZipFileContext)context).GetFileData(sFileName);
                
                if(null != stream)
                {
                    // Deliver the requested zip file entry to AIR
                    int count = stream.size();
                    retVal = FREByteArray.newByteArray();
                    // The length is set first so the backing buffer can hold count bytes. getBytes
                    // is valid only between acquire and release.
                    retVal.setProperty("length", FREObject.newObject(count));
                    retVal.acquire();
                    ByteBuffer byteBuffer = retVal.getBytes();
                    byteBuffer.put(stream.toByteArray(), 0, count);
                    retVal.release();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            
            return retVal;
        }
    }
    
    public class PlaySoundFunction implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
                // Arguments in order: file, sound, volume, loop flag, channel, priority. With
                // fewer than six arguments the array access throws, and null is returned.
                String FileName = args[0].getAsString();
                String SoundName = args[1].getAsString();
                double Volume = args[2].getAsDouble();
                boolean bLoop = args[3].getAsBool();
                String ChannelName = args[4].getAsString();
                
                int priority = args[5].getAsInt();
                retval = FREObject.newObject(SoundManager.Instance().PlaySound(FileName, SoundName, Volume, bLoop, ChannelName, priority));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    
    
    public class CacheSoundFunction implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
                // Arguments in order: file, sound, channel. CacheSound's result is passed back, or
                // null if any step throws.
                String FileName = args[0].getAsString();
                String SoundName = args[1].getAsString();
                String ChannelName = args[2].getAsString();
                retval = FREObject.newObject(SoundManager.Instance().CacheSound(FileName, SoundName, ChannelName));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    
    
    public class StopSoundFunction implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
                // Same argument order as CacheSound: file, sound, channel.
                String FileName = args[0].getAsString();
                String SoundName = args[1].getAsString();
                String ChannelName = args[2].getAsString();
                retval = FREObject.newObject(SoundManager.Instance().StopSound(FileName, SoundName, ChannelName));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    
    
    
    public class UnloadChannelFunction implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
                // Takes only two arguments, file and channel, with no sound name.
                String FileName = args[0].getAsString();
                String ChannelName = args[1].getAsString();
                retval = FREObject.newObject(SoundManager.Instance().UnloadChannel(FileName, ChannelName));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    
    public class UnloadSoundFunction implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
                // Arguments in order: file, sound, channel. Null is returned if any step throws.
                String FileName = args[0].getAsString();
                String SoundName = args[1].getAsString();
                String ChannelName = args[2].getAsString();
                retval = FREObject.newObject(SoundManager.Instance().UnloadSound(FileName, SoundName, ChannelName));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    
    public class SetVolumeFunction implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
                String FileName = args[0].getAsString();
                String SoundName = args[1].getAsString();
                String ChannelName = args[2].getAsString();
                // The fourth argument arrives as a double and is narrowed to float for SetVolume.
                float Volume = (float)args[3].getAsDouble();
                retval = FREObject.newObject(SoundManager.Instance().SetVolume(FileName, SoundName, ChannelName, Volume));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    
    
    public class InitOBB implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retVal = null;
            
            try 
            {
                {
                    // Receivers are registered on the enclosing instance, while init runs on the
                    // context AIR passes in, cast to ZipFileContext.
                    ZipFileContext.this.initSleepReceiver();

                    ZipFileContext zfc = (ZipFileContext)context;
                    zfc.init();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            
            // retVal is never assigned, so this returns null. Completion is signalled by the
            // DOWNLOAD_FINISHED event from init.
            return retVal;
        }
    }
    
    public class EncryptAndSaveData implements FREFunction //save vars
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
            	// The ANDROID_ID is passed to FileEncrypter next to the file name and data.
            	// DecryptAndLoadData reads the same setting when loading the file back.
            	String android_id = Settings.Secure.getString(context.getActivity().getContentResolver(),
            			Settings.Secure.ANDROID_ID); 
            	
                String filename = args[0].getAsString();
                
                String data = args[1].getAsString();

                //encrypt and save the file
                FileEncrypter fe = new FileEncrypter(context, filename, data, android_id);
                fe.Encrypt();
                
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            // retval is never assigned, so ActionScript gets null whether or not the save
            // succeeded.
            return retval;
        }
    }
    
    public class GetProcessorCount implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
               // Reads the m_processorCount field of the SoundManager singleton. Returns null if
               // that throws.
               retval = FREObject.newObject(SoundManager.Instance().m_processorCount);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    
    /**
     * Returns a byte array, with length 0 when Decrypt yields null. If an exception occurs before
     * the byte array is returned, ActionScript receives the empty string instead.
     */
    public class DecryptAndLoadData implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject retval = null;
            try
            {
            	retval = FREObject.newObject("");          	
            	String android_id = Settings.Secure.getString(context.getActivity().getContentResolver(),
            			Settings.Secure.ANDROID_ID);
                String filename = args[0].getAsString();
                FileEncrypter fe = new FileEncrypter(context, filename, null, android_id);
                String decrypted = fe.Decrypt();
                //pass it out
               FREByteArray bytearray = FREByteArray.newByteArray();
                
                if(null != decrypted)
                {
                    // getBytes uses the platform default charset to turn the decrypted text back
                    // into bytes.
                    byte[] bytes = decrypted.getBytes();
                    bytearray.setProperty("length", FREObject.newObject(bytes.length));
                    bytearray.acquire();
                    ByteBuffer byteBuffer = bytearray.getBytes();
                    byteBuffer.put(bytes, 0, bytes.length);
                    bytearray.release();
                }
                else
                {
                	bytearray.setProperty("length", FREObject.newObject(0));
                }
                retval = bytearray;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            return retval;
        }
    }
    

    /**
     * Appends the first size bytes of a chunk to the entry's buffer and returns the entry's
     * running total, so a loader can deliver one entry in pieces. FileName is not used, so entries
     * with the same name from different files share one buffer. For example, chunks of 4096 and
     * then 1000 bytes return 4096, then 5096. Returns 0 on exception.
     */
    @Override
    public synchronized int FileEntryLoaded(String FileName, String EntryName, byte[] bytes, int size, boolean bSend)
    {
        Log.d("zip load success", "dispatching event");
        int bytesWritten = 0;
        try
        {
            //if we have data, concatenate it
            ByteArrayOutputStream stream = m_DataMap.get(EntryName);
            if(null != stream)
            {
                Log.d("ZipFileContext", "concatenating bytes");
                stream.write(bytes, 0, size);
            }
            else
            {
                stream  = new ByteArrayOutputStream();
                stream.write(bytes, 0, size);
                m_DataMap.put(EntryName, stream);
            }
            
            Log.d("zip stream success", "dispatching event");
     
            // STREAM carries the entry name as its level, so ActionScript can then fetch that
            // entry with GetZipContents.
            if(bSend)
            {
                dispatchStatusEventAsync("STREAM", EntryName);
            }
            
            bytesWritten = stream.size();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bytesWritten;
    }
    
    /**
     * Reports FAILED for the entry. Bytes already stored for it stay in m_DataMap until
     * GetFileData takes them.
     */
    @Override
    public void FileEntryFailed(String FileName, String EntryName) 
    {
        Log.d("zip load failed", "dispatching event");
        dispatchStatusEventAsync("FAILED", EntryName);        
    }
    
    @Override
    public void FileEntrySuccess(String FileName, String EntryName) 
    {
        // Reports SUCCESS with the entry name as level. The stored bytes are left in place for
        // GetZipContents.
        Log.d("zip load over", "dispatching event");
        dispatchStatusEventAsync("SUCCESS", EntryName);
    }
    
    /**
     * Hands the buffer to the caller and drops it from the map, so later chunks for the same name
     * start a new buffer. Returns null for unknown names.
     */
    public synchronized ByteArrayOutputStream GetFileData(String entryName)
    {
        ByteArrayOutputStream retVal = m_DataMap.get(entryName);
        m_DataMap.remove(entryName);
        
        return retVal;
    }
    /**
     * Returns the byte count collected so far for the entry. Returns 0 when nothing is stored,
     * including after GetFileData has taken the entry.
     */
    @Override
    public synchronized int GetBytesStored(String entryName) 
    {
        ByteArrayOutputStream array = m_DataMap.get(entryName);
        int retVal = 0;
        if(null != array)
        {
            retVal = array.size();
        }
        
        return retVal;
    }
    
    /**
     * Reports screen-off or dream start, but only while this app's activity is on top. Any action
     * other than screen-off is reported as a dream start.
     */
    private class SleepBroadcastReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            Log.w("SleepBroadcastReceiver", action);
            
            if(ZipFileContext.this.AppIsOnTop())
            {
                if(action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
                    dispatchStatusEventAsync("SCREEN_OFF", "SCREEN_OFF");
                else
                    dispatchStatusEventAsync("DREAM_STARTED", "DREAM_STARTED");
            }
        }
    }
    
    
    /**
     * Reports screen-on or dream stop with the same on-top check. Any action other than screen-on
     * is reported as a dream stop.
     */
    private class WakeBroadcastReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            Log.w("SleepBroadcastReceiver", action);
            if(ZipFileContext.this.AppIsOnTop())
            {
                if(action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON))
                {
                    dispatchStatusEventAsync("SCREEN_ON", "SCREEN_ON");
                }
                else
                {
                    dispatchStatusEventAsync("DREAM_STOPPED", "DREAM_STOPPED");
                }
            }
        }
    }
     
}
