/*
 * Runs the login screen, which signs the user in through QQ, Weibo or the app's own account
 * screen, and then opens the main screen. QQ login goes from qqLogin through BaseUiListener, which
 * stores the token fields, to userListener, which stores the profile fields, then to qqKukeLogin.
 * Weibo login goes from weiboLogin through AuthListener and getWeiboUserInfo to
 * SinaRequestListener and weiboKukeLogin. Both paths end in loginComplete, which logs in with the
 * server-issued name and password, saves the user and starts MainFragmentActivity. The provider
 * string fields are filled by earlier callbacks and read by later ones, and handler shows and
 * hides one shared progress dialog. onActivityResult must pass every result to both SDKs, or
 * neither login callback fires.
 */
package com.telmetix.activity.cat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.activity.KukeLoginActivity;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.business.UsersAPI;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.User;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomToast;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 登录
 * */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Values for Message.what that handler understands; every callback on both login paths posts
     * one of these instead of touching the dialog itself.
     */
    public static final int SHOW_DIALOG = 0;
    public static final int DISMISS_DIALOG = 1;

    private KKProgressDialog dialog;
    private Tencent tencent;
    private QQAuth qqAuth;
    private SsoHandler ssoHandler;
    private AuthListener weiboAuthListener;
    /**
     * Set by AuthListener.onComplete and read later on the worker thread in getWeiboUserInfo, so a
     * Weibo user lookup needs a finished authorization first.
     */
    private Oauth2AccessToken accessToken;// 微博的密钥类
    private WeiboAuth weiboAuth;
    private UserInfo qqUserInfo;
    private TelmeTixApplication application;
    private ImageButton closeLayout;
    private ImageView qqLayout;
    private ImageView sinaLayout;
    private ImageView kkLayout;
    private UsersAPI usersApi;

    /**
     * Weibo token fields, filled from accessToken in AuthListener.onComplete; weiboKukeLogin sends
     * them as the first four request parameters.
     */
    private String weiboAccessToken;
    private String weiboExpiresIn;
    private String weiboUid;
    private String weiboRefreshToken;

    /**
     * QQ profile fields, filled by userListener.onComplete; they become the last five parameters
     * of qqKukeLogin.
     */
    private String qqFigureurlqq1;
    private String qqFigureurlqq2;
    private String qqNickname;
    private String qqGender;
    private String qqProvince;

    /**
     * QQ token fields, filled by BaseUiListener.onComplete; qqOpenId is also stored as the QQ
     * binding id by saveBindInfo.
     */
    private String qqPayToken;
    private String qqPf;
    private String qqPfKey;
    private String qqAccessToken;
    private String qqOpenId;
    private String qqExpiresIn;
    /**
     * Set in weiboKukeLogin from the profile "name" and read by saveBindInfo once the Weibo login
     * succeeds.
     */
    private String weiboNickName;
    /**
     * Keeps all dialog work on the thread that built the activity, so callbacks from SDK or worker
     * threads can post SHOW_DIALOG or DISMISS_DIALOG safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    // The first SHOW_DIALOG creates the dialog; later ones reuse it and show it
                    // only if it is hidden, so repeated logins never stack dialogs.
                    if (dialog == null) {
                        dialog = new KKProgressDialog(LoginActivity.this);
                        dialog.show();
                    } else {
                        if (dialog != null) {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    }
                    break;
                case DISMISS_DIALOG:
                    // Dismissing before any SHOW_DIALOG is a no-op because the dialog is still
                    // null.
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
     * Second QQ step: receives the profile that BaseUiListener requested. Every outcome dismisses
     * the dialog BaseUiListener showed, and only onComplete continues the login.
     */
    private IUiListener userListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            Message msg = new Message();
            msg.what = DISMISS_DIALOG;
            handler.sendMessage(msg);

            Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail),
                    Toast.LENGTH_SHORT).show();
            System.out.println(e.toString());
        }

        @Override
        public void onComplete(Object response) {
            Message msg = new Message();
            msg.what = DISMISS_DIALOG;
            handler.sendMessage(msg);

            // optString gives an empty string for a missing key, so absent profile fields reach
            // the server as "" rather than null.
            JSONObject json = (JSONObject) response;
            qqFigureurlqq1 = json.optString("figureurl_qq_1");
            qqFigureurlqq2 = json.optString("figureurl_qq_2");
            qqNickname = json.optString("nickname");
            qqGender = json.optString("gender");
            qqProvince = json.optString("province");

            // Runs only after both the token fields and the profile fields are set, since
            // qqKukeLogin sends both.
            qqKukeLogin();// QQ登录
        }

        @Override
        public void onCancel() {
            Message msg = new Message();
            msg.what = DISMISS_DIALOG;
            handler.sendMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up the four buttons in it.
        setContentView(R.layout.login);
        application = (TelmeTixApplication) getApplication();
        info();
        init();
        super.onCreate(savedInstanceState);
    }

    /* 初始化SDK信息 */
    private void info() {
        // Creates the QQ SDK objects with the application context; tencent handles login, session
        // state and the token that UserInfo later uses.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());// 登录授权,将appId替换成申请的appid
        qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // ssoHandler wraps weiboAuth, and every Weibo authorization it starts reports to the one
        // weiboAuthListener created here.
        weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
        ssoHandler = new SsoHandler(this, weiboAuth);// 新浪微博绑定
        weiboAuthListener = new AuthListener();
    }

    /* 链接相应的UI标识 */
    private void init() {
        closeLayout = (ImageButton) findViewById(R.id.login_ibt_close);
        qqLayout = (ImageView) findViewById(R.id.login_ibt_qq);
        sinaLayout = (ImageView) findViewById(R.id.login_ibt_weibo);
        kkLayout = (ImageView) findViewById(R.id.login_ibt_kk);

        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        kkLayout.setOnClickListener(this);
    }

    /* QQ登录 */
    private void qqLogin() {
        MobclickAgent.onEvent(LoginActivity.this, "QQLogin");
        // A valid session is logged out first, so each tap runs a full login and BaseUiListener
        // always gets a fresh token response to store.
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", new BaseUiListener());
        } else {
            tencent.logout(this);
            tencent.login(this, "all", new BaseUiListener());
        }

    }

    /* 微博登录 */
    private void weiboLogin() {
        MobclickAgent.onEvent(LoginActivity.this, "WeiboLogin");
        // The result arrives through onActivityResult, which hands it to
        // ssoHandler.authorizeCallBack, which in turn calls AuthListener.
        ssoHandler.authorize(weiboAuthListener);
    }

    /* 获取微博用户 */
    private void getWeiboUserInfo() {
        // The user lookup runs on a new thread to keep the network request off the UI thread;
        // SinaRequestListener posts back through handler and runOnUiThread for that reason.
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        usersApi = new UsersAPI(accessToken);
                        // weiboUid must be decimal digits; Long.parseLong throws on null or
                        // non-numeric text, and nothing on this thread catches that.
                        usersApi.show(Long.parseLong(weiboUid),
                                new SinaRequestListener());
                    }
                }
        ).start();
    }

    /* 调取苦壳QQ接口 */
    private void qqKukeLogin() {
        // A positional array: six QQ token fields, then five profile fields, eleven in total. The
        // order must match what KukeManager.loginQQUserByAccessToken reads.
        String[] params = new String[]{
                qqPayToken, qqPf, qqPfKey, qqAccessToken, qqOpenId, qqExpiresIn,
                qqFigureurlqq1, qqFigureurlqq2, qqNickname, qqGender, qqProvince};

        KukeManager.loginQQUserByAccessToken(LoginActivity.this,
                params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
                    @Override
                    public void refereshView(ResultInfo object) {
                        // Success needs a map with both a name and a password. Empty values and
                        // the literal text "null" both count as a failed login.
                        if (object != null && object.isSuccess()) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> resultMap = (Map<String, String>) object.getObject();
                            String name = resultMap.get("name");
                            String password = resultMap.get("password");
                            if (!TextUtils.isEmpty(name)
                                    && !TextUtils.isEmpty(password)
                                    && !name.equals("null")
                                    && !password.equals("null")) {

                                /* 保存绑定Id */
                                saveBindInfo(GlobalContanst.QQ_BIND_SNSID);
                                // The binding is saved before the account login runs, so it stays
                                // stored even if KukeManager.login then fails.
                                loginComplete(name, password);
                            } else {
                                DialogUtils
                                        .oneButtonDialog(
                                                LoginActivity.this,
                                                getResources().getString(
                                                        R.string.login_fail), null);
                            }
                        } else if (object != null && !object.isSuccess() && !StringUtil.isNullString(object.getErrorMessage())) {
                            // Known server error codes get their own dialog text; any other
                            // message falls back to the generic login failure.
                            if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
                                DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.binded_other_user), null);
                            } else if (object.getErrorMessage().equals("BINDED_QQ")) {
                                DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.binded_qq), null);
                            } else {
                                DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.login_fail), null);
                            }
                        } else {
                            // Reached when the result is null, or is a failure with no error
                            // message.
                            DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.login_fail), null);
                        }
                    }
                }

        );
    }

    /* 调取苦壳微博接口 */
    private void weiboKukeLogin(JSONObject object) {
        // Kept in a field because saveBindInfo runs later, inside the callback, and needs this
        // nickname.
        weiboNickName = object.optString("name");
        // Fourteen positional entries: the four Weibo token fields, then ten profile fields from
        // the users/show response, in the order KukeManager.loginWeiboUserByAccessToken expects.
        String[] params = new String[]{
                weiboUid, weiboAccessToken, weiboExpiresIn, weiboRefreshToken,
                object.optString("id"), object.optString("screen_name"),
                object.optString("name"), object.optString("location"),
                object.optString("description"), object.optString("profile_image_url"),
                object.optString("gender"), object.optString("avatar_large"),
                object.optString("avatar_hd"), object.optString("lang")};

        KukeManager.loginWeiboUserByAccessToken(LoginActivity.this,
                params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
                    @Override
                    public void refereshView(ResultInfo object) {
                        // Same checks as the QQ path: a non-empty name and password that are not
                        // the text "null", or else the failure dialog.
                        if (object != null && object.isSuccess()) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> resultMap = (Map<String, String>) object.getObject();
                            String name = resultMap.get("name");
                            String password = resultMap.get("password");
                            if (!TextUtils.isEmpty(name)
                                    && !TextUtils.isEmpty(password)
                                    && !name.equals("null")
                                    && !password.equals("null")) {

                                /* 保存绑定Id */
                                saveBindInfo(GlobalContanst.SINA_BIND_SNSID);
                                loginComplete(name, password);
                            } else {
                                DialogUtils
                                        .oneButtonDialog(
                                                LoginActivity.this,
                                                getResources().getString(
                                                        R.string.login_fail), null);
                            }
                        } else if (object != null && !object.isSuccess() && !StringUtil.isNullString(object.getErrorMessage())) {
                            // Weibo error codes are matched the same way; unknown codes show the
                            // generic failure text.
                            if (object.getErrorMessage().equals("BINDED_OTHER_USER")) {
                                DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.binded_other_user), null);
                            } else if (object.getErrorMessage().equals("BINDED_SINA")) {
                                DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.binded_qq), null);
                            } else {
                                DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.login_fail), null);
                            }
                        } else {
                            DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.login_fail), null);
                        }
                    }
                }

        );
    }

    /**
     * First QQ step: gets the token from login or from handleLoginData, stores it, and asks for
     * the user's profile. A new instance is created for each login call.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject object = (JSONObject) response;
            // A null response is dropped without showing the dialog, so the chain just stops
            // there.
            if (object != null) {
                Message msg = new Message();
                msg.what = SHOW_DIALOG;
                handler.sendMessage(msg);
                qqPayToken = object.optString("pay_token");
                qqPf = object.optString("pf");
                qqPfKey = object.optString("pfkey");
                qqAccessToken = object.optString("access_token");
                qqOpenId = object.optString("openid");
                qqExpiresIn = object.optString("expires_in");

                // The token is applied only when the access token, openid and expiry are all
                // non-empty; otherwise getQQToken returns whatever session tencent already held.
                if (!TextUtils.isEmpty(qqAccessToken)
                        && !TextUtils.isEmpty(qqOpenId)
                        && !TextUtils.isEmpty(qqExpiresIn)) {
                    tencent.setAccessToken(qqAccessToken, qqExpiresIn);
                    tencent.setOpenId(qqOpenId);
                }
                QQToken qqToken = tencent.getQQToken();
                qqUserInfo = new UserInfo(getApplicationContext(), qqToken);
                // Asynchronous: the login continues in userListener, which also hides the dialog
                // shown just above.
                qqUserInfo.getUserInfo(userListener);

            }
        }

        @Override
        public void onError(UiError e) {
            // No progress dialog is showing at this point, so only a toast is needed.
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Each result goes to both SDKs. QQ gets it only when data is non-null, and Weibo gets it
     * always, with the request and result codes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            if (data != null) {
                tencent.handleLoginData(data, new BaseUiListener());
            }
        }
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Last step shared by both providers: logs in with the name and password the server issued,
     * then saves the user and moves on to the main screen.
     */
    private void loginComplete(final String name, final String password) {
        String[] params = new String[]{name, password};
        // An empty name or password shows the failure dialog without any request.
        if (!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])) {
            KukeManager.login(LoginActivity.this, params,
                    new KukeLoaderManager.MyAsyncLoaderCallBack() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void refereshView(ResultInfo object) {
                            if (object != null && object.isSuccess()) {
                                User user = (User) object.getObject();
                                if (user != null) {
                                    // A user with no uid counts as a failed login and shows the
                                    // failure dialog.
                                    if (!TextUtils.isEmpty(user.getUid())) {
                                        CommonUtils.saveUser(user, name,
                                                password);
                                        // Ten fields joined with "+" in this fixed order, ending
                                        // with the login name; for example an active user gives
                                        // "1+orgId+regDate+ssoid+uid+nick+photo+status+sex+name".
                                        String str = user.getIsactive() + "+" + user.getOrg_id() + "+"
                                                + user.getReg_date() + "+" + user.getSsoid() + "+"
                                                + user.getUid() + "+" + user.getUnickname() + "+"
                                                + user.getUphoto() + "+" + user.getUser_status() + "+"
                                                + user.getUsex() + "+" + name;
                                        // A failed write only shows a toast; the login still goes
                                        // on to the main screen.
                                        try {
                                            saveToSDCard(str);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            CustomToast.showToast(LoginActivity.this, "fail", 2000);
                                        }
                                        startActivity();
                                    } else {
                                        DialogUtils
                                                .oneButtonDialog(
                                                        LoginActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.login_fail),
                                                        null);
                                    }
                                }
                            } else {
                                DialogUtils
                                        .oneButtonDialog(
                                                LoginActivity.this,
                                                getResources().getString(
                                                        R.string.login_fail), null);
                            }
                        }
                    });
        } else {
            DialogUtils.oneButtonDialog(LoginActivity.this, getResources().getString(R.string.login_fail), null);
        }
    }

    /**
     * Writes the text to log.txt in the app's internal files directory. A new FileOutputStream
     * replaces any earlier contents, and getBytes uses the platform default charset.
     */
    public void saveToSDCard(String filecontent) throws Exception {
        File file = new File(getFilesDir(),
                "log.txt");
        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(filecontent.getBytes());
        outStream.close();
    }

    /**
     * A private no-argument overload, separate from Activity.startActivity(Intent). It hides the
     * dialog, clears resumeFromSettingActivity, opens the main screen and finishes this screen, so
     * Back does not return here.
     */
    private void startActivity() {
        Message msg = new Message();
        msg.what = DISMISS_DIALOG;
        handler.sendMessage(msg);
        application.resumeFromSettingActivity = false;
        Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * type picks which provider's id and nickname fields are saved; any other value saves nothing.
     */
    @SuppressWarnings("deprecation")
    private void saveBindInfo(String type) {
        if (GlobalContanst.QQ_BIND_SNSID.equals(type)) {
            CommonUtils.saveBindInfo(GlobalContanst.QQ_BIND_SNSID, qqOpenId,
                    GlobalContanst.QQ_BIND_NICKNAME, qqNickname);
        } else if (GlobalContanst.SINA_BIND_SNSID.equals(type)) {
            CommonUtils.saveBindInfo(GlobalContanst.SINA_BIND_SNSID, weiboUid,
                    GlobalContanst.SINA_BIND_NICKNAME, weiboNickName);
        }
    }

    /**
     * Sends each of the four buttons wired up in init to its action; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_ibt_close:
                finish();
                // Closing uses the same exit animation as the Back key.
                overridePendingTransition(R.anim.alpha_in, R.anim.slide_below_out);
                break;
            case R.id.login_ibt_weibo:
                weiboLogin();// 微博登录
                break;
            case R.id.login_ibt_qq:
                qqLogin();// QQ登录
                break;
            case R.id.login_ibt_kk:
                kkLogin();
                break;
            default:
                break;
        }
    }

    /* 苦壳登录 */
    private void kkLogin() {
        // Opens the app's own login screen without finishing this one, so Back returns to the
        // choice of providers.
        Intent kk = new Intent(this, KukeLoginActivity.class);
        startActivity(kk);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_below_out);
        super.onBackPressed();
    }

    /**
     * Receives the Weibo profile from the lookup started in getWeiboUserInfo; it reaches UI state
     * only through handler or runOnUiThread.
     */
    private class SinaRequestListener implements RequestListener {


        @Override
        public void onComplete(final String response) {
            Message msg = new Message();
            msg.what = DISMISS_DIALOG;
            handler.sendMessage(msg);
            // The dialog is already dismissed here, so a null response or a parse error ends the
            // login with no message to the user.
            if (response != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // weiboKukeLogin runs on whichever thread delivered this callback.
                    weiboKukeLogin(jsonObject);// 新浪微博登录
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Gets the Weibo authorization result that ssoHandler passes on from onActivityResult.
     */
    private class AuthListener implements WeiboAuthListener {
        public void onComplete(Bundle values) {
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // A missing or expired token is ignored; no dialog is shown and the lookup does not
            // start.
            if (accessToken != null && accessToken.isSessionValid()) {
                Message msg = new Message();
                msg.what = SHOW_DIALOG;
                handler.sendMessage(msg);
                weiboUid = accessToken.getUid();// 获取微博用户ID
                weiboAccessToken = accessToken.getToken();// 获取微博用户口令
                // Stores the long from getExpiresTime as decimal text, so it fits the all-string
                // parameter array.
                weiboExpiresIn = String.valueOf(accessToken.getExpiresTime());// 获取时间
                weiboRefreshToken = accessToken.getRefreshToken();// 刷新口令
                // Started only after all four token fields are set, because weiboKukeLogin reads
                // them later.
                getWeiboUserInfo();// 获取微博用户信息
            }
        }

        /**
         * Fires before any dialog is shown, so only a toast is needed.
         */
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_fail),
                    Toast.LENGTH_SHORT).show();
        }

        public void onCancel() {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; it is paired with onPause and also records the QQLogin and
        // WeiboLogin events sent on each tap.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
