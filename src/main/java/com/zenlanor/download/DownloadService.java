package com.zenlanor.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 下载服务：SDK初始化时绑定，退出时解绑并停止，下载进行期间保持进程
 */
public class DownloadService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
