package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

import androidx.core.content.FileProvider;

import com.icegreen.greenmail.junit.GreenMailRule;

import org.junit.Before;
import org.mirira.dropbox.uploading.activities.ListContentActivity;
import org.mirira.dropbox.uploading.activities.LoginActivity;
import org.mirira.dropbox.uploading.activities.NewSlideInformationActivity;
import org.mirira.dropbox.uploading.activities.ReviewActivity;
import org.mirira.dropbox.uploading.app.TestApp;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Steps shared by the job tests: the screens driven as a person would, and the parts of Android
 * (MediaStore, permissions) played for the app.
 */
public abstract class AppTestSupport {

    protected TestApp app;

    /** The app, and the device as the app expects it: a camera app is installed. */
    @Before
    public void setUpApp() throws Exception {
        app = (TestApp) RuntimeEnvironment.getApplication();
        TestApp.flagFinish = false;
        // As on a device, the public folders such as Pictures lie inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test has new storage folders, but FileProvider keeps the roots it read in a static.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, captures);
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the next activity the app started, in order, checked to be of the given type. */
    protected Intent nextIntent(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected <T extends Activity> T next(Class<T> type) {
        return launch(type, nextIntent(type));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** The bitmap an image view shows, or null. */
    protected static Bitmap preview(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    /** Whether a text view of the activity's window holds the text. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work has led to the condition. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Enters a slide on the entry screen, with a gallery picture when media is given. */
    protected static void addSlide(Activity slide, String comment, MediaStoreProvider media, int width, int height)
            throws IOException {
        if (media != null) {
            Uri picked = media.addPicture(width, height);
            click(slide, R.id.btn_selectimage);
            IntentForResult chooser = shadowOf(slide).getNextStartedActivityForResult();
            shadowOf(slide).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        type(slide, R.id.txt_content, comment);
        click(slide, R.id.add_btn);
    }

    /** Taps Done on the entry screen and opens the slide list it asks for. */
    protected static ListContentActivity openList(Activity slide) {
        click(slide, R.id.done_btn);
        IntentForResult list = shadowOf(slide).getNextStartedActivityForResult();
        assertEquals(5, list.requestCode);
        return launch(ListContentActivity.class, list.intent);
    }

    /** Types the email on the start screen and taps Start, which opens the slide entry. */
    protected NewSlideInformationActivity startSlides(String email) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_enteryouraddress, email);
        click(login, R.id.btn_start);
        return next(NewSlideInformationActivity.class);
    }

    /** From the slide entry through the list to the review screen. */
    protected ReviewActivity review(Activity slide) {
        click(openList(slide), R.id.done_btn);
        return next(ReviewActivity.class);
    }

    /** Taps Capture and plays the camera app, which writes a photo to the file the intent names. */
    protected Uri capturePicture(Activity slide, int width, int height) throws IOException {
        click(slide, R.id.btn_captureimage);
        IntentForResult capture = shadowOf(slide).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(app.getContentResolver().openOutputStream(output), width, height);
        shadowOf(slide).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return output;
    }

    /** Points the app's SMTP settings at GreenMail, which knows the app's mail account. */
    protected static void pointMailAt(GreenMailRule greenMail) {
        greenMail.setUser(BuildConfig.EMAIL_ID, BuildConfig.EMAIL_PASSWORD);
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
    }

    /** The one mail GreenMail received for the address whose body holds the text. */
    protected static MimeMessage mailTo(GreenMailRule greenMail, String address, String text) throws Exception {
        List<MimeMessage> found = new ArrayList<>();
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            if (mail.getAllRecipients()[0].toString().equals(address) && body(mail).contains(text)) {
                found.add(mail);
            }
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The decoded text of a mail, empty for one with attachments. */
    protected static String body(MimeMessage mail) throws Exception {
        return mail.getContent() instanceof String ? (String) mail.getContent() : "";
    }

    /** Writes a JPEG of noise, so that its size grows with its pixels as a photo's does. */
    protected static void writePicture(OutputStream out, int width, int height) throws IOException {
        try (out) {
            int[] pixels = new int[width * height];
            Random random = new Random(width);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Plays Android's MediaStore: each inserted picture is a file, answered by its DATA path. It
     * also plays the media documents provider, whose document ids are "image:" and the row id.
     */
    public static class MediaStoreProvider extends ContentProvider {

        static final String DOCUMENTS = "com.android.providers.media.documents";
        private static final List<File> files = new ArrayList<>();

        public static MediaStoreProvider register() {
            files.clear();
            Robolectric.setupContentProvider(MediaStoreProvider.class, DOCUMENTS);
            ProviderInfo documents = new ProviderInfo();
            documents.authority = DOCUMENTS;
            documents.packageName = "com.android.providers.media";
            documents.name = "MediaDocumentsProvider";
            ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            packageManager.addOrUpdateProvider(documents);
            packageManager.addIntentFilterForProvider(new ComponentName(documents.packageName, documents.name),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "media_" + (files.size() + 1) + ".jpg");
            file.getParentFile().mkdirs();
            files.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        /** Inserts a picture as the gallery would hold it. */
        public Uri addPicture(int width, int height) throws IOException {
            Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            writePicture(new FileOutputStream(file(uri)), width, height);
            return uri;
        }

        /** The file of a MediaStore row or of a media document. */
        public File file(Uri uri) {
            String id = uri.getLastPathSegment();
            return files.get(Integer.parseInt(id.substring(id.indexOf(':') + 1)) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            File file = args == null ? file(uri) : files.get(Integer.parseInt(args[0]) - 1);
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
