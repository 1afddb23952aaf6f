package com.ashish.countrypicker;

/**
 * Stand-in for the country picker library's country (no registry serves it): ISO code, display
 * name and calling code in the "+NN" form.
 */
public class Country {

    private final String code;
    private final String name;
    private final String dialCode;

    Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
