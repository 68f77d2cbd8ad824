/*
 * Shows a two-pane music library browser. At first five category buttons sit in a vertical panel;
 * tapping one hides that panel, shows a horizontal strip of the same five categories and two
 * lists, and loads the chosen category. The category tree is fetched once with a Volley GET,
 * parsed by Gson into LeftInfo objects and cached in infos, so later switches reuse the cache
 * without another request. The left list shows the children of the chosen category. listNum holds
 * the single selected left index and is shared with the left adapter. The right list shows that
 * child's subChild entries, and tapping one passes the list and position to MusicPlayer.
 */
package com.telmetix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmetix.TelmeTixApplication;
import com.telmetix.MusicPlayer;
import com.telmetix.R;
import com.telmetix.adapter.LeftMusicLibraryAdapter;
import com.telmetix.adapter.RightMusicLibraryAdapter;
import com.telmetix.javabeans.LeftInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 音乐库内容布局
 *
 */
@SuppressLint("CommitPrefEdits")
public class HomepageMusicLibraryFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Initial vertical button panel; it is hidden on the first category pick and nothing in this
	 * class shows it again.
	 */
	private RelativeLayout mLayout_vertical;
	private LinearLayout mLayout_hor;
	/**
	 * The five entry buttons of the vertical panel, in category order 0 to 4.
	 */
	private TextView mTv_life, mTv_artist, mTv_classical, mTv_original, mTv_time;
	/**
	 * Tabs of the horizontal strip. The selected tab is made unclickable so tapping it again does
	 * nothing.
	 */
	private LinearLayout layout_life, layout_artist, layout_classic,
			layout_original, layout_time;
	/**
	 * Each tab has two labels: this plain set is shown when a tab is not selected, and the
	 * matching "m" set below is shown when it is selected; exactly one label of each pair is
	 * visible.
	 */
	private TextView mTv_first, mTv_second, mTv_third, mTv_fourth, mTv_fifth;
	private TextView mTv_firstm, mTv_secondm, mTv_thirdm, mTv_fourthm,
			mTv_fifthm;
	private RequestQueue mRequest;
	// 音乐库信息
	private List<LeftInfo> infos = new ArrayList<LeftInfo>();
	/**
	 * Handed to the left adapter by reference, so it is always cleared and refilled in place and
	 * never reassigned.
	 */
	private List<LeftInfo.ChildrenEntity> leftInfos = new ArrayList<LeftInfo.ChildrenEntity>();
	/**
	 * Unlike leftInfos, this field is replaced with a new list reference on each left selection,
	 * which is why initRightList pushes it to the adapter with setData.
	 */
	private List<LeftInfo.ChildrenEntity.SubChildEntity> rightInfos = new ArrayList<LeftInfo.ChildrenEntity.SubChildEntity>();
	private ListView leftListView, rightListView;
	private LeftMusicLibraryAdapter leftAdapter;// 左表适配
	private RightMusicLibraryAdapter rightAdapter;// 右表适配器

	/**
	 * Always holds exactly one element, the selected left-row index. It is cleared and refilled
	 * rather than replaced because the left adapter holds the same list.
	 */
	private List<Integer> listNum = new ArrayList<Integer>();
	private Activity activity;
	private SharedPreferences sp;
	private boolean isDown, isMenu, isSingle, isRecommend;

	// URL
	private String url = "http://musicapi.example/api/customizeSongList/musicLibrary";
	private TelmeTixApplication application;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the view is attached only when the fragment manager adds
		// it.
		View view = inflater.inflate(R.layout.fragment_music_library, null);
		activity = getActivity();
		application = (TelmeTixApplication) activity.getApplication();
		// The "normal" preference file, whose playback-source flags are cleared when a song is
		// opened from the right list.
		sp = activity.getSharedPreferences("normal", Activity.MODE_PRIVATE);
		// A new request queue is created each time the view is built.
		mRequest = Volley.newRequestQueue(getActivity());

		// 音乐库按钮
		mLayout_vertical = (RelativeLayout) view
				.findViewById(R.id.layout_ml_verticalbuttong);
		mLayout_hor = (LinearLayout) view.findViewById(R.id.layout_ml_horbutton);
		mTv_life = (TextView) view.findViewById(R.id.tv_ml_life);
		mTv_artist = (TextView) view.findViewById(R.id.tv_ml_artist);
		mTv_classical = (TextView) view.findViewById(R.id.tv_ml_classical);
		mTv_original = (TextView) view.findViewById(R.id.tv_ml_original);
		mTv_time = (TextView) view.findViewById(R.id.tv_ml_time);

		layout_life = (LinearLayout) view.findViewById(R.id.layout_ml_life);
		layout_artist = (LinearLayout) view.findViewById(R.id.layout_ml_artist);
		layout_classic = (LinearLayout) view
				.findViewById(R.id.layout_ml_classic);
		layout_original = (LinearLayout) view
				.findViewById(R.id.layout_ml_original);
		layout_time = (LinearLayout) view.findViewById(R.id.layout_ml_time);

		mTv_first = (TextView) view.findViewById(R.id.tv_ml_firstline);
		mTv_second = (TextView) view.findViewById(R.id.tv_ml_secondline);
		mTv_third = (TextView) view.findViewById(R.id.tv_ml_thirdline);
		mTv_fourth = (TextView) view.findViewById(R.id.tv_ml_fourthline);
		mTv_fifth = (TextView) view.findViewById(R.id.tv_ml_fifthline);

		mTv_firstm = (TextView) view.findViewById(R.id.tv_ml_firstlinem);
		mTv_secondm = (TextView) view.findViewById(R.id.tv_ml_secondlinem);
		mTv_thirdm = (TextView) view.findViewById(R.id.tv_ml_thirdlinem);
		mTv_fourthm = (TextView) view.findViewById(R.id.tv_ml_fourthlinem);
		mTv_fifthm = (TextView) view.findViewById(R.id.tv_ml_fifthlinem);
		// 左边列表
		leftListView = (ListView) view.findViewById(R.id.lv_fl_left);
		// 右边列表
		rightListView = (ListView) view.findViewById(R.id.lv_fl_right);

		// 左表适配
		leftAdapter = new LeftMusicLibraryAdapter(leftInfos, getActivity(),
				listNum);
		// Adapters are attached while the lists are still empty and are filled later by
		// initListInfos and initRightList.
		leftListView.setAdapter(leftAdapter);

		// 右表适配器
		rightAdapter = new RightMusicLibraryAdapter(rightInfos, getActivity());
		rightListView.setAdapter(rightAdapter);

		// Registers the row-tap listeners, then initText puts all five tabs in the unselected
		// state.
		initItemClickListener();
		initText();

		mTv_life.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// First pick: swap the vertical panel for the tab strip and reveal both lists
				// before loading.
				mLayout_vertical.setVisibility(View.GONE);
				mLayout_hor.setVisibility(View.VISIBLE);
				leftListView.setVisibility(View.VISIBLE);
				rightListView.setVisibility(View.VISIBLE);
				// The index 0 to 4 selects the matching entry of the fetched category list, so the
				// server's order must match the button order.
				initLayout(0);

				layout_life.setClickable(false);
				layout_life.setAlpha(1.0f);
				mTv_firstm.setVisibility(View.VISIBLE);
				mTv_first.setVisibility(View.GONE);
			}
		});

		mTv_artist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mLayout_vertical.setVisibility(View.GONE);
				mLayout_hor.setVisibility(View.VISIBLE);
				leftListView.setVisibility(View.VISIBLE);
				rightListView.setVisibility(View.VISIBLE);
				initLayout(1);

				layout_artist.setClickable(false);
				layout_artist.setAlpha(1.0f);
				mTv_secondm.setVisibility(View.VISIBLE);
				mTv_second.setVisibility(View.GONE);
			}
		});

		mTv_classical.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mLayout_vertical.setVisibility(View.GONE);
				mLayout_hor.setVisibility(View.VISIBLE);
				leftListView.setVisibility(View.VISIBLE);
				rightListView.setVisibility(View.VISIBLE);
				initLayout(2);

				layout_classic.setClickable(false);
				layout_classic.setAlpha(1.0f);
				mTv_thirdm.setVisibility(View.VISIBLE);
				mTv_third.setVisibility(View.GONE);
			}
		});

		mTv_original.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mLayout_vertical.setVisibility(View.GONE);
				mLayout_hor.setVisibility(View.VISIBLE);
				leftListView.setVisibility(View.VISIBLE);
				rightListView.setVisibility(View.VISIBLE);
				initLayout(3);

				layout_original.setClickable(false);
				layout_original.setAlpha(1.0f);
				mTv_fourthm.setVisibility(View.VISIBLE);
				mTv_fourth.setVisibility(View.GONE);
			}
		});

		mTv_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayout_vertical.setVisibility(View.GONE);
				mLayout_hor.setVisibility(View.VISIBLE);
				leftListView.setVisibility(View.VISIBLE);
				rightListView.setVisibility(View.VISIBLE);
				initLayout(4);

				layout_time.setClickable(false);
				layout_time.setAlpha(1.0f);
				mTv_fifthm.setVisibility(View.VISIBLE);
				mTv_fifth.setVisibility(View.GONE);
			}
		});

		layout_life.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tab tap: reset all five tabs, mark this one selected, then load its category.
				// The lists are already visible from the first pick.
				initText();
				layout_life.setClickable(false);
				layout_life.setAlpha(1.0f);
				mTv_firstm.setVisibility(View.VISIBLE);
				mTv_first.setVisibility(View.GONE);

				initListInfos(0);
			}
		});

		layout_artist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				initText();
				layout_artist.setClickable(false);
				layout_artist.setAlpha(1.0f);
				mTv_secondm.setVisibility(View.VISIBLE);
				mTv_second.setVisibility(View.GONE);

				initListInfos(1);
			}
		});

		layout_classic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				initText();
				layout_classic.setClickable(false);
				layout_classic.setAlpha(1.0f);
				mTv_thirdm.setVisibility(View.VISIBLE);
				mTv_third.setVisibility(View.GONE);

				initListInfos(2);
			}
		});

		layout_original.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				initText();
				layout_original.setClickable(false);
				layout_original.setAlpha(1.0f);
				mTv_fourthm.setVisibility(View.VISIBLE);
				mTv_fourth.setVisibility(View.GONE);

				initListInfos(3);
			}
		});

		layout_time.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				initText();
				layout_time.setClickable(false);
				layout_time.setAlpha(1.0f);
				mTv_fifthm.setVisibility(View.VISIBLE);
				mTv_fifth.setVisibility(View.GONE);

				initListInfos(4);
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Resets every tab to clickable, 0.62 alpha and plain label. Callers then mark one tab
	 * selected, so running this first guarantees only one tab ever looks active.
	 */
	private void initText() {
		layout_life.setClickable(true);
		layout_artist.setClickable(true);
		layout_classic.setClickable(true);
		layout_original.setClickable(true);
		layout_time.setClickable(true);

		layout_life.setAlpha(0.62f);
		layout_artist.setAlpha(0.62f);
		layout_classic.setAlpha(0.62f);
		layout_original.setAlpha(0.62f);
		layout_time.setAlpha(0.62f);
		mTv_first.setVisibility(View.VISIBLE);
		mTv_second.setVisibility(View.VISIBLE);
		mTv_third.setVisibility(View.VISIBLE);
		mTv_fourth.setVisibility(View.VISIBLE);
		mTv_fifth.setVisibility(View.VISIBLE);
		mTv_firstm.setVisibility(View.GONE);
		mTv_secondm.setVisibility(View.GONE);
		mTv_thirdm.setVisibility(View.GONE);
		mTv_fourthm.setVisibility(View.GONE);
		mTv_fifthm.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page session opened in onResume under the same page name; the two
		// names must match for the session to pair.
		MobclickAgent.onPageEnd("HomepageMusicLibraryFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomepageMusicLibraryFragment");
	}
	/**
	 * Uses the global refresh flag: it redraws the right list only if the flag is set, the list
	 * has items and the adapter exists.
	 */
	public void refreshInfo(){
		if (TelmeTixApplication.refreshMusicLibrary){
			if (rightInfos != null && rightInfos.size() > 0){
				if (rightAdapter != null){
					rightAdapter.notifyDataSetChanged();
				}
			}
		}
		// The flag is cleared whether or not a redraw happened, so one request to refresh is used
		// up by one call.
		TelmeTixApplication.refreshMusicLibrary = false;
	}
	/**
	 * 初始化布局
	 */
	private void initLayout(int position) {
		initText();
		// Any value outside 0 to 4 only resets the tabs and loads nothing.
		switch (position) {
		case 0:
			layout_life.setClickable(false);
			layout_life.setAlpha(1.0f);
			mTv_firstm.setVisibility(View.VISIBLE);
			mTv_first.setVisibility(View.GONE);
			initListInfos(position);
			break;

		case 1:
			layout_artist.setClickable(false);
			layout_artist.setAlpha(1.0f);
			mTv_secondm.setVisibility(View.VISIBLE);
			mTv_second.setVisibility(View.GONE);
			initListInfos(position);
			break;

		case 2:
			layout_classic.setClickable(false);
			layout_classic.setAlpha(1.0f);
			mTv_thirdm.setVisibility(View.VISIBLE);
			mTv_third.setVisibility(View.GONE);
			initListInfos(position);
			break;

		case 3:
			layout_original.setClickable(false);
			layout_original.setAlpha(1.0f);
			mTv_fourthm.setVisibility(View.VISIBLE);
			mTv_fourth.setVisibility(View.GONE);
			initListInfos(position);
			break;

		case 4:
			layout_time.setClickable(false);
			layout_time.setAlpha(1.0f);
			mTv_fifthm.setVisibility(View.VISIBLE);
			mTv_fifth.setVisibility(View.GONE);
			initListInfos(position);
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新左音乐列表
	 * 
	 * @param position
	 *            对应列表的item
	 */
	private void initListInfos(final int position) {

		// While infos is empty a network fetch is needed. Until the first response arrives, each
		// pick sends its own request; once the cache is filled, later picks take the else branch
		// and run synchronously.
		if (infos == null || infos.size() == 0) {
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						public void onResponse(String response) {
							Gson gson = new Gson();
							// Gson parses the JSON array into a List of LeftInfo. The following
							// get(position) assumes the response has at least position+1
							// categories; for example, picking index 4 needs five entries.
							List<LeftInfo> liList = gson
									.fromJson(
											response,
											new TypeToken<List<LeftInfo>>() {
											}.getType());
							// The cache is filled before indexing, so the next selection skips the
							// network.
							infos.clear();
							infos.addAll(liList);
							LeftInfo leftInfo = liList.get(position);
							List<LeftInfo.ChildrenEntity> children = leftInfo
									.getChildren();
							// 左表数据
							listNum.clear();
							// A fresh category always starts with its first child selected, index
							// 0.
							listNum.add(0);
							leftInfos.clear();
							leftInfos.addAll(children);
							leftAdapter.notifyDataSetChanged();

							// Must run after leftInfos is refilled, because it reads leftInfos at
							// the selected index. An empty children list leaves the right list empty.
							initRightList();
						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							// The response can arrive after the fragment has been detached, when
							// getActivity returns null, so the toast is skipped then.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "error....",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			// Volley runs the request off the main thread and delivers the callbacks on the main
			// thread, so touching adapters inside them is allowed.
			mRequest.add(request);
		} else {
			// Cached path: the same steps as the response handler, but run directly from the
			// stored tree.
			listNum.clear();
			listNum.add(0);
			leftInfos.clear();
			leftInfos.addAll(infos.get(position).getChildren());
			leftAdapter.notifyDataSetChanged();
			initRightList();
		}

	}

	/**
	 * 刷新右表数据
	 */
	private void initRightList() {
		// With no left rows there is nothing to select, so the right list gets a new empty list
		// instead of reading index listNum.get(0).
		if (this.leftInfos.isEmpty()) {
			rightInfos = new ArrayList<LeftInfo.ChildrenEntity.SubChildEntity>();
		} else {
			// Takes the sub-list of the selected left row directly. For example, tapping left row
			// 2 sets listNum to [2], so this returns leftInfos.get(2).getSubChild().
			rightInfos = this.leftInfos.get(listNum.get(0)).getSubChild();
		}
		// Passes the new list reference to the adapter, because rightInfos was reassigned rather
		// than changed in place.
		rightAdapter.setData(rightInfos);
	}

	/**
	 * ListView 点击
	 */
	private void initItemClickListener() {

		// 左列表
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Replaces the single stored index so the left adapter, which reads the same list,
				// sees the new selection when it redraws.
				listNum.clear();
				listNum.add(position);

				leftAdapter.notifyDataSetChanged();
				initRightList();
			}
		});

		// 右列表点击事件
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A right-row tap starts the player with the tapped index and the whole right
				// list, sent both as Intent extras and through the application object.
				Intent intent = new Intent(getActivity(), MusicPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pos", position);
				// The cast succeeds at compile time but throws at runtime if the list
				// implementation is not Serializable.
				bundle.putSerializable("list",
						(Serializable) rightInfos);
				// The application keeps its own reference to the same list and position, separate
				// from the copy carried in the Intent.
				application.setPosition(position);
				application.setList(rightInfos);
				intent.putExtras(bundle);
				startActivity(intent);

				// Sets all five playback-source flags to false; commit writes to disk
				// synchronously before returning.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isRecommend", false);
				edit.putBoolean("isMenu", false);
				edit.putBoolean("isSingle", false);
				edit.putBoolean("isDown", false);
				edit.putBoolean("isCustom", false);
				edit.commit();
			}
		});
	}

}
