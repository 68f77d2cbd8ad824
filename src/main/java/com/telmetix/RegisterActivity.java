/*
 * Runs a sign-up screen that either registers an account by email, password and nickname over HTTP
 * or signs the user in through a third-party platform via ShareSDK. The register button validates
 * the fields and posts them with Volley. On the server's success message it builds a login URL and
 * goes straight into a GET login request. Both that login and a completed platform authorization
 * write the user's name, icon, id and an isLogin flag into the "normal" SharedPreferences through
 * one shared editor, then close the activity. ShareSDK is initialized in onCreate and stopped in
 * onDestroy, and the analytics agent follows onResume and onPause.
 */
package com.telmetix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.telmetix.javabeans.LoginUser;
import com.telmetix.javabeans.RegisterInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册页面
 *
 */
public class RegisterActivity extends Activity implements PlatformActionListener {

	private EditText mEt_email;
	private EditText mEt_password;
	private EditText mEt_username;
	private ImageView mIv_kuke;
	private ImageView mIv_weixin;
	private ImageView mIv_weibo;
	private ImageView mIv_qq;
	private Button mBt_register;
	private ImageView mIv_back;
	/**
	 * Holds the registration endpoint; the register button sets it from headString just before
	 * registerUser reads it.
	 */
	private String url="";
	private String headString = "http://api.musicapp.example/app/service/user/regist?";
	/**
	 * Ends in "email=", so callers append the encoded email directly; loginID also stores this
	 * prefix plus the email as "usermessage".
	 */
	private String loginStr = "http://api.musicapp.example/app/service/user/login?email=" ;
	/**
	 * Full login URL, built in the registration success callback and read by loginID, so loginID
	 * must run only after it is set.
	 */
	private String loginString = "";
	private RequestQueue mRequest;
	/**
	 * Shared by the registration, login and platform callbacks; each group of writes ends in
	 * commit, so values persist synchronously.
	 */
	private SharedPreferences.Editor edit;
	private SharedPreferences sp;
	private TextView tv_userdeal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must run before the ShareSDK.getPlatform calls in the login helpers.
		ShareSDK.initSDK(this);
		mEt_email = (EditText) findViewById(R.id.edittext_register_email);
		mEt_password = (EditText) findViewById(R.id.edittext_register_password);
		mEt_username = (EditText) findViewById(R.id.edittext_register_username);
		mIv_kuke = (ImageView) findViewById(R.id.iv_register_kuke);
		mIv_weixin = (ImageView) findViewById(R.id.iv_register_weixin);
		mIv_weibo = (ImageView) findViewById(R.id.iv_register_weibo);
		mIv_qq = (ImageView) findViewById(R.id.iv_register_qq);
		mBt_register = (Button) findViewById(R.id.button_register_downbtn);
		mIv_back = (ImageView) findViewById(R.id.imageview_register_back);
		tv_userdeal = (TextView) findViewById(R.id.tv_userdeal);
		//注册volley
		mRequest = Volley.newRequestQueue(this);
		//初始化SharedPreferences
		sp = getSharedPreferences("normal", MODE_PRIVATE);
		edit = sp.edit();
		//用户协议
		tv_userdeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,UserAgreementActivity.class);
				startActivity(intent);		
			}
		});
		//注册按钮
		mBt_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats null and zero length alike; whitespace-only input
				// passes here, while registerUser trims before sending.
				if (!TextUtils.isEmpty(mEt_email.getText())&&!TextUtils.isEmpty(mEt_password.getText())&&!TextUtils.isEmpty(mEt_username.getText())) {
					boolean isEmail=checkEmail(mEt_email.getText().toString());
					if(!isEmail){
						Toast.makeText(RegisterActivity.this, "请输入正确邮件地址", Toast.LENGTH_SHORT).show();
					}else{
						// Assigned on every click so registerUser posts to the registration
						// endpoint.
						url=headString;
						registerUser();
					}	
				}else{
					Toast.makeText(RegisterActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}		
					
			}
		});
		//新浪微博
		mIv_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SinaLogin();
			}
		});
		//微信
		mIv_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WechatLogin();
			}
		});
		//平台账号登录
		mIv_kuke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,KukeLogin.class);
				startActivity(intent);
				// Finishing here removes this screen from the back stack, so going back from the
				// account login skips registration.
				finish();
			}
		});
		//QQ
		mIv_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QQLogin();
			}
		});
		//返回
		mIv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	/**
	 * QQ登录
	 */
	private void QQLogin() {
		Toast.makeText(RegisterActivity.this, "正在授权QQ登录,请稍候...", Toast.LENGTH_SHORT).show();
		Platform platform = ShareSDK.getPlatform(RegisterActivity.this, QQ.NAME);
		// false prefers web authorization over the installed client; the Wechat helper passes true
		// instead.
		platform.SSOSetting(false);
		platform.setPlatformActionListener(this);
		// Passing null requests the authorized user's own profile; the result arrives in
		// onComplete, onError or onCancel with action ACTION_USER_INFOR.
		platform.showUser(null);
	}

	/**
	 * 微信登录
	 */
	private void WechatLogin() {
		Toast.makeText(RegisterActivity.this, "正在授权微信登录,请稍候...", Toast.LENGTH_SHORT).show();
		Platform platform = ShareSDK.getPlatform(RegisterActivity.this, Wechat.NAME);
		platform.SSOSetting(true);
		platform.setPlatformActionListener(this);
		platform.showUser(null);
		
	}
	/**
	 * 新浪登录
	 */
	private void SinaLogin() {
		Toast.makeText(RegisterActivity.this, "正在授权新浪微博登录,请稍候...", Toast.LENGTH_SHORT).show();
		Platform platform = ShareSDK.getPlatform(RegisterActivity.this, SinaWeibo.NAME);
		platform.SSOSetting(false);
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}
	
	/**
	 * 验证用户输入邮箱格式是否正确
	 */
	private boolean checkEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		// Compiled on each call; matches() requires the whole string to fit the pattern.
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	/**
	 * 注册逻辑
	 */
	private void registerUser() {
		// Captured as finals so the response listener and getParams use the values from click
		// time, even if the fields change during the request.
		final String email = mEt_email.getText().toString().trim();
		final String password = mEt_password.getText().toString().trim();
		final String nickName = mEt_username.getText().toString().trim();
		StringRequest registerRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				RegisterInfo fromJson = gson.fromJson(response, RegisterInfo.class);
				String msg = fromJson.getMsg();
				// Each branch compares the server message exactly; any other message shows
				// nothing.
				if (msg.equals("注册成功")) {
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
					// isLogin is set here, before the follow-up login has succeeded.
					edit.putBoolean("isLogin", true);
					edit.commit();
					//去登录
					loginString = loginStr+Uri.encode(email)+"&password="+Uri.encode(password);
					loginID();
				}else if (msg.equals("邮箱已被注册")) {
					Toast.makeText(RegisterActivity.this, "注册失败,邮箱已被注册", Toast.LENGTH_LONG).show();
				}else if(msg.equals("昵称已存在")){
					Toast.makeText(RegisterActivity.this, "注册失败,昵称已存在", Toast.LENGTH_LONG).show();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RegisterActivity.this, "register error", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("email", email);
				params.put("password", password);
				params.put("nickName", nickName);
				return params;
			}
			
		};
		mRequest.add(registerRequest);
		
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Only the user-info action shows a message; cancels of other actions pass silently.
		if (arg1 == Platform.ACTION_USER_INFOR) {
			Toast.makeText(RegisterActivity.this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		// PlatformDb holds the profile ShareSDK saved for the authorized account; its values
		// overwrite any earlier launch entries.
		PlatformDb db = arg0.getDb();
		String userName = db.getUserName();
		String userIcon = db.getUserIcon();
		String userId = db.getUserId();
		edit.putString("launchIcon", userIcon);
		edit.putString("launchName", userName);
		edit.putString("launchId", userId);
		edit.putBoolean("isLogin", true);//登录成功
		edit.commit();
		// Closes the activity whichever of the three platforms completed.
		finish();
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if (arg1 == Platform.ACTION_USER_INFOR) {
			Toast.makeText(RegisterActivity.this, "授权操作失败", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK();
	}

	/**
	 * 注册成功后直接登录
	 */
	protected void loginID() {
		// Reads loginString, so it depends on the registration success callback having set it
		// first.
		StringRequest loginrequest = new StringRequest(Request.Method.GET, loginString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				LoginUser fromJson = gson.fromJson(response, LoginUser.class);
				String msg = fromJson.getMsg();
				// The three checks are independent; only the success message stores data and
				// closes the screen.
				if (msg.equals("密码错误")) {
					Toast.makeText(RegisterActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
				}
				if (msg.equals("账号不存在")) {
					Toast.makeText(RegisterActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
				}
				if (msg.equals("登录成功")) {
					// Stores the login prefix with the encoded email re-read from the field,
					// without the password.
					edit.putString("usermessage", loginStr + Uri.encode(mEt_email.getText().toString().trim()));
					edit.commit();
					// Profile values come from the nested user object and overwrite any that a
					// platform login stored.
					String userName = fromJson.getUser().getNick_name();
					String userIcon = fromJson.getUser().getUser_image();
					String userId = fromJson.getUser().getId();
					Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					edit.putString("launchIcon", userIcon);
					edit.putString("launchName", userName);
					edit.putString("launchId", userId);
					edit.putBoolean("isLogin", true);//登录成功
					edit.commit();
					finish();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
					// Any network or HTTP failure is reported as a wrong account or password,
					// whatever its cause.
					Toast.makeText(RegisterActivity.this, "账号/密码不正确", Toast.LENGTH_SHORT).show();
				}
		});
		mRequest.add(loginrequest);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
