/*
 * Uploads one slide on a background thread and reports to a Callback on the main thread.
 * doInBackground builds the slide path, uploads the comment text and then the picture if there is
 * one, overwriting files of the same name. A DbxException or IOException is stored in mException,
 * and onPostExecute uses it to choose onError or onUploadComplete. So a picture failing after its
 * text was written still counts as an error.
 */
package org.mirira.dropbox.uploading.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.mirira.dropbox.uploading.activities.ReviewActivity;
import org.mirira.dropbox.uploading.model.ContentModel;

/**
 * Uploads one slide, its comment as Slide_n.txt and its picture as Slide_n.jpg, into this
 * submission's folder FILE_DIR/email_tStart, as ReviewActivity kept them in the "MiriRa"
 * preferences. The callback runs on the main thread with the last file's metadata.
 */
public class NewUploadFileTask extends AsyncTask<Void, Void, FileMetadata> {

    public interface Callback {
        void onUploadComplete(FileMetadata result);

        void onError(Exception e);
    }

    private final Context mContext;
    private final int index;
    private final DbxClientV2 mDbxClient;
    private final ContentModel contentModel;
    private final Callback mCallback;
    /**
     * Written only in doInBackground and read in onPostExecute; non-null means the slide failed.
     */
    private Exception mException;

    public NewUploadFileTask(Context context, int index, DbxClientV2 dbxClient,
            ContentModel contentModel, Callback callback) {
        mContext = context;
        this.index = index;
        mDbxClient = dbxClient;
        this.contentModel = contentModel;
        mCallback = callback;
    }

    @Override
    protected FileMetadata doInBackground(Void... voids) {
        SharedPreferences prefs = mContext.getSharedPreferences("MiriRa", Context.MODE_PRIVATE);
        // Slide numbers are 1-based: index 2 gives a path ending in /Slide_3, so the files become
        // Slide_3.txt and Slide_3.jpg.
        String slidePath = "/" + ReviewActivity.FILE_DIR + "/" + prefs.getString("email", "") + "_"
                + prefs.getLong("tStart", 0) + "/Slide_" + (index + 1);
        try {
            // The text is uploaded first, so a later picture failure leaves the .txt file in
            // place.
            FileMetadata result = upload(slidePath + ".txt", new ByteArrayInputStream(
                    contentModel.getContent().getBytes(StandardCharsets.UTF_8)));
            if (contentModel.getImage_url() != null) {
                // Camera pictures are MediaStore content URIs, gallery pictures file paths.
                boolean isNewImage = contentModel.getCapture_OR_Select() != null && contentModel.getCapture_OR_Select();
                // try-with-resources closes the picture stream even when the upload throws.
                try (InputStream image = isNewImage
                        ? mContext.getContentResolver().openInputStream(Uri.parse(contentModel.getImage_url()))
                        : new FileInputStream(contentModel.getImage_url())) {
                    result = upload(slidePath + ".jpg", image);
                }
            }
            return result;
        } catch (DbxException | IOException e) {
            mException = e;
            // The null result goes with the stored exception, so onPostExecute reports the error,
            // not a completion.
            return null;
        }
    }

    private FileMetadata upload(String path, InputStream in) throws DbxException, IOException {
        // uploadAndFinish sends the whole stream in one request. OVERWRITE replaces a file at the
        // same path, so uploading a slide again does not fail on a conflict.
        return mDbxClient.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onUploadComplete(result);
        }
    }
}
