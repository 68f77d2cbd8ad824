/*
 * Shows a list whose adapter receives only this activity, plus a back button that runs the normal
 * back handling.
 */
package com.telmetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmetix.BaseActivity;
import com.telmetix.R;
import com.telmetix.adapter.DigitalAudioActivityAdapter;

public class DigitalAudioActivity extends BaseActivity
{

	private LinearLayout backLayout;
	// 列表显示
	private ListView listView;
	// adapter
	private DigitalAudioActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_digital_audio);
		init();
		info();
		addListener();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		listView = (ListView) findViewById(R.id.digital_audio_listview);
	}

	/**
	 * 信息
	 */
	private void info()
	{
		// No list is passed in, so nothing in this activity decides which rows appear.
		adapter = new DigitalAudioActivityAdapter(DigitalAudioActivity.this);
		listView.setAdapter(adapter);
	}

	/**
	 * 添加监听
	 */
	private void addListener()
	{
		// The back layout calls onBackPressed, so it acts like the system back key.
		backLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DigitalAudioActivity.this.onBackPressed();
			}
		});
	}
}
