/*
 * Callback receiving a WebView's old and new scale when its zoom changes.
 */
package com.raltalin.news.tab.core.interfaces;

import android.webkit.WebView;

public interface OnWebViewScaleChangedListener {

	void onWebViewScaleChanged(WebView webView, float oldScale, float newScale);
}
