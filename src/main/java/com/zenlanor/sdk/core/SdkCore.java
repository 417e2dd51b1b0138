package com.zenlanor.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenlanor.download.DownloadManager;
import com.zenlanor.download.DownloadService;
import com.zenlanor.download.IProgressListener;
import com.zenlanor.framework.base.LogUtil;
import com.zenlanor.sdk.activity.PayActivity;
import com.zenlanor.sdk.api.AbsSDKConfig;
import com.zenlanor.sdk.api.ISDKEventHandler;
import com.zenlanor.sdk.api.PayInfo;
import com.zenlanor.sdk.request.ConfigRequest;
import com.zenlanor.sdk.resource.PayFailReporter;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

import java.lang.ref.WeakReference;

/**
 * sdk内部使用的核心参数及服务组件
 */
public class SdkCore {
    public static boolean loginInProgress;

    public static String idCardNumber;

    public static String realName;

    private static Context appContext;

    private static boolean initialized;

    private static AbsSDKConfig sdkConfig;

    private static PayInfo payInfo;

    private static int sdkVersionCode;

    private static String sdkVersionName;

    private static ISDKEventHandler eventHandler;

    public static void init(Context context, AbsSDKConfig config, int versionCode,
            String versionName, ISDKEventHandler sdkEventHandler) {
        if (context == null) {
            throw new RuntimeException("context can't be null.");
        }

        if (config == null) {
            throw new RuntimeException("sdkConfig can't be null.");
        }

        if (sdkEventHandler == null) {
            throw new RuntimeException("eventHandler can't be null.");
        }

        ResourceLookup.setContext(context);

        if (SdkUtils.isDebugConfigPresent()) {
            LogUtil.setDebug(true);
        }

        appContext = context.getApplicationContext();
        sdkConfig = config;
        sdkVersionCode = versionCode;
        sdkVersionName = versionName;
        eventHandler = sdkEventHandler;

        initialized = validateConfig();

        if (!initialized) {
            throw new RuntimeException("sdk初始化失败.");
        }

        long channelId = SdkUtils.readChannelId(appContext);
        sdkConfig.setChannelId(channelId);

        String region = SdkUtils.readRegion(appContext);
        sdkConfig.setRegion(region);

        CachePaths.createDirectories();

        // 初始化下载管理器
        installListener = new InstallStateBroadcaster(appContext);
        progressListener = new DownloadProgressNotifier(appContext);
        downloadHandle = DownloadManager.bindToService(appContext, downloadCallback);

        InstallHelper.getInstance().init(appContext);
        InstallHelper.getInstance().setListener(installListener);

        checkRemoteConfig();

        PayFailReporter.start();

    }

    private static void checkRemoteConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigRequest configRequest = new ConfigRequest();
                ConfigRequest.ConfigResult resp = configRequest.execute();
                if (resp != null && resp.isSuccess()) {
                    SdkUtils.saveConfigToCore(resp);
                }
            }
        }).start();
    }

    private static boolean validateConfig() {
        boolean success = false;

        if (getAppContext() == null) {
            Log.e("CYouSDK", "context不能为空");
        } else if (getAppId() == 0) {
            Log.e("CYouSDK", "配置信息appid不能为空或0");
        } else if (TextUtils.isEmpty(getAppKey())) {
            Log.e("CYouSDK", "配置信息appkey不能为空或填写错误");
        } else {
            success = true;
        }

        return success;
    }

    public static void setAppContext(Context appContext) {
        SdkCore.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AbsSDKConfig getSdkConfig() {
        return sdkConfig;
    }

    public static int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public static String getSdkVersionName() {
        return sdkVersionName;
    }

    public static ISDKEventHandler getEventHandler() {
        return eventHandler;
    }

    public static long getAppId() {
        return sdkConfig != null ? sdkConfig.getAppId() : 0;
    }

    public static String getAppKey() {
        return sdkConfig != null ? sdkConfig.getAppKey() : null;
    }

    public static long getChannelId() {
        return sdkConfig != null ? sdkConfig.getChannelId() : 0;
    }

    public static String getRegion() {
        return sdkConfig != null ? sdkConfig.getRegion() : "0";
    }

    public static String getBrand() {
        return sdkConfig != null ? sdkConfig.getBrand() : "0";
    }

    public static int getOrientation() {
        return sdkConfig != null ? sdkConfig.getOrientation() : 0;
    }

    /**
     * 返回平台,固定为1
     */
    public static int getPlatform() {
        return 1;
    }

    public static boolean isFullScreen() {
        return sdkConfig != null ? sdkConfig.isFullScreen() : true;
    }

    public static int getSdkType() {
        return sdkConfig != null ? sdkConfig.getSdkType() : 0;
    }

    public static void setPayInfo(PayInfo payInfo) {
        SdkCore.payInfo = payInfo;
    }

    public static PayInfo getPayInfo() {
        return payInfo;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 完整退出进程
     * 
     * @param needKill
     *            是否要真正退出进程
     */
    public static void exitProcess(boolean needKill) {
        if (needKill) {
            try {
                DownloadManager.release();

                if (downloadHandle != null) {
                    DownloadManager.unbindFromService(downloadHandle);
                }

                if (appContext != null) {
                    appContext.stopService(new Intent(appContext, DownloadService.class));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 获取SDK本地配置信息
     *
     * @return SDK配置信息
     */
    public static String describeConfig() {
        StringBuilder b = new StringBuilder();
        try {
            b.append("AppId=" + getAppId()).append("\n").append("AppKey=" + getAppKey()).append("\n")
                    .append("SdkType=" + getSdkType()).append("\n")
                    .append("ChannelId=" + getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b.toString();
    }

    private static int activeCount;

    public static void incrementActiveCount() {
        activeCount++;
    }

    public static void decrementActiveCount() {
        activeCount--;
    }

    public static int getActiveCount() {
        return activeCount;
    }

    /**
     * 启动支付activity
     * 
     * @param activity
     *            启动源
     * @param payinfo
     *            充值操作数据项
     */
    public static void startPayActivity(Activity activity, PayInfo payinfo) {
        Intent intent = PayActivity.createIntent(activity, payinfo);
        activity.startActivity(intent);
    }

    private static DownloadManager.ServiceToken downloadHandle;
    private static IProgressListener progressListener;
    private static InstallHelper.InstallListener installListener;
    
    private static WeakReference<Activity> currentActivity;
    
    private static DownloadManager.ServiceCallback downloadCallback =
        new DownloadManager.ServiceCallback() {
            @Override
            public void onConnected() {
                DownloadManager.addProgressListener(progressListener);
            }
        };


    public static void setCurrentActivity(Activity activity) {
    	if (currentActivity != null) {
			currentActivity.clear();
		}
    	
    	currentActivity = new WeakReference<Activity>(activity);
    }
}
