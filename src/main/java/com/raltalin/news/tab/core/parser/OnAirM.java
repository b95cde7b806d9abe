/*
 * An immutable pair of stream addresses, both set once in the constructor; nothing checks them for
 * null.
 */
package com.raltalin.news.tab.core.parser;

/**
 * The live stream addresses OnAirHandler reads: one for Wi-Fi, one for mobile data.
 */
public class OnAirM {
	public final String wifiUrl;
	public final String threegUrl;

	public OnAirM(String wifiUrl, String threegUrl) {
		this.wifiUrl = wifiUrl;
		this.threegUrl = threegUrl;
	}
}
