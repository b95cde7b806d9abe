/*
 * Integer codes naming two parse modes, on-air and on-air program.
 */
package com.raltalin.news.tab.core.parser;

public class ParseMode {
	public static final int ONAIR = 7;
	public static final int ONAIR_PROGRAM = 8;
}
