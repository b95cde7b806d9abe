/*
 * A WebView that forwards every scroll change to one optional listener. Only the new and previous
 * vertical offsets are passed on; horizontal offsets are dropped.
 */
package com.raltalin.news.tab.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The main WebView; it reports each vertical scroll to its OnScrollChangedListener.
 */
public class InnerWebView extends WebView {
    private OnScrollChangedListener onScrollChangedListener;

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held: a second call replaces the first, and null stops the reports.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass call runs first, so WebView's own scroll handling is done before the
        // listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged2(t, oldt);
        }
    }
}
