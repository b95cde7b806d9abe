/*
 * Keeps three static news slots, filled by category index, plus one issue title.
 */
package com.raltalin.news.tab.core.util;

public class DataLoader
{
	public static Object [] allNews;
	
	public static String issueTitle;

	static
	{
		allNews = new Object[3];
	}	
	
	public static void setData(int category, Object news)
	{
		allNews[category] = news;
	}
	
}
