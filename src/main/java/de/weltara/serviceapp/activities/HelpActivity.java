/*
 * Shows the help screen. It hides the header menu button, installs the toolbar as the action bar,
 * then places a HelpOverviewFragment flagged with setOnStart(true) into the content frame.
 */
package de.weltara.serviceapp.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import de.weltara.serviceapp.R;
import de.weltara.serviceapp.fragments.HelpOverviewFragment;

public class HelpActivity extends ActionBarActivity {

    /**
     * Default Lifecycle Callback
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_help_screen);

            initCustomActionBar();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment newFragment = new HelpOverviewFragment();
            ((HelpOverviewFragment) newFragment).setOnStart(true);

            fragmentTransaction.replace(R.id.contentFrameLayout, newFragment).addToBackStack(newFragment.getClass().getName());

            fragmentTransaction.commit();
            // Applies the commit at once, so the fragment is in place when onCreate returns. It is
            // the only entry on the back stack.
            fragmentManager.executePendingTransactions();

    }

    private void initCustomActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        findViewById(R.id.headerMenuButton).setVisibility(View.INVISIBLE);

        setSupportActionBar(toolbar);
    }
}
