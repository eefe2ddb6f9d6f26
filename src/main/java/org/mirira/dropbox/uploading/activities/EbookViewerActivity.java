package org.mirira.dropbox.uploading.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.model.EbookModel;
import org.mirira.dropbox.uploading.util.FileDownloader;
import org.mirira.dropbox.uploading.util.Utility;

public class EbookViewerActivity extends Activity implements OnLoadCompleteListener {

    PDFView pdfView;
    TextView txtBookTitle;
    ImageView ivBack;
    String pdfTitle;
    private ArrayList<EbookModel> ebooks = new ArrayList<>();

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout. With
     * no "url" extra only the title is shown and no download starts.
     */
    public void InitView() {

        pdfView = findViewById(R.id.pdfView);
        txtBookTitle = findViewById(R.id.txtBookTitle);
        ivBack = findViewById(R.id.ivBack);

        Intent intent = getIntent();
        pdfTitle = intent.getStringExtra("pdfTitle");
        String pdfURL = intent.getStringExtra("url");

        txtBookTitle.setText(pdfTitle);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (pdfURL != null) {
            new DownloadFile(pdfURL).execute();
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Renders the PDF with annotations, a draggable scroll handle and a spacing of 10 between
     * pages, reporting to loadComplete when loading ends.
     */
    private void displayFromUri(String fileUri) {
        pdfView.fromUri(Uri.parse(fileUri))
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook_viewer);
        InitView();
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Runs the download off the main thread and returns the local file's URI to onPostExecute,
     * which runs on the main thread and so can update the PDFView.
     */
    private class DownloadFile extends AsyncTask<String, Void, String> {
        String fileUrl;

        public DownloadFile(String pdfURL) {
            this.fileUrl = pdfURL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String path = getApplicationContext().getFilesDir().getAbsolutePath();
            File fileBase = new File(path, "DemoTeam");
            // mkdir's result is not checked; it returns false when the folder already exists.
            // Example of the name chosen below: a URL ending "/docs/guide.pdf" is stored as
            // DemoTeam/guide.pdf; a URL with no "/" gives lastIndexOf -1, plus 1 is 0, so the
            // whole URL becomes the name.
            fileBase.mkdir();

            // Local copy named after the last path segment of the URL
            File file = new File(fileBase, fileUrl.substring(fileUrl
                    .lastIndexOf("/")+1, fileUrl.length()));
            // An existing file with the same name is reused without downloading again, so URLs
            // ending in the same name share one local file. A failed download leaves no file, so
            // the next open downloads again.
            if (!file.exists()) {
                try {
                    // The empty file is created first; a creation failure is only printed and the
                    // download is still attempted.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!FileDownloader.downloadFile(EbookViewerActivity.this,fileUrl,file)) {
                    file.delete();
                }
            }

            try {
                File outputFile = new File(fileUrl);
                File cacheDir = getApplicationContext().getExternalCacheDir();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "file://" + file.getAbsolutePath();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Utility.cancelProgress();
            displayFromUri(s);
        }
    }
}
