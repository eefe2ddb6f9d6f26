/*
 * Holds one eBook entry: the constructor sets the cover drawable, title, description and download
 * URL. There are no setters, only getters that return them.
 */
package org.mirira.dropbox.uploading.model;

import android.graphics.drawable.Drawable;

/**
 * One free eBook: its cover, title, description and PDF link.
 */
public class EbookModel {

    private Drawable cover_image;
    private String title;
    private String description;
    /**
     * Stored exactly as given; nothing here checks that it is a valid URL.
     */
    private String downloadURL;

    public EbookModel(Drawable cover_image, String title, String description, String downloadURL) {
        this.cover_image = cover_image;
        this.title = title;
        this.description = description;
        this.downloadURL = downloadURL;
    }

    public Drawable getCover_image() {
        return cover_image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
