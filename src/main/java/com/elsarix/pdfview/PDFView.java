/*
 * Inflates a layout with a toolbar, a page pager and a status label, and shows a PDF one page per
 * pager item on Lollipop and later. fromFile passes the file's path to the pager and refreshes the
 * "current / total" status, which is refreshed again whenever a page is selected. The done button
 * forwards clicks to whatever listener setListener stored. Page queries return -1 and setPage
 * returns false without moving.
 */
package com.elsarix.pdfview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsarix.extension.pdfreader.R;
import com.elsarix.pdfview.view.PDFViewPager;
import com.elsarix.pdfview.view.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The annotation does not block use on older devices; isSupported gives the matching runtime check
 * for callers.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PDFView extends RelativeLayout implements ViewPager.OnPageChangeListener, IPDFView
{
    
    private static final String TAG = PDFView.class.getSimpleName();
    
    /**
     * Set by fromFile and cleared by dispose.
     */
    private File _file = null;
    private PDFViewListener _listener = null;
    
    private LinearLayout _toolbar;
    private PDFViewPager _pdfViewPager;
    private Button _done;
    private TextView _statusText;
    
    
    public PDFView(Context context)
    {
        super(context);
        // Each constructor runs init, so the child views are looked up as soon as the view exists.
        init();
    }
    
    
    public PDFView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    
    public PDFView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    
    
    
    //
    //
    // Class Functions
    //
    //
    
    public static boolean isSupported()
    {
        // Matches the @TargetApi on the class.
        return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP );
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
        // file must be non-null, since its path is read before any check.
        Log.d(TAG, String.format("fromFile( %s )", file.getAbsolutePath()));
        
        _file = file;
        if ( _pdfViewPager != null )
        {
            // The status text reads the adapter the pager holds after loading, so it is refreshed
            // only after load.
            _pdfViewPager.load( _file.getAbsolutePath() );
            updateStatusText();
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
        // Detaching the click listener drops the anonymous listener's reference to this view.
        if (_done != null) _done.setOnClickListener( null );
        // The pager has an adapter, a PDFPagerAdapter to close, only once a document was loaded.
        _pdfViewPager.removeOnPageChangeListener(this);
        if (_pdfViewPager.getAdapter() != null) ((PDFPagerAdapter)_pdfViewPager.getAdapter()).close();
        _listener = null;    
        _file = null;
    }
    
    
    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#showDoneButton(boolean)
     */
    @Override
    public void showDoneButton(boolean showDoneButton)
    {
        if ( showDoneButton )
        {
            _done.setVisibility( VISIBLE );
        }
        else
        {
            _done.setVisibility( GONE );
        }
    }

    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#showTitle(boolean)
     */
    @Override
    public void showTitle(boolean showTitle)
    {
        if (showTitle)
        {
            // The title is looked up inside the toolbar on each call rather than kept in a field.
            _toolbar.findViewById( R.id.title ).setVisibility( VISIBLE );
        }
        else
        {
            _toolbar.findViewById( R.id.title ).setVisibility( GONE );
        }        
    }


    public void setScrollDirection(int scrollDirection)
    {
        
    }

    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#show(boolean)
     */
    @Override
    public void show(boolean resetPosition)
    {
        
    }

    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#hide()
     */
    @Override
    public void hide()
    {
        
    }

    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#resetView()
     */
    @Override
    public void resetView()
    {
        
    }

    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#currentPage()
     */
    @Override
    public int currentPage()
    {
        // The pager's current item is not consulted here; callers get -1 whatever page is shown.
        return -1;
    }

    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#totalPages()
     */
    @Override
    public int totalPages()
    {
        return -1;
    }

    
    /* (non-Javadoc)
     * @see com.elsarix.pdfview.IPDFView#setPage(int)
     */
    @Override
    public boolean setPage(int pageNumber)
    {
        // No page change is made for any number.
        return false;
    }

    
    
    
        
        
    
    //
    //
    // View Setup
    //
    //
    
    private void init()
    {
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout.
        inflate(getContext(), R.layout.pdfview, this);
        
        _toolbar = findViewById( R.id.toolbar );
        _pdfViewPager = findViewById( R.id.pdfViewPager );
        // Registering this listener lets onPageSelected keep the status label in step with swipes.
        _pdfViewPager.addOnPageChangeListener( this );
        
        _done = _toolbar.findViewById(R.id.done);
        _done.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks before setListener or after dispose reach no listener.
                if (_listener != null)_listener.onDoneButtonClicked();
            }
        });
        
        _statusText = findViewById(R.id.status);       
    }


    private void updateStatusText()
    {
        if (_statusText != null)
        {
            // Pager items are zero-based, so item 0 of a 5-page adapter shows "1 / 5"; the count
            // comes from the pager's adapter, which exists only after a document is loaded.
            _statusText.setText(String.format("%d / %d", _pdfViewPager.getCurrentItem() + 1, _pdfViewPager.getAdapter().getCount()));
        }       
    }
    
    
    
    //
    //
    // OnPageChangeListener Overrides
    //
    //
    
    @Override
    public void onPageScrollStateChanged(int state){}


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}


    @Override
    public void onPageSelected(int position)
    {
        updateStatusText();
    }
}
