/*
 * Shows a list of FMInfo names as rows and highlights at most one selected row. The selection is
 * held as a single position, where -1 means none. A row click records that position, which redraws
 * the list, and then tells the MadeMusicAlbumActivity which row was picked. The activity can also
 * set or read the selection directly.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.activity.MadeMusicAlbumActivity;
import com.telmetix.data.FMInfo;

import java.util.List;

/**
 * 编辑音乐专辑主界面推荐列表适配器
 * 
 */
public class MadeMusicAlbumRecommendListAdapter extends BaseAdapter {

	private Context context;
	private ViewHolder holder;
	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted until one is
	 * set.
	 */
	private int selectPosition = -1;
	private List<FMInfo> data;

	public MadeMusicAlbumRecommendListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, 
			View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_music_album_recommend_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.made_music_album_recommend_item_text);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.made_music_album_recommend_item_layout);
			convertView.setTag(holder);
		}
		init(convertView);
		info(position);
		addListener(convertView, position);
		return convertView;
	}

	private void init(View view) {
		holder = (ViewHolder) view.getTag();
	}

	private void info(int position) {
		FMInfo fmInfo = data.get(position);
		holder.text.setText(fmInfo.getcName());
		// Rows other than the selected one get a transparent background, which clears any
		// highlight left on a recycled view.
		if (selectPosition == position) {
			holder.layout.setBackgroundResource(R.drawable.made_music_album_recommend_item_bg_sel);
		} else {
			holder.layout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private void addListener(View view, final int position) {
		// The whole row is clickable, and the listener is replaced on each bind so it carries the
		// current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is updated before the activity callback, so getSelectPosition
				// already returns the clicked position while onRecommendListClick runs.
				setSelectPosition(position);
				((MadeMusicAlbumActivity)context).onRecommendListClick(position);
			}
		});
	}
	
	/**
	 * Any int is accepted, and passing -1 clears the highlight; the list redraws at once.
	 */
	public void setSelectPosition(int p) {
		this.selectPosition = p;
		this.notifyDataSetChanged();
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setData(List<FMInfo> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView text;
		LinearLayout layout;
	}

}
