package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.LoginActivity;
import org.mirira.dropbox.uploading.activities.ReviewActivity;
import org.mirira.dropbox.uploading.activities.ThankyouActivity;
import org.mirira.dropbox.uploading.app.TestApp;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DropboxSubmitTest extends AppTestSupport {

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
        media = MediaStoreProvider.register();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Two slides whose pictures come to 10 MB or more once the app has saved them. */
    private void submitLargeSlides() throws Exception {
        ReviewActivity review = reviewFromStart("customer@example.com", media,
                "First slide", 2000, "Second slide", 2000);
        click(review, R.id.done_btn);
        next(ThankyouActivity.class);
        waitFor(() -> TestApp.flagFinish);
        nextIntent(LoginActivity.class);
    }

    @Test
    public void largePicturesAreUploadedSlideBySlideThenTheCompletionIsMailed() throws Exception {
        submitLargeSlides();

        File[] submissions = new File(dropbox.getRoot(), ReviewActivity.FILE_DIR).listFiles();
        assertEquals(1, submissions.length);
        assertTrue(submissions[0].getName().startsWith("customer@example.com_"));
        assertEquals("First slide", Files.readString(new File(submissions[0], "Slide_1.txt").toPath()));
        assertEquals("Second slide", Files.readString(new File(submissions[0], "Slide_2.txt").toPath()));
        for (int n = 1; n <= 2; n++) {
            assertArrayEquals(Files.readAllBytes(media.file(android.net.Uri.parse("content://media/external/images/media/" + n)).toPath()),
                    Files.readAllBytes(new File(submissions[0], "Slide_" + n + ".jpg").toPath()));
        }
        waitFor(() -> greenMail.getReceivedMessages().length == 2);
        mailTo(greenMail, "customer@example.com", "Your uploading has been initiated");
        assertEquals("Thanks! We have received your request.",
                mailTo(greenMail, "customer@example.com", "Thanks for choosing").getSubject());
    }

    @Test
    public void failedUploadsMailTheCustomerAndReportEachUploadsStatus() throws Exception {
        server.stop();
        submitLargeSlides();

        waitFor(() -> greenMail.getReceivedMessages().length == 5);
        assertEquals(2, java.util.Arrays.stream(greenMail.getReceivedMessages())
                .filter(mail -> GreenMailUtil.getBody(mail).contains("Failed to Slide")).count());
        String report = GreenMailUtil.getBody(mailTo(greenMail, "dev.report@studio.example", "Device detail:"));
        assertTrue(report.contains("1 Upload start<br/>File Path: " + media.file(android.net.Uri.parse("content://media/external/images/media/1"))));
        assertTrue(report.contains("1 Upload failed<br/>"));
        assertTrue(report.contains("2 Upload failed<br/>"));
        mailTo(greenMail, "customer@example.com", "Thanks for choosing");
    }
}
