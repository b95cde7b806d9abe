/*
 * Callback contract for reacting to the screen turning on and off.
 */
package com.raltalin.news.tab.core.push;

public interface ScreenListener {

	public abstract void onScreenOn();

	public abstract void onScreenOff();
	
}
