/*
 * Callbacks for the UI, set through DownloadManager.setListener; onChange reports the ended task
 * together with the next one taken from the queue.
 */
package com.telmetix.download;

public interface DownloadTaskListener {
    /**
     * 下载成功回调
     */
    void onSuccess(DownloadTask task);

    /**
     * 下载失败回调
     */
    void onFailed(DownloadTask task);

    /**
     * 下载中回调
     */
    void onProgress(DownloadTask task, long currentSize, long totalSize);

    /**
     * 下载任务开始回调
     */
    void onStart(DownloadTask task);

    /**
     * 任务取消回调
     */
    void onCancel(DownloadTask task);

    /**
     * 下载任务改变通知
     */
    void onChange(DownloadTask oldTask,DownloadTask newTask);
}
