/*
 * Wraps the download library for app APKs. buildParams maps an AppInfo onto a ParamsWrapper whose
 * target path is under CachePaths.apkDir. startDownloadTask checks the network, the SD card and
 * free space before handing the download to DownloadCenter; if a check fails it shows a toast and
 * starts nothing. The class also builds the state-change broadcast intent and reports whether a
 * download for a given key has finished with its file still on disk.
 */
package com.zenlanor.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlanor.download.DownloadCenter;
import com.zenlanor.download.DownloadFile;
import com.zenlanor.download.IProgressListener;
import com.zenlanor.download.manager.ParamsWrapper;
import com.zenlanor.framework.utils.SDCardUtil;
import com.zenlanor.sdk.pay.AppInfo;
import com.zenlanor.sdk.resource.FileUtils;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.ResourceLookup.Str;
import com.zenlanor.sdk.resource.ToastUtils;

import java.util.ArrayList;

public class DownloadHelper {

    /**
     * Builds the broadcast for a download change; key matches the value given to
     * ParamsWrapper.setKey, and notifyType and state are copied unchanged.
     */
    public static Intent buildStateIntent(String key, int notifyType, int state) {
        Intent intent = new Intent("com.zenlanor.sdk.action_download_state_changed");
        intent.putExtra("key", key);
        intent.putExtra("notifyType", notifyType);
        intent.putExtra("state", state);
        return intent;
    }

    public static void startDownload(AppInfo app, IProgressListener listener) {
        ParamsWrapper pw = buildParams(app);
        startDownloadTask(pw, listener);
    }

    public static void startDownloadTask(ParamsWrapper paramsWrapper, IProgressListener listener) {
        Context context = SdkCore.getAppContext();
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.show(Str.cyCheckYourNetwork);
        } else if (!SDCardUtil.hasSDCard()) {
            ToastUtils.show(Str.cySdcardNotMount);
        } else {
            // The space check adds the sizes of all files still downloading to the new file, plus
            // 10485760 bytes (10 MiB) of headroom. For example, a 50 MiB file while 20 MiB is in
            // progress needs 80 MiB free.
            long totalFileSize = paramsWrapper.getFileSize() + getDownloadingFileSize();
            if (!SDCardUtil.hasEnoughSpace(10485760L + totalFileSize)) {
                ToastUtils.show(Str.cySdcardNotEnoughSpace);
            } else {
                DownloadCenter.startDownload(paramsWrapper, listener);
            }
        }
    }

    /**
     * Sums getFileSize over DownloadCenter's current list; a null or empty list gives 0.
     */
    private static long getDownloadingFileSize() {
        long downloadingFileSize = 0;
        ArrayList<DownloadFile> downloadingFiles = DownloadCenter.getDownloadingFiles();
        if (downloadingFiles != null && downloadingFiles.size() > 0) {
            for (DownloadFile file : downloadingFiles) {
                downloadingFileSize += file.getFileSize();
            }
        }
        return downloadingFileSize;
    }

    /**
     * The key suffix keeps apps with the same sanitized name apart, e.g. name "A/B" with key "k1"
     * gives apkDir + "AB-k1.apk".
     */
    public static String getApkPath(final AppInfo app) {
        return CachePaths.apkDir + sanitizeFileName(app.getAppName()) + "-"
                + app.getKey() + ".apk";
    }

    /**
     * Unlike getApkPath, this name has no key suffix and no directory.
     */
    public static String getApkFileName(final AppInfo app) {
        return sanitizeFileName(app.getAppName()) + ".apk";
    }

    /**
     * Removes the characters \ / * ? : " < > | from the name. Null or empty input returns "", so a
     * nameless app gets a path such as apkDir + "-k1.apk".
     */
    public static String sanitizeFileName(final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return fileName.replace("\\", "").replace("/", "").replace("*", "")
                .replace("?", "").replace(":", "").replace("\"", "")
                .replace("<", "").replace(">", "").replace("|", "");
    }

    public static ParamsWrapper buildParams(AppInfo app) {
        String key = app.getKey();
        String resUrl = app.getResUrl();
        String filePath = getApkPath(app);
        String fileName = getApkFileName(app);
        long fileSize = app.getFileSize();
        // Every APK download built here uses class id 1. ext1 to ext6 carry the app id, name,
        // package, version code, version name and icon URL in that order, and code reading those
        // fields depends on this mapping.
        int classId = 1;
        String appId = String.valueOf(app.getAppId());
        String appName = app.getAppName();
        String packageName = app.getPackageName();
        String versionCode = String.valueOf(app.getVersionCode());
        String versionName = app.getVersionName();
        String iconUrl = app.getIconUrl();
        ParamsWrapper pw = new ParamsWrapper();
        pw.setKey(key);
        pw.setResUrl(resUrl);
        pw.setFilePath(filePath);
        pw.setFileName(fileName);
        pw.setFileSize(fileSize);
        pw.setClassId(classId);
        pw.setExt1(appId);
        pw.setExt2(appName);
        pw.setExt3(packageName);
        pw.setExt4(versionCode);
        pw.setExt5(versionName);
        pw.setExt6(iconUrl);
        return pw;
    }

    public static boolean isDownloadComplete(String key) {
        if (!TextUtils.isEmpty(key)) {
            DownloadFile file = DownloadCenter.getDownloadFile(key);
            if (file != null) {
                // Only state 5 counts, and only if the file at the recorded path still exists. A
                // record whose APK was removed, for example by InstallStateBroadcaster after a
                // successful install, returns false.
                if (file.getState() == 5) {
                    return FileUtils.exists(file.getFilePath());
                }
            }
        }
        return false;
    }

}
