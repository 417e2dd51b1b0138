/*
 * Turns install callbacks into broadcasts with one action, built by
 * InstallHelper.buildResultIntent, where the second argument marks the stage: 1 begin, 2 success,
 * 3 failure, 4 fallback. On success it deletes the package file before broadcasting. On failure it
 * also shows a toast chosen from the failure code.
 */
package com.zenlanor.sdk.core;

import android.content.Context;
import android.content.Intent;

import com.zenlanor.sdk.resource.FileUtils;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.ToastUtils;

public class InstallStateBroadcaster implements InstallHelper.InstallListener {

    /**
     * Used for every sendBroadcast and for resolving the toast strings.
     */
    private Context context;

    public InstallStateBroadcaster(Context context) {
        this.context = context;
    }

    @Override
    public void onInstallBegin(String filePath, String packageName, int versionCode) {
        Intent intent = InstallHelper.buildResultIntent(
                "com.zenlanor.sdk.action_install_state_changed", 1,
                packageName, versionCode, filePath);
        context.sendBroadcast(intent);
    }

    @Override
    public void onInstallSucceeded(String filePath, String packageName,
            int versionCode) {
        // 安装成功，删除包
        FileUtils.deleteFile(filePath);
        // 广播通知
        Intent intent = InstallHelper.buildResultIntent(
                "com.zenlanor.sdk.action_install_state_changed", 2,
                packageName, versionCode, filePath);
        // Sent after the package file is deleted, so receivers get a filePath that no longer
        // exists on disk.
        context.sendBroadcast(intent);
    }

    @Override
    public void onInstallFailed(String filePath, String packageName, int versionCode, int faileType) {
        // 广播通知
        Intent intent = InstallHelper.buildResultIntent(
                "com.zenlanor.sdk.action_install_state_changed", 3,
                packageName, versionCode, filePath);
        context.sendBroadcast(intent);
        // 显示sdk内部的安装失败提示
        String errorStr = null;
        // Each of the codes -12, -7, -4 and -2 gets its own message; any other value, including 0,
        // gets the generic try-again text.
        switch (faileType) {
        case -12:
            errorStr = context.getString(Str.cySdkVersionTooLow);
            break;
        case -7:
            errorStr = context.getString(Str.cySignIsDifferent);
            break;
        case -4:
            errorStr = context.getString(Str.cyInstallSpaceNotEnough);
            break;
        case -2:
            errorStr = context.getString(Str.cyApkIsBroken);
            break;
        default:
            errorStr = context.getString(Str.cyInstallFailedAndTryAgain);
            break;
        }
        // The toast follows the broadcast, so it is shown whether or not any receiver handles the
        // failure.
        ToastUtils.show(errorStr);
    }

    @Override
    public void onInstallFallback(String filePath, String packageName, int versionCode) {
        // Fallback only broadcasts; unlike success it keeps the file, and unlike failure it shows
        // no toast.
        Intent intent = InstallHelper.buildResultIntent(
                "com.zenlanor.sdk.action_install_state_changed", 4,
                packageName, versionCode, filePath);
        context.sendBroadcast(intent);
    }

}
