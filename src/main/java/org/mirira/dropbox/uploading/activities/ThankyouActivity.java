/*
 * Shows the thank-you screen with a non-cancelable progress dialog while sending goes on in the
 * background. Back presses are ignored, the dialog is dismissed in onStop, and onRestart shows it
 * again.
 */
package org.mirira.dropbox.uploading.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.util.Utility;

public class ThankyouActivity extends Activity {
    private static Dialog dialog;
    private Dialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyouscreen);
        showProgressDialog();
    }

    @Override
    public void onBackPressed() {
        return;
    }

    public void showProgressDialog() {
        // The dialog is created once and reused, so later calls from onRestart only show it again.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            progressDialog.setContentView(R.layout.dialog_information);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // Not cancelable, so taps outside the dialog and the back key cannot close it.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Also cancels Utility's own progress indicator before closing this activity's dialog.
        Utility.cancelProgress();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shown again when the user comes back while sending still runs.
        showProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
    }
}
