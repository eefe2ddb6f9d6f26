/*
 * Shows a fixed screen by inflating the fragment_thankyouscreen2 layout each time the fragment
 * needs its view.
 */
package org.mirira.dropbox.uploading.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.mirira.dropbox.uploading.R;

public class Thanktyou2Fragment extends Fragment {
    public Thanktyou2Fragment() {
        // Required empty public constructor
    }

    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to
     * container itself; attaching here as well would give the view two parents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_thankyouscreen2, container, false);
    }
}
