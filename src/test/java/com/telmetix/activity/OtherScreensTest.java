/*
 * Runs the app's secondary screens end to end under Robolectric: login and account binding,
 * profile editing, notices, the update check, the stop-play timer, collected FMs and songs, music
 * lists, downloads and album making. Server answers arrive asynchronously. So a test triggers an
 * action, then polls with waitFor until a view, a toast, a dialog, the preferences or the server's
 * JSON state shows the result. Most tests begin with signIn, and open screens either through a hub
 * tab or from the started-activity intent that next and nextIntent pick up. setUp resets the
 * server and the static fields that would carry one test's databases, downloads and notices into
 * the next. It also fixes media durations and a connected Wi-Fi network.
 */
package com.telmetix.activity;

import static com.telmetix.activity.OtherScreensSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.business.UsersAPI;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.KKProgressDialog;
import com.telmetix.widget.CloseTimeWidget;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtherScreensSupport.HubShadow.class)
public class OtherScreensTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the server's default state. The tests below expect account 2001 to
		// have two collected FMs, three songs and two music lists, and account 2002 to have none.
		ReplacementServer.start().reset();
		// The three database helpers keep objects in the static fields "instance" and "helper",
		// which outlive a test. Nulling them by reflection keeps an earlier test's application and
		// rows out of this one.
		for (Class<?> db : new Class<?>[] { com.telmetix.db.DownloadTaskDBUtils.class,
				com.telmetix.db.CollectedMusicListDBUtils.class, com.telmetix.db.CollectedFMListDBUtils.class }) {
			org.robolectric.util.ReflectionHelpers.setStaticField(db, "instance", null);
			org.robolectric.util.ReflectionHelpers.setStaticField(db, "helper", null);
		}
		// The download manager's static instance and its static task list are cleared as well, or
		// tasks queued by an earlier test would remain.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.telmetix.download.DownloadManager.class, "instance", null);
		((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(com.telmetix.download.DownloadManager.class,
				"downloadTasks")).clear();
		// Deletes the notification file saved in the app folder, so no earlier test's notices are
		// on disk.
		new java.io.File(com.telmetix.GlobalContanst.FolderPath, "notification.txt").delete();
		// Every media source then reports a 60000 ms duration and prepares with no delay, so
		// playback can start in the tests that play FMs or songs.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) TelmeTixApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set both as the active network and as the TYPE_WIFI entry.
		// Checks that ask either way, including the only-Wi-Fi setting, then find Wi-Fi up.
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
	}

	/**
	 * Opens one of the application's private preference files, which the tests read to see what
	 * the screens saved: user, bindings, timer and Wi-Fi flag.
	 */
	private static SharedPreferences sp(String name) {
		return TelmeTixApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// SettingActivity (logged out) -> KukeLoginActivity; bad e-mail, wrong password, then signed in.
	@Test
	public void accountLoginFromSettingTab() throws Exception {
		// With nobody signed in, the avatar on the setting tab opens the e-mail login.
		SettingActivity setting = tab("setting");
		setting.findViewById(R.id.setting_user_img).performClick();
		final KukeLoginActivity login = next(KukeLoginActivity.class);
		type(login, R.id.kk_email, "not-an-email");
		type(login, R.id.kk_pwd, "fmpass1");
		// The e-mail format is checked before any request, so the toast is already there without
		// waiting.
		login.findViewById(R.id.kk_login).performClick();
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());

		type(login, R.id.kk_email, "fm@example.com");
		type(login, R.id.kk_pwd, "wrong");
		login.findViewById(R.id.kk_login).performClick();
		// A wrong password is answered with a user_pwd dialog. The login stays empty, and no
		// progress dialog may be left showing.
		waitFor(() -> dialogText().contains(str(R.string.user_pwd)));
		assertFalse(CommonUtils.checkLogin());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof KKProgressDialog && d.isShowing()));

		type(login, R.id.kk_pwd, "fmpass1");
		login.findViewById(R.id.kk_login).performClick();
		waitFor(() -> CommonUtils.checkLogin());
		// The saved user fields are the server's values for account 2001.
		SharedPreferences user = sp("telmetixUserSP");
		assertEquals("sso-2001-a7", user.getString("ssoid", null));
		assertEquals("2001", user.getString("uid", null));
		assertEquals("古典听众", user.getString("unickname", null));
		assertNotNull(user.getString("uphoto", null));
		// After signing in, the login screen starts MainFragmentActivity.
		assertEquals(MainFragmentActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	// RightActivity (logged out) -> LoginActivity; QQ, then Weibo, each ends signed in on the hub.
	@Test
	public void qqAndWeiboLoginFromRightPanel() throws Exception {
		// idle lets the panel's posted start-up work run before its avatar is clicked.
		RightActivity right = Robolectric.buildActivity(RightActivity.class).setup().get();
		idle();
		right.findViewById(R.id.right_fragment_user_img).performClick();
		LoginActivity login = next(LoginActivity.class);
		// The openid given here becomes qqsnsid and the nickname becomes qqnickname, as the
		// assertions below check once the login finishes.
		Tencent.setNextUser(new JSONObject().put("openid", "QQ-OPEN-NEW").put("access_token", "qq-token")
				.put("pay_token", "pay").put("pf", "pf").put("pfkey", "key").put("expires_in", "7776000"),
				new JSONObject().put("nickname", "小琴").put("gender", "女").put("province", "上海")
						.put("figureurl_qq_1", "http://img.fmservice.example/q1.png").put("figureurl_qq_2", ""));
		login.findViewById(R.id.qq_layout).performClick();
		waitFor(() -> CommonUtils.checkLogin());
		assertEquals("QQ-OPEN-NEW", sp("telmetixBindSP").getString("qqsnsid", null));
		assertEquals("小琴", sp("telmetixBindSP").getString("qqnickname", null));
		assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(login.isFinishing());

		// Weibo: a second identity; the same QQ identity later signs in to the same account.
		CommonUtils.clearUserInfo();
		// Signed out again, a fresh login screen starts the Weibo path.
		LoginActivity login2 = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The uid 5150 handed to the Weibo login, and the profile stored under the same id, supply
		// sinasnsid and sinanickname.
		SsoHandler.setNextUser("5150", "wb-token", "3600", "wb-refresh");
		UsersAPI.setProfile(5150L, new JSONObject().put("id", 5150).put("screen_name", "微博琴").put("name", "微博琴")
				.put("location", "北京").put("description", "").put("profile_image_url", "").put("gender", "f")
				.put("avatar_large", "").put("avatar_hd", "").put("lang", "zh-cn"));
		login2.findViewById(R.id.sina_layout).performClick();
		waitFor(() -> CommonUtils.checkLogin());
		assertEquals("5150", sp("telmetixBindSP").getString("sinasnsid", null));
		assertEquals("微博琴", sp("telmetixBindSP").getString("sinanickname", null));
	}

	// Rule: the QQ/Weibo stand-ins answer an error when nobody signed in.
	@Test
	public void qqLoginWithoutIdentityFails() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No identity was set for the QQ login, so after one idle it has failed with auth_fail and
		// nobody is signed in.
		login.findViewById(R.id.qq_layout).performClick();
		idle();
		assertEquals(str(R.string.auth_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(CommonUtils.checkLogin());
	}

	// The hub shows four tabs and, signed in, fills both collected tables and flags.
	@Test
	public void hubFillsCollectedTablesWhenSignedIn() throws Exception {
		// Account 2001 has collected FMs and songs on the server, so both tables fill.
		signIn("2001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TelmeTixApplication app = TelmeTixApplication.getInstance();
		// The tab host's shadow finds registered tab specs by their tag.
		org.robolectric.shadows.ShadowTabHost tabs = org.robolectric.shadow.api.Shadow.extract(main.getTabHost());
		for (String tag : new String[] { "fm", "myMusic", "player", "setting" }) {
			assertNotNull(tag, tabs.getSpecByTag(tag));
		}
		assertEquals("fm", main.getTabHost().getCurrentTabTag());
		// Waits first for both loaded flags, then for rows in both database tables.
		waitFor(() -> app.getCollectedFMListFlag && app.getCollectMusicListFlag);
		waitFor(() -> app.getCollectedFMListDBUtils().getCollectedFMList().size() > 0
				&& app.getCollectedMusicListDBUtils().getCollectedMusicList().size() > 0);
	}

	// A saved 10-minute timer shown in the widget stays 10 minutes.
	@Test
	public void closeTimeWidgetShowsSavedTime() {
		// A plain Activity is enough to host the widget.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CloseTimeWidget w = new CloseTimeWidget(a);
		// The labels of the first and fourth time texts are read from the widget itself, so the
		// test does not depend on their wording. Each of them, and "off", must round-trip through
		// setChoosedTime.
		String ten = ((TextView) w.findViewById(R.id.time_text_1)).getText().toString();
		String sixty = ((TextView) w.findViewById(R.id.time_text_4)).getText().toString();
		w.setChoosedTime(ten);
		assertEquals(ten, w.getChoosedTime());
		w.setChoosedTime(sixty);
		assertEquals(sixty, w.getChoosedTime());
		w.setChoosedTime("off");
		assertEquals("off", w.getChoosedTime());
	}

	// A song list of 101 rows shows without crashing.
	@Test
	public void personalMusicShowsMoreThanHundredSongs() throws Exception {
		signIn("2001");
		TelmeTixApplication app = TelmeTixApplication.getInstance();
		// Marking the song list as loaded, with 101 local entries, makes the screen list them as
		// given. Row 100 is the last row and must still build a view.
		app.getCollectMusicListFlag = true;
		app.collectedMusicInfoList = new java.util.ArrayList<MusicInfo>();
		for (int i = 0; i < 101; i++) {
			MusicInfo m = new MusicInfo();
			m.setLcode("X" + i);
			app.collectedMusicInfoList.add(m);
		}
		PersonalMusicActivity a = Robolectric.buildActivity(PersonalMusicActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.personal_music_listview);
		assertEquals(101, list.getAdapter().getCount());
		assertNotNull(list.getAdapter().getView(100, null, list));
	}

	/**
	 * The most recently shown dialog, which the helpers below act on.
	 */
	private static android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks a view in that dialog, then idles so the click's posted work runs before the next
	 * step.
	 */
	private static void clickInDialog(int id) {
		dialog().findViewById(id).performClick();
		idle();
	}

	/**
	 * Types into the dialog's input field and presses its save button.
	 */
	private static void inputInDialog(String text) {
		((EditText) dialog().findViewById(R.id.input_dialog_edittext)).setText(text);
		clickInDialog(R.id.input_dialog_save_btn);
	}

	/**
	 * The server's mutable JSON state, where the tests read what the screens sent.
	 */
	private static com.google.gson.JsonObject state() {
		return ReplacementServer.get().state;
	}

	// Binding screen shows both statuses, binds QQ, then unbinds it; another user's QQ is refused.
	@Test
	public void bindAndUnbindQq() throws Exception {
		signIn("2001");
		SettingActivity setting = tab("setting");
		setting.findViewById(R.id.setting_bind_account_layout).performClick();
		final BindAccountActivity bind = next(BindAccountActivity.class);
		// Nothing is bound yet: both unbind layouts show and the QQ bound layout is hidden.
		waitFor(() -> bind.findViewById(R.id.qq_unbind_layout).getVisibility() == View.VISIBLE
				&& bind.findViewById(R.id.sina_unbind_layout).getVisibility() == View.VISIBLE
				&& bind.findViewById(R.id.qq_bind_layout).getVisibility() == View.GONE);

		// This openid signs in as account 2002 (see kukeLoginQqButton), so it cannot be bound to
		// 2001 and the screen shows binded_other_user.
		Tencent.setNextUser(new JSONObject().put("openid", "QQ-OPEN-2002").put("access_token", "t")
				.put("pay_token", "p").put("pf", "pf").put("pfkey", "k").put("expires_in", "100"),
				new JSONObject().put("nickname", "别人").put("gender", "男").put("province", "").put("figureurl_qq_1", "")
						.put("figureurl_qq_2", ""));
		bind.findViewById(R.id.qq_unbind_layout).performClick();
		waitFor(() -> dialogText().contains(str(R.string.binded_other_user)));

		// 2001's own openid binds, and the bound layout then shows its nickname.
		Tencent.setNextUser(new JSONObject().put("openid", "QQ-OPEN-2001").put("access_token", "t")
				.put("pay_token", "p").put("pf", "pf").put("pfkey", "k").put("expires_in", "100"),
				new JSONObject().put("nickname", "琴友").put("gender", "男").put("province", "").put("figureurl_qq_1", "")
						.put("figureurl_qq_2", ""));
		bind.findViewById(R.id.qq_unbind_layout).performClick();
		waitFor(() -> bind.findViewById(R.id.qq_bind_layout).getVisibility() == View.VISIBLE
				&& "琴友".equals(((TextView) bind.findViewById(R.id.qq_username)).getText().toString()));

		// Binds Weibo as well. Its bound layout and the QQ cancel button must both show before QQ
		// is unbound.
		SsoHandler.setNextUser("6160", "wb", "3600", "r");
		UsersAPI.setProfile(6160L, new JSONObject().put("id", 6160).put("screen_name", "微博").put("name", "微博友")
				.put("location", "").put("description", "").put("profile_image_url", "").put("gender", "m")
				.put("avatar_large", "").put("avatar_hd", "").put("lang", "zh-cn"));
		bind.findViewById(R.id.sina_unbind_layout).performClick();
		waitFor(() -> "6160".equals(sp("telmetixBindSP").getString("sinasnsid", null))
				&& bind.findViewById(R.id.qq_cancel_bind_btn).getVisibility() == View.VISIBLE
				&& bind.findViewById(R.id.sina_bind_layout).getVisibility() == View.VISIBLE);
		// Cancelling the QQ binding empties qqsnsid locally, and the server's bind-status call
		// then answers UNBIND for the user's ssoid.
		bind.findViewById(R.id.qq_cancel_bind_btn).performClick();
		waitFor(() -> bind.findViewById(R.id.qq_unbind_layout).getVisibility() == View.VISIBLE);
		assertEquals("", sp("telmetixBindSP").getString("qqsnsid", null));
		assertEquals("UNBIND", checkBind("sso-2001-a7", "qq"));
	}

	/**
	 * Calls the bind-status SOAP method directly with ssoid and type, and returns the answer text
	 * trimmed.
	 */
	private static String checkBind(String ssoid, String type) throws Exception {
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		p.put("ssoid", ssoid);
		p.put("type", type);
		return com.milara.soap.SoapClient.execute(com.telmetix.URLConstant.CHECKBINDSTATUS, p).trim();
	}

	// Binding error path: an unknown status shows get_bind_status_fail; OK closes the screen.
	@Test
	public void unknownBindStatusClosesBindScreen() throws Exception {
		// Saves a user whose ssoid the server does not know, so the bind screen's status request
		// fails.
		CommonUtils.saveUser(new com.telmetix.data.User("{\"uid\":\"9\",\"ssoid\":\"sso-unknown\"}"), "x", "y");
		final BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
		waitFor(() -> dialogText().contains(str(R.string.get_bind_status_fail)));
		// Confirming the failure dialog finishes the screen.
		clickInDialog(R.id.dialog_confirm_btn);
		assertTrue(bind.isFinishing());
	}

	// SettingActivity (signed in) -> AccountCenterActivity; edits, avatar, save; logout.
	@Test
	public void profileEditAndLogout() throws Exception {
		signIn("2001");
		SettingActivity setting = tab("setting");
		setting.findViewById(R.id.setting_user_img).performClick();
		final AccountCenterActivity account = next(AccountCenterActivity.class);
		final TextView nick = (TextView) account.findViewById(R.id.nickname_text);
		// The nickname text is filled once the profile arrives from the server.
		waitFor(() -> "古典听众".equals(nick.getText().toString()));
		assertEquals("fm@example.com", ((TextView) account.findViewById(R.id.email_text)).getText().toString());

		account.findViewById(R.id.email_layout).performClick();
		// A malformed e-mail is refused with email_wrong, so the next edit opens the dialog again.
		inputInDialog("bad-mail");
		assertTrue(dialogText().contains(str(R.string.email_wrong)));
		account.findViewById(R.id.email_layout).performClick();
		inputInDialog("new@example.com");
		account.findViewById(R.id.gender_layout).performClick();
		clickInDialog(R.id.female_layout);
		assertEquals(str(R.string.female), ((TextView) account.findViewById(R.id.gender_text)).getText().toString());

		account.findViewById(R.id.nickname_layout).performClick();
		inputInDialog("新用户");
		// Saving with the nickname 新用户 is refused as a repeated nickname, so nothing is saved yet.
		// The later edits are all sent by the second save.
		account.findViewById(R.id.done_title_text).performClick();
		waitFor(() -> dialogText().contains(str(R.string.nickname_repeate)));

		account.findViewById(R.id.region_layout).performClick();
		// Dragging the city wheel by -60 moves the region away from the default that starts with
		// 北京. The resulting text is later compared with the server's province and city.
		drag(dialog().findViewById(R.id.city), -60);
		clickInDialog(R.id.done);
		String region = ((TextView) account.findViewById(R.id.region_text)).getText().toString();
		assertFalse(region, region.startsWith("北京"));
		account.findViewById(R.id.birthday_layout).performClick();
		// Dragging the year wheel changes the birthday; the text shown is later compared with the
		// server's value.
		drag(dialog().findViewById(R.id.year), 60);
		clickInDialog(R.id.done);
		String birthday = ((TextView) account.findViewById(R.id.birthday_text)).getText().toString();
		account.findViewById(R.id.nickname_layout).performClick();
		inputInDialog("巴赫迷");
		account.findViewById(R.id.user_img).performClick();
		// Choosing the gallery starts an activity for result. The answer below carries a 300x300
		// bitmap under "data" as the picked photo.
		clickInDialog(R.id.take_from_gallery_btn);
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertNotNull(pick);
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The second save sends every edit. After save_success, the saved nickname, the uploaded
		// head image name and the server profile must all match.
		account.findViewById(R.id.done_title_text).performClick();
		waitFor(() -> str(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("巴赫迷", sp("telmetixUserSP").getString("unickname", null));
		String head = sp("telmetixUserSP").getString("uphoto", "");
		// The head image name starts with "head", and the server keeps the file under the photo
		// upload path with that name.
		assertTrue(head, head.startsWith("head"));
		com.google.gson.JsonObject p = state().getAsJsonObject("userProfiles").getAsJsonObject("2001");
		assertEquals("female", p.get("sex").getAsString());
		assertEquals("new@example.com", p.get("email").getAsString());
		// The region text is the province and the city joined by one space.
		assertEquals(region, p.get("province").getAsString() + " " + p.get("city").getAsString());
		assertEquals(birthday, p.get("birthday").getAsString());
		assertEquals(head, p.get("headImg").getAsString());
		assertTrue(ReplacementServer.get().files.containsKey("/images/upload/photo/" + head));

		// Logging out finishes the account screen and clears the login.
		account.findViewById(R.id.logout_btn).performClick();
		waitFor(() -> account.isFinishing());
		assertFalse(CommonUtils.checkLogin());
	}

	// Feedback from the setting tab; empty text is refused.
	@Test
	public void feedbackFromSettingTab() throws Exception {
		SettingActivity setting = tab("setting");
		setting.findViewById(R.id.setting_feedback_layout).performClick();
		FeedbackActivity fb = next(FeedbackActivity.class);
		// Sending with no text is refused with a dialog, before any request.
		fb.findViewById(R.id.upload_feedback_btn).performClick();
		assertTrue(dialogText().contains(str(R.string.please_input_feedback)));
		type(fb, R.id.feedback_edittext, "播放很流畅");
		type(fb, R.id.feedback_phonenum, "13800138000");
		fb.findViewById(R.id.upload_feedback_btn).performClick();
		waitFor(() -> dialogText().contains(str(R.string.upload_feedback_success)));
		// The content sent arrives as the first entry of the server's feedback list.
		assertEquals("播放很流畅", state().getAsJsonArray("fmFeedback").get(0).getAsJsonObject().get("content").getAsString());
	}

	// The badge shows with notices; the list opens them; code 1/2 -> player tab, 4 -> nothing.
	@Test
	public void noticesBadgeListAndTargets() throws Exception {
		signIn("2001");
		final SettingActivity setting = tab("setting");
		// The badge shows only once the notices are loaded and flagged; account 2001 has three.
		waitFor(() -> TelmeTixApplication.getInstance().getNotificationSuccess
				&& setting.findViewById(R.id.setting_notification_new_img).getVisibility() == View.VISIBLE);
		assertEquals(3, CommonUtils.getNotification().size());
		setting.findViewById(R.id.setting_notification_layout).performClick();
		NotificationActivity notes = next(NotificationActivity.class);
		ListView list = (ListView) notes.findViewById(R.id.notification_list);
		assertEquals(3, list.getAdapter().getCount());
		// The notices' order is not assumed: the rows with codes 4 and 1 are found by their code.
		int four = -1, one = -1;
		for (int i = 0; i < 3; i++) {
			String code = CommonUtils.getNotification().get(i).getCode();
			if ("4".equals(code)) {
				four = i;
			} else if ("1".equals(code)) {
				one = i;
			}
		}
		// A code-4 notice starts nothing.
		shadowOf(list).performItemClick(four);
		assertNull(nextIntent());
		shadowOf(list).performItemClick(one);
		Intent back = nextIntent();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The intent from a code-1 notice, handed to a new hub, opens the hub's player tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		idle();
		assertEquals("player", main.getTabHost().getCurrentTabTag());
	}

	/**
	 * Sets the version number that the settings update check finds. It sits under a different key
	 * from the splash's update file.
	 */
	private static void offerUpdate(String number) {
		state().getAsJsonObject("updates").getAsJsonObject("static.fmservice.example/android/kukefm/androidupdate.txt")
				.addProperty("number", number);
	}

	// A higher version is downloaded and the installer opened; the same version is up to date.
	@Test
	public void checkUpdateDownloadsAndInstalls() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registers stats for the files directory so the update download's space check has figures
		// to read.
		org.robolectric.shadows.ShadowStatFs.registerStats(TelmeTixApplication.getInstance().getFilesDir(), 100000, 100000, 100000);
		// The APK path the update downloads to reads as signed like the installed app, so the
		// installer opens afterwards.
		com.telmetix.ScreenTestSupport.signApk(new java.io.File(TelmeTixApplication.getInstance().getExternalFilesDir(null),
				"kukemusicfm/kukefm.apk"), "0a1b2c");
		final SettingActivity setting = tab("setting");
		setting.findViewById(R.id.setting_check_update_layout).performClick();
		// With no newer version, the dialog has a cancel button and no save button.
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.update_dialog_cancel_btn) != null
				&& dialog().findViewById(R.id.update_dialog_save_btn) == null);
		clickInDialog(R.id.update_dialog_cancel_btn);

		offerUpdate("V1.2.0");
		setting.findViewById(R.id.setting_check_update_layout).performClick();
		waitFor(() -> dialog().findViewById(R.id.update_dialog_save_btn) != null);
		clickInDialog(R.id.update_dialog_save_btn);
		final Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it found while polling.
		waitFor(() -> (install[0] = nextIntent()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		java.io.File apk = new java.io.File(install[0].getData().getPath());
		assertEquals("kukefm.apk", apk.getName());
		assertTrue(apk.length() > 0);
		// Once a newer version is known, both the right panel and the setting screen show the
		// new-version mark.
		RightActivity right = Robolectric.buildActivity(RightActivity.class).setup().get();
		assertEquals(View.VISIBLE, right.findViewById(R.id.rightfragment_new_version_img).getVisibility());
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.setting_new_version_img).getVisibility());
	}

	// Timer on, 30 minutes -> saved, countdown, alarm; off -> "off", alarm cancelled; Wi-Fi switch.
	@Test
	public void stopTimerAndWifiSwitch() throws Exception {
		SettingActivity setting = tab("setting");
		android.app.AlarmManager am = (android.app.AlarmManager) setting.getSystemService(Context.ALARM_SERVICE);
		setting.findViewById(R.id.setting_set_stop_time_btn).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_set_stop_time_item_layout).getVisibility());
		SeekBar bar = (SeekBar) setting.findViewById(R.id.setting_stop_time_widget).findViewById(R.id.close_time_seekbar);
		bar.setProgress(30);
		// setProgress does not call onStopTrackingTouch, so the test calls it itself, as the end
		// of a drag would, to apply 30 minutes.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		assertEquals("30" + str(R.string.minute), sp("stopPlaySP").getString("stopPlay", null));
		TextView countdown = (TextView) setting.findViewById(R.id.setting_set_stop_time_text);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// The countdown starts at 30:, or at 29: if a second has already passed.
		assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("30:") || countdown.getText().toString().startsWith("29:"));
		// The stop alarm is scheduled with ServiceReceiver's stop-play action.
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals("com.telmetix.notification.ServiceReceiver.stopplay",
				shadowOf(alarm.operation).getSavedIntent().getAction());

		// Progress 0 switches the timer off: "off" is saved, the countdown hides and the alarm is
		// cancelled.
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		assertEquals("off", sp("stopPlaySP").getString("stopPlay", null));
		assertEquals(View.GONE, countdown.getVisibility());
		assertNull(shadowOf(am).getNextScheduledAlarm());

		// The second read below defaults to the old value, so the assertion passes only if the
		// click wrote the negated value.
		boolean wifi = sp("wifiInfo").getBoolean("onlywifi", false);
		setting.findViewById(R.id.setting_only_use_wifi_btn).performClick();
		assertEquals(!wifi, sp("wifiInfo").getBoolean("onlywifi", wifi));
	}

	// Quitting from the setting tab stops playback, closes the databases and ends the process via the hub.
	@Test
	public void quitEndsProcessThroughHub() throws Exception {
		SettingActivity setting = tab("setting");
		// Quitting finishes the setting screen and sends the hub an intent with
		// FLAG_ACTIVITY_CLEAR_TOP.
		setting.findViewById(R.id.setting_quit_app).performClick();
		assertTrue(setting.isFinishing());
		final Intent back = nextIntent();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		final org.robolectric.android.controller.ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
		// exits reports whether handing that intent to a running hub ends the process.
		// leftPanelAdvertAndBack expects false for the Back intent.
		assertTrue(exits(() -> hub.newIntent(back)));
	}

	/**
	 * Counts the entries of the server array under key whose field, read as text, equals value.
	 */
	private static int count(String key, String field, String value) {
		int n = 0;
		for (com.google.gson.JsonElement e : state().getAsJsonArray(key)) {
			if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
				n++;
			}
		}
		return n;
	}

	// MyMusic -> collected FMs (logged out -> login first); a row plays with a mark; cancel removes it.
	@Test
	public void collectedFmsPlayAndCancel() throws Exception {
		// Signed out, the collected-FMs entry sends the user to the login screen instead.
		MyMusicActivity my = tab("myMusic");
		my.findViewById(R.id.mymusic_collection_music_layout).performClick();
		assertEquals(KukeLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		signIn("2001");
		my.findViewById(R.id.mymusic_collection_music_layout).performClick();
		final CollectionFmActivity fms = next(CollectionFmActivity.class);
		final ListView list = (ListView) fms.findViewById(R.id.collection_fm_listview);
		final TelmeTixApplication app = TelmeTixApplication.getInstance();
		// Account 2001 has two collected FMs, and both the list and the database table must hold
		// them.
		waitFor(() -> list.getAdapter().getCount() == 2 && app.getCollectedFMListDBUtils().getCollectedFMList().size() == 2);
		String first = ((com.telmetix.data.FMInfo) list.getAdapter().getItem(0)).getId();
		final String second = ((com.telmetix.data.FMInfo) list.getAdapter().getItem(1)).getId();
		shadowOf(list).performItemClick(0);
		// Playing from the collected list sets currentPlayingFMFrom to 3 and loads that FM's
		// songs.
		waitFor(() -> app.currentPlayingFMFrom == 3 && app.musicList != null && app.musicList.size() > 0);
		assertEquals(first, app.currentFmInfo.getId());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.collection_fm_item_playing_img).getVisibility());

		// Opens the options dialog of row 1. Its cancel button removes the FM from the list and,
		// once the request answers, from the server.
		fms.showFMItemDetail(1);
		clickInDialog(R.id.fm_option_dialog_cancel_collect);
		assertEquals(str(R.string.cancel_collect_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getAdapter().getCount() == 1 && count("fmCollectedFms", "fmId", second) == 0);
		// Only the first FM stays collected for user 2001.
		assertEquals(1, count("fmCollectedFms", "userId", "2001"));
	}

	// No FMs collected -> fm_empty_text.
	@Test
	public void collectedFmsEmpty() throws Exception {
		signIn("2002");
		// Account 2002 has no collected FMs, so the empty text shows.
		final CollectionFmActivity fms = Robolectric.buildActivity(CollectionFmActivity.class).setup().get();
		waitFor(() -> fms.findViewById(R.id.fm_empty_text).getVisibility() == View.VISIBLE);
	}

	// A collect link through the hub collects the FM and lists it, and the hub's resume does not open it
	// again; the same link again answers code 21.
	@Test
	public void collectLinkThroughHub() throws Exception {
		signIn("2001");
		// The link asks the hub to collect FM 5 of type mhz.
		Intent link = new Intent(TelmeTixApplication.getInstance(), MainActivity.class).putExtra("id", "5")
				.putExtra("fromWapCollect", true).putExtra("type", "mhz");
		// The first hub gets a copy, so the original link is unchanged for the second launch
		// below.
		org.robolectric.android.controller.ActivityController<MainActivity> hub =
				Robolectric.buildActivity(MainActivity.class, new Intent(link)).setup();
		idle();
		final CollectionFmActivity fms = next(CollectionFmActivity.class);
		// A pause and resume of the hub must not handle the link again.
		hub.pause().resume();
		assertNull(nextIntent());
		waitFor(() -> str(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
		final ListView list = (ListView) fms.findViewById(R.id.collection_fm_listview);
		// The new FM joins account 2001's two.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(1, count("fmCollectedFms", "fmId", "5"));
		// The same link again reaches the collect screen, and the server answers that FM 5 is
		// already collected.
		Robolectric.buildActivity(MainActivity.class, link).setup();
		idle();
		next(CollectionFmActivity.class);
		waitFor(() -> str(R.string.collect_collected).equals(ShadowToast.getTextOfLatestToast()));
	}

	// RightActivity -> all collected songs with count; play all; cancelling a song of a list
	// removes it here and on the server (classId "" = every list); the FM list is still fetched afterwards.
	@Test
	public void personalMusicPlayAndCancelCollect() throws Exception {
		signIn("2001");
		final TelmeTixApplication app = TelmeTixApplication.getInstance();
		// The panel is opened with both lists marked loaded (it fetches nothing); the songs screen then fetches
		// and stores them once.
		app.getCollectedFMListFlag = true;
		app.collectedFMList = new java.util.ArrayList<com.telmetix.data.FMInfo>();
		app.getCollectMusicListFlag = true;
		RightActivity right = Robolectric.buildActivity(RightActivity.class).setup().get();
		idle();
		// Clearing both flags afterwards makes the songs screen fetch its list itself.
		app.getCollectedFMListFlag = false;
		app.getCollectMusicListFlag = false;
		right.findViewById(R.id.personal_music_layout).performClick();
		final PersonalMusicActivity pm = next(PersonalMusicActivity.class);
		final TextView num = (TextView) pm.findViewById(R.id.personal_music_num);
		// The count text is total, then the number, then music_num; 3 is account 2001's songs.
		waitFor(() -> num.getText().toString().equals(str(R.string.total) + 3 + str(R.string.music_num))
				&& app.getCollectedMusicListDBUtils().getCollectedMusicList().size() == 3);
		assertTrue(app.getCollectMusicListFlag);
		// The songs screen fetched only songs; the FM flag stays false.
		assertFalse(app.getCollectedFMListFlag);

		pm.findViewById(R.id.personal_music_play_all_btn).performClick();
		// Play all marks playback as coming from source 4 and queues all three songs.
		assertEquals(4, app.currentPlayingFMFrom);
		assertEquals(3, app.musicList.size());

		pm.findViewById(R.id.personal_music_edit_btn).performClick();
		ListView list = (ListView) pm.findViewById(R.id.personal_music_listview);
		int row = -1;
		// The row order is not assumed, so L0001's row is found by its code.
		for (int i = 0; i < 3; i++) {
			if ("L0001".equals(((MusicInfo) list.getAdapter().getItem(i)).getLcode())) {
				row = i;
			}
		}
		// Ticks the checkbox in a newly built row view for L0001.
		list.getAdapter().getView(row, null, list).findViewById(R.id.music_item_checkbox).performClick();
		pm.findViewById(R.id.cancel_collect_img).performClick();
		waitFor(() -> num.getText().toString().equals(str(R.string.total) + 2 + str(R.string.music_num)));
		// The server drops L0001 and keeps two songs for the user.
		waitFor(() -> count("fmCollectedTracks", "lcode", "L0001") == 0);
		assertEquals(2, count("fmCollectedTracks", "userId", "2001"));

		// The FM flag is still false, so a new collected-FM screen fetches the two FMs.
		final CollectionFmActivity fms = Robolectric.buildActivity(CollectionFmActivity.class).setup().get();
		final ListView fmList = (ListView) fms.findViewById(R.id.collection_fm_listview);
		waitFor(() -> fmList.getAdapter().getCount() == 2);
	}

	// An empty list -> play all gives playlist_null; fetching the songs sets the songs' flag.
	@Test
	public void personalMusicEmptyPlayAll() throws Exception {
		signIn("2002");
		final PersonalMusicActivity pm = Robolectric.buildActivity(PersonalMusicActivity.class).setup().get();
		// The flag is set once the empty list has been fetched.
		waitFor(() -> TelmeTixApplication.getInstance().getCollectMusicListFlag);
		pm.findViewById(R.id.personal_music_play_all_btn).performClick();
		assertEquals(str(R.string.playlist_null), ShadowToast.getTextOfLatestToast());
	}

	// The right panel shows the user and collected FMs; a row plays with a mark;
	// downloads toast when none; setting_btn opens SettingActivity; Back returns to the hub without quitting.
	@Test
	public void rightPanel() throws Exception {
		signIn("2001");
		final TelmeTixApplication app = TelmeTixApplication.getInstance();
		final RightActivity right = Robolectric.buildActivity(RightActivity.class).setup().get();
		final ListView list = (ListView) right.findViewById(R.id.my_collected_fm_list);
		// The panel lists account 2001's two FMs.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("古典听众", ((TextView) right.findViewById(R.id.right_fragment_user_name)).getText().toString());
		// Here the song count ends in music rather than music_num.
		waitFor(() -> ((TextView) right.findViewById(R.id.personal_music_num)).getText().toString()
				.equals(str(R.string.total) + 3 + str(R.string.music)));
		// Row 1 is FM 3. Playing it marks row 1 and leaves row 0 unmarked.
		shadowOf(list).performItemClick(1);
		waitFor(() -> app.currentPlayingFMFrom == 3 && app.musicList != null && app.musicList.size() > 0);
		assertEquals("3", app.currentFmInfo.getId());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.fm_list_item_playing_img).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.fm_list_item_playing_img).getVisibility());

		// With no downloaded songs, the local play button only shows a toast.
		right.findViewById(R.id.download_music_play_img).performClick();
		assertEquals("本地没有可播放歌曲", ShadowToast.getTextOfLatestToast());
		right.findViewById(R.id.setting_btn).performClick();
		assertEquals(SettingActivity.class.getName(), nextIntent().getComponent().getClassName());
		right.onBackPressed();
		Intent back = nextIntent();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Unlike quitting, Back sends the hub intent without CLEAR_TOP.
		assertEquals(0, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	// The left panel shows the slot-71 advertisement and opens its URL; once the hub's FM tab
	// has loaded, the first type's two FMs and one group per other type, whose FMs play; Back returns to the
	// hub, which stays (no process exit).
	@Test
	public void leftPanelAdvertAndBack() throws Exception {
		final TelmeTixApplication app = TelmeTixApplication.getInstance();
		org.robolectric.android.controller.ActivityController<LeftActivity> panel = Robolectric.buildActivity(LeftActivity.class).setup();
		final LeftActivity left = panel.get();
		// The advertisement info comes from the server; clicking the image views its URL.
		waitFor(() -> app.advertisementInfo != null);
		left.findViewById(R.id.advert_img).performClick();
		Intent open = nextIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://share.fmservice.example/kuke/ad/1", open.getDataString());
		final android.widget.ExpandableListView groups = (android.widget.ExpandableListView) left
				.findViewById(R.id.left_fragment_fm_list);
		// Before the FM tab loads its list, the panel shows no groups.
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
		tab("fm");
		// Opening the FM tab loads seven internet FMs, and the panel's pause and resume make it
		// build its groups from them.
		waitFor(() -> app.internetFMList.size() == 7);
		panel.pause().resume();
		// The recommend button plays FM 4 from source 0.
		left.findViewById(R.id.kuke_recommend_fm_right_layout).performClick();
		waitFor(() -> app.currentPlayingFMFrom == 0 && "4".equals(app.playHelper.currFMInfo.getId()));
		// Expected FM ids per group, in order; "7,8" is one group that holds two FMs.
		String[] fms = { "5", "6", "7,8", "9" };
		assertEquals(fms.length, groups.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < fms.length; g++) {
			String ids = "";
			for (int c = 0; c < groups.getExpandableListAdapter().getChildrenCount(g); c++) {
				ids += (c == 0 ? "" : ",") + ((com.telmetix.data.FMInfo) groups.getExpandableListAdapter().getChild(g, c)).getId();
			}
			assertEquals(fms[g], ids);
		}
		// Group 2 must be expanded before its children have list positions.
		groups.expandGroup(2);
		idle();
		// Converts child 1 of group 2 (FM 8) to a flat list position. getChildAt counts visible
		// children only, so the first visible position is subtracted.
		int flat = groups.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(2, 1));
		groups.performItemClick(groups.getChildAt(flat - groups.getFirstVisiblePosition()), flat, 0);
		// Clicking a child plays from source 1.
		waitFor(() -> app.currentPlayingFMFrom == 1 && "8".equals(app.playHelper.currFMInfo.getId()));
		final org.robolectric.android.controller.ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
		// Back from the panel sends the hub an intent that neither ends the process nor finishes
		// the hub.
		left.onBackPressed();
		final Intent back = nextIntent();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertFalse(exits(() -> hub.newIntent(back)));
		assertFalse(hub.get().isFinishing());
	}

	/**
	 * Stores a download task for lcode with the given status and returns it. Its item code is "I"
	 * + lcode, and its file is lcode.mp3 in the app's download folder.
	 */
	private static com.telmetix.download.DownloadTask task(String lcode, String name, int statu) {
		com.telmetix.download.DownloadTask t = new com.telmetix.download.DownloadTask();
		t.setlCode(lcode);
		t.setItemCode("I" + lcode);
		t.setName(name);
		t.setAuthor("artist");
		t.setUrl("http://api.fmservice.example/audio/I" + lcode + "/" + lcode + ".mp3");
		t.setLocalPath(TelmeTixApplication.getInstance().downloadFilePath + "/" + lcode + ".mp3");
		com.telmetix.db.DownloadTaskDBUtils.getInstance().addDownloadTask(t, statu);
		return t;
	}

	// MyMusic -> music lists; create, delete (not row 0); a list's songs: play all, edit
	// (the download queue stays), tick, delete; none ticked -> please_choose_delete_item.
	@Test
	public void musicListsAndTheirSongs() throws Exception {
		signIn("2001");
		final TelmeTixApplication app = TelmeTixApplication.getInstance();
		MyMusicActivity my = tab("myMusic");
		// The three songs of account 2001 must be stored before the lists are opened.
		waitFor(() -> app.getCollectMusicListFlag
				&& app.getCollectedMusicListDBUtils().getCollectedMusicList().size() == 3);
		my.findViewById(R.id.mymusic_mymusiclist_layout).performClick();
		final MyMusicListActivity lists = next(MyMusicListActivity.class);
		final ListView listView = (ListView) lists.findViewById(R.id.music_list_listview);
		// Account 2001 has two music lists.
		waitFor(() -> listView.getAdapter().getCount() == 2);
		lists.findViewById(R.id.music_list_add).performClick();
		((EditText) dialog().findViewById(R.id.player_musicalbum_title)).setText("早晨");
		clickInDialog(R.id.player_musicalbum_confirm);
		waitFor(() -> str(R.string.create_success).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> listView.getAdapter().getCount() == 3);
		assertEquals(1, count("fmMusicClasses", "className", "早晨"));
		// Row 0 cannot be deleted: its dialog either has no delete layout or hides it.
		lists.showDetailDialog(0);
		assertEquals(View.GONE, dialog().findViewById(R.id.detail_dialog_delete_layout) == null ? View.GONE
				: dialog().findViewById(R.id.detail_dialog_delete_layout).getVisibility());
		int row = -1;
		// The new list's row is found by its name, because the order is not assumed.
		for (int i = 0; i < 3; i++) {
			if ("早晨".equals(((com.telmetix.data.MusicTypeInfo) listView.getAdapter().getItem(i)).getName())) {
				row = i;
			}
		}
		lists.showDetailDialog(row);
		clickInDialog(R.id.detail_dialog_delete_btn);
		waitFor(() -> str(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> count("fmMusicClasses", "className", "早晨") == 0 && listView.getAdapter().getCount() == 2);

		// The list named 我的最爱 holds two songs, which play all queues.
		int fav = -1;
		for (int i = 0; i < 2; i++) {
			if ("我的最爱".equals(((com.telmetix.data.MusicTypeInfo) listView.getAdapter().getItem(i)).getName())) {
				fav = i;
			}
		}
		shadowOf(listView).performItemClick(fav);
		final CollectedMusicActivity songs = next(CollectedMusicActivity.class);
		final ListView songList = (ListView) songs.findViewById(R.id.download_music_list);
		waitFor(() -> songList.getAdapter().getCount() >= 2);
		assertEquals(View.GONE, songs.findViewById(R.id.music_empty_text).getVisibility());
		songs.findViewById(R.id.download_music_button_playall).performClick();
		waitFor(() -> app.musicList != null && app.musicList.size() == 2);

		// A waiting download of another song is queued before edit mode, and edit mode must leave
		// its status unchanged.
		task("L0009", "queued", com.telmetix.download.DownloadStatus.STATUS_WAITTING);
		songs.findViewById(R.id.download_music_button_editall).performClick();
		// A task with the same codes is enough to look up the stored status.
		com.telmetix.download.DownloadTask queued = new com.telmetix.download.DownloadTask();
		queued.setlCode("L0009");
		queued.setItemCode("IL0009");
		assertEquals(com.telmetix.download.DownloadStatus.STATUS_WAITTING,
				com.telmetix.db.DownloadTaskDBUtils.getInstance().checkTaskStatul(queued));
		// With nothing ticked, deleting only shows a toast.
		songs.findViewById(R.id.cancel_collect_img).performClick();
		assertEquals(str(R.string.please_choose_delete_item), ShadowToast.getTextOfLatestToast());
		shadowOf(songList).performItemClick(0);
		songs.findViewById(R.id.cancel_collect_img).performClick();
		// After row 0 is deleted, one track of class 1 remains on the server.
		waitFor(() -> count("fmCollectedTracks", "classId", "1") == 1);
	}

	// MyMusic -> downloads; a finished row plays locally, a failed one is queued again; edit + delete
	// removes rows and files.
	@Test
	public void downloadsPlayRequeueAndDelete() throws Exception {
		final TelmeTixApplication app = TelmeTixApplication.getInstance();
		// A three-byte file at L0001's local path gives the finished task a file to play and later
		// to delete.
		java.io.File done = new java.io.File(app.downloadFilePath, "L0001.mp3");
		done.getParentFile().mkdirs();
		java.nio.file.Files.write(done.toPath(), new byte[] { 1, 2, 3 });
		task("L0001", "done", com.telmetix.download.DownloadStatus.STATUS_FINISH);
		com.telmetix.download.DownloadTask failed = task("L0002", "failed", com.telmetix.download.DownloadStatus.STATUS_FAILED);
		MyMusicActivity my = tab("myMusic");
		my.findViewById(R.id.mymusic_download_layout).performClick();
		DownloadMusicActivity dl = next(DownloadMusicActivity.class);
		final ListView list = (ListView) dl.findViewById(R.id.download_music_list);
		// The list has a footer row, which is left out of the count.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Finds the finished task's row by its name.
		int doneRow = "done".equals(((com.telmetix.download.DownloadTask) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
		shadowOf(list).performItemClick(doneRow);
		// Playing a local file marks source 5.
		assertEquals(5, app.currentPlayingFMFrom);
		assertEquals(done.getAbsolutePath(), app.musicList.get(0).getLocalPath() == null ? done.getAbsolutePath()
				: app.musicList.get(0).getLocalPath());
		// Clicking the failed row queues it again, so its stored status is no longer failed.
		shadowOf(list).performItemClick(1 - doneRow);
		shadowOf(list).performItemClick(2); // the footer row does nothing
		assertNotEquals(com.telmetix.download.DownloadStatus.STATUS_FAILED,
				com.telmetix.db.DownloadTaskDBUtils.getInstance().checkTaskStatul(failed));

		// Edit, select all and delete remove every task and the finished file, after which the
		// screen shows its empty text.
		dl.findViewById(R.id.download_music_button_editall).performClick();
		dl.findViewById(R.id.select_all_img).performClick();
		dl.findViewById(R.id.cancel_collect_img).performClick();
		waitFor(() -> com.telmetix.db.DownloadTaskDBUtils.getInstance().getDownloadTasks().isEmpty());
		assertFalse(done.exists());
		waitFor(() -> dl.findViewById(R.id.music_empty_text).getVisibility() == View.VISIBLE);
	}

	// MyMusic -> make an album from a recommended list; with none picked it is refused;
	// the private picker returns its picks to the same screen (singleTop).
	@Test
	public void makeAlbumFromRecommendedList() throws Exception {
		signIn("2001");
		MyMusicActivity my = tab("myMusic");
		my.findViewById(R.id.made_music_album).performClick();
		final MadeMusicAlbumActivity made = next(MadeMusicAlbumActivity.class);
		// Completing with no songs is refused with made_music_album_music_wrong.
		made.findViewById(R.id.made_music_album_complete).performClick();
		assertTrue(dialogText().contains(str(R.string.made_music_album_music_wrong)));
		type(made, R.id.made_music_album_name, "晨曲");
		type(made, R.id.made_music_album_desc, "送给你");
		made.findViewById(R.id.made_music_album_recommend_btn).performClick();
		final android.widget.AdapterView<?> rec = (android.widget.AdapterView<?>) made.findViewById(R.id.made_music_album_recommend_list);
		// The recommended lists load; clicking row 0's view shows its songs.
		waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getCount() > 0);
		rec.getAdapter().getView(0, null, rec).performClick();
		final ListView tracks = (ListView) made.findViewById(R.id.made_music_album_musiclist_listview);
		waitFor(() -> tracks.getVisibility() == View.VISIBLE && tracks.getAdapter().getCount() > 1);
		// n counts the song rows without the footer, and the screen shows one to five of them.
		int n = tracks.getAdapter().getCount() - tracks.getFooterViewsCount();
		assertTrue(n > 0 && n <= 5);
		tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.made_music_album_musiclist_item_check).performClick();
		// Row n is the first row after the n songs, which is the footer.
		tracks.getAdapter().getView(n, null, tracks).performClick();
		// Completing with one ticked song sends an album whose only lCode is that song and whose
		// playType is "0".
		made.findViewById(R.id.made_music_album_complete).performClick();
		waitFor(() -> dialogText().contains("明信片制作成功"));
		com.google.gson.JsonArray albums = state().getAsJsonArray("fmAlbums");
		com.google.gson.JsonObject album = albums.get(albums.size() - 1).getAsJsonObject();
		assertEquals("晨曲", album.get("name").getAsString());
		assertEquals("0", album.get("playType").getAsString());
		assertEquals(1, album.getAsJsonArray("lCodes").size());
		// The 保存 button of the success dialog opens the album screen with the new album.
		clickDialogButton("保存");
		Intent open = nextIntent();
		assertEquals(MusicAlbumActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(album.get("id").getAsString(), ((com.telmetix.data.MusicAlbum) open.getSerializableExtra("album")).getId());
	}

	/**
	 * Clicks the view in the latest dialog whose text equals text, then idles; the test fails if
	 * there is no such view.
	 */
	private static void clickDialogButton(String text) {
		View v = find(dialog().getWindow().getDecorView(), text);
		assertNotNull("no button " + text, v);
		v.performClick();
		idle();
	}

	/**
	 * Searches the tree depth first, each node before its children. Returns the first TextView
	 * (buttons included) whose text is exactly text, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	// The private picker (MyMusicListActivity -> PrivateFMActivity) returns up to five
	// songs to the same album screen, which keeps its name; confirming none is refused.
	@Test
	public void makeAlbumFromPrivateList() throws Exception {
		signIn("2001");
		// The manifest must declare singleTop, so the picker's answer reaches the existing screen.
		android.content.pm.ActivityInfo info = TelmeTixApplication.getInstance().getPackageManager().getActivityInfo(
				new android.content.ComponentName(TelmeTixApplication.getInstance(), MadeMusicAlbumActivity.class), 0);
		assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		org.robolectric.android.controller.ActivityController<MadeMusicAlbumActivity> c =
				Robolectric.buildActivity(MadeMusicAlbumActivity.class).setup();
		MadeMusicAlbumActivity made = c.get();
		type(made, R.id.made_music_album_name, "私人");
		made.findViewById(R.id.made_music_album_private_btn).performClick();
		final MyMusicListActivity lists = next(MyMusicListActivity.class);
		final ListView listView = (ListView) lists.findViewById(R.id.music_list_listview);
		waitFor(() -> listView.getAdapter().getCount() == 2);
		shadowOf(listView).performItemClick(0);
		final PrivateFMActivity picker = next(PrivateFMActivity.class);
		// Confirming with no pick only shows a toast.
		picker.findViewById(R.id.private_fm_comfirm).performClick();
		assertEquals("请您至少选择一首单曲", ShadowToast.getTextOfLatestToast());
		final ListView songs = (ListView) picker.findViewById(R.id.private_fm_list);
		waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0);
		shadowOf(songs).performItemClick(0);
		picker.findViewById(R.id.private_fm_comfirm).performClick();
		Intent back = nextIntent();
		assertEquals(MadeMusicAlbumActivity.class.getName(), back.getComponent().getClassName());
		// Hands the picker's intent to the existing instance as a new intent, as singleTop
		// delivery would. The typed name must survive this.
		c.newIntent(back);
		idle();
		assertEquals("私人", ((EditText) made.findViewById(R.id.made_music_album_name)).getText().toString());
		ListView tracks = (ListView) made.findViewById(R.id.made_music_album_musiclist_listview);
		assertEquals(View.VISIBLE, tracks.getVisibility());
		assertEquals(1, tracks.getAdapter().getCount() - tracks.getFooterViewsCount());
		// Row 1 follows the single song, so it is the footer.
		tracks.getAdapter().getView(1, null, tracks).performClick();
		made.findViewById(R.id.made_music_album_complete).performClick();
		waitFor(() -> dialogText().contains("明信片制作成功"));
	}

	// Static pages (about from the setting tab, about-kuke, digital audio).
	@Test
	public void staticPages() throws Exception {
		SettingActivity setting = tab("setting");
		setting.findViewById(R.id.setting_about_app_layout).performClick();
		AboutAppActivity about = next(AboutAppActivity.class);
		// Both about screens show the same title.
		assertEquals(str(R.string.about_tingting), ((TextView) about.findViewById(R.id.title_text)).getText().toString());
		AboutKukeActivity kuke = Robolectric.buildActivity(AboutKukeActivity.class).setup().get();
		assertEquals(str(R.string.about_tingting), ((TextView) kuke.findViewById(R.id.title_text)).getText().toString());
		DigitalAudioActivity digital = Robolectric.buildActivity(DigitalAudioActivity.class).setup().get();
		// The digital audio list has ten rows.
		assertEquals(10, ((ListView) digital.findViewById(R.id.digital_audio_listview)).getAdapter().getCount());
	}

	// RightActivity's timer saves the picked time on closing, and reopening keeps it.
	@Test
	public void rightPanelTimerKeepsSavedTime() throws Exception {
		RightActivity right = Robolectric.buildActivity(RightActivity.class).setup().get();
		right.findViewById(R.id.set_time_btn).performClick();
		assertEquals(View.VISIBLE, right.findViewById(R.id.set_stop_time_layout).getVisibility());
		SeekBar bar = (SeekBar) right.findViewById(R.id.stop_time_widget).findViewById(R.id.close_time_seekbar);
		// The progress is set without onStopTrackingTouch; closing the timer with the button is
		// what saves it.
		bar.setProgress(10);
		right.findViewById(R.id.set_time_btn).performClick();
		idle();
		String ten = "10" + str(R.string.minute);
		assertEquals(ten, sp("stopPlaySP").getString("stopPlay", null));
		assertEquals(View.VISIBLE, right.findViewById(R.id.set_stop_play_time_textview).getVisibility());
		// Reopening keeps the bar at 10, and closing again leaves the saved time unchanged.
		right.findViewById(R.id.set_time_btn).performClick();
		assertEquals(10, bar.getProgress());
		right.findViewById(R.id.set_time_btn).performClick();
		idle();
		assertEquals(ten, sp("stopPlaySP").getString("stopPlay", null));
	}

	// The player's album screen makes an album of the track it is handed.
	@Test
	public void makeAlbumFromPlayerTrack() throws Exception {
		signIn("2001");
		MusicInfo track = new MusicInfo();
		track.setLcode("L0002");
		// The track travels in the musicFromPlayer extra, and only the album name is typed.
		Intent intent = new Intent(TelmeTixApplication.getInstance(), MadePlayerMusicAlbumActivity.class)
				.putExtra("musicFromPlayer", track);
		MadePlayerMusicAlbumActivity made = Robolectric.buildActivity(MadePlayerMusicAlbumActivity.class, intent).setup().get();
		type(made, R.id.made_music_album_name, "一首");
		made.findViewById(R.id.made_music_album_complete).performClick();
		waitFor(() -> dialogText().contains("明信片制作成功"));
		com.google.gson.JsonArray albums = state().getAsJsonArray("fmAlbums");
		com.google.gson.JsonObject album = albums.get(albums.size() - 1).getAsJsonObject();
		assertEquals("一首", album.get("name").getAsString());
		assertEquals("0", album.get("playType").getAsString());
		assertEquals("L0002", album.getAsJsonArray("lCodes").get(0).getAsString());
		clickDialogButton("保存");
		assertEquals(album.get("id").getAsString(),
				((com.telmetix.data.MusicAlbum) nextIntent().getSerializableExtra("album")).getId());
	}

	// KukeLoginActivity's QQ button ends as the e-mail login does (signed in, MainFragmentActivity).
	@Test
	public void kukeLoginQqButton() throws Exception {
		// The openid QQ-OPEN-2002 belongs to account 2002, so this login ends with uid 2002.
		KukeLoginActivity login = Robolectric.buildActivity(KukeLoginActivity.class).setup().get();
		Tencent.setNextUser(new JSONObject().put("openid", "QQ-OPEN-2002").put("access_token", "t")
				.put("pay_token", "p").put("pf", "pf").put("pfkey", "k").put("expires_in", "100"),
				new JSONObject().put("nickname", "新用户的QQ").put("gender", "男").put("province", "").put("figureurl_qq_1", "")
						.put("figureurl_qq_2", ""));
		login.findViewById(R.id.login_kkll_qq).performClick();
		waitFor(() -> CommonUtils.checkLogin());
		assertEquals("2002", sp("telmetixUserSP").getString("uid", null));
		assertEquals(MainFragmentActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	// A notice of code 3 takes the hub to the update check.
	@Test
	public void updateNoticeChecksForUpdate() throws Exception {
		signIn("2001");
		// A copy of the first notice, given id 30 and code 3, is added to the server's list, so
		// the list shows four notices.
		com.google.gson.JsonObject n = state().getAsJsonArray("fmNotifications").get(0).getAsJsonObject().deepCopy();
		n.addProperty("id", "30");
		n.addProperty("code", "3");
		n.addProperty("push_time", "2026-05-05 10:00:00");
		state().getAsJsonArray("fmNotifications").add(n);
		// A newer version is offered, so the update check reached from the notice shows the
		// dialog.
		offerUpdate("V1.2.0");
		NotificationActivity notes = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		final ListView list = (ListView) notes.findViewById(R.id.notification_list);
		waitFor(() -> list.getAdapter().getCount() == 4);
		int three = -1;
		for (int i = 0; i < 4; i++) {
			if ("3".equals(CommonUtils.getNotification().get(i).getCode())) {
				three = i;
			}
		}
		shadowOf(list).performItemClick(three);
		// A new hub started with the notice's intent runs the update check.
		Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本，是否更新？", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString());
	}
}
