/*
 * Shows the app-wide slide list held by TestApp in a drag-capable list and returns the user's
 * choice to the screen that opened it. A row tap finishes with that row's position in the "itemId"
 * extra. The back arrow and the system back key finish with an empty "itemId". The done checkbox
 * opens ReviewActivity only when the shared list has entries. Coming back from that review resets
 * the checkbox.
 */
package org.mirira.dropbox.uploading.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.mirira.dropbox.uploading.Adater.ContentAdapter;
import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.app.TestApp;
import org.mirira.dropbox.uploading.model.ContentModel;
import org.mirira.dropbox.uploading.util.originallistview.DynamicListView;

public class ListContentActivity extends Activity {

    private List<ContentModel> contentlist = new ArrayList<>();

    CheckBox done_btn;
    ImageView btn_addback;
    TextView header_txt;
    private ContentAdapter adapter;

    DynamicListView list_content;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listcontent);

        list_content = findViewById(R.id.list_content);
        done_btn = findViewById(R.id.done_btn);
        header_txt = findViewById(R.id.header_txt);
        btn_addback = findViewById(R.id.addback);

        Typeface regular = Typeface.createFromAsset(getAssets(), "Oswald-Regular.ttf");

        done_btn.setTypeface(regular);
        header_txt.setTypeface(regular);
        // The field's initial empty ArrayList is replaced by the list TestApp returns, and the
        // adapter is built over that list.
        contentlist = ((TestApp) getApplication()).getContentList();
        adapter = new ContentAdapter(this, contentlist);
        list_content.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Multiple-choice mode lets several rows show as checked, though a single tap already
        // closes the screen.
        list_content.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent mIntent = new Intent();
                // The position is sent as a string, so the third row gives "2". The back arrow and
                // back key send an empty value instead.
                mIntent.putExtra("itemId", "" + position);
                // Every exit from this screen reports success.
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });


        done_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The count is read from the application again at click time rather than from the
                // local field. An empty list only shows the toast.
                if (((TestApp) getApplicationContext()).getContentList().size() > 0) {
                    {
                        Intent myIntent = new Intent(ListContentActivity.this, ReviewActivity.class);
                        // Request code 1 must match the check in onActivityResult, or the checkbox
                        // stays ticked after returning.
                        startActivityForResult(myIntent, 1);
                    }

                } else {


                    Toast.makeText(ListContentActivity.this, "Please create at least one slide to submit!", Toast.LENGTH_LONG).show();
                }

            }
        });

        btn_addback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent();
                mIntent.putExtra("itemId", "");
                setResult(RESULT_OK, mIntent);
                finish();

            }
        });


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored. Any return from the review screen unticks done,
        // because tapping the CheckBox toggled it on.
        if (requestCode == 1) {
            done_btn.setChecked(false);
        }
    }

    public void onBackPressed() {

        // The result must be set before finish() so the caller receives it.
        Intent mIntent = new Intent();
        mIntent.putExtra("itemId", "");
        setResult(RESULT_OK, mIntent);
        finish();

        super.onBackPressed();

    }

}
