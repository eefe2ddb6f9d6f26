package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.LoginActivity;
import org.mirira.dropbox.uploading.activities.NewSlideInformationActivity;
import org.mirira.dropbox.uploading.activities.ReviewActivity;
import org.mirira.dropbox.uploading.activities.ThankyouActivity;
import org.mirira.dropbox.uploading.app.TestApp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The activities read Robolectric's clock, so that an upload can take half an hour. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.mirira.dropbox.uploading.activities")
public class DropboxSubmitTest extends AppTestSupport {

    /**
     * dynamicPort picks a free port, which pointMailAt copies into the system properties the mail
     * code reads.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
    @Rule
    public final TemporaryFolder dropbox = new TemporaryFolder();
    private LocalServer server;
    private MediaStoreProvider media;

    @Before
    public void startStandIns() throws Exception {
        pointMailAt(greenMail);
        server = new LocalServer(dropbox.getRoot());
        LocalServer.route(server.getPort(), "content.dropboxapi.com", "api.dropboxapi.com");
        grantPermissions();
        // register clears the provider's file list, so picture numbering restarts at media_1 in
        // every test.
        media = MediaStoreProvider.register();
    }

    @After
    public void stopServer() {
        // Runs in @After, so the server stops even when a test fails.
        server.stop();
    }

    /**
     * Two gallery pictures that come to 10 MB or more once the app has saved them, and a photo;
     * the uploads report back after the given time.
     */
    private void submitLargeSlides(Duration uploadTakes) throws Exception {
        NewSlideInformationActivity slide = startSlides("customer@example.com");
        // Two 2000x1500 gallery pictures first. The photo is then captured before the third
        // comment is typed, so the third slide has the photo and no gallery picture.
        addSlide(slide, "First slide", media, 2000, 1500);
        addSlide(slide, "Second slide", media, 2000, 1500);
        capturePicture(slide, 800, 600);
        addSlide(slide, "Third slide", null, 0, 0);
        // Unlike click, this does not idle the looper, so the clock moves on before any posted
        // work runs.
        review(slide).findViewById(R.id.done_btn).performClick();
        // With 31 minutes, the success test expects the "passed 30 minutes" mail.
        ShadowSystemClock.advanceBy(uploadTakes);
        next(ThankyouActivity.class);
        // waitFor keeps idling the main looper until the flag is set. LoginActivity must then be
        // the next started activity.
        waitFor(() -> TestApp.flagFinish);
        nextIntent(LoginActivity.class);
    }

    /** The file of a slide's picture: a MediaStore row for a photo, a path for a gallery picture. */
    private File picture(int index) {
        String url = app.getContent(index).getImage_url();
        // Photos are kept as content URIs and resolved through the provider; gallery pictures are
        // plain paths.
        return url.startsWith("content:") ? media.file(Uri.parse(url)) : new File(url);
    }

    @Test
    public void largePicturesAreUploadedSlideBySlideThenTheCompletionIsMailed() throws Exception {
        submitLargeSlides(Duration.ofMinutes(31));

        // Exactly one submission folder, whose name starts with the customer's email.
        File[] submissions = new File(dropbox.getRoot(), ReviewActivity.FILE_DIR).listFiles();
        assertEquals(1, submissions.length);
        assertTrue(submissions[0].getName().startsWith("customer@example.com_"));
        String[] comments = {"First slide", "Second slide", "Third slide"};
        for (int n = 1; n <= 3; n++) {
            // Each slide's text must equal its comment, and each uploaded picture must match the
            // source file byte for byte.
            assertEquals(comments[n - 1], Files.readString(new File(submissions[0], "Slide_" + n + ".txt").toPath()));
            assertArrayEquals(Files.readAllBytes(picture(n - 1).toPath()),
                    Files.readAllBytes(new File(submissions[0], "Slide_" + n + ".jpg").toPath()));
        }
        // Four mails in all. Each mailTo below asserts that exactly one customer mail holds its
        // text.
        waitFor(() -> greenMail.getReceivedMessages().length == 4);
        mailTo(greenMail, "customer@example.com", "Your uploading has been initiated");
        assertEquals("customer@example.com",
                mailTo(greenMail, "customer@example.com", "Uploading is passed 30 minutes!").getSubject());
        assertEquals("Thanks! We have received your request.",
                mailTo(greenMail, "customer@example.com", "Thanks for choosing").getSubject());
        mailTo(greenMail, "customer@example.com", "Uploading is finished!");
    }

    @Test
    public void picturesUnderAMegabyteEachAreUploadedWhenTogetherTheyComeTo10Megabytes() throws Exception {
        NewSlideInformationActivity slide = startSlides("customer@example.com");
        // Thirteen 800x600 pictures, each entered as its own slide.
        for (int n = 1; n <= 13; n++) {
            addSlide(slide, "Slide " + n, media, 800, 600);
        }
        click(review(slide), R.id.done_btn);
        waitFor(() -> TestApp.flagFinish);

        File[] submissions = new File(dropbox.getRoot(), ReviewActivity.FILE_DIR).listFiles();
        // Checks that slide 13, the last one, arrived byte for byte.
        assertArrayEquals(Files.readAllBytes(picture(12).toPath()),
                Files.readAllBytes(new File(submissions[0], "Slide_13.jpg").toPath()));
    }

    @Test
    public void failedUploadsMailTheCustomerAndReportEachUploadsStatus() throws Exception {
        // The server is stopped before the submission, so every Dropbox upload fails.
        server.stop();
        // ZERO advances the clock by nothing before the uploads report back.
        submitLargeSlides(Duration.ZERO);

        waitFor(() -> greenMail.getReceivedMessages().length == 5);
        int failureMails = 0;
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            // The body is matched exactly, including its literal backslash. Three matches mean one
            // failure mail per slide.
            failureMails += body(mail).equals("customer@example.com Failed to Slide \\(SLIDE) upload file") ? 1 : 0;
        }
        assertEquals(3, failureMails);
        // The report to the failure receiver must list the first upload's start with its picture
        // path and a failure for each of the three slides.
        String report = body(mailTo(greenMail, "dev.report@studio.example", "Device detail:"));
        assertTrue(report.contains("1 Upload start<br/>File Path: " + picture(0)));
        for (int n = 1; n <= 3; n++) {
            assertTrue(report.contains(n + " Upload failed"));
        }
        // No sixth mail may arrive within two seconds.
        assertFalse(greenMail.waitForIncomingEmail(2000, 6));
    }
}
