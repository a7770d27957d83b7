/*
 * Reads a file path and an integer identifier from the launching intent, exposes the file through
 * a content provider and asks the system chooser to open the resulting URI with a viewing app.
 * Progress is reported through the static extension context as status events: "pdfview:shown" once
 * the chooser is started, "pdfview:hidden" when the chooser's result comes back, and
 * "pdfview:load:error" when no path was given. The activity finishes itself in the error case and
 * after the result arrives, so it lives only as long as the external viewer.
 */
package com.elsarix.extension.pdfreader.pdfview.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.extension.pdfreader.PDFReaderExtension;
import com.elsarix.extension.pdfreader.content.FileProvider;
import com.elsarix.extension.pdfreader.events.PDFViewEvent;
import com.elsarix.extension.pdfreader.utils.Logger;

/**
 * This class is responsible for opening PDF file.
 * You have to provide a fully qualified file path via EXTRA_FILEPATH extra.
 */
public class OpenPDFActivity extends Activity
{
	public static final String TAG = OpenPDFActivity.class.getSimpleName();

    public static final String EXTRA_FILEPATH = "filepath";
    /**
     * Echoed back in each status event so the receiver can tell which request it belongs to; it
     * defaults to -1 when the extra is absent.
     */
    public static final String EXTRA_IDENTIFIER = "identifier";

    private String _filepath;
    private int _identifier;

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int RC_OPENPDF = 43435124;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _filepath = getIntent().getStringExtra(EXTRA_FILEPATH);
        _identifier = getIntent().getIntExtra(EXTRA_IDENTIFIER, -1);
        Logger.d(TAG, "onCreate(): %s", _filepath);

        if ( _filepath != null )
        {
            // The external app receives a content URI under this extension's provider authority
            // instead of a raw path, and the read flag below lets it open that URI.
            Uri uri = FileProviderUtils.copyFileToProvider(getApplicationContext(), FileProvider.authority(getApplicationContext()), _filepath, true );
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, "Open ..."), RC_OPENPDF);
            // Sent right after the chooser is launched, not when a viewer has actually opened; the
            // null check skips events when no extension context is set.
            if (PDFReaderExtension.context != null)     PDFReaderExtension.context.dispatchStatusEventAsync("pdfview:shown", PDFViewEvent.formatForEvent(_identifier));
        }
        else
        {
            if (PDFReaderExtension.context != null)     
            {
                PDFReaderExtension.context.dispatchStatusEventAsync(
                        "pdfview:load:error", 
                        PDFViewEvent.formatForErrorEvent(_identifier, 1004, "Invalid file path")
                );
            }
            // With no path there is nothing to show, so the activity closes straight after
            // reporting the error.
            finish();
        }
    }

    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        Logger.d(TAG, "onActivityResult( %d, %d, ... )", requestCode, resultCode);

        if ( requestCode == RC_OPENPDF )
        {
            // Any result code, including a cancelled chooser, counts as the viewer being closed.
            if (PDFReaderExtension.context != null)     PDFReaderExtension.context.dispatchStatusEventAsync("pdfview:hidden", PDFViewEvent.formatForEvent(_identifier));
            finish();
        }
    }
}
