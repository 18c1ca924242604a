/*
 * Static getters and setters over the app's default shared preferences, a separate store from the
 * myPrefs file Settings uses; the tests keep current_ip, old_ip and showNotification here. Each
 * setter commits before returning, and a missing key reads as the empty string, 0 or, for
 * booleans, true.
 */
package com.pelbevo.updater.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceData {

    private static SharedPreferences getPreferences(Context context) {
        // Every call fetches the preferences anew from the given context; nothing is cached.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPerefrenceString(String key, Context context) {
        return getPreferences(context).getString(key, "");
    }

    public static void setPerefrenceString(String key, Context context, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static long getPerefrenceLong(String key, Context context) {
        return getPreferences(context).getLong(key, 0);
    }

    public static void setPerefrenceLong(String key, Context context, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    // unset reads true: notifications are on until the user turns them off
    public static boolean getPerefrenceBoolean(String key, Context context) {
        return getPreferences(context).getBoolean(key, true);
    }

    public static void setPerefrenceBoolean(String key, Context context, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
