/*
 * Central compile-time settings for the tablet news app: build flags, log and analytics ids, web
 * page and API addresses, intent extra and preference keys, request codes and dialog ids. Other
 * classes read these instead of literals. For example, the push service uses SHARED_PREF_FILENAME
 * with PREF_PUSH, PREF_PUSH_TOKEN_GCM and PREF_GCM_UNREG_FOR_UI, and posts to URL_API_PUSH_TOKEN
 * and URL_API_PUSH_TOKEN_ENABLED. Most page URLs join SBS_NEWS_HOST with a path, so changing the
 * host moves them all. Only the two version flags are computed at run time.
 */
package com.raltalin.news.tab;

import android.os.Build;

public final class Feature {
	/**
	 * 실서버 / 테스트 서버 구분하는 상수 
	 */	
	public static final boolean IS_REAL_SERVER = Feature.IS_REALASE;
	
	/**
	 * 메모리 체크 여부 
	 */	
	public static final boolean 	IS_MEMORY_CHECK 	= false;
	
	/** 
	 * 릴리즈 버전 및, 릴리즈 모드 로그 확인용 
	 */
	public static final boolean 	IS_REALASE		 	= true;  				//true : 운영, false : 테스트	
	
	/** 
	 * 안드로이드 버전별 사용여부 확인용 
	 */
	public static boolean 			IS_SVC_AVAIABLE 	= Build.VERSION.SDK_INT > 13;	// Ice Cream Sandwich 4.0 이상
	/**
	 * Both flags are read from the SDK level once, when the class loads. Unlike the constants
	 * around them they are not final, so any code may reassign them. SDK_INT > 11 is true from
	 * level 12 up: true on 14, false on 11.
	 */
	public static boolean 			IS_SVC_HONEYCOM 	= Build.VERSION.SDK_INT > 11;   // Android 3.1 이상
	
	/** 
	 * 로그 출력을 위한 LOG Tag
	 */	
	public static final String 		LOG_TAG 			= "news-tablet";
	
	/** 
	 * 구글 Analytics
	 */	
	public static final String 		ANALYTICS_ID 		= "UA-XXXXXXXX-X";
	
	/** 
	 * 숨겨진 페이지 키워드
	 */	
	public static final String 		KEYWORD_HIDEEN 		= "HIDDEN_KEYWORD";
	
	/** 
	 * 숨겨진 기능 사용 여부
	 */	
	public static final boolean 	ENABLE_HIDDEN  	= true; 
	
	/** 
	 * 메인 호스트
	 */	
	public static final String 	   	SBS_HOST			= "broadcaster.example";
	
	/** 
	 * 뉴스 메인
	 */	
	public static final String 	SBS_NEWS_HOST		= "http://news.broadcaster.example";
	/**
	 * Joined to SBS_NEWS_HOST in HOME_URL, so it must start with a slash because the host has none
	 * at its end.
	 */
	public static final String 	SBS_MAIN_PATH 		= "/news/newsMain.do";
	/**
	 * Flash page opened for pushes; it carries the same plink and cooper query pair as the end
	 * page pattern below.
	 */
	public static final String 	   	SBS_NES_MOBILE_FLASH = "http://news.broadcaster.example/news/newsFlash.do?plink=PUSH&cooper=NEWSAPP";
	/**
	 * Format pattern whose %s takes a news id through String.format, so the value must keep
	 * exactly one placeholder.
	 */
	public static final String 	   	NEWS_MOBILE_END_DOMAIN_NEWSID	= "http://news.broadcaster.example/news/endPage.do?news_id=%s&plink=PUSH&cooper=NEWSAPP";
	/**
	 * The same end page with no query string.
	 */
	public static final String 	   	NEWS_MOBILE_END_DOMAIN	= "http://news.broadcaster.example/news/endPage.do";
	
	/** 
	 * 홈 화면 파일명.
	 */		
	public static final String 		SBS_MAIN_FILENAME 	= "newsMain.do";
	/**
	 * Both parts are constants, so this concatenation is also a compile-time constant.
	 */
	public static final String 		HOME_URL 			= SBS_NEWS_HOST + SBS_MAIN_PATH;
	
	
	/**
	 * Intro page on its own host, not derived from SBS_NEWS_HOST.
	 */
	public static final String 		NEWS_INTRO_URL 		= "http://m.broadcaster.example/app/appIntro.do";
	
	/** -- URL 정보 -- */
	public static final String 		CATEGORY_BREAK_NEWS_URL = SBS_NEWS_HOST + "/news/newsAllList.do";
	/**
	 * The section pages differ only in the two-digit sectionType code. The codes are not
	 * consecutive: 01, 02, 03, 07, 08, 14, 09.
	 */
	public static final String 		CATEGORY_POLITICS_URL = SBS_NEWS_HOST + "/news/newsSectionMain.do?sectionType=01";
	public static final String 		CATEGORY_ECONOMY_URL = SBS_NEWS_HOST + "/news/newsSectionMain.do?sectionType=02";
	public static final String 		CATEGORY_SOCIETY_URL =	SBS_NEWS_HOST + "/news/newsSectionMain.do?sectionType=03";
	public static final String 		CATEGORY_GLOBAL_URL =	SBS_NEWS_HOST + "/news/newsSectionMain.do?sectionType=07";
	public static final String 		CATEGORY_LIFE_URL = SBS_NEWS_HOST + "/news/newsSectionMain.do?sectionType=08";
	public static final String 		CATEGORY_ENTERTAINMENT_URL = SBS_NEWS_HOST + "/news/newsSectionMain.do?sectionType=14";
	public static final String 		CATEGORY_SPORTS_URL = SBS_NEWS_HOST + "/news/newsSectionMain.do?sectionType=09"; 
	/**
	 * The program list pages are chosen by prog_cd alone.
	 */
	public static final String 		CATEGORY_8NEWS_URL = SBS_NEWS_HOST + "/news/newsProgramList.do?prog_cd=R1";
	/**
	 * Unlike its neighbours, this one names its own host instead of using SBS_NEWS_HOST, so a
	 * change to that host does not reach it.
	 */
	public static final String 		CATEGORY_NEWSTORY_URL = "http://w3.broadcaster.example/news/newsProgramList.do?prog_cd=RJ";
	public static final String 		CATEGORY_MORNING_NEWS_URL = SBS_NEWS_HOST + "/news/newsProgramList.do?prog_cd=R2";
	public static final String 		CATEGORY_NIGHTLINE_URL = SBS_NEWS_HOST + "/news/newsProgramList.do?prog_cd=R5";
	public static final String 		CATEGORY_OPEN_URL = SBS_NEWS_HOST + "/news/newsOpenMain.do";
	public static final String 		CATEGORY_SBS_SPECIAL_URL = SBS_NEWS_HOST + "/news/newsProgramList.do?prog_cd=RB";
	public static final String 		CATEGORY_REPORTER_SPECIAL_URL = SBS_NEWS_HOST + "/news/newsSpecialList.do?gubun=1";
	/**
	 * The report popup sits on a separate mobile host, also outside SBS_NEWS_HOST.
	 */
	public static final String 		SBS_NEWS_MOBILE_REPORT_INFO			= "http://mnews.broadcaster.example/app/inform/informInfoPopup.do";
	
	
	/** 주요기사 목록 */
	public static final String NEWS_BREAKING_NEWS_FILENAME 		= "newsalllist.do";		
	
	/** 보도 프로그램 화면 파일명.*/
	public static final String NEWS_PROGRAM_FILENAME 	= "newsprogramlist.do";		
	
	/** 제보 파일명.*/
	public static final String REPORT_LAST_SEGMENT_FILENAME 	= "newsinform.do";		
	
	/** 오픈 파일명.*/
	public static final String NEWS_OPEN_FILENAME 	= "newsopenmain.do";		
	
	/** 특집 파일명.*/
	public static final String NEWS_SPECIAL_LIST_FILENAME 	= "newsspeciallist.do";		
	
	/** 경제, 사회, 정치, 글로벌, 생활/문화,연예,스포츠,과학 > 리스트 URL */
	public static final String NEWS_SECTION_MAIN_FILENAME 	= "newssectionmain.do";
	
	
	/**
	 * Hosts and prefixes to match against. GO_PRODUCT is the Android market scheme prefix rather
	 * than a host.
	 */
	public static final String GO_ONAIR 		= "live.broadcaster.example";
	public static final String GO_REPLY			= "livere.co.kr";
	public static final String GO_PRODUCT		= "market://";
	public static final String GO_PPL_SITE		= "http://www/partner.example";
	
	
	/**
	 * SNS URL
	 */
	public static final String SNS_FACEBOOK = "https://www.facebook.com/sharer/sharer.php";
	/**
	 * Share endpoints. SNS_KAKAO is an app scheme, not a web address.
	 */
	public static final String SNS_FACEBOOK_MOBILE = "https://m.facebook.com/sharer.php";
	public static final String SNS_TWITTER = "https://twitter.com/intent/tweet";
	public static final String SNS_CYWORLD = "http://csp.cyworld.com/bi/bi_recommend_pop.php";
	public static final String SNS_GOOGLE = "https://plus.google.com/share";
	public static final String SNS_KAKAO = "kakaolink://sendurl";
	
	
	/**
	 * Each extra key's text equals its field name.
	 */
	public static final String EXTRA_SHARE_TITLE = "EXTRA_SHARE_TITLE";
	public static final String EXTRA_SHARE_URL = "EXTRA_SHARE_URL";

	/**
	 * Ends with &, so further query parameters can be appended directly. ONAIR_PROGRAM is the same
	 * address without the trailing &.
	 */
	public static final String SCHEDULE_TABLE_URL = "http://schedule.broadcaster.example/iphone/getPlanXml.jsp?type=0&";
	public static final String ONAIR_PROGRAM 	= "http://schedule.broadcaster.example/iphone/getPlanXml.jsp?type=0";			//프로그램 편성 정보
	/**
	 * 방영될 프로그램 정보를 불러오기 위한 id 
	 */	
	public static final int ONAIR_YESTERDAY = 0;
	/**
	 * Day ids run 0 to 2 in order, starting from yesterday.
	 */
	public static final int ONAIR_TODAY = 1;
	public static final int ONAIR_TOMORROW = 2;
		
	public static final String KAKAOTALK_PACKAGE_NAME	= "com.kakao.talk";
	public static final String TSTORE_PACKAGE_NAME 	= "com.skt.skaf.A000Z00040";
	public static final String TSTORE_KAKAOTALK_PID	= "0000207200";

	
	/** 
	 * Push 서비스를 위한 ID
	 */
	public static final String 			PREF_ISPUSHMSG 			= "IS_PUSH_MSG";	//PUSH message 판단여부
	public static final String 			C2DM_SENDERID 			= "push-sender@mail.example";
	public static final String 			BUNDLE_PUSH_MSG_MESSAGE = "PUSH_MSG_MESSAGE";
	public static final String 			BUNDLE_PUSH_MSG_FLASH = "PUSH_MSG_FLASH";
	public static final String 			BUNDLE_PUSH_MSG_NEWSID 	= "PUSH_MSG_NEWSID";
	public static final String 			BUNDLE_SBS_SCHEME		= "BUNDLE_SBS_SCHEME";
	public static final String 			EXTRA_REPORT_DATAS 		= "REPORT_DATA";
	public static final String 			MY_REPORT_LIST 			= "REPORT_MY_LIST";
	public static final int 			MYLIST_STRING_MAX 		= 500;
	
	/**
	 * Request codes 1 to 5 are distinct, so one result handler can tell the five launched
	 * activities apart.
	 */
	public static final int 			ACTIVITY_REQUEST_REPORT = 1;			//신고하기
	public static final int 			ACTIVITY_REQUEST_TAKE_CAMERA_PHOTO = 2;	//사진얻기
	public static final int 			ACTIVITY_REQUEST_TAKE_GALLERY_PHOTO = 3;	//사진얻기
	public static final int 			ACTIVITY_REQUEST_TAKE_CAMERA_VIDEO = 4;	//동영얻기
	public static final int 			ACTIVITY_REQUEST_TAKE_GALLERY_VIDEO = 5;	//동영얻기
	
	
	
	/** -- 설정 페이지 내 설정값 정보 저장 파일명 -- */
	public static final String 			SHARED_PREF_FILENAME 		= "config"; 
	/**
	 * Keys inside the config preferences file. PREF_PUSH gates whether incoming pushes are shown.
	 * PREF_PUSH_TOKEN_GCM holds the registration id saved after the token post.
	 */
	public static final String 			PREF_PUSH 					= "PUSH_USE"; 
	public static final String 			PREF_PUSH_TOKEN 			= "C2DM"; 
	public static final String 			PREF_PUSH_TOKEN_GCM 		= "GCM" ; 
	public static final String 			REGIST_PUSH_URL  			= "http://203.0.113.10/RegistDevice";
	public static final String 			UNREGIST_PUSH_URL  			= "http://203.0.113.10/UnregistDevice";
	public static final String 			URL_API_PUSH_TOKEN_REL 			= "http://api.broadcaster.example/v4/api/news_push.json";
	public static final String 			URL_API_PUSH_TOKEN_DEV 			= "http://203.0.113.20/v4/api/news_push.json";
	/**
	 * Points at the _REL endpoint. Switching to _DEV means changing this assignment; IS_REALASE
	 * does not affect it.
	 */
	public static final String 			URL_API_PUSH_TOKEN 			= URL_API_PUSH_TOKEN_REL;
		
	public static final String 			URL_API_PUSH_TOKEN_ENABLED_REL 	= "http://api.broadcaster.example/v4/api/news_push_setting.json";
	public static final String 			URL_API_PUSH_TOKEN_ENABLED_DEV 	= "http://203.0.113.20/v4/api/news_push_setting.json";
	/**
	 * The same release/dev pair for reporting push on or off; here too the _REL variant is wired
	 * in.
	 */
	public static final String 			URL_API_PUSH_TOKEN_ENABLED 	= URL_API_PUSH_TOKEN_ENABLED_REL;
		
	/**
	 * Set before an unregistration started from the settings screen. The push service reads and
	 * clears it to choose between reporting push off and registering again.
	 */
	public static final String 			PREF_GCM_UNREG_FOR_UI 		= "PREF_GCM_UNREG_FOR_UI"; 
	public static final String 			PREF_ISLOGIN = "IS_LOGIN"; //로그인 여부 판단
	public static final String 			PREF_3G_LTE = "DATANETWORK";
	/**
	 * Preference keys for the login, data network and first-run states.
	 */
	public static final String 			PREF_IS_FIRST = "IS_FIRST";				//intro 화면 본 여부
	//제보하기 입력 자료 정보
	
	public static final String 			REPORT_NEWS_AGREE = "REPORT_NEWS_AGREE"; //보도자료 활용 동의
	/**
	 * Preference keys for the report form's saved user details.
	 */
	public static final String 			REPORT_USER_NAME = "REPORT_USER_NAME";	//이름
	public static final String 			REPORT_USER_PHONE = "REPORT_USER_PHONE";	//전화번호
	public static final String 			REPORT_USER_EMAIL = "REPORT_USER_EMAIL";	//이메일
	public static final String 			REPORT_USER_AGREE = "REPORT_USER_AGREE";	//개인정보 수집 및 이용 동의
	
	
	public static final String 			USE_INFO_CHECK = "USE_PERSONAL_INFO";
	public static final String 			PERSONAL_INFO_CHECK = "ACCEPT_PERSONAL_INFO";
	/**
	 * Prefix for a dial URI; a phone number is appended after the colon.
	 */
	public static final String 			GO_TEL = "tel:";		
	
	/**
	 * 파일 업로드 URL
	 */
	public static final String 			UPLOAD_URL = "http://203.0.113.30/file_upload.php";
		
	/** 
	 * Dialog flags for ID.
	 */
	/* notice dialog ID  */
	public static final int 			DIALOG_NOTICE_MYLIST_SAVE_OK = 0;			//제보내역저장 확인창
	/**
	 * The notice ids and the spinner ids below both reuse 0 and 1, so each id is unique only
	 * within its own group.
	 */
	public static final int 			DIALOG_NOTICE_REPORT_UPLOAD_OK = 1;			//제보접수 확인창
	
	/* spinner dialog ID*/
	public static final int 			DIALOG_SPINNER_INIT = 0;					//초기 진입 화면(대기 화면)
	public static final int 			DIALOG_SPINNER_REPORTUPLOAD = 1;			//데이터 업로드 화면
	public static final int 			DIALOG_SPINNER_REPORTSAVE = 2;				//데이터 저장 화면
	
	/**
	 * Preference keys for the rating prompt's three choices.
	 */
	public static final String 			PREF_RATING_NOT_NOW = "PREF_RATING_NOT_NOW";
	public static final String 			PREF_RATING_NOT_ALWAYS = "PREF_RATING_NOT_ALWAYS";
	public static final String 			PREF_RATING_EVALUATION = "PREF_RATING_EVALUATION";
	
}
