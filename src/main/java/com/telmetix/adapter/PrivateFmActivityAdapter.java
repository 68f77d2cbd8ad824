/*
 * Shows a numbered list of MusicInfo tracks, each with title, artist, work name, and a check mark
 * when the track appears in the application's madeMusicAlbumSelectList. The list is null until
 * setData is called, and setData also triggers a redraw. Binding goes through the shared holder
 * field: init loads it from the row's tag and info fills it.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.StringUtil;

import java.util.List;

public class PrivateFmActivityAdapter extends BaseAdapter {

	private Context context;
	private ViewHolder holder;
	private List<MusicInfo> list;

	public PrivateFmActivityAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	/**
	 * Items are not exposed here: getItem always returns null, and getItemId always returns 0.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_private_fm_item, null);
			holder = new ViewHolder();
			holder.check = (ImageView) convertView.findViewById(R.id.music_item_checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.download_music_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.download_music_item_count);
			holder.desc = (TextView) convertView.findViewById(R.id.download_music_item_des);
			convertView.setTag(holder);
		}
		
		init(convertView);
		info(position);
		return convertView;
	}

	private void init(View view) {
		holder = (ViewHolder) view.getTag();
	}

	private void info(int position) {
		MusicInfo music = list.get(position);
		// Rows are numbered from 1, so position 0 shows "1".
		holder.count.setText((position + 1) + "");
		String cName = music.getTitle();
		String ctitle = music.getCtitle();
		if(StringUtil.isNullString(cName)){
			cName = "";
		}
		if(StringUtil.isNullString(ctitle)){
			ctitle = "";
		}
		holder.name.setText(cName+" "+ctitle);
		String artist = music.getArtist();
		String workName = music.getWorkCtitle();
		if(StringUtil.isNullString(artist)){
			artist = context.getResources().getString(R.string.unknow);
		}
		if(StringUtil.isNullString(workName)){
			workName = context.getResources().getString(R.string.unknow);
		}
		// The text is the artist label, the artist, a space, the work label, then the work name,
		// with any missing value replaced by the unknown string.
		String str = context.getResources().getString(R.string.artist) + artist
				+" "+ context.getResources().getString(R.string.workname)+workName;
		holder.desc.setText(str);
		List<MusicInfo> selectMusicInfos = TelmeTixApplication.getInstance().madeMusicAlbumSelectList;
		// Reset to unchecked first, because a recycled row may still show an earlier track's
		// check.
		holder.check.setBackgroundResource(R.drawable.dialog_uncheck);
		for(MusicInfo info : selectMusicInfos){
			// A track counts as selected only when both lcode and itemCode match an entry; equals
			// is called on the selected entry's codes, so those must be non-null.
			if(info.getLcode().equals(music.getLcode()) && info.getItemCode().equals(music.getItemCode())){
				holder.check.setBackgroundResource(R.drawable.dialog_checked);
			}
		}
	}

	public void setData(List<MusicInfo> list) {
		this.list = list;
		// Redraws the list right away, so callers need no separate notifyDataSetChanged call.
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView check;
		TextView name;
		TextView count;
		TextView desc;
	}

}
