/*
 * Shows the user's collected FM channels in a list and starts playback of a channel when one is
 * tapped. Data comes either from the local database, when the application-wide
 * getCollectedFMListFlag is already true, or from a network request whose result is written back
 * to the database on a worker thread. Every load ends in getDBCollectedFMList, which reads the
 * table, drops repeated ids and posts REFRESH_COLLECTED_FM_LIST so the handler updates the empty
 * text, the adapter and application.editFmInfoList. Loading starts 500 ms after each onResume, and
 * a tapped row's songs are fetched and handed to the application's playHelper.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.cat.UserCollectedFmActivity;
import com.telmetix.adapter.UserCollectionFMActivityAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserCollectedFmFragment extends BaseFragment implements View.OnClickListener {
    private GradientTextView main_title_message;

    private ImageButton main_title_user;
    private ImageButton main_title_setting;// 编辑图片

    private View mParent;
    private Activity mActivity;

    private TextView collect_music_empty_text;

    private ListView collect_music_list;

    private UserCollectionFMActivityAdapter adapter;

    /**
     * Public and replaced wholesale by network and database loads rather than edited in place, so
     * the adapter only sees a new list when the handler passes it through setData.
     */
    public List<FMInfo> fmList = new ArrayList<FMInfo>();

    /**
     * Row index of the last tapped channel; -1 until a row is clicked, and getMusicList reads it
     * only after the click listener has set it.
     */
    private int currentFMPosition = -1;

    public static final int REFRESH_COLLECTED_FM_LIST = 0;

    private NetWorkUtil netWorkUtil;


    /**
     * 刷新收藏兆赫列表
     */
    Handler handler = new Handler() {

        // Handles REFRESH_COLLECTED_FM_LIST only; other message codes fall through untouched.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_COLLECTED_FM_LIST:
                    if (null == fmList || 0 == fmList.size()) {
                        collect_music_empty_text.setVisibility(View.VISIBLE);
                    } else {
                        collect_music_empty_text.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.setData(fmList);
                            adapter.notifyDataSetChanged();
                            // The same list object the adapter now holds is shared with the
                            // application, so later edits through either reference affect both.
                            application.editFmInfoList = fmList;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 保存收藏兆赫 表
     */
    Runnable saveCollectedFMListRunnable = new Runnable() {

        @Override
        public void run() {

            // The table is cleared first and then refilled, so the cache mirrors fmList exactly;
            // an empty or null fmList leaves the table empty.
            application.getCollectedFMListDBUtils().deleteAllCollectedFM();

            if (null != fmList && 0 < fmList.size()) {
                application.getCollectedFMListDBUtils().addFMList(fmList);
            }

            // Re-reading from the database means the list shown is the stored copy, deduplicated,
            // rather than the raw network result.
            getDBCollectedFMList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_collect_music,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mParent and mActivity are captured before the superclass call, since findViewId and the
        // click handlers read them.
        mParent = getView();
        mActivity = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void findViewId() {
        main_title_user = (ImageButton) mParent
                .findViewById(R.id.main_title_user);
        main_title_setting = (ImageButton) mParent
                .findViewById(R.id.main_title_setting);

        main_title_message = (GradientTextView) mParent
                .findViewById(R.id.main_title_message);

        collect_music_list = (ListView) mParent
                .findViewById(R.id.collect_music_list);

        collect_music_empty_text = (TextView) mParent.findViewById(R.id.collect_music_empty_text);

    }

    @Override
    protected void setUpView() {
        main_title_user.setImageResource(R.drawable.title_back_background);
        main_title_setting.setImageResource(R.drawable.editcard);
        main_title_message.setText(getString(R.string.user_collected_fm_message));
    }


    private void setUserVisible() {
        info();
    }

    @Override
    protected void setListener() {
        main_title_user.setOnClickListener(this);
        main_title_setting.setOnClickListener(this);

        collect_music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position is stored in a field because getMusicList takes no argument and
                // reads the channel from fmList at this index.
                currentFMPosition = position;
                getMusicList();
            }
        });
    }

    @Override
    protected void Loading() {
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.main_title_user:
                // Back button: pops this fragment off the back stack instead of finishing the
                // activity.
                getFragmentManager().popBackStack();
                break;
            case R.id.main_title_setting:
                intent = new Intent();
                intent.setClass(mActivity, UserCollectedFmActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.alpha_out);
                break;
            default:
                break;

        }
    }

    /**
     * 加载数据
     */
    private void info() {
        CustomLog.i("falg----" + application.getCollectedFMListFlag);
        // Once a network load has succeeded in this process the flag stays true, so later visits
        // read the database and skip the request and its progress dialog.
        if (application.getCollectedFMListFlag) {
            getDBCollectedFMList();
        } else {
            getCollectedFMList();
        }

        // A new adapter is built on every resume; with a network load the list given here may be
        // replaced when the request returns, and the handler then pushes the new list with
        // setData.
        adapter = new UserCollectionFMActivityAdapter(mActivity, fmList);
        collect_music_list.setAdapter(adapter);
    }

    /**
     * 加载网络数据(我所有收藏的兆赫)
     * <p/>
     * 备注:fmList里边需要进行去重操作
     */
    private void getCollectedFMList() {
        NetWorkUtil.getProgressDialog(mActivity);
        KukeManager.getCollectedFMList(mActivity, null,
                new KukeLoaderManager.MyAsyncLoaderCallBack() {
                    @Override
                    public void refereshView(ResultInfo object) {
                        NetWorkUtil.dismissDialog();
                        // The fragment may have been detached while the request ran; without this
                        // check getResources and the dialog would be used on a missing activity.
                        if (getActivity() == null) {
                            return;
                        }
                        if (object != null && object.isSuccess()) {
                            fmList = (List<FMInfo>) object.getObject();
                            application.getCollectedFMListFlag = true;
                        } else {
                            // On failure the flag is cleared so the next resume retries the
                            // network instead of trusting the cache.
                            application.getCollectedFMListFlag = false;
                            DialogUtils
                                    .oneButtonDialog(
                                            mActivity,
                                            getResources()
                                                    .getString(
                                                            R.string.internet_error),
                                            null);
                        }
                        // Saves when the request succeeded, even with an empty result, or when an
                        // older non-empty list is still held; a failed first load with nothing in
                        // memory skips the write and leaves the database untouched.
                        if ((null != fmList && 0 < fmList.size()) || application.getCollectedFMListFlag) {
                            saveCollectedFMList();
                        }

                    }
                });
    }

    /**
     * 缓存用户收藏列表
     */
    private void saveCollectedFMList() {
        // Database delete and insert run off the main thread; the handler carries the final
        // refresh back to the UI.
        new Thread(saveCollectedFMListRunnable).start();
    }

    /**
     * 获取数据库中收藏的兆赫列表
     */
    private void getDBCollectedFMList() {
        fmList = application.getCollectedFMListDBUtils().getCollectedFMList();


        //去重
        for (int i = 0; i < fmList.size(); i++) {
            FMInfo fmInfo1 = fmList.get(i);
            for (int j = i + 1; j < fmList.size(); j++) {
                FMInfo fmInfo2 = fmList.get(j);
                if (fmInfo1.getId().equals(fmInfo2.getId())) {
                    fmList.remove(j);
                    // Removing shifts the next element into slot j, so j is stepped back to check
                    // that element too.
                    j--;
                }
            }
        }


        Message msg = new Message();
        msg.what = REFRESH_COLLECTED_FM_LIST;
        handler.sendMessage(msg);
    }


    /**
     * 获取收藏兆赫的歌曲列表
     */
    private void getMusicList() {
        // Stores the tapped channel globally before the request so the callback and playHelper
        // share the same FMInfo.
        application.currentFmInfo = fmList.get(currentFMPosition);
        String[] params = new String[]{application.currentFmInfo.getId()};
        KukeManager.getMusicList(mActivity, params,
                new KukeLoaderManager.MyAsyncLoaderCallBack() {
                    @Override
                    public void refereshView(ResultInfo object) {
                        if (object != null && object.isSuccess()) {
                            application.musicList = (List) object.getObject();
                            // Marks this screen as the source of the current playback, using the
                            // value 3.
                            application.currentPlayingFMFrom = 3;
                            adapter.notifyDataSetChanged();
                            if (application.musicList != null && application.musicList.size() != 0) {
                                // When getPlayStyle is true the start song comes from
                                // getRandomPosition, given the list size and the previous
                                // position; otherwise playback starts at the first song.
                                if (CommonUtils.getPlayStyle()) {
                                    application.currentPlayMusicPosition = CommonUtils.getRandomPosition(TelmeTixApplication.getInstance().musicList.size(), TelmeTixApplication.getInstance().currentPlayMusicPosition);
                                } else {
                                    application.currentPlayMusicPosition = 0;
                                }
                                //利用播放帮助类播放兆赫
                                TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(),
                                        application.currentFmInfo, application.musicList, application.currentPlayMusicPosition);
                            } else {
                                // A successful response with no songs shows a short toast instead
                                // of starting playback.
                                CustomToast.showToast(mActivity, mActivity.getResources().getString(R.string.no_music), 1000);
                            }

                        } else {
                            DialogUtils
                                    .oneButtonDialog(
                                            mActivity,
                                            mActivity.getResources()
                                                    .getString(
                                                            R.string.internet_error),
                                            null);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我收藏的兆赫页面");
        // Loading waits 500 ms after resume and runs on the main thread, so info and its database
        // read happen after the resume completes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUserVisible();
            }
        }, 500);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我收藏的兆赫页面");
    }

}
