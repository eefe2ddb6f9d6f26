/*
 * Lists twelve free ebooks and opens one in EbookViewerActivity once storage permissions are
 * granted. onCreate sets the layout and calls InitView, which builds the settings dialog, fills
 * the ebook list, then attaches a FreeEbookAdapter over that same list. A row tap reaches
 * onClickOfEbook through the adapter, which asks Dexter for read and write storage access.
 * Granting both starts the viewer with the book's title and download URL, while a permanent denial
 * shows the dialog that leads to the system settings.
 */
package org.mirira.dropbox.uploading.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

import org.mirira.dropbox.uploading.Adater.FreeEbookAdapter;
import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.model.EbookModel;
import org.mirira.dropbox.uploading.util.Utility;

public class FreeEbookActivity extends Activity {

    private ArrayList<EbookModel> ebooks = new ArrayList<EbookModel>();
    ListView listEbooks;
    private ImageView ivBack;
    FreeEbookAdapter freeEbookAdapter;
    private AlertDialog permissionAlertDialog = null;

    public void InitView() {
        listEbooks = findViewById(R.id.listEbooks);
        ivBack = findViewById(R.id.ivBack);

        // The dialog is built before any tap can need it, because onPermissionsChecked shows it
        // only when the field is non-null.
        createDialogToOpenSettingScreen();
        // The list is filled before the adapter is created and set, so the first layout already
        // sees all twelve entries.
        setData();
        freeEbookAdapter = new FreeEbookAdapter(FreeEbookActivity.this, ebooks);
        listEbooks.setAdapter(freeEbookAdapter);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each entry pairs a drawable cover with title, description and PDF link strings from
     * resources. Insertion order is display order, and calling this again would append duplicates.
     */
    private void setData() {

        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_one), getString(R.string.eBookTitle1), getString(R.string.eBookDescription1), getString(R.string.eBookPdfLink1)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_two), getString(R.string.eBookTitle2), getString(R.string.eBookDescription2), getString(R.string.eBookPdfLink2)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_three), getString(R.string.eBookTitle3), getString(R.string.eBookDescription3), getString(R.string.eBookPdfLink3)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_four), getString(R.string.eBookTitle4), getString(R.string.eBookDescription4), getString(R.string.eBookPdfLink4)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_five), getString(R.string.eBookTitle5), getString(R.string.eBookDescription5), getString(R.string.eBookPdfLink5)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_six), getString(R.string.eBookTitle6), getString(R.string.eBookDescription6), getString(R.string.eBookPdfLink6)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_seven), getString(R.string.eBookTitle7), getString(R.string.eBookDescription7), getString(R.string.eBookPdfLink7)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_eight), getString(R.string.eBookTitle8), getString(R.string.eBookDescription8), getString(R.string.eBookPdfLink8)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_nine), getString(R.string.eBookTitle9), getString(R.string.eBookDescription9), getString(R.string.eBookPdfLink9)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_ten), getString(R.string.eBookTitle10), getString(R.string.eBookDescription10), getString(R.string.eBookPdfLink10)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_eleven), getString(R.string.eBookTitle11), getString(R.string.eBookDescription11), getString(R.string.eBookPdfLink11)));
        ebooks.add(new EbookModel(getResources().getDrawable(R.drawable.ebook_image_twelve), getString(R.string.eBookTitle12), getString(R.string.eBookDescription12), getString(R.string.eBookPdfLink12)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_ebook);
        InitView();
    }

    /**
     * Entry point used by FreeEbookAdapter when a row is tapped.
     */
    public void onClickOfEbook(EbookModel ebookModel) {
        checkPermissions(ebookModel);
    }


    /**
     * Check storage permissions, then open the ebook viewer
     */
    void checkPermissions(final EbookModel ebookModel) {
        // Dexter checks both permissions together and reports once through onPermissionsChecked.
        // On full grant any open settings dialog is closed and the viewer is started with extras
        // named "pdfTitle" and "url", the keys EbookViewerActivity reads. When a permission is
        // denied but none permanently, nothing happens and the user can tap again.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    if (permissionAlertDialog != null && permissionAlertDialog.isShowing()) {
                        permissionAlertDialog.dismiss();
                    }

                    Intent intent = new Intent(FreeEbookActivity.this, EbookViewerActivity.class);
                    intent.putExtra("pdfTitle", ebookModel.getTitle());
                    intent.putExtra("url", ebookModel.getDownloadURL());
                    startActivity(intent);

                } else if (report.isAnyPermissionPermanentlyDenied()) {
                    // The isShowing check keeps show from being called again while the dialog is
                    // already visible.
                    if (permissionAlertDialog != null && !permissionAlertDialog.isShowing()) {
                        permissionAlertDialog.show();
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing the token lets the system prompt appear again without a custom
                // rationale. With a null or empty list the token is neither continued nor
                // cancelled.
                if (permissions != null && !permissions.isEmpty()) {
                    token.continuePermissionRequest();
                }
            }
        }).check();
    }


    private void createDialogToOpenSettingScreen() {
        // The null guard builds the dialog only once per activity instance, so repeated calls
        // reuse the same dialog.
        if (permissionAlertDialog == null) {
            permissionAlertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warnig)
                    .setMessage(R.string.accept_all_permission)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Settings dismisses the dialog before Utility.openSettingDialog is
                            // called; Cancel only dismisses it, and no ebook is opened.
                            dialog.dismiss();
                            Utility.openSettingDialog(FreeEbookActivity.this);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }
}
