/*
 * Shows a fixed about screen: it loads the about_kuke layout, sets the title text, hides the title
 * bar's done button and makes the back arrow behave like the system back button.
 */
package com.telmetix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;

/**
 * 关于听听界面
 */
public class AboutAppActivity extends Activity {
	private TextView titleText;
	private ImageView titleBackImg;
	private TextView titleDoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_kuke);
		setupView();
		init();
		addListener();
	}

	private void init() {
		titleText.setText(getResources().getString(R.string.about_tingting));
	}

	private void setupView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleBackImg = (ImageView) findViewById(R.id.title_back_img);
		titleDoneText = (TextView) findViewById(R.id.done_title_text);
		// The shared title bar has a done button, but this screen has nothing to confirm, so it is
		// hidden.
		titleDoneText.setVisibility(View.GONE);
	}

	private void addListener() {
		titleBackImg.setOnClickListener(listener);
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back arrow has this listener, so the default branch is never reached here.
			switch (v.getId()) {
			// 返回
			case R.id.title_back_img:
				AboutAppActivity.this.onBackPressed();
				break;

			default:
				break;
			}
		}
	};

}
