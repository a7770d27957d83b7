package com.elsarix.extension.pdfreader;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's entry point, created by the AIR runtime. Every status event goes to the
 * context made here.
 */
public class PDFReaderExtension implements FREExtension
{
    public static FREContext context;

    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String contextType)
    {
        context = new PDFReaderContext();
        return context;
    }

    @Override
    public void dispose()
    {
        context = null;
    }
}
