/*
 * Shows one category's groups in a list and swaps the right pane when a row is clicked. A subclass
 * fixes the request URL and the category's position in the reply's JSON array. onCreateView builds
 * the list, and initDown fetches the array with Volley only while no groups are held yet. It then
 * keeps that entry's children and refreshes the adapter. The children list and the one-element
 * listNum are handed to the adapter and are only changed in place, never reassigned.
 */
package com.telmetix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmetix.R;
import com.telmetix.adapter.LeftMusicLibraryAdapter;
import com.telmetix.javabeans.LeftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐库左侧：列出一个分类（音乐库第 index 项）的分组。点击分组后，右侧换上该分类的新 *FragmentR，
 * 参数 id = 行号，list = 分组列表。
 */
abstract class LeftLibraryFragment extends Fragment {

	private String url;
	private int index;
	private ArrayList<LeftInfo.ChildrenEntity> children = new ArrayList<LeftInfo.ChildrenEntity>();
	/**
	 * One-element holder for the selected row, read by the adapter to mark it.
	 */
	private List<Integer> listNum = new ArrayList<Integer>();
	private LeftMusicLibraryAdapter adapter;

	LeftLibraryFragment(String url, int index) {
		this.url = url;
		this.index = index;
	}

	/** 该分类右侧的新 fragment */
	protected abstract Fragment newRightFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left_universal, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_fl_universal);
		// Clearing first keeps exactly one element after the view is recreated, so set(0, ...) on
		// a click stays valid and row 0 starts selected.
		listNum.clear();
		listNum.add(0);
		adapter = new LeftMusicLibraryAdapter(children, getActivity(), listNum);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Records the clicked row and redraws the list so the mark moves.
				listNum.set(0, position);
				adapter.notifyDataSetChanged();
				Fragment fragment = newRightFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("id", position);
				// Each click builds a fresh right fragment with the row number and the whole
				// children list, not only the clicked group.
				bundle.putSerializable("list", children);
				// The parent fragment must be a MusicLibraryFragment, or the cast below throws
				// ClassCastException.
				fragment.setArguments(bundle);
				((MusicLibraryFragment) getParentFragment()).replaceRightFragment(fragment);
			}
		});
		// Groups outlive a view recreation in the field, so no request is sent once loaded; after
		// a failed load the list stays empty and the next view creation retries.
		if (children.isEmpty()) {
			initDown();
		}
		return view;
	}

	private void initDown() {
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<LeftInfo> liList = new Gson().fromJson(response,
								new TypeToken<List<LeftInfo>>() {
								}.getType());
						children.clear();
						// The reply must hold at least index+1 entries; e.g. index 3 reads the
						// fourth entry.
						children.addAll(liList.get(index).getChildren());
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error can arrive after the fragment is detached, when getActivity()
						// is null.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "error....", Toast.LENGTH_SHORT).show();
						}
					}
				});
		Volley.newRequestQueue(getActivity()).add(request);
	}
}
