/*
 * Decides, for each URL the WebView is about to load, whether the app handles it or the WebView
 * loads it, and forwards page events to an optional listener. shouldOverrideUrlLoading turns
 * intent: and custom-scheme URLs into Intents with getUriScheme. It launches them through one of
 * the two runUriScheme methods, chosen by SDK level, which rely on isInstalledPackage,
 * installPackage and showInternalBrowser2. It then tries WebIntentHelper's policy and a set of
 * app-specific URL rules. Only URLs that none of these claim reach pageListener and load in the
 * WebView.
 */
package app.browser;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.interfaces.OnPageLoadingListener;
import com.raltalin.news.tab.core.interfaces.OnWebViewScaleChangedListener;
import com.raltalin.news.tab.core.network.CORE_Network;
import com.raltalin.news.tab.ui.pages.ReportPage;
import com.raltalin.news.tab.ui.webkit.WebIntentHelper;

import java.util.List;
import java.util.Set;

import logging.Logger;
import settings.SettingDialog;
import util.AppVersion;

public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Activity used for every launch, package lookup and dialog; the runUriScheme methods skip all
     * launching when it is null.
     */
    public NewsWebActivity host = null;
    /**
     * Optional receiver of page start, finish, error and SSL events, and of URLs left to the
     * WebView.
     */
    public OnPageLoadingListener pageListener = null;
    public OnWebViewScaleChangedListener scaleListener =null;

    public BrowserWebViewClient(NewsWebActivity host) {
        this.host = host;
    }

    public static Intent getUriScheme(String url) {
        Logger.debug(">> getUriScheme()");
        Logger.debug("++ url: [%s]", url);

        boolean http = url.startsWith("http");
        if (http) {
            Logger.debug("-- 'http' Scheme !!");
        } else {
            /**
             * intent:// 또는 커스텀 Uri 스키마 프로토콜 방식 판단
             * 일반 intent 방식 : Intent.parseUri()
             * 커스텀 uri 방식 : Uri.parse()
             */
            Logger.debug("-- 'Uri' Scheme !!");

            if (url.contains("#Intent")) {
                if (url.startsWith("intent:")) {
                    Logger.debug("-- Normal Uri Scheme!!");
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // The BROWSABLE category and the cleared component and selector limit
                            // the Intent to browsable activities, not a component named in the
                            // URL.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            return intent;
                        }
                    } catch (Exception e) {
                        // A malformed intent: URI is logged and the method falls through to return
                        // null.
                        Logger.error(e);
                    }
                }
            } else {
                /*Custom Uri Scheme 방식  EX) ispmobile, bankpay 등등*/
                Logger.debug("-- Custom Uri Scheme!!");
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        String scheme = intent.getScheme();
                        Logger.debug("++ scheme = [%s]", scheme);
                        // A URL with no scheme, such as a bare path, gives null and is left to the
                        // later policies.
                        if (scheme != null && scheme.length() > 0) {
                            Logger.debug("-- Custom Uri Scheme ==> Exgist!!");
                            return intent;
                        } else {
                            Logger.debug("-- Custom Uri Scheme ==> Not Exgist!!");
                        }
                    }
                } catch (Exception e) {
                    // TODO: Exception 오류 예외처리 필요.
                    Logger.debug("-- Custom Intent Scheme Exception!!");
                }
            }
        }
        return null;
    }

    /**
     * Scans every installed package's name for intent.getPackage(); returns false for an empty
     * package, a null host or any exception.
     */
    public boolean isInstalledPackage(Intent intent) {
        Logger.debug(">> isInstalledPackage()");
        Logger.debug("++ intent: [%s]", intent.toString());

        String handlePkg = null;

        // check package
        handlePkg = intent.getPackage();

        try {
            if (!TextUtils.isEmpty(handlePkg) && host != null) {
                final List<PackageInfo> packagesList = host.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
                if (null != packagesList) {
                    for (PackageInfo pkgInfo : packagesList) {
                        if (pkgInfo != null) {
                            if (pkgInfo.packageName != null) {
                                if (pkgInfo.packageName.equals(handlePkg)) {
                                    Logger.debug("++ pkg: [%s]", handlePkg);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public void installPackage(String pkg) {

        Logger.info(">> installPackage");
        Logger.debug("++ pkg: [%s]", pkg);

        try {
            Uri storeUri = Uri.parse("market://details?id=" + pkg);
            if (storeUri == null){
                return;
            }

            Intent storeIntent = new Intent(android.content.Intent.ACTION_VIEW, storeUri);
            if (host == null) {
                return;
            }

            try {
                Logger.debug("++ go to market.");
                host.startActivity(storeIntent);
            } catch (Exception e1) {
                Logger.error(e1);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Uses the first matching rule. A scheme starting with "browser" opens the stripped URL
     * externally. A named package is started if installed, else its market page opens. A "market"
     * scheme is started directly, and anything else is started with exceptions swallowed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void runUriScheme_AboveKitkat(Intent intent, String currUrl) {
        Logger.debug(">> runUriScheme_AboveKitkat()");
        Logger.debug("++ intent: [%s]", intent);

        // Only pkg and scheme drive the branches below; the other values are read for logging.
        String pkg = null;
        String action = null;
        Set<String> category = null;
        ComponentName componentName = null;
        String scheme = null;

        pkg = intent.getPackage();
        action = intent.getAction();
        category = intent.getCategories();
        componentName = intent.getComponent();
        scheme = intent.getScheme();//커스텀 Uri스키마 프로토콜 판단

        Logger.debug("++ pkg: [%s]", pkg);
        Logger.debug("++ act: [%s]", action);

        if (category != null) {
            for (Object obj: category) {
                Logger.debug("++ cat: [%s]", obj);
            }
        }

        Logger.debug("++ componentName: [%s]", componentName);
        Logger.debug("++ scheme: [%s]", scheme);

        if (host != null) {
            if (scheme != null && scheme.startsWith("browser")) {
                Logger.debug("-- Browser!!!");
                showInternalBrowser2(intent.getDataString());
            } else if (pkg != null && pkg.length() > 0) {
                boolean isInstalled = isInstalledPackage(intent);
                Logger.debug("++ isInstalled: [%d]", isInstalled);

                if (!isInstalled) {
                    installPackage(pkg);
                } else {
                    host.startActivity(intent);
                }
            } else if(scheme != null && scheme.equals("market")){
                Logger.debug("-- scheme market !!!");
                host.startActivity(intent);
            } else {
                Logger.debug("-- scheme else !!!");
                try {
                    host.startActivity(intent);
                } catch (Exception e) {
                    Logger.debug("-- Exception !!!");
                }
            }
        }
    }


    /**
     * Same rules as runUriScheme_AboveKitkat, but it returns false only when the final fallback
     * launch throws and the scheme is not "ispmobile". That lets shouldOverrideUrlLoading carry on
     * with its other policies; every other path, including a null host, returns true.
     */
    public boolean runUriScheme_UnderKitkat(Intent intent, String currUrl) {
        Logger.debug(">> runUriScheme_UnderKitkat()");
        Logger.debug("++ intent: [%s]", intent);

        String pkg = null;
        String action = null;
        Set<String> category = null;
        ComponentName componentName = null;
        String scheme = null;
        Uri uri = null;

        pkg = intent.getPackage();
        action = intent.getAction();
        category = intent.getCategories();
        componentName = intent.getComponent();
        scheme = intent.getScheme();
        uri = intent.getData();

        Logger.debug("++ pkg: [%s]", pkg);
        Logger.debug("++ act: [%s]", action);

        if (category != null) {
            for (Object obj: category) {
                Logger.debug("++ cat: [%s]", obj);
            }
        }

        Logger.debug("++ componentName: [%s]", componentName);
        Logger.debug("++ scheme: [%s]", scheme);
        Logger.debug("++ getUri: [%s]", uri);

        if (host != null) {
            if (scheme != null && scheme.startsWith("browser")) {
                Logger.debug("-- Browser!!!");
                showInternalBrowser2(intent.getDataString());
            } else if (pkg != null && pkg.length() > 0) {
                boolean isInstalled = isInstalledPackage(intent);
                Logger.debug("++ isInstalled: [%d]", isInstalled);

                if (!isInstalled) {
                    installPackage(pkg);
                } else {
                    host.startActivity(intent);
                }
            } else if(scheme != null && scheme.equals("market")){
                Logger.debug("-- scheme market !!!");
                host.startActivity(intent);
            } else {
                Logger.debug("-- scheme else !!!");
                try {
                    host.startActivity(intent);
                } catch (Exception e) {
                    Logger.debug("-- Exception !!!");
                    // An ispmobile URL counts as consumed even when no app accepted it, so the
                    // WebView never loads it.
                    if("ispmobile".equals(scheme)){
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens the stripped URL with ACTION_VIEW, so whatever activity handles it receives it; host
     * must be non-null, which both callers check.
     */
    public void showInternalBrowser2(String strUrl) {
        Logger.debug(">> showInternalBrowser()");
        Logger.debug("++ strUrl: [%s]", strUrl);

        // The scheme and its colons are cut off, as in "browser::http://..." or "browser:http://...".
        String strBrowserUrl = strUrl.replaceFirst("^browser::?", "");

        Logger.debug("++ strBrowserUrl: [%s]", strBrowserUrl);

        Intent webintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strBrowserUrl));
        host.startActivity(webintent);
    }

    /**
     * Flushes cookies through CookieSyncManager before telling the listener, then re-lays out the
     * view.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.info("onPageFinished url=" + url);
        Logger.info("view.url=" + view.getUrl());

        super.onPageFinished(view, url);

        CookieSyncManager.getInstance().sync();
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
        view.requestLayout();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Logger.info("onPageStarted..url="+url);
        super.onPageStarted(view, url, bitmap);
        if (this.pageListener != null) {
            this.pageListener.onPageStarted(view, url, bitmap);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        Logger.warn("onReceivedError url=" + url);
        if (this.pageListener != null) {
            this.pageListener.onReceivedError(view, errorCode, description, url);
        }

        super.onReceivedError(view, errorCode, description, url);
    }

    /**
     * The superclass is not called, so whether the handler proceeds or cancels rests with the
     * listener alone.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (this.pageListener != null)
            this.pageListener.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        Logger.debug("onScaleChanged old=" + oldScale + ", newScale=" + newScale);
        super.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * Returns true, keeping the URL out of the WebView, in these cases: when offline (after an
     * alert), when url is null, when an Intent launch took it, or when WebIntentHelper or a rule
     * below claims it. On KitKat and above an Intent URL is always consumed; older versions fall
     * through when runUriScheme_UnderKitkat returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(">> shouldOverrideUrlLoading()");
        Logger.debug("++ _url: [%s]", url);

        NewsWebActivity activity = this.host;

        if (!CORE_Network.isNetworkEnabled(activity)) {
            activity.showAlertDialog(R.string.pop_msg_network_tmp_fail, 0, true);
            return true;
        }

        if (url == null) {
            return true;
        }

        try {
            Intent intent = getUriScheme(url);
            if (intent != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    Logger.debug("-- Above KITKAT!!! ");
                    runUriScheme_AboveKitkat(intent, url);
                    return true;
                }
                else {
                    Logger.debug("-- Under KITKAT!!! ");
                    boolean result = runUriScheme_UnderKitkat(intent, url);
                    if (result) {
                        return true;
                    }
                }
            }
            Logger.debug("-- Continue !!!!! ");

            if (url.startsWith("intent:") && !url.startsWith("intent://")) {
                url = url.substring("intent:".length());
            }

            if (WebIntentHelper.findIntentPolicy(activity, url)) {
                Logger.debug("-- WebIntentHelper 정책!");
                return true;
            }

            // helper 로 처리 안되는 url - 자체 스킴, 애플리케이션 실행, 마켓 이동
            Logger.debug(">> findMobilePolicy() url=" + url);
            // Starts as true so every launching branch consumes the URL, and only the fallthrough
            // branch clears it. An empty url skips all rules and is therefore consumed.
            boolean isPolicyUrl = true;
            if (url != null && !"".equals(url)) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String path = uri.getPath();
                String urlHost = uri.getHost();
                Logger.info("# scheme=" + scheme);
                Logger.info("# path=" + path);
                Logger.info("# host=" + urlHost);

                String urlPath = "";
                if (path != null) {
                    urlPath = path;
                }

                // Opens the messenger app if installed, otherwise an alternate store listing,
                // otherwise the market page; failures are printed and the URL is still consumed.
                if (url.startsWith("kakaolink://sendurl")) {
                    try {
                        if (AppVersion.isPackageInstalled(activity, "com.kakao.talk")) {
                            activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
                        } else if (AppVersion.isPackageInstalled(activity, "com.skt.skaf.A000Z00040")) {
                            AppVersion.openTStore(activity, "0000207200");
                        } else {
                            AppVersion.openMarket(activity, "com.kakao.talk");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.warn("return true");
                } else if (!url.startsWith("market://") && !url.startsWith("http://www/vendor.example")) {
                    if (urlPath.startsWith("/news/smart-report/")) {
                        activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
                        Logger.warn("return true");
                    } else if (uri.getHost().toLowerCase().startsWith("native_report")) {
                        activity.startActivity(new Intent(activity, ReportPage.class));
                    } else if (uri.getHost().toLowerCase().startsWith("native_setting")) {
                        new SettingDialog(activity).show();
                    } else if (urlPath.startsWith("/news/inform.do")) {
                        activity.startActivity(new Intent(activity, ReportPage.class));
                    } else if (!uri.getPath().contains("/open/write.do")
                            || Integer.parseInt(Build.VERSION.SDK) < 19) {
                        isPolicyUrl = false;
                    } else {
                        activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else {
                    activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
                    Logger.warn("return true");
                }
            }

            if (isPolicyUrl) {
                Logger.debug("-- MobilePolicy 정책!");
                return true;
            }

            // The listener only learns of URLs the WebView will load; its return value is ignored.
            if (null != this.pageListener) {
                this.pageListener.shouldOverrideUrlLoading(view, url);
            }
        } catch (Exception e) {
            // Any exception from parsing or launching ends in false, so the WebView loads the URL.
            Logger.error(e);
        }
        return false;
    }
}
