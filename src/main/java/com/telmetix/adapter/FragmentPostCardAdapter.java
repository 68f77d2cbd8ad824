/*
 * Shows a list of MusicAlbum in a grid. getView inflates or reuses a cell, sizes it from the
 * screen width, sets the album name and asks the application's image loader for the cover, falling
 * back to a default drawable when no bitmap comes back. setData only swaps the list, so the caller
 * has to notify the adapter for the grid to refresh.
 */
package com.telmetix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.data.MusicAlbum;
import com.telmetix.util.AndroidUtils;

import java.util.List;

/**
 * Grid adapter of the user's postcards (cover and name), without selection.
 */
public class FragmentPostCardAdapter extends BaseAdapter {
	private Activity context;
	private List<MusicAlbum> list;

	private class ViewHolder {
		ImageView img;
		TextView name;
	}

	public FragmentPostCardAdapter(Activity context, List<MusicAlbum> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells until setData supplies one.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_post_card_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.postcard_item_iv);
			holder.name = (TextView) convertView.findViewById(R.id.postcard_item_tv);
			// The item layout has a checkbox; it is hidden once, when the cell is inflated, and
			// recycled cells keep it hidden.
			convertView.findViewById(R.id.postcard_item_checkBox).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Two square cells per row, plus 40dp for the name.
		int h = AndroidUtils.dip2px(context, 40);
		// Worked example: if the screen is 1080 px wide and dip2px gives 105 for 35 and 120 for
		// 40, width is 975, each cell is 487 px wide (integer division) and 487 + 120 = 607 px
		// tall, with a 487 px square image.
		int width = ScreenUtils.getScreenW() - AndroidUtils.dip2px(context, 35);
		convertView.setLayoutParams(new AbsListView.LayoutParams(width / 2, width / 2 + h));
		holder.img.setLayoutParams(new LinearLayout.LayoutParams(width / 2, width / 2));
		MusicAlbum musicAlbum = list.get(position);
		holder.name.setText(musicAlbum.getName());
		// A null result from the loader leaves the cell on the placeholder drawable set below.
		Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(holder.img, musicAlbum.getCoverImg(), 1);
		if (bitmap != null) {
			holder.img.setImageBitmap(bitmap);
		} else {
			holder.img.setImageResource(R.drawable.musicalbum_default_bg);
		}
		return convertView;
	}

	/**
	 * The list is replaced by reference, and passing null empties the grid through getCount.
	 */
	public void setData(List<MusicAlbum> list) {
		this.list = list;
	}
}
