/*
 * Tests the slide-entry screen for its three kinds of content: plain text, a camera picture and a
 * gallery picture. Each test launches NewSlideInformationActivity and adds slides through the
 * shared helpers. It then reads the stored ContentModel back from the app by index and checks what
 * the screen shows after each add.
 */
package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.NewSlideInformationActivity;
import org.mirira.dropbox.uploading.model.ContentModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideEntryTest extends AppTestSupport {

    @Test
    public void textSlidesAreAppendedAndEmptyOnesSaveNothing() {
        NewSlideInformationActivity slide = launch(NewSlideInformationActivity.class, null);
        // With no slides, "done" only shows a toast. Pressing "add" with an empty comment stores
        // nothing, so the list stays at size 0.
        click(slide, R.id.done_btn);
        assertEquals("Please add one slide to review", ShadowToast.getTextOfLatestToast());
        click(slide, R.id.add_btn);
        assertEquals(0, app.getContentList().size());

        // Each add stores the comment at index n - 1, moves the title on to slide n + 1 and clears
        // the field.
        for (int n = 1; n <= 2; n++) {
            type(slide, R.id.txt_content, "Comment " + n);
            click(slide, R.id.add_btn);
            assertEquals("Comment " + n, app.getContent(n - 1).getContent());
            assertEquals("ENTER SLIDE " + (n + 1) + " COMMENTS", text(slide, R.id.informationtitle_txt));
            assertEquals("", text(slide, R.id.txt_content));
        }
        assertEquals(2, app.getContentList().size());
    }

    @Test
    public void cameraPictureGoesThroughTheFileProviderIntoTheNextSlide() throws Exception {
        grantPermissions();
        MediaStoreProvider media = MediaStoreProvider.register();
        NewSlideInformationActivity slide = launch(NewSlideInformationActivity.class, null);

        for (int n = 1; n <= 2; n++) {
            // The camera is given an output URI from the app's own FileProvider with type
            // image/jpeg. After the capture the picture shows in the capture preview.
            Uri output = capturePicture(slide, 800, 600);
            assertEquals("org.mirira.dropbox.uploading.fileprovider", output.getAuthority());
            assertEquals("image/jpeg", app.getContentResolver().getType(output));
            assertNotNull(preview(slide, R.id.capture_imageview));

            // The picture is already captured, so `addSlide` is passed no provider and adds only
            // the comment. The captured picture goes into the slide with it.
            addSlide(slide, "Photo " + n, null, 0, 0);
            ContentModel saved = app.getContent(n - 1);
            // For a camera slide the flag is true and the stored URL is a URI the media provider
            // can resolve to a non-empty file. The preview is cleared for the next slide.
            assertTrue(saved.getCapture_OR_Select());
            assertTrue(media.file(Uri.parse(saved.getImage_url())).length() > 0);
            assertNotNull(saved.getBitmp());
            assertNull(preview(slide, R.id.capture_imageview));
        }
        // Each capture leaves one file in Pictures/DeckStudio, so two captures give exactly two
        // files.
        File deckStudio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DeckStudio");
        assertEquals(2, deckStudio.listFiles().length);
    }

    @Test
    public void galleryPictureIsTurnedIntoAFilePathForTheNextSlide() throws Exception {
        grantPermissions();
        MediaStoreProvider media = MediaStoreProvider.register();
        NewSlideInformationActivity slide = launch(NewSlideInformationActivity.class, null);

        for (int n = 1; n <= 2; n++) {
            Uri picked = media.addPicture(640, 480);
            if (n == 2) {
                // As the document chooser answers: a media document rather than a MediaStore row.
                picked = DocumentsContract.buildDocumentUri(MediaStoreProvider.DOCUMENTS, "image:" + n);
            }
            // The button starts a chooser that wraps an ACTION_OPEN_DOCUMENT intent in
            // EXTRA_INTENT. The picked URI is returned as the result of that chooser intent.
            click(slide, R.id.btn_selectimage);
            IntentForResult chooser = shadowOf(slide).getNextStartedActivityForResult();
            Intent open = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
            shadowOf(slide).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertNotNull(preview(slide, R.id.select_imageview));

            type(slide, R.id.txt_content, "Gallery " + n);
            click(slide, R.id.add_btn);
            ContentModel saved = app.getContent(n - 1);
            // A MediaStore row and a media document URI must both be stored as the same plain file
            // path. The false flag marks a gallery pick.
            assertEquals(media.file(picked).getPath(), saved.getImage_url());
            assertFalse(saved.getCapture_OR_Select());
            assertNotNull(saved.getBitmp());
        }
    }
}
