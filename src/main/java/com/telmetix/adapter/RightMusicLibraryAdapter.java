/*
 * Binds a list of sub-category entries into rows that show a name, a description and an add/unadd
 * icon pair, with the icon shown depending on whether the entry's id is in the application's
 * static collected-id list. If the stored login flag is set, the constructor fetches the user's
 * collection once per process and fills the shared id list and item list in step. A tap on the
 * unadded icon adds the entry to both lists at index 0, flips the icons and sends an add request.
 * A tap on the added icon removes the entry from both lists at the same index and sends a delete
 * request. Server replies never change local state, and failures only show a toast.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmetix.TelmeTixApplication;
import com.telmetix.KukeLogin;
import com.telmetix.R;
import com.telmetix.javabeans.FMLove;
import com.telmetix.javabeans.LeftInfo.ChildrenEntity.SubChildEntity;
import com.telmetix.javabeans.SaveMusicMenu;
import com.telmetix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title: RightMusicLibraryAdapter.java
 * @Package com.telmetix.adapter
 * @Description: 音乐库右侧界面的Adapter
 */
public class RightMusicLibraryAdapter extends BaseAdapter {
	/**
	 * 右侧界面对应数据的集合
	 */
	private List<SubChildEntity> list = new ArrayList<SubChildEntity>();
	private Context context;
	public static class ViewHolder {
		TextView tv_cname;// 歌单名称
		TextView tv_bio;// 歌单描述
		ImageView iv_add, iv_unadd;// 分别对应添加状态和未添加状态
	}
	/**
	 * Shared holder for the row being bound: getView sets it and initShow reads it, so initShow is
	 * only valid right after getView has set vh for the same row.
	 */
	ViewHolder vh = null;
	private RequestQueue mQueue;
	private TelmeTixApplication application;
	private SharedPreferences sp;
	private boolean isLogin;
	private String userId;
	private String favString;
	/**
	 * Each URL is a prefix that the user id (and, for add and delete, "&fmId=" plus the entry id)
	 * is appended to by string concatenation.
	 */
	private String FMFavUrl = "http://api.radio.example/api/user/userCollectFm?userId=";
	private String addUrl = "http://api.radio.example/api/collect/fm/add?userId=";
	private String deleteUrl = "http://api.radio.example/api/collect/fm/delete?userId=";
	/**
	 * constructor
	 * 
	 * @param list
	 * @param context
	 */
	public RightMusicLibraryAdapter(List<SubChildEntity> list,
			Context context) {
		this.list = list;
		this.context = context;
		mQueue = Volley.newRequestQueue(context);
		application = TelmeTixApplication.getApplication();
		sp = context.getSharedPreferences("normal",Context.MODE_PRIVATE);
		isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {// 若已经登陆，则获取已收藏的歌单
			// Falls back to "none" when no launchId is stored, and that value is still placed into
			// the URL.
			userId = sp.getString("launchId", "none");
			favString = FMFavUrl + userId;
			initFMFav(favString);
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem, which index the list without a
		// check, are not reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_right, null);
			vh = new ViewHolder();
			vh.tv_cname = (TextView) convertView.findViewById(R.id.tv_ir_cname);
			vh.tv_bio = (TextView) convertView.findViewById(R.id.tv_ir_bio);
			vh.iv_add = (ImageView) convertView.findViewById(R.id.iv_ir_add);
			vh.iv_unadd = (ImageView) convertView.findViewById(R.id.iv_ir_unadd);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_cname.setText(list.get(position).getCname());
		vh.tv_bio.setText(list.get(position).getBio());
		LogUtils.Log("proid", list.get(position).getPro_app_id()+"");
		// The login flag is re-read on every bind and on every tap of MyAdapterListener, so logging
		// in after construction takes effect.
		isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {// 若已经登陆，则显示添加还是未添加状态
			// When logged out the icons are left untouched, so a recycled row keeps the visibility
			// from its previous binding.
			initShow(position);
		}

		// Listeners are replaced on every bind so that a recycled row's icons act on the current
		// position, not the one they were first created for.
		vh.iv_unadd.setOnClickListener(new MyAdapterListener(position,vh.iv_add,
				vh.iv_unadd));
		vh.iv_add.setOnClickListener(new MyUnAdapterListener(position,vh.iv_add,
				vh.iv_unadd));

		return convertView;
	}
	/**
	 * 
	 * @MethodName: initShow
	 * @Description: 显示item条目添加状态还是未添加状态
	 * @param position
	 */
	private void initShow(int position) {
		// Ids are stored as strings, so the numeric id is converted before the lookup; an entry
		// with id 42 matches "42".
		if (TelmeTixApplication.collectedMusicMenuIdList.contains(String
				.valueOf(list.get(position).getPro_app_id()))) {
			// 如果当前的条目已经添加过，则显示添加状态
			vh.iv_unadd.setVisibility(View.GONE);
			vh.iv_add.setVisibility(View.VISIBLE);
		} else {
			vh.iv_unadd.setVisibility(View.VISIBLE);
			vh.iv_add.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	 * @MethodName: initFMFav
	 * @Description: 记录歌单
	 * @param favString
	 *            网址
	 */
	private void initFMFav(String favString) {
		// The static flag is set only after a successful fetch, so later adapters skip the
		// request, while a failed fetch leaves it false and the next construction retries.
		if (!TelmeTixApplication.isGetMusicMenuSuccess) {
			StringRequest request = new StringRequest(Method.GET, favString,
					new Listener<String>() {

				@Override
				public void onResponse(String response) {
					Gson gson = new Gson();
					List<SaveMusicMenu> fromJson = gson.fromJson(
							response, new TypeToken<List<SaveMusicMenu>>() {
							}.getType());
					// Gson returns null for an empty response, which is treated here as an empty
					// collection.
					if (fromJson == null) {
						fromJson = new ArrayList<SaveMusicMenu>();
					}
					// Both lists are cleared and refilled in the same order so that index i of the
					// id list always refers to item i of the item list; the remove-by-index in
					// MyUnAdapterListener depends on this.
					TelmeTixApplication.collectedMusicMenuIdList.clear();
					TelmeTixApplication.collectedMusicMenuList.clear();
					TelmeTixApplication.collectedMusicMenuList
					.addAll(fromJson);
					for (int i = 0; i < fromJson.size(); i++) {
						TelmeTixApplication.collectedMusicMenuIdList
						.add(String.valueOf(fromJson.get(i)
								.getId()));
					}
					TelmeTixApplication.isGetMusicMenuSuccess = true;
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			mQueue.add(request);
		}
	}
	/**
	 * 
	 * @MethodName: initFavorite
	 * @Description: 用来联网实现添加我的喜欢歌单
	 * @param url
	 *            拼接后的网址
	 * @param position item
	 */
	public void initFavorite(String url, final ImageView iv_unadd,
			final ImageView iv_add, final int position) {
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				FMLove fromJson = gson.fromJson(response, FMLove.class);
				String code = fromJson.getCode();
				// Every code branch is empty: the local lists and icons were already updated
				// before this request was sent.
				if (code.equals("1")) {//添加成功
					
				} else if (code.equals("2")) {//修改成功
					
				} else if (code.equals("21")) {
					
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The lists and icons changed before the request are not rolled back here.
				Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}

	/**
	 * 
	 * @MethodName: initDelete
	 * @Description: 用来取消我的喜欢歌单收藏
	 * @param delString
	 * @param position
	 */
	public void initDelete(String delString, final ImageView iv_unadd,
			final ImageView iv_add, final int position) {
		StringRequest request = new StringRequest(Method.GET, delString,
				new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				FMLove fromJson = gson.fromJson(response, FMLove.class);
				String code = fromJson.getCode();
				if (code.equals("1")) {//删除成功
					
				} else if (code.equals("2")) {//修改成功
					
				} else if (code.equals("21")) {
					
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}

	/**
	 * 
	 * @Description: 右侧界面点击添加的监听器
	 */
	class MyAdapterListener implements OnClickListener {
		private int position;// 条目的位置
		private ImageView iv_add, iv_unadd;
		private TelmeTixApplication application;

		public MyAdapterListener(int position, ImageView iv_add,
				ImageView iv_unadd) {
			this.position = position;
			this.iv_add = iv_add;
			this.iv_unadd = iv_unadd;
			application = TelmeTixApplication.getApplication();
		}

		@Override
		public void onClick(View v) {
			isLogin = sp.getBoolean("isLogin", false);
			if (!isLogin) {// 未登陆，直接提示登陆
				Intent intent = new Intent(context, KukeLogin.class);
				context.startActivity(intent);
			} else {// 已经登陆
				// Inserting at index 0 in both lists keeps the id list and item list aligned.
				TelmeTixApplication.collectedMusicMenuIdList.add(0, String
						.valueOf(list.get(position).getPro_app_id()));
				SubChildEntity item = list.get(position);
				SaveMusicMenu saveInfo = new SaveMusicMenu();
				saveInfo.setCname(item.getCname());
				saveInfo.setId(item.getPro_app_id());
				TelmeTixApplication.collectedMusicMenuList.add(0, saveInfo);
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				iv_unadd.setVisibility(View.GONE);
				iv_add.setVisibility(View.VISIBLE);
				// Rebinding runs initShow again, so every visible row reflects the updated id
				// list.
				notifyDataSetChanged();
				// The id is read from preferences again because the userId field is set only if
				// the user was logged in when the adapter was built.
				String addString = addUrl + sp.getString("launchId", "none") + "&fmId="
						+ list.get(position).getPro_app_id();
				initFavorite(addString, iv_unadd, iv_add, position);
			}
		}

	}

	/**
	 * 
	 * @Description: 点击取消添加我的喜欢的监听器
	 */
	class MyUnAdapterListener implements OnClickListener {
		private int position;// 条目的位置
		private ImageView iv_add, iv_unadd;

		public MyUnAdapterListener(int position, ImageView iv_add,
				ImageView iv_unadd) {
			this.position = position;
			this.iv_add = iv_add;
			this.iv_unadd = iv_unadd;
		}

		@Override
		public void onClick(View v) {
			SharedPreferences sp = context.getSharedPreferences("normal",
					Context.MODE_PRIVATE);
			String userId = sp.getString("launchId", "none");
			String id = String.valueOf(list.get(position).getPro_app_id());
			// If the id is not in the collection, nothing changes and no delete request is sent.
			if (TelmeTixApplication.collectedMusicMenuIdList.contains(id)) {
				// This local position shadows the field; it is the index in the shared lists, used
				// for both removals and passed to initDelete in place of the row position.
				int position = TelmeTixApplication.collectedMusicMenuIdList
						.indexOf(id);
				TelmeTixApplication.collectedMusicMenuIdList.remove(position);
				TelmeTixApplication.collectedMusicMenuList.remove(position);
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				iv_unadd.setVisibility(View.VISIBLE);
				iv_add.setVisibility(View.GONE);
				notifyDataSetChanged();
				String delString = deleteUrl + userId + "&fmId="
						+ id;
				initDelete(delString, iv_unadd, iv_add, position);
			}
		}

	}
	/**
	 * Swaps in the new list reference and rebinds; passing null makes getCount return zero.
	 */
	public void setData(List<SubChildEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
