/*
 * Signs a user in by email and password, or through QQ or Weibo authorization, and opens the main
 * screen once the account login succeeds. The email path checks the fields and goes straight to
 * loginComplete. The QQ and Weibo paths run a chain of SDK callbacks: authorization stores token
 * fields, a profile request adds profile fields, and the combined values go to KukeManager, which
 * answers with an account name and password. Those credentials then go to the same loginComplete
 * as the email path. The fields are shared state across these callbacks, so each stage relies on
 * the earlier stage having filled them.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.GlobalContanst;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.business.UsersAPI;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.User;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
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

public class KukeLoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout qqImg;
    private RelativeLayout sinaImg;
    private ImageView close;
    private Button btn_login;
    private EditText email;
    private EditText pwd;
    /**
     * The Weibo and QQ SDK handles are created once in info(); the click handlers use them without
     * null checks.
     */
    private WeiboAuth weiboAuth;
    private AuthListener weiboAuthListener;
    private SsoHandler ssoHandler;
    private UsersAPI usersApi;
    private Oauth2AccessToken accessToken;
    private Tencent tencent;
    private QQAuth qqAuth;
    /**
     * Each field below is written by one callback stage and read by a later one, such as the param
     * arrays or saveBindInfo, so it keeps its value from the last authorization until overwritten.
     */
    private String weiboUid;
    private String qqOpenId;
    private String qqPayToken;
    private String qqPf;
    private String qqPfKey;
    private String qqAccessToken;
    private String qqExpiresIn;
    private String qqFigureurlqq1;
    private String qqFigureurlqq2;
    private String qqNickname;
    private String qqGender;
    private String qqProvince;
    private String weiboNickName;
    private String weiboAccessToken;
    private String weiboExpiresIn;
    private String weiboRefreshToken;
    private UserInfo qqUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if the content
        // view is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_kk);
        initView();
        // info() must run here because qqLogin and weiboLogin dereference tencent and ssoHandler
        // directly.
        info();
    }

    private void initView() {
        qqImg = (RelativeLayout) findViewById(R.id.login_kkll_qq);
        sinaImg = (RelativeLayout) findViewById(R.id.login_kkll_weibo);
        close = (ImageView) findViewById(R.id.close_icon);
        btn_login = (Button) findViewById(R.id.kk_login);
        email = (EditText) findViewById(R.id.kk_email);
        pwd = (EditText) findViewById(R.id.kk_pwd);
        qqImg.setOnClickListener(this);
        sinaImg.setOnClickListener(this);
        close.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.close_icon:
                finish();
                break;
            case R.id.kk_login:
                kkLogin();
                break;
            case R.id.login_kkll_weibo:
                weiboLogin();
                break;
            case R.id.login_kkll_qq:
                qqLogin();
                break;
        }
    }

    /**
     * The checks run in order and the first failure shows its toast and stops; for example an
     * empty email with a bad password reports only the empty email, and a badly formed email is
     * rejected only after both fields are non-empty.
     */
    private void kkLogin() {
        String userEmail = email.getText().toString().trim();
        String userPassword = pwd.getText().toString().trim();

        if (TextUtils.isEmpty(userEmail)) {
            Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(userPassword)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isEmailVerify(userEmail)) {
            Toast.makeText(this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
        } else {
        	MobclickAgent.onEvent(KukeLoginActivity.this, "KukeLogin");
            // The progress dialog opened here is dismissed in loginComplete's callback, but only
            // when KukeManager.login is actually called.
            NetWorkUtil.getProgressDialog(this);
            loginComplete(userEmail, userPassword);
        }
    }

    /**
     * With a valid session the SDK logs out first, so the user always goes through a fresh
     * authorization; both branches request scope "all" and route the result to a new
     * BaseUiListener.
     */
    public void qqLogin() {
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", new BaseUiListener());
        } else {
            tencent.logout(this);
            tencent.login(this, "all", new BaseUiListener());
        }
    }

    public void weiboLogin() {
        // The authorization result reaches weiboAuthListener; when it runs through another app, it
        // comes back through onActivityResult.
        ssoHandler.authorize(weiboAuthListener);
    }

    /**
     * First QQ stage: receives the authorization result, keeps its token values and then asks for
     * the user's profile.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onError(UiError e) {
            Toast.makeText(KukeLoginActivity.this,
                    getResources().getString(R.string.auth_fail),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            // optString returns an empty string for a missing key, so the qq fields are never null
            // after this, only possibly empty.
            JSONObject object = (JSONObject) response;
            if (object != null) {
                qqPayToken = object.optString("pay_token");
                qqPf = object.optString("pf");
                qqPfKey = object.optString("pfkey");
                qqAccessToken = object.optString("access_token");
                qqOpenId = object.optString("openid");
                qqExpiresIn = object.optString("expires_in");
                // The profile request uses the token held by tencent, and its answer goes to
                // userListener.
                QQToken qqToken = tencent.getQQToken();
                qqUserInfo = new UserInfo(
                        getApplicationContext(),
                        qqToken);
                qqUserInfo.getUserInfo(userListener);
            }
        }
    }

    /**
     * Second QQ stage: keeps the profile values and then starts the account login, which reads the
     * fields from both stages.
     */
    private IUiListener userListener = new IUiListener() {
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
        public void onError(UiError e) {
            Toast.makeText(KukeLoginActivity.this,
                    getResources().getString(R.string.auth_fail),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    };


    private void qqKukeLogin() {
        // The array is positional: eleven values, token data first and profile data after, so
        // changing the order changes what lands in each slot.
        String[] params = new String[]{qqPayToken, qqPf, qqPfKey, qqAccessToken, qqOpenId, qqExpiresIn, qqFigureurlqq1, qqFigureurlqq2, qqNickname, qqGender, qqProvince};
        KukeManager.loginQQUserByAccessToken(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView(ResultInfo object) {
                // On success the result object is a map with the account name and password; an
                // empty value or the literal text "null" counts as missing and shows the login
                // failure dialog.
                if (object != null && object.isSuccess()) {
                    Map<String, String> resultMap = (Map<String, String>) object
                            .getObject();
                    String name = resultMap.get("name");
                    String password = resultMap.get("password");
                    if (TextUtils.isEmpty(name)
                            || TextUtils.isEmpty(password)
                            || name.equals("null") || password.equals("null")) {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.login_fail), null);
                    } else {
                        // The QQ binding is saved before the account login starts, from qqOpenId
                        // and qqNickname as they stand now.
                        saveBindInfo(GlobalContanst.QQ_BIND_SNSID);
                        loginComplete(name, password);
                    }
                } else if (object != null && !object.isSuccess()
                        && !StringUtil.isNullString(object.getErrorMessage())) {
                    if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.binded_other_user), null);
                    } else if (object.getErrorMessage().equals("BINDED_QQ")) {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.binded_qq), null);
                    } else {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.login_fail), null);
                    }
                } else {
                    DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.login_fail), null);
                }

            }
        });
    }

    private void weiboKukeLogin(JSONObject object) {
        // The nickname is kept in a field because saveBindInfo reads it after the account login
        // succeeds.
        weiboNickName = object.optString("name");
        // Fourteen positional values: the four token fields set by AuthListener, then ten profile
        // values from the Weibo response, each an empty string when its key is missing.
        String[] params = new String[]{weiboUid, weiboAccessToken, weiboExpiresIn, weiboRefreshToken, object.optString("id"), object.optString("screen_name"), object.optString("name"), object.optString("location"), object.optString("description"), object.optString("profile_image_url"), object.optString("gender"), object.optString("avatar_large"), object.optString("avatar_hd"), object.optString("lang")};
        KukeManager.loginWeiboUserByAccessToken(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView(ResultInfo object) {
                // Same handling as the QQ callback: a map of name and password on success, with
                // empty or "null" values treated as failure.
                if (object != null && object.isSuccess()) {
                    Map<String, String> resultMap = (Map<String, String>) object
                            .getObject();
                    String name = resultMap.get("name");
                    String password = resultMap.get("password");
                    if (TextUtils.isEmpty(name)
                            || TextUtils.isEmpty(password)
                            || name.equals("null") || password.equals("null")) {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.login_fail), null);
                    } else {
                        saveBindInfo(GlobalContanst.SINA_BIND_SNSID);
                        loginComplete(name, password);
                    }
                } else if (object != null && !object.isSuccess()
                        && !StringUtil.isNullString(object.getErrorMessage())) {
                    if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.binded_other_user), null);
                    } else if (object.getErrorMessage().equals("BINDED_SINA")) {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.binded_qq), null);
                    } else {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.login_fail), null);
                    }
                } else {
                    DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.login_fail), null);
                }

            }
        });
    }

    /**
     * Handles the Weibo authorization result and starts the profile request when the token is
     * usable.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Bundle values) {
            // If the token is null or its session is not valid, nothing happens and no message is
            // shown.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                weiboUid = accessToken.getUid();
                weiboAccessToken = accessToken.getToken();
                // The expiry time is turned into text because every entry of the param array is a
                // String.
                weiboExpiresIn = String.valueOf(accessToken.getExpiresTime());
                weiboRefreshToken = accessToken.getRefreshToken();
                getWeiboUserInfo();
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(KukeLoginActivity.this,
                    getResources().getString(R.string.auth_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The profile request runs on a new thread rather than the UI thread; weiboUid must be a
     * decimal number, because parseLong throws on anything else.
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
     * Receives the Weibo profile response and passes the parsed JSON on to weiboKukeLogin.
     */
    private class SinaRequestListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            if (response != null) {
                try {
                    // A response that is not valid JSON is only printed to the log; the user sees
                    // no message.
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
            // The toast is posted to the UI thread because this callback comes from the request
            // started on the background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(KukeLoginActivity.this,
                            getResources().getString(R.string.auth_fail),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Every result is handed to both SDKs when they exist, so whichever started the authorization
     * can finish it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null)
            tencent.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Final step for all three sign-in paths. Empty credentials show the failure dialog without
     * any request. Otherwise the callback first dismisses the progress dialog. A user with a uid
     * is saved with these credentials and the main screen opens. A user with an empty uid gets the
     * user/password dialog. A null user shows nothing, and a failed or null result gets the login
     * failure dialog.
     */
    public void loginComplete(String name, String password) {
        String[] params = new String[]{name, password};
        if (!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])) {
            KukeManager.login(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
                @Override
                public void refereshView(ResultInfo object) {
                    NetWorkUtil.dismissDialog();
                    if (object != null && object.isSuccess()) {
                        User user = (User) object.getObject();
                        if (user != null) {
                            if (!TextUtils.isEmpty(user.getUid())) {
                                CommonUtils.saveUser(user, name, password);
                                startActivity();
                            } else {
                                DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.user_pwd), null);
                            }

                        }
                    } else {
                        DialogUtils.oneButtonDialog(KukeLoginActivity.this, getResources().getString(R.string.login_fail), null);
                    }

                }
            });
        } else {
            DialogUtils.oneButtonDialog(this, getResources().getString(R.string.login_fail), null);
        }
    }

    /**
     * Stores the provider's id and nickname under that provider's keys; any type other than the
     * two known constants saves nothing.
     */
    private void saveBindInfo(String type) {
        if (GlobalContanst.QQ_BIND_SNSID.equals(type)) {
            CommonUtils.saveBindInfo(GlobalContanst.QQ_BIND_SNSID, qqOpenId, GlobalContanst.QQ_BIND_NICKNAME, qqNickname);
        } else if (GlobalContanst.SINA_BIND_SNSID.equals(type)) {
            CommonUtils.saveBindInfo(GlobalContanst.SINA_BIND_SNSID, weiboUid, GlobalContanst.SINA_BIND_NICKNAME, weiboNickName);
        }
    }

    /**
     * Creates the QQ and Weibo SDK handles and the Weibo listener; every sign-in path through a
     * provider depends on these being set.
     */
    public void info() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
        ssoHandler = new SsoHandler(this, weiboAuth);
        weiboAuthListener = new AuthListener();
    }

    /**
     * finish() closes this screen after the main activity starts, so Back does not return to the
     * login form.
     */
    private void startActivity() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        startActivity(intent);
        finish();
    }


}
