package com.zenlanor.download;

/**
 * 下载进度监听，在主线程回调
 */
public interface IProgressListener {

    /**
     * 下载状态变化
     *
     * @param state 1 等待，2 下载中，5 下载完成
     */
    void onProgressChanged(DownloadFile downloadFile, int state);

    /**
     * 下载失败
     *
     * @param errorCode http状态码，网络或文件错误时为-1
     */
    void onError(DownloadFile downloadFile, int errorCode);
}
