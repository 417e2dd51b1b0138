/*
 * Builds a fixed tree of directory paths under the external storage root as static constants,
 * resolved once when the class is first loaded. createDirectories makes each folder that is
 * missing, but only while external storage is mounted. resetDirectories deletes both root trees
 * and then rebuilds them through createDirectories.
 */
package com.zenlanor.sdk.core;

import android.os.Environment;

import com.zenlanor.sdk.resource.FileUtils;

public class CachePaths {

    /**
     * Every other path is built from this by string concatenation, so it is read once at class
     * load. Each directory constant ends in a slash, so a file name can be appended directly.
     */
    public static final String externalDir = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final String cyouDir = externalDir + "/CYou/";

    public static final String apkDir = cyouDir + "Apk/";

    public static final String imageDir = cyouDir + ".image/";

    public static final String logDir = cyouDir + "Log/";

    /**
     * 日志文件
     */
    public static final String logFile = logDir + "log.txt";

    /**
     * 公共目录
     */
    public static final String commonDir = cyouDir + "common/";

    /**
     * UD文件
     */
    public static final String udDir = commonDir + "ud/";

    /**
     * common/config
     */
    public static final String configDir = commonDir + "config/";

    /**
     * 新目录 用于存储图片
     */
    public static final String imageCacheDir = commonDir + ".image/";

    public static final String paypalCertDir = commonDir + ".paypalcertificate/";

    /**
     * 新的公共目录
     */
    public static final String androidDir = externalDir + "/Android/CYou/";

    /**
     * 新的公有/config
     */
    public static final String commonConfigDir = androidDir + "common/config/";

    /**
     * 新的公有/ud
     */
    public static final String commonUdDir = androidDir + "common/ud/";

    /**
     * 创建目录
     */
    public static void createDirectories() {
        boolean isSDCardAvailable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        // When storage is not mounted the method does nothing and reports nothing, so callers
        // cannot tell whether the folders exist.
        if (isSDCardAvailable) {
            // Where both a parent and its child appear, the parent is listed first, e.g. cyouDir
            // before apkDir and commonDir before udDir.
            createFolder(cyouDir);
            createFolder(apkDir);
            createFolder(imageDir);
            createFolder(logDir);
            createFolder(commonDir);
            createFolder(udDir);
            createFolder(configDir);
            createFolder(imageCacheDir);
            createFolder(paypalCertDir);

            // 新的公有目录
            createFolder(androidDir);
            // 新的公有(common)/config
            createFolder(commonConfigDir);
            // 新的公有(common)/ud
            createFolder(commonUdDir);

        }
    }

    /**
     * Paths that already exist are skipped, so calling createDirectories repeatedly does no harm.
     */
    private static void createFolder(String path) {
        if (!FileUtils.exists(path)) {
            FileUtils.createDirectory(path, false);
        }
    }

    public static void resetDirectories() {
        boolean isSDCardAvailable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (isSDCardAvailable) {
            // Both roots are removed with everything beneath them, including downloaded APKs, logs
            // and config folders, before the empty tree is recreated.
            FileUtils.deleteFile(cyouDir);
            FileUtils.deleteFile(androidDir);
            createDirectories();
        }
    }

}
