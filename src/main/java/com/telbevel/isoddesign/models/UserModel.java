/*
 * Holds a user's contact details and works out the country name from the calling code.
 */
package com.telbevel.isoddesign.models;

import android.util.Log;

import com.ashish.countrypicker.Country;
import com.ashish.countrypicker.CountryPicker;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.application.ZaggApplication;

public class UserModel {

    public String email;
    public String nickName;
    public String mobile;
    public String callingCode;
    public String storeID;

    public UserModel (){

    }

    public String getCallingCode() {
        // A null or empty calling code falls back to the default_calling_code string resource, so
        // this never returns null.
        return callingCode == null || callingCode.isEmpty()?ZaggApplication.getAppContext().getString(R.string.default_calling_code):callingCode;
    }

    public String getCountryName() {
        Log.d("compare", "getCountryName: 1");
        CountryPicker picker = new CountryPicker.Builder().build();
        // Looks up the country by dial code through CountryPicker. An unknown code gives an empty
        // name rather than null.
        Country country = picker.getCountryByDialCode(getCallingCode());
        return country != null ? country.getName() : "";
    }
}
