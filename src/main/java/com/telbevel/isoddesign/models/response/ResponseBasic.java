/*
 * Status and message strings shared by the response models that extend it.
 */
package com.telbevel.isoddesign.models.response;

public class ResponseBasic {
    public String status;
    public String message;
}
