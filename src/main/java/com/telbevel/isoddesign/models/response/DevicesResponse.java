/*
 * Response payload pairing an image path string with a list of device models.
 */
package com.telbevel.isoddesign.models.response;

import com.telbevel.isoddesign.models.DeviceModel;

import java.util.ArrayList;

public class DevicesResponse {

    public String modelImagePath;
    public ArrayList<DeviceModel> models;
}
