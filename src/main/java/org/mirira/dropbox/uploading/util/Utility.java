/*
 * Static helpers for checking input, opening the app's settings page and dismissing a shared
 * progress dialog.
 */
package org.mirira.dropbox.uploading.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Patterns;

public class Utility {

    /**
     * Shared by all callers. cancelProgress always clears it, so a second call with no dialog does
     * nothing.
     */
    private static Dialog progressDialog;

    /**
     * True for null, empty or blank text.
     */
    public static boolean isValueNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean validateEmail(String email) {
        // The pattern must match the whole string, so surrounding spaces fail. Null gives false
        // instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens this app's page in the system settings, where the permissions can be granted.
     */
    public static void openSettingDialog(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
