/*
 * Sends a prepared Multipart in the background, with the subject EMAIL_SUBJECT plus the customer's
 * address, using the shared newMessage setup. onPostExecute deletes every given file whether or
 * not the send worked. On failure it starts two plain mails: one to the customer, and a report to
 * the failure receiver made of failMessage, message and the exception text. Unless
 * TestApp.flagFinish is already set, it then sets the flag and reopens LoginActivity.
 */
package org.mirira.dropbox.uploading.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.mirira.dropbox.uploading.BuildConfig;
import org.mirira.dropbox.uploading.activities.LoginActivity;
import org.mirira.dropbox.uploading.app.TestApp;
import org.mirira.dropbox.uploading.util.EmailMessage;

/**
 * Mails the slides' text and picture files as attachments, then deletes those temporary files and
 * returns to the start screen. When sending fails, the customer gets the failure mail and the
 * device report goes to the failure receiver.
 */
public class SendingEmailTreadWithAttachment extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SendingEmailTreadWithAttachment";

    private final Activity activity;
    private final String message;
    private final String customerEmail;
    private final String failMessage;
    private final String toEmail;
    private final Multipart multipart;
    private final ArrayList<File> files;
    /**
     * Stays empty on success; on failure it holds the exception's toString, which is appended to
     * the report.
     */
    private String error = "";

    /**
     * message is added to the device report (failMessage) when sending fails.
     */
    public SendingEmailTreadWithAttachment(Activity activity, String message, String customerEmail,
            String failMessage, String toEmail, Multipart multipart, ArrayList<File> files) {
        this.activity = activity;
        this.message = message;
        this.customerEmail = customerEmail;
        this.failMessage = failMessage;
        this.toEmail = toEmail;
        this.multipart = multipart;
        this.files = files;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MimeMessage mail = SendingEmailTread.newMessage(toEmail,
                    BuildConfig.EMAIL_SUBJECT + " " + customerEmail);
            mail.setContent(multipart);
            Transport.send(mail);
            return true;
        } catch (MessagingException e) {
            Log.e(TAG, "Sending the attachments to " + toEmail + " failed", e);
            error = String.valueOf(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // The return value of delete is ignored. The failure mails carry only text, so deleting
        // first does not affect them.
        for (File file : files) {
            file.delete();
        }
        if (!sent) {
            new SendingEmailTread(activity, EmailMessage.getUploadFailEmailMessage(customerEmail),
                    EmailMessage.getUploadFailEmailSubject(customerEmail), customerEmail).execute();
            new SendingEmailTread(activity, failMessage + message + error,
                    "Error user Email " + customerEmail,
                    BuildConfig.UPLOAD_FAILED_RECEIVER_EMAIL_ID).execute();
        }
        // A set flag means a finished submission has already navigated, so a later call leaves the
        // screens alone.
        if (!TestApp.flagFinish) {
            TestApp.flagFinish = true;
            Intent in = new Intent(activity, LoginActivity.class);
            // CLEAR_TOP removes activities above an existing LoginActivity; NEW_TASK lets the
            // start work from the passed activity.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(in);
            activity.finish();
        }
    }
}
