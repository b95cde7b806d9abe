/*
 * Holds one Google Analytics tracker behind a lazily built shared instance. getInstance creates it
 * on first call under a class lock, and the constructor gets the GoogleAnalytics object, builds
 * the tracker and installs it as default; the tracking methods forward to that tracker and do
 * nothing without one. release drops the shared instance so the next getInstance builds a fresh
 * one.
 */
package com.raltalin.news.tab.core;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import logging.Logger;

public class AnalyticsManager
{
	private static AnalyticsManager m_Instance;
	
	public static AnalyticsManager getInstance(Context context)
	{
		if(m_Instance == null) {
			synchronized(AnalyticsManager.class) {
				if(m_Instance == null) {
					m_Instance = new AnalyticsManager(context);
				}
			}
		}
		
		return m_Instance;
	}
	
	private GoogleAnalytics mGaInstance;
	protected Tracker mTracker;
	
	private AnalyticsManager(Context context)
	{
		init(context);
	}
	
	public static void release()
	{
		Logger.info(">> release()");
		synchronized(AnalyticsManager.class) {
			if(m_Instance != null) {
				m_Instance = null;
			}
		}
	}
	
	private void init(Context context)
	{
		if(mGaInstance == null) {
			mGaInstance = GoogleAnalytics.getInstance(context);
			mTracker = mGaInstance.getTracker("UA-00000000-0");
		}
		
		// A default tracker set earlier in the process is kept; only an unset default is replaced
		// by this one.
		if(mGaInstance.getDefaultTracker() == null) {
			mGaInstance.setDefaultTracker(mTracker);
		}
	}
	
	public void trackPageView(String pagename) {
		
		if(pagename != null) {
			if(mTracker != null) {
				mTracker.sendView(pagename);
			}
		}
	}
	
	public void trackEvent(String catetory, String action, String label, long value) {
		if(mTracker != null) {
			mTracker.sendEvent(catetory, action, label, value);
		}
	}
}
