/*
 * Shows the second help page and uses its arguments to decide whether the swipe hint is shown.
 */
package de.weltara.serviceapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.weltara.serviceapp.R;

/**
 * Second help page.
 */
public class HelpFragmentTwo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_two, container, false);
        // Arguments must be set before the view is created; a missing showOnStart key reads as
        // false, and the hint is then GONE rather than just invisible.
        view.findViewById(R.id.help_two_swipe_text)
                .setVisibility(getArguments().getBoolean("showOnStart") ? View.VISIBLE : View.GONE);
        return view;
    }
}
