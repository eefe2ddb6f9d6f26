/*
 * Tests the slide list screen: how it shows each slide, opening a row to edit it, removing a
 * slide, and the "done" button. Each test first adds slides through NewSlideInformationActivity,
 * then opens ListContentActivity with `openList`. The checks read the rows back from the ListView
 * and the stored slides from the app's content list.
 */
package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.ListContentActivity;
import org.mirira.dropbox.uploading.activities.NewSlideInformationActivity;
import org.mirira.dropbox.uploading.activities.ReviewActivity;
import org.mirira.dropbox.uploading.model.ContentModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideListTest extends AppTestSupport {

    /**
     * `getChildAt` returns the row views that are laid out, so the position equals the child index
     * only while the list is not scrolled.
     */
    private static View row(ListContentActivity list, int position) {
        return ((ListView) list.findViewById(R.id.list_content)).getChildAt(position);
    }

    /**
     * Joins the stored comments with commas in list order, so a change of order or content fails
     * one string comparison.
     */
    private String comments() {
        return app.getContentList().stream().map(ContentModel::getContent).collect(Collectors.joining(","));
    }

    @Test
    public void listShowsEachSlideWithItsThumbnailAndDoneOpensTheReview() throws Exception {
        grantPermissions();
        NewSlideInformationActivity slide = launch(NewSlideInformationActivity.class, null);
        addSlide(slide, "With picture", MediaStoreProvider.register(), 640, 480);
        addSlide(slide, "Text only", null, 0, 0);
        ListContentActivity list = openList(slide);

        assertEquals("With picture", ((TextView) row(list, 0).findViewById(R.id.txt_content)).getText().toString());
        // `assertSame` requires the row to show the very Bitmap object kept in the model.
        assertSame(app.getContent(0).getBitmp(),
                ((BitmapDrawable) ((ImageView) row(list, 0).findViewById(R.id.icon)).getDrawable()).getBitmap());
        assertEquals("Text only", ((TextView) row(list, 1).findViewById(R.id.txt_content)).getText().toString());
        // A text-only row still gets a drawable in its icon.
        assertNotNull(((ImageView) row(list, 1).findViewById(R.id.icon)).getDrawable());

        click(list, R.id.done_btn);
        next(ReviewActivity.class);

        // Emptying the stored list under the open screen makes "done" show a toast instead of
        // opening the review.
        app.getContentList().clear();
        click(list, R.id.done_btn);
        assertEquals("Please create at least one slide to submit!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowEditsThatSlideAndFurtherSlidesGoInAfterIt() throws Exception {
        grantPermissions();
        NewSlideInformationActivity slide = launch(NewSlideInformationActivity.class, null);
        addSlide(slide, "One", null, 0, 0);
        addSlide(slide, "Two", MediaStoreProvider.register(), 640, 480);
        addSlide(slide, "Three", null, 0, 0);
        String picture = app.getContent(1).getImage_url();
        Bitmap thumbnail = app.getContent(1).getBitmp();
        ListContentActivity list = openList(slide);

        ListView listView = list.findViewById(R.id.list_content);
        // Clicking row 1 finishes the list with a result. The test hands that result intent to the
        // slide screen itself through `receiveResult`.
        listView.performItemClick(row(list, 1), 1, listView.getItemIdAtPosition(1));
        assertTrue(list.isFinishing());
        shadowOf(slide).receiveResult(new Intent(slide, ListContentActivity.class), Activity.RESULT_OK,
                shadowOf(list).getResultIntent());
        // The slide screen is now editing slide 2: title, comment and picture preview come from
        // the stored slide.
        assertEquals("ENTER SLIDE 2 COMMENTS", text(slide, R.id.informationtitle_txt));
        assertEquals("Two", text(slide, R.id.txt_content));
        assertNotNull(preview(slide, R.id.select_imageview));

        // The edit passes no new picture, so the slide keeps its stored URL. Its thumbnail is only
        // required to be pixel-equal (`sameAs`), not the same object.
        addSlide(slide, "Two edited", null, 0, 0);
        assertEquals("One,Two edited,Three", comments());
        assertEquals(picture, app.getContent(1).getImage_url());
        assertTrue(thumbnail.sameAs(app.getContent(1).getBitmp()));
        assertEquals("ENTER SLIDE 3 COMMENTS", text(slide, R.id.informationtitle_txt));

        // After the edit, the next add goes in at index 2, right after the edited slide, and
        // pushes "Three" to the end. The title counts on to slide 4.
        addSlide(slide, "Inserted", null, 0, 0);
        assertEquals("One,Two edited,Inserted,Three", comments());
        assertEquals("ENTER SLIDE 4 COMMENTS", text(slide, R.id.informationtitle_txt));
    }

    @Test
    public void theRemoveButtonAsksThenRemovesTheSlide() throws Exception {
        NewSlideInformationActivity slide = launch(NewSlideInformationActivity.class, null);
        addSlide(slide, "One", null, 0, 0);
        addSlide(slide, "Two", null, 0, 0);
        ListContentActivity list = openList(slide);

        row(list, 0).findViewById(R.id.remove_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete slide?", shadowOf(dialog).getMessage().toString());
        // "No" leaves both slides in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("One,Two", comments());

        row(list, 0).findViewById(R.id.remove_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After "yes" removes the first slide, `idle` lets the list redraw so only one row
        // remains.
        idle();
        assertEquals("Two", comments());
        assertEquals(1, ((ListView) list.findViewById(R.id.list_content)).getChildCount());
    }
}
