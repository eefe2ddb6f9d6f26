/*
 * Decides at each launch whether to show the tutorial. Once AppSharedPrefs reports the first
 * launch as done, onCreate goes straight to LoginActivity and never builds a layout. Otherwise it
 * pages four fragments in a ViewPager. The skip button sets the flag before openLogin finishes
 * this activity, so every later launch bypasses the pages.
 */
package org.mirira.dropbox.uploading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.mirira.dropbox.uploading.R;
import org.mirira.dropbox.uploading.fragments.tutorial.Thanktyou2Fragment;
import org.mirira.dropbox.uploading.fragments.tutorial.Thankyou1Fragment;
import org.mirira.dropbox.uploading.fragments.tutorial.TutorialPage1Fragment;
import org.mirira.dropbox.uploading.fragments.tutorial.TutorialPage2Fragment;
import org.mirira.dropbox.uploading.prefs.AppSharedPrefs;

/**
 * Launcher. The first launch shows the tutorial pages; leaving them records the first launch and
 * opens the start screen, which later launches open at once.
 */
public class TutorialActivity extends FragmentActivity {

    private AppSharedPrefs appSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSharedPrefs = new AppSharedPrefs(this);
        if (appSharedPrefs.isFirstLaunchDone()) {
            openLogin();
            // Without this return, setContentView and the pager setup would still run on an
            // activity that has already asked to finish.
            return;
        }
        setContentView(R.layout.activity_tutorial);

        // The fragments are created once per onCreate, and the adapter hands out these same
        // instances by position. getCount is the array length, so position never exceeds it.
        final Fragment[] pages = {new TutorialPage1Fragment(), new TutorialPage2Fragment(),
                new Thankyou1Fragment(), new Thanktyou2Fragment()};
        ViewPager pager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed;
        // neighbouring pages stop at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSharedPrefs.setFirstLaunchDone(true);
                openLogin();
            }
        });
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish takes the tutorial off the back stack, so Back from the login screen leaves the
        // app instead of returning here.
        finish();
    }
}
