/*
 * Lists MusicInfo tracks in a popup, each row showing title, subtitle, artist and a check icon.
 * The check state comes from the application-wide selectedMusicMap, keyed by the track's lcode.
 * Rows are inflated once with their views cached in a ViewHolder tag, and init rebinds them on
 * every getView call. Row height is fixed at the value dip2px returns for 50.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.cat.PopFragment;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.StringUtil;

import java.util.List;

public class PopMusicAdapter extends BaseAdapter {

	private PopFragment activity;
	private List<MusicInfo> list;

	private TelmeTixApplication application;
	private ViewHolder holder;

	public PopMusicAdapter(PopFragment mContext, List<MusicInfo> list) {
		this.activity = mContext;
		// The fragment's getApplication result is cast, so it must be a TelmeTixApplication.
		application = (TelmeTixApplication) mContext.getApplication();
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.pop_music_item, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.pop_music_flag);
			holder.name = (TextView) convertView.findViewById(R.id.pop_music_name);
			holder.artist = (TextView) convertView.findViewById(R.id.pop_music_aritist);

			convertView.setTag(holder);
		}
		init(convertView, position);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AndroidUtils.dip2px(activity, 50)));
		return convertView;
	}

	private void init(View view, int position) {
		holder = (ViewHolder) view.getTag();
		// Positions past the end of the list leave the row showing whatever it last held.
		if (position < list.size()) {
			MusicInfo music = list.get(position);
			String title = music.getTitle();
			String cTitle = music.getCtitle();
			// A missing title or subtitle becomes an empty string, so the name reads, for example,
			// "Title " rather than containing "null".
			if (StringUtil.isNullString(title)) {
				title = "";
			}
			if (StringUtil.isNullString(cTitle)) {
				cTitle = "";
			}
			holder.name.setText(title + " " + cTitle);
			String artistName = music.getArtist();
			// A missing artist falls back to the localized unknown string.
			if (StringUtil.isNullString(artistName)) {
				artistName = activity.getResources().getString(R.string.unknow);
			}
			holder.artist.setText(artistName);
			// An absent entry and a false entry both mean unchecked; the null check keeps an
			// absent Boolean from being unboxed.
			if (application.selectedMusicMap.get(music.getLcode()) != null
					&& application.selectedMusicMap.get(music.getLcode())) {
				holder.checkBox.setImageResource(R.drawable.checkbox_checked);
			} else {
				holder.checkBox.setImageResource(R.drawable.checkbox_normal);
			}
		}
	}

	private class ViewHolder {
		ImageView checkBox;
		TextView name;
		TextView artist;
	}

	/**
	 * This only replaces the list reference; call notifyDataSetChanged afterwards.
	 */
	public void setData(List<MusicInfo> list) {
		this.list = list;
	}
}
