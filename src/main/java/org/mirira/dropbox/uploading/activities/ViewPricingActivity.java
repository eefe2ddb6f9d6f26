/*
 * Shows a static pricing layout whose only wiring is the back icon, which acts like the system
 * Back key.
 */
package org.mirira.dropbox.uploading.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.mirira.dropbox.uploading.R;

/**
 * Shows the pricing; the back button returns to the start screen.
 */
public class ViewPricingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pricing);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the normal back handling, which finishes this activity.
                onBackPressed();
            }
        });
    }
}
