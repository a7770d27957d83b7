package com.elsarix.extension.pdfreader.content;

import android.content.Context;

/**
 * The PDF reader's own provider, so that it can be declared in the manifest beside other
 * extensions' providers.
 */
public class FileProvider extends android.support.v4.content.FileProvider
{
    public static String authority(Context context)
    {
        return context.getPackageName() + ".pdfreader.fileprovider";
    }
}
