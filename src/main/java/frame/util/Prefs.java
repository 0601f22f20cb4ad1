/*
 * Wraps one private SharedPreferences file, named after the package, behind static getters and
 * setters.
 */
package frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. init must run first, in
 * MyApplication.onCreate.
 */
public class Prefs {
    /**
     * Null until init runs, and every accessor dereferences it.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and the disk in the background, so a get right after sees
        // the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** "" when the key is not set. */
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        // An unset key reads as 0, and unlike the other getters no default can be passed.
        return prefs.getInt(key, 0);
    }
}
