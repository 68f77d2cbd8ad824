/*
 * Backs the grid of cover slots in the card editor. Each cell is a MakePostCardPreviewAdapterView
 * that receives its path and the shared delete listener, and a recycled view is reused only when
 * it is of that type. The adapter keeps the caller's list, so edits to it show once the list is
 * refreshed.
 */
package com.telmetix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmetix.activity.cat.MakePostCardActivity;
import com.telmetix.adapter.view.MakePostCardPreviewAdapterView;
import com.telmetix.listener.MakePostCardPreviewDeleteClickListener;

import java.util.List;

/**
 * The five cover slots of the card being made; an empty path is a free slot.
 */
public class MakePostCardPreviewAdapter extends BaseAdapter {

	private MakePostCardActivity activity;
	private List<String> paths;
	private MakePostCardPreviewDeleteClickListener listener;

	public MakePostCardPreviewAdapter(MakePostCardActivity mContext, List<String> paths,
			MakePostCardPreviewDeleteClickListener listener) {
		activity = mContext;
		this.paths = paths;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list of paths counts as zero cells.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MakePostCardPreviewAdapterView view;
		// A recycled view of any other type is ignored and a new cell is built, so the cast below
		// cannot fail.
		if (convertView != null && convertView instanceof MakePostCardPreviewAdapterView) {
			view = (MakePostCardPreviewAdapterView) convertView;
		} else {
			view = new MakePostCardPreviewAdapterView(activity);
		}
		view.setDatas(paths.get(position), listener);
		return view;
	}
}
