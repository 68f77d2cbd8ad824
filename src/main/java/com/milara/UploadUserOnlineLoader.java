/*
 * Runs subclass work on an Android AsyncTask that the loader creates lazily and holds in
 * mLoadTask. execute builds an anonymous task whose callbacks forward to the overridable hooks
 * here. cancel, get and isCancelled act on the task currently held. When the task finishes or is
 * cancelled, the field is cleared so a later execute can start a new run. All public methods
 * synchronize on the loader.
 */
package com.milara;

import android.os.AsyncTask;

import com.milara.util.Log;

import java.util.concurrent.ExecutionException;

/***
 * 异步任务载入器
 * 
 * 
 */
public abstract class UploadUserOnlineLoader<Params, Progress, Result> {

	/**
	 * 调试TAG
	 */
	private static final String tag = Log.getTag(UploadUserOnlineLoader.class);

	/**
	 * 消息
	 */
	private String mMessage;
	/**
	 * 用户任务
	 */
	private AsyncTask<Params, Progress, Result> mLoadTask;

	/**
	 * 构造方法
	 */
	public UploadUserOnlineLoader() {

	}

	/**
	 * 线程请求开始，确保在UI线程被调用
	 */
	protected void onPreExecute() {

	}

	/**
	 * 后台请求
	 * 
	 * @param params
	 * @return
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * 线程请求结束后处理
	 * 
	 * @param result
	 */
	protected void onPostExecute(Result result) {

	}

	/**
	 * 线程被取消
	 */
	protected void onCancelled() {

	}

	/**
	 * 取消线程
	 * 
	 * @param mayInterruptIfRunning
	 */
	public final synchronized void cancel(boolean mayInterruptIfRunning) {
		
		// This only acts while a task is held. A cancelled AsyncTask delivers onCancelled instead
		// of onPostExecute.
		if (mLoadTask != null) {
			mLoadTask.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * 确保在线程结束后等待获取线程结果
	 * 
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public final synchronized Result get() throws InterruptedException,
			ExecutionException {
		
		// Returns null when no task is held, otherwise blocks until the held task's result is
		// ready.
		if (mLoadTask == null) {
			return null;
		}
		return mLoadTask.get();
	}

	/**
	 * 判断线程是否被取消
	 * 
	 * @return
	 */
	public final synchronized boolean isCancelled() {
		
		// Reports true whenever no task is held, including before the first execute and after a
		// run has ended.
		if (mLoadTask == null) {
			return true;
		} else {
			return mLoadTask.isCancelled();
		}
	}

	/**
	 * 执行线程任务
	 * 
	 * @param args
	 */
	public final synchronized void execute(Params... args) {

		// While a task is held, further execute calls are ignored, so only one run is active per
		// loader.
		if (mLoadTask == null) {
			mLoadTask = new AsyncTask<Params, Progress, Result>() {

				@Override
				protected void onPreExecute() {
					UploadUserOnlineLoader.this.onPreExecute();
				}

				@Override
				protected Result doInBackground(Params... params) {
					// An exception from the subclass is logged and swallowed, so onPostExecute
					// then receives null.
					Result result = null;
					try {
						result = UploadUserOnlineLoader.this
								.doInBackground(params);
					} catch (Exception e) {
						Log.w(tag, e.getMessage(), e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					try {
						UploadUserOnlineLoader.this.onPostExecute(result);
						synchronized (this) {
							mLoadTask = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.w(tag, e.getMessage(), e);
					}

				}

				@Override
				protected void onCancelled() {
					try {
						UploadUserOnlineLoader.this.onCancelled();
						synchronized (this) {
							mLoadTask = null;
						}
					} catch (Exception e) {
						Log.w(tag, e.getMessage(), e);
					}
				}

			};
			// A failure to start is logged rather than passed to the caller.
			try {
				mLoadTask.execute(args);
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
		}
	}
}
