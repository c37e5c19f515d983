/*
 * Stores and reads app settings as key-value pairs in one private SharedPreferences file, reached
 * through a lazily created singleton. Each update method opens the file through the application
 * instance, writes one key and commits synchronously. Each get method opens the file again and
 * returns the stored value, or the caller's default when the key is absent. Apart from the
 * singleton reference, nothing is cached in this class, so every call reads or writes the file's
 * current contents.
 */
package org.galdalin.ringtonesen.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.galdalin.ringtonesen.RingtonesBoxApplication;

/**
 * 个人设置数据
 */
public class SharedPreferencesManager {
    /**
     * Every accessor opens this same file in MODE_PRIVATE, so all keys share one namespace and
     * a key reused with another type clashes.
     */
    private static final String Perferenceskey = "app_setting";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SharedPreferencesManager instance = null;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private SharedPreferencesManager() {
        super();
    }

    public static SharedPreferencesManager getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SharedPreferencesManager.class) {
                if (instance == null) {
                    instance = new SharedPreferencesManager();
                }
            }
        }
        return instance;
    }


    public void updateString(String key, String value) {
        // The file is opened through the application object rather than a caller's Context, so
        // callers never pass a Context in.
        SharedPreferences.Editor editor = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the write ends; its
        // boolean success result is discarded here.
        editor.commit();
    }

    public void updateStrings(String key, Set<String> value) {
        SharedPreferences.Editor editor = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE).edit();
        // Stores the caller's set under the key; reading it back through getStrings uses the same
        // file and key.
        editor.putStringSet(key, value);
        editor.commit();
    }


    public void updateBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void updateInt(String key, int value) {
        SharedPreferences.Editor editor = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void updateFloat(String key, float value) {
        SharedPreferences.Editor editor = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * The boxed Long is unboxed when passed to putLong, so a null value throws
     * NullPointerException and nothing is committed.
     */
    public void updateLong(String key, Long value) {
        SharedPreferences.Editor editor = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key has never been written; null is accepted as the default.
     */
    public String getString(String key, String defaultValue) {
        SharedPreferences sp = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * Returns the set obtained from SharedPreferences, or defaultValue when the key is absent; no
     * copy is made here.
     */
    public Set<String> getStrings(String key, Set<String> defaultValue) {
        SharedPreferences sp = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE);
        return sp.getStringSet(key, defaultValue);
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences sp = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        SharedPreferences sp = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE);
        return sp.getFloat(key, defaultValue);
    }

    /**
     * Takes and returns a primitive long, while updateLong takes a boxed Long for the same key.
     */
    public long getLong(String key, long defaultValue) {
        SharedPreferences sp = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

}
