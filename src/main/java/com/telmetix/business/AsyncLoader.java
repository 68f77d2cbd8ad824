/*
 * Wraps one lazily created AsyncTask so that subclasses only fill in hooks. execute builds an
 * anonymous task that forwards onPreExecute, doInBackground, onPostExecute and onCancelled to this
 * class's methods. It calls the subclass's doInBackground only when NetworkStateUtils reports a
 * network; otherwise the result is null. mLoadTask is the shared state: while it is set, execute
 * does nothing, and the post-execute and cancel paths clear it so the loader can run again. An
 * optional progress dialog, built by getProgressDialog and closed by dismissDialog, cancels the
 * task when the user cancels it.
 */
package com.telmetix.business;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telmetix.R;
import com.telmetix.util.CustomLog;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.KKProgressDialog;
import com.milara.util.Log;
import com.milara.util.NetworkStateUtils;

import java.util.concurrent.ExecutionException;

/**
 * @param <Params>   全对应AsyncTask中的【Params】泛型
 * @param <Progress> 全对应AsyncTask中的【Progress】泛型
 * @param <Result>   全对应AsyncTask中的【Result】泛型
 */
public abstract class AsyncLoader<Params, Progress, Result> {
    private static final String tag = Log.getTag(AsyncLoader.class);

    private Context mContext;
    /**
     * Text for the progress dialog; stays null with the single-argument constructor.
     */
    private String mMessage;
    /**
     * Null until getProgressDialog builds it, and null again after dismissDialog.
     */
    public KKProgressDialog dialog;
    private boolean showDialog = true;
    private DialogInterface.OnClickListener onclickListener;
    
    //异步任务
    private AsyncTask<Params,Progress,Result> mLoadTask;

    public AsyncLoader(Context context) {
        mContext = context;
    }

    /**
     * Resolves the string resource at once, so the context must already be usable here.
     */
    public AsyncLoader(Context context, int resId) {
        mContext = context;
        mMessage = mContext.getString(resId);
    }

    public AsyncLoader(Context context, String msg) {
        mContext = context;
        mMessage = msg;
    }

    public void setShowDialog(boolean b) {
        this.showDialog = b;
    }

    public void setDialogOnClick(DialogInterface.OnClickListener listener) {
        this.onclickListener = listener;
    }

    /**
     * Does nothing before execute or after a finished run has cleared the task.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        if (mLoadTask != null) mLoadTask.cancel(mayInterruptIfRunning);
    }

    /**
     * Blocks until the running task has a result; returns null when no task is held, including
     * after onPostExecute has cleared it.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return mLoadTask != null ? mLoadTask.get() :null;
    }

    /**
     * With no task held this reports true, so a loader that never started or has finished counts
     * as cancelled.
     */
    public final boolean isCancelled() {
        return mLoadTask != null ? mLoadTask.isCancelled() : true;
    }

    /**
     * Ignored while a task is held, so a second call before the first run ends starts nothing.
     */
    public final void execute(Params... params) {
        if(mLoadTask == null) {
        	mLoadTask = new AsyncTask<Params,Progress,Result>() {
        		@Override
        		protected void onPreExecute() {
        			AsyncLoader.this.onPreExecute();
        		}

        		@Override
        		protected Result doInBackground(Params... params) {
        			// The check runs on the background thread; without a network the subclass's
        			// doInBackground is skipped and onPostExecute receives null.
        			boolean result = NetworkStateUtils.checkNetworkInfo(mContext);
        			return result ? AsyncLoader.this.doInBackground(params) : null;
        		}

        		@Override
        		protected void onPostExecute(Result result) {
        			CustomLog.i("onpost执行");
        			try {
        				AsyncLoader.this.onPostExecute(result);
        			    // Cleared here, and in the catch below when the callback throws, so a later
        			    // execute runs again.
        			    mLoadTask = null;
        			} catch(Exception e) {
        			    e.printStackTrace();
        			    // A failing callback shows an error dialog and closes the progress dialog
        			    // before the task is cleared.
        			    DialogUtils.oneButtonDialog(mContext, mContext.getResources().getString(R.string.internet_error), null);
        			    dismissDialog();
        			    mLoadTask = null;
        				Log.w(tag, e.getMessage(), e);
        			}
        		}

        		@Override
        		protected void onCancelled() {
        			Log.i("", "onCancelled 执行");
        			try {
        				AsyncLoader.this.onCancelled();
        				// The dialog is closed and the task cleared only when the hook returns
        				// normally; an exception from the hook is just logged.
        				dismissDialog();
        				mLoadTask = null;
        			} catch (Exception e) {
        				Log.w(tag, e.getMessage(), e);
        			}
        		}
        	};
        	try {
        		mLoadTask.execute(params);
        	}catch(Exception e) {
        		// A failure to start the task is only logged, and mLoadTask stays set.
        		Log.e(tag, e.getMessage(), e);
        	}
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute(){ }

    protected void onPostExecute(Result result){ }

    protected void onCancelled(){ }

    /**
     * Builds and shows a dialog only when none exists, so repeated calls never stack dialogs. The
     * back key cancels it and cancels the task, but touching outside does not.
     */
    protected void getProgressDialog() {

        try {
            if (dialog == null) {
                DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mLoadTask != null) mLoadTask.cancel(true);
                        cancel(true);
                    }
                };
                dialog = new KKProgressDialog(mContext);
                dialog.setMessage(mMessage);
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(listener);
                dialog.show();
            }
        } catch (Exception e) {
            Log.w(tag, e.getMessage(), e);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) 
            dialog.dismiss();
        // Cleared even if not showing, so the next getProgressDialog builds a fresh dialog.
        dialog = null;
    }
}
