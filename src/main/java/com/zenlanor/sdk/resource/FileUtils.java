package com.zenlanor.sdk.resource;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 创建目录(包括上级目录)
     *
     * @param deleteOld 已存在时是否先删除
     */
    public static boolean createDirectory(String path, boolean deleteOld) {
        File dir = new File(path);
        if (deleteOld && dir.exists()) {
            deleteFile(path);
        }
        return dir.mkdirs();
    }

    /**
     * 删除文件，是目录时删除整个目录
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
