/*
 * Holds a title and a list of phone number strings.
 */
package com.telbevel.isoddesign.models;

import java.util.ArrayList;

public class CustomerSupportModel {
    public String title;
    public ArrayList<String> phoneNo;

    public CustomerSupportModel() {
    }
}
