package com.zenlanor.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class PackageUtil {

    /**
     * 调起系统安装界面
     */
    public static boolean installNormal(Context context, String filePath) {
        File file = new File(filePath);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 用pm命令静默安装
     *
     * @return 1 成功；安装失败时返回PackageManager的INSTALL_FAILED_*值（-2 安装包损坏，-4 空间不足，-7 签名不一致，
     *         -12 系统版本过低）；无法静默安装或其它原因返回0
     */
    public static int installSilent(Context context, String filePath) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[] {
                    "pm", "install", "-r", filePath
            });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = in.readLine()) != null) {
                output.append(line);
            }
            while ((line = err.readLine()) != null) {
                output.append(line);
            }
            process.waitFor();
            in.close();
            err.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        String result = output.toString();
        if (result.contains("Success")) {
            return 1;
        } else if (result.contains("INSTALL_FAILED_INVALID_APK")) {
            return -2;
        } else if (result.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
            return -4;
        } else if (result.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")) {
            return -7;
        } else if (result.contains("INSTALL_FAILED_OLDER_SDK")) {
            return -12;
        }
        return 0;
    }
}
