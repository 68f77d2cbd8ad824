/*
 * Loads the right-hand song list for a life category and hands the tapped song to MusicPlayer. If
 * arguments were supplied, the category at index "id" of the passed list provides the songs
 * directly. Otherwise a GET to the catalog URL returns JSON that Gson turns into categories. Both
 * routes fill the same subList that the adapter displays and the tap handler passes on, so the
 * asynchronous route ends by notifying the adapter. On a tap, the position and the list go to the
 * application object and the source flags are cleared, so the library screen's player button can
 * replay this list.
 */
package com.telmetix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmetix.TelmeTixApplication;
import com.telmetix.MusicPlayer;
import com.telmetix.R;
import com.telmetix.adapter.RightMusicLibraryAdapter;
import com.telmetix.javabeans.LeftInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 生活 右边联网
 * 
 */
public class LifeFragmentR extends Fragment {

	private String url = "http://catalog-api.example/catalog/classicat/customizeSongList/musicLibrary";// 首页
	/**
	 * Index of the chosen category; getInt returns 0 if "id" is absent.
	 */
	private int mId;
	private List<LeftInfo.ChildrenEntity> list;
	private List<LeftInfo.ChildrenEntity.SubChildEntity> subList;
	private RequestQueue mRequest;
	private RightMusicLibraryAdapter adapter;
	private ListView mLv_life;
	private TelmeTixApplication application;
	private SharedPreferences mSp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_liferight, null);
		mSp = getActivity().getSharedPreferences("normal",
				Context.MODE_PRIVATE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		application = (TelmeTixApplication) getActivity().getApplication();
		// Both init paths add to this list and the adapter below shows this same instance, so it
		// must be built first.
		subList = new ArrayList<LeftInfo.ChildrenEntity.SubChildEntity>();
		mRequest = Volley.newRequestQueue(getActivity());
		Bundle bundle = getArguments();
		if (bundle != null) {
			mId = bundle.getInt("id");
			list = (List<LeftInfo.ChildrenEntity>) bundle
					.getSerializable("list");
			// Runs synchronously, so the adapter created below starts with the songs already
			// present.
			initRight();
		} else {
			// The request is only queued here. The reply is posted to the main thread and handled
			// after this method returns, once adapter is no longer null.
			initDown();
		}

		// Found via the activity rather than the inflated view, which works because the fragment's
		// view is attached by now.
		mLv_life = (ListView) getActivity().findViewById(R.id.lv_fl_liferight);
		adapter = new RightMusicLibraryAdapter(subList, getActivity());
		mLv_life.setAdapter(adapter);
		mLv_life.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到MusicPlayer（播放音乐界面）
				Intent intent = new Intent(getActivity(), MusicPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pos", position);
				bundle.putSerializable("list", (Serializable) subList);
				// 将存储数据传递给application
				application.setPosition(position);
				application.setList(subList);
				intent.putExtras(bundle);
				startActivity(intent);
				// 存储当前是在哪个页面，便于切歌时判断
				SharedPreferences.Editor edit = mSp.edit();
				edit.putBoolean("isRecommend", false);
				edit.putBoolean("isMenu", false);
				edit.putBoolean("isSingle", false);
				edit.putBoolean("isDown", false);
				// Clearing all flags makes MusicLibrary's player button use the position and list
				// saved to the application just above.
				edit.putBoolean("isCustom", false);
				edit.commit();
			}
		});
	}

	// 使用参数中传入的数据
	private void initRight() {

		// mId must lie within the passed list, e.g. id 2 needs three categories, else get throws.
		List<LeftInfo.ChildrenEntity.SubChildEntity> subChild = list.get(mId).getSubChild();
		subList.addAll(subChild);
	}

	// 下载列表
	private void initDown() {
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						List<LeftInfo> liList = gson.fromJson(response,
								new TypeToken<List<LeftInfo>>() {
								}.getType());
						// Life songs are the first top-level entry, and only its first child's
						// songs are listed. An empty reply array or an entry with no children
						// throws IndexOutOfBoundsException.
						LeftInfo leftInfo = liList.get(0);
						List<LeftInfo.ChildrenEntity> children = leftInfo.getChildren();
						List<LeftInfo.ChildrenEntity.SubChildEntity> subChild = children.get(0)
								.getSubChild();
						subList.addAll(subChild);
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// After this toast the list remains empty until the fragment is recreated.
						Toast.makeText(getActivity(), "error....",
								Toast.LENGTH_SHORT).show();
					}
				});
		request.setTag(this);
		mRequest.add(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Late replies are dropped and the queue's threads end with the view.
		mRequest.cancelAll(this);
		mRequest.stop();
	}

	 @Override  
	   public void onPause() {  
	      super.onPause();  
	      StatService.onPause(this);  
	   }
	 
	    @Override  
	   public void onResume() {  
	     super.onResume();  
	     StatService.onResume(this);  
	   }
}
