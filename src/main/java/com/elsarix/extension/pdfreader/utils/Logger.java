package com.elsarix.extension.pdfreader.utils;

import android.util.Log;

/**
 * Debug logging for the PDF reader extension.
 */
public class Logger
{
    public static void d(String tag, String format, Object... args)
    {
        Log.d(tag, String.format(format, args));
    }
}
