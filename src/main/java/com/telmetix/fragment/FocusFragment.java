/*
 * Home carousel that fetches an FM station list and shows up to four stations in a MyAdGallery
 * that advances every 5000 ms with dot indicators. setUpView delays the fetch by 500 ms through a
 * Handler. The callback moves the first four stations into fmInfoList for the gallery and
 * broadcasts the rest under the otherfm action. Tapping a gallery item shows that station's name
 * in a toast, looked up by index in fmInfoList.
 */
package com.telmetix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmetix.R;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.MyAdGallery;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FocusFragment extends BaseFragment {
	private View mParent;
	private Activity mActivity;
	
	private LinearLayout ovalLayout;//小圆点容器
    private MyAdGallery gallery;//自定义图片轮播控件
    private ArrayList<FMInfo> fmInfoList;
   

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.home_focus, container, false);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		mActivity = getActivity();
		mParent = getView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		ScreenUtils.initScreen(mActivity);
		gallery = (MyAdGallery) mParent.findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) mParent.findViewById(R.id.ovalLayout);

	}

	@Override
	protected void setUpView() {
		// The Handler is bound to the looper of the thread that calls setUpView, so getFMList runs
		// on that thread 500 ms later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getFMList();
			}
		}, 500);
	}

	/**
	 * 获取电台列表
	 */
	private void getFMList() {
		// Reset before the request, so fmInfoList is not null while the response is pending.
		fmInfoList = new ArrayList<FMInfo>();

		String[] params = new String[]{"189"};
		
		KukeManager.getFmList(mActivity,params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {

				if (object!=null && object.isSuccess()) {
					List<FMInfo> fmInfos = (List<FMInfo>) object.getObject();

					if (fmInfos != null && fmInfos.size() > 0) {

						if (fmInfoList != null) {
							fmInfoList.clear();
						}else {
							fmInfoList = new ArrayList<FMInfo>();
						}

						//获取轮播的4个FM电台
						
						for (int i = 0; i < 4 && !fmInfos.isEmpty(); i++) {
							FMInfo fmInfo = fmInfos.get(0);
							fmInfoList.add(fmInfo);

							fmInfos.remove(0);
						}
						
						gallery.start(mActivity, 5000, ovalLayout,R.drawable.dot_focused_ll,R.drawable.dot_normal_ll,fmInfoList);
						
						//发送广播传值
						Intent intent=new Intent("com.telmetix.notification.ServiceReceiver.otherfm");
						// fmInfos is the same list the loop shortened, so only stations not shown
						// in the carousel are sent; the cast needs the returned List to be
						// Serializable.
						intent.putExtra("fmlists", (Serializable)fmInfos);
						mActivity.sendBroadcast(intent);
					}else if (fmInfos == null || fmInfos.size() == 0) {
						if (fmInfoList != null) {
							fmInfoList.clear();
						}else {
							fmInfoList = new ArrayList<FMInfo>();
						}
					}

				} else {

					// A null or unsuccessful result leaves fmInfoList as it was reset and shows
					// the network-error dialog.
					DialogUtils.oneButtonDialog(mActivity,mActivity.getResources().getString(R.string.internet_error),null);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		gallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				CustomToast.showToast(mActivity, fmInfoList.get(curIndex).getcName(),1000);
			}
		});
		
	}

	
	@Override
	protected void Loading() {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("焦点图页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("焦点图页面");
	}
}
