package com.elsarix.core.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for the app's assets.
 */
public class Assets
{
    /**
     * True when the app's assets hold a file at path.
     */
    public static boolean exists(Context context, String path)
    {
        try
        {
            InputStream input = context.getAssets().open(path);
            input.close();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
