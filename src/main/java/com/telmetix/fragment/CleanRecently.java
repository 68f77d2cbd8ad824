/*
 * Settings screen that clears three kinds of cached data: song files in a fixed folder on external
 * storage, the recently played FM list, and cached responses for two URL constants. Each row click
 * goes through onClick to a delete method that opens a two-button dialog, and only the right
 * (confirm) button does the work. The song folder's formatted size is shown in songTxt and is
 * counted again after each song deletion. Page visits are reported to Umeng between onResume and
 * onPause.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.musiccache.MusicCacheDaoImpl;
import com.telmetix.util.CacheUtils;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.utils.FileUtils;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Random;

public class CleanRecently extends BaseFragment implements View.OnClickListener{
	/**
	 * Absolute path that ends in a separator, built once per fragment from the external storage
	 * root; the size count and the folder delete both use it, so they always address the same
	 * directory.
	 */
	private String mDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kukemusicfm" + File.separator+"musiccache"+ File.separator;
	private File songFile;
	private Activity mActivity;
	private View mParent;
	private RelativeLayout imgClean,songClean,playClean ;
	private Random rand;
	private  GradientTextView item_title_message;
	private  ImageButton item_title_back ;
	private TextView songTxt ;
	private MusicCacheDaoImpl cacheDaoImpl ;
	
	private String fileSize;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.setting_clean_recently, container, false);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mParent = getView();
		mActivity = getActivity();
		// Shared cache DAO for this activity, used only when the song cache is cleared.
		cacheDaoImpl = MusicCacheDaoImpl.getInstance(mActivity) ;
		super.onActivityCreated(savedInstanceState);
		// countFileSize writes to songTxt, which is assigned only in findViewId, so that lookup
		// must have run before this line.
		countFileSize();
	}
	
	
	//根据缓存文件夹文件内容计算总大小
	private void countFileSize() {
		// The size is read from disk on every call and not kept, so after a delete it shows what
		// is left; this local variable shadows the songFile field.
		File songFile = new File(mDownloadPath);
		Long file = FileUtils.getFolderSize(songFile);
		// getFormatSize turns the byte count into display text, which is kept in fileSize and
		// shown in songTxt.
		fileSize=FileUtils.getFormatSize(file);
		songTxt.setText(fileSize);
	}
	
	
	@Override
	protected void findViewId() {
		item_title_back =(ImageButton) mParent.findViewById(R.id.item_title_back);
		item_title_message=(GradientTextView) mParent.findViewById(R.id.item_title_message);
		songTxt = (TextView) mParent.findViewById(R.id.song_txt);
		imgClean = (RelativeLayout) mParent.findViewById(R.id.clean_img);
		songClean = (RelativeLayout) mParent.findViewById(R.id.clean_song);
		playClean = (RelativeLayout) mParent.findViewById(R.id.clean_play);

	}

	@Override
	protected void setUpView() {
		rand = new Random();
		item_title_message.setText(getString(R.string.setting_title_clean));
	}

	@Override
	protected void setListener() {
		imgClean.setOnClickListener(this);
		songClean.setOnClickListener(this);
		playClean.setOnClickListener(this);
		item_title_back.setOnClickListener(this);
	}


	@Override
	protected void Loading() {

	}
	

	@Override
	public void onClick(View v) {

		// Clicks on any other id are ignored.
		switch (v.getId()) {
			case R.id.item_title_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.clean_img:
				deleteImg();
				break ;
			case R.id.clean_song:
				deleteSong();
				break ;
			case R.id.clean_play:
				deletePlay();
				break ;
		}
	}

	//清除音频缓存
	private void deleteSong() {
		DialogUtils.OnTwoButtonDialog(mActivity, "歌曲缓存清理后将无法离线收听", getString(R.string.cancel), getString(R.string.confirm), new DialogUtils.OnCommonTwoButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				// The folder contents are removed before the size is counted again, so songTxt
				// shows the total after deletion.
				FileUtils.deleteFolderFile(mDownloadPath, true);
				countFileSize() ;
                // Also clears the DAO's cache records, the only use of cacheDaoImpl in this
                // screen.
                cacheDaoImpl.deleteAllCache();
			}
			@Override
			public void onLeftButtonClick() {
			}
		}).show();
	}
	
	//清除播放记录
	private void deletePlay() {
		DialogUtils.OnTwoButtonDialog(mActivity, " 确认清理播放记录缓存？", getString(R.string.cancel), getString(R.string.confirm), new DialogUtils.OnCommonTwoButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				
				// Clears the recent FM list database and then broadcasts the updataRecently action
				// so receivers can refresh; the success toast is shown without checking any
				// result.
				application.getRecentlyFMListDBUtils().deleteAllCollectedFM();
				 Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataRecently");
				mActivity.sendBroadcast(intent);
				CustomToast.showToast(mActivity, "清除成功", 500);
			}
			@Override
			public void onLeftButtonClick() {
			}
		}).show();
	}
	
	//清除图片缓存
	private void deleteImg() {
		DialogUtils.OnTwoButtonDialog(mActivity, " 确认清理图片缓存？", getString(R.string.cancel), getString(R.string.confirm), new DialogUtils.OnCommonTwoButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				// Only the cached responses stored under these two URL keys are cleared; other
				// cache keys stay.
				CacheUtils.cleanCache(mActivity, URLConstant.GETFMTYPELIST);
				CacheUtils.cleanCache(mActivity, URLConstant.GETFMLIST);
				CustomToast.showToast(mActivity, "清除成功", 500);
			}
			@Override
			public void onLeftButtonClick() {
			}
		}).show();
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visit is timed as one
		// page view.
		MobclickAgent.onPageStart("清理缓存页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("清理缓存页面");
	}
}
