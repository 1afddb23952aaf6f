package com.telbevel.isoddesign.interfaces;

import androidx.fragment.app.Fragment;

/**
 * Common interface for communication events to the containing activity
 */

public interface NavigationHost {
    /**
     * Trigger a navigation to the specified fragment, optionally adding a transaction to the back
     * stack to make this navigation reversible.
     */
    void navigateTo(Fragment fragment, boolean addToBackstack);

    /**
     * Overload of the two-argument form, with an extra flag controlling whether the transition
     * animates.
     */
    void navigateTo(Fragment fragment, boolean addToBackstack,boolean animate);

    /**
     * change menu according to menuID defined in menu resource file
     *
     * @param menuID menu id defined in menu resource
     */
    void changeMenu(int menuID);

    /**
     * These are the values accepted by setMenuSelection.
     */
    enum MenuItemSelection {None, Main, Profile, Notification}

    /**
     * set menu item by ID to select item in drawerLayout
     */
    void setMenuSelection(MenuItemSelection menuItem);

}
