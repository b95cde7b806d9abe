/*
 * Runs a full-screen WebView news browser. It sets up the WebView with its client objects and
 * settings, loads URLs only after a network and mobile-data check, and sends file downloads to the
 * system DownloadManager. Pages opened as new windows are stacked as BrowserView children on the
 * root layout, and back presses, window closes and finished downloads remove the top child before
 * the main WebView is touched. Message codes handled in onHandleMessage link UI events with an
 * AsyncTask that fetches the on-air stream or schedule off the main thread and returns a code that
 * is forwarded through sendMessage. The download-complete receiver and cookie syncing are started
 * in onResume and stopped in onPause, so those calls must stay paired.
 */
package com.raltalin.news.tab.ui.webkit;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.AnalyticsManager;
import com.raltalin.news.tab.core.CustomDate;
import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.interfaces.OnPageLoadingListener;
import com.raltalin.news.tab.core.interfaces.OnProgessChangedListener;
import com.raltalin.news.tab.core.parser.XmlParser;
import com.raltalin.news.tab.ui.pages.MainPage;
import com.raltalin.news.tab.ui.pages.Page;

import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import logging.Logger;
import com.raltalin.news.tab.core.network.CORE_Network;
import app.crypto.MessagingUtils;
import app.browser.PageCallback;
import loader.ProgramScheduleLoader;
import util.AppVersion;
import settings.AppSettings;

/**
 * Subclasses call initBrowser with their own views and listeners. Several branches compare
 * getClass() with this class, so back and close behavior differs when this class runs itself
 * rather than a subclass.
 */
public class AbsBrowserPage extends Page implements DownloadListener {

	/**
	 * Main WebView, set by initBrowser and destroyed and cleared in onDestroy. Most methods use it
	 * without a null check, so initBrowser must run before them.
	 */
	protected WebView mAbsBrowser = null;
	protected CommonWebViewClient mAbswbClient = null;
	protected CommonChromeClient mAbscrClient = null;
	/**
	 * Root layout that receives child BrowserViews and is handed to the chrome client. The video
	 * container is what the chrome client shows while the main WebView is hidden.
	 */
	protected RelativeLayout mAbsrlRoot = null;
	protected LinearLayout mAbsllVideo = null;
	
	
	/**
	 * The codes 101 to 106 serve as AsyncTask parameters, AsyncTask results and handler message
	 * ids, and 3001 is the mobile-data confirm popup id, so all of these values must stay
	 * distinct.
	 */
	private final int MODE_REQUEST_SCHEDULE_TABLE = 101;	// 편성표 요청
	
	private final int MODE_REQUEST_ONAIR_URL = 102;	// 온에어 URL 요청
	private final int MODE_FAIL_TO_GET_ONAIR_INFO = 103; // 서버와 접속 실패
	private final int MODE_NOT_ONAIR_TIME = 104;	// 현재 시간이 방송 시간이 아닌 경우.
	public static final int MODE_ONAIR_CLICKED = 106;
	private final int MODE_NETWORK_FAIL = 105;
	
	/**
	 * 다운로드 파일 목록을 위한 수신 변수
	 */
	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {

		// Each completed download shows a toast and opens the system download list. The receiver
		// is registered only between onResume and onPause, so downloads that finish while the
		// screen is paused are not reported here.
		@Override
		public void onReceive(Context context, Intent intent) {

			Toast.makeText(context, getString(R.string.notice_download_complete),
					Toast.LENGTH_SHORT).show();

			// 파일목록을 보기위해 다운로드 매니저 호출
			startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_main);
		// started on its own, the screen sets up its WebView and opens the news home
		initBrowser((WebView) findViewById(R.id.MAIN_WV_MAIN), (RelativeLayout) findViewById(R.id.MAIN_RL_ROOT),
				(LinearLayout) findViewById(R.id.MAIN_RL_VIDEO), null, null);
		browseUrl("http://news.example/news/newsMain.do");
	}

	/**
	 * 파일 업로드 처리
	 */
	CommonChromeClientFileChooser mFileUploader;

	
	/**
	 * Wires the given views to a new WebViewClient and chrome client and passes the listeners
	 * through; onCreate passes null for both listeners. Settings are applied before the clients
	 * are attached to the WebView.
	 */
	protected void initBrowser(WebView wvBrowser, RelativeLayout rlRoot,
			LinearLayout llVideo, OnProgessChangedListener onProgessChangedListener,OnPageLoadingListener onPageLoadingListener) {

		mAbsBrowser = wvBrowser;
		mAbsrlRoot = rlRoot;
		mAbsllVideo = llVideo;
		mAbswbClient = new CommonWebViewClient(this);
		mAbscrClient = new CommonChromeClient(this, mAbsBrowser);
		mAbscrClient.setRootLayout(mAbsrlRoot);
		mAbscrClient.setVideoContainer(mAbsllVideo);
		mAbscrClient.setProgressChangedListener(onProgessChangedListener);
		mAbscrClient.setActivity(this);
		mAbscrClient.setFileChooseListener(new CommonChromeClientFileChooser.FileChooserListener() {
			
			@Override
			public void uploadFile(ValueCallback callback) {
				// The uploader is created on the first file-chooser request and then kept, because
				// onActivityResult forwards picker results to this same instance.
				if (mFileUploader == null) {
					mFileUploader = new CommonChromeClientFileChooser(
							AbsBrowserPage.this);
				}

				// Callback를 이용해 업로드 ↑
				mFileUploader.uploadFile(callback);
			}
		});

		mAbswbClient.setBrowseEventListener(onPageLoadingListener);
		
		setDefaultWebSettings();
		mAbsBrowser.setWebViewClient(mAbswbClient);
		mAbsBrowser.setWebChromeClient(mAbscrClient);
	}

	/**
	 * 웹뷰 필요 기본 세팅
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setDefaultWebSettings() {

		WebSettings localWebSettings = mAbsBrowser.getSettings();
		localWebSettings.setJavaScriptEnabled(true);

		/* Builtin 줌 설정 */
		localWebSettings.setBuiltInZoomControls(true);

		// Pinch and built-in zoom gestures stay on while the on-screen zoom buttons are hidden.
		localWebSettings.setDisplayZoomControls(false);

		/* PinchZoom 설정 */
		localWebSettings.setSupportZoom(true);

		// A wide viewport together with overview mode fits pages to the screen width on first
		// load.
		localWebSettings.setUseWideViewPort(true);
		localWebSettings.setLoadWithOverviewMode(true);

		/* 비밀번호 저장 설정 */
		localWebSettings.setSavePassword(false);

		/* 캐시사용 설정 */
		localWebSettings.setDefaultTextEncodingName("EUC-KR");
		localWebSettings.setPluginState(WebSettings.PluginState.ON);
		localWebSettings.setAppCacheEnabled(true);
		localWebSettings.setNeedInitialFocus(true);
		localWebSettings.setDomStorageEnabled(true);
		localWebSettings.setAllowFileAccess(true);
		localWebSettings.setGeolocationEnabled(true);

		localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		localWebSettings.setDatabaseEnabled(true);
		localWebSettings.setAppCacheEnabled(true);

		// This size is set before the branch below, which may then turn the app cache off
		// entirely.
		localWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);

		// With web-cache support, the cache uses default mode and the app's own cache directory.
		// Otherwise the app cache is disabled, overriding the earlier enables.
		if (WebkitPort.isSupportWebCache()) {
			localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			localWebSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB(max)
			localWebSettings.setAppCachePath("/data/data/" + getPackageName()
					+ "/cache");
			localWebSettings.setAppCacheEnabled(true);
		} else {
			localWebSettings.setAppCacheEnabled(false);
		}

		/** 터치관련 설정 */
		localWebSettings.setLightTouchEnabled(false);
		localWebSettings.setSaveFormData(true);

		/* 스크롤바 설정 */
		localWebSettings.setLoadWithOverviewMode(true);
		mAbsBrowser.setVerticalScrollbarOverlay(true);
		mAbsBrowser.setHorizontalScrollbarOverlay(true);

		// With multiple windows on, window-open requests go to the chrome client instead of
		// loading in place.
		localWebSettings.setSupportMultipleWindows(true);
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Downloads the WebView cannot display are delivered to onDownloadStart.
		mAbsBrowser.setDownloadListener(this);

		// 웹뷰 유저 에이전트 설정
		String userAgent = localWebSettings.getUserAgentString();
		// The stock agent string is kept and a fixed app token followed by the version name is
		// appended.
		localWebSettings.setUserAgentString(userAgent + " sbs-news-tablet/"
				+ AppVersion.getVersionName(this));

		Logger.error("user-agent=" + mAbsBrowser.getSettings().getUserAgentString());
	}

	@Override
	public void onBackPressed() {
		Logger.debug(">> onBackPressed()");
		// The main WebView is GONE while a custom view such as full-screen video is shown, so back
		// restores it and hides the video container.
		if (mAbsBrowser.getVisibility() == View.GONE) {
			mAbsBrowser.setVisibility(View.VISIBLE);
			mAbscrClient.onHideCustomView();
			mAbsllVideo.setVisibility(View.GONE);
		} else if (mAlChildBrowser!=null && mAlChildBrowser.size()>0) {
			// Passing true lets the child step back in its own history before it is removed.
			removeBrowserView(true);
		} else {
			if (mAbsBrowser != null && mAbsBrowser.getUrl() != null) {
				Uri uri = Uri.parse(mAbsBrowser.getUrl());

				String path = uri.getPath();
				uri.getHost();
				// Uri.getPath() returns null for opaque URLs such as "about:blank", and these are
				// treated as an empty path.
				if (path == null) {
					path = "";
				}

				// When this exact class is on the main news path, back shows the exit popup and
				// returns.
				if (getClass().getName()
						.equals(AbsBrowserPage.class.getName())
						&& path.startsWith("/news/newsMain.do")) {

					if (getClass().getName()
							.equals(AbsBrowserPage.class.getName())) {
						showExitPopup();
						return;
					}else{
						super.onBackPressed();
					}

				}

				// On the main news path this screen asks to exit instead of going back. Other pages
				// call super.onBackPressed() and still run the checks below.
				if (path.startsWith("/news/newsMain.do")) {

					if (getClass().getName()
							.equals(AbsBrowserPage.class.getName())) {
						showExitPopup();
						return;
					}else{
						super.onBackPressed();
					}
				}

				// Any other page goes back in the WebView history when history remains.
				if (mAbsBrowser.canGoBack()) {
					mAbsBrowser.goBack();
					return;
				}

				// This screen with no history left returns to the main news page rather than closing.
				if (getClass().getName().equals(
						AbsBrowserPage.class.getName())) {
					browseUrl("http://news.example/news/newsMain.do");
					return;
				}
			}

			// This is reached with no current URL, or after a subclass has called
			// super.onBackPressed(). This class asks before exiting; subclasses finish with a
			// slide-down transition.
			if (getClass().getName().equals(
					AbsBrowserPage.class.getName())) {
				showExitPopup();
			} else {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This must stay paired with the registration in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(completeReceiver);
		// Stops the sync started in onResume on the instance created in onStart.
		CookieSyncManager.getInstance().stopSync();

	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(">> onStop()");
		stopVideo();

	}

	/**
	 * Calls WebView.onPause through reflection to pause the page's media and plugins; onResume
	 * later calls mAbsBrowser.onResume() to undo it. Each reflective failure is printed and
	 * ignored, so stopping never throws for these.
	 */
	protected void stopVideo() {
		Logger.debug(">> stopVideo()");
		try {

			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(mAbsBrowser, (Object[]) null);

		} catch (ClassNotFoundException cnfe) {

			cnfe.printStackTrace();

		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.debug("onConfigurationChanged");
		Logger.debug(newConfig.toString());

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the back/forward list in the bundle, and onRestoreInstanceState rebuilds it from
		// the same bundle.
		mAbsBrowser.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAbsBrowser.restoreState(savedInstanceState);
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Logger.debug("onDownloadStart");
		Logger.debug("mimetype=" + mimetype);
		/* 동영상은 외부 플레이어로 열고, 실패하면 다운로드 시킨다 */
		Intent i = null;
		if (mimetype != null
				&& (mimetype.startsWith("video/")
						|| mimetype.contains("x-mpegurl") || mimetype
						.contains("vnd.apple.mpegurl"))) {
			i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(url), mimetype);
			try {
				if (mimetype != null
						&& mimetype
								.indexOf("application/vnd.android.package-archive") >= 0) {

					startActivity(i);
					return;
				}

				startActivity(i);
				return;
			} catch (ActivityNotFoundException anfe) {
				Logger.error(anfe);
			}
		}
		// The guessed name is decoded before path separators are replaced, so an encoded slash
		// cannot add a folder: "a%2Fb.mp4" becomes "a_b.mp4".
		// A name whose '%' starts no escape is kept as guessed.
		String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
		try {
			filename = URLDecoder.decode(filename);
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		}
		filename = toPlainFileName(filename);
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// The request uses the URL with its last segment re-encoded, while the cookie lookup below
		// uses the original URL.
		String url_converted = getLegalUrl(url);

		Uri uri = Uri.parse(url_converted);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(filename);
		request.setDescription("Downloading " + filename);
		// Copies the WebView's cookies for this URL onto the request, so the download carries the
		// same session as the page.
		String strCookie = CookieManager.getInstance().getCookie(url);
		request.addRequestHeader("Cookie", strCookie);

		// Downloads are allowed on both Wi-Fi and mobile networks, whatever the DATANETWORK
		// setting is.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setVisibleInDownloadsUi(true);

		request.setMimeType(mimetype);
		Logger.error("Path="+Environment.getExternalStorageDirectory()+"/Download/"+filename);
		// Saves into the public "Download" directory under the name cleaned by toPlainFileName.
		request.setDestinationInExternalPublicDir(
				"Download", filename);
		downloadManager.enqueue(request);
		
		// If any child browser is open, the top one is closed without trying its history first.
		if (getBrowserViewCount()>0) {
			removeBrowserView(false);
			
		}
	}

	/**
	 * 경로 구분자를 포함하지 않는 파일명으로 변환한다.
	 *
	 * @param name
	 * @return 파일명
	 */
	private static String toPlainFileName(String name) {
		// Both separators are replaced, so "a/b\c" becomes "a_b_c".
		String result = name.replace('/', '_').replace('\\', '_');
		// An empty name, "." or ".." gets a leading underscore so it cannot name the directory
		// itself or its parent: "" becomes "_" and ".." becomes "_..".
		if (result.length() == 0 || ".".equals(result) || "..".equals(result)) {
			result = "_" + result;
		}
		return result;
	}

	/**
	 * URL의 파일명 부분을 UTF-8로 인코딩하여 반환한다.
	 *
	 * @param url
	 * @return 인코딩된 url
	 */
	private String getLegalUrl(String url) {
		Logger.debug("## getLegalUrl() url=[%s]", url);
		try {
			// getLastPathSegment() returns null for a URL with no path segments. fileName.length()
			// then throws, the exception is caught, and the URL is returned unchanged.
			Uri uril = Uri.parse(url);
			String fileName = uril.getLastPathSegment();
			// The last path segment is re-encoded with URLEncoder, so ".../dir/a b.mp4" becomes
			// ".../dir/a+b.mp4". Uri returns the segment decoded, so if the URL holds it encoded
			// (e.g. "a%20b.mp4"), it is not found, substring throws and the URL is used
			// unchanged. The segment is the last one before any query or fragment, and what
			// follows it is carried over.
			int at = url.lastIndexOf(fileName, url.split("[?#]")[0].length() - fileName.length());
			String prefix = url.substring(0, at);

			Logger.info(">> fileName=[%s]", fileName);
			Logger.info(">> prefix=[%s]", prefix);

			StringBuilder sb = new StringBuilder(prefix);
			sb.append(URLEncoder.encode(fileName, "UTF-8"));
			sb.append(url.substring(at + fileName.length()));
			Logger.info(">> return sb.toString()=[%s]", sb.toString());
			url = sb.toString();

		} catch (Exception e) {
			// Any failure is logged and the original URL is returned.
			Logger.error(e);
		}

		return url;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(">> onActivityResult()");
		// Results for every request code reach the uploader once it exists; before the first
		// file-chooser request, nothing is forwarded.
		if (mFileUploader != null) {
			mFileUploader.onResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// sync cookies between sessions of web view
		CookieSyncManager.createInstance(this);
	}
	
	@Override
	protected void onResume() {
		IntentFilter completeFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered here and unregistered in onPause, so every pause is preceded by this
		// registration.
		registerReceiver(completeReceiver, completeFilter);
		
		super.onResume();
		
		
		// startSync needs the instance that onStart created, and onStart always runs before
		// onResume.
		CookieSyncManager.getInstance().startSync();
		if (mAbsBrowser!=null) {
			// Resumes the WebView that stopVideo paused in onStop.
			mAbsBrowser.onResume();
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAbsBrowser!=null) {
			// The field is cleared after destroy, so getUrl returns "" from then on.
			mAbsBrowser.destroy();
			mAbsBrowser = null;
		}
		
		MessagingUtils.releaseViewTree(mAbsrlRoot);
		
	}
	
	public boolean onCreateNewWindow (WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		
		return true;
	}

	
	/**
	 * 네트워크 상태와 모바일 데이터 사용 허용 여부를 확인한 후 URL을 로드한다.
	 * @param url
	 */
	public void browseUrl(String url ){
		
		// With no network, only a popup is shown. The URL loads at once when the DATANETWORK
		// setting is on, the user has already accepted mobile data on this screen, or Wi-Fi is on.
		// Otherwise the user is asked first.
		AppSettings sp = AppSettings.getInstance(this, "config");
		if (!CORE_Network.isNetworkEnabled(this)) {
			showSimplePopup(this, R.string.str_confirm_title,
					R.string.pop_msg_network_tmp_fail, 0, true);
			return;
		}else if (sp.getBoolean("DATANETWORK", false)||mIsAcceptLte||CORE_Network.isWifiEnabled(this)) {
			mAbsBrowser.loadUrl(url);
		}else{
			// Only one pending URL is kept; a second prompt before confirmation replaces it.
			// Confirmation arrives as message 3001.
			mLteCheckUrl = url;
			showSimpleConfirmPopup(this, R.string.str_confirm_title,
					R.string.pop_msg_network_connection, 3001, 0, true);
		}
	}
	
	@Override
	protected void onHandleMessage(Message _message) {
		// The base class sees each message before the cases below.
		super.onHandleMessage(_message);
		
		int id = _message.what;
		switch (id) {
		// The on-air button starts the task directly with the stream request, skipping the
		// schedule check. A failure in analytics tracking is printed and does not stop the
		// request.
		case MODE_ONAIR_CLICKED:
		{
			AsyncThread task = new AsyncThread();
			task.execute(MODE_REQUEST_ONAIR_URL);
			try {
				AnalyticsManager.getInstance(this).trackEvent(
						"[A] 온에어",
						"[A] 버튼선택", "[A] 온에어 버튼", 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
		}break;
		case MODE_NOT_ONAIR_TIME:
		{
			// Pops the top child browser the same way removeBrowserView(true) does: it steps back
			// in the child's history if it can, otherwise it removes the child.
			if (mAlChildBrowser!=null && mAlChildBrowser.size()>0 ) {
				final BrowserView browserView = mAlChildBrowser.get(mAlChildBrowser.size()-1);
				if (browserView.canGoBack()) {
					browserView.goBack();
				}else{
					
					
					browserView.setAnimation(AnimationUtils.loadAnimation(this,
							R.anim.slide_out_to_bottom));
					
					browserView.getAnimation().setAnimationListener(
							new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(
										Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(
										Animation animation) {
									
									// Finishing the child and removing it from the layout wait for
									// the animation end callback.
									browserView.finish();
									mAbsrlRoot.removeView(browserView);
									
									
								}
							});
					
					browserView.setVisibility(View.GONE);
					
					if (mAlChildBrowser!=null) {
						// The child and its progress listener are dropped from both lists at once,
						// keeping their indices aligned with addChild.
						mAlChildBrowser.remove(mAlChildBrowser.size()-1);
						
						if (mOnProgressPageListeners!=null && mOnProgressPageListeners.size()>0 ) {
							removeOnProgressPageListener(mOnProgressPageListeners.size()-1);
							
						}
						
					}
					
				}
				
			}
		}break;
		case 3001:
		{
			// Acceptance lasts for the rest of this screen's life, so later browseUrl calls on
			// mobile data load without asking.
			mIsAcceptLte = true;
			mAbsBrowser.loadUrl(mLteCheckUrl);
			
		}break;

		default:
			break;
		}
	}
	
	/**
	 * AsyncTask 클래스
	 *
	 */
	private class AsyncThread extends AsyncTask<Integer, Integer, Long> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * The parameter is a mode code. The method returns a mode code for onPostExecute, or null
		 * when nothing more is needed: the stream was launched, or the parameter was missing,
		 * empty or unknown.
		 */
		@Override
		protected Long doInBackground(Integer... params) {
			Logger.info(">> doInBackground Start");
			Long result = null;
			if (params == null) {

			} else if (params.length == 0) {

			} else if (params[0] == MODE_REQUEST_SCHEDULE_TABLE) {
				try {
					
					Calendar cal = Calendar.getInstance();
					
					CustomDate maker = new CustomDate();
					String today = null;
					
					// Before 06:00 the previous day's schedule is requested, so at 02:00 on the
					// 9th it covers the 8th.
					if (cal.get(Calendar.HOUR_OF_DAY)<6) {
						today = maker.getBeforeDate(1);
					}else{
						today = maker.getNowDate();
						
					}

					Logger.info("++ today: [%s]", today);
					String query = "http://pastnews.example/iphone/getPlanXml.jsp?type=0&startday="
							+ today + "&endday=" + today;
					String response = CORE_Network.getServerMessage("http://pastnews.example/iphone/getPlanXml.jsp?type=0&startday="
							+ today + "&endday=" + today, null, null);
					Logger.info("++ response: [%s]", response);

					// The loader receives the query URL and the program list comes from its
					// result; the response fetched above is only logged.
					ArrayList<DataType.Program> arrayList = new ProgramScheduleLoader(query).result.programs;
					Calendar now = Calendar.getInstance();
					
					for (int i = 0; i < arrayList.size(); i++) {

						DataType.Program program = arrayList.get(i);
						Logger.debug("+++++++++++++++++++++++++++++++++++++");
						Logger.debug("# program.name=" + program.name);
						Logger.debug("# program.block=" + program.block);
						Logger.debug("# program.onair=" + program.onair);
						Logger.debug("# program.time=" + program.time);
						Logger.debug("# program.broad_yn="
								+ program.broad_yn);
						Logger.debug("# program.imageUrl="
								+ program.imageUrl);
						Logger.debug("# program.linkUrl=" + program.linkUrl);
						Logger.debug("# program.vod_id=" + program.vod_id);

						// Only programs flagged "Y" are checked against the current time.
						if ("Y".equals(program.broad_yn)) {
							

							// 2014-04-08T04:00:00 ~ 2014-04-08T09:10:00


							final String[] dates = program.time.split("\\ ");
							if (dates!=null) {
								for (int j = 0; j < dates.length; j++) {
									Logger.debug(" date[j]=" + dates[j]);
								}
								
							}
							
							String t =  program.time.replaceAll("T", " ");
							
							// Fixed offsets take characters 11 to 29 and 42 to 60 as start and
							// end, each 19 characters long as getCalendar expects. A shorter field
							// throws, and the failure code is returned.
							String sTime = t.substring(11, 30).replace("T", " ");
							String eTime = t.substring(42, 61).replace("T", " ");
								
							Logger.debug("# sTime=" + sTime);
							Logger.debug("# eTime=" + eTime);
						

							Calendar calStart = getCalendar(sTime);
							Logger.debug("calStart.year="
									+ calStart.get(Calendar.YEAR));
							Logger.debug("calStart.month=" + calStart.get(Calendar.MONTH)
									+ 1);
							Logger.debug("calStart.day="
									+ calStart.get(Calendar.DAY_OF_MONTH));
							Logger.debug("calStart.hour="
									+ calStart.get(Calendar.HOUR_OF_DAY));
							Logger.debug("calStart.minute="
									+ calStart.get(Calendar.MINUTE));
							Logger.debug("calStart.time="
									+ calStart.get(Calendar.SECOND));
							

							Calendar calEnd = getCalendar(eTime);
							Logger.debug("calEnd.year="
									+ calEnd.get(Calendar.YEAR));
							Logger.debug("calEnd.month=" + calEnd.get(Calendar.MONTH)
									+ 1);
							Logger.debug("calEnd.day="
									+ calEnd.get(Calendar.DAY_OF_MONTH));
							Logger.debug("calEnd.hour="
									+ calEnd.get(Calendar.HOUR_OF_DAY));
							Logger.debug("calEnd.minute="
									+ calEnd.get(Calendar.MINUTE));
							Logger.debug("calEnd.time="
									+ calEnd.get(Calendar.SECOND));
							

							// Start and end are exclusive. The first program that is on air ends
							// the loop, and onPostExecute then starts a stream request.
							if (now.after(calStart) && now.before(calEnd)) {
								Logger.error("now is noAirTime...");
								Logger.error("name..." + program.name);
								
								result =  (long)MODE_REQUEST_ONAIR_URL;
								return result;
							}

						}

					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					return (long)MODE_FAIL_TO_GET_ONAIR_INFO;
				}
				
				// No flagged program is on air at the current time.
				return (long)MODE_NOT_ONAIR_TIME;

			} else if (params[0] == MODE_REQUEST_ONAIR_URL) {

				try {
					String response = CORE_Network
							.getServerMessage(
									"http://api.example/vod/_v1/news_onair_auth.jsp?pmDevice=A&pmChannel=sbsch6",
									null, null);
					
					// The stream URL is parsed from the response and opened with ACTION_VIEW. A
					// null URL makes Uri.parse throw, which returns the failure code.
					String url = XmlParser.parseOnAirUrl(AbsBrowserPage.this,
							response);

					Logger.debug("# onair url=" + url);
					
					Uri uri = Uri.parse(url);
					
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setData(uri);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					
					return (long)MODE_FAIL_TO_GET_ONAIR_INFO;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// Runs on the UI thread. Not-on-air and failure results are forwarded as messages,
			// while an on-air result starts a second task that fetches the stream URL.
			if (result!=null) {
				if (result==MODE_NOT_ONAIR_TIME) {
					sendMessage(MODE_NOT_ONAIR_TIME);
				}else if(result==MODE_REQUEST_ONAIR_URL){
					AsyncThread task = new AsyncThread();
					task.execute(MODE_REQUEST_ONAIR_URL);
				}else if (result==MODE_FAIL_TO_GET_ONAIR_INFO) {
					sendMessage(MODE_FAIL_TO_GET_ONAIR_INFO);
				}
				
				
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}
	}
	
	/**
	 * URL waiting for the user to confirm mobile data use; browseUrl sets it and message 3001
	 * loads it.
	 */
	private String mLteCheckUrl = null;
	/**
	 * LTE 인 경우에 접근 허용 여부
	 */
	private boolean mIsAcceptLte = false;
	
	public String getUrl(){
		// Returns "" once onDestroy has cleared the WebView.
		return mAbsBrowser==null?"":mAbsBrowser.getUrl();
	}
	
	/**
	 * 현재 사용자 로그인 여부를 판단.
	 * 
	 * @return
	 */
	public boolean isLogined() {

		// Turns on cookie acceptance for the whole app as a side effect of this check.
		CookieManager cManager = CookieManager.getInstance(); // 쿠키매니저를 얻어온다
															// 싱글톤

		cManager.setAcceptCookie(true); // 쿠키를 허용한다.
		String cookieString = cManager.getCookie("http://w3.example");

		Logger.debug("## cookie exists = " + (cookieString != null));

		// The user counts as logged in only when both cookie names appear in the site's cookie
		// string.
		if (cookieString != null
				&& cookieString.contains("SBS_ID=")
				&& cookieString.contains("SBS_VAL=")) {

			return true;
		} else {
			return false;
		}
	}

	public Calendar getCalendar(String longDayString) {
		
		// Starts from the current time, so input of any other length returns now unchanged, and
		// milliseconds always keep the current value.
		Calendar cal = Calendar.getInstance();
		
		if (longDayString.length() == "2014-04-08T09:10:00".length()) {

			String sYear = longDayString.substring(0, 4);
			String sMonth = longDayString.substring(5, 7);
			String sDay = longDayString.substring(8, 10);

			String sHour = longDayString.substring(11, 13);
			String sMin = longDayString.substring(14, 16);
			String sSec = longDayString.substring(17, 19);

			int year = MessagingUtils.parseIntOrZero(sYear);
			int month = MessagingUtils.parseIntOrZero(sMonth);
			int day = MessagingUtils.parseIntOrZero(sDay);

			int hour = MessagingUtils.parseIntOrZero(sHour);
			int min = MessagingUtils.parseIntOrZero(sMin);
			int sec = MessagingUtils.parseIntOrZero(sSec);

			cal.set(Calendar.YEAR, year);
			// Calendar months are zero-based, so "04" is set as 3 (April).
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);

			// Hours past 23 roll into the next day: "2014-04-08T25:10:00" becomes 9 April 01:10.
			if (hour >= 24) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
				hour-=24;
			}
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, sec);

		}
		
		return cal;
	}
	
	public void onCloseWindow(WebView window) {
        // Closes the top child browser if one exists. Otherwise every page except MainPage
        // finishes.
        if (mAlChildBrowser!=null && mAlChildBrowser.size()>0) {
        	removeBrowserView(false);
		}else{
			
			if(!getClass().getName().equals(MainPage.class.getName())){
				finish();
			}
		}
    }
	
	
	public WebViewClient getWebViewClient(){
		return mAbswbClient;
		
	}


	protected ArrayList<BrowserView> mAlChildBrowser = null;
	
	/**
	 * Wraps the new WebView in a BrowserView that slides in on top of the root layout. The same
	 * object is appended to the child list and the listener list, so removal pops the last entry
	 * of each.
	 */
	public void addChild(WebView newWebView){
		Logger.info(">> addChild()");
		if(mAlChildBrowser==null){
			mAlChildBrowser= new ArrayList<BrowserView>();
		}
		
		final BrowserView browserView = new BrowserView(this, newWebView);
		
		browserView.setAnimation(AnimationUtils
				.loadAnimation(this, R.anim.slide_in_from_bottom));
		
		mAlChildBrowser.add(browserView);
		
		
		mAbsrlRoot.addView(browserView);
		browserView.requestFocus();
		browserView.requestLayout();
		
		addOnProgressPageListener(browserView);

	}
	
	/**
	 * Holds the same BrowserViews as mAlChildBrowser, one per child, at the same indices.
	 */
	protected ArrayList<PageCallback> mOnProgressPageListeners = null ;
	
	private void addOnProgressPageListener(PageCallback listener){
		if(mOnProgressPageListeners==null){
			mOnProgressPageListeners = new ArrayList<PageCallback>();
		}
		
		mOnProgressPageListeners.add(listener);
	}
	
	/**
	 * Callers pass the last index, keeping this list aligned with the child list.
	 */
	private void removeOnProgressPageListener(int index){
		
		if(mOnProgressPageListeners!=null&&mOnProgressPageListeners.size()>0){
			mOnProgressPageListeners.remove(index);
		}
	}
	
	protected int getBrowserViewCount(){
		
		return mAlChildBrowser==null?0:mAlChildBrowser.size();
		
	}
	
	/**
	 * With canBack true, the top child first steps back in its own history. Otherwise it is taken
	 * from both lists at once and finished and removed from the layout when its slide-out
	 * animation ends.
	 */
	protected void removeBrowserView(boolean canBack){
		
		if(getBrowserViewCount()>0){
			final BrowserView browserView = mAlChildBrowser.get(mAlChildBrowser.size()-1);
			if(canBack && browserView.canGoBack()){
				browserView.goBack();
			}else{
				
				browserView.setAnimation(AnimationUtils
						.loadAnimation(this, R.anim.slide_out_to_bottom));
				
				browserView.getAnimation().setAnimationListener(
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								browserView.finish();
								
								mAbsrlRoot.removeView(browserView);
								
							}
						});
				browserView.setVisibility(View.GONE);
				mAlChildBrowser.remove(mAlChildBrowser.size()-1);
				
				if(mOnProgressPageListeners!=null&&mOnProgressPageListeners.size()>0){
					removeOnProgressPageListener(mOnProgressPageListeners.size()-1);
				}
			}
		}
	}
	

}
