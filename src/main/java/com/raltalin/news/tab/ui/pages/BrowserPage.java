/*
 * Shows a URL passed in the launching intent inside a WebView screen with a title bar and a
 * progress bar, and closes itself when navigation reaches a path under /news/. onCreate inflates
 * the layout, gives the views to the inherited initWebView with this activity as the listener
 * arguments, reads the URL and title extras, and then starts loading. The WebView callbacks then
 * drive the progress bar: they reset it on start, fill it on finish, and hide it on errors. The
 * inherited webView field is used both to stop article loads and to save and restore history
 * across recreation.
 */
package com.raltalin.news.tab.ui.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.browser.NewsWebActivity;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.interfaces.OnPageLoadingListener;
import com.raltalin.news.tab.core.interfaces.OnProgessChangedListener;

import logging.Logger;
import util.DisplayUtil;


@SuppressLint("SetJavaScriptEnabled")
public class BrowserPage extends NewsWebActivity implements OnPageLoadingListener, OnProgessChangedListener, View.OnClickListener  {

    /*
     * WebView setting item
     */
    public WebView pageWebView = null;
    public RelativeLayout pageRootLayout = null;
    public LinearLayout videoLayout = null;

    /*
     * Title
     */
    public ImageView rightButton = null;
    public TextView titleView = null;
    public ProgressBar progressBar = null;
    public String shareUrl = "";
    public String shareTitle = "";
    /**
     * Set from DisplayUtil.getScreenMode in onCreate; onProgressChanged moves the bar only when
     * this is above zero, while the start, finish and error callbacks show, fill or hide it
     * regardless.
     */
    public int progressEnabled = 0x00;



    /*
     * Progress
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
        // Hides and empties the bar so a failed load does not leave a partial bar on screen.
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        Logger.debug(">> onProgressChanged() process:"+newProgress);
        if(progressEnabled > 0x00 && progressBar != null){
            progressBar.setProgress(newProgress);
        }
    }


    /*
     * Page started
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {

        // A null url returns before Uri.parse, so the bar is neither reset nor shown.
        if (url == null) {
            return;
        }

        if(progressBar != null){
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Article pages are not shown here; close the browser instead
        String urlPath = Uri.parse(url).getPath();
        if (urlPath != null && urlPath.startsWith("/news/")) {
            // Stops the inherited webView field, not pageWebView, then closes this screen so the
            // article page never renders here.
            webView.stopLoading();
            this.finish();
            return;
        }

    }
    @Override
    public final void onPageFinished(WebView view, String url) {

        if(progressBar != null){
            progressBar.setProgress(100);
            // A Handler created here posts to the UI thread's looper, so the bar stays full for
            // 500 ms before it is hidden.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 500);
        }

    }

    @Override
    public final void onLoadResource(WebView view, String url) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        return false;
    }


    @Override
    public void onClick(View v) {
        // The top-right button closes the screen, and calling overridePendingTransition right
        // after finish makes the screen leave with a slide-out-to-bottom animation.
        if(v.getId()==R.id.share_top_right){
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
            return;
        }

    }


    /*
     * WebView life-cycle
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(">> onCreate()");

        /*
         * WebView
         */
        setContentView(R.layout.page_browser);
        this.rightButton = (ImageView)findViewById(R.id.share_top_right);
        this.titleView = (TextView)findViewById(R.id.share_title);

        this.pageRootLayout = (RelativeLayout)findViewById(R.id.BROWER_PAGE_RL_ROOT);
        this.pageWebView = (WebView)findViewById(R.id.BROWER_PAGE_WV_MAIN);
        this.videoLayout = (LinearLayout)findViewById(R.id.BROWER_PAGE_RL_VIDEO);
        this.progressBar = (ProgressBar)findViewById(R.id.BROWER_PAGE_PB_PROGRESS);

        // Must run after every findViewById above, since it receives the WebView and both layouts.
        initWebView(pageWebView,pageRootLayout,videoLayout,this,this);
        this.progressEnabled = DisplayUtil.getScreenMode(this);


        rightButton.setOnClickListener(this);

        Intent intent = getIntent();
        // The intent must carry extras that include EXTRA_SHARE_TITLE, because shareTitle.equals
        // is called on that value.
        shareUrl = intent.getExtras().getString("EXTRA_SHARE_URL");
        shareTitle= intent.getExtras().getString("EXTRA_SHARE_TITLE");
        // An empty title keeps whatever text the layout gives share_title.
        if(!shareTitle.equals(""))
            titleView.setText(shareTitle);

        /*
         * Load
         */
        loadUrlWithNetworkCheck(shareUrl);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved WebView history back after the activity's own state is restored.
        if(webView!=null)
            webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the same bundle that onRestoreInstanceState later reads.
        if(webView!=null)
            webView.saveState(outState);
    }





}
