/*
 * Signs the user into the app's own account through either QQ or Sina Weibo. A tap starts the
 * chosen SDK's authorization, and the matching listener stores the returned tokens in fields and
 * shows a progress dialog. It then fetches the user's profile: for QQ through UserInfo, for Weibo
 * through UsersAPI on a new thread. Once the profile arrives, the dialog is dismissed and tokens
 * plus profile are packed into a positional string array for KukeManager. KukeManager answers with
 * a name and password, which are used for an ordinary login before MainActivity opens. Fields are
 * filled step by step, so each stage relies on the earlier ones having run; onActivityResult
 * passes activity results back to both SDKs.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telmetix.util.KKProgressDialog;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/** 类型 **/
	public static final int SHOW_DIALOG = 0;
	public static final int DISMISS_DIALOG = 1;

	/** 微博信息获取认证 **/
	private UsersAPI usersApi;
	private WeiboAuth weiboAuth;
	/**
	 * Set by AuthListener.onComplete and read later by getWeiboUserInfo to build UsersAPI.
	 */
	private Oauth2AccessToken accessToken;
	private SsoHandler ssoHandler;

	/**
	 * Filled from the Weibo token in AuthListener and read by weiboKukeLogin and saveBindInfo;
	 * weiboNickName is set only in weiboKukeLogin.
	 */
	private String weiboUid;
	private String weiboAccessToken;
	private String weiboExpiresIn;
	private String weiboNickName;
	private String weiboRefreshToken;

	/** 返回,标题,底部按钮 **/
	private LinearLayout titleBackBtn;
	private TextView titleText;
	private RelativeLayout sinaLayout;
	private RelativeLayout qqLayout;
	private KKProgressDialog dialog;

	/** QQ授权登录相关 **/
	private Tencent tencent;
	private QQAuth qqAuth;
	/**
	 * Copied from the QQ login response with optString, so a missing key leaves an empty string
	 * rather than null.
	 */
	private String qqPayToken;
	private String qqPf;
	private String qqPfKey;
	private String qqAccessToken;
	private String qqOpenId;
	private String qqExpiresIn;

	private com.tencent.connect.UserInfo qqUserInfo;

	/** QQ用户相关信息 **/
	private String qqFigureurlqq1;
	private String qqFigureurlqq2;
	private String qqNickname;
	private String qqGender;
	private String qqProvince;

	/**
	 * Created without a Looper argument while the activity is constructed, so it runs on the main
	 * thread; listeners post SHOW_DIALOG and DISMISS_DIALOG here instead of touching the dialog
	 * directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			case SHOW_DIALOG:
				// The dialog is created on the first SHOW and reused afterwards, and a SHOW while
				// it is already visible does nothing.
				if (dialog == null) {
					dialog = new KKProgressDialog(LoginActivity.this);
					dialog.show();
				} else {
					if (dialog != null && !dialog.isShowing()) {
						dialog.show();
					}
				}
				break;
			case DISMISS_DIALOG:
				// A DISMISS that arrives before any SHOW finds a null dialog and is ignored.
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * Builds the QQ and Weibo SDK objects and the Weibo listener; it must run before init, because
     * a tap calls into tencent and ssoHandler.
     */
    private void info() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // 创建微博实例
        weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
        // 创建微博认证处理
        ssoHandler = new SsoHandler(LoginActivity.this, weiboAuth);

        // One AuthListener instance is reused for every Weibo authorize call.
        weiboAuthListener = new AuthListener();

    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		info();



		init();


	}






	/**
	 * Binds the title bar and the two login rows; all three taps go to the same listener.
	 */
	private void init() {

		titleBackBtn = (LinearLayout) findViewById(R.id.title_back_layout);
		titleText = (TextView) findViewById(R.id.title_text);
		sinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
		qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);

		titleText.setText(getResources().getString(R.string.quick_login));

		titleBackBtn.setOnClickListener(listener);
        qqLayout.setOnClickListener(listener);
        sinaLayout.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_back_layout:
				onBackPressed();
				break;
			case R.id.sina_layout:
				weiboLogin();
				break;
			case R.id.qq_layout:
				qqLogin();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * QQ认证登录
	 */
	private void qqLogin() {

		// Both branches end in login; a still-valid session is logged out first, so the user
		// always goes through authorization again and BaseUiListener receives a fresh response.
		if (!tencent.isSessionValid()) {
			tencent.login(LoginActivity.this, "all", new BaseUiListener());
		} else {
			tencent.logout(LoginActivity.this);
			tencent.login(LoginActivity.this, "all", new BaseUiListener());
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError e) {
			// No dialog has been shown at this point, so a toast is all that is needed.
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			JSONObject object = (JSONObject) response;

			// A null response ends the flow quietly, with no dialog and no message.
			if (object != null) {
				// The dialog shown here stays up until one of userListener's callbacks dismisses
				// it.
				Message msg = new Message();
				msg.what = SHOW_DIALOG;
				handler.sendMessage(msg);

				qqPayToken = object.optString("pay_token");
				qqPf = object.optString("pf");
				qqPfKey = object.optString("pfkey");
				qqAccessToken = object.optString("access_token");
				qqOpenId = object.optString("openid");
				qqExpiresIn = object.optString("expires_in");

				// The profile request uses the token now held by tencent; its result goes to
				// userListener.
				QQToken qqToken = tencent.getQQToken();
				qqUserInfo = new com.tencent.connect.UserInfo(getApplicationContext(), qqToken);
				qqUserInfo.getUserInfo(userListener);
			}
		}

	}

	/**
	 * Each of its three callbacks dismisses the dialog that BaseUiListener showed.
	 */
	private IUiListener userListener = new IUiListener() {

		@Override
		public void onError(UiError e) {
			Message msg = new Message();
			msg.what = DISMISS_DIALOG;
			handler.sendMessage(msg);
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			// The dialog is dismissed before the server login starts, so it is no longer showing
			// while KukeManager works.
			Message msg = new Message();
			msg.what = DISMISS_DIALOG;
			handler.sendMessage(msg);

			JSONObject json = (JSONObject) response;

			qqFigureurlqq1 = json.optString("figureurl_qq_1");
			qqFigureurlqq2 = json.optString("figureurl_qq_2");

			qqNickname = json.optString("nickname");
			qqGender = json.optString("gender");
			qqProvince = json.optString("province");

			// Reads the token fields set in BaseUiListener together with the profile fields set
			// just above.
			qqKukeLogin();

		}

		@Override
		public void onCancel() {
			Message msg = new Message();
			msg.what = DISMISS_DIALOG;
			handler.sendMessage(msg);
		}

	};

	/** 新浪登录认证 **/
	private AuthListener weiboAuthListener;

	private class AuthListener implements WeiboAuthListener {
		/**
		 * 用户登陆认证成功
		 */
		@Override
		public void onComplete(Bundle values) {
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			// A null or expired token ends the flow with no dialog and no message.
			if (accessToken != null && accessToken.isSessionValid()) {

				Message msg = new Message();
				msg.what = SHOW_DIALOG;
				handler.sendMessage(msg);

				weiboUid = accessToken.getUid();
				weiboAccessToken = accessToken.getToken();
				weiboExpiresIn = String.valueOf(accessToken.getExpiresTime());
				weiboRefreshToken = accessToken.getRefreshToken();

				// getWeiboUserInfo reads accessToken and weiboUid, so both must be assigned first.
				getWeiboUserInfo();
			}
		}

		/**
		 * 认证出现异常!
		 */
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
		}

		/**
		 * 用户取消了认证操作!
		 */
		@Override
		public void onCancel() {
		}
	}

	/**
	 * SSO登陆认证
	 */
	private void weiboLogin() {
		// When authorization goes through another app, the result comes back via onActivityResult
		// and authorizeCallBack before this listener is called.
		ssoHandler.authorize(weiboAuthListener);
	}

	/** 获取新浪用户信息 **/
	private class SinaRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {

			// The dialog is dismissed whatever the outcome; a null response or unparsable JSON
			// only logs, and the user sees no message.
			Message msg = new Message();
			msg.what = DISMISS_DIALOG;
			handler.sendMessage(msg);

			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					weiboKukeLogin(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Message msg = new Message();
			msg.what = DISMISS_DIALOG;
			handler.sendMessage(msg);
			// The toast is posted through runOnUiThread because this callback may not run on the
			// main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * 获得授权用户信息
	 */
	private void getWeiboUserInfo() {
		// The profile request runs on a new thread; weiboUid must hold a decimal number, because
		// Long.parseLong throws on that thread otherwise.
		new Thread(new Runnable() {
			@Override
			public void run() {
				usersApi = new UsersAPI(accessToken);
				usersApi.show(Long.parseLong(weiboUid), new SinaRequestListener());
			}
		}).start();
	}

	/**
	 * kuke用户登录
	 */
	private void qqKukeLogin() {
		// The array is positional, with 11 entries in this fixed order, so reordering or inserting
		// a field changes what every later slot carries.
		String[] params = new String[] { qqPayToken, qqPf, qqPfKey,
				qqAccessToken, qqOpenId, qqExpiresIn, qqFigureurlqq1,
				qqFigureurlqq2, qqNickname, qqGender,
				qqProvince };
		KukeManager.loginQQUserByAccessToken(this, params,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// Success needs a non-empty name and password that are not the literal
						// text "null"; for example, a password of "null" still leads to the
						// login_fail dialog.
						if (object != null && object.isSuccess()) {
							Map<String, String> resultMap = (Map<String, String>) object.getObject();
							String name = resultMap.get("name");
							String password = resultMap.get("password");

							if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)
									&& !name.equals("null") && !password.equals("null")) {
								// The binding is saved before the ordinary login, so it is stored
								// even if that later login fails.
								saveBindInfo(GlobalContanst.QQ_BIND_SNSID);
								loginComplete(name, password);
							} else {
								DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);
							}
						} else if (object != null && !object.isSuccess() && !StringUtil.isNullString(object.getErrorMessage())) {
							if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
								DialogUtils.info(LoginActivity.this, getResources().getString(R.string.binded_other_user), null);
							} else if (object.getErrorMessage().equals("BINDED_QQ")) {
								DialogUtils.info(LoginActivity.this, getResources().getString(R.string.binded_qq), null);
							} else {
								DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);

							}
						} else {
							DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);
						}

					}
				});
	}

	/**
	 * Builds a 14-entry positional array: the first four entries come from the Weibo token and the
	 * rest come from the profile JSON in the order shown.
	 */
	private void weiboKukeLogin(JSONObject object) {

		// Kept in a field so that saveBindInfo can store it as the bound nickname.
		weiboNickName = object.optString("name");

		String[] params = new String[] { weiboUid, weiboAccessToken,
				weiboExpiresIn, weiboRefreshToken, object.optString("id"), object.optString("screen_name"),
                object.optString("name"), object.optString("location"),
                object.optString("description"), object.optString("profile_image_url"),
                object.optString("gender"), object.optString("avatar_large"),
                object.optString("avatar_hd"), object.optString("lang") };

		KukeManager.loginWeiboUserByAccessToken(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView(ResultInfo object) {
                // Follows the same acceptance rules as the QQ callback, including rejecting the
                // literal text "null".
                if (object != null && object.isSuccess()) {
                    Map<String, String> resultMap = (Map<String, String>) object.getObject();

                    String name = resultMap.get("name");
                    String password = resultMap.get("password");

                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)
                            && !name.equals("null") && !password.equals("null")) {
                        saveBindInfo(GlobalContanst.SINA_BIND_SNSID);
                        loginComplete(name, password);
                    } else {
                        DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);
                    }
                } else if (object != null && !object.isSuccess() && !StringUtil.isNullString(object.getErrorMessage())) {
                    if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
                        DialogUtils.info(LoginActivity.this, getResources().getString(R.string.binded_other_user), null);
                    } else if (object.getErrorMessage().equals("BINDED_SINA")) {
                        DialogUtils.info(LoginActivity.this, getResources().getString(R.string.binded_qq), null);
                    } else {
                        DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);
                    }
                } else {
                    DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);
                }
            }
        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both SDK handlers, so authorization that leaves the app through
		// another activity reaches the listeners above.
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Logs in with the name and password returned by the social login; success requires a User
	 * with a non-empty uid.
	 */
	private void loginComplete(String name, String password) {
		String[] params = new String[] { name, password };

		if (TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
			DialogUtils.info(this, getResources().getString(R.string.login_fail), null);
		} else {
			KukeManager.login(LoginActivity.this, params,
					new KukeLoaderManager.MyAsyncLoaderCallBack() {
						@Override
						public void refereshView(ResultInfo object) {

							if (object != null && object.isSuccess()) {
								User user = (User) object.getObject();

								// A successful result carrying a null User shows nothing and
								// leaves the dialog state unchanged.
								if (user != null) {
									if (!TextUtils.isEmpty(user.getUid())) {

										// The user is saved with the credentials before
										// navigating, so MainActivity can read them.
										CommonUtils.saveUser(user, name, password);

										startActivity();
									} else {
										DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);
									}
								}
							} else {
								DialogUtils.info(LoginActivity.this, getResources().getString(R.string.login_fail), null);
							}

						}
					});
		}
	}

	/**
	 * A no-argument overload; the call inside resolves to Activity.startActivity(Intent) by its
	 * argument.
	 */
	private void startActivity() {

		Message msg = new Message();
		msg.what = DISMISS_DIALOG;
		handler.sendMessage(msg);

		// Cleared before MainActivity opens.
		application.resumeFromSettingActivity = false;
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		// Finishing removes the login screen, so Back from MainActivity does not return here.
		finish();
	}

	/**
	 * The type selects which id and nickname pair is stored; any value other than the two
	 * constants stores nothing.
	 */
	private void saveBindInfo(String type) {
		if (GlobalContanst.QQ_BIND_SNSID.equals(type)) {
			CommonUtils.saveBindInfo(GlobalContanst.QQ_BIND_SNSID, qqOpenId, GlobalContanst.QQ_BIND_NICKNAME, qqNickname);
		} else if (GlobalContanst.SINA_BIND_SNSID.equals(type)) {
			CommonUtils.saveBindInfo(GlobalContanst.SINA_BIND_SNSID, weiboUid, GlobalContanst.SINA_BIND_NICKNAME, weiboNickName);
		}
	}
	
	

}
