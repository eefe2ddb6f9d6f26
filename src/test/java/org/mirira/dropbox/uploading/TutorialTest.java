/*
 * Tests the first-launch tutorial started from the manifest's launcher intent. On a first launch
 * the tutorial shows four pages and leaves the first-launch flag unset until skip is pressed. Skip
 * sets the flag, finishes the tutorial and opens LoginActivity. A later launch sees the flag,
 * finishes at once and forwards to LoginActivity.
 */
package org.mirira.dropbox.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirira.dropbox.uploading.activities.LoginActivity;
import org.mirira.dropbox.uploading.activities.TutorialActivity;
import org.mirira.dropbox.uploading.prefs.AppSharedPrefs;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends AppTestSupport {

    /**
     * Checks that the launcher entry really is TutorialActivity before launching it with that
     * intent.
     */
    private TutorialActivity launchFromLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TutorialActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(TutorialActivity.class, launcher);
    }

    @Test
    public void firstLaunchShowsTheFourPagesThenLaterLaunchesGoStraightToTheStartScreen() {
        TutorialActivity tutorial = launchFromLauncher();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        String[] headings = {"ENTER YOUR SLIDE COMMENTS", "ADD YOUR PICTURES", "REVIEW AND SUBMIT", "THANK YOU"};
        for (int page = 0; page < headings.length; page++) {
            // After the page change and `idle`, the only resumed fragment is the current page. Its
            // root view is a TextView that starts with the page heading.
            pager.setCurrentItem(page);
            idle();
            Fragment shown = tutorial.getSupportFragmentManager().getFragments().stream()
                    .filter(Fragment::isResumed).findFirst().get();
            assertTrue(((TextView) shown.getView()).getText().toString().startsWith(headings[page]));
        }
        // Paging through all four pages does not mark the first launch done; only skip does.
        assertFalse(new AppSharedPrefs(app).isFirstLaunchDone());

        click(tutorial, R.id.btn_skip);
        assertTrue(new AppSharedPrefs(app).isFirstLaunchDone());
        assertTrue(tutorial.isFinishing());
        next(LoginActivity.class);

        // With the flag now set, a fresh launch finishes straight away and starts LoginActivity.
        TutorialActivity again = launchFromLauncher();
        assertTrue(again.isFinishing());
        nextIntent(LoginActivity.class);
    }
}
