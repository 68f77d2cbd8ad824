/*
 * Lets the user pick album cards from the list held in application.editMusicAlbum and delete the
 * chosen ones on the server. The selection is kept in three structures that change together:
 * selectedMap holds a checked flag per grid position, cancelCollectList holds the chosen albums,
 * and deleteMap maps each chosen position to its album. Each tap and each select-all updates all
 * three, refreshes the grid and sets the footer icon. Delete asks for confirmation, builds a
 * comma-separated id string from deleteMap, sends it through KukeManager, and closes the screen
 * when the server reports success.
 */
package com.telmetix.activity.cat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmetix.BaseActivity;
import com.telmetix.R;
import com.telmetix.adapter.ActivityPostCardAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.GradientRedTextView;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户卡片列表编辑界面
 */
public class PostCardEditActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message code understood by handler, which shows the cancel-collect toast and finishes the
	 * screen.
	 */
	public static final int REFRESH_COLLECTED_FM_LIST = 0;
	
	//	底部全选按钮图标
	private ImageView edit_all_foot_iv;
	
	//	卡片列表
	private GridView mGridView; 
	
	//	各位置的选中状态
	public HashMap<Integer,Boolean> selectedMap = new HashMap<Integer,Boolean>();
	
	/**
	 * Chosen albums in the order they were picked; its size is compared with the full list to
	 * decide whether everything is selected.
	 */
	public List<MusicAlbum> cancelCollectList = new ArrayList<MusicAlbum>();	//	已选的专辑
	
	/**
	 * Points to the same list object as application.editMusicAlbum once info() runs.
	 */
	public List<MusicAlbum> mMusicAlbums;
	private ActivityPostCardAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_card_edit);
		// Order matters: init() must bind the views first, because info() sets the grid adapter
		// and initEditView() sets the footer icon, and addListener() needs mGridView assigned.
		init();
		info();
		addListener();
	}

	private void init() {
		ImageButton main_title_user = (ImageButton) findViewById(R.id.main_title_user);
		ImageButton main_title_setting = (ImageButton) findViewById(R.id.main_title_setting);
		GradientTextView main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
		GradientRedTextView edit_all_foot_delete = (GradientRedTextView) findViewById(R.id.edit_all_foot_delete);
		edit_all_foot_iv = (ImageView) findViewById(R.id.edit_all_foot_iv);
		LinearLayout edit_all_foot_ll = (LinearLayout) findViewById(R.id.edit_all_foot_ll);
		mGridView = (GridView) findViewById(R.id.activity_post_edit_gridview);
		
		
		main_title_user.setImageResource(R.drawable.title_back_background);
		main_title_setting.setVisibility(View.GONE);
		main_title_message.setText(getString(R.string.post_music_message));
		
		main_title_user.setOnClickListener(this);
		edit_all_foot_delete.setOnClickListener(this);
		edit_all_foot_ll.setOnClickListener(this);
	}

	private void addListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				changeSelectedList(position);
			}
		});
	}
	
	/** 信息 */
	private void info() {
		mMusicAlbums = application.editMusicAlbum;
		adapter = new ActivityPostCardAdapter(this, mMusicAlbums);
		mGridView.setAdapter(adapter);
		//	初始化
		initEditView();
	}
	
	/** 初始化编辑界面 */
	private void initEditView() {
		//		初始化选中状态
		for (int i = 0; i < mMusicAlbums.size(); i++) {
			// Every position starts false, so changeSelectedList can unbox
			// selectedMap.get(position) for any position inside the list.
			selectedMap.put(i, false);
		}
		cancelCollectList.clear();
		//		设置底部选择按钮样式
		edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);
		adapter.notifyDataSetChanged();
	}
	
	/** 全选、取消全选 */
	private void selectAllMusic() {
		//	如果先前是全选
		if(cancelCollectList.size() == mMusicAlbums.size()) {
			// All were selected (for example 3 of 3), so every flag is reset and both selections
			// are emptied; an empty list also lands here because 0 equals 0.
			for (int i=0;i<mMusicAlbums.size();i++) {
				selectedMap.put(i, false);
				cancelCollectList.clear();
			}
			deleteMap.clear();
			//	改变底部按钮样式
			edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);
		} else {
			//	如果先前不是全选的话，则全选
			cancelCollectList.clear();
			deleteMap.clear();
			// Rebuilds the selection from scratch so no album is added twice, e.g. with 1 of 3
			// picked the lists are cleared and then all 3 are added.
			for (int i=0;i<mMusicAlbums.size();i++) {
				selectedMap.put(i, true);
				cancelCollectList.add(mMusicAlbums.get(i));
				deleteMap.put(i, mMusicAlbums.get(i));
			}
			edit_all_foot_iv.setImageResource(R.drawable.edit_pic_choose);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Positions mapped to their albums; its values are the ones sent for deletion.
	 */
	public Map<Integer,MusicAlbum> deleteMap = new HashMap<Integer,MusicAlbum>();
	/**
	 * 切换选定的列表里面的值（筛选出cancelCollectList的值）
	 * @param position
	 */
	public void changeSelectedList(int position) {
		//	如果是选中
		if(selectedMap.get(position)) {
			// Unchecking removes the album from both selections only if it is present, keeping
			// them in step with selectedMap.
			selectedMap.put(position, false);
			//	如果在cancelCollectList中，则移除
			if(cancelCollectList.contains(mMusicAlbums.get(position))) {
				// List.remove(Object) drops the first element equal to this album under
				// MusicAlbum's equals.
				cancelCollectList.remove(mMusicAlbums.get(position));
				//Map 删除键为position的Map内容
				deleteMap.remove(position);
			}
		} else {
			selectedMap.put(position, true);
			//	如果不含在cancelCollectList中，则添加
			if(!cancelCollectList.contains(mMusicAlbums.get(position))) {
				cancelCollectList.add(mMusicAlbums.get(position));
				//Map 添加键为position的Map内容
				deleteMap.put(position, mMusicAlbums.get(position));
			}
		}
		adapter.notifyDataSetChanged();
		// The footer shows the chosen icon only when every album is selected, e.g. 3 of 3; 2 of 3
		// shows the unchosen icon.
		if(cancelCollectList.size() == mMusicAlbums.size()) {
			edit_all_foot_iv.setImageResource(R.drawable.edit_pic_choose);
		} else {
			edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_all_foot_ll:   				// 全选、取消全选
			selectAllMusic();
			break;
		case R.id.edit_all_foot_delete:				// 删除选定的卡片
			delete();
			break;
		case R.id.main_title_user:					// 返回
			finish();
			// Called after finish() so the closing screen plays the given exit animation.
			overridePendingTransition(R.anim.alpha_in, R.anim.slide_right_out);
		break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
	
	/** 添加弹出框 */
	private void delete() {
		//	删除确认的弹出
		DialogUtils.OnTwoButtonDialog(this, "确定删除已选的卡片？", getString(R.string.cancel), getString(R.string.confirm),
				new DialogUtils.OnCommonTwoButtonClickListener() {
					@Override
					public void onRightButtonClick() {
						// Only the confirm button starts deletion; the cancel callback is empty,
						// so cancelling just closes the dialog.
						deleteMadeMusicAlbum();
					}
					
					@Override
					public void onLeftButtonClick() {
					}
				}).show();
	}
	
	/** 删除专辑 */
	private void deleteMadeMusicAlbum() {
		// With nothing selected no request is sent and the screen stays open.
		if(deleteMap.size() != 0) {
			Object[] arr = deleteMap.keySet().toArray();
			String str = "";
			for (int i = 0; i < arr.length; i++) {
				// Adds a comma after every id but the last, so ids 12 and 15 give "12,15"; the
				// order follows HashMap key iteration, not the order of taps.
				str = str + deleteMap.get(arr[i]).getId() + (i==arr.length-1?"":",");
			}
			
			String[] params = { str };
			//传进去数据
			KukeManager.deleteMusicAlbum(this, params,
					new KukeLoaderManager.MyAsyncLoaderCallBack() {
				@Override
				public void refereshView(ResultInfo object) {
					// A null or failed result shows the network error dialog and leaves the screen
					// and its selection as they were.
					if (object != null && object.isSuccess()) {
						CustomToast.showToast(PostCardEditActivity.this, "已删除", 1000);
						deleteMap.clear();
						finish();
					} else {
						DialogUtils.oneButtonDialog(PostCardEditActivity.this,
								getResources().getString(
										R.string.internet_error), null);
					}
				}
			});
		}
	}
	/**
	 * Created on the activity's thread, so handleMessage runs where toasts and finish() may be
	 * called.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COLLECTED_FM_LIST:
				CustomToast.showToast(PostCardEditActivity.this, getResources().getString(R.string.cancel_collect_success),
						1000);
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session to the Umeng analytics SDK; each onResume is paired with onPause
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
