/*
 * Handles C2DM broadcasts. A registration result stores or clears the token under "C2DM" in the
 * "config" settings and reports it to the push server on a background thread. An incoming message
 * is shown in one of three ways, chosen by whether the keyguard is locked and whether this app's
 * activity is on top: PushShowActivity, a notification, or a notification plus vibration and a
 * custom toast. sendPostSimple and post form a blocking HTTP POST helper that returns the response
 * body, an empty string, or null. onReceive stores the context in a field that the other instance
 * methods read, so it must run before them.
 */
package com.raltalin.news.tab.core.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.ui.pages.IntroPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import androidx.core.app.NotificationCompat;

import app.rating.PushHelper;
import logging.Logger;
import settings.AppSettings;

/**
 * 푸시 메시지 처리
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String tag = "PushReceiver";
	/**
	 * Set on every broadcast by onReceive; handleMessage, handleRegistration and
	 * getCurrentActivity read it, so calling them before onReceive would hit a null context.
	 */
	private Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		Logger.setReleaseMode(true);
		Logger.setLogTag("sbs-news-tablet");

		Logger.info("## onReceive()");
		// getAction() is assumed to be non-null; any action other than these two is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}


	private void handleRegistration(final Context context, Intent intent) {

		Logger.info("## handleRegistration()");
		String registration_id = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");

		// An error extra takes priority, so a registration_id in the same intent is then ignored.
		if (error != null) {
			Logger.error(">> error Message : "+intent.getStringExtra("error"));
		} else {
			if (intent.getStringExtra("unregistered") != null) // 등록 해제.
			{
				AppSettings sp = AppSettings.getInstance(context, "config");
				// The stored token is read before it is cleared so the unregister request can
				// still name it; if nothing was stored, the body becomes "device_token=" with an
				// empty value.
				String pushToken = sp.getString("C2DM", "");  
				sp.putString("C2DM", "");
				final String param = "device_token=" + pushToken;
				// sendRegistrationIdToServer blocks on network I/O, so it runs on a new thread
				// instead of the broadcast thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						sendRegistrationIdToServer(param, false);
					}
				}).start();

			} else if (registration_id != null) {
				
				String pushToken = registration_id;
				AppSettings.getInstance(context, "config").putString("C2DM", pushToken);
				
				TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				// The telephony device ID becomes udid; when it is null or the literal text
				// "null", the Wi-Fi MAC address is used instead.
				String macAddr = telManager.getDeviceId();
				
				if(macAddr==null || macAddr.equals("null")){
					WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE); 
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					macAddr = wifiInfo.getMacAddress();
				}
				String os = "android";
				String os_version = Build.VERSION.RELEASE;
				String device_name = Build.MODEL;
				// The body is a form string joined by '&', with each value inserted exactly as
				// read.
				final String param = "udid="+macAddr+"&device_token=" + pushToken+ "&os="+os+"&os_version="+os_version+"&device_name="+device_name+"&is_android=1";

				new Thread(new Runnable() {
					
					@Override
					public void run() {
						sendRegistrationIdToServer(param, true);
					}
				}).start();
				
				Logger.debug(">> token : " + pushToken);
			}
		}
	}


	private void handleMessage(Context context, Intent intent) {

		Logger.info("## handleMessage");

		String message = intent.getStringExtra("msg");
		String newsid = intent.getStringExtra("newsid");

		Logger.info(">> message="+message);
		Logger.info(">> newsid="+newsid);
		
		KeyguardManager myKeyManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
		if( myKeyManager.inKeyguardRestrictedInputMode()) {
//		     it is locked
			if(message != null){
				// A non-null message on a locked screen opens PushShowActivity instead of
				// notifying. NEW_TASK is required to start an activity from a receiver's context,
				// and a null message is dropped.
				Intent intent2 = new Intent(this.context, com.raltalin.news.tab.core.push.PushShowActivity.class);
				intent2.putExtra("PUSH_MSG_MESSAGE", message);
				intent2.putExtra("PUSH_MSG_NEWSID", newsid);
				intent2.putExtra("IS_PUSH_MSG",false);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.context.startActivity(intent2);
			}
			} else {
//		     it is not locked
			if(getCurrentActivity().contains("com.raltalin.news.tab")){
				//화면이 켜져있고 해당 어플이면 addNotification만
				addNotification(this.context, message, newsid);
			}
			else{
				//화면이 켜져있고 해당 어플이 아니면 진동/토스트 및 노티피케이션
				 
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// Reached when the top activity is not this app's, or none is listed: vibrate for
				// 500 ms, post the notification, then show a long, centered toast inflated from
				// the c2dm_toast layout.
				vibrator.vibrate(500);
				addNotification(this.context, message, newsid);
				
				LinearLayout toastLayout = (LinearLayout) View.inflate(context, R.layout.c2dm_toast, null);
				TextView text = (TextView)toastLayout.findViewById(R.id.message);
				text.setText(message);
				
				Toast toast = new Toast(this.context);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(toastLayout);
				toast.show();
				
			}
		}
	}
	

	public String getCurrentActivity(){
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the topmost task; on newer Android versions this list may hold only the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);

		ComponentName cn=null;
		// With no task of the app's own to list, the app is not in front.
		String returnString="";
		ActivityManager.RunningTaskInfo task = taskList.isEmpty() ? null : taskList.get(0);
		if (task != null) {
			cn = task.topActivity;
		    // ComponentName.toString() gives the "ComponentInfo{package/class}" form, which
		    // handleMessage searches for the package name.
		    returnString=cn.toString();
		}
		
		return returnString;
	}
	private void sendRegistrationIdToServer(String msg, boolean reg) {
		
		Logger.info("## sendRegistrationIdToServer() reg="+ reg);
		
		
		String url = null;
		// reg only chooses between the register and unregister endpoints; both receive the form
		// body built in handleRegistration.
		if (reg) {
			url = "http://203.0.113.10/RegistDevice";
		} else {
			url = "http://203.0.113.10/UnregistDevice";
		}

		System.out.println(msg);
		// Runs on the calling thread. The result is only printed; it is null on a read failure, or
		// empty when post returned no stream.
		String result = sendPostSimple(url, msg, "UTF-8", "UTF-8");

		System.out.println(result);

	}

	public static void addNotification(Context context, String msg){
		// newsid defaults to an empty string.
		addNotification(context, msg, "");
	}
	
	@SuppressWarnings("deprecation")
	public static void addNotification(Context context,String msg,String newsid) {

		NotificationManager notifiMng = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, IntroPage.class);
		
		intent.putExtra("PUSH_MSG_MESSAGE", msg);
		intent.putExtra("PUSH_MSG_NEWSID", newsid);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Because the request code 3000 is fixed and FLAG_UPDATE_CURRENT is set, each new
		// notification overwrites the extras of the previous PendingIntent. Only the latest
		// message and newsid reach IntroPage.
		PendingIntent intentBack = PendingIntent.getActivity(context, 3000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification notification = new NotificationCompat.Builder(context, PushHelper.notificationChannel(context))
				.setSmallIcon(R.drawable.icon).setTicker(msg).setWhen(System.currentTimeMillis())
				.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(msg)
				.setContentIntent(intentBack).setAutoCancel(true).build();
		
		
		// The fixed ID 0 makes every push replace the previous notification rather than stack
		// beside it.
		notifiMng.notify(0, notification);
	}
	
	// Push Notification Library
	public static void registC2DM(Context ctx){
		// The token comes back later as a REGISTRATION broadcast handled by handleRegistration;
		// the "app" PendingIntent identifies this package to the service.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app",PendingIntent.getBroadcast(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)); 
		registrationIntent.putExtra("sender", "push-sender@news.example");
		ctx.startService(registrationIntent);
	}
	
	public static void unregistC2DM(Context ctx){
		// The result also arrives as a REGISTRATION broadcast, this time carrying the
		// "unregistered" extra.
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		ctx.startService(unregIntent);
	}
	
	////////////////////////////////////////////////////////////////////////HTTP
	public String sendPostSimple(String url, String param, String senc, String renc) {
		String retText = "";
		
		try {
			InputStream is = post(url, param, senc);
			
			if (is != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(is, renc));
				
				String s;
				StringBuilder b = new StringBuilder();
				// readLine drops line breaks, so a multi-line response comes back as one joined
				// line.
				while ((s = in.readLine()) != null) {
					b.append(s);
				}
				in.close();
				
				if (b.length() == 0)
					b.append("");
				
				retText = b.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// null marks a read failure, distinct from the empty string returned when post gave
			// back no stream.
			retText = null;
		}
		
		return retText;
	}
	
	@SuppressLint("DefaultLocale")
	private static InputStream post(String url, String param, String senc) {
		InputStream stream = null;
		
		try {
			URL u = new URL(url);
			HttpURLConnection http = null;
			
			// Both protocols end up with the same HttpURLConnection setup below; an https URL only
			// changes the connection class.
			if (u.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) u.openConnection();
				http = https;
			} else {
				http = (HttpURLConnection) u.openConnection();
			}
			
			// Timeouts are in milliseconds: 10 s to read and 15 s to connect.
			http.setReadTimeout(10000); // 읽기 시간 초과
			http.setConnectTimeout(15000); // 연결 시간 초과
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setUseCaches(false);
			http.setRequestMethod("POST");
			
			// 전송방식 지정 - 기본은 POST 지만, GET 도 가능
			
			// 파라메터를 전송
			OutputStream os = http.getOutputStream();
			OutputStreamWriter wr = new OutputStreamWriter(os, senc);
			
			if (param != null)
				wr.write(param);
			
			// Closing the writer ends the request body. getInputStream then sends the request and
			// throws IOException on an HTTP error status, which becomes a null return.
			wr.flush();
			wr.close();
			
			// 결과 값 받기
			stream = http.getInputStream();
			
		} catch (IOException e) {
			e.printStackTrace();
			stream = null;
		}
		
		// The connection is not disconnected here; the caller owns the returned stream and closes
		// it after reading.
		return stream;
	}
}
