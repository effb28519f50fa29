/*
 * Lets callers set and read the fragment an activity currently holds.
 */
package de.weltara.serviceapp.utility.ui;

import android.app.Fragment;

public interface FragmentManagingActivity {
    public void setCurrentFragment(Fragment fragment);

    public Fragment getCurrentFragment();
}
