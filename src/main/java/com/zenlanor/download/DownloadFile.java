package com.zenlanor.download;

/**
 * 一个下载任务
 */
public class DownloadFile {

    private String key;
    private String resUrl;
    private String filePath;
    private long fileSize;
    /** 1 等待，2 下载中，4 失败，5 完成 */
    private int state;

    DownloadFile(String key, String resUrl, String filePath, long fileSize, int state) {
        this.key = key;
        this.resUrl = resUrl;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    String getResUrl() {
        return resUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}
