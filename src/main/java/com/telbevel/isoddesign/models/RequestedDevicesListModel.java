/*
 * Holds one requested device's summary fields for a list entry.
 */
package com.telbevel.isoddesign.models;

public class RequestedDevicesListModel {

    public String model;
    public String brand;
    public String deviceType;
    public String updatedOn;
    public String status;
    public String id;
    public String statusCode;


    /**
     * Sets only the type, brand, update time and status. Model, id and statusCode stay null until
     * assigned.
     */
    public RequestedDevicesListModel(String deviceType,String brand,String updatedOn,String status){
        this.deviceType = deviceType;
        this.brand = brand;
        this.updatedOn = updatedOn;
        this.status = status;
    }
}
