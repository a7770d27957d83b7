package com.elsarix.core.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files and assets into the folder that the extensions' providers serve (FOLDER in the
 * app's files folder, named in res/xml/fileprovider_paths.xml) and returns their content URIs.
 */
public class FileProviderUtils
{
    public static final String FOLDER = "fileprovider";

    /**
     * Copies the file at filepath into the provider's folder, keeping its name. An earlier copy of
     * the same name is replaced only when overwrite is true. Null when the file can't be read.
     */
    public static Uri copyFileToProvider(Context context, String authority, String filepath, boolean overwrite)
    {
        File source = new File(filepath);
        File target = new File(new File(context.getFilesDir(), FOLDER), source.getName());
        try
        {
            if (overwrite || !target.exists()) copy(new FileInputStream(source), target);
        }
        catch (IOException e)
        {
            return null;
        }
        return FileProvider.getUriForFile(context, authority, target);
    }


    /**
     * Copies the asset at assetPath into the provider's folder under the same path. Null when the
     * asset can't be read.
     */
    public static Uri copyAssetToProvider(Context context, String authority, String assetPath)
    {
        File target = new File(new File(context.getFilesDir(), FOLDER), assetPath);
        try
        {
            copy(context.getAssets().open(assetPath), target);
        }
        catch (IOException e)
        {
            return null;
        }
        return FileProvider.getUriForFile(context, authority, target);
    }


    private static void copy(InputStream input, File target) throws IOException
    {
        target.getParentFile().mkdirs();
        try (InputStream in = input; OutputStream output = new FileOutputStream(target))
        {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) output.write(buffer, 0, count);
        }
    }
}
