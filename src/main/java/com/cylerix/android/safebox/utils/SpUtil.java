/*
 * A process-wide singleton that stores Media and LockFile lists as Gson JSON strings in the
 * default SharedPreferences under keys chosen by the caller. init must run before any save or get,
 * because preferences is only assigned there. The first context passed is kept. Saves use commit,
 * so they write synchronously on the calling thread and overwrite any previous value under the
 * key.
 */
package com.cylerix.android.safebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skyunion.android.base.utils.L;

import java.util.ArrayList;
import java.util.Locale;

public class SpUtil {
    private SharedPreferences preferences;
    private Context context;
    private Locale locale;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SpUtil instance;

    private SpUtil() {
        this.locale = Locale.ENGLISH;
    }

    /**
     * The lock is taken only while instance is still null, and the second check stops two racing
     * threads from each creating one.
     */
    public static SpUtil getInstance() {
        if (instance == null) {
            synchronized (SpUtil.class) {
                if (instance == null) {
                    instance = new SpUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Later calls do not replace an existing context or preferences, so the first call decides
     * which preferences file is used.
     */
    public void init(Context mContext) {
        if (this.context == null) {
            this.context = mContext;
        }

        if (this.preferences == null) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        }

    }

    /**
     * Serialises the whole list into one JSON string under key, replacing what was stored before.
     */
    public void saveMediaList(String key, ArrayList<Media> mMediaArrayList) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mMediaArrayList);
        L.log("media service saved json is " + jsonStr);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, jsonStr);
        editor.commit();
    }

    /**
     * A missing key yields a new empty list. Otherwise the JSON is parsed through a TypeToken so
     * that the elements become Media objects.
     */
    public ArrayList<Media> getMediaList(String key) {
        ArrayList<Media> mMediaArrayList = new ArrayList<>();
        String jsonStr = preferences.getString(key, null);
        if (jsonStr != null) {
            Gson gson = new Gson();
            mMediaArrayList = gson.fromJson(jsonStr, new TypeToken<ArrayList<Media>>() {}.getType());
        }
        return mMediaArrayList;
    }


    /**
     * Same storage scheme as saveMediaList, applied to LockFile records.
     */
    public void saveLockFileList(String key, ArrayList<LockFile> mLockedFileArrayList) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mLockedFileArrayList);
        L.log("media service saved json is " + jsonStr);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, jsonStr);
        editor.commit();
    }

    /**
     * A missing key yields an empty list; otherwise the stored JSON is parsed back into LockFile
     * objects.
     */
    public ArrayList<LockFile> getLockFileList(String key) {
        ArrayList<LockFile> mLockedFileArrayList = new ArrayList<>();
        String jsonStr = preferences.getString(key, null);
        if (jsonStr != null) {
            Gson gson = new Gson();
            mLockedFileArrayList = gson.fromJson(jsonStr, new TypeToken<ArrayList<LockFile>>() {}.getType());
        }
        return mLockedFileArrayList;
    }
}
