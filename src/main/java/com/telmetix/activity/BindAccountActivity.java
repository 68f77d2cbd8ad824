/*
 * Shows and changes whether the current user's account is bound to QQ and to Sina Weibo. On start
 * it asks the server for the QQ status and then the Sina status, records both in flags, and
 * refreshView switches each row between its bound and unbound layouts. Tapping an unbound row
 * starts that SDK's login. The returned tokens and profile are sent to KukeManager, and on success
 * the openid or uid and nickname are saved locally. Unbinding clears the local info. Every bind or
 * unbind ends by re-running the QQ-then-Sina status check, so the screen is always redrawn from
 * server state.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.GlobalContanst;
import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager.MyAsyncLoaderCallBack;
import com.telmetix.business.KukeManager;
import com.telmetix.business.UsersAPI;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.DialogUtils.OnSingleButtonClickListener;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定账号界面
 */
public class BindAccountActivity extends BaseActivity {
	private TextView titleText;
	private ImageView titleBackImg;
	private TextView titleDoneText;
	private RelativeLayout sinaBindLayout, sinaUnbindLayout, qqBindLayout, qqUnbindLayout;
	private TextView sinaText, qqText;
	private ImageView sinaCancelImg, qqCancelImg;
	private List<Boolean> flags = new ArrayList<Boolean>();//标示位 索引0——>qq 1——>sina

	private String qqPayToken;// 支付令牌
	private String qqPf; // pf
	private String qqPfKey;// pfkey
	private String qqAccessToken;
	private String qqOpenId;
	private String qqExpiresIn;
	/**
	 * These five fields are filled by userListener from the QQ profile and then sent with the
	 * tokens in qqKukeLogin.
	 */
	private String qqFigureurlqq1;
	private String qqFigureurlqq2;
	private String qqNickname;
	private String qqGender;
	private String qqProvince;
	private String weiboUid;// 新浪微博uid
	private String weiboAccessToken;// 新浪微博token
	private String weiboExpiresIn;// 新浪微博expiresIn
	private String weiboRefreshToken;// 微博refreshToken
	private String weiboNickName;

	private Tencent tencent;// QQ相关
	private UserInfo qqUserInfo;
	private QQAuth qqAuth;
	private WeiboAuth weiboAuth;// 微博相关
	private SsoHandler ssoHandler;
	/**
	 * Set by AuthListener and read later by getWeiboUserInfo on its worker thread.
	 */
	private Oauth2AccessToken accessToken;// 获取到的授权信息类
	private UsersAPI usersApi;
	private AuthListener weiboAuthListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_account);
		setupView();
		init();
		addListener();
	}

	private void init() {
		titleText.setText(getResources().getString(R.string.bind_account));
		// The list needs both slots before any status callback runs, because flags.set on an empty
		// list would throw IndexOutOfBoundsException.
		for (int i = 0; i < 2; i++) {
			flags.add(false);
		}
		// Only the QQ check is started here. Its callback chains into the Sina check, which is the
		// only caller of refreshView.
		checkQQBindStatus();
	}

	private void setupView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleBackImg = (ImageView) findViewById(R.id.title_back_img);
		titleDoneText = (TextView) findViewById(R.id.done_title_text);
		sinaBindLayout = (RelativeLayout) findViewById(R.id.sina_bind_layout);
		sinaUnbindLayout = (RelativeLayout) findViewById(R.id.sina_unbind_layout);
		qqBindLayout = (RelativeLayout) findViewById(R.id.qq_bind_layout);
		qqUnbindLayout = (RelativeLayout) findViewById(R.id.qq_unbind_layout);
		sinaText = (TextView) findViewById(R.id.sina_username);
		qqText = (TextView) findViewById(R.id.qq_username);
		sinaCancelImg = (ImageView) findViewById(R.id.sina_cancel_bind_btn);
		qqCancelImg = (ImageView) findViewById(R.id.qq_cancel_bind_btn);
		titleDoneText.setVisibility(View.GONE);
		sinaBindLayout.setVisibility(View.VISIBLE);
		qqUnbindLayout.setVisibility(View.VISIBLE);
	}

	private void addListener() {
		titleBackImg.setOnClickListener(listener);
		sinaCancelImg.setOnClickListener(listener);
		sinaUnbindLayout.setOnClickListener(listener);
		qqCancelImg.setOnClickListener(listener);
		qqUnbindLayout.setOnClickListener(listener);
		qqUnbindLayout.setVisibility(View.VISIBLE);
		sinaUnbindLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Second step of the status chain. It fills flags[1] and then redraws using the flags[0] value
	 * left by checkQQBindStatus.
	 */
	private void checkSinaBindStatus() {
		String[] params = {CommonUtils.getSSOID(), "sina"};
		KukeManager.getBindStatus(this, params, new MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null  && object.isSuccess()) {
					String status = (String) object.getObject();
					if ("BINDED".equals(status)) {
						flags.set(1, true);
						refreshView();
					} else if ("UNBIND".equals(status)) {
						flags.set(1, false);
						refreshView();
					} else {
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.get_bind_status_fail), new OnSingleButtonClickListener() {
							
							@Override
							public void onSingleButtonClick() {
								BindAccountActivity.this.onBackPressed();								
							}
						});
					}
				} else {
					DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.get_bind_status_fail), new OnSingleButtonClickListener() {
						
						@Override
						public void onSingleButtonClick() {
							BindAccountActivity.this.onBackPressed();								
						}
					});
				}
			}
		});
	}
	
	/**
	 * First step of the status chain. Only a BINDED or UNBIND answer goes on to the Sina check, so
	 * a bad QQ answer stops the chain before the view is redrawn.
	 */
	private void checkQQBindStatus() {
		String[] params = {CommonUtils.getSSOID(), "qq"};
		KukeManager.getBindStatus(this, params, new MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null  && object.isSuccess()) {
					String status = (String) object.getObject();
					if ("BINDED".equals(status)) {
						flags.set(0, true);
						checkSinaBindStatus();
					} else if ("UNBIND".equals(status)) {
						flags.set(0, false);
						checkSinaBindStatus();
					}else {
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.get_bind_status_fail), new OnSingleButtonClickListener() {
							
							@Override
							public void onSingleButtonClick() {
								BindAccountActivity.this.onBackPressed();								
							}
						});
					}
				} else {
					DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.get_bind_status_fail), new OnSingleButtonClickListener() {
						
						@Override
						public void onSingleButtonClick() {
							BindAccountActivity.this.onBackPressed();								
						}
					});
				}
			}
		});
	}
	
	/**
	 * For each network, a true flag shows the bound row with the saved nickname, or the generic
	 * bound text when none is saved. A false flag shows the tappable unbound row.
	 */
	private void refreshView() {
		boolean qqFlag = flags.get(0);
		boolean sinaFlag = flags.get(1);
		if (qqFlag) {
			qqBindLayout.setVisibility(View.VISIBLE);
			qqUnbindLayout.setVisibility(View.GONE);
			// The nickname comes from local bind info written by saveBindInfo, not from the status
			// response.
			Map<String, String> map = CommonUtils.getBindInfo(GlobalContanst.QQ_BIND_SNSID, GlobalContanst.QQ_BIND_NICKNAME);
			String qqnickName = map.get(GlobalContanst.QQ_BIND_NICKNAME);
			if (StringUtil.isNullString(qqnickName)) {
				qqText.setText(getResources().getString(R.string.binded));
			} else {
				qqText.setText(qqnickName);
			}
		} else {
			qqBindLayout.setVisibility(View.GONE);
			qqUnbindLayout.setVisibility(View.VISIBLE);
		}
		if (sinaFlag) {
			sinaBindLayout.setVisibility(View.VISIBLE);
			sinaUnbindLayout.setVisibility(View.GONE);
			Map<String, String> map = CommonUtils.getBindInfo(GlobalContanst.SINA_BIND_SNSID, GlobalContanst.SINA_BIND_NICKNAME);
			String sinanickName = map.get(GlobalContanst.SINA_BIND_NICKNAME);
			if (StringUtil.isNullString(sinanickName)) {
				sinaText.setText(getResources().getString(R.string.binded));
			} else {
				sinaText.setText(sinanickName);
			}
		} else {
			sinaBindLayout.setVisibility(View.GONE);
			sinaUnbindLayout.setVisibility(View.VISIBLE);
		}
		// Cancel buttons are changed only in these cases. With QQ bound and Sina not, the QQ
		// cancel button is hidden and the Sina one is left as it was. With neither bound, no
		// cancel button is touched.
		if (qqFlag && sinaFlag) {
			qqCancelImg.setVisibility(View.VISIBLE);
			sinaCancelImg.setVisibility(View.VISIBLE);
		} else if (qqFlag && !sinaFlag) {
			qqCancelImg.setVisibility(View.GONE);
		} else if (sinaFlag && !qqFlag) {
			sinaCancelImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The type string is the only parameter sent. It must be "qq" or "sina" for the local info to
	 * be cleared below.
	 */
	private void cancelBind(final String type) {
		String[] params = {type};
		KukeManager.cancelBind(this, params, new MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					if (type.equals("qq")) {
						// Empty strings overwrite the saved id and nickname, so refreshView will
						// fall back to the generic text if this account is bound again without a
						// nickname.
						CommonUtils.saveBindInfo(GlobalContanst.QQ_BIND_SNSID, "", GlobalContanst.QQ_BIND_NICKNAME, "");
					} else if (type.equals("sina")) {
						CommonUtils.saveBindInfo(GlobalContanst.SINA_BIND_SNSID, "", GlobalContanst.SINA_BIND_NICKNAME, "");
					}
					// Status is fetched again instead of flipping a flag, so the screen shows what
					// the server reports after the unbind.
					checkQQBindStatus();
				} else {
					DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.cancel_bind_fail), null);
				}
			}
		});
	}
	
	/**
	 * Both SDK objects are created on every tap. The tencent instance is kept so onActivityResult
	 * and the login listener can use it.
	 */
	private void qqLogin() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// An existing valid session is logged out first, so login always runs again and
		// BaseUiListener receives a fresh token set.
		if (!tencent.isSessionValid()) {
			tencent.login(this, "all", new BaseUiListener());
		} else {
			tencent.logout(this);
			tencent.login(this, "all", new BaseUiListener());
		}
	}
	
	/**
	 * The auth listener only fires after onActivityResult passes the result to
	 * ssoHandler.authorizeCallBack.
	 */
	private void weiboLogin() {
		weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
		ssoHandler = new SsoHandler(this, weiboAuth);
		weiboAuthListener = new AuthListener();
		ssoHandler.authorize(weiboAuthListener);
	}
	
	/**
	 * The profile request runs on a new thread. Long.parseLong needs weiboUid to be numeric text
	 * or it throws NumberFormatException on that thread.
	 */
	private void getWeiboUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				usersApi = new UsersAPI(accessToken);
				usersApi.show(Long.parseLong(weiboUid), new SinaRequestListener());
			}
		}).start();
	}
	
	/**
	 * Values are passed by position, so changing the order of this array changes what each slot
	 * carries to the server.
	 */
	private void qqKukeLogin() {
		String[] params = {qqPayToken, qqPf, qqPfKey, qqAccessToken, qqOpenId, qqExpiresIn, qqFigureurlqq1, qqFigureurlqq2, qqNickname , qqGender, qqProvince};
		KukeManager.loginQQUserByAccessToken(this, params, new MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					@SuppressWarnings("unchecked")
					Map<String, String> resultMap = (Map<String, String>) object.getObject();
					String name = resultMap.get("name");
					String password = resultMap.get("password");
					// A success only counts as a bind when both name and password are non-empty
					// and not the literal text "null". Otherwise the already-bound-to-another-user
					// dialog is shown.
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password) && !name.equals("null") && !password.equals("null")) {
						saveBindInfo(GlobalContanst.QQ_BIND_SNSID);
					} else {
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_other_user), null);
					}
				} else if (object != null && !object.isSuccess() && !StringUtil.isNullString(object.getErrorMessage())) {
					if (object.getErrorMessage().equals("BINDED_OTHER_USER")){
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_other_user), null);
					} else if (object.getErrorMessage().equals("BINDED_QQ")){
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_qq), null);
					} else {
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.login_fail), null);
					}
				}else {
					DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_other_user), null);
				}
			}
		});
	}
	
	/**
	 * Keeps the profile's name as weiboNickName so saveBindInfo can store it. optString returns an
	 * empty string for any missing key, so all fourteen slots are always filled.
	 */
	private void weiboKukeLogin(JSONObject object) {
		weiboNickName = object.optString("name");
		String[] params = {weiboUid, weiboAccessToken, weiboExpiresIn, weiboRefreshToken, 
				object.optString("id"), object.optString("screen_name"), object.optString("name") , 
				object.optString("location"), object.optString("description"), object.optString("profile_image_url"), 
				object.optString("gender"), object.optString("avatar_large"), object.optString("avatar_hd"), object.optString("lang") };
		KukeManager.loginWeiboUserByAccessToken(this, params, new MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					@SuppressWarnings("unchecked")
					Map<String, String> resultMap = (Map<String, String>) object.getObject();
					String name = resultMap.get("name");
					String password = resultMap.get("password");
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password) && !name.equals("null") && !password.equals("null")) {
						saveBindInfo(GlobalContanst.SINA_BIND_SNSID);
					} else {
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_other_user), null);
					}
				} else if (object != null && !object.isSuccess() && !StringUtil.isNullString(object.getErrorMessage())) {
					if (object.getErrorMessage().equals("BINDED_OTHER_USER")){
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_other_user), null);
					} else if (object.getErrorMessage().equals("BINDED_SINA")){
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_qq), null);
					} else {
						DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.login_fail), null);
					}
				}else {
					DialogUtils.oneButtonDialog(BindAccountActivity.this, getResources().getString(R.string.binded_other_user), null);
				}
			}
		});
	}

	/**
	 * Cancel buttons unbind, and unbound rows start the matching SDK login. The bound rows have no
	 * listener.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.title_back_img:
				BindAccountActivity.this.onBackPressed();
				break;
			case R.id.sina_cancel_bind_btn:
				cancelBind("sina");
				break;
			case R.id.sina_unbind_layout:
				weiboLogin();
				break;
			case R.id.qq_cancel_bind_btn:
				cancelBind("qq");
				break;
			case R.id.qq_unbind_layout:
				qqLogin();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives the QQ login result. On success it stores the token fields and then asks for the
	 * user profile, which continues the bind in userListener.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError e) {
			Toast.makeText(BindAccountActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			// A null response skips everything, so no profile request or server bind happens.
			JSONObject object = (JSONObject) response;
			if (object != null) {
				qqPayToken = object.optString("pay_token");
				qqPf = object.optString("pf");
				qqPfKey = object.optString("pfkey");
				qqAccessToken = object.optString("access_token");
				qqOpenId = object.optString("openid");
				qqExpiresIn = object.optString("expires_in");
				// The profile request uses the token held by the tencent instance from qqLogin,
				// not the strings just parsed.
				QQToken qqToken = tencent.getQQToken();
				qqUserInfo = new UserInfo(getApplicationContext(), qqToken);
				qqUserInfo.getUserInfo(userListener);
			}
		}
	}
	
	private IUiListener userListener = new IUiListener() {

		@Override
		public void onError(UiError e) {
			Toast.makeText(BindAccountActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
		}

		// Last QQ step: the profile fields are stored, and then the server bind runs with the
		// values gathered in both callbacks.
		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			qqFigureurlqq1 = json.optString("figureurl_qq_1");
			qqFigureurlqq2 = json.optString("figureurl_qq_2");
			qqNickname = json.optString("nickname");
			qqGender = json.optString("gender");
			qqProvince = json.optString("province");
			qqKukeLogin();
		}

		@Override
		public void onCancel() {
		}
	};
	
	/**
	 * Weibo SSO result handler. Only a parsed token that is present and still valid moves on to
	 * the profile request. An invalid token, or a cancel, ends the flow with no message.
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				weiboUid = accessToken.getUid();
				weiboAccessToken = accessToken.getToken();
				// The expiry is sent as the token's expiry time turned into decimal text.
				weiboExpiresIn = String.valueOf(accessToken.getExpiresTime());
				weiboRefreshToken = accessToken.getRefreshToken();
				getWeiboUserInfo();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(BindAccountActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	}
	
	/**
	 * Handles the profile reply from the worker thread. An empty or unparseable reply is only
	 * printed, so the bind stops with no message to the user.
	 */
	private class SinaRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {

			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					weiboKukeLogin(jsonObject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The toast is posted to the UI thread because this listener can be called from the
			// worker thread started in getWeiboUserInfo.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BindAccountActivity.this, getResources().getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Both SDKs return their login results through this callback. Each forward is guarded because
	 * only the SDK that was started has been created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The type must equal one of the two SNSID keys. Any other value saves nothing but still
	 * re-runs the status check.
	 */
	private void saveBindInfo(String type) {
		if (GlobalContanst.QQ_BIND_SNSID.equals(type)) {
			CommonUtils.saveBindInfo(GlobalContanst.QQ_BIND_SNSID, qqOpenId, GlobalContanst.QQ_BIND_NICKNAME, qqNickname);
		} else if (GlobalContanst.SINA_BIND_SNSID.equals(type)) {
			CommonUtils.saveBindInfo(GlobalContanst.SINA_BIND_SNSID, weiboUid, GlobalContanst.SINA_BIND_NICKNAME, weiboNickName);
		}
		// Re-reading both statuses from the server redraws the rows, which then show the nickname
		// just saved.
		checkQQBindStatus();
	}
}
