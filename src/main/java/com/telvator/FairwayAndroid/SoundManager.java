/*
 * Plays game sounds on Android from sound archives. Each archive is opened as a SoundLoader keyed
 * by folder name and split into named channels. Each channel owns a SoundPool for short clips, one
 * MediaPlayer for one-shot streamed sounds and a two-player SoundLooper for looping streamed
 * sounds. Calls enter through the public methods on the shared instance and pass to the folder's
 * loader, then to the channel, which decides for each sound whether the pool or a player handles
 * it. Pool clips load asynchronously, so early play requests are queued and fired from the
 * load-complete callback.
 */
package com.telvator.FairwayAndroid;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import com.apptentive.android.sdk.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SoundManager 
{
	static final String TAG = "SoundManager";
	/**
	 * Overwritten by every constructor call. The public wrappers look up loaders through this
	 * instance, not through the object they are called on, so this instance's m_files is the one
	 * used.
	 */
	static SoundManager s_instance;
	
	ZipFileContext m_context;
	int m_processorCount = 1;
	/**
	 * One handler shared by every SoundLooper, each of which removes only its own callbacks. The
	 * no-argument constructor binds it to the Looper of the thread that initializes this class.
	 */
	private static Handler s_timer = new Handler();
	
	// sounds with a priority below this are skipped; raised on single-core devices
	int m_dropOutPriority = -1;
	boolean m_isCrappyNexus7 = false;
	boolean m_isEvenCrappierHTC1 = false;
	boolean m_isSamsung = false;
	
	SoundManager(ZipFileContext context)
	{
		m_context = context;
		s_instance = this;
		m_processorCount = Runtime.getRuntime().availableProcessors();
		if (m_processorCount < 2)
		{
			// For example, on a single-core device a priority-0 request fails 0 >= 1 in
			// SoundLoader.playSound and is skipped; with the default -1, every non-negative
			// priority passes.
			m_dropOutPriority = 1;
		}
		String model = Build.MODEL;
		Log.d(TAG, "Model is " + model);
		// These are exact, case-insensitive matches, while the HTC check is a substring test and
		// the Samsung check a prefix test. The Nexus flag only removes the priority rule in
		// ChannelInfo.cacheSound.
		m_isCrappyNexus7 = (model.compareToIgnoreCase("Nexus 7") == 0 || (model.compareToIgnoreCase("Nexus 10") == 0));
		m_isEvenCrappierHTC1 = (model.contains("HTC One"));
		m_isSamsung = model.startsWith("GT-I");
	}
	
	static public SoundManager Instance()
	{
		return s_instance;
	}
	
	/**
	 * Per-sound record in a channel's table. m_soundID is the pool sample ID (-1 for player-backed
	 * sounds) and m_streamID is the last pool stream started. m_state moves from LOADING, possibly
	 * through WAITINGTOPLAY, to LOADED.
	 */
	public class SoundInfo
	{
		static final int LOADED = 0;
		static final int LOADING = 1;
		static final int WAITINGTOPLAY = 2;
		public String m_soundName;
		public int m_soundID;
		public int m_streamID;
		public int m_state;
		public boolean m_bUsePlayer = false;
		public boolean m_bKeepForever;
		
		SoundInfo(String name, int soundID, int streamID, boolean keepForever)
		{
			m_soundName = name;
			m_soundID = soundID;
			m_streamID = streamID;
			m_state = LOADING;
			m_bKeepForever = keepForever;
		}
	};
	
	/**
	 * One play or cache request, also kept as the entry in a channel's m_loading list; m_soundID
	 * stays -1 until it is set to the pool sample it waits on.
	 */
	public class LoadInfo
	{
		SoundLoader m_soundZip;
		String m_name;
		boolean m_bPlay;
		public float m_volume;
		public boolean m_bLoop;
		String m_channel;
		int m_soundID;
		int m_priority;
		
		LoadInfo(SoundLoader soundzip, String name, boolean bPlay, float volume, boolean bLoop, String channel, int priority)
		{
			m_soundZip = soundzip;
			m_name = name;
			m_bPlay = bPlay;
			m_volume = volume;
			m_bLoop = bLoop;
			m_channel = channel;
			m_soundID = -1;
			m_priority = priority;
		}
	};
	
	/**
	 * One named channel, registered as the callback target for its own pool and its one-shot
	 * player. m_MPName names the sound last given to m_player.
	 */
	private class ChannelInfo implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SoundPool.OnLoadCompleteListener, MediaPlayer.OnPreparedListener
	{
		private SoundPool m_pool;
		boolean m_bPoolInited;
		Map<String, SoundInfo> m_soundInfos;
		ArrayList<LoadInfo> m_loading;
		MediaPlayer m_player;
		String m_MPName;
		
		ChannelInfo()
		{
			m_pool = null;
			m_MPName = null;
			m_pLooper = null;
		}
		
		/**
		 * Stops the looper without releasing its players and removes its pending handover, so
		 * resume can start it again.
		 */
		public void pauseAll()
		{
			stopLooper(false);
			
			if (m_player != null)
			{
				m_player.pause();
			}
			
			if (m_pool != null)
			{
				m_pool.autoPause();
			}
		}
		
		public void resume()
		{
			// A looper restarts from the beginning of its sound. The one-shot player and the pool
			// streams continue from where they were paused.
			if (m_pLooper != null)
			{
				m_pLooper.start();
			}
			if (m_player != null)
			{
				m_player.start();
			}
			if (m_pool != null)
			{
				m_pool.autoResume();
			}
		}
		
		/**
		 * Returns true whenever the sound is known in this channel, even if neither player
		 * currently holds it and nothing changes. A stopped pool sound has stream ID -1.
		 */
		public boolean setVolume(String name, float volume)
		{
			boolean retVal = true;
			SoundInfo si = m_soundInfos.get(name);
			if (si != null)
			{
				if (!si.m_bUsePlayer)
				{
					m_pool.setVolume(si.m_streamID, volume, volume);
				}
				else
				{
					if (m_player != null && name.equals(m_MPName))
					{
						m_player.setVolume(volume, volume);
					}
					else if (m_pLooper != null && name.equals(m_pLooper.m_soundName))
					{
						m_pLooper.setVolume(volume);
					}
				}
			}
			else
			{
				retVal = false;
			}
			
			return retVal;
		}
		
		/**
		 * Checks the one-shot player first, then the looper, then the pool, matching names
		 * exactly. A player-backed sound held by neither player returns false. If stopping throws,
		 * the reference is dropped so the next one-shot builds a new player.
		 */
		public boolean stop(String name)
		{
			boolean bSuccess = false;
			SoundInfo si = m_soundInfos.get(name);
			if (si != null)
			{
				if (m_MPName != null && name.equals(m_MPName))
				{
					try
					{
						if (m_player != null && m_player.isPlaying())
						{
							m_player.stop();
						}
					}
					catch (Exception e)
					{
						m_player = null;
					}
					bSuccess = true;
				}
				else if (m_pLooper != null && m_pLooper.m_soundName.equals(name))
				{
					killLooper();
					bSuccess = true;
				}
				else if (!si.m_bUsePlayer)
				{
					m_pool.stop(si.m_streamID);
					si.m_streamID = -1;
					bSuccess = true;
				}
			}
			
			return bSuccess;
		}
		
		void stopLooper(boolean bKill)
		{
			if (m_pLooper != null)
			{
				m_pLooper.stop(bKill);
			}
		}
		
		void killLooper()
		{
			stopLooper(true);
			m_pLooper = null;
		}
		
		
		// loops a sound by alternating between two players, restarting shortly before each one ends
		public class SoundLooper implements Runnable, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
		{
			private long m_offset = 0;
			private long m_length = 0;
			private SoundLoader m_pZip;
			private MediaPlayer m_players[] = new MediaPlayer[2];
			private int m_curPlayer = 0;
			String m_soundName;
			private float m_fVolume;
			
			public boolean m_bIsDead = false;
			
			SoundLooper(SoundLoader pZip, String soundName, long offset, long length, float fVolume)
			{
				m_offset = offset;
				m_length = length;
				m_pZip = pZip;
				m_soundName = soundName;
				m_players[0] = new MediaPlayer();
				m_players[1] = new MediaPlayer();
				m_fVolume = fVolume;
			}
			
			/**
			 * Only the active player changes now; the other player picks up m_fVolume in
			 * onPrepared.
			 */
			public void setVolume(float fVolume)
			{
				m_fVolume = fVolume;
				m_players[m_curPlayer].setVolume(fVolume, fVolume);
			}

			/**
			 * Schedules the handover 100 ms before this playthrough ends and replaces any pending
			 * one. For example, with a 5000 ms sound run fires at 4900 ms and prepares the other
			 * player while this one plays its last 100 ms.
			 */
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.setVolume(m_fVolume, m_fVolume);
				int duration = mp.getDuration();
				s_timer.removeCallbacks(this);
				s_timer.postDelayed(this, duration - 100);
				mp.start();
			}
			
			/**
			 * Reset lets the player take a new data source. Playback and the next handover begin
			 * only in onPrepared, so an exception here leaves the player unprepared and the loop
			 * ends.
			 */
			private void startupSound(MediaPlayer player)
			{
				player.reset();
				
				try
				{
					player.setOnPreparedListener(this);
					player.setOnErrorListener(this);
					player.setOnCompletionListener(this);
					player.setDataSource(m_pZip.m_soundZip.getFD(m_soundName), m_offset, m_length);
					player.prepareAsync();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				m_bIsDead = false;
			}

			/**
			 * Swaps in fresh, unprepared players and returns true so no completion callback
			 * follows. Nothing is rescheduled, so looping stops until start is called again.
			 */
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Log.d("SoundManager", "looper error " + what + extra);
				m_players[0].release();
				m_players[0] = new MediaPlayer();
				m_players[1].release();
				m_players[1] = new MediaPlayer();
				m_curPlayer = 0;
				return true;
			}

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				
			}
			
			public void start()
			{
				startupSound(m_players[m_curPlayer]);
			}
			
			/**
			 * With bKill false the players are kept for a later start. With bKill true both are
			 * released, and m_bIsDead blocks a second release until startupSound clears it.
			 */
			public void stop(boolean bKill)
			{
				if (!m_bIsDead)
				{
					m_players[m_curPlayer].stop();
					s_timer.removeCallbacks(this);
					if (bKill)
					{
						m_players[0].release();
						m_players[1].release();
						m_bIsDead = true;
					}
				}
			}

		
			/**
			 * Handover fired by s_timer, which alternates the players 0 and 1. The old player is
			 * not stopped and plays out its remaining audio.
			 */
			@Override
			public void run()
			{
				int nextPlayer = 0;
				if (m_curPlayer == 1)
				{
					nextPlayer = 0;
				}
				else
				{
					nextPlayer = 1;
				}
				
				startupSound(m_players[nextPlayer]);
				m_curPlayer = nextPlayer;
			}
			
			
		}
		
		/**
		 * At most one looper per channel; preparePlayer kills the old one before creating another.
		 */
		SoundLooper m_pLooper = null;
	
		/**
		 * Only the one-shot player is handled here. Returning true suppresses the completion
		 * callback.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			if (mp == m_player)
			{
				Log.d("SoundManager", "looper error " + what + extra);
				m_player.release();
				m_player = null;
			}
			return true;
		}

		/**
		 * Clearing m_player lets the next one-shot, even of the same name, create a new player;
		 * m_MPName keeps the old name.
		 */
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			if (mp == m_player)
			{
				m_player.release();
				m_player = null;
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{
			m_player.start();
		}
		
		/**
		 * Nothing happens if the name (compared case-insensitively) is already held by a live
		 * one-shot player or by the looper, so repeated loop requests do not restart the loop.
		 */
		public void preparePlayer(String name, SoundLoader sl, long offset, long length, boolean bLoop, float fVolume)
		{
			if ((m_MPName == null || m_MPName.compareToIgnoreCase(name) != 0 || m_player == null) && (m_pLooper == null || m_pLooper.m_soundName == null || m_pLooper.m_soundName.compareToIgnoreCase(name) != 0))
			{
				try
				{
					if (bLoop)
					{
						killLooper();
						// On HTC One models the old looper is still killed but no new one is made.
						if (!m_isEvenCrappierHTC1)
						{
							m_pLooper = new SoundLooper(sl, name, offset, length, fVolume);
							m_pLooper.start();
						}
					}
					else
					{
						if (m_isSamsung)
						{
							if (m_pLooper != null)
							{
								killLooper();
							}
						}
						if (m_player != null)
						{
							try
							{
								// A one-shot request is dropped while another is still playing,
								// since the channel has only one such player.
								if (m_player.isPlaying())
								{
									return;
								}
								m_player.release();
							}
							catch (Exception e){}
							m_player = null;
						}
						m_player = new MediaPlayer();
						m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						m_player.setOnErrorListener(this);
						m_player.setOnCompletionListener(this);
						m_player.setOnPreparedListener(this);
						m_player.setVolume(fVolume, fVolume);
						m_MPName = name;
						// A length of 0 or less uses the descriptor without an offset or length.
						if (length > 0)
						{
							m_player.setDataSource(sl.m_soundZip.getFD(name), offset, length);
						}
						else
						{
							m_player.setDataSource(sl.m_soundZip.getFD(name));
						}
						m_player.prepareAsync();
					}
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Creates the record on first use; later calls return the existing record whatever the
		 * other arguments are. An offset of -1 means the archive lacks the name, and null is
		 * returned without caching.
		 */
		public SoundInfo cacheSound(String name, SoundLoader sl, boolean keepForever, boolean bLoop, int priority)
		{
			SoundInfo si;
			
			if (!m_soundInfos.containsKey(name))
			{
				long offset = sl.m_soundZip.getOffset(name);
				long length = sl.m_soundZip.getLength(name);
				if (offset != -1)
				{
					// looping, large or high-priority sounds (on capable devices) go through MediaPlayer
					if (bLoop || length >= 256 * 1024 || (priority >= 5 && m_processorCount > 1) && !m_isCrappyNexus7)
					{
						// Because && binds tighter than ||, the Nexus check applies only to the
						// priority case. A 300 KB sound (at least 262,144 bytes) takes this path
						// even on a Nexus 7, while a 10 KB priority-5 sound there goes to the
						// pool.
						si = new SoundInfo(name, -1, -1, keepForever);
						m_soundInfos.put(name, si);
						si.m_bUsePlayer = true;
					}
					else
					{
						int id = m_pool.load(sl.m_soundZip.getFD(name), offset, length, 1);
						if (!m_bPoolInited)
						{
							m_bPoolInited = true;
						}
						si = new SoundInfo(name, id, -1, keepForever);
						m_soundInfos.put(name, si);
						
						// Volume 0 makes onLoadComplete only mark the sound LOADED, never play it.
						LoadInfo li = new LoadInfo(sl, name, false, 0, false, "", priority);
						li.m_soundID = id;
						m_loading.add(li);
					}
				}
				else
				{
					Log.d(TAG, "couldn't find sound with name " + name);
					si = null;
				}
			}
			else
			{
				si = m_soundInfos.get(name);
			}
			
			return si;
		}
		
		/**
		 * Returns false only when the archive lacks the sound.
		 */
		public boolean playSound(LoadInfo loadInfo)
		{
			boolean bSuccess = false; 
			SoundLoader sl = loadInfo.m_soundZip;
			
			String name = loadInfo.m_name;
			SoundInfo si = cacheSound(name, sl, false, loadInfo.m_bLoop, loadInfo.m_priority);
			if (si != null)
			{
				int soundStream = si.m_streamID;
				if (si.m_bUsePlayer)
				{
					long offset = sl.m_soundZip.getOffset(name);
					long length = sl.m_soundZip.getLength(name);
					preparePlayer(name, sl, offset, length, loadInfo.m_bLoop, loadInfo.m_volume);
				}
				else if (si.m_state == SoundInfo.LOADED)
				{
					try
					{
						// While the one-shot player is playing, pool sounds are skipped but still
						// reported as played.
						if (m_player != null && m_player.isPlaying())
						{
							return true;
						}
					}
					catch (Exception e)
					{
						m_player = null;
					}
					// Loop -1 repeats indefinitely and 0 plays once. The priority decides which
					// stream the pool drops when all 8 are busy.
					soundStream = m_pool.play(si.m_soundID, loadInfo.m_volume, loadInfo.m_volume, loadInfo.m_priority, loadInfo.m_bLoop ? -1 : 0, 1.0f);
					Log.v(TAG, "played " + loadInfo.m_name + "loops = " + loadInfo.m_bLoop + "stream = " + soundStream);
				}
				else
				{
					si.m_state = SoundInfo.WAITINGTOPLAY;
					loadInfo.m_soundID = si.m_soundID;
					m_loading.add(loadInfo);
				}
				// On the player and waiting paths this stores the previous stream ID unchanged.
				si.m_streamID = soundStream;
				bSuccess = true;			
			}
			return bSuccess;
		}

		/**
		 * Several requests can wait on one sample, and each with volume above 0 starts its own
		 * stream; the record keeps the last one. The state flips to LOADED only after the loop, so
		 * every request still sees WAITINGTOPLAY.
		 */
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
		{
			if (m_pool == soundPool)
			{
				SoundInfo foundInfo = null;
				for (int i = 0; i < m_loading.size(); i++)
				{
					LoadInfo li = m_loading.get(i);
					if (li.m_soundID == sampleId)
					{
						SoundInfo si = m_soundInfos.get(li.m_name);
						if (si != null)
						{
							if (si.m_state == SoundInfo.WAITINGTOPLAY && li.m_volume > 0.0)
							{
								Log.v(TAG, "delayed playing " + li.m_name + "loops = " + li.m_bLoop + "status is " + status);
								si.m_streamID = soundPool.play(sampleId, li.m_volume, li.m_volume, li.m_priority, li.m_bLoop ? -1 : 0, 1.0f);
							}
						}
						foundInfo = si;
						// Stepping i back keeps the element that shifted into this index from
						// being skipped.
						m_loading.remove(i);
						i--;
					}
				}
				if (foundInfo != null)
				{
					foundInfo.m_state = SoundInfo.LOADED;
				}
			}
		}
	}
	
	/**
	 * init must run first, since it creates the channel map.
	 */
	private class SoundLoader
	{
		Map<String, ChannelInfo> m_channels;
		ZipFileWrapper m_soundZip;
		
		String getClassName()
		{
			return m_context.m_bGoogle ? "com.telvator.FairwayAndroid.ZipFileWrapperGoogle" : "com.telvator.FairwayAndroid.ZipFileWrapperAmazon";
		}
		public boolean init(AssetManager am, String zipFileName)
		{
			
			try
			{
				@SuppressWarnings("unchecked")
				Class<ZipFileWrapper> wrapperClass = (Class<ZipFileWrapper>) Class.forName(getClassName());
				m_soundZip = wrapperClass.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			boolean ok = true;
			m_channels = new HashMap<String, ChannelInfo> ();
			if (!m_soundZip.init(am, zipFileName))
			{
				Log.d(TAG, "couldn't open zip file" + zipFileName);
				ok = false;
			}
			return ok;
		}
		
		public void activate(boolean bActive)
		{
			Iterator<String> it = m_channels.keySet().iterator();
			while (it.hasNext())
			{
				String channel = it.next();
				ChannelInfo ci = m_channels.get(channel);
				if (!bActive)
				{
					ci.pauseAll();
				}
				else
				{
					ci.resume();
				}
			}
		}
		
		public ChannelInfo getChannel(String channelName)
		{
			if (!m_channels.containsKey(channelName))
			{
				ChannelInfo ci = new ChannelInfo();
				// At most 8 simultaneous streams, on the music stream.
				SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
				ci.m_soundInfos = new HashMap<String, SoundInfo>();
				ci.m_bPoolInited = false;
				ci.m_loading = new ArrayList<SoundManager.LoadInfo>();
				ci.m_pool = pool;
				m_channels.put(channelName, ci);
				pool.setOnLoadCompleteListener(ci);
			}
			return m_channels.get(channelName);
		}
		
		
		/**
		 * Caches the sound as non-looping, so size and priority alone choose pool or player.
		 */
		public SoundInfo cacheSound(String name, String channel, boolean keepForever, int priority)
		{
			SoundInfo si = null;
			
			if (m_channels != null)
			{
				ChannelInfo ci = getChannel(channel);
				
				if (ci != null)
				{
					si = ci.cacheSound(name, this, keepForever, false, priority);
				}
			}

			return si;
		}
		
		public boolean playSound(LoadInfo loadInfo)
		{
			boolean bSuccess = true;

			// Requests below m_dropOutPriority are skipped but still return true.
			if (loadInfo.m_priority >= m_dropOutPriority)
			{
				bSuccess = false; 
				if (m_channels != null)
				{
					ChannelInfo ci = getChannel(loadInfo.m_channel);
					if (ci != null)
					{
						bSuccess = ci.playSound(loadInfo);
					}
				}
			}
			return bSuccess;
		}
		
		public boolean setVolume(String name, String channel, float volume)
		{
			boolean bSuccess = false; 
			ChannelInfo ci = m_channels.get(channel);
			if (ci != null)
			{
				bSuccess = ci.setVolume(name, volume);
			}
			
			if (!bSuccess)
			{
				Log.d(TAG, "couldn't find sound with name " + name + " in channel " + channel);
			}
			
			return bSuccess;
		}

		public boolean stopSound(String name, String channel)
		{
			boolean bSuccess = false; 
			ChannelInfo ci = m_channels.get(channel);
			if (ci != null)
			{
				bSuccess = ci.stop(name);
			}
			
			if (!bSuccess)
			{
				Log.d(TAG, "couldn't find sound with name " + name + " in channel " + channel);
			}
			
			return bSuccess;
		}
		
		/**
		 * For player-backed sounds the sample ID unloaded is -1.
		 */
		public boolean unloadSound(String name, String channel)
		{
			ChannelInfo ci = m_channels.get(channel);
			if (ci != null)
			{
				SoundInfo si = ci.m_soundInfos.get(name);
				if (si != null)
				{
					ci.stop(name);
					ci.m_pool.unload(si.m_soundID);
					ci.m_soundInfos.remove(name);
					return true;
				}
			}

			Log.d(TAG, "couldn't find sound with name " + name + " in channel " + channel);
			
			return false;
		}
		
		/**
		 * Leaves the channel, its pool, its player and its looper in place, so a later play
		 * re-caches the sound.
		 */
		public boolean unloadChannel(String channel)
		{
			ChannelInfo ci = m_channels.get(channel);
			if (ci != null)
			{
				for (Map.Entry<String, SoundInfo> entry : ci.m_soundInfos.entrySet())
				{
					SoundInfo si = entry.getValue();					
					ci.m_pool.unload(si.m_soundID);
				}
				ci.m_soundInfos.clear();
				return true;
			}

			Log.d(TAG, "couldn't unload " + channel);
			
			return false;
		}
	}
	
	Map<String, SoundLoader> m_files = new HashMap<String, SoundLoader>();
	
	/**
	 * Returns true whenever the folder's loader exists, whatever the channel's result.
	 */
	public boolean PlaySound(String folderName, String fileName, double vol, boolean bLoop, String channel, int priority)
	{
		boolean bSuccess = false; 
		SoundLoader sl = Instance().GetFile(folderName);
		if (sl != null)
		{
			LoadInfo loadInfo = new LoadInfo(sl, fileName, true, (float)vol, bLoop, channel, priority);
			sl.playSound(loadInfo);
			bSuccess = true;
		}
		return bSuccess;
	}
	
	public boolean CacheSound(String folderName, String fileName, String channel)
	{
		boolean bSuccess = false; 
		SoundLoader sl = Instance().GetFile(folderName);
		if (sl != null)
		{
			// Priority 1 keeps the sound out of the priority rule for the player path.
			sl.cacheSound(fileName, channel, false, 1);
			bSuccess = true;
		}
		return bSuccess;
	}

	public boolean UnloadSound(String folderName, String fileName, String channel)
	{
		boolean bSuccess = false; 
		SoundLoader sl = Instance().GetFile(folderName);
		if (sl != null)
		{
			if (sl.unloadSound(fileName, channel))
			{
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	
	public boolean StopSound(String folderName, String fileName, String channel)
	{
		boolean bSuccess = false; 
		SoundLoader sl = Instance().GetFile(folderName);
		if (sl != null)
		{
			if (sl.stopSound(fileName, channel))
			{
				bSuccess = true;
			}
		}
		
		return bSuccess;
	}
	
	public boolean SetVolume(String folderName, String fileName, String channel, float volume)
	{
		boolean bSuccess = false; 
		SoundLoader sl = Instance().GetFile(folderName);
		if (sl != null)
		{
			if (sl.setVolume(fileName, channel, volume))
			{
				bSuccess = true;
			}
		}

		return bSuccess;
	}
	
	public boolean UnloadChannel(String folderName, String channelName)
	{
		boolean bSuccess = false; 
		SoundLoader sl = Instance().GetFile(folderName);
		if (sl != null)
		{
			if (sl.unloadChannel(channelName))
			{
				bSuccess = true;
			}
		}
		
		return bSuccess;
	}
	
	public void Activate(boolean bActive)
	{
		Iterator<String> it = m_files.keySet().iterator();
		while (it.hasNext())
		{
			SoundLoader sl = m_files.get(it.next());
			if (sl != null)
			{
				sl.activate(bActive);
			}
		}
	}
	
	/**
	 * The loader is stored before init runs, so each folder is opened at most once and later calls
	 * reuse it whether or not init succeeded.
	 */
	private SoundLoader GetFile(String folderName)
	{
		SoundLoader sl; 
		if (m_files.containsKey(folderName))
		{
			sl = m_files.get(folderName);
		}
		else
		{
			sl = new SoundLoader();
			m_files.put(folderName, sl);
			String fullName;
			// "Expansion" in any case maps to the OBB file; any other folder name is a path under
			// /sdcard/.
			if (folderName.compareToIgnoreCase("Expansion") == 0)
			{
				fullName = m_context.getOBBFileName();
			}
			else
			{
				fullName = "/sdcard/";
				fullName += folderName;
			}
			sl.init(m_context.getActivity().getAssets(), fullName);
		}
		return sl;
	}
	

}
