/*
 * Lists the user's own music cards in a grid, with back, edit and make buttons. Half a second
 * after each resume it fetches the card list through KukeManager behind a progress dialog. On
 * success it swaps that list into a static adapter and toggles an empty placeholder. Tapping a
 * card fetches its tracks and cover images, copies them and the card's fields into shared
 * application fields, and opens the preview screen. The edit screen likewise receives the current
 * list through application.editMusicAlbum, and both network callbacks return early once the
 * fragment has no activity.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.activity.cat.MakePostCardActivity;
import com.telmetix.activity.cat.PostCardEditActivity;
import com.telmetix.activity.cat.PostCardPreviewActivity;
import com.telmetix.adapter.FragmentPostCardAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ClipBitmap;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.widget.GradientTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PostCardFragment extends BaseFragment implements View.OnClickListener{

	private View mParent;
	private Activity mActivity;
	private GridView fragment_post_gridview;
	private GradientTextView main_title_message;
	private ImageButton main_title_setting, main_title_user;
	private TextView fragment_post_make;
	private LinearLayout nocard_icon;
	/**
	 * Replaced as a whole by each successful fetch; the grid click handler indexes into it, so it
	 * must be the same list the adapter shows.
	 */
	public List<MusicAlbum> mMusicAlbums;
	/**
	 * Static, so it is shared across instances and reachable from other classes; setUpView
	 * replaces it each time it runs.
	 */
	public static FragmentPostCardAdapter cardAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_card, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Assigned before super.onActivityCreated so that work it triggers sees the root view and
		// activity.
		mParent = getView();
		mActivity = getActivity();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		main_title_user = (ImageButton)mParent.findViewById(R.id.main_title_user);
		main_title_setting = (ImageButton)mParent.findViewById(R.id.main_title_setting);
		main_title_message = (GradientTextView)mParent.findViewById(R.id.main_title_message);
		fragment_post_make = (TextView)mParent.findViewById(R.id.fragment_post_make);
		fragment_post_gridview = (GridView)mParent.findViewById(R.id.fragment_post_gridview);
		nocard_icon = (LinearLayout)mParent.findViewById(R.id.nocard_icon);
	}

	@Override
	protected void setUpView() {

		main_title_user.setImageResource(R.drawable.title_back_background);
		main_title_setting.setImageResource(R.drawable.editcard);
		main_title_message.setText(getString(R.string.post_music_message));
		// Starts empty; the grid shows nothing until the delayed fetch from onResume fills it.
		mMusicAlbums = new ArrayList<MusicAlbum>();
		cardAdapter = new FragmentPostCardAdapter(mActivity, mMusicAlbums);
		fragment_post_gridview.setAdapter(cardAdapter);
	}

	private void setUserVisible() {
			// Only forwards to the list fetch; run from the delayed task in onResume.
			getUserMadeMusicAlbumList();
	}

	@Override
	protected void setListener() {
		main_title_user.setOnClickListener(this);
		main_title_setting.setOnClickListener(this);
		fragment_post_make.setOnClickListener(this);
		fragment_post_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes straight into mMusicAlbums, which relies on the adapter having
				// been given that same list.
				MusicAlbum musicAlbum = mMusicAlbums.get(position);
				getMusicAlbumDetail(musicAlbum);
			}
		});

	}

	@Override
	protected void Loading() {

	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.main_title_user:
			// Back pops the fragment back stack rather than finishing the activity.
			getFragmentManager().popBackStack();
			break;
		case R.id.main_title_setting://点击编辑
			// The edit screen gets the list through this shared application field, not through the
			// intent.
			application.editMusicAlbum = mMusicAlbums;
			intent.setClass(mActivity, PostCardEditActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
			break;
		case R.id.fragment_post_make://点击制作
				intent.setClass(mActivity, MakePostCardActivity.class);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.slide_below_in, R.anim.alpha_out);
				break;
		default:
			break;
		}
	}

	private void getUserMadeMusicAlbumList() {
		NetWorkUtil.getProgressDialog(mActivity);
		KukeManager.getUserMadeMusicAlbumList(mActivity, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				// The dialog is dismissed before the activity check, so it closes even when the
				// fragment has already detached.
				NetWorkUtil.dismissDialog();
				if (getActivity() == null) {
					return;
				}
				if (object != null && object.isSuccess()) {
					mMusicAlbums = (List<MusicAlbum>) object.getObject();
					// The placeholder is hidden first and shown again only for a null or empty
					// list; the adapter still receives that list so the grid is cleared.
					nocard_icon.setVisibility(View.GONE);
						if (mMusicAlbums == null || mMusicAlbums.size() == 0
								|| cardAdapter == null) {
							cardAdapter.setData(mMusicAlbums);
							cardAdapter.notifyDataSetChanged();
							nocard_icon.setVisibility(View.VISIBLE);
						}else {
							cardAdapter.setData(mMusicAlbums);
							cardAdapter.notifyDataSetChanged();
						}
				}else {
					// A null or failed result shows a single-button network error dialog.
					DialogUtils.oneButtonDialog(mActivity,
							getResources().getString(R.string.internet_error), null);
				}
			}
		});
	}

	public void getMusicAlbumDetail(final MusicAlbum musicAlbum) {
		// The card id is the only request parameter.
		String[] params = new String[]{musicAlbum.getId()};
		KukeManager.getMusicAlbumDetail(mActivity, params, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {
				if (getActivity() == null) {
					return;
				}
				if (object != null && object.isSuccess()) {
					List<MusicInfo> musicList = (List<MusicInfo>) object.getObject();
					List<ClipBitmap> mClipBitmap = (List<ClipBitmap>) object.getmObject();
					// A card with no tracks, or no images, only shows a short toast and does not
					// open the preview.
					if (musicList == null || musicList.isEmpty()) {
						CustomToast.showToast(mActivity, "该音乐明信片下没有单曲", 1000);
						return;
					}
					musicList.get(0).getArtist();
					if (mClipBitmap == null || mClipBitmap.isEmpty()) {
						CustomToast.showToast(mActivity, "该音乐明信片下没有图片", 1000);
						return;
					}
					// Each cover path gets the IMGPATH prefix; application.mClipPaths holds only
					// this card's covers.
					application.mClipPaths.clear();
					for (int i = 0; i < mClipBitmap.size(); i++) {
						String coverImg = mClipBitmap.get(i).getCoverImg();
						application.mClipPaths.add(URLConstant.IMGPATH+coverImg);
					}
					// The card's state is handed over only through these application fields; the
					// intent carries no extras.
					application.MusicAblumPath = musicAlbum.getCoverImg();
					application.MusicAblumId = musicAlbum.getId();
					application.CardDec = musicAlbum.getAlbumDesc();
					application.CardName = musicAlbum.getName();
					application.postMusicList = musicList;
					application.playType = musicAlbum.getPlayType();
					Intent intent = new Intent(mActivity , PostCardPreviewActivity.class);
					PostCardFragment.this.startActivity(intent);
				}else {
					DialogUtils.oneButtonDialog(mActivity,
							getResources().getString(R.string.internet_error), null);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的音乐卡片页面");
		// The fetch runs 500 ms later on a Handler made during onResume, and it repeats on every
		// resume, including the return from the edit or make screens.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setUserVisible();

			}
		}, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume, using the same page name.
		MobclickAgent.onPageEnd("我的音乐卡片页面");
	}

	}
