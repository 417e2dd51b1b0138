package com.zenlanor.framework.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {

    /**
     * 是否挂载了SD卡
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡剩余空间是否不少于size字节
     */
    public static boolean hasEnoughSpace(long size) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return stat.getAvailableBytes() >= size;
        } catch (Exception e) {
            return false;
        }
    }
}
