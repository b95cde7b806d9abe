/*
 * Static helpers for date strings, capture-file paths, file sizes, the app version, and the
 * rating-prompt flags kept in the private "config" preferences. Each rating flag has a set method
 * and a was method. The set method stores key/version/date joined by slashes, or key/version for
 * the "always" flag. The was method splits that value back and checks a day window or the version.
 * When the check fails, it removes the entry by calling the set method with false. getAppVersion
 * feeds both sides, so a stored version matches only while the installed versionName stays the
 * same.
 */
package com.raltalin.news.tab.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.raltalin.news.tab.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import logging.Logger;

/**
 * 유틸 클래스
 */
public class Utils {

    private static final String SEP_SLASH = "/";


    /**
     * Expects yyyyMMdd, optionally followed by HHmm. The first three substrings run before the
     * length check, so an input shorter than 8 throws. Any length other than 8 needs at least 12
     * characters. For example, a 12-character yyyyMMddHHmm becomes "yyyy-MM-dd HH:mm", and an
     * 8-character input becomes "yyyy-MM-dd".
     */
    public static String convertDate(String org) {

        String year = org.substring(0, 4);
        String month = org.substring(4, 6);
        String day = org.substring(6, 8);

        String retTime = "";
        if (org.length() == 8) {
            retTime = year + "-" + month + "-" + day;
        } else {
            String hour = org.substring(8, 10);
            String min = org.substring(10, 12);

            retTime = year + "-" + month + "-" + day + " " + hour + ":" + min;
        }

        return retTime;
    }

    /**
     * 달력 내용을 String으로 반환
     *
     * @param c
     * @return String
     */
    public static String getCalendarToString(Calendar c) {
        return getCalendarToString(c, "yyyy-MM-dd");
    }

    /**
     * 달력 내용을 String으로 반환
     *
     * @param c
     * @return String
     */
    public static String getCalendarToString(Calendar c, String pattern) {
        Date day = c.getTime();
        // A new SimpleDateFormat is built on each call with the default locale and time zone. An
        // invalid pattern makes this constructor throw IllegalArgumentException.
        DateFormat df = new SimpleDateFormat(pattern);
        return df.format(day);
    }

    /**
     * 카메라로 촬영한 이미지의 저장 경로 반환
     *
     * @param context
     * @param cameraImagePath
     * @return String
     */
    public static String getCaptureImagePath(Context context, String cameraImagePath) {
        String capturePath = null;

        // Uses the external storage root when it exists, otherwise the app's private data
        // directory. Both get the same fixed subfolder with cameraImagePath appended.
        if (Environment.getExternalStorageDirectory().exists()) {
            StringBuffer pathBuffer = new StringBuffer();
            pathBuffer.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/SBS_NEWS/");
            File fs = new File(pathBuffer.toString());

            if (!fs.isDirectory()) {
                // mkdir creates only the last directory level and its result is not checked, so
                // the path below is returned either way.
                fs.mkdir(); // 저장 경로가 없다면 디렉토리 생성
            }

            pathBuffer.append(cameraImagePath);
            capturePath = pathBuffer.toString();
        } else { // 외장 메모리가 없는 경우나 제한되어 있는 경우
            StringBuffer pathBuffer = new StringBuffer();
            pathBuffer.append(context.getApplicationInfo().dataDir).append("/SBS_NEWS/");
            File fs = new File(pathBuffer.toString());

            if (!fs.exists()) {
                fs.mkdir(); // 저장 경로가 없다면 디렉토리 생성
            }

            pathBuffer.append(cameraImagePath);
            capturePath = pathBuffer.toString();
        }

        return capturePath;
    }
    
    /**
     * 파일의 사이즈를 가져옴
     * 
     * @param realPath 파일의 전체 경로 
     * @return 파일의 사이즈(byte) 
     */
    public static long getFileSize(String realPath) {
        File f;
        // new File throws NullPointerException on a null path, which is reported as size 0.
        // File.length also returns 0 for a missing file, so a 0 result does not tell these cases
        // apart.
        try {
            f = new File(realPath);
        } catch(Exception e) {
            return 0;
        }
        return f.length();
    }

    /**
     * 앱평가 요청에 대한 평가를 했는지 확인한다.
     *
     * @param context
     * @return
     */

    public static boolean wasEvaluatedRating(final Context context) {

        try {
            final String PREF_RATING_EVALUATION = "PREF_RATING_EVALUATION";
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            // The empty default means nothing was stored, which skips to the cleanup call below.
            String value = prefs.getString(PREF_RATING_EVALUATION, "");
            if (!TextUtils.isEmpty(value)) {
                if (value.contains(SEP_SLASH)) {
                    // The layout written by setEvaluatedRating is key/version/yyyyMMdd, so
                    // contents[2] is the date. A value with fewer parts, or a date that does not
                    // parse, throws and lands in the catch.
                    String[] contents = value.split(SEP_SLASH);
                    String key = contents[0];
                    if (key.equals(PREF_RATING_EVALUATION)) {


                        String evaluationDateString = contents[2];
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        Date evaluationDate = sdf.parse(evaluationDateString);
                        Date todayDate = new Date();

                        long diff = todayDate.getTime() - evaluationDate.getTime();
                        // Counts whole days by truncating division. A gap of 30 days 23 hours
                        // gives 30 and still returns true; a gap of 31 days gives 31 and falls
                        // through.
                        long diffDays = diff / (24 * 60 * 60 * 1000);
                        if (diffDays <= 30L) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        // Reached when the entry is missing, has another key, or is older than 30 days. The entry
        // is removed so the prompt can appear again. Exceptions return earlier and leave the entry
        // in place.
        setEvaluatedRating(context, false);

        return false;
    }

    /**
     * With set true, stores key/version/today as yyyyMMdd; with set false, removes the key if
     * present. commit writes synchronously and its result is ignored, so true only means no
     * exception was thrown.
     */
    public static boolean setEvaluatedRating(Context context, boolean set) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            String key = "PREF_RATING_EVALUATION";
            if (set) {
                Date todayDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String toDayDateString = sdf.format(todayDate);
                String value = key + SEP_SLASH + getAppVersion(context) + SEP_SLASH + toDayDateString;
                edit.putString(key, value);
            } else {
                boolean ret = prefs.contains(key);
                if (ret) {
                    edit.remove(key);
                }
            }
            edit.commit();
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * 앱평가 요청후 현재 평가하지 않음이 있었는지에 대한 체크
     *
     * @param context
     * @return
     */

    public static boolean wasNoEvaluatedRatingNow(final Context context) {

        try {
            final String PREF_RATING_NOT_NOW = "PREF_RATING_NOT_NOW";
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            String value = prefs.getString(PREF_RATING_NOT_NOW, "");

            if (!TextUtils.isEmpty(value)) {
                if (value.contains(SEP_SLASH)) {
                    String[] contents = value.split(SEP_SLASH);
                    String key = contents[0];
                    if (key.equals(PREF_RATING_NOT_NOW)) {


                        String evaluationRatingDateString = contents[2];
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        Date evaluationRatingDate = sdf.parse(evaluationRatingDateString);
                        Date todayDate = new Date();

                        long diff = todayDate.getTime() - evaluationRatingDate.getTime();
                        long diffDays = diff / (24 * 60 * 60 * 1000);
                        // Same layout and arithmetic as wasEvaluatedRating, but the window is 10
                        // days. A gap of 10 days and some hours still counts; 11 days does not.
                        if (diffDays <= 10L) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }

        // Clears an expired or non-matching "not now" entry so later checks start from no entry.
        setNoEvaluatedRatingNow(context, false);

        return false;
    }

    public static boolean setNoEvaluatedRatingNow(Context context, boolean set) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            String key = "PREF_RATING_NOT_NOW";
            if (set) {
                Date todayDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String toDayDateString = sdf.format(todayDate);
                String value = key + SEP_SLASH + getAppVersion(context) + SEP_SLASH + toDayDateString;
                edit.putString(key, value);
            } else {
                boolean ret = prefs.contains(key);
                if (ret) {
                    edit.remove(key);
                }
            }
            edit.commit();
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * 앱평가 요청후 평가하지 않음이 있었는지에 대한 체크
     *
     * @param context
     * @return
     */
    public static boolean wasNoEvaluatedRatingAlways(final Context context) {
        try {
            final String PREF_RATING_NOT_ALWAYS = "PREF_RATING_NOT_ALWAYS";
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            String value = prefs.getString(PREF_RATING_NOT_ALWAYS, "");

            if (!TextUtils.isEmpty(value)) {
                if (value.contains(SEP_SLASH)) {
                    String[] contents = value.split(SEP_SLASH);
                    String key = contents[0];
                    // No date is involved here. The flag holds only while the stored version
                    // equals the current getAppVersion, so after an update this returns false and
                    // the entry is removed below.
                    if (key.equals(PREF_RATING_NOT_ALWAYS) && contents[1].equals(getAppVersion(context))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        setNoEvaluatedRatingAlways(context, false);

        return false;
    }

    public static boolean setNoEvaluatedRatingAlways(Context context, boolean set) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            String key = "PREF_RATING_NOT_ALWAYS";

            if (set) {
                String value = key + SEP_SLASH + getAppVersion(context);
                edit.putString(key, value);
            } else {
                // Removes the key without checking first; removing an absent key changes nothing.
                edit.remove(key);
            }
            edit.commit();
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * 빌드된 앱의 버전정보를 가져오기
     *
     * @param context
     * @return
     */
    public static String getAppVersion(Context context) {
        String retValue = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Formats the app_version string resource with versionName. If the package lookup
            // fails, "0.0" is returned instead, and that value also goes into any rating value
            // written afterwards.
            retValue = context.getString(R.string.app_version, pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            retValue = "0.0";
            Logger.error(e);
        }
        return retValue;
    }

}
