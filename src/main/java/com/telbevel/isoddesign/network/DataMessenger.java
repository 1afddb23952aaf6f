/*
 * Holds mutable static values for the whole process that any code can read or write: selected
 * address, device, design, requested lists, product info, barcode, guide URL and two flags. Every
 * field starts null or false except guidePDFURL, which starts as an empty string, and nothing in
 * this class resets them.
 */
package com.telbevel.isoddesign.network;

import android.location.Address;

import com.telbevel.isoddesign.models.DesignModel;
import com.telbevel.isoddesign.models.DeviceModel;
import com.telbevel.isoddesign.models.ProductInfoModel;
import com.telbevel.isoddesign.models.RequestedDesignsListModel;
import com.telbevel.isoddesign.models.RequestedDevicesListModel;

public class DataMessenger {

    public static Address selectedAddress;
    public static DeviceModel selectedDevice;
    public static DesignModel selectedDesign;
    public static RequestedDesignsListModel selectedRequestedDesign;
    public static RequestedDevicesListModel selectedRequestedDevicesListModel;
    public static ProductInfoModel productInfo;
    public static String barcode;
    public static String guidePDFURL = "";
    public static boolean isLogin;
    public static boolean isRequestedDevicesRegistered;
}
