/*
 * Receives the result code, request mode and response text of one request.
 */
package com.raltalin.news.tab.core.network;

public interface NetworkDataListener {
	public void onNetworkCallback(int result, int mode, String message);

}
