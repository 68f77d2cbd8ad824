/*
 * Binds a list of download tasks to rows that show a name, a status line and one of three icons.
 * The activity hands over the task list through setData and the byte counts through setProgress,
 * and both calls redraw the list. getView inflates a row and builds its holder only when no
 * recycled row is given, then info fills it. What info shows depends on the activity's isEdit flag
 * and selectedMap, and on the application's play source, track list and play position. The
 * progress counts belong to the adapter, not to a task, so every downloading row shows the same
 * numbers.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.DownloadMusicActivity;
import com.telmetix.data.MusicInfo;
import com.telmetix.download.DownloadTask;
import com.telmetix.util.StringUtil;

import java.util.List;

/**
 * The holder field points at the holder of the row being bound and is replaced on each bind, so it
 * only holds meaning during a getView call.
 */
public class DownloadMusicListAdapter extends BaseAdapter {
    private DownloadMusicActivity activity;
    private List<DownloadTask> tasks;
    private ViewHolder holder;
    /**
     * Downloaded bytes, read by descOf for rows with status 1.
     */
    private long current;
    /**
     * Expected total bytes, read by descOf with current.
     */
    private long total;


    public DownloadMusicListAdapter(DownloadMusicActivity activity) {
        this.activity = activity;

    }

    @Override
    public int getCount() {
        // Before setData runs, tasks is null and the list shows no rows.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.personal_music_item, null);
            init(convertView);
            // init stores the new holder in the holder field, so it must run before this line,
            // which attaches that field to the row.
            convertView.setTag(holder);
        }
        // Runs for new and recycled rows alike, so every view state a recycled row carries is
        // reset from the task at this position.
        info(convertView, position);
        addListener(position);

        return convertView;
    }

    private void addListener(int position) {

    }

    private void info(View convertView, int position) {
        // Reads the holder from the row's tag rather than the field, because a recycled row keeps
        // the holder it was given when it was inflated.
        holder = (ViewHolder) convertView.getTag();
        DownloadTask task = tasks.get(position);
        holder.musicName.setText(task.getName());
        holder.musicDesc.setText(descOf(task));

        // In edit mode only the check box is shown and both right-hand icons are hidden, so the
        // status switch below is skipped.
        if (activity.isEdit) {
            holder.checkImg.setVisibility(View.VISIBLE);
            holder.musicStatusImg.setVisibility(View.GONE);
            holder.downloadStatusImg.setVisibility(View.GONE);
        } else {
            holder.checkImg.setVisibility(View.GONE);
            // The download icon is hidden first, so statuses 2 and 3, which the switch leaves
            // alone, show no download icon.
            holder.downloadStatusImg.setVisibility(View.GONE);
            // With play source 5, the track at the application's current play position is compared
            // with this task by lCode, and on a match the row gets the playing icon and its
            // animation.
            if (TelmeTixApplication.getInstance().currentPlayingFMFrom == 5) {
                MusicInfo info = TelmeTixApplication.getInstance().musicList.get(TelmeTixApplication.getInstance().currentPlayMusicPosition);
                if (task.getlCode().equals(info.getLcode())) {
                    holder.musicStatusImg.setVisibility(View.VISIBLE);
                    holder.musicStatusImg.setBackgroundResource(R.drawable.is_playing1);
                    activity.startPlayingImg(holder.musicStatusImg);
                } else {
                    holder.musicStatusImg.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.musicStatusImg.setVisibility(View.INVISIBLE);
            }

            // task status: 1 downloading, 2 waiting, 3 finished, 4 failed, 5 and 6 cancelled
            switch (task.getStatu()) {
                // Statuses 1, 4, 5 and 6 hide the playing icon even when the task matches the
                // playing track, and show a download icon instead.
                case 1:
                    holder.musicStatusImg.setVisibility(View.INVISIBLE);
                    holder.downloadStatusImg.setVisibility(View.VISIBLE);
                    holder.downloadStatusImg.setBackgroundResource(R.drawable.download_stop);
                    break;
                case 4:
                    holder.musicStatusImg.setVisibility(View.INVISIBLE);
                    holder.downloadStatusImg.setVisibility(View.VISIBLE);
                    holder.downloadStatusImg.setBackgroundResource(R.drawable.download_download);
                    break;
                case 5:
                    holder.musicStatusImg.setVisibility(View.INVISIBLE);
                    holder.downloadStatusImg.setVisibility(View.VISIBLE);
                    holder.downloadStatusImg.setBackgroundResource(R.drawable.download_download);
                    break;
                case 6:
                    holder.musicStatusImg.setVisibility(View.INVISIBLE);
                    holder.downloadStatusImg.setVisibility(View.VISIBLE);
                    holder.downloadStatusImg.setBackgroundResource(R.drawable.download_download);
                    break;
                default:
                    break;
            }

        }

        // A position with no entry in selectedMap counts as unchecked; the check image is set in
        // both modes, although it is visible only in edit mode.
        if (activity.selectedMap.get(position) != null && activity.selectedMap.get(position)) {
            holder.checkImg.setBackgroundResource(R.drawable.checked);
        } else {
            holder.checkImg.setBackgroundResource(R.drawable.unchecked);
        }

    }

    /**
     * The row's second line for each status. Bytes are shown as KB by dividing by 1024. For example,
     * current 51200 and total 204800 show as 50 and 200 before formatting by downloadTaskFormat.
     */
    private String descOf(DownloadTask task) {
        switch (task.getStatu()) {
            case 1:
                // Reads the adapter-wide current and total instead of values from the task, so
                // these numbers change only through setProgress.
                return StringUtil.downloadTaskFormat(current * 1.0f / 1024.0f) + "KB/" + StringUtil.downloadTaskFormat(total * 1.0f / 1024.0f) + "KB";
            case 2:
                return "等待下载";
            case 3:
                // A finished task shows its author instead of a progress or state message.
                return task.getAuthor();
            case 4:
                return "下载失败,点击重新下载";
            case 5:
            case 6:
                return "下载取消,点击重新下载";
            default:
                // An unknown status shows an empty line rather than keeping the text of a recycled
                // row.
                return "";
        }
    }

    /**
     * Looks up the five row views once per inflated row, so later binds only need getTag.
     */
    private void init(View convertView) {
        holder = new ViewHolder();
        holder.checkImg = (ImageView) convertView.findViewById(R.id.music_item_checkbox);
        holder.musicName = (TextView) convertView.findViewById(R.id.music_item_name);
        holder.musicDesc = (TextView) convertView.findViewById(R.id.music_item_desc);
        holder.musicStatusImg = (ImageView) convertView.findViewById(R.id.music_item_right_img);
        holder.downloadStatusImg = (ImageView) convertView.findViewById(R.id.music_item_right_img1);

    }

    /**
     * Replaces the list without copying it and redraws, so later changes to the caller's list show
     * up at the next redraw.
     */
    public void setData(List<DownloadTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    /**
     * Called with fresh byte counts; the redraw rebuilds every visible row so the status 1 text
     * picks up the new numbers.
     */
    public void setProgress(long current, long total) {
        this.current = current;
        this.total = total;
        notifyDataSetChanged();
    }


    class ViewHolder {
        private ImageView checkImg;
        private TextView musicName;
        private TextView musicDesc;
        private ImageView musicStatusImg;
        private ImageView downloadStatusImg;

    }
}
