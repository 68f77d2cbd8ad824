package com.telmetix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmetix.R;

/**
 * Stand-in for the app recommendation screen of the settings: shows its title and closes.
 */
public class RecommendAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the share screen's layout for its title bar, which provides title_text and
		// title_back_layout.
		setContentView(R.layout.activity_share);
		((TextView) findViewById(R.id.title_text)).setText(R.string.recommend_app);
		findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
