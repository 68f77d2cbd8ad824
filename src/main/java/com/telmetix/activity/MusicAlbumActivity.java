/*
 * Lists the user's music albums under two tabs, with the field type choosing which list
 * KukeManager loads and whether the ticked rows are deleted or uncollected. showTab and setEdit
 * change that state, and every change clears deleteMap, because its keys are positions in the list
 * currently shown. Each request returns through a callback on this screen; a list that arrives
 * after the user has switched tabs is thrown away. handleIntent runs when the screen is created
 * and again for each new intent. It either collects an album from the WAP extras or shows the made
 * tab, and may then open the share dialog.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.adapter.MusicAlbumActivityAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的音乐明信片：the user's made albums (tab 0) and collected albums (tab 1). A row plays the
 * album's tracks; edit mode deletes (made) or cancels the collection of (collected) the ticked
 * albums. Extras: "album" (MusicAlbum) with "type" 2 opens the share dialog for a new album;
 * "id" with "fromWapCollect" true collects that album first and shows the collected tab.
 */
public class MusicAlbumActivity extends BaseActivity {

	/** Ticked rows in edit mode, keyed by list position. */
	public Map<Integer, MusicAlbum> deleteMap = new HashMap<Integer, MusicAlbum>();
	/** Cover of the album being shared; the adapter clears it before a new share. */
	public Bitmap sharedBitmap;

	private MusicAlbumActivityAdapter adapter;
	private List<MusicAlbum> albumList = new ArrayList<MusicAlbum>();
	/**
	 * 0 is the made tab and 1 the collected tab; this value picks the list to load, delete or
	 * cancel-collect, and the label of the bottom button.
	 */
	private int type = 0;
	private boolean isEdit = false;
	private TextView madeTab, collectedTab, editText, emptyText, deleteText;
	private LinearLayout bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album);
		madeTab = (TextView) findViewById(R.id.music_album_made_tab);
		collectedTab = (TextView) findViewById(R.id.music_album_collected_tab);
		editText = (TextView) findViewById(R.id.music_album_edit);
		emptyText = (TextView) findViewById(R.id.music_album_empty_text);
		deleteText = (TextView) findViewById(R.id.music_album_delete_text);
		bottomLayout = (LinearLayout) findViewById(R.id.music_album_bottom_layout);
		ListView listView = (ListView) findViewById(R.id.music_album_listview);
		adapter = new MusicAlbumActivityAdapter(this);
		listView.setAdapter(adapter);
		findViewById(R.id.back_layout).setOnClickListener(listener);
		madeTab.setOnClickListener(listener);
		collectedTab.setOnClickListener(listener);
		editText.setOnClickListener(listener);
		deleteText.setOnClickListener(listener);
		// Runs last because showTab and the share dialog need the views and the adapter found
		// above.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it rather than the one that
		// started the screen.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// The WAP collect path loads no list here; the collect callback shows tab 1 when the
		// server answers, whatever the answer is.
		if (bundle != null && bundle.getBoolean("fromWapCollect") && bundle.containsKey("id")) {
			collectMusicAlbum(bundle.getString("id"));
			return;
		}
		// Every other intent shows the made tab first. With type 2 and an album, the share dialog
		// then opens over that tab.
		showTab(0);
		if (bundle != null && bundle.getInt("type") == 2 && bundle.getSerializable("album") != null) {
			showSharePlayingFMDialog((MusicAlbum) bundle.getSerializable("album"));
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.music_album_made_tab:
				showTab(0);
				break;
			case R.id.music_album_collected_tab:
				showTab(1);
				break;
			case R.id.music_album_edit:
				// Entering or leaving edit mode both go through setEdit, so the ticks are cleared
				// either way.
				setEdit(!isEdit);
				break;
			case R.id.music_album_delete_text:
				deleteSelected();
				break;
			default:
				break;
			}
		}
	};

	private void showTab(int type) {
		this.type = type;
		madeTab.setSelected(type == 0);
		collectedTab.setSelected(type == 1);
		// Leaves edit mode so that ticks made in one list are not carried into the other.
		setEdit(false);
		loadList();
	}

	private void setEdit(boolean edit) {
		isEdit = edit;
		// Ticks are keyed by list position, so they are dropped on each change of mode.
		deleteMap.clear();
		adapter.setEdit(edit);
		editText.setText(edit ? R.string.cancel : R.string.edit);
		bottomLayout.setVisibility(edit ? View.VISIBLE : View.GONE);
		// Resets the count on the button to zero, since the map was just cleared.
		refreshBottom();
		adapter.notifyDataSetChanged();
	}

	/** Shows how many albums are ticked on the delete button. */
	public void refreshBottom() {
		// Example: on tab 1 with three rows ticked, the button reads the cancel_collect text
		// followed by "(3)".
		int textId = type == 0 ? R.string.delete : R.string.cancel_collect;
		deleteText.setText(getString(textId) + "(" + deleteMap.size() + ")");
	}

	private void loadList() {
		// Records the tab this request is for, so the callback can tell whether its answer is
		// stale.
		final int loadType = type;
		KukeLoaderManager.MyAsyncLoaderCallBack callBack = new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				// The user switched tabs before this answer came back; the load started by that
				// switch fills the view instead.
				if (loadType != type) {
					return;
				}
				if (object != null && object.isSuccess()) {
					// The result object is expected to hold a List<MusicAlbum>; a null result
					// becomes an empty list.
					albumList = (List<MusicAlbum>) object.getObject();
					if (albumList == null) {
						albumList = new ArrayList<MusicAlbum>();
					}
				} else {
					// On a failed or missing result, the list is emptied and an error dialog is
					// shown.
					albumList = new ArrayList<MusicAlbum>();
					DialogUtils.oneButtonDialog(MusicAlbumActivity.this,
							getResources().getString(R.string.internet_error), null);
				}
				// Positions refer to the new list now, so old ticks no longer apply.
				deleteMap.clear();
				adapter.setData(albumList, type);
				adapter.notifyDataSetChanged();
				emptyText.setVisibility(albumList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
		if (type == 0) {
			KukeManager.getUserMadeMusicAlbumList(this, callBack);
		} else {
			KukeManager.getUserCollectionMusicAlbumList(this, callBack);
		}
	}

	private void collectMusicAlbum(String id) {
		KukeManager.collectMusicAlbum(this, new String[] { id },
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// Stays collect_fail for a null result. Success switches it to
						// collect_success, and the error message "21" switches it to
						// collect_collected.
						int msg = R.string.collect_fail;
						if (object != null && object.isSuccess()) {
							msg = R.string.collect_success;
						} else if (object != null && "21".equals(object.getErrorMessage())) {
							msg = R.string.collect_collected;
						}
						Toast.makeText(MusicAlbumActivity.this, getResources().getString(msg),
								Toast.LENGTH_SHORT).show();
						// Shows and reloads the collected tab after every outcome, including a
						// failure.
						showTab(1);
					}
				});
	}

	private void deleteSelected() {
		// No request is sent when nothing is ticked.
		if (deleteMap.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.please_choose_delete_item),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The ids are joined with commas, e.g. albums "a" and "b" give "a,b"; the order follows
		// HashMap iteration, not list order.
		String ids = "";
		for (MusicAlbum album : deleteMap.values()) {
			ids += (ids.length() == 0 ? "" : ",") + album.getId();
		}
		if (type == 0) {
			// The whole joined string is passed as the single element of the array.
			KukeManager.deleteMusicAlbum(this, new String[] { ids }, new ChangedCallBack(R.string.delete_success));
		} else {
			cancelCollectMusicAlbum(ids);
		}
	}

	/** Cancels the collection of the albums with these ids (joined by ","). */
	public void cancelCollectMusicAlbum(String ids) {
		KukeManager.cancelCollectMusicAlbum(this, new String[] { ids },
				new ChangedCallBack(R.string.cancel_collect_success));
	}

	/** After a delete or cancel: toast, leave edit mode and reload the list. */
	private class ChangedCallBack implements KukeLoaderManager.MyAsyncLoaderCallBack {
		private int successText;

		ChangedCallBack(int successText) {
			this.successText = successText;
		}

		@Override
		public void refereshView(ResultInfo object) {
			if (object != null && object.isSuccess()) {
				Toast.makeText(MusicAlbumActivity.this, getResources().getString(successText),
						Toast.LENGTH_SHORT).show();
				// Leaves edit mode before reloading; loadList clears deleteMap again when the new
				// list arrives.
				setEdit(false);
				loadList();
			} else {
				// On failure, edit mode and the ticks are kept, so the user can try again.
				DialogUtils.oneButtonDialog(MusicAlbumActivity.this,
						getResources().getString(R.string.internet_error), null);
			}
		}
	}

	/** Plays the album's tracks and shows the player tab. */
	public void getMusicAlbumDetail(MusicAlbum musicAlbum) {
		KukeManager.getMusicAlbumDetail(this, new String[] { musicAlbum.getId() },
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						if (object != null && object.isSuccess()) {
							List<MusicInfo> musicList = (List<MusicInfo>) object.getObject();
							// An album without tracks gives a toast and keeps the screen open.
							if (musicList == null || musicList.isEmpty()) {
								Toast.makeText(MusicAlbumActivity.this, getResources().getString(R.string.no_music),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The application's list and position are set before playFm; the
							// player screen reads musicList at currentPlayMusicPosition.
							application.musicList = musicList;
							application.currentPlayMusicPosition = 0;
							TelmeTixApplication.getInstance().playHelper.playFm(
									TelmeTixApplication.getInstance(), null, musicList, 0);
							// With no tab host, the screen only closes and no tab is selected.
							if (application.tabHost != null) {
								application.tabHost.setCurrentTabByTag("player");
							}
							finish();
						} else {
							DialogUtils.oneButtonDialog(MusicAlbumActivity.this,
									getResources().getString(R.string.internet_error), null);
						}
					}
				});
	}

	/** Share dialog for an album; a chosen platform opens the share screen. */
	public void showSharePlayingFMDialog(final MusicAlbum album) {
		DialogUtils.showShareDialog(this, new DialogUtils.DialogShareOnClickListener() {
			@Override
			public void OnDialogButtonClick(int id) {
				// The dialog's id indexes this array: 0 QQ, 1 WeChat, 2 Moments, 3 Sina, so id
				// must lie between 0 and 3. Example: id 1 gives the share_to text followed by the
				// weixin text.
				int[] names = { R.string.qq, R.string.weixin, R.string.weixin_moment, R.string.sina };
				Intent intent = new Intent(MusicAlbumActivity.this, ShareActivity.class);
				intent.putExtra("shareType", id);
				intent.putExtra("album", album);
				intent.putExtra("title", getResources().getString(R.string.share_to)
						+ getResources().getString(names[id]));
				startActivity(intent);
			}
		});
	}
}
