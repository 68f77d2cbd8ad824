/*
 * Adapts a list of FMInfo entries into RecommendCollectAdapterView rows. Each row receives its
 * entry, the shared click listener and the current isPosition value. A recycled view is reused
 * only when it is already that view type; otherwise a new one is built.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmetix.adapter.view.RecommendCollectAdapterView;
import com.telmetix.data.FMInfo;
import com.telmetix.listener.RecommendOnItemClickListener;

import java.util.List;

public class RecommendCollectAdapter extends BaseAdapter {

	/**
	 * The context given to this instance's constructor.
	 */
	private Context mContext;
	private List<FMInfo> fmList;
	/**
	 * Passed unchanged to every row's setDatas, so all rows receive the same value, not just one
	 * of them.
	 */
	private int isPosition = 0;
	private RecommendOnItemClickListener listener;

	public RecommendCollectAdapter(Context context, List<FMInfo> fmList, RecommendOnItemClickListener listener) {
		mContext = context;
		this.fmList = fmList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return fmList == null ? 0 : fmList.size();
	}

	@Override
	public Object getItem(int position) {
		return fmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The entry is fetched before any view work, so position must lie within fmList.
		FMInfo fm = fmList.get(position);
		RecommendCollectAdapterView mRecommendCollectAdapterView;
		if (convertView != null && convertView instanceof RecommendCollectAdapterView) {
			mRecommendCollectAdapterView = (RecommendCollectAdapterView) convertView;
		} else {
			mRecommendCollectAdapterView = new RecommendCollectAdapterView(mContext);
		}
		mRecommendCollectAdapterView.setDatas(fm, listener, isPosition);
		return mRecommendCollectAdapterView;
	}

	/**
	 * Neither this nor setPosition redraws the list; call notifyDataSetChanged afterwards.
	 */
	public void setDate(List<FMInfo> list) {
		this.fmList = list;
	}

	public void setPosition(int position) {
		this.isPosition = position;
	}

}
