/*
 * Feeds a list of FMInfo into a Gallery through AdAdapter, keeps one dot ImageView per item in a
 * LinearLayout given by the caller, and auto-advances with a Handler runnable that reposts itself
 * every switchTime ms. Nothing is shown until start runs. start rebuilds the dots, sets the
 * adapter and both listeners, and restarts the timer, which keeps going until the view is
 * detached. Taps reach the caller as the adapter position.
 */
package com.telmetix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.data.FMInfo;

import java.util.List;

/**
 * Carousel of FM covers: it moves to the next cover every few seconds, marks the current one
 * among the dots and reports a tap with the index of the FM.
 */
@SuppressWarnings("deprecation")
public class MyAdGallery extends Gallery {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	/**
	 * Held by reference, so AdAdapter and the timer read this list at each call.
	 */
	private List<FMInfo> fmList;
	private LinearLayout ovalLayout;
	private int focusedId, normalId;
	private int switchTime;
	private MyOnItemClickListener myListener;
	private final Handler handler = new Handler();

	private final Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			// With fewer than two items nothing moves. Example: 3 items at position 2 give (2 + 1)
			// % 3 = 0, which wraps to the first.
			if (fmList != null && fmList.size() > 1) {
				setSelection((getSelectedItemPosition() + 1) % fmList.size(), true);
			}
			// Reposts even when nothing moved, so the timer runs until its callbacks are removed.
			handler.postDelayed(this, switchTime);
		}
	};

	public MyAdGallery(Context context) {
		super(context);
	}

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void start(Context context, int switchTime, LinearLayout ovalLayout, int focusedId, int normalId, List<FMInfo> fmList) {
		this.fmList = fmList;
		this.ovalLayout = ovalLayout;
		this.focusedId = focusedId;
		this.normalId = normalId;
		this.switchTime = switchTime;
		// Clearing first keeps repeated start calls from stacking dots. Dot 0 starts focused to
		// match the initial selection.
		ovalLayout.removeAllViews();
		for (int i = 0; i < fmList.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == 0 ? focusedId : normalId);
			ovalLayout.addView(dot);
		}
		setAdapter(new AdAdapter(context));
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every dot is repainted, so only the one at the selected position shows
				// focusedId.
				for (int i = 0; i < MyAdGallery.this.ovalLayout.getChildCount(); i++) {
					((ImageView) MyAdGallery.this.ovalLayout.getChildAt(i))
							.setImageResource(i == position ? MyAdGallery.this.focusedId : MyAdGallery.this.normalId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (myListener != null) {
					// The adapter position is passed on unchanged, so it indexes fmList directly.
					myListener.onItemClick(position);
				}
			}
		});
		// Removing first means a second start call replaces the timer instead of running two at
		// once.
		handler.removeCallbacks(nextRunnable);
		handler.postDelayed(nextRunnable, switchTime);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		this.myListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting runnable once the view leaves the window.
		handler.removeCallbacks(nextRunnable);
		super.onDetachedFromWindow();
	}

	private class AdAdapter extends BaseAdapter {
		private final Context context;

		AdAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return fmList.size();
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
			// A recycled ImageView is reused; any other view is replaced with a new one.
			ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(img, fmList.get(position).getImg_min(), 1);
			// When loadImage returns null, the default cover is shown instead.
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			} else {
				img.setImageResource(R.drawable.fmtype_default_cover);
			}
			return img;
		}
	}
}
