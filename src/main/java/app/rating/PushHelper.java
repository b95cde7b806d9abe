/*
 * Provides push messaging helpers: dialogs with the shared icon and notice title, the notification
 * permission request, a hashed device id, a form POST, and the push flag, token and channel.
 * showNotificationSettingDialog and requestNotificationPermission meet at the activity's
 * onRequestPermissionsResult, which receives either the system's answer or a granted answer made
 * by the dialog itself. The preference helpers drop their errors and fall back to defaults.
 */
package app.rating;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.raltalin.news.tab.R;

import app.selritra.BaseActivity;

import app.crypto.MessagingUtils;
import logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class PushHelper {
  /**
   * Returns the builder so callers can add a message and buttons before showing it.
   */
  public static AlertDialog.Builder createDialogBuilder(Context context) {
    return new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(R.string.pop_title_notice);
  }

  /**
   * Tells that notifications are off. OK asks for the notification permission when it is missing
   * (requestAlways false); with nothing to ask, it answers requestCode as granted.
   */
  public static void showNotificationSettingDialog(final BaseActivity activity, final int requestCode, final boolean requestAlways) {
    createDialogBuilder(activity)
      .setMessage(R.string.pop_msg_notification_off)
      .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          if (requestAlways) {
            // A handler reading grantResults[0] sees a granted result here, while the permissions
            // array has no entries.
            activity.onRequestPermissionsResult(requestCode, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
          } else {
            requestNotificationPermission(activity, requestCode, false);
          }
        }
      })
      .setCancelable(false)
      .show();
  }

  @SuppressLint("HardwareIds")
  public static String getDeviceId(Context context) {
    String id = "";
    try {
      // ANDROID_ID goes through MessagingUtils.sha256Base64; on any exception the error is logged
      // and the empty default is kept.
      id = MessagingUtils.sha256Base64(Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID));
    } catch (Exception e) {
      Logger.error(e);
    }
    return id;
  }

  public static boolean isPushEnabled(Context context) {
    boolean push_use = false;
    try {
      SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
      push_use = prefs.getBoolean("PUSH_USE", false);
    } catch (Exception ignore) {
    }
    return push_use;
  }

  /**
   * Returns the response stream, which the caller must read and close, or null if connecting,
   * writing or reading fails. HTTP error statuses also give null, because getInputStream throws
   * for them.
   */
  @SuppressLint("DefaultLocale")
  public static InputStream postForm(String urlString, String body) {
    InputStream inputStream = null;
    HttpURLConnection conn;
    try {
      URL url = new URL(urlString);

      String protocol = url.getProtocol();
      // Lower-casing lets "HTTPS" match; both branches yield an HttpURLConnection, so the setup
      // below is shared.
      if (protocol.toLowerCase().equals("https")) {
        // Certificates are checked by the platform's default trust managers.
        conn = (HttpsURLConnection) url.openConnection();
      } else {
        conn = (HttpURLConnection) url.openConnection();
      }

      conn.setReadTimeout(10000);
      conn.setConnectTimeout(15000);
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setUseCaches(false);

      conn.setRequestMethod("POST");
      // getOutputStream connects, so the method and options must be set above it; a null body
      // sends an empty POST.
      OutputStream outputStream = conn.getOutputStream();
      OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");
      if (body != null) {
        osw.write(body);
      }
      osw.flush();
      osw.close();

      // Asking for the response after the body is written completes the request and waits for the
      // status.
      inputStream = conn.getInputStream();
    } catch (IOException exception) {
      exception.printStackTrace();
    }
    return inputStream;
  }

  public static void savePushToken(Context context, String token) {
    try {
      SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
      // commit writes synchronously; any exception is dropped without logging.
      prefs.edit().putString("PREF_PUSH_TOKEN_FCM", token).commit();
    } catch (Exception ignore) {
    }
  }

  public static void setPushEnabled(Context context, boolean enabled) {
    try {
      SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
      prefs.edit().putBoolean("PUSH_USE", enabled).commit();
    } catch (Exception ignore) {
    }
  }

  /** The channel every push notification is posted on; made on first use. */
  public static String notificationChannel(Context context) {
    // The id is fixed, so repeated calls reuse one channel instead of adding new ones; below
    // Android 8 the compat call creates nothing.
    String id = "sbsnewstablet://config/notification/id";
    NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(id,
      NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.app_name)).build());
    return id;
  }

  public static void requestNotificationPermission(BaseActivity activity, int requestCode, boolean requestAlways) {
    // Below Android 13 there is no runtime notification permission, so nothing is requested and no
    // result reaches the activity; requestAlways true also skips the request.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
      if (!requestAlways) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
      }
    }
  }
}
