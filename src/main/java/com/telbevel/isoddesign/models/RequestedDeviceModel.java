/*
 * Holds one requested device's model, brand, type, message, id and attached images.
 */
package com.telbevel.isoddesign.models;

import java.util.ArrayList;

public class RequestedDeviceModel {

    public String model;
    public String brand;
    public String deviceType;
    public String message ;
//    array images
    public ArrayList<Images> images ;
    public String id ;


}
