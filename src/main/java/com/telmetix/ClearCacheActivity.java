/*
 * Shows three cache sizes passed in by the starting Intent and lets the user reset each one by
 * tapping its row. A tap on the picture row also empties the image loader's memory and disk
 * caches. onCreate binds the views first and then fills them from the Intent extras. One click
 * handler dispatches every tap by view id, and page time is reported to MobclickAgent in onPause
 * and onResume.
 */
package com.telmetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 文件描述：清除缓存界面
 */
public class ClearCacheActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mClearPic;//清除图片
    private RelativeLayout mClearMusic;//清除音乐
    private RelativeLayout mClearData;//清除数据
    private ImageView mBack;//返回键
    private TextView mSaveSpacePic, mSaveSpaceMusic, mSaveSpaceData;//各种缓存大小的文字版显示
    /**
     * Holds the size read from the "picSize" extra, not a path; the two fields below hold
     * "musicSize" and "dataSize" the same way.
     */
    double picPath = 0;//图片缓存的大小
    double musicPath = 0;
    double dataPath = 0;
    private ImageView mExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        // initView must run first, because initData writes into the text views that initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        mClearPic = (RelativeLayout) findViewById(R.id.relativelayout_cc_clearpic);
        mClearMusic = (RelativeLayout) findViewById(R.id.relativelayout_cc_clearmusic);
        mClearData = (RelativeLayout) findViewById(R.id.relativelayout_cc_cleardata);
        mBack = (ImageView) findViewById(R.id.imageview_cc_back);
        mSaveSpacePic = (TextView) findViewById(R.id.textview_cc_savespacepic);
        mSaveSpaceMusic = (TextView) findViewById(R.id.textview_cc_savespacemusic);
        mSaveSpaceData = (TextView) findViewById(R.id.textview_cc_savespacedata);
        mClearPic.setOnClickListener(this);
        mClearMusic.setOnClickListener(this);
        mClearData.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields 0, which the label then shows as "0.0", since a double is
        // concatenated with an empty string.
        picPath = intent.getDoubleExtra("picSize", 0);
        musicPath = intent.getDoubleExtra("musicSize", 0);
        dataPath = intent.getDoubleExtra("dataSize", 0);
        mSaveSpacePic.setText(picPath + "");
        mSaveSpaceMusic.setText(musicPath + "");
        mSaveSpaceData.setText(dataPath + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_cc_back:
                // Back starts MySetActivity and finishes this screen, instead of only popping back
                // to whatever started it.
                Intent intent = new Intent(ClearCacheActivity.this, MySetActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.relativelayout_cc_clearpic:
                ImageLoader.getInstance().clearMemoryCache();//清除image
                ImageLoader.getInstance().clearDiskCache();
                showToast("图片缓存已清空");
                // "0.0" matches the text a zero double produces in initData, so a cleared row
                // looks the same as one that started empty.
                mSaveSpacePic.setText("0.0");
                break;
            case R.id.relativelayout_cc_clearmusic:
                showToast("音乐缓存已清空");
                mSaveSpaceMusic.setText("0.0");
                break;
            case R.id.relativelayout_cc_cleardata:
                showToast("数据缓存已清空");
                mSaveSpaceData.setText("0.0");
                break;

        }
    }

    public void showToast(String str) {
        Toast.makeText(ClearCacheActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    @Override//友盟Activity监听页面回调,用于统计该Activity页面停留时间
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override//友盟Activity监听页面回调,用于统计该Activity页面停留时间
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
