/*
 * Shows FM categories as a horizontally scrolling row of radio-button tabs, with a grid below of
 * the FMs in the selected category. Both the category list and each category's FM list are first
 * read from a cache keyed by URL constant, then requested over the network, and a successful reply
 * replaces the cached data on screen. Checking a tab stores its index in mPosition, recenters the
 * tab row and loads that category's FMs; replies for a tab that is no longer selected are dropped.
 * Grid items either toggle playback or open a details fragment. A play-state broadcast is both
 * sent and received here to redraw the grid.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telmetix.TelmeTixApplication;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.adapter.ClassifyInfoAdapter;
import com.telmetix.business.KKJsonAnalysis;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.listener.ClassifyInfoOnItemClickListener;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.CacheUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.widget.FragmentTransactionExtended;
import com.telmetix.widget.MyScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:分类Fragment
 */
public class ClassifyFragment extends BaseFragment implements
		View.OnClickListener, ClassifyInfoOnItemClickListener {
	private View mParent;
	private Activity mActivity;
	private HorizontalScrollView mHsv;  // RadioButton横向滚动布局
	private RadioGroup mRg; // 左右滑动的RadioButton
	/**
	 * Index of the checked tab. Each tab RadioButton's id is its index in fmTypeList, so this
	 * value is also the list index.
	 */
	private int mPosition = 0;
	private ClassifyInfoAdapter mClassifyInfoAdapter;
	/**
	 * Kept so that onDestroy can unregister the same instance that onActivityCreated registered.
	 */
	private PlayReciver refreshreciver;
	private List<FMTypeInfo> fmTypeList;
	/**
	 * The adapter receives this same list instance in setUpView. Loads clear and refill it in
	 * place, then pass it to setDate again.
	 */
	private List<FMInfo> fmInfoList;
	private MyScrollGridView classify_listview_details; // FM列表

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_classify,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// findViewId, setUpView and setListener all dereference mParent and mActivity, so they
		// depend on these assignments having run first.
		mParent = getView();
		mActivity = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telmetix.notification.ServiceReceiver.updataSong");
		refreshreciver = new PlayReciver();
		// The receiver is registered on the activity, not the fragment, and stays live until
		// onDestroy unregisters it.
		mActivity.registerReceiver(refreshreciver, filter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// This null check only matters if onActivityCreated never ran; otherwise the receiver set
		// there is unregistered here.
		if (refreshreciver != null)
			mActivity.unregisterReceiver(refreshreciver);
		super.onDestroy();
	}

	@Override
	protected void findViewId() {
		mHsv = (HorizontalScrollView) mParent.findViewById(R.id.classify_hsv);
		mRg = (RadioGroup) mParent.findViewById(R.id.classify_rg);
		classify_listview_details = (MyScrollGridView) mParent
				.findViewById(R.id.classify_listview_details);
	}

	@Override
	protected void setUpView() {
		// Both lists start empty, so the grid and the tab row show nothing until cache or network
		// data arrives.
		fmTypeList = new ArrayList<FMTypeInfo>();
		fmInfoList = new ArrayList<FMInfo>();
		mClassifyInfoAdapter = new ClassifyInfoAdapter(mActivity,
				fmInfoList, this);
		classify_listview_details.setAdapter(mClassifyInfoAdapter);
		// Loading the categories is deferred 500 ms through a Handler on the calling thread, so
		// the cache read and the request start after setup has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getFMTypeList();// 获取分类列表
			}
		}, 500);
	}

	@Override
	protected void setListener() {
		// Half the display width in pixels. A checked tab is scrolled so that its center lands at
		// this x.
		final int halfScreenWidth = mActivity.getWindowManager()
				.getDefaultDisplay().getWidth() / 2;
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Because tab ids equal list indexes, checkedId can be used directly as the
				// fmTypeList index.
				mPosition = checkedId;
				changeTabTextColor(mPosition);
				int scrollX = mHsv.getScrollX();
				RadioButton rbtn = (RadioButton) mHsv.findViewById(checkedId);
				int left = rbtn.getLeft() + rbtn.getWidth() / 2;
				int leftScreen = left - scrollX;
				// Example: with a 1080 px screen (half 540), a tab at left 700 and width 200 has
				// center 800. With scrollX 100 its on-screen center is 700, so the row scrolls by
				// 160 and the tab ends up centered.
				mHsv.smoothScrollBy(leftScreen - halfScreenWidth, 0);
				getFMList(mPosition);
			}
		});
	}

	@Override
	protected void Loading() {
	}

	/**
	 * 方法描述：初始化RadioButton标签
	 */
	private void initTab() {
		// Tabs are rebuilt from scratch because this runs once after the cache load and again
		// after the network reply; without clearing, each run would add a second set.
		mRg.removeAllViews();
		for (int i = 0; i < fmTypeList.size(); i++) {
			RadioButton rbtn = new RadioButton(mActivity);
			// The id doubles as the category index that onCheckedChanged passes to getFMList.
			rbtn.setId(i);
			rbtn.setText(fmTypeList.get(i).getCname());
			rbtn.setTextSize(15);
			rbtn.setTextColor(Color.parseColor("#aaaaaa"));
			rbtn.setGravity(Gravity.CENTER);
			rbtn.setButtonDrawable(android.R.color.transparent);
			rbtn.setBackgroundResource(R.drawable.classify_rbtn_selector);
			rbtn.setPadding(AndroidUtils.dip2px(mActivity, 12), 0,
					AndroidUtils.dip2px(mActivity, 12), 0);
			rbtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// After each add, the first tab is checked. On the first pass this fires the group's
			// change listener, if one is set, which selects and loads category 0. Later passes
			// find it already checked. An empty list produces no tabs and no selection.
			mRg.addView(rbtn);
			((RadioButton) (mRg.getChildAt(0))).setChecked(true);
		}
	}

	/**
	 * Highlights the tab whose id matches (blue, 18sp) and resets every other tab to grey at 15sp.
	 */
	private void changeTabTextColor(int rbtnId) {
		for (int i = 0; i < mRg.getChildCount(); i++) {
			RadioButton rbtn = (RadioButton) mRg.getChildAt(i);
			if (rbtn.getId() == rbtnId) {
				rbtn.setTextColor(Color.parseColor("#0060ff"));
				rbtn.setTextSize(18);
			} else {
				rbtn.setTextColor(Color.parseColor("#aaaaaa"));
				rbtn.setTextSize(15);
			}
		}
	}

	/**
	 * 方法描述：获取分类列表
	 */
	private void getFMTypeList() {
		// 获取缓存文件
		String catchStr = CacheUtils.getCache(URLConstant.GETFMTYPELIST,
				mActivity);
		// Cached categories are drawn first so tabs can appear before the request completes; a
		// successful reply then rebuilds them.
		if (catchStr != null) {
			getDataFromCache(catchStr);
		}
		KukeManager.getFmTypeList(mActivity, null,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// A reply can arrive after the fragment is detached, and getString and the
						// dialogs below need an attached activity.
						if (getActivity() == null) {
							return;
						}
						if (object == null || !object.isSuccess()) {
							// 请求失败，提示检查网络设置
							DialogUtils.OnTwoButtonDialog(
									mActivity,
									"网络不给力，请检查设置",
									getString(R.string.cancel),
									getString(R.string.go),
									new DialogUtils.OnCommonTwoButtonClickListener() {
										@Override
										public void onRightButtonClick() {
											NetWorkUtil
													.startNetworkSettingActivity(mActivity);
										}

										@Override
										public void onLeftButtonClick() {
											// The left button retries only when the network is up
											// and no categories are loaded yet. The toast shows
											// whenever the network is up, even if no retry was
											// started.
											if (NetWorkUtil
													.isNetworkAvailable(mActivity)) {
												if (fmTypeList != null
														&& fmTypeList.size() == 0) {
													getFMTypeList();
												}
												Toast.makeText(mActivity,
														"正在重新加载",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}).show();
							return;
						}
						if (fmTypeList != null) {
							fmTypeList.clear();
						} else {
							fmTypeList = new ArrayList<FMTypeInfo>();
						}
						@SuppressWarnings("unchecked")
						List<FMTypeInfo> infos = (List<FMTypeInfo>) object
								.getObject();
						// An empty or null network list clears fmTypeList and rebuilds the tabs,
						// which leaves none.
						if (infos != null && infos.size() > 0) {
							CustomLog.i("fmTypeList--" + fmTypeList.size());
							CustomLog.i("infos--" + infos.size());
							fmTypeList.clear();
							fmTypeList.addAll(infos);
						}
						initTab();
					}

				});
	}

	/**
	 * 方法描述：读取缓存中分类列表并设置适配器
	 * 
	 * @param catchStr
	 */
	private void getDataFromCache(String catchStr) {
		// The cache string goes through the same parser as network data. A failed parse leaves the
		// current tabs untouched.
		ResultInfo resultInfo = KKJsonAnalysis.analysisFmType(catchStr);
		if (resultInfo != null && resultInfo.isSuccess()) {
			List<FMTypeInfo> infos = (List<FMTypeInfo>) resultInfo.getObject();
			if (fmTypeList != null) {
				fmTypeList.clear();
			} else {
				fmTypeList = new ArrayList<FMTypeInfo>();
			}
			// Tabs are rebuilt only when the cache holds at least one category.
			if (infos != null && infos.size() > 0) {
				fmTypeList.clear();
				fmTypeList.addAll(infos);
				initTab();
			}
		}
	}

	/**
	 * 方法描述：分类的FM列表
	 */
	private void getFMList(int fmTypeClickPosition) {
		// 主题ID
		final FMTypeInfo typeInfo = fmTypeList.get(fmTypeClickPosition);
		// The category's id is the single request parameter and is also part of that category's
		// cache key.
		String[] params = new String[] { typeInfo.getId() }; // 主题ID
		// 获取缓存文件
		getDataFromCache(typeInfo);
		// The cached list for this category is already on screen at this point; a successful reply
		// replaces it.
		KukeManager.getFmList(mActivity, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void refereshView(ResultInfo object) {
				if (getActivity() == null) {
					return;
				}
				// Identity check against the category captured at request time. Example: the user
				// taps tab 2, then tab 3, before tab 2's reply arrives. That reply finds
				// fmTypeList.get(3) != typeInfo and is discarded, so it cannot overwrite tab 3's
				// grid.
				if (mPosition >= fmTypeList.size()
						|| fmTypeList.get(mPosition) != typeInfo) {
					return;
				}
				if (object == null || !object.isSuccess()) {
					DialogUtils.OnTwoButtonDialog(
							mActivity,
							"网络不给力，请检查设置",
							getString(R.string.cancel),
							getString(R.string.go),
							new DialogUtils.OnCommonTwoButtonClickListener() {
								@Override
								public void onRightButtonClick() {
									NetWorkUtil
											.startNetworkSettingActivity(mActivity);
								}

								@Override
								public void onLeftButtonClick() {
									// A retry happens only when the grid is empty and the network
									// is up. It reloads the currently selected tab.
									if (NetWorkUtil
											.isNetworkAvailable(mActivity)) {
										if (fmInfoList != null
												&& fmInfoList.size() == 0) {
											getFMList(mPosition);
										}
										Toast.makeText(mActivity, "正在重新加载",
												Toast.LENGTH_SHORT).show();
									}
								}
							}).show();
					return;
				}
				List<FMInfo> fmInfos = (List<FMInfo>) object
						.getObject();
				// Both branches refresh the adapter. A null or empty reply leaves the grid empty
				// instead of keeping the previous category's FMs.
				if (fmInfos != null && fmInfos.size() > 0) {
					if (fmInfoList != null) {
						fmInfoList.clear();
					} else {
						fmInfoList = new ArrayList<FMInfo>();
					}
					fmInfoList.addAll(fmInfos);
					mClassifyInfoAdapter.setDate(fmInfoList);
					mClassifyInfoAdapter.notifyDataSetChanged();
				} else if (fmInfos == null || fmInfos.size() == 0) {
					if (fmInfoList != null) {
						fmInfoList.clear();
					} else {
						fmInfoList = new ArrayList<FMInfo>();
					}
					mClassifyInfoAdapter.setDate(fmInfoList);
					mClassifyInfoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 方法描述：读取缓存分类的FM列表
	 */
	private void getDataFromCache(FMTypeInfo typeInfo) {
		// 获取缓存文件
		String catchStr = CacheUtils.getCache(
				URLConstant.GETFMLIST + typeInfo.getId(), mActivity);
		// Each category has its own cache entry, keyed by the list URL with the category id
		// appended.
		CustomLog.i("缓存路径3:" + URLConstant.GETFMLIST + typeInfo.getId());
		ResultInfo resultInfo = KKJsonAnalysis.analysisFmList(catchStr);
		// Only a successful parse changes the grid. A successful empty result clears the grid,
		// just as an empty network reply does.
		if (resultInfo != null && resultInfo.isSuccess()) {
			@SuppressWarnings("unchecked")
			List<FMInfo> fmInfos = (List<FMInfo>) resultInfo
					.getObject();
			CustomLog.i("读取缓存：兆赫分类列表");
			if (fmInfos != null && fmInfos.size() > 0) {
				if (fmInfoList != null) {
					fmInfoList.clear();
				} else {
					fmInfoList = new ArrayList<FMInfo>();
				}
				fmInfoList.addAll(fmInfos);
				mClassifyInfoAdapter.setDate(fmInfoList);
				mClassifyInfoAdapter.notifyDataSetChanged();
			} else if (fmInfos == null || fmInfos.size() == 0) {
				if (fmInfoList != null) {
					fmInfoList.clear();
				} else {
					fmInfoList = new ArrayList<FMInfo>();
				}
				mClassifyInfoAdapter.setDate(fmInfoList);
				mClassifyInfoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every id falls to the default case, so clicks handled here do nothing.
		switch (v.getId()) {
		default:
			return;
		}
	}

	/**
	 * 分类列表播放事件
	 */
	@Override
	public void onClassifyItemPlayClick(FMInfo mFMInfoPlay) {
		// Tapping the FM that is already current toggles play and pause. Any other FM, or no
		// current FM, is handed to clickFM.
		if (TelmeTixApplication.getInstance().currentFmInfo != null
				&& mFMInfoPlay != null) {
			boolean isEquals = TelmeTixApplication.getInstance().currentFmInfo
					.getId().equals(
							mFMInfoPlay.getId());
			if (isEquals) {
				// With no songs loaded for the current FM, the tap is ignored and the play state
				// stays unchanged.
				if (application.musicList == null
						|| application.musicList.size() == 0) {
					return;
				}
				if (!isPlaying) {
					isPlaying = true;
					TelmeTixApplication.getInstance()
							.getPlayerEngineInterface().play();
				} else {
					isPlaying = false;
					TelmeTixApplication.getInstance()
							.getPlayerEngineInterface().pause();
				}
				// This fragment's own PlayReciver also receives the broadcast and redraws the grid
				// for the new state.
				Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataSong");
				intent.putExtra("isPlaying", isPlaying);
				mActivity.sendBroadcast(intent);
			} else {
				clickFM(mFMInfoPlay);
			}
		} else {
			clickFM(mFMInfoPlay);
		}
	}

	/**
	 * 分类列表FM条目点击事件
	 */
	@Override
	public void onClassifyItemClick(FMInfo mFMInfoPlay) {
		addTransition(mFMInfoPlay);
	}

	private void addTransition(FMInfo mFMInfo) {
		// A details fragment opens only when the back stack is empty. Otherwise the tap pops the
		// top entry instead.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			// The full FMInfo is placed on the application object, while the bundle carries only
			// the id, name and small image.
			application.fmInfoDetails = mFMInfo;
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			FmDetailsFragment mFragment = new FmDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("fm_theme_id", mFMInfo.getId());
			bundle.putString("fm_cname", mFMInfo.getcName());
			bundle.putString("fm_img", mFMInfo.getImg_min());
			mFragment.setArguments(bundle);
			// The details fragment replaces whatever currently occupies fragment_place.
			FragmentTransactionExtended fragmentTransactionExtended = new FragmentTransactionExtended(
					mActivity, fragmentTransaction, fm.findFragmentById(R.id.fragment_place),
					mFragment, R.id.fragment_place);
			fragmentTransactionExtended.addTransition(1);
			fragmentTransactionExtended.commit();
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * 方法描述：退出应用弹窗
	 */
	public void quitAppDialog() {
		// The dialog offers a background-play choice only while music is playing. In both cases
		// the left button quits.
		if (TelmeTixApplication.getInstance().getPlayerEngineInterface()
				.isPlaying()) {
			DialogUtils.OnTwoButtonDialog(mActivity, "音乐正在播放，是否确定退出？", "退出",
					"后台播放", new DialogUtils.OnCommonTwoButtonClickListener() {
						@Override
						public void onRightButtonClick() {
							// Sends the user to the home screen without stopping playback or
							// finishing the activity.
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
						}

						@Override
						public void onLeftButtonClick() {
							quitApp(); // 退出应用
						}
					}).show();
		} else {
			// 弹窗确定是否退出...
			DialogUtils.OnTwoButtonDialog(mActivity, "是否确定退出?", "退出", "取消",
					new DialogUtils.OnCommonTwoButtonClickListener() {
						// Right button is cancel: the dialog closes and nothing else happens.
						@Override
						public void onRightButtonClick() {
						}

						@Override
						public void onLeftButtonClick() {
							quitApp(); // 退出应用
						}
					}).show();
		}
	}

	/**
	 * 方法描述：退出应用
	 */
	private void quitApp() {
		// Playback is stopped before the databases are closed and the activity finished.
		if (TelmeTixApplication.getInstance().getPlayerEngineInterface() != null) {
			TelmeTixApplication.getInstance().getPlayerEngineInterface()
					.stop(); // 停止音乐
		}
		// 关闭应用数据库
		this.application.getCollectedFMListDBUtils().closeDB();
		this.application.getCollectedMusicListDBUtils().closeDB();
		this.application.getDownloadDBUtils().closeDB();
		Intent intent = new Intent();
		intent.setClass(mActivity, MainFragmentActivity.class);
		// CLEAR_TOP brings an existing MainFragmentActivity in the task to the front and clears
		// activities above it; the current activity is then finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		mActivity.finish(); // 关闭页面
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	/**
	 * 方法描述：接收播放状态广播，刷新列表
	 */
	private class PlayReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the play-state action registered in onActivityCreated is handled.
			if (intent.getAction().equals("com.telmetix.notification.ServiceReceiver.updataSong")) {
				boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
				if (mClassifyInfoAdapter != null) {
					// The adapter receives 0 when playback is paused and 1 when it is playing,
					// then redraws.
					if (!isPlaying) {
						mClassifyInfoAdapter.setPosition(0);
					} else {
						mClassifyInfoAdapter.setPosition(1);
					}
					mClassifyInfoAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so that Umeng pairs the
		// two calls.
		MobclickAgent.onPageStart("兆赫分类页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("兆赫分类页面");
	}

}
