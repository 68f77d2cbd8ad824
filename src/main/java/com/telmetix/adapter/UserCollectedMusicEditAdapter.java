/*
 * Edit-mode form of the collected music list: each row shows title, artist, a cover image and a
 * check icon. The check state is read from the owning UserCollectedMusicActivity's selectedMap.
 * Rows are inflated once with their views cached in a ViewHolder tag and rebound by init on every
 * getView call. After binding, the row height is fixed at the value dip2px returns for 60.
 */
package com.telmetix.adapter;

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
import com.telmetix.activity.cat.UserCollectedMusicActivity;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.StringUtil;

import java.util.List;

/**
 * 收藏歌曲界面，点击编辑按钮所显示的列表适配器
 *
 */
public class UserCollectedMusicEditAdapter extends BaseAdapter {

	private UserCollectedMusicActivity activity;
	private ViewHolder holder;
	private List<MusicInfo> list;

	public UserCollectedMusicEditAdapter(UserCollectedMusicActivity mContext, List<MusicInfo> list) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_user_collect_music_edit, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.collect_music_item_edit_flag);
			holder.name = (TextView) convertView.findViewById(R.id.collect_music_item_edit_name);
			holder.artist = (TextView) convertView.findViewById(R.id.collect_music_item_edit_aritist);
			holder.musicImg = (ImageView) convertView.findViewById(R.id.collect_music_item_edit_img);

			convertView.setTag(holder);
		}
		init(convertView, position);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AndroidUtils.dip2px(activity, 60)));
		return convertView;
	}

	private void init(View view, int position) {
		// Reloads the holder from this row's tag, because the shared field may still point at the
		// holder of a row bound earlier.
		holder = (ViewHolder) view.getTag();
		MusicInfo music = list.get(position);
		String title = music.getTitle();
		String cTitle = music.getCtitle();
		if (StringUtil.isNullString(title)) {
			title = "";
		}
		if (StringUtil.isNullString(cTitle)) {
			cTitle = "";
		}
		holder.name.setText(title + " " + cTitle);
		String artistName = music.getArtist();
		if (StringUtil.isNullString(artistName)) {
			artistName = activity.getResources().getString(R.string.unknow);
		}
		holder.artist.setText(artistName);
		// Selection is keyed by row position, not by track, so after the list changes each index
		// keeps its flag for whatever track now sits there. An absent or false entry means
		// unselected.
		if (activity.selectedMap.get(position) != null && activity.selectedMap.get(position)) {
			holder.checkBox.setBackgroundResource(R.drawable.edit_pic_choose);
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.edit_pic_unchoose);
		}
		String itemCode = music.getItemCode();
		// The folder is the item code's first character, so "B77" maps to "B/B77.gif"; a null or
		// empty code throws here.
		String floder = itemCode.substring(0, 1);
		String path = new StringBuilder(floder).append("/").append(itemCode).append(".gif").toString();
		Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(holder.musicImg,
				URLConstant.PLAYMUSICIMAGEBASE + path, 2);
		if (bitmap != null) {
			holder.musicImg.setImageBitmap(bitmap);
		} else {
			// Shown when loadImage returns null.
			holder.musicImg.setImageResource(R.drawable.fmtype_default_cover);
		}
	}

	private class ViewHolder {
		ImageView checkBox;
		TextView name;
		TextView artist;
		ImageView musicImg;

	}

	/**
	 * This swaps only the list reference; the activity must call notifyDataSetChanged for the rows
	 * to show the new list.
	 */
	public void setData(List<MusicInfo> list) {
		this.list = list;
	}

}
