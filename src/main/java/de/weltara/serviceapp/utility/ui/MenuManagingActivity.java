/*
 * Lets callers show or hide an activity's back button.
 */
package de.weltara.serviceapp.utility.ui;

public interface MenuManagingActivity {
    void showBackButton();

    void hideBackButton();
}
