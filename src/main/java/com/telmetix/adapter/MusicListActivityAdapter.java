/*
 * Shows MusicTypeInfo entries as rows with an icon, a name and a track count. Tapping a row's
 * option icon opens the MyMusicListActivity detail dialog for that row. Rows are inflated once and
 * reused through a holder kept in the view's tag, which info reads back before filling the row.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.activity.MyMusicListActivity;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.util.StringUtil;

import java.util.List;

/**
 * 音乐列表页列表适配器
 * 
 */
public class MusicListActivityAdapter extends BaseAdapter {

	private ViewHolder holder;

	private MyMusicListActivity activity;

	private List<MusicTypeInfo> list;

	public MusicListActivityAdapter(MyMusicListActivity activity,
			List<MusicTypeInfo> list) {
		this.activity = activity;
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
	public View getView(final int position, 
			View convertView, 
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_music_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.music_list_item_img);
			holder.option = (ImageView) convertView.findViewById(R.id.music_list_item_option);
			holder.name = (TextView) convertView.findViewById(R.id.music_list_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.music_list_item_count);
			convertView.setTag(holder);
		}
		info(convertView, position);
		return convertView;
	}

	private void info(View view, final int position) {
		// The holder field is reloaded from this view's tag, because it may still point at the row
		// bound last.
		holder = (ViewHolder) view.getTag();
		MusicTypeInfo info = list.get(position);
		if (info.getId().equals("1")) {
			holder.img.setBackgroundResource(R.drawable.player_myfavor_musiclist);
		} else {
			holder.img.setBackgroundResource(R.drawable.player_myfavor_musiclist);
		}
		holder.name.setText(info.getName());
		String trackNum = info.getTrackNum();
		// A track count that StringUtil.isNullString flags shows as 0, so the row reads "共0首"; a
		// count of "12" reads "共12首".
		if (StringUtil.isNullString(trackNum))
			trackNum = "0";
		holder.count.setText("共" + trackNum + "首");
		// Reattached on each bind so the dialog opens for this row's current position.
		holder.option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showDetailDialog(position);
			}
		});
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the change to
	 * appear.
	 */
	public void setData(List<MusicTypeInfo> list) {
		this.list = list;
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
		TextView count;
		ImageView option;
	}

}
