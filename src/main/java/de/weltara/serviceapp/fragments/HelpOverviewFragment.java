/*
 * Shows help pages in a swipeable pager with a dot indicator and titles the activity "Hilfe". When
 * the onStart flag is set, swiping beyond the last page starts LoginActivity.
 */
package de.weltara.serviceapp.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.LoginActivity;
import de.weltara.serviceapp.adapter.HelpPagerAdapter;
import de.weltara.serviceapp.widgets.CustomViewPager;

public class HelpOverviewFragment extends Fragment {

    private static final String ON_START = "onStart";

    /**
     * Must be set before the view is created, and is kept when the fragment is recreated. It is
     * passed to the adapter and decides what swiping past the end does.
     */
    private boolean onStart;

    public void setOnStart(boolean onStart) {
        this.onStart = onStart;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under ON_START so that onCreate can restore the flag after the fragment is
        // recreated, before onCreateView reads it.
        outState.putBoolean(ON_START, onStart);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, the value set through setOnStart is kept.
        if (savedInstanceState != null) {
            onStart = savedInstanceState.getBoolean(ON_START);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_help_overview, container, false);
        HelpPagerAdapter adapter;
        adapter = new HelpPagerAdapter(getFragmentManager(), onStart);
        CustomViewPager pager = (CustomViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        pager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtEnd() {
                // With onStart false, swiping past the end does nothing.
                if (onStart) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    // Zero enter and exit animations make the switch to the login screen happen
                    // without a transition.
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        // The pager already has its adapter at this point, and the indicator takes its page count
        // from it.
        indicator.setViewPager(pager);

        getActivity().setTitle("Hilfe");

        return rootView;
    }
}
