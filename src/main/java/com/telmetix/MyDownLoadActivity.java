/*
 * Shows the audio files found in the kkFMload folder on external storage as a list, and lets the
 * user start playback or delete them. initDown reads the folder once in onCreate and fills
 * downList, which the adapter, the application object and the playback service all use. Tapping a
 * row writes source flags to the "normal" preferences and starts PlayMusicService. The exchange
 * button reads those same flags back to decide which MusicPlayer screen to open. edit() and
 * close() switch the toolbar and rows between browse mode and a selection mode whose picks collect
 * in delList for delDown.
 */
package com.telmetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmetix.javabeans.LoadMessage;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.AnimationUtils;
import com.telmetix.utils.CloseActivityUtils;
import com.telmetix.utils.SdUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyDownLoadActivity extends Activity implements View.OnClickListener {
	private ImageView mBack, mExchange, mClose, mEdit, mDelect;
	private TextView mTextView;
	 /**
	  * Package-private so the inner adapter can read it; while true, each row shows a checkbox and
	  * taps on a row toggle it in delList instead of playing it.
	  */
	 boolean isEdit = false;
	 boolean isSelectAll = false;
	private LinearLayout mAll;
	private CheckBox mCheckBox;
	private ListView mListView;
	private SharedPreferences sp;
	private SharedPreferences.Editor mEditor;
	/**
	 * downList is the same list object the adapter displays, so changes to it appear after
	 * notifyDataSetChanged. delList holds the rows picked for deletion.
	 */
	private List<LoadMessage> downList, delList;
	private TelmeTixApplication application; 
	private MyDownListViewAdapter myDownListViewAdapter;
	// 判断哪一个播放器
		private boolean isCustom, isSingle, isRecommend, isMenu, isDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_down_load);
		CloseActivityUtils.activityList.add(this);
		application = (TelmeTixApplication) getApplication();
		initView();
		initData();
	}
	private void initView() {
		mBack = (ImageView) findViewById(R.id.imageview_mdl_back);
		mExchange = (ImageView) findViewById(R.id.imageview_mdl_exchange);
		mClose = (ImageView) findViewById(R.id.imageview_mdl_close);
		mEdit = (ImageView) findViewById(R.id.imageview_mdl_edit);
		mDelect = (ImageView) findViewById(R.id.imageview_mdl_delect);
		mAll = (LinearLayout) findViewById(R.id.linearlayout_mdl_all);
		mCheckBox = (CheckBox) findViewById(R.id.checkbox_mdl_all);
		mListView = (ListView) findViewById(R.id.listview_mdl_download);
		mTextView = (TextView) findViewById(R.id.textview_mdl_all);
		downList = new ArrayList<LoadMessage>();
		delList = new ArrayList<LoadMessage>();
		myDownListViewAdapter = new MyDownListViewAdapter(this, downList);
		mListView.setAdapter(myDownListViewAdapter);
		sp = getSharedPreferences("normal", MODE_PRIVATE);
		mEditor = sp.edit();
		mBack.setOnClickListener(this);
		mExchange.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mDelect.setOnClickListener(this);
		mAll.setOnClickListener(this);
		
		// Only fires outside edit mode: in edit mode getView gives each row its own click
		// listener, which takes the tap before the ListView's item click handler.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the download list as the current playback source and clears the other four
				// flags, so a later exchange click takes the isDown branch.
				mEditor.putBoolean("isNowPlaying", true);
				mEditor.putBoolean("isDown", true);
				mEditor.putBoolean("isMenu", false);
				mEditor.putBoolean("isRecommend", false);
				mEditor.putBoolean("isSingle", false);
				mEditor.putBoolean("isCustom", false);
				mEditor.commit();
				AnimationUtils.rotationSelfCenter(mExchange, 2000, Integer.MAX_VALUE);
				Intent intent = new Intent(MyDownLoadActivity.this, PlayMusicService.class);
				
				// The file name comes from LoadMessage.toString(), so it has to rebuild the
				// on-disk name that initDown split apart.
				String path = SdUtils.getSdPath()+File.separator+"kkFMload/"+downList.get(position).toString();
				
				application.setNum(position);
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bundle.putInt("state", 7);
				bundle.putInt("dex", position);
				// The service gets the whole list and the tapped index, not just one path.
				bundle.putSerializable("downList", (Serializable) downList);
				intent.putExtras(bundle);
				startService(intent);
			}
		});
	}

	private void initData() {
		initDown();
		myDownListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Each usable file name has the form name&singer%... . For example, "Song&Artist%.mp3" splits
	 * on "&" into "Song" and "Artist%.mp3", and the second part splits on "%" to give the singer
	 * "Artist". Names without "&" are skipped.
	 */
	private void initDown() {
		String path = SdUtils.getSdPath() + "/kkFMload";
		File file = new File(path);
		if (file.exists()) {
			File[] listFiles = file.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				String musicSinger, musicName;
				String[] totalName = listFiles[i].getName().split("&");
				if (totalName.length < 2) {
					continue;
				}
				musicName = totalName[0];
				// A name such as "Song&%.mp3" has an empty singer field, so a fixed placeholder
				// artist is used instead.
				if(!totalName[1].equals("%.mp3")){
					String[] secondName = totalName[1].split("%");
					musicSinger = secondName[0];
				}else{
					musicSinger = "Music will find U";
				}
				LoadMessage lm = new LoadMessage();
				lm.setMusicName(musicName);
				lm.setArtistName(musicSinger);
				downList.add(lm);
			}
			// Hands the application the same list instance, so later deletions in this screen
			// change what the application holds.
			application.setDownList(downList);
		}
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageview_mdl_back:
			finish();
			break;
		case R.id.imageview_mdl_exchange:
			// Checked in a fixed order: recommend, menu, single, download, custom, then a default
			// branch. isRecommend defaults to true, so when no flag has ever been written the
			// recommend player opens.
			isRecommend = sp.getBoolean("isRecommend", true);
			isMenu = sp.getBoolean("isMenu", false);
			isSingle = sp.getBoolean("isSingle", false);
			isDown = sp.getBoolean("isDown", false);
			isCustom = sp.getBoolean("isCustom", false);
			
			if(isRecommend){
				Intent in = new Intent(MyDownLoadActivity.this, MusicPlayer.class);
				in.putExtra("flag", "1");
				Bundle bundle = new Bundle();
				bundle.putSerializable("recommendMusicString", (Serializable) TelmeTixApplication.recommendList);
				in.putExtras(bundle);
				startActivity(in);
			}else if(isMenu){
				Intent in = new Intent(MyDownLoadActivity.this, MusicPlayer.class);
				Bundle bundle = new Bundle();

				bundle.putSerializable("MyMusicMenuActivity", (Serializable) application.getMenuList());	
				in.putExtras(bundle);
				startActivity(in);
			}else if(isSingle){
				List<SaveSingleMusic> singleList = application.getSingleList();
				Intent in = new Intent(MyDownLoadActivity.this, MusicPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MySingleMusicActivity", (Serializable) singleList);
				in.putExtras(bundle);
				startActivity(in);
			}else if(isDown){
				Intent in = new Intent(MyDownLoadActivity.this, MusicPlayer.class);
				Bundle bundle = new Bundle();
				// The download branch passes only a marker string, not the list itself.
				bundle.putString("MyDownLoadActivity", "right");
				in.putExtras(bundle);
				startActivity(in);
			}else if(isCustom){
				Intent in = new Intent(MyDownLoadActivity.this, MusicPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MyCustom", (Serializable) application.getIdList());
				in.putExtras(bundle);
				in.putExtra("flag", "3");
				startActivity(in);
			}else{
				Intent in = new Intent(MyDownLoadActivity.this, MusicPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pos", application.getPosition());
				bundle.putSerializable("list", (Serializable)application.getList());
				in.putExtras(bundle);
				
				in.putExtra("flag", "2");
				startActivity(in);
			}
			break;
		case R.id.imageview_mdl_close:
			close();
			break;
		case R.id.imageview_mdl_edit:
			edit();
			break;
		case R.id.imageview_mdl_delect:
			delDown();
			break;
		case R.id.linearlayout_mdl_all:
			// This toggles select-all, filling delList with the whole list or clearing it.
			delList.clear();
			if(!isSelectAll){
				isSelectAll = true;
				mCheckBox.setChecked(true);
				delList.addAll(downList);
			}else{
				isSelectAll = false;
				mCheckBox.setChecked(false);
			}
			myDownListViewAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Each selected file is deleted from disk and then taken out of downList. List.remove(Object)
	 * matches by LoadMessage.equals, which makes the match depend on how that class defines
	 * equality.
	 */
	private void delDown() {
		for (int i = 0; i < delList.size(); i++) {
			String path = SdUtils.getSdPath() + File.separator + "kkFMload"+ File.separator+ delList.get(i).toString();
			File file = new File(path);
			file.delete();
			downList.remove(delList.get(i));
		}
		application.setDownList(downList);
		myDownListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves selection mode: hides the close, delete and select-all controls, restores back, edit
	 * and exchange, and drops any pending selections.
	 */
	private void close() {
		isEdit = false;
		myDownListViewAdapter.notifyDataSetChanged();
		delList.clear();
		mClose.setEnabled(false);
		mClose.setVisibility(View.GONE);
		mExchange.setEnabled(true);
		mExchange.setVisibility(View.VISIBLE);
		mDelect.setEnabled(false);
		mDelect.setVisibility(View.GONE);
		mCheckBox.setSelected(false);
		mCheckBox.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		mEdit.setEnabled(true);
		mEdit.setVisibility(View.VISIBLE);
		mBack.setEnabled(true);
		mBack.setVisibility(View.VISIBLE);
	}

	/**
	 * The edit button is hidden below and close() resets isEdit, so each call made through that
	 * button turns selection mode on.
	 */
	private void edit() {
		if(!isEdit){
			isEdit = true;
		}else{
			isEdit = false;
		}
		// Clears the select-all checkbox state but leaves the items already in delList.
		if(isSelectAll){
			isSelectAll = false;
			mCheckBox.setChecked(false);
		}
		myDownListViewAdapter.notifyDataSetChanged();
		mEdit.setEnabled(false);
		mEdit.setVisibility(View.GONE);
		mExchange.setEnabled(false);
		mExchange.setVisibility(View.GONE);
		mClose.setVisibility(View.VISIBLE);
		mClose.setEnabled(true);
		mCheckBox.setVisibility(View.VISIBLE);
		mCheckBox.setSelected(false);
		mTextView.setVisibility(View.VISIBLE);
		mDelect.setVisibility(View.VISIBLE);
		mDelect.setEnabled(true);
		mBack.setEnabled(false);
		mBack.setVisibility(View.GONE);
		
	}
	 /**
	  * Shows the list it was built with, which is downList, and reads isEdit and delList from the
	  * enclosing activity for each row.
	  */
	 class MyDownListViewAdapter extends BaseAdapter{
		 private List<LoadMessage> list;
		 private Context context;
		 
		 public MyDownListViewAdapter(Context context, List<LoadMessage> list) {
			this.context = context;
			this.list = list;
		}
		
		 
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids move whenever an item above a row is
			// deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and stores the looked-up
			// children in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_download, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_download_checkbox);
				holder.musicArtist = (TextView) convertView.findViewById(R.id.textview_download_artist);
				holder.musicName = (TextView) convertView.findViewById(R.id.textview_download_musicname);
				holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar_download_progressbar);
				holder.progressSize = (TextView) convertView.findViewById(R.id.textview_download_size);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// In edit mode each row checkbox shows whether the item is pending in delList.
			if(isEdit){
				
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setSelected(true);
				holder.checkBox.setChecked(delList.contains(list.get(position)));
				final CheckBox checkBox2 = holder.checkBox;
				// A new listener is set on every bind, so a recycled row always toggles the item
				// at its current position, not the one it showed before.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Toggling both delList and the checkbox right away keeps them in step
						// without a full list refresh.
						if(delList.contains(list.get(position))){
							delList.remove(list.get(position));
							checkBox2.setChecked(false);
						}else{
							delList.add(list.get(position));
							checkBox2.setChecked(true);
						}
					}
				});
			 }else {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBox.setSelected(false);
				// Removing the listener and making the row non-clickable lets the ListView's item
				// click handler receive taps again after edit mode ends.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
			}
			
			holder.musicArtist.setText(list.get(position).getArtistName());
			holder.musicName.setText(list.get(position).getMusicName());
			return convertView;
		}
		 
		 
		/**
		 * Caches the child views of one row layout.
		 */
		class ViewHolder { 
			public TextView musicName;
			public TextView musicArtist;
			public TextView progressSize;
			public ProgressBar progressbar;
			public View size;
			public CheckBox checkBox;
			public ImageView playing;
			
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the page session to the Umeng analytics agent; the onResume call below must be
		// paired with this one.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate, so the shared activity list does not keep a
		// destroyed activity.
		CloseActivityUtils.activityList.remove(this);
		super.onDestroy();
	}
}
