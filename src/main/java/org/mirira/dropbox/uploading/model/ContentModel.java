/*
 * Plain mutable holder for one content item (text, image URL, in-memory Bitmap and a Boolean
 * flag), with one getter and setter per field and no checks.
 */
package org.mirira.dropbox.uploading.model;

import android.graphics.Bitmap;

public class ContentModel {

    private String content;
    private String image_url;
    private Boolean capture_or_select;
    private Bitmap bitmp;


    public ContentModel() {
    }

    public String getContent() {
        return content;
    }

    public void setBitmp(Bitmap bitmp) {
        this.bitmp = bitmp;
    }

    public Bitmap getBitmp() {
        return bitmp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Returns a Boolean object, so it is null until setCapture_or_select is called; unboxing it to
     * a boolean before then throws NullPointerException.
     */
    public Boolean getCapture_OR_Select() {
        return capture_or_select;
    }

    public void setCapture_or_select(Boolean capture_or_select) {
        this.capture_or_select = capture_or_select;
    }
}
