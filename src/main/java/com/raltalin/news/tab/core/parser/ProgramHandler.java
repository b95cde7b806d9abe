/*
 * Builds a list of broadcast programs from a SAX stream of a schedule document. Text between tags
 * is buffered, and at each end tag processBuffer copies the trimmed text into the field matching
 * the current tag. The end of a program element turns those fields into a DataType.Program, keeps
 * it only when broad_yn is Y, then resets the fields for the next program. The end of the
 * schedules element stops further field capture.
 */
package com.raltalin.news.tab.core.parser;

import com.raltalin.news.tab.core.DataType;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProgramHandler extends DefaultHandler {
	private String mCurTagName;
	private final String TAG = "===[Prgram Parser]===";
	private StringBuffer buffer = new StringBuffer();
	private ArrayList<DataType.Program> programList = new ArrayList<DataType.Program>();

	private String vod_id;
	private String name;
	private String time;
	private String age;
	private String onair;
	private String block;
	private String linkUrl;
	private String imageUrl;
	private String broad_yn;

	public boolean isComplete;

	public ProgramHandler() {
		isComplete = false;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mCurTagName = localName;
		if (localName.compareTo(Tags.PR_SCHEDULES) == 0) {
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
		if (mCurTagName.compareTo(Tags.PR_VODID) == 0) {
			vod_id = s;
		} else if (mCurTagName.compareTo(Tags.PR_NAME) == 0) {
			name = s;
		} else if (mCurTagName.compareTo(Tags.PR_TIME) == 0) {
			time = s;
		} else if (mCurTagName.compareTo(Tags.PR_AGE) == 0) {
			age = s;
		} else if (mCurTagName.compareTo(Tags.PR_ONAIR) == 0) {
			onair = s;
		} else if (mCurTagName.compareTo(Tags.PR_BLOCK) == 0) {
			block = s;
		} else if (mCurTagName.compareTo(Tags.PR_LINKURL) == 0) {
			// the link is taken from the "url" tag instead
		} else if (mCurTagName.compareTo(Tags.PR_URL) == 0) {
			linkUrl = s;
		} else if (mCurTagName.compareTo(Tags.PR_IMAGEURL) == 0) {
			imageUrl = s;
		} else if (mCurTagName.compareTo(Tags.PR_BROAD_YN) == 0) {
			broad_yn = s;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		processBuffer();
		if (localName.compareTo(Tags.PR_PROGRAM) == 0) {
			DataType.Program p = new DataType.Program();
			p.vod_id = vod_id;
			p.name = name;
			p.time = time;
			p.age = age;
			p.onair = onair;
			p.block = block;
			p.linkUrl = linkUrl;
			p.imageUrl = imageUrl;
			p.broad_yn = broad_yn;
			// matches needs the whole value to be exactly Y, so "y", "YES" or a missing broad_yn
			// (null) all drop the program.
			if (p.broad_yn != null && p.broad_yn.matches("Y")) {
				programList.add(p);
			}
			// Without this reset, a program missing a tag would inherit the previous program's
			// value for it.
			varInit();
		} else if (localName.compareTo(Tags.PR_SCHEDULES) == 0) {
			// isComplete only blocks processBuffer, so a program closing after this is still
			// built; with every field null it fails the broad_yn test and is not added.
			isComplete = true;
		}
		mCurTagName = null;
	}

	public ArrayList<DataType.Program> getNews() {
		return programList;
	}

	private void varInit() {
		vod_id = null;
		name = null;
		time = null;
		age = null;
		onair = null;
		block = null;
		linkUrl = null;
		imageUrl = null;
		broad_yn = null;
	}
}
