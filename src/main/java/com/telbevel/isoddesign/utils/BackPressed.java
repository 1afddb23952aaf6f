/*
 * Lazily created singleton that keeps back-press listeners in the order they were registered and
 * calls each of them when its own onBackPressed runs. A caller can use hasListener to decide
 * whether to handle the back press itself. Adding the same listener twice registers it twice.
 */
package com.telbevel.isoddesign.utils;

import java.util.ArrayList;

public class BackPressed {

    private static BackPressed _instance;
    private ArrayList<IBackPressed> arrayList;

    private BackPressed() {
        arrayList = new ArrayList<>();
    }

    public static BackPressed instance() {
        if (_instance == null)
            _instance = new BackPressed();
        return _instance;
    }

    public void addListener(IBackPressed listener) {
        arrayList.add(listener);
    }

    /**
     * ArrayList.remove takes out only the first matching entry, so a listener added twice needs
     * two removals.
     */
    public void removeListener(IBackPressed listener) {
        if (arrayList.contains(listener)) arrayList.remove(listener);
    }

    public boolean hasListener() {
        return !arrayList.isEmpty();
    }

    public void onBackPressed() {
        // The list is iterated directly, so listeners must not add or remove listeners from inside
        // this callback.
        for (IBackPressed listeners : arrayList) listeners.onBackPressed();
    }

    public interface IBackPressed {
        void onBackPressed();
    }
}
