/*
 * Holds a product's id, warranty number, barcode, creation time, name, device name and device
 * type, all as strings.
 */
package com.telbevel.isoddesign.models;

public class ProductInfoModel {
    public String productID;
    public String warrantyNumber;
    public String barcode;
    public String created_at;
    public String productName;
    public String deviceName;
    public String deviceType;

    public ProductInfoModel() {
    }

}
