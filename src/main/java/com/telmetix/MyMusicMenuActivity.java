/*
 * Lists the user's collected song menus from static lists in TelmeTixApplication and plays or
 * deletes them. A tap outside edit mode chains three Volley requests: the menu's songs, a signed
 * play address for the first song, then starting PlayMusicService. Edit mode collects menu ids in
 * deleteIds; delete removes them from both static lists and sends one delete request per id.
 * collectedMusicMenuList and collectedMusicMenuIdList are kept in the same order, and the "normal"
 * SharedPreferences flags record which list is playing so openPlayer can reopen it. The menu list
 * is fetched only until a fetch succeeds in this process.
 */
package com.telmetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmetix.javabeans.PlaySing;
import com.telmetix.javabeans.SaveMusicMenu;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.AnimationUtils;
import com.telmetix.utils.CloseActivityUtils;
import com.telmetix.utils.CommondData;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌单界面：收藏的歌单，点击播放，编辑删除
 */
public class MyMusicMenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Each base url ends with a parameter awaiting its value; userId is appended, and the delete
	 * url then gets "&fmId=".
	 */
	private static final String MENU_STRING = "http://api.radio.example/api/user/userCollectFm?userId=";
	private static final String DELETE_STRING = "http://api.radio.example/api/collect/fm/delete?userId=";
	private static final String SONGS_STRING = "http://catalog.player.example/app/customizeSongList/musicLibrarySongList?pro_app_id=";
	private static final String PLAY_STRING = "http://api.music-service.example/api/music/play/address.json?code=";
	/**
	 * CODE, UID and Md5Key enter the vcode hash in playFirst, and CODE and UID are also sent as
	 * url parameters.
	 */
	private static final String CODE = "YOUR_API_CODE";
	private static final String UID = "1";
	private static final String Md5Key = "YOUR_MD5_KEY";

	private ImageView mBack, mExchange, mClose, mEdit, mDelect;
	private LinearLayout mAll;// 全选整个面板
	private CheckBox mCheckBox;// 全选按钮
	private TextView mTextView;// 全选提示文字
	private ListView mListView;
	private MusicMenuAdapter adapter;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	private TelmeTixApplication application;
	private RequestQueue queue;
	private String userId;
	private String snid;
	/**
	 * Ids are stored as strings so they match collectedMusicMenuIdList entries in indexOf and
	 * contains.
	 */
	private List<String> deleteIds = new ArrayList<String>();// 待删除的歌单id
	/**
	 * Decides whether a row tap toggles selection or plays, and whether row checkboxes show.
	 */
	private boolean isEdit = false;
	private boolean isSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_music_menu);
		// Added to CloseActivityUtils.activityList here and removed in onDestroy.
		CloseActivityUtils.activityList.add(this);
		application = TelmeTixApplication.getApplication();
		mBack = (ImageView) findViewById(R.id.imageview_mmm_back);
		mExchange = (ImageView) findViewById(R.id.imageview_mmm_exchange);
		mClose = (ImageView) findViewById(R.id.imageview_mmm_close);
		mEdit = (ImageView) findViewById(R.id.imageview_mmm_edit);
		mDelect = (ImageView) findViewById(R.id.imageview_mmm_delect);
		mAll = (LinearLayout) findViewById(R.id.linearlayout_mmm_all);
		mCheckBox = (CheckBox) findViewById(R.id.checkbox_mmm_all);
		mTextView = (TextView) findViewById(R.id.textview_mmm_all);
		mListView = (ListView) findViewById(R.id.listview_mmm_musicmenu);
		queue = Volley.newRequestQueue(this);
		mSp = getSharedPreferences("normal", MODE_PRIVATE);
		mEditor = mSp.edit();
		// Falls back to "none" when no launchId is saved, and that string is then sent as userId.
		userId = mSp.getString("launchId", "none");
		// The device id is sent as snid and is part of the play-address signature.
		snid = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		mBack.setOnClickListener(this);
		mExchange.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mDelect.setOnClickListener(this);
		mAll.setOnClickListener(this);
		adapter = new MusicMenuAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEdit) {
					// Rows map directly to list positions, since the adapter reads the same static
					// list.
					String menuId = String.valueOf(TelmeTixApplication.collectedMusicMenuList.get(position).getId());
					// Toggles membership, so a second tap on the same row unselects it.
					if (deleteIds.contains(menuId)) {
						deleteIds.remove(menuId);
					} else {
						deleteIds.add(menuId);
					}
					adapter.notifyDataSetChanged();
				} else {
					playMenu(position);
				}
			}
		});
		if (mSp.getBoolean("isNowPlaying", false)) {
			// Integer.MAX_VALUE as the repeat count keeps the icon spinning while playback is
			// marked active.
			AnimationUtils.rotationSelfCenter(mExchange, 2000, Integer.MAX_VALUE);
		}
		// The static flag is set only by a successful fetch, so a failed load is retried on the
		// next onCreate.
		if (!TelmeTixApplication.isGetMusicMenuSuccess) {
			initMenus();
		}
	}

	/** 取收藏的歌单，与 RightMusicLibraryAdapter 的做法相同 */
	private void initMenus() {
		StringRequest request = new StringRequest(Request.Method.GET, MENU_STRING + userId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<SaveMusicMenu> fromJson = new Gson().fromJson(response,
								new TypeToken<List<SaveMusicMenu>>() {
								}.getType());
						// Gson returns null for an empty response, which is treated as no menus.
						if (fromJson == null) {
							fromJson = new ArrayList<SaveMusicMenu>();
						}
						// Both lists are cleared and refilled in the same order so index i refers
						// to the same menu in each; delect relies on this.
						TelmeTixApplication.collectedMusicMenuIdList.clear();
						TelmeTixApplication.collectedMusicMenuList.clear();
						TelmeTixApplication.collectedMusicMenuList.addAll(fromJson);
						for (int i = 0; i < fromJson.size(); i++) {
							TelmeTixApplication.collectedMusicMenuIdList.add(String.valueOf(fromJson.get(i).getId()));
						}
						TelmeTixApplication.isGetMusicMenuSuccess = true;
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyMusicMenuActivity.this, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
		queue.add(request);
	}

	/** 取歌单的曲目，播放第一首 */
	private void playMenu(final int position) {
		// Starts the spin before the request, whatever the result.
		AnimationUtils.rotationSelfCenter(mExchange, 2000, Integer.MAX_VALUE);
		String url = SONGS_STRING + TelmeTixApplication.collectedMusicMenuList.get(position).getId();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<SaveSingleMusic> list = new Gson().fromJson(response,
								new TypeToken<ArrayList<SaveSingleMusic>>() {
								}.getType());
						// With no songs only a toast shows, and the playback flags stay as they
						// were.
						if (list == null || list.isEmpty()) {
							Toast.makeText(MyMusicMenuActivity.this, "暂无歌曲", Toast.LENGTH_SHORT).show();
							return;
						}
						application.setMenuList(list);
						// Records the menu position and track 0 as the current item.
						CommondData.musicMenu = position;
						CommondData.singleMenu = 0;
						// Only isMenu is true among the source flags; isRecommend must be written
						// false because openPlayer reads it with a default of true.
						mEditor.putBoolean("isNowPlaying", true);
						mEditor.putBoolean("isMenu", true);
						mEditor.putBoolean("isRecommend", false);
						mEditor.putBoolean("isSingle", false);
						mEditor.putBoolean("isDown", false);
						mEditor.putBoolean("isCustom", false);
						mEditor.commit();
						playFirst(list);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyMusicMenuActivity.this, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
		queue.add(request);
	}

	/** 签名请求第一首的播放地址，成功后启动播放服务 */
	private void playFirst(final List<SaveSingleMusic> list) {
		// Only the first track's address is requested.
		String l_code = list.get(0).getL_code();
		String itemcode = list.get(0).getItem_code();
		long time = System.currentTimeMillis();
		// vcode = MD5(lcode+uid+snid+code+key) + 时间戳
		String vcode = MySingleMusicActivity.getMD5(l_code + UID + snid + CODE + Md5Key + time) + time;
		// Values are concatenated into the url without URL encoding.
		String url = PLAY_STRING + CODE + "&vcode=" + vcode + "&lcode=" + l_code + "&itemcode=" + itemcode
				+ "&snid=" + snid + "&uid=" + UID;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						PlaySing sing = new Gson().fromJson(response, PlaySing.class);
						// Only a non-null play address starts the service; otherwise a toast
						// reports the load error.
						if (sing.getPlayAddress() != null) {
							Intent intent = new Intent(MyMusicMenuActivity.this, PlayMusicService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("state", 5);
							bundle.putString("playAddress", sing.getPlayAddress());
							// Index 0 matches the first track whose address was fetched.
							bundle.putInt("dex", 0);
							// playMenu's TypeToken asks Gson for an ArrayList, which is
							// Serializable, so the cast holds.
							bundle.putSerializable("MyMusicMenu", (Serializable) list);
							intent.putExtras(bundle);
							startService(intent);
						} else {
							Toast.makeText(MyMusicMenuActivity.this, "播放地址加载出错", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyMusicMenuActivity.this, "play is error", Toast.LENGTH_SHORT).show();
					}
				});
		queue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_mmm_back:
			finish();
			break;
		case R.id.imageview_mmm_exchange:
			openPlayer(this, mSp);
			break;
		case R.id.imageview_mmm_close:
			close();
			break;
		case R.id.imageview_mmm_edit:
			edit();
			break;
		case R.id.imageview_mmm_delect:
			// Nothing selected shows a prompt instead of deleting.
			if (deleteIds.isEmpty()) {
				Toast.makeText(this, "请选择需要删除的歌单", Toast.LENGTH_SHORT).show();
			} else {
				delect();
			}
			break;
		case R.id.linearlayout_mmm_all:
			// deleteIds is cleared first, so turning select-all off leaves nothing selected and
			// turning it on copies every id.
			isSelectAll = !isSelectAll;
			mCheckBox.setChecked(isSelectAll);
			deleteIds.clear();
			if (isSelectAll) {
				deleteIds.addAll(TelmeTixApplication.collectedMusicMenuIdList);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/** 按id删除选中的歌单，每个歌单向服务器发一次删除请求 */
	private void delect() {
		for (String id : deleteIds) {
			// Looked up by id rather than the row clicked, because positions shift after each
			// removal; with ids [a,b,c], removing a moves c from index 2 to 1.
			int position = TelmeTixApplication.collectedMusicMenuIdList.indexOf(id);
			// An id no longer in the list is skipped locally, but its delete request is still
			// sent.
			if (position >= 0) {
				TelmeTixApplication.collectedMusicMenuIdList.remove(position);
				TelmeTixApplication.collectedMusicMenuList.remove(position);
			}
			// One GET per id; a success response is ignored and only a failure shows a toast.
			queue.add(new StringRequest(Request.Method.GET, DELETE_STRING + userId + "&fmId=" + id,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(MyMusicMenuActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}));
		}
		// The local lists are already updated, and the flag and success toast follow at once,
		// without waiting for the queued requests.
		TelmeTixApplication.refreshMusicLibrary = true;
		Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
		close();
	}

	/** 打开正在播放的列表，与 MySingleMusicActivity 的判断顺序相同；MySuggestActivity 也用它 */
	static void openPlayer(Activity activity, SharedPreferences mSp) {
		// Flags are checked in order and the first true one wins; isRecommend defaults to true, so
		// with no saved flags the recommend list is sent.
		TelmeTixApplication application = TelmeTixApplication.getApplication();
		Intent in = new Intent(activity, MusicPlayer.class);
		Bundle bundle = new Bundle();
		if (mSp.getBoolean("isRecommend", true)) {
			in.putExtra("flag", "1");
			bundle.putSerializable("recommendMusicString", (Serializable) TelmeTixApplication.recommendList);
		} else if (mSp.getBoolean("isMenu", false)) {
			bundle.putSerializable("MyMusicMenuActivity", (Serializable) application.getMenuList());
		} else if (mSp.getBoolean("isSingle", false)) {
			bundle.putSerializable("MySingleMusicActivity", (Serializable) TelmeTixApplication.collectedMusicList);
		} else if (mSp.getBoolean("isDown", false)) {
			bundle.putString("MyDownLoadActivity", "right");
		} else if (mSp.getBoolean("isCustom", false)) {
			in.putExtra("flag", "3");
			bundle.putSerializable("MyCustom", (Serializable) application.getIdList());
		} else {
			// Reached only when all five flags are false; it passes the application's current
			// position and list with flag "2".
			in.putExtra("flag", "2");
			bundle.putInt("pos", application.getPosition());
			bundle.putSerializable("list", (Serializable) application.getList());
		}
		in.putExtras(bundle);
		activity.startActivity(in);
	}

	/** 退出编辑状态 */
	private void close() {
		// Resets selection state before notifying so rows redraw with hidden, unchecked boxes,
		// then swaps the edit toolbar for the normal one.
		isEdit = false;
		isSelectAll = false;
		deleteIds.clear();
		adapter.notifyDataSetChanged();
		mCheckBox.setChecked(false);
		mClose.setVisibility(View.GONE);
		mDelect.setVisibility(View.GONE);
		mCheckBox.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		mExchange.setVisibility(View.VISIBLE);
		mEdit.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);
	}

	/** 进入编辑状态，从没有选中开始 */
	private void edit() {
		// Clears any earlier selection so each edit session starts empty, then shows the edit
		// controls.
		isEdit = true;
		isSelectAll = false;
		deleteIds.clear();
		adapter.notifyDataSetChanged();
		mCheckBox.setChecked(false);
		mEdit.setVisibility(View.GONE);
		mExchange.setVisibility(View.GONE);
		mBack.setVisibility(View.GONE);
		mClose.setVisibility(View.VISIBLE);
		mDelect.setVisibility(View.VISIBLE);
		mCheckBox.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.VISIBLE);
	}

	/** 歌单适配器：编辑状态下勾选框显示该歌单是否待删除 */
	class MusicMenuAdapter extends BaseAdapter {

		/**
		 * The adapter holds no data of its own; it reads the static menu list on each call, so any
		 * change needs notifyDataSetChanged.
		 */
		private Context context;

		public MusicMenuAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return TelmeTixApplication.collectedMusicMenuList.size();
		}

		@Override
		public Object getItem(int position) {
			return TelmeTixApplication.collectedMusicMenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_musicmenu, null);
			}
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_musicmenu_checkbox);
			TextView name = (TextView) convertView.findViewById(R.id.textview_musicmenu_fm);
			SaveMusicMenu menu = TelmeTixApplication.collectedMusicMenuList.get(position);
			name.setText(menu.getCname());
			// INVISIBLE rather than GONE keeps the checkbox's space, so rows keep their layout
			// between modes.
			checkBox.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
			// Set on every bind because recycled rows keep their previous checked state.
			checkBox.setChecked(deleteIds.contains(String.valueOf(menu.getId())));
			return convertView;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onPause and onResume are called in pairs with the activity's lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so activityList no longer holds this finished activity.
		CloseActivityUtils.activityList.remove(this);
		super.onDestroy();
	}
}
