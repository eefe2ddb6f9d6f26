package org.mirira.dropbox.uploading.app;

import android.app.Application;

import java.util.ArrayList;

import org.mirira.dropbox.uploading.model.ContentModel;

/**
 * Holds the slides of the submission being entered, shared by all screens.
 */
public class TestApp extends Application {

    /**
     * Set after a submission has finished; the next Start clears the slides and resets it.
     */
    public static boolean flagFinish = false;

    private final ArrayList<ContentModel> contentList = new ArrayList<>();

    public ArrayList<ContentModel> getContentList() {
        return contentList;
    }

    public void addContent(ContentModel contentModel) {
        contentList.add(contentModel);
    }

    public ContentModel getContent(int index) {
        return contentList.get(index);
    }

    public void updateContent(int index, ContentModel contentModel) {
        contentList.set(index, contentModel);
    }
}
