/*
 * Reads the current display metrics from the context's resources. getScreenMode sorts the screen
 * by its shorter side in dp, and setScreenOrientation uses that result to lock or free rotation.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

/**
 * Screen size look-ups for the pages.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 2 for a large tablet (shorter side of 720 dp or more), 1 for a small one (600 dp), else 0. */
    public static int getScreenMode(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density give dp. A 1200x1920 screen at density 2 has a shorter side of
        // 600 dp, which is mode 1.
        float shorterDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return shorterDp >= 720 ? 2 : shorterDp >= 600 ? 1 : 0;
    }

    /** Tablets follow the user's rotation; smaller screens stay in portrait. */
    public static void setScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(getScreenMode(activity) > 0
                ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
