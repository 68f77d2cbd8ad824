/*
 * Lets the user pick up to five tracks from one music category's collected list and hands the
 * choice back to MadeMusicAlbumActivity. onCreate binds the views, reads the MusicTypeInfo extra
 * and requests the list asynchronously through KukeManager; the callback fills the adapter and
 * updates the bottom bar. Taps toggle a track in application.madeMusicAlbumSelectList, a list held
 * on the application object rather than in this activity, matching tracks by lcode and item code.
 * Cancel empties that list before leaving, while confirm needs at least one track; both return
 * with FLAG_ACTIVITY_CLEAR_TOP and a fromPrivateFm code of 1 or 2.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.R;
import com.telmetix.adapter.PrivateFmActivityAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.data.ResultInfo;

import java.util.List;

public class PrivateFMActivity extends BaseActivity {
	private ListView listView;
	private TextView count;
	private TextView confirm;
	private LinearLayout backLayout;
	private TextView title;
	private TextView cancel;
	private MusicTypeInfo typeInfo;

	private List<MusicInfo> musicInfoList;
	private PrivateFmActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_fm);
		init();
		// Needs init() to have bound the views first, since it sets the title and attaches the
		// adapter to listView.
		info();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter == null) {
			adapter = new PrivateFmActivityAdapter(this);
		}
		adapter.notifyDataSetChanged();
	}

	private void init() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		title = (TextView) findViewById(R.id.private_fm_title);
		cancel = (TextView) findViewById(R.id.private_fm_cancel);
		listView = (ListView) findViewById(R.id.private_fm_list);
		count = (TextView) findViewById(R.id.private_fm_count);
		confirm = (TextView) findViewById(R.id.private_fm_comfirm);
	}

	private void info() {
		adapter = new PrivateFmActivityAdapter(this);
		listView.setAdapter(adapter);
		Bundle bundle = getIntent().getExtras();
		// Without the extra, typeInfo stays null, the title is not set and no list is requested.
		if (bundle != null && bundle.containsKey("musictypeinfo")) {
			typeInfo = (MusicTypeInfo) bundle.get("musictypeinfo");
		}
		if (typeInfo != null) {
			title.setText(typeInfo.getName());
			getCollectedMusicList();
		}
	}

	private void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes musicInfoList, the same list handed to adapter.setData in the
				// load callback.
				MusicInfo music = musicInfoList.get(position);
				// checkAdded both tests and removes, so tapping a track that is already selected
				// deselects it.
				if (checkAdded(music)) {
					adapter.notifyDataSetChanged();
					refreshBottom();
				} else {
					// The limit counts the whole shared list, including tracks chosen elsewhere,
					// so with five already selected any new tap only shows the toast.
					if (application.madeMusicAlbumSelectList.size() < 5) {
						application.madeMusicAlbumSelectList.add(music);
						adapter.notifyDataSetChanged();
						refreshBottom();
					} else {
						Toast.makeText(PrivateFMActivity.this, "最多只能选择5首单曲", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PrivateFMActivity.this, MadeMusicAlbumActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("fromPrivateFm", 1);
				// Clears the shared selection before leaving, so the dropped choice does not carry
				// over to the next screen.
				application.madeMusicAlbumSelectList.clear();
				startActivity(intent);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check guards against the shared list never having been created on the
				// application object.
				if(application.madeMusicAlbumSelectList==null||application.madeMusicAlbumSelectList.size()==0){
					Toast.makeText(PrivateFMActivity.this, "请您至少选择一首单曲",Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(PrivateFMActivity.this, MadeMusicAlbumActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("fromPrivateFm", 2);
				startActivity(intent);
			}
		});

	}

	private void getCollectedMusicList() {
		String[] params = { typeInfo.getId() };
		KukeManager.getCollectedMusicList(PrivateFMActivity.this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				// On a null or failed result nothing changes: the list, the adapter and the bottom
				// bar keep their previous state.
				if (object != null && object.isSuccess()) {
					musicInfoList = (List<MusicInfo>) object.getObject();
					adapter.setData(musicInfoList);
					refreshBottom();
				}
			}
		});
	}

	private boolean checkAdded(MusicInfo music) {
		for (MusicInfo info : application.madeMusicAlbumSelectList) {
			// A match needs both lcode and item code to be equal. It removes the first match and
			// returns at once, which also stops the for-each loop from going on over a list it has
			// just changed.
			if (music.getLcode().equals(info.getLcode()) && music.getItemCode().equals(info.getItemCode())) {
				application.madeMusicAlbumSelectList.remove(info);
				return true;
			}
		}
		return false;
	}

	/**
	 * The count reflects the loaded list and the button the shared selection; for example, 12
	 * loaded tracks with 3 selected give "共12首乐单" and "完成(3)".
	 */
	public void refreshBottom() {
		if (musicInfoList == null || musicInfoList.isEmpty()) {
			count.setText("共0首乐单");
		} else {
			count.setText("共" + musicInfoList.size() + "首乐单");
		}
		confirm.setText("完成(" + application.madeMusicAlbumSelectList.size() + ")");
	}
}
