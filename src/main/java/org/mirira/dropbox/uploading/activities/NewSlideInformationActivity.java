/*
 * Collects slides into a list shared through the TestApp application object; each slide is a
 * ContentModel holding comment text and an optional camera or gallery image with a square
 * thumbnail. The image buttons run checkPermissions, then selectImage and PickImageFromDevice, and
 * onActivityResult stores the pending image in capture_uri and capture_or_select. addClick saves
 * the pending slide and stays on screen, while doneClick saves it and then opens
 * ListContentActivity with request code 5. When that screen returns a nonempty itemId, the
 * activity enters edit mode. The next save overwrites that slide, and later saves insert new
 * slides right after it, tracked by isreturn, isreturn_addnewslide and return_addslide_count.
 */
package org.mirira.dropbox.uploading.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.app.TestApp;
import org.mirira.dropbox.uploading.model.ContentModel;
import org.mirira.dropbox.uploading.util.ImageFilePath;
import org.mirira.dropbox.uploading.util.PickImageFromDevice;
import org.mirira.dropbox.uploading.util.Utility;

public class NewSlideInformationActivity extends Activity {

    /**
     * Heading that shows the one-based number of the slide the next save will fill.
     */
    private TextView information_titile;
    private CheckBox done_button;
    private ImageView add_button;

    /**
     * Text read from txt_content at the start of each add or done.
     */
    private String information_content;
    private TextView txt_content;
    private ImageView capture_imageview;
    private ImageView select_imageview;
    private LinearLayout body_btn;

    /**
     * Scratch target for every decode; in the save paths it is recycled right after the scaled
     * copy is made, so only the scaled copy outlives a save.
     */
    private Bitmap bitmap;
    /**
     * Edge length in pixels of the square thumbnail stored in each ContentModel, set once in
     * onCreate.
     */
    private int image_size;

    /**
     * Built once in createDialogToOpenSettingScreen and shown from the permission callback when a
     * permission is permanently denied.
     */
    private AlertDialog permissionAlertDialog = null;
    /**
     * Set when the user taps the Setting button of the permission dialog.
     */
    private Boolean isReturnedFromSetting = false;

    /**
     * Pending image for the next save. An empty string means no image. After a camera shot it
     * holds the MediaStore URI string from getcontentpath, and after a gallery pick it holds a
     * file path. The save paths first query it as a content URI and, when no cursor comes back,
     * decode it as a file path. Both add and done reset it to an empty string.
     */
    private String capture_uri = "";
    /**
     * True when the pending image came from the camera, false when it came from the gallery;
     * copied into the saved model and later used to pick which preview view shows it.
     */
    private boolean capture_or_select = false;
    /**
     * Set when an image result arrives while editing, so the edited slide takes capture_uri
     * instead of its stored image.
     */
    private boolean isimagereedit = false;

    private InputMethodManager imm;

    /**
     * Edit mode: true after ListContentActivity returned a nonempty itemId, cleared at the end of
     * doneClick.
     */
    private boolean isreturn = false;
    /**
     * False while the next save in edit mode must overwrite return_itemID; true once it has, so
     * later saves insert new slides instead.
     */
    private boolean isreturn_addnewslide = false;
    private ContentModel select_content;
    /**
     * Zero-based index in the shared list of the slide being edited, parsed from the itemId extra.
     */
    private int return_itemID;
    /**
     * Offset after return_itemID where the next inserted slide goes. It becomes 1 after the
     * overwrite and grows by one per insert: editing index 2 gives inserts at 3, then 4, and so
     * on.
     */
    private int return_addslide_count = 0;

    /**
     * Value returned by openCameraIntent; a camera result is accepted only when it is non-null.
     */
    private Uri cameraUri;

    private PickImageFromDevice pickImageFromDevice;

    private String selectedFilePath;

    /**
     * Records which button started the permission check, because selectImage runs later from the
     * asynchronous Dexter callback and needs to know which picker to open.
     */
    private boolean isCameraClicked = false;

    /**
     * Masks the size bits of screenLayout and compares them with SCREENLAYOUT_SIZE_LARGE, so both
     * large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideinformation);

        information_titile = findViewById(R.id.informationtitle_txt);
        txt_content = findViewById(R.id.txt_content);
        done_button = findViewById(R.id.done_btn);
        add_button = findViewById(R.id.add_btn);
        capture_imageview = findViewById(R.id.capture_imageview);
        select_imageview = findViewById(R.id.select_imageview);
        body_btn = findViewById(R.id.body_btn);

        pickImageFromDevice = new PickImageFromDevice(this);

        // The dialog is built here so that it already exists when the permission callback may need
        // to show it.
        createDialogToOpenSettingScreen();

        Typeface fontFace = Typeface.createFromAsset(getAssets(), "Oswald-Regular.ttf");
        information_titile.setTypeface(fontFace);
        done_button.setTypeface(fontFace);
        txt_content.setTypeface(fontFace);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Tablets get 170-pixel thumbnails and other devices get 270-pixel thumbnails.
        if (isTablet(this.getApplicationContext())) {
            image_size = 170;
        } else {
            image_size = 270;
        }
        // The heading numbers the next slide as list size plus one; with three saved slides it
        // reads ENTER SLIDE 4 COMMENTS.
        information_titile.setText("ENTER SLIDE " + (((TestApp) getApplicationContext()).getContentList().size() + 1) + " COMMENTS");

        // The text cursor stays hidden until the user taps the comment field.
        txt_content.setCursorVisible(false);

        txt_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swap in the custom cursor drawable through the hidden TextView field
                try {
                    // Any reflection failure is swallowed, which leaves the default cursor
                    // drawable in place; the cursor is still made visible below.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(txt_content, R.drawable.cursor);
                } catch (Exception ignored) {
                }

                txt_content.setCursorVisible(true);
            }
        });

        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addClick();
            }
        });

        // Tapping the body area hides the soft keyboard for the comment field.
        body_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(txt_content.getWindowToken(), 0);
            }
        });

        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneClick();
            }
        });

        // The camera button clears the gallery preview first, then goes through the permission
        // check, which calls selectImage once everything is granted.
        findViewById(R.id.btn_captureimage).setOnClickListener(v -> {
            select_imageview.setImageBitmap(null);
            isCameraClicked = true;
            checkPermissions();
        });

        // The gallery button clears the camera preview later, inside selectImage.
        findViewById(R.id.btn_selectimage).setOnClickListener(v -> {
            isCameraClicked = false;
            checkPermissions();
        });

    }

    /**
     * Saves the pending slide in the same way as addClick, then resets edit mode and opens the
     * slide list. Unlike addClick it trims the text first, and it warns when a new text-only slide
     * would be empty.
     */
    private void doneClick() {
        information_content = txt_content.getText().toString().trim();

        // New-slide mode: the slide is appended to the shared list.
        if(!isreturn) {

            // Without an image, only non-empty text creates a slide. With an image, a slide is
            // created even when the text is empty.
            if(capture_uri.equals("")){
                if(!information_content.equals("")){
                    ContentModel contentModel = new ContentModel();
                    contentModel.setContent(information_content);

                    ((TestApp) getApplication()).addContent(contentModel);
                    txt_content.setText("");
                }
                else
                    Toast.makeText(this, "Please enter comment.", Toast.LENGTH_SHORT).show();

            }else{

                ContentModel contentModel = new ContentModel();
                contentModel.setContent(information_content);
                contentModel.setImage_url(capture_uri);

                // Resolves capture_uri as a content URI by reading the DATA column of its first
                // row to get the file path.
                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(Uri.parse(capture_uri), filePath, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePath[0]);

                    String picturePath = cursor.getString(columnIndex);


                    Log.v("picturePath:", picturePath);

                    cursor.close();

                    // An inSampleSize of 4 decodes a quarter of each dimension. For example, a
                    // 4000x3000 photo decodes to 1000x750 and is then stretched to 270x270 on a
                    // phone, so the aspect ratio is not kept.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    bitmap = BitmapFactory.decodeFile(picturePath, options);
                    Bitmap scaledBitmap = null;
                    // If the decode fails, the slide is still saved, with a null thumbnail.
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }
                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);

                    ((TestApp) getApplication()).addContent(contentModel);
                    txt_content.setText("");

                }
                else{

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(capture_uri, options);

                    Bitmap scaledBitmap = null;
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }
                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);

                    ((TestApp) getApplication()).addContent(contentModel);
                    txt_content.setText("");

                }
            }

        }else{

            // Edit mode builds a replacement model whose image comes from a new pick, or from the
            // slide being edited on the first save.
            ContentModel contentModel = new ContentModel();
            contentModel.setContent(information_content);

            // A new image picked while editing is resolved exactly like a new slide's image.
            if(isimagereedit) {

                contentModel.setImage_url(capture_uri);

                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(Uri.parse(capture_uri), filePath, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePath[0]);

                    String picturePath = cursor.getString(columnIndex);


                    Log.v("picturePath:", picturePath);

                    cursor.close();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    bitmap = BitmapFactory.decodeFile(picturePath, options);
                    Bitmap scaledBitmap = null;
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }

                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);
                }
                else{
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(capture_uri, options);

                    Bitmap scaledBitmap = null;
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }
                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);
                }

            } else if (!isreturn_addnewslide) {

                        contentModel.setImage_url(((TestApp) getApplication()).getContent(return_itemID).getImage_url());
                        if(contentModel.getImage_url() != null) {

                            try {
                                String notSafeURI =  contentModel.getImage_url();

                                // Google Photos provider URIs keep only the piece after the first
                                // "/1/"; then "/ACTUAL" is dropped and the string is URL-decoded.
                                if (notSafeURI.contains("com.google.android.apps.photos.contentprovider")) {
                                    notSafeURI = notSafeURI.split("/1/")[1];
                                }

                                notSafeURI = notSafeURI.contains("/ACTUAL") ? notSafeURI.replace("/ACTUAL", "") : notSafeURI;
                                String decodedUri = URLDecoder.decode(notSafeURI, "UTF-8");
                                Uri.parse(decodedUri);

                            } catch (UnsupportedEncodingException e) {
                            }

                            String[] filePath = {MediaStore.Images.Media.DATA};
                            // The query runs on the stored URL of select_content as stored.
                            Uri selectedIma = Uri.parse(select_content.getImage_url());

                            Cursor cursor = getContentResolver().query(selectedIma, filePath, null, null, null);

                            if (cursor != null) {
                                cursor.moveToFirst();

                                int columnIndex = cursor.getColumnIndex(filePath[0]);

                                String picturePath = cursor.getString(columnIndex);
                                // capture_uri takes the resolved file path, so the insert check
                                // further down sees an image.
                                capture_uri = picturePath;

                                Log.v("picturePath:", picturePath);

                                cursor.close();

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;

                                bitmap = BitmapFactory.decodeFile(picturePath, options);
                                Bitmap scaledBitmap = null;
                                if (bitmap != null) {
                                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                                    bitmap.recycle();
                                }
                                contentModel.setBitmp(scaledBitmap);

                                // The edited slide keeps its own camera-or-gallery flag rather
                                // than the current capture_or_select.
                                contentModel.setCapture_or_select(((TestApp) getApplication()).getContent(return_itemID).getCapture_OR_Select());

                            }
                            else{

                                // No cursor came back, so the stored URL is decoded as a file path
                                // and also kept in capture_uri.
                                capture_uri = ((TestApp) getApplication()).getContent(return_itemID).getImage_url();

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                bitmap = BitmapFactory.decodeFile(capture_uri, options);

                                Bitmap scaledBitmap = null;
                                if (bitmap != null) {
                                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                                    bitmap.recycle();
                                }
                                contentModel.setBitmp(scaledBitmap);

                                contentModel.setCapture_or_select(((TestApp) getApplication()).getContent(return_itemID).getCapture_OR_Select());

                            }
                        }

            }

            // The first save overwrites the edited slide and switches to inserting at offset 1.
            // Later saves insert at return_itemID plus the offset, but only when there is an image
            // or text.
            if(!isreturn_addnewslide) {
                ((TestApp) getApplication()).updateContent(return_itemID, contentModel);
                isreturn_addnewslide = true;
                return_addslide_count = 1;
            } else {
                if((!capture_uri.equals("") && capture_uri != null) || (!information_content.equals(""))) {
                    ((TestApp) getApplication()).getContentList().add(return_itemID + return_addslide_count, contentModel);
                    return_addslide_count = return_addslide_count + 1;
                }
            }
            isimagereedit = false;
            txt_content.setText("");

        }

        // Clears the previews and the pending image and leaves edit mode, so the next entry is
        // appended as a new slide.
        capture_imageview.setImageBitmap(null);
        select_imageview.setImageBitmap(null);
        capture_uri = "";

        isreturn_addnewslide = false;
        isreturn = false;
        return_addslide_count = 0;
        // An empty list unchecks the done box and warns the user. Otherwise the list screen opens
        // with request code 5, whose result onActivityResult handles.
        if (((TestApp) getApplication()).getContentList().size() == 0) {
            done_button.setChecked(false);
            Toast.makeText(this, "Please add one slide to review", Toast.LENGTH_SHORT).show();
        } else {
            done_button.setChecked(true);
            Intent intent = new Intent(this, ListContentActivity.class);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Saves the pending slide and keeps the screen open for the next one. The text is not trimmed,
     * so whitespace alone counts as a comment. In new-slide mode, empty text with no image does
     * nothing.
     */
    private void addClick() {
        information_content = txt_content.getText().toString();

        if(!isreturn) {
            if(TextUtils.isEmpty(capture_uri)){
                if(!information_content.equals("")){

                    ContentModel contentModel = new ContentModel();
                    contentModel.setContent(information_content);

                    ((TestApp) getApplication()).addContent(contentModel);
                    txt_content.setText("");

                    // Renumbers the heading from the new list size.
                    information_titile.setText("ENTER SLIDE " + (((TestApp) getApplicationContext()).getContentList().size() + 1) + " COMMENTS");
                }

            }else{
                ContentModel contentModel = new ContentModel();
                contentModel.setContent(information_content);
                contentModel.setImage_url(capture_uri);

                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(Uri.parse(capture_uri), filePath, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePath[0]);

                    String picturePath = cursor.getString(columnIndex);


                    Log.v("picturePath:", picturePath);

                    cursor.close();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    bitmap = BitmapFactory.decodeFile(picturePath, options);
                    Bitmap scaledBitmap = null;
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }
                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);

                    ((TestApp) getApplication()).addContent(contentModel);
                    txt_content.setText("");

                    // Each image branch clears both previews and the pending image once the slide
                    // is stored.
                    capture_imageview.setImageBitmap(null);
                    select_imageview.setImageBitmap(null);
                    capture_uri = "";
                }
                else{

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(capture_uri, options);

                    Bitmap scaledBitmap = null;
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }
                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);

                    ((TestApp) getApplication()).addContent(contentModel);
                    txt_content.setText("");

                    capture_imageview.setImageBitmap(null);
                    select_imageview.setImageBitmap(null);
                    capture_uri = "";
                }

                // After an image slide is appended, the heading advances to list size plus one.
                information_titile.setText("ENTER SLIDE " + (((TestApp) getApplicationContext()).getContentList().size() + 1) + " COMMENTS");
            }

        }else{

            ContentModel contentModel = new ContentModel();
            contentModel.setContent(information_content);

            if(isimagereedit) {

                contentModel.setImage_url(capture_uri);

                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(Uri.parse(capture_uri), filePath, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePath[0]);

                    String picturePath = cursor.getString(columnIndex);


                    Log.v("picturePath:", picturePath);

                    cursor.close();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    bitmap = BitmapFactory.decodeFile(picturePath, options);
                    Bitmap scaledBitmap = null;
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }

                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);
                }
                else{
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(capture_uri, options);

                    Bitmap scaledBitmap = null;
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                        bitmap.recycle();
                    }
                    contentModel.setBitmp(scaledBitmap);

                    contentModel.setCapture_or_select(capture_or_select);
                }

            } else if (!isreturn_addnewslide) {

                    // Same first-save-of-edit path as in doneClick, except that the query runs on
                    // the normalised form held in uri.
                    contentModel.setImage_url(((TestApp) getApplication()).getContent(return_itemID).getImage_url());
                    if(contentModel.getImage_url() != null) {

                        // Stays null if URL decoding throws.
                        Uri uri = null;
                        try {
                            String notSafeURI =  contentModel.getImage_url();

                            if (notSafeURI.contains("com.google.android.apps.photos.contentprovider")) {
                                notSafeURI = notSafeURI.split("/1/")[1];
                            }

                            notSafeURI = notSafeURI.contains("/ACTUAL") ? notSafeURI.replace("/ACTUAL", "") : notSafeURI;
                            String decodedUri = URLDecoder.decode(notSafeURI, "UTF-8");
                            uri = Uri.parse(decodedUri);

                        } catch (UnsupportedEncodingException e) {
                        }

                        String[] filePath = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePath[0]);

                            String picturePath = cursor.getString(columnIndex);


                            Log.v("picturePath:", picturePath);

                            cursor.close();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;

                            bitmap = BitmapFactory.decodeFile(picturePath, options);
                            Bitmap scaledBitmap = null;
                            if (bitmap != null) {
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                                bitmap.recycle();
                            }
                            contentModel.setBitmp(scaledBitmap);

                            contentModel.setCapture_or_select(((TestApp) getApplication()).getContent(return_itemID).getCapture_OR_Select());

                        }
                        else{

                            // No cursor came back, so the stored URL itself is decoded as a file
                            // path.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            bitmap = BitmapFactory.decodeFile(contentModel.getImage_url(), options);

                            Bitmap scaledBitmap = null;
                            if (bitmap != null) {
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap, image_size, image_size, true);
                                bitmap.recycle();
                            }
                            contentModel.setBitmp(scaledBitmap);

                            contentModel.setCapture_or_select(((TestApp) getApplication()).getContent(return_itemID).getCapture_OR_Select());

                        }
                    }

            }

            // Unlike doneClick, addClick keeps edit mode afterwards, so repeated adds keep
            // inserting after the edited slide.
            if(!isreturn_addnewslide) {
                ((TestApp) getApplication()).updateContent(return_itemID, contentModel);
                isreturn_addnewslide = true;
                return_addslide_count = 1;
                // The next slide goes at zero-based index return_itemID + 1, shown one-based:
                // editing index 2 makes the heading read ENTER SLIDE 4.
                information_titile.setText("ENTER SLIDE " + (return_itemID + 2) + " COMMENTS");
            } else {
                if((!capture_uri.equals("") && capture_uri != null) || (!information_content.equals(""))) {
                    ((TestApp) getApplication()).getContentList().add(return_itemID + return_addslide_count, contentModel);
                    return_addslide_count = return_addslide_count + 1;
                    // After the increment, the heading shows the next insert position one-based.
                    // For example, with return_itemID 2 and an offset that has just become 2, the
                    // next insert goes at index 4 and the heading reads SLIDE 5.
                    information_titile.setText("ENTER SLIDE " + (return_itemID+1+return_addslide_count) + " COMMENTS");
                }
            }
            isimagereedit = false;
            txt_content.setText("");

        }

        // Clears the previews and the pending image again, whichever branch ran.
        capture_imageview.setImageBitmap(null);
        select_imageview.setImageBitmap(null);
        capture_uri = "";
    }

    /**
     * The null check builds the dialog only once per activity. The Setting button sets
     * isReturnedFromSetting and hands over to Utility.openSettingDialog.
     */
    private void createDialogToOpenSettingScreen() {
        if (permissionAlertDialog == null) {
            permissionAlertDialog = new AlertDialog.Builder(this).setTitle("Waring").setMessage("Please accept all permissions to use this Feature.").setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    isReturnedFromSetting = true;
                    Utility.openSettingDialog(NewSlideInformationActivity.this);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create();
        }
    }

    /**
     * Stores the bitmap in MediaStore under the title "Title" through insertImage, which returns
     * the new row's URI as a string, or null if the insert fails.
     */
    public String getcontentpath(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // An image that arrives while editing marks the edited slide for a new image on its
            // next save.
            if(isreturn)
                isimagereedit = true;

            // cameraUri is set only when openCameraIntent ran, and the photo is read from
            // pickImageFromDevice's image path at a quarter size.
            if (requestCode == AppConstant.CODE_CAMERA && cameraUri != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;

                // The photo is read from the image path of pickImageFromDevice and decoded at a
                // quarter size for the preview. It is then saved into MediaStore so that
                // capture_uri holds a content URI the save paths can query.
                try (FileInputStream photo = new FileInputStream(new File(pickImageFromDevice.getImagePath()))) {
                    bitmap = BitmapFactory.decodeStream(photo, null, options);
                    capture_imageview.setImageBitmap(bitmap);
                    Log.d("___@___",bitmap+"val is");

                    select_imageview.setImageBitmap(null);

                    capture_uri = getcontentpath(this, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Marked as a camera image even if reading the file failed.
                capture_or_select = true;
            } else if (requestCode == AppConstant.CODE_STORAGE) {
                // The gallery pick is kept as a file path, which the save paths decode directly
                // when their content query returns no cursor.
                selectedFilePath = ImageFilePath.getPath(this, data.getData());

                capture_uri = selectedFilePath;

                try {
                    // The preview loads the full-size bitmap from the picked content URI; any
                    // failure is only printed.
                    Bitmap selectBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    select_imageview.setImageBitmap(selectBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                capture_or_select = false;
            } else if (requestCode == 5) {
                done_button.setChecked(false);
                String id = data.getStringExtra("itemId");
                Log.v("itemId=", id);
                if(!id.equals("")){

                    // Enters edit mode for the chosen index; the next add or done overwrites it.
                    isreturn = true;
                    return_itemID = Integer.parseInt(id);

                    select_content = ((TestApp) getApplication()).getContent(return_itemID);

                    List<ContentModel> models = ((TestApp) getApplication()).getContentList();
                    for (ContentModel contentModel : models) {
                        Log.e("getImage_url", "==== "  +contentModel.getImage_url());
                    }
                    Log.e("select_content", "==== "  +select_content.getImage_url());
                    // Rebuilds the preview from the stored image URL, first as a content URI and
                    // otherwise as a file path.
                    if(select_content.getImage_url() != null) {
                        Uri selectedImage = Uri.parse(select_content.getImage_url());

                        try {
                            String notSafeURI =  select_content.getImage_url();

                            if (notSafeURI.contains("com.google.android.apps.photos.contentprovider")) {
                                notSafeURI = notSafeURI.split("/1/")[1];
                            }

                            notSafeURI = notSafeURI.contains("/ACTUAL") ? notSafeURI.replace("/ACTUAL", "") : notSafeURI;
                            String decodedUri = URLDecoder.decode(notSafeURI, "UTF-8");
                            Uri.parse(decodedUri);

                        } catch (UnsupportedEncodingException e) {
                        }

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Log.e("selectedImage", "==== "  +selectedImage);
                        Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                        if (cursor != null) {

                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            Log.e("picturePath", "==== "  +picturePath);
                            cursor.close();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            bitmap = BitmapFactory.decodeFile(picturePath, options);

                            Log.v("itemId=", id);
                            if (bitmap != null) {
                                // The preview goes to the view that matches the slide's source
                                // flag and is scaled to that view's current width and height.
                                if(select_content.getCapture_OR_Select()){
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, capture_imageview.getWidth(), capture_imageview.getHeight(), true);
                                    capture_imageview.setImageBitmap(scaledBitmap);
                                }else{
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, select_imageview.getWidth(), select_imageview.getHeight(), true);
                                    select_imageview.setImageBitmap(scaledBitmap);
                                }

                            }
                        }
                        else{
                            // For a plain file path string, the path of the parsed Uri is that
                            // same path, so it can be decoded directly.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            bitmap = BitmapFactory.decodeFile(selectedImage.getPath(), options);

                            Log.v("itemId=", id);
                            if (bitmap != null) {
                                if(select_content.getCapture_OR_Select()){
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, capture_imageview.getWidth(), capture_imageview.getHeight(), true);
                                    capture_imageview.setImageBitmap(scaledBitmap);
                                }else{
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, select_imageview.getWidth(), select_imageview.getHeight(), true);
                                    select_imageview.setImageBitmap(scaledBitmap);
                                }

                            }
                        }

                    }

                    // Restores the slide's text and shows its one-based position, return_itemID
                    // plus one.
                    txt_content.setText(select_content.getContent());

                    information_titile.setText("ENTER SLIDE " + (return_itemID + 1) + " COMMENTS");

                }
                else{
                    information_titile.setText("ENTER SLIDE " + (((TestApp) getApplicationContext()).getContentList().size() + 1) + " COMMENTS");
                }

            }
        }
    }

    /**
     * Both image buttons request camera plus read and write storage together. If all are granted,
     * selectImage runs. If any is permanently denied, the settings dialog is shown. Any other
     * denial does nothing.
     */
    void checkPermissions() {
        Dexter.withContext(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
                        permissionAlertDialog.dismiss();

                    selectImage();
                } else if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                    if (permissionAlertDialog != null && !permissionAlertDialog.isShowing())
                        permissionAlertDialog.show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // The request continues without showing any rationale of its own.
                if (list != null && !list.isEmpty()) {
                    permissionToken.continuePermissionRequest();
                }
            }
        }).check();
    }

    /**
     * Opens the camera or the gallery chooser with the request code that onActivityResult checks.
     * The camera call keeps the returned URI, whose non-null value lets the camera result through.
     */
    void selectImage() {
        if (isCameraClicked) {
            cameraUri = pickImageFromDevice.openCameraIntent(AppConstant.CODE_CAMERA);
        } else {
            try {
                capture_imageview.setImageBitmap(null);
                pickImageFromDevice.showImageChooser(AppConstant.CODE_STORAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the DATA column of the first row for contentUri, or "Not found" when there is no
     * cursor, no row, or a null value.
     */
    public String getPath(Context context, Uri contentUri) {
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0]));
            }
            cursor.close();
        }
        if (path == null)
            path = "Not found";

        return path;
    }
}
