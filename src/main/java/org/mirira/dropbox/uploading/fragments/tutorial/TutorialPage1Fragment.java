/*
 * Shows one tutorial page by inflating fragment_tutorial_page1, leaving the view unattached for
 * the fragment manager to add.
 */
package org.mirira.dropbox.uploading.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.mirira.dropbox.uploading.R;

public class TutorialPage1Fragment extends Fragment {

    /**
     * Needed by the framework, which recreates the fragment through this no-argument constructor,
     * for example after a configuration change.
     */
    public TutorialPage1Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_page1, container, false);
    }
}
