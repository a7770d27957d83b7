/*
 * Downloads a URL to a local file on a background thread, taking three string parameters in order:
 * the URL, the destination path and a cache policy. doInBackground hands them to download, which
 * opens the connection through connect, streams the body to the file in 4096-byte chunks and
 * publishes percentage progress when the length is known. The result string stays null unless
 * cancellation, a status other than 200 or an exception sets it to a message.
 */
package com.elsarix.extension.pdfreader.pdfview.tasks;

import android.os.AsyncTask;

import com.elsarix.extension.pdfreader.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

public class DownloadTask extends AsyncTask<String, Integer, String>
{
    public static final String TAG = DownloadTask.class.getSimpleName();
    
    @Override
    protected String doInBackground(String... params)
    {
        // params[0] is the URL, params[1] the destination path and params[2] the cache policy.
        Logger.d(TAG, "doInBackground( %s )", params[0]);
        String result;
        try
        {
            // A malformed URL or a missing path or policy entry throws inside this try and becomes
            // the task result as its localized message.
            URL url = new URL(params[0]);
            String filepath = params[1];
            String cachePolicy = params[2];
            result = download(url, filepath, cachePolicy );
        }
        catch ( Exception e)
        {
            result = e.getLocalizedMessage();
            e.printStackTrace();
        }
        return result;
    }

    private String download(URL url, String filepath, String cachePolicy )
    {
        return download( url, filepath, cachePolicy, false );
    }
    
    private String download( URL url, String filepath, String cachePolicy, boolean disableSecurityCheck )
    {
        String result = null;
        
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try
        {
            try
            {
                connection = connect(url, cachePolicy, false);
            }
            catch (SSLHandshakeException e)
            {
                e.printStackTrace();
                
                // The handshake failure is rethrown to the outer catch, which turns it into the
                // result message.
                throw e;
            }


            if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                // getContentLength gives -1 when the server sends no length, which turns off the
                // progress updates below.
                int fileLength = connection.getContentLength();
                
                input = connection.getInputStream();
                output = new FileOutputStream(filepath);
                
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) 
                {
                    // Checked once per chunk; on cancellation the loop stops and the bytes already
                    // written stay in the file at filepath.
                    if (isCancelled()) 
                    {
                        result = "Cancelled";
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        // Progress is a whole percentage: 8192 bytes of a 16384-byte file gives
                        // 8192*100/16384 = 50. total is a long, so total*100 does not overflow int
                        // on large files.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                
            }
            else
            {
                // Any status other than 200 is reported as text, and no output file is opened.
                result = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            result = e.getLocalizedMessage();
        }
        finally
        {
            try
            {
                // Closing both streams happens in finally so the file handle is released on
                // success, failure and cancellation; disconnect still runs if a close throws.
                if (output != null) output.close();
                if (input != null) input.close();
            }
            catch (IOException ignored)
            {
            }
            if (connection != null) connection.disconnect();
        }
        
        return result;
    }    
    
    
    private HttpURLConnection connect(URL url, String cachePolicy, boolean disableSecurityCheck ) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Any policy other than exactly "never" turns caching on.
        if ( cachePolicy.equals( "never" ) )
        {
            connection.setUseCaches( false );
            connection.setDefaultUseCaches( false );
            // Besides switching off the local cache, these headers are sent with the request.
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("Expires", "0");
        }
        else
        {
            connection.setUseCaches( true );
            connection.setDefaultUseCaches( true );
        }
        connection.connect();
        
        return connection;
    }
}
