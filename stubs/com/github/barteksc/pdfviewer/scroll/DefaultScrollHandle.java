package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/**
 * Part of the PDF renderer's stand-in (see PDFView): the stand-in draws no pages, so there is
 * nothing to scroll.
 */
public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
