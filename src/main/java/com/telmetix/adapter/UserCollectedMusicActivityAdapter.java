/*
 * Lists the user's collected MusicInfo tracks with title, artist and a cover image whose path is
 * derived from the item code. New rows are inflated once and their views cached in a ViewHolder
 * tag. Every getView call fixes the row height and then rebinds the row through init, which
 * reloads the shared holder field from the tag before use.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.StringUtil;

import java.util.List;

/**
 * 收藏歌曲Activity内容列表适配器
 *
 */
public class UserCollectedMusicActivityAdapter extends BaseAdapter {

	private Context activity;
	private ViewHolder holder;
	private List<MusicInfo> list;

	public UserCollectedMusicActivityAdapter(Context mContext, List<MusicInfo> list) {
		this.activity = mContext;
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_user_collect_music_item, null);
			holder = new ViewHolder();
			holder.artist = (TextView) convertView.findViewById(R.id.collect_music_item_aritist);
			holder.musicImg = (ImageView) convertView.findViewById(R.id.collect_music_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.collect_music_item_name);
			convertView.setTag(holder);
		}
		// Row height is set to the value dip2px returns for 60, even on recycled rows.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AndroidUtils.dip2px(activity, 60)));
		init(convertView, position);
		return convertView;
	}

	private void init(View view, int position) {
		holder = (ViewHolder) view.getTag();
		MusicInfo music = list.get(position);
		String title = music.getTitle();
		String cTitle = music.getCtitle();
		// Missing title parts become empty strings, so the name never shows "null".
		if (StringUtil.isNullString(title)) {
			title = "";
		}
		if (StringUtil.isNullString(cTitle)) {
			cTitle = "";
		}
		holder.name.setText(title + " " + cTitle);
		String artistName = music.getArtist();
		music.getWorkCtitle();
		if (StringUtil.isNullString(artistName)) {
			artistName = activity.getResources().getString(R.string.unknow);
		}
		holder.artist.setText(artistName);

		String itemCode = music.getItemCode();
		// The first character of itemCode names the folder, so itemCode must be non-null and
		// non-empty. For example, "A123" gives "A/A123.gif", which is then appended to
		// PLAYMUSICIMAGEBASE.
		String floder = itemCode.substring(0, 1);
		String path = new StringBuilder(floder).append("/").append(itemCode).append(".gif").toString();
		Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(holder.musicImg,
				URLConstant.PLAYMUSICIMAGEBASE + path, 2);
		// When loadImage returns null, the small default cover is shown instead.
		if (bitmap != null) {
			holder.musicImg.setImageBitmap(bitmap);
		} else {
			holder.musicImg.setImageResource(R.drawable.fmtype_default_cover_small);
		}
	}

	private class ViewHolder {
		TextView artist;
		ImageView musicImg;
		TextView name;

	}

	/**
	 * Replaces the list without redrawing; notifyDataSetChanged must follow.
	 */
	public void setData(List<MusicInfo> list) {
		this.list = list;
	}
}
