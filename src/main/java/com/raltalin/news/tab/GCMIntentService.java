/*
 * Handles push service callbacks. An incoming message comes from intent extras, and its JSON
 * application data can override it. Only when the push preference is on is it shown: as a popup
 * activity if this app's task is in front, otherwise as a notification, with a one-second
 * vibration either way. Registration posts the token to the server and stores it. Unregistration
 * either re-registers or, when the user turned push off, reports the disabled state and clears the
 * preference. One static MediaPlayer backs the alert and stop helpers.
 */
package com.raltalin.news.tab;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.raltalin.news.tab.core.network.NetworkDataListener;
import com.raltalin.news.tab.core.network.NetworkManager;
import com.raltalin.news.tab.core.push.GcmManager;
import com.raltalin.news.tab.core.push.PushShowActivity;
import com.raltalin.news.tab.ui.pages.IntroPage;

import app.rating.PushHelper;

import java.util.List;

import logging.Logger;
import settings.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static String PUSH_TYPE 					= "push_type_cd";	
	private static String PUSH_MESSAGE 					= "message";
	private static String PUSH_APPLICATIONDATA 			= "application_data";
	/**
	 * A single player shared by alert and stop across all calls; getMediaPlayer creates it lazily
	 * and stop nulls it.
	 */
	private static MediaPlayer m_mediaPlayer = null;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		
		// Logging is set up in the constructor, so it holds before any callback runs; release mode
		// follows Feature.IS_REALASE.
		Logger.setLogTag(Feature.LOG_TAG);
		Logger.setReleaseMode(Feature.IS_REALASE);
	}
	
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override    
	protected void onMessage(Context context, Intent intent) { 
		Logger.info("onMessage, context : " + context + ", intent : " + intent);
		
		// 푸쉬 메시지 뽑아서 보내기.
		String message = intent.getStringExtra(PUSH_MESSAGE);
		// Stays empty unless application data parses. The empty check below then maps a missing
		// news id to the flash marker.
		String newId = "";
		String appData = intent.getStringExtra(PUSH_APPLICATIONDATA);
		
		Logger.info("message : " + message);
		Logger.info("appData : " + appData);
		
		JSONObject jsonObj = null;
		
		String strPushMsg = ""; 
		if(appData != null) {
			try {
				jsonObj = new JSONObject(appData);
				
		        // An mt field replaces the plain message extra, so the JSON text wins when both
		        // exist.
		        if(jsonObj.has("mt")) {
		        	strPushMsg = jsonObj.getString("mt");
		        	message = strPushMsg;
		        }
		        
		        if(jsonObj.has("news_id"))
		        	newId = jsonObj.getString("news_id");
		        
		        
		        // A push without news_id gets Feature.BUNDLE_PUSH_MSG_FLASH as its id. That value
		        // still passes the non-empty checks further down.
		        if(TextUtils.isEmpty(newId))
		        	newId = Feature.BUNDLE_PUSH_MSG_FLASH;
		        
		        Logger.info("message : " + message);
		        Logger.info("news_id : " + newId);
		        
			} catch (JSONException e) {
				// Malformed JSON leaves message as the plain extra and newId empty, so the push
				// can still be shown.
				e.printStackTrace();
			}
		} 
		    	
		AppSettings sp = AppSettings.getInstance(context, Feature.SHARED_PREF_FILENAME);
		// Defaults to off, so nothing is shown until the preference is enabled; onUnregistered can
		// clear it again.
		boolean recvPush = sp.getBoolean(Feature.PREF_PUSH, false); 
		
		if(recvPush) {
			if(message != null && !"".equals(message)) {
				ActivityManager.RunningTaskInfo runningTaskInfo = null;
				try {
		            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		            // Only the first task, the one in front, is examined. Any failure, such as an
		            // empty list, leaves runningTaskInfo null and leads to the notification path.
		            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
		            runningTaskInfo = taskInfo.get(0);
		            Logger.debug("runningTaskInfo.baseActivity : " + runningTaskInfo.baseActivity);
		            Logger.debug("runningTaskInfo.baseActivity.getPackageName() : " + runningTaskInfo.baseActivity.getPackageName());
		            Logger.debug("runningTaskInfo.baseActivity.getClassName() : " + runningTaskInfo.baseActivity.getClassName());
		        } catch(Exception e) {
		        	Logger.error(e);
		        	runningTaskInfo = null;
		        }
				
				
				// Uses the popup when this app's own task is in front. A null task, a null
				// activity or another app in front picks the notification instead.
				if(runningTaskInfo != null && runningTaskInfo.baseActivity != null && context.getPackageName().equals(runningTaskInfo.baseActivity.getPackageName())) {
					Logger.debug(" 푸시 팝업 !!!!!! ");
					
					Intent pushIntent = new Intent(context, PushShowActivity.class);
					// NEW_TASK is needed because the activity is started from a service context.
					pushIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					pushIntent.putExtra(Feature.BUNDLE_PUSH_MSG_MESSAGE, message);
					
					
					
					if(newId != null && !"".equals(newId)) {
						pushIntent.putExtra(Feature.BUNDLE_PUSH_MSG_NEWSID,newId);
						
					}
					context.startActivity(pushIntent);
					
					vibrate(context);
					
				} else {
					Logger.debug(" 푸시 노티 !!!!!! ");
					
					if(!TextUtils.isEmpty(message)) {
						Intent pushIntent = new Intent(context, IntroPage.class);
						pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						pushIntent.putExtra(Feature.BUNDLE_PUSH_MSG_MESSAGE, message);
											
						if(newId != null && !"".equals(newId))
							pushIntent.putExtra(Feature.BUNDLE_PUSH_MSG_NEWSID, newId);
						
						// Request code 0 with FLAG_UPDATE_CURRENT makes each push replace the
						// extras of the same pending intent. Tapping then opens the intro page
						// with the latest message and id.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 
								0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						
						NotificationCompat.Builder text_notification = new NotificationCompat.Builder(context, PushHelper.notificationChannel(context));
						text_notification.setSmallIcon(R.drawable.icon);
						
						NotificationCompat.BigTextStyle bigTextNotification = new NotificationCompat.BigTextStyle();
						bigTextNotification.bigText(message);
						
						text_notification.setAutoCancel(true);
						text_notification.setContentText(message);
						text_notification.setContentTitle(context.getText(R.string.app_name));
						text_notification.setPriority(NotificationCompat.PRIORITY_HIGH); 
						text_notification.setStyle(bigTextNotification);
						text_notification.setContentIntent(pendingIntent);
						
						NotificationManager myNotiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						// The fixed id makes each new push replace the previous notification
						// instead of stacking.
						myNotiMgr.notify(101373637, text_notification.build());
						
						vibrate(context);
						
					}
					
				}
			}
		}
	} 

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		Logger.info(">> onRegistered()");
		Logger.info("++ registrationId: [%s]", registrationId);
		
		try {
			// The token is posted with type code "01". The callback stores it whatever result
			// value comes back.
			NetworkManager.getInstance().postPushTokenInfo(context, Feature.URL_API_PUSH_TOKEN, registrationId, "01", new NetworkDataListener() {
				
				@Override
				public void onNetworkCallback(int result, int mode, String message) {
					
					Logger.info(">> onNetworkCallback()");
					Logger.info("++ result: [%d]", result);
					
					
					// 등록 ID 저장.
					AppSettings.getInstance(context, Feature.SHARED_PREF_FILENAME).putString(Feature.PREF_PUSH_TOKEN_GCM, registrationId);
				}
			});
		} catch(Exception e) {
			Logger.error(e);
		}
	}

	@Override 
	protected void onUnregistered(final Context context, final String registrationId) {
		
		Logger.info(">> onUnregistered()");
		Logger.info("++ registrationId: [%s]", registrationId);
		
		try {
			AppSettings sp = AppSettings.getInstance(context, Feature.SHARED_PREF_FILENAME);
			boolean isUnregForUi = sp.getBoolean(Feature.PREF_GCM_UNREG_FOR_UI, false);
			Log.e("###_##", "ui= " + isUnregForUi);
			// An unregistration not started from settings leads to a fresh registration. One
			// started there clears the flag first, so later unregistrations register again.
			if(isUnregForUi == false) {
				GcmManager.registerGcm(context, true);
			} else {
				sp.putBoolean(Feature.PREF_GCM_UNREG_FOR_UI, false);
				
				NetworkManager.getInstance().postPushEnabledInfo(context, Feature.URL_API_PUSH_TOKEN_ENABLED, registrationId, "01", "N", new NetworkDataListener() {
					
					@Override
					public void onNetworkCallback(int result, int mode, String message) {
						
						Logger.info(">> onNetworkCallback()");
						Logger.info("++ result: [%d]", result);
						
						// Push is switched off locally once the server replies, whatever the
						// result code.
						AppSettings.getInstance(context, Feature.SHARED_PREF_FILENAME).putBoolean(Feature.PREF_PUSH, false);
					}
				});
			}
		} catch(Exception e) {
			Logger.error(e);
		}
	}
	
	private void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		// Vibrates for 1000 ms; Android requires the VIBRATE permission for this call.
		vibrator.vibrate(1000);
	}
	
	
	/**
	 * Push 수신 시 알림음을 재생한다.
	 */
	public static void alert(Context context) {
		try {
			// Skips when a sound is already playing, so rapid pushes do not restart it.
			if( !getMediaPlayer().isPlaying() ) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

				// 무음모드에서는 울리지 않는다.
				int nVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				// A volume of 0 on the notification stream, as in silent mode, plays nothing.
				if( nVolume != 0 ) {
					Uri oAlertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					// reset returns a used player to the idle state that setDataSource requires,
					// and prepare must finish before start.
					getMediaPlayer().reset();
					getMediaPlayer().setDataSource(context, oAlertUri);
					getMediaPlayer().setAudioStreamType( AudioManager.STREAM_NOTIFICATION );
					getMediaPlayer().setLooping(false);
					getMediaPlayer().prepare();
					getMediaPlayer().start();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	/** 
	 * 알림음 중지 
	 */ 
	public static void stop(){
		if(m_mediaPlayer != null){
			m_mediaPlayer.stop();
			// A released player cannot be reused; nulling the field lets getMediaPlayer build a
			// fresh one.
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}
	
	/** 
	 * 미디어 플레이어를 반환한다. 없으면 새로 생성한다.
	 */ 
	private static MediaPlayer getMediaPlayer(){
		if(m_mediaPlayer == null){
			m_mediaPlayer = new MediaPlayer();
		}
		return m_mediaPlayer;
	}
}
