/*
 * Connects a browser page's WebView events to its owning AbsBrowserPage and to optional listeners.
 * Progress updates go to the progress listener, and window.open builds a child WebView that is
 * configured by setDefaultWebSettings and added to the page. File-chooser requests go to a
 * FileChooserListener. Fullscreen video moves the custom view into videoContainer and hides the
 * browser, and onHideCustomView reverses this. Call setActivity and setVideoContainer before any
 * video plays, because onShowCustomView uses mActivity and videoContainer without null checks.
 */
package com.raltalin.news.tab.ui.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.raltalin.news.tab.core.interfaces.OnProgessChangedListener;

import logging.Logger;
import util.AppVersion;

@SuppressLint("NewApi")
public class CommonChromeClient extends WebChromeClient implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * The custom-view and MediaPlayer callbacks change this activity's orientation and content
	 * view; only setActivity assigns it.
	 */
	Activity mActivity;
	/**
	 * The WebView of this instance's page, which custom view show and hide act on.
	 */
	private WebView browser = null;
	/**
	 * invokeGeoCallBack reads mOrigin and mCallback, and nothing in this class assigns them, so
	 * the caller sets both first.
	 */
	public String mOrigin;
	public GeolocationPermissions.Callback mCallback;

	public OnProgessChangedListener mProgessChangedListener;
	/**
	 * newInstance and setContext assign this, and finish clears it.
	 */
	public Context mContext = null;
	private View mCustomView = null;

	/**
	 * The owning page is the Context for popup WebViews and provides the WebViewClient, cache
	 * directory and download listener; it also receives close and child-window events.
	 */
	AbsBrowserPage m_Page;

	/**
	 * Unlike the constructor, which leaves mContext null, this factory also stores the page as the
	 * context.
	 */
	public static CommonChromeClient newInstance(AbsBrowserPage page,
			WebView webview) {
		CommonChromeClient localInAppWebChromeClient = new CommonChromeClient(
				page, webview);
		localInAppWebChromeClient.mContext = page;

		return localInAppWebChromeClient;
	}

	public CommonChromeClient(AbsBrowserPage page, WebView _browser) {
		this.browser = _browser;
		m_Page = page;
	}

	/**
	 * Only the context reference is dropped; the page, browser and activity references stay set.
	 */
	public void finish() {
		mContext = null;
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();

	}

	@Override
	public View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}

	/**
	 * Passing retain=false keeps the decision from being remembered for the origin, so the page
	 * asks again next time; with no stored callback nothing happens.
	 */
	public void invokeGeoCallBack(boolean allow) {
		if (mCallback != null)
			mCallback.invoke(mOrigin, allow, false);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceId) {
		Log.d("InappWebView", "Log : " + message + "line :" + lineNumber
				+ "SourceID : " + sourceId);
		super.onConsoleMessage(message, lineNumber, sourceId);
	}

	@Override
	public void onCloseWindow(WebView window) {
		m_Page.onCloseWindow(window);
	}

	/**
	 * 페이지에서 window.open이 호출되었을때 처리
	 */
	@Override
	public boolean onCreateWindow(WebView paramWebView,
			boolean paramBoolean1, boolean paramBoolean2, Message paramMessage) {
		Logger.info(">> onCreateWindow()");
		Logger.debug("# paramMessage=" + paramMessage);

		// The popup WebView uses the page as its Context and gets the same settings as any other
		// browser through setDefaultWebSettings.
		WebView localWebView = new WebView(m_Page);

		setDefaultWebSettings(localWebView);

		localWebView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Sharing this client means popups opened from the popup, and its progress and video
		// events, go through this same instance.
		localWebView.setWebChromeClient(this);
		localWebView.setWebViewClient(m_Page.getWebViewClient());
		m_Page.addChild(localWebView);

		// Under the WebView contract the message carries a WebViewTransport; setting the new
		// WebView and sending the message hands it to the engine, which then loads the opened URL
		// into it. Returning true reports that a window was created.
		WebView.WebViewTransport localWebViewTransport = (WebView.WebViewTransport) paramMessage.obj;
		localWebViewTransport.setWebView(localWebView);
		paramMessage.sendToTarget();

		return true;
	}

	/**
	 * 웹뷰 기본 설정
	 */
	public void setDefaultWebSettings(WebView browser) {
		// The multiple-window settings below are what make window.open reach onCreateWindow.
		WebSettings localWebSettings = browser.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setBuiltInZoomControls(true);
		localWebSettings.setSupportZoom(true);
		localWebSettings.setUseWideViewPort(true);
		localWebSettings.setLoadWithOverviewMode(true);
		localWebSettings.setSavePassword(true);
		// Pages that declare no charset are decoded with this encoding.
		localWebSettings.setDefaultTextEncodingName("EUC-KR");
		localWebSettings.setPluginState(WebSettings.PluginState.ON);
		localWebSettings.setNeedInitialFocus(true);
		localWebSettings.setDomStorageEnabled(true);
		localWebSettings.setAllowFileAccess(true);
		localWebSettings.setGeolocationEnabled(true);
		localWebSettings.setDatabaseEnabled(true);
		// The database files sit in a subfolder of the page's cache directory, and the app cache
		// uses the cache directory itself.
		localWebSettings.setDatabasePath(m_Page.getCacheDir()
				.getAbsolutePath() + "/database");
		localWebSettings.setLoadsImagesAutomatically(true);
		localWebSettings.setAppCacheEnabled(true);
		localWebSettings.setCacheMode(-1);
		// The app cache limit is 20971520 bytes, which is 20 × 1024 × 1024.
		localWebSettings.setAppCacheMaxSize(20971520);
		ContextWrapper localContextWrapper = new ContextWrapper(this.m_Page);
		localWebSettings.setAppCachePath(m_Page.getCacheDir()
				.getAbsolutePath());

		localWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		browser.setVerticalScrollbarOverlay(true);
		browser.setHorizontalScrollbarOverlay(true);
		localWebSettings.setSupportMultipleWindows(true);
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// User-Agent 뒤에 앱 버전을 덧붙인다.
		String userAgent = localWebSettings.getUserAgentString();
		// The app version name is appended to the platform user agent, so version name 1.2 gives
		// "<default agent> sbs-news-tablet/1.2".
		String agent = userAgent
				+ " sbs-news-tablet/"
				+ AppVersion.getVersionName(m_Page);
		localWebSettings.setUserAgentString(agent);

		// An initial scale of 100 shows the page at 100 percent.
		browser.setInitialScale(100);

		// Because m_Page is declared as AbsBrowserPage, this check is false only when m_Page is
		// null.
		if (m_Page instanceof AbsBrowserPage) {
			browser.setDownloadListener(m_Page);
		}
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// The quota becomes twice the estimated size, whatever the current quota is: an estimate
		// of 5 MB grants 10 MB.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// No origin or callback is stored here, so invokeGeoCallBack has nothing to answer unless
		// the caller set the fields.
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	private Button findViewById(int i) {
		return null;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsTimeout() {
		return super.onJsTimeout();
	}

	@Override
	public void onProgressChanged(WebView webView, int progress) {
		Logger.debug("onProgressChanged  progress=" + progress);

		// The listener is optional and is notified before the default handling.
		if(mProgessChangedListener != null){
			mProgessChangedListener.onProgressChanged(webView, progress);
		}
		super.onProgressChanged(webView, progress);

	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	WebChromeClient.CustomViewCallback mCustomVallCallback;
	WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * This holds the view passed to onShowCustomView, cast to FrameLayout, so a custom view of any
	 * other type throws ClassCastException.
	 */
	FrameLayout mCustomViewContainer;
	/**
	 * Fullscreen views are hosted here; setVideoContainer supplies it.
	 */
	LinearLayout videoContainer;
	/**
	 * When media completes or fails, this layout is made visible again and set back as the
	 * activity's content.
	 */
	RelativeLayout rootLayout;
	VideoView mVideoView;
	FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(-2, -2, 17);
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * 커스텀 뷰(전체화면 비디오 등)를 videoContainer에 표시하고 웹뷰를 숨긴다.
	 */
	@Override
	public void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		Logger.debug("onShowCustomView");
		// While fullscreen the orientation follows the user's preference; onHideCustomView sets
		// the same value, so it stays that way afterwards.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		browser.setVisibility(View.GONE);
		mCustomViewContainer = (FrameLayout) view;
		mCustomViewCallback = callback;
		// addView fails if the view already has a parent, so the engine's view goes in only after
		// the browser is hidden.
		videoContainer.addView(view);
		videoContainer.setVisibility(View.VISIBLE);
	}

	// 비디오 종료
	@Override
	public void onHideCustomView() {
		Logger.debug("onShowCustomView");
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		browser.setVisibility(View.VISIBLE);
		videoContainer.removeAllViews();
		videoContainer.setVisibility(View.GONE);

		// If hide is called before any show, both the visibility change and the engine callback
		// are skipped; otherwise the engine is told the custom view is gone.
		if (null != mCustomViewContainer) {
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
		}
		if (null != rootLayout)
			rootLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * All three overloads ignore acceptType and capture and pass only the callback on; with no
	 * listener set, the page's upload callback never receives a value.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		if (mFileChooseListener != null){
			mFileChooseListener.uploadFile(uploadMsg);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		if (mFileChooseListener != null){
			mFileChooseListener.uploadFile(uploadMsg);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		if (mFileChooseListener != null){
			mFileChooseListener.uploadFile(uploadMsg);
		}
	}

	public void setContext(Context applicationContext) {
		mContext = applicationContext;
	}

	public void setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	public void setActivity(Activity applicationContext) {
		mActivity = applicationContext;
	}

	public void setProgressChangedListener(OnProgessChangedListener listener) {
		mProgessChangedListener = listener;
	}

	/**
	 * This stops playback, restores the browser and puts rootLayout back as the content view, so
	 * mCustomViewContainer, mActivity and the video container must already be set.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.debug("onCompletion");
		mp.stop();
		mCustomViewContainer.setVisibility(View.GONE);
		onHideCustomView();
		mActivity.setContentView(rootLayout);

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.debug("onShowCustomView");
		mActivity.setContentView(rootLayout);
		return false;
	}

	public void setVideoContainer(LinearLayout videoContainer) {
		this.videoContainer = videoContainer;
	}

	CommonChromeClientFileChooser.FileChooserListener mFileChooseListener;

	public void setFileChooseListener(CommonChromeClientFileChooser.FileChooserListener fileChooseListener) {
		mFileChooseListener = fileChooseListener;

	}
}
