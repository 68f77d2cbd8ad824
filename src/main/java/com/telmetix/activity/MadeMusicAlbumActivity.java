/*
 * Lets the user build a music album from a cover picture, a name, a description and a set of
 * songs, then saves it through the server. Songs come either from a recommended FM list fetched
 * from the server or from the user's own list handed back through the application object in
 * onNewIntent; both paths fill selectedMusicInfoList and then call showMusicListLayout. The swipe
 * list's complete callback turns checkedPosition into the final selection and describes the first
 * song in the bottom bar. On completion the cover is uploaded if one was picked, addMusicAlbum is
 * called with the joined lcodes, and a dialog opens the album screen. One MediaPlayer previews
 * songs and is released in onPause.
 */
package com.telmetix.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.adapter.MadeMusicAlbumMusicListAdapter;
import com.telmetix.adapter.MadeMusicAlbumRecommendListAdapter;
import com.telmetix.business.AsyncLoader;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.FMInfo;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.DialogUtils;
import com.telmetix.utils.FileUtils;
import com.telmetix.util.StringUtil;
import com.telmetix.util.AndroidUtils;
import com.telmetix.widget.HorizontalListView;
import com.telmetix.widget.swipeMenuListView.SwipeMenuListView;
import com.milara.soap.SoapClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MadeMusicAlbumActivity extends BaseActivity {
	private LinearLayout backLayout;
	private TextView completeButton;
	private TextView recommendButton;
	private TextView privateButton;
	private ImageView albumImg;
	private EditText albumName;
	private EditText albumDesc;
	private LinearLayout addPicLayout;
	private TextView bottomMusicName;
	private TextView bottomMusicDesc;
	private ImageView bottomMusicOption;
	private LinearLayout recommendLayout;
	private HorizontalListView recommendListView;
	private SwipeMenuListView musicListListView;

	/**
	 * Recommended FM entries from the server; stays empty until the recommend button is first
	 * switched on, which starts the fetch.
	 */
	private List<FMInfo> fmList = new ArrayList<FMInfo>();
	/**
	 * Songs currently in the album; the FM path and the private-list path replace it wholesale,
	 * and checkComplete, playMusic and onComplete read it.
	 */
	private List<MusicInfo> selectedMusicInfoList = new ArrayList<MusicInfo>();
	/**
	 * Checked songs keyed by list position; cleared when a new FM is chosen and rebuilt with keys
	 * 0..n-1 when songs arrive from the private list.
	 */
	public Map<Integer, MusicInfo> checkedPosition = new HashMap<Integer, MusicInfo>();

	private MadeMusicAlbumRecommendListAdapter recommendAdapter;
	private MadeMusicAlbumMusicListAdapter musiclistAdapter;

	/**
	 * Decoded cover bitmap; recycled in onDestroy.
	 */
	private Bitmap photo = null;

	/**
	 * True while the recommend list is shown; showMusicListLayout uses it to choose which view the
	 * music list sits above.
	 */
	private boolean recommendListFlag = false;
	private boolean recommendListSelectPosition;

	/**
	 * A camera result is followed by a crop that reuses PHOTO_PICKED_WITH_DATA, so both photo
	 * sources end in the same onActivityResult branch.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * mCurrentPhotoFile is the file of the pick in progress, and it is what updateImg uploads;
	 * mConfirmedPhotoFile is the file of the cover last shown, restored when a pick is cancelled.
	 */
	private File mCurrentPhotoFile;
	private File mConfirmedPhotoFile;
	private Uri imageUri;

	/**
	 * Set to null after release in onPause; playMusic creates a new one when needed.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * init must run before addListener, because addListener hides the music list that
	 * initMusicListView has just made visible, so the screen opens with both lists and the bottom
	 * bar hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_made_music_album);
		init();
		info();
		addListener();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The user's own list is opened with isFromMadeMusicAlbum; only an intent carrying flag 2
		// is treated as a returned selection.
		int flag = intent.getIntExtra("fromPrivateFm", 0);

		if (flag == 2) {
			// Take the list handed over through the application, then give the application a fresh
			// empty list so the same songs are not picked up again.
			selectedMusicInfoList = application.madeMusicAlbumSelectList;

			checkedPosition.clear();

			application.madeMusicAlbumSelectList = new ArrayList<MusicInfo>();

			if (selectedMusicInfoList.size() != 0) {
				// Each returned song is checked at its own index, e.g. three songs give keys 0, 1
				// and 2.
				int i = 0;
				for (MusicInfo info : selectedMusicInfoList) {
					checkedPosition.put(i, info);
					i++;
				}
			}

			 showMusicListLayout();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stop and release the preview player whenever the screen leaves the foreground; playMusic
		// makes a new one on the next preview.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {

		// The cover bitmap is recycled before the activity is destroyed.
		if (photo != null) {
			photo.recycle();
			photo = null;
		}

		super.onDestroy();
	}

	private void init() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		completeButton = (TextView) findViewById(R.id.made_music_album_complete);
		recommendButton = (TextView) findViewById(R.id.made_music_album_recommend_btn);
		privateButton = (TextView) findViewById(R.id.made_music_album_private_btn);
		albumImg = (ImageView) findViewById(R.id.made_music_album_img);
		albumName = (EditText) findViewById(R.id.made_music_album_name);
		albumDesc = (EditText) findViewById(R.id.made_music_album_desc);
		addPicLayout = (LinearLayout) findViewById(R.id.made_music_album_addpic_layout);
		bottomMusicLayout = (RelativeLayout) findViewById(R.id.made_music_album_bottom_music_layout);
		bottomMusicName = (TextView) findViewById(R.id.made_music_album_bottom_music_name);
		bottomMusicDesc = (TextView) findViewById(R.id.made_music_album_bottom_music_desc);
		bottomMusicOption = (ImageView) findViewById(R.id.made_music_album_bottom_music_option);

		// 推荐歌曲列表
		recommendLayout = (LinearLayout) findViewById(R.id.made_music_album_recommend_layout);
		recommendListView = (HorizontalListView) findViewById(R.id.made_music_album_recommend_list);

		// 音乐列表
		musicListListView = (SwipeMenuListView) findViewById(R.id.made_music_album_musiclist_listview);

		// Creates the music list adapter and sets the list height; addListener then hides the
		// list.
		initMusicListView();
	}

	private void info() {
		// The adapter takes this activity, and a recommend item click lands in
		// onRecommendListClick.
		recommendAdapter = new MadeMusicAlbumRecommendListAdapter(this);
		recommendListView.setAdapter(recommendAdapter);
	}

	private void addListener() {
		backLayout.setOnClickListener(listener);
		completeButton.setOnClickListener(listener);
		recommendButton.setOnClickListener(listener);
		privateButton.setOnClickListener(listener);
		addPicLayout.setOnClickListener(listener);
		bottomMusicOption.setOnClickListener(listener);

		musicListListView.setVisibility(View.GONE);
		bottomMusicLayout.setVisibility(View.GONE);
		recommendLayout.setVisibility(View.GONE);

		// Runs when the swipe list's complete action fires; it turns the checked songs into the
		// album's final selection.
		musicListListView.setOnCompleteListener(new SwipeMenuListView.onCompleteClickListener() {

			@Override
			public void onComplete() {
				int size = checkedPosition.size();
				if (size != 0) {
					selectedMusicInfoList.clear();

					// Copy the checked songs into the selection in the map's key order, then empty
					// the map.
					Object[] musicInfo = checkedPosition.keySet().toArray();
					for (int i = 0; i < musicInfo.length; i++) {
						selectedMusicInfoList.add(checkedPosition.get(musicInfo[i]));
					}
					checkedPosition.clear();

					// The bottom bar describes only the first selected song: its title followed by
					// its ctitle, or the unknown text when both are empty.
					MusicInfo music = selectedMusicInfoList.get(0);
					String ctile = music.getCtitle();
					String title = music.getTitle();
					ctile = StringUtil.isNullString(ctile) ? "" : ctile;
					title = StringUtil.isNullString(title) ? "" : title;

					String musicName = title + ctile;
					if (StringUtil.isNullString(musicName) || "".equals(musicName)) {
						musicName = getResources().getString(R.string.unknow);
					}

					bottomMusicName.setText(musicName);

					// The description line reads work label, work name and two spaces, then artist
					// label and artist, with the unknown text for a missing artist.
					String artist = music.getArtist();

					String workCtitle = music.getWorkCtitle();
					String workTitle = music.getWorkTitle();
					workCtitle = StringUtil.isNullString(workCtitle) ? "" : workCtitle;
					workTitle = StringUtil.isNullString(workTitle) ? "" : workTitle;
					
					String workName = workTitle + workCtitle + "  ";
					if (StringUtil.isNullString(workName) || "".equals(workName)) {
						workName = getResources().getString(R.string.unknow) + "  ";
					}

					if (StringUtil.isNullString(artist) || "".equals(artist)) {
						artist = getResources().getString(R.string.unknow);
					}

					bottomMusicDesc.setText(getResources().getString(R.string.workname) + workName + getResources().getString(R.string.artist) + artist);
				} else {
					// With nothing checked, the bottom bar is hidden and the selection is emptied.
					bottomMusicLayout.setVisibility(View.GONE);
					selectedMusicInfoList.clear();
				}

			}
		});

	}

	private void initMusicListView() {
		musicListListView.setVisibility(View.VISIBLE);
		musiclistAdapter = new MadeMusicAlbumMusicListAdapter(this);
		musicListListView.setAdapter(musiclistAdapter);
		setListViewHeight();
	}

	/**
	 * The list is sized to fit all rows instead of scrolling: each row adds the divider height
	 * plus 50 dp, and 50 dp more is added once. For example, 3 rows with a 1 px divider, where
	 * dip2px turns 50 dp into 100 px, give 3 × 101 + 100 = 403 px.
	 */
	public void setListViewHeight() {
		// 每个 item 的 height 值 这里是 50 dp
		final int height = 50;
		int itemHeight = AndroidUtils.dip2px(TelmeTixApplication.getInstance(),
				height);

		if (musiclistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < musiclistAdapter.getCount(); i++) {
				totalHeight += (musicListListView.getDividerHeight() + itemHeight);

			}

			totalHeight += AndroidUtils.dip2px(TelmeTixApplication.getInstance(), 50);

			ViewGroup.LayoutParams params = musicListListView.getLayoutParams();
			params.height = totalHeight;
			musicListListView.setLayoutParams(params);
			musiclistAdapter.notifyDataSetChanged();
		}
	}

	// 推荐歌曲列表显示或隐藏
	private void onRecommendBtnClick() {
		// Toggles the recommend list; switching it on also resets the private button's colour.
		if (recommendListFlag) {
			recommendListFlag = false;
			recommendButton.setTextColor(getResources().getColor(R.color.made_music_album_bottom_textcolor));
			recommendLayout.setVisibility(View.GONE);
			// While the list is hidden, the adapter's selected position is set to -1.
			recommendAdapter.setSelectPosition(-1);
		} else {
			recommendListFlag = true;
			recommendButton.setTextColor(getResources().getColor(R.color.made_music_album_bottom_textcolor_sel));
			privateButton.setTextColor(getResources().getColor(R.color.made_music_album_bottom_textcolor));
			recommendLayout.setVisibility(View.VISIBLE);

			// The FM list is fetched only while it is empty, so later toggles reuse the first
			// result.
			if (fmList == null || fmList.isEmpty()) {
				getRecommendFMList();
			}
		}

		// An open music list is laid out again so that it moves above the recommend layout or back
		// above the bottom bar.
		if (musicListListView.getVisibility() == View.VISIBLE) {
			showMusicListLayout();
		}
	}

	/**
	 * One click listener serves all six clickable views and dispatches on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				onBackLayoutClick();
				break;

			case R.id.made_music_album_complete:
				updateImg();
				break;

			case R.id.made_music_album_recommend_btn:
				onRecommendBtnClick();
				break;

			case R.id.made_music_album_private_btn:
				// Hides the recommend list, lays out an open music list again, then opens the
				// user's music list; the chosen songs come back through onNewIntent.
				recommendListFlag = false;
				recommendButton.setTextColor(getResources().getColor(R.color.made_music_album_bottom_textcolor));
				recommendLayout.setVisibility(View.GONE);

				if (musicListListView.getVisibility() == View.VISIBLE) {
					showMusicListLayout();
				}

				privateButton.setTextColor(getResources().getColor(R.color.made_music_album_bottom_textcolor_sel));

				Intent intent = new Intent();
				intent.setClass(MadeMusicAlbumActivity.this, MyMusicListActivity.class);
				intent.putExtra("isFromMadeMusicAlbum", true);
				startActivity(intent);
				break;

			case R.id.made_music_album_addpic_layout:
				doPickPhotoAction();
				break;

			case R.id.made_music_album_bottom_music_option:
				onOptionsClick();
				break;

			}
		}
	};

	private void onOptionsClick() {
		// The options button only opens the music list; it never closes it.
		if (musicListListView.getVisibility() != View.VISIBLE) {
			showMusicListLayout();
		}
	}

	private void onBackLayoutClick() {
		// Leaving asks for confirmation first; only the right button finishes the activity, and
		// the left one just closes the dialog.
		DialogUtils.OnTwoButtonDialog(this, "提示", "直接返回将不会保存您编辑的内容,确定返回吗?", "取消", "确定",
				new DialogUtils.OnCommonTwoButtonClickListener() {
					@Override
					public void onRightButtonClick() {
						MadeMusicAlbumActivity.this.finish();
					}

					@Override
					public void onLeftButtonClick() {
					}
				}).show();
	}
	
	/**
	 * Bottom bar describing the first selected song; shown only while the selection has songs.
	 */
	private RelativeLayout bottomMusicLayout;

	@SuppressLint("NewApi")
	private void showMusicListLayout() {
		if (recommendListFlag) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) musicListListView.getLayoutParams();
			lp.addRule(RelativeLayout.ABOVE, R.id.made_music_album_recommend_layout);
			musicListListView.setLayoutParams(lp);
			musicListListView.setVisibility(View.VISIBLE);

			musiclistAdapter.setData(selectedMusicInfoList);
			setListViewHeight();
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) musicListListView.getLayoutParams();
			lp.addRule(RelativeLayout.ABOVE, R.id.made_music_album_bottombar);
			musicListListView.setLayoutParams(lp);
			musicListListView.setVisibility(View.VISIBLE);

			musiclistAdapter.setData(selectedMusicInfoList);
			setListViewHeight();
		}

		if (selectedMusicInfoList.size() > 0) {
			bottomMusicLayout.setVisibility(View.VISIBLE);
		} else {
			bottomMusicLayout.setVisibility(View.GONE);
		}
	}

	private void showCompleteDialog(String aid, final String CoverImg) {
		// The album built here mirrors what onComplete sent: the same default title for an empty
		// name, and the cover name prefixed with the image base URL.
		final MusicAlbum album = new MusicAlbum();
		album.setId(aid);
		album.setCoverImg(URLConstant.MUSICALBUMIMGURL + CoverImg);
		album.setName(TextUtils.isEmpty(albumName.getText().toString())?"我的音乐明信片":albumName.getText().toString());
		album.setAlbumDesc(TextUtils.isEmpty(albumDesc.getText().toString())?"":albumDesc.getText().toString());
		
		DialogUtils.OnTwoButtonDialog(this,"完成",
				"明信片制作成功!", "保存", "保存并分享", new DialogUtils.OnCommonTwoButtonClickListener() {

					// The right button (save and share) passes type 2 and the cover URL; the left
					// button (save) passes type 1 only. Both clear the activities above the album
					// screen and close this one.
					@Override
					public void onRightButtonClick() {
						Intent intent = new Intent();
						intent.setClass(MadeMusicAlbumActivity.this, MusicAlbumActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("album", album);
						bundle.putInt("type", 2);
						bundle.putString("bitmap", URLConstant.MUSICALBUMIMGURL + CoverImg);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						startActivity(intent);
						MadeMusicAlbumActivity.this.finish();
					}

					@Override
					public void onLeftButtonClick() {
						Intent intent = new Intent();
						intent.setClass(MadeMusicAlbumActivity.this, MusicAlbumActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("album", album);
						bundle.putInt("type", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						startActivity(intent);
						MadeMusicAlbumActivity.this.finish();
					}

				}).show();
	}

	private boolean checkComplete() {
		// Completion needs at least one song and a closed music list, so the user must confirm the
		// list through its complete action before saving.
		if (selectedMusicInfoList == null || selectedMusicInfoList.isEmpty()) {
			DialogUtils.oneButtonDialog(MadeMusicAlbumActivity.this, getResources().getString(R.string.made_music_album_music_wrong), null);
			return false;
		} else if (musicListListView.getVisibility() == View.VISIBLE) {
			DialogUtils.oneButtonDialog(this, getResources().getString(R.string.made_music_album_music_wrong_complete), null);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Choosing a recommended FM drops all checked songs, then loads that FM's songs into the
	 * selection.
	 */
	public void onRecommendListClick(int position) {
		checkedPosition.clear();
		getFMMusicList(position);
	}

	public void playMusic(final int position) {
		// The application's player is stopped before the preview, and the local player is reset or
		// rebuilt so setDataSource can be called again.
		if (application.getPlayerEngineInterface().isPlaying()) {
			application.getPlayerEngineInterface().stop();
		}

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
		}
		// position indexes selectedMusicInfoList; the play address is looked up in the background
		// by CheckUrl.
		new CheckUrl(selectedMusicInfoList.get(position)).execute();
	}

	private void doPickPhotoAction() {
		DialogUtils.showChooseImageDialog(this, new DialogUtils.DialogChooseImageOnClickListener() {
			@Override
			public void OnDialogButtonClick(int which) {
				// Choice 0 opens the gallery; choice 1 opens the camera only when external storage
				// is mounted, and nothing happens otherwise.
				switch (which) {
				case 0:
					doPickPhotoFromGallery();
					break;
				case 1:
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					}
					break;
				}
			}
		});
	}

	protected void doTakePhoto() {
		try {
			// The capture target is created in the image folder first, so the camera writes
			// straight to mCurrentPhotoFile.
			FileUtils.createFolder(GlobalContanst.IMG_FOLDER_PATH);
			mCurrentPhotoFile = new File(GlobalContanst.IMG_FOLDER_PATH, getPhotoFileName());

			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "图片未找到", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		// The camera app is told to write its output to the given file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd_HH_mm_ss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			FileUtils.createFolder(GlobalContanst.IMG_FOLDER_PATH);
			mCurrentPhotoFile = new File(GlobalContanst.IMG_FOLDER_PATH, getPhotoFileName());
			// imageUri is kept so onActivityResult can decode the cropped result from it.
			imageUri = Uri.fromFile(mCurrentPhotoFile);
			Intent intent = getPhotoPickIntent(imageUri);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "图片未找到 ", Toast.LENGTH_LONG).show();
		}
	}

	public Intent getPhotoPickIntent(Uri uri) {
		// Aspect 2:3 matches the 600 × 900 output. With return-data false, the cropped image is
		// written to the given uri instead of being returned in the intent, which is why the
		// result is decoded from the file.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 900);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, crop or capture leaves the current cover, and the file it came from,
		// unchanged.
		if (resultCode != RESULT_OK) {
			mCurrentPhotoFile = mConfirmedPhotoFile;
			return;
		}

		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA: {
			if (mCurrentPhotoFile != null) {
				// A filePath extra, when present, takes priority and also becomes the file to
				// upload; otherwise the image is decoded from imageUri.
				String imagePath = data != null ? data.getStringExtra("filePath") : null;
				if (imagePath != null) {
					photo = BitmapFactory.decodeFile(imagePath);
					mCurrentPhotoFile = new File(imagePath);
				} else {
					photo = decodeUriAsBitmap(imageUri);
				}
			}

			// Only a decoded bitmap updates the cover and confirms the file.
			if (photo != null) {
				albumImg.setBackgroundDrawable(new BitmapDrawable(photo));
				mConfirmedPhotoFile = mCurrentPhotoFile;
			}

			break;
		}
		// After capture, the photo is cropped in place; the crop result comes back under
		// PHOTO_PICKED_WITH_DATA.
		case CAMERA_WITH_DATA:// 拍摄
			doCropPhoto(mCurrentPhotoFile);
			break;
		}
	}

	protected void doCropPhoto(File f) {
		try {
			// The crop reads from and writes back to the same uri, so the captured file is
			// overwritten by its cropped form.
			imageUri = Uri.fromFile(f);

			Intent intent = getCropImageIntent(imageUri);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "未找到图片", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Uses the same 2:3, 600 × 900 crop settings as the gallery intent, applied to an image
		// that already exists.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 900);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Returns null when the stream cannot be opened or its data cannot be decoded.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 获取推荐歌曲列表
	private void getRecommendFMList() {
		// A fixed parameter is passed to getFmList.
		String[] parms = new String[] { "209" };
		KukeManager.getFmList(this, parms, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				// A null or failed result shows the network error dialog and leaves fmList as it
				// was.
				if (object == null || !object.isSuccess()) {
					DialogUtils.oneButtonDialog(MadeMusicAlbumActivity.this,
							getResources().getString(R.string.internet_error), null);
				} else {
					fmList = (List<FMInfo>) object.getObject();
					recommendAdapter.setData(fmList);
				}
			}
		});
	}

	// 获取单个推荐歌曲列表下的音乐列表
	private void getFMMusicList(int position) {
		// position must be a valid index into fmList.
		String[] parms = new String[] { fmList.get(position).getId() };

		KukeManager.getMusicList(this, parms, new KukeLoaderManager.MyAsyncLoaderCallBack() {
			@Override
			public void refereshView(ResultInfo object) {
				if (object == null || !object.isSuccess()) {
					DialogUtils.oneButtonDialog(MadeMusicAlbumActivity.this,
							getResources().getString(R.string.internet_error), null);
				} else {
					List<MusicInfo> musiclist = (List<MusicInfo>) object
							.getObject();
					// At most five songs are kept, e.g. an FM with 8 songs keeps those at indexes
					// 0 to 4; subList is a view backed by the server's list.
					if (musiclist.size() <= 5) {
						selectedMusicInfoList = musiclist;
					} else {
						selectedMusicInfoList = musiclist.subList(0, 5);
					}
					showMusicListLayout();
				}
			}
		});
	}

	// 明信片编辑完成
	private void updateImg() {

		if (checkComplete()) {

			// With no cover set, a fixed default image name is used and nothing is uploaded.
			if (albumImg.getBackground() == null) {
				onComplete("55f74f71-a58b-4f52-9c53-88edafa9da51.jpg");
			} else {
				// The file's name goes as the call parameter and the file itself under the key
				// image; the server returns the stored cover name, which is passed on to
				// onComplete.
				String[] parms = new String[] { mCurrentPhotoFile.getName() };
				Map<String, File> files = new HashMap<String, File>();
				files.put("image", mCurrentPhotoFile);

				KukeManager.uploadMusicAlbumImg(this, parms, files, new KukeLoaderManager.MyAsyncLoaderCallBack() {

					@Override
					public void refereshView(ResultInfo object) {
						if (object == null || !object.isSuccess()) {
							DialogUtils.oneButtonDialog(MadeMusicAlbumActivity.this,
									getResources().getString(R.string.internet_error), null);
						} else {
							String coverImg = (String) object.getObject();
							CustomLog.i("coverImg---" + coverImg);
							onComplete(coverImg);
						}
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through the same confirmation dialog as the back button.
		onBackLayoutClick();
	}

	/**
	 * Looks up a song's play address in the background and starts the preview with it on
	 * completion.
	 */
	private class CheckUrl extends AsyncLoader<String, String, String> {
		private MusicInfo music;

		public CheckUrl(MusicInfo music) {
			super(MadeMusicAlbumActivity.this);
			this.music = music;
		}

		@Override
		protected String doInBackground(String... params) {
			String playPath = null;
			// The request carries the app code, a vcode derived from the song's lcode, the lcode,
			// the item code and the device id.
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("code", GlobalContanst.CODE);
			parms.put("vcode", CommonUtils.getPlayVcode(music.getLcode()));
			parms.put("lcode", music.getLcode());
			parms.put("itemcode", music.getItemCode());
			parms.put("snid", CommonUtils.getDeviceId());
			try {
				String resultString = SoapClient
						.execute(URLConstant.GETMUSICPLAYPATH, parms);
				if (!StringUtil.isNullString(resultString)) {
					JSONObject obj = new JSONObject(resultString);
					// optString gives an empty string when playAddress is missing; that and an
					// empty response both become null, as does any exception.
					playPath = obj.optString("playAddress");
					playPath = StringUtil.isNullString(playPath) ? null
							: playPath;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return playPath;
		}

		@Override
		protected void onPostExecute(String result) {
			// A missing address shows a toast instead of playing.
			if (result == null || result.equals("")) {
				Toast.makeText(TelmeTixApplication.getInstance(), "获取单曲地址失败",
						Toast.LENGTH_SHORT).show();
			} else if (mediaPlayer != null) {
				try {
					mediaPlayer.setDataSource(result);
					// prepare runs on the main thread and blocks until the stream is ready.
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	private void onComplete(final String coverImg) {
		String lcode = "";
		// Joins the lcodes with commas and no trailing comma, e.g. a, b, c give "a,b,c".
		for (int i = 0; i < selectedMusicInfoList.size(); i++) {
			lcode += selectedMusicInfoList.get(i).getLcode()
					+ (i == (selectedMusicInfoList.size() - 1) ? "" : ",");
		}

		// The parameter order is name, description, cover, lcodes, play type "0". An empty name
		// falls back to the same default title that showCompleteDialog shows.
		String[] parm = new String[] {
				TextUtils.isEmpty(albumName.getText().toString()) ? "我的音乐明信片"
						: albumName.getText().toString(),
				TextUtils.isEmpty(albumDesc.getText().toString()) ? ""
						: albumDesc.getText().toString(),
				coverImg, lcode, "0" };

		KukeManager.addMusicAlbum(this, parm, new KukeLoaderManager.MyAsyncLoaderCallBack() {

			@Override
			public void refereshView(ResultInfo object) {

				// A null result means the network failed; a failed result shows the server's own
				// message; success returns the new album id for the dialog.
				if (object == null) {
					DialogUtils.oneButtonDialog(MadeMusicAlbumActivity.this,
							getResources().getString(R.string.internet_error), null);
				} else if (object.isSuccess()) {
					String aid = (String) object.getObject();
					showCompleteDialog(aid, coverImg);
				} else {
					DialogUtils.oneButtonDialog(MadeMusicAlbumActivity.this,
							object.getErrorMessage(), null);
				}
			}
		});
	}

}
