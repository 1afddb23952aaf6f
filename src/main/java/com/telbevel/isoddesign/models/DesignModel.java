/*
 * Holds a design's id, name and verified flag.
 */
package com.telbevel.isoddesign.models;

public class DesignModel {

    public String name,id;
    public int verified;

    public DesignModel(String id,String name, int verified) {
        this.id = id;
        this.name = name;
        this.verified = verified;
    }

    /**
     * Only the value 1 counts as verified; 0 or any other int returns false.
     */
    public boolean isVerified(){
        return verified==1;
    }
}
