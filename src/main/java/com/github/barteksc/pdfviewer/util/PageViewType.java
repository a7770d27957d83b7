/*
 * Lists the two page layouts a viewer can choose between: continuous or single.
 */
package com.github.barteksc.pdfviewer.util;

public enum PageViewType
{
    CONTINUOUS,
    SINGLE,
}
