/*
 * The hub's "fm" tab loads the FM category list, then requests the stations of every category.
 * Each response fills that category's item list and rebuilds application.internetFMList from all
 * categories. The gallery shows only the category at fmTypeClickPosition. Tapping a station
 * fetches its tracks, stores them and the start position in the application, starts playback
 * through playHelper, and switches to the player tab. fmTypeList is shared by reference with
 * application.fmTypeList.
 */
package com.telmetix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.adapter.FMInfoListAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.KKFMImageGalleryFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub's "fm" tab: the FM categories on the left, the stations of the chosen category in the
 * gallery; a tapped station plays its tracks and the player tab is shown.
 */
public class FMActivity extends BaseActivity {

	/** Row of the chosen category; FMInfoListAdapter marks it. */
	public int fmTypeClickPosition = 0;

	/**
	 * Replaced wholesale when categories load; typeAdapter receives the new list through setData.
	 */
	private List<FMTypeInfo> fmTypeList = new ArrayList<FMTypeInfo>();
	/**
	 * Points at the list from the chosen category's latest response; the gallery adapter reads it
	 * directly.
	 */
	private List<FMInfo> fmList = new ArrayList<FMInfo>();
	private FMInfoListAdapter typeAdapter;
	private FMGalleryAdapter fmAdapter;
	private KKFMImageGalleryFlow gallery;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fm);
		ListView typeListView = (ListView) findViewById(R.id.fm_type_listview);
		gallery = (KKFMImageGalleryFlow) findViewById(R.id.fm_gallery);
		emptyText = (TextView) findViewById(R.id.fm_list_empty_text);
		gallery.setContext(this);
		typeAdapter = new FMInfoListAdapter(this, fmTypeList);
		typeListView.setAdapter(typeAdapter);
		fmAdapter = new FMGalleryAdapter(this);
		gallery.setAdapter(fmAdapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before notifying so the adapter marks the new row; the chosen category's
				// stations are fetched again even if already loaded.
				fmTypeClickPosition = position;
				typeAdapter.notifyDataSetChanged();
				getFmList(fmTypeList.get(position));
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playFm(fmList.get(position));
			}
		});
		getFmTypeList();
	}

	private void getFmTypeList() {
		KukeManager.getFmTypeList(this, null, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess() && object.getObject() != null) {
					// The same list object goes to the application, so both see later changes to
					// each category's items.
					fmTypeList = (List<FMTypeInfo>) object.getObject();
					application.fmTypeList = fmTypeList;
					// Reset to the first row, so the first category's response is the one that
					// fills the gallery.
					fmTypeClickPosition = 0;
					typeAdapter.setData(fmTypeList);
					typeAdapter.notifyDataSetChanged();
					// Every type's FMs are loaded for the left panel; the gallery shows the chosen one.
					for (FMTypeInfo type : fmTypeList) {
						getFmList(type);
					}
				} else {
					DialogUtils.info(FMActivity.this,
							getResources().getString(R.string.internet_error), null);
				}
			}
		});
	}

	private void getFmList(final FMTypeInfo typeInfo) {
		KukeManager.getFmList(this, new String[] { typeInfo.getId() },
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// A failed or empty response leaves an empty list, which clears the
						// category and shows the empty text if it is chosen.
						List<FMInfo> list = new ArrayList<FMInfo>();
						if (object != null && object.isSuccess() && object.getObject() != null) {
							list = (List<FMInfo>) object.getObject();
						}
						// Filled in place so the category object keeps its own list.
						typeInfo.getItemList().clear();
						typeInfo.getItemList().addAll(list);
						// Rebuilt after every response from all categories, so it holds the
						// stations loaded so far; categories of 3 and 2 stations give 5 once both
						// have loaded.
						application.internetFMList = new ArrayList<FMInfo>();
						for (FMTypeInfo type : fmTypeList) {
							application.internetFMList.addAll(type.getItemList());
						}
						// Compared by identity with the chosen category, so a response for another
						// category updates only the lists, not the gallery.
						if (typeInfo != fmTypeList.get(fmTypeClickPosition)) {
							return;
						}
						fmList = list;
						fmAdapter.notifyDataSetChanged();
						emptyText.setVisibility(fmList.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
	}

	private void playFm(final FMInfo fmInfo) {
		KukeManager.getMusicList(this, new String[] { fmInfo.getId() },
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// A failed request shows a dialog; a successful one with no tracks shows a
						// toast below, and neither changes playback.
						if (object == null || !object.isSuccess()) {
							DialogUtils.info(FMActivity.this,
									getResources().getString(R.string.internet_error), null);
							return;
						}
						List<MusicInfo> musicList = (List<MusicInfo>) object.getObject();
						if (musicList == null || musicList.isEmpty()) {
							Toast.makeText(FMActivity.this, getResources().getString(R.string.no_music),
									Toast.LENGTH_SHORT).show();
							return;
						}
						application.musicList = musicList;
						application.currentFmInfo = fmInfo;
						// When getPlayStyle is true the start is a random position computed from
						// the track count and the previous position; otherwise playback starts at
						// track 0.
						if (CommonUtils.getPlayStyle()) {
							application.currentPlayMusicPosition = CommonUtils.getRandomPosition(
									musicList.size(), application.currentPlayMusicPosition);
						} else {
							application.currentPlayMusicPosition = 0;
						}
						// playHelper receives the same position stored in the application, so both
						// agree on the current track.
						TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(),
								fmInfo, musicList, application.currentPlayMusicPosition);
						// Without a tab host the current screen stays, but playback has already
						// started.
						if (application.tabHost != null) {
							application.tabHost.setCurrentTabByTag("player");
						}
					}
				});
	}

	/** Cover and name of each station of the chosen category. */
	private class FMGalleryAdapter extends BaseAdapter {
		/**
		 * Reads fmList on each call, so replacing fmList and notifying is enough to change what
		 * the gallery shows.
		 */
		private Context context;

		FMGalleryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return fmList.size();
		}

		@Override
		public Object getItem(int position) {
			return fmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fm_gallery_item, null);
			}
			FMInfo fmInfo = fmList.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.fm_gallery_item_img);
			((TextView) convertView.findViewById(R.id.fm_gallery_item_name)).setText(fmInfo.getcName());
			// A station without a large image, or a null result from loadImage, shows the default
			// cover.
			Bitmap bitmap = TextUtils.isEmpty(fmInfo.getImg_max()) ? null
					: imageLoader.loadImage(img, fmInfo.getImg_max(), 1);
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			} else {
				img.setImageResource(R.drawable.fm_default_cover);
			}
			return convertView;
		}
	}
}
