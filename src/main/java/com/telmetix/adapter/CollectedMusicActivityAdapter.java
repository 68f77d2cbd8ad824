/*
 * Binds the user's collected tracks to list rows showing an index, title, artist and work, plus a
 * selection box in edit mode or a playing marker otherwise. It reads the activity's isEdit and
 * selectedMap and the playback fields on the application instance, so rows change only when the
 * list is rebound. getView inflates or reuses a row and stores its holder in the tag; init then
 * fills every view from that tag.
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
import com.telmetix.activity.CollectedMusicActivity;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.StringUtil;

import java.util.List;

/**
 * 收藏单曲适配器
 */
public class CollectedMusicActivityAdapter extends BaseAdapter {
    private CollectedMusicActivity activity;
    /**
     * Reassigned on each bind; init reloads it from the row's tag, so it is valid only within one
     * getView call.
     */
    private ViewHolder holder;
    private List<MusicInfo> list;

    private class ViewHolder {
        // 单曲 专辑 序号
        TextView count;
        // 音乐名
        TextView name;
        // 歌手 作品
        TextView des;
        // 是否选择
        ImageView checkBox;
        // 正在播放的音乐
        ImageView playingImg;
        // 层布局 依次是选择 序号 音乐名 歌手 音乐
        LinearLayout layout;
        // 分割线
        View line;
    }

    /**
     * 收藏单曲适配器
     * 
     * @param activity
     * @param list
     */
    public CollectedMusicActivityAdapter(CollectedMusicActivity activity, List<MusicInfo> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_download_music_item, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.music_item_layout);
            holder.count = (TextView) convertView.findViewById(R.id.download_music_item_count);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.music_item_checkbox);
            holder.name = (TextView) convertView.findViewById(R.id.download_music_item_name);
            holder.des = (TextView) convertView.findViewById(R.id.download_music_item_des);
            holder.playingImg = (ImageView) convertView.findViewById(R.id.download_music_item_playing_img);
            holder.line = convertView.findViewById(R.id.download_music_item_line);
            convertView.setTag(holder);
        }
        // Runs for new and recycled rows alike, so every visible field is reset on each bind.
        init(convertView, position);
        return convertView;
    }

    private void init(View view, int position) {
        holder = (ViewHolder) view.getTag();
        MusicInfo info = list.get(position);
        // In edit mode only the checkbox is turned on; outside it the checkbox is hidden and the
        // playing marker is decided.
        if (activity.isEdit) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // The marker is considered only when currentPlayingFMFrom equals 4; any other value
            // hides it.
            if (TelmeTixApplication.getInstance().currentPlayingFMFrom == 4) {
                // Matches by lcode against the track at currentPlayMusicPosition in the
                // application's musicList, so that index must be valid in musicList and this
                // track's lcode must be non-null.
                if (info.getLcode().equals(
                        TelmeTixApplication.getInstance().musicList.get(
                                TelmeTixApplication.getInstance().currentPlayMusicPosition)
                                .getLcode())) {
                    holder.playingImg.setVisibility(View.VISIBLE);
                    holder.playingImg.setBackgroundResource(R.drawable.is_playing1_horizontal);
                    // The view is handed to the activity's startPlayingImg after its drawable is
                    // set.
                    activity.startPlayingImg(holder.playingImg);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space in the row.
                    holder.playingImg.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.playingImg.setVisibility(View.INVISIBLE);
            }
        }
        // The last row hides its divider; all others show it, which resets recycled rows.
        if (position == list.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // position + 1 is added before the string is joined, so position 0 shows "1", not "01".
        holder.count.setText(position + 1 + "");

        String title = info.getTitle();
        String ctitle = info.getCtitle();
        // When isNullString reports a missing part it becomes empty, so a track with only a title
        // shows that title followed by a space.
        if (StringUtil.isNullString(title)) {
            title = "";
        }
        if (StringUtil.isNullString(ctitle)) {
            ctitle = "";
        }
        holder.name.setText(title + " " + ctitle);

        String artist = info.getArtist();
        String workCtitle = info.getWorkCtitle();
        // Missing artist or work shows the unknown string instead.
        if (StringUtil.isNullString(artist)) {
            artist = activity.getResources().getString(R.string.unknow);
        }
        if (StringUtil.isNullString(workCtitle)) {
            workCtitle = activity.getResources().getString(R.string.unknow);
        }
        // Joins as artist label, artist, space, work label, work; no separator is added after the
        // labels.
        String desc = activity.getResources().getString(R.string.artist) + artist + " "
                + activity.getResources().getString(R.string.workname) + workCtitle;

        holder.des.setText(desc);

        // Like the selection in the postcard adapter, a missing map entry counts as unselected;
        // the mark here is set as a background.
        if (activity.selectedMap.get(position) != null && activity.selectedMap.get(position)) {
            holder.checkBox.setBackgroundResource(R.drawable.checked);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.unchecked);
        }
    }

    /**
     * Replaces the reference only; the row count and the last-row divider follow the new list
     * after a refresh.
     */
    public void setData(List<MusicInfo> list) {
        this.list = list;
    }
}
