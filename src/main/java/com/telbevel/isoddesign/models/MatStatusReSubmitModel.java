/*
 * Holds a mat id, a reason and a resubmit value, all as strings.
 */
package com.telbevel.isoddesign.models;

public class MatStatusReSubmitModel {

    public String matID;
    public String reason;
    public String reSubmit;

    public MatStatusReSubmitModel() {
    }
}
