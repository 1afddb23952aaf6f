/*
 * Implementers supply two calls: one sets up a progress bar and one passes it an int value.
 */
package com.telbevel.isoddesign.interfaces;

public interface IProgressBar {
    void setProgressBar();
    void progressBar(int value);
}
