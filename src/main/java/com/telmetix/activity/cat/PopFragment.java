/*
 * Shows a screen where the user picks up to five songs, under two tabs that share one song list.
 * The hot tab fills a horizontal strip with FM entries from the server, and choosing an entry
 * loads its songs. The collect tab takes the first collected type, syncs the collected songs from
 * the server into the local database when needed, and reads them back. Tapping a song plays the
 * shown list from that position and toggles the song in the selection map and list held on the
 * application object. Background threads report back through handler, and back() copies the
 * still-selected songs into postMusicList before closing.
 */
package com.telmetix.activity.cat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.adapter.PopListAdapter;
import com.telmetix.adapter.PopMusicAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.widget.HorizontalNewListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Every network callback, dialog and toast uses this Activity as its context, and the selection it
 * edits lives on the application object, so it outlives the screen.
 */
public class PopFragment extends Activity implements View.OnClickListener{
    private ListView pop_listview;
    private HorizontalNewListView pop_button_listview;
    /**
     * Adapter for the horizontal FM strip; it is built around fmInfoList, so that list is cleared
     * and refilled in place rather than replaced.
     */
    private PopListAdapter fmInfoListAdapter;
    private RelativeLayout pop_ll;
    /**
     * Song list adapter; mMusicInfos is swapped for new list objects, so every change goes through
     * adapter.setData before notifyDataSetChanged.
     */
    private PopMusicAdapter adapter;
    private RelativeLayout pop_hot_rl, pop_collect_rl;
    private TextView pop_hot_tv, pop_collect_tv;
    private ImageView pop_hot_iv, pop_collect_iv;
    private LinearLayout pop_list_ll;
    private ImageView pop_list_line;
    private int colorEnd;
    private List<FMInfo> fmInfoList;
    private List<MusicInfo> mMusicInfos;
    private String fmId;
    private List<MusicInfo> collectedMusicInfo;
    /**
     * True when the hot tab is not the one shown, so a click on it switches tabs; isCollect means
     * the same for the collect tab, and the two are always set opposite.
     */
    private boolean isHot = true;
    private boolean isCollect = false;
    private TelmeTixApplication application;
    private MusicInfo musicInfo;
    private MusicTypeInfo typeInfo;
    /**
     * Message codes for handler; worker threads post these to get back onto the main thread.
     */
    private static final int REFRESH_LISTVIEW = 0;
    private static final int GET_MUSICLIST_BY_TYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pop);
        application = (TelmeTixApplication) this.getApplication();
        // Views must be looked up first, because setUpView and setListener dereference these
        // fields.
        findViewId();
        setUpView();
        setListener();
    }

    private void findViewId() {
        pop_button_listview = (HorizontalNewListView) this.findViewById(R.id.pop_button_listview);
        pop_listview = (ListView) this.findViewById(R.id.pop_listview);
        pop_ll = (RelativeLayout) this.findViewById(R.id.pop_ll);
        pop_hot_rl = (RelativeLayout) this.findViewById(R.id.pop_hot_rl);
        pop_hot_iv = (ImageView) this.findViewById(R.id.pop_hot_iv);
        pop_hot_tv = (TextView) this.findViewById(R.id.pop_hot_tv);
        pop_collect_iv = (ImageView) this.findViewById(R.id.pop_collect_iv);
        pop_collect_tv = (TextView) this.findViewById(R.id.pop_collect_tv);
        pop_collect_rl = (RelativeLayout) this.findViewById(R.id.pop_collect_rl);
        pop_list_ll = (LinearLayout) this.findViewById(R.id.pop_list_ll);
        pop_list_line = (ImageView) findViewById(R.id.pop_list_line);
    }

    private void setUpView() {
        colorEnd = getResources().getColor(R.color.blue_color_end);
        int padding = AndroidUtils.dip2px(PopFragment.this,15);
        // The strip's height is a fifth of the screen width less 15dp; for example, a width of
        // 1080 and a padding of 45 give 1035 / 5 = 207 with integer division.
        int size = ScreenUtils.getScreenW() - padding;
        pop_button_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (size / 5)));
        fmInfoList = new ArrayList<FMInfo>();
        fmInfoListAdapter = new PopListAdapter(this, fmInfoList);
        pop_button_listview.setAdapter(fmInfoListAdapter);

        mMusicInfos = new ArrayList<MusicInfo>();
        adapter = new PopMusicAdapter(this, mMusicInfos);
        pop_listview.setAdapter(adapter);

        pop_hot_tv.setTextColor(colorEnd);
        pop_collect_tv.setTextColor(getResources().getColor(R.color.main_button_tv));
        pop_hot_iv.setBackgroundResource(R.drawable.main_pic_up_tiao);
        pop_collect_iv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The hot tab starts out shown, with the same flags and colours as the pop_hot_rl branch
        // of onClick, and then its FM list is fetched.
        isCollect = true;
        isHot = false;
        getFMList();
    }


    private void setListener() {
        //设置点击事件监听器
        pop_ll.setOnClickListener(this);
        pop_collect_rl.setOnClickListener(this);
        pop_hot_rl.setOnClickListener(this);
        pop_button_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {
                // Highlights the tapped entry, keeps its id in fmId for the retry dialog, and
                // loads that entry's songs.
                if (fmInfoListAdapter != null) {
                    fmInfoListAdapter.setPosition(position);
                    fmInfoListAdapter.notifyDataSetChanged();
                    FMInfo fmInfo = fmInfoList.get(position);
                    fmId = fmInfo.getId();
                    getFMDetails(fmId);
                }
            }
        });
        pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Playback starts on the tapped song before the selection toggle below.
                startPlayMusic(position);
                if (mMusicInfos != null && mMusicInfos.size() > 0) {
                    musicInfo = mMusicInfos.get(position);
                    // A map entry of true marks a selected song. A second tap removes it from both
                    // the map and the list. A new song is added only while fewer than five are
                    // selected. With five selected, tapping a sixth only shows a toast.
                    if (application.selectedMusicMap.get(musicInfo.getLcode()) != null && application.selectedMusicMap.get(musicInfo.getLcode())) {
                        application.selectedMusicMap.remove(musicInfo.getLcode());
                        application.selectedMusicList.remove(musicInfo);
                        CustomLog.i("size----" + application.selectedMusicList);
                    } else if (application.selectedMusicMap.size() < 5) {
                        application.selectedMusicMap.put(musicInfo.getLcode(), true);
                        application.selectedMusicList.add(musicInfo);
                    } else {
                        CustomToast.showToast(PopFragment.this, "最多选择五首歌曲", 1000);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void startPlayMusic(int position) {
        // The shared playback fields are written first, because playFm is then handed those same
        // fields: no FM entry, source -1, the shown list and the tapped position.
        application.currentFmInfo = null;
        application.musicList = mMusicInfos;
        application.currentPlayingFMFrom = -1;
        application.currentPlayMusicPosition = position;
        TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(), application.currentFmInfo, application.musicList, application.currentPlayMusicPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_ll:
                back();
                break;
            case R.id.pop_hot_rl:
                // Acts only when switching away from the collect tab. It empties the shown songs,
                // shows the FM strip and its line, moves the highlight and refetches the FM list.
                if (isHot) {
                    // The shown list is replaced by a new empty list until a new fetch calls
                    // setData or REFRESH_LISTVIEW.
                    mMusicInfos = new ArrayList<MusicInfo>();
                    adapter.setData(mMusicInfos);
                    adapter.notifyDataSetChanged();
                    pop_list_ll.setVisibility(View.VISIBLE);
                    pop_list_line.setVisibility(View.VISIBLE);
                    pop_hot_tv.setTextColor(colorEnd);
                    pop_collect_tv.setTextColor(getResources().getColor(R.color.main_button_tv));
                    pop_hot_iv.setBackgroundResource(R.drawable.main_pic_up_tiao);
                    pop_collect_iv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    isCollect = true;
                    isHot = false;
                    getFMList();
                }
                break;
            case R.id.pop_collect_rl:
                // Switching to the collect tab hides the FM strip and its line, because collected
                // songs are chosen by type rather than by FM entry.
                if (isCollect) {
                    mMusicInfos = new ArrayList<MusicInfo>();
                    adapter.setData(mMusicInfos);
                    adapter.notifyDataSetChanged();
                    pop_list_ll.setVisibility(View.GONE);
                    pop_list_line.setVisibility(View.GONE);
                    pop_collect_tv.setTextColor(colorEnd);
                    pop_hot_tv.setTextColor(getResources().getColor(R.color.main_button_tv));
                    pop_collect_iv.setBackgroundResource(R.drawable.main_pic_up_tiao);
                    pop_hot_iv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    isCollect = false;
                    isHot = true;
                    getCollectedTypeList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取FM列表名称
     */
    private void getFMList() {
        // The fixed argument is passed through to KukeManager.getFmList as it stands.
        String[] params = new String[]{"216"};
        KukeManager.getFmList(PopFragment.this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView( ResultInfo object) {
                // On success with entries, the strip is refilled and the first entry's songs load
                // straight away. An empty result clears the strip. A failure opens a dialog whose
                // right button opens network settings and whose left button retries only while the
                // strip is still empty.
                if (object != null && object.isSuccess()) {
                    List<FMInfo> fmInfos = (List<FMInfo>) object.getObject();
                    if (fmInfos != null && fmInfos.size() > 0) {
                        if (fmInfoList != null) {
                            fmInfoList.clear();
                        } else {
                            fmInfoList = new ArrayList<FMInfo>();
                        }
                        fmInfoList.addAll(fmInfos);
                        fmInfoListAdapter.notifyDataSetChanged();
                        FMInfo fmInfo = fmInfoList.get(0);
                        fmId = fmInfo.getId();
                        getFMDetails(fmId);
                    } else {
                        if (fmInfos == null || fmInfos.size() == 0) {
                            if (fmInfoList != null) {
                                fmInfoList.clear();
                            } else {
                                fmInfoList = new ArrayList<FMInfo>();
                            }
                            fmInfoListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    DialogUtils.OnTwoButtonDialog(PopFragment.this, "网路不给力，请检查设置", getString(R.string.cancel), getString(R.string.go), new DialogUtils.OnCommonTwoButtonClickListener() {

                        @Override
                        public void onRightButtonClick() {
                            NetWorkUtil.startNetworkSettingActivity(PopFragment.this);
                        }

                        @Override
                        public void onLeftButtonClick() {
                            if (fmInfoList != null && fmInfoList.size() == 0) {
                                getFMList();
                            }
                            Toast.makeText(PopFragment.this, "正在重新加载", Toast.LENGTH_SHORT).show();
                        }
                    }).show();
                }
            }
        });
    }

    private void back() {
        // Rebuilds postMusicList from scratch on each exit, keeping selection order and dropping
        // list entries whose map entry is gone. For example, list [A, B, C] with B no longer in
        // the map: C goes to index 0, B is removed, then A goes to index 0, giving [A, C].
        application.postMusicList.clear();
        for (int i = application.selectedMusicList.size() - 1; i >= 0; i--) {
            musicInfo = application.selectedMusicList.get(i);
            if (application.selectedMusicMap.get(musicInfo.getLcode()) != null && application.selectedMusicMap.get(musicInfo.getLcode())) {
                application.postMusicList.add(0, musicInfo);
            } else {
                // Walking from the end, a removal does not shift the items still to be visited.
                application.selectedMusicList.remove(i);
            }
        }
        finish();
        // The exit animation is set right after finish so it replaces the default transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_below_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event goes to back() and is consumed, so the default back
        // handling does not also finish the screen. Repeats and all other keys return false
        // without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return false;
    }

    /**
     * Loads the songs for one FM id into the shared list. Both success branches push the new list
     * to the adapter, so an empty result also clears what was shown before and then shows a toast.
     */
    public void getFMDetails(String themeId) {
        String[] params = new String[]{themeId};
        KukeManager.getMusicList(PopFragment.this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView( ResultInfo object) {
                if (object != null && object.isSuccess()) {
                    // Replaces mMusicInfos with the returned list, or with an empty list when
                    // none is returned.
                    mMusicInfos = object.getObject() != null ? (List<MusicInfo>) object.getObject() : new ArrayList<MusicInfo>();
                    if (mMusicInfos.size() != 0) {
                        if (adapter != null) {
                            adapter.setData(mMusicInfos);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (adapter != null) {
                            adapter.setData(mMusicInfos);
                            adapter.notifyDataSetChanged();
                        }
                        CustomToast.showToast(PopFragment.this, getResources().getString(R.string.no_music), 1000);
                    }
                } else {
                    // Failure keeps the old list and offers network settings on the right button
                    // or a retry on the left.
                    DialogUtils.OnTwoButtonDialog(PopFragment.this, "网络不给力，请检查设置", getString(R.string.cancel), getString(R.string.go),
                            new DialogUtils.OnCommonTwoButtonClickListener() {
                                @Override
                                public void onRightButtonClick() {
                                    NetWorkUtil.startNetworkSettingActivity(PopFragment.this);
                                }

                                @Override
                                public void onLeftButtonClick() {
                                    // Retries with fmId, the station whose songs were last
                                    // requested.
                                    if (mMusicInfos != null && mMusicInfos.size() == 0) {
                                        getFMDetails(fmId);
                                    }
                                    Toast.makeText(PopFragment.this, "正在重新加载", Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Created while the Activity is being built on the main thread, so handleMessage runs there
     * and may touch the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by getCollectMusicListRunnable once mMusicInfos holds the deduplicated
                // database rows.
                case REFRESH_LISTVIEW:
                    if (adapter != null) {
                        adapter.setData(mMusicInfos);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Sent after saveCollectedMusicListRunnable rewrites the database, so the read
                // always follows the write.
                case GET_MUSICLIST_BY_TYPE:
                    new Thread(getCollectMusicListRunnable).start();
                    break;
            }
       }
    };

    Runnable getCollectMusicListRunnable = new Runnable() {
        @Override
        public void run() {
            // Requires typeInfo, which getCollectedTypeList sets before any thread that runs this
            // is started.
            mMusicInfos = application.getCollectedMusicListDBUtils().getMusicListByType(typeInfo.getId());
            // drop later entries that repeat the same lcode and item code
            for (int i = 0; i < mMusicInfos.size(); i ++) {
                MusicInfo info = mMusicInfos.get(i);
                for (int j = i + 1; j < mMusicInfos.size(); j ++) {
                    MusicInfo nextInfo = mMusicInfos.get(j);
                    if (info.getLcode().equals(nextInfo.getLcode()) && info.getItemCode().equals(nextInfo.getItemCode())) {
                        mMusicInfos.remove(j);
                        // Stepping j back is needed because remove shifts the next entry into
                        // index j. For example, three entries where the first and third match: the
                        // third is removed, and the loop ends with two.
                        j --;
                    }
                }
            }
            Message msg = new Message();
            msg.what = REFRESH_LISTVIEW;
            handler.sendMessage(msg);
        }
    };

    Runnable saveCollectedMusicListRunnable = new Runnable() {
        @Override
        public void run() {
            // The local collection is wiped and replaced by the latest server list.
            // GET_MUSICLIST_BY_TYPE is sent even when nothing was added, so the screen is
            // refreshed from the database either way.
            application.getCollectedMusicListDBUtils().deleteAllCollectedMusic();
            if (collectedMusicInfo != null && collectedMusicInfo.size() > 0) {
                application.getCollectedMusicListDBUtils().addMusicList(collectedMusicInfo);
            }
            Message msg = new Message();
            msg.what = GET_MUSICLIST_BY_TYPE;
            handler.sendMessage(msg);
        }
    };

    private void getCollectedTypeList() {
        // An empty argument array is passed; the type list call takes no parameters here.
        String[] types = new String[0];
        KukeManager.getCollectedTypeList(PopFragment.this, types, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView( ResultInfo object) {
                if (object != null && object.isSuccess()) {
                    List<MusicTypeInfo> typeList = (List<MusicTypeInfo>) object.getObject();
                    // Only the first type is used. An empty or null type list does nothing, so the
                    // collect tab stays empty.
                    if (typeList != null && typeList.size() > 0) {
                        typeInfo = typeList.get(0);
                        // The flag is set true after a successful server fetch while logged in.
                        // When it is true, the database is read directly; otherwise the songs are
                        // fetched and saved first.
                        if (application.getCollectMusicListFlag) {
                            new Thread(getCollectMusicListRunnable).start();
                        } else {
                            getCollectedMusicList();
                        }
                    }
                } else {
                    DialogUtils.OnTwoButtonDialog(PopFragment.this, "网络不给力，请检查设置", getString(R.string.cancel), getString(R.string.go),
                            new DialogUtils.OnCommonTwoButtonClickListener() {
                                @Override
                                public void onRightButtonClick() {
                                    NetWorkUtil.startNetworkSettingActivity(PopFragment.this);
                                }

                                @Override
                                public void onLeftButtonClick() {
                                    // The left button here always retries, with no check on what
                                    // is already shown.
                                    getCollectedTypeList();
                                    Toast.makeText(PopFragment.this, "正在重新加载", Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                }
            }
        });
    }

    private void getCollectedMusicList() {
        KukeManager.getCollectedMusicList(PopFragment.this, null, new KukeLoaderManager.MyAsyncLoaderCallBack() {

            @Override
            public void refereshView( ResultInfo object) {
                // When no user is logged in, the flag is cleared and nothing is saved or read, so
                // the list stays empty.
                if (!CommonUtils.checkLogin()) {
                    application.getCollectMusicListFlag = false;
                } else {
                    if (object != null && object.isSuccess()) {
                        collectedMusicInfo = (List<MusicInfo>) object.getObject();
                        application.getCollectMusicListFlag = true;
                    } else {
                        application.getCollectMusicListFlag = false;
                    }

                    // A successful fetch sets the flag, so the save runs even for an empty result,
                    // which wipes the database. After a failed fetch, a non-empty
                    // collectedMusicInfo from an earlier call is saved again.
                    if ((collectedMusicInfo != null && collectedMusicInfo.size() > 0) || application.getCollectMusicListFlag) {
                        new Thread(saveCollectedMusicListRunnable).start();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired with onPause so each visible period is recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
