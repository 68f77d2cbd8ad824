/*
 * Hosts the main screen: a ViewPager with three fragments (recommend, custom, music library)
 * inside a DrawerLayout whose left drawer holds account and menu entries. onCreate reads login
 * data from the "normal" preferences, binds the views, builds the fragments, and then writes a set
 * of source flags that mark the recommend list as the current playlist. The exchange button reads
 * those flags back to choose which playlist to pass to MusicPlayer. Page scrolling and drawer
 * sliding share the static position field and the flag field, which fade the avatar button and
 * keep the drawer usable only from the first page. Back must be pressed twice within two seconds
 * to stop playback and finish.
 */
package com.telmetix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.adapter.RecommendViewPagerAdapter;
import com.telmetix.fragment.CustomMusicFragment;
import com.telmetix.fragment.HomepageMusicLibraryFragment;
import com.telmetix.fragment.RecommendFragment;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.service.MyExitTimerService;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.AnimationUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.tablemanager.Connector;

/**
 * 主界面：推荐、定制、曲库三个页面和侧滑菜单
 */
public class RecommendActivity extends FragmentActivity implements View.OnClickListener,
        RecommendFragment.CallBackIsPlay {
    public static float alp = 0;
    // 主界面的默认菜单项
    private ImageView mHeadportrait, mExchangebtn;

    private ViewPager mViewPager;
    private List<Fragment> mListFragment;
    /**
     * Static, so its value outlives a single activity instance; onPageScrolled reads it as the
     * page the scroll started from and then overwrites it with the page index being reported.
     */
    public static int position = 0;
    private TelmeTixApplication application;

    // 侧滑菜单的主界面
    private DrawerLayout mDrawerLayout;
    // 侧滑菜单的默认菜单项
    private ImageView sHeadportrait;
    private TextView sMyUserName;
    private LinearLayout sMySingleMusic, sMyMusicMenu, sMyDownLoad, sMySuggest,
            sMySet;
    private SharedPreferences sp;
    public boolean alpType = true;
    private Bundle bundle;

    /**
     * Set to false by onDrawerOpened and to true by onDrawerClosed.
     */
    private boolean isDrawerOpen = true;
    /**
     * True while page 1 or 2 is selected; onDrawerSlide then closes the drawer instead of
     * animating it.
     */
    private boolean flag = false;

    private RecommendFragment rf = null;
    private CustomMusicFragment cf = null;
    private HomepageMusicLibraryFragment mf = null;
    /**
     * Release time of the last back key, set in onKeyUp; it starts at 0, so the first back press
     * always shows the exit hint.
     */
    private long preTime;
    private boolean isLogin;
    /**
     * These five mirror the source flags in preferences and are reloaded on every exchange click
     * before they are read.
     */
    private boolean isRecommend;
    private boolean isMenu;
    private boolean isSingle;
    private boolean isDown;
    private boolean isCustom;
    String idString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // The cast only succeeds if the manifest declares TelmeTixApplication as the application
        // class; otherwise it throws ClassCastException here.
        application = (TelmeTixApplication) getApplication();
        // The same preferences are read again in onResume, onRestart and onClick, so values
        // written elsewhere show up on return to this screen.
        sp = getSharedPreferences("normal", Context.MODE_PRIVATE);
        String iconString = sp.getString("launchIcon", "");
        String nameString = sp.getString("launchName", "");
        idString = sp.getString("launchId", "");
        isLogin = sp.getBoolean("isLogin", false);
        // Cleared on creation so that onResume refreshes the recommend fragment only after a
        // deletion made later.
        TelmeTixApplication.getApplication().hasDeleteCollect = false;
        sp.getBoolean("isPlaying", false);
        // The editor is opened now, but its values are committed only after the views and
        // fragments exist.
        SharedPreferences.Editor edit = sp.edit();

        // initView must run first, because initData uses mDrawerLayout, mViewPager and
        // mListFragment, and the login block below uses the image and text views.
        initView();
        initData();

        if (isLogin) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = initOptions();

            imageLoader.displayImage(iconString, mHeadportrait, options);
            imageLoader.displayImage(iconString, sHeadportrait, options);
            sMyUserName.setText(nameString);
        }

        // Makes the recommend list the current source and clears the other four flags, so onClick,
        // which checks them in this order, picks the recommend branch.
        edit.putBoolean("isRecommend", true);
        edit.putBoolean("isMenu", false);
        edit.putBoolean("isSingle", false);
        edit.putBoolean("isDown", false);
        edit.putBoolean("isCustom", false);
        // commit writes synchronously, so the flags are stored before any click can read them.
        edit.commit();
    }

    private DisplayImageOptions initOptions() {
        // Uses the u69 drawable for an empty URI or a failed load, caches in memory and on disk,
        // and decodes as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888).
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.u69).showImageOnFail(R.drawable.u69)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    private void initView() {
        mHeadportrait = (ImageView) findViewById(R.id.imageview_recommend_headportrait);
        mExchangebtn = (ImageView) findViewById(R.id.imageview_recommend_exchange);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_recommend);
        mListFragment = new ArrayList<Fragment>();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_recommend_layout);

        sHeadportrait = (ImageView) findViewById(R.id.imageview_slidmenu_headportrait);
        sMyUserName = (TextView) findViewById(R.id.textview_slidmenu_mysinglemusic);
        sMySingleMusic = (LinearLayout) findViewById(R.id.linearlayout_slidmenu_mysinlemusic);
        sMyMusicMenu = (LinearLayout) findViewById(R.id.linearlayout_sildmenu_mymusicmenu);
        sMyDownLoad = (LinearLayout) findViewById(R.id.linearlayout_slidmenu_mydownload);
        sMySuggest = (LinearLayout) findViewById(R.id.linearlayout_slidmenu_mysuggest);
        sMySet = (LinearLayout) findViewById(R.id.linearlayout_slidmenu_set);

        // All eight views share one listener; onClick tells them apart by view id.
        mHeadportrait.setOnClickListener(this);
        mExchangebtn.setOnClickListener(this);
        sHeadportrait.setOnClickListener(this);
        sMySingleMusic.setOnClickListener(this);
        sMyMusicMenu.setOnClickListener(this);
        sMyDownLoad.setOnClickListener(this);
        sMySuggest.setOnClickListener(this);
        sMySet.setOnClickListener(this);
    }

    private void initData() {
        // Opens the LitePal database, creating its tables if they do not exist yet.
        Connector.getDatabase();
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // Fragments are added in a fixed order, index 0 recommend, 1 custom and 2 library, and
        // onPageSelected relies on these indexes.
        rf = new RecommendFragment();
        bundle = new Bundle();
        bundle.putString("URL", "url");
        rf.setArguments(bundle);
        mListFragment.add(rf);
        cf = new CustomMusicFragment();
        bundle = new Bundle();
        bundle.putString("URL", "url");
        cf.setArguments(bundle);
        mListFragment.add(cf);
        mf = new HomepageMusicLibraryFragment();
        bundle = new Bundle();
        bundle.putString("URL", "url");
        mf.setArguments(bundle);
        mListFragment.add(mf);

        FragmentManager fm = getSupportFragmentManager();
        mViewPager.setAdapter(new RecommendViewPagerAdapter(fm, mListFragment));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {

                // The custom page is refreshed each time it is selected, not only once.
                if (page == 1) {// 在第2个页面的时候
                    mHeadportrait.setVisibility(View.INVISIBLE);
                    // Hides the avatar and sets flag so the drawer cannot be opened from this
                    // page.
                    flag = true;

                    if (cf != null) {    // 刷新CustomMusicFragment
                        cf.refreshInfo();
                    }

                } else if (page == 2) {
                    mHeadportrait.setVisibility(View.INVISIBLE);
                    flag = true;
                } else {
                    // Only page 0 shows the avatar and allows the drawer.
                    mHeadportrait.setVisibility(View.VISIBLE);
                    flag = false;
                }
            }

            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                // 第一个页面，滑动过程中offset从0到1变化
                if (position == 0) {

                    mHeadportrait.setAlpha(1 - offset);
                    position = page;

                    if (1 - offset < 0.01) {
                        mHeadportrait.setAlpha(0);
                        mHeadportrait.setEnabled(false);
                    }
                }

                // This block can run in the same call right after the first block sets position to
                // 1. Swiping back from page 1, page is 0 and offset falls toward 0, so alpha rises
                // back to 1 and the button is re-enabled once 1 - offset exceeds 0.01.
                if (position == 1) {
                    position = page;
                    if (1 - offset > 0.01) {
                        mHeadportrait.setEnabled(true);
                    }
                    mHeadportrait.setAlpha(1 - offset);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Off the first page, any slide immediately closes the drawer, so an edge swipe
                // cannot open it there.
                if (flag) {
                    close();
                } else {
                    mHeadportrait.setAlpha(1 - slideOffset);
                    // DrawerLayout expects the main content as its first child and the drawer
                    // after it.
                    View mContent = mDrawerLayout.getChildAt(0);
                    float scale = 1 - slideOffset;
                    // slideOffset 0 (closed) gives rightScale 1, leftScale 0.7 and leftAlpha 0.6;
                    // slideOffset 0.5 gives 0.9, 0.85 and 0.8; slideOffset 1 (open) gives 0.8, 1
                    // and 1.
                    float rightScale = 0.8f + scale * 0.2f;
                    float leftScale = 1 - 0.3f * scale;

                    float leftAlpha = 0.6f + 0.4f * (1 - scale);

                    // 设置leftView的动画效果
                    View mMenu = drawerView;
                    ViewHelper.setScaleX(mMenu, leftScale);
                    ViewHelper.setScaleY(mMenu, leftScale);
                    ViewHelper.setAlpha(mMenu, leftAlpha);

                    // 设置rightView的动画效果
                    ViewHelper.setTranslationX(mContent,
                            (float) (mMenu.getMeasuredWidth() * (1 - scale)));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);

                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                isDrawerOpen = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                isDrawerOpen = true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imageview_recommend_headportrait:
                open();
                break;
            // The source flags are checked in a fixed order and the first true one decides the
            // extras; when all are false, the application's current list and position are sent
            // with flag "2".
            case R.id.imageview_recommend_exchange:

                //将播放的音乐信息传递
                isRecommend = sp.getBoolean("isRecommend", true);
                isMenu = sp.getBoolean("isMenu", false);
                isSingle = sp.getBoolean("isSingle", false);
                isDown = sp.getBoolean("isDown", false);
                isCustom = sp.getBoolean("isCustom", false);

                if (isRecommend) {
                    Intent intent1 = new Intent(this, MusicPlayer.class);
                    intent1.putExtra("flag", "1");
                    Bundle bundle1 = new Bundle();
                    // The cast throws ClassCastException at run time if the list's class is not
                    // Serializable.
                    bundle1.putSerializable("recommendMusicString",
                            (Serializable) TelmeTixApplication.recommendList);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                } else if (isMenu) {
                    List<SaveSingleMusic> menuList = application.getMenuList();
                    Intent intent2 = new Intent(this, MusicPlayer.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("MyMusicMenuActivity", (Serializable) menuList);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                } else if (isSingle) {
                    List<SaveSingleMusic> singleList = application.getSingleList();
                    Intent intent3 = new Intent(this, MusicPlayer.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("MySingleMusicActivity", (Serializable) singleList);
                    intent3.putExtras(bundle3);
                    startActivity(intent3);
                } else if (isDown) {
                    // Only a marker string is passed for downloads, with no list.
                    Intent intent4 = new Intent(this, MusicPlayer.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("MyDownLoadActivity", "right");
                    intent4.putExtras(bundle4);
                    startActivity(intent4);
                } else if (isCustom) {
                    // Custom playback passes the application's id list with flag "3".
                    Intent intent5 = new Intent(this, MusicPlayer.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putSerializable("MyCustom", (Serializable) application.getIdList());
                    intent5.putExtras(bundle5);
                    intent5.putExtra("flag", "3");
                    startActivity(intent5);
                } else {
                    Intent intent6 = new Intent(this, MusicPlayer.class);
                    Bundle bundle6 = new Bundle();
                    bundle6.putInt("pos", application.getPosition());
                    bundle6.putSerializable("list", (Serializable) application.getList());
                    intent6.putExtras(bundle6);
                    intent6.putExtra("flag", "2");
                    startActivity(intent6);
                }
                break;
            case R.id.imageview_slidmenu_headportrait:
                // A logged-in user goes to the exit screen; otherwise this and the gated entries
                // below open the login screen.
                if (isLogin) {
                    skipActivity(ExitActivity.class);
                } else {
                    skipActivity(KukeLogin.class);
                }
                break;
            case R.id.linearlayout_slidmenu_mysinlemusic:
                if (isLogin) {
                    skipActivity(MySingleMusicActivity.class);
                } else {
                    skipActivity(KukeLogin.class);
                }
                break;
            case R.id.linearlayout_sildmenu_mymusicmenu:
                if (isLogin) {
                    skipActivity(MyMusicMenuActivity.class);
                } else {
                    skipActivity(KukeLogin.class);
                }
                break;
            case R.id.linearlayout_slidmenu_mydownload:

                if (isLogin) {
                    // The download screen gets the same flag "1" and recommend list extras as the
                    // recommend branch above.
                    intent = new Intent(this, MyDownLoadActivity.class);
                    intent.putExtra("flag", "1");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recommendMusicString",
                            (Serializable) TelmeTixApplication.recommendList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    skipActivity(KukeLogin.class);
                }
                break;
            case R.id.linearlayout_slidmenu_mysuggest:
                if (isLogin) {
                    skipActivity(MySuggestActivity.class);
                } else {
                    skipActivity(KukeLogin.class);
                }
                break;
            case R.id.linearlayout_slidmenu_set:
                // Settings is the only drawer entry that does not require login.
                skipActivity(MySetActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Starts the given activity with no extras.
     */
    public void skipActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true in both branches, so the default back handling, which would finish the
        // activity, is skipped; a press more than 2000 ms after the last release only shows the
        // hint.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - preTime) > 2000) {
                Toast.makeText(this, "再按一次返回键退出对眼猫", Toast.LENGTH_LONG)
                        .show();
            } else {
                // 退出app的时候重置播放进度和服务状态
                SharedPreferences mSp = getSharedPreferences("parameter", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSp.edit();
                mEditor.putInt("seekbarTime", 0);
                mEditor.putBoolean("isService", false);
                mEditor.commit();

                // The timer service is stopped only when the application flag for timed stop is
                // set.
                if (TelmeTixApplication.getApplication().isTimerStopPlaying) {
                    // 停止定时器服务
                    Intent intentExitTimerService = new Intent(this, MyExitTimerService.class);
                    stopService(intentExitTimerService);
                }

                // 停止播放服务
                Intent intent = new Intent(TelmeTixApplication.getContext(), PlayMusicService.class);
                stopService(intent);
                TelmeTixApplication.getApplication().clearMediaPlayer();

                // finish leads to onDestroy, which stops PlayMusicService and clears the player
                // again.
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Recording the time on release means the two-second window runs from the end of
                // one back press to the start of the next.
                preTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    public void open() {

        // Called from the avatar click; the page 0 state check is in onDrawerSlide, not here.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void close() {

        mDrawerLayout.closeDrawer(Gravity.LEFT);

    }

    @Override
    public void sendString(String s) {
        // Called by RecommendFragment; "yes" starts the exchange button spinning through
        // AnimationUtils, and any other string leaves it as it is.
        if ("yes".equals(s)) {

            AnimationUtils.rotationSelfCenter(mExchangebtn, 2000, Integer.MAX_VALUE);
        }
    }

    /**
     * 加载本地图片
     *
     * @param pathString
     * @return bitmap
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            // A missing file, or a file that decodeFile cannot read as an image, gives null;
            // exceptions are caught and also give null.
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the spin if playback is on; otherwise it cancels the shared static animator,
        // which is done only when one has been created.
        boolean isNowPlay = sp.getBoolean("isNowPlaying", false);
        if (isNowPlay) {  // 修改动画
            AnimationUtils.rotationSelfCenter(mExchangebtn, 2000, Integer.MAX_VALUE);
        } else {
            if (AnimationUtils.myAnimator != null) {
                AnimationUtils.cancelAnimator();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng session for this screen, paired with onPause.
        MobclickAgent.onResume(this);

        // 刷新界面头像和名字
        isLogin = sp.getBoolean("isLogin", false);
        String iconString = sp.getString("launchIcon", "");
        String nameString = sp.getString("launchName", "");

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = initOptions();

        imageLoader.displayImage(iconString, mHeadportrait, options);
        imageLoader.displayImage(iconString, sHeadportrait, options);
        sMyUserName.setText(nameString);

        // 收藏被删除后刷新Recommend界面数据
        if (TelmeTixApplication.getApplication().hasDeleteCollect && (rf != null)) {
            rf.refreshInfo();
        }
        if (TelmeTixApplication.getApplication().refreshMusicLibrary && (mf != null)) {
            mf.refreshInfo();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing this screen also stops the playback service and releases the shared media
        // player.
        Intent intent = new Intent(TelmeTixApplication.getContext(), PlayMusicService.class);
        stopService(intent);
        application.clearMediaPlayer();
    }
}
