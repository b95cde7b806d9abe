/*
 * Carries one request's URL, body, mode and listener from NetworkManager to NetworkThread.
 */
package com.raltalin.news.tab.core.network;

public class NetworkParam {
	public int mode = -1; 
	public String url = "";
	public String message = "";
	public String response = "";
	public NetworkDataListener listner = null;
}
