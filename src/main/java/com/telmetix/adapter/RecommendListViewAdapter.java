/*
 * Binds recommended Music items to rows that show a cover, title, intro, collector count, up to
 * five collector avatars and a collect toggle. A tap on the toggle first checks the "isLogin" flag
 * in the "normal" preferences. If it is false, the tap opens KukeLogin. If it is true, the tap
 * updates the app-wide collected lists and the recommended item's count, redraws the list, and
 * queues a Volley POST with the stored launchId and the track's l_code. Local state changes before
 * the request is sent, and its reply does not change that state.
 */
package com.telmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.telmetix.KukeLogin;
import com.telmetix.R;
import com.telmetix.javabeans.CollectPeople;
import com.telmetix.javabeans.Music;
import com.telmetix.javabeans.SaveSingleMusic;
import com.telmetix.mywidget.MyCircleImageView;
import com.telmetix.utils.CommondData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListViewAdapter extends BaseAdapter {
	private List<Music> list;
	private Context context;

	private TelmeTixApplication application;
	private RequestQueue queue;
	private DisplayImageOptions options;
	/**
	 * Reassigned on each getView call; the click listener uses the captured music, position and
	 * collectNum rather than this field.
	 */
	private Holder holder = null;
	private boolean isLogin;
	private SharedPreferences sp;
	private String idString;

	public RecommendListViewAdapter(List<Music> list, Context context) {
		this.list = list;
		this.context = context;
		application = TelmeTixApplication.getApplication();
		// Shows the u13 drawable while loading, for an empty URI and on failure, and caches in
		// memory and on disk so recycled rows can redisplay an image without reloading it.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.u13)
				.showImageForEmptyUri(R.drawable.u13)
				.showImageOnFail(R.drawable.u13).cacheInMemory(true)
				.considerExifParams(true).cacheOnDisk(true).build();

		// One queue per adapter, created here so that each tap only adds a request to it.
		queue = Volley.newRequestQueue(context);
		sp = context.getSharedPreferences("normal", Context.MODE_PRIVATE);
		isLogin = sp.getBoolean("isLogin", false);
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View contentview, ViewGroup parent) {
		if (contentview == null) {
			holder = new Holder();
			contentview = LayoutInflater.from(context).inflate(
					R.layout.item_recommendfragment, null);
			holder.playing = (ImageView) contentview
					.findViewById(R.id.imageview_item_rf_playing);
			holder.imagePic = (ImageView) contentview
					.findViewById(R.id.imageview_item_rf_pic);
			holder.name = (TextView) contentview
					.findViewById(R.id.textview_item_rf_name);
			holder.text = (TextView) contentview
					.findViewById(R.id.textview_item_rf_text);
			holder.save = (ImageView) contentview
					.findViewById(R.id.checkbox_item_rf_save);
			holder.number = (TextView) contentview
					.findViewById(R.id.textview_item_rf_number);

			holder.imageOne = (MyCircleImageView) contentview
					.findViewById(R.id.cicleimageview_item_rf_one);
			holder.imageTwo = (MyCircleImageView) contentview
					.findViewById(R.id.cicleimageview_item_rf_two);
			holder.imageThree = (MyCircleImageView) contentview
					.findViewById(R.id.cicleimageview_item_rf_three);
			holder.imageFour = (MyCircleImageView) contentview
					.findViewById(R.id.cicleimageview_item_rf_four);
			holder.imageFive = (MyCircleImageView) contentview
					.findViewById(R.id.cicleimageview_item_rf_five);
			contentview.setTag(holder);
		} else {
			holder = (Holder) contentview.getTag();
		}
		// INVISIBLE rather than GONE keeps the playing icon's space, so rows stay aligned whether
		// or not they match CommondData.yaobai.
		for (int i = 0; i < list.size(); i++) {
			if (position == CommondData.yaobai) {
				holder.playing.setVisibility(View.VISIBLE);
			} else {
				holder.playing.setVisibility(View.INVISIBLE);
			}
		}

		// Final so the click listener can capture this row's item.
		final Music music = list.get(position);

		// Re-read on every bind so rows reflect a login made after the adapter was built. The
		// click handler reads it again on each tap.
		isLogin = sp.getBoolean("isLogin", false);

		ImageLoader.getInstance().displayImage(music.getImg(), holder.imagePic,
				options);
		holder.name.setText(music.getTrack_title());
		holder.text.setText(music.getTrack_intro());
		// Captured at bind time; the listener stores this value plus or minus one, so a row bound
		// with 7 writes 8 to recommendList on collect and 6 on removal.
		final int collectNum = music.getCollectPeopleNum();
		holder.number.setText(collectNum + "");

		// The filled add_on icon needs both the id in collectedMusicIdList and a login; when
		// logged out, every row shows u38 even if its id is listed.
		if (TelmeTixApplication.collectedMusicIdList.contains(music
				.getL_code())
				&& isLogin) {
			holder.save.setBackground(context.getResources().getDrawable(
					R.drawable.add_on));
		} else {
			holder.save.setBackground(context.getResources().getDrawable(
					R.drawable.u38));
		}

		holder.save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLogin = sp.getBoolean("isLogin", false);
				// When logged out, the tap only opens the login screen; no list is changed and no
				// request is sent.
				if (!isLogin) {
					Intent intent = new Intent(context, KukeLogin.class);
					context.startActivity(intent);
				} else {
					String url;

					// Add branch: puts the new SaveSingleMusic and its l_code at index 0 of their
					// two lists together, which keeps the lists aligned for the index lookup in
					// the delete branch.
					if (!TelmeTixApplication.collectedMusicIdList.contains(music.getL_code())) {
						url = "http://collect-api.example/collect/track/add?";
						SaveSingleMusic saveMusic = new SaveSingleMusic();
						saveMusic.setTitle(music.getTrack_title());
						saveMusic.setL_code(music.getL_code());
						saveMusic.setItem_code(music.getItem_code());
						saveMusic.setWorkid(music.getWorkid());
						saveMusic.setImg(music.getImg());
						saveMusic.setMusician(music.getArtist());
						TelmeTixApplication.collectedMusicList.add(0,
								saveMusic);
						TelmeTixApplication.collectedMusicIdList.add(0,
								music.getL_code());
						// Writes into TelmeTixApplication.recommendList by position, which
						// assumes that list and this adapter's list have the same order.
						TelmeTixApplication.recommendList.get(position)
								.setCollectPeopleNum(collectNum + 1);
						Toast.makeText(
								context,
								application.getResources().getString(
										R.string.collect_success), Toast.LENGTH_SHORT)
								.show();
					} else {
						url = "http://collect-api.example/collect/track/delete?";
						// Both collected lists are kept in the same order, so the track's index in
						// the id list is its index in collectedMusicList too.
						int index = TelmeTixApplication.collectedMusicIdList.indexOf(music.getL_code());
						TelmeTixApplication.collectedMusicIdList.remove(index);
						TelmeTixApplication.collectedMusicList.remove(index);
						TelmeTixApplication.recommendList.get(position)
								.setCollectPeopleNum(collectNum - 1);
						Toast.makeText(
								context,
								application.getResources().getString(
										R.string.remove_collect_success), Toast.LENGTH_SHORT)
								.show();
					}
					// Redraws before the request completes, so the icon and count change at once.
					RecommendListViewAdapter.this.notifyDataSetChanged();

					// The reply is taken as plain text and parsed into JSON in onResponse.
					StringRequest jsonObjectRequest = new StringRequest(
							Request.Method.POST, url,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									// An empty or "[]" reply shows the failure toast; getBoolean
									// and getString throw JSONException when a key is missing, and
									// the catch prints it.
									if (TextUtils.isEmpty(response)
											|| "[]".equals(response)) {
										Toast.makeText(context, "\u6536\u85cf\u5931\u8d25",
												Toast.LENGTH_LONG).show();

									} else {
										try {
											JSONObject jsono = new JSONObject(
													response);
											boolean flag = jsono
													.getBoolean("flag");
											String code = jsono
													.getString("code");
											String msg = jsono
													.getString("msg");
											if (flag && "\u6536\u85cf\u6210\u529f".equals(msg)) {

											} else if (!flag
													&& "\u6536\u85cf\u5931\u8d25".equals(msg)) {

											} else if (flag
													&& "\u5220\u9664\u6210\u529f".equals(msg)) {

											} else if (!flag
													&& "\u5220\u9664\u5931\u8d25".equals(msg)) {

											} else if (!flag
													&& "\u4e0d\u80fd\u91cd\u590d\u6536\u85cf".equals(msg)) {

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							}) {
						// Volley calls this when it builds the POST body: userId is the stored
						// launchId, or "none" when it is not stored, and lcode is the track's
						// code.
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", sp.getString("launchId", "none"));
							map.put("lcode", music.getL_code());
							return map;
						}
					};
					queue.add(jsonObjectRequest);
				}

			}
		});
		// Shows the avatars of the collectors that exist, up to five; the other circles are hidden.
		MyCircleImageView[] images = { holder.imageOne, holder.imageTwo,
				holder.imageThree, holder.imageFour, holder.imageFive };
		// Example: with two collectors, circles one and two load avatars and three to five are
		// GONE; with seven, only the first five are shown.
		for (int i = 0; i < images.length; i++) {
			// Each element of getCollectPeople is cast to CollectPeople to read its user_image.
			boolean has = i < music.getCollectPeople().size();
			images[i].setVisibility(has ? View.VISIBLE : View.GONE);
			if (has)
				ImageLoader.getInstance().displayImage(
						((CollectPeople) music.getCollectPeople().get(i)).getUser_image(),
						images[i], options);
		}

		return contentview;
	}

	/**
	 * Holds the eleven views of an inflated row, stored in its tag and read back on reuse.
	 */
	class Holder {

		ImageView playing;
		ImageView imagePic;
		TextView name;
		TextView text;
		ImageView save;
		TextView number;
		MyCircleImageView imageOne;
		MyCircleImageView imageTwo;
		MyCircleImageView imageThree;
		MyCircleImageView imageFour;
		MyCircleImageView imageFive;

	}
}
