/*
 * Wraps GCMRegistrar to register, unregister and read this device's push registration ID.
 * registerGcm starts a new registration when no ID is stored or when it is forced. Otherwise it
 * posts the existing ID to the news push endpoint and saves it under "GCM" in the "config"
 * settings once the network callback fires. Every method catches all exceptions and only logs
 * them, so callers never see a failure.
 */
package com.raltalin.news.tab.core.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.raltalin.news.tab.core.network.NetworkDataListener;
import com.raltalin.news.tab.core.network.NetworkManager;

import logging.Logger;
import settings.AppSettings;

public class GcmManager {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static void registerGcm(final Context ctx, boolean registAnyway) {
		
		try {
			
			GCMRegistrar.checkDevice(ctx);
			
			final String regId = GCMRegistrar.getRegistrationId(ctx);
			// registAnyway forces a new registration even when an ID is already stored; the
			// registrar delivers the new ID asynchronously, not as a return value.
			if (TextUtils.isEmpty(regId) || registAnyway ) {
				
				Logger.info( "ID가 없음" );
				GCMRegistrar.register(ctx, SENDER_ID);
				
			} else {
				
				Logger.info( "Already registered" );
				Logger.info( "Id : " + regId + "/끝" );
				
				try {
					
					NetworkManager.getInstance().postPushTokenInfo(ctx, "http://news-api.example/v4/api/news_push.json", regId, "01", new NetworkDataListener() {
						
						@Override
						public void onNetworkCallback(int result, int mode, String message) {
							
							// The ID is saved whatever the server answered, because this callback
							// never looks at result or message.
							AppSettings.getInstance(ctx, "config").putString("GCM", regId);
						}
					});
					
				} catch (Exception e) {
					Logger.error( e );
				}
			}
			
		} catch (Exception e) {
			Logger.error( e );
		}
	}
	
	public static void finalizeGcm(Context ctx) {
		
	}
	
	public static void unReegisterGcm(Context ctx) {
		
		try {
			
			GCMRegistrar.checkDevice(ctx);
			GCMRegistrar.unregister(ctx);
			
		} catch (Exception e) {
			Logger.error( e );
			
			// This flag is cleared only when checkDevice or unregister throws.
			AppSettings.getInstance(ctx, "config").putBoolean("PREF_GCM_UNREG_FOR_UI", false);
		}
	}
	
	public static String getRegId(Context ctx) {
		
		String retID = "";
		try{
			GCMRegistrar.checkDevice(ctx);
			final String regId = GCMRegistrar.getRegistrationId(ctx);
			retID = regId;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns an empty string when checkDevice or the lookup throws.
		return retID;
	}
}
