/*
 * Keeps one application-wide instance, created lazily by the first caller of the synchronized
 * getInstance.
 */
package com.dortevik.util;

import android.content.Context;

/**
 * The app-wide state: one instance for the whole application.
 */
public class AppState
{
    private static AppState instance;
    private final Context context;

    private AppState(Context context)
    {
        // Keeps the application context and not the caller's, so the singleton does not hold on to
        // an activity after it ends.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppState getInstance(Context context)
    {
        // Only the first caller's context is used; later calls return the same instance and ignore
        // the argument.
        if(instance == null)
            instance = new AppState(context);
        return instance;
    }
}
