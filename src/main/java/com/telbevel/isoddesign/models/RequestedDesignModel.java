/*
 * Holds one requested design's full details, including its status text and attached images.
 */
package com.telbevel.isoddesign.models;

import java.util.ArrayList;

public class RequestedDesignModel {

    /**
     * Unlike the other fields this one is package-private, so only code in the same package can
     * read it directly.
     */
    int id;
    public String model;
    public String brand;
    public String design;
    public String message;
    public String updatedOn;
    public String status;
    public String statusText;
    public ArrayList<Images> images;

    public RequestedDesignModel() {
    }
}
