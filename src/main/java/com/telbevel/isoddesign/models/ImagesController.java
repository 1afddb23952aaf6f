/*
 * Pairs an image with two click flags, both false until set.
 */
package com.telbevel.isoddesign.models;

public class ImagesController {

    public Images image;
    public boolean sampleBtnClick = false;
    public boolean addImageBtnClick = false;

}
