/*
 * Callback raised when a list item's delete action is tapped, given its position.
 */
package com.raltalin.news.tab.core.interfaces;

public interface IOnMyListDeleteClickListener {

	void onDelete(int position);
}
