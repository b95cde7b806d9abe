/*
 * Runs server requests in the background through one shared instance and a pool of five threads.
 * Each request method first calls getNetworkStatus, and if that is not NETWORK_AVAILABLE, the
 * listener is called at once on the caller's thread with the status as its result code. Otherwise
 * the method fills a NetworkParam and submits a NetworkThread, which later calls the listener from
 * a pool thread.
 */
package com.raltalin.news.tab.core.network;

import android.content.Context;
import android.text.TextUtils;


import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;
import app.crypto.MessagingUtils;

public class NetworkManager {
	
	/**
	 * 네트워크 상태 값
	 */
	public static final int NETWORK_AVAILABLE = 0;
	/**
	 * These share the listener's result argument with the RESULT_ codes, and the values overlap:
	 * NETWORK_AVAILABLE equals RESULT_SUCCESS (0), and NETWORK_UNAVAILABLE equals RESULT_FAILED
	 * (-1).
	 */
	public static final int NETWORK_ROAMING = 1;
	public static final int NETWORK_UNAVAILABLE = -1;
	public static final int NETWORK_AIRPLANE_MODE = -2;

	/**
	 * 네트워크 작업 결과값
	 */
	public static final int RESULT_SUCCESS	= 0;
	public static final int RESULT_FAILED	= -1;

	/**
	 * Echoed back to the listener so that one listener can tell requests apart.
	 */
	public static final int MODE_INTRO = 0x1000;
	public static final int MODE_PUSH_TOKEN = 0x1001;
	public static final int MODE_PUSH_ENABLED = 0x1002;

	private static NetworkManager s_instance = null;
	private ExecutorService m_ExecutorService = null;

	public NetworkManager() {
		m_ExecutorService = Executors.newFixedThreadPool(5);
	}

	public static synchronized NetworkManager getInstance() {
		if (s_instance == null) {
			s_instance = new NetworkManager();
		}
		return s_instance;
	}

	
	/**
	 * 데이터 통신이 가능한 상태인지 체크
	 * @param context
	 * @return
	 */
	public int getNetworkStatus(Context context) {
		// Starts at RESULT_SUCCESS, which equals NETWORK_AVAILABLE. Under airplane mode or
		// roaming, Wi-Fi being on keeps the status available, and otherwise it gives -2 or 1. Only
		// when neither applies is an active network required, so with airplane mode off, no
		// roaming and no active network the result is -1.
		int rtn = RESULT_SUCCESS;
		if (CORE_Network.isAirplaneMode(context)) {
			if(CORE_Network.isWifiEnabled(context) == false) {
				rtn = NETWORK_AIRPLANE_MODE;
			}
		} else {
			if (CORE_Network.isRoaming(context)) {
				if(CORE_Network.isWifiEnabled(context) == false) {
					rtn = NETWORK_ROAMING;
				}
			} else {				
				if (CORE_Network.isNetworkEnabled(context) == false) {
					rtn = NETWORK_UNAVAILABLE;
				}
			}
		}

		return rtn;
	}

	public static String urlencode(String original){
	
		String s = null;
		
		try {
			// Returns null when encoding throws, including for a null input, and "a b&c" becomes
			// "a+b%26c".
			s = URLEncoder.encode(original, "UTF-8");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	
	}
	
	

	private void executeThread(NetworkParam param) {
			
			try {
				NetworkThread runnable = new NetworkThread(param);
				// If the executor rejects the task, the listener gets RESULT_FAILED with this
				// request's mode instead.
				m_ExecutorService.execute(runnable);
			} catch (Exception e) {
				if(param.listner != null)
					param.listner.onNetworkCallback(RESULT_FAILED, param.mode, null);
			}
		
	}
	
	
	public void getIntroInfo(Context context, String url, NetworkDataListener listener) {
		Logger.debug("getIntroInfo");
		 int status = getNetworkStatus(context);
		 if(status != NetworkManager.NETWORK_AVAILABLE) {
			 listener.onNetworkCallback(status, MODE_INTRO, null);
			 return;
		 }		 
		 		 
		NetworkParam param = new NetworkParam();
		param.url = url;
		param.mode = NetworkManager.MODE_INTRO;
		param.listner = listener;
		// A null message makes NetworkThread fetch with a GET, while the other request methods
		// keep the NetworkParam default of "", which CORE_Network sends as a POST with an empty
		// body.
		param.message = null;		
		Logger.debug("param.url=" + param.url);			
		Logger.debug("param.message=" + param.message);
		
		executeThread(param);		
	}

	public void postPushTokenInfo(Context context, String url, String push_token, String type, NetworkDataListener listener) {
		Logger.debug("postPushTokenInfo");
		int status = getNetworkStatus(context);
		if(status != NetworkManager.NETWORK_AVAILABLE) {
			listener.onNetworkCallback(status, MODE_PUSH_TOKEN, null);
			return;
		}

		NetworkParam param = new NetworkParam();
		param.url = url;
		param.mode = NetworkManager.MODE_PUSH_TOKEN;
		param.listner = listener;
		String message = "";
		// Values are concatenated as given, and with an empty type the URL gains only a trailing
		// "?". For example, an empty token and type "A" give "push_token=&type=A&uniq_no="
		// followed by the hashed MAC address.
		if(!TextUtils.isEmpty(type)) {
			message = "push_token=" + (TextUtils.isEmpty(push_token) ? "" : push_token)
					  + "&type=" + type
					  + "&uniq_no=" + MessagingUtils.sha256Base64(CORE_Network.getMACAddress(context));
		}

		param.url += "?" + message;
		Logger.debug("param.url=" + param.url);
		Logger.debug("param.message=" + param.message);

		executeThread(param);
	}

	public void postPushEnabledInfo(Context context, String url, String push_token, String type, String push_flag, NetworkDataListener listener) {
		Logger.debug("postSettingInfo");
		int status = getNetworkStatus(context);
		if(status != NetworkManager.NETWORK_AVAILABLE) {
			listener.onNetworkCallback(status, MODE_PUSH_ENABLED, null);
			return;
		}

		String message = "";
		NetworkParam param = new NetworkParam();
		param.url = url;
		param.mode = MODE_PUSH_ENABLED;
		param.listner = listener;
		// Both type and push_flag must be non-empty, and otherwise only "?" is appended.
		if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(push_flag)) {
			message = "push_token=" + (TextUtils.isEmpty(push_token) ? "" : push_token)
					  + "&type=" + type
					  + "&push_flag=" + push_flag
					  + "&uniq_no=" + MessagingUtils.sha256Base64(CORE_Network.getMACAddress(context));
		}


		param.url += "?" + message;
		Logger.debug("param.url=" + param.url);
		Logger.debug("param.message=" + param.message);

		executeThread(param);
	}

}
