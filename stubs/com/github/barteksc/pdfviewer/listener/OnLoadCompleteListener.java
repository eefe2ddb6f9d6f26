package com.github.barteksc.pdfviewer.listener;

/**
 * Part of the PDF renderer's stand-in (see PDFView): told the page count once a document is read.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
