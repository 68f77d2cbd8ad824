/*
 * Binds the user's music tracks to rows that show a title, an artist and work line, a check box
 * and a playing icon. getView builds the holder once per inflated row, and info fills it from the
 * track at the position. info also decides what shows from the activity's isEdit flag and
 * selectedMap and from the application's play source and current track. In edit mode, taps on the
 * check box or the row toggle the selection through the activity. Otherwise a row tap asks the
 * activity to play that position, and a check box tap still toggles the selection.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.PersonalMusicActivity;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.StringUtil;

import java.util.List;

public class PersonalMusicListAdapter extends BaseAdapter {
    private PersonalMusicActivity activity;
    private List<MusicInfo> musicList;
    /**
     * Reset from the row's tag on each bind, so it refers to the row being bound.
     */
    private ViewHolder holder;

    public PersonalMusicListAdapter(PersonalMusicActivity activity, List<MusicInfo> musicList) {
        this.activity = activity;
        this.musicList = musicList;

    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.personal_music_item, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.personal_music_item_layout);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.music_item_checkbox);
            holder.musicName = (TextView) convertView.findViewById(R.id.music_item_name);
            holder.musicDesc = (TextView) convertView.findViewById(R.id.music_item_desc);
            holder.musicStatusImg = (ImageView) convertView.findViewById(R.id.music_item_right_img);

            convertView.setTag(holder);
        }
        // Runs for new and recycled rows, so text, visibility and listeners are always reset for
        // this position.
        info(convertView, position);

        return convertView;
    }

    private void info(View convertView, final int position) {
        final MusicInfo info = musicList.get(position);
        holder = (ViewHolder) convertView.getTag();
        String artist = info.getArtist();
        // Each missing part is replaced with an empty string so the concatenations below never
        // print null.
        if (StringUtil.isNullString(artist)) {
            artist = "";
        }
        String ctitle = info.getCtitle();
        if (StringUtil.isNullString(ctitle)) {
            ctitle = "";
        }
        String title = info.getTitle();
        if (StringUtil.isNullString(title)) {
            title = "";
        }
        String workTitle = info.getWorkTitle();
        String workCtitle = info.getWorkCtitle();
        if (StringUtil.isNullString(workTitle)) {
            workTitle = "";
        }
        if (StringUtil.isNullString(workCtitle)) {
            workCtitle = "";
        }
        // With both parts empty the result is a single space, which the next check replaces with
        // the unknown-work string. With workTitle "Requiem" and workCtitle empty it is "Requiem "
        // and is kept as is.
        String workname = workTitle + " " + workCtitle;
        if (StringUtil.isNullString(workname) || workname.equals(" ")) {
            workname = activity.getResources().getString(R.string.unknow);
        }
        // The two titles are joined with no separator between them.
        holder.musicName.setText(title + ctitle);

        // Puts the artist label, the artist, the work label and the work name together into one
        // line.
        holder.musicDesc.setText(activity.getResources().getString(R.string.artist) + artist + activity.getResources().getString(R.string.workname) + workname);

        if (activity.isEdit) {
            holder.checkImg.setVisibility(View.VISIBLE);
            holder.musicStatusImg.setVisibility(View.GONE);
        } else {
            holder.checkImg.setVisibility(View.GONE);
            // With play source 4, the application's track at currentPlayMusicPosition is compared
            // with this row by lcode, and the playing icon shows only on a match.
            if (TelmeTixApplication.getInstance().currentPlayingFMFrom == 4) {
                MusicInfo info1 = TelmeTixApplication.getInstance().musicList.get(TelmeTixApplication.getInstance().currentPlayMusicPosition);
                if (info.getLcode().equals(info1.getLcode())) {
                    holder.musicStatusImg.setVisibility(View.VISIBLE);
                    activity.startPlayingImg(holder.musicStatusImg);
                } else {
                    holder.musicStatusImg.setVisibility(View.GONE);
                }
            } else {
                holder.musicStatusImg.setVisibility(View.GONE);
            }

        }

        // A position without an entry in selectedMap counts as not selected.
        if (Boolean.TRUE.equals(activity.selectedMap.get(position))) {
            holder.checkImg.setBackgroundResource(R.drawable.checked);
        } else {
            holder.checkImg.setBackgroundResource(R.drawable.unchecked);
        }

        // The check box toggles the selection in both modes, although it is visible only in edit
        // mode.
        holder.checkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeSelectedList(position);
            }
        });

        // The row tap depends on isEdit at the time of the tap, not at bind time.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isEdit) {
                    activity.changeSelectedList(position);
                } else {
                    activity.startPlayMusic(position);
                }

            }
        });



    }

    /**
     * Only swaps the reference. The caller has to request a redraw.
     */
    public void setData(List<MusicInfo> list) {
        this.musicList = list;

    }

    /**
     * Caches the row views so a recycled row skips findViewById.
     */
    class ViewHolder {
        private ImageView checkImg;
        private TextView musicName;
        private TextView musicDesc;
        private ImageView musicStatusImg;
        private LinearLayout layout;

    }
}
