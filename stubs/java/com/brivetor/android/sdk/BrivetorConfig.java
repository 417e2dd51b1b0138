/*
 * Stand-in for the card-payment SDK's static config (com.brivetor.android.sdk), which no registry here serves: only
 * the members the project calls; it keeps the values.
 */
package com.brivetor.android.sdk;

public class BrivetorConfig {

    private static String pm;
    private static String disabledPm;
    private static String defaultCountry;
    private static String language;

    public static void setPM(String pmId) {
        pm = pmId;
    }

    public static void disablePM(String pmIds) {
        disabledPm = pmIds;
    }

    public static void setDefaultCountry(String country) {
        defaultCountry = country;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }
}
