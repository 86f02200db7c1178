/*
 * Small static helpers for display size, density conversion, date formatting, extension matching
 * and the app's package name. They keep no state between calls.
 */
package com.dortevik.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
    /**
     * Returns {width, height} of the activity's display in pixels.
     */
    public static int[] getScreenSize(Activity activity)
    {
        // These are the resource display metrics, so the size reported is the one the app's
        // resources are laid out for.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(Context context, float dp)
    {
        // For example, 16 dp at a density of 2.625 is 42.0, which rounds to 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Formats a time given in seconds since the epoch.
     */
    public static String formatDate(long seconds, String pattern, TimeZone timeZone)
    {
        // A new formatter is built on every call, so no formatter instance is shared between
        // callers or threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        // The input is in seconds, so it is multiplied by 1000 to give the milliseconds that Date
        // expects; an input of 1 becomes 1000 ms.
        return format.format(new Date(seconds * 1000));
    }

    /**
     * Whether the path ends with one of the extensions (such as ".pdf"), ignoring case.
     */
    public static boolean matchesAny(String[] extensions, String path)
    {
        // Only the path is lowered, so each extension must be given in lower case with its dot;
        // ".PDF" never matches.
        String lower = path.toLowerCase(Locale.ROOT);
        for(String extension : extensions)
        {
            if(lower.endsWith(extension))
                return true;
        }
        return false;
    }

    public static String getAppPackage(Context context)
    {
        return context.getPackageName();
    }
}
