/*
 * Serves six kinds of song rows from one adapter, choosing the backing list by the listType string
 * given to the constructor. Each constructor fills only the list for its kind. getCount, getItem
 * and getView test listType in the same order and read that list, and any unmatched value falls
 * through to the PlayUrl list. Each row shows a title, an artist line and a play icon. The icon's
 * visibility comes from one of two sources: a CommondData index compared with the row position,
 * or, for "down" and PlayUrl rows, the ballList string at the same position.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.db.KkMusicDB;
import com.telmetix.javabeans.LoadMessage;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.PlayUrl;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.utils.CommondData;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter {

	private List<Music> rmList;
	private List<SaveSingleMusic> SSMList;
	private List<SaveSingleMusic> SSLList;
	private List<KkMusicDB> kkList;
	private Context context;
	/**
	 * The default "" matches none of the names, so an unset or unrecognised value selects the
	 * PlayUrl list.
	 */
	private String listType = "";
	private List<PlayUrl> list;
	private List<String> ballList;
	private List<LoadMessage> downList ;
	
	//recommendMusicString
	public PlaylistAdapter(Context context,List<Music> rmList,String listType) {
		this.rmList = rmList;
		this.context = context;
		this.listType = listType;
	}
	
	//kkList
	public PlaylistAdapter(Context context, List<KkMusicDB> l, String listType,int i) {
		// The trailing int is never read; listType must be "kkList" for getCount and getView to
		// use this list.
		this.context = context;
		this.kkList = l;
		this.listType = listType;
	}

	//SSLList
	public PlaylistAdapter(Context contex, List<SaveSingleMusic> l, String listType,boolean b) {
		// The boolean is never read; the two SaveSingleMusic constructors differ only by argument
		// count, and listType must be "SSLList" here.
		this.context = contex;
		this.SSLList = l;
		this.listType = listType;
	}

	//SSMList
	public PlaylistAdapter(Context context, List<SaveSingleMusic> l, String listType,boolean b,int i) {
		// Neither extra argument is read; listType must be "SSMList" for rows to come from this
		// list.
		this.context = context;
		this.SSMList = l;
		this.listType = listType;
	}

	//PlayUrl
	public PlaylistAdapter(Context context, List<PlayUrl> l,List<String> l2) {
		// Sets no listType, so it stays "" and every check falls to the else branch using list;
		// ballList is indexed by the same positions, so it needs at least as many entries as list.
		this.context = context;
		this.list = l;
		this.ballList = l2;
	}
	
	//down
	public PlaylistAdapter(Context context, List<String> l2, List<LoadMessage> downList,String listType) {
		// ballList is read at each row position in getView, so it must be at least as long as
		// downList.
		super();
		this.context = context;
		this.ballList = l2;
		this.downList = downList;
		this.listType = listType;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Only the list named by listType is set; for example, a kkList adapter leaves SSMList
		// null, so listType and the constructor used must agree.
		if ("SSMList".equals(listType)) {
			count = SSMList.size();
		}else if ("SSLList".equals(listType)) {
			count = SSLList.size();
		}else if ("kkList".equals(listType)) {
			count = kkList.size();
		}else if ("recommendMusicString".equals(listType)) {
			count = rmList.size();
		}else if ("down".equals(listType)) {
			count = downList.size();
		}else {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		if ("SSMList".equals(listType)) {
			return SSMList.get(position);
		}else if ("SSLList".equals(listType)) {
			return SSLList.get(position);
		}else if ("kkList".equals(listType)) {
			return kkList.get(position);
		}else if ("recommendMusicString".equals(listType)) {
			return rmList.get(position);
		}else if ("down".equals(listType)) {
			return downList.get(position);
		}else {
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_playlist, null);
			holder = new viewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_ip_title);
			holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_ip_artist);
			holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_ball);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		if ("SSMList".equals(listType)) {
			holder.tv_artist.setText(SSMList.get(position).getTitle());
			holder.tv_title.setText(SSMList.get(position).getMusician());
			// Visibility depends only on position matching CommondData.singleMenu; the loop
			// variable is never read. The loop runs once per item, so even a single item sets the
			// icon.
			for (int i = 0; i < SSMList.size(); i++) {
				if (position == CommondData.singleMenu) {
					holder.iv_play.setVisibility(View.VISIBLE);
				} else {
					holder.iv_play.setVisibility(View.GONE);
				}
			}
		} else if ("SSLList".equals(listType)) {
			holder.tv_artist.setText(SSLList.get(position).getTitle());
			holder.tv_title.setText(SSLList.get(position).getMusician());
			for (int i = 0; i < SSLList.size(); i++) {
				if (position == CommondData.singleMusic) {
					holder.iv_play.setVisibility(View.VISIBLE);
				} else {
					holder.iv_play.setVisibility(View.GONE);
				}
			}
		} else if ("kkList".equals(listType)) {
			
			holder.tv_artist.setText(kkList.get(position).getMusicName());
			holder.tv_title.setText(kkList.get(position).getMusicArtist());
			for (int i = 0; i < kkList.size(); i++) {
				if (position == CommondData.downMusic) {
					holder.iv_play.setVisibility(View.VISIBLE);
				} else {
					holder.iv_play.setVisibility(View.GONE);
				}
			}
		} else if ("recommendMusicString".equals(listType)) {
			
			// An empty artist is replaced by the fixed text; equals is called on getArtist's
			// result, so it must not be null.
			if (rmList.get(position).getArtist().equals("")) {
				holder.tv_artist.setText("Music will find U.");
			}else{
				holder.tv_artist.setText(rmList.get(position).getArtist());
			}
			
			holder.tv_title.setText(rmList.get(position).getTrack_title());
			
			for (int i = 0; i < rmList.size(); i++) {
				if (position == CommondData.yaobai) {
					holder.iv_play.setVisibility(View.VISIBLE);
				} else {
					holder.iv_play.setVisibility(View.GONE);
				}
			}
			
		} else if ("down".equals(listType)) {

			holder.tv_title.setText(downList.get(position).getMusicName());
			if (downList.get(position).getArtistName().equals("")) {
				holder.tv_artist.setText("Music will find U.");
			}else{
				holder.tv_artist.setText(downList.get(position).getArtistName());
			}
			
			// Only the exact string "visible" shows the icon; any other value hides it, so both
			// branches reset a recycled row.
			if (ballList.get(position).equals("visible")) {
				holder.iv_play.setVisibility(View.VISIBLE);
			} else {
				holder.iv_play.setVisibility(View.GONE);
			}
		}else {
			holder.tv_artist.setText(list.get(position).getMusician());
			holder.tv_title.setText(list.get(position).getTitle());
			if (ballList.get(position).equals("visible")) {
				holder.iv_play.setVisibility(View.VISIBLE);
			} else {
				holder.iv_play.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the three views of an inflated row in its tag so a recycled row skips the
	 * findViewById lookups.
	 */
	public class viewHolder {
		TextView tv_title;
		TextView tv_artist;
		ImageView iv_play;
	}
}
