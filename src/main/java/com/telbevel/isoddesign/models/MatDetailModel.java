/*
 * Holds a store address, coordinates, laptop size and postcode, all as strings.
 */
package com.telbevel.isoddesign.models;

public class MatDetailModel {

    public String storeAddress;
    public String lat;
    public String lng;
    public String laptopSize;
    public String postCode;

    public MatDetailModel() {
    }
}
