/*
 * Backs the photo strip on the crop screen from a list of path strings. getView reuses the
 * recycled view when it is a PreviewClipAdapterView, or builds a new one bound to the activity,
 * and then hands it the path at that position.
 */
package com.telmetix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmetix.activity.cat.ClipPictureActivity;
import com.telmetix.adapter.view.PreviewClipAdapterView;

import java.util.List;

/**
 * The strip of photos on the crop screen; an empty path is a free slot.
 */
public class PreviewClipAdapter extends BaseAdapter {

	private ClipPictureActivity activity;
	private List<String> paths;

	public PreviewClipAdapter(ClipPictureActivity mContext, List<String> paths) {
		activity = mContext;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		PreviewClipAdapterView view;
		if (convertView != null && convertView instanceof PreviewClipAdapterView) {
			view = (PreviewClipAdapterView) convertView;
		} else {
			view = new PreviewClipAdapterView(activity);
		}
		view.setDatas(paths.get(position));
		return view;
	}
}
