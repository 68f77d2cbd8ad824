/*
 * Shows a side screen with two featured FM channels, an advertisement banner and an expandable
 * list of FM categories, all built from lists held in the shared application object. Picking a
 * channel requests its music list from the server; on success the channel's position and origin
 * are stored in the application and playback starts. The detail icons open a dialog to play,
 * share, or collect or uncollect the channel. Collection lookups and database writes run on plain
 * threads and report back through the handler, and currentFMInfo is the selection that those paths
 * read after a click sets it.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmetix.utils.AsyncImageLoader;
import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.adapter.LeftFragmentFMListAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.AdvertisementInfo;
import com.telmetix.data.FMInfo;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.ImageUtil;
import com.telmetix.util.StringUtil;
import com.milara.util.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation to the main screen uses the two-argument startActivity(Intent, boolean), which
 * Activity does not declare, so it comes from BaseActivity or one of its parents.
 */
public class LeftActivity extends BaseActivity {

    /**
     * Holds this instance and is assigned in onCreate before init runs, so the anonymous listeners
     * and loader callbacks can use it as their Context.
     */
    private LeftActivity activity;
    private ImageView advertImg,

    kukeRecommendLeftImg, kukeRecommendRightImg, kukeRecommendLeftPlayingImg, kukeRecommendRightPlayingImg, rightImg;


    private RelativeLayout kukeRecommendLeftLayout, kukeRecommendRightLayout;
    private ImageView kukeRecommendLeftDetailImg, kukeRecommendRightDetailImg;
    public ExpandableListView fmListView;
    /**
     * currentFMInfo is the last channel the user picked. Click handlers set it, and later the
     * dialog buttons, the background runnables, the share intent and the music-list callback read
     * it, so a new click before a callback arrives changes which channel that callback acts on.
     * kukeLeftFM and kukeRightFM are the first two items of the application's first FM type.
     */
    private FMInfo currentFMInfo = null, kukeLeftFM, kukeRightFM;
    /**
     * Holds the application's FM types from index 1 onward. The adapter and the child-click
     * handler index into it by group and child position, so group 0 here is type 1 in the
     * application.
     */
    private List<FMTypeInfo> fmTypeList = new ArrayList<FMTypeInfo>();
    private LeftFragmentFMListAdapter fmAdapter;
    private TelmeTixApplication application = TelmeTixApplication.getInstance();
    private AsyncImageLoader imageloader = TelmeTixApplication.getInstance().imageLoader;
    /**
     * Message codes for the handler below. REFRESH_LIST_VIEW redraws the list, and SHOW_FM_DETAIL
     * carries the collected flag that opens the detail dialog.
     */
    private static final int REFRESH_LIST_VIEW = 0;
    private static final int SHOW_FM_DETAIL = 1;
    private AnimationDrawable anim = null;
    /**
     * Whether the selected channel is collected. It is set just before showFMDetailDialog, and the
     * dialog's center button uses it to choose between collecting and cancelling.
     */
    private boolean currentFMCollectFlag = false;
    /**
     * Origin codes stored in application.currentPlayingFMFrom. Only CLICK_FROM_KUKE_FM lets
     * refreshKukeRecommendPlayingView show the playing animation on a featured tile.
     */
    private static final int CLICK_FROM_KUKE_FM = 0;
    private static final int CLICK_FROM_NORMAIL_FM = 1;
    private IWXAPI weixinAPI;
    private GestureDetector detector;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this activity, which
     * is the main thread, so background runnables post here to touch the adapter and show dialogs
     * safely on the UI thread. SHOW_FM_DETAIL must carry a Boolean in msg.obj, because the cast
     * would throw on any other type.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_VIEW:
                    fmAdapter.notifyDataSetChanged();
                    break;
                case SHOW_FM_DETAIL:
                    boolean currentfmFlag = (Boolean) msg.obj;
                    currentFMCollectFlag = currentfmFlag;
                    showFMDetailDialog();
                    break;
            }
        }
    };

    /**
     * One listener serves the advertisement image and all six featured-channel views. A featured
     * tile's background and its layout both start playback, and playRecommendFM returns early when
     * that channel is not yet loaded. The detail icons open the dialog only when their channel
     * exists.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.advert_img:
                    StatService.onEvent(activity, "MainLeftAdvertisement", "androidmarket", 1);
                    jumpToInternet();
                    break;
                case R.id.kuke_recommend_fm_left_layout:
                    currentFMInfo = kukeLeftFM;
                    playRecommendFM();
                    break;
                case R.id.kuke_recommend_fm_left_bg:
                    currentFMInfo = kukeLeftFM;
                    playRecommendFM();
                    break;
                case R.id.kuke_recommend_fm_left_detail_img:
                    if (kukeLeftFM == null) {
                        break;
                    }
                    currentFMInfo = kukeLeftFM;
                    checkCurrentFMCollected();
                    break;
                case R.id.kuke_recommend_fm_right_layout:
                    currentFMInfo = kukeRightFM;
                    playRecommendFM();
                    break;
                case R.id.kuke_recommend_fm_right_bg:
                    currentFMInfo = kukeRightFM;
                    playRecommendFM();
                    break;
                case R.id.kuke_recommend_fm_right_detail_img:
                    if (kukeRightFM == null) {
                        break;
                    }
                    currentFMInfo = kukeRightFM;
                    checkCurrentFMCollected();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init looks up the views. init must run before info, which
        // fills those views and sets the list adapter. The detector must exist before the first
        // touch, because dispatchTouchEvent calls it unguarded. onResume calls info again, so the
        // data is loaded twice on first start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_fragment);
        activity = this;
        init();
        info();
        setGesture();
    }

    private void init() {
        advertImg = (ImageView) findViewById(R.id.advert_img);

        kukeRecommendLeftImg = (ImageView) findViewById(R.id.kuke_recommend_fm_left_bg);
        kukeRecommendRightImg = (ImageView) findViewById(R.id.kuke_recommend_fm_right_bg);
        kukeRecommendLeftLayout = (RelativeLayout) findViewById(R.id.kuke_recommend_fm_left_layout);
        kukeRecommendRightLayout = (RelativeLayout) findViewById(R.id.kuke_recommend_fm_right_layout);

        kukeRecommendLeftDetailImg = (ImageView) findViewById(R.id.kuke_recommend_fm_left_detail_img);
        kukeRecommendRightDetailImg = (ImageView) findViewById(R.id.kuke_recommend_fm_right_detail_img);
        kukeRecommendLeftPlayingImg = (ImageView) findViewById(R.id.kuke_recommend_fm_left_isplaying_img);
        kukeRecommendRightPlayingImg = (ImageView) findViewById(R.id.kuke_recommend_fm_right_isplaying_img);

        fmListView = (ExpandableListView) findViewById(R.id.left_fragment_fm_list);
        rightImg = (ImageView) findViewById(R.id.right_img);

        // A null group indicator hides the expand and collapse arrow. Collapsing is also disabled
        // just below.
        fmListView.setGroupIndicator(null);
        // Groups stay expanded; clicking a group header does nothing
        fmListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        // Maps the clicked (group, child) pair straight into fmTypeList. Returning false leaves
        // the list's default child-click handling in place.
        fmListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View view,
                                        int groupPosition, int position, long arg4) {
                currentFMInfo = fmTypeList.get(groupPosition).getItemList()
                        .get(position);
                playListFM();
                return false;
            }
        });

        kukeRecommendLeftDetailImg.setOnClickListener(listener);
        kukeRecommendRightDetailImg.setOnClickListener(listener);
        kukeRecommendLeftLayout.setOnClickListener(listener);
        kukeRecommendRightLayout.setOnClickListener(listener);
        kukeRecommendLeftImg.setOnClickListener(listener);
        kukeRecommendRightImg.setOnClickListener(listener);

        advertImg.setOnClickListener(listener);
    }

    /**
     * The first FM type holds the two recommended FMs; the remaining types fill the list.
     */
    private void info() {
        // The featured pair is set only when the first type has at least two items. Otherwise both
        // keep their previous values, the tiles are not refreshed, and taps on them do nothing
        // while the values are still null.
        if (application.fmTypeList != null
                && application.fmTypeList.get(0).getItemList().size() >= 2) {
            kukeLeftFM = application.fmTypeList.get(0).getItemList().get(0);
            kukeRightFM = application.fmTypeList.get(0).getItemList().get(1);
            refreshKukeFMView();
        }
        // The list is cleared and refilled rather than appended to, so repeated calls from
        // onResume do not duplicate groups. For example, with four types in the application the
        // list gets types 1, 2 and 3 as three groups; with a single type it stays empty.
        if (fmTypeList == null) {
            fmTypeList = new ArrayList<FMTypeInfo>();
        } else {
            fmTypeList.clear();
        }
        if (application.fmTypeList != null && application.fmTypeList.size() >= 2) {
            for (int i = 1; i < application.fmTypeList.size(); i++) {
                FMTypeInfo info = application.fmTypeList.get(i);
                fmTypeList.add(info);
            }
        }
        // A new adapter is built on every call, so the list always reflects the freshly copied
        // types.
        fmAdapter = new LeftFragmentFMListAdapter(activity, fmTypeList);
        fmListView.setAdapter(fmAdapter);
        fmAdapter.notifyDataSetChanged();

        // The advertisement is fetched until one request succeeds, which sets the application flag
        // to true. After that the cached advertisement is only redrawn, if one was returned.
        if (!application.getLeftFragmentAdvertisement) {
            getAdvertisement();
        } else if (application.advertisementInfo != null) {
            changeAdvertisementView();
        }
    }

    /**
     * Requires kukeLeftFM and kukeRightFM to be set, which info ensures before calling it. Only
     * the bitmap that loadDrawable returns right away is put on each tile, because both callbacks
     * are empty. A channel with an empty image address leaves its tile unchanged.
     */
    private void refreshKukeFMView() {
        if (!StringUtil.isNullString(kukeLeftFM.getImg_com())) {
            Bitmap bitmap = imageloader.loadDrawable(
                    kukeLeftFM.getImg_com(),
                    kukeRecommendLeftImg,
                    new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable,
                                                ImageView imageView, String imageUrl) {
                        }
                    });
            kukeRecommendLeftImg.setImageBitmap(bitmap);
        }

        if (!StringUtil.isNullString(kukeRightFM.getImg_com())) {
            Bitmap bitmap = imageloader.loadDrawable(kukeRightFM.getImg_com(),
                    kukeRecommendRightImg,
                    new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable,
                                                ImageView imageView, String imageUrl) {
                        }
                    });
            kukeRecommendRightImg.setImageBitmap(bitmap);
        }

        refreshKukeRecommendPlayingView();
    }

    /**
     * When playback came from a featured tile, the playing channel is read from fmAllList at
     * application.currentFMPosition and compared by equals with each featured channel. For
     * example, with position 3 and fmAllList[3] equal to kukeRightFM, the right tile animates and
     * the left one is hidden. For any other origin, both indicators are hidden.
     */
    private void refreshKukeRecommendPlayingView() {
        if (application.currentPlayingFMFrom
                == CLICK_FROM_KUKE_FM) {
            FMInfo info = application.fmAllList.get(application.currentFMPosition);
            if (kukeLeftFM.equals(info)) {
                startPlayingImg(kukeRecommendLeftPlayingImg);
            } else {
                kukeRecommendLeftPlayingImg.setVisibility(View.GONE);
            }

            if (kukeRightFM.equals(info)) {
                startPlayingImg(kukeRecommendRightPlayingImg);
            } else {
                kukeRecommendRightPlayingImg.setVisibility(View.GONE);
            }
        } else {
            kukeRecommendLeftPlayingImg.setVisibility(View.GONE);
            kukeRecommendRightPlayingImg.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the same group and child indices as the child-click handler, but opens the detail
     * dialog instead of playing. The collected state is checked first and then passed on to the
     * dialog.
     */
    public void showFMItemDetail(int groupPosition, int position) {
        currentFMInfo = fmTypeList.get(groupPosition).getItemList()
                .get(position);
        checkCurrentFMCollected();
    }

    private void showFMDetailDialog() {
        // Right button shares, left button plays the selection through playListFM, and center
        // button toggles collection. The center button first sends the user to login when not
        // logged in, and shows a network error toast when offline.
        DialogUtils.showFMDetailThreeBtnDialog(activity,
                currentFMInfo.getcName(), currentFMInfo.getRemark(),
                currentFMCollectFlag,
                new DialogUtils.DialogFMThreeBtnOnClickListener() {

                    @Override
                    public void OnDialogRightButtonClick(View v) {
                        showShareDialog();
                    }

                    @Override
                    public void OnDialogLeftButtonClick(View v) {
                        playListFM();
                    }

                    @Override
                    public void OnDialogCenterButtonClick(View v) {
                        if (!CommonUtils.checkLogin()) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else if (!CommonUtils.checkNetwork(activity)) {
                            Toast.makeText(activity,
                                    getResources().getString(R.string.internet_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (currentFMCollectFlag) {
                                cancelCollectedFM();
                            } else {
                                collectFM();
                            }
                        }
                    }
                });
    }

    /**
     * The success toast and the local database update happen at once, without waiting for the
     * server request. The server callback's result does not change any state here.
     */
    private void collectFM() {
        StatService.onEvent(this, "CollectFM", "androidmarket", 1);
        Toast.makeText(activity,
                getResources().getString(
                        R.string.collect_success),
                Toast.LENGTH_SHORT).show();
        insertCollectFM();
        String[] params = new String[]{currentFMInfo.getId()};
        KukeManager.collectCurrentFm(activity, params,
                new KukeLoaderManager.MyAsyncLoaderCallBack() {

                    @Override
                    public void refereshView(ResultInfo object) {
                        if (object != null) {
                            if (object.isSuccess()) {

                            }
                        }
                    }
                });
    }

    private void insertCollectFM() {
        new Thread(insertFMCollectThread).start();
    }

    /**
     * Adds the selection to the collected-FM database, reloads the application's collected list
     * from it, and clears currentCollectFM. It then asks the handler to redraw the list on the
     * main thread, because this runs off the UI thread.
     */
    Runnable insertFMCollectThread = new Runnable() {

        @Override
        public void run() {
            application.getCollectedFMListDBUtils()
                    .addFMInfo(currentFMInfo);
            application.collectedFMList = application
                    .getCollectedFMListDBUtils()
                    .getCollectedFMList();
            application.currentCollectFM = null;
            Message msg = new Message();
            msg.what = REFRESH_LIST_VIEW;
            handler.sendMessage(msg);
        }
    };

    /**
     * Mirrors collectFM: a toast is shown, the local row is removed on a thread, and the server
     * cancel request is sent, whose result does not change any state here.
     */
    private void cancelCollectedFM() {
        Toast.makeText(
                activity,
                getResources().getString(
                        R.string.cancel_collect_success),
                Toast.LENGTH_SHORT).show();
        deleteCollectFM();
        String[] params = new String[]{currentFMInfo.getId()};
        KukeManager.cancelCollcetCurrentFm(activity, params,
                new KukeLoaderManager.MyAsyncLoaderCallBack() {

                    @Override
                    public void refereshView(ResultInfo object) {
                        if (object != null) {
                            if (object.isSuccess()) {

                            }
                        }
                    }

                });
    }

    private void deleteCollectFM() {
        new Thread(deleteFMCollectThread).start();
    }

    /**
     * Deletes the selection from the collected-FM database, reloads the application's collected
     * list, and clears currentCollectFM. It then posts a list redraw to the main thread.
     */
    Runnable deleteFMCollectThread = new Runnable() {

        @Override
        public void run() {
            application.getCollectedFMListDBUtils()
                    .deleteFMInfo(currentFMInfo);
            application.collectedFMList = application
                    .getCollectedFMListDBUtils()
                    .getCollectedFMList();
            application.currentCollectFM = null;
            Message msg = new Message();
            msg.what = REFRESH_LIST_VIEW;
            handler.sendMessage(msg);
        }
    };

    /**
     * The database is consulted only when the user is logged in and the application's
     * collected-list flag is set. Otherwise the channel counts as not collected, and the dialog
     * opens directly on the calling thread.
     */
    private void checkCurrentFMCollected() {
        if (CommonUtils.checkLogin() && application.getCollectedFMListFlag) {
            new Thread(checkCurrentFMCollectedRunnable).start();
        } else {
            currentFMCollectFlag = false;
            showFMDetailDialog();
        }
    }

    /**
     * A channel missing from fmAllList, or an empty or null fmAllList, reports false without a
     * database lookup. Otherwise the database is queried by channel id. Both paths send
     * SHOW_FM_DETAIL with a Boolean, so the dialog opens on the main thread.
     */
    Runnable checkCurrentFMCollectedRunnable = new Runnable() {

        @Override
        public void run() {
            if (application.fmAllList == null
                    || application.fmAllList.size() <= 0
                    || !application.fmAllList.contains(currentFMInfo)) {
                Message msg = new Message();
                msg.what = SHOW_FM_DETAIL;
                msg.obj = false;
                handler.sendMessage(msg);
            } else {
                boolean flag = application.getCollectedFMListDBUtils()
                        .checkFMCollected(
                                currentFMInfo.getId());
                Message msg = new Message();
                msg.what = SHOW_FM_DETAIL;
                msg.obj = flag;
                handler.sendMessage(msg);
            }
        }
    };

    private void changeListView() {
        fmAdapter.notifyDataSetChanged();
    }

    private void showShareDialog() {
        // Dialog positions map to share types 0 to 6 passed to ShareActivity, with a title made of
        // the share_to string plus the target's name. Position 7 clears the selection and starts
        // nothing.
        DialogUtils.showShareDialog(activity,
                new DialogUtils.DialogShareOnClickListener() {

                    @Override
                    public void OnDialogButtonClick(int position) {
                        switch (position) {
                            case 0:
                                StatService.onEvent(activity, "ShareToQQ", "androidmarket", 1);
                                startActivity(
                                        0,
                                        getResources().getString(
                                                R.string.share_to)
                                                + getResources().getString(
                                                R.string.qq));
                                break;
                            case 1:
                                StatService.onEvent(activity, "ShareToWeixin", "androidmarket", 1);
                                // Each WeChat choice creates and registers a fresh API object, and
                                // only opens the share screen when the app is installed.
                                weixinAPI = WXAPIFactory
                                        .createWXAPI(activity,
                                                "YOUR_WEIXIN_APP_ID", false);
                                weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
                                if (!weixinAPI.isWXAppInstalled()) {
                                    Toast.makeText(
                                            activity,
                                            getResources().getString(
                                                    R.string.not_installed_wx),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    startActivity(
                                            1,
                                            getResources().getString(
                                                    R.string.share_to)
                                                    + getResources()
                                                    .getString(
                                                            R.string.weixin));
                                }
                                break;
                            case 2:
                                StatService.onEvent(activity, "ShareToWeixinMoment", "androidmarket", 1);
                                weixinAPI = WXAPIFactory
                                        .createWXAPI(activity,
                                                "YOUR_WEIXIN_APP_ID", false);
                                weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
                                if (!weixinAPI.isWXAppInstalled()) {
                                    Toast.makeText(
                                            activity,
                                            getResources().getString(
                                                    R.string.not_installed_wx),
                                            Toast.LENGTH_SHORT).show();
                                } else if (weixinAPI.getWXAppSupportAPI() >= 553779201) {
                                    // Minimum WeChat API level that supports sharing to moments
                                    startActivity(
                                            2,
                                            getResources().getString(
                                                    R.string.share_to)
                                                    + activity.getResources()
                                                    .getString(
                                                            R.string.weixin_moment));
                                } else {
                                    Toast.makeText(
                                            activity,
                                            getResources().getString(
                                                    R.string.wx_version_low),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 3:
                                StatService.onEvent(activity, "ShareToSina", "androidmarket", 1);
                                startActivity(
                                        3,
                                        getResources().getString(
                                                R.string.share_to)
                                                + getResources().getString(
                                                R.string.sina));
                                break;
                            case 4:
                                startActivity(
                                        4,
                                        getResources().getString(
                                                R.string.share_to)
                                                + getResources().getString(
                                                R.string.tencent));
                                break;
                            case 5:
                                startActivity(5,
                                        getResources().getString(
                                                R.string.share_to)
                                                + getResources().getString(
                                                R.string.renren));
                                break;
                            case 6:
                                startActivity(6,
                                        getResources().getString(
                                                R.string.share_to)
                                                + getResources().getString(
                                                R.string.douban));
                                break;
                            case 7:
                                currentFMInfo = null;
                                break;
                        }
                    }
                });
    }

    /**
     * Overloads startActivity to open ShareActivity with the share type, the current FMInfo and
     * the title. FMInfo can go through putExtra only because it is Serializable or Parcelable. A
     * null selection is passed on as it is.
     */
    private void startActivity(int shareType, String titleName) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("shareType", shareType);
        intent.putExtra("fmInfo", currentFMInfo);
        intent.putExtra("title", titleName);
        startActivity(intent);
    }

    /**
     * Sets the frame animation as the view's background and loops it. It stops a running animation
     * before starting so that start takes effect. The anim field keeps only the last animation
     * started, and onDestroy stops only that one.
     */
    public void startPlayingImg(ImageView view) {
        view.setVisibility(View.VISIBLE);
        view.setBackgroundResource(R.anim.is_playing_anim);
        anim = (AnimationDrawable) view.getBackground();
        anim.setOneShot(false);
        if (anim.isRunning()) {
            anim.stop();
        }
        anim.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animation last started by startPlayingImg, if any is still running.
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
    }

    @Override
    public void onResume() {
        // Reloads the featured tiles, the list and the advertisement from the application, so
        // changes made on other screens show when the user returns here.
        info();
        super.onResume();
    }

    private void playListFM() {
        // The origin is chosen by equality with the featured channels, so a list item equal to a
        // featured channel is treated as featured and lights that tile while it plays.
        if (!currentFMInfo.equals(kukeLeftFM)
                && !currentFMInfo.equals(kukeRightFM)) {
            getMusicList(CLICK_FROM_NORMAIL_FM);
        } else {
            getMusicList(CLICK_FROM_KUKE_FM);
        }
    }

    private void playRecommendFM() {
        // Guards against taps on a featured tile before info has loaded that channel.
        if (currentFMInfo == null) {
            return;
        }
        getMusicList(CLICK_FROM_KUKE_FM);
    }

    private void getMusicList(final int type) {
        // Rebuilds the application's combined list when its size differs from internetFMList, so
        // that indexOf below searches current data.
        if (application.fmAllList.size() != application.internetFMList.size()) {
            application.setFMAllList();
        }
        String[] params = new String[]{currentFMInfo.getId()};
        // Requests the selected channel's music list by id. On success the callback stores the
        // channel's fmAllList index and origin, redraws the list and the featured tiles, and
        // stores the music list. It then picks a start track and plays fmAllList at that index. On
        // failure it shows the internet error dialog.
        KukeManager.getMusicList(activity, params,
                new KukeLoaderManager.MyAsyncLoaderCallBack() {

                    @Override
                    public void refereshView(ResultInfo object) {
                        if (object != null && object.isSuccess()) {
                            switch (type) {
                                case CLICK_FROM_KUKE_FM:
                                    application.currentFMPosition = application.fmAllList
                                            .indexOf(currentFMInfo);
                                    application.currentPlayingFMFrom = CLICK_FROM_KUKE_FM;
                                    fmAdapter.notifyDataSetChanged();
                                    refreshKukeRecommendPlayingView();
                                    break;
                                case CLICK_FROM_NORMAIL_FM:
                                    application.currentFMPosition = application.fmAllList
                                            .indexOf(currentFMInfo);
                                    application.currentPlayingFMFrom = CLICK_FROM_NORMAIL_FM;
                                    fmAdapter.notifyDataSetChanged();
                                    refreshKukeRecommendPlayingView();
                                    break;
                            }
                            application.musicList = (List) object
                                    .getObject();
                            // When getPlayStyle is true, the start track is random, given the new
                            // list's size and the previous track position. Otherwise playback
                            // starts at track 0.
                            if (CommonUtils.getPlayStyle()) {
                                application.currentPlayMusicPosition = CommonUtils
                                        .getRandomPosition(
                                                TelmeTixApplication.getInstance().musicList.size(),
                                                TelmeTixApplication.getInstance().currentPlayMusicPosition);
                            } else {
                                application.currentPlayMusicPosition = 0;
                            }
                            TelmeTixApplication.getInstance().playHelper
                                    .playFm(TelmeTixApplication
                                                    .getInstance(),
                                            application.fmAllList
                                                    .get(application.currentFMPosition),
                                            application.musicList,
                                            application.currentPlayMusicPosition);
                        } else {
                            DialogUtils
                                    .info(activity,
                                            getResources().getString(
                                                    R.string.internet_error),
                                            null);
                        }
                    }
                });
    }

    private void getAdvertisement() {

        // The request sends this single fixed parameter. A successful reply sets the fetched flag
        // even when the list is empty, and only the first advertisement is kept. A failed reply
        // resets the flag, so the next info call retries.
        String[] params = new String[]{"71"};
        KukeManager.getAdvertisementList(activity, params,
                new KukeLoaderManager.MyAsyncLoaderCallBack() {

                    @Override
                    public void refereshView(ResultInfo object) {
                        if (object != null && object.isSuccess()) {
                            application.getLeftFragmentAdvertisement = true;
                            if (object.getObject() != null) {
                                List<AdvertisementInfo> advertisementList = (List<AdvertisementInfo>) object
                                        .getObject();
                                if (!advertisementList.isEmpty()) {
                                    application.advertisementInfo = advertisementList
                                            .get(0);
                                    changeAdvertisementView();
                                }
                            }
                        } else {
                            application.getLeftFragmentAdvertisement = false;
                        }
                    }
                });
    }

    /**
     * Shows the advertisement image scaled to a height of 90.
     */
    private void changeAdvertisementView() {
        // Both the bitmap returned right away and the one delivered later to the callback are
        // scaled to a height of 90, keeping the aspect ratio, and set as the banner's background.
        // The width uses integer division before the float assignment: a 301 by 150 image gives
        // 301*90/150 = 180, so it is drawn at 180 by 90.
        Bitmap bitmap = imageloader.loadDrawable(
                URLConstant.ADVERTISEMENTIMAGEBASE
                        + application.advertisementInfo.getImg_src(),
                advertImg, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                                            ImageView imageView, String imageUrl) {
                        Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
                        if (null != bitmap) {
                            float width = bitmap.getWidth() * 90
                                    / bitmap.getHeight();
                            int height = 90;
                            Log.e("aaa", "width : " + width + " ; height : "
                                    + height);
                            bitmap = ImageUtil.zoomBitmap(bitmap, (int) width,
                                    height);
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                            advertImg.setBackgroundDrawable(bd);
                        }

                    }
                });
        if (null != bitmap) {
            float width = bitmap.getWidth() * 90
                    / bitmap.getHeight();
            int height = 90;
            Log.e("aaa", "width : " + width + " ; height : "
                    + height);
            bitmap = ImageUtil.zoomBitmap(bitmap, (int) width,
                    height);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            advertImg.setBackgroundDrawable(bd);
        }
    }

    /**
     * Opens the advertisement link in whatever app handles ACTION_VIEW for that URL. It does
     * nothing when no advertisement or link has been loaded.
     */
    private void jumpToInternet() {
        if (application.advertisementInfo == null
                || application.advertisementInfo.getUrl() == null) {
            return;
        }
        String url = application.advertisementInfo.getUrl();
        if (url == null) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is fed to the gesture detector before normal dispatch, so taps and flings
        // are seen even over child views that consume them. The detector's result does not affect
        // dispatch here.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private void setGesture() {
        // A single tap whose x, taken from the event, lies right of rightImg's on-screen left edge
        // opens the main screen. For example, with rightImg at screen x 600, a tap at x 650 opens
        // it and a tap at x 550 does not.
        detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int[] location = new int[2];
                rightImg.getLocationOnScreen(location);
                int imgX = location[0];
                float x = e.getX();
                if (x > imgX) {
                    activity.startActivity(new Intent(activity, MainActivity.class), false);
                    return true;
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // Flings that end below y 600 and start left of x 600 are ignored. Otherwise a
                // mostly horizontal fling longer than 100 pixels and faster than 50 toward the
                // left opens the main screen. For example, from (700, 300) to (500, 320): x is
                // -200, y is 20, so it opens. A rightward fling does nothing but is still
                // consumed.
                float x = e2.getX() - e1.getX();
                float y = e2.getY() - e1.getY();
                Log.e("LeftActivity", "e1X : " + e1.getX());
                if ((e2.getY() > 600 || e2.getY() > 600) && e1.getX() < 600)
                    return false;
                else {
                    if (Math.abs(x) > 100 && Math.abs(velocityX) > 50) {
                        if (Math.abs(x) > Math.abs(y)) {
                            if (x > 0) {
                                // right
                            } else {
                                activity.startActivity(new Intent(activity, MainActivity.class), false);
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the main screen and then finishes this activity, so back never returns to
        // whatever screen came before.
        activity.startActivity(new Intent(activity, MainActivity.class), false);
        activity.finish();
    }

}
