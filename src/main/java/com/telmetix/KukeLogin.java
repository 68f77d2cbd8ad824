/*
 * Signs a user in, either with email and password over HTTP or through WeChat, QQ or Sina Weibo
 * authorization via ShareSDK, then saves the profile into the "normal" shared preferences and
 * closes the screen. For account login, the login button builds a query URL and loginID sends it
 * through the Volley queue. On success the call chain continues through getCollectedMusicList,
 * parseCollectedMusicListJson and getCollectFMList, which refill static collections on
 * TelmeTixApplication before finishing the activity. Third-party buttons set loginFrom before
 * authorizing, and onComplete later reads it to tag the analytics sign-in.
 */
package com.telmetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.gson.reflect.TypeToken;
import com.telmetix.javabeans.LoginUser;
import com.telmetix.javabeans.SaveMusicMenu;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.utils.LogUtils;
import com.telmetix.utils.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: KukeLogin 
 * @Description: 账号登录及第三方授权登录界面
 */
public class KukeLogin extends Activity implements PlatformActionListener{

	private TelmeTixApplication application;
	private EditText mEt_email;
	private EditText mEt_password;
	private RelativeLayout mLogin;
	private ImageView mIv_back;
	private ImageView mIv_weixin;
	private ImageView mIv_weibo;
	private ImageView mIv_qq;
	private RelativeLayout mRegister;
	private RelativeLayout mReset;
	/**
	 * Both login paths write the same profile keys through this one editor, so later screens read
	 * one profile whatever the source.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private RequestQueue mQueue;
	private String email;
	/**
	 * Base of the login URL: the encoded email is appended directly, then "&password=" and the
	 * encoded password.
	 */
	private String loginStr="http://api.musicfm.example/api/user/login?email=";
	private String loginString="";
	private String password;
	private MyProgressDialog dialog;
	/**
	 * Must be set before authorization starts, because the asynchronous onComplete callback reads
	 * it to choose the analytics provider tag.
	 */
	private int loginFrom = 0; //登录方式，0为账号登录，1为微信登陆，2为QQ登录，3为新浪微博登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kuke_login);
		// Runs before any ShareSDK.getPlatform call in the click handlers; onDestroy pairs it with
		// stopSDK.
		ShareSDK.initSDK(KukeLogin.this);
		
		application = TelmeTixApplication.getApplication();
		mEt_email = (EditText) findViewById(R.id.edittext_kl_email);
		mEt_password = (EditText) findViewById(R.id.edittext_kl_password);
		mLogin = (RelativeLayout) findViewById(R.id.relativelayout_kl_login);
		mIv_back = (ImageView) findViewById(R.id.imageview_kl_back);
		mIv_weixin = (ImageView) findViewById(R.id.imageview_kl_weixin);
		mIv_weibo = (ImageView) findViewById(R.id.imageview_kl_weibo);
		mIv_qq = (ImageView) findViewById(R.id.imageview_kl_qq);
		mRegister = (RelativeLayout) findViewById(R.id.relativelayout_kl_registerlogin);
		mReset = (RelativeLayout) findViewById(R.id.relativelayout_kl_forgetpassword);

		sp = this.getSharedPreferences("normal", Context.MODE_PRIVATE);
		edit = sp.edit();
		// A queue owned by this activity; all three HTTP requests in the login chain go through
		// it.
		mQueue = Volley.newRequestQueue(this);
		
		mIv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				KukeLogin.this.finish();
			}
		});
		mRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(KukeLogin.this,RegisterActivity.class);
				//跳转到注册页面
				startActivity(intent);
				// Finishing here means Back from the register screen does not return to this login
				// screen.
				KukeLogin.this.finish();
			}
		});
		mReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(KukeLogin.this,RetrievePasswordActivity.class);
				//跳转到找回密码页面
				startActivity(intent);
				KukeLogin.this.finish();
			}
		});
		// 微信登录
		mIv_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loginFrom = 1;
				WechatLogin();
			}
		});

		// qq登录
		mIv_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loginFrom = 2;
				QQLogin();
			}
		});

		// 新浪微博登录
		mIv_weibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loginFrom = 3;
				SinaLogin();
			}
		});

		mLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loginFrom = 0;
				//邮箱账号
				email = mEt_email.getText().toString().trim();
				//密码
				password = mEt_password.getText().toString().trim();
				// Both values are trimmed first, so input made only of spaces counts as empty.
				if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || email.equals("") || password.equals("")) {
					Toast.makeText(KukeLogin.this, "账号,密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					loginString = loginStr + Uri.encode(email) + "&password="+ Uri.encode(password);
					// Blocks repeat taps while the request is in flight; both Volley listeners
					// turn clicking back on.
					mLogin.setClickable(false);
					loginID();
				}
			}
		});

	}

	// QQ登录
	private void QQLogin() {
		Toast.makeText(KukeLogin.this, "正在授权QQ登录,请稍候...",
				Toast.LENGTH_SHORT).show();
		Platform weibo = ShareSDK.getPlatform(KukeLogin.this, QQ.NAME);
		weibo.SSOSetting(false); // 设置false表示使用SSO授权方式
		weibo.setPlatformActionListener(KukeLogin.this); // 设置授权事件回调
		// Authorizes and fetches the user's info; the result arrives in onComplete, onError or
		// onCancel because this activity is the listener.
		weibo.showUser(null);

	}

	// 微信登录
	private void WechatLogin() {
		Toast.makeText(KukeLogin.this, "正在授权微信登录,请稍候...",Toast.LENGTH_SHORT).show();
		Platform weibo = ShareSDK.getPlatform(KukeLogin.this, Wechat.NAME);
		weibo.SSOSetting(true); // 设置false表示使用SSO授权方式
		weibo.setPlatformActionListener(KukeLogin.this); // 设置授权事件回调
		weibo.showUser(null);
		
	}
	
	// 新浪微博登录
	private void SinaLogin() {
		Toast.makeText(KukeLogin.this, "正在授权新浪微博登录,请稍候...",Toast.LENGTH_SHORT).show();
		Platform weibo = ShareSDK.getPlatform(KukeLogin.this,SinaWeibo.NAME);
		weibo.SSOSetting(false); // 设置false表示使用SSO授权方式
		weibo.setPlatformActionListener(KukeLogin.this); // 设置授权事件回调
		//授权并获取用户信息。

		weibo.showUser(null); 
		
	}

	// 获取登陆id
	protected void loginID() {
		showLoginDialog();
		StringRequest request = new StringRequest(Request.Method.GET, loginString,new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				// Volley delivers responses on the main thread, so toasts and view changes here
				// need no extra handoff.
				dismissLoginDialog();
				Gson gson = new Gson();
				LoginUser login = gson.fromJson(arg0, LoginUser.class);
				String msg = login.getMsg();
				// The server message is matched against exact strings; any other message shows no
				// toast but still re-enables the button.
				if (msg.equals("密码错误")) {
					Toast.makeText(KukeLogin.this, "密码错误", Toast.LENGTH_SHORT).show();
				}
				if (msg.equals("账号不存在")) {
					Toast.makeText(KukeLogin.this, "账号不存在", Toast.LENGTH_SHORT).show();
				}
				if (msg.equals("登录成功")) {
					// Stores the URL prefix plus the encoded email only; the password is not part
					// of this value.
					edit.putString("usermessage", loginStr + Uri.encode(email));
					edit.commit();
					String userName = login.getUser().getNick_name();
					String userIcon = login.getUser().getUser_image();
					String userId = login.getUser().getId();
					
					Toast.makeText(KukeLogin.this, "登录成功",Toast.LENGTH_SHORT).show();
					edit.putString("launchIcon", userIcon);
					edit.putString("launchName", userName);
					edit.putString("launchId", userId);
					edit.putBoolean("isLogin", true);
					edit.commit();
					MobclickAgent.onProfileSignIn(userId);
					// The activity stays open here; getCollectFMList finishes it once the chain
					// completes.
					getCollectedMusicList(userId);
				}
				mLogin.setClickable(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissLoginDialog();
				// Any network or HTTP failure gets this one generic message.
				Toast.makeText(KukeLogin.this, "账号/密码不正确", Toast.LENGTH_SHORT).show();
				mLogin.setClickable(true);
			}
		});
		mQueue.add(request);
	}

	/**
	 * @Description: 获取收藏的音乐列表信息
	 */
	private void getCollectedMusicList(final String userId) {
		// The userId goes as a POST form field from getParams, not in the URL.
		StringRequest request = new StringRequest(Request.Method.POST,"http://api.musicfm.example/api/user/userCollectTrack?", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty body or "[]" means no collected tracks: the lists are cleared
						// and the flag set exactly as after parsing, then the chain continues.
						if(TextUtils.isEmpty(response) || "[]".equals(response)){
							TelmeTixApplication.collectedMusicList.clear();
							TelmeTixApplication.collectedMusicIdList.clear();
							TelmeTixApplication.hasDeleteCollect = true;
							getCollectFMList(userId);
						}else{
							parseCollectedMusicListJson(response,userId);
						}
					}
				}, new Response.ErrorListener() {

					// On failure nothing follows: the FM list is not fetched and the activity
					// stays open.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				return params;
			}
		};
		mQueue.add(request);
	}

	/**
	 * @Description: 解析收藏音乐列表json数据
	 */
	protected void parseCollectedMusicListJson(String response,final String userId) {
		// Clearing first drops entries from an earlier account; if a JSONException interrupts the
		// loop, the entries parsed so far remain, e.g. with three items where the second lacks
		// "img", only the first is kept.
		TelmeTixApplication.collectedMusicList.clear();
		TelmeTixApplication.collectedMusicIdList.clear();
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				SaveSingleMusic ssm = new SaveSingleMusic();
				ssm.setTitle(obj.getString("title"));
				ssm.setL_code(obj.getString("l_code"));
				ssm.setItem_code(obj.getString("item_code"));
				ssm.setWorkid(obj.getString("workid"));
				ssm.setLabelid(obj.getString("labelid"));
				ssm.setImg(obj.getString("img"));
				ssm.setMusician(obj.getString("musician"));
				TelmeTixApplication.collectedMusicList.add(ssm);
				// Index-parallel to collectedMusicList, holding each track's l_code.
				TelmeTixApplication.collectedMusicIdList.add(ssm.getL_code());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set whether or not parsing succeeded, so dependent screens reload either way.
		TelmeTixApplication.hasDeleteCollect = true;
		getCollectFMList(userId);	
	}
	
	/**
	 * @Description: 获取收藏的背景音乐列表信息
	 */
	private void getCollectFMList(final String userId){
		// When the menu list was already loaded, this returns without finishing the activity.
		if(TelmeTixApplication.isGetMusicMenuSuccess)
			return;
		String url = "http://api.musicfm.example/api/user/userCollectFm?userId="+userId;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Gson gson = new Gson();
				// Gson yields null for an empty body, which the next check replaces with an empty
				// list.
				List<SaveMusicMenu> saveMusicList = gson.fromJson(arg0, new TypeToken<List<SaveMusicMenu>>(){}.getType());
				if (saveMusicList == null) {
					saveMusicList = new ArrayList<SaveMusicMenu>();
				}
				TelmeTixApplication.collectedMusicMenuIdList.clear();
				TelmeTixApplication.collectedMusicMenuList.clear();
				TelmeTixApplication.collectedMusicMenuList.addAll(saveMusicList);
				for(int i=0;i<saveMusicList.size();i++){
					// Ids are kept as strings, index-parallel to collectedMusicMenuList.
					TelmeTixApplication.collectedMusicMenuIdList.add(String.valueOf(saveMusicList.get(i).getId()));
				}
				TelmeTixApplication.isGetMusicMenuSuccess = true;
				TelmeTixApplication.refreshMusicLibrary = true;
				KukeLogin.this.finish();		
			}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Finishes even on failure, leaving the previously held menu lists untouched.
					KukeLogin.this.finish();	
				}
			});
		mQueue.add(request);			
	}


	// 授权取消的回调
	@Override
	public void onCancel(Platform arg0, int arg1) {

		// Reacts only to the user-info action that showUser starts.
		if (arg1 == Platform.ACTION_USER_INFOR) {
			Toast.makeText(KukeLogin.this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		}

	}

	// 授权成功的回调
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

		// The platform's local store holds the authorized account's name, icon and id.
		PlatformDb userdata = arg0.getDb();// 获取数据库
		String userName = userdata.getUserName(); // 获取用户名字
		String userIcon = userdata.getUserIcon(); // 获取用户头像
		String userId = userdata.getUserId(); // 获取用户Id
		
		LogUtils.Log("username_com", userName);

		// Same keys as account login, but no "usermessage" entry is written and no collected lists
		// are fetched on this path.
		edit.putString("launchIcon", userIcon);
		edit.putString("launchName", userName);
		edit.putString("launchId", userId);
		edit.putBoolean("isLogin", true);
		edit.commit();
		
		// Maps loginFrom to a provider tag: 1 gives "WX", 2 gives "QQ", 3 gives "WB", anything
		// else an empty string; e.g. the QQ button sets 2, giving "QQ".
		MobclickAgent.onProfileSignIn(loginFrom == 1 ? "WX":loginFrom == 2 ? "QQ":loginFrom == 3 ? "WB":"",userId);
		
		KukeLogin.this.finish();
	}

	// 授权失败的回调
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

		if (arg1 == Platform.ACTION_USER_INFOR) {
			Toast.makeText(KukeLogin.this, "授权操作失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases what ShareSDK.initSDK set up in onCreate.
		ShareSDK.stopSDK();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics library can time this screen's session.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void showLoginDialog() {
		// A new dialog is created on each call, replacing the field's previous reference.
		dialog = new MyProgressDialog(this);
		dialog.show();
	}
	
	private void dismissLoginDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so each login attempt starts with a fresh
		// dialog.
		dialog = null;
	}

}
