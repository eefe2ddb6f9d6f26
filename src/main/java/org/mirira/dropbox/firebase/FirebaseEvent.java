/*
 * Logs one analytics event through Firebase Analytics, optionally carrying a text message.
 * getInstance lazily creates the shared instance and the static FirebaseAnalytics handle, so it
 * must run before setEvent, which reads that handle.
 */
package org.mirira.dropbox.firebase;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.mirira.dropbox.uploading.activities.AppConstant;
import org.mirira.dropbox.uploading.util.Utility;

public class FirebaseEvent {

    private static FirebaseEvent instance = null;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static FirebaseEvent getInstance(Application application) {
        if (instance == null) {
            instance = new FirebaseEvent();
        }

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        }
        return instance;
    }

    /**
     * The event name and the bundle key are the same constant; when Utility.isValueNull flags the
     * message, the event is still logged with an empty bundle.
     */
    public void setEvent(String message) {
        Bundle bundle = new Bundle();

        if (!Utility.isValueNull(message)) {
            bundle.putString(AppConstant.FIREBASE_EVENT, message);
        }
        mFirebaseAnalytics.logEvent(AppConstant.FIREBASE_EVENT, bundle);
    }

}
