/*
 * Shows nine pulsing balls, each labelled with one child label from a group fetched by a POST
 * request, lets the user toggle balls to collect their label ids, and opens MusicPlayer with those
 * ids. onCreateView binds the views, marks every ball unselected in the "ballState" preferences,
 * starts the nine alpha pulses and sends the request. The response is parsed into CMList, shuffled
 * per group into CMListTwo and shown by replace. Each ball reads one fixed group of CMListTwo at
 * its slot in the static key array. The refresh button and onResume advance only the unselected
 * balls, and selection is read and written only through getState and setState.
 */
package com.telmetix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telmetix.TelmeTixApplication;
import com.telmetix.MusicPlayer;
import com.telmetix.R;
import com.telmetix.javabeans.Children;
import com.telmetix.javabeans.CustomMusic;
import com.telmetix.utils.NetStateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every editor opened in this class ends with commit(), which writes to disk on the calling thread
 * before returning.
 */
@SuppressLint("CommitPrefEdits")
public class CustomMusicFragment extends Fragment implements View.OnClickListener {
	/**
	 * Balls one to nine; each is paired with the content TextView and the alphaAnimation field of
	 * the same number.
	 */
	private ImageView mBallOne, mBallTwo, mBallThree, mBallFour, mBallFive,
			mBallSix, mBallSeven, mBallEight, mBallNine, refresh, mStart;
	private TextView mContentOne, mContentTwo, mContentThree, mContentFour,
			mContentFive, mContentSix, mContentSeven, mContentEight,
			mContentNine;
	/**
	 * Label ids of the selected balls, in the order they were picked; its size decides whether
	 * mStart is enabled, and it is handed to MusicPlayer on start.
	 */
	private ArrayList<String> idList = new ArrayList<String>();
	/**
	 * Groups parsed from the response; parseJson appends to this list and returns it.
	 */
	private ArrayList<CustomMusic> CMList = new ArrayList<CustomMusic>();
	/**
	 * Shuffled copies of the CMList groups. The group each ball reads is fixed: ball one uses
	 * group 2, two 8, three 3, four 6, five 0, six 7, seven 4, eight 1 and nine 5.
	 */
	private ArrayList<CustomMusic> CMListTwo = new ArrayList<CustomMusic>();
	/**
	 * One pulse per ball, created by startAnimation, then cancelled and restarted by onClick as
	 * the ball is selected and deselected.
	 */
	private AlphaAnimation alphaAnimation1, alphaAnimation2, alphaAnimation3,
			alphaAnimation4, alphaAnimation5, alphaAnimation6, alphaAnimation7,
			alphaAnimation8, alphaAnimation9;
	private RequestQueue queue;
	private TelmeTixApplication application;
	/**
	 * The "ballState" preferences: one boolean per ball key, true while that ball is selected.
	 */
	private SharedPreferences sp;
	private LinearLayout mLinearLayout;
	/**
	 * key[i] is the index of the child shown on ball i+1 within its group. Being static, it is
	 * shared by all instances of this fragment and survives a rebuilt view; replace zeroes it.
	 */
	private static int[] key = new int[9];
	/**
	 * The "normal" preferences, where the start button writes the playback mode flags.
	 */
	private SharedPreferences mSp;

	// 定制首页实现逻辑
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_custommusic, null);
		application = (TelmeTixApplication) getActivity().getApplication();
		mSp = getActivity().getSharedPreferences("normal", Context.MODE_PRIVATE);
		// initView must run first: initData starts animations on the ball views and downJsonData
		// uses the queue that initView creates.
		initView(view);
		initData();
		return view;
	}

	// 加载数据，重置选中状态并启动动画
	private void initData() {
		// A rebuilt view starts with no selected ids, although key keeps its old values.
		idList.clear();
		// The request is asynchronous, so the state resets below run before any label is shown;
		// replace fills the texts later on the response.
		downJsonData();
		// Passing true stores false, so every ball starts unselected.
		setState("ballOne", true);
		setState("ballTwo", true);
		setState("ballThree", true);
		setState("ballFour", true);
		setState("ballFive", true);
		setState("ballSix", true);
		setState("ballSeven", true);
		setState("ballEight", true);
		setState("ballNine", true);
		// n runs 1 to 9 to match the cases of startAnimation.
		for (int n = 1; n < 10; n++) {
			startAnimation(n);
		}
	}

	private void initView(View view) {
		mBallOne = (ImageView) view
				.findViewById(R.id.imageview_custommusic_firstball);
		mBallTwo = (ImageView) view
				.findViewById(R.id.imageview_custommusic_secondball);
		mBallThree = (ImageView) view
				.findViewById(R.id.imageview_custommusic_thirdball);
		mBallFour = (ImageView) view
				.findViewById(R.id.imageview_custommusic_fourball);
		mBallFive = (ImageView) view
				.findViewById(R.id.imageview_custommusic_fifthball);
		mBallSix = (ImageView) view
				.findViewById(R.id.imageview_custommusic_sixthball);
		mBallSeven = (ImageView) view
				.findViewById(R.id.imageview_custommusic_seventhball);
		mBallEight = (ImageView) view
				.findViewById(R.id.imageview_custommusic_eighthball);
		mBallNine = (ImageView) view
				.findViewById(R.id.imageview_custommusic_ninthball);
		mContentOne = (TextView) view
				.findViewById(R.id.textview_custommusic_firstcontent);
		mContentTwo = (TextView) view
				.findViewById(R.id.textview_custommusic_sencondcontent);
		mContentThree = (TextView) view
				.findViewById(R.id.textview_custommusic_thirdcontent);
		mContentFour = (TextView) view
				.findViewById(R.id.textview_custommusic_fourcontent);
		mContentFive = (TextView) view
				.findViewById(R.id.textview_custommusic_fifthcontent);
		mContentEight = (TextView) view
				.findViewById(R.id.textview_custommusic_eightcontent);
		mContentSeven = (TextView) view
				.findViewById(R.id.textview_custommusic_seventhcontent);
		mContentSix = (TextView) view
				.findViewById(R.id.textview_custommusic_sixthcontent);
		mContentNine = (TextView) view
				.findViewById(R.id.textview_custommusic_ninecontent);
		refresh = (ImageView) view
				.findViewById(R.id.imageview_custommusic_refreshtwo);
		// A new Volley queue is created each time the view is built.
		queue = Volley.newRequestQueue(getActivity());
		mLinearLayout = (LinearLayout) view
				.findViewById(R.id.linearlayout_custommusic_more);
		// The "more" layout is hidden, and onClick has no case for it, so its clicks fall to the
		// default branch.
		mLinearLayout.setVisibility(View.GONE);
		mStart = (ImageView) view.findViewById(R.id.imageview_custommusic_start);
		// Stays disabled until addId stores the first id.
		mStart.setEnabled(false);
		sp = getActivity()
				.getSharedPreferences("ballState", Context.MODE_PRIVATE);
		// 设置注册
		mLinearLayout.setOnClickListener(this);
		mBallOne.setOnClickListener(this);
		mBallTwo.setOnClickListener(this);
		mBallThree.setOnClickListener(this);
		mBallFour.setOnClickListener(this);
		mBallFive.setOnClickListener(this);
		mBallSix.setOnClickListener(this);
		mBallSeven.setOnClickListener(this);
		mBallEight.setOnClickListener(this);
		mBallNine.setOnClickListener(this);
		refresh.setOnClickListener(this);
		mLinearLayout.setOnClickListener(this);
		mStart.setOnClickListener(this);
	}

	/**
	 * Each ball pulses between its own pair of alpha values, 0.3 apart, taking one second each
	 * way; REVERSE makes it swing back, so ball one goes 0.55, 0.25, 0.55 and so on. A repeat
	 * count of Integer.MAX_VALUE keeps it running for the life of the view, and the field is
	 * replaced on every call.
	 */
	private void startAnimation(int n) {

		switch (n) {
		case 1:
			alphaAnimation1 = new AlphaAnimation(0.55f, 0.25f);
			alphaAnimation1.setDuration(1000);
			alphaAnimation1.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation1.setFillAfter(false);
			alphaAnimation1.setRepeatMode(Animation.REVERSE);
			mBallOne.startAnimation(alphaAnimation1);
			break;

		case 2:
			alphaAnimation2 = new AlphaAnimation(0.5f, 0.2f);
			alphaAnimation2.setDuration(1000);
			alphaAnimation2.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation2.setRepeatMode(Animation.REVERSE);
			alphaAnimation2.setFillAfter(false);
			mBallTwo.startAnimation(alphaAnimation2);
			break;

		case 3:
			alphaAnimation3 = new AlphaAnimation(0.7f, 0.4f);
			alphaAnimation3.setDuration(1000);
			alphaAnimation3.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation3.setRepeatMode(Animation.REVERSE);
			alphaAnimation3.setFillAfter(false);
			mBallThree.startAnimation(alphaAnimation3);
			break;

		case 4:
			alphaAnimation4 = new AlphaAnimation(0.75f, 0.45f);
			alphaAnimation4.setDuration(1000);
			alphaAnimation4.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation4.setRepeatMode(Animation.REVERSE);
			alphaAnimation4.setFillAfter(false);
			mBallFour.startAnimation(alphaAnimation4);
			break;

		case 5:
			alphaAnimation5 = new AlphaAnimation(0.9f, 0.6f);
			alphaAnimation5.setDuration(1000);
			alphaAnimation5.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation5.setRepeatMode(Animation.REVERSE);
			alphaAnimation5.setFillAfter(false);
			mBallFive.startAnimation(alphaAnimation5);
			break;

		case 6:
			alphaAnimation6 = new AlphaAnimation(0.85f, 0.55f);
			alphaAnimation6.setDuration(1000);
			alphaAnimation6.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation6.setRepeatMode(Animation.REVERSE);
			alphaAnimation6.setFillAfter(false);
			mBallSix.startAnimation(alphaAnimation6);
			break;
		case 7:
			alphaAnimation7 = new AlphaAnimation(0.8f, 0.5f);
			alphaAnimation7.setDuration(1000);
			alphaAnimation7.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation7.setRepeatMode(Animation.REVERSE);
			alphaAnimation7.setFillAfter(false);
			mBallSeven.startAnimation(alphaAnimation7);
			break;
		case 8:
			alphaAnimation8 = new AlphaAnimation(0.65f, 0.35f);
			alphaAnimation8.setDuration(1000);
			alphaAnimation8.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation8.setRepeatMode(Animation.REVERSE);
			alphaAnimation8.setFillAfter(false);
			mBallEight.startAnimation(alphaAnimation8);
			break;
		case 9:
			alphaAnimation9 = new AlphaAnimation(0.6f, 0.3f);
			alphaAnimation9.setDuration(1000);
			alphaAnimation9.setRepeatCount(Integer.MAX_VALUE);
			alphaAnimation9.setRepeatMode(Animation.REVERSE);
			alphaAnimation9.setFillAfter(false);
			mBallNine.startAnimation(alphaAnimation9);
			break;
		default:
			break;
		}
	}

	// 点击事件实现逻辑
	@Override
	public void onClick(View v) {
		boolean state;
		switch (v.getId()) {
		// Unselected balls (stored false) become selected: the pulse stops, the ball goes fully
		// opaque, the id of the label now shown is added and the text turns yellow. Selected balls
		// reverse this. The id step is skipped when getNetState returns 0 or CMListTwo is still
		// empty, but the colour and stored flag still toggle.
		case R.id.imageview_custommusic_fifthball:
			state = getState("ballFive");
			if (!state) {
				// cancel() ends the pulse, and setAlpha then sets the view's own opacity to full.
				alphaAnimation5.cancel();
				mBallFive.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					// Ball five reads group 0 at slot key[4], the same child that replace and
					// nextContent show on it.
					addId(CMListTwo.get(0).getChildrens().get(key[4]).getLabel_id());
				}
				mContentFive.setTextColor(getResources().getColor(R.color.yellow));
				// Passing the false just read stores true, marking the ball selected.
				setState("ballFive", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(0).getChildrens().get(key[4]).getLabel_id());
				}
				// The same animation object restarts, so the ball pulses again with its original
				// range.
				alphaAnimation5.start();
				mContentFive.setTextColor(getResources().getColor(R.color.black));
				// Passing true stores false, marking the ball unselected.
				setState("ballFive", state);
			}
			break;

		// Ball one follows the same steps as ball five, using group 2 and slot key[0]; the later
		// cases differ only in group and slot.
		case R.id.imageview_custommusic_firstball:
			state = getState("ballOne");
			if (!state) {
				alphaAnimation1.cancel();
				mBallOne.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(2).getChildrens().get(key[0]).getLabel_id());
				}
				mContentOne.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballOne", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(2).getChildrens().get(key[0]).getLabel_id());
				}
				alphaAnimation1.start();
				mContentOne.setTextColor(getResources().getColor(R.color.black));
				setState("ballOne", state);
			}
			break;
		case R.id.imageview_custommusic_secondball:
			state = getState("ballTwo");
			if (!state) {
				alphaAnimation2.cancel();
				mBallTwo.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(8).getChildrens().get(key[1]).getLabel_id());
				}
				mContentTwo
						.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballTwo", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(8).getChildrens().get(key[1]).getLabel_id());
				}
				alphaAnimation2.start();
				mContentTwo.setTextColor(getResources().getColor(R.color.black));
				setState("ballTwo", state);
			}
			break;
		case R.id.imageview_custommusic_thirdball:
			state = getState("ballThree");
			if (!state) {
				alphaAnimation3.cancel();
				mBallThree.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(3).getChildrens().get(key[2]).getLabel_id());
				}
				mContentThree
						.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballThree", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(3).getChildrens().get(key[2]).getLabel_id());
				}
				alphaAnimation3.start();
				mContentThree.setTextColor(getResources().getColor(R.color.black));
				setState("ballThree", state);
			}
			break;
		case R.id.imageview_custommusic_fourball:
			state = getState("ballFour");
			if (!state) {
				alphaAnimation4.cancel();
				mBallFour.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(6).getChildrens().get(key[3]).getLabel_id());
				}
				mContentFour
						.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballFour", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(6).getChildrens().get(key[3]).getLabel_id());
				}
				alphaAnimation4.start();
				mContentFour.setTextColor(getResources().getColor(R.color.black));
				setState("ballFour", state);
			}
			break;
		case R.id.imageview_custommusic_sixthball:
			state = getState("ballSix");
			if (!state) {
				alphaAnimation6.cancel();
				mBallSix.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(7).getChildrens().get(key[5]).getLabel_id());
				}
				mContentSix
						.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballSix", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(7).getChildrens().get(key[5]).getLabel_id());
				}
				alphaAnimation6.start();
				mContentSix.setTextColor(getResources().getColor(R.color.black));
				setState("ballSix", state);
			}
			break;
		case R.id.imageview_custommusic_seventhball:
			state = getState("ballSeven");
			if (!state) {
				alphaAnimation7.cancel();
				mBallSeven.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(4).getChildrens().get(key[6]).getLabel_id());
				}
				mContentSeven
						.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballSeven", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(4).getChildrens().get(key[6]).getLabel_id());
				}
				alphaAnimation7.start();
				mContentSeven
						.setTextColor(getResources().getColor(R.color.black));
				setState("ballSeven", state);
			}
			break;
		case R.id.imageview_custommusic_eighthball:
			state = getState("ballEight");
			if (!state) {
				alphaAnimation8.cancel();
				mBallEight.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(1).getChildrens().get(key[7]).getLabel_id());
				}
				mContentEight
						.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballEight", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(1).getChildrens().get(key[7]).getLabel_id());
				}
				alphaAnimation8.start();
				mContentEight.setTextColor(getResources().getColor(R.color.black));
				setState("ballEight", state);
			}
			break;
		case R.id.imageview_custommusic_ninthball:
			state = getState("ballNine");
			if (!state) {
				alphaAnimation9.cancel();
				mBallNine.setAlpha(1f);
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					addId(CMListTwo.get(5).getChildrens().get(key[8]).getLabel_id());
				}
				mContentNine
						.setTextColor(getResources().getColor(R.color.yellow));
				setState("ballNine", state);
			} else {
				if (NetStateUtils.getNetState(getActivity()) != 0 && !CMListTwo.isEmpty()) {
					removeId(CMListTwo.get(5).getChildrens().get(key[8]).getLabel_id());
				}
				alphaAnimation9.start();
				mContentNine
						.setTextColor(getResources().getColor(R.color.black));
				setState("ballNine", state);
			}
			break;
		// 换一批点击事件
		case R.id.imageview_custommusic_refreshtwo:
			// A network state of 0 is taken as no connection, and only a toast is shown.
			if(NetStateUtils.getNetState(getActivity()) == 0){
				Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
			}else{
				// Only unselected balls change label; selected ones keep theirs.
				nextContent(CMListTwo);
			}
			break;
		// 开始事件
		case R.id.imageview_custommusic_start:
			if (NetStateUtils.getNetState(getActivity()) == 0){
				Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
			}else{
				// The flags mark the custom mode as true and the other modes as false, and
				// commit() stores them before the activity starts.
				SharedPreferences.Editor edit = mSp.edit();
				edit.putBoolean("isNowPlaying", true);
				edit.putBoolean("isRecommend", false);
				edit.putBoolean("isMenu", false);
				edit.putBoolean("isSingle", false);
				edit.putBoolean("isDown", false);
				edit.putBoolean("isCustom", true);
				edit.commit();
				Intent intentStart = new Intent(getActivity(), MusicPlayer.class);
				// The same idList object goes to the application and, as a Serializable, into the
				// extras under "customMusicIdString".
				application.setIdList(idList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("customMusicIdString", idList);
				intentStart.putExtras(bundle);
				startActivity(intentStart);
			}
			break;
		default:
			break;
		}
	}

	// 下载下来的是data数组的转string类型
	private void downJsonData() {
		// Sends a POST whose success listener parses the JSON array and fills the balls; Volley
		// delivers both listeners on the main thread.
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://musicapi.example/api/customizeSongList/customize", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The fragment may be detached by the time the reply arrives;
						// getActivity() is then null, and the toast and views are left alone.
						if (getActivity() == null) {
							return;
						}
						// An empty body or exactly "[]" counts as no data; anything else is parsed
						// and shown.
						if (TextUtils.isEmpty(response) || "[]".equals(response)) {
							Toast.makeText(getActivity(), "已没有更多数据。", Toast.LENGTH_LONG).show();
						} else {
							// parseJson returns the CMList field itself, so this assignment keeps
							// the same list.
							CMList = parseJson(response);
							replace(CMList);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "加载失败，请重新加载。", Toast.LENGTH_LONG).show();

					}
				}) {
			// The map is empty, so the POST body carries no form fields.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				return map;
			}
		};
		queue.add(request);

	}

	// 切换歌单内容
	protected void replace(ArrayList<CustomMusic> CMList) {
		// For each group, randomRank gives a permutation of its child indexes, and the children
		// are copied in that order under the same name. For example, children A, B, C with
		// permutation [2, 0, 1] become C, A, B. The original CMList groups keep their order.
		int[] num = new int[CMList.size()];
		CMListTwo.clear();
		for (int j = 0; j < CMList.size(); j++) {
			CustomMusic cm = new CustomMusic();
			ArrayList<Children> children = new ArrayList<Children>();
			num[j] = CMList.get(j).getChildrens().size();
			ArrayList<Integer> list = randomRank(num[j]);
			for (int l = 0; l < list.size(); l++) {
				children.add(CMList.get(j).getChildrens().get(list.get(l)));
			}
			cm.setChildrens(children);
			cm.setName(CMList.get(j).getName());
			CMListTwo.add(cm);
		}
		// Slots reset to 0, so each ball shows the first child of its shuffled group.
		Arrays.fill(key, 0);
		// Groups 0 to 8 are read here, so the reply needs at least nine groups, each with at least
		// one child.
		mContentOne.setText(CMListTwo.get(2).getChildrens().get(key[0])
				.getName().toString().trim());
		mContentTwo.setText(CMListTwo.get(8).getChildrens().get(key[1])
				.getName().toString().trim());
		mContentThree.setText(CMListTwo.get(3).getChildrens().get(key[2])
				.getName().toString().trim());
		mContentFour.setText(CMListTwo.get(6).getChildrens().get(key[3])
				.getName().toString().trim());
		mContentFive.setText(CMListTwo.get(0).getChildrens().get(key[4])
				.getName().toString().trim());
		mContentSix.setText(CMListTwo.get(7).getChildrens().get(key[5])
				.getName().toString().trim());
		mContentSeven.setText(CMListTwo.get(4).getChildrens().get(key[6])
				.getName().toString().trim());
		mContentEight.setText(CMListTwo.get(1).getChildrens().get(key[7])
				.getName().toString().trim());
		mContentNine.setText(CMListTwo.get(5).getChildrens().get(key[8])
				.getName().toString().trim());
	}

	// 序号顺增实现逻辑
	private void nextContent(ArrayList<CustomMusic> CMSort) {
		// Advances the slot of each unselected ball by one and shows that child, wrapping to 0
		// after the last. A group of four goes 1, 2, 3, 0, and a group of one stays at 0. Selected
		// balls are skipped, so their shown label keeps matching the id stored in idList.
		boolean state = getState("ballOne");
		if (!state) {
			if (key[0] == CMSort.get(2).getChildrens().size() - 1) {
				key[0] = 0;
			} else {
				key[0] += 1;
			}
			mContentOne.setText(CMSort.get(2).getChildrens().get(key[0])
					.getName().toString().trim());
		}
		state = getState("ballTwo");
		if (!state) {
			if (key[1] == CMSort.get(8).getChildrens().size() - 1) {
				key[1] = 0;
			} else {
				key[1] += 1;
			}
			mContentTwo.setText(CMSort.get(8).getChildrens().get(key[1])
					.getName().toString().trim());
		}
		state = getState("ballThree");
		if (!state) {
			if (key[2] == CMSort.get(3).getChildrens().size() - 1) {
				key[2] = 0;
			} else {
				key[2] += 1;
			}
			mContentThree.setText(CMSort.get(3).getChildrens().get(key[2])
					.getName().toString().trim());
		}
		state = getState("ballFour");
		if (!state) {
			if (key[3] == CMSort.get(6).getChildrens().size() - 1) {
				key[3] = 0;
			} else {
				key[3] += 1;
			}
			mContentFour.setText(CMSort.get(6).getChildrens().get(key[3])
					.getName().toString().trim());
		}
		state = getState("ballFive");
		if (!state) {
			if (key[4] == CMSort.get(0).getChildrens().size() - 1) {
				key[4] = 0;
			} else {
				key[4] += 1;
			}
			mContentFive.setText(CMSort.get(0).getChildrens().get(key[4])
					.getName().toString().trim());
		}
		state = getState("ballSix");
		if (!state) {
			if (key[5] == CMSort.get(7).getChildrens().size() - 1) {
				key[5] = 0;
			} else {
				key[5] += 1;
			}
			mContentSix.setText(CMSort.get(7).getChildrens().get(key[5])
					.getName().toString().trim());
		}
		state = getState("ballSeven");
		if (!state) {
			if (key[6] == CMSort.get(4).getChildrens().size() - 1) {
				key[6] = 0;
			} else {
				key[6] += 1;
			}
			mContentSeven.setText(CMSort.get(4).getChildrens().get(key[6])
					.getName().toString().trim());
		}
		state = getState("ballEight");
		if (!state) {
			if (key[7] == CMSort.get(1).getChildrens().size() - 1) {
				key[7] = 0;
			} else {
				key[7] += 1;
			}
			mContentEight.setText(CMSort.get(1).getChildrens().get(key[7])
					.getName().toString().trim());
		}
		state = getState("ballNine");
		if (!state) {
			if (key[8] == CMSort.get(5).getChildrens().size() - 1) {
				key[8] = 0;
			} else {
				key[8] += 1;
			}
			mContentNine.setText(CMSort.get(5).getChildrens().get(key[8])
					.getName().toString().trim());
		}
	}

	// 随机序号
	private ArrayList<Integer> randomRank(int rank) {
		// Draws random indexes and keeps only unseen ones until all rank values are present,
		// giving a permutation of 0 to rank-1. A rank of 0 returns an empty list at once. With
		// rank 3, draws 1, 1, 0, 2 yield [1, 0, 2].
		ArrayList<Integer> list = new ArrayList<Integer>();
		while (list.size() < rank) {
			// Math.random() is below 1.0, so the cast gives 0 to rank-1.
			int random = (int) (Math.random() * rank);
			if (!list.contains(random)) {
				list.add(random);
			}
		}
		return list;
	}

	// data解析
	protected ArrayList<CustomMusic> parseJson(String response) {

		try {
			// Each element needs "name" and "children", and each child needs "is_top", "name" and
			// "label_id". A missing key throws JSONException, which is caught and printed; the
			// groups added before it stay in the result.
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CustomMusic cm = new CustomMusic();
				cm.setName(obj.getString("name"));
				JSONArray array2 = obj.getJSONArray("children");
				ArrayList<Children> CMList2 = new ArrayList<Children>();
				for (int j = 0; j < array2.length(); j++) {
					JSONObject obj2 = array2.getJSONObject(j);
					Children cn = new Children();
					cn.setIs_top(obj2.getString("is_top"));
					cn.setName(obj2.getString("name"));
					cn.setLabel_id(obj2.getString("label_id"));
					CMList2.add(cn);
					// Sets the same list once per child; a group whose children array is empty
					// never has setChildrens called here.
					cm.setChildrens(CMList2);
				}
				// Groups are appended to the CMList field, not to a new list.
				CMList.add(cm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CMList;
	}

	// 保存的是传入状态取反后的值
	public void setState(String key, boolean state) {
		// Stores the opposite of the argument: setState("ballOne", true) stores false.
		SharedPreferences.Editor edit = sp.edit();
		if (!state) {
			edit.putBoolean(key, true);
		} else {
			edit.putBoolean(key, false);
		}
		edit.commit();
	}

	public boolean getState(String key) {
		// A key never written reads as false, meaning unselected.
		boolean state = sp.getBoolean(key, false);
		return state;
	}

	// 加id实现逻辑
	private void addId(String label_id) {
		// Duplicates are kept; after an add the size is at least one, so each call enables the
		// start button.
		idList.add(label_id);
		if (idList.size() > 0) {
			mStart.setAlpha(1f);
			mStart.setEnabled(true);
		}
	}

	// 删id实现逻辑
	private void removeId(String label_id) {
		// Removes the first equal string, or does nothing if none matches; when the list empties,
		// the button dims to 0.6 and is disabled.
		idList.remove(label_id);
		if (idList.size() == 0) {
			mStart.setAlpha(0.6f);
			mStart.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause for page tracking.
		MobclickAgent.onPageStart("CustomMusicFragment");
		// Runs on every resume, including the first one after onCreateView.
		refreshInfo();
	}

	public void refreshInfo(){
		// The request from onCreateView is asynchronous, so on the first resume CMListTwo may
		// still be empty and the else branch runs.
		if (null != CMListTwo && CMListTwo.size() > 0) {
			nextContent(CMListTwo);
		} else {
			resumeState();
		}
	}
	
	/**
	 * Only text colours and stored flags are reset; idList, the pulses and the start button keep
	 * their current state.
	 */
	private void resumeState() {
		mContentOne.setTextColor(getResources().getColor(R.color.black));
		mContentTwo.setTextColor(getResources().getColor(R.color.black));
		mContentThree.setTextColor(getResources().getColor(R.color.black));
		mContentFour.setTextColor(getResources().getColor(R.color.black));
		mContentFive.setTextColor(getResources().getColor(R.color.black));
		mContentSix.setTextColor(getResources().getColor(R.color.black));
		mContentSeven.setTextColor(getResources().getColor(R.color.black));
		mContentEight.setTextColor(getResources().getColor(R.color.black));
		mContentNine.setTextColor(getResources().getColor(R.color.black));
		setState("ballOne", true);
		setState("ballTwo", true);
		setState("ballThree", true);
		setState("ballFour", true);
		setState("ballFive", true);
		setState("ballSix", true);
		setState("ballSeven", true);
		setState("ballEight", true);
		setState("ballNine", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All nine animations were created in initData during onCreateView.
		alphaAnimation1.cancel();
		alphaAnimation2.cancel();
		alphaAnimation3.cancel();
		alphaAnimation4.cancel();
		alphaAnimation5.cancel();
		alphaAnimation6.cancel();
		alphaAnimation7.cancel();
		alphaAnimation8.cancel();
		alphaAnimation9.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomMusicFragment");
	}
}
