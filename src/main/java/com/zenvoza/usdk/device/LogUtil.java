/*
 * Gates debug logging on a runtime switch set with setDebug or a flag file named debug in the SDK
 * config directory, and reads a second flag file named speedhack the same way.
 */
package com.zenvoza.usdk.device;

import android.util.Log;

import com.zenvoza.usdk.core.SdkDirectories;

public class LogUtil {

    private static boolean debugEnabled = false;

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void logDebug(String message) {
        // When the switch is off, the flag file is read again on every call, so creating or
        // removing it takes effect without a restart.
        if (debugEnabled || isDebugConfig()) {
            Log.d("cgxsdk", message);
        }
    }
    
    public static void logWithTag(String tag, String message){
    	if (debugEnabled || isDebugConfig()){
    		Log.d(tag, message);
    	}
    }

    private static boolean isDebugConfig() {
        // Any exception from reading the flag, such as a missing file, is swallowed and leaves the
        // result false.
        boolean flag = false;
        try {
            flag = FileUtils.readFlag(SdkDirectories.configDir + "debug");
        } catch (Exception ex) {
            // ignore
        }
        return flag;
    }

    public static boolean isSpeedHackConfig() {
        boolean flag = false;
        try {
            flag = FileUtils.readFlag(SdkDirectories.configDir + "speedhack");
        } catch (Exception ex) {
            // ignore
        }
        return flag;
    }
}
