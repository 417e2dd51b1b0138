package com.zenlanor.sdk.core;

import android.content.Context;

import com.zenlanor.download.DownloadFile;
import com.zenlanor.download.IProgressListener;

/**
 * 把下载状态变化广播出去(com.zenlanor.sdk.action_download_state_changed)：
 * notifyType 1 状态变化(state为下载状态)，2 下载失败(state为错误码)
 */
public class DownloadProgressNotifier implements IProgressListener {

    private Context context;

    public DownloadProgressNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onProgressChanged(DownloadFile downloadFile, int state) {
        context.sendBroadcast(DownloadHelper.buildStateIntent(downloadFile.getKey(), 1, state));
    }

    @Override
    public void onError(DownloadFile downloadFile, int errorCode) {
        context.sendBroadcast(DownloadHelper.buildStateIntent(downloadFile.getKey(), 2, errorCode));
    }
}
