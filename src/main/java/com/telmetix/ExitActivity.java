/*
 * Account settings screen that shows the stored avatar and nickname, lets the user change the
 * nickname or pick and crop a new avatar, and logs out. Login data comes from the "normal"
 * SharedPreferences, which initView loads and each successful server reply rewrites. The avatar
 * flow chains two activity results: a gallery pick (request 1) leads to startPhotoZoom, whose crop
 * (request 2) is saved as a JPEG named after the user id and then uploaded by setImage. Nickname
 * changes and logout go through a Volley queue, while the avatar upload uses FinalHttp. The
 * activity is listed in CloseActivityUtils.activityList from onCreate until onDestroy.
 */
package com.telmetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telmetix.mywidget.MyCircleImageView;
import com.telmetix.utils.AnimationUtils;
import com.telmetix.utils.CloseActivityUtils;
import com.telmetix.utils.MyProgressDialog;
import com.telmetix.utils.SdUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：设置页面
 */
public class ExitActivity extends Activity implements View.OnClickListener {

    private ImageView mBack;//返回上个Activity
    private MyCircleImageView mHeadportrait;//用户头像
    private TextView mName;//用户昵称
    private Button mExit;//退出登陆按钮
    private EditText mEtName;//用户修改昵称的输入框
    private RequestQueue queue;
    private RelativeLayout mRela;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private DisplayImageOptions options;
    /**
     * Gallery pick intent, built once and reused for every avatar tap; its result comes back to
     * onActivityResult with request code 1.
     */
    private Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    /**
     * True while the EditText is shown in place of the nickname label; it decides both when a
     * label tap opens editing and when a screen tap submits.
     */
    private boolean isEdit = false;
    private boolean isLogin;
    private String idString;
    private String iconString;
    private String nameString;
    /**
     * Assigned by saveBitmapToFile in onActivityResult and read by setImage, so it must be set
     * before an upload starts.
     */
    File file;
    String path;
    private MyProgressDialog dialog;

    private ImageView mExchangeBtn;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // Added here and removed in onDestroy, so the shared list only holds instances that have
        // not been destroyed.
        CloseActivityUtils.activityList.add(this);
        // initView has to run before the file step below, because it is what loads idString from
        // preferences; with no stored id the file becomes none.jpg.
        initView();
        File fl = new File(SdUtils.getSdPath() + File.separator + idString
                + ".jpg");
        // Creates an empty placeholder avatar file when none exists; an IOException is only
        // logged.
        if (!fl.exists()) {
            try {
                fl.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.imageview_exit_back);
        mHeadportrait = (MyCircleImageView) findViewById(R.id.imageview_exit_headportrait);
        mName = (TextView) findViewById(R.id.textview_exit_username);
        mExit = (Button) findViewById(R.id.mybutton_exit_exit);
        mEtName = (EditText) findViewById(R.id.edittext_exit_username);
        mRela = (RelativeLayout) findViewById(R.id.relativelayout_exit_screen);

        mExchangeBtn = (ImageView) findViewById(R.id.imageview_exit_exchange);


        // The same placeholder drawable is used while loading, for an empty URI and on failure,
        // and loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.u69)
                .showImageForEmptyUri(R.drawable.u69)
                .showImageOnFail(R.drawable.u69).cacheInMemory(true)
                .considerExifParams(true).cacheOnDisk(true).build();
        sp = getSharedPreferences("normal", Context.MODE_PRIVATE);
        editor = sp.edit();
        queue = Volley.newRequestQueue(this);
        // Each of these three keys falls back to "none" when nothing was saved; the name label is
        // only overwritten when a real name is present.
        idString = sp.getString("launchId", "none");
        iconString = sp.getString("launchIcon", "none");
        nameString = sp.getString("launchName", "none");
        isLogin = sp.getBoolean("isLogin", false);
        // The avatar is only fetched when logged in; otherwise the layout's default image stays.
        if (isLogin) {
            //加载用户头像
            ImageLoader.getInstance().displayImage(iconString, mHeadportrait, options);
        }

        if (!"none".equals(nameString)) {
            mName.setText(nameString);
        }


        mBack.setOnClickListener(this);
        mHeadportrait.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mName.setOnClickListener(this);
        mRela.setOnClickListener(this);


        // The exchange button spins while "isNowPlaying" is set; otherwise any animator
        // AnimationUtils still holds is cancelled. onRestart repeats this check.
        boolean isNowPlay = sp.getBoolean("isNowPlaying", false);
        if (isNowPlay) {
            //正在播放时旋转按钮
            AnimationUtils.rotationSelfCenter(mExchangeBtn, 2000, Integer.MAX_VALUE);
        } else {
            if (AnimationUtils.myAnimator != null) {
                AnimationUtils.cancelAnimator();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_exit_back://点击左上角的返回按钮后的操作
                finish();
                break;
            case R.id.imageview_exit_headportrait://修改头像的操作
                // Request code 1 routes the picked image into the crop step in onActivityResult.
                startActivityForResult(intent,
                        1);
                break;
            case R.id.mybutton_exit_exit://退出登录按钮
                popupDialog();
                break;
            case R.id.textview_exit_username://修改用户昵称的操作
                // The first tap swaps the label for an EditText prefilled with the current name;
                // further label taps do nothing until a save succeeds and resets isEdit.
                if (!isEdit) {
                    mName.setVisibility(View.GONE);
                    mEtName.setVisibility(View.VISIBLE);
                    mEtName.setText(mName.getText().toString().trim());
                    mEtName.setFocusable(true);
                    isEdit = true;
                }
                break;
            case R.id.relativelayout_exit_screen://隐藏输入修改后的用户昵称的操作
                if (isEdit) {
                    // Submission happens when the surrounding layout is tapped in edit mode; input
                    // that fails isRight only shows a toast and leaves the EditText open.
                    if (isRight(mEtName.getText().toString().trim()))
                    {
                        StringRequest request3 = new StringRequest(
                                Request.Method.POST,
                                "http://api.radio.example/fm/user/modifyNickName?",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        // An empty body or "[]" counts as no response; otherwise
                                        // the JSON must hold a boolean "flag" and a string "msg",
                                        // and a missing key ends in the JSONException catch with
                                        // nothing shown.
                                        if (!TextUtils.isEmpty(s) && !"[]".equals(s)) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(s);
                                                boolean flag = jsonObject.getBoolean("flag");
                                                String msg = jsonObject.getString("msg");
                                                if (flag) {
                                                    Toast.makeText(ExitActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                    mName.setVisibility(View.VISIBLE);
                                                    mEtName.setVisibility(View.GONE);
                                                    // The label is refreshed from the EditText when the
                                                    // reply arrives, and the same text is stored under
                                                    // "launchName" so that initView shows it next time.
                                                    mName.setText(mEtName.getText().toString().trim());
                                                    isEdit = false;
                                                    editor.putString("launchName", mName.getText().toString().trim());
                                                    editor.commit();
                                                } else {
                                                    Toast.makeText(ExitActivity.this, msg, Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(ExitActivity.this, "无响应", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        Toast.makeText(ExitActivity.this, "修改昵称失败", Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            // Volley calls this while building the request body, so the nickname
                            // is read from the EditText at that moment rather than at the time of
                            // the click.
                            @Override
                            protected Map<String, String> getParams()
                                    throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("userId", idString);
                                params.put("nickName", mEtName.getText().toString().trim());
                                return params;
                            }
                        };
                        queue.add(request3);
                    }else {
                        Toast.makeText(this, "您输入的昵称不符合规范，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    //弹出对话框
    private void popupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否确定退出当前账号");
        // The dialog can't be dismissed without a button; only the positive button calls userExit,
        // and the negative one just closes it.
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        userExit();
                    }
                });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    protected void userExit() {
        // Sign-off is reported to analytics before the server answers, and a progress dialog stays
        // up until either callback dismisses it.
        MobclickAgent.onProfileSignOff();
        showLogoutDialog();
        StringRequest request2 = new StringRequest(
                Request.Method.POST,
                "http://api.radio.example/fm/user/logout?",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissLogoutDialog();
                        if (!TextUtils.isEmpty(s) && !"[]".equals(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                boolean flag = jsonObject.getBoolean("flag");
                                String msg = jsonObject.getString("msg");
                                // Only a true flag moves to RecommendActivity and clears the
                                // login: isLogin becomes false and the id, icon and name keys
                                // become empty strings.
                                if (flag) {
                                    skipActivity(RecommendActivity.class);
                                    editor.putBoolean("isLogin", false);
                                    editor.putString("launchIcon", "");
                                    editor.putString("launchName", "");
                                    editor.putString("launchId", "");
                                    editor.commit();
                                }
                                // 清空我的收藏信息
                                TelmeTixApplication.getApplication().collectedMusicIdList.clear();
                                TelmeTixApplication.getApplication().collectedMusicList.clear();
                                TelmeTixApplication.getApplication().collectedMusicMenuIdList.clear();
                                TelmeTixApplication.getApplication().collectedMusicMenuList.clear();
                                TelmeTixApplication.getApplication().hasDeleteCollect = true;
                                TelmeTixApplication.getApplication().isGetMusicMenuSuccess = false;
                                Toast.makeText(ExitActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ExitActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLogoutDialog();
                        Toast.makeText(ExitActivity.this, "无响应", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The logout request carries only the user id loaded in initView.
                params.put("userId", idString);
                return params;
            }
        };
        queue.add(request2);

    }

    //Activity页面转换
    public void skipActivity(Class ac) {
        Intent intent = new Intent(this, ac);
        startActivity(intent);
        // finish removes this screen, so Back from the new activity won't return here.
        finish();
    }

    //系统图库选图与裁剪结果回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 结果码为成功时
        if (resultCode == RESULT_OK) {

            // 1 is the gallery pick from an avatar tap and 2 is the crop started by
            // startPhotoZoom; any other request code or a non-OK result is ignored.
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // 得到图片的全路径
                        Uri uri = data.getData();
                        // 200 is used for both outputX and outputY, so the cropper is asked for a
                        // 200x200 image.
                        startPhotoZoom(uri, 200);
                    }
                    break;
                case 2:
                    if (data != null) {
                        Uri uri = data
                                .getData();
                        // A returned URI is decoded through the content resolver; the break inside
                        // this block leaves the switch, so the extras path below is skipped.
                        if (uri != null) {
                            // 从 uri 读取裁剪后的图片
                            Bitmap bitmap = null;

                            try {
                                bitmap = MediaStore.Images.Media
                                        .getBitmap(getContentResolver(),
                                                uri);
                                if (null != bitmap) {

                                    // The bitmap is written to the SD path as <id>.jpg before
                                    // setImage runs, because setImage uploads from the file field,
                                    // not from the bitmap.
                                    file = saveBitmapToFile(bitmap,
                                            SdUtils.getSdPath()
                                                    + File.separator + idString + ".jpg");

                                    setImage(bitmap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // 没有返回 uri 时从 extras 中取图片
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            final Bitmap bitmap = extras.getParcelable("data");
                            if (null != bitmap) {
                                try {
                                    file = saveBitmapToFile(bitmap,
                                            SdUtils.getSdPath()
                                                    + File.separator + idString + ".jpg");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                setImage(bitmap);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setImage(final Bitmap image) {
        String tempUrl = "http://api.radio.example/fm/user/uploadHeadImg";
        final AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("userId", idString);
        try {
            // If the file can't be opened, the error is only logged and the post still goes out
            // carrying just userId.
            FileInputStream fis = new FileInputStream(file);
            ajaxParams.put("headImg", fis, idString + ".jpg", "image/jpeg");
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        FinalHttp fh = new FinalHttp();
        fh.post(tempUrl, ajaxParams, new AjaxCallBack<String>() {
            // A failure does nothing beyond the base callback, so the old avatar stays and no
            // message appears.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The new bitmap is shown as soon as any success reply arrives, before the reply
                // is parsed.
                mHeadportrait.setImageBitmap(image);
                // The icon URL is cut out of the raw text: for a reply
                // {"flag":true,"data":"abc.jpg"}, split[1] is ":"abc.jpg"} (12 characters), and
                // substring(3, 10) drops the leading quote, colon and quote plus the trailing
                // quote and brace, leaving abc.jpg.
                String[] split = s.split("data");
                // A reply without "data", or with too little after it to trim, is ignored and the
                // stored "launchIcon" stays unchanged.
                if (split.length < 2 || split[1].length() < 5) {
                    return;
                }
                int length = split[1].length();
                String substring = split[1].substring(3, length - 2);
                editor.putString("launchIcon", substring);
                editor.commit();
            }
        });

    }

    // 裁剪系统相册中的图片
    private void startPhotoZoom(Uri uri, int outputY) {
        // Starts the system crop action on the picked image; its result comes back with request
        // code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outputY);
        intent.putExtra("outputY", outputY);
        // return-data asks for the cropped bitmap in the result's extras, which the second path of
        // onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    public boolean isRight(String str) {
        // Accepts 3 to 20 characters, each a digit, an ASCII letter or a CJK ideograph in
        // U+4E00–U+9FA5; "abc" and "小明ab" pass, while "ab" (too short) and "a_b" (underscore)
        // fail.
        Pattern p = Pattern.compile("^[0-9a-zA-Z\u4e00-\u9fa5]{3,20}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the file is missing or when decoding throws.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Creates the file if it doesn't exist and writes the bitmap into it as JPEG at quality 100,
     * returning the File for that path.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String path)
            throws Exception {
        BufferedOutputStream os = null;
        File file = null;
        try {
            file = new File(path);
            // 文件不存在，则创建它
            if (!file.exists()) {
                file.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(
                    file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    os);
        } catch (Throwable e) {
        }
        // The stream is closed outside the try, so a stream that opened before a compress failure
        // is still released.
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
            }
        }
        return file;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // "isNowPlaying" is read again on return to this screen, because playback may have started
        // or stopped while it was hidden.
        boolean isNowPlay = sp.getBoolean("isNowPlaying", false);
        if (isNowPlay) {
            //正在播放时旋转按钮
            AnimationUtils.rotationSelfCenter(mExchangeBtn, 2000, Integer.MAX_VALUE);
        } else {
            if (AnimationUtils.myAnimator != null) {
                AnimationUtils.cancelAnimator();
            }
        }
    }

    @Override
    //友盟Activity监听页面回调,用于统计该Activity页面停留时间
    protected void onPause() {
        super.onPause();
        // Together with the onResume call below, this lets MobclickAgent measure how long the page
        // stayed visible.
        MobclickAgent.onPause(this);
    }

    @Override
    //友盟Activity监听页面回调,用于统计该Activity页面停留时间
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void showLogoutDialog() {
        dialog = new MyProgressDialog(this);
        dialog.show();
    }

    private void dismissLogoutDialog() {
        // The field is set to null afterwards, so a second call finds nothing to dismiss and
        // returns quietly.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        // Removing this instance keeps the shared list from holding a destroyed activity.
        CloseActivityUtils.activityList.remove(this);
        super.onDestroy();
    }
}
