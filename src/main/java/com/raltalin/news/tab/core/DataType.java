package com.raltalin.news.tab.core;

import android.net.Uri;

/**
 * Plain holders whose String fields start as "" rather than null, so readers can call string
 * methods on a fresh object without null checks.
 */
public interface DataType {

	public class Program {
		public String vod_id;
		public String name;
		public String time;
		public String age;
		public String onair;
		public String block;
		public String linkUrl;
		public String imageUrl;
		public String broad_yn;

		public Program() {
			vod_id = "";
			name = "";
			time = "";
			age = "";
			onair = "";
			block = "";
			linkUrl = "";
			imageUrl = "";
			broad_yn = "";
		}
	}

	/**
	 * Keeps separate version strings for phone and tablet on each platform; all start empty until
	 * filled.
	 */
	public class INTRO_DATA {
		public String ver_android_phone;
		public String ver_android_tablet;
		public String ver_ios_phone;
		public String ver_ios_tablet;
		public String service_yn;
		public String menu_title;
		public String menu_img;
		public String menu_url;
		public String menu_target;

		public INTRO_DATA() {
			ver_android_phone = "";
			ver_android_tablet = "";
			ver_ios_phone = "";
			ver_ios_tablet = "";
			service_yn = "";
			menu_title = "";
			menu_img = "";
			menu_url = "";
			menu_target = "";
		}
	}
	
	/**
	 * One report record. Holds up to three attachments, each kept as a path, Uri and type triple;
	 * an unused slot keeps an empty path and type and a null Uri.
	 */
	public class ReportData {
		public String name;             // tab_deliver_report - name
		public String phone;			// tab_deliver_report - phone
		public String email;			// tab_deliver_report - e_mail
		public String title;			// tab_deliver_report - title
		public String category;			// tab_deliver_report - type
		public String content;
		public String data1RealPath; 	// tab_deliver_report - content_1
		public Uri data1Uri; 			// real_path 에 해당하는 Uri (정보를 읽어옴)
		public String data1Type; 		// content_1 의 파일 확장자 타입 (pdf, png 등)
		public String data2RealPath; 	// content_2
		public Uri data2Uri; 			// content_2
		public String data2Type; 		// content_2
		public String data3RealPath; 	// content_3
		public Uri data3Uri; 			// content_3
		public String data3Type; 		// content_3
		public String date;      		// tab_deliver_report - regdate
		public String reportId; 		// request_no (중복요청 체크용: 고유 번호 + "_" + 현재시간(년월일시분초))
		/**
		 * Starts false; the constructor ties it to no table column.
		 */
		public boolean checked;
		public ReportData(){
			name = "";
			phone = "";
			email = "";
			title = "";
			category = "";
			content = "";
			data1RealPath = "";
			data1Uri = null;
			data1Type = "";
			data2RealPath = "";
			data2Uri = null;
			data2Type = "";
			data3RealPath = "";
			data3Uri = null;
			data3Type = "";
			date = "";
			reportId = "";
			checked = false;
		}

		/**
		 * Stored records end their fields with '^' and themselves with '|', so typed text keeps
		 * those, and '%', escaped.
		 */
		public static String escape(String text) {
			return text.replace("%", "%25").replace("^", "%5E").replace("|", "%7C");
		}

		public static String unescape(String text) {
			return text.replace("%7C", "|").replace("%5E", "^").replace("%25", "%");
		}
	}
}
