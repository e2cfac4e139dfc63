/*
 * Holds one country's code, name and phone code. It has only getters, so the values come from
 * parsing rather than construction.
 */
package com.valterel.views;

/**
 * One entry of R.string.COUNTRY_CODE_JSON.
 */
public class CountryCode {

    private String countryCode;
    private String countryName;
    private String phoneCode;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
