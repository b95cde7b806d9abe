/*
 * Connects a WebView's browser-chrome events to the hosting NewsWebActivity. Popup requests become
 * new child BrowserViews stacked on the host's root layout, and full-screen video is swapped into
 * a custom view container. onCreateWindow hands the engine a throwaway WebView; the first URL it
 * sees goes either to the premium app or into a fully configured popup WebView. The static
 * webView, activity and the two containers are shared by onShowCustomView, onHideCustomView and
 * the MediaPlayer callbacks, so the caller must assign these public fields before video can go
 * full screen.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.interfaces.OnProgessChangedListener;
import com.raltalin.news.tab.ui.webkit.BrowserView;
import com.raltalin.news.tab.ui.webkit.WebIntentHelper;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger;
import util.AppVersion;

@SuppressLint("NewApi")
public final class BrowserChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Owner of the tab stack; opening a popup mutates its browserViews, pageHistory and rootLayout
     * and reuses its webClient.
     */
    public final NewsWebActivity host;

    /**
     * The constructor leaves this null; it must be set before any custom-view or MediaPlayer
     * callback, since those use it for orientation and setContentView.
     */
    public Activity activity;
    /**
     * Static, so every instance shares the WebView passed to the most recent constructor, and the
     * custom-view methods hide and show only that one view.
     */
    public static WebView webView;
    public FrameLayout customView;
    /**
     * Holds the engine's full-screen view while it is shown; it must be assigned before
     * onShowCustomView or onHideCustomView runs.
     */
    public LinearLayout customViewContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Layout restored as the activity content when playback completes or fails.
     */
    public RelativeLayout contentContainer;
    public OnProgessChangedListener progressListener;

    /**
     * Overwrites the shared static webView, so creating a second client retargets the custom-view
     * handling of the first.
     */
    public BrowserChromeClient(NewsWebActivity host, WebView wb) {
        this.host = host;
        BrowserChromeClient.webView = wb;
    }

    /**
     * A window.close() from script is passed to the host, which closes the current tab or finishes
     * the activity.
     */
    @Override
    public void onCloseWindow(WebView window) {
        host.closeTabOrFinish();
    }

    /**
     * Stops the player and hides the custom view, then runs the normal hide path, which notifies
     * the engine. Finally it replaces the activity content with contentContainer.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("onCompletion");
        mp.stop();
        this.customView.setVisibility(View.GONE);
        onHideCustomView();
        activity.setContentView(contentContainer);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.d("InappWebView", "Log : " + message + "line :" + lineNumber + "SourceID : " + sourceID);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    /**
     * Always supplies a window and returns true, so every popup request, whatever its dialog or
     * gesture flag, ends up in handleUrl below. resultMsg.obj must be the WebViewTransport the
     * engine sent.
     */
    @Override
    public boolean onCreateWindow(final WebView parentView, boolean dialog, final boolean userGesture, final Message resultMsg) {
        Logger.debug(">> onCreateWindow()");
        Logger.info("# paramMessage=" + resultMsg);

        // Never shown; it exists only so the engine has a view to start loading the popup URL
        // into, which the client below intercepts.
        final WebView newWebView = new WebView(parentView.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            // Makes only the first URL do any work, whether it arrives through
            // shouldOverrideUrlLoading or onPageStarted; later calls return false.
            public boolean handled = false;

            // If the URL's host is not the premium host, or launching the premium app fails, a new
            // popup WebView loads the URL and true is returned. If the premium app did launch, the
            // throwaway view is stopped and destroyed and false is returned.
            public boolean handleUrl(WebView view, final String url) {
                if (!handled) {
                    handled = true;

                    // 프리미엄 앱 실행에 실패하면 팝업 웹뷰에서 연다
                    if (!"premium.news.example".equals(Uri.parse(url).getHost())
                            || !WebIntentHelper.launchPremiumApp(view.getContext(), url)) {
                        WebView popupWebView = new WebView(host);

                        WebSettings settings = popupWebView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setBuiltInZoomControls(true);
                        settings.setSupportZoom(true);
                        settings.setUseWideViewPort(true);
                        settings.setLoadWithOverviewMode(true);
                        settings.setSavePassword(true);
                        settings.setDefaultTextEncodingName("EUC-KR");
                        settings.setPluginState(WebSettings.PluginState.ON);
                        settings.setNeedInitialFocus(true);
                        settings.setDomStorageEnabled(true);
                        settings.setAllowFileAccess(true);
                        settings.setGeolocationEnabled(true);
                        settings.setDatabaseEnabled(true);
                        settings.setDatabasePath(host.getCacheDir().getAbsolutePath() + "/database");
                        settings.setLoadsImagesAutomatically(true);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

                        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

                        popupWebView.setVerticalScrollbarOverlay(true);
                        popupWebView.setHorizontalScrollbarOverlay(true);

                        // Lets pages in the popup open further popups, which come back through
                        // onCreateWindow on this same client.
                        settings.setSupportMultipleWindows(true);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);

                        // Appends " news-tablet/" and the version name reported by AppVersion to
                        // the default agent string.
                        settings.setUserAgentString(settings.getUserAgentString() + " news-tablet/" + AppVersion.getVersionName(host));
                        popupWebView.setInitialScale(100);

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            settings.setMediaPlaybackRequiresUserGesture(false);
                        }

                        popupWebView.setDownloadListener(host);
                        popupWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        // Reusing this client and the host's web client gives the popup the same
                        // popup, video and URL-routing behavior as the main view.
                        popupWebView.setWebChromeClient(BrowserChromeClient.this);
                        popupWebView.setWebViewClient(host.webClient);

                        // 팝업 웹뷰를 자식 뷰로 추가
                        Logger.debug(">> addChild()");
                        // Either host list may still be null here, so each is created on first use
                        // before the new view is appended.
                        if (host.browserViews == null) {
                            host.browserViews = new ArrayList<>();
                        }
                        BrowserView browserView = new BrowserView(host, popupWebView);
                        browserView.setAnimation(AnimationUtils.loadAnimation(host, R.anim.slide_in_from_bottom));
                        host.browserViews.add(browserView);
                        host.rootLayout.addView(browserView);
                        browserView.requestFocus();
                        browserView.requestLayout();
                        if (host.pageHistory == null) {
                            host.pageHistory = new ArrayList<>();
                        }
                        host.pageHistory.add(browserView);

                        // The parent's URL is sent as a "referrer" header only when it is http or
                        // https; otherwise the URL loads without extra headers.
                        final String referrerUrl = parentView.getUrl();
                        if (URLUtil.isNetworkUrl(referrerUrl)) {
                            HashMap<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("referrer", referrerUrl);
                            popupWebView.loadUrl(url, extraHeaders);
                        } else {
                            popupWebView.loadUrl(url);
                        }
                        return true;
                    }

                    if (null != newWebView) {
                        newWebView.stopLoading();
                        newWebView.destroy();
                    }
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Covers loads that reach onPageStarted first; the handled flag keeps a URL from
                // being processed twice.
                handleUrl(view, url);
            }
        });

        newWebView.setWebChromeClient(new WebChromeClient());

        // Returning the new view through the transport and sending the message makes the engine
        // load the requested URL into it.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which also causes the
     * completion listener to be called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.info("onShowCustomView");
        activity.setContentView(contentContainer);
        return false;
    }

    /**
     * Grants twice the estimated size, whatever the current quota; an estimatedSize of 5,000,000
     * bytes gives a quota of 10,000,000.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        long sExceededQuotaInBytes = estimatedSize * 2;
        quotaUpdater.updateQuota(sExceededQuotaInBytes);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * Reverses onShowCustomView: it restores user-chosen orientation, shows the shared webView,
     * empties and hides the container, notifies the saved callback and shows the content
     * container.
     */
    @Override
    public void onHideCustomView() {
        Logger.info("onShowCustomView");
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        BrowserChromeClient.webView.setVisibility(View.VISIBLE);
        this.customViewContainer.removeAllViews();

        this.customViewContainer.setVisibility(View.GONE);

        // Hide the custom view.
        if (this.customView != null) {
            this.customView.setVisibility(View.GONE);
            // The callback is saved together with customView, so a non-null customView means there
            // is a callback to notify.
            this.customViewCallback.onCustomViewHidden();
        }

        // Show the content view.
        if (this.contentContainer != null)
            this.contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        return super.onJsTimeout();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Logger.info("onProgressChanged  progress=" + newProgress);
        if (progressListener != null) {
            progressListener.onProgressChanged(view, newProgress);
        }

        super.onProgressChanged(view, newProgress);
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
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    /**
     * The engine's view must be a FrameLayout or the cast throws ClassCastException; the callback
     * is kept for onHideCustomView.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        Logger.info("onShowCustomView");
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        BrowserChromeClient.webView.setVisibility(View.GONE);

        // Add the custom view to its container.
        this.customView = (FrameLayout) view;
        this.customViewCallback = callback;
        this.customViewContainer.addView(view);
        customViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }
}
