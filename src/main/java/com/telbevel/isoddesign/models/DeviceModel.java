/*
 * Holds a device's int id plus its name, tag, brand name and image strings.
 */
package com.telbevel.isoddesign.models;

public class DeviceModel {

    public int id;
    public String name,tag,brandName,image;

}
