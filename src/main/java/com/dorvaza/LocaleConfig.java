/*
 * Caches the country code in a static field that is backed by the default shared preferences.
 * getCountry loads the value once and seeds the store from the device locale when nothing is
 * saved. setCountry updates both the store and the cache.
 */
package com.dorvaza;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class LocaleConfig {
    private static String country;
    private static String countryKey = "locale_country";

    public static String getCountry(Context context){
        if(country == null){
            Shared shared = new Shared(context);
            country = shared.getString(countryKey);
            // A null read means the key was never written; a default locale such as en_US then
            // stores and returns "us".
            if(country == null) {
                country = Locale.getDefault().getCountry().toLowerCase();
                shared.newEntry(countryKey, country);
            }
        }
        Log.d(countryKey, "getCountry: " + country);
        return country;
    }

    public static void setCountry(Context context, String strCountryISOCode){
        new Shared(context).newEntry(countryKey, strCountryISOCode);
        country = strCountryISOCode;
    }
}
