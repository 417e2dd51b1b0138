/*
 * Stand-in for the card-payment SDK's array helper (com.brivetor.android.sdk.util), which no registry here serves:
 * only the member the bundled util.DeviceUtils calls.
 */
package com.brivetor.android.sdk.util;

public class ArrayUtils {

    /** true for a null or empty array, or one holding a null or empty string. */
    public static boolean isNullOrEmpty(String[] values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
