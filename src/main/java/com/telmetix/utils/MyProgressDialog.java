/*
 * Shows a non-cancelable progress dialog whose image plays a frame animation, keeping one dialog
 * in a static field that dismissDialog closes.
 */
package com.telmetix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;

public class MyProgressDialog extends ProgressDialog {

	private static MyProgressDialog myProgressDialog = null;

	private Context context = null;

	/**
	 * 构造函数。
	 * 
	 * @param context 创建对话框的上下文。
	 */
	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Leaves the context field null.
	 */
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_progress_dialog);

		// Keeps the shared instance pointing at this visible dialog, so dismissDialog
		// acts on the dialog that is on screen.
		myProgressDialog = this;

		ImageView imageView = (ImageView) findViewById(R.id.my_progress_dialog_image);

		// Cast needs the layout image's background to be an AnimationDrawable; any other
		// background throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();

		animationDrawable.start();
	}

	public static MyProgressDialog show(Context context) {
		myProgressDialog = new MyProgressDialog(context);

		myProgressDialog.setCancelable(false);

		// A dialog needs an activity window, so with the application context the dialog is built
		// but not shown.
		if (!(context.equals(TelmeTixApplication.getApplication()))
				&& !(context.getClass().isInstance(TelmeTixApplication.getApplication()))) {
			myProgressDialog.show();
			return myProgressDialog;
		}
		return myProgressDialog;
	}

	public static void dismissDialog() {
		// Closes only the last dialog created or shown; before any exists this throws
		// NullPointerException.
		myProgressDialog.dismiss();
	}

}
