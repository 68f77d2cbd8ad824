/*
 * Runs the edit screen for a user's collected music, where rows are ticked and the ticked songs
 * are removed from the collection. onCreate builds the views, binds the adapter to the
 * application's editMusicInfoList, resets the edit state and wires row clicks. selectedMap
 * (position to ticked) and cancelCollectList (the ticked MusicInfo objects) are kept in step by
 * initEditView, selectAllMusic and changeSelectedList. Deleting asks for confirmation, then
 * cancelCollect sends the joined codes to the server and starts a thread that deletes the songs
 * from the local database. When that thread is done it messages the handler, which closes the
 * screen.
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
import com.telmetix.adapter.UserCollectedMusicEditAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.GradientRedTextView;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * User collect to edit music activity
 *
 */
public class UserCollectedMusicActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView collect_music_list;
	private UserCollectedMusicEditAdapter adapter;
	private List<MusicInfo> musicInfoList;
	/**
	 * Row position to ticked flag, filled with false for every position by initEditView;
	 * changeSelectedList unboxes the value it gets, so each position it receives needs an entry
	 * here.
	 */
	public HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
	private ImageView edit_all_foot_iv;
	/**
	 * The MusicInfo objects currently ticked, in tick order; cleared on reset, read by the
	 * deletion runnable on its own thread.
	 */
	public List<MusicInfo> cancelCollectList = new ArrayList<MusicInfo>();
	private List<MusicInfo> collectedMusicInfo;
	/**
	 * Message code the deletion runnable sends when the local delete is done; the handler finishes
	 * the activity on it.
	 */
	private final static int GET_MUSICLIST_BY_TYPE = 1;
	/**
	 * Read from the launching intent's "typeInfoId" extra and sent as the first parameter of the
	 * server cancel call.
	 */
	private String typeInfoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_collect_music_edit);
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
		main_title_message.setText(getString(R.string.user_collected_music_message));

		main_title_user.setOnClickListener(this);
		edit_all_foot_delete.setOnClickListener(this);
		edit_all_foot_ll.setOnClickListener(this);

	}

	private void info() {
		typeInfoId = getIntent().getStringExtra("typeInfoId");
		// Adapter, selectedMap and cancelCollectList all index into this one list, so positions
		// mean the same row everywhere.
		musicInfoList = application.editMusicInfoList;
		adapter = new UserCollectedMusicEditAdapter(this,musicInfoList);
		collect_music_list.setAdapter(adapter);
		initEditView();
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

	/**
	 * Resets edit state: every position unselected, nothing queued for removal, select-all icon
	 * off.
	 */
	private void initEditView() {
		for (int i = 0; i < musicInfoList.size(); i++) {
			selectedMap.put(i, false);
		}
		cancelCollectList.clear();
		edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);
		adapter.notifyDataSetChanged();
	}

	private void selectAllMusic() {
		// Acts as a toggle: with 4 songs and 4 queued it unticks everything, while with 2 of 4
		// queued it clears and then queues all 4 in list order.
		if (cancelCollectList.size() == musicInfoList.size()) {
			for (int i = 0; i < musicInfoList.size(); i++) {
				selectedMap.put(i, false);
				cancelCollectList.clear();
			}
			edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);

		} else {
			cancelCollectList.clear();
			for (int i = 0; i < musicInfoList.size(); i++) {
				selectedMap.put(i, true);
				cancelCollectList.add(musicInfoList.get(i));
			}
			edit_all_foot_iv.setImageResource(R.drawable.edit_pic_choose);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 点击列表的item时，更改显示按钮，改变已选择删除的数据数量
	 */
	public void changeSelectedList(int position) {
		// Flips the tapped row; the contains checks keep a song from being queued twice or removed
		// when absent.
		if (selectedMap.get(position)) {
			selectedMap.put(position, false);
			if (cancelCollectList.contains(musicInfoList.get(position))) {
				cancelCollectList.remove(musicInfoList.get(position));
			}
		} else {
			selectedMap.put(position, true);
			if (!cancelCollectList.contains(musicInfoList.get(position))) {
				cancelCollectList.add(musicInfoList.get(position));
			}
		}
		adapter.notifyDataSetChanged();
		// The select-all icon follows the count, e.g. ticking the last of 3 rows gives 3 == 3 and
		// shows the chosen icon.
		if (cancelCollectList.size() == musicInfoList.size()) {
			edit_all_foot_iv.setImageResource(R.drawable.edit_pic_choose);
		} else {
			edit_all_foot_iv.setImageResource(R.drawable.edit_foot_unchoose);
		}
	}

	private void cancelCollect() {
		// With nothing ticked, a toast shows for 1000 ms and neither the server nor the database
		// is touched.
		if (cancelCollectList == null || cancelCollectList.size() == 0) {
			CustomToast.showToast(this, getResources().getString(R.string.please_choose_delete_item), 1000);
			return;
		}
		// Joins the lcodes with "|", e.g. codes a, b, c give "a|b|c".
		String ids = "";
		for (int i = 0; i < cancelCollectList.size(); i++) {
			if (i == 0) {
				ids = cancelCollectList.get(i).getLcode();
			} else {
				ids += ("|" + cancelCollectList.get(i).getLcode());
			}
		}
		// The local delete starts before the server call, and the server callback does nothing, so
		// closing the screen depends only on the database delete finishing.
		new Thread(cancelCollectMusicRunnable).start();
		String[] params = new String[] { typeInfoId, ids };
		KukeManager.cancelCollcetSingleMusic(this,params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			
			@Override
			public void refereshView(ResultInfo object) {
				
			}
		});
		
	}

	/**
	 * Created on the main thread, so finish() runs there even though the message comes from the
	 * worker thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_MUSICLIST_BY_TYPE:
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_all_foot_ll:
			selectAllMusic();
			break;
		case R.id.edit_all_foot_delete:
			delete();
			break;
		case R.id.main_title_user:
			finish();
			// The exit animation is set right after finish so it replaces the default transition.
			overridePendingTransition(R.anim.alpha_in, R.anim.slide_right_out);
			break;

		default:
			break;
		}
	}

	private void delete() {
		// Only the right (confirm) button goes on to cancelCollect; the left button just closes
		// the dialog.
		DialogUtils.OnTwoButtonDialog(this, "确定删除已选的单曲？", this.getString(R.string.cancel),
				this.getString(R.string.confirm),
				new DialogUtils.OnCommonTwoButtonClickListener() {

					@Override
					public void onRightButtonClick() {
						cancelCollect();
					}

					@Override
					public void onLeftButtonClick() {
					}
				}).show();
	}

	Runnable cancelCollectMusicRunnable = new Runnable() {

		@Override
		public void run() {
			// Deletes every song in cancelCollectList from the collected-music table, then posts
			// GET_MUSICLIST_BY_TYPE.
			application.getCollectedMusicListDBUtils().deleteMusicInfos(cancelCollectList);
			Message msg = new Message();
			msg.what = GET_MUSICLIST_BY_TYPE;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.slide_right_out);
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same page name in onResume and onPause so the
		// analytics pair them.
		MobclickAgent.onPageStart("兆赫收藏页");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("兆赫收藏页");
		MobclickAgent.onPause(this);
	}
}
