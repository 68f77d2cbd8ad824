/*
 * Shows one radio theme's tracks: a title, a cover and a list the user can play from or add to and
 * remove from the collection. The theme id, title and cover url come from the fragment arguments.
 * Loading fills the track list from the server, and the adapter is built on that same list. A tap
 * on a row either stores the list as the application's play queue, starts playback and opens the
 * player, or changes the track's collected state, first on the server and then in the local
 * database.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.activity.KukeLoginActivity;
import com.telmetix.activity.cat.PlayerNewActivity;
import com.telmetix.adapter.FmDetailsListAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.db.CollectedMusicListDBUtils;
import com.telmetix.listener.FmDetailsOnItemClickListener;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.GradientTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台详情：名称、封面和单曲列表；单曲可播放、收藏或取消收藏
 */
public class FmDetailsFragment extends BaseFragment implements View.OnClickListener, FmDetailsOnItemClickListener {

	private View mParent;
	private Activity mActivity;
	private ImageButton item_title_back;
	private GradientTextView item_title_message;
	private ImageView fm_details_cover;
	private ListView fm_details_list;
	private FmDetailsListAdapter adapter;
	/**
	 * The adapter receives this same list object in setUpView, so Loading refills it in place and
	 * only has to notify the adapter. Replacing the reference would leave the adapter showing the
	 * old list.
	 */
	private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
	/**
	 * Set from the arguments in onActivityCreated. They stay null when no arguments were given,
	 * and themeId is then sent to the server as null.
	 */
	private String themeId, cname, img;

	public FmDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fm_details, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The arguments are read before the base call below, so themeId, cname and img are already
		// set if that call goes on to build the views or start loading.
		mParent = getView();
		mActivity = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			themeId = args.getString("fm_theme_id");
			cname = args.getString("fm_cname");
			img = args.getString("fm_img");
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		item_title_back = (ImageButton) mParent.findViewById(R.id.item_title_back);
		item_title_message = (GradientTextView) mParent.findViewById(R.id.item_title_message);
		fm_details_cover = (ImageView) mParent.findViewById(R.id.fm_details_cover);
		fm_details_list = (ListView) mParent.findViewById(R.id.fm_details_list);
	}

	@Override
	protected void setUpView() {
		item_title_message.setText(cname);
		// A bitmap returned at once is shown directly; a null result leaves the default cover
		// showing.
		Bitmap bitmap = application.imageLoader.loadImage(fm_details_cover, img, 1);
		if (bitmap != null) {
			fm_details_cover.setImageBitmap(bitmap);
		} else {
			fm_details_cover.setImageResource(R.drawable.fmtype_default_cover);
		}
		// This fragment is passed as the row listener, so play and collect taps on rows come back
		// to onItemPlayClick and onItemCollectClick.
		adapter = new FmDetailsListAdapter(mActivity, musicList, this);
		fm_details_list.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		item_title_back.setOnClickListener(this);
	}

	@Override
	protected void Loading() {
		KukeManager.getMusicList(mActivity, new String[] { themeId }, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void refereshView(ResultInfo object) {
				// The answer can arrive after the fragment has left its activity. Returning here
				// avoids touching resources or showing a dialog without a host.
				if (getActivity() == null) {
					return;
				}
				if (object != null && object.isSuccess()) {
					// On success the old rows are dropped even when the answer carries no list, so
					// a null object leaves the list empty rather than stale.
					musicList.clear();
					if (object.getObject() != null) {
						musicList.addAll((List<MusicInfo>) object.getObject());
					}
					adapter.notifyDataSetChanged();
				} else {
					DialogUtils.oneButtonDialog(mActivity, getResources().getString(R.string.internet_error), null);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_title_back) {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * 从该单曲开始播放本电台，并打开播放页面
	 */
	@Override
	public void onItemPlayClick(int position) {
		// Nothing is played while the list is still empty, for example when a row tap arrives
		// before Loading has filled it.
		if (musicList.isEmpty()) {
			return;
		}
		application.currentPlayingFMFromStr = themeId;
		application.currentFmInfo = application.fmInfoDetails;
		// The queue is a copy, so a later reload of this screen's list does not change what is
		// already playing. The position indexes into that copy.
		application.musicList = new ArrayList<MusicInfo>(musicList);
		application.currentPlayMusicPosition = position;
		TelmeTixApplication.getInstance().playHelper.playFm(TelmeTixApplication.getInstance(), application.currentFmInfo,
				application.musicList, application.currentPlayMusicPosition);
		isPlaying = true;
		// Tells the notification receiver that playback is now on, so it can show the current
		// song.
		Intent intent = new Intent("com.telmetix.notification.ServiceReceiver.updataSong");
		intent.putExtra("isPlaying", isPlaying);
		mActivity.sendBroadcast(intent);
		checkCurrentFmCollected();
		mActivity.startActivity(new Intent(mActivity, PlayerNewActivity.class));
		mActivity.overridePendingTransition(R.anim.slide_below_in, R.anim.alpha_out);
	}

	/**
	 * 收藏或取消收藏单曲（服务器和本地数据库）；未登录时打开登录页面
	 */
	@Override
	public void onItemCollectClick(final MusicInfo info) {
		if (!CommonUtils.checkLogin()) {
			mActivity.startActivity(new Intent(mActivity, KukeLoginActivity.class));
			mActivity.overridePendingTransition(R.anim.slide_below_in, R.anim.alpha_out);
			return;
		}
		final CollectedMusicListDBUtils db = application.getCollectedMusicListDBUtils();
		// Which way the toggle goes is decided here from the local database, before the request.
		// For example, a track already stored locally sends a cancel request and is deleted
		// locally once the server answers with success.
		final boolean collected = db.checkMusicCollected(info.getLcode(), info.getItemCode());
		KukeLoaderManager.MyAsyncLoaderCallBack callBack = new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				// The local database changes only after the server reports success; on failure it
				// stays as it was, and an error dialog is shown.
				if (object != null && object.isSuccess()) {
					if (collected) {
						db.deleteMusicInfo(info.getLcode(), info.getItemCode());
					} else {
						db.addMusicInfo(info, "");
					}
					// The collected songs screen fetches its lists again on its next visit.
					application.getCollectMusicListFlag = false;
					// Redraws the rows so the tapped row shows its new collected state.
					adapter.notifyDataSetChanged();
				} else {
					DialogUtils.oneButtonDialog(mActivity, mActivity.getResources().getString(R.string.internet_error), null);
				}
			}
		};
		if (collected) {
			// To cancel, the server is sent the type the track was stored under, read from the
			// local database, along with its lcode.
			KukeManager.cancelCollcetSingleMusic(mActivity,
					new String[] { db.getMusicBelongType(info.getLcode(), info.getItemCode()), info.getLcode() }, callBack);
		} else {
			// A new collection is sent with no type, only the track's lcode.
			KukeManager.collectSingleMusic(mActivity, new String[] { null, info.getLcode() }, callBack);
		}
	}
}
