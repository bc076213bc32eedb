package com.bralario.jiu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Desc : Shareferenceget取值set值工具类
 */
public class SharePrefenceUtil {
    private static SharePrefenceUtil instance;
    /**
     * Static, and set only by the constructor. Every static method throws NullPointerException
     * until an instance exists.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Public constructor. Each call replaces the shared static preferences, which use the
     * app-private file "data".
     */
    public SharePrefenceUtil(Context context) {
        super();
        sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public synchronized static SharePrefenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharePrefenceUtil(context);
        }
        return instance;
    }

    /**
     * Types other than the five listed, and null, are ignored without error. apply() writes
     * asynchronously.
     */
    public static <T> void saveData(String key, T value) {
        if (value instanceof String) {
            sharedPreferences.edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            sharedPreferences.edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Boolean) {
            sharedPreferences.edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            sharedPreferences.edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Long) {
            sharedPreferences.edit().putLong(key, (Long) value).apply();
        }
    }

    //define my getValue
    public static String getStringValue(String key) {
        // Missing keys give "", 0 or false, which can't be told apart from stored defaults.
        // Reading a key stored as another type throws ClassCastException.
        return sharedPreferences.getString(key, "");
    }

    public static int getIntValue(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public static boolean getBooleanValue(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public static Float getFloatValue(String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    public static Long getLongValue(String key) {
        return sharedPreferences.getLong(key, 0);
    }
}
