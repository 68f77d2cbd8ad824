/*
 * Lists download tasks for DownloadMusicActivity, one row per task with a 1-based number, name,
 * status line, checkbox, playing indicator and download-state icon. getView caches row views in a
 * ViewHolder tag and info fills them, reading the activity's isEdit flag and selectedMap and the
 * application's playing state. setData and setProgress store new values and call
 * notifyDataSetChanged so the list redraws. The single current/total pair is shared by every row
 * whose task is in status 1.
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
import com.telmetix.download.DownloadTask;
import com.telmetix.util.StringUtil;

import java.util.List;

public class DownloadMusicActivityAdapter extends BaseAdapter{

	private DownloadMusicActivity activity;
	private List<DownloadTask> tasks;
	private ViewHolder holder;
	/**
	 * Byte counts from the latest setProgress call; descOf shows them for each task in status 1.
	 */
	private long current;
	private long total;
	
	public DownloadMusicActivityAdapter(DownloadMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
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
		if(convertView == null){
			 convertView = LayoutInflater.from(activity).inflate(	
					 R.layout.activity_download_music_item,null);
			 holder = new ViewHolder();
			 holder.checkImg = (ImageView) convertView.findViewById(R.id.music_item_checkbox);
			 holder.downloadStatusImg = (ImageView) convertView.findViewById(R.id.music_item_right_img1);
			 holder.count = (TextView) convertView.findViewById(R.id.download_music_item_count);
			 holder.musicName = (TextView) convertView.findViewById(R.id.download_music_item_name);
			 holder.musicDesc = (TextView) convertView.findViewById(R.id.download_music_item_des);
			 holder.musicStatusImg = (ImageView) convertView.findViewById(R.id.download_music_item_playing_img);
			 holder.line = convertView.findViewById(R.id.download_music_item_line);
			 convertView.setTag(holder);
		}
		info(convertView,position);
		return convertView;
	}
	
	
	class ViewHolder{
		private ImageView checkImg;
		TextView count;
		TextView musicName;
		TextView musicDesc;
		ImageView musicStatusImg;
		private ImageView downloadStatusImg;
		View line;
	}
	
	private void info(View view,int position){
		// Reloaded from the row's tag because holder is one shared field overwritten by each newly
		// inflated row.
		holder = (ViewHolder) view.getTag();
		// The divider is hidden on the last row only; recycled rows need it shown again otherwise.
		if(position == tasks.size() - 1)
			holder.line.setVisibility(View.GONE);
		else
			holder.line.setVisibility(View.VISIBLE);
		String num = String.valueOf(position + 1);
		holder.count.setText(num);
		DownloadTask task = tasks.get(position);
		holder.musicName.setText(task.getName());
		holder.musicDesc.setText(descOf(task));
		// In edit mode only the checkbox shows; both status icons are hidden.
		if(activity.isEdit){
			holder.checkImg.setVisibility(View.VISIBLE);
			holder.musicStatusImg.setVisibility(View.GONE);
			holder.downloadStatusImg.setVisibility(View.GONE);
		}
		else{
			holder.checkImg.setVisibility(View.GONE);
			/**download button**/
			holder.downloadStatusImg.setVisibility(View.GONE);
			// 5: playing from the downloaded music list
			if(TelmeTixApplication.getInstance().currentPlayingFMFrom == 5){
		    	// The playing entry is found in the application's music list at
		    	// currentPlayMusicPosition and matched to this task by its code; a match shows and
		    	// animates the playing indicator.
		    	String code = task.getlCode();
		    	String playingCode = TelmeTixApplication.getInstance().musicList.get(TelmeTixApplication.getInstance().currentPlayMusicPosition).getLcode();
		    	if(code.equals(playingCode)){
		    	    
		    		holder.musicStatusImg.setVisibility(View.VISIBLE);
		    		holder.musicStatusImg.setBackgroundResource(R.drawable.is_playing1_horizontal);
					activity.startPlayingImg(holder.musicStatusImg);
				}
				else
					holder.musicStatusImg.setVisibility(View.INVISIBLE);
		    }else
		    	holder.musicStatusImg.setVisibility(View.INVISIBLE);
			// Status 1 shows the stop icon, statuses 4, 5 and 6 the download icon, and each of
			// these hides the playing indicator even for the task that is playing. Other statuses
			// keep the indicator as set above.
			switch(task.getStatu()){
			case 1:{
				holder.musicStatusImg.setVisibility(View.INVISIBLE);
				holder.downloadStatusImg.setVisibility(View.VISIBLE);
				holder.downloadStatusImg.setBackgroundResource(R.drawable.download_stop);
				break;
			}
			case 4:{
				holder.musicStatusImg.setVisibility(View.INVISIBLE);
				/**download button**/
				holder.downloadStatusImg.setVisibility(View.VISIBLE);
				holder.downloadStatusImg.setBackgroundResource(R.drawable.download_download);
				break;
			}
			case 5:{
				holder.musicStatusImg.setVisibility(View.INVISIBLE);
				/**download button**/
				holder.downloadStatusImg.setVisibility(View.VISIBLE);
				holder.downloadStatusImg.setBackgroundResource(R.drawable.download_download);
				break;
			}
			case 6:{
				holder.musicStatusImg.setVisibility(View.INVISIBLE);
				/**download button**/
				holder.downloadStatusImg.setVisibility(View.VISIBLE);
				holder.downloadStatusImg.setBackgroundResource(R.drawable.download_download);
				break;
			}
			}
		}
		// The check state comes from the activity's selectedMap keyed by position, with a missing
		// entry counted as unchecked. It is set in both modes, so leaving and re-entering edit
		// mode shows the kept selection.
		if(activity.selectedMap.get(position) != null && activity.selectedMap.get(position).booleanValue())
			holder.checkImg.setBackgroundResource(R.drawable.checked);
		else
			holder.checkImg.setBackgroundResource(R.drawable.unchecked);
	}
	
	/**
	 * The row's second line for each status. Bytes are converted to KB; for example, current 51200
	 * and total 102400 show as 50 and 100 KB before formatting.
	 */
	private String descOf(DownloadTask task){
		switch(task.getStatu()){
		case 1: return StringUtil.downloadTaskFormat(current * 1.0f / 1024.0f) + "KB/" + StringUtil.downloadTaskFormat(total * 1.0f / 1024.0f) + "KB";
		case 2: return "等待下载";
		case 3: return task.getAuthor();
		case 4: return "下载失败,点击重新下载";
		case 5:
		case 6: return "下载取消,点击重新下载";
		default: return "";
		}
	}
	
	public void setData(List<DownloadTask> tasks){
		this.tasks = tasks;
		notifyDataSetChanged();
	}
	
	/**
	 * Called with the active download's progress; the whole list is redrawn rather than a single
	 * row.
	 */
	public void setProgress(long current,long total){
		this.current = current;
		this.total = total;
		notifyDataSetChanged();
	}
}
