/*
 * Tests the whole submit path against a GreenMail SMTP server on a free port; `pointMailAt` aims
 * the app's mail at it before each test. The test builds a picture slide and a text slide, checks
 * the email validation toasts on the review screen, and submits. It then waits for three messages
 * and takes the admin's multipart message apart. Finally it follows the finish flag back to a
 * LoginActivity whose start button empties the slide list.
 */
package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.charset.StandardCharsets;

import javax.mail.BodyPart;
import javax.mail.Multipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.LoginActivity;
import org.mirira.dropbox.uploading.activities.NewSlideInformationActivity;
import org.mirira.dropbox.uploading.activities.ReviewActivity;
import org.mirira.dropbox.uploading.activities.ThankyouActivity;
import org.mirira.dropbox.uploading.app.TestApp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailSubmitTest extends AppTestSupport {

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void pointMailAtGreenMail() {
        pointMailAt(greenMail);
    }

    @Test
    public void submitMailsTheCustomerAndTheAdminEachSlideThenReturnsToANewList() throws Exception {
        grantPermissions();
        NewSlideInformationActivity slide = startSlides("customer@example.com");
        // Only the first slide gets a 640×480 gallery picture; the second is text only.
        addSlide(slide, "First slide", MediaStoreProvider.register(), 640, 480);
        addSlide(slide, "Second slide", null, 0, 0);
        ReviewActivity review = review(slide);
        assertEquals("2 slides", text(review, R.id.txt2));
        assertEquals("customer@example.com", text(review, R.id.et_email));

        // An empty field and an address without a dot after the @ part are each rejected with
        // their own toast, and nothing is sent.
        type(review, R.id.et_email, "");
        click(review, R.id.done_btn);
        assertEquals("Please enter your email-id!", ShadowToast.getTextOfLatestToast());
        type(review, R.id.et_email, "customer@example");
        click(review, R.id.done_btn);
        assertEquals("Please enter valid email-id!", ShadowToast.getTextOfLatestToast());

        type(review, R.id.et_email, "customer@example.com");
        click(review, R.id.done_btn);
        assertTrue(shows(next(ThankyouActivity.class), "THANK YOU"));
        // Mail is sent after ThankyouActivity opens, so the count is polled. Three messages are
        // expected: two to the customer and one to the admin.
        waitFor(() -> greenMail.getReceivedMessages().length == 3);
        mailTo(greenMail, "customer@example.com", "Your uploading has been initiated");
        mailTo(greenMail, "customer@example.com", "customer@example.com Uploading is finished!");

        // The admin's message has 4 parts. Part 0 is the body naming the customer. Each slide then
        // adds its comment as an attachment, and a slide with a picture adds the picture right
        // after it: 1 + 2 comments + 1 picture = 4.
        Multipart parts = (Multipart) mailTo(greenMail, "admin@studio.example", "").getContent();
        assertEquals(4, parts.getCount());
        assertTrue(parts.getBodyPart(0).getContent().toString().contains("from user customer@example.com"));
        assertEquals("First slide", attachment(parts.getBodyPart(1)));
        BodyPart picture = parts.getBodyPart(2);
        assertTrue(picture.getFileName().endsWith(".jpg"));
        // Decoding the attachment back to a width of 640 shows the picture was mailed at the size
        // it was added with.
        assertEquals(640, BitmapFactory.decodeStream(picture.getInputStream()).getWidth());
        assertEquals("Second slide", attachment(parts.getBodyPart(3)));

        // The flag is set once uploading has finished. Only then is LoginActivity started with
        // CLEAR_TOP and the review screen finished.
        waitFor(() -> TestApp.flagFinish);
        Intent start = nextIntent(LoginActivity.class);
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(review.isFinishing());
        // With the flag set, pressing start on the login screen empties the list left from the
        // submission.
        click(launch(LoginActivity.class, start), R.id.btn_start);
        assertEquals(0, app.getContentList().size());
    }

    /**
     * Decodes the attachment as UTF-8 and strips surrounding whitespace, so a trailing line break
     * does not break the comparison with the comment.
     */
    private static String attachment(BodyPart part) throws Exception {
        return new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip();
    }
}
