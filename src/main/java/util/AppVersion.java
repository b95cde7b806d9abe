/*
 * Static helpers around the installed package and the app stores. getVersionName feeds
 * checkUpgrade's part-by-part numeric comparison. The store openers build VIEW intents that all go
 * through start, which reports whether any activity took the intent.
 */
package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.raltalin.news.tab.Feature;

/**
 * The installed app's version, the update rule against the server's version, and the store and
 * package look-ups.
 */
public final class AppVersion {
    private AppVersion() {
    }

    /** The installed versionName, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so null is reported as empty.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares the installed version with the server's, part by part ("major.minor.patch"): 1 when
     * the server's major is higher, 2 when its minor is, 3 when only a later part is; 0 when the
     * server's is not higher or either cannot be read.
     */
    public static int checkUpgrade(Context context, String serverVersion) {
        // An empty local version splits into one empty part, which parseInt rejects. So an
        // unreadable installed version gives 0 whenever the server sends any version.
        String[] local = getVersionName(context).trim().split("\\.");
        // Only the server's parts are walked. A missing local part counts as 0, and extra local
        // parts are never looked at; a null server version skips the loop and gives 0.
        String[] server = serverVersion == null ? new String[0] : serverVersion.trim().split("\\.");
        try {
            for (int i = 0; i < server.length; i++) {
                int mine = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
                int theirs = Integer.parseInt(server[i].trim());
                if (theirs != mine) {
                    return theirs < mine ? 0 : Math.min(i + 1, 3);
                }
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        // Equal versions end here with 0, including local 1.2 against server 1.2.0.
        return 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store app on the package's page; false when no store app takes it. */
    public static boolean openMarketApp(Context context, String packageName) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** The store app's page of the package, or its web page when no store app is installed. */
    public static void openMarket(Context context, String packageName) {
        // The web page is tried only when no activity handles the store link, and its own failure
        // is ignored.
        if (!openMarketApp(context, packageName)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** The T store's page of a product. */
    public static void openTStore(Context context, String productId) {
        // setPackage limits the intent to that one package. If it is not installed, start returns
        // false and the result is dropped.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("tstore://PRODUCT_VIEW/" + productId + "/0"))
                .setPackage(Feature.TSTORE_PACKAGE_NAME));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
