/*
 * Downloads a URL to a file while showing a progress dialog on the given activity. downloadFile
 * streams the response in 1 MB chunks on the calling thread and, after each chunk, passes the
 * percentage to showOrUpdateProgress, which creates the dialog lazily on the UI thread and
 * dismisses it at 100. Both methods share the static dialog field, so concurrent downloads would
 * share one dialog. downloadFile clears it at the start, and its finally block posts a dismiss for
 * any dialog still up.
 */
package org.mirira.dropbox.uploading.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.activities.EbookViewerActivity;

public class FileDownloader {

    /**
     * Static and shared by both methods; it is set to null on the caller's thread and assigned on
     * the UI thread.
     */
    private static Dialog dialog;
    /**
     * 1,048,576 bytes; sets the size of the read buffer.
     */
    private final static int MEGABYTE = (1024 * 1024);

    /**
     * Blocks on network and disk I/O, so it must run off the UI thread. file is the
     * destination. Returns false if the download failed, so the file may be partial.
     */
    public static boolean downloadFile(final EbookViewerActivity context, String fileUrl, File file) {
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutputStream = null;
        try {
            dialog = null;
            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            fileOutputStream = new FileOutputStream(file);
            // -1 when the server sends no length; progress then shows 0 until the end.
            int totalSize = urlConnection.getContentLength();

            long downloadedFileSize = 0;
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;

            // read returns -1 at end of stream, which ends the loop; a return of 0 would end it
            // too.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                downloadedFileSize += bufferLength;
                // Multiplying before dividing keeps precision in long arithmetic; for example
                // 3,145,728 of 10,485,760 bytes gives 314,572,800 / 10,485,760 = 30.
                int progress = totalSize > 0 ? (int) ((downloadedFileSize * 100L) / totalSize) : 0;
                // Each call posts one Runnable, and the UI thread runs them in the order posted,
                // so the dialog always ends on the newest percentage.
                showOrUpdateProgress(context, progress);
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            // Without a length the loop never reaches 100, so the end is posted here.
            if (totalSize <= 0) {
                showOrUpdateProgress(context, 100);
            }
            // Returning from inside try still runs finally, which closes the stream, disconnects
            // and posts the dismiss.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Takes down a dialog that a failed download left up.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This Runnable is posted after every progress update, so by the time it runs
                    // it sees any dialog those updates created.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // Reached only after one of the catch blocks, once finally has run.
        return false;
    }

    private static void showOrUpdateProgress(final EbookViewerActivity context, final int progress) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the first update only, then reused for later percentages.
                if (dialog == null) {
                    dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                    dialog.setContentView(R.layout.progress_dialog);
                    // A transparent window background lets only the progress_dialog layout draw,
                    // without the theme's dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Not cancelable, so it stays up until progress reaches 100 or the download
                    // fails.
                    dialog.setCancelable(false);
                }

                ProgressBar progressBar = dialog.findViewById(R.id.downloadProgress);
                TextView percentage = dialog.findViewById(R.id.downloadPercentage);

                progressBar.setProgress(progress);
                percentage.setText(progress + "%");
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }

                // When a chunk jumps straight to 100, the dialog is shown and then dismissed
                // within the same Runnable.
                if (dialog != null && progress == 100) {
                    dialog.dismiss();
                }
            }
        });
    }
}
