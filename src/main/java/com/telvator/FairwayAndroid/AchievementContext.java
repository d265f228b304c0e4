/*
 * Bridges an AIR native extension to the Amazon GameCircle achievements service, exposing
 * Initialize, SetAchievement and ShowUI through getFunctions. Initialize starts the games client
 * with only the achievements feature, and GameCallback later reports readiness or dispatches
 * CONNECTION_FAILED. SetAchievement sends progress through callUpdateProgress, whose response
 * callback dispatches ACHIEVEMENT_RECORDED or ACHIEVEMENT_RECORD_FAILED. Updates rejected with
 * SERVICE_NOT_READY are held in m_unpostedAchievements and resent once from onServiceReady.
 */
package com.telvator.FairwayAndroid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.apptentive.android.sdk.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementContext extends FREContext
{    
	static final String TAG = "AchievementContext";
	
	/**
	 * Holds one update's id, progress and whether it may be queued for a retry. It travels as user
	 * data so the response callback can read it back.
	 */
	private class AchievementData
	{
		AchievementData(String id, float value, boolean retry)
		{
			achievementId = id;
			progress = value;
			bRetry = retry;
		}
		public String achievementId;
		public float progress;
		public boolean bRetry;
	}
	/**
	 * Updates that failed with SERVICE_NOT_READY while retry was allowed. Response callbacks fill
	 * it, and onServiceReady drains it.
	 */
	List<AchievementData> m_unpostedAchievements = new ArrayList<AchievementData>();
	
	/**
	 * Always returns true. Whether the service became ready is reported later, asynchronously,
	 * through GameCallback.
	 */
	public boolean Initialize()
	{
	    EnumSet<AmazonGamesFeature> gameFeatures = EnumSet.of( AmazonGamesFeature.Achievements );
	    AmazonGamesClient.initialize( getActivity().getApplication(), new GameCallback(), gameFeatures );	
	    
	    return true;
	}   
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// The keys are the names under which the ActionScript side calls these functions. A new
		// map and new function objects are built on each call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put( "SetAchievement", new SetAchievement() );
		functionMap.put( "ShowUI", new ShowUI() );
		functionMap.put( "Initialize", new Initialize() );
		
		return functionMap;
	}

	@Override
	public void dispose()
	{
		
	}
	
	/**
	 * Does nothing, and dispatches no event, when no games client instance exists, for example
	 * before Initialize has run.
	 */
	private void callUpdateProgress(String achievementId, float progress, boolean bRetryAllowed)
	{
		final AmazonGames agsClient = AmazonGamesClient.getInstance();
	    if (agsClient != null)
	    {
	        // Get the achievements client from the AmazonGamesClient        
	        final AchievementsClient acClient = agsClient.getAchievementsClient();
	        
	        // The record is passed as user data, and the callback recovers it from
	        // getUserData()[0].
	        AchievementData ad = new AchievementData(achievementId, progress, bRetryAllowed);
	        acClient.updateProgress(achievementId, progress, ad).setCallback
	        (
	        	new AGResponseCallback<UpdateProgressResponse>() 
		        {
		            /**
		             * {@inheritDoc}
		             */
		            @Override
		            public void onComplete(UpdateProgressResponse result) 
		            {
		            	AchievementData ad = (AchievementData)result.getUserData()[0];
		            	
		                if (result.isError()) 
		                {
		                	// Example: an update from SetAchievement (retry true) that fails with
		                	// SERVICE_NOT_READY is queued. If its resend from onServiceReady
		                	// (retry false) fails again, ACHIEVEMENT_RECORD_FAILED is dispatched,
		                	// so each update is retried at most once.
		                	if (result.getError() == ErrorCode.SERVICE_NOT_READY && ad.bRetry)
		                	{
			                	// queue for another attempt once the service is ready
		                		m_unpostedAchievements.add(ad);
		                	}
		                	else
		                	{
		                		dispatchStatusEventAsync( "ACHIEVEMENT_RECORD_FAILED", ad.achievementId );
		                	}
		                } 
		                else
		                {
		                	dispatchStatusEventAsync( "ACHIEVEMENT_RECORDED", ad.achievementId );
		                }
		            }
		        }
	        );
	    }		
	}	
	
	public class GameCallback implements AmazonGamesCallback
	{
		@Override
		public void onServiceReady()
		{		
			if (m_unpostedAchievements != null)
			{
				// retry the achievements queued while the service was not ready, without further retries
				for (int i = 0; i < m_unpostedAchievements.size(); i++)
				{
					AchievementData ad = m_unpostedAchievements.get(i);
					// Resending with retry false means a second SERVICE_NOT_READY produces a
					// failure event instead of queuing the update again.
					callUpdateProgress(ad.achievementId, ad.progress, false);
				}			
			}
	         
			// Every queued entry is dropped here. A resent update's outcome arrives only through
			// its own callback.
			m_unpostedAchievements.clear();
		}
	
		@Override
		public void onServiceNotReady(AmazonGamesStatus reason)
		{
			// Statuses not matched below leave errorReason null, and CONNECTION_FAILED is still
			// dispatched with that null level.
			String errorReason = null;
			
			switch (reason)
			{
				case CANNOT_BIND:
					errorReason = "CANNOT_BIND";
					Log.d(TAG, "couldn't bind to gameCircle service, most likely no connection");
					break;
					
				case CANNOT_AUTHORIZE:
					errorReason = "CANNOT_AUTHORIZE";
					Log.d(TAG, "couldn't bind to gameCircle service - game not authorized");
					break;
					
				case NOT_AUTHORIZED:
					errorReason = "NOT_AUTHORIZED";
					Log.d(TAG, "couldn't bind to gameCircle service - device not authorized");
					break;
					
				case NOT_AUTHENTICATED:
					errorReason = "NOT_AUTHENTICATED";
					Log.d(TAG, "couldn't bind to gameCircle service - user not authorized");
					break;
			}
			
			dispatchStatusEventAsync("CONNECTION_FAILED", errorReason);
		}		
	}
	
	public class Initialize implements FREFunction
	{
		/**
		 * This is never assigned, so call always returns null. Exceptions from the cast or from
		 * initialization are printed and swallowed.
		 */
		FREObject result = null;
		
		@Override
		public FREObject call( FREContext context, FREObject[] passedArgs )
		{
			try
			{
				AchievementContext controller = (AchievementContext)context;
				controller.Initialize();							
			}
			catch (Exception e)
			{
				e.printStackTrace();				
			}
			
			return result;
		}
	}	
		
	
	public class SetAchievement implements FREFunction
	{		
		@Override
		public FREObject call( FREContext context, FREObject[] passedArgs ) 
		{
			FREObject result = null;
			
			try
			{			
				// The result is set to false up front and never changed. The real outcome arrives
				// later as a status event.
				result = FREObject.newObject( false );
				
				FREObject achievementIdObject = passedArgs[ 0 ];
				String achievementId = achievementIdObject.getAsString();
				
				// A null id skips the update without any event. A missing progress argument throws
				// and is caught below.
				if (achievementId != null)
				{
					double progress = passedArgs[ 1 ].getAsDouble();
					// The ActionScript number arrives as a double and is narrowed to float for the
					// achievements client. First attempts allow one retry.
					callUpdateProgress(achievementId, (float)progress, true);				
				} 		
			}
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
			
			return result;
		}
	}

	public class ShowUI implements FREFunction
	{
		FREObject result = null;
		
		@Override
		public FREObject call( FREContext context, FREObject[] passedArgs )
		{
			try
			{
				// If getInstance returns null, the resulting exception is caught and printed, and
				// null is returned.
				AmazonGames agsClient = AmazonGamesClient.getInstance();
				agsClient.getAchievementsClient().showAchievementsOverlay();
			}
			catch (Exception e)
			{
				e.printStackTrace();				
			}
			
			return result;
		}
	}
}
