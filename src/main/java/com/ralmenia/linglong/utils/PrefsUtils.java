/*
 * Every read and write goes through prefs(), which opens the one private preferences file, either
 * for the given Context or, when that is null, for the application context. The overloads without
 * a Context pass null to get that fallback. Writes use apply(), so the new value can be read back
 * at once while saving to disk happens in the background.
 */
package com.ralmenia.linglong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmenia.linglong.LinglongApplication;

/**
 * Small settings of the app, all in one preferences file. The forms without a Context use the
 * application context.
 */
public class PrefsUtils {
    private static final String PREFS_NAME = "linglong_prefs";

    private static SharedPreferences prefs(Context context) {
        // A null context is allowed here; the overloads without a Context depend on this.
        if (context == null) {
            context = LinglongApplication.getAppContext();
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() reports no write failure to the caller.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(null, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(null, key, value);
    }

    /** Stores a number as an int and anything else as text. */
    public static void put(Context context, String key, Object value) {
        // Only an Integer is kept as an int; anything else becomes text, so true is stored as
        // "true" and null as "null", and reading such a key with getInt throws ClassCastException.
        if (value instanceof Integer) {
            putInt(context, key, (Integer) value);
        } else {
            putString(context, key, String.valueOf(value));
        }
    }
}
