/*
 * Collects the wifi and 3G URL texts from a SAX stream and wraps them in an OnAirM when the on-air
 * root element closes. Each start tag clears the shared buffer and records its name, and each end
 * tag hands the buffered text to processBuffer, which trims it and stores it only for those two
 * tags.
 */
package com.raltalin.news.tab.core.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OnAirHandler extends DefaultHandler {
	private String mCurTagName;
	private OnAirM onair;
	private final String TAG = "===[Search Parser]===";
	private StringBuffer buffer = new StringBuffer();
	public String wifi;
	public String threeg;
	public boolean isComplete;

	public OnAirHandler() {
		isComplete = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mCurTagName = localName;
		if (localName.compareTo(Tags.ONAIR_ROOT) == 0) {
		}
		buffer.setLength(0);
	}

	private void processBuffer() {
		String s = buffer.toString().trim();
		if (isComplete) {
			return;
		}
		if (mCurTagName == null) {
			return;
		}
		if (mCurTagName.compareTo(Tags.ONAIR_WIFI) == 0) {
			wifi = s;
		} else if (mCurTagName.compareTo(Tags.ONAIR_3G) == 0) {
			threeg = s;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		processBuffer();
		if (localName.compareTo(Tags.ONAIR_ROOT) == 0) {
			isComplete = true;
			onair = new OnAirM(wifi,threeg);
		}
		// Clearing the name makes the end of an enclosing element skip processBuffer's storing, so
		// parent text never overwrites a URL.
		mCurTagName = null;
	}
	
	/**
	 * Stays null until the on-air root element has ended.
	 */
	public OnAirM getNews(){
		return onair;
	}
}
