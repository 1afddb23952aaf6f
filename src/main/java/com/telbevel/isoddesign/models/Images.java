/*
 * Holds one image's id, path, status and reason.
 */
package com.telbevel.isoddesign.models;

public class Images {

    public String status,imageID,imagePath,reason;

    /**
     * Every new image starts with status "1" and an empty reason.
     */
    public Images(String imageID, String imagePath) {
        this.status = "1";
        this.reason = "";
        this.imageID = imageID;
        this.imagePath = imagePath;
    }
}
