/*
 * Stand-in for the SYF wap-pay SDK's resource helper, which no registry here serves: resources by name.
 */
package com.melvetec.wappay.utils;

import android.content.Context;

public class ResUtils {

    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
