/*
 * Binds a list of MusicTypeInfo entries to rows that each show the entry's name beside one fixed
 * icon. Inflated rows are reused through a ViewHolder stored as the row's tag. The list comes from
 * a constructor or from setMusicListData, and getMusicListData hands it back. A null list yields
 * zero rows.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerMusicListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This starts as an empty list, but each constructor that takes a list overwrites it, so
	 * passing null leaves it null; getCount and getMusicListData allow for that.
	 */
	private List<MusicTypeInfo> mPlayerMusicLists = new ArrayList<MusicTypeInfo>();
	
	private MusicInfo musicInfo;

	public PlayerMusicListAdapter(Context context, List<MusicTypeInfo> playerMusicLists, MusicInfo musicInfo) {
		this.mContext = context;
		this.mPlayerMusicLists = playerMusicLists;
		this.musicInfo = musicInfo;
	}

	public PlayerMusicListAdapter(Context context, List<MusicTypeInfo> playerMusicLists) {
		this.mContext = context;
		this.mPlayerMusicLists = playerMusicLists;
	}

	public PlayerMusicListAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mPlayerMusicLists != null ? mPlayerMusicLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPlayerMusicLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View v = null;
		// A fresh row is inflated and its two views are looked up once, then cached in the tag; a
		// recycled row only reads its holder back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			v = View.inflate(mContext, R.layout.player_musiclist_item, null);
			viewHolder.palyerMusicListImg = (ImageView) v
					.findViewById(R.id.player_musicList_item_Img);
			viewHolder.playerMusicListName = (TextView) v
					.findViewById(R.id.player_musicList_item_name); 
			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}
	
		viewHolder.playerMusicListName.setText(mPlayerMusicLists.get(position).getName());
		// Every row gets the same background drawable, whatever its entry.
		viewHolder.palyerMusicListImg.setBackgroundResource(R.drawable.player_myfavor_musiclist);
		
		return v;
	}

	class ViewHolder {
		ImageView palyerMusicListImg;
		TextView playerMusicListName;
	
	}
	/**
	 * 更新数据
	 * @param playerMusicLists
	 */
	public void setMusicListData(List<MusicTypeInfo> playerMusicLists ){
		// This only swaps the reference; the caller must call notifyDataSetChanged for the rows to
		// refresh.
		mPlayerMusicLists = playerMusicLists;
	}

	
	public List<MusicTypeInfo>  getMusicListData(){
		// Never returns null: a null or empty list comes back as the shared immutable empty list,
		// so callers must not add to the result.
		return mPlayerMusicLists !=null&&!mPlayerMusicLists.isEmpty()?mPlayerMusicLists: Collections.<MusicTypeInfo> emptyList();
	}
}
