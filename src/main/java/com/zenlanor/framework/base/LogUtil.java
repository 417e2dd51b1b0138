package com.zenlanor.framework.base;

import android.util.Log;

/**
 * 调试日志，只有打开调试开关后才输出
 */
public class LogUtil {

    private static boolean debugEnabled = false;

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }
}
