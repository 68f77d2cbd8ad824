/*
 * Splash screen that waits two seconds, downloads an XML update descriptor with Volley, and then
 * either offers an APK download or moves on to the next screen. Control runs from onCreate through
 * initData and countTime to mHandler, which calls checkUpdate. A successful parse fills the shared
 * info field and hands off to checkInfo. There, allversions sets lastV and currentV, and one of
 * compjudge, emejudge or unchedjudge shows showUpdateDialog or calls jumpActivity. No network, a
 * request error or a parse failure goes straight to jumpActivity, and onDestroy drops any pending
 * message or request.
 */
package com.telmetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telmetix.download.DownloadAPKTask;
import com.telmetix.fragment.SettingFragment;
import com.telmetix.javabeans.UpdateInfo;
import com.telmetix.utils.NetStateUtils;
import com.telmetix.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Welcome Activity
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	private ProgressDialog prgdialog;
	private TelmeTixApplication application;
	private RequestQueue queue;
	private String UPDATEURL = "http://static.update-host.example/android/appfm/androidupdate.txt";
	/**
	 * Filled by the response parser and read by checkInfo and the judge methods; it stays null
	 * when the response has no kuke element.
	 */
	private UpdateInfo info = null;
	private String lastVersionNum;
	/**
	 * Set only in allversions; currentV is reset to 0 there, so every judge method shows a dialog
	 * only when lastV is greater than 0.
	 */
	private int lastV;
	private int currentV;

	private String urgencyUrl = "";
	private String url = "";

	private String currentAdvertisementUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		application = TelmeTixApplication.getApplication();
		initData();
	}

	/**
	 * Initialization Data
	 */
	private void initData() {
		queue = Volley.newRequestQueue(this);
		// Title Delay
		countTime();
	}

	/**
	 * Count time,jump page handler Sending message
	 */
	private void countTime() {
		// The worker thread only queues a message delayed by 2000 ms. mHandler is created during
		// field initialisation on the main thread, so checkUpdate runs on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
					Message msg = Message.obtain();
					msg.what = 0;
					//switch to UIHandler for Update UI
					mHandler.sendMessageDelayed(msg, 2000);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			checkUpdate();
		}
	};

	/**
	 * Jump Activity
	 */
	private void jumpActivity() {
		// Routes to GuideActivity on the first launch and to RecommendActivity after that. The
		// flag is committed before navigating, so the guide is shown once per install of the
		// preferences.
		SharedPreferences parameter = getSharedPreferences("parameter",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = parameter.edit();
		if (parameter != null) {
			// Judgment to open whether the first application and the report
			boolean isFirst = parameter.getBoolean("isOpenFirst", true);
			if (isFirst) {
				editor.putBoolean("isOpenFirst", false);
				editor.commit();
				skipActivity(GuideActivity.class);
			} else {
				// Jump to recommend the page
				skipActivity(RecommendActivity.class);
			}
		}
	}

	/**
	 * Jump Page
	 * 
	 * @param cla
	 */
	private void skipActivity(Class cla) {
		Intent intent = new Intent(this, cla);
		startActivity(intent);
		// Finishing here removes the splash from the back stack; every exit path of the update
		// check ends in this method unless an update dialog is accepted.
		finish();
	}

	/**
	 * Check Version Update
	 */
	private void checkUpdate() {
		// A network state of 0 skips the request entirely and continues to the next screen.
		if (NetStateUtils.getNetState(this) != 0) {
			StringRequest request = new StringRequest(Request.Method.GET,
					UPDATEURL, new Response.Listener<String>() {
						public void onResponse(String response) {
							try {
								XmlPullParserFactory factory = XmlPullParserFactory
										.newInstance();
								factory.setNamespaceAware(true);
								XmlPullParser xmlParser = factory
										.newPullParser();
								xmlParser.setInput(new StringReader(response));
								int evtType = xmlParser.getEventType();
								// Process events until the document ends
								while (evtType != XmlPullParser.END_DOCUMENT) {
									switch (evtType) {
									case XmlPullParser.START_TAG:
										String tag = xmlParser.getName();
										// A kuke start tag starts a fresh UpdateInfo, and tags
										// before it are ignored because info is still null. Only
										// kuke and lastversion are matched ignoring case.
										if (tag.equalsIgnoreCase("kuke")) {
											// Create UpdateInfo Object
											// Represents all information
											info = new UpdateInfo();
											info.setHasLastversionInfo(false);
											info.setHasUrgency(false);
										} else if (info != null) {
											// lastversion Labeled
											if (tag.equalsIgnoreCase("lastversion")) {
												info.setHasLastversionInfo(true);
											} else if (tag.equals("number")) {
												info.setNumber(xmlParser
														.nextText());
											} else if (tag.equals("url")
													&& info.isHasLastversionInfo()
													&& !info.isHasUrgency()) {

												info.setUrl(xmlParser
														.nextText());

											} else if (tag.equals("forceupdate")) {
												String update = xmlParser
														.nextText();
												// Only the exact text "1" marks a forced update; any
												// other value, including empty, clears it.
												if ("1".equals(update)) {
													info.setForceupdate(true);
												} else {
													info.setForceupdate(false);
												}
											} else if (tag.equals("urgency")) {
												info.setHasUrgency(true);
											} else if (tag.equals("url")
													&& info.isHasUrgency()) {

												info.setUrgencyUrl(xmlParser
														.nextText());
											}
										}
										break;
									}
									evtType = xmlParser.next();
								}
								// Runs only after END_DOCUMENT is reached; a parse exception skips
								// it and navigates directly.
								checkInfo();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								jumpActivity();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
								jumpActivity();
							} catch (IOException e) {
								e.printStackTrace();
								jumpActivity();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							jumpActivity();
						}
					});
			// The tag lets onDestroy cancel this request so its listeners do not fire after the
			// activity is gone.
			request.setTag(this);
			queue.add(request);
		} else {
			jumpActivity();
		}
	}

	private void checkInfo() {
		if (info == null) {
			jumpActivity();
		} else {
			allversions();
			// Judgment standard to have urgentrenewal, judgment in the
			// forceupdate
			if (info.isHasUrgency()) {
				urgencyUrl = info.getUrgencyUrl();
				// judge something that value if was null,
				// judge is or not the lastest verison,
				// alertdialog display url version
				if (TextUtils.isEmpty(urgencyUrl)) {
					// if true force update,just compare between two version!
					if (info.isForceupdate()) {
						if (TextUtils.isEmpty(lastVersionNum)) {
							// urgencyUrl and lastversion do not exist
							jumpActivity();
						} else {
							compjudge(lastV, currentV);
						}
						// if false not force update,just compare between two
						// version!
					} else if (!info.isForceupdate()) {
						if (TextUtils.isEmpty(lastVersionNum)) {
							// if urgencyUrl lastversion is not exit!
							jumpActivity();
						} else {
							compjudge(lastV, currentV);
						}
					}
				} else {
					emejudge(lastV, currentV);
				}
				// something that value if was null,
				// judge is or not the lastest verison,
				// alert dialog display url
			} else if (info.isForceupdate()) {
				if (TextUtils.isEmpty(lastVersionNum)) {
					// if urgencyUrl, lastversion is not exit!
					jumpActivity();
				} else {
					compjudge(lastV, currentV);
				}
			} else if (!info.isForceupdate()) {
				if (TextUtils.isEmpty(lastVersionNum)) {
					// if urgencyUrl lastversion is not exit!
					jumpActivity();
				} else {
					unchedjudge(lastV, currentV);
				}
			} else {
				jumpActivity();
			}
		}
	}

	private void allversions() {
		lastVersionNum = info.getNumber();
		// no version number in the update info, nothing to compare
		if (TextUtils.isEmpty(lastVersionNum)) {
			return;
		}
		if (lastVersionNum.contains("V") || lastVersionNum.contains("v")
				|| lastVersionNum.contains(" ")
				|| lastVersionNum.contains(".")) {
			// Strips the letters v/V, dots and spaces, so "V 1.2.3" becomes "123". This stripped
			// value is only tested for emptiness in checkInfo, while lastV is computed from the
			// raw number.
			lastVersionNum = lastVersionNum.replace("v", "");
			lastVersionNum = lastVersionNum.replace(".", "");
			lastVersionNum = lastVersionNum.replace("V", "");
			lastVersionNum = lastVersionNum.replace(" ", "");
			lastVersionNum = lastVersionNum.trim();
		}
		lastV = StringUtil.compareVersions(info.getNumber(), getVersion());
		currentV = 0;
	}

	private String getVersion() {
		// Returned when the package lookup fails.
		String version = "1.0.0";
		try {
			PackageManager pm = TelmeTixApplication.getApplication()
					.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(TelmeTixApplication
					.getApplication().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Offers the regular URL as a forced update: the dialog cannot be dismissed, so the app stays
	 * here until the user chooses Update.
	 */
	public void compjudge(int lastV, int currentV) {
		if (lastV <= currentV) {
			jumpActivity();
		} else {
			url = info.getUrl();
			showUpdateDialog(true);
		}
	}

	/**
	 * Offers the urgency URL with a dismissible dialog; cancelling continues to the next screen.
	 */
	public void emejudge(int lastV, int currentV) {
		if (lastV <= currentV) {
			jumpActivity();
		} else {
			url = info.getUrgencyUrl();
			showUpdateDialog(false);
		}
	}

	void unchedjudge(int lastV, int currentV) {
		if (lastV <= currentV) {
			jumpActivity();
		} else {
			url = info.getUrl();
			showUpdateDialog(false);
		}
	}

	/**
	 * Spinner shown after Update is pressed. The activity does not navigate at that point, so the
	 * spinner stays over the splash while DownloadAPKTask runs.
	 */
	public void newsDialog() {
		prgdialog = new ProgressDialog(this);
		prgdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgdialog.setMessage(getResources().getString(R.string.update_app));
		prgdialog.setProgress(0);
		prgdialog.setIndeterminate(false);
		prgdialog.setCancelable(true);
		prgdialog.show();
	}

	// showAlertDialog display url; a forced update offers no cancel
	private void showUpdateDialog(boolean force) {
		// Cancelling by back press or by the 取消 button both end in onCancel, which continues
		// navigation. Pressing 更新 dismisses rather than cancels, so onCancel does not fire and the
		// screen stays put.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						getResources().getString(R.string.have_newversion))
				.setCancelable(!force)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						jumpActivity();
					}
				})
				.setPositiveButton(force ? null : "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				})
				.setNeutralButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadAPKTask task = new DownloadAPKTask(
								WelcomeActivity.this, url);
						// The same url is passed to both the constructor and execute; url holds
						// whichever link the judge method chose last.
						task.execute(url);
						dialog.dismiss();
						newsDialog();
					}
				}).show();
	}

	public void installAPK(String result) {
		// Does nothing unless SettingFragment.isSignedAsThisApp accepts the file at this path.
		if (!SettingFragment.isSignedAsThisApp(this, result)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + result),
				"application/vnd.android.package-archive");
		startActivity(i);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Removing message 0 stops a pending delayed checkUpdate from running after destruction.
		// Cancelling by tag then drops the update request before the queue is stopped.
		mHandler.removeMessages(0);
		queue.cancelAll(this);
		queue.stop();
		super.onDestroy();
	}
}
