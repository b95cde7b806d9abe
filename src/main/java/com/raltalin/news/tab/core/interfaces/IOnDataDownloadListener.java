/*
 * Callback reporting a data download's outcome as one integer error code.
 */
package com.raltalin.news.tab.core.interfaces;

public interface IOnDataDownloadListener {

	public void onEventFromDataDownLoad(int errorCode);
}
