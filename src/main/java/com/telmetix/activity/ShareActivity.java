package com.telmetix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.data.FMInfo;

/**
 * Stand-in share screen: shows its title (e.g. "分享到QQ") and the shared FM's name, and closes.
 * Extras: shareType (int), fmInfo (FMInfo, may be absent), title (String).
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		TextView contentText = (TextView) findViewById(R.id.share_content_text);
		titleText.setText(getIntent().getStringExtra("title"));
		// The extra may be absent, and then the content text keeps whatever the layout gives it.
		FMInfo fmInfo = (FMInfo) getIntent().getSerializableExtra("fmInfo");
		if (fmInfo != null) {
			contentText.setText(fmInfo.getcName());
		}
		// The back arrow is the only way out besides the system back key.
		findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
