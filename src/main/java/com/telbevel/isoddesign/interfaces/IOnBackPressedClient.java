/*
 * Implemented by anything that is asked to handle a back press and return a boolean.
 */
package com.telbevel.isoddesign.interfaces;

public interface IOnBackPressedClient {
    boolean onBackPressed();
}
