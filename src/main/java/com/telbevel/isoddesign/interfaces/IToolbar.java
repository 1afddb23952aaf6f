/*
 * Lets screens set the host's toolbar title and navigation icon. It also sets an option icon,
 * chosen from ToolbarIcon or given as an int, and shows or hides that icon.
 */
package com.telbevel.isoddesign.interfaces;

public interface IToolbar {
    void SetTitle(String title);

    enum ToolbarIcon {
        None,
        Back,
        Language,
        Info,
        Menu,
        Chat,
        PAY,
    }

    void SetNavigationIcon(ToolbarIcon icon);

    void SetNavigationback();

    void SetOptionIcon(ToolbarIcon icon);

    void SetOptionIcon(int icon);

    void ShowOptionIcon(boolean show);
}
