/*
 * Lists NotificationInfo entries, with the name and description in one text view and a formatted
 * date in another. A new row gets its holder from init and stores it as the tag. Every bind then
 * reads the holder back from the tag in info before filling it.
 */
package com.telmetix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.activity.NotificationActivity;
import com.telmetix.data.NotificationInfo;
import com.telmetix.util.TimeFormatUtils;

import java.util.List;

/**
 * 消息通知列表适配器
 * 
 */
public class NotificationAdapter extends BaseAdapter {

	private List<NotificationInfo> notificationList;

	private NotificationActivity activity;

	private ViewHolder holder;

	public NotificationAdapter(NotificationActivity activity,
			List<NotificationInfo> notificationList) {
		this.activity = activity;
		this.notificationList = notificationList;
	}

	@Override
	public int getCount() {
		return notificationList == null ? 0 : notificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.notification_list_item, null);
			// init assigns a fresh holder to the field, and setTag then stores it on the new view.
			init(convertView);
			convertView.setTag(holder);
		}
		info(convertView, position);
		return convertView;
	}

	private void init(View view) {
		holder = new ViewHolder();
		holder.infoText = (TextView) view.findViewById(R.id.notification_item_text);
		holder.dataText = (TextView) view.findViewById(R.id.notification_item_data);
	}

	private void info(View view, int position) {
		holder = (ViewHolder) view.getTag();
		NotificationInfo info = notificationList.get(position);
		// The description goes on a second line, indented by four spaces.
		holder.infoText.setText(info.getName() + "\n    "
				+ info.getDesc());
		String time = info.getLastTime();
		// lastTime must be a decimal number string; Long.valueOf throws NumberFormatException on
		// any other text, including null, before getYMD can format it.
		time = TimeFormatUtils.getYMD(Long.valueOf(time));
		holder.dataText.setText(time);
	}

	/**
	 * Only replaces the list reference; the list is not redrawn until notifyDataSetChanged is
	 * called.
	 */
	public void setDate(List<NotificationInfo> notificationList) {
		this.notificationList = notificationList;
	}

	class ViewHolder {
		private TextView infoText;
		private TextView dataText;
	}
}
