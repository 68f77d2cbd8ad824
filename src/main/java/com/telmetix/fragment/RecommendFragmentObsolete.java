/*
 * Fills three horizontal rows of FM items, each from its own asynchronous KukeManager.getFmList
 * request, and reloads all three 500 ms after every onResume. A broadcast receiver registered in
 * onActivityCreated listens for a play-state action and moves every existing row adapter between
 * positions 0 and 1. The play handler toggles playback and sends that same broadcast, so the rows
 * follow the player state. Tapping an item opens a details fragment, or pops the back stack if one
 * is already shown. The load callbacks write into the row views that findViewId looks up, so those
 * lookups must have happened before a response arrives.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.RecommendCollectAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.listener.RecommendOnItemClickListener;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.FragmentTransactionExtended;
import com.telmetix.widget.HorizontalNewListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐推荐
 *
 */
public class RecommendFragmentObsolete extends BaseFragment implements View.OnClickListener, RecommendOnItemClickListener {

    /**
     * Root view taken from getView in onActivityCreated; findViewId finds the three rows inside
     * it, so it must be set before that runs.
     */
    private View mParent;

    /**
     * Host activity, used as the Context for requests, adapters, dialogs and broadcasts, and to
     * unregister the receiver in onDestroy.
     */
    private Activity mActivity;

    /**
     * Kept so onDestroy unregisters the same instance it registered; it stays null if
     * onActivityCreated never ran.
     */
    private PlayReciver refreshreciver;

    /**
     * One adapter per row; each stays null until its first successful, non-empty response, and the
     * receiver skips null ones.
     */
    private RecommendCollectAdapter mRecommendCollectAdapter;

    private RecommendCollectAdapter mRecommendAdapter;

    private RecommendCollectAdapter mRecommendHotAdapter;

    /**
     * Backing list for the recently row; it is cleared and refilled on each load rather than
     * replaced.
     */
    private List<FMInfo> mCollectLists;

    private List<FMInfo> mRecommendLists;

    private List<FMInfo> mHotLists;

    private HorizontalNewListView recommend_listview_recently;

    private HorizontalNewListView recommend_listview_hot;

    private HorizontalNewListView recommend_listview_selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_recommed, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mParent = getView();
        mActivity = getActivity();
        // The filter matches only the action string that onListViewItemPlayClick also sends.
        IntentFilter fileter = new IntentFilter();
        fileter.addAction("com.telmetix.notification.ServiceReceiver.updataSong");
        refreshreciver = new PlayReciver();
        mActivity.registerReceiver(refreshreciver, fileter);
        super.onActivityCreated(savedInstanceState);
    }

    private class PlayReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; any other intent reaching the receiver does nothing.
            if (intent.getAction().equals("com.telmetix.notification.ServiceReceiver.updataSong")) {
                // A missing extra reads as false, which sends every adapter to position 0.
                boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                // Example: isPlaying true gives setPosition(1) on each created adapter, then
                // notifyDataSetChanged redraws its row.
                if (mRecommendCollectAdapter != null) {
                    if (!isPlaying) {
                        mRecommendCollectAdapter.setPosition(0);
                    } else {
                        mRecommendCollectAdapter.setPosition(1);
                    }
                    mRecommendCollectAdapter.notifyDataSetChanged();
                }
                if (mRecommendAdapter != null) {
                    if (!isPlaying) {
                        mRecommendAdapter.setPosition(0);
                    } else {
                        mRecommendAdapter.setPosition(1);
                    }
                    mRecommendAdapter.notifyDataSetChanged();
                }
                if (mRecommendHotAdapter != null) {
                    if (!isPlaying) {
                        mRecommendHotAdapter.setPosition(0);
                    } else {
                        mRecommendHotAdapter.setPosition(1);
                    }
                    mRecommendHotAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onActivityCreated registered anything.
        if (refreshreciver != null) {
            mActivity.unregisterReceiver(refreshreciver);
        }
        super.onDestroy();
    }

    @Override
    protected void findViewId() {
        recommend_listview_recently = (HorizontalNewListView) mParent
                .findViewById(R.id.recommend_listview_recently);

        recommend_listview_hot = (HorizontalNewListView) mParent
                .findViewById(R.id.recommend_listview_hot);

        recommend_listview_selected = (HorizontalNewListView) mParent
                .findViewById(R.id.recommend_listview_selected);

    }

    private void getCollectList() {
        // The three loaders differ only in this single id, the list they fill, the adapter field
        // and the row they bind.
        final String[] mStrings = {"211"};
        KukeManager.getFmList(mActivity, mStrings, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView(ResultInfo object) {
                // A null or failed result shows the internet error dialog; a successful result
                // with a null or empty list leaves the row as it was and shows nothing.
                if (object != null && object.isSuccess()) {
                    List<FMInfo> mList = (List<FMInfo>) object.getObject();
                    if (mList != null && mList.size() > 0) {
                        // The list is normally created in setUpView; it is built here only if that
                        // has not happened.
                        if (mCollectLists != null) {
                            mCollectLists.clear();
                        } else {
                            mCollectLists = new ArrayList<FMInfo>();
                        }
                        mCollectLists.addAll(mList);
                        // A new adapter is made on every successful load, and the field now points
                        // at it, so later broadcasts update the adapter actually bound to the row.
                        mRecommendCollectAdapter = new RecommendCollectAdapter(mActivity, mCollectLists, RecommendFragmentObsolete.this);
                        recommend_listview_recently.setAdapter(mRecommendCollectAdapter);
                    }
                } else {
                    DialogUtils.oneButtonDialog(mActivity,
                            mActivity.getResources().getString(R.string.internet_error), null);
                }
            }
        });
    }

    private void getRecommendList() {
        final String[] mStrings = {"209"};
        KukeManager.getFmList(mActivity, mStrings, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView(ResultInfo object) {
                if (object != null && object.isSuccess()) {
                    List<FMInfo> mList = (List<FMInfo>) object.getObject();
                    if (mList != null && mList.size() > 0) {
                        if (mRecommendLists != null) {
                            mRecommendLists.clear();
                        } else {
                            mRecommendLists = new ArrayList<FMInfo>();
                        }
                        mRecommendLists.addAll(mList);
                        mRecommendAdapter = new RecommendCollectAdapter(mActivity, mRecommendLists, RecommendFragmentObsolete.this);
                        // Binds the selected row, not the recently row.
                        recommend_listview_selected.setAdapter(mRecommendAdapter);
                    }
                } else {
                    DialogUtils.oneButtonDialog(mActivity,
                            mActivity.getResources().getString(R.string.internet_error), null);
                }
            }
        });
    }

    private void getHotList() {
        final String[] mStrings = {"210"};
        KukeManager.getFmList(mActivity, mStrings, new KukeLoaderManager.MyAsyncLoaderCallBack() {
            @Override
            public void refereshView(ResultInfo object) {
                if (object != null && object.isSuccess()) {
                    List<FMInfo> mList = (List<FMInfo>) object.getObject();
                    if (mList != null && mList.size() > 0) {
                        if (mHotLists != null) {
                            mHotLists.clear();
                        } else {
                            mHotLists = new ArrayList<FMInfo>();
                        }
                        mHotLists.addAll(mList);
                        mRecommendHotAdapter = new RecommendCollectAdapter(mActivity, mHotLists, RecommendFragmentObsolete.this);
                        // Binds the hot row.
                        recommend_listview_hot.setAdapter(mRecommendHotAdapter);
                    }
                } else {
                    DialogUtils.oneButtonDialog(mActivity,
                            mActivity.getResources().getString(R.string.internet_error), null);
                }
            }
        });
    }

    @Override
    protected void setUpView() {
        // Fresh empty lists; each loader clears its list before adding results.
        mCollectLists = new ArrayList<FMInfo>();
        mRecommendLists = new ArrayList<FMInfo>();
        mHotLists = new ArrayList<FMInfo>();

    }

    @Override
    public void onResume() {
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen");
        // Runs 500 ms later on the main thread, so every return to this screen starts three new
        // requests and reloads all rows.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setUserVisible();
            }
        }, 500);
        super.onResume();
    }

    private void setUserVisible() {
        // The three requests run independently and may finish in any order; each callback touches
        // only its own row.
        getCollectList();
        getRecommendList();
        getHotList();

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void Loading() {
    }

    public void onClick(View v) {
        // No view ids are handled, so every click falls to default and does nothing.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onListViewItemClick(FMInfo mFMInfo) {
        addTransition(mFMInfo);
    }

    @Override
    public void onListViewItemPlayClick(FMInfo mFMInfoPlay) {

        // Cases: same id as the current FM with a non-empty music list toggles playback; same id
        // with an empty or null list does nothing; a different id, or either FMInfo null, goes to
        // clickFM. Example: current id "A", tapped "A", isPlaying false gives play(), isPlaying
        // true and a broadcast carrying true.
        if (TelmeTixApplication.getInstance().currentFmInfo != null && mFMInfoPlay != null) {
            boolean isEquals = TelmeTixApplication.getInstance().currentFmInfo.getId().equals(mFMInfoPlay.getId());
            if (isEquals) {
                if (application.musicList != null && application.musicList.size() != 0) {
                    // The flag is flipped before the broadcast so the extra carries the new state.
                    if (!isPlaying) {
                        isPlaying = true;
                        //播放歌曲
                        TelmeTixApplication.getInstance().getPlayerEngineInterface().play();
                    } else {
                        isPlaying = false;
                        //应该暂停歌曲
                        TelmeTixApplication.getInstance().getPlayerEngineInterface().pause();
                    }

                    // This fragment's own receiver also gets the broadcast, which is how the rows
                    // change position after a play or pause.
                    Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataSong");//更新播放状态广播
                    intent.putExtra("isPlaying", isPlaying);
                    mActivity.sendBroadcast(intent);
                }

            } else {
                clickFM(mFMInfoPlay);
            }
        } else {
            clickFM(mFMInfoPlay);
        }
    }

    /**
     * 转场动画
     */
    private void addTransition(FMInfo mFMInfo) {
        // With an empty back stack the details fragment is opened; otherwise a tap only pops the
        // back stack.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            // The item is stored on application as well as passed in the arguments bundle below.
            application.fmInfoDetails = mFMInfo;
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            FmDetailsFragment mFragment = new FmDetailsFragment();
            Bundle bundle = new Bundle();
            // Id, name and small image go to the details fragment under these keys.
            bundle.putString("fm_theme_id", mFMInfo.getId());
            bundle.putString("fm_cname", mFMInfo.getcName());
            bundle.putString("fm_img", mFMInfo.getImg_min());
            mFragment.setArguments(bundle);
            // The wrapper gets the fragment currently in fragment_place and the new one, both for
            // the same container.
            FragmentTransactionExtended fragmentTransactionExtended = new FragmentTransactionExtended(mActivity,
                    fragmentTransaction, fm.findFragmentById(R.id.fragment_place), mFragment,
                    R.id.fragment_place);
            fragmentTransactionExtended.addTransition(1);
            // Commit goes through the wrapper after the transition is set, so the transition has
            // to be chosen first.
            fragmentTransactionExtended.commit();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page started in onResume once super.onPause has run.
        MobclickAgent.onPageEnd("MainScreen");
    }

}
