package com.zenvoza.usdk.device;

import android.content.Context;

public class DeviceUtils {

    /**
     * 是否为测试模式：配置目录下有speedhack标志文件
     */
    public static boolean isTestMode(Context context) {
        return LogUtil.isSpeedHackConfig();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
