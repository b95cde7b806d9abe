/*
 * Holds the element names that the XML handlers compare against, tag by tag, grouped by the kind
 * of document they belong to. Matching is by string value and is case sensitive. Several constants
 * share one value, such as "title", "root", "name" and "program", so a handler testing one of them
 * also matches elements meant for the others. Changing a value affects only the constant edited,
 * not its twins.
 */
package com.raltalin.news.tab.core.parser;

public class Tags {

	/* SAX 전용 태그요소 */
	public static final String S_DISPLAY = "display";
	/**
	 * Plain element names such as link, description and channel; S_TITLE holds the same value as
	 * TITLE, SI_TITLE and RADIO_TITLE.
	 */
	public static final String S_LINK = "link";
	public static final String S_DESCRIPTION = "description";
	public static final String S_LASTBUILDDATE = "lastBuildDate";
	public static final String S_CHANNEL = "channel";
	public static final String S_TOTAL = "total";
	public static final String S_START = "start";
	public static final String S_TITLE = "title";

	/* 기사 관련 Tag */
	public static final String GET_NEWS_ID = "newsID";
	/**
	 * Every value in this group starts with news, so none collides with the bare title or content
	 * names.
	 */
	public static final String GET_NEWS_TITLE = "newsTitle";
	
	public static final String GET_NEWS_IMAGE = "newsImage";
	public static final String GET_NEWS_MMS = "newsMMS";
	public static final String GET_NEWS_REGDATE = "newsRegDate";
	public static final String GET_NEWS_USE = "newsUse";
	public static final String GET_NEWS_NO = "newsNo";
	public static final String GET_NEWS_CONTENT = "newsContent";
	public static final String GET_NEWS_CONTENT_HTML = "newsContentHtml";

	/* Search */
	public static final String PROGRAM_NAME = "programName";
	public static final String NEWS_LIST = "newsList";
	public static final String BROAD_DATE = "broadDate";
	public static final String IMAGE_URL = "imageUrl";
	public static final String ORD = "ord";
	/**
	 * PR_VODID and PR_BROAD_YN sit in this group, but ProgramHandler reads them together with the
	 * PR_ constants at the end; a program is kept only when its broad_yn text is exactly Y.
	 */
	public static final String PR_VODID = "vod_id";
	public static final String PR_BROAD_YN = "broad_yn";

	public static final String SI_TITLE = "title";
	public static final String SI_CATEGORY = "category";
	public static final String SI_CONTENT = "content";
	public static final String SI_REPORTER = "reporter";
	public static final String SI_REGDATE = "regdate";
	/**
	 * DATE and DOCID are upper case, so they match only elements spelled that way.
	 */
	public static final String SI_DATE = "DATE";
	public static final String SI_LOCATION = "location";
	public static final String SI_SECTION = "section";
	public static final String SI_FILE_NAME = "file_name";
	public static final String SI_USER_ID = "user_id";
	public static final String SI_DOCID = "DOCID";
	public static final String SI_ITEM = "item";
	public static final String SI_PROG_CD = "prog_cd";
	public static final String SI_IMAGE_NAME = "image_name";
	public static final String SI_REPORTER_EMAIL = "reporter_email";
	public static final String SUBTITLE = "subtitle";
	public static final String SECTION = "section";
	/**
	 * LOGIN_ROOT and NOTICE_ROOT are both "root", the same name XmlParser uses for the intro and
	 * on-air URL documents.
	 */
	public static final String LOGIN_ROOT = "root";
	public static final String LOGIN_CERTI = "certi";
	public static final String LOGIN_NAME = "name";

	/* 상태정보 관련 Tag */
	public static final String AD_VER = "adVer";
	public static final String AD_TIME = "adTime";
	public static final String AD_AOD = "adAod";
	public static final String AD_IMAGE = "adImage";
	public static final String AD_VOD = "adVod";
	public static final String AD_APPLY = "adApply";
	
	/**
	 * NEWS, TITLE and CONTENT reuse the values of constants in other groups; see SI_CONTENT and
	 * S_TITLE.
	 */
	public static final String NEWS = "news";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String CONTENT_HTML = "contentHtml";
	/**
	 * OnAirHandler treats the end of this element as the end of the on-air document; its wifi and
	 * 3G URLs are the two constants after it.
	 */
	public static final String ONAIR_ROOT = "SBSOnAir";
	public static final String ONAIR_WIFI = "wifi-url";
	public static final String ONAIR_3G = "threeg-url";

	public static final String MENU_NAME = "menu_name";
	public static final String MENU_IMG_OFF = "menu_img_gt2_off";
	public static final String MENU_IMG_ON = "menu_img_gt2_on";

	public static final String CREADTED_DATE = "createdDate";

	public static final String XML_LOCATION = "xmlLocation";
	public static final String XML_URL = "xml_url";
	public static final String REG_DATE = "regDate";
	public static final String UPLOAD_DATE = "uploadDate";

	public static final String MMS_URL = "mmsUrl";
	public static final String VOD_URL = "vodUrl";
	public static final String TOTAL_COUNT = "totalCount";

	// 공지사항
	public static final String NOTICE_ROOT = "root";
	public static final String NOTICE_TAG = "notice";
	public static final String NOTICE_CONTENT = "noticeContent";
	public static final String NOTICE_APLAY = "noticeAplay";
	public static final String TITLE_PAD = "titlePad";
	public static final String VIEW_TYPE = "view_type";
	public static final String REMARK = "remark";
	public static final String NOTICE_MIN_APP_VER = "noticeMinAppVer";
	
	// 관련뉴스
	public static final String RELNEWS = "relNews";
	public static final String RELNEWS_ID = "relNewsID";
	public static final String RELNEWS_TITLE = "relTitle";
	public static final String RELNEWS_IMAGE_URL = "relImageUrl";
	/**
	 * RELVOD_URL maps to relVodFile, not to a name ending in Url.
	 */
	public static final String RELVOD_URL = "relVodFile";
	public static final String REL_NEWS_COUNT = "relNewsCnt";
	
	// 리플레이
	public static final String REPLAY_ORD = "ord";
	
	// 라디오
	public static final String RADIO_ROOT = "radioNewsList";
	public static final String RADIO_ITEM = "radio";
	/**
	 * RADIO_ITEM_ROOT equals PR_PROGRAM, so a handler checking either one reacts to every program
	 * element.
	 */
	public static final String RADIO_ITEM_ROOT = "program";
	public static final String RADIO_BROADDATE = "broaddate";
	public static final String RADIO_FILENAME = "filename";
	public static final String RADIO_TITLE = "title";
	public static final String RADIO_VODID = "vodid";

	public static final String SPECIAL_NAME = "mainSpecial_name";
	public static final String SPECIAL_URL = "mainSpecial_url";
	public static final String SPECIAL_YN = "mainSpecial_yn";
	
	// 기자
	public static final String REPORTER = "reporter";
	public static final String REPORTER_PORTRAIT = "reporterPortrait";
	public static final String REPORTER_EMAIL = "reporterEmail";
	public static final String REPORTER_TWITTER = "reporterTwitter";
	public static final String REPORTER_METOODAY = "reporterMetoo";
	public static final String REPORTER_FACEBOOK = "reporterFacebook";
	public static final String REPORTER_YOZM = "reporterYozm";
	
	// SNS
	public static final String SNS_LIST = "snsList";
	/**
	 * SNS_NAME shares "name" with LOGIN_NAME and PR_NAME.
	 */
	public static final String SNS = "sns";
	public static final String SNS_NO = "no";
	public static final String SNS_NAME = "name";
	public static final String SNS_ADDRESS = "address";
	
	//프로그램 및 배너 서비스 유무
	public static final String SERVICE_YN = "service_yn";
	/**
	 * SERVICE_YN equals the service_yn local that XmlParser reads inside event_menu.
	 */
	public static final String HOME_YN = "home_yn";
	public static final String BANNER_YN = "banner_yn";

	public static final String BANNER_IMG_ROW_OFF = "banner_img_android_row_off";
	public static final String BANNER_IMG_ROW_ON = "banner_img_android_row_on";
	public static final String BANNER_IMG_COL_OFF = "banner_img_android_col_off";
	public static final String BANNER_IMG_COL_ON = "banner_img_android_col_on";
	public static final String BANNER_LANDING = "banner_landing";
	
	public static final String NEWS_ID = "news_id";
	public static final String NEWS_USE = "news_use";
	
	//schedule
	public static final String PR_URL = "url";
	public static final String PR_SCHEDULES = "schedules";
	public static final String PR_PROGRAM = "program";
	public static final String PR_SCHEDULE = "schedule";
	/**
	 * PR_NAME is the generic "name", so inside a program any element of that name, at any depth,
	 * sets the program name.
	 */
	public static final String PR_NAME = "name";
	public static final String PR_TIME	= "time";
	public static final String PR_AGE = "age";
	public static final String PR_ONAIR = "onair";
	public static final String PR_BLOCK = "block";
	public static final String PR_LINKURL = "linkUrl";
	/**
	 * PR_IMAGEURL equals IMAGE_URL from the search group.
	 */
	public static final String PR_IMAGEURL = "imageUrl";
}
