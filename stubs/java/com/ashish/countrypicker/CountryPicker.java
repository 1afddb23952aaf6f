/*
 * Builds the country list once per picker and keeps it sorted by display name. The same list gives
 * the dialog's labels, name followed by the code in brackets, and turns a tapped row's index back
 * into the Country handed to the listener.
 */
package com.ashish.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the country picker library (no registry serves it). The countries are those
 * java.util.Locale knows, named in the default locale, with calling codes from libphonenumber.
 * showDialog lists them and hands the chosen one to the listener.
 */
public class CountryPicker {

    public interface OnCountryPickerListener {
        void onSelectCountry(Country country);
    }

    private final Context context;
    private final OnCountryPickerListener listener;
    private final List<Country> countries = new ArrayList<>();

    private CountryPicker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        for (String code : Locale.getISOCountries()) {
            if (phoneNumberUtil.getSupportedRegions().contains(code))
                countries.add(new Country(code, new Locale("", code).getDisplayCountry(), "+" + phoneNumberUtil.getCountryCodeForRegion(code)));
        }
        Collections.sort(countries, (a, b) -> a.getName().compareTo(b.getName()));
    }

    /**
     * The country for a "+NN" code; where several share it, the one libphonenumber names as its
     * main country. Null when no country has it.
     */
    public Country getCountryByDialCode(String dialCode) {
        int callingCode;
        try {
            callingCode = Integer.parseInt(dialCode.replace("+", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(callingCode);
        for (Country country : countries) {
            if (country.getCode().equals(region))
                return country;
        }
        return null;
    }

    public void showDialog(FragmentManager fragmentManager) {
        CountryDialog dialog = new CountryDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, "CountryPicker");
    }

    public static class CountryDialog extends DialogFragment {
        CountryPicker picker;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] labels = new String[picker.countries.size()];
            for (int i = 0; i < labels.length; i++) {
                Country country = picker.countries.get(i);
                labels[i] = country.getName() + " (" + country.getDialCode() + ")";
            }
            return new AlertDialog.Builder(picker.context != null ? picker.context : requireContext())
                    .setItems(labels, (dialog, which) -> {
                        if (picker.listener != null)
                            picker.listener.onSelectCountry(picker.countries.get(which));
                    })
                    .create();
        }
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
