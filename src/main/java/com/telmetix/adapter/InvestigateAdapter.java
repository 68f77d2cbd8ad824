/*
 * Lists answer options and marks each one as checked when its id is in a list of chosen ids.
 * getView reuses a recycled row, writes the answer text, and picks the checked or unchecked image.
 * setChoosedList replaces the chosen ids but does not redraw, so the new marks appear only once
 * rows are bound again.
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
import com.telmetix.data.InvestigationResult;

import java.util.ArrayList;
import java.util.List;

public class InvestigateAdapter extends BaseAdapter {
    private Context context;

    /**
     * The constructor overwrites this with its argument, which may be null; getCount then returns
     * zero.
     */
    private List<InvestigationResult> infoList = new ArrayList<InvestigationResult>();
    private TextView investigateInfoText;
    private ImageView checkImg;
    /**
     * Ids of chosen answers. It starts empty, so every row begins unchecked.
     */
    private List<String> choosedList = new ArrayList<String>();

    public InvestigateAdapter(Context context, List<InvestigationResult> nameList) {
        this.context = context;
        this.infoList = nameList;
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.investigate_item, null);
        }
        InvestigationResult info = infoList.get(position);
        investigateInfoText = (TextView) convertView.findViewById(R.id.investigate_item_text);
        checkImg = (ImageView) convertView.findViewById(R.id.investigate_item_img);

        investigateInfoText.setText(info.getAnswer());

        // Matching uses List.contains, so it depends on the equals of the id value returned by
        // getId.
        if (choosedList.contains(info.getId())) {
            checkImg.setBackgroundResource(R.drawable.dialog_checked);
        } else {
            checkImg.setBackgroundResource(R.drawable.dialog_uncheck);
        }

        return convertView;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it take effect at
     * the next bind.
     */
    public void setChoosedList(List<String> choosedList) {
        this.choosedList = choosedList;

    }

}
