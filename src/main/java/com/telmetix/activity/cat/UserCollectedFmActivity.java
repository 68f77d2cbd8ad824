/*
 * Lets the user select collected FM entries from application.editFmInfoList and remove them from
 * the collection. Taps and select-all keep selectedMap (position to checked flag) and
 * cancelCollectList (chosen entries) in step, then refresh the list and the footer icon. Delete
 * asks for confirmation and checks the network, then a background thread deletes each chosen entry
 * from the local database, sends their ids joined by commas through KukeManager, and posts a
 * message to handler. The handler shows a success toast and finishes the screen on the main
 * thread; the message is sent right after the request call returns, and the request callback
 * ignores its result.
 */
package com.telmetix.activity.cat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.UserCollectionFMEditAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.GradientRedTextView;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户收藏兆赫列表编辑界面
 */
public class UserCollectedFmActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Code posted by the delete thread; handler answers it with the success toast and finish().
	 */
	public static final int REFRESH_COLLECTED_FM_LIST = 0;
	
	/**
	 * The initial empty list is replaced in info() by the application's shared list.
	 */
	private List<FMInfo> fmList = new ArrayList<FMInfo>();		//	收藏的list数据
	private ListView collect_music_list;
	
	//	底部全选按钮图标
	private ImageView edit_all_foot_iv;
	
	//	各位置的选中状态
	public HashMap<Integer,Boolean> selectedMap = new HashMap<Integer,Boolean>();
	
	/**
	 * Chosen entries in the order they were picked; the delete thread reads it to delete locally
	 * and to build the id string.
	 */
	public List<FMInfo> cancelCollectList = new ArrayList<FMInfo>();
	
	private UserCollectionFMEditAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_collect_music_edit);
		// init() must bind the views before info() sets the adapter and initEditView() sets the
		// icon; addListener() needs the list view assigned.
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
		collect_music_list = (ListView) findViewById(R.id.edit_listview);
		
		
		main_title_user.setImageResource(R.drawable.title_back_background);
		main_title_setting.setVisibility(View.GONE);
		main_title_message.setText(getString(R.string.user_collected_fm_message));
		
		main_title_user.setOnClickListener(this);
		edit_all_foot_delete.setOnClickListener(this);
		edit_all_foot_ll.setOnClickListener(this);
	}

	private void addListener() {
		collect_music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				changeSelectedList(position);
			}
		});
	}
	
	/** 信息 */
	private void info() {
		fmList = application.editFmInfoList;
		adapter = new UserCollectionFMEditAdapter(this, fmList);
		collect_music_list.setAdapter(adapter);
		//	初始化
		initEditView();
	}
	
	/** 初始化编辑界面 */
	private void initEditView() {
		//		初始化选中状态
		for (int i = 0; i < fmList.size(); i++) {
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
		if(cancelCollectList.size() == fmList.size()) {
			// Everything was selected (for example 4 of 4), so all flags reset and the selection
			// empties; an empty list also takes this branch since 0 equals 0.
			for (int i=0;i<fmList.size();i++) {
				selectedMap.put(i, false);
				cancelCollectList.clear();
			}
			//	改变底部按钮样式
			edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);
		} else {
			//	如果先前不是全选的话，则全选
			cancelCollectList.clear();
			// Clears first so each entry is added once, e.g. with 2 of 4 picked, the list ends
			// holding all 4.
			for (int i=0;i<fmList.size();i++) {
				selectedMap.put(i, true);
				cancelCollectList.add(fmList.get(i));
			}
			edit_all_foot_iv.setImageResource(R.drawable.edit_pic_choose);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 切换选定的列表里面的值（筛选出cancelCollectList的值）
	 * @param position
	 */
	public void changeSelectedList(int position) {
		//	如果是选中
		if(selectedMap.get(position)) {
			selectedMap.put(position, false);
			//	如果在cancelCollectList中，则移除
			if(cancelCollectList.contains(fmList.get(position))) {
				// Unchecking removes the entry only if present, keeping it in step with
				// selectedMap.
				cancelCollectList.remove(fmList.get(position));
			}
		} else {
			selectedMap.put(position, true);
			//	如果不含在cancelCollectList中，则添加
			if(!cancelCollectList.contains(fmList.get(position))) {
				cancelCollectList.add(fmList.get(position));
			}
		}
		adapter.notifyDataSetChanged();
		// Chosen icon only when every entry is selected, e.g. 4 of 4; any fewer shows the unchosen
		// icon.
		if(cancelCollectList.size() == fmList.size()) {
			edit_all_foot_iv.setImageResource(R.drawable.edit_pic_choose);
		} else {
			edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);
		}
	}

	/** 批量删除收藏节目 */
	private void cancelCollectFM() {			// 取消收藏
		// With nothing selected nothing happens and the screen stays open.
		if(cancelCollectList != null && cancelCollectList.size() != 0) {
			// Without a network only a toast is shown; local entries are not deleted either, so
			// the database and server stay matched.
			if (!CommonUtils.checkNetwork(this)) {
				CustomToast.showToast(this, getResources().getString(R.string.internet_error), 1000);
			} else {
				deleteCollectFM();
			}
		}
	}
	
	/** 删除本地、云端对应的收藏节目数据 */
	private void deleteCollectFM() {
		// Runs the database deletes and the request off the main thread.
		new Thread(deleteFMCollectThread).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_all_foot_ll:   				// 全选、取消全选
			selectAllMusic();
			break;
		case R.id.edit_all_foot_delete:				// 删除选定的兆赫
			delete();
			break;
		case R.id.main_title_user:					// 返回
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.slide_right_out);
		break;
		}
	}
	
	/** 添加弹出框 */
	private void delete() {
		//	取消收藏的弹出
		DialogUtils.OnTwoButtonDialog(this, "你确定删除已选的兆赫么？", getString(R.string.cancel), getString(R.string.confirm),
				new DialogUtils.OnCommonTwoButtonClickListener() {
					@Override
					public void onRightButtonClick() {
						// Only the confirm button starts removal; the cancel callback is empty.
						cancelCollectFM();
					}
					
					@Override
					public void onLeftButtonClick() {
					}
				}).show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COLLECTED_FM_LIST:
				CustomToast.showToast(UserCollectedFmActivity.this, getResources().getString(R.string.cancel_collect_success),
						1000);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	// 操作远程线程
	Runnable deleteFMCollectThread = new Runnable() {
		@Override
		public void run() {
			// 从数据库中删除
			
			String ids = "";
			for (int i = 0; i < cancelCollectList.size(); i++) {
				// Each entry is deleted locally and its id appended in the same pass, so ids 3 and
				// 4 build "3" then "3,4".
				application.getCollectedFMListDBUtils().deleteFMInfo(cancelCollectList.get(i));
				// 拼接id参数 如 3,4
				if (i == 0) {
					ids = cancelCollectList.get(i).getId();
				} else {
					ids = ids + "," + cancelCollectList.get(i).getId();
				}
			}
			String[] params = { ids };
			//传进去数据
			KukeManager.cancelCollcetCurrentFm(UserCollectedFmActivity.this, params,
					new KukeLoaderManager.MyAsyncLoaderCallBack() {
				@Override
				public void refereshView(ResultInfo object) {
				}
			});
			// The thread cannot show a toast or finish the screen itself, so it hands the result
			// to handler on the main thread.
			Message msg = new Message();
			msg.what = REFRESH_COLLECTED_FM_LIST;
			handler.sendMessage(msg);
		}
	};


	@Override
	public void onResume() {
		super.onResume();
		// Reports the session to the Umeng analytics SDK; each onResume is paired with onPause
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
