/*
 * Shows a swipeable page flipper with three choices: QQ login, Weibo login, or going straight to
 * MainActivity. Each login flow goes through SDK callbacks. Each callback stores its part of the
 * result in fields, then starts the next step. That step sends the collected values to
 * KukeManager, which returns a name and password. The binding is saved, and KukeManager.login is
 * called with those credentials. On success the user is saved, MainActivity opens and this screen
 * finishes. onActivityResult hands every returned result to both SDKs; that is how their
 * authorization callbacks reach this class.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telmetix.BaseActivity;
import com.telmetix.GlobalContanst;
import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.business.UsersAPI;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.User;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.StringUtil;
import com.milara.util.Log;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页面
 * 
 */
public class GuideActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * Used to post runnable, so showGuideView runs on the main thread after onCreate has returned.
	 */
	private Handler handler = new Handler();
	private Tencent tencent;
	private QQAuth qqAuth;
	private Oauth2AccessToken accessToken;
	private WeiboAuth weiboAuth;
	private SsoHandler ssoHandler;
	private AuthListener weiboAuthListener;
	private UsersAPI usersApi;
	private ImageView qqImg;
	private ImageView sinaImg;
	private ImageView listenImg;
	private LinearLayout loginLayout;
	private TextView quickLoginText;
	private ViewFlipper viewFlipper;
	/**
	 * The QQ fields are filled in two callbacks. The token fields are set in
	 * BaseUiListener.onComplete and the profile fields in userListener. qqKukeLogin reads all
	 * eleven in a fixed order.
	 */
	private String qqOpenId;
	private String qqAccessToken;
	private String qqPayToken;
	private String qqPf;
	private String qqPfKey;
	private String qqExpiresIn;
	private String qqNickname;
	private String qqGender;
	private String qqFigureurlqq1;
	private String qqFigureurlqq2;
	private String qqProvince;
	
	/**
	 * The token fields are set in AuthListener.onComplete and weiboNickName in weiboKukeLogin.
	 * saveBindInfo later reads weiboUid and weiboNickName.
	 */
	private String weiboUid;
	private String weiboAccessToken;
	private String weiboExpiresIn;
	private String weiboRefreshToken;
	private String weiboNickName;

	/**
	 * Built in init during onCreate, so it exists before onTouch or dispatchTouchEvent can run.
	 */
	private GestureDetector gestureDetector = null;
	private UserInfo qqUserInfo;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			showGuideView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		// The SDK objects are created before init attaches the click listeners, so qqLogin and
		// weiboLogin always find them set.
		info();
		init();
	}

	private void init() {
		viewFlipper = (ViewFlipper) findViewById(R.id.welcome_viewflipper);
		qqImg = (ImageView) findViewById(R.id.welcome_qq);
		sinaImg = (ImageView) findViewById(R.id.welcome_sina);
		listenImg = (ImageView) findViewById(R.id.listen_img);
		loginLayout = (LinearLayout) findViewById(R.id.welcome_btn_layout);
		quickLoginText = (TextView) findViewById(R.id.quick_login_text);
		qqImg.setOnClickListener(listener);
		sinaImg.setOnClickListener(listener);
		listenImg.setOnClickListener(listener);
		gestureDetector = new GestureDetector(this, onGestureListener);
		// Posted rather than called directly, so the three views become visible on a later pass of
		// the main message queue.
		handler.post(runnable);
	}

	private void info() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.sina.com", "");// SCOPE为授权模式
		ssoHandler = new SsoHandler(this, weiboAuth);
		weiboAuthListener = new AuthListener();
	}

	private void showGuideView() {
		viewFlipper.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.VISIBLE);
		quickLoginText.setVisibility(View.VISIBLE);
	}

	/**
	 * 手势控制切换界面
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector before normal dispatch, so a fling is seen even when a
		// child view takes the touch. Returning true marks the event as handled whatever the
		// children do.
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// This restores the clickability that onFling removes, once a new gesture starts on
			// the visible flipper.
			if (viewFlipper.getVisibility() == View.VISIBLE) {
				viewFlipper.setClickable(true);

			}
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (viewFlipper.getVisibility() == View.VISIBLE) {
				viewFlipper.setClickable(false);
				// The decision uses only the horizontal distance from the down event to the up
				// event, not the velocity. For example, a down at x=400 and an up at x=250 gives
				// 150 > 120, so the next page slides in from the right. A move from 250 to 400
				// gives -150 < -120, so the previous page is shown. A 100-pixel swipe changes
				// nothing, but the fling is still reported as consumed.
				if (e1.getX() - e2.getX() > 120) {
					viewFlipper.setInAnimation(GuideActivity.this,
							R.anim.introduction_push_left_in);
					viewFlipper.setOutAnimation(GuideActivity.this,
							R.anim.introduction_push_left_out);
					viewFlipper.showNext();
				} else if (e1.getX() - e2.getX() < -120) {
					viewFlipper.setInAnimation(GuideActivity.this,
							R.anim.introduction_push_right_in);
					viewFlipper.setOutAnimation(GuideActivity.this,
							R.anim.introduction_push_right_out);
					viewFlipper.showPrevious();
				}
				return true;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three tappable images share this listener, and the view id picks the action. Any
			// other id does nothing.
			switch (v.getId()) {
			case R.id.welcome_qq:
				Log.e("WelcomeActivity", "qq授权");
				qqLogin();
				break;
			case R.id.welcome_sina:
				Log.e("WelcomeActivity", "sina授权");
				weiboLogin();
				break;
			case R.id.listen_img:
				startActivity();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 启动主页面
	 */
	private void startActivity() {
		// This no-argument helper calls Activity.startActivity(Intent), then finishes so that back
		// from MainActivity does not return here.
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 登录qq
	 */
	private void qqLogin() {
		// Either way the login runs with scope "all". A session that is still valid is logged out
		// first, so the flow always starts signed out and BaseUiListener gets a fresh token
		// response.
		if (!tencent.isSessionValid()) {
			tencent.login(this, "all", new BaseUiListener());
		} else {
			tencent.logout(this);
			tencent.login(this, "all", new BaseUiListener());
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError e) {
			Toast.makeText(GuideActivity.this,
					getResources().getString(R.string.auth_fail),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			// optString returns an empty string for a missing key, so absent values become ""
			// rather than null.
			JSONObject object = (JSONObject) response;
			if (object != null) {
				qqPayToken = object.optString("pay_token");
				qqPf = object.optString("pf");
				qqPfKey = object.optString("pfkey");
				qqAccessToken = object.optString("access_token");
				qqOpenId = object.optString("openid");
				qqExpiresIn = object.optString("expires_in");

				// The token held by tencent after login is used to request the profile. The answer
				// goes to userListener, which carries the chain on.
				QQToken qqToken = tencent.getQQToken();
				qqUserInfo = new UserInfo(getApplicationContext(), qqToken);
				qqUserInfo.getUserInfo(userListener);
			}
		}
	}

	private IUiListener userListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			// The backend call starts only here, after both the token and the profile have been
			// stored.
			qqFigureurlqq1 = json.optString("figureurl_qq_1");
			qqFigureurlqq2 = json.optString("figureurl_qq_2");
			qqNickname = json.optString("nickname");
			qqGender = json.optString("gender");
			qqProvince = json.optString("province");
			qqKukeLogin();
		}

		@Override
		public void onError(UiError e) {
			// A failed profile request shows auth_fail, and qqKukeLogin is not reached.
			Toast.makeText(GuideActivity.this,
					getResources().getString(R.string.auth_fail),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {

		}

	};
	
	

	/**
	 * 登录微博
	 */
	private void weiboLogin() {
		// The result comes back through onActivityResult, then ssoHandler.authorizeCallBack, then
		// AuthListener.
		ssoHandler.authorize(weiboAuthListener);
	}

	// 在后台线程中获取微博用户信息
	private void getWeiboUserInfo() {
		// UsersAPI.show runs on a worker thread, so SinaRequestListener callbacks may not be on the
		// UI thread; onWeiboException posts its Toast there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				usersApi = new UsersAPI(accessToken);
				// The uid string from the access token is parsed as a long for the profile
				// request. The response reaches SinaRequestListener on this worker thread.
				usersApi.show(Long.parseLong(weiboUid), new SinaRequestListener());
			}
		}).start();
	}

	// 在获取微博用户信息成功后，在用户信息返回中调用听听服务器注册接口
	private class SinaRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			// A null response is ignored. A parse error is only printed, so no dialog appears and
			// the login stops there.
			if(response != null){
				try {
					JSONObject jsonObject = new JSONObject(response);
					weiboKukeLogin(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GuideActivity.this,
							getResources().getString(R.string.auth_fail),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

	}

	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Only a parsed token with a valid session moves on to the profile request. Anything
			// else ends the flow without a message. The expiry is stored as the decimal text of
			// the long value getExpiresTime returns.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				weiboUid = accessToken.getUid();
				weiboAccessToken = accessToken.getToken();
				weiboExpiresIn = String.valueOf(accessToken.getExpiresTime());
				weiboRefreshToken = accessToken.getRefreshToken();
				getWeiboUserInfo();
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(GuideActivity.this,
					getResources().getString(R.string.auth_fail),
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * qq认证通过后，再调用向听听平台注册接口
	 */
	private void qqKukeLogin() {
		// This is a positional array of eleven entries, so the order written here is the order
		// KukeManager receives. Any field a callback did not set is passed as null.
		String[] params = { qqPayToken, qqPf, qqPfKey, qqAccessToken, qqOpenId,
				qqExpiresIn, qqFigureurlqq1, qqFigureurlqq2, qqNickname,
				qqGender, qqProvince };
		KukeManager.loginQQUserByAccessToken(GuideActivity.this, params,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void refereshView(final ResultInfo object) {
						// On success, the name and password must both be non-empty and must not be
						// the literal text "null". If they pass, the QQ binding is saved and login
						// continues; otherwise login_fail is shown. On failure with a message, two
						// known codes get their own dialog and any other shows login_fail. A null
						// result, or a failure with no message, also shows login_fail.
						if (object != null && object.isSuccess()) {
							Map<String, String> resultMap = (Map<String, String>) object
									.getObject();
							String name = resultMap.get("name");
							String password = resultMap.get("password");
							if (!TextUtils.isEmpty(name)
									&& !TextUtils.isEmpty(password)
									&& !name.equals("null")
									&& !password.equals("null")) {
								saveBindInfo(GlobalContanst.QQ_BIND_SNSID);
								loginComplete(name, password);
							} else {
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.login_fail), null);
								return;
							}
						} else if (object != null && !object.isSuccess()
								&& !StringUtil.isNullString(object.getErrorMessage())){
							if(object.getErrorMessage().equals("BINDED_OTHER_USER")){
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.binded_other_user), null);
								return;
							}else if(object.getErrorMessage().equals("BINDED_QQ")){
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.binded_qq), null);
								return;
							}else{
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.login_fail), null);
								return;
							}
							
						}else{
							DialogUtils.info(
									GuideActivity.this,
									getResources().getString(
											R.string.login_fail), null);
							return;
						}

					}

				});

	}

	/**
	 * sina认证通过后，再调用向听听平台注册接口
	 * 
	 */
	private void weiboKukeLogin(JSONObject object) {
		// The nickname is kept in a field so that saveBindInfo can store it after a successful
		// backend reply.
		weiboNickName = object.optString("name");
		// This is a positional array of fourteen entries: the four token fields first, then ten
		// profile values from the response. Missing profile keys become "".
		String[] params = { weiboUid, weiboAccessToken, weiboExpiresIn,
				weiboRefreshToken, object.optString("id"),
				object.optString("screen_name"), object.optString("name"),
				object.optString("location"), object.optString("description"),
				object.optString("profile_image_url"),
				object.optString("gender"), object.optString("avatar_large"),
				object.optString("avatar_hd"), object.optString("lang") };
		KukeManager.loginWeiboUserByAccessToken(GuideActivity.this, params,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void refereshView(final ResultInfo object) {
						// The branches match the QQ callback, except that a success saves the
						// Weibo binding.
						if (object != null && object.isSuccess()) {
							Map<String, String> resultMap = (Map<String, String>) object
									.getObject();
							String name = resultMap.get("name");
							String password = resultMap.get("password");
							if (!TextUtils.isEmpty(name)
									&& !TextUtils.isEmpty(password)
									&& !name.equals("null")
									&& !password.equals("null")) {
								saveBindInfo(GlobalContanst.SINA_BIND_SNSID);
								loginComplete(name, password);
							} else {
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.login_fail), null);
								return;
							}
						} else if (object != null && !object.isSuccess()
								&& !StringUtil.isNullString(object.getErrorMessage())){
							if(object.getErrorMessage().equals("BINDED_OTHER_USER")){
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.binded_other_user), null);
								return;
							}else if(object.getErrorMessage().equals("BINDED_SINA")){
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.binded_qq), null);
								return;
							}else{
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(
												R.string.login_fail), null);
								return;
							}
						}else{
							DialogUtils.info(
									GuideActivity.this,
									getResources().getString(
											R.string.login_fail), null);
							return;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SDK handlers receive every result, whichever login started it.
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 登录完成
	 */
	private void loginComplete(final String name, final String password) {
		String[] params = { name, password };
		// The credentials are checked again here because this method only proceeds with both
		// values non-empty.
		if(!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])){
			KukeManager.login(GuideActivity.this, params,
					new KukeLoaderManager.MyAsyncLoaderCallBack() {
						@Override
						public void refereshView(final ResultInfo object) {
							// The user is saved and MainActivity opened only when the result
							// succeeds and carries a User with a non-empty uid. A successful
							// result whose User is null leaves the screen as it is.
							if (object != null && object.isSuccess()) {
								User user = (User) object.getObject();
								if (user != null) {
									if (!TextUtils.isEmpty(user.getUid())) {
										CommonUtils.saveUser(user, name, password);
										startActivity();
									} else {
										DialogUtils.info(
												GuideActivity.this,
												getResources().getString(
														R.string.login_fail), null);
										return;
									}
								}
							} else {
								DialogUtils.info(
										GuideActivity.this,
										getResources().getString(R.string.login_fail),
										null);
								return;
							}
						}
					});
		}else{
			DialogUtils.info(
					GuideActivity.this,
					getResources().getString(R.string.login_fail), null);
			return;
		}
    }

	private void saveBindInfo(String type) {
		// The type picks which id and nickname are stored, under the matching key pair from
		// GlobalContanst. Any other type stores nothing.
		if (GlobalContanst.QQ_BIND_SNSID.equals(type)) {
			CommonUtils.saveBindInfo(GlobalContanst.QQ_BIND_SNSID, qqOpenId,
					GlobalContanst.QQ_BIND_NICKNAME, qqNickname);
		} else if (GlobalContanst.SINA_BIND_SNSID.equals(type)) {
			CommonUtils.saveBindInfo(GlobalContanst.SINA_BIND_SNSID, weiboUid,
					GlobalContanst.SINA_BIND_NICKNAME, weiboNickName);

		}
	}
}
