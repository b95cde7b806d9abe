/*
 * Maps URLs the app handles itself to an action: a link-sharing scheme, store links, some news
 * paths, and 'native_*' hosts that open in-app pages, a dialog, or send a page message. It returns
 * true when the URL was acted on, so CommonWebViewClient blocks the WebView load, and false to let
 * the caller go on.
 */
package com.raltalin.news.tab.ui.webkit;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.raltalin.news.tab.ui.dialog.SettingDialog;
import com.raltalin.news.tab.ui.pages.ReportPage;
import com.raltalin.news.tab.ui.pages.ScheduleTablePage;

import logging.Logger;
import util.AppVersion;

/**
 * SBS Mobile Policy
 * 앱 내부 처리가 필요한 URL 정책 처리
 */
public class SBSMobilePolicy {
	
	/**
	 * _url 문자열이 처리가 필요한 정책이면 처리
	 *
	 * @param page  			            AbsBrowserPage
	 * @param _url						String
	 * @return boolean invoke ,    true 처리됨, false 처리 안됨 
	 */
	public static boolean findSBSMobilePolicy(AbsBrowserPage page, String _url) throws Exception{
		Logger.info(">> findSBSMobilePolicy() url="+_url);


		// Stays true when page is null or _url is null or empty, so such input counts as handled.
		boolean retVal = true;
		

		if(page != null && _url != null && !"".equals(_url)) {
			
			Uri uri = Uri.parse(_url);

			String scheme=uri.getScheme();
			String path = uri.getPath();
			String host = uri.getHost();

			Logger.debug("# scheme="+scheme);
			Logger.debug("# path="+path);
			Logger.debug("# host="+host);

			// Null path and host become empty so the startsWith and toLowerCase calls below cannot
			// throw.
			if(path==null) {
				path = "";
			}

			if(host==null) {
				host = "";
			}

			if(_url.startsWith("kakaolink://sendurl")) {

				// KakaoTalk Link 

				try {

					// Tries the first app if it is installed, else a listing in the second app if
					// that is installed, else the first app's market page. Errors are printed, and
					// the URL still counts as handled.
					if(AppVersion.isPackageInstalled(page, "com.kakao.talk")) {
						page.startActivity(new Intent( Intent.ACTION_VIEW, uri ));
					}
					else if(AppVersion.isPackageInstalled(page, "com.skt.skaf.A000Z00040")){
						AppVersion.openTStore(page, "0000207200");
					}
					else {
						AppVersion.openMarket(page, "com.kakao.talk");
					}

					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Logger.error("return true");
				retVal=true;
			}

			else if(_url.startsWith("market://") || _url.startsWith("http://www/vendor.example")) {  // Market

				// Market

				page.startActivity(new Intent( Intent.ACTION_VIEW, uri ));
				
				Logger.error("return true");
				retVal=true;
			}
			
			else if(path.startsWith("/news/smart-report/")) {

				// 보내기
				page.startActivity(new Intent( Intent.ACTION_VIEW, uri ));

				Logger.error("return true");
				retVal=true;
			}
			else if(host.toLowerCase().startsWith("native_report")) {
				page.show(ReportPage.class, null);
				retVal=true;

			}else if(host.toLowerCase().startsWith("native_onair")) {
				page.sendMessage(106);
				retVal=true;

			}else if(host.toLowerCase().startsWith("native_schedule")) {
				page.show(ScheduleTablePage.class, null);
				retVal=true;

			}else if(host.toLowerCase().startsWith("native_setting")) {
				SettingDialog setting = new SettingDialog(page);
				setting.show();
				retVal=true;

			}
			else if(path.startsWith("/news/inform.do")) {
				page.show(ReportPage.class, null);
				retVal=true;
			}
			else if(uri.getPath().contains("/open/write.do") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// 보내기
				page.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(_url) ));
				retVal=true;
			}
			else {
				// Not a policy URL; the caller goes on to its listener or lets the WebView load.
				retVal=false;
			}
			
			
			
			
		}
		else {
			if(page == null) {
				Logger.debug("page is null");
			}
		}

		return retVal;
	}

}
