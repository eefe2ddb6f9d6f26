package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_enteryouraddress, "customer@example.com");
        click(login, R.id.btn_start);

        assertEquals("customer@example.com",
                app.getSharedPreferences("MiriRa", Context.MODE_PRIVATE).getString("email", null));
        NewSlideInformationActivity slide = next(NewSlideInformationActivity.class);
        assertEquals("ENTER SLIDE 1 COMMENTS", text(slide, R.id.informationtitle_txt));
    }

    @Test
    public void startAfterAFinishedSubmissionClearsTheOldSlidesOnce() {
        app.addContent(new ContentModel());
        TestApp.flagFinish = true;
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.btn_start);
        assertEquals(0, app.getContentList().size());

        app.addContent(new ContentModel());
        click(login, R.id.btn_start);
        assertEquals(1, app.getContentList().size());
    }

    @Test
    public void pricingOpensFromTheStartScreenAndBackReturns() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.l9);
        ViewPricingActivity pricing = next(ViewPricingActivity.class);
        assertTrue(shows(pricing, app.getString(R.string.pricing)));
        click(pricing, R.id.ivBack);
        assertTrue(pricing.isFinishing());
    }

    @Test
    public void freeEbooksLogsTheEventAndListsTwelveBooks() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.free_ebooks_btn);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("ebooks_clicked") && log.msg.contains("Free eBooks")));

        FreeEbookActivity ebooks = next(FreeEbookActivity.class);
        ListView list = ebooks.findViewById(R.id.listEbooks);
        assertEquals(12, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(11, null, list);
        assertEquals(app.getString(R.string.eBookTitle12), ((TextView) row.findViewById(R.id.txtBookTitle)).getText().toString());
        assertEquals(app.getString(R.string.eBookDescription12), ((TextView) row.findViewById(R.id.txtBookDescription)).getText().toString());
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.imgCoverBook)).getDrawable() != null);
    }
}
