/*
 * Lists FM channels in the right-hand panel, each row with a name, a detail button and a playing
 * icon. getView builds a holder once per inflated row, and init fills it from the channel at the
 * position. The playing icon is started through the activity only when the play source and the
 * current FM id match this row. Otherwise it is hidden. The detail button passes the row's
 * position to the activity.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.RightActivity;
import com.telmetix.data.FMInfo;

import java.util.List;

public class RightFragmentFMListAdapter extends BaseAdapter {
    /**
     * Replaced from the row's tag on every bind, so it only has meaning during init.
     */
    private ViewHolder holder;
    private RightActivity activity;
    private List<FMInfo> fmList;

    public RightFragmentFMListAdapter(RightActivity activity, List<FMInfo> list) {
        this.activity = activity;
        this.fmList = list;

    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.rightfragment_fm_list_item, null);

            holder = new ViewHolder();
            holder.fmName = (TextView) convertView.findViewById(R.id.fm_list_item_name);
            holder.fmDetailBtn = (Button) convertView.findViewById(R.id.fm_list_item_detail_btn);
            holder.playingImg = (ImageView) convertView.findViewById(R.id.fm_list_item_playing_img);
            convertView.setTag(holder);
        }

        init(convertView, position);

        return convertView;
    }

    private class ViewHolder {
        TextView fmName;
        Button fmDetailBtn;
        ImageView playingImg;

    }

    private void init(View convertView, final int position) {
        // The tag is the holder attached when this row was inflated, so recycled rows keep their
        // own views.
        holder = (ViewHolder) convertView.getTag();
        FMInfo info = fmList.get(position);
        holder.fmName.setText(info.getcName());
        // Source 3 means playback comes from this list. The playing channel is matched by id
        // against the application's current FM.
        if (TelmeTixApplication.getInstance().currentPlayingFMFrom == 3) {
            // Assumes currentFmInfo is set whenever the play source is 3.
            String lcode = TelmeTixApplication.getInstance().currentFmInfo.getId();
            // Ids are compared with equals, so the playing icon follows the id and not the list
            // position.
            if (info.getId().equals(lcode)) {
                activity.startPlayingImg(holder.playingImg);
            } else {
                holder.playingImg.setVisibility(View.GONE);
            }
        } else {
            holder.playingImg.setVisibility(View.GONE);
        }

        // Replaced on each bind so a recycled row reports its current position.
        holder.fmDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFMItemDetail(position);

            }
        });
    }

    /**
     * Does not redraw. The new list shows only after notifyDataSetChanged.
     */
    public void setData(List<FMInfo> fmList) {
        this.fmList = fmList;
    }

}
