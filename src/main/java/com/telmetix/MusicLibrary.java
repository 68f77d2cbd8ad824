/*
 * Hosts the music library screen: it places a MusicLibraryFragment in the container and wires a
 * player button and a back button. The player button reopens MusicPlayer with the list that was
 * last being played. That list is chosen from boolean flags that other screens write to the
 * "normal" preferences, and its data is read from the application object. The "isNowPlaying" flag
 * in the same preferences decides whether the button spins. It is checked on create and again on
 * restart, so coming back from the player refreshes it.
 */
package com.telmetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.telmetix.fragment.MusicLibraryFragment;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.utils.AnimationUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @分析 音乐库主界面
 */
public class MusicLibrary extends FragmentActivity {
    private ImageView mExchangebtn, mIv_back;
    private SharedPreferences sp;
    /**
     * Copies of the preference flags, re-read on every click of the player button rather than once
     * in onCreate, so values written by other screens since then are seen.
     */
    private boolean isRecommend, isMenu, isSingle, isDown;
    private TelmeTixApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_library);
        application = (TelmeTixApplication) getApplication();
        sp = getSharedPreferences("normal", MODE_PRIVATE);
        mExchangebtn = (ImageView) findViewById(R.id.iv_ml_musicplayer);
        mIv_back = (ImageView) findViewById(R.id.iv_ml_back);
        MusicLibraryFragment fragment = new MusicLibraryFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in the container before adding this one, so the
        // container holds a single library fragment.
        transaction.replace(R.id.layout_ml_container, fragment);
        transaction.commit();
        rotationPlay();
        mExchangebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The defaults matter when nothing is stored: isRecommend defaults to true, so
                // with empty preferences the recommendation branch runs. The checks run in order
                // and the first true flag wins, e.g. with isRecommend and isSingle both true only
                // the recommendation list is sent.
                isRecommend = sp.getBoolean("isRecommend", true);
                isMenu = sp.getBoolean("isMenu", false);
                isSingle = sp.getBoolean("isSingle", false);
                isDown = sp.getBoolean("isDown", false);
                // 今日推荐
                if (isRecommend) {
                    Intent in = new Intent(MusicLibrary.this,
                            MusicPlayer.class);
                    // Flag "1" marks the recommendation path. Only this branch and the library
                    // branch put a "flag" extra; the menu, single and download branches are told
                    // apart by their bundle keys.
                    in.putExtra("flag", "1");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recommendMusicString",
                            (Serializable) TelmeTixApplication.recommendList);
                    in.putExtras(bundle);
                    startActivity(in);
                }
                // 精选歌单
                else if (isMenu) {
                    Intent in = new Intent(MusicLibrary.this,
                            MusicPlayer.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MyMusicMenuActivity",
                            (Serializable) application.getMenuList());
                    in.putExtras(bundle);
                    startActivity(in);
                }
                // 单品列表
                else if (isSingle) {
                    List<SaveSingleMusic> singleList = application
                            .getSingleList();
                    Intent in = new Intent(MusicLibrary.this,
                            MusicPlayer.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MySingleMusicActivity",
                            (Serializable) singleList);
                    in.putExtras(bundle);
                    startActivity(in);
                }
                // 下载
                else if (isDown) {
                    Intent in = new Intent(MusicLibrary.this,
                            MusicPlayer.class);
                    Bundle bundle = new Bundle();
                    // The download branch sends no list, only a marker string under its key.
                    bundle.putString("MyDownLoadActivity", "right");
                    in.putExtras(bundle);
                    startActivity(in);
                }
                // 音乐库列表
                else {
                    // Reached when all four flags are false, which is what the library fragments
                    // store on each song tap. The position and list they saved in the application
                    // object replay that choice, e.g. tapping the third song stored position 2 and
                    // that list.
                    Intent in = new Intent(MusicLibrary.this, MusicPlayer.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("pos", application.getPosition());
                    bundle.putSerializable("list", (Serializable) application
                            .getList());
                    in.putExtras(bundle);
                    in.putExtra("flag", "2");
                    startActivity(in);
                }
            }
        });

        mIv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        rotationPlay();
    }

    /**
     * @分析 播放按钮旋转播放
     */
    private void rotationPlay() {
        // A missing key counts as not playing.
        boolean isNowPlay = sp.getBoolean("isNowPlaying", false);
        if (isNowPlay) {
            // Passes 2000 and Integer.MAX_VALUE, so the spin is not set to end by itself.
            // onRestart calls this method again after the player screen closes, so the state is
            // picked up again.
            AnimationUtils.rotationSelfCenter(mExchangebtn, 2000,
                    Integer.MAX_VALUE);
        } else {
            // The animator is a static field shared through AnimationUtils; the null check skips
            // cancelling when no spin was ever started.
            if (AnimationUtils.myAnimator != null) {
                AnimationUtils.cancelAnimator();
            }
        }
    }
    
    /**
	 * 百度统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics service can time this page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
