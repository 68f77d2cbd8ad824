/*
 * Shows the user's MusicAlbum list as rows with a cover, a name, a share action and, when type is
 * not 0, a collect action that cancels a collection. An edit mode dims the rows and shows a delete
 * toggle; the checked rows live in the activity's deleteMap, keyed by position. Clicks call back
 * into MusicAlbumActivity, and in edit mode the collect, share and open actions do nothing.
 * setData and setEdit only change fields, so the caller must refresh the list afterwards.
 */
package com.telmetix.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.MusicAlbumActivity;
import com.telmetix.data.MusicAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的专辑适配器
 * 
 */
public class MusicAlbumActivityAdapter extends BaseAdapter {

	private MusicAlbumActivity context;

	private List<MusicAlbum> list = new ArrayList<MusicAlbum>();

	private ViewHolder holder;

	/**
	 * A value of 0 hides the collect action; any other value shows it.
	 */
	private int type = 0;

	/**
	 * When true, rows are dimmed and show the delete toggle, and the ordinary row actions do
	 * nothing.
	 */
	private boolean isEdit = false;

	public MusicAlbumActivityAdapter(MusicAlbumActivity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, 
			View convertView, 
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.acitivity_music_album_item, null);
			holder = new ViewHolder();
			holder.view = convertView.findViewById(R.id.music_album_item_view);
			holder.delete = (ImageView) convertView.findViewById(R.id.music_album_item_delete);
			holder.img = (ImageView) convertView.findViewById(R.id.music_album_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.music_album_item_name);
			holder.collectLayout = (LinearLayout) convertView.findViewById(R.id.music_album_item_collect_layout);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.music_album_item_share_layout);
			convertView.setTag(holder);
		}
		info(convertView, position);
		return convertView;
	}

	/**
	 * Suppresses the lint API-level check raised by View.setAlpha.
	 */
	@SuppressLint("NewApi")
	private void info(View view, final int position) {
		holder = (ViewHolder) view.getTag();
		final MusicAlbum musicAlbum = list.get(position);
		if (type == 0) {
			holder.collectLayout.setVisibility(View.GONE);
		} else {
			holder.collectLayout.setVisibility(View.VISIBLE);
			holder.collectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isEdit) {
						context.cancelCollectMusicAlbum(list.get(position).getId());
					}
				}
			});
		}
		holder.name.setText(musicAlbum.getName());
		// The cover comes from the application's image loader; a null result shows the default
		// album background instead.
		Bitmap bitmap = TelmeTixApplication
				.getInstance().imageLoader
				.loadImage(holder.img, musicAlbum.getCoverImg(), 1);
		if (bitmap != null) {
			holder.img.setImageBitmap(bitmap);
		} else {
			holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.musicalbum_default_bg));
		}
		// This is the activity's own deleteMap object, so toggles made here are visible to the
		// activity.
		final Map<Integer, MusicAlbum> map = context.deleteMap;
		if (isEdit) {
			// Edit mode shows the row at 30% opacity, and normal mode resets it to full, because
			// views are recycled between the two modes.
			holder.view.setAlpha(0.3f);
			holder.delete.setVisibility(View.VISIBLE);
			if (map.containsKey(position)) {
				holder.delete.setBackgroundResource(R.drawable.dialog_checked);
			} else {
				holder.delete.setBackgroundResource(R.drawable.dialog_uncheck);
			}
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the album in the delete map, lets the activity update its bottom
					// bar, then redraws so the check icon matches.
					if (map.containsKey(position)) {
						map.remove(position);
					} else {
						map.put(position,
								musicAlbum);
					}
					context.refreshBottom();
					notifyDataSetChanged();
				}
			});
		} else {
			holder.view.setAlpha(1);
			holder.delete.setVisibility(View.GONE);
		}
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEdit) {
					// Clears the activity's shared bitmap before the share dialog opens for this
					// album.
					context.sharedBitmap = null;
					context.showSharePlayingFMDialog(list.get(position));
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEdit) {
					BitmapDrawable drawable = (BitmapDrawable) holder.img
							.getDrawable();
					// Before the details open, the cover bitmap and its URL are stored on the
					// application instance; then the activity loads the album detail.
					TelmeTixApplication.getInstance().currentMusicAlbumBitmap = 
							TelmeTixApplication.getInstance().imageLoader
							.loadImage(holder.img, musicAlbum.getCoverImg(), 1);
					TelmeTixApplication.getInstance().currentMusicAlbumBitmapUrl = list.get(position).getCoverImg();
					context.getMusicAlbumDetail(list.get(position));
				}
			}
		});
	}

	/**
	 * Replaces the list reference and the mode without notifying the list.
	 */
	public void setData(List<MusicAlbum> list, int type) {
		this.list = list;
		this.type = type;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	private class ViewHolder {
		View view;
		ImageView img;
		TextView name;
		ImageView delete;
		LinearLayout collectLayout;
		LinearLayout shareLayout;
	}
}
