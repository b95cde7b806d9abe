/*
 * Handles the on-air button by running a background task that loads the day's program schedule and
 * checks whether the current time falls inside any broadcast program. The task reports back
 * through result codes. It returns 104 when no program is airing, 103 when an exception occurs,
 * and 102 when a program is airing. onPostExecute turns 103 and 104 into messages for the
 * inherited handler, and onMessage answers each with a confirm dialog. A 102 result starts a
 * second task, with parameter 102, that fetches and parses a stream address. parseDateTime is the
 * shared helper that turns each program's start and end text into Calendar values.
 */
package com.raltalin.news.tab.ui.views;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.raltalin.news.tab.R;

import app.crypto.MessagingUtils;

import logging.Logger;

import settings.SettingDialog;

import model.ProgramInfo;

import loader.ProgramScheduleLoader;

import datetime.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class MainGNBView extends BaseView implements View.OnClickListener {
    public final static int defaultValue = 0;

	/**
	 * Reads fixed-width text by position: year at 0-4, month at 5-7, day at 8-10, hour at 11-13,
	 * minute at 14-16 and second at 17-19. The separator characters between the fields are never
	 * checked.
	 */
	public static Calendar parseDateTime(String dateTime) {
		Calendar cal = Calendar.getInstance();
		// Any length other than 19 returns the current time unchanged, so the caller cannot tell
		// bad input apart from a valid "now".
		if (dateTime.length() != 19) {
			return cal;
		}
		String yStr = dateTime.substring(0, 4);
		String monStr = dateTime.substring(5, 7);
		String dStr = dateTime.substring(8, 10);
		String hStr = dateTime.substring(11, 13);
		String minStr = dateTime.substring(14, 16);
		String sStr = dateTime.substring(17, 19);
		int year = MessagingUtils.parseIntOrZero(yStr);
		int month = MessagingUtils.parseIntOrZero(monStr);
		int day = MessagingUtils.parseIntOrZero(dStr);
		int hour = MessagingUtils.parseIntOrZero(hStr);
		int minute = MessagingUtils.parseIntOrZero(minStr);
		int second = MessagingUtils.parseIntOrZero(sStr);
		cal.set(Calendar.YEAR, year);
		// Calendar months start at zero, so the text "03" is stored as 2.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, day);
		// Hours written past midnight roll into the next day. For example, hour 25 on day 10
		// becomes 01:00 on day 11. The date is set before this step, so the add starts from the
		// parsed day.
		if (hour >= 24) {
			cal.add(Calendar.DATE, 1);
			hour = hour - 24;
		}
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		return cal;
	}

	/**
	 * Method OnMessage
	 */
	@Override
	public final void onMessage(final Message msg) {
		Logger.debug("handlingMessage _message.what=" + msg.what);
		// Each code shows a confirm dialog with its own message. Codes 103 and 104 come from
		// OnAirTask.onPostExecute. Any other code is only logged.
		switch (msg.what) {
		case 104:
            getContext();
			showConfirmDialog(R.string.popup_message_not_onair_time);
			break;
		case 103:
            getContext();
			showConfirmDialog(R.string.popup_message_fail_to_get_url);
			break;
		case 105:
            getContext();
			showConfirmDialog(R.string.pop_msg_network_tmp_fail);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View v) {
		Logger.debug(">> onClick");
		// The id of the clicked view picks the action.
		switch (v.getId()) {
		case R.id.MAIN_GNB_V_LOGO:
		case R.id.MAIN_GNB_LL_HOME:/** 로고 버튼 */
			throw null;
		case R.id.MAIN_GNB_V_8NEWS:/** 8시 뉴스 버튼 */
			throw null;
		case R.id.MAIN_GNB_V_SEARCH:/** 돋보기 버튼 */
			throw null;
		case R.id.MAIN_GNB_BOTTOM_MENU_SCHEDULE:/** TV편성표 버튼 */
			throw null;
		case R.id.MAIN_GNB_BOTTOM_MENU_SETTING:/** 설정 버튼 */
			SettingDialog settingDialog = new SettingDialog(null);
			settingDialog.show();
			break;
		// The schedule check runs off the UI thread, and its result comes back on the UI thread
		// through onPostExecute.
		case R.id.MAIN_GNB_BOTTOM_MENU_ONAIR:
		    OnAirTask onAirTask = new OnAirTask();
            onAirTask.execute(101);
			break;
		case R.id.MAIN_GNB_BOTTOM_MENU_LOGIN:/** 로그인 버튼 */
			throw null;
		}
	}

	public void setLoginButton(boolean isLogin) {
		if (isLogin) {
			throw null;
		}
		throw null;
	}

	/**
	 * Runs in two stages. Parameter 101 checks the schedule, and parameter 102 requests the stream
	 * address. Its Long results 102, 103 and 104 are the same codes that onPostExecute and
	 * onMessage act on.
	 */
	public final class OnAirTask extends AsyncTask<Integer, Integer, Long> {

		@Override
		public final Long doInBackground(Integer... params) {
			Logger.debug(">> doInBackground Start");
			// With no parameter the task returns null, and onPostExecute ignores a null result.
			if (params == null || params.length == 0) {
				return null;
			}
			if (params[0] == 101) {
				try {
					Calendar cal = Calendar.getInstance();
					DateFormatter dates = new DateFormatter(9);
					String newsUrl = "";
					String date = "";
					// Before 06:00 the previous day's schedule is requested instead of today's.
					// For example, a click at 02:30 queries yesterday's date.
					if (cal.get(Calendar.HOUR_OF_DAY) < 6) {
						date = dates.getPreviousDate();
						newsUrl = "https://schedule.exampletv.example/iphone/getPlanXml.jsp?type=0&startday=" + date + "&endday=" + date;
					}
					else {
						date = dates.getCurrentDate();
						newsUrl = "https://schedule.exampletv.example/iphone/getPlanXml.jsp?type=0&startday=" + date + "&endday=" + date;
					}
					String url = "https://schedule.exampletv.example/iphone/getPlanXml.jsp?type=0&startday=" + date + "&endday=" + date;
					MessagingUtils.fetchData(url,null);
					// The loader is built from newsUrl, and its parsed schedule supplies the
					// program list that is scanned below.
					ProgramScheduleLoader loader = new ProgramScheduleLoader(newsUrl);
					ArrayList<ProgramInfo> programs = loader.schedule.programs;
					Calendar now = Calendar.getInstance();
					for (int i = 0; i < programs.size(); i++) {
						ProgramInfo pi = programs.get(i);
						Logger.verbose("+++++++++++++++++++++++++++++++++++++");
						Logger.verbose("# program.name=" + pi.name);
						Logger.verbose("# program.block=" + pi.block);
						Logger.verbose("# program.onair=" + pi.onair);
						Logger.verbose("# program.time=" + pi.time);
						Logger.verbose("# program.broad_yn=" + pi.broadYn);
						Logger.verbose("# program.imageUrl=" + pi.imageUrl);
						Logger.verbose("# program.linkUrl=" + pi.linkUrl);
						Logger.verbose("# program.vod_id=" + pi.vodId);
						// Only programs whose broadYn is "Y" are compared against the current
						// time.
						if ("Y".equals(pi.broadYn)) {
							String[] sdate = pi.time.split("\\ ");
							if (sdate != null) {
								for (int j = 0; j < sdate.length; j++)
									Logger.verbose(" date[j]=" + sdate[j]);
							}
							// After each T is replaced with a space, characters 11-30 and 42-61
							// are taken as the start and end times. Each range is 19 characters,
							// the only length parseDateTime accepts. A shorter time string throws
							// here and leads to the 103 result below.
							String date_time = pi.time.replaceAll("T", " ");
							String sTime = date_time.substring(11, 30).replace("T", " ");
							String eTime = date_time.substring(42, 61).replace("T", " ");
							Logger.verbose("# sTime=" + sTime);
							Logger.verbose("# eTime=" + eTime);
							Calendar calStart = MainGNBView.parseDateTime(sTime);
							Logger.verbose("calStart.year=" + calStart.get(Calendar.YEAR));
							Logger.verbose("calStart.month=" + calStart.get(Calendar.MONTH) + "1");
							Logger.verbose("calStart.day=" + calStart.get(Calendar.DAY_OF_MONTH));
							Logger.verbose("calStart.hour=" + calStart.get(Calendar.HOUR_OF_DAY));
							Logger.verbose("calStart.minute=" + calStart.get(Calendar.MINUTE));
							Logger.verbose("calStart.time=" + calStart.get(Calendar.SECOND));

							Calendar calEnd = MainGNBView.parseDateTime(eTime);
							Logger.verbose("calEnd.year=" + calEnd.get(Calendar.YEAR));
							Logger.verbose("calEnd.month=" + calEnd.get(Calendar.MONTH) + "1");
							Logger.verbose("calEnd.day=" + calEnd.get(Calendar.DAY_OF_MONTH));
							Logger.verbose("calEnd.hour=" + calEnd.get(Calendar.HOUR_OF_DAY));
							Logger.verbose("calEnd.minute=" + calEnd.get(Calendar.MINUTE));
							Logger.verbose("calEnd.time=" + calEnd.get(Calendar.SECOND));

							// Both comparisons are strict, so a program is not counted as airing
							// at exactly its start or end time. The first match returns 102 and
							// stops the scan.
							if (now.after(calStart) && now.before(calEnd)) {
								// DURING A ONAIR
								Logger.info("now is noAirTime...");
								Logger.info("name..." + pi.name);
								return 102L;
							}
						}
					}
				} catch (Exception e) {
					// Any failure while fetching, loading or slicing the schedule is reported as
					// code 103.
					e.printStackTrace();
					return 103L;
				}
				// The scan ended without finding a program on the air.
				return 104L;
			}
			else if (params[0] == 102) {
				try {
					String url = "http://api.exampletv.example/vod/_v1/news_onair_auth.jsp?pmDevice=A&pmChannel=tvch6";
					// Fetches the response and extracts the on-air address from it. A failure
					// while fetching, parsing or building the Uri returns 103.
					String bf = MessagingUtils.fetchData(url,null);
					String onair_url = MessagingUtils.parseOnairUrl(bf);
					Logger.verbose("# onair url=" + onair_url);
					Uri uriUrl = Uri.parse(onair_url);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					launchBrowser.setData(uriUrl);
					throw null;
				} catch (Exception e) {
					e.printStackTrace();
					return 103L;
				}
			}
			// A parameter other than 101 or 102 yields null, which onPostExecute ignores.
			return null;
		}

		@Override
		public final void onCancelled() {
			super.onCancelled();
		}

		@Override
		public final void onPostExecute(Long result) {
			super.onPostExecute(result);
			// A null result means the task got no parameter or an unknown one, so nothing is
			// shown.
			if (result == null) { return; }
			if (result == 104) {
				messageHandler.sendMessage(messageHandler.obtainMessage(104));
			}
			else if (result == 103) {
				messageHandler.sendMessage(messageHandler.obtainMessage(103));
			}
			else if (result == 102) {
				// A fresh task is created for the second stage because an AsyncTask instance can
				// be executed only once.
				OnAirTask onAirTask = new OnAirTask();
				onAirTask.execute(102);
			}
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final void onProgressUpdate(Integer[] progresses) {
			super.onProgressUpdate(progresses);
		}
	}

	protected MainGNBView() {
		super(null);

	}

}
