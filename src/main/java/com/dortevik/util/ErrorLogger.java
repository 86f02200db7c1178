/*
 * Sends failures to the log at error level with their stack trace, and notes to the log at info
 * level, both under one tag.
 */
package com.dortevik.util;

import android.util.Log;

/**
 * Writes failures and notes that the app does not show to the user to the log.
 */
public class ErrorLogger
{
    private static final String TAG = "FileManager";

    public static void log(Throwable throwable)
    {
        // The throwable is passed as the last argument, so its stack trace is written to the log
        // as well as its message.
        Log.e(TAG, throwable.toString(), throwable);
    }

    public static void log(String message)
    {
        Log.i(TAG, message);
    }
}
