/*
 * Static helpers that hand URLs to other apps through Intents. findIntentPolicy sends messaging,
 * mail, dial, media-file and some video-site links to external apps, and reports whether the URL
 * was taken so the WebView can skip it. launchPremiumApp starts a non-browser handler for a link,
 * but only from SDK 30.
 */
package com.raltalin.news.tab.ui.webkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import logging.Logger;

public class WebIntentHelper {
	/**
	 * Hands a premium link to the app that claims it. From SDK 30 a browser never takes it; on
	 * older versions no hand-off is tried.
	 *
	 * @return true when an app other than a browser was started
	 */
	public static boolean launchPremiumApp(Context context, String url) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
				.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
		// Only ActivityNotFoundException is caught, which startActivity throws when no non-browser
		// app matches.
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}



	
	/**
	 * url 문자열이 처리가 필요한 정책이면 처리
	 * sms,mail,전화 걸기 인턴트 동작 지원
	 *
	 * @param context  			            android.content.Context
	 * @param url						String
	 * @return boolean invoke ,    true 성공, false 실패 
	 */
	public static boolean findIntentPolicy(Context context, String url) throws Exception{
		// Stays true for a null context or a null or empty url, so such input counts as handled.
		boolean retVal = true;
		
		if(context != null && url != null && !"".equals(url)) {
			
			// The Uri is built before lowercasing, so intents keep the original case and only the
			// scheme checks below ignore case.
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String path = uri.getPath();
			String lastPathSegment = uri.getLastPathSegment();

			url = url.toLowerCase();
			
			if(host==null) {
				host = "";
			}
			if(path==null) {
				path = "";
			}
			if(lastPathSegment==null) {
				lastPathSegment = "";
			}
		
			if(url.startsWith("sms:") || url.startsWith("mailto:") ) {
				
				try {
					// ACTION_SENDTO opens a composer addressed to the recipient; nothing is sent
					// by itself.
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri	);	
					context.startActivity(intent);
				} catch (Exception e) {
					Logger.error(e);
					// A failed launch returns false, so the URL moves to the next policy and may
					// reach the WebView.
					retVal = false;
				}
				
			}
			
			else if( url.startsWith("tel:") ) {
				
				// 전화걸기
				try {
					// ACTION_DIAL only fills in the dialer, so no call is placed and no call
					// permission is needed.
					Intent dialIntent = new Intent( Intent.ACTION_DIAL, uri );
					context.startActivity(dialIntent);
				} catch (Exception e) {
					Logger.error(e);
					retVal = false;
				}
			}

			
			else if(  lastPathSegment.endsWith(".m3u8") ) {
				
				// HLS
				
				try {
					
					// Extension checks use the original-case last segment, so 'clip.m3u8' matches
					// but 'clip.M3U8' does not. Data and type are set together because setting
					// either alone clears the other.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/*");
					context.startActivity(intent);

				} catch (Exception e) {
					Logger.error(e);
					retVal = false;
				}
			}
			
			
			
			else if(  lastPathSegment.endsWith(".mp4") ) {
				
				// video mp4 

				try {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					context.startActivity(intent);

				} catch (Exception e) {
					Logger.error(e);
					retVal = false;
				}
			}
			
			
			
			else if(  lastPathSegment.endsWith(".mp3") ) {
				
				// KITKAT 이상은 WebView 에서 처리
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					// From KitKat the mp3 is left to the WebView by returning false.
					retVal = false;
				}
				else
				{
					// Audio Mp3
					try {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "audio/mp3");
						context.startActivity(intent);

					} catch (Exception e) {
						Logger.error(e);
						retVal = false;
					}
				}
			}
			else if( host.contains("youtube.com") && path.startsWith("/v/") ) {
				// 유튜브 앱 실행
				try {
					// Example: path '/v/abc123' gives video ID 'abc123' and the URI
					// 'vnd.youtube:abc123'.
					String videoID = path.substring("/v/".length());
					Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+videoID) );	
					context.startActivity(intent);
				} catch (Exception e) {
					Logger.error(e);
					retVal = false;
				}
			}
			
			
			else {
				
				// No rule matched, so the caller goes on to SBSMobilePolicy.
				retVal = false;
				
			}
			
			
		}
		
		return retVal;
	}
	
	

}
