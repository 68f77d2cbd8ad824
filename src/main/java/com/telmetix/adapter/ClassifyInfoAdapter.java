/*
 * Lists the channels of one category and hands each row's layout and binding to
 * ClassifyInfoAdapterView. Every row receives the same click listener and the single position
 * stored by setPosition, so a new position reaches rows only when they are bound again.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmetix.adapter.view.ClassifyInfoAdapterView;
import com.telmetix.data.FMInfo;
import com.telmetix.listener.ClassifyInfoOnItemClickListener;

import java.util.List;

/**
 * 
 * 此类描述的是：分类频道适配器
 */
public class ClassifyInfoAdapter extends BaseAdapter
{
	private List<FMInfo> fmList;

	/**
	 * Context this adapter builds its new row views with.
	 */
	private Context activity;
	/**
	 * Passed unchanged to every row view; this adapter handles no clicks itself.
	 */
	private ClassifyInfoOnItemClickListener listener;
	/**
	 * Defaults to 0 and is passed to each row as it is; the comparison with a row's position is
	 * not made here.
	 */
	private int isposition = 0;

	public ClassifyInfoAdapter(Context mContext, List<FMInfo> fmList, ClassifyInfoOnItemClickListener listener)
	{
		activity = mContext;
		this.fmList = fmList;
		this.listener = listener;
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

	public void setPosition(int position)
	{
		this.isposition = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final FMInfo fmInfo = fmList.get(position);
		ClassifyInfoAdapterView mClassifyInfoAdapterView;

		// The instanceof test means only views of the row class are reused; anything else is
		// replaced by a new one.
		if (convertView != null && convertView instanceof ClassifyInfoAdapterView)
		{
			mClassifyInfoAdapterView = (ClassifyInfoAdapterView) convertView;

		}
		else
		{

			mClassifyInfoAdapterView = new ClassifyInfoAdapterView(activity);
		}
		mClassifyInfoAdapterView.setDatas(fmInfo, listener, isposition);
		return mClassifyInfoAdapterView;
	}

	/**
	 * Replaces the list reference only; the caller must refresh the list to show it.
	 */
	public void setDate(List<FMInfo> fmList)
	{
		this.fmList = fmList;
	}

}
