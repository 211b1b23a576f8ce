package com.skyunion.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.skyunion.android.base.BaseApp;

import java.util.HashSet;
import java.util.Set;

/** The app's SharedPreferences, with objects stored as Gson JSON. */
public class SPHelper {
    public static final String PREFS_NAME = "base_sp";

    private static volatile SPHelper instance;
    private final Gson gson = new Gson();
    private SharedPreferences prefs;

    private SPHelper() {
    }

    public static SPHelper getInstance() {
        if (instance == null) {
            synchronized (SPHelper.class) {
                if (instance == null) instance = new SPHelper();
            }
        }
        return instance;
    }

    /** Binds the store to the app's context (the newest one given); done by itself on first use if not called. */
    public synchronized void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            prefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    private SharedPreferences sp() {
        if (prefs == null) init(BaseApp.getInstance().getContext());
        return prefs;
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return sp().getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public int getInt(String key, int def) {
        try {
            return sp().getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        try {
            return sp().getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public float getFloat(String key, float def) {
        try {
            return sp().getFloat(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public String getString(String key, String def) {
        try {
            return sp().getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    /** A copy of the stored set, or an empty set. */
    public Set<String> getStringSet(String key) {
        try {
            Set<String> set = sp().getStringSet(key, null);
            return set == null ? new HashSet<>() : new HashSet<>(set);
        } catch (ClassCastException e) {
            return new HashSet<>();
        }
    }

    /** The object stored as JSON under the key, or null. */
    public <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, null);
        if (json == null || json.isEmpty()) return null;
        try {
            return gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        sp().edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }

    /** Stores the object as JSON; null removes the key. */
    public void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            putString(key, gson.toJson(value));
        }
    }

    /** Reads a value of the default's type (Boolean, Integer, Long, Float, String, other: JSON). */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        if (def instanceof Boolean) return (T) Boolean.valueOf(getBoolean(key, (Boolean) def));
        if (def instanceof Integer) return (T) Integer.valueOf(getInt(key, (Integer) def));
        if (def instanceof Long) return (T) Long.valueOf(getLong(key, (Long) def));
        if (def instanceof Float) return (T) Float.valueOf(getFloat(key, (Float) def));
        if (def instanceof String || def == null) return (T) getString(key, (String) def);
        T value = (T) getObject(key, def.getClass());
        return value == null ? def : value;
    }

    /** Reads the object stored as JSON under the key. */
    public <T> T get(String key, Class<T> cls) {
        return getObject(key, cls);
    }

    /** Writes a value by its type (Boolean, Integer, Long, Float, String, Set, other: JSON). */
    public void put(String key, Object value) {
        edit(key, value).apply();
    }

    /** Like {@link #put(String, Object)}, but written to disk before it returns. */
    public void commit(String key, Object value) {
        edit(key, value).commit();
    }

    @SuppressWarnings("unchecked")
    private SharedPreferences.Editor edit(String key, Object value) {
        SharedPreferences.Editor e = sp().edit();
        if (value == null) e.remove(key);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof String) e.putString(key, (String) value);
        else if (value instanceof Set) e.putStringSet(key, new HashSet<>((Set<String>) value));
        else e.putString(key, gson.toJson(value));
        return e;
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
