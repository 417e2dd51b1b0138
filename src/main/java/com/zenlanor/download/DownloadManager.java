package com.zenlanor.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 下载服务的绑定和全局下载监听
 */
public class DownloadManager {

    /**
     * 绑定凭证，解绑时使用
     */
    public static class ServiceToken {
        private Context context;
        private ServiceConnection connection;

        ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * 下载服务连接成功的回调
     */
    public interface ServiceCallback {
        void onConnected();
    }

    public static ServiceToken bindToService(Context context, final ServiceCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (callback != null) {
                    callback.onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(context, DownloadService.class);
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, connection);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.context.unbindService(token.connection);
        }
    }

    /**
     * 添加全局下载监听，所有下载任务的状态都会通知它
     */
    public static void addProgressListener(IProgressListener listener) {
        if (listener != null && !DownloadCenter.progressListeners.contains(listener)) {
            DownloadCenter.progressListeners.add(listener);
        }
    }

    /**
     * 释放全局下载监听
     */
    public static void release() {
        DownloadCenter.progressListeners.clear();
    }
}
