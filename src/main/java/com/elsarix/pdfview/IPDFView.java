/*
 * Declares what a PDF viewer component offers: loading a document from a file with settings,
 * showing or hiding it, and paging through it.
 */
package com.elsarix.pdfview;

import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface IPDFView
        extends ViewParent
{
    void dispose();


    /**
     * Both exceptions are declared, so callers can handle a missing file apart from other read
     * failures.
     */
    void fromFile( final File file, final PDFViewSettings settings )
            throws FileNotFoundException, IOException;


    void showTitle( boolean show );


    void showDoneButton( boolean show );


    void setListener( PDFViewListener listener );


    void setLayoutParams( ViewGroup.LayoutParams params );


    void show( boolean resetPosition );


    void hide();


    void resetView();


    int totalPages();


    int currentPage();


    boolean setPage( final int page );
}
