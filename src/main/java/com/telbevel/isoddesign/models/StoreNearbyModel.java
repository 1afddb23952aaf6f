/*
 * Holds a nearby store's name, id, address, coordinates and distance, all as strings.
 */
package com.telbevel.isoddesign.models;

public class StoreNearbyModel {

    public String storeName;
    public String created_at;
    public String id;
    public String address;
    public String latitude;
    public String longitude;
    public String distance;

    /**
     * Only the name is set here; every other field starts as null.
     */
    public StoreNearbyModel(String title) {
        this.storeName = title;
    }
}
