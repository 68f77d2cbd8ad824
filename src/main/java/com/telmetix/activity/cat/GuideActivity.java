/*
 * Shows an intro pager that ends in a login page, and lets the user log in with QQ or Sina Weibo,
 * open KukeLoginActivity, or skip straight to MainFragmentActivity. Each third-party login runs as
 * a chain of callbacks: the SDK authorizes, a profile request follows, and the token and profile
 * values are kept in fields. Those values go to KukeManager, which returns a name and password
 * pair; the binding is saved, then KukeManager.login runs and the user is stored before the main
 * screen opens. The fields are filled by earlier callbacks and read by later ones, so each stage
 * depends on the one before it. onActivityResult hands SDK results back so these callbacks can
 * fire.
 */
package com.telmetix.activity.cat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.GlobalContanst;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.activity.KukeLoginActivity;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.business.UsersAPI;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.User;
import com.telmetix.parallax.ParallaxContainer;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.StringUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Clickable login rows; they are looked up in init, after the final layout has been chosen.
	 */
	private LinearLayout qqImg,sinaImg,kkImg;
	// 新浪微博授权相关
	private WeiboAuth weiboAuth;
	// 授权认证类
	private Oauth2AccessToken accessToken;
	// 微博用户信息接口
	private UsersAPI usersApi;
	// 新浪认证监听器
	private AuthListener weiboAuthListener;
	//新浪
	private String weiboUid, weiboAccessToken,weiboExpiresIn, weiboRefreshToken, weiboNickName;
	//qq
	private Tencent tencent;
	private QQAuth qqAuth;
	/**
	 * These are filled in two stages: the token values in BaseUiListener.onComplete, then the
	 * profile values in userListener.onComplete. qqKukeLogin reads all eleven after the second
	 * stage.
	 */
	private String qqPayToken, qqPf, qqPfKey, qqAccessToken, qqOpenId,qqExpiresIn, qqFigureurlqq1, qqFigureurlqq2, qqNickname,qqGender, qqProvince;
	private UserInfo qqUserInfo;
	/**
	 * Sina authorization returns through onActivityResult, which passes the result to this
	 * handler.
	 */
	private SsoHandler ssoHandler; 
	/**
	 * The iv_11 image skips login and opens the main screen directly.
	 */
	private ImageView login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		// The SDK objects are created here, before init attaches any click handler that could
		// start a login.
		info();
		init();
	}
	private void init() {
		// API 11 and above get the parallax intro pages. For example, API 10 swaps the content
		// view for view_intro_login alone, so there are no intro pages.
		if(Build.VERSION.SDK_INT >10){
	        ParallaxContainer parallaxContainer = (ParallaxContainer)findViewById(R.id.parallax_container);
	        // If the guide layout has no parallax container, no intro pages are set up, but the
	        // login views are still looked up below.
	        if (null != parallaxContainer) {
	            parallaxContainer.setLooping(true);
	            parallaxContainer.setupChildren(getLayoutInflater(),
	            		R.layout.view_intro_1,
	                    R.layout.view_intro_2,
	                    R.layout.view_intro_3,
	                    R.layout.view_intro_login);
	        }
        }else{
        	setContentView(R.layout.view_intro_login);
        }
		// These lookups must come after the setContentView choice above, because the views they
		// find come from whichever layout is current.
		qqImg=(LinearLayout)findViewById(R.id.login_ll_qq);
		sinaImg=(LinearLayout)findViewById(R.id.login_ll_weibo);
		kkImg=(LinearLayout)findViewById(R.id.login_ll_kk);
		qqImg.setOnClickListener(this);
		sinaImg.setOnClickListener(this);
		kkImg.setOnClickListener(this);
		login=(ImageView)findViewById(R.id.iv_11);
		login.setOnClickListener(this);
	}
	private void info() {
		// The same app id string is passed to both the Tencent and QQAuth factories.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",this.getApplicationContext());
		
		// The arguments are the app key and the redirect URL used for authorization.
		weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");		
		ssoHandler = new SsoHandler(GuideActivity.this, weiboAuth); 
		weiboAuthListener = new AuthListener();
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id; ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.login_ll_weibo:
			CustomLog.i("sina授权");
			weiboLogin();
			break;
		case R.id.login_ll_qq:
			CustomLog.i("qq授权");
			qqLogin();
			break;
		case R.id.login_ll_kk:
			CustomLog.i("库客登录");
			kkLogin();
			break;
		case R.id.iv_11:
			startActivity();
			break;
		default:
			break;
		}
	}
	/**
	 * 跳转
	 */
    private void startActivity(){
    	Intent intent = new Intent(this,MainFragmentActivity.class);  
        // Calling finish removes the guide from the back stack, so Back from the main screen does
        // not return here.
        startActivity(intent);
        finish();
    }
	/**
	 * 库客登录
	 */
	private void kkLogin() {
		Intent intent = new Intent(this,KukeLoginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * qq第三方授权
	 */
	public void qqLogin() {

		// Both branches call login with scope "all". A valid session is logged out first, so the
		// user always goes through authorization again and BaseUiListener receives fresh token
		// values.
		if (!tencent.isSessionValid()) {
			
			tencent.login(this, "all", new BaseUiListener());

		} else {
			tencent.logout(this);
			tencent.login(this, "all", new BaseUiListener());
		}
	}
	/**
	 * qq授权
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError e) {
			// Errors show a toast; cancelling shows nothing.
			Toast.makeText(GuideActivity.this, getResources().getString(R.string.auth_fail),Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			// The response is cast to JSONObject; a null response stops the chain without any
			// message.
			JSONObject object = (JSONObject) response;
			if(object!=null){
				qqPayToken = object.optString("pay_token");
				qqPf = object.optString("pf");
				qqPfKey = object.optString("pfkey");
				qqAccessToken = object.optString("access_token");
				qqOpenId = object.optString("openid");
				qqExpiresIn = object.optString("expires_in");

				// The profile request uses the token Tencent now holds, and its reply goes to
				// userListener, which continues the chain.
				QQToken qqToken = tencent.getQQToken();
				qqUserInfo = new UserInfo(getApplicationContext(),qqToken);
				qqUserInfo.getUserInfo(userListener);	
			}
		}
	}
	/**
	 * qq授权
	 */
	private IUiListener userListener = new IUiListener() {
		@Override
		public void onError(UiError e) {
			Toast.makeText(GuideActivity.this, getResources().getString(R.string.auth_fail),Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object response) {			
			// Unlike BaseUiListener, there is no null check before the profile fields are read.
			// optString returns an empty string for a missing key.
			JSONObject json = (JSONObject) response;
			qqFigureurlqq1 = json.optString("figureurl_qq_1");
			qqFigureurlqq2 = json.optString("figureurl_qq_2");
			qqNickname = json.optString("nickname");
			qqGender = json.optString("gender");
			qqProvince = json.optString("province");	
			// Runs only after both the token stage and the profile stage have filled their fields.
			qqKukeLogin();
		}
		@Override
		public void onCancel() {
		}
	};
	/**
	 * 新浪第三方授权
	 */
	public void weiboLogin() {
		ssoHandler.authorize(weiboAuthListener);
	}
	/**
	 * 新浪授权监听器
	 */
	private class AuthListener implements WeiboAuthListener {
		// 用户认证成功
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			accessToken = Oauth2AccessToken.parseAccessToken(values);

			// A null or invalid token ends the flow silently, with no toast.
			if (null != accessToken && accessToken.isSessionValid()) {
				weiboUid = accessToken.getUid();
				weiboAccessToken = accessToken.getToken();
				// The expiry time is stored as text, because the backend parameters are all
				// strings.
				weiboExpiresIn = String.valueOf(accessToken.getExpiresTime());
				weiboRefreshToken = accessToken.getRefreshToken();
				getWeiboUserInfo();
			}
		}
		// 用户认证取消
		public void onCancel() {
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(GuideActivity.this, getResources().getString(R.string.auth_fail),Toast.LENGTH_SHORT).show();
		}
	}
	private void getWeiboUserInfo() {
		// The profile request runs on a new thread so the main thread does not block on network
		// work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				usersApi = new UsersAPI(accessToken);
				// The uid must be numeric: Long.parseLong throws NumberFormatException otherwise,
				// inside this worker thread.
				usersApi.show(Long.parseLong(weiboUid),new SinaRequestListener());
			}
		}).start();
	}
	/**
	 * qq第三方登录库客
	 */
	private void qqKukeLogin() {
		// The array order matches the field order: the six token values come first, then the five
		// profile values.
		String[] params = new String[] {qqPayToken, qqPf, qqPfKey, qqAccessToken,qqOpenId, qqExpiresIn, qqFigureurlqq1, qqFigureurlqq2,qqNickname, qqGender, qqProvince };
		KukeManager.loginQQUserByAccessToken(GuideActivity.this, params,new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					// This is an unchecked cast: a successful result is taken to carry a map with
					// name and password keys.
					Map<String, String> resultMap = (Map<String, String>) object.getObject();
					String name = resultMap.get("name");
					String password = resultMap.get("password");

					// A value counts as missing when it is empty or equals the literal text
					// "null". For example, name "abc" with password "null" gives the login-failed
					// dialog.
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password) && !name.equals("null") && !password.equals("null")) {
						saveBindInfo(GlobalContanst.QQ_BIND_SNSID);
						loginComplete(name, password);
					} else {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
					}
				} else if (object != null && !object.isSuccess()&& !StringUtil.isNullString(object.getErrorMessage())) {
					if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.binded_other_user), null);
					} else if (object.getErrorMessage().equals("BINDED_QQ")) {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.binded_qq), null);
					} else {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
					}
				} else {
					DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
				}
			}
		});
	}
	/**
	 * 新浪第三方登录库客
	 * @param object
	 */
	private void weiboKukeLogin(JSONObject object) {
		// The nickname is kept in a field because saveBindInfo reads it after the backend replies.
		weiboNickName = object.optString("name");
		// Fourteen values: four from the token, then ten profile fields from the JSON reply, where
		// missing keys become empty strings.
		String[] params = new String[] { weiboUid, weiboAccessToken,weiboExpiresIn, weiboRefreshToken, object.optString("id"),
				object.optString("screen_name"), object.optString("name"),object.optString("location"), object.optString("description"),
				object.optString("profile_image_url"),object.optString("gender"), object.optString("avatar_large"),object.optString("avatar_hd"), object.optString("lang") };
		KukeManager.loginWeiboUserByAccessToken(GuideActivity.this, params,new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					Map<String, String> resultMap = (Map<String, String>) object.getObject();
					String name = resultMap.get("name");
					String password = resultMap.get("password");

					// The check is the same as in the QQ flow: an empty value or the literal
					// "null" counts as a failed login.
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password) && !name.equals("null") && !password.equals("null")) {
						saveBindInfo(GlobalContanst.SINA_BIND_SNSID);
						loginComplete(name, password);
					} else {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
					}
				} else if (object != null && !object.isSuccess()&& !StringUtil.isNullString(object.getErrorMessage())) {
					if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.binded_other_user), null);
					} else if (object.getErrorMessage().equals("BINDED_SINA")) {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.binded_qq), null);
					} else {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
					}
				} else {
					DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
				}
			}
		});
	}
	private class SinaRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			// A null response is ignored. A parse error is only printed, so the user sees no
			// dialog in that case.
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					weiboKukeLogin(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onWeiboException(WeiboException arg0) {
			// The toast is posted to the UI thread because the request started on a worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GuideActivity.this, getResources().getString(R.string.auth_fail),Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SDKs deliver their login results through this method; without these calls,
		// BaseUiListener and AuthListener would never be notified.
		if (tencent != null)
			tencent.onActivityResult(requestCode, resultCode, data);
		
		if(ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		
	}
	/**
	 * 登录完成
	 * @param name
	 * @param password
	 */
	private void loginComplete(final String name, final String password) {
		String[] params = new String[] { name, password };
		// Both values are checked again here, because this method only needs them to be non-empty.
		if (!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])) {
			KukeManager.login(this, params,new KukeLoaderManager.MyAsyncLoaderCallBack() {
				@Override
				public void refereshView(ResultInfo object) {
					if (object != null && object.isSuccess()) {
						User user = (User) object.getObject();
						// A successful result with a null user does nothing: no dialog and no
						// navigation.
						if (user != null) {
							if (!TextUtils.isEmpty(user.getUid())) {								
								// The user is stored with the credentials before startActivity,
								// which also finishes this activity.
								CommonUtils.saveUser(user,name, password);
								startActivity();
							}else{
								DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
							}
						}
					} else {
						DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
					}
				}
			});
		}else{
			DialogUtils.oneButtonDialog(GuideActivity.this,getResources().getString(R.string.login_fail), null);
		}
	}
	/**
	 * 保存第三方授权信息
	 * @param snsid
	 */
	private void saveBindInfo(String snsid) {		
		// The snsid picks which stored id and nickname to save; any other value saves nothing.
		if (GlobalContanst.QQ_BIND_SNSID.equals(snsid)) {
			CommonUtils.saveBindInfo(GlobalContanst.QQ_BIND_SNSID,qqOpenId, GlobalContanst.QQ_BIND_NICKNAME, qqNickname);
		} else if (GlobalContanst.SINA_BIND_SNSID.equals(snsid)) {
			CommonUtils.saveBindInfo(GlobalContanst.SINA_BIND_SNSID,weiboUid, GlobalContanst.SINA_BIND_NICKNAME, weiboNickName);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This call is paired with the one in onPause so the analytics library records when this
		// screen is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
