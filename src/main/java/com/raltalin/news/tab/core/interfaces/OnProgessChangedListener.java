/*
 * Callback receiving a WebView's loading progress each time it changes.
 */
package com.raltalin.news.tab.core.interfaces;

import android.webkit.WebView;

public interface OnProgessChangedListener {

	void onProgressChanged(WebView webView, int progress);
	
}
