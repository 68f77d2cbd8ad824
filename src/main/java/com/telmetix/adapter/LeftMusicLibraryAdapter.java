/*
 * Adapts a list of LeftInfo.ChildrenEntity entries into single-text rows that show each entry's
 * getCname. The row whose position equals element 0 of the shared listNum list is drawn larger and
 * in a different colour. Because listNum is read again on every getView, the caller can change
 * that element and call notifyDataSetChanged to move the highlight.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.javabeans.LeftInfo;

import java.util.List;

public class LeftMusicLibraryAdapter extends BaseAdapter {

	private List<LeftInfo.ChildrenEntity> list;
	private Context context;
	private int dex;
	/**
	 * Kept by reference and only element 0 is ever read, in getView, so the list must hold at
	 * least one element before any row is drawn.
	 */
	private List<Integer> listNum;

	public LeftMusicLibraryAdapter(List<LeftInfo.ChildrenEntity> list, Context context,List<Integer> listNum) {
		this.list = list;
		this.context = context;
		this.listNum = listNum;
	}
	@Override
	public int getCount() {
		int count = 0;

		count = list.size();

		return count;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_left, null);
			holder = new ViewHolder();
			holder.tv = (TextView)convertView.findViewById(R.id.tv_il_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.findViewById(R.id.tv_il_content).setSelected(true);
		holder.tv.setText(list.get(position).getCname());
		// the first entry of listNum holds the selected position
		dex = listNum.get(0);
		// Example: with listNum [3], row 3 gets 14f and color_ffffff and every other row gets 12f
		// and color_a0a0a0; both branches set size and colour, so a recycled view never keeps an
		// old highlight.
		if (position == dex) {
			holder.tv.setTextSize(14f);
			holder.tv.setTextColor(context.getResources().getColor(R.color.color_ffffff));
		}else{
			holder.tv.setTextSize(12f);
			holder.tv.setTextColor(context.getResources().getColor(R.color.color_a0a0a0));
		}
		
		return convertView;
	}
	public static class ViewHolder{
		TextView tv;
	}
}
