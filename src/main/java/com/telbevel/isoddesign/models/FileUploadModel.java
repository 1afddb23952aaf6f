/*
 * Holds an uploaded file's name and status, both as strings.
 */
package com.telbevel.isoddesign.models;

public class FileUploadModel {

    public String fileName,status;

    public FileUploadModel() {
    }
}
