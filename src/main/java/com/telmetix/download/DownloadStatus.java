package com.telmetix.download;

/**
 * 下载状态码
 *
 */
public class DownloadStatus {
    /**
     * 下载中
     */
    public final static int STATUS_LOADING = 1;
    /**
     * 等待下载中
     */
    public final static int STATUS_WAITTING = 2;
    /**
     * 下载完成
     */
    public final static int STATUS_FINISH = 3;
    /**
     * 下载失败
     */
    public final static int STATUS_FAILED = 4;
    /**
     * 停止下载
     */
    public final static int STATUS_STOP = 5;
    /**
     * 重新下载
     */
    public final static int STATUS_RESTAR = 6;

}
