/*
 * Shows the about screen: the title bar text is set from a string resource, and the title's back
 * area acts like the system back key.
 */
package com.telmetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.BaseActivity;
import com.telmetix.R;

/**
 * 关于听听的界面
 * 
 */
public class AboutKukeActivity extends BaseActivity {
	private LinearLayout titleBackBtn;
	private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_kuke);
        init();
    }
    
    private void init(){
    	// These views come from R.layout.about_kuke, so init must run after setContentView.
    	titleText = (TextView) findViewById(R.id.title_text);
		titleBackBtn = (LinearLayout) findViewById(R.id.title_back_layout);
		titleText.setText(getResources().getString(R.string.about_tingting));
		titleBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AboutKukeActivity.this.onBackPressed();
			}
		});
    }
}
