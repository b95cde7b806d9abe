package com.raltalin.news.tab.ui.views;

/**
 * Scroll 이벤트 관리 인터페이스
 */
public interface OnScrollChangedListener {
	/**
	 * Callback for scroll changes. Its name differs from View.onScrollChanged, so implementing it
	 * in a View does not override that method.
	 */
	void onScrollChanged2(int l, int t);
}
