/*
 * Shows the notification list. The data comes from saved notifications when the application's
 * getNotificationSuccess flag is set; otherwise the server is asked for notifications since the
 * time of the last saved one. Opening the screen clears the application's hasNewNotifications and
 * mainActivityCheckedNotification flags. Tapping an item whose code is not "4" records its
 * position, cancels that notification by position, and switches to MainActivity while finishing
 * this screen.
 */
package com.telmetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.NotificationAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.NotificationInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.TimeFormatUtils;

import java.util.List;

public class NotificationActivity extends Activity {
	public TelmeTixApplication application;
	private ListView notificationList;
	private ImageView titleBackImg;
	private TextView titleText;
	private TextView titleDoneText;
	private List<NotificationInfo> infos;
	private NotificationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		// application must be set before init, because init reads and writes its notification
		// flags.
		application = (TelmeTixApplication) getApplication();
		// setupView runs before init, because init uses titleText and notificationList.
		setupView();
		init();
		addListener();
	}

	private void init() {
		// The flag is cleared on entry; the fetch callback may set it back to true if new
		// notifications arrive.
		application.hasNewNotifications = false;

		if (application.mainActivityCheckedNotification) {
			application.mainActivityCheckedNotification = false;
		}
		
		titleText.setText(getResources().getString(R.string.notification));
		// The adapter starts with infos, which is still null here, and is filled by one of the two
		// branches below.
		adapter = new NotificationAdapter(this, infos);
		notificationList.setAdapter(adapter);

		if (application.getNotificationSuccess) {
			infos = CommonUtils.getNotification();
			adapter.setDate(infos);
			adapter.notifyDataSetChanged();
		} else {
			getNotifications();
		}

	}

	/**
	 * 初始化相关控件
	 */
	private void setupView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleBackImg = (ImageView) findViewById(R.id.title_back_img);
		titleDoneText = (TextView) findViewById(R.id.done_title_text);
		notificationList = (ListView) findViewById(R.id.notification_list);
		titleDoneText.setVisibility(View.GONE);
		notificationList.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void addListener() {
		titleBackImg.setOnClickListener(listener);
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				NotificationInfo info = infos.get(arg2);
				// Items with code "4" ignore taps entirely; all other codes lead back to
				// MainActivity.
				if (!info.getCode().equals("4")) {
					application.currentNotificationPosition = arg2;
					application.mainActivityCheckedNotification = false;
					application.cancelNotification(arg2);
					startActivity();
				}
			}
		});
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.title_back_img:
				onBackPressed();
				break;
			default:
				break;
			}

		}
	};

	private void getNotifications() {
		List<NotificationInfo> notification = CommonUtils.getNotification();
		// When nothing is saved, the request starts from this fixed earliest time. Otherwise it
		// uses the curTime of the last entry in the saved list, parsed as a long and formatted by
		// getYMDHMS.
		String startTime = "1970-1-1 00:00:00";
		if (notification != null && notification.size() > 0) {
			startTime = TimeFormatUtils.getYMDHMS(Long.valueOf(notification.get(notification.size() - 1).getCurTime()));
		}
		String[] params;
		// The user id is sent only when logged in; otherwise an empty string takes its place.
		if (CommonUtils.checkLogin()) {
			params = new String[] { CommonUtils.getUserInfo().getUid(), startTime };
		} else {
			params = new String[] { "", startTime };
		}
		KukeManager.getNotifications(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void refereshView(ResultInfo object) {
				if (object != null && object.isSuccess()) {
					application.getNotificationSuccess = true;
					infos = (List<NotificationInfo>) object.getObject();
					// Results are saved and shown only when the list is non-empty; an empty
					// success sets hasNewNotifications to false and leaves the list as it was.
					if (infos != null && infos.size() > 0) {
						application.hasNewNotifications = true;
						CommonUtils.saveNotification(infos);
						adapter.setDate(infos);
						adapter.notifyDataSetChanged();
					} else {
						application.hasNewNotifications = false;
					}

				} else {
					// On failure getNotificationSuccess stays false, so the next time this screen
					// opens it fetches again instead of reading saved data.
					application.getNotificationSuccess = false;
					application.hasNewNotifications = false;
				}
			}
		});
	}

	/**
	 * 开始mainactivity 并销毁自身
	 */
	private void startActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// After starting MainActivity, finish() removes this screen, so back from MainActivity
		// does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
