/*
 * Adapts a list of MusicInfo tracks, passed in at construction, to MackAddMusicAdapterView rows,
 * handing each row its track and the shared click listener.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmetix.adapter.view.MackAddMusicAdapterView;
import com.telmetix.data.MusicInfo;
import com.telmetix.listener.FmDetailsOnItemClickListener;

import java.util.List;

/**
 * 创建我的专辑时添加音乐列表适配器
 * 
 * 
 */
public class MakeAddMusicAdapter extends BaseAdapter{

	private List<MusicInfo> fmList;
	
	private FmDetailsOnItemClickListener listener;

	private Context activity;

	public MakeAddMusicAdapter(Context mContext,
			List<MusicInfo> fmList,
			FmDetailsOnItemClickListener listener) {
		activity = mContext;
		this.fmList = fmList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return fmList == null ? 0 : fmList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the track itself, while item ids are simply positions.
		return fmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicInfo mMusicInfo = fmList.get(position);
		MackAddMusicAdapterView mMackAddMusicAdapterView = null;
		// A recycled view is reused only when it is a MackAddMusicAdapterView; otherwise a new one
		// is built. In both cases setDatas rebinds it to this position's track and the listener.
		if (convertView != null && convertView instanceof MackAddMusicAdapterView) {
			mMackAddMusicAdapterView = (MackAddMusicAdapterView) convertView;
		} else {
			mMackAddMusicAdapterView = new MackAddMusicAdapterView(activity);
		}
		mMackAddMusicAdapterView.setDatas(mMusicInfo, listener);
		return mMackAddMusicAdapterView;
	}
	
}
