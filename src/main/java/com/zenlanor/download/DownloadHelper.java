package com.zenlanor.download;

import com.zenlanor.download.manager.ParamsWrapper;

import java.io.File;

public class DownloadHelper {

    /**
     * 下载url到savePath
     */
    public static void download(String url, String savePath, IProgressListener listener) {
        ParamsWrapper pw = new ParamsWrapper();
        pw.setKey(savePath);
        pw.setResUrl(url);
        pw.setFilePath(savePath);
        pw.setFileName(new File(savePath).getName());
        DownloadCenter.startDownload(pw, listener);
    }
}
