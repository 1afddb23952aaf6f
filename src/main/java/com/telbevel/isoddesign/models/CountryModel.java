/*
 * Holds one country's name, area code and code as strings, plus an int flagIcon. The constructor
 * sets all four, but the fields stay public and can be changed.
 */
package com.telbevel.isoddesign.models;

public class CountryModel {

    public String countryName;
    public String countryAreaCode;
    public String countryCode;
    public int flagIcon;

    public CountryModel(String countryName, String countryAreaCode, String countryCode,int flagIcon) {
        this.countryName = countryName;
        this.countryAreaCode = countryAreaCode;
        this.countryCode = countryCode;
        this.flagIcon = flagIcon;
    }
}
