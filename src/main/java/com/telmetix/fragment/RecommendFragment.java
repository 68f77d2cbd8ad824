/*
 * Shows a list of recommended tracks loaded by date and starts playback of one when a row or the
 * ball image is tapped. On creation it reads the login flag from the "normal" preferences. A
 * logged-in user first has collected tracks fetched into application-wide lists, and either path
 * then loads today's tracks into TelmeTixApplication.recommendList, the list the adapter shows.
 * Pulling down reloads today and pulling up appends an earlier day. Playing builds a signed
 * play-address request whose response starts PlayMusicService with the whole list and the chosen
 * index, while a timer refreshes a countdown once a second.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.adapter.RecommendListViewAdapter;
import com.telmetix.callback.RecommendCallBack;
import com.telmetix.javabeans.CollectPeople;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.PlaySing;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.service.PlayMusicService;
import com.telmetix.util.TimeFormatUtils;
import com.telmetix.utils.CommondData;
import com.telmetix.utils.DateUtils;
import com.telmetix.utils.NetStateUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements OnClickListener {
	/**
	 * Mixed into the string hashed in PlayMusic to form vcode; unlike CODE it is not placed in the
	 * URL itself.
	 */
	private static final String Md5Key = "YOUR_MD5_KEY";
	/**
	 * Sent as the code parameter and also hashed into vcode.
	 */
	private static final String CODE = "YOUR_APP_CODE";
	/**
	 * Base of the play-address request; CODE is appended straight after the trailing "code=".
	 */
	private static final String PLAY_STRING = "http://api.radio-service.example/api/music/play/address.json?code=";
	/**
	 * User id both hashed into vcode and sent as the uid parameter.
	 */
	private static final String UID = "1";
	private ImageView mYaoBai;
	private PullToRefreshListView mPullToRefreshListView;
	private TelmeTixApplication application;
	private RequestQueue queue;
	private RecommendListViewAdapter mRecommendListViewAdapter;
	private TextView mDate;
	private TextView mTime;
	/**
	 * Last play-address URL built by PlayMusic.
	 */
	private String downString = "";
	private Editor mEditor;
	private MediaPlayer player;
	/**
	 * Play address from the last response; when it is null the service is not started.
	 */
	private String playSing = "";
	private SharedPreferences mSp;
	/**
	 * One timer for the fragment's life; its tasks are replaced in initData and onResume and
	 * cancelled in onPause.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	/**
	 * Set true once any recommend response arrives, even an empty one; the ball click waits for
	 * it.
	 */
	private boolean isDown = false;
	/**
	 * True until the first play by ball or row, so the first ball press plays index 0 instead of
	 * advancing.
	 */
	private boolean isFirst = true;
	TelephonyManager TelephonyMgr;
	String snid;
	/**
	 * Host activity, set in onAttach and told "yes" once a play starts.
	 */
	private CallBackIsPlay cbip;
	/**
	 * True from PlayMusic until its response or error, so ball presses are ignored while a request
	 * is pending.
	 */
	private boolean isLoadingMusic = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, null);
		application = TelmeTixApplication.getApplication();
		initView(view);
		initData();
		// Lets the service move the list to the playing row; index 0 scrolls to the top, any other
		// index n scrolls to n + 2, the same offset the ball click uses, e.g. track 3 scrolls to
		// list position 5.
		PlayMusicService.rCallBack = new RecommendCallBack() {

			@Override
			public void sendMessage(int num) {
				if (mPullToRefreshListView != null) {
					if (num == 0) {
						mPullToRefreshListView.getRefreshableView()
								.smoothScrollToPosition(num);
					} else {
						mPullToRefreshListView.getRefreshableView()
								.smoothScrollToPosition(num + 2);
					}
				}
				if (mRecommendListViewAdapter != null) {
					mRecommendListViewAdapter.notifyDataSetChanged();
				}
			}
		};
		// Same handling for calls coming from the player screen.
		MusicPlayerFragment.recCallBack = new RecommendCallBack() {

			@Override
			public void sendMessage(int num) {
				if (mPullToRefreshListView != null) {
					if (num == 0) {
						mPullToRefreshListView.getRefreshableView()
								.smoothScrollToPosition(num);
					} else {
						mPullToRefreshListView.getRefreshableView()
								.smoothScrollToPosition(num + 2);
					}
				}
				if (mRecommendListViewAdapter != null) {
					mRecommendListViewAdapter.notifyDataSetChanged();
				}
			}
		};
		return view;
	}

	private void initData() {
		DateUtils.resetDayNum();
		SharedPreferences sp = getActivity().getSharedPreferences("normal",
				Context.MODE_PRIVATE);
		// Logged-in users fetch the collected list first and its response or failure then starts
		// the recommend download, so collected ids are filled before rows arrive.
		boolean isLogin = sp.getBoolean("isLogin", false);
		String idString = sp.getString("launchId", "none");
		if (isLogin) {
			getCollectedMusicList(idString);
		} else {
			downJsonString(DateUtils.getCurrentDate(), true);
		}
		// A TimerTask cannot be scheduled again once cancelled, so a new ProgressTask replaces it;
		// it runs at once and then every 1000 ms.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new ProgressTask();
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Runs on the timer thread, so it only posts a message; the label is changed by the handler on
	 * the thread that created it.
	 */
	class ProgressTask extends TimerTask {

		@Override
		public void run() {
			if (player != null && handleProgress != null) {
				if (player != null && player.isPlaying()) {
					handleProgress.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Countdown is remaining milliseconds, e.g. duration 200000 and position 50000 give 150000,
	 * shown through formatTime.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (player != null) {
				if (player.isPlaying()) {
					int position = player.getCurrentPosition();
					int duration = player.getDuration();
					int countdown = duration - position;
					mTime.setText(formatTime(countdown));
				}
			}
		};
	};
	/**
	 * 停止播放后重置时间显示
	 */
	Handler handleTime = new Handler() {
		public void handleMessage(Message msg) {
			mTime.setText("00:00");
		};
	};

	/**
	 * Integer division drops the fraction, e.g. 150999 ms becomes 150 seconds before conversion.
	 */
	protected String formatTime(long time) {
		return TimeFormatUtils.convSecToMin(time / 1000);
	}

	/**
	 * 获取已收藏列表,获取成功后进行推荐列表的下载
	 */
	private void getCollectedMusicList(final String userId) {
		final String COLLECTED_MUSIC_LIST = "http://catalog.radio-service.example/music/catalog/user/userCollectTrack?";
		// The userId is sent as a POST form parameter through getParams.
		StringRequest stringRequest = new StringRequest(Method.POST,
				COLLECTED_MUSIC_LIST, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// An empty body or "[]" means nothing is collected, so both lists are
						// cleared before loading recommendations.
						if (!TextUtils.isEmpty(response)
								&& !"[]".equals(response)) {
							parseCollectedMusicListJson(response);
						} else {
							/**
							 * 清空数据,已收藏列表为空
							 */
							TelmeTixApplication.collectedMusicList.clear();
							TelmeTixApplication.collectedMusicIdList.clear();
							downJsonString(DateUtils.getCurrentDate(), true);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure recommendations still load; the collected lists keep whatever
						// they held before.
						downJsonString(DateUtils.getCurrentDate(), true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				return params;
			}
		};
		queue.add(stringRequest);
	}

	/**
	 * With isShowToast false no request is made: the existing list is redrawn and the refresh
	 * spinner stops after one second.
	 */
	private void downJsonString(final String date, boolean isShowToast) {
		int netState = NetStateUtils.getNetState(getActivity());
		// A state of 0 is treated as offline; the spinner is stopped and a toast shown after one
		// second.
		if (netState == 0) {
			mPullToRefreshListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
					Toast.makeText(getActivity(), "当前无网络，请进行网络设置",
							Toast.LENGTH_LONG).show();
				}
			}, 1000);
		} else {
			final String DOWN_STRING = "http://catalog.radio-service.example/music/catalog/recommend/trackList?";
			// Updates the date label; the returned flag is not used here.
			boolean isToday = isToday(date);
			if (!isShowToast) {
				mRecommendListViewAdapter.notifyDataSetChanged();
				mPullToRefreshListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 1000);
			} else {
				StringRequest stringRequest = new StringRequest(Method.POST,
						DOWN_STRING, new Listener<String>() {

							@Override
							public void onResponse(String response) {
								// Marked even for an empty body, which lets the ball click
								// proceed.
								isDown = true;
								if (!TextUtils.isEmpty(response)
										&& !"[]".equals(response)) {
									List<Music> list = new ArrayList<Music>();
									list = parseJson(response);
									// Each track is tagged with the requested date so the scroll
									// listener can show it in the label.
									for (int i = 0; i < list.size(); i++) {
										list.get(i).setDate(date);
									}
									// Only a load for the current date clears the list; an earlier
									// date appends, so older days follow newer ones.
									if (date.equals(DateUtils.getCurrentDate())) {
										TelmeTixApplication.recommendList
												.clear();
									}
									TelmeTixApplication.recommendList
											.addAll(list);
									mRecommendListViewAdapter
											.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
								} else {
									// An empty body means there is nothing for that date.
									Toast.makeText(getActivity(), "已没有更多数据。",
											Toast.LENGTH_LONG).show();
									mPullToRefreshListView.onRefreshComplete();
								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getActivity(), "加载失败，请重新加载",
										Toast.LENGTH_LONG).show();
								mPullToRefreshListView.onRefreshComplete();
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("curDate", date);
						return params;
					}
				};
				queue.add(stringRequest);
			}
		}
	}

	/**
	 * Fetches the play address by GET; a successful response stops the shared player and hands
	 * playback to PlayMusicService.
	 */
	protected void initPlaySing(String string, final int position) {
		StringRequest stringRequest = new StringRequest(Method.GET, string,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						isLoadingMusic = false;
						// The flag is cleared first so a detached fragment does not leave ball
						// presses blocked.
						if (getActivity() == null) {
							return;
						}
						Gson gson = new Gson();
						PlaySing fromJson = gson.fromJson(response,
								PlaySing.class);
						playSing = fromJson.getPlayAddress();
						// The shared player is stopped and the countdown reset to 00:00 before the
						// service is asked to play.
						TelmeTixApplication.getPlayerInstance().stop();
						handleTime.sendEmptyMessage(0);
						if (playSing != null) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									PlayMusicService.class);
							Bundle bundle = new Bundle();
							// The service receives state 5, the address, the row index as "dex"
							// and the whole recommend list.
							bundle.putInt("state", 5);
							bundle.putString("playAddress", playSing);
							bundle.putInt("dex", position);
							bundle.putSerializable("recommendplay",
									(Serializable) TelmeTixApplication.recommendList);
							intent.putExtras(bundle);
							getActivity().startService(intent);
							// Tells the host activity playback started and records both playing
							// flags in preferences.
							cbip.sendString("yes");
							mEditor.putBoolean("isPlaying", true);
							mEditor.putBoolean("isNowPlaying", true);
							mEditor.commit();
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Cleared so the ball can be pressed again after a failed request.
						isLoadingMusic = false;
						Toast.makeText(getActivity(), "play is error",
								Toast.LENGTH_SHORT).show();
					}
				}) {

		};
		queue.add(stringRequest);
	}

	/**
	 * 计算字符串的MD5值（小写十六进制）
	 */
	public static String getMD5(String message) {
		// Bytes use the platform default charset; if any exception occurs the empty string is
		// returned.
		String md5str = "";
		try {
			// 1 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");

			// 2 将消息变成byte数组
			byte[] input = message.getBytes();

			// 3 计算后获得字节数组,这就是那128位了
			byte[] buff = md.digest(input);

			// 4 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
			md5str = bytesToHex(buff);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str.toLowerCase();
	}

	/**
	 * 二进制转十六进制
	 */
	public static String bytesToHex(byte[] bytes) {
		// Each byte becomes two hex digits, e.g. -1 becomes 255 and "FF", 10 becomes "0A", so the
		// result is twice the array length.
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			// Java bytes are signed; adding 256 maps -128..-1 onto 128..255.
			if (digital < 0) {
				digital += 256;
			}
			// Pads one-digit values so every byte keeps exactly two characters.
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toUpperCase();
	}

	/**
	 * Builds Music items from a JSON array; a missing key or wrong type throws, ending the loop,
	 * and the items parsed before it are still returned.
	 */
	protected List<Music> parseJson(String response) {
		List<Music> listMusic = new ArrayList<Music>();
		try {
			JSONArray jsonArray1 = new JSONArray(response);
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
				Music music = new Music();
				music.setImg_url(jsonObject1.getString("img_url"));
				music.setL_code(jsonObject1.getString("l_code"));
				music.setWorkid(jsonObject1.getString("workid"));
				music.setItem_code(jsonObject1.getString("item_code"));
				music.setTrack_intro(jsonObject1.getString("track_intro"));
				music.setImg(jsonObject1.getString("img"));
				music.setRecommend_date(jsonObject1.getString("recommend_date"));
				music.setArtist(jsonObject1.getString("artist"));
				music.setWork_title(jsonObject1.getString("work_title"));
				music.setTrack_title(jsonObject1.getString("track_title"));
				music.setCollectPeopleNum(jsonObject1.getInt("collectPeopleNum"));
				// Only user_image is read from each collector entry.
				JSONArray jsonArray2 = jsonObject1.getJSONArray("collectPeople");
				List<CollectPeople> listCollectPeople = new ArrayList<CollectPeople>();
				for (int n = 0; n < jsonArray2.length(); n++) {
					JSONObject jsonObject2 = jsonArray2.getJSONObject(n);
					CollectPeople collectPeople = new CollectPeople();
					collectPeople.setUser_image(jsonObject2
							.getString("user_image"));
					listCollectPeople.add(collectPeople);
				}
				music.setCollectPeople(listCollectPeople);
				listMusic.add(music);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listMusic;
	}

	/**
	 * 解析已收藏列表从网络获取的数据
	 */
	protected void parseCollectedMusicListJson(String response) {
		// Lists are cleared first, so malformed JSON leaves only the entries read before the
		// error.
		TelmeTixApplication.collectedMusicList.clear();
		TelmeTixApplication.collectedMusicIdList.clear();
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				SaveSingleMusic ssm = new SaveSingleMusic();
				ssm.setTitle(jsonObject.getString("title"));
				ssm.setL_code(jsonObject.getString("l_code"));
				ssm.setItem_code(jsonObject.getString("item_code"));
				ssm.setWorkid(jsonObject.getString("workid"));
				ssm.setLabelid(jsonObject.getString("labelid"));
				ssm.setImg(jsonObject.getString("img"));
				ssm.setMusician(jsonObject.getString("musician"));
				TelmeTixApplication.collectedMusicList.add(ssm);
				TelmeTixApplication.collectedMusicIdList.add(ssm.getL_code());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Recommendations are loaded whether or not parsing succeeded.
		downJsonString(DateUtils.getCurrentDate(), true);
	}

	/**
	 * Creates the request queue used by every download, so it must run before initData.
	 */
	private void initView(View view) {
		mYaoBai = (ImageView) view
				.findViewById(R.id.imageview_fragment_recommend_yaobai);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pulltorefreshlistview_fragment_recommend_list);
		queue = Volley.newRequestQueue(getActivity());
		player = TelmeTixApplication.getPlayerInstance();
		mDate = (TextView) view
				.findViewById(R.id.textview_fragment_recommend_date);
		mTime = (TextView) view
				.findViewById(R.id.textview_fragment_recommend_time);
		mSp = getActivity().getSharedPreferences("normal",
				Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		mYaoBai.setOnClickListener(this);
		mRecommendListViewAdapter = new RecommendListViewAdapter(
				TelmeTixApplication.recommendList, getActivity());
		TelephonyMgr = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		// 设备识别码 snid
		snid = TelephonyMgr.getDeviceId();

		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Editor edit = mSp.edit();
						edit.putBoolean("isRecommend", true);
						edit.putBoolean("isMenu", false);
						edit.putBoolean("isDown", false);
						edit.putBoolean("isSingle", false);
						edit.putBoolean("isCustom", false);
						edit.commit();
						// Row positions count one row before the first track, so tapping position
						// 3 plays recommendList index 2; the shared index also drives later ball
						// presses.
						CommondData.yaobai = position - 1;
						isFirst = false;
						mRecommendListViewAdapter.notifyDataSetChanged();
						PlayMusic(position - 1);
					}
				});
		mPullToRefreshListView.setAdapter(mRecommendListViewAdapter);
		// BOTH enables pull-down and pull-up refresh.
		mPullToRefreshListView.setMode(Mode.BOTH);
		// 处理刷新时间
		final int y = DateUtils.getCurrentYear();
		final int m = DateUtils.getCurrentMonth();
		final int d = DateUtils.getCurrentDay();
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads today and resets the day count used for earlier dates.
						downJsonString(DateUtils.getCurrentDate(), true);
						DateUtils.resetDayNum();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// One getPrevDate call gives the date to download and a second, with
						// false, gives the date shown in the label.
						downJsonString(DateUtils.getPrevDate(y, m, d, true),
								true);
						isToday(DateUtils.getPrevDate(y, m, d, false));
					}
				});
		mPullToRefreshListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the date label in step with the first visible row.
				changeListViewTitle(firstVisibleItem);
			}
		});
	}

	private void changeListViewTitle(int firstPosition) {
		// Guards against an empty list and an index past its end; with 0 items nothing changes.
		if (TelmeTixApplication.recommendList != null
				&& TelmeTixApplication.recommendList.size() > 0
				&& TelmeTixApplication.recommendList.size() > firstPosition) {
			Music music = TelmeTixApplication.recommendList.get(firstPosition);
			isToday(music.getDate());
		}
	}

	/**
	 * Index i must be valid in recommendList. vcode is the MD5 of l_code, UID, snid, CODE, the key
	 * and the millisecond time in that order, followed by the same time digits.
	 */
	protected void PlayMusic(int i) {
		isLoadingMusic = true;
		String l_code = TelmeTixApplication.recommendList.get(i).getL_code();
		String itemcode = TelmeTixApplication.recommendList.get(i)
				.getItem_code();
		long time = System.currentTimeMillis();
		String allString = l_code + UID + snid + CODE + Md5Key + time;
		String vcode = getMD5(allString) + time;
		downString = PLAY_STRING + CODE + "&vcode=" + vcode + "&lcode="
				+ l_code + "&itemcode=" + itemcode + "&snid=" + snid + "&uid="
				+ UID;
		initPlaySing(downString, i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_fragment_recommend_yaobai:
			MobclickAgent.onEvent(getActivity(), "recommend_up_ball"); // 小球点击
			int netState = NetStateUtils.getNetState(getActivity());
			if (netState == 0) {
				Toast.makeText(getActivity(), "没有网络，请进行网络设置", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Presses during a pending play request do nothing.
				if (!isLoadingMusic) {
					// Needs at least one recommend response and a non-empty list; otherwise a wait
					// toast is shown.
					if (isDown && !TelmeTixApplication.recommendList.isEmpty()) {
						if (isFirst) {
							isFirst = false;
							CommondData.yaobai = 0;
							PlayMusic(0);
							mPullToRefreshListView.getRefreshableView()
									.smoothScrollToPosition(0);
							mRecommendListViewAdapter.notifyDataSetChanged();
						} else {
							// Advances and wraps, e.g. with 5 tracks index 2 goes to 3 and scrolls
							// to 5, while index 4 goes back to 0.
							if (CommondData.yaobai < TelmeTixApplication.recommendList
									.size() - 1) {
								CommondData.yaobai += 1;
								PlayMusic(CommondData.yaobai);
								mPullToRefreshListView.getRefreshableView()
										.smoothScrollToPosition(
												CommondData.yaobai + 2);
							} else {
								CommondData.yaobai = 0;
								PlayMusic(CommondData.yaobai);
								mPullToRefreshListView.getRefreshableView()
										.smoothScrollToPosition(
												CommondData.yaobai);
							}
							mRecommendListViewAdapter.notifyDataSetChanged();
						}
						Editor edit = mSp.edit();
						edit.putBoolean("isRecommend", true);
						edit.commit();
					} else {
						Toast.makeText(getActivity(), "网速有点慢，请耐心等待",
								Toast.LENGTH_SHORT).show();
					}
					// Written whenever the press is handled, even when only the wait toast was
					// shown.
					mEditor.putBoolean("isPlaying", true);
					mEditor.commit();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows "today" when str equals the current date, otherwise str itself, and returns that
	 * match.
	 */
	private boolean isToday(String str) {
		boolean isToday = false;
		if (str.equals(DateUtils.getCurrentDate())) {
			mDate.setText("today");
			isToday = true;
		} else {
			mDate.setText(str);
		}
		return isToday;
	}

	public interface CallBackIsPlay {
		public void sendString(String cbstr);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CallBackIsPlay, or this cast throws when the fragment
		// attaches.
		cbip = (CallBackIsPlay) activity;
	}

	/**
	 * 刷新推荐数据
	 */
	public void refreshInfo() {
		DateUtils.resetDayNum();
		downJsonString(DateUtils.getCurrentDate(), false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the task is cancelled; the timer stays for the next onResume.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		MobclickAgent.onPageEnd("RecommendFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched again so the countdown follows the shared player's current instance.
		player = TelmeTixApplication.getPlayerInstance();
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new ProgressTask();
		mTimer.schedule(mTimerTask, 0, 1000);
		MobclickAgent.onPageStart("RecommendFragment");
	}
}
