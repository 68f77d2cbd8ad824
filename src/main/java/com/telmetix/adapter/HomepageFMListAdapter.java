/*
 * Shows FM channel names as fixed-size items in a Gallery and marks the application's current FM
 * position with larger black text. getView reuses a recycled item when one is given, looks up its
 * TextView again on each bind, and styles it by comparing the position with currentFMPosition.
 * setDate swaps the list without redrawing, so the caller has to request a refresh for the change
 * to show.
 */
package com.telmetix.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.MainActivity;
import com.telmetix.data.FMInfo;

import java.util.List;

public class HomepageFMListAdapter extends BaseAdapter {
    private MainActivity activity;
    private List<FMInfo> fmList;

    /**
     * Holds the text view of the item being bound. It is overwritten on every getView call, so it
     * has no meaning outside one.
     */
    private TextView fmName;

    public HomepageFMListAdapter(MainActivity activity, List<FMInfo> fmList) {
        this.activity = activity;
        this.fmList = fmList;
    }

    @Override
    public int getCount() {
        // A null list shows no items.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.main_fm_list_item, null);
        }
        // fmName is a single field, looked up from the view being bound, new or recycled.
        fmName = (TextView) convertView.findViewById(R.id.main_fm_list_item);

        fmName.setText(fmList.get(position).getcName());
        // Both branches set size, color and padding, so a recycled item never keeps the look it
        // had at another position.
        if (position == TelmeTixApplication.getInstance().currentFMPosition) {
            // getDimension returns pixels, so the size is set in pixels.
            fmName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.main_fm_large));
            fmName.setTextColor(activity.getResources().getColor(R.color.black));
            fmName.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.main_fm_list_small_text_left), activity.getResources().getDimensionPixelOffset(R.dimen.main_fm_list_small_padding), activity.getResources().getDimensionPixelSize(R.dimen.main_fm_list_small_text_right), 0);


        } else {
            // Text size, color and padding for items that are not the current position.
            fmName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.main_fm_small));
            fmName.setTextColor(activity.getResources().getColor(R.color.grey));
            fmName.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.main_fm_list_large_text_left), activity.getResources().getDimensionPixelOffset(R.dimen.main_fm_list_large_padding), activity.getResources().getDimensionPixelSize(R.dimen.main_fm_list_large_text_right), 0);

        }

        // fixed item size in pixels, read from string resources
        int height = Integer.valueOf(activity.getResources().getString(R.string.main_fm_height));
        int weight = Integer.valueOf(activity.getResources().getString(R.string.main_fm_weight));
        // The value named weight is passed as the width argument of Gallery.LayoutParams, followed
        // by the height.
        convertView.setLayoutParams(new Gallery.LayoutParams(weight, height));

        // The tag holds the item's position, which other code can read back from the view.
        convertView.setTag(position);

        return convertView;
    }

    /**
     * Only replaces the reference. Nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setDate(List<FMInfo> fmList) {
        this.fmList = fmList;
    }

}
