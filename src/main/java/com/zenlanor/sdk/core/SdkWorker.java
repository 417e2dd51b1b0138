/*
 * Singleton worker that runs two background jobs and handles their results on the UI thread.
 * requestUpdate sends 512; the background query forwards a successful result as 256, and the UI
 * side either offers to install a finished download or starts a silent download over Wi-Fi.
 * startOnlineControl sends 513; the background query forwards a success as 257 or retries after
 * five minutes, and the UI side may open OnlineControlActivity and reschedule 513 at the interval
 * the server gives. The onlineControlScheduled flag keeps a second polling chain from starting.
 */
package com.zenlanor.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zenlanor.download.DownloadCenter;
import com.zenlanor.download.DownloadFile;
import com.zenlanor.framework.base.BaseWorker;
import com.zenlanor.sdk.data.SendCountManager;
import com.zenlanor.sdk.dialog.InstallConfirmActivity;
import com.zenlanor.sdk.dialog.OfflineForceActivity;
import com.zenlanor.sdk.dialog.OnlineControlActivity;
import com.zenlanor.sdk.dialog.OnlineControlIdentityActivity;
import com.zenlanor.sdk.pay.AppInfo;
import com.zenlanor.sdk.request.AntiAddictionQuery;
import com.zenlanor.sdk.request.UpdateApi;
import com.zenlanor.sdk.resource.NetworkUtils;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.session.UserCache;

public class SdkWorker extends BaseWorker {

    /**
     * Created lazily by getInstance with the application context and kept for the life of the
     * process.
     */
    private static SdkWorker instance;

    /**
     * True while a 513 query is pending or scheduled, so startOnlineControl does not start a
     * parallel loop. Cleared when a 257 result ends polling.
     */
    private boolean onlineControlScheduled;

    private SdkWorker(Context context) {
        super(context);
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SdkWorker getInstance() {
        if (instance == null) {
            instance = new SdkWorker(SdkCore.getAppContext());
        }
        return instance;
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 256:
                if (msg.obj != null && msg.obj instanceof UpdateApi.UpdateResult) {
                    UpdateApi.UpdateResult resp = (UpdateApi.UpdateResult) msg.obj;
                    if (resp != null && resp.isSuccess()) {
                        String content = resp.getTip() + SdkConfig.downloadFinishTips;
                        boolean forceShow = resp.isForceShow();
                        final AppInfo info = resp.getInfo();
                        final String key = info.getKey();
                        final String packageName = info.getPackageName();
                        final int versionCode = info.getVersionCode();
                        final Context context = SdkCore.getAppContext();
                        // Nothing happens when isPackageVersionMatch reports that the installed
                        // package already matches versionCode.
                        if (!SdkUtils.isPackageVersionMatch(context, packageName,
                                versionCode)) {
                            // 已有下载并且完成，选择安装
                            if (DownloadHelper.isDownloadComplete(key)) {
                                // The dialog opens only when the incremented count is 3, 10 or 30,
                                // unless forceShow is set. For example, a stored 2 becomes 3 and
                                // opens it, while a stored 3 becomes 4 and does not. The count is
                                // saved in every case, so after 30 only forceShow can open the
                                // dialog.
                                int count = SendCountManager.getInstance().getUpdateCount();
                                ++count;
                                if (count == 3 || count == 10 || count == 30 || forceShow) {
                                    DownloadFile file = DownloadCenter.getDownloadFile(key);
                                    Intent intent = new Intent(context,
                                            InstallConfirmActivity.class);
                                    intent.putExtra("key_msg", content);
                                    intent.putExtra("key_file_path",
                                            file.getFilePath());
                                    // FLAG_ACTIVITY_NEW_TASK is required because startActivity is
                                    // called on the application context rather than on an
                                    // activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                                SendCountManager.getInstance().setUpdateCount(count);
                            } else {
                                // 没有下载过，若Wifi下自动静默下载
                                if (NetworkUtils.isWifiConnected(SdkCore
                                        .getAppContext())) {
                                    // The null listener means no progress callbacks are delivered
                                    // here; the download runs silently.
                                    DownloadHelper.startDownload(info, null);
                                }
                            }
                        }

                    }
                }
                break;

            case 257:
                if (msg.obj != null && msg.obj instanceof AntiAddictionQuery.AntiAddictionResult) {
                    AntiAddictionQuery.AntiAddictionResult resp = (AntiAddictionQuery.AntiAddictionResult) msg.obj;
                    if (resp != null && resp.isSuccess()) {
                        // Opens the control screen only when fcmType is positive and none of the
                        // three related activities reports itself active, so repeated results do
                        // not stack screens.
                        if (resp.getFcmType() > 0 && !OnlineControlActivity.active
                                && !OnlineControlIdentityActivity.active
                                && !OfflineForceActivity.active) {
                            final Context context = SdkCore.getAppContext();
                            Intent intent = new Intent(context, OnlineControlActivity.class);
                            intent.putExtra("key_onlinecontrolresponse", resp);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        // Polling continues only while fcmState is 1 and the interval is positive.
                        // The interval is in seconds, so 60 becomes a 60000 ms delay. Any other
                        // result clears the flag so a later startOnlineControl can restart
                        // polling.
                        if (resp.getFcmState() == 1 && resp.getFcmInterval() > 0) {
                            onlineControlScheduled = true;
                            sendEmptyBackgroundMessageDelayed(
                                    513,
                                    resp.getFcmInterval() * 1000);
                        } else {
                            onlineControlScheduled = false;
                        }
                    } else {
                        onlineControlScheduled = false;
                    }
                } else {
                    onlineControlScheduled = false;
                }
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case 512:
                long appid = SdkCore.getAppId();
                UpdateApi task = new UpdateApi();
                // Blocks on the background thread. A null or failed result is dropped with no
                // retry, unlike the 513 query.
                UpdateApi.UpdateResult resp = task.queryUpdate(appid);
                if (resp != null && resp.isSuccess()) {
                    // 重新路由到UI线程
                    Message newMsg = obtainUiMessage();
                    newMsg.what = 256;
                    newMsg.obj = resp;
                    newMsg.sendToTarget();
                }
                break;
            case 513:
                String userName = UserCache.getUserName();
                AntiAddictionQuery onlineTask = new AntiAddictionQuery();
                AntiAddictionQuery.AntiAddictionResult onlineResp = onlineTask.queryAntiAddiction(userName);
                if (onlineResp != null && onlineResp.isSuccess()) {
                    Message onlineMsg = obtainUiMessage();
                    onlineMsg.what = 257;
                    onlineMsg.obj = onlineResp;
                    onlineMsg.sendToTarget();
                } else {
                    // The flag stays true during this 300000 ms wait, so startOnlineControl will
                    // not start another chain alongside the retry.
                    sendEmptyBackgroundMessageDelayed(513, 300000L);    //请求失败5分钟后重试
                }
                break;
        }
    }

    public void requestUpdate() {
        sendEmptyBackgroundMessage(512);
    }

    /**
     * The check and the set run under one lock, so two callers cannot both send 513.
     */
    public synchronized void startOnlineControl() {
        if (!onlineControlScheduled) {
            onlineControlScheduled = true;
            sendEmptyBackgroundMessage(513);
        }
    }

}
