/*
 * Shows the user's collected FM entries and lets them play one, read its description or cancel the
 * collection. The list is read from a local database copy when the application flag says the
 * server list was already fetched. Otherwise it is fetched from the server, written to the
 * database and read back, deduplicated, on a worker thread. Worker threads and the UI share the
 * fmList field and talk through the handler, which swaps the adapter data and switches between the
 * list and the empty text. When opened with the fromWapCollect extra, it first asks the server to
 * collect the given id, and back then goes to MainActivity.
 */
package com.telmetix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.CollectionFMActivityAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionFmActivity extends BaseActivity
{

	// 刷新收藏聚合播
	public static final int REFRESH_COLLECTED_FM_LIST = 0;
	
	private ListView listView;
	private LinearLayout backLayout;
	private CollectionFMActivityAdapter adapter;
	private TextView fmEmptyText;
	/** FM数据 */
	private List<FMInfo> fmList = new ArrayList<FMInfo>();
	/** 当前选中的FM位置 */
	private int currentFMPosition = -1;
	// 动画
	private AnimationDrawable anim = null;
	/** 当前选中的FM实体类 */
	private FMInfo currentSeletedFMInfo = null;

	/**
	 * Set in info(). When true, back opens MainActivity and finishes instead of doing the default
	 * back handling.
	 */
	private boolean fromWapFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_fm);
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
		listView = (ListView) findViewById(R.id.collection_fm_listview);
		fmEmptyText = (TextView) findViewById(R.id.fm_empty_text);
	}

	/**
	 * 事件监听
	 */
	private void addListener()
	{
		// back键添加点击事件
		backLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CollectionFmActivity.this.onBackPressed();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				currentFMPosition = position;
				currentSeletedFMInfo = fmList.get(currentFMPosition);
				getMusicList();


			}

		});
	}

	/**
	 * 信息
	 */
	private void info()
	{
		Bundle bundle = getIntent().getExtras();
		// The wap path needs all of these: extras present, fromWapCollect true and an id key.
		// Anything else takes the normal loading path.
		if (bundle != null && bundle.containsKey("fromWapCollect") && bundle.getBoolean("fromWapCollect") && bundle.containsKey("id"))
		{
			fromWapFlag = true;
			String id = bundle.getString("id");
			Log.e("CollectionFmActivity", "info : " + id);
			String[] params = new String[] { id };
			KukeManager.collectCurrentFm(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack()
			{

				@Override
				public void refereshView(ResultInfo object)
				{
					if (object != null && object.isSuccess())
					{
						Toast.makeText(CollectionFmActivity.this, getResources().getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
					}
					else if (object != null && object.getErrorMessage().equals("21"))
					{
						// An error message of "21" gets the collect_collected toast. Any other
						// failure, or a null result, shows the collect_fail text.
						Toast.makeText(CollectionFmActivity.this, getResources().getString(R.string.collect_collected), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(CollectionFmActivity.this, getResources().getString(R.string.collect_fail), Toast.LENGTH_SHORT).show();
					}
				}
			});
			getCollectedFMList();
		}
		else
		{
			fromWapFlag = false;
			// The application flag is set true by a successful server fetch, so later openings
			// read the database copy instead of the network.
			if (application.getCollectedFMListFlag)
			{
				getDBCollectedFMList();
			}
			else
			{
				getCollectedFMList();
			}
		}

		// The adapter is created after the load call returns. Refresh messages are queued rather
		// than run inline, so handleMessage sees a non-null adapter even when getDBCollectedFMList
		// ran synchronously just above.
		adapter = new CollectionFMActivityAdapter(this, fmList);
		listView.setAdapter(adapter);
	}

	/**
	 * Created on the thread that builds the activity, so messages sent from the save and delete
	 * worker threads are handled on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REFRESH_COLLECTED_FM_LIST:
					if (fmList == null || fmList.size() == 0)
					{
						listView.setVisibility(View.GONE);
						fmEmptyText.setVisibility(View.VISIBLE);
					}
					else
					{
						fmEmptyText.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// The adapter is given the current fmList because the load paths replace
						// the field with a new list rather than filling the one passed to the
						// constructor.
						adapter.setData(fmList);
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	private void getDBCollectedFMList()
	{
		// Replaces fmList with the database list, then removes each later entry whose id equals an
		// earlier one, keeping the first. Runs on the UI thread from info() and on a worker thread
		// from the save runnable.
		fmList = application.getCollectedFMListDBUtils().getCollectedFMList();
		// 去重复
		for (int i = 0; i < fmList.size(); i++)
		{
			FMInfo info = fmList.get(i);
			for (int j = i + 1; j < fmList.size(); j++)
			{
				FMInfo nextInfo = fmList.get(j);
				if (info.getId().equals(nextInfo.getId()))
				{
					fmList.remove(j);
					// Stepping j back rechecks the entry that shifted into slot j. With ids
					// a,b,a,a, i=0 removes index 2 twice, leaving a,b.
					j--;
				}
			}
		}
		Message msg = new Message();
		msg.what = REFRESH_COLLECTED_FM_LIST;
		handler.sendMessage(msg);
	}

	private void getCollectedFMList()
	{
		KukeManager.getCollectedFMList(this, null, new KukeLoaderManager.MyAsyncLoaderCallBack()
		{

			@Override
			public void refereshView(ResultInfo object)
			{
				if (object != null && object.isSuccess())
				{
					fmList = (List<FMInfo>) object.getObject();
					// 增加变量返回标志
					application.getCollectedFMListFlag = true;
				}
				else
				{
					application.getCollectedFMListFlag = false;
					DialogUtils.oneButtonDialog(CollectionFmActivity.this, getResources().getString(R.string.internet_error), null);
				}
				// 首次获取后保存至数据库中
				if (fmList != null && fmList.size() > 0 || application.getCollectedFMListFlag)
				{
					// Saving happens when the list is non-empty or the fetch succeeded, so a
					// successful empty result still clears the database. When neither holds, no
					// refresh message is posted and the views stay as laid out.
					saveCollectedFMList();
				}
			}
		});
	}

	/**
	 * 保存收藏聚合播至数据库
	 */
	private void saveCollectedFMList()
	{
		new Thread(saveCollectedFMListRunnable).start();
	}

	Runnable saveCollectedFMListRunnable = new Runnable()
	{

		// Clears the table before inserting so the database mirrors fmList. It then reloads
		// through getDBCollectedFMList, which removes duplicates and posts the refresh.
		@Override
		public void run()
		{
			// 删除
			application.getCollectedFMListDBUtils().deleteAllCollectedFM();
			// 添加
			if (fmList != null && fmList.size() > 0)
			{
				application.getCollectedFMListDBUtils().addFMList(fmList);
			}
			getDBCollectedFMList();
		}
	};

	public void startPlayingImg(ImageView playImg)
	{
		playImg.setVisibility(View.VISIBLE);
		playImg.setBackgroundResource(R.anim.is_playing_anim_horizontal);
		anim = (AnimationDrawable) playImg.getBackground();
		anim.setOneShot(false);
		// Stopping a running animation before start makes it restart from its first frame. anim
		// keeps only the most recently started drawable.
		if (anim.isRunning())
		{
			anim.stop();
		}
		anim.start();
	}

	/**
	 * 显示FM的具体信息
	 */
	public void showFMItemDetail(int position)
	{
		// Stored so that cancelCollectFM, which reads currentFMPosition, acts on the row the
		// dialog was opened for.
		currentFMPosition = position;
		DialogUtils.showFMOptionDialog(CollectionFmActivity.this, new DialogUtils.FmOptionListener()
		{

			@Override
			public void onShowDetail()
			{
				showFMDetail(fmList.get(position).getRemark());
			}

			@Override
			public void onCancelCollect()
			{
				cancelCollectFM(position);
			}
		});
	}

	private void showFMDetail(String desc)
	{
		DialogUtils.showFMDetailDialog(CollectionFmActivity.this, desc);
	}

	private void cancelCollectFM(int position)
	{
		// The network is checked before anything changes, so with no connection nothing is
		// removed.
		if (!CommonUtils.checkNetwork(this))
		{
			Toast.makeText(this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			return;
		}
		FMInfo fmInfo = fmList.get(currentFMPosition);
		// 这里做乐观处理
		Toast.makeText(this, getResources().getString(R.string.cancel_collect_success), Toast.LENGTH_SHORT).show();
		// 删除当前收藏的位置
		application.currentCollectFM = fmInfo;
		// The success toast is shown before the server replies, and the local row is removed
		// whatever the server says; the empty callback below ignores the result.
		// application.currentCollectFM carries the entry to the worker, which clears it after
		// deleting.
		deleteCollectFM();

		String[] params = new String[] { fmInfo.getId() };
		KukeManager.cancelCollcetCurrentFm(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack()
		{

			@Override
			public void refereshView(ResultInfo object)
			{
			}
		});

	}

	private void deleteCollectFM()
	{
		new Thread(deleteFMCollectThread).start();
	}

	Runnable deleteFMCollectThread = new Runnable()
	{

		@Override
		public void run()
		{
			application.getCollectedFMListDBUtils().deleteFMInfo(application.currentCollectFM);
			application.currentCollectFM = null;
			// 重新读取收藏列表
			fmList = application.getCollectedFMListDBUtils().getCollectedFMList();
			Message msg = new Message();
			msg.what = REFRESH_COLLECTED_FM_LIST;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 获取歌曲列表
	 */
	private void getMusicList()
	{
		application.currentFmInfo = fmList.get(currentFMPosition);

		// 获取音乐列表
		String[] params = new String[] { application.currentFmInfo.getId() };
		KukeManager.getMusicList(this, params, new KukeLoaderManager.MyAsyncLoaderCallBack()
		{

			@Override
			public void refereshView(ResultInfo object)
			{
				if (object != null && object.isSuccess())
				{
					application.musicList = (List) object.getObject();
					application.currentPlayingFMFrom = 3;
					// 音乐列表更新
					adapter.notifyDataSetChanged();

					if (application.musicList != null && application.musicList.size() != 0)
					{
						// When getPlayStyle is true, the start index comes from getRandomPosition,
						// given the list size and the previous index. Otherwise playback starts at
						// the first track.
						if (CommonUtils.getPlayStyle())
						{
							application.currentPlayMusicPosition = CommonUtils.getRandomPosition(TelmeTixApplication.getInstance().musicList.size(), TelmeTixApplication.getInstance().currentPlayMusicPosition);
						}
						else
						{
							application.currentPlayMusicPosition = 0;
						}
						TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(), application.currentFmInfo, application.musicList, application.currentPlayMusicPosition);

					}
					else
					{
						Toast.makeText(CollectionFmActivity.this, getResources().getString(R.string.no_music), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					DialogUtils.oneButtonDialog(CollectionFmActivity.this, getResources().getString(R.string.internet_error), null);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		if (fromWapFlag)
		{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
