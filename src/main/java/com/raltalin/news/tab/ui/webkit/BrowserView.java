/*
 * Wraps a supplied WebView in the view_browser layout with a title bar, a close button and a
 * progress bar, and updates them from PageCallback page events. The hosting Context decides how
 * the view closes: a NewsWebActivity is asked to close the tab or finish, and otherwise the
 * AbsBrowserPage host is asked to close the window for this WebView. finish tears the WebView
 * down, after which getUrl returns null and canGoBack returns false.
 */
package com.raltalin.news.tab.ui.webkit;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.browser.NewsWebActivity;
import app.browser.PageCallback;

import com.raltalin.news.tab.R;

import logging.Logger;

public class BrowserView extends RelativeLayout implements View.OnClickListener, PageCallback {
  public NewsWebActivity closeListener = null;
  // the older browser screen hosts child windows too
  public AbsBrowserPage page = null;

  public WebView webView = null;
  public TextView titleView = null;
  public LinearLayout closeButton = null;
  public ProgressBar progressBar = null;
  public RelativeLayout contentContainer = null;

  public BrowserView(Context context, WebView wv) {
    super(context);

    // Both fields come from the same Context; onClick uses closeListener when it is set and falls
    // back to page otherwise.
    closeListener = context instanceof NewsWebActivity ? (NewsWebActivity) context : null;
    page = context instanceof AbsBrowserPage ? (AbsBrowserPage) context : null;
	  webView = wv;

    Logger.debug(">> onCreateLayout()");

    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    inflater.inflate(R.layout.view_browser, this, true);

    titleView = (TextView)findViewById(R.id.BROWSER_PAGE_TV_TITLE);
    closeButton = (LinearLayout)findViewById(R.id.BROWSER_PAGE_LL_CLOSE);
    progressBar = (ProgressBar)findViewById(R.id.BROWSER_PAGE_PB_PROGRESS);
    contentContainer = (RelativeLayout)findViewById(R.id.BROWSER_PAGE_RL_CONTENTS);

    closeButton.setOnClickListener(this);

	  // A null WebView leaves the content area empty, and the accessors below then report no page.
	  if (webView != null) {
			contentContainer.addView(webView);
		  contentContainer.requestLayout();
	  }
  }

  public boolean canGoBack() {
    return webView != null && webView.canGoBack();
  }

  public void goBack() {
    webView.goBack();
  }

  /** Releases the child's WebView once it is closed. */
  public void finish() {
    if (webView != null) {
      // Removes the inflated layout along with the WebView before destroying it, and the field is
      // nulled so a second finish does nothing.
      removeAllViews();
      webView.destroy();
      webView = null;
    }
  }

  public String getUrl() {
    String url = null;

    if (webView != null) {
      url = webView.getUrl();
    }

    return url;
  }

	//--------------------------------
	// PageCallback Interface 구현부 Start
	//--------------------------------

	@Override
  public final void onProgress(int newProgress) {
    if (progressBar != null) {
      progressBar.setProgress(newProgress);
    }
  }

	@Override
  public final void onPageStarted(String url) {
    if (progressBar != null) {
      // Each new load restarts the bar from 0 and shows it again, since onPageFinished hides it.
      progressBar.setProgress(0);
      progressBar.setVisibility(View.VISIBLE);
    }
    Logger.debug(">> onPageStarted() url=" + url);
  }

	@Override
  public final void onPageFinished(String url) {
    if (progressBar != null) {
      progressBar.setProgress(100);
      progressBar.setVisibility(View.GONE);
    }

    String title = null;

    if (webView != null) {
      title = webView.getTitle();
    }

    // The title falls back in order: first the page's own title, then the host part of the URL,
    // then the app name. For example, an untitled page shows its URL's host, and an untitled page
    // whose URL has no host shows the app name.
    if ((title == null) || ("".equals(title))) {
      if (url != null) {
        Uri uri = Uri.parse(url);

        if (uri != null) {
          title = uri.getHost();
        }
      }
    }

    if ((title == null) || ("".equals(title))) {
      title = getResources().getString(R.string.app_name);
    }

    if (titleView != null) {
      titleView.setText(title);
    }

    Logger.debug(">> onPageFinished() url=" + url);
  }

	//--------------------------------
	// PageCallback Interface 구현부 End
	//--------------------------------

	@Override
  public final void onClick(View v) {
    final int viewId = v.getId();

    if (viewId == R.id.BROWSER_PAGE_LL_CLOSE) {
      if (closeListener != null) {
        closeListener.closeTabOrFinish();
      } else {
        page.onCloseWindow(webView);
      }
    }
  }
}
