/*
 * Lists category names in fixed-height rows and highlights the row at fmTypeClickPosition in blue,
 * leaving the others in the normal colour. getView inflates a row or reuses one, init builds the
 * holder for new rows, and info rebinds text and colours through the holder kept in the row's tag.
 * The last row also shows a placeholder view.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.util.AndroidUtils;

import java.util.List;

/**
 * 
 * 此类描述的是：分类列表适配器
 */
public class ClassifyListAdapter extends BaseAdapter
{
	private List<FMTypeInfo> fmList;

	private Context activity;
	/**
	 * Shared by init, getView and info; it holds whichever row was bound last.
	 */
	private ViewHolder holder;
	/**
	 * Starts at 0, so the first category is highlighted until setPosition is called.
	 */
	private int fmTypeClickPosition = 0;

	public ClassifyListAdapter(Context mContext, List<FMTypeInfo> fmList)
	{
		activity = mContext;
		this.fmList = fmList;
	}

	@Override
	public int getCount()
	{
		return fmList == null ? 0 : fmList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return fmList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setPosition(int fmTypeClickPosition)
	{
		this.fmTypeClickPosition = fmTypeClickPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// No parent is given, so the fixed height set below supplies the row's layout params.
			convertView = LayoutInflater.from(activity).inflate(R.layout.classify_list_item, null);
			// init must run before setTag, because it creates the holder that gets tagged.
			init(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		int h = AndroidUtils.dip2px(activity, 50);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, h));

		// Recycled rows may have shown the placeholder, so every other row sets it back to GONE;
		// with five items only position 4 shows it.
		if (position == fmList.size() - 1)
		{
			holder.placeholderView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.placeholderView.setVisibility(View.GONE);
		}
		

		info(convertView, position);
		return convertView;
	}

	private void init(View view)
	{
		holder = new ViewHolder();
		holder.fmName = (TextView) view.findViewById(R.id.classify_item_text);
		holder.lineImg = (RelativeLayout) view.findViewById(R.id.classify_item_rl);
		holder.placeholderView = view.findViewById(R.id.classify_item_placeholder);
	}

	private void info(View view, int position)
	{
		holder = (ViewHolder) view.getTag();
		FMTypeInfo info = fmList.get(position);
		holder.fmName.setText(info.getCname());
		// Exactly one row matches at a time; a position beyond the list highlights no row.
		if (position == fmTypeClickPosition)// 为显示当前分类进入分类频道的时候
		{
			holder.fmName.setTextColor(activity.getResources().getColor(R.color.blue_color_end));
			holder.lineImg.setBackgroundResource(R.drawable.classify_bg_blue);
		}
		else
		{
			holder.fmName.setTextColor(activity.getResources().getColor(R.color.setting_time_color));
			holder.lineImg.setBackgroundResource(R.drawable.classify_bg);

		}
	}

	class ViewHolder
	{
		private TextView fmName;
		private RelativeLayout lineImg;
		private View placeholderView;
	}

	/**
	 * Replaces the reference without notifying; getView reads the size of the new list to find the
	 * last row.
	 */
	public void setData(List<FMTypeInfo> fmList)
	{
		this.fmList = fmList;

	}

}
