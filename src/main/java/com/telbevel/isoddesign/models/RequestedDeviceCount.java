/*
 * Holds a count, kept as a string rather than a number.
 */
package com.telbevel.isoddesign.models;

public class RequestedDeviceCount {

    public String count;

    public RequestedDeviceCount() {
    }
}
