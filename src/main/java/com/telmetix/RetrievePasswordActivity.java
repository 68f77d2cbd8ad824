/*
 * Lets the user ask for a password reset by email, gated by a captcha image. On creation it builds
 * one Volley queue and loads the captcha. The captcha response's Set-Cookie header is kept in
 * sessionId, and the refresh button reloads the image. The confirm button trims both fields, then
 * builds the query URL in retrieveString and calls retrievePassword. That request sends the stored
 * cookie and shows the server's message, or a generic retry toast on network failure.
 */
package com.telmetix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.telmetix.javabeans.RetrievePassword;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends Activity {

	private ImageView mIv_back;
	private ImageView mIv_authcode;
	private EditText mEt_email;
	private EditText mEt_authcode;
	private RelativeLayout mLayout_ok;
	private String authString = "http://api.musicapp.example/app/service/passPage/kaptcha";
	private String retrieveStr = "http://api.musicapp.example/app/service/findPassword?email=";
	/**
	 * Written by the confirm listener just before retrievePassword reads it, so the click handler
	 * must set it first.
	 */
	private String retrieveString = "";
	private RequestQueue mQueue;
	/**
	 * Stays null until a captcha response has been parsed; while null, retrievePassword sends
	 * nothing.
	 */
	private String sessionId = null;
	private ImageView mIv_refresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		mIv_back = (ImageView) findViewById(R.id.imageview_rp_back);
		mIv_authcode = (ImageView) findViewById(R.id.iv_authcode);
		mIv_refresh = (ImageView) findViewById(R.id.iv_fresh);
		mEt_email = (EditText) findViewById(R.id.edittext_rp_emil);
		mEt_authcode = (EditText) findViewById(R.id.et_authcode);
		mLayout_ok = (RelativeLayout) findViewById(R.id.relativelayout_ok);
		
		mQueue = Volley.newRequestQueue(this);
		// Loading the captcha here lets a session cookie arrive before the user can submit.
		initImage();
		//刷新验证码
		mIv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initImage();
			}
		});
		//返回
		mIv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//找回
		mLayout_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = mEt_email.getText().toString().trim();
				String authcode = mEt_authcode.getText().toString().trim();
				if (TextUtils.isEmpty(email)||TextUtils.isEmpty(authcode)||email.equals("")||authcode.equals("")) {
					Toast.makeText(RetrievePasswordActivity.this, "邮箱,验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					retrieveString = retrieveStr+email+"&kaptcha="+authcode;
					retrievePassword();
				}
			}
		});
	}
	
	/**
	 * 找回密码逻辑
	 */
	protected void retrievePassword() {
		// Skips the request when no captcha response has supplied a cookie yet.
		if (sessionId != null) {
			StringRequest retrievePassword = new StringRequest(Request.Method.GET, retrieveString, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Gson gson = new Gson();
					RetrievePassword fromJson = gson.fromJson(response, RetrievePassword.class);
					boolean flag = fromJson.isFlag();
					String info = fromJson.getMsg();
					// Both branches show the server's msg text, so flag does not change what the
					// user sees.
					if (flag) {
						Toast.makeText(RetrievePasswordActivity.this, info, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(RetrievePasswordActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(RetrievePasswordActivity.this, "网络繁忙,请重试", Toast.LENGTH_SHORT).show();
				}
			}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> header = new HashMap<String, String>();
					// Sends the cookie from the latest captcha load, so the server can match the
					// typed code to the image it served.
					header.put("Cookie", sessionId);
					return header;
				}
			};
			mQueue.add(retrievePassword);
		}
	}

	/**
	 * 初始化验证码图片
	 */
	private void initImage() {
		// Zero max width and height make Volley decode the image without scaling; RGB_565 uses two
		// bytes per pixel.
		ImageRequest imageRequest = new ImageRequest(authString, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				mIv_authcode.setImageBitmap(response);
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			protected Response<Bitmap> parseNetworkResponse(NetworkResponse arg0) {
				// Runs on Volley's worker thread before the bitmap is delivered; each refresh
				// overwrites sessionId, and a response without Set-Cookie sets it back to null.
				sessionId = arg0.headers.get("Set-Cookie");
				
				return super.parseNetworkResponse(arg0);
			}
		};
		mQueue.add(imageRequest);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent can time this screen's sessions.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
