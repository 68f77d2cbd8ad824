/*
 * Binds a list of MusicInfo tracks to numbered rows showing a title, a work-and-artist line, a
 * play icon and a check icon. Checked rows live in the activity's checkedPosition map, keyed by
 * row position, and the adapter reads and edits that map directly, so the activity and the adapter
 * share the selection. setData must supply a list before rows are drawn. Each getView inflates or
 * reuses a row, reloads the shared holder from its tag, fills the row and then attaches the
 * listeners, in that order.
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
import com.telmetix.activity.MadeMusicAlbumActivity;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 编辑音乐专辑主界面音乐列表适配器
 * 
 */
public class MadeMusicAlbumMusicListAdapter extends BaseAdapter {

	/**
	 * Points at the holder of the row being bound and is reassigned on every getView, so info and
	 * addListener only reach the right row when they run after init.
	 */
	private MadeMusicAlbumMusicListAdapter.ViewHolder holder;

	private Context context;

	private List<MusicInfo> data;

	/**
	 * Keys are list positions, and values are the track that was at that position when it was
	 * checked.
	 */
	private Map<Integer, MusicInfo> map;

	public MadeMusicAlbumMusicListAdapter(Context context) {
		this.context = context;
		// The cast requires the context to be a MadeMusicAlbumActivity; any other Context throws
		// ClassCastException here, and the field then holds the activity's own map object.
		this.map = ((MadeMusicAlbumActivity) context).checkedPosition;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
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
	public View getView(final int position, 
			View convertView, 
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_made_music_album_musiclist_item, null);
			holder = new MadeMusicAlbumMusicListAdapter.ViewHolder();
			holder.check = (ImageView) convertView.findViewById(R.id.made_music_album_musiclist_item_check);
			holder.count = (TextView) convertView.findViewById(R.id.made_music_album_musiclist_item_count);
			holder.name = (TextView) convertView.findViewById(R.id.made_music_album_musiclist_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.made_music_album_musiclist_item_desc);
			holder.img = (ImageView) convertView.findViewById(R.id.made_music_album_musiclist_item_img);
			convertView.setTag(holder);
		}
		init(convertView);
		info(position);
		addListener(position);
		return convertView;
	}

	private void init(View view) {
		holder = (MadeMusicAlbumMusicListAdapter.ViewHolder) view.getTag();
	}

	private void info(int position) {
		// Rows are numbered from one, so position 0 shows "1".
		holder.count.setText(position + 1+"");
		MusicInfo music = data.get(position);
		String ctitle = music.getCtitle();
		String title = music.getTitle();
		// Parts that StringUtil.isNullString flags become empty strings so they add nothing when
		// joined; for example, title "Song" with a null ctitle gives "Song".
		if (StringUtil.isNullString(ctitle))
			ctitle = "";
		if (StringUtil.isNullString(title))
			title = "";
		String singleMusicName = title + ctitle;
		// When both title parts were emptied, the row falls back to the unknow string resource.
		if (StringUtil.isNullString(singleMusicName) || "".equals(singleMusicName)) {
			singleMusicName = context.getResources().getString(R.string.unknow);
		}
		holder.name.setText(singleMusicName);
		String artist = music.getArtist();
		String workTitle = music.getWorkTitle();
		String workCtitle = music.getWorkCtitle();
		if (StringUtil.isNullString(workTitle))
			workTitle = "";
		if (StringUtil.isNullString(workCtitle))
			workCtitle = "";
		String workName = workTitle + workCtitle + "  ";
		if (StringUtil.isNullString(workName) || "".equals(workName)) {
			workName = context.getResources().getString(R.string.unknow) + "  ";
		}
		if (StringUtil.isNullString(artist) || "".equals(artist)) {
			artist = context.getResources().getString(R.string.unknow);
		}
		// The description reads: workname label, work name followed by two spaces, artist label,
		// artist. The unknow string stands in for a missing artist.
		holder.desc.setText(context.getResources().getString(R.string.workname)
				+ workName
				+ context.getResources().getString(R.string.artist)
				+ artist);
		// The check icon is set from the map on every bind, so a recycled row never keeps the icon
		// of the row it showed before.
		if (map.containsKey(position)) {
			holder.check.setBackgroundResource(R.drawable.dialog_checked);
		} else {
			holder.check.setBackgroundResource(R.drawable.dialog_uncheck);
		}
	}

	private void addListener(final int position) {
		// Listeners are set again on each bind so they capture the current position rather than
		// the one a recycled view had before.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MadeMusicAlbumActivity)context).playMusic(position);
			}
		});
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles this row in the shared map, then notifyDataSetChanged redraws every
				// check icon from the new map state.
				if (map.containsKey(position)) {
					map.remove(position);
				} else {
					map.put(position, data.get(position));
				}
				notifyDataSetChanged();
			}
		});
	}

	public void setData(List<MusicInfo> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
		TextView desc;
		TextView count;
		ImageView check;
	}

}
