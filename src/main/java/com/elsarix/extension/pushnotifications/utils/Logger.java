package com.elsarix.extension.pushnotifications.utils;

import android.util.Log;

/**
 * Debug logging for the push notifications extension.
 */
public class Logger
{
    public static void d(String tag, String format, Object... args)
    {
        Log.d(tag, String.format(format, args));
    }
}
