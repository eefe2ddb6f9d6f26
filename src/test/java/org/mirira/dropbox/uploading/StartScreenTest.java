/*
 * Tests the start screen: pressing start with an email, clearing after a finished submission,
 * opening pricing through a real touch, and the free-ebook list. Each test launches LoginActivity
 * or uses the `startSlides` helper, then checks preferences, the shared slide list, log output or
 * the next activity.
 */
package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.FreeEbookActivity;
import org.mirira.dropbox.uploading.activities.LoginActivity;
import org.mirira.dropbox.uploading.activities.NewSlideInformationActivity;
import org.mirira.dropbox.uploading.activities.ViewPricingActivity;
import org.mirira.dropbox.uploading.app.TestApp;
import org.mirira.dropbox.uploading.model.ContentModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends AppTestSupport {

    @Test
    public void startKeepsTheEmailAndOpensTheFirstSlide() {
        NewSlideInformationActivity slide = startSlides("customer@example.com");
        // The email is kept under the key "email" in the private "MiriRa" preferences.
        assertEquals("customer@example.com",
                app.getSharedPreferences("MiriRa", Context.MODE_PRIVATE).getString("email", null));
        assertEquals("ENTER SLIDE 1 COMMENTS", text(slide, R.id.informationtitle_txt));
    }

    @Test
    public void startAfterAFinishedSubmissionClearsTheOldSlidesOnce() {
        // With one slide stored and the finish flag set, start empties the list.
        app.addContent(new ContentModel());
        TestApp.flagFinish = true;
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.btn_start);
        assertEquals(0, app.getContentList().size());

        // A second start after adding a slide keeps it. The first clear must therefore have reset
        // the flag, so the clear happens only once per finished submission.
        app.addContent(new ContentModel());
        click(login, R.id.btn_start);
        assertEquals(1, app.getContentList().size());
    }

    @Test
    public void pricingOpensFromTheStartScreenAndBackReturns() {
        LoginActivity login = launch(LoginActivity.class, null);
        // A touch on the pricing button inside l9 goes on to l9, which opens the pricing.
        View button = login.findViewById(R.id.view_pricing_btn);
        // Aims at the button's centre in window coordinates. DOWN then UP are sent through the
        // decor view, so normal touch dispatch decides which view gets the tap, unlike calling
        // `performClick` on the button.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            login.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
        }
        idle();
        ViewPricingActivity pricing = next(ViewPricingActivity.class);
        assertTrue(shows(pricing, app.getString(R.string.pricing)));
        click(pricing, R.id.ivBack);
        assertTrue(pricing.isFinishing());
    }

    @Test
    public void freeEbooksLogsTheEventAndListsTwelveBooks() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.free_ebooks_btn);
        // The click must log an analytics event whose message has both the event name and the
        // "Free eBooks" label.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("ebooks_clicked") && log.msg.contains("Free eBooks")));

        FreeEbookActivity ebooks = next(FreeEbookActivity.class);
        ListView list = ebooks.findViewById(R.id.listEbooks);
        assertEquals(12, list.getAdapter().getCount());
        // Books are numbered 1 to 12 and sit at positions 0 to 11. Each row takes its title and
        // description from the string resources with that number and shows a cover drawable.
        for (int book = 1; book <= 12; book++) {
            View row = list.getAdapter().getView(book - 1, null, list);
            assertEquals(string("eBookTitle" + book), ((TextView) row.findViewById(R.id.txtBookTitle)).getText().toString());
            assertEquals(string("eBookDescription" + book),
                    ((TextView) row.findViewById(R.id.txtBookDescription)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.imgCoverBook)).getDrawable());
        }
    }
}
