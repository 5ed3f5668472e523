/*
 * Singleton that reads and writes typed values in SharedPreferences files, opened by name with
 * MODE_MULTI_PROCESS. Each getInstance call replaces the stored Context before returning the one
 * instance, so all callers share whichever context was passed last. Every typed getter and setter
 * takes the SharedPreferences to use and falls back to the savor_global file when it is null. An
 * empty or null key skips the store, so getters return the default and setters return false. Two
 * helpers keep the first-launch flag in that same file.
 */
package com.torriria.savorphone.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsManager {
    /**
     * Preference file names passed to getPrefs.
     */
    public interface PrefsFile {
        String SAVOR_GLOBAL = "savor_global";
    }

    /**
     * Keys stored inside the files; of these, only FIRST_TIME is read or written by this class.
     */
    public interface PrefsItem {
        String SPLASH_LAST_MODIFIED = "splash_last_modified";
        String FIRST_TIME = "first_time";
        String BINDED = "is_binded";
    }

    /**
     * Context used to open preference files. It is set by every getInstance call, so it holds the
     * last context any caller passed.
     */
    private Context mContext;

    private PrefsManager() {
    }

    /**
     * Holder idiom: class initialization creates the instance once, on first access, and the JVM's
     * initialization lock covers concurrent first calls.
     */
    private static class InstanceHolder {
        private static final PrefsManager instance = new PrefsManager();
    }

    /**
     * Returns the one instance after storing ctx in it, so the argument affects all later calls by
     * any caller.
     */
    public static final PrefsManager getInstance(Context ctx) {
        return InstanceHolder.instance.setContext(ctx);
    }

    private PrefsManager setContext(Context ctx) {
        mContext = ctx;
        return this;
    }

    /**
     * Returns null for a null or empty name, and the typed accessors below treat a null prefs as a
     * request for the savor_global file. MODE_MULTI_PROCESS asks the framework to reload the file
     * when another process may have changed it.
     */
    public SharedPreferences getPrefs(String name) {
        SharedPreferences prefs = null;
        if (!TextUtils.isEmpty(name)) {
            prefs = mContext.getSharedPreferences(name,
                    Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    public String getStringValue(SharedPreferences prefs, String key,
                                 String defaultValue) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            // getInstance(mContext) stores the same context again and returns this object, so this
            // just opens the global file.
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        String value = defaultValue;
        // With an empty key the file is not touched, e.g. getStringValue(null, "", "x") returns
        // "x".
        if (!TextUtils.isEmpty(key)) {
            value = preferences.getString(key, defaultValue);
        }
        return value;
    }

    public boolean setStringValue(SharedPreferences prefs, String key,
                                  String value) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            // commit blocks the calling thread until the write finishes and returns whether it
            // reached storage. With an empty key result stays false and nothing is written.
            result = preferences.edit().putString(key, value).commit();
        }
        return result;
    }

    public boolean getBooleanValue(SharedPreferences prefs, String key,
                                   boolean defaultValue) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        boolean value = defaultValue;
        if (!TextUtils.isEmpty(key)) {
            // A missing key gives defaultValue, so getBooleanValue(null, "k", true) on a fresh
            // file returns true.
            value = preferences.getBoolean(key, defaultValue);
        }
        return value;
    }

    public boolean setBooleanValue(SharedPreferences prefs, String key,
                                   boolean value) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            // Returns true only when the key is non-empty and commit succeeds.
            result = preferences.edit().putBoolean(key, value).commit();
        }
        return result;
    }

    public int getIntegerValue(SharedPreferences prefs, String key,
                               int defaultValue) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        int value = defaultValue;
        if (!TextUtils.isEmpty(key)) {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException rather than returning the default.
            value = preferences.getInt(key, defaultValue);
        }
        return value;
    }

    public boolean setIntegerValue(SharedPreferences prefs, String key,
                                   int value) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            // putInt stores an int. Reading the same key with getLongValue throws
            // ClassCastException, so a value written here must be read back with getIntegerValue.
            result = preferences.edit().putInt(key, value).commit();
        }
        return result;
    }

    public long getLongValue(SharedPreferences prefs, String key,
                             long defaultValue) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        long value = defaultValue;
        if (!TextUtils.isEmpty(key)) {
            value = preferences.getLong(key, defaultValue);
        }
        return value;
    }

    public boolean setLongValue(SharedPreferences prefs, String key, long value) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            // putLong keeps the full 64-bit value, so e.g. a millisecond timestamp round-trips
            // without truncation.
            result = preferences.edit().putLong(key, value).commit();
        }
        return result;
    }

    public float getFloatValue(SharedPreferences prefs, String key,
                               float defaultValue) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        float value = defaultValue;
        if (!TextUtils.isEmpty(key)) {
            value = preferences.getFloat(key, defaultValue);
        }
        return value;
    }

    public boolean setFloatValue(SharedPreferences prefs, String key,
                                 float value) {
        SharedPreferences preferences = prefs;
        if (prefs == null) {
            preferences = getInstance(mContext)
                    .getPrefs(PrefsFile.SAVOR_GLOBAL);
        }
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            result = preferences.edit().putFloat(key, value).commit();
        }
        return result;
    }

    /**
     * Shorthand for the global file. With a context set, getSharedPreferences returns a non-null
     * object, so the helpers below never hit the null fallback.
     */
    private SharedPreferences getAppSettingsPrefs() {
        return getPrefs(PrefsFile.SAVOR_GLOBAL);
    }

    /**
     * After this, isFirstTime returns false; the commit result is discarded.
     */
    public void setFirstStartFalse() {
        setBooleanValue(getAppSettingsPrefs(), PrefsItem.FIRST_TIME, false);
    }

    /**
     * The default is true, so with no stored FIRST_TIME key this reports a first launch until
     * setFirstStartFalse runs.
     */
    public boolean isFirstTime() {
        return getBooleanValue(getAppSettingsPrefs(), PrefsItem.FIRST_TIME,
                true);
    }
}
