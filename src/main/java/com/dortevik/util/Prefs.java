/*
 * Reads and writes int and boolean settings in the default shared preferences. The getters fall
 * back to 0 and false, so an unset key cannot be told apart from one stored with that value.
 */
package com.dortevik.util;

import android.content.Context;
import androidx.preference.PreferenceManager;

/**
 * The app's settings, kept in its default shared preferences. An unset int reads 0 and an unset
 * boolean false.
 */
public class Prefs
{
    public static int getInt(Context context, String key)
    {
        // An unset key reads 0, the same as SORT_BY's name order in FileComparators.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value)
    {
        // apply saves asynchronously; the new value can be read back at once from the same
        // preferences, even before it is written to disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
