/*
 * Stand-in for the SYF wap-pay SDK's string helper, which no registry here serves.
 */
package com.melvetec.wappay.utils;

public class StringUtils {

    /** null-safe: "" for null. */
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}
