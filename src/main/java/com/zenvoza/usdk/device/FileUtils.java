package com.zenvoza.usdk.device;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 创建目录(含不存在的上级目录)
     * 
     * @param noMedia 是否在目录中放.nomedia文件，使媒体库不扫描
     */
    public static boolean createDirectory(String path, boolean noMedia) {
        File dir = new File(path);
        boolean created = dir.mkdirs();
        if (created && noMedia) {
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return created;
    }

    // 标志文件存在即为开启
    public static boolean readFlag(String path) {
        return exists(path);
    }
}
