/*
 * Routes WebView navigation and page events for an AbsBrowserPage. shouldOverrideUrlLoading first
 * blocks every link while the device is offline. Otherwise it asks getUriScheme to turn non-http
 * links into an Intent, which runUriScheme_AboveKitkat or runUriScheme_UnderKitkat send to the
 * internal-browser path, a store page or another app. A link that is not consumed there goes, in
 * order, through WebIntentHelper, SBSMobilePolicy and the optional OnPageLoadingListener, and the
 * WebView loads it only when none of them claims it. Page start, finish, error, SSL and zoom
 * events are forwarded to the listeners from the two setters, either of which may be null.
 */
package com.raltalin.news.tab.ui.webkit;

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

import java.util.List;
import java.util.Set;

import logging.Logger;
import com.raltalin.news.tab.core.network.CORE_Network;

/**
 * One instance serves one page. Its only shared state is the page reference, the two optional
 * listeners and the public flags.
 */
public class CommonWebViewClient extends WebViewClient {

    /**
     * Set once by the constructor. Used as the Context for the network check, the popup,
     * PackageManager lookups and every startActivity call.
     */
    AbsBrowserPage m_Page                       = null;
    /**
     * Optional; while null, page events and the final override check are not forwarded.
     */
    OnPageLoadingListener				m_BrowseListener = null;
	/**
	 * Optional receiver of zoom changes; only onScaleChanged reads it.
	 */
	OnWebViewScaleChangedListener		m_ScaleChangedListener = null;
    CommonChromeClientFileChooser mAppFileUploader;
    public boolean mDebugScript = false;


	public CommonWebViewClient(AbsBrowserPage _page) {
		super();

		m_Page = _page;

	}

	final String SCHEME_BROWSER = "browser::";
	/**
	 * Compared with startsWith against the Intent's scheme, so any scheme beginning with these
	 * letters takes the internal-browser path.
	 */
	final String SCHEME_BROWSER_FROM_INTENT = "browser";
    final String SCHEME_INTENT = "intent:";
    /**
     * A prefix test, so it also matches https and any scheme that starts with these four letters.
     */
    final String SCHEME_HTTP = "http";
    final String SCHEME_MARKET = "market";
    final String SCHEME_ISPMOBILE = "ispmobile";
    /**
     * Marks an intent: URL that must be parsed with Intent.parseUri; intent: links without it are
     * treated as wrapped plain links.
     */
    final String INTENT_FLAG = "#Intent";
    public boolean mIsCustomScheme = false;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String _url)
    {
        Logger.info(">> shouldOverrideUrlLoading()");
        Logger.info("++ _url: [%s]", _url);

        /* 네트워크 여부 체크 */
        if(!CORE_Network.isNetworkEnabled(m_Page)) {
            // While offline, every navigation is cancelled, plain http links included, and nothing
            // below runs.
            m_Page.showSimplePopup(m_Page, R.string.str_confirm_title, R.string.pop_msg_network_tmp_fail, 0, true);
            return true;
        }

        // Stays true only when _url is null, so a null URL is blocked too.
        boolean retVal = true;



        if(_url != null)
        {

            String url = _url;

            try{

                //---------------------------------------------------------------------------------------------------
                // Custom Intent Scheme Police(Start)
                //---------------------------------------------------------------------------------------------------
                Intent scheme_intent = getUriScheme(url);

                // A non-null Intent means an intent: URL carrying '#Intent' or a custom scheme;
                // http links and wrapped plain links give null and go on to the policies.
                if(scheme_intent != null){

                    // KITKAT !!!
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        Logger.info("-- Above KITKAT!!! ");
                        // From KitKat the URL always counts as consumed. If startActivity throws
                        // in one of the unguarded branches, the exception reaches the catch below
                        // and the method returns false instead.
                        runUriScheme_AboveKitkat(scheme_intent, url);
                        return true;
                    }
                    // UNDER KITKAT !!!
                    else
                    {
                        Logger.info("-- Under KITKAT!!! ");

                        // On older versions the link reaches the policy chain only when the final
                        // startActivity failed for a scheme other than ispmobile.
                        boolean bResult = runUriScheme_UnderKitkat(scheme_intent, url);
                        if(bResult == true){
                            return true;
                        }

                    }

                }
                //--------------------------------------------



                //---------------------------------------------------------------------------------------------------
                // Custom Intent Scheme Police (END)
                //---------------------------------------------------------------------------------------------------
                Logger.info("-- Continue !!!!! ");

                // 일반 링크를 intent: 로 감싸서 보내는 경우 intent: 접두사 제거
                if(url.startsWith(SCHEME_INTENT) && !url.startsWith(SCHEME_INTENT+"//")) {
                    url = url.substring(SCHEME_INTENT.length());
                }



                // The policies get the unwrapped url, while the listener below still gets the
                // original _url.
                if(WebIntentHelper.findIntentPolicy(m_Page, url)) {
                    Logger.info("-- WebIntentHelper 정책!");
                    return true;
                }

                if(SBSMobilePolicy.findSBSMobilePolicy(m_Page, url)) {
                    Logger.info("-- SBSMobilePolicy 정책!");
                    return true;
                }


                if(m_BrowseListener!=null && m_BrowseListener.shouldOverrideUrlLoading(view, _url)) {
                    Logger.info("-- 브라우저 리스너!");
                    return true;
                }

            }catch(Exception e) {
                // Any exception from the dispatch helpers or the policies is only logged. Control
                // then drops to the lines below, so the WebView loads the URL.
                Logger.error(e);
            }


            mIsCustomScheme = false;
            retVal = false;
        }

        return retVal;
    }






    /**
     * Replaces any earlier listener; null turns forwarding off.
     */
    public void setBrowseEventListener(OnPageLoadingListener l)
    {
        m_BrowseListener = l;
    }


    @Override
    public void onPageFinished(WebView view, String url)
    {
        Logger.debug("onPageFinished url=" + url);
        Logger.debug("view.url=" + view.getUrl());
        super.onPageFinished(view, url);
        // Writes cookies set during the load to storage before the listener reacts to the finished
        // page.
        android.webkit.CookieSyncManager.getInstance().sync();

        if(m_BrowseListener!=null) {
            m_BrowseListener.onPageFinished(view, url);
        }
        view.requestLayout();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        Logger.debug("onPageStarted..url="+url);
        super.onPageStarted(view, url, favicon);
        if(m_BrowseListener!=null) {
            m_BrowseListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.error("onReceivedError url=" + failingUrl);
        // The listener hears about the error before the default handling runs.
        if(m_BrowseListener!=null) {
            // handled the Error
            m_BrowseListener.onReceivedError(view, errorCode, description, failingUrl);

        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error ) {

        if(m_BrowseListener!=null) {
            // The listener gets the error and its handler first, and super always runs afterwards.
            m_BrowseListener.onReceivedSslError( view, handler, error );
        }
        // Cancel loading on SSL certificate errors
        super.onReceivedSslError( view, handler, error );
    }

    /**
     * Sets the on scale changed listener.
     *
     * @param l			the new on scale changed listener
     */
    public void setOnScaleChangedListener(OnWebViewScaleChangedListener l)
	{
		m_ScaleChangedListener = l;

	}
	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onScaleChanged(android.webkit.WebView, float, float)
	 */
	@Override
	public void onScaleChanged(WebView view, float oldScale,
			float newScale) {


		Logger.info("onScaleChanged old="+oldScale+", newScale="+newScale);

		if(m_ScaleChangedListener!=null) {
			m_ScaleChangedListener.onWebViewScaleChanged(view, oldScale, newScale);
		}

		super.onScaleChanged(view, oldScale, newScale);
	}

    //-----------------------------------------------------------------------------------------------




    private Intent getUriScheme(String url){

        Logger.info(">> getUriScheme()");
        Logger.info("++ url: [%s]", url);

        Intent retVal = null;

        // 'http(s)' Scheme 이거나 intent: 로 감싼 일반 링크인 경우, 기타 처리가 필요하므로 NULL 로 return 함 ==> shouldOverrideUrlLoading 에서 Continue 처리 됨 !!!
        if(url.startsWith(SCHEME_HTTP) || (url.startsWith(SCHEME_INTENT) && !url.startsWith(SCHEME_INTENT+"//") && !url.contains(INTENT_FLAG)))
        {
            Logger.info("-- 'http' Scheme !!");
            retVal = null;
        }
        // Uri Scheme
        else
        {
            Logger.info("-- 'Uri' Scheme !!");

            // intent Scheme ?
            if(url.contains(INTENT_FLAG)){

                // Start 는 Intent 로 !!!
                if(url.startsWith(SCHEME_INTENT))
                {
                    Logger.info("-- Normal Uri Scheme!!");

                    try{
                        // parseUri can take a component and selector from the URI. Both are
                        // cleared so that only action, data, categories and package pick the
                        // activity. BROWSABLE limits the match to activities that accept links
                        // from a browser, and setSelector needs API 15, hence the version check.
                        retVal = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        retVal.addCategory(Intent.CATEGORY_BROWSABLE);
                        retVal.setComponent(null);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                        {
                            retVal.setSelector(null);
                        }
                    }catch(Exception e){
                        // A malformed intent URI leaves retVal null, so the link moves on to the
                        // policy chain.
                        Logger.error(e);
                    }
                }
            }
            // Using Uri Scheme ?
            else
            {
                Logger.info("-- Custom Uri Scheme!!");

                // scheme intent 로 !!!
                try{

                    Uri data = Uri.parse(url);

                    if(data != null)
                    {
                        // An Intent built this way has no package, so the dispatch helpers handle
                        // it by scheme only.
                        retVal = new Intent(Intent.ACTION_VIEW, data);
                        String scheme = retVal.getScheme();
                        Logger.info("++ scheme = [%s]", scheme);

                        // Text with no scheme, such as 'page.html', gives a null scheme, so the
                        // URL is passed on.
                        if(scheme != null && scheme.length() > 0)
                        {
                            Logger.info("-- Custom Uri Scheme ==> Exgist!!");

                        }else{
                            Logger.info("-- Custom Uri Scheme ==> Not Exgist!!");
                            retVal = null;
                        }
                    }
                }catch(Exception ex){
                    // Custom Scheme 이지만 정상 처리 가능 한 경우, 그냥 통과 ( 예: kakaolink://sendurl )
                    retVal = null;

                    Logger.info("-- Custom Intent Scheme Exception!!");
                }
            }
        }

        return retVal;
    }

    /**
     * Dispatches in a fixed order: internal-browser scheme, explicit package, market scheme, then
     * anything else. Example: an intent URI with package=com.example.app opens the store page when
     * that package is not installed.
     */
    private void runUriScheme_AboveKitkat(Intent scheme_intent, String url){

        Logger.info(">> runUriScheme_AboveKitkat()");
        Logger.info("++ intent: [%s]", scheme_intent);

        if (scheme_intent != null)
        {
            String pkg = scheme_intent.getPackage();
            String act = scheme_intent.getAction();
            Set<String> set_cat = scheme_intent.getCategories();
            ComponentName componentName = scheme_intent.getComponent();

            String scheme = scheme_intent.getScheme();

            Logger.info("++ pkg: [%s]", pkg);
            Logger.info("++ act: [%s]", act);

            if(set_cat != null)
            {
                for(String cat : set_cat)
                {
                    Logger.info("++ cat: [%s]", cat);
                }
            }

            Logger.info("++ componentName: [%s]", componentName);
            Logger.info("++ scheme: [%s]", scheme);


            if(m_Page != null)
            {
                // Browser
                if(scheme != null && scheme.startsWith(SCHEME_BROWSER_FROM_INTENT))
                {
                    Logger.info("-- Browser!!!");
                    showInternalBrowser(scheme_intent.getDataString());
                }
                else if (pkg != null && pkg.length() > 0)
                {
                    boolean isInstalled = isInstalledPackage(scheme_intent);
                    Logger.info("++ isInstalled: [%d]", isInstalled);

                    if(isInstalled == false)
                    {
                        installPackage(pkg);
                    }
                    else
                    {
                        // Only the last branch catches a failed startActivity; exceptions from the
                        // branches above propagate to shouldOverrideUrlLoading.
                        m_Page.startActivity(scheme_intent);
                    }
                }
                else if(scheme != null && scheme.equals(SCHEME_MARKET))
                {
                    Logger.info("-- scheme market !!!");

                    m_Page.startActivity(scheme_intent);

                }
                // 그 외 Scheme
                else
                {
                    Logger.info("-- scheme else !!!");
                    try{

                        // No app for the scheme: the failure is logged, and the URL still counts
                        // as consumed.
                        m_Page.startActivity(scheme_intent);
                    }catch (Exception e){
                        Logger.info("-- Exception !!!");
                    }

                }
            }
        }
    }


    /**
     * Same dispatch as runUriScheme_AboveKitkat, but the result tells the caller whether the URL
     * was consumed. It returns false only when the final startActivity throws and the scheme is
     * not ispmobile.
     */
    private boolean runUriScheme_UnderKitkat(Intent scheme_intent, String strUrl){

        Logger.info(">> runUriScheme_UnderKitkat()");
        Logger.info("++ intent: [%s]", scheme_intent);

        if (scheme_intent != null)
        {
            String pkg = scheme_intent.getPackage();
            String act = scheme_intent.getAction();
            Set<String> set_cat = scheme_intent.getCategories();
            ComponentName componentName = scheme_intent.getComponent();

            String scheme = scheme_intent.getScheme();
            Uri getUri = scheme_intent.getData();

            Logger.info("++ pkg: [%s]", pkg);
            Logger.info("++ act: [%s]", act);

            if(set_cat != null)
            {
                for(String cat : set_cat)
                {
                    Logger.info("++ cat: [%s]", cat);
                }
            }

            Logger.info("++ componentName: [%s]", componentName);
            Logger.info("++ scheme: [%s]", scheme);
            Logger.info("++ getUri: [%s]", getUri);


            if(m_Page != null)
            {
                // Browser
                if(scheme != null && scheme.startsWith(SCHEME_BROWSER_FROM_INTENT))
                {
                    Logger.info("-- Browser!!!");
                    showInternalBrowser(scheme_intent.getDataString());
                }
                else if (pkg != null && pkg.length() > 0)
                {
                    boolean isInstalled = isInstalledPackage(scheme_intent);
                    Logger.info("++ isInstalled: [%d]", isInstalled);

                    if(isInstalled == false)
                    {
                        installPackage(pkg);
                    }
                    else
                    {
                        m_Page.startActivity(scheme_intent);
                    }
                }
                else if(scheme != null && scheme.equals(SCHEME_MARKET))
                {
                    Logger.info("-- scheme market !!!");

                    m_Page.startActivity(scheme_intent);

                }
                // ispmobile:// 상위에서 처리안함 밑으로 return 처리를 위해 예외처리
                else
                {
                    Logger.info("-- scheme else !!!");
                    try{
                        m_Page.startActivity(scheme_intent);
                    }catch (Exception e){
                        Logger.info("-- Exception !!!");
                        return SCHEME_ISPMOBILE.equals(scheme);
                    }

                }
            }
        }

        // Also true when m_Page is null, so the URL is blocked without starting anything.
        return true;

    }


    private void showInternalBrowser(String strUrl){

        Logger.info(">> showInternalBrowser()");
        Logger.info("++ strUrl: [%s]", strUrl);

        // The scheme and its colons are cut off, as in "browser::http://..." or "browser:http://...".
        String strBrowserUrl = strUrl.replaceFirst("^" + SCHEME_BROWSER_FROM_INTENT + "::?", "");
        Logger.info("++ strBrowserUrl: [%s]", strBrowserUrl);

        // Sent as ACTION_VIEW, so the system chooses which app shows the stripped URL.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(strBrowserUrl));
        m_Page.startActivity(viewIntent);
    }


    private void installPackage(String pkg){

        Logger.debug(">> installPackage");
        Logger.info("++ pkg: [%s]", pkg);

        try{
            String url_market = "market://details?id=" + pkg;
            Uri uri = Uri.parse(url_market);

            if(uri != null)
            {
                Intent intent_market = new Intent(Intent.ACTION_VIEW, uri);

                if(intent_market != null && m_Page != null)
                {
                    Logger.info("++ go to market.");
                    m_Page.startActivity(intent_market);
                }
            }
        }catch(Exception e){
            // A failure to open the store is only logged; the caller still treats the URL as
            // consumed.
            Logger.error(e);
        }
    }


    private boolean isInstalledPackage(Intent intent){   // package name을 체크해서 설치여부 확인

        boolean retVal = false;

        Logger.info(">> isInstalledPackage()");

        if (intent != null)
        {
            Logger.info("++ intent: [%s]", intent.toString());

            String pkg = intent.getPackage();

            try{
                // An empty package or a missing page gives false without any lookup.
                if(TextUtils.isEmpty(pkg)==false && m_Page!=null){

                    // Scans every installed package for an exact name match and returns true at
                    // the first one.
                    List<PackageInfo> list_info = m_Page.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

                    if(list_info!=null){

                        for(PackageInfo info : list_info){

                            if(info!=null && info.packageName!=null && info.packageName.equals(pkg)){
                                Logger.info("++ pkg: [%s]", pkg);
                                return true;
                            }
                        }
                    }
                }
            }catch(Exception e){
                // Any PackageManager failure counts as not installed, so the caller opens the
                // store page.
                Logger.error(e);
            }
        }

        return retVal;
    }



}
