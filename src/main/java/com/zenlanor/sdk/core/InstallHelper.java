package com.zenlanor.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlanor.framework.utils.PackageUtil;
import com.zenlanor.sdk.resource.FileUtils;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.ToastUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * 安装辅助类
 */
@SuppressLint("HandlerLeak")
public class InstallHelper {
    private final int installWhat = 32;
    private static InstallHelper instance;
    private InstallListener listener;
    private static PackageManager packageManager;
    private static Context appContext;
    private static Set<String> pendingPackages;
    private static Hashtable<String, String> installedPaths;
    private static HandlerThread installThread;
    private static InstallHandler installHandler;

    private InstallHelper() {
    }

    public static InstallHelper getInstance() {
        if (null == instance) {
            instance = new InstallHelper();
        }
        return instance;
    }

    /**
     * 初始化
     * 
     * @param context
     */
    public void init(Context context) {
        appContext = context;
        packageManager = appContext.getPackageManager();
        pendingPackages = Collections.synchronizedSet(new HashSet<String>());
        installedPaths = new Hashtable<String, String>();

        // start a new Thread so installHandler messages do not
        // block main thread
        installThread = new HandlerThread("InstallHelper " + getClass().getSimpleName());
        installThread.start();
        installHandler = new InstallHandler(installThread.getLooper());
    }

    public void setListener(InstallListener listener) {
        this.listener = listener;
    }

    public interface InstallListener {
        public void onInstallBegin(String path, String packageName, int versionCode);

        public void onInstallFallback(String path, String packageName, int versionCode);

        public void onInstallSucceeded(String path, String packageName, int versionCode);

        public void onInstallFailed(String path, String packageName, int versionCode, int resultCode);
    }

    final class InstallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case installWhat:
                final Bundle bundle = msg.getData();
                final String path = bundle.getString("filePath");
                final String packageName = bundle.getString("packageName");
                final int versionCode = bundle.getInt("versionCode");
                doInstall(path, packageName == null ? "" : packageName, versionCode);
                break;
            }
        }

        /**
         * Creates a new InstallHandler instance by using the passed-in Looper
         * for event scheduling (blocking/queing messages).
         * 
         * @param looper
         */
        InstallHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * 安装接口
     * 
     * @param path
     *            安装文件路径
     */
    public void install(String path) {
        if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
            ToastUtils.show(ResourceLookup.Str.cyFilePathError);
            return;
        }
        queueInstall(path);
    }

    public void queueInstall(String path) {
        if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
            return;
        }

        final PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);

        if (packageInfo == null) {
            ToastUtils.show(ResourceLookup.Str.cyApkIsBroken);
            return;
        }

        // Determine if this app is already being installed, if so, just return
        final String thePackageName = packageInfo.packageName;
        final int theVersionCode = packageInfo.versionCode;
        final boolean installPending = isPending(thePackageName);

        if (installPending) {
            ToastUtils.show(ResourceLookup.Str.cyInstallingAndWait);
            return;
        }

        pendingPackages.add(thePackageName);
        final Message msg = installHandler.obtainMessage();
        msg.what = installWhat;
        final Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        bundle.putString("packageName", thePackageName);
        bundle.putInt("versionCode", theVersionCode);
        msg.setData(bundle);
        installHandler.sendMessage(msg);
    }

    public boolean isPending(String packageName) {
        return pendingPackages.contains(packageName);
    }

    public static Intent buildResultIntent(String action, int result, String packageName, int versionCode, String path) {
        final Intent intent = new Intent(action);
        intent.putExtra("state", result);
        intent.putExtra("packageName", packageName);
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("filePath", path);
        return intent;
    }

    private void doInstall(final String path, final String packageName, final int versionCode) {
        final Context context = SdkCore.getAppContext();
        boolean isAppSelf = false;
        // silent install is switched off
        boolean canSilent = false;

        if (context.getPackageName().equals(packageName)) {
            isAppSelf = true;
        }
        if (isAppSelf || !canSilent) {
            PackageUtil.installNormal(appContext, path);
            pendingPackages.remove(packageName);
            installedPaths.put(packageName, path);

            if (null != listener) {
                listener.onInstallFallback(path, packageName, versionCode);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onInstallBegin(path, packageName, versionCode);
                    }

                    final int result = PackageUtil.installSilent(appContext, path);
                    pendingPackages.remove(packageName);

                    if (result != 0) {
                        if (null != listener) {
                            if (result == 1) {
                                listener.onInstallSucceeded(path, packageName, versionCode);
                            } else {
                                listener.onInstallFailed(path, packageName, versionCode, result);
                            }
                        }

                    } else {
                        PackageUtil.installNormal(appContext, path);
                        installedPaths.put(packageName, path);

                        if (null != listener) {
                            listener.onInstallFallback(path, packageName, versionCode);
                        }
                    }

                }
            }).start();
        }
    }

}
