/*
 * Hosts the main news web view and routes each launch or new intent to a start page: a pushed news
 * item, a scheme URL, a browsable link, or the news main page. WebView client callbacks drive a
 * page progress bar and forward start, progress and finish events to the newest entry in
 * pageHistory. Scroll and page-finish events post messages to a main-looper handler, which shows
 * or hides the top and back buttons, and backButtonVisible records the back button's state between
 * calls. A JavaScript bridge lets the page ask for the rating popup, which is suppressed by dated
 * or versioned entries in the "config" preferences.
 */
package com.raltalin.news.tab.ui.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.SBSNewsTabletApplication;
import com.raltalin.news.tab.core.interfaces.OnPageLoadingListener;
import com.raltalin.news.tab.core.interfaces.OnProgessChangedListener;
import com.raltalin.news.tab.ui.views.InnerWebView;
import com.raltalin.news.tab.ui.views.OnScrollChangedListener;
import com.raltalin.news.tab.ui.webkit.BrowserView;

import analytics.AnalyticsWrapper;
import app.browser.NewsWebActivity;
import app.browser.PageCallback;
import app.selritra.FixedCode4017Listener;
import app.selritra.FixedCode4016Listener;
import app.selritra.FixedCode4015Listener;
import app.rating.AppSupport;
import logging.Logger;
import util.AppVersion;
import util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Extends NewsWebActivity, which supplies webView, webClient, pageHistory, browserViews,
 * rootLayout, schemeUrl, schemeHandled and the loading helpers used here; this class listens to
 * its own web view's page, progress, scroll and click events.
 */
public class MainPage extends NewsWebActivity implements OnPageLoadingListener, OnProgessChangedListener, View.OnClickListener, OnScrollChangedListener {

    public static final int DEFAULT_FLAG = 0;

    // 메인 웹뷰
    public WebView mainWebView = null;

    /**
     * The layout views below stay null until onCreate looks them up, so every callback that
     * touches pageProgressBar checks it for null first.
     */
    public RelativeLayout mainRootLayout = null;
    public LinearLayout videoLayout = null;
    public ProgressBar pageProgressBar = null;
    public ProgressBar mainProgressBar = null;


    // 화면 모드
    public int screenMode = 0;

    // 평가 알림 팝업
    public AlertDialog ratingDialog;

    // 푸쉬 메시지를 통해 받은 뉴스아이디
    public String pushNewsId = null;

    // 프로모션 서비스 사용여부 (Y/N)
    public String serviceYn = "N";

    // 메뉴 타이틀
    public String menuTitle = null;

    // 메뉴 이미지
    public String menuImage = null;

    // 메뉴 링크 주소
    public String menuUrl = null;

    // 링크 타겟값
    public String menuTarget = null;

    // 맨 위로 가기 버튼
    public ImageView topButton;

    // 뒤로가기 버튼 표시 여부
    public boolean backButtonVisible;

    // 화면 방향 확인 여부
    public boolean orientationPending = true;

    // 메뉴 숨김 여부
    public boolean hideMenu = true;

    public final boolean active = true;

    // 뒤로가기 버튼
    public ImageView backButton;

    // 탑, 백 버튼 표시 핸들러
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(android.os.Message msg) {
            if (10 == msg.what) {
                showTopButton(msg.arg1, msg.arg2);
            } else if (11 == msg.what) {
                showBackButton(msg.arg1, msg.arg2);
            }

        }
    };

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (null != pageProgressBar) {
            pageProgressBar.setVisibility(View.GONE);
            pageProgressBar.setProgress(0);
        }
    }

    /**
     * 터치에 의한 스크롤 상탯값이 바뀌는 경우 호출
     */
    @Override
    public void onScrollChanged2(int t, int oldt) {
        Logger.debug(">> onScrollChanged()");
        Logger.debug("++ t: [%d]", t);
        Logger.debug("++ oldt: [%d]", oldt);

        try {
            if (!active) {
                return;
            }

            handler.sendMessage(handler.obtainMessage(10, t, oldt));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Shows the page bar from 0 for every load, including redirects.
        if (null != pageProgressBar) {
            pageProgressBar.setProgress(0);
            pageProgressBar.setVisibility(View.VISIBLE);
        }

        if (null != url) {
            Uri uri = Uri.parse(url);
            String path = null;

            if (null != uri) {
                path = uri.getPath();
            }
        }

        // The last element of pageHistory is the page opened most recently; when one exists it
        // receives the start event and the main page bar is hidden again, so the bar stays visible
        // only while no such page is open.
        if (null != pageHistory && pageHistory.size() > 0) {

            PageCallback callback = pageHistory.get(pageHistory.size() - 1);
            if (null != callback) {
                callback.onPageStarted(url);
            }

            if (null != pageProgressBar) {
                pageProgressBar.setVisibility(View.GONE);
            }

        }

        if (active) {
            if (!hideMenu) {
                hideMenu = true;
            }
        }
    }

    // 진행 표시줄이 보이는 동안에는 터치를 막는다.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.debug(">> dispatchTouchEvent()");

        if (null != webView) {
            @SuppressWarnings("unused")
            float scale = webView.getScale();
        }

        if (mainProgressBar.getVisibility() == View.VISIBLE) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug(">> onPageFinished()");
        Logger.debug("++ url: [%s]", url);

        try {
            // 백키 처리
            if (active) {
                Uri uri = Uri.parse(url);
                String lastPathSegment = uri.getLastPathSegment();
                Logger.debug("++ lastPathSegment: [%s]", lastPathSegment);

                Logger.debug("++ mIsHideMenu: [%d]", hideMenu);
                Logger.debug("++ mShowingBackButton: [%d]", backButtonVisible);

                // 메인 페이지이면 뒤로가기 버튼을 숨긴다.
                if (!hideMenu && backButtonVisible || lastPathSegment.contains("newsMain.do")
                        && backButtonVisible) {
                    Logger.debug("-- 백키 사라짐!");
                    // Drops any pending back-button message first so only the latest decision is
                    // applied.
                    handler.removeMessages(11);
                    handler.sendMessage(handler.obtainMessage(11, 0, 0));
                } else {
                    // 메인 페이지가 아니면 뒤로가기 버튼을 표시한다.
                    if ((hideMenu && !lastPathSegment.contains("newsMain.do") && !backButtonVisible)) {
                        Logger.debug("-- 백키 나타남!");
                        handler.removeMessages(11);
                        handler.sendMessage(handler.obtainMessage(11, 1, 0));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        if (null != pageProgressBar) {
            pageProgressBar.setProgress(100);

            // This local handler lives only inside this if block; the schemeHandled branch below
            // uses the main-looper field again.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    pageProgressBar.setVisibility(View.GONE);
                }
            };

            // Leaves the bar full for 500 ms before hiding it, so the completed state is seen
            // briefly.
            handler.postDelayed(runnable, 500);
        }

        // Set when the activity opened for a push message; it shows the back button after that
        // first article finishes and then clears itself, so it applies only once.
        if (schemeHandled) {
            schemeHandled = false;

            Logger.debug("-- 푸시 메시지 보려고 함. 백키 나타남!");

            handler.removeMessages(11);
            handler.sendMessage(handler.obtainMessage(11, 1, 0));
        }

        if (null != pageHistory && pageHistory.size() > 0) {
            PageCallback callback = pageHistory.get(pageHistory.size() - 1);
            if (null != callback) {
                callback.onPageFinished(url);
            }
        }

        if (!orientationPending) {
            getRequestedOrientation();

            orientationPending = true;
        }
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (null != pageProgressBar) {
            pageProgressBar.setVisibility(View.GONE);
            pageProgressBar.setProgress(0);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load every URL itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only screens whose mode is above zero show progress on the page bar; the newest history
        // page is notified in every mode.
        if (screenMode > 0) {
            if (null != pageProgressBar) {
                pageProgressBar.setProgress(newProgress);
            }
        }

        if (null != pageHistory && pageHistory.size() > 0) {
            PageCallback callback = pageHistory.get(pageHistory.size() - 1);
            if (null != callback) {
                callback.onProgress(newProgress);
            }
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);

        switch (msg.what) {

            // 팝업 메시지 표시
            case 104:
                showAlertDialog(R.string.popup_message_not_onair_time, 0, true);
                break;

            // 네트워크가 일시 원활하지 않습니다.
            case 105:
                showAlertDialog(R.string.pop_msg_network_tmp_fail, 0, true);
                break;

            case 4015:
                Logger.debug("-- MODE_RATING_EVALUATION");
                // Records the evaluation choice before leaving the app, so the 30-day check in
                // showRatingPopup sees it on return.
                AppSupport.setRatingEvaluation(this, true);
                // 마켓 구글 플레이 스토어 마켓
                if (AppVersion.openMarketApp(this, getPackageName())) {
                    Logger.info("-- 평가하기 위해 마켓 앱으로 이동!");
                } else {
                    try {
                        // Used only when AppVersion.openMarketApp returns false; opens the store
                        // page for this package through ACTION_VIEW, and a failure to start it is
                        // only logged.
                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());

                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                break;

            case 4016:
                Logger.debug("-- MODE_RATING_NOT_NOW");
                AppSupport.setRatingNotNow(this, true);
                break;

            case 4017:
                Logger.debug("-- MODE_RATING_NOT_ALWAYS");
                AppSupport.setRatingNotAlways(this, true);
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug(">> onActivityResult");

        CookieManager cookieManager = CookieManager.getInstance();

        // 쿠키를 허용한다.
        cookieManager.setAcceptCookie(true);

        // Reads cookies for one fixed host; null means none are stored for it, and then no reload
        // happens.
        String cookies = cookieManager.getCookie("http://w3.portal.example");

        // 쿠키가 있는지만 로그로 표시한다.
        Logger.info("## cookie = " + (cookies != null));
        boolean isLogged = (cookies != null && cookies.contains("SBS_ID=") && cookies.contains("SBS_VAL="));

        boolean needReload = isLogged;
        if (needReload) {
            webView.reload();
        }
    }


    @Override
    public void onClick(View v) {
        // Any exception from either button is logged and swallowed, so a failed scroll or
        // navigation leaves the screen as it was.
        try {
            int id = v.getId();

            if (R.id.MAIN_IV_BTN_TOP == id) {
                // 맨 위로 가기
                Logger.debug("-- 탑 키!");

                webView.scrollTo(0, 0);
            } else if (R.id.MAIN_IV_BTN_BACK == id) {
                // 이전페이지
                if (null != mainWebView && mainWebView.canGoBack()) {
                    Logger.debug("-- 뒤로가기 키!");
                    mainWebView.goBack();
                } else {
                    // Compares the exact runtime class name, so a subclass of MainPage with no
                    // back history does nothing here, while MainPage itself reloads the news main
                    // page.
                    if (getClass().getName().equals(MainPage.class.getName())) {
                        // 메인화면이면 메인으로 이동
                        Logger.debug("-- 메인으로 가기 키!");
                        loadUrlWithNetworkCheck("https://www.portal.example/news/newsMain.do");
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Asks the web view to lay out again after a rotation or size change, as long as one
        // exists.
        super.onConfigurationChanged(newConfig);

        if (null != webView) {
            webView.requestLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_main);
        SBSNewsTabletApplication application = (SBSNewsTabletApplication) getApplication();
        // The analytics wrapper is created once per application; later activities reuse the
        // existing instance.
        if (null != application && null == application.analytics) {
            Context applicationContext = application.getApplicationContext();
            application.analytics = new AnalyticsWrapper(applicationContext);
        }

        Logger.debug(">> onCreate()");

        Intent intent = getIntent();
        if (null != intent) {
            pushNewsId = intent.getStringExtra("PUSH_MSG_NEWSID");
            if (!TextUtils.isEmpty(pushNewsId)) {
                Logger.debug("++ newsId: [%s]", pushNewsId);
                // A non-empty push id sets schemeHandled so the first onPageFinished shows the
                // back button for the pushed article.
                schemeHandled = true;
            } else {
                schemeHandled = false;
            }

            serviceYn = intent.getStringExtra("service_yn");
            menuTitle = intent.getStringExtra("menu_title");
            menuImage = intent.getStringExtra("menu_img");
            menuUrl = intent.getStringExtra("menu_url");
            menuTarget = intent.getStringExtra("menu_target");

            Bundle extras = intent.getExtras();

            // 스키마 URL 체크
            if (null != extras) {
                if (extras.containsKey("BUNDLE_SBS_SCHEME")) {
                    schemeUrl = extras.getString("BUNDLE_SBS_SCHEME");
                    if (TextUtils.isEmpty(schemeUrl)) {
                        schemeUrl = null;
                    }
                } else {
                    schemeUrl = null;
                }
            } else {
                schemeUrl = null;
            }

            Logger.debug("++ sbsnewsSchemeUrl: [%s]", schemeUrl);
        }

        Logger.info("#  mPromotionServiceYN:" + serviceYn);
        Logger.info("#  mPrmomotionTitle:" + menuTitle);
        Logger.info("#  mPromotionImagePath:" + menuImage);
        Logger.info("#  mPromotionLInkUrl:" + menuUrl);
        Logger.info("#  mPromotionTarget:" + menuTarget);

        trackScreen("[A] 메인화면");

        // 뷰를 구하고 초기화한다.
        mainRootLayout = (RelativeLayout) findViewById(R.id.MAIN_RL_ROOT);
        mainWebView = (WebView) findViewById(R.id.MAIN_WV_MAIN);
        videoLayout = (LinearLayout) findViewById(R.id.MAIN_RL_VIDEO);
        pageProgressBar = (ProgressBar) findViewById(R.id.MAIN_PAGE_PB_PROGRESS);
        mainProgressBar = (ProgressBar) findViewById(R.id.MAIN_PROGRESSBAR);

        initWebView(mainWebView, mainRootLayout, videoLayout, this, this);

        if (null != mainWebView) {
            Logger.debug("-- 자바스크립트 인터페이스 추가!");

            // 자바스크립트 인터페이스 추가
            mainWebView.addJavascriptInterface(new JsBridge(), "android");
        }

        webClient.pageListener = this;

        // 디스플레이 정보를 구한다.
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();

        float density = mDisplayMetrics.density;

        screenMode = DisplayUtil.getScreenMode(this);
        DisplayUtil.setScreenOrientation(this);

        orientationPending = false;

        if (null != mainWebView && mainWebView instanceof InnerWebView) {
            ((InnerWebView) mainWebView).setOnScrollChangedListener(this);
        }

        // The top and back buttons start hidden; scroll and page-finish messages reveal them
        // later.
        topButton = (ImageView) findViewById(R.id.MAIN_IV_BTN_TOP);
        backButton = (ImageView) findViewById(R.id.MAIN_IV_BTN_BACK);

        topButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // 탑, 백 버튼을 숨긴다.
        Logger.debug(">> hideButtons()");
        if (null == topButton) {
            Logger.debug("-- 탑 버튼 참조 안됨!");
        } else {
            topButton.setVisibility(View.GONE);
            if (null == backButton) {
                Logger.debug("-- 백 버튼 참조 안됨!");
            } else {
                backButton.setVisibility(View.GONE);
            }
        }

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public final void run() {
                // Chooses the first URL in priority order: a push id, then a scheme URL, then the
                // news main page. A push id of PUSH_MSG_FLASH opens the flash page; any other id
                // is formatted into the article URL's news_id parameter.
                if (null == pushNewsId || "".equals(pushNewsId)) {
                    if (!TextUtils.isEmpty(schemeUrl)) {
                        // 스키마 URL 이 지정되면 이것부터 처리한다.
                        loadUrlWithNetworkCheck(schemeUrl);
                        // Emptied once used, so later code that checks schemeUrl does not load the
                        // same scheme URL again.
                        schemeUrl = "";
                    } else {
                        loadUrlWithNetworkCheck("https://www.portal.example/news/newsMain.do");
                    }
                } else {
                    if (pushNewsId.equals("PUSH_MSG_FLASH")) {
                        loadUrlWithNetworkCheck("https://www.portal.example/news/newsFlash.do?plink=PUSH&cooper=NEWSAPP");
                    } else {
                        String url = String.format("https://www.portal.example/news/endPage.do?news_id=%s&plink=PUSH&cooper=NEWSAPP",
                                pushNewsId);

                        Logger.debug("++ url: [%s]", url);
                        loadUrlWithNetworkCheck(url);
                    }
                }
            }
        };

        handler.postDelayed(runnable, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SBSNewsTabletApplication application = (SBSNewsTabletApplication) getApplication();
        if (null != application) {
            AnalyticsWrapper analyticsWrapper = application.analytics;
            if (null != analyticsWrapper && null != analyticsWrapper.firebaseAnalytics) {
                analyticsWrapper.firebaseAnalytics = null;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.verbose(">> onNewIntent()");
        super.onNewIntent(intent);

        pushNewsId = intent.getStringExtra("PUSH_MSG_NEWSID");
        if (TextUtils.isEmpty(pushNewsId)) {
            Logger.debug("-- 뉴스 아이디 없음!");
        }

        Logger.verbose("newsId: [%s]", pushNewsId);

        Uri uri = null;

        try {

            // Walks from the newest window to the oldest, destroying each window's web view before
            // removing it from rootLayout and the list; pageHistory is cleared too, so no stale
            // callback gets later page events.
            if (null != browserViews) {
                int num = browserViews.size();
                if (num > 0) {
                    Logger.debug("-- 새 창들 제거");

                    BrowserView browserView;
                    for (int i = num - 1; i >= 0; i--) {
                        browserView = browserViews.get(i);

                        if (null != browserView.webView) {
                            browserView.removeAllViews();

                            browserView.webView.destroy();
                            browserView.webView = null;
                        }

                        // 최근에 열린순으로 제거한다.
                        rootLayout.removeView(browserView);
                        browserViews.remove(browserView);
                    }

                    // Catches any windows still listed after the loop, such as when the list is
                    // changed during removal.
                    if (browserViews.size() > 0) {
                        Logger.debug("-- 리스트 클리어");
                        browserViews.clear();
                    }
                    if (null != pageHistory) {
                        pageHistory.clear();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        try {

            // A push id wins over any scheme or link in the intent; schemeHandled makes the back
            // button appear once that article finishes.
            if (null != pushNewsId && !pushNewsId.equals("")) {
                schemeHandled = true;

                if (pushNewsId.equals("PUSH_MSG_FLASH")) {
                    loadUrlWithNetworkCheck("https://www.portal.example/news/newsFlash.do?plink=PUSH&cooper=NEWSAPP");
                } else {
                    // 푸시 메시지를 통해서 실행된 것이면 해당 뉴스로 이동한다.
                    String url = String.format("https://www.portal.example/news/endPage.do?news_id=%s&plink=PUSH&cooper=NEWSAPP",
                            pushNewsId);

                    Logger.debug("++ url: [%s]", url);
                    loadUrlWithNetworkCheck(url);
                }
            } else {
                parseSchemeUrl(intent);
                // IntroPage hands a scheme URL on as an extra
                if (TextUtils.isEmpty(schemeUrl)) schemeUrl = intent.getStringExtra("BUNDLE_SBS_SCHEME");

                if (!TextUtils.isEmpty(schemeUrl)) {
                    loadUrlWithNetworkCheck(schemeUrl);
                } else {
                    boolean browsable = false;
                    Iterator<String> it;

                    // An intent in the BROWSABLE category with a data URI is a link opened from
                    // outside the app; its URI is loaded directly, and any other intent falls back
                    // to the news main page.
                    Set<String> categories = intent.getCategories();

                    if (null != categories) {
                        try {
                            it = categories.iterator();
                            while (null != it && it.hasNext()) {
                                if (it.next().equals("android.intent.category.BROWSABLE")) {
                                    uri = intent.getData();
                                    if (null != uri) {
                                        Logger.debug("++ url: [%s]", uri);
                                        browsable = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    String newMsg = intent.getStringExtra("PUSH_MSG_MESSAGE");
                    Logger.verbose("++ newMsg = [%s]", newMsg);

                    if (browsable) {
                        loadUrlWithNetworkCheck(uri.toString());
                    } else {
                        // 기본 URL 뉴스 메인으로 이동
                        loadUrlWithNetworkCheck("https://www.portal.example/news/newsMain.do");
                    }

                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        trackScreen("[A] 메인화면");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (null != webView) {
            // 웹 뷰 레이아웃 구성을 복구한다.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 웹 뷰 레이아웃 구성을 저장한다.
        super.onSaveInstanceState(outState);

        if (null != webView) {
            webView.saveState(outState);
        }
    }

    /**
     * Shows the button only on the scroll event that moves from the top (oldTop 0 or less) to
     * below it, and hides it once top is 0 or less. Example: 0 to 120 shows it; 120 to 240 changes
     * nothing; 40 to 0 hides it.
     */
    private void showTopButton(int top, int oldTop) {
        Logger.debug(">> showTopButton()");

        if (null == topButton) {
            Logger.debug("-- 탑 버튼 참조 안됨!");
        } else {
            if (top <= 0 && topButton.getVisibility() == View.VISIBLE) {
                Logger.debug("-- 탑 버튼 GONE!");
                topButton.setVisibility(View.GONE);
            } else if (top > 0 && oldTop <= 0 && topButton.getVisibility() != View.VISIBLE) {
                Logger.debug("-- 탑 버튼 VISIBLE!");
                topButton.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * A show value of 0 or less hides the button; a positive value shows it only when oldShow is 0
     * or less, and every caller passes 0. backButtonVisible is updated here so onPageFinished can
     * read the current state.
     */
    private void showBackButton(int show, int oldShow) {
        Logger.debug(">> showBackButton()");

        if (null == backButton) {
            Logger.debug("-- 백 버튼 참조 안됨!");
            return;
        }

        if (show <= 0) {
            Logger.debug("-- 백 버튼 GONE!");
            backButton.setVisibility(View.GONE);
            backButtonVisible = false;
        } else if (show > 0 && oldShow <= 0) {
            Logger.debug("-- 백 버튼 VISIBLE!");
            backButton.setVisibility(View.VISIBLE);
            backButtonVisible = true;
        }

    }

    /**
     * 자바스크립트 인터페이스를 지정
     */
    public final class JsBridge {

        @JavascriptInterface
        public void setPullToRefresh(boolean enabled) {
            // Pull-to-refresh requests are only logged on this layout.
            Logger.info("-- 태블릿은 응답 없음!");
        }

        @JavascriptInterface
        public void showRatingPopup() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    boolean wasEvaluationRating = false;
                    boolean wasNoEvaluationRatingNow = false;
                    boolean wasNoEvaluationRatingAlways = false;

                    Logger.debug("-- 당첨!");

                    // 30 일 이내면 평가하기를 선택한 경우이다.
                    try {
                        SharedPreferences mPreferences = getSharedPreferences("config", MODE_PRIVATE);

                        String ratingSetting = mPreferences.getString("PREF_RATING_EVALUATION", "");
                        if (!TextUtils.isEmpty(ratingSetting) && ratingSetting.contains("/")) {
                            String[] values = ratingSetting.split("/");

                            if (values[0].equals("PREF_RATING_EVALUATION")) {
                                String oldDateString = values[2];

                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                                Date oldDate = format.parse(oldDateString);

                                Date currentDate = new Date();

                                long diff = currentDate.getTime() - oldDate.getTime();
                                // Whole days between now and the stored date, truncated by integer
                                // division by 86,400,000 ms; for example, 20 days and 5 hours
                                // gives 20, which is within 30, so the evaluation choice still
                                // suppresses the popup.
                                long day = diff / (24 * 60 * 60 * 1000);

                                if (day <= 30) {
                                    wasEvaluationRating = true;
                                } else {
                                    // A choice older than its window, or an entry under the wrong
                                    // key, is reset through AppSupport so it stops applying.
                                    AppSupport.setRatingEvaluation(MainPage.this, false);
                                }
                            } else {
                                AppSupport.setRatingEvaluation(MainPage.this, false);
                            }
                        }

                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    // 10 일 이내면 나중에하기를 선택한 경우이다.
                    try {
                        SharedPreferences mPreferences = getSharedPreferences("config", MODE_PRIVATE);

                        String ratingSetting = mPreferences.getString("PREF_RATING_NOT_NOW", "");
                        if (!TextUtils.isEmpty(ratingSetting) && ratingSetting.contains("/")) {
                            String[] values = ratingSetting.split("/");

                            if (values[0].equals("PREF_RATING_NOT_NOW")) {
                                String oldDateString = values[2];

                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                                Date oldDate = format.parse(oldDateString);

                                Date currentDate = new Date();

                                long diff = currentDate.getTime() - oldDate.getTime();
                                long day = diff / (24 * 60 * 60 * 1000);

                                // The not-now choice lasts 10 days: a stored date 20 days old
                                // gives day 20, which is over 10, so the entry is reset and this
                                // check no longer blocks the popup.
                                if (day <= 10) {
                                    wasNoEvaluationRatingNow = true;
                                } else {
                                    AppSupport.setRatingNotNow(MainPage.this, false);
                                }
                            } else {
                                AppSupport.setRatingNotNow(MainPage.this, false);
                            }
                        }

                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    // 같은 버전인 경우
                    try {
                        SharedPreferences mPreferences = getSharedPreferences("config", MODE_PRIVATE);

                        String ratingSetting = mPreferences.getString("PREF_RATING_NOT_ALWAYS", "");
                        if (!TextUtils.isEmpty(ratingSetting) && ratingSetting.contains("/")) {
                            String[] values = ratingSetting.split("/");

                            // The not-always choice holds only while the stored version equals the
                            // running app version, so an update brings the popup back.
                            if (values[0].equals("PREF_RATING_NOT_ALWAYS")
                                    && values[1].equals(AppSupport.getAppVersion(MainPage.this))) {
                                wasNoEvaluationRatingAlways = true;
                            } else {
                                AppSupport.setRatingNotAlways(MainPage.this, false);
                            }
                        }

                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    boolean wasChecked = (wasEvaluationRating || wasNoEvaluationRatingNow || wasNoEvaluationRatingAlways);
                    if (wasChecked) {
                        Logger.debug("-- 이미 체크!");

                        Logger.debug("++ wasEvaluationRating: [%d]", wasEvaluationRating);
                        Logger.debug("++ wasNoEvaluationRatingNow: [%d]", wasNoEvaluationRatingNow);
                        Logger.debug("++ wasNoEvaluationRatingAlways: [%d]", wasNoEvaluationRatingAlways);
                    } else {
                        // Dismisses an earlier rating dialog before building a new one, so at most
                        // one is shown.
                        if (null != ratingDialog && ratingDialog.isShowing()) {
                            ratingDialog.dismiss();
                        }

                        AlertDialog dialog = null;

                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainPage.this, 3);
                            // The positive, neutral and negative buttons get the not-always,
                            // not-now and evaluate listeners, each given this activity.
                            builder.setPositiveButton(R.string.pop_btn_rating_not_always, new FixedCode4017Listener(MainPage.this));
                            builder.setNeutralButton(R.string.pop_btn_rating_not_now, new FixedCode4016Listener(MainPage.this));
                            builder.setNegativeButton(R.string.pop_btn_rating_evaluation, new FixedCode4015Listener(MainPage.this));
                            builder.setIcon(R.drawable.icon);
                            builder.setTitle(R.string.pop_title_notice);
                            builder.setMessage(R.string.pop_msg_rating);
                            builder.setCancelable(true);
                            dialog = builder.show();

                        } catch (Exception e) {
                            Logger.error(e);
                        }

                        // Left null if building or showing the dialog threw, so the dismiss check
                        // above skips it next time.
                        ratingDialog = dialog;
                    }
                }
            };

            runOnUiThread(runnable);
        }
    }
}
