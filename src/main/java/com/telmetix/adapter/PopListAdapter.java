/*
 * Feeds FMInfo categories into a grid of cells, each showing the category name and a small cover
 * image. Cell size is derived from the screen width on every getView call. The cell whose index
 * equals the value set through setPosition gets the chosen background and white text; the rest get
 * black text. The holder field is shared across calls: init fills it for new rows, and info
 * reloads it from the row's tag before binding.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.data.FMInfo;
import com.telmetix.util.AndroidUtils;

import java.util.List;

/**
 * 视听弹出框listview适配器
 */
public class PopListAdapter extends BaseAdapter {

	private Context activity;
	private List<FMInfo> fmList;

	// fmType点击项的位置
	private int fmTypeClickPosition = 0;
	private ViewHolder holder;

	public PopListAdapter(Context mContext, List<FMInfo> fmList) {
		activity = mContext;
		this.fmList = fmList;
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

	public void setPosition(int position) {
		// This does not refresh the list; the new highlight appears only once the adapter redraws
		// its rows.
		fmTypeClickPosition = position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.pop_listview_item, null);
			init(convertView);
			convertView.setTag(holder);
		}
		// w is the screen width less the value dip2px returns for 20, and cells are one fifth of
		// it. For example, a 1080-wide screen with dip2px giving 60 makes w 1020, so each cell is
		// 214 wide and 204 tall, and the inner layout is 204 square.
		int px2dip = AndroidUtils.dip2px(activity, 20);
		int w = ScreenUtils.getScreenW() - px2dip;
		convertView.setLayoutParams(new AbsListView.LayoutParams(w / 5 + 10, w / 5));
		holder.pop_item_rl.setLayoutParams(new LinearLayout.LayoutParams(w / 5, w / 5));
		info(convertView, position);
		return convertView;
	}

	private void init(View view) {
		holder = new ViewHolder();
		holder.fmName = (TextView) view.findViewById(R.id.classify_item_text);
		holder.lineImg = (ImageView) view.findViewById(R.id.classify_item_image);
		holder.pop_item_rl = (RelativeLayout) view.findViewById(R.id.pop_item_rl);
	}

	private void info(View view, int position) {
		// Reloads the holder from this row's tag so that the fields set below belong to this row.
		holder = (ViewHolder) view.getTag();
		FMInfo fm = fmList.get(position);
		holder.fmName.setText(fm.getcName());
		if (position == fmTypeClickPosition) {
			holder.fmName.setBackgroundResource(R.drawable.classify_pic_choose);
			holder.fmName.setTextColor(activity.getResources().getColor(android.R.color.white));
		} else {
			holder.fmName.setTextColor(activity.getResources().getColor(android.R.color.black));
			holder.fmName.setBackgroundResource(R.drawable.classify_pic_under);
		}

		// loadImage may return null, and then the default cover is shown instead.
		Bitmap bitmap = TelmeTixApplication.getInstance().imageLoader.loadImage(holder.lineImg, fm.getImg_min(),
				1);
		if (bitmap != null) {
			holder.lineImg.setImageBitmap(bitmap);
		} else {
			holder.lineImg.setImageResource(R.drawable.fmtype_default_cover);
		}

	}

	class ViewHolder {
		private ImageView lineImg;
		private TextView fmName;
		private RelativeLayout pop_item_rl;
	}
}
