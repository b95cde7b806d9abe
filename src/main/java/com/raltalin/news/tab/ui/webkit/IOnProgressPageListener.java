/*
 * Callback contract for the start, finish and load progress of a page in a WebView.
 */
package com.raltalin.news.tab.ui.webkit;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface IOnProgressPageListener {

	public abstract void onPageStarted(WebView view, String url,
			Bitmap favicon);

	public abstract void onPageFinished(WebView view, String url);
	
    public abstract void onProgressChanged(WebView view, int newProgress);

	
}
