/*
 * Pull-parses XML strings into app data. parse only walks a document to its end and keeps nothing,
 * so its one visible effect is to throw on malformed input. parseIntroInfo and parseOnAirUrl find
 * the first root element, walk its events one at a time, and copy the trimmed text of known leaf
 * elements into a DataType.INTRO_DATA or a String. Both use the same outer loop: the tag name
 * checked at each step is the one read after the previous advance, and a didjob flag ends the scan
 * once the root has been processed.
 */
package com.raltalin.news.tab.core.parser;

import android.content.Context;

import com.raltalin.news.tab.core.DataType;

import java.io.StringReader;

import logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
	/**
	 * Element names for user and document records; the methods below declare their own local tag
	 * names instead.
	 */
	public static final String USER = "user";
	public static final String USER_ID = "user_id";
	public static final String USER_PWD = "user_pwd";
	public static final String STATUS = "status";
	public static final String ORDER = "order";
	public static final String IDX = "idx";
	public static final String P_MAKECOM = "P_MakeCom";
	public static final String THUMB_IMG_URL = "Thumb_Img_Url";
	public static final String PDF_FILESIZE = "PDF_FileSize";
	public static final String P_WRITERNAME2 = "P_WriterName2";
	public static final String P_WRITERNAME = "P_WriterName";
	public static final String P_NAME2 = "P_Name2";
	public static final String P_NAME = "P_Name";
	public static final String P_PAGENUM = "P_PageNum";
	public static final String P_MAKEDATE = "P_MakeDate";
	public static final String P_MAKER = "P_Maker";
	public static final String FILE_DOWN_URL = "File_Down_Url";

	public static final String ITEM = "item";	

	public static void parse(String _source) throws Exception {
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		xmlPullParserFactory.setNamespaceAware(true);
		XmlPullParser xpp = xmlPullParserFactory.newPullParser();

		if (_source == null) {
			return;
		}
		xpp.setInput(new StringReader(_source));
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			eventType = xpp.next();
		}
	}
	/**
	 * Returns an INTRO_DATA even for null or root-less input; fields whose element never appears
	 * are left as the object was constructed.
	 */
	public static DataType.INTRO_DATA parseIntroInfo(Context context, String _source) throws Exception{
		String ROOT = "root";
		String APP_VERSION = "app_version";
		String ANDROID_PHONE = "android_phone";
		String ANDROID_TABLET = "android_tablet";
		String IOS_PHONE = "ios_phone";
		String IOS_TABLET= "ios_tablet";
		
		String EVENT_MENU = "event_menu";
		String SERVICE_YN = "service_yn";
		String MENU_TITLE= "menu_title";
		String MENU_IMG = "menu_img";
		String MENU_URL = "menu_url";
		String MENU_TARGET = "menu_target";
		Logger.debug(">> parseIntroInfo");
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
				.newInstance();

		xmlPullParserFactory.setNamespaceAware(true);

		XmlPullParser xpp = xmlPullParserFactory.newPullParser();

		
		DataType.INTRO_DATA intro = new DataType.INTRO_DATA();
		

		if (_source == null) {
			Logger.debug("_source is null");

		} else {

			xpp.setInput(new StringReader(_source));

			int eventType = xpp.getEventType();
			String tag_name = null;

			boolean didjob = false;
			// tag_name starts null and is refreshed only after each advance, so the root test
			// never fires on the START_DOCUMENT event and afterwards sees each event's own name.
			while (eventType != XmlPullParser.END_DOCUMENT && didjob == false) {
				if (eventType == XmlPullParser.START_TAG && ROOT.equals(tag_name)) {
					while (eventType != XmlPullParser.END_TAG || !ROOT.equals(tag_name)) {
						if (eventType == XmlPullParser.START_TAG && APP_VERSION.equals(tag_name)) {	
							eventType = xpp.getEventType();
							tag_name = xpp.getName();
							// nextText leaves the parser on the leaf's END_TAG, so the following
							// next() moves on to the sibling; it throws if a leaf holds child
							// elements.
							while (eventType != XmlPullParser.END_TAG || !APP_VERSION.equals(tag_name)) {
								if (eventType == XmlPullParser.START_TAG && tag_name != null) {

									if (ANDROID_PHONE.equals(tag_name)) {
										// For <android_phone> 1.2 </android_phone> this stores
										// "1.2".
										intro.ver_android_phone = xpp.nextText().trim();
									} else if (ANDROID_TABLET.equals(tag_name)) {
										intro.ver_android_tablet = xpp.nextText().trim();
									} else if (IOS_PHONE.equals(tag_name)) {
										intro.ver_ios_phone = xpp.nextText().trim();
									} else if (IOS_TABLET.equals(tag_name)) {
										intro.ver_ios_tablet = xpp.nextText().trim();
									}
								}
								eventType = xpp.next();
								tag_name = xpp.getName();
							}
							// Steps past app_version's END_TAG so the event_menu test below sees
							// the next sibling; if that sibling is event_menu, it is handled in
							// the same pass.
							eventType = xpp.next();
							eventType = xpp.getEventType();
							tag_name = xpp.getName();
						} 
						if (eventType == XmlPullParser.START_TAG && EVENT_MENU.equals(tag_name)) {
							eventType = xpp.getEventType();
							tag_name = xpp.getName();
							// Unlike the app_version block, this loop stops on event_menu's
							// END_TAG and relies on the step below to move on.
							while (eventType != XmlPullParser.END_TAG || !EVENT_MENU.equals(tag_name)) {
								if (eventType == XmlPullParser.START_TAG && tag_name != null) {

									if (SERVICE_YN.equals(tag_name)) {
										intro.service_yn = xpp.nextText().trim();
									} else if (MENU_TITLE.equals(tag_name)) {
										intro.menu_title = xpp.nextText().trim();
									} else if (MENU_IMG.equals(tag_name)) {
										intro.menu_img = xpp.nextText().trim();
									} else if (MENU_URL.equals(tag_name)) {
										intro.menu_url = xpp.nextText().trim();
									} else if (MENU_TARGET.equals(tag_name)) {
										intro.menu_target = xpp.nextText().trim();
									} 
								}
								eventType = xpp.next();
								tag_name = xpp.getName();
							}
						} 
						
						// The root's END_TAG may already be current when its last child was just passed.
						if (eventType != XmlPullParser.END_TAG || !ROOT.equals(tag_name)) {
							eventType = xpp.next();
							eventType = xpp.getEventType();
							tag_name = xpp.getName();
						}
					}
					
					// Set only after root's END_TAG is reached; the advance below then takes one
					// more event before the loop stops.
					didjob = true;
				}

				eventType = xpp.next();
				eventType = xpp.getEventType();
				tag_name = xpp.getName();
			}
			Logger.debug("parse End...");
		}
		return intro;
	}

	/**
	 * Returns the trimmed text of the last onair_url element found anywhere inside the first root,
	 * or an empty string when the source is null or no such element is present.
	 */
	public static String parseOnAirUrl(Context context, String _source) throws Exception{
		String ROOT = "root";
		String ONAIR_URL = "onair_url";
		Logger.debug(">> parseOnAirUrl");
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();

		xmlPullParserFactory.setNamespaceAware(true);

		XmlPullParser xpp = xmlPullParserFactory.newPullParser();

		
		String data = "";
		

		if (_source == null) {
			Logger.debug("_source is null");

		} else {

			xpp.setInput(new StringReader(_source));

			int eventType = xpp.getEventType();
			String tag_name = null;

			boolean didjob = false;
			while (eventType != XmlPullParser.END_DOCUMENT && didjob == false) {
				if (eventType == XmlPullParser.START_TAG && ROOT.equals(tag_name)) {
					while (eventType != XmlPullParser.END_TAG || !ROOT.equals(tag_name)) {
						if (eventType == XmlPullParser.START_TAG && tag_name != null) {

									if (ONAIR_URL.equals(tag_name)) {
										data = xpp.nextText().trim();
									}
						}
						eventType = xpp.next();
						tag_name = xpp.getName();
					}
					// Moves past root's END_TAG; with didjob set, the outer advance below runs
					// once more and the loop then exits.
					eventType = xpp.next();
					eventType = xpp.getEventType();
					tag_name = xpp.getName();
					
					
					didjob = true;
				}

				eventType = xpp.next();
				eventType = xpp.getEventType();
				tag_name = xpp.getName();
			}
			Logger.debug("parse End...");
		}
		return data;
	}
}
