/*
 * Supplies a two-page help pager: position 0 is HelpFragmentOne and every other position is
 * HelpFragmentTwo. Both pages get the same showOnStart flag from the constructor in their argument
 * Bundle, so each fragment carries it in its arguments.
 */
package de.weltara.serviceapp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import de.weltara.serviceapp.fragments.HelpFragmentOne;
import de.weltara.serviceapp.fragments.HelpFragmentTwo;

/**
 * @Beschreibung: Adapter for the help pages
 */
public class HelpPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Passed to every page as the showOnStart argument; it is fixed for the adapter's lifetime.
     */
    private boolean onStart;

    public HelpPagerAdapter(FragmentManager fragmentManager, boolean onStart) {
        super(fragmentManager);
        this.onStart=onStart;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        if (position==0){
            result = new HelpFragmentOne();
            final Bundle args = new Bundle();
            args.putBoolean("showOnStart",onStart);
            result.setArguments(args);
        } else {
            result = new HelpFragmentTwo();
            final Bundle args = new Bundle();
            args.putBoolean("showOnStart",onStart);
            result.setArguments(args);
        }
        return result;
    }

}
