/*
 * Answers yes-or-no questions about the running device so callers can pick device- or
 * version-specific workarounds. Each method reads Build.MODEL, Build.VERSION.SDK_INT or
 * Build.MANUFACTURER, or queries a Context's system services, and returns a boolean. Most model
 * checks go through currentDeviceIsModelOf and currentDeviceIsModelsOf, which compare whole names
 * ignoring case, so a constant holding only a name prefix never matches a suffixed model there.
 * Only canCatchAllClickInShouldOverride matches by prefix. No state is kept except the DEBUG flag,
 * so the methods can be called in any order.
 */
package com.raltalin.news.tab.ui.webkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Webkit Library가 동작하기 위해 어플리케이션 단에서 처리해야 할 부분을 추상화한 클래스.
 */
@SuppressWarnings("unused")
public class WebkitPort {
	/**
	 * Some constants hold a full model name and others only a shared prefix without the trailing
	 * carrier letter; DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2 is one such prefix.
	 */
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S = "SHW-M110S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2 = "SHW-M250";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_LTE_SKT = "SHV-E110S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_HD_LTE = "SHV-E120";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_A = "SHW-M100S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE = "SHV-E160";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K = "SHW-M130K";

	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT = "SHW-M180S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT = "SHW-M180L";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT = "SHW-M180K";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI = "SHW-M180W";
	/**
	 * Grouped for currentDeviceIsModelsOf, which returns true when Build.MODEL equals any one of
	 * these four names.
	 */
	public static final String[] DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT, DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI };

	public static final String DEVICE_MODEL_NAME_SKY_VEGA_X = "IM-A710K";

	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300 = "LU2300";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_SU950 = "SU950";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_KU9500 = "KU9500";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_1 = "LU3000"; // short
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_2 = "LG-LU3000"; // long
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370 = "LG-SU370";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700 = "LG-LU3700";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700 = "LG-KU3700";
	/**
	 * Holds the same string as DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300, so a check on either
	 * constant matches the same device.
	 */
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Q = "LU2300";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_2X = "LG-SU660";

	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_10_1 = "SHW-M380";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NEXUS = "Galaxy Nexus";
	public static final String DEVICE_MODEL_NAME_NEXUS_S = "Nexus S";
	public static final String DEVICE_MODEL_NAME_NEXUS_ONE = "Nexus One";
	public static final String DEVICE_MODEL_NAME_TAKE = "EV-S100";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_10_1_2014 = "SM-P600";

	/**
	 * Public, static and not final, so any caller can change it; no method shown here reads it.
	 */
	public static boolean DEBUG = false;

	public static boolean canCatchAllClickInShouldOverride() {
		// Prefix match, so any model name starting with SHW-M380, including one with a trailing
		// carrier letter, returns false; every other device returns true.
		return (Build.MODEL.startsWith(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_10_1)) ? false : true;
	}

	public static boolean canPinchZoomOnlyInWebView() {
		return (Build.VERSION.SDK_INT >= 11) ? true : false;
	}

	public static boolean currentDeviceIsModelOf(String modelName) {
		// Both sides are lower-cased before equals, so a modelName of "nexus s" matches a MODEL of
		// "Nexus S"; a null modelName throws NullPointerException.
		return (Build.MODEL.toLowerCase().equals(modelName.toLowerCase()));
	}

	public static boolean currentDeviceIsModelsOf(String[] modelNames) {
		// Stops at the first match; an empty array leaves isSame false.
		boolean isSame = false;
		for (String name : modelNames) {
			if (Build.MODEL.toLowerCase().equals(name.toLowerCase())) {
				isSame = true;
				break;
			}
		}
		return isSame;
	}

	public static boolean hasResizeScrollProblem(String url) {
		boolean hasProblem = false;

		// The version test runs only for the three URL kinds. A URL starting with the comic prefix
		// returns true on SDK 16 and false on SDK 18, and any other URL returns false on every
		// version.
		if (isWebToonHome(url) || isCarHome(url) || isShopping(url)) {
			if ((Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17))
				hasProblem = true;
		}

		return hasProblem;
	}

	private static boolean isShopping(String url) {
		// The contains call runs only after indexOf returned 0, so url is non-null there; a
		// shopping URL containing category.nhn is excluded.
		return TextUtils.indexOf(url, "http://m.shopping.naver.com") == 0 && !url.contains("category.nhn");
	}

	private static boolean isCarHome(String url) {
		// Exact equality, so the host matches with or without one trailing slash, but any longer
		// path does not.
		return TextUtils.equals(url, "http://m.auto.naver.com") || TextUtils.equals(url, "http://m.auto.naver.com/");
	}

	private static boolean isWebToonHome(String url) {
		return TextUtils.indexOf(url, "http://m.comic.naver.com") == 0;
	}

	public static boolean hasShortcutDuplicateProblem() {
		if (Build.VERSION.SDK_INT < 16) {
			// Because matching is on the whole name, each carrier variant with its trailing S, K
			// or L is listed explicitly instead of using the prefix constants; SDK 16 and above
			// always returns false.
			return currentDeviceIsModelsOf(new String[] { "SHW-M250S", "SHW-M250K", "SHW-M250L" })
					|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_LTE_SKT)
					|| currentDeviceIsModelsOf(new String[] { "SHV-E120S", "SHV-E120K", "SHV-E120L" })
					|| currentDeviceIsModelsOf(new String[] { "SHV-E160S", "SHV-E160K", "SHV-E160L" });
		} else {
			return false;
		}
	}

	public static boolean isAboveICSVersion() {
		return (Build.VERSION.SDK_INT >= 14) ? true : false;
	}

	public static boolean isCameraFlashTorchDisabled() {
		// True only for the four tab models that make up DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB.
		return (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT) || currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI));
	}

	public static boolean isCameraFocusModeMacro() {
		return (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700) || currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370)) ? true
				: false;
	}

	public static boolean isCameraPreviewSizeOptimizationRequired() {
		// Inverse of isCameraFocusModeMacro: the same three models return false here and every
		// other model returns true.
		return (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700) || currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370)) ? false
				: true;
	}

	public static boolean isCameraPreviewYUY2For422I() {
		// Either spelling of the LU3000 model, short or with its LG- prefix, returns false; all
		// other models return true.
		return (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_1) || currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_2)) ? false
				: true;
	}

	public static boolean isCameraRestoreFromCanvas() {
		// Needs SDK 8 or higher and excludes the DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S model on any
		// version.
		return ((8 <= Build.VERSION.SDK_INT) && !currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S)) ? true : false;
	}

	public static boolean isCameraSupportRotation() {
		return (Build.VERSION.SDK_INT >= 8 && !currentDeviceIsModelOf(DEVICE_MODEL_NAME_SKY_VEGA_X)) ? true : false;
	}

	public static boolean isExistApp(Context context, String strPackageName) {
		boolean bRtn = false;

		try {
			// A package that is not installed makes getApplicationInfo throw; the catch prints the
			// trace and the method returns false. It does the same for any other exception, such
			// as a null context.
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(strPackageName, 0);
			// A second check on top of the successful lookup: the returned package name must equal
			// the requested one.
			if (strPackageName.equals(info.packageName))
				bRtn = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRtn;
	}

	public static boolean isHardwareAccelated() {
		return (Build.VERSION.SDK_INT >= 11) ? true : false;
	}

	public static boolean isImageViewSetAlphaMethodNameChanged() {
		return (Build.VERSION.SDK_INT >= 16) ? true : false;
	}

	public static boolean isMinSpec() {
		// SDK 7 or below counts as minimum spec; isSupportedAniFinish and isSupportedAudioFocus
		// are its exact complement.
		return (Build.VERSION.SDK_INT <= 7) ? true : false;
	}

	public static boolean isNeedResizePreview() {
		return (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_2X)) ? true : false;
	}

	public static boolean isRequiredOldStylePendingIntent() {
		// Both conditions must hold: the DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S model running SDK 8 or
		// lower.
		return (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S) && Build.VERSION.SDK_INT <= 8) ? true : false;
	}

	public static boolean isSlowIOGalaxy() {
		return (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S)) ? true : false;
	}

	public static boolean isSupportListViewSmoothScrollByIndex() {
		return (Build.VERSION.SDK_INT >= 8) ? true : false;
	}

	public static boolean isSupportMultiplePendingIntent() {
		return (Build.VERSION.SDK_INT >= 11) ? true : false;
	}

	public static boolean isSupportVoiceRecognition() {
		// Uses case-sensitive equals, unlike currentDeviceIsModelOf, so only a MODEL of exactly
		// SHW-M100S is excluded; SDK 7 or newer is also required.
		return (!Build.MODEL.equals(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_A)) && (Build.VERSION.SDK_INT >= 7);
	}

	/**
	 * Web Cache를 지원하는지 여부
	 */
	public static boolean isSupportWebCache() {
		return (Build.VERSION.SDK_INT >= 11);
	}

	/**
	 * WebView에서 Adjust Pan 지원 여부
	 */
	public static boolean isSupportWebViewAdjustPan() {
		// True below SDK 16 and false from 16 on, the same split as isWebViewTitleBarEmbeddedable.
		return (Build.VERSION.SDK_INT < 16);
	}

	public static boolean isSupportedAniFinish() {
		return (Build.VERSION.SDK_INT > 7);
	}

	public static boolean isSupportedAudioFocus() {
		return (Build.VERSION.SDK_INT > 7);
	}

	/**
	 * WebView 데이터 Auto Save & Restore 지원 여부
	 */
	public static boolean isSupportedAutoWebTimer() {
		return (!currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S)) ? true : false;
	}

	public static boolean isSupportedCameraPausedPreview() {
		// Any of the four tab models, or the DEVICE_MODEL_NAME_SKY_VEGA_X model, disables paused
		// preview.
		if (currentDeviceIsModelsOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_SKY_VEGA_X)) {
			return false;
		}

		return true;
	}

	public static boolean isSupportedFrequency11KHz() {
		// True only when the model is none of five listed names; the LG_OPTIMUS_Q check repeats
		// the LU2300 value.
		return (!currentDeviceIsModelOf(DEVICE_MODEL_NAME_TAKE)) && (!currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_SU950))
				&& (!currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_KU9500))
				&& (!currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Q)) && (!currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K));
	}

	/**
	 * Native WebView unloading 지원 여부
	 */
	public static boolean isSupportedWebUnloading() {
		// There are two independent ways to return true: exactly SHV-E160S on SDK 15, or any
		// device below SDK 9 whose upper-cased manufacturer lacks the checked token. For example,
		// such a device on SDK 8 returns true, while SHV-E160S on SDK 16 returns false.
		return ((currentDeviceIsModelOf("SHV-E160S") && Build.VERSION.SDK_INT == 15) || (Build.MANUFACTURER.toUpperCase().indexOf("HTC") < 0 && Build.VERSION.SDK_INT < 9)) ? true : false;
	}

	public static boolean isUpdatablePreloadedLib() {
		// False for either of two models, which are also two of the five excluded by
		// isSupportedFrequency11KHz.
		return (!currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K) && !currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Q)) ? true
				: false;
	}

	/**
	 * Activity 의 onPause 에서 webView 의 onPause 를 호출해야하는지 체크.
	 */
	public static boolean isWebViewHasOnPause() {
		return (Build.VERSION.SDK_INT >= 11);
	}

	public static boolean isWebViewCantStopScroller() {
		// SDK 16 or above; isWebViewTitleBarEmbeddedable is its exact complement.
		return (Build.VERSION.SDK_INT >= 16);
	}

	public static boolean isWebViewTitleBarEmbeddedable() {
		return (Build.VERSION.SDK_INT < 16) ? true : false;
	}

	public static boolean supportsTelephony(Context context) {
		PackageManager manager = context.getPackageManager();
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Either signal suffices: a declared telephony feature, or a phone type other than
		// PHONE_TYPE_NONE reported by the telephony service.
		return (manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || (TelephonyManager.PHONE_TYPE_NONE != telManager.getPhoneType()));
	}

	public static boolean useCardUIOnOpenPage() {
		return (Build.VERSION.SDK_INT >= 11) ? true : false;
	}

}
