/*
 * Lets the user preview the clipped images in a WebView, pick an effect, then turn the images and
 * chosen music into a postcard album on the server. The page comes from a Mustache template in
 * assets filled with the clip paths; tapping a grid cell calls the page's setEffect script and
 * records the index in application.playType. Tapping finish uploads the images one at a time:
 * updateImg starts one upload, its callback posts a message to mHandler, and the handler starts
 * the next upload or calls onComplete. onComplete then submits the album. The image paths, music
 * list, card name and play type are all read from the shared application object.
 */
package com.telmetix.activity.cat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.adapter.PostCardModeAdapter;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.util.NetWorkUtil;
import com.telmetix.widget.GradientTextView;
import com.telmetix.widget.MyScrollGridView;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个性/模式选择
 * 
 * 
 */

public class MakePostCardModeActivity extends Activity implements
		View.OnClickListener {
	private ImageButton main_title_user;
	private GradientTextView main_title_message;
	private TextView post_card_mode_finish, post_card_mode_song;
	private MyScrollGridView mode_listview;
	private WebView mode_webview;
	private RelativeLayout mode_webview_rl;
	private TelmeTixApplication application;
	private MakePostCardActivity makePostCardActivity;
	private File mCurrentPhotoFile;
	private int isPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.post_card_mode);
		super.onCreate(savedInstanceState);
		application = (TelmeTixApplication) getApplication();
		// Reset so that an album submitted without tapping any effect uses effect index 0.
		application.playType = "0";
		findView();
		setUpView();
		setListener();
	}

	private void findView() {
		main_title_user = (ImageButton) findViewById(R.id.main_title_user);
		main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
		post_card_mode_finish = (TextView) findViewById(R.id.post_card_mode_finish);
		post_card_mode_song = (TextView) findViewById(R.id.post_card_mode_song);
		mode_webview_rl = (RelativeLayout) findViewById(R.id.mode_webview_rl);
		mode_listview = (MyScrollGridView) findViewById(R.id.mode_listview);
		mode_webview = (WebView) findViewById(R.id.mode_webview);
		WebSettings ws = mode_webview.getSettings();
		mode_webview.clearCache(true);
		mode_webview.clearHistory();
		ws.setSupportZoom(true);
		ws.setJavaScriptEnabled(true);
		ws.setSavePassword(false);
		ws.setDomStorageEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		// Built-in zoom controls are turned on for every API level except 15.
		if (android.os.Build.VERSION.SDK_INT != 15) {
			ws.setBuiltInZoomControls(true);
		} else {
			ws.setBuiltInZoomControls(false);
		}
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setGeolocationEnabled(false);
	}

	private void setUpView() {
		PostCardModeAdapter adapter = new PostCardModeAdapter(this);
		mode_listview.setAdapter(adapter);
		main_title_user.setImageResource(R.drawable.user_btn_nav_back);
		main_title_message.setText(getString(R.string.make_postcard_mode_message));
		// The WebView is a square of screen width minus the converted 30 margin, and the effect
		// grid is one fifth of that height; e.g. a 1080 px screen with a 90 px margin gives a
		// 990×990 page and a 990×198 grid.
		int space = (int) AndroidUtils.dip2px(MakePostCardModeActivity.this, 30);
		int imgW = ScreenUtils.getScreenW() - space;
		mode_webview.setLayoutParams(new RelativeLayout.LayoutParams(imgW,
				imgW));
		mode_listview.setLayoutParams(new LinearLayout.LayoutParams(imgW,
				imgW / 5));
		// Only the first selected song's title is shown, and the label is left unchanged when no
		// music was chosen.
		if (application.postMusicList.size() > 0) {
			post_card_mode_song
					.setText(application.postMusicList.get(0).getTitle());
		}
		// 从assets目录下面的加载html
		String template = getFromAssets("effects.html");
		// getFromAssets returns null when the asset can't be read, and then no page is loaded at
		// all.
		if (template != null) {
			Template tmpl = Mustache.compiler().compile(template);
			Map<String, List<String>> data = new HashMap<String, List<String>>();

			CustomLog.i("size:" + application.mClipPaths.size());
			// The template reads the "images" key; this is the same list that is later uploaded in
			// order.
			data.put("images", application.mClipPaths);

			System.out.println(tmpl.execute(data));
			// Using the asset file as base URL makes relative references in the rendered template
			// resolve against the assets folder.
			mode_webview.loadDataWithBaseURL(
					"file:///android_asset/effects.html", tmpl.execute(data),
					"text/html", "UTF-8", null);
		}

		mode_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the view on the rendered page for every link or redirect.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		mode_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to any origin that asks, without remembering the choice.
				callback.invoke(origin, true, false);
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Shows page alerts as a native dialog; it can't be cancelled, so OK is the only
				// way to call result.confirm() and release the waiting script.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MakePostCardModeActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			};

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {

				// OK maps to result.confirm() and Cancel to result.cancel(), which become true and
				// false for the page's confirm() call.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MakePostCardModeActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setNeutralButton(android.R.string.cancel,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
		});
	}

	/**
	 * Reads the asset line by line and joins the lines with no line breaks; any exception is
	 * printed and turned into a null result.
	 */
	public String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the server paths returned for each uploaded image, in upload order, and is joined into
	 * the album's image list in onComplete.
	 */
	private List<String> coverImgList = new ArrayList<String>();
	/**
	 * Drives the sequential upload: each successful upload sends what 0 with its returned path.
	 * With three clips, the first success moves isPosition to 1 and uploads index 1; the third
	 * success makes it 3, which is not below 3, so onComplete runs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String imgPath = (String) msg.obj;
				coverImgList.add(imgPath);
				if (++isPosition < application.mClipPaths.size()) {
					updateImg(isPosition);
				} else {
					onComplete();
				}
				break;

			default:
				break;
			}
		}
	};

	private void setListener() {
		post_card_mode_finish.setOnClickListener(this);
		main_title_user.setOnClickListener(this);
		mode_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The grid position is kept as a string because it is passed as the last album
				// parameter in onComplete.
				application.playType = position + "";
				// The index is passed quoted, so setEffect receives it as a string.
				mode_webview.loadUrl("javascript:setEffect('" + position + "')");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_user:
			finish();
			break;
		case R.id.post_card_mode_finish:
			// The progress dialog opened here is closed inside updateImg's upload callback.
			NetWorkUtil.getProgressDialog(MakePostCardModeActivity.this);
			// start the upload sequence from scratch
			isPosition = 0;
			coverImgList.clear();
			updateImg(0);
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads the clip at position and, on success, hands the returned path to mHandler; a
	 * position past the end of mClipPaths does nothing.
	 */
	private void updateImg(final int position) {
		CustomLog.e("application.mClipPaths.size()===" + application.mClipPaths.size());
		if (position < application.mClipPaths.size()) {
		String imgPath = application.mClipPaths.get(position);
				mCurrentPhotoFile = new File(imgPath);
				if (mCurrentPhotoFile != null) {
					// The request carries the file name as its only parameter and the file itself
					// under the "image" key.
					String[] params = new String[] { mCurrentPhotoFile.getName() };
					Map<String, File> files = new HashMap<String, File>();
					files.put("image", mCurrentPhotoFile);
					KukeManager.uploadMusicAlbumImg(
							MakePostCardModeActivity.this, params, files,
							new KukeLoaderManager.MyAsyncLoaderCallBack() {
								@Override
								public void refereshView(ResultInfo object) {
									// The progress dialog is dismissed after a failed upload or
									// after the last image, so it stays open while later images
									// are still uploading.
									if (object == null || !object.isSuccess()
											|| position + 1 >= application.mClipPaths.size()) {
										NetWorkUtil.dismissDialog();
									}
									// A failure sends no message, so the chain stops and
									// onComplete is never reached; tapping finish again restarts
									// from index 0 with an empty list.
									if (object == null || !object.isSuccess()) {
										DialogUtils.oneButtonDialog(
												MakePostCardModeActivity.this,
												getResources().getString(
														R.string.internet_error),
												null);
									} else {
										String coverImg = (String) object
												.getObject();
										// The path goes through mHandler rather than straight to
										// the next upload, so the advance logic runs in
										// handleMessage.
										Message msg = new Message();
										msg.obj = coverImg;
										msg.what = 0;
										mHandler.sendMessage(msg);
									}
								}
							});
				}
			}

	}

	/**
	 * Builds the album request from the uploaded covers. Paths are joined with commas and no
	 * trailing comma, e.g. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg". The first cover, prefixed with
	 * the image base URL, becomes the album picture. Music codes are joined the same way. An empty
	 * card name or description falls back to a fixed default text.
	 */
	private void onComplete() {
		String albumImg = "";
		for (int i = 0; i < coverImgList.size(); i++) {
			albumImg += coverImgList.get(i)
					+ (i == coverImgList.size() - 1 ? "" : ",");
		}
		if (coverImgList.size() > 0) {
			application.MusicAblumPath = URLConstant.BASEWAPIMGURL
					+ coverImgList.get(0);
		}
		String soundlist = "";
		int i = 0;
		for (i = 0; i < application.postMusicList.size(); i++) {
			soundlist += application.postMusicList.get(i).getLcode()
					+ (i == application.postMusicList.size() - 1 ? "" : ",");
		}
		String cardname = application.CardName;
		String carddesc = application.CardDec;
		String[] params = new String[] {
				TextUtils.isEmpty(cardname) ? "音乐明信片" : cardname,
				TextUtils.isEmpty(carddesc) ? "音乐致意，卡片传情" : carddesc,
				albumImg, soundlist, application.playType };
		KukeManager.addMusicAlbum(MakePostCardModeActivity.this, params,
				new KukeLoaderManager.MyAsyncLoaderCallBack() {
					@Override
					public void refereshView(ResultInfo object) {
						// On success the returned id is stored for the preview screen, and both
						// this activity and the static MakePostCardActivity instance are finished,
						// so back doesn't return to the editor.
						if (object != null && object.isSuccess()) {
							CustomToast.showToast(
									MakePostCardModeActivity.this, "制作完成了哦~",
									500);
							String id = (String) object.getObject();
							application.MusicAblumId = id;
							Intent intent = new Intent(
									MakePostCardModeActivity.this,
									PostCardPreviewActivity.class);
							startActivity(intent);
							MakePostCardActivity.instance.finish();
							MakePostCardModeActivity.this.finish();
						} else if (object == null) {
							DialogUtils.oneButtonDialog(
									MakePostCardModeActivity.this, getResources()
											.getString(R.string.internet_error),
									null);
						} else {
							DialogUtils.oneButtonDialog(
									MakePostCardModeActivity.this,
									object.getErrorMessage(), null);
						}
					}
				});
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking needs onResume and onPause to be paired on every screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
