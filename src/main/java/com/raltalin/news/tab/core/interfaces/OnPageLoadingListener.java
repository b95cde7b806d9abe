package com.raltalin.news.tab.core.interfaces;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Host 페이지 로딩 상태값을 전달
 * 1. shouldOverrideUrlLoading
 * 2. onPageStarted
 * 3. onPageFinished
 * 4. onLoadResource
 * 5. onReceivedError(int errorCode, String description, String failingUrl)
 * 6. onReceivedSslError(SslErrorHandler handler, SslError error)
 */
public interface OnPageLoadingListener {

	/**
	 * Callbacks take the WebView first, so one listener can serve several views.
	 */
	boolean shouldOverrideUrlLoading(WebView webView, String url);
	void onPageStarted(WebView webView, String url, Bitmap favicon);
	void onPageFinished(WebView webView, String url);
	void onLoadResource(WebView webView, String url);
	void onReceivedError(WebView webView, int errorCode, String description,
			String failingUrl);
	/**
	 * The implementer chooses whether to proceed or cancel through the given handler.
	 */
	void onReceivedSslError(WebView webView, SslErrorHandler handler,
			SslError error);
	
}
