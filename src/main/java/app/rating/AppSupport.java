/*
 * Collects small helpers for app rating and media capture: a version label read from the installed
 * package, a prepared path for a captured media file, a file size lookup, and three rating choices
 * saved in the "config" preferences file. Each rating setter stores its own key name joined by "/"
 * with the version label, and two of them also append the day. This ties each saved choice to the
 * build it was made on.
 */
package app.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.raltalin.news.tab.R;

import app.selritra.BaseActivity;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppSupport {
    /**
     * Formats the app_version string resource with the package's versionName; if the package
     * lookup fails, the error is logged and the literal "0.0" is returned instead.
     */
    public static String getAppVersion(BaseActivity activity) {
        String appVersion = "0.0";
        try {
            String packageName = activity.getPackageName();
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            String format = activity.getString(R.string.app_version, packageInfo.versionName);
            appVersion = format;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.error(exception);
        }
        return appVersion;
    }

    /**
     * Returns an absolute path for a file called name; on Lollipop and later it also leaves an
     * empty file there, while older versions only build the path and make its folder.
     */
    public static String getCapturePath(Context context, String name) {
        String mediaPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 안드로이드 10 이상은 앱 전용 외부 저장소의 DCIM/Camera 를 사용한다.
            File mediaFilePath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaFilePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Camera");
            } else {
                mediaFilePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            }
            // mkdir creates only the last folder level; its result is only logged, and the path is
            // built either way.
            if (!mediaFilePath.exists() || !mediaFilePath.isDirectory()) {
                boolean success = mediaFilePath.mkdir();
                Logger.debug("     ++ [태블릿뉴스유틸!] getCaptureImagePath mkdir: %s", success);
            }
            File mediaFile = new File(mediaFilePath, name);
            // Deleting first matters because createNewFile returns false and keeps the old content
            // when the file already exists.
            if (mediaFile.exists()) {
                boolean success = mediaFile.delete();
                Logger.debug("     ++ [태블릿뉴스유틸!] getCaptureImagePath delete: %s", success);
            }
            try {
                boolean success = mediaFile.createNewFile();
                Logger.debug("     ++ [태블릿뉴스유틸!] getCaptureImagePath newFile: %s", success);
            } catch (IOException exception) {
                Logger.error(exception);
            }
            mediaPath = mediaFile.getAbsolutePath();
        } else {
            if (Environment.getExternalStorageDirectory().exists()) {
                // The folder text ends in "/" so name is appended directly, e.g. external root
                // plus "/ACME_MEDIA/" plus "shot.jpg".
                StringBuffer buffer = new StringBuffer();
                buffer.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                buffer.append("/");
                buffer.append("ACME_MEDIA");
                buffer.append("/");
                File pathFile = new File(buffer.toString());
                if (!pathFile.isDirectory()) {
                    pathFile.mkdir();
                }
                buffer.append(name);
                mediaPath = buffer.toString();
            } else {
                // Without external storage the same folder layout is placed under the app's
                // private data directory.
                StringBuffer buffer = new StringBuffer();
                buffer.append(context.getApplicationInfo().dataDir);
                buffer.append("/");
                buffer.append("ACME_MEDIA");
                buffer.append("/");
                File pathFile = new File(buffer.toString());
                if (!pathFile.exists()) {
                    pathFile.mkdir();
                }
                buffer.append(name);
                mediaPath = buffer.toString();
            }
        }
        return mediaPath;
    }

    /**
     * Gives 0 when path is null, because the File constructor throws and file stays null, and also
     * when the file is missing, because File.length returns 0 then.
     */
    public static long getFileSize(String path) {
        long fileSize = 0;
        File file = null;
        try {
            file = new File(path);
        } catch (Exception ignore) {
        }
        if (file != null) {
            fileSize = file.length();
        }
        return fileSize;
    }

    /**
     * When checked, stores "PREF_RATING_EVALUATION/<version label>/" plus today as yyyyMMdd in the
     * default time zone; when unchecked, removes the key only if it is present. commit writes
     * synchronously, and any exception is logged rather than thrown.
     */
    public static void setRatingEvaluation(BaseActivity activity, boolean checked) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (checked) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String now = sdf.format(date);
                editor.putString("PREF_RATING_EVALUATION", "PREF_RATING_EVALUATION".concat("/").concat(AppSupport.getAppVersion(activity)).concat("/").concat(now));
            } else if (prefs.contains("PREF_RATING_EVALUATION")) {
                editor.remove("PREF_RATING_EVALUATION");
            }
            editor.commit();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Like setRatingEvaluation, but the value holds no date, and unchecked removes the key without
     * checking for it first.
     */
    public static void setRatingNotAlways(BaseActivity activity, boolean checked) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (checked) {
                editor.putString("PREF_RATING_NOT_ALWAYS", "PREF_RATING_NOT_ALWAYS".concat("/").concat(AppSupport.getAppVersion(activity)));
            } else {
                editor.remove("PREF_RATING_NOT_ALWAYS");
            }
            editor.commit();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Uses the same value layout and removal rule as setRatingEvaluation, under
     * PREF_RATING_NOT_NOW.
     */
    public static void setRatingNotNow(BaseActivity activity, boolean checked) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (checked) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String now = sdf.format(date);
                editor.putString("PREF_RATING_NOT_NOW", "PREF_RATING_NOT_NOW".concat("/").concat(AppSupport.getAppVersion(activity)).concat("/").concat(now));
            } else if (prefs.contains("PREF_RATING_NOT_NOW")) {
                editor.remove("PREF_RATING_NOT_NOW");
            }
            editor.commit();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
