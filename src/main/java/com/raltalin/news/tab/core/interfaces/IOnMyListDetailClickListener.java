/*
 * Callback raised when a list item's detail view is asked for, given its position.
 */
package com.raltalin.news.tab.core.interfaces;

public interface IOnMyListDetailClickListener {

	void onViewDetail(int position);
}
