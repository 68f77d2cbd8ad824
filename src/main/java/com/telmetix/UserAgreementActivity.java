package com.telmetix;

import android.app.Activity;
import android.os.Bundle;

/**
 * The user agreement, opened from the register screen; Back returns to it.
 */
public class UserAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout only, with no listeners. Back simply finishes it.
		setContentView(R.layout.activity_user_agreement);
	}
}
