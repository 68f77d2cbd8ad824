/*
 * Runs download tasks one at a time from one shared queue and keeps their status in a database.
 * addTask checks the database and queues a task unless it is recorded as finished, loading or
 * waiting; the first queued task starts a DownloadAsyncTask. That async task reports back through
 * managerListener, whose success, error and cancel handlers record the status, drop the head of
 * the queue, notify the UI listener and start the next task. Index 0 of downloadTasks holds the
 * task that currentAsync runs.
 */
package com.telmetix.download;

import com.telmetix.db.DownloadTaskDBUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static DownloadManager instance;
    /**
     * Static queue whose head is the running task; the rest wait in insertion order.
     */
    private static List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
    private DownloadTaskDBUtils dbUtils = DownloadTaskDBUtils.getInstance();
    private DownloadAsyncTask currentAsync;
    private DownloadTaskListener listener;


    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Example: a task recorded as FINISH is ignored, while one recorded as FAILED or STOP falls to
     * default and is queued again; a task with no record is queued directly.
     */
    public void addTask(DownloadTask task) {
        //检查下载记录
        if (dbUtils.checkDownloadTask(task)) {
            int statu = dbUtils.checkTaskStatul(task);
            switch (statu) {
                case DownloadStatus.STATUS_FINISH:
                    //宣告完成
                    break;
                case DownloadStatus.STATUS_LOADING:
                    //正在下载... 应该不会执行到这里
                    break;
                case DownloadStatus.STATUS_WAITTING:
                    //等待下载 重复添加 应不会执行到这里
                    break;
                default:
                    //其他状态重新下载
                    addToDownloadQueue(task);
            }
        } else {
            addToDownloadQueue(task);
        }
    }

    //添加到队列并准备执行下载动作
    private void addToDownloadQueue(DownloadTask task) {
        // 加入下载队列
        dbUtils.addDownloadTask(task, DownloadStatus.STATUS_WAITTING);
        task.setStatu(DownloadStatus.STATUS_WAITTING);
        downloadTasks.add(task);
        // Only the first queued task starts an async task; later ones wait until a completion
        // handler starts them. Example: adding A then B gives [A, B] with only A running.
        if (currentAsync == null) {
            currentAsync = new DownloadAsyncTask(downloadTasks.get(0), listener, managerListener);
            currentAsync.execute();
        }
    }

    // 下载完成回调
    private void onSuccess(DownloadTask task) {
        //更新数据库
        task.setStatu(DownloadStatus.STATUS_FINISH);
        dbUtils.updateTask(task);
        //队列清除
        downloadTasks.remove(0);
        //回调
        if (listener != null) {
            listener.onSuccess(task);
        }
        //队列中是否还有任务
        if (downloadTasks.size() != 0) {
            //任务改变回调
            if (listener != null) {
                listener.onChange(task, downloadTasks.get(0));
            }
            //取下一个任务开始下载
            currentAsync = new DownloadAsyncTask(downloadTasks.get(0), listener, managerListener);
            currentAsync.execute();
        } else {
            // Clearing currentAsync lets the next addTask start a new async task.
            currentAsync = null;
        }
    }

    // 下载错误回调
    private void onError(DownloadTask task) {
        //更新数据库
        task.setStatu(DownloadStatus.STATUS_FAILED);
        dbUtils.updateTask(task);
        //队列中清除任务
        downloadTasks.remove(0);
        //回调
        if (listener != null) {
            listener.onFailed(task);
        }
        //队列中是否还有 有下一个任务开始下载
        if (downloadTasks.size() != 0) {
            //任务改变回调
            if (listener != null) {
                listener.onChange(task, downloadTasks.get(0));
            }
            currentAsync = new DownloadAsyncTask(downloadTasks.get(0), listener, managerListener);
            currentAsync.execute();
        } else {
            currentAsync = null;
        }
    }

    //准备下载
    private void onStart(DownloadTask task) {
        task.setStatu(DownloadStatus.STATUS_LOADING);
        dbUtils.updateTask(task);
        // Also marks the head entry, normally the same object as task.
        downloadTasks.get(0).setStatu(DownloadStatus.STATUS_LOADING);
        //回调
        if (listener != null) {
            listener.onStart(task);
        }
    }

    //任务取消
    private void onCancel(DownloadTask task) {
        //更新数据库
        task.setStatu(DownloadStatus.STATUS_STOP);
        dbUtils.updateTask(task);
        //队列中清除
        downloadTasks.remove(0);
        //回调
        if (listener != null) {
            listener.onCancel(task);
        }
        //队列中是否有下一个任务
        if (downloadTasks.size() != 0) {
            //任务改变回调
            if (listener != null) {
                listener.onChange(task, downloadTasks.get(0));
            }
            //取下一个任务开始下载
            currentAsync = new DownloadAsyncTask(downloadTasks.get(0), listener, managerListener);
            currentAsync.execute();
        } else {
            currentAsync = null;
        }
    }

    /**
     * 设置下载回调
     */
    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
        if (currentAsync != null) {
            // The running async task received the old listener when it was built, so it must be
            // updated too.
            currentAsync.setListener(listener);
        }
    }

    /**
     * 取消当前任务
     */
    public void cancelCurrentTask() {
        // Does nothing when no task is running or it was already cancelled; cancel(true) may
        // interrupt the worker thread.
        if (currentAsync != null && !currentAsync.isCancelled()) {
            currentAsync.cancel(true);
        }
    }

    /**
     * 清空下载队列
     */
    public void cleanTaskQueue() {
        downloadTasks.clear();
        if (currentAsync != null) {
            // Waiting tasks are dropped, but the running task is put back at index 0 because the
            // handler that ends it removes index 0.
            downloadTasks.add(currentAsync.getTask());
        }
        cancelCurrentTask();
        //重置数据库中任务状态
        dbUtils.resetAllTasksStatu();
    }

    private DownloadManagerListener managerListener = new DownloadManagerListener() {

        @Override
        public void onSuccess(DownloadTask task) {
            // Goes through the static instance, which getInstance has set before any async task
            // can call back.
            instance.onSuccess(task);
        }

        @Override
        public void onStart(DownloadTask task) {
            instance.onStart(task);
        }

        @Override
        public void onError(DownloadTask task) {
            instance.onError(task);
        }

        @Override
        public void onCancel(DownloadTask task) {
            instance.onCancel(task);
        }
    };

    /**
     * 下载状态回调
     */
    public interface DownloadManagerListener {
        void onSuccess(DownloadTask task);

        void onError(DownloadTask task);

        void onStart(DownloadTask task);

        void onCancel(DownloadTask task);
    }


}
