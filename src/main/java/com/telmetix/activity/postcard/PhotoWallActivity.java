/*
 * Finds image files under the external DCIM and Pictures folders, searching subfolders too, and
 * shows them in a grid, newest first. The ticks live in checkedPaths, which starts from
 * application.selectedMap and is capped at five. "Done" writes the ticks back to selectedMap and
 * passes them to ClipPictureActivity. Thumbnails come from SDCardImageLoader in mode 3, guarded by
 * the view's tag.
 */
package com.telmetix.activity.postcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.activity.cat.ClipPictureActivity;
import com.telmetix.util.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Photo wall: a grid of the pictures in the external DCIM and Pictures folders. Up to five can be
 * ticked (the ones already picked come ticked); "done" hands them to ClipPictureActivity.
 */
public class PhotoWallActivity extends Activity implements View.OnClickListener {

	/**
	 * Tapping another photo once five are ticked shows a toast and ticks nothing.
	 */
	private static final int MAX_PHOTOS = 5;
	private TelmeTixApplication application;
	private List<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> checkedPaths = new ArrayList<String>();
	private PhotoAdapter adapter;
	private SDCardImageLoader loader;
	/**
	 * Each cell is a square a quarter of the screen wide, e.g. 270 px on a 1080 px screen.
	 */
	private int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_wall);
		application = (TelmeTixApplication) getApplication();
		// Must run before getScreenW and getScreenH are read below.
		ScreenUtils.initScreen(this);
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		itemSize = ScreenUtils.getScreenW() / 4;
		// Only entries marked true count as already picked.
		for (Map.Entry<String, Boolean> entry : application.selectedMap.entrySet()) {
			if (Boolean.TRUE.equals(entry.getValue())) {
				checkedPaths.add(entry.getKey());
			}
		}
		addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// a photo ticked before but no longer in these folders is dropped
		checkedPaths.retainAll(photoPaths);
		// newest first
		Collections.sort(photoPaths, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// The difference is compared by its sign and never cast to int, since a gap in
				// milliseconds can overflow an int and flip the order.
				long diff = new File(b).lastModified() - new File(a).lastModified();
				return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
			}
		});

		GridView grid = (GridView) findViewById(R.id.photo_wall_grid);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photoPaths.get(position);
				// A tap on a ticked photo unticks it; otherwise it is ticked only while fewer than
				// five are ticked.
				if (checkedPaths.contains(path)) {
					checkedPaths.remove(path);
				} else if (checkedPaths.size() < MAX_PHOTOS) {
					checkedPaths.add(path);
				} else {
					CustomToast.showToast(PhotoWallActivity.this, "最多选择5张图片", 1000);
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.photo_wall_back).setOnClickListener(this);
		findViewById(R.id.photo_wall_done).setOnClickListener(this);
	}

	private void addPhotos(File dir) {
		// A missing folder, or one that cannot be listed, adds nothing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lowercased so that ".JPG" and ".PNG" also match.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				addPhotos(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				photoPaths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_wall_back:
			finish();
			break;
		case R.id.photo_wall_done:
			// Replaced by the current ticks, so photos unticked here drop out of the selection.
			application.selectedMap.clear();
			for (String path : checkedPaths) {
				application.selectedMap.put(path, true);
			}
			Intent intent = new Intent(this, ClipPictureActivity.class);
			intent.putExtra("code", 100);
			// The ticked paths go to ClipPictureActivity in tick order, along with the code 100.
			intent.putStringArrayListExtra("paths", checkedPaths);
			startActivity(intent);
			// Finished after starting the clip screen, so going back from there does not return to
			// this grid.
			finish();
			break;
		default:
			break;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated cells are sized; recycled cells keep their size.
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoWallActivity.this).inflate(R.layout.photo_wall_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			}
			String path = photoPaths.get(position);
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			ImageView check = (ImageView) convertView.findViewById(R.id.photo_wall_item_check);
			// A recycled cell already showing this path is not loaded again; otherwise it shows a
			// placeholder, and the loader sets the picture only while the tag still equals this
			// path.
			if (!path.equals(photo.getTag())) {
				photo.setImageResource(R.drawable.empty_photo);
				photo.setTag(path);
				loader.loadImage(3, path, photo);
			}
			// The tick is drawn again on every bind, since recycled cells carry another photo's
			// state.
			check.setImageResource(checkedPaths.contains(path) ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
			return convertView;
		}
	}
}
