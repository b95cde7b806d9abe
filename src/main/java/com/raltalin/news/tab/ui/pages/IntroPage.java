/*
 * Runs the tablet app's launch screen: it shows a splash logo, walks the user through a permission
 * notice, push consent and runtime permissions, downloads intro data and checks the app version,
 * then starts MainPage. Each step posts a numeric message code that onHandlerMessage dispatches,
 * so the flow is a chain of codes rather than direct calls: 4005 checks permissions, 4006 moves to
 * the main page and 4007 reports a network failure. startIntroFlow is the entry point. It runs
 * again after PermissionActivity returns (request 10001) or after a runtime permission is granted
 * (request 10000). pushNewsId, introData and cookieValue are filled along the way and read when
 * the MainPage intent is built.
 */
package com.raltalin.news.tab.ui.pages;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.push.firebase.SBSNewsMessagingService;
import com.raltalin.news.tab.permission.PermissionActivity;

import app.crypto.MessagingUtils;
import app.rating.PushHelper;
import app.selritra.BaseActivity;
import app.selritra.CookieSetupRunnable;
import app.selritra.FixedCode4002Listener;
import app.selritra.FixedCode4005Listener;
import app.selritra.IntroDismissListener;
import app.selritra.TokenRegistrationCallback;

import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.parser.XmlParser;
import com.raltalin.news.tab.core.util.ActivityStack;

import logging.Logger;

import settings.AppSettings;
import util.AppVersion;

public class IntroPage extends BaseActivity
{
	/**
	 * Holds the next permission action as a keyword, optionally followed by a slash and a
	 * permission name, for example
	 * request_dangerous_permission_if_needed/android.permission.CALL_PHONE. handlePermissionStatus
	 * splits it back on the slash.
	 */
	public String permissionStatus;

	/*********************
	++ > Callback
	 *********************/
	public final	static	int				NO_STATE								= 0;

	/** A dialog button handler that IntroChainedClickListener runs after dismissing. */
	public interface DialogClickListener extends DialogInterface.OnClickListener {
	}

	public interface IntroCallback {
		void moveActivity(Intent intent);
	}

	/*********************
	++ > Variable
	 *********************/
	public final IntroCallback						callback			= new IntroCallback() {
		@Override
		public void moveActivity(Intent intent)
		{
			// Starts the next screen with a fade-in while this one holds, then finishes the intro
			// so it is no longer in the back stack.
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.hold);
			finish();
		}
	};

	/**
	 * Built on the main looper, so handleMessage, and through it moveActivity, runs on the UI
	 * thread even when message 1 is sent from a Glide callback.
	 */
	public static final class UiHandler extends Handler
	{
		/**
		 * Null until startIntroFlow sets it on the tablet path, and null again after onDestroy;
		 * while it is null, message 1 is dropped and no screen change happens.
		 */
		public IntroCallback	callback = null;

		public UiHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			Intent	intent = null;
			switch(msg.what)
			{
				case 1:
					if(callback != null)
					{
						// Only an Intent payload is used; any other obj leaves intent null and
						// nothing is started.
						if(msg.obj != null && msg.obj instanceof Intent)
							intent = (Intent)msg.obj;

						if(intent != null)
						//	%% Act -> Act
						{
							callback.moveActivity(intent);
						}
					}
					break;
			}
		}
	}

	/**
	 * Cookie string for the site, read and possibly rewritten in case 4006; CookieSetupRunnable
	 * reads it later.
	 */
	public String		cookieValue;

	/**
	 * 업그레이드 알림 팝업.
	 */
	static public void showUpgradePopup(IntroPage context, int nUpgrageType)
	{
		Logger.debug(">> showMajorMinorUpgradePopup()");
		Logger.debug("++ nUpgrageType = [%d]", nUpgrageType);

		// Types 1 and 2 pass codes 4001 and 4002, which onHandlerMessage handles as
		// open-store-and-finish and plain finish, so there is no way to continue. Type 3 passes
		// 4006 instead of 4002, which lets the user go on to the main page. Any other value shows
		// nothing.
		switch(nUpgrageType)
		{
		case 1:
		case 2:
			context.showConfirmDialog(R.string.popup_major_minor_update_content,
											4001,
											4002,
											false);
			break;
		case 3:
			context.showConfirmDialog(R.string.popup_extra_update_content,
											4001,
											4006,
											false);
			break;
		}
	}

	public final UiHandler uiHandler = new UiHandler(Looper.getMainLooper());

	/**
	 * Fetches intro data off the UI thread, then parses it on the UI thread and chooses the next
	 * message code. An AsyncTask can run only once, so case 4005 creates a new instance each time.
	 */
	public final class IntroDataTask extends AsyncTask<Integer, Integer, Long>
	{
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * writes visible to the UI thread.
		 */
		public boolean error = false;
		public String  jsonData = null;

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final Long doInBackground(Integer... params)
		{
			Logger.info(">> doInBackground Start");
			try {
				// Sets the user agent for the whole process, not just this request, before the
				// fetch.
				System.setProperty("http.agent", " news-tablet");
				jsonData = MessagingUtils.fetchData("https://mobile.news.example/app/appIntro.do", "");
				Logger.debug("# response=" + jsonData);
				error = false;
			} catch(Exception e) {
				e.printStackTrace();
				// Any failure here, including a network error, makes onPostExecute post 4007, the
				// retry dialog.
				error = true;
			}
			// The Long result is unused; the outcome travels through error and jsonData.
			return null;
		}

		@Override
		public final void onCancelled() {
			super.onCancelled();
		}

		@Override
		public final void onPostExecute(Long result) {
			super.onPostExecute(result);
			if(error == false)
			{
				try {
					if(jsonData != null) {
						// Kept on the activity so that case 4006 can copy the service and menu
						// fields into the MainPage intent.
						introData = XmlParser.parseIntroInfo(IntroPage.this, jsonData);
						Logger.debug("# data.ver_android_phone=" + introData.ver_android_phone);
						Logger.debug("# data.ver_android_tablet=" + introData.ver_android_tablet);
						Logger.debug("# data.ver_ios_phone=" + introData.ver_ios_phone);
						Logger.debug("# data.ver_ios_tablet=" + introData.ver_ios_tablet);
						Logger.debug("# data.service_yn=" + introData.service_yn);
						Logger.debug("# data.menu_title=" + introData.menu_title);
						Logger.debug("# data.menu_img=" + introData.menu_img);
						Logger.debug("# data.menu_url=" + introData.menu_url);
						Logger.debug("# data.menu_target=" + introData.menu_target);

						// checkUpgrade is given the tablet version from the server. Codes 1 and 2
						// both show the type 1 popup, which only allows update or quit. Code 3
						// shows the type 3 popup, which also allows continuing. Any other code
						// goes straight to 4006.
						int iUpgrade = AppVersion.checkUpgrade(IntroPage.this, introData.ver_android_tablet);
						switch(iUpgrade) {
							case 2:
							case 1:
								IntroPage.showUpgradePopup(IntroPage.this, 1);
								break;
							case 3:
								IntroPage.showUpgradePopup(IntroPage.this, 3);
								break;

							default:
								postMessage(4006);
						}
					}
					else
					{
						// A successful call with no body is treated like a network failure.
						postMessage(4007);
					}
				} catch(Exception e) {
					e.printStackTrace();
					// Any exception while parsing or checking the version also ends in the retry
					// dialog.
					postMessage(4007);
				}
			}
			else
			{
				postMessage(4007);
			}
		}

		@Override
		public final void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	public	String		pushNewsId = null;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_intro);

		Logger.enabled = true;
		Logger.tag = "news-tablet";

		// An SDK above ICE_CREAM_SANDWICH_MR1 shows the Lottie view; older devices show the static
		// logo and its cover image instead.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			LottieAnimationView lottieView = (LottieAnimationView)findViewById(R.id.splash_logo_lottie);
			lottieView.setVisibility(View.VISIBLE);
		} else {
			ImageView imageView = (ImageView)findViewById(R.id.splash_logo);
			ImageView imageViewCover = (ImageView)findViewById(R.id.splash_logo_cover);
			imageView.setVisibility(View.VISIBLE);
			imageViewCover.setVisibility(View.VISIBLE);
		}
		startIntroFlow();
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		// The instance must be created here because onResume and onPause call getInstance, which
		// throws without one; onStart always runs before both.
		CookieSyncManager.createInstance(this);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public final void onHandlerMessage(Message msg)
	{
		Logger.info(">> onHandleMessage()");
		AppSettings		oSettings = AppSettings.getInstance(this);
		switch(msg.what)
		{
		// push agreed: register for push, then check the notification setting
		case 4003:
		{
			// Turns on auto initialization and asks for a push token, which the listener receives
			// later. Failures are only logged, so the flow goes on without a token.
			TokenRegistrationCallback tokenListener = new TokenRegistrationCallback(this);
			try {
				SBSNewsMessagingService.MessagingHelper.INSTANCE.setAutoInit(true);
				SBSNewsMessagingService.MessagingHelper.INSTANCE.fetchToken(tokenListener);
			} catch (UnsupportedOperationException e) {
				Logger.error(e);
			} catch (Exception e) {
				Logger.error(e);
			}
			boolean pushEnabled = PushHelper.isPushEnabled(this);
			boolean notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
			// Push is on in the app but notifications are blocked by the system. The dialog gets
			// false as its last argument only on Android 13 and later when POST_NOTIFICATIONS is
			// not granted. Because of request code 10000, a grant reruns startIntroFlow, and this
			// branch returns without posting 4005.
			if(pushEnabled && !notificationsEnabled) {
				Context applicationContext = getApplicationContext();
				// null when POST_NOTIFICATIONS is not needed or already granted
				String missingPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && applicationContext != null
						&& ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
						? Manifest.permission.POST_NOTIFICATIONS : null;
				PushHelper.showNotificationSettingDialog(this, 10000, missingPermission == null);
				return;
			}
			// The 2-second delay keeps the splash on screen before the permission check.
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4005), 2000);
			break;
		}

		case 4004:
		{
			// Declining push skips token registration but takes the same delayed path to the
			// permission check.
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4005), 2000);
			break;
		}

		// move on to the main page
		case 4006:
		{
			Logger.debug("# regId=" + AppSettings.getString("C2DM"));
			if(PushHelper.isPushEnabled(this)) {
				TokenRegistrationCallback tokenListener = new TokenRegistrationCallback(this);
				try {
					SBSNewsMessagingService.MessagingHelper.INSTANCE.setAutoInit(true);
					SBSNewsMessagingService.MessagingHelper.INSTANCE.fetchToken(tokenListener);
				} catch (UnsupportedOperationException e) {
					Logger.error(e);
				} catch (Exception e) {
					Logger.error(e);
				}
			}

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// When the site cookie contains _size=small, the value is rewritten and all cookies
			// are removed and synced. Example: a=1; _size=small becomes a=1; _size=normal in
			// cookieValue.
			if((cookieValue = cookieManager.getCookie("http://w3.news.example")) != null) {
				Logger.debug("## cookie = " + cookieValue);
				if(cookieValue.contains("_size=small")) {
					cookieValue = cookieValue.replace("_size=small", "_size=normal");
					cookieManager.removeAllCookie();
					CookieSyncManager.getInstance().sync();
				}
			}
			// The runnable reads the cookieValue field when it runs 500 ms later, not now, and
			// writes back whatever the field holds then.
			new Handler().postDelayed(new CookieSetupRunnable(this), 500L);
			// Logged immediately, so it shows the cookie state before the delayed runnable has
			// run.
			Logger.debug("## cookie2 = " + cookieManager.getCookie("http://w3.news.example"));
			// Stops here if the activity is already closing, so no intent is built and no
			// animation is started.
			if(isFinishing()) {
				break;
			}

			Bundle bundle = new Bundle();
			// introData can be null here, for example when MainPage already exists and
			// startIntroFlow posts 4006 before any data task runs; the menu extras are then left
			// out.
			if(introData != null) {
				bundle.putString("service_yn", introData.service_yn);
				bundle.putString("menu_title", introData.menu_title);
				bundle.putString("menu_img", introData.menu_img);
				bundle.putString("menu_url", introData.menu_url);
				bundle.putString("menu_target", introData.menu_target);
			}
			final Intent intent = new Intent(this, MainPage.class);
			if(pushNewsId != null && !"".equals(pushNewsId)) {
				bundle.putString("PUSH_MSG_NEWSID", pushNewsId);
			}
			if(!TextUtils.isEmpty(schemeUrl)) {
				bundle.putString("BUNDLE_SBS_SCHEME", schemeUrl);
			}
			intent.putExtras(bundle);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing MainPage and removes the
			// activities above it instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// This must match the SDK test in onCreate, since only that branch makes the
			// Lottie view visible. Below it, the GIF load moves on whether it succeeds or fails.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				LottieAnimationView lottieView = (LottieAnimationView)findViewById(R.id.splash_logo_lottie);
				// The listener gets the prepared intent; the break skips the GIF path.
				lottieView.addAnimatorListener(new IntroAnimationListener(this, intent));
				lottieView.playAnimation();
				break;
			}

			ImageView imageView = (ImageView)findViewById(R.id.splash_logo);
			// Success and failure both send message 1 with the intent, which UiHandler turns into
			// moveActivity. Returning false lets Glide still apply the result or the failure to
			// the view.
			Glide.with(this)
					.asGif()
					.load(R.drawable.logo)
					.listener(new RequestListener<GifDrawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
							uiHandler.sendMessage(uiHandler.obtainMessage(1, intent));
							return false;
						}

						@Override
						public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
							uiHandler.sendMessage(uiHandler.obtainMessage(1, intent));
							return false;
						}
					})
					.into(imageView);
			break;
		}

		// check the dangerous permissions, then load the intro data
		case 4005:
		{
			Context applicationContext = getApplicationContext();
			// Cleared so that a status from an earlier pass is not reused.
			permissionStatus = null;
			boolean allGranted;
			if(applicationContext != null) {
				int sdkInt = Build.VERSION.SDK_INT;
				String missingPermission = null;
				// Only one missing permission is handled per pass: storage first, which is checked
				// only on API 28 and below, and otherwise the phone call permission. After a grant
				// the flow restarts, and this case then checks the next one.
				if(sdkInt <= 28 && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					missingPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				} else if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					missingPermission = Manifest.permission.CALL_PHONE;
				}
				if(missingPermission == null) {
					allGranted = true;
				} else {
					if(Manifest.permission.CALL_PHONE.equalsIgnoreCase(missingPermission)
							|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(missingPermission)
							|| (sdkInt >= 33 && Manifest.permission.POST_NOTIFICATIONS.equalsIgnoreCase(missingPermission))) {
						// If the user has already denied it once, the status leads to an
						// explanation dialog before asking again; otherwise it leads to a direct
						// request.
						if(ActivityCompat.shouldShowRequestPermissionRationale(this, missingPermission)) {
							permissionStatus = "permission_denied_so_show_request_permission_popup/".concat(missingPermission);
						} else {
							permissionStatus = "request_dangerous_permission_if_needed/".concat(missingPermission);
						}
					} else {
						permissionStatus = "unknown_error_so_show_finish_to_catch_unknown_error_popup";
					}
					allGranted = false;
				}
			} else {
				permissionStatus = "unknown_error_so_show_finish_to_catch_unknown_error_popup";
				allGranted = false;
			}
			// Returns without loading data; the flow resumes only through the permission result or
			// the dialogs.
			if(!allGranted) {
				handlePermissionStatus(permissionStatus);
				return;
			}
			// All permissions are granted: fetch the intro data, which then posts 4006 or 4007 or
			// shows an upgrade popup.
			new IntroDataTask().execute(0);
			break;
		}

		// open the store page for the update
		case 4001:
		{
			String	szPackageName = "";
			try
			{
				// If the lookup throws, the name stays empty. finish follows in every case, so the
				// flow never continues past an update request.
				szPackageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			AppVersion.openMarket(this, szPackageName);
			finish();
			break;
		}

		case 4002:
		{
			finish();
			break;
		}

		case 4007:
		{
			// Not cancelable, so the dialog closes only through one of its two buttons.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.str_confirm_title);
			builder.setIcon(R.drawable.icon_alert);
			builder.setMessage(R.string.popup_message_network_fail);
			builder.setPositiveButton(R.string.popup_btn_retry, new FixedCode4005Listener(this));
			builder.setNegativeButton(R.string.str_cancel, new FixedCode4002Listener(this));
			builder.setCancelable(false);
			builder.show();
			break;
		}

		case 4008:
		{
			// Shown when the screen is too small for the tablet app. Code 4009 opens the phone app
			// and code 4002 only finishes.
			showConfirmDialog(R.string.popup_message_not_support_tablet, 4009, 4002, false);
			break;
		}

		// open or install the phone news app
		case 4009:
		{
			// If the package is missing, its store page opens; otherwise it is launched in a new
			// task. The intro finishes in both cases.
			if(AppVersion.isPackageInstalled(this, "com.cubeflux.news") == false)
			{
				AppVersion.openMarket(this, "com.cubeflux.news");
			}
			else
			{
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.cubeflux.news");
				if(intent != null)
				{
					try
					{
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			finish();
			break;
		}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10001 is the PermissionActivity started by startIntroFlow. The result code is ignored,
		// and the flow simply restarts.
		if(requestCode == 10001) {
			this.startIntroFlow();
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Drops a pending screen change and unlinks the callback, so a late Glide callback cannot
		// start MainPage from a destroyed activity.
		uiHandler.removeMessages(1);
		uiHandler.callback = null;
	}

	public DataType.INTRO_DATA	introData = null;

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// An empty grant array, which Android delivers when a request is interrupted, counts
			// as a denial and leads to the exit dialog.
			case 10000:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.startIntroFlow();
				} else {
					permissionStatus = "user_want_to_finish_app";
					handlePermissionStatus("user_want_to_finish_app");
				}
		}
	}

	/**
	 * Can run several times: from onCreate, and again after each PermissionActivity result or
	 * granted runtime permission.
	 */
	public final void startIntroFlow() {
		boolean ignorePermPopup = false;
		try {
			SharedPreferences settings = this.getSharedPreferences("config", Context.MODE_PRIVATE);
			// If the preference is missing or cannot be read, the value is false and the notice is
			// shown; only true skips it.
			ignorePermPopup = settings.getBoolean("show_permission_notice", false);
		} catch (Exception e) {}

		// 권한 안내 페이지로 이동
		boolean shownPermPopup = false;
		if (!ignorePermPopup) {
			// 권한 안내 페이지로 이동
			try {
				Intent intent = new Intent()
												.setComponent(new ComponentName(this.getApplicationContext(), PermissionActivity.class))
												.setPackage(this.getPackageName());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ActivityCompat.startActivityForResult(this, intent, 10001, null);
				} else {
					this.startActivityForResult(intent, 10001);
				}
				// Set only when starting the activity did not throw; on failure the flow goes on
				// without the notice.
				shownPermPopup = true;
			} catch (Exception e) { Logger.error(e); }
		}
		if (shownPermPopup) {
			return;
		}

		Intent launchIntent = getIntent();
		// The extra is removed after it is read, so reruns do not read it again; the pushNewsId
		// field keeps the value for case 4006.
		if (launchIntent.hasExtra("PUSH_MSG_NEWSID")) {
			pushNewsId = getIntent().getStringExtra("PUSH_MSG_NEWSID");
			launchIntent.removeExtra("PUSH_MSG_NEWSID");
		}
		Logger.info("[onCreate] m_NewsId=" + pushNewsId);

		this.parseSchemeUrl(this.getIntent());

		if (!TextUtils.isEmpty(pushNewsId)) {
			isPushLaunch = true;
			Log.e("news-tablet", "++ id=" + pushNewsId);
		}

		Logger.info(">> isTablet()");

		// shorter screen side in whole inches
		if(Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
				/ getResources().getDisplayMetrics().densityDpi > 2.0F) {
			String clsName = MainPage.class.getName();
			ActivityStack activityStack = ActivityStack.getInstance();
			Activity currentActivity;
			if (TextUtils.isEmpty(clsName)) {
				currentActivity = null;
			} else {
				currentActivity = activityStack.get(clsName);
			}
			uiHandler.callback = callback;

			// If MainPage is already open, push consent and the permission checks are skipped and
			// the flow jumps to 4006.
			if(currentActivity != null) {
				postMessage(4006);
				return;
			}

			AppSettings.getInstance(this);
			// Display a dialog about push if this is first launch.
			boolean isFirst = AppSettings.getBoolean("IS_FIRST", true);
			// Written before the user answers, so the push dialog appears only on the first
			// launch, even if the app is closed while it is showing.
			AppSettings.putBoolean("IS_FIRST", false);

			// Codes 4003 (agree) and 4004 (decline) both lead to the delayed 4005, unless the
			// notification branch in 4003 returns first.
			if(isFirst == true)
				showConfirmDialog(R.string.pop_msg_startpush, 4003, 4004, false);
			else
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4005), 2000);
		} else {
			// Inflates the layout again, replacing the views set up in onCreate, before the
			// not-supported dialog.
			setContentView(R.layout.page_intro);
			postMessage(4008);
		}
	}

	/**
	 * Turns an encoded status into UI: an error dialog, an explanation dialog, a direct runtime
	 * request or the exit dialog. Split on the slash, the permission name is at index 1. An empty
	 * or unmatched status does nothing.
	 */
	public final void handlePermissionStatus(final String permissionStatus) {
		if (TextUtils.isEmpty(permissionStatus)) {
			return;
		}
		// Dismissing this dialog, including through its OK button, hands control to
		// IntroDismissListener.
		if ("unknown_error_so_show_finish_to_catch_unknown_error_popup".equalsIgnoreCase(permissionStatus)) {
			if(!this.isFinishing()) {
				PushHelper.createDialogBuilder(this) //
					.setMessage("시스템이 불안정하여 앱을 종료합니다.") //
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					}) //
					.setOnDismissListener(new IntroDismissListener(this)) //
					.create() //
					.show(); //
			}
		} else if (permissionStatus.startsWith("permission_denied_so_show_request_permission_popup")) {
			final String[] parts = permissionStatus.split("/");
			if(parts.length > 0) {
				DialogInterface.OnClickListener okListner = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Asks again with request code 10000, so a grant makes
						// onRequestPermissionsResult rerun the flow.
						ActivityCompat.requestPermissions(IntroPage.this, new String[]{parts[1]}, 10000);
					}
				};
				if(!this.isFinishing()) {
					String permissionName = null;
					// Chooses the label for the permission group that the message names.
					if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(parts[1]) || Manifest.permission.CALL_PHONE.equalsIgnoreCase(parts[1])) {
						permissionName = "전화";
					} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(parts[1])) {
						permissionName = "저장";
					} else if (Manifest.permission.GET_ACCOUNTS.equalsIgnoreCase(parts[1])) {
						permissionName = "계정";
					}
					PushHelper.createDialogBuilder(this) //
							.setMessage(permissionName + "권한이 필요합니다.") //
							.setPositiveButton(R.string.str_ok, okListner) //
							.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, final int which) {
									IntroPage.this.finish();
								}
							}) //
							.setCancelable(false) //
							.create() //
							.show(); //
				}
			}
		} else if (permissionStatus.startsWith("request_dangerous_permission_if_needed")) {
			final String[] parts = permissionStatus.split("/");
			if(parts.length > 0) {
				// No explanation is shown first; the system dialog opens directly with request
				// code 10000.
				ActivityCompat.requestPermissions(this, new String[]{parts[1]}, 10000);
			}
		} else if ("user_want_to_finish_app".equalsIgnoreCase(permissionStatus)) {
			this.showExitDialog();
		}
	}

	/**
	 * Not cancelable, so it closes only through OK, and its dismiss reaches IntroDismissListener.
	 */
	public final void showExitDialog() {
		if(!this.isFinishing()) {
			PushHelper.createDialogBuilder(this) //
					.setMessage("앱을 종료합니다.") //
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					}) //
					.setOnDismissListener(new IntroDismissListener(this)) //
					.setCancelable(false) //
					.create() //
					.show(); //
		}
	}
}
