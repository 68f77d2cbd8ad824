/*
 * Adapts a list of MusicInfo entries for any Activity, where each row is a
 * FmDetailsListAdapterView that renders itself. getView reuses the recycled view only if it is of
 * that type, otherwise builds a new one. It then passes the entry, the shared item-click listener
 * and the position to setDatas.
 */
package com.telmetix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmetix.adapter.view.FmDetailsListAdapterView;
import com.telmetix.data.MusicInfo;
import com.telmetix.listener.FmDetailsOnItemClickListener;

import java.util.List;

public class FmDetailsListAdapter extends BaseAdapter {
	private Activity activity;
	private List<MusicInfo> fmList;
	private FmDetailsOnItemClickListener mFmDetailsOnItemClickListener;

	public FmDetailsListAdapter(Activity mContext, List<MusicInfo> fmList,FmDetailsOnItemClickListener mFmDetailsOnItemClickListener) {
		activity = mContext;
		this.fmList = fmList;
		this.mFmDetailsOnItemClickListener=mFmDetailsOnItemClickListener;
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
		MusicInfo mMusicInfo = fmList.get(position);
		View view = null;
		if(convertView != null && convertView instanceof FmDetailsListAdapterView ){
			view = (FmDetailsListAdapterView)convertView;	
		}else{
			view = new FmDetailsListAdapterView(activity);
		}
		((FmDetailsListAdapterView)view).setDatas(mMusicInfo, mFmDetailsOnItemClickListener, position);
		return view;
	}

	/**
	 * Replaces the list without notifying; the caller must refresh the list view.
	 */
	public void setData(List<MusicInfo> fmList) {
		this.fmList = fmList;
	}
}
