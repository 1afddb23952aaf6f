/*
 * Holds the summary fields of one requested design as a list entry, without the message or images.
 */
package com.telbevel.isoddesign.models;

public class RequestedDesignsListModel {
    public int id;
    public String model;
    public String brand;
    public String design;
    public String updatedOn;
    public String status;
    public String statusText;

    public RequestedDesignsListModel() {
    }
}
