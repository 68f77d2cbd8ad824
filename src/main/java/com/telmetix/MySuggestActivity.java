/*
 * Feedback form: checks that there is text and a contact that passes the email or phone check,
 * then sends both in one GET request. The contact goes in the email parameter when it contains
 * "@", otherwise in the phone parameter. The request succeeds only when the first line of the
 * response is "SUCCESS", and the screen then closes. The spinning exchange icon opens the player
 * through MyMusicMenuActivity.openPlayer.
 */
package com.telmetix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telmetix.util.StringUtil;
import com.telmetix.utils.AnimationUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈界面
 */
public class MySuggestActivity extends Activity implements View.OnClickListener {

	/**
	 * Ends with "content=" so the encoded feedback text follows directly.
	 */
	private static final String SUGGEST_STRING = "http://ponent.fmservice.example/kuke/feedback/add?belong=tt&content=";
	private ImageView mBack;// 返回
	private ImageView mExchange;// 跳转播放界面
	private EditText mSuggest;// 意见内容
	private EditText mContact;// 联系方式：邮箱或手机号
	private RelativeLayout mCommit;// 提交
	private SharedPreferences mSp;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_suggest);
		mBack = (ImageView) findViewById(R.id.imageview_ms_back);
		mExchange = (ImageView) findViewById(R.id.iamgeview_ms_exchange);
		mSuggest = (EditText) findViewById(R.id.edittext_ms_customsuggest);
		mContact = (EditText) findViewById(R.id.edittext_ms_contact);
		mCommit = (RelativeLayout) findViewById(R.id.relativelayout_ms_commitsuggest);
		mSp = getSharedPreferences("normal", MODE_PRIVATE);
		queue = Volley.newRequestQueue(this);
		mBack.setOnClickListener(this);
		mExchange.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		// Spins only when the shared flag says playback is active.
		if (mSp.getBoolean("isNowPlaying", false)) {
			AnimationUtils.rotationSelfCenter(mExchange, 2000, Integer.MAX_VALUE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_ms_back:
			finish();
			break;
		case R.id.iamgeview_ms_exchange:
			// Shares MyMusicMenuActivity's flag order for choosing which list the player opens
			// with.
			MyMusicMenuActivity.openPlayer(this, mSp);
			break;
		case R.id.relativelayout_ms_commitsuggest:
			commit();
			break;
		}
	}

	/** 检查内容和联系方式后提交：联系方式含 "@" 作为邮箱发送，否则作为手机号 */
	private void commit() {
		// Trimmed, so text of spaces only counts as empty.
		String content = mSuggest.getText().toString().trim();
		String contact = mContact.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入您的意见", Toast.LENGTH_SHORT).show();
			return;
		}
		// Passing either StringUtil check is enough; which one passed is not kept.
		if (!StringUtil.isEmail(contact) && !StringUtil.isPhoneNum(contact)) {
			Toast.makeText(this, "请输入正确的邮箱或手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isEmail = contact.contains("@");
		String url;
		try {
			// Both email and phone parameters are always present, one of them empty; content and
			// email are URL-encoded, while the phone value is appended as typed.
			url = SUGGEST_STRING + URLEncoder.encode(content, "UTF-8")
					+ "&email=" + (isEmail ? URLEncoder.encode(contact, "UTF-8") : "")
					+ "&phone=" + (isEmail ? "" : contact);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this is not expected to run.
			throw new RuntimeException(e);
		}
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only the first line after trimming is compared, case-sensitively, so
						// "SUCCESS\nok" passes and "success" does not.
						if ("SUCCESS".equals(response.trim().split("\n")[0].trim())) {
							Toast.makeText(MySuggestActivity.this, "提交成功，感谢您的意见", Toast.LENGTH_SHORT).show();
							// The screen closes only on success; on failure the text stays for
							// another try.
							finish();
						} else {
							Toast.makeText(MySuggestActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MySuggestActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
					}
				});
		queue.add(request);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
