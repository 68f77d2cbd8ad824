/*
 * Shows a progress dialog with an animated image and fixed text. The most recent dialog is kept in
 * one static field, so show and dismissDialog act on the same instance.
 */
package com.telmetix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;

/**
 * @Description:进度条展示控件
 * @ClassName: KKProgressDialog
 */
public class KKProgressDialog extends ProgressDialog {

	private Context context;  
	
	private static KKProgressDialog kKProgressDialog=null;
	
	public KKProgressDialog(Context context) {
		super(context);
		this.context=context;
        
	}

	public KKProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_progress_dialog);
		ImageView imageView = (ImageView) findViewById(R.id.my_progress_dialog_image);
		TextView textView =(TextView) findViewById(R.id.my_progress_dialog_text);
		textView.setText("请稍等片刻");
		// The image view's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	/**
	 * 
	 * 展示进度条
	 * 
	 * @param context
	 * @return
	 */
	public static KKProgressDialog show(Context context) {
		// Any earlier dialog still showing is dismissed first, so at most one dialog created by
		// show is visible.
		if (kKProgressDialog != null && kKProgressDialog.isShowing()) {
			kKProgressDialog.dismiss();
		}
		kKProgressDialog=new KKProgressDialog(context);
		// For the application context, or a context whose class the application is an instance of,
		// the dialog is created and returned without being shown.
		if (context.equals(TelmeTixApplication.getInstance()) || context.getClass().isInstance(TelmeTixApplication.getInstance())) {
			return kKProgressDialog;
		} else {
			kKProgressDialog.show();
			return kKProgressDialog;
		}
	}
	
	/**
	 * 
	 * 关闭进度条
	 * 
	 */
	public static void dismissDialog(){
		// show must have run first, because the static field starts null.
		kKProgressDialog.dismiss();
	}

}
