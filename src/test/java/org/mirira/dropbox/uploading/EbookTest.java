/*
 * Robolectric tests for the free-ebook screen. Before each test a LocalServer serves the temporary
 * folder and is routed under the host name; after each test it is stopped. `publish` writes a
 * small PDF into that folder and `tapBook` clicks a list row. The tests then launch
 * EbookViewerActivity with the intent the tap started and poll the "PDFView" log tag until the
 * load line appears. The last test needs no server content: it answers Dexter's permission request
 * with denials and follows the settings dialog.
 */
package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.EbookViewerActivity;
import org.mirira.dropbox.uploading.activities.FreeEbookActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EbookTest extends AppTestSupport {

    /**
     * Root folder of the server: a file at "<host>/ebooks/ebookN.pdf" inside it is what the server
     * returns for that host and path.
     */
    @Rule
    public final TemporaryFolder web = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void startWebHost() throws Exception {
        server = new LocalServer(web.getRoot());
        // Sends requests for this host name to the local server's port, so the app's ebook links
        // reach these files rather than the network.
        LocalServer.route(server.getPort(), "www.deckstudio.example");
    }

    @After
    public void stopWebHost() {
        server.stop();
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row for that position. The
     * click goes to its mainLayout, and `idle` runs the queued main-looper work so the started
     * activity is recorded before the caller looks for it.
     */
    private static void tapBook(FreeEbookActivity ebooks, int position) {
        ListView list = ebooks.findViewById(R.id.listEbooks);
        list.getAdapter().getView(position, null, list).findViewById(R.id.mainLayout).performClick();
        idle();
    }

    /** A PDF document with the given number of pages, as the web host serves it. */
    private byte[] publish(int book, int pages) throws Exception {
        // Object 1 is the catalog and object 2 is the page tree, whose /Count carries the page
        // number the viewer reports. Each page becomes its own object numbered from 3; for pages =
        // 2 that gives objects 3 and 4.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int page = 0; page < pages; page++) {
            pdf.append(page + 3).append(" 0 obj << /Type /Page /Parent 2 0 R >> endobj\n");
        }
        // ISO-8859-1 turns each character into exactly one byte, so the returned array matches the
        // file written below byte for byte.
        byte[] bytes = pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1);
        // `mkdirs` is needed because the folder is empty at the start of every test, and the
        // "ebooks" directory under the host folder does not yet exist.
        File file = new File(web.getRoot(), "www.deckstudio.example/ebooks/ebook" + book + ".pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    @Test
    public void tappingABookDownloadsItsPdfAndHandsItToTheViewer() throws Exception {
        grantPermissions();
        FreeEbookActivity ebooks = launch(FreeEbookActivity.class, null);
        // Each pair is {book number, page count}. Book 1 sits at list position 0 and book 6 at
        // position 5, so the position is always the number minus one.
        for (int[] book : new int[][]{{1, 2}, {6, 3}}) {
            byte[] published = publish(book[0], book[1]);
            tapBook(ebooks, book[0] - 1);
            Intent intent = nextIntent(EbookViewerActivity.class);
            assertEquals(string("eBookPdfLink" + book[0]), intent.getStringExtra("url"));
            assertEquals(string("eBookTitle" + book[0]), intent.getStringExtra("pdfTitle"));
            EbookViewerActivity viewer = launch(EbookViewerActivity.class, intent);
            assertEquals(intent.getStringExtra("pdfTitle"), text(viewer, R.id.txtBookTitle));

            // The viewer stores the download as filesDir/DemoTeam/ebookN.pdf. The "Loaded … N
            // pages" log proves PDFView opened that file and read the /Count written by `publish`.
            File pdf = new File(app.getFilesDir(), "DemoTeam/ebook" + book[0] + ".pdf");
            String loaded = "Loaded file://" + pdf.getAbsolutePath() + ": " + book[1] + " pages";
            waitFor(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.msg.equals(loaded)));
            assertArrayEquals(published, Files.readAllBytes(pdf.toPath()));
            // The latest dialog is the download progress dialog. Showing "100%" while no longer
            // shown means it reached the end and was dismissed.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals("100%", ((TextView) progress.findViewById(R.id.downloadPercentage)).getText().toString());
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void aBookThatFailedToDownloadIsDownloadedOnTheNextOpen() throws Exception {
        grantPermissions();
        FreeEbookActivity ebooks = launch(FreeEbookActivity.class, null);
        // Nothing is published for book 2 yet, so the first open must fail.
        File pdf = new File(app.getFilesDir(), "DemoTeam/ebook2.pdf");
        tapBook(ebooks, 1);
        launch(EbookViewerActivity.class, nextIntent(EbookViewerActivity.class));
        // After the failed read no file may remain. A leftover partial file would otherwise be
        // taken as already downloaded on the next open.
        waitFor(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.msg.startsWith("Cannot read")));
        assertFalse(pdf.exists());

        // Publishing now and tapping the same row again must fetch the book afresh and load its 4
        // pages.
        byte[] published = publish(2, 4);
        tapBook(ebooks, 1);
        launch(EbookViewerActivity.class, nextIntent(EbookViewerActivity.class));
        String loaded = "Loaded file://" + pdf.getAbsolutePath() + ": 4 pages";
        waitFor(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.msg.equals(loaded)));
        assertArrayEquals(published, Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void aPermanentDenialOffersThisAppsSettings() {
        // No `grantPermissions` here, so the tap goes through Dexter's permission request instead
        // of straight to the viewer.
        FreeEbookActivity ebooks = launch(FreeEbookActivity.class, null);
        tapBook(ebooks, 0);
        DexterActivity dexter = next(DexterActivity.class);
        idle();
        PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Every requested permission is answered with PERMISSION_DENIED. The app treats this as a
        // permanent denial and shows the accept-all-permissions dialog.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.accept_all_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts the system screen for this app's details, addressed by a
        // "package:" URI.
        Intent settings = shadowOf(ebooks).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
