/*
 * Wraps a third-party PDF view in a layout with an overlay toolbar (done button and title) and a
 * page status label. fromFile stores the file and settings, configures and loads the document
 * starting at the last viewed page, and sets toolbar visibility from the settings; show replays
 * fromFile with the stored file and settings. Page changes update the status and, after the first
 * one, hide the toolbar, while clicks on the PDF view toggle it; both go through a handler that
 * cancels any pending change and applies the new one 200 ms later. Public page numbers are
 * one-based, the wrapped view's are zero-based.
 */
package com.elsarix.pdfview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsarix.extension.pdfreader.R;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PDFViewAlt extends RelativeLayout implements OnPageChangeListener, OnErrorListener, OnTapListener, IPDFView, View.OnClickListener 
{
    private static final String TAG = PDFViewAlt.class.getSimpleName();
    
    /**
     * Delay in milliseconds before a requested toolbar change is applied; a newer request within
     * this window replaces the pending one.
     */
    private static final int INTERACTION_DELAY = 200;
    
    private File _file;
    private PDFViewSettings _settings;
    private PDFViewListener _listener = null;
    
    private RelativeLayout _toolbar;
    private Button _done;
    private TextView _title;
    private TextView _statusText;
    private com.github.barteksc.pdfviewer.PDFView _pdfView;

    /**
     * False until the first onPageChanged after a load, which is the initial page display and does
     * not hide the toolbar.
     */
    private boolean _hasShownFirstPage = false;
    /**
     * Zero-based page last reported by the viewer, used as the default page on the next load so
     * show(false) resumes where the user was.
     */
    private int _lastPage = 0;
    /**
     * Whether the toolbar may be shown at all; false when the settings turn off both the done
     * button and the title.
     */
    private boolean _toolbarActive = true;
    /**
     * Requested state used by toggleToolbar; it changes only when a delayed runnable runs.
     */
    private boolean _toolbarHidden = false;
    private long _toolbarChangeTime = 0;

    
    /**
     * Bound to the looper of the thread that constructs the view, so the runnables run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * The runnables call the underscored methods, which change visibility at once; showToolbar and
     * hideToolbar only schedule them.
     */
    private Runnable delayedHideToolbar = new Runnable()
    {
        public void run()
        {
            _hideToolbar();
        }
    };
    private Runnable delayedShowToolbar = new Runnable()
    {
        public void run()
        {
            _showToolbar();
        }
    };
    
    
    
    
    public PDFViewAlt(Context context)
    {
        super(context);
        init();
    }

    
    public PDFViewAlt(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    
    public PDFViewAlt(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    

    
    //
    //
    // Class Functions
    // implement these functions even though they are static....
    //
    //
    
    public static boolean isSupported()
    {
        // Requires only Honeycomb, a lower level than PDFView's Lollipop check.
        return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB );
    }
    
    
    
    //
    //
    // Implemented Functions
    //
    //    

    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#fromFile(java.io.File, com.elsarix.pdfview.PDFViewSettings)
     */
    @Override
    public void fromFile(File file, PDFViewSettings settings) throws FileNotFoundException, IOException
    {
        Log.d(TAG, String.format("fromFile( %s (%s) )", file.getName(), file.getAbsolutePath()));

        _file = file;
        _settings = settings;
        if (_pdfView != null)
        {
            // Reset so the first onPageChanged of this load does not hide the toolbar.
            _hasShownFirstPage = false;
            _toolbarActive = settings.showDoneButton || settings.showTitle;
            
            // fitMode 1 fits width, 2 fits height, and 0 or any other value fits both.
            FitPolicy fitPolicy = FitPolicy.BOTH;
            if ( settings.fitMode == 0 )    fitPolicy = FitPolicy.BOTH;
            if ( settings.fitMode == 2 )    fitPolicy = FitPolicy.HEIGHT;
            if ( settings.fitMode == 1 )    fitPolicy = FitPolicy.WIDTH;
            
            
            // Pages scroll horizontally unless scrollDirection is 1, so 0 and 2 both swipe
            // sideways; defaultPage is zero-based, matching _lastPage.
            _pdfView.fromFile( file )                               // Load PDF from File.
                .defaultPage( _lastPage )                           // Set Default Page to the last viewed page.
                .enableSwipe( true )                                // Enable Swiping.
                .enableDoubletap( true )                            // Enable Double Tapping.
                .swipeHorizontal(settings.scrollDirection != 1)     // Set Direction.
                .pageFitPolicy( fitPolicy )                         // Set Page Fit Policy.
                .pageFling(true)
                .pageSnap(true)
                .autoSpacing(true)
                .onPageChange( this )
                .onError( this )
                .onTap(this)
                .load();
            
            
            // Toolbar
            _title.setText( file.getName() );
            showDoneButton( settings.showDoneButton );
            showTitle( settings.showTitle );
            // The label reads "1 / 0" until the viewer reports the first page change.
            updateStatusText( 0, 0 );
            
            // These calls change visibility at once, without the interaction delay.
            if ( _toolbarActive )
            {
                _showToolbar();
            }
            else
            {
                _hideToolbar();
            }
                    
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#setListener(com.elsarix.pdfview.PDFViewListener)
     */
    @Override
    public void setListener(PDFViewListener listener)
    {
        _listener = listener;
    }
    
    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#dispose()
     */
    @Override
    public void dispose()
    {
        if (_done != null) _done.setOnClickListener( null );
        _listener = null;    
    }


    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#showDoneButton(boolean)
     */
    @Override
    public void showDoneButton(boolean showDoneButton)
    {
        // The guards let these be called even when the layout lacked the view.
        if (_done != null)
        {
            if ( showDoneButton )
                _done.setVisibility( VISIBLE );
            else
                _done.setVisibility( GONE );
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#showTitle(boolean)
     */
    @Override
    public void showTitle(boolean showTitle)
    {
        if (_title != null)
        {
            if ( showTitle )
                _title.setVisibility( VISIBLE );
            else
                _title.setVisibility( GONE );
        }
    }


    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#currentPage()
     */
    @Override
    public int currentPage()
    {
        // Converts the viewer's zero-based page to one-based, so the first page is 1.
        return _pdfView.getCurrentPage()+1;
    }


    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#totalPages()
     */
    @Override
    public int totalPages()
    {
        return _pdfView.getPageCount();
    }


    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#setPage(int)
     */
    @Override
    public boolean setPage(int pageNumber)
    {
        // pageNumber is one-based: for a 10-page document 1..10 jump to index 0..9, while 0 or 11
        // return false without moving.
        if ( pageNumber <= totalPages() && pageNumber > 0 )
        {
            _pdfView.jumpTo( pageNumber-1 );
            return true;
        }
        return false;
    }


    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#show(boolean)
     */
    @Override
    public void show(boolean resetPosition)
    {
        if ( _pdfView != null )
        {
            try
            {
                // resetPosition restarts at the first page; otherwise the reload resumes at
                // _lastPage. The whole document is loaded again either way.
                if ( resetPosition ) _lastPage = 0;
                fromFile( _file, _settings );
            }
            catch (Exception e)
            {        
            }
        }
    }


    @Override
    public void hide()
    {
        if ( _pdfView != null )
        {
        }
    }


    @Override
    public void resetView()
    {
        if ( _pdfView != null )
        {
            // Only zoom is reset; the current page is kept.
            _pdfView.resetZoom();
        }
    }
    
    
    
    //
    //
    // View Setup
    //
    //
    

    private void init() 
    {
        inflate( getContext(), R.layout.pdfviewalt, this );
        
        _pdfView = findViewById( R.id.pdfView );
        _pdfView.setBackgroundColor( 0x00ffffff );
        
        _toolbar = findViewById( R.id.toolbar );
        _toolbar.setBackgroundColor( 0xccffffff );
        
        _done = _toolbar.findViewById(R.id.done);
        _done.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_listener != null)_listener.onDoneButtonClicked();
            }
        });
        _title = _toolbar.findViewById(R.id.title);
        _statusText = findViewById(R.id.status);        
        
        // Clicks on the PDF view drive the toolbar toggle through onClick.
        _pdfView.setOnClickListener(this);
    }


    private void updateStatusText(int page, int pageCount)
    {
        if (_statusText != null)
        {
            // page is zero-based: page 2 of a 5-page document shows "3 / 5".
            _statusText.setText(String.format("%d / %d", page+1, pageCount));
        }       
    }
    
    
    private void toggleToolbar()
    {        
        // Decided by _toolbarHidden, which changes only when a delayed runnable runs, so two
        // clicks within 200 ms both schedule the same change.
        if ( _toolbarHidden )
        {
            showToolbar();
        }
        else
        {
            hideToolbar();
        }
    }
    
    
    private void showToolbar()
    {
        Log.d(TAG, "showToolbar()");
        // Removing all callbacks means the latest request wins: a hide from a page change followed
        // within 200 ms by a show request ends with the toolbar shown.
        handler.removeCallbacksAndMessages( null );
        handler.postDelayed( delayedShowToolbar, INTERACTION_DELAY );
    }
    
    private void hideToolbar()
    {
        Log.d(TAG, "hideToolbar()");
        handler.removeCallbacksAndMessages( null );
        handler.postDelayed( delayedHideToolbar, INTERACTION_DELAY );
    }
        

    private void _showToolbar()
    {
        Log.d(TAG, "_showToolbar()");
        // When the toolbar is inactive, a show request leaves both the flag and visibility
        // unchanged.
        if ( _toolbarActive )
        {
            _toolbarHidden = false;
            
            // Visibility is set only when it differs, so _toolbarChangeTime marks real
            // transitions.
            if ( _toolbar.getVisibility() == GONE )
            {
                _toolbarChangeTime = System.currentTimeMillis();
                _toolbar.setVisibility( VISIBLE );
            }
        }
    }
    
    
    private void _hideToolbar()
    {
        Log.d(TAG, "_hideToolbar()");
        // Hiding applies whatever _toolbarActive is.
        _toolbarHidden = true;

        if ( _toolbar.getVisibility() == VISIBLE )
        {
            _toolbarChangeTime = System.currentTimeMillis();
            _toolbar.setVisibility( GONE );
        }
    }
    
    
    
    //
    //
    // OnPageChangeListener Functions
    // OnErrorListener Functions
    // OnTapListeber Functions
    //
    //
    
    @Override
    public void onPageChanged(int page, int pageCount)
    {
        Log.d( TAG, String.format( "onPageChanged( %d, %d )", page, pageCount ) );
        // Remembered so the next load opens on this page.
        _lastPage = page;
        updateStatusText( page, pageCount );
        // The first callback after a load is the initial page display; each later page change
        // schedules a hide.
        if ( _hasShownFirstPage )
        {
            hideToolbar();
        }
        _hasShownFirstPage = true;
    }


    @Override
    public void onError(Throwable t)
    {
        // Load errors are only logged; the outer listener is not told.
        Log.d( TAG, "onError()" );
    }


    @Override
    public boolean onTap(MotionEvent e)
    {
        return false;
    }


    @Override
    public void onClick(View v)
    {
        Log.d(TAG, "onClick()");
        toggleToolbar();
    }
}
