/*
 * Starts image capture or image picking for an activity. openCameraIntent creates an empty JPEG in
 * the public Pictures folder, passes its content URI to the camera app and returns that URI, while
 * showImageChooser opens the document picker for images. createImageFile records the file path,
 * which getImagePath hands back once and then clears. Results arrive in the activity's
 * onActivityResult under the request code passed in.
 */
package org.mirira.dropbox.uploading.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PickImageFromDevice {

    private String temp_profile_image = "";
    private Activity context;
    private String imageFilePath = "";
    int position = 0;

    public PickImageFromDevice(Activity context) {
        this.context = context;
    }

    /**
     * Returns the empty string before any capture file is made and null once the path has been
     * read.
     */
    public String getImagePath() {
        String path = imageFilePath;
        imageFilePath = null;
        return path;
    }

    public Uri openCameraIntent(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under its configured paths, or getUriForFile throws IllegalArgumentException.
            photoURI = FileProvider.getUriForFile(context.getApplication().getApplicationContext(), "org.mirira.dropbox.uploading.fileprovider", photoFile);
             intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // On Lollipop and older, EXTRA_OUTPUT alone does not carry URI grants, so the URI is
            // also set as clip data with read and write flags, which lets the camera app write the
            // file.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(ClipData.newRawUri("", photoURI));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(context.getPackageManager()) != null) {

                // The returned URI is non-null even when no camera app resolves, so the caller
                // cannot tell from it alone whether capture started.
                context.startActivityForResult(intent, requestCode);
            }else {
                Log.e("!+@+","---------------no found camra====");
            }
        }
        // null when createImageFile threw, in which case no activity was started.
        return photoURI;
    }


    public void showImageChooser(int request_code) {

        // ACTION_OPEN_DOCUMENT returns a document URI, and CATEGORY_OPENABLE limits the choices to
        // documents that can be opened as streams.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

        try {
            // Start the Intent
            context.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), request_code);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";

        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/DeckStudio";

        File storageDir = new File(dir);

        if (!storageDir.exists()) {

            // The result of mkdirs is ignored; if the folder is missing, createTempFile throws
            // IOException, and openCameraIntent catches it and returns null.
            storageDir.mkdirs();

        }

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Set as a side effect so that getImagePath can later return the place the camera was told
        // to write.
        imageFilePath = image.getAbsolutePath();

        return image;
    }


}
