/*
 * Runs one background job at a time on an Android AsyncTask, so a subclass only writes
 * doInBackground and may override the pre, post and cancel hooks. execute builds the task. Its pre
 * step calls the subclass hook and may open a progress dialog. Its background step runs the
 * subclass work only if the network check passes. Its post and cancel steps close the dialog and
 * clear mLoadTask, so a later execute can start a new task. cancel, get and isCancelled pass
 * through to the current task.
 */
package com.telmetix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;

import com.telmetix.R;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.KKProgressDialog;
import com.milara.util.Log;
import com.milara.util.NetworkStateUtils;

import java.util.concurrent.ExecutionException;

/**
 * LoaderData模板，用于从服务器获取数据的操作
 */
public abstract class AsyncLoader<Params,Progress,Result> {
	private static final String tag = Log.getTag(AsyncLoader.class);
	public KKProgressDialog dialog;
	/**
	 * Null while idle. It is set in execute and cleared again by the task's post or cancel
	 * callback.
	 */
	private AsyncTask<Params, Progress, Result> mLoadTask;
	/**
	 * Defaults to true, so every run shows the progress dialog unless setShowDialog(false) is
	 * called before execute.
	 */
	private boolean showDialog = true;
	private String mMessage;
	private Context mContext;
    private OnClickListener onclickListener;
    
    public AsyncLoader(Context context){
    	mContext = context;
	}
	public AsyncLoader(Context context,int messResId) {
		mContext = context;
		mMessage = mContext.getString(messResId);
	}
	
	public AsyncLoader(Context context,String message) {
		mContext = context;
		mMessage = message;
	}
	public void setShowDialog(boolean showDialog){
		this.showDialog=showDialog;
	}
	
	public void setDialogOnClick(OnClickListener onclickListener){
		this.onclickListener=onclickListener;
	}

	public final void cancel(boolean mayInterruptIfRunning){
		if (mLoadTask!=null){
			mLoadTask.cancel(mayInterruptIfRunning);
		}
	}
	
	public final Result get() throws InterruptedException, ExecutionException{
		// After a run finishes, mLoadTask is null, so this returns null rather than the last
		// result. Called while a task is running, it blocks until that task's result is ready.
		return mLoadTask!=null?mLoadTask.get():null;
	}
	
	public final boolean isCancelled(){
		// With no task held, including after a normal finish, this reports true.
		return mLoadTask!=null?mLoadTask.isCancelled():true;
	}
	
	public final void execute(final Params... params ) {
		// If a task is already in flight, this call does nothing.
		if (mLoadTask==null) {
			mLoadTask = new AsyncTask<Params, Progress, Result>() {
				
				@Override
				protected void onPreExecute() {
					AsyncLoader.this.onPreExecute();
					if (showDialog){
						getProgressDialog();
					}
				}
				
				@Override
				protected Result doInBackground(Params... params) {
					boolean connected = NetworkStateUtils.checkNetworkInfo(mContext);
					// When the network check fails, the subclass's doInBackground is skipped and
					// the subclass's onPostExecute receives null, so it must handle a null result.
					if(connected){
						return AsyncLoader.this.doInBackground(params);
					}else{
						return null;
					}
				}
				 
				@Override
				protected void onPostExecute(Result result) {
					Log.i("","onpost执行");
					// Any exception from the subclass's onPostExecute is caught here and shown as
					// the internet error dialog; mLoadTask is cleared in that case too.
					try{									
						dismissDialog();
						AsyncLoader.this.onPostExecute(result);
						mLoadTask=null;	
					}catch (Exception e) {
						e.printStackTrace();
						if(e != null){
							DialogUtils.info(mContext, mContext.getString(R.string.internet_error), null);
						}
						
						dismissDialog();
						mLoadTask=null;
						Log.w(tag, e.getMessage(),e);
					}
				}
				
				@Override
				protected void onCancelled() {
					Log.i("","onCancelled 执行");
					try {
						AsyncLoader.this.onCancelled();
						dismissDialog();
						mLoadTask=null;
					} catch (Exception e) {
						Log.w(tag, e.getMessage(),e);
					}
				}	
				
			};
			try{
				// Any exception thrown while starting the task is logged, not rethrown to the
				// caller.
				mLoadTask.execute(params);
			}catch (Exception e) {
				Log.e(tag, e.getMessage(),e);
			}
				
		}
	}
	protected void onPreExecute(){
		
	}
	
	protected abstract Result doInBackground(Params... params);
	
	protected void onPostExecute(Result result){
		
	}
	
	protected void onCancelled(){
		
	}
	protected void getProgressDialog() {
		try {
			
			// One dialog is built per run. Pressing back cancels it and so cancels the task, while
			// a touch outside is ignored.
			if (dialog == null){
				OnCancelListener cancelListener = new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// A cancelled AsyncTask calls onCancelled instead of onPostExecute, and
						// that path closes the dialog and clears mLoadTask.
						mLoadTask.cancel(true);
						AsyncLoader.this.cancel(true);
					}
				};
				dialog = new KKProgressDialog(mContext);
				dialog.setMessage(mMessage);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
			}
			dialog.show();
		} catch (Exception e) {
			Log.w(tag, e.getMessage(),e);
		}
	}
	
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			Log.i("","窗口关闭");
			dialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so the next
		// getProgressDialog builds a fresh one.
		dialog = null;
	}
}
