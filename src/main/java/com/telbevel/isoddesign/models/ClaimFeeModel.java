/*
 * A plain holder of two fee values, both kept as strings.
 */
package com.telbevel.isoddesign.models;

public class ClaimFeeModel {

    public String paymentFee;
    public String claimHoldingFee;

    public ClaimFeeModel() {
    }

}
