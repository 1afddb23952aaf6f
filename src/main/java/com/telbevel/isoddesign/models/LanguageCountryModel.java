package com.telbevel.isoddesign.models;

/**
 * One row of the language picker: the name shown, the locale code saved when it is chosen, and
 * the drawable id of its flag.
 */
public class LanguageCountryModel {

    private final String language;
    private final String locale;
    private final int icon;

    public LanguageCountryModel(String language, String locale, int icon) {
        this.language = language;
        this.locale = locale;
        this.icon = icon;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocale() {
        return locale;
    }

    public int getIcon() {
        return icon;
    }
}
