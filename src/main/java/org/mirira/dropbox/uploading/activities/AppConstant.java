/*
 * Shared request codes, Firebase analytics keys and a camera file name built from the current time
 * in milliseconds.
 */
package org.mirira.dropbox.uploading.activities;

public class AppConstant {

    public static final int CODE_CAMERA = 100;

    public static final int CODE_STORAGE = 200;

    public static final String FIREBASE_EVENT_TITLE = "title";
    public static final String FIREBASE_EVENT_MESSAGE = "message";
    public static final String FIREBASE_EVENT = "ebooks_clicked";


    public static String getCameraFileName() {
        return "IMG_" + System.currentTimeMillis();
    }
}
