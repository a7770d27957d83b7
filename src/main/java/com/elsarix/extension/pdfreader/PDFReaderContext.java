/*
 * Maps the ActionScript name openPDF to a function that turns its two arguments into an Intent for
 * OpenPDFActivity and starts it from the context's activity. That activity must be set on the
 * context before the function is called, since both the Intent and startActivity use it.
 */
package com.elsarix.extension.pdfreader;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.pdfview.activities.OpenPDFActivity;
import com.elsarix.extension.pdfreader.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The functions that the ActionScript side calls by name.
 */
public class PDFReaderContext extends FREContext
{
    public static final String TAG = PDFReaderContext.class.getSimpleName();

    /**
     * openPDF( path:String, identifier:int ): opens the file in a viewer app through
     * OpenPDFActivity, which dispatches the pdfview events with the identifier.
     */
    public static final String OPEN_PDF = "openPDF";

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<>();
        functions.put(OPEN_PDF, new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                // Any failure, such as a missing argument, is only logged, and the ActionScript
                // side gets null either way, so a call that fails here dispatches no status event.
                try
                {
                    Intent intent = new Intent(context.getActivity(), OpenPDFActivity.class);
                    // A null path goes on as-is; the check happens on the activity's side, which
                    // then reports a load error.
                    intent.putExtra(OpenPDFActivity.EXTRA_FILEPATH, args[0].getAsString());
                    intent.putExtra(OpenPDFActivity.EXTRA_IDENTIFIER, args[1].getAsInt());
                    context.getActivity().startActivity(intent);
                }
                catch (Exception e)
                {
                    Logger.d(TAG, "%s: %s", OPEN_PDF, e);
                }
                return null;
            }
        });
        return functions;
    }

    @Override
    public void dispose()
    {
    }
}
