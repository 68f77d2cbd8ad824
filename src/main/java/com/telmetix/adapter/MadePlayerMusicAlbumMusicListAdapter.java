/*
 * Binds MusicInfo tracks to numbered rows in the player's album list, each with a title, a
 * work-and-artist line and a play icon. Tapping the icon asks the MadePlayerMusicAlbumActivity to
 * play that position. Rows are inflated once and reused through a holder stored in the view's tag;
 * getView reloads the shared holder field from that tag before filling the text and attaching the
 * listener. Nothing is shown until setData supplies a list.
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
import com.telmetix.activity.MadePlayerMusicAlbumActivity;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.StringUtil;

import java.util.List;

/**
 * 播放器列表专辑适配器
 * 
 */
public class MadePlayerMusicAlbumMusicListAdapter extends BaseAdapter {

	/**
	 * Shared across rows and reassigned on each bind, so info and addListener must run after init
	 * for the current view.
	 */
	private MadePlayerMusicAlbumMusicListAdapter.ViewHolder holder;

	private Context context;

	private List<MusicInfo> data;

	public MadePlayerMusicAlbumMusicListAdapter(Context context) {
		this.context = context;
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
					R.layout.activity_made_player_music_album_musiclist_item, null);
			holder = new MadePlayerMusicAlbumMusicListAdapter.ViewHolder();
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
		holder = (MadePlayerMusicAlbumMusicListAdapter.ViewHolder) view.getTag();
	}

	private void info(int position) {
		// Row numbers start at one, so position 4 shows "5".
		holder.count.setText(position + 1+"");
		MusicInfo music = data.get(position);
		String ctitle = music.getCtitle();
		String title = music.getTitle();
		// Flagged parts are blanked before joining, so title "A" and ctitle "B" give "AB", and a
		// missing part adds nothing.
		if (StringUtil.isNullString(ctitle))
			ctitle = "";
		if (StringUtil.isNullString(title))
			title = "";
		String singleMusicName = title + ctitle;
		// If both title parts were blank, the unknow string resource is shown instead.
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
		// Two spaces separate the work name from the artist label that follows it in the
		// description.
		String workName = workTitle + workCtitle + "  ";
		if (StringUtil.isNullString(workName) || "".equals(workName)) {
			workName = context.getResources().getString(R.string.unknow) + "  ";
		}
		if (StringUtil.isNullString(artist) || "".equals(artist)) {
			artist = context.getResources().getString(R.string.unknow);
		}
		holder.desc.setText(context.getResources().getString(R.string.workname)
				+ workName
				+ context.getResources().getString(R.string.artist)
				+ artist);
	}

	private void addListener(final int position) {
		// The icon's listener is replaced on each bind so it plays the current position; the cast
		// requires the context to be a MadePlayerMusicAlbumActivity.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MadePlayerMusicAlbumActivity)context).playMusic(position);
			}
		});
	}

	public void setData(List<MusicInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
		TextView desc;
		TextView count;
	}

}
