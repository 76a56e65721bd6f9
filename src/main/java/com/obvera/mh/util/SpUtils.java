/*
 * Static wrapper over one private SharedPreferences file. init opens it; get and put choose the
 * typed accessor from the runtime type of the default or the value; clearLocalSharedPreferences
 * drops every key except those in KEEP_KEYS. Because sp is a shared static, get, put and clearing
 * all need init to have run first.
 */
package com.obvera.mh.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's SharedPreferences. init is called from AppContext.onCreate, before any other use.
 */
public class SpUtils {

    private static final String FILE_NAME = "obvera_preferences";
    // 清除本地数据时保留的键: 首次启动、引导页、服务器选择和本机标识属于安装本身，不属于登录的用户
    private static final Set<String> KEEP_KEYS = new HashSet<>(Arrays.asList(
            "is_not_first_launch", "is_showed_guide", "is_cn_service", "phone_device_id"));

    /**
     * Both fields are null until init runs.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;

    public static void init(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * The stored value's type follows the default's type: String, Integer, Boolean, Float or Long.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        Object value;
        // Example: get("k", 0) reads an int and get("k", false) a boolean; if the key holds a
        // value of another type, the platform getter throws ClassCastException.
        if (defaultValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sp.getLong(key, (Long) defaultValue);
        } else {
            // A null default ends up here and gives null when the key is absent.
            value = sp.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text; a null value passed to putString
            // removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    /**
     * Removes the logged-in user's data (session, account, device); keeps the install-level keys.
     */
    public static void clearLocalSharedPreferences() {
        SharedPreferences.Editor editor = sp.edit();
        // Only keys already stored are visited, and all of them are removed in one batch that is
        // applied after the loop.
        for (String key : sp.getAll().keySet()) {
            if (!KEEP_KEYS.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
