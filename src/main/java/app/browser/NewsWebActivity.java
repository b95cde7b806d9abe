/*
 * Hosts a WebView-based browser screen. initWebView wires a main WebView with its view and chrome
 * clients, settings and download listener, and the activity then routes loads, back presses,
 * downloads and lifecycle events through it. Secondary tabs are stacked in browserViews, with the
 * last entry on top, and one pageHistory entry is popped whenever a tab closes. A load over a
 * non-Wi-Fi connection waits on a confirm dialog whose code 3001 comes back through
 * onHandlerMessage to load pendingUrl. Downloads go to the system DownloadManager, and
 * OnAirCheckTask does network work off the main thread and reports back through result codes.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.SBSNewsTabletApplication;
import com.raltalin.news.tab.core.CustomDate;
import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.interfaces.OnPageLoadingListener;
import com.raltalin.news.tab.core.interfaces.OnProgessChangedListener;
import com.raltalin.news.tab.core.network.CORE_Network;
import com.raltalin.news.tab.ui.pages.MainPage;
import com.raltalin.news.tab.ui.webkit.BrowserView;

import app.selritra.BaseActivity;
import app.crypto.MessagingUtils;
import logging.Logger;
import loader.ProgramScheduleLoader;
import settings.AppSettings;
import util.AppVersion;

import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class NewsWebActivity extends BaseActivity implements DownloadListener {
	
	/**
	 * Main WebView, null until initWebView runs; state save and restore, back handling and loads
	 * all dereference it, so initWebView must be called before them.
	 */
	public WebView webView = null;
	public BrowserWebViewClient webClient = null;
	public BrowserChromeClient chromeClient = null;	
	public RelativeLayout rootLayout = null;
	public LinearLayout fullscreenContainer = null;
	
	/**
	 * Registered in onResume and unregistered in onPause, so it only fires while the activity is
	 * in the foreground; each finished download shows a notice and opens the system downloads
	 * list.
	 */
	public final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			android.widget.Toast.makeText(ctx, getString(R.string.notice_download_complete), android.widget.Toast.LENGTH_SHORT).show();
			
			Intent downIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			startActivity(downIntent);
		}
	};
	
	/**
	 * URL held back while the mobile-data confirm dialog is open; the 3001 handler loads it.
	 */
	public String pendingUrl = null;
	/**
	 * Once the 3001 handler sets it, it stays true for this activity instance, so later loads over
	 * mobile data skip the dialog.
	 */
	public boolean mobileDataAllowed = false;
	
	/**
	 * Stack of secondary tabs whose last element is the visible top tab; a null list is treated as
	 * empty everywhere.
	 */
	public ArrayList<BrowserView> browserViews = null;
	/**
	 * Popped by one entry each time a tab is closed, when it has entries.
	 */
	public ArrayList<PageCallback> pageHistory = null;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Needs initWebView to have set webView; with the field still null this call throws.
		webView.restoreState(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_main);
		
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		
		// Initialize the CookieSyncManager
		CookieSyncManager.createInstance(this);
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		
		Logger.debug(">> onStop()");
		
		Logger.debug(">> stopVideo()");
		// Pause the WebView through reflection to stop media playback
		try {
			// onResume undoes this with webView.onResume; any reflection failure is only printed
			// and the stop goes on.
			Class.forName("android.webkit.WebView")
			.getMethod("onPause", (Class[]) null)
			.invoke(webView, (Object[]) null);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		} catch(NoSuchMethodException e) {
			e.printStackTrace();
		} catch(InvocationTargetException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.debug("onConfigurationChanged");
		Logger.debug(newConfig.toString());
	}

	@Override
	public void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		
		// 104 steps back in or closes the top tab, 106 starts the live-stream lookup, and 3001 is
		// the code given to the mobile-data confirm dialog in loadUrlWithNetworkCheck.
		switch(msg.what) {
		// Same steps as closeTopTab(true): go back in the top tab's history when possible,
		// otherwise slide the tab out.
		case 104:
			if(browserViews!=null && browserViews.size() > 0) {
				final BrowserView tab = browserViews.get((browserViews.size()-1));
				
				if(tab.webView!=null && tab.webView.canGoBack()) {
					if(tab.webView!=null) tab.webView.goBack();
				}
				else {
					tab.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
					tab.getAnimation().setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							
							if(tab.webView!=null) {
								tab.removeAllViews();
								tab.webView.destroy();
								tab.webView = null;
							}
							
							rootLayout.removeView(tab);
						}
					});
					// The tab leaves the list at once, while its WebView is destroyed and the view
					// removed only when the slide-out animation ends.
					tab.setVisibility(View.GONE);
					
					browserViews.remove(browserViews.size()-1);
					
					if(pageHistory!=null && pageHistory.size() > 0) {
						int targetPos = (pageHistory.size()-1);
						
						if(pageHistory!=null && pageHistory.size() > 0) pageHistory.remove(targetPos);
					}
				}
			}
			break;
		case 106:
			// Passes 102 directly, skipping the schedule check, so the stream URL is fetched and
			// opened at once.
			new OnAirCheckTask().execute(102);
			
			SBSNewsTabletApplication appInstance = (SBSNewsTabletApplication)getApplication();
			if(appInstance!=null) {
				if(appInstance.analytics!=null) appInstance.analytics.logButtonClick("[A] \uc628\uc5d0\uc5b4", "[A] \uc628\uc5d0\uc5b4 \ubc84\ud2bc");
			}
			break;
		case 3001:
			mobileDataAllowed = true;
			// pendingUrl was stored when the dialog was shown.
			webView.loadUrl(pendingUrl);
			break;
		}
	}
	
	public final void initWebView(
			WebView webView,
			RelativeLayout rootLayout,
			LinearLayout fullscreenContainer,
			OnProgessChangedListener progressListener,
			OnPageLoadingListener pageStateListener
	) {
		
		this.webView = webView;
		this.rootLayout = rootLayout;
		this.fullscreenContainer = fullscreenContainer;
		
		// Clients are built after the fields are set because the chrome client is handed
		// this.webView and both containers.
		webClient = new BrowserWebViewClient(this);
		chromeClient = new BrowserChromeClient(this, this.webView);
		
		chromeClient.contentContainer = this.rootLayout;
		chromeClient.customViewContainer = this.fullscreenContainer;
		
		chromeClient.progressListener = progressListener;
		chromeClient.activity = this;
		
		webClient.pageListener = pageStateListener;
		
		// WebView settings
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false); // Hide the zoom controls
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		// This encoding applies only to pages that declare no charset of their own.
		webSettings.setDefaultTextEncodingName("EUC-KR");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setNeedInitialFocus(true);
		
		//javascript
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true); // Geolocation
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLightTouchEnabled(false);
		webSettings.setSaveFormData(true);
		webSettings.setLoadWithOverviewMode(true);
		
		this.webView.setVerticalScrollbarOverlay(true);
		this.webView.setHorizontalScrollbarOverlay(true);
		
		// Use window.open()
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// setMediaPlaybackRequiresUserGesture exists from API 17, hence the check against
		// JELLY_BEAN (16); with it false, media can start without a tap.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) webSettings.setMediaPlaybackRequiresUserGesture(false);
		
		// Set download listener of WebView
		this.webView.setDownloadListener(this);
		
		// user-agent
		String orgUserAgent = webSettings.getUserAgentString();
		// Appends an app token and the version name to the stock user agent so servers can tell
		// this app's requests apart.
		webSettings.setUserAgentString(orgUserAgent + " sbs-news-tablet/" + AppVersion.getVersionName(this));
		Logger.info("user-agent=" + this.webView.getSettings().getUserAgentString());

		// Set WebClient to WebView
		this.webView.setWebViewClient(webClient);
		
		// Set ChromeClient to WebView
		this.webView.setWebChromeClient(chromeClient);
	}
	
	@Override
	public final void onBackPressed() { 
		// Checks run in priority order and each returns after acting: leave fullscreen video, step
		// back in or close a top tab, handle the news main path, go back in history, reload the
		// main page, and finally confirm exit or finish.
		Logger.debug(">> onBackPressed()");
		
		// The WebView is GONE only while a fullscreen custom view covers it, so this restores the
		// normal layout.
		if(webView.getVisibility() == View.GONE) {
			webView.setVisibility(View.VISIBLE);
			
			chromeClient.onHideCustomView();
			fullscreenContainer.setVisibility(View.GONE);
			
			return;
		}
		
		if(browserViews!=null && browserViews.size()>0) {
			closeTopTab(true);
			return;
		}
		
		if(webView != null && webView.getUrl() != null) {
			Uri uri = Uri.parse(webView.getUrl());
			String _path = uri.getPath();
			String _host = uri.getHost();
			
			// getPath can return null, for example on an opaque URL; the empty string keeps
			// startsWith from throwing.
			if(_path == null) _path = "";
			
			// The class test compares exact names, so a subclass of MainPage takes the non-main
			// branches.
			if(this.getClass().getName().equals(MainPage.class.getName()) 
					&& (_path.startsWith("/news/newsMain.do"))) {

				if(this.getClass().getName().equals(MainPage.class.getName())) {
					this.showConfirmDialog(R.string.str_exit_message, 1001, 0, true);
					return;
				}
				super.onBackPressed();
				return;
			}
			// On the main news path, the main screen asks before exiting, while any other screen
			// closes normally.
			if(_path.startsWith("/news/newsMain.do")) {

				if(this.getClass().getName().equals(MainPage.class.getName())) {
					this.showConfirmDialog(R.string.str_exit_message, 1001, 0, true);
					return;
				}
				super.onBackPressed();
				return;
			}
			if(webView.canGoBack()) {
				webView.goBack();
				return;
			}
			// With no history left, the main screen returns to the news main page instead of
			// exiting.
			if(this.getClass().getName().equals(MainPage.class.getName())) {
				this.loadUrlWithNetworkCheck("https://news.tvnews.example/news/newsMain.do");
				return;
			}
		}
		
		if(this.getClass().getName().equals(MainPage.class.getName())) {
			this.showConfirmDialog(R.string.str_exit_message, 1001, 0, true);
			return;
		}
		// The outgoing screen slides down while the one beneath holds still.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
	}
	
	/**
	 * Unlike back handling, closes the top tab without stepping back in its history, and never
	 * finishes the main screen.
	 */
	public final void closeTabOrFinish() {
		if(browserViews!=null && browserViews.size()>0) {
			closeTopTab(false);
		}
		else if(!this.getClass().getName().equals(MainPage.class.getName())) finish();
	}
	
	/**
	 * With isBackPress, a tab that has history only goes back one page and stays open; otherwise,
	 * or with no history, it slides out and is dropped from the stack together with the last
	 * pageHistory entry.
	 */
	public final void closeTopTab(boolean isBackPress) {
		int size = (browserViews!=null) ? browserViews.size() : 0;
		if(size > 0) {
			final BrowserView tab = browserViews.get((browserViews.size()-1));
			
			if(isBackPress) {
				if(tab.webView!=null && tab.webView.canGoBack()) {
					if(tab.webView!=null) tab.webView.goBack();
					return;
				}
			}
			
			tab.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
			tab.getAnimation().setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					if(tab.webView!=null) {
						tab.removeAllViews();
						tab.webView.destroy();
						tab.webView = null;
					}
					
					rootLayout.removeView(tab);
				}
			});
			tab.setVisibility(View.GONE);
			
			browserViews.remove(browserViews.size()-1);
			
			if(pageHistory!=null && pageHistory.size() > 0) {
				int targetPos = (pageHistory.size()-1);
				
				if(pageHistory!=null && pageHistory.size() > 0) pageHistory.remove(targetPos);
			}
		}
	}
	
	/**
	 * Loads url only when a network is up and either mobile data is allowed or the active network
	 * is Wi-Fi; otherwise it shows an alert, or keeps url in pendingUrl and asks the user.
	 */
	public final void loadUrlWithNetworkCheck(String url) {
		AppSettings appSettings = AppSettings.getInstance(this);
		boolean isWifiEnabled = false;
		
		if(!CORE_Network.isNetworkEnabled(this)) {
			this.showAlertDialog(R.string.pop_msg_network_tmp_fail, 0, true);
			return;
		}
		else {
			// The DATANETWORK setting or an earlier confirmation lets the load go ahead on any
			// network.
			if(AppSettings.getBoolean("DATANETWORK", false) || mobileDataAllowed) {
			}
			else {
				Logger.debug(">> Network::isWifiEnabled()");
				// Only a connected Wi-Fi network counts, not a radio that is merely switched on.
				NetworkInfo activeNetwork = ((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) isWifiEnabled = true;
				else isWifiEnabled = false;
				
				if(!isWifiEnabled) {
					pendingUrl = url;
					
					this.showConfirmDialog(R.string.pop_msg_network_connection, 3001, 0, true);
					return;
				}
			}
		}
		
		webView.loadUrl(url);
	}

	/**
	 * Downloading Listener.
	 */
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Logger.debug("onDownloadStart");
		Logger.debug("mimetype=" + mimetype);
		
		// Video and HLS streams open in an external player; if no app handles the intent, the same
		// URL is downloaded instead.
		if(mimetype!=null && (mimetype.startsWith("video/") || mimetype.contains("x-mpegurl") || mimetype.contains("vnd.apple.mpegurl"))) {
			Intent videoPlayIntent = new Intent(Intent.ACTION_VIEW);
			videoPlayIntent.setDataAndType(Uri.parse(url), mimetype);
			try {
				if(mimetype.indexOf("application/vnd.android.package-archive") >= 0) startActivity(videoPlayIntent);
				else startActivity(videoPlayIntent);
				
				return;
			} catch(ActivityNotFoundException e) {
				Logger.error(e);
			}
		}
		
		// Decode the guessed file name; a name whose '%' starts no escape is kept as guessed.
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		try {
			fileName = URLDecoder.decode(fileName);
		} catch(IllegalArgumentException e) {
			Logger.error(e);
		}
		// Separators become underscores so the name stays one path component in the Downloads
		// folder; for example "a/b.pdf" becomes "a_b.pdf".
		fileName = toSingleFileName(fileName);
		DownloadManager dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// URL-encode the last path segment of the download url.
		Logger.debug("## getLegalUrl() url=[%s]", url);
		String legalUrl;
		try {
			// Example: for "/files/a b.pdf?x=1" the segment "a b.pdf" is found ending where the
			// query starts, giving prefix "/files/" and result "/files/a+b.pdf?x=1".
			String lastSegment = Uri.parse(url).getLastPathSegment();
			// The segment is the last one before any query or fragment, which are kept after it.
			int at = url.lastIndexOf(lastSegment, url.split("[?#]")[0].length() - lastSegment.length());
			String prefix = url.substring(0, at);
			Logger.verbose(">> fileName=[%s]", lastSegment);
			Logger.verbose(">> prefix=[%s]", prefix);
			StringBuilder sb = new StringBuilder(prefix);
			sb.append(URLEncoder.encode(lastSegment, "UTF-8"));
			sb.append(url.substring(at + lastSegment.length()));
			Logger.verbose(">> return sb.toString()=[%s]", sb.toString());
			legalUrl = sb.toString();
		} catch(Exception e) {
			Logger.error(e);
			legalUrl = url;
		}
		Uri source = Uri.parse(legalUrl);
		DownloadManager.Request request = new DownloadManager.Request(source);
		request.setTitle(fileName);
		request.setDescription("Downloading " + fileName);
		
		// DownloadFile에 Session 정보를 지닐 수 있도록 함.
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		request.addRequestHeader("Cookie", cookie);
		// Both Wi-Fi and mobile are allowed, so the app's Wi-Fi prompt does not apply to
		// downloads.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setVisibleInDownloadsUi(true);
		request.setMimeType(mimetype);
		
		Logger.info("Path=" + Environment.getExternalStorageDirectory() + "/Download/" + fileName);
		// The file lands in the public Downloads directory under the sanitized name.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		
		dm.enqueue(request);
		
		// After queuing, the top tab, if any, is closed without stepping back in its history.
		int size = (browserViews!=null) ? browserViews.size() : 0;
		if(size > 0) {
			closeTopTab(false);
		}
	}
	
	/**
	 * Replaces both separator kinds with '_' and turns a bare "." or ".." into "_" or "__", so the
	 * name can't refer to the Downloads folder itself or its parent.
	 */
	private static String toSingleFileName(String name) {
		String base = name.replace('/', '_').replace('\\', '_');
		if(base.equals(".") || base.equals("..")) base = base.replace('.', '_');
		return base;
	}
	
	/**
	 * Registers the download complete receiver.
	 */
	@Override
	public void onResume() {
		// Registered before super.onResume and unregistered in onPause; unregistering a receiver
		// that isn't registered throws, so the two must stay paired.
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// the download provider sends it from outside the app
		ContextCompat.registerReceiver(this, downloadCompleteReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
		
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		
		// Undoes the reflective onPause done in onStop.
		if(webView != null) webView.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
		unregisterReceiver(downloadCompleteReceiver);
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroyed after super and then nulled, so later null checks skip it.
		if(webView!=null) {
			webView.destroy();
			webView = null;
		}
		MessagingUtils.releaseViewTree(rootLayout);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.verbose(">> onActivityResult()");
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Argument 101 checks today's schedule and returns 102 when a broadcast is running, 104 when
	 * none is, and 103 on any error; argument 102 fetches the live stream URL and opens it.
	 * onPostExecute turns 102 into a second task run with 102, so a schedule hit leads to
	 * playback.
	 */
	public final class OnAirCheckTask extends AsyncTask<Integer, Integer, Long> {
		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		@SuppressLint("WrongConstant")
		public final Long doInBackground(Integer... args) {
			Logger.verbose(">> doInBackground Start");
			
			// No argument means no work; a null result is ignored in onPostExecute.
			if(args == null || args.length == 0) return null;
			
			if(args[0] == 101) {
				try {
					Calendar cal = Calendar.getInstance();
					CustomDate dateFormatter = new CustomDate();
					String _today = null;
					
					// Before 6 o'clock the previous day's schedule still applies
					if(cal.get(Calendar.HOUR_OF_DAY) < 6) _today = dateFormatter.getBeforeDate(1);
					else _today = dateFormatter.getNowDate();
					
					String today = _today;
					Logger.verbose("++ today: [%s]", today);
					
					String xmlUrl = "https://archive.tvnews.example/iphone/getPlanXml.jsp?type=" + 0 + "&startday=" + today + "&endday=" + today;
					String xmlTxt = MessagingUtils.fetchData(xmlUrl, null);
					Logger.verbose("++ response: [%s]", xmlTxt);

					// The schedule list comes from a loader built on the same URL; the fetched
					// text above is only logged.
					ProgramScheduleLoader scheduleLoader = new ProgramScheduleLoader(xmlUrl);
					ArrayList<DataType.Program> infos = scheduleLoader.result.programs;
					
					Calendar nowTime = Calendar.getInstance();
					
					DataType.Program info;
					for(int j=0;j<infos.size();j++) {
						info = infos.get(j);
						
						Logger.debug("+++++++++++++++++++++++++++++++++++++");
						Logger.debug("# program.name=" + info.name);
						Logger.debug("# program.block=" + info.block);
						Logger.debug("# program.onair=" + info.onair);
						Logger.debug("# program.time=" + info.time);
						Logger.debug("# program.broad_yn=" + info.broad_yn);
						Logger.debug("# program.imageUrl=" + info.imageUrl);
						Logger.debug("# program.linkUrl=" + info.linkUrl);
						Logger.debug("# program.vod_id=" + info.vod_id);
						
						// Only entries flagged "Y" are compared with the current time.
						if("Y".equals(info.broad_yn)) {
							String[] date = info.time.split("\\ ");
							
							if(date!=null) {
								for(int i=0;i<date.length;i++) {
									Logger.debug(" date[j]=" + date[i]);
								}
							}
							
							String time = info.time;
							String sTime = time.replaceAll("T", " ");
							
							// Offsets 11 and 42 each cut a 19-character stamp, the one length
							// parseTime accepts; a time string shorter than 61 characters throws
							// here, and the catch returns 103.
							String strTm = sTime.substring(11, 30);
							String endTm = sTime.substring(42, 61);
							
							strTm =	strTm.replace("T", " ");
							endTm = endTm.replace("T", " ");
							
							Logger.debug("# sTime=" + strTm);
							Logger.debug("# eTime=" + endTm);
							
							Calendar calendarStart  = parseTime(strTm);
							
							Logger.debug("calStart.year=" + calendarStart.get(Calendar.YEAR));
							Logger.debug("calStart.month=" + calendarStart.get(Calendar.MONTH)+1);
							Logger.debug("calStart.day=" + calendarStart.get(Calendar.DAY_OF_MONTH));
							Logger.debug("calStart.hour=" + calendarStart.get(Calendar.HOUR_OF_DAY));
							Logger.debug("calStart.minute=" + calendarStart.get(Calendar.MINUTE));
							Logger.debug("calStart.time=" + calendarStart.get(Calendar.SECOND));
							
							Calendar calendarEnd  = parseTime(endTm);
							
							Logger.debug("calEnd.year=" + calendarEnd.get(Calendar.YEAR));
							Logger.debug("calEnd.month=" + calendarEnd.get(Calendar.MONTH)+1);
							Logger.debug("calEnd.day=" + calendarEnd.get(Calendar.DAY_OF_MONTH));
							Logger.debug("calEnd.hour=" + calendarEnd.get(Calendar.HOUR_OF_DAY));
							Logger.debug("calEnd.minute=" + calendarEnd.get(Calendar.MINUTE));
							Logger.debug("calEnd.time=" + calendarEnd.get(Calendar.SECOND));
							
							// The window is open at both ends: now equal to the start or end does
							// not count.
							if(nowTime.after(calendarStart) && nowTime.before(calendarEnd)) {
								Logger.info("now is noAirTime...");
								Logger.info("name..." + info.name);
								
								return 102L;
							}
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					
					return 103L;
				}
				
				// Reached when no flagged program covers the current time.
				return 104L;
			}
			else if(args[0].intValue() == 102) {
				try {
					String vodurl = "https://api.tvnews.example/vod/_v1/news_onair_auth.jsp?pmDevice=A&pmChannel=sbsch6";
					
					String xmlStr = MessagingUtils.fetchData(vodurl, null);
					
					String uri = MessagingUtils.parseOnairUrl(xmlStr);
					
					Logger.debug("# onair url=" + uri);
					
					// A null uri makes Uri.parse throw, and the catch returns 103.
					final Uri parsedUri = Uri.parse(uri);
					
					Intent vodIntent = new Intent(Intent.ACTION_VIEW, parsedUri);
					vodIntent.setData(parsedUri);
					NewsWebActivity.this.startActivity(vodIntent);
				}
				catch(Exception e) {
					e.printStackTrace();
					return 103L;
				}
			}

			// Success with 102, or any other argument, gives null, which onPostExecute ignores.
			return (Long)null;
		}
		
		@Override
		public final void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		public final void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		public final void onPostExecute(Long v) {
			super.onPostExecute(v);
			
			if(v!=null) {
				// 104 and 103 are posted back to the activity, where onHandlerMessage handles 104
				// by stepping back in or closing the top tab.
				if(v.intValue()==104) NewsWebActivity.this.postMessage(104);
				// On air now: start the live player
				else if(v.intValue()==102) new OnAirCheckTask().execute(102);
				else if(v.intValue()==103) NewsWebActivity.this.postMessage(103);
			}
		}
	}
	
	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" stamp by fixed offsets into a Calendar in the default time
	 * zone; any other length returns the current time unchanged, and milliseconds always keep
	 * their current value.
	 */
	public static Calendar parseTime(String time) {
		Calendar cal = Calendar.getInstance();
		
		if(time.length() != 19) return cal;
		
		String year	= time.substring(0, 4);
		String month= time.substring(5, 7);
		String day	= time.substring(8, 10);
		String hour	= time.substring(11, 13);
		String minute= time.substring(14, 16);
		String second= time.substring(17, 19);
		
		int iYear	= MessagingUtils.parseIntOrZero(year);
		int iMonth	= MessagingUtils.parseIntOrZero(month);;
		int iDay	= MessagingUtils.parseIntOrZero(day);;
		int iHour	= MessagingUtils.parseIntOrZero(hour);;
		int iMinute	= MessagingUtils.parseIntOrZero(minute);;
		int iSecond	= MessagingUtils.parseIntOrZero(second);;
		
		cal.set(Calendar.YEAR, iYear);
		// Calendar months are zero-based, so "03" becomes 2.
		cal.set(Calendar.MONTH, iMonth-1);
		cal.set(Calendar.DAY_OF_MONTH, iDay);
		
		// Hours of 24 and above belong to the following day
		if(iHour>=24) {
			// Example: day 05 with hour 25 becomes day 06 with hour 01; add also rolls over month
			// and year ends.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			iHour -= 24;
		}
		cal.set(Calendar.HOUR_OF_DAY, iHour);
		
		cal.set(Calendar.MINUTE, iMinute);
		cal.set(Calendar.SECOND, iSecond);
		
		return cal;
	}
}
