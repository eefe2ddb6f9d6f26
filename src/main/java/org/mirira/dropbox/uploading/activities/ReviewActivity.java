/*
 * Collects a customer email, then either mails the captured slides or uploads them to Dropbox, and
 * sends status and error mails. A tap on the done checkbox validates and saves the email, and
 * getUploadFileList writes each slide's text and image to files. If the images total under 10 MB,
 * it mails them as attachments and returns null, so nothing is uploaded. Otherwise one
 * NewUploadFileTask per slide runs, and every callback updates the shared per-index status array,
 * the failure flag and the half-hour timer. The last index's callback sends the completion mails
 * and returns to LoginActivity.
 */
package org.mirira.dropbox.uploading.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.app.TestApp;
import org.mirira.dropbox.uploading.dropbox.DropBoxClientFactory;
import org.mirira.dropbox.uploading.dropbox.NewUploadFileTask;
import org.mirira.dropbox.uploading.dropbox.SendingEmailTread;
import org.mirira.dropbox.uploading.dropbox.SendingEmailTreadWithAttachment;
import org.mirira.dropbox.uploading.model.ContentModel;
import org.mirira.dropbox.uploading.util.EmailMessage;
import org.mirira.dropbox.uploading.util.Utility;

public class ReviewActivity extends Activity {

    /**
     * Bound in onCreate before InitViews runs, because InitViews styles and fills them straight
     * away.
     */
    TextView text1, text2, text3;
    EditText et_email;
    CheckBox done_btn;

    InputMethodManager imm;
    public static final String FILE_DIR = "Apps/AndroidMiriRaNew";
    private static final String DROPBOX_NAME = "dropbox_prefs";
    private static final String App_Key = "YOUR_DROPBOX_APP_KEY";
    private static final String App_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Start time in milliseconds of the current send; zero keeps checkHalfHourPassed from doing
     * anything until the done button has run.
     */
    private long uploadTime = 0;
    /**
     * Makes sure the half-hour mail goes out at most once, and tells checkUploadComplete to also
     * send the late-success mail.
     */
    private boolean halfHourPassMailSent = false;
    /**
     * HTML report body that starts with the device details; addStatusToFailedMessage appends the
     * per-upload status to it and resets it after sending an error report.
     */
    private String failMessage = "";
    private String customerEmail;
    /**
     * One status string per upload index, allocated with the batch size before the first start
     * entry is written; each callback appends to its own slot.
     */
    private String[] orderWiseMessage;

    // Set when any upload fails so that a report mail with the device details is sent
    private Boolean isAnyUploadFailed = false;

    public void InitViews() {

        // Seeds the report with the device details, so any error mail built later always begins
        // with them.
        failMessage = "Device detail:" +
                "<br/><br/>Build.BRAND : " + Build.BRAND +
                "<br/><br/>Build.MANUFACTURER : " + Build.MANUFACTURER +
                "<br/><br/>Build.DEVICE : " + Build.DEVICE +
                "<br/><br/>Build.VERSION.RELEASE : " + Build.VERSION.RELEASE +
                "<br/><br/>Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT + "<br/><br/><br/><br/>";

        done_btn.setChecked(false);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Typeface tf1 = Typeface.createFromAsset(getAssets(), "Oswald-Regular.ttf");
        text1.setTypeface(tf1);

        text2.setTypeface(tf1);
        // Shows how many slides the application currently holds, e.g. "3 slides" for three content
        // items.
        text2.setText(((TestApp) getApplicationContext()).getContentList().size() + " slides");
        text3.setTypeface(tf1);

        et_email.setTypeface(tf1);
        done_btn.setTypeface(tf1);

        // Pre-fills the field with the email saved by the last successful done click, read from
        // the "MiriRa" preferences.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MiriRa", MODE_PRIVATE);
        String prevUserName = prefs.getString("email", null);
        et_email.setText(prevUserName);
        // The cursor stays hidden until the user taps the field; the click listener then clears
        // the hint and shows it.
        et_email.setCursorVisible(false);
        et_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_email.setHint("");
                try {
                    // Swaps in the app's cursor drawable through a private TextView field by
                    // reflection; any failure is ignored and the default cursor is kept.
                    @SuppressLint("PrivateApi") Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(et_email, R.drawable.cursor);
                } catch (Exception ignored) {
                }
                et_email.setCursorVisible(true);
            }
        });
    }

    void onBodyButton() {
        // Closes the soft keyboard when the body area is tapped.
        imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        text1 = findViewById(R.id.txt1);
        text2 = findViewById(R.id.txt2);
        text3 = findViewById(R.id.txt3);

        et_email = findViewById(R.id.et_email);
        done_btn = findViewById(R.id.done_btn);

        View body_btn = findViewById(R.id.body_btn);
        View review_btn = findViewById(R.id.review_btn);

        // Each listener is attached only if the layout has that view.
        if (body_btn != null)
            body_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBodyButton();
                }
            });

        if (done_btn != null)
            done_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneButtonClick();
                }
            });

        if (review_btn != null)
            review_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReviewButtonClick();
                }
            });

        // Must run after the findViewById calls above, since it uses the bound views.
        InitViews();

    }

    /**
     * Validates the email, records the start of a send, and either mails the slides or starts one
     * Dropbox upload per slide. ThankyouActivity opens straight away, without waiting for the
     * uploads to finish.
     */
    void onDoneButtonClick() {

        // Cleared for each new batch so that a failure in an earlier batch does not block this
        // batch's success mails.
        isAnyUploadFailed = false;
        //send mail if this mail id already entered then send email other show toast msg
        if (!et_email.getText().toString().equals("")) {
            if (Utility.validateEmail(et_email.getText().toString())) {
                long tStart = System.currentTimeMillis();
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                        "MiriRa", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("email", et_email.getText().toString());
                // Stores the slide count and start time next to the email in the same preferences
                // the field is pre-filled from.
                prefsEditor.putString("threadcount", "" + ((TestApp) getApplicationContext()).getContentList().size());
                prefsEditor.putLong("tStart", tStart);
                prefsEditor.commit();
                // Setting uploadTime turns on the half-hour check that each upload callback runs.
                uploadTime = tStart;
                // Must be assigned before getUploadFileList, which puts customerEmail into the
                // attachment mail and the admin text.
                customerEmail = et_email.getText().toString();

                new SendingEmailTread(getApplicationContext(),
                        EmailMessage.getUploadInitialEmailMessage(),
                        EmailMessage.getUploadInitialEmailSubject(), customerEmail).execute();

                // Null means the slides were already mailed as attachments, or there were none, so
                // the Dropbox branch is skipped.
                List<ContentModel> contentList = getUploadFileList();
                if (contentList != null && contentList.size() > 0) {
                    final int size = contentList.size();
                    DropBoxClientFactory.init(getString(R.string.access_token));
                    // Sized to the batch before the loop, because addStatusToFailedMessage writes
                    // each start entry into it by index.
                    orderWiseMessage = new String[size];
                    for (int i = 0; i < size; i++) {
                        final ContentModel contentModel = contentList.get(i);

                        // Logs a start entry for slide i before its task runs, so the report lists
                        // every upload even if its callback never arrives.
                        addStatusToFailedMessage(false, true, i, size, contentModel.getImage_url());
                        // A final copy of the loop index, so each callback reports its own slot
                        // and checkUploadComplete can spot the last index.
                        final int finalI = i;
                        // Each task gets its index, the shared Dropbox client set up by init
                        // above, and the application's content item at the same index.
                        new NewUploadFileTask(ReviewActivity.this, i, DropBoxClientFactory.getClient(),
                                ((TestApp) getApplication()).getContent(i),
                                new NewUploadFileTask.Callback() {
                                    @Override
                                    public void onUploadComplete(FileMetadata result) {
                                        checkHalfHourPassed(customerEmail);
                                        addStatusToFailedMessage(false, false, finalI, size, contentModel.getImage_url());
                                        // Runs the completion step only when the callback for
                                        // index size-1 fires, e.g. index 2 of 3.
                                        checkUploadComplete(finalI, size);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        checkHalfHourPassed(customerEmail);
                                        addStatusToFailedMessage(true, false, finalI, size, contentModel.getImage_url());
                                        // Each failed upload shows a toast and sends its own
                                        // failure mail to the customer, apart from the developer
                                        // report sent after the last index.
                                        Toast.makeText(ReviewActivity.this, "Something went wrong while uploading file.",
                                                Toast.LENGTH_SHORT).show();
                                        new SendingEmailTread(getApplicationContext(),
                                                EmailMessage.getUploadFailEmailMessage(customerEmail),
                                                EmailMessage.getUploadFailEmailSubject(customerEmail), customerEmail).execute();
                                        checkUploadComplete(finalI, size);
                                    }
                                }).execute();

                        Log.v("Thread:", "Tread" + i);
                    }
                }
                Intent in = new Intent(ReviewActivity.this, ThankyouActivity.class);
                startActivity(in);
            } else {
                Toast.makeText(this, "Please enter valid email-id!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please enter your email-id!", Toast.LENGTH_LONG).show();
        }
    }

    // Getting total file list which is going to upload
    private List<ContentModel> getUploadFileList() {
        // Writes one temporary text file per slide and one cached JPEG per readable image. All
        // files go into one list, and only the image bytes are added to the size total.
        ArrayList<ContentModel> contentList = ((TestApp) getApplication()).getContentList();
        ArrayList<File> fileList = new ArrayList<>();

        if (contentList != null && contentList.size() > 0) {
            // Bytes, counting image files only; the text files are not included.
            long totalAttachmentSize = 0;
            for (ContentModel contentModel : contentList) {
                // first creating text file and add into fileList by converting text
                try {
                    // createTempFile adds a unique suffix to the timestamp prefix, so slides
                    // written in the same millisecond still get different files.
                    File fileWithinMyDir = File.createTempFile(String.valueOf(new Date().getTime()), ".txt");
                    try (BufferedWriter out = new BufferedWriter(new FileWriter(fileWithinMyDir))) {
                        out.write(contentModel.getContent());
                        out.write(System.lineSeparator());
                    } catch (Exception e) {
                    }
                    // The text file is added even when writing its content failed, because the
                    // inner catch swallows that error.
                    fileList.add(fileWithinMyDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (contentModel != null) {
                    File imageFile = null;
                    // A null capture flag counts as a picked image rather than a captured one.
                    boolean isNewImage = (contentModel.getCapture_OR_Select() != null && contentModel.getCapture_OR_Select());
                    if (isNewImage) {
                        // A captured image is resolved to its MediaStore file path first, then
                        // cached as a JPEG under the camera file name.
                        imageFile = saveBitmap(getRealPathFromURI(Uri.parse(contentModel.getImage_url())), AppConstant.getCameraFileName());
                    } else {
                        if (contentModel.getImage_url() != null) {
                            Uri mImageUri = Uri.parse(contentModel.getImage_url());
                            String str = mImageUri.getLastPathSegment();
                            // Keeps the last path segment up to its first dot, e.g. "photo.jpg"
                            // becomes "photo", which becomes "photo.jpg" in the cache.
                            str = str.substring(0, str.indexOf("."));
                            imageFile = saveBitmap(contentModel.getImage_url(), str);
                        }
                    }
                    // An image that could not be decoded or written is left out of both the list
                    // and the size total.
                    if (imageFile != null) {
                        fileList.add(imageFile);
                        totalAttachmentSize += imageFile.length();
                    }
                }
            }

            // If total attachment size is less then 10 mb then send attachment with success mail
            // otherwise it will upload dropbox only.
            if (totalAttachmentSize < 10 * 1024 * 1024) {
                new SendingEmailTreadWithAttachment(ReviewActivity.this, "",
                        customerEmail, failMessage, "admin@studio.example",
                        getMultipartFile(fileList), fileList).execute();

                new SendingEmailTread(getApplicationContext(),
                        EmailMessage.getUploadHalfHourPassedSuccessMessage(customerEmail),
                        EmailMessage.getUploadHalfHourPassedSuccessSubject(customerEmail),
                        customerEmail).execute();
                // Null tells onDoneButtonClick that no Dropbox upload is needed.
                return null;
            } else {
                return contentList;
            }
        }
        return null;
    }

    /**
     * Builds a MIME multipart with an admin text part first, followed by one attachment part per
     * file in list order. Returns null if the mail library throws.
     */
    private Multipart getMultipartFile(ArrayList<File> attachmentFiles) {
        try {
            Multipart multipart = null;
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            String text = "Hi Admin," + "\nYou will have this presentation slide from user " +
                    customerEmail + " on datetime " + getCurrentDate() + "." + "\nThank You.";

            //fill message
            messageBodyPart.setText(text);

            multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);
            for (File filePath : attachmentFiles) {
                // Part two is attachment
                messageBodyPart = new MimeBodyPart();
                DataSource source = new FileDataSource(filePath);
                messageBodyPart.setDataHandler(new DataHandler(source));
                String fileName = filePath.getName();
                // The attachment takes the data source's name, falling back to the file's own name
                // when that is empty.
                if (!source.getName().isEmpty()) {
                    fileName = source.getName();
                }
                Log.e("tag", "FilePath : " + filePath);
                Log.e("tag", "FileName : " + fileName);
                messageBodyPart.setFileName(fileName);
                multipart.addBodyPart(messageBodyPart);
            }

            // Registers content handlers for these MIME types on the shared default command map,
            // so the mail sender can write each part type.
            MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
            mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
            mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
            mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
            mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
            mc.addMailcap("message/rfc822;; x-java-content- handler=com.sun.mail.handlers.message_rfc822");

            return multipart;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCurrentDate() {
        // Gives local time with no zone, e.g. 2024-03-05T14:07:09, and uses the US locale so the
        // digits stay ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Looks up the file path that MediaStore stores in its DATA column for a content URI, reading
     * the first row. The cursor is closed in every case, including when the lookup throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the image as a quality-100 JPEG named fileName.jpg in the app cache. Returns null if
     * decoding or writing threw.
     */
    private File saveBitmap(String realPathFromURI, String fileName) {

        File cacheDirectory = getApplicationContext().getCacheDir();
        File filePath = new File(cacheDirectory, fileName + ".jpg");
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(realPathFromURI, new BitmapFactory.Options());
            // Scales to the same width and height, which yields a separate bitmap of equal size
            // before compressing. If decodeFile returned null, this call throws, and the catch
            // returns null.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            OutputStream fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    // Sends the completion mails once the last upload has reported back
    private void checkUploadComplete(int index, int size) {
        // Only the callback for the last index does anything here; callbacks for the other indices
        // return at once.
        if (index + 1 == size) {
            try {
                // The success mails go out only when no upload of this batch failed.
                if (!isAnyUploadFailed) {
                    new SendingEmailTread(getApplicationContext(),
                            EmailMessage.getUploadSuccessEmailMessage(),
                            EmailMessage.getUploadSuccessEmailSubject(), customerEmail).execute();
                    if (halfHourPassMailSent) {
                        // Send success mail if 30 min pass from email sent time
                        new SendingEmailTread(getApplicationContext(),
                                EmailMessage.getUploadHalfHourPassedSuccessMessage(customerEmail),
                                EmailMessage.getUploadHalfHourPassedSuccessSubject(customerEmail),
                                customerEmail).execute();
                    }
                }
                // The static flag makes sure LoginActivity is launched and this activity finished
                // only once, even if the completion step runs again.
                if (!TestApp.flagFinish) {
                    TestApp.flagFinish = true;
                    Intent in = new Intent(ReviewActivity.this, LoginActivity.class);
                    // CLEAR_TOP removes the activities above an existing LoginActivity, which also
                    // covers the ThankyouActivity started earlier.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called from each upload callback. It sends the long-running mail once, as soon as a callback
     * sees more than 30 whole minutes since the done click.
     */
    private void checkHalfHourPassed(String customerEmail) {
        // Send mail if upload process is taking more then 30 min
        try {
            // Zero disables the check, and the mail goes out only once.
            if (uploadTime > 0 && !halfHourPassMailSent) {
                long diff = System.currentTimeMillis() - uploadTime;
                long diffInSeconds = diff / 1000;
                // Integer division truncates, e.g. 1,860,000 ms gives 1,860 s and then 31 minutes,
                // so the mail is sent; exactly 1,800,000 ms gives 30 and is not.
                long diffInMinutes = diffInSeconds / 60;

                if (diffInMinutes > 30) {
                    new SendingEmailTread(getApplicationContext(),
                            EmailMessage.getUploadHalfHourPassedMessage(customerEmail),
                            EmailMessage.getUploadHalfHourPassedSubject(customerEmail),
                            customerEmail).execute();
                    halfHourPassMailSent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onReviewButtonClick() {
        // Going back to review just closes this screen, so the previous activity shows again.
        finish();
    }

    // Tracks the status of each upload and mails the device details if any upload ended in error
    private void addStatusToFailedMessage(boolean isFailed, boolean isStarted, int index,
            int size, String imageUri) {
        // The flag only moves from false to true here; onDoneButtonClick resets it for the next
        // batch.
        if (!isAnyUploadFailed && isFailed) {
            isAnyUploadFailed = true;
        }
        if (index < size) {
            File file = null;
            try {
                file = new File(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Appends rather than overwrites, so a slot holds its start line followed by its
            // outcome. E.g. slot 0 becomes "1 Upload start<br/>File Path: p<br/><br/>1 Upload
            // complete<br/>File Path: p<br/><br/>".
            orderWiseMessage[index] = (orderWiseMessage[index] != null ? orderWiseMessage[index] : "") + (index + 1)
                    + (isStarted ? " Upload start<br/>" :
                    (isFailed ? " Upload failed" +
                            (file != null && !file.exists() ? "-File not exist<br/>" : "<br/>")
                            : " Upload complete<br/>")) + "File Path: " + imageUri + "<br/><br/>";
        }
        // Start calls are excluded, so the flush happens only from a completion or error callback
        // for index size-1.
        if ((index + 1) == size && !isStarted) {
            try {
                // Joins the slots through the list's toString, "[a, b]", then strips the brackets
                // and commas. Any slot that was never written prints as "null", and that is
                // removed too.
                String str = Arrays.asList(orderWiseMessage).toString();
                if (str.contains("null")) {
                    failMessage = failMessage + "Upload FIle Status:<br/><br/>"
                            + str.replace("null", "").replace("[", "").replace("]", "").replace(",", "");
                } else {
                    failMessage = failMessage + "Upload FIle Status:<br/><br/>"
                            + str.replace("[", "").replace("]", "").replace(",", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (failMessage != null) {
                // The developer report is sent only when some upload in the batch failed.
                // Afterwards the report is reset to the device details alone, so the next batch
                // starts fresh.
                if (isAnyUploadFailed) {
                    new SendingEmailTread(getApplicationContext(),
                            failMessage,
                            "Error user Email " + (customerEmail != null ? customerEmail : ""),
                            "dev.report@studio.example").execute();
                    failMessage = "Device detail:" +
                            "<br/><br/>Build.BRAND : " + Build.BRAND +
                            "<br/><br/>Build.MANUFACTURER : " + Build.MANUFACTURER +
                            "<br/><br/>Build.DEVICE : " + Build.DEVICE +
                            "<br/><br/>Build.VERSION.RELEASE : " + Build.VERSION.RELEASE +
                            "<br/><br/>Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT +
                            "<br/><br/><br/><br/>";
                }
            }
        }
    }
}
