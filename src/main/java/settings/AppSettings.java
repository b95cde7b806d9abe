/*
 * All reads and writes go through the static prefs field, which only getInstance sets. A reader or
 * writer called before any getInstance call fails with a NullPointerException. Each getInstance
 * call rebinds prefs for the whole app, so asking for another file name switches every later call
 * to that file.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: the private preferences file "config". getInstance binds it to the
 * application; the readers and writers then work on that one file.
 */
public final class AppSettings {
    private static final AppSettings instance = new AppSettings();
    private static SharedPreferences prefs;

    private AppSettings() {
    }

    public static AppSettings getInstance(Context context) {
        return getInstance(context, "config");
    }

    public static AppSettings getInstance(Context context, String name) {
        // The application context is used, so the static field keeps no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return instance;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // commit writes synchronously, so each writer blocks until the file is saved.
        prefs.edit().putBoolean(key, value).commit();
    }

    /** "" when the key is not set. */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
