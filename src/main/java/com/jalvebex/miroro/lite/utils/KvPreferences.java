package com.jalvebex.miroro.lite.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.Set;

/**
 * 键值存储，保存在应用的默认 SharedPreferences 里。
 * put and remove take effect at once, so the next get sees them even without a commit; commit2
 * then writes the file synchronously.
 */
public class KvPreferences {
    private static KvPreferences instance;

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private KvPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static synchronized KvPreferences getDefault() {
        if (instance == null) {
            instance = new KvPreferences(AppUtils.getContext());
        }
        return instance;
    }

    public String getString(String key) {
        return getStringOr(key, null);
    }

    public String getStringOr(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBooleanOr(key, false);
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return getLongOr(key, 0L);
    }

    public long getLongOr(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * A copy, so the caller may change it.
     */
    public Set<String> getStringSet(String key) {
        Set<String> set = preferences.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    /**
     * Strings, booleans, ints and longs are stored as themselves and read back with the matching
     * getter; any other object is stored as its JSON text, and null removes the key.
     */
    public synchronized KvPreferences put(String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, JSON.toJSONString(value));
        }
        editor.apply();
        return this;
    }

    public synchronized KvPreferences putStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value == null ? null : new HashSet<>(value));
        editor.apply();
        return this;
    }

    public synchronized KvPreferences remove2(String key) {
        editor.remove(key);
        editor.apply();
        return this;
    }

    public synchronized boolean commit2() {
        return editor.commit();
    }
}
