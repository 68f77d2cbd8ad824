/*
 * Drives the account screens through Robolectric against the replacement server: sign-in by email
 * and by social platform, registration, the user agreement, password recovery by captcha, and on
 * the signed-in account screen the avatar, the nickname and logging out. Sign-in state is read
 * from the "normal" preferences (isLogin, launchId, launchName, launchIcon), and server-side
 * results from the server's JSON state. Each test starts signed out, with both preference files
 * cleared and the server reset. The helpers start activities, take the intent each screen started
 * and build the next screen from it, and let the main looper run after each click.
 */
package com.telmetix;

import static org.junit.Assert.assertArrayEquals;
import static com.telmetix.ScreenTestSupport.idle;
import static com.telmetix.ScreenTestSupport.resetAppLists;
import static com.telmetix.ScreenTestSupport.sleep;
import static com.telmetix.ScreenTestSupport.text;
import static com.telmetix.ScreenTestSupport.type;
import static com.telmetix.ScreenTestSupport.waitFor;
import static com.telmetix.ScreenTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telmetix.javabeans.SaveMusicMenu;
import com.telmetix.javabeans.SaveSingleMusic;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Sign in, register, user agreement, find password, avatar, nickname, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Exposes the server's JSON state and stored files, so tests can check what a request changed
	 * on the server side.
	 */
	private ReplacementServer server;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		// frames (the home screen's endless animations) run only as the clock moves
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// The server is reset for each test, so seeded users such as 1001 start again from the
		// same data.
		server = ReplacementServer.start();
		server.reset();
		Context app = TelmeTixApplication.getApplication();
		sp = app.getSharedPreferences("normal", Context.MODE_PRIVATE);
		// commit rather than apply, so the clearing is finished before any screen reads the
		// preferences.
		sp.edit().clear().commit();
		app.getSharedPreferences("parameter", Context.MODE_PRIVATE).edit().clear().commit();
		resetAppLists();
	}

	// ---- from the program's start ----

	@Test
	public void guideSocialSignInOpensTheSignedInHomeScreen() {
		GuideActivity guide = firstRunGuide();
		// Sets the identity the next social authorization returns, so this click signs in without
		// any real platform.
		Platform.setNextUser("wx-42", "微信用户", "http://img.example/head/wx.png");
		click(guide, R.id.iv_weixin);
		// The toast appears at once on the click; the sign-in itself finishes only after idle.
		assertEquals("正在授权微信登录,请稍候...", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals("wx-42", sp.getString("launchId", null));
		assertEquals("微信用户", sp.getString("launchName", null));
		assertEquals("http://img.example/head/wx.png", sp.getString("launchIcon", null));
		assertTrue(sp.getBoolean("isLogin", false));
		assertStarted(RecommendActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void emailLoginFromTheGuideLandsSignedInOnTheHomeScreen() {
		JsonObject user = user("1001");
		// Giving the seeded user collected tracks and lists checks that signing in also loads them
		// into the application's static lists below.
		user.getAsJsonArray("collectTracks").add("LC1002"); // tracks and lists of the catalog
		user.getAsJsonArray("collectLists").add(402);
		GuideActivity guide = firstRunGuide();
		click(guide, R.id.iv_kuke);
		Intent loginIntent = expect(KukeLogin.class); // the last started
		Intent home = expect(RecommendActivity.class); // started beneath it
		KukeLogin login = build(KukeLogin.class, loginIntent);
		assertTrue(guide.isFinishing());
		type(login, R.id.edittext_kl_email, "listener@example.com");
		type(login, R.id.edittext_kl_password, "secret1");
		click(login, R.id.relativelayout_kl_login);
		// A progress dialog is showing while the request is running.
		assertNotNull(ShadowDialog.getLatestDialog());
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1001", sp.getString("launchId", null));
		assertEquals("听众一号", sp.getString("launchName", null));
		assertTrue(sp.getBoolean("isLogin", false));
		// The saved value holds the login URL with the email encoded and no password; the
		// registration test checks the password stays out of it.
		assertEquals("http://api.musicfm.example/api/user/login?email=listener%40example.com", sp.getString("usermessage", null));
		SaveSingleMusic track = TelmeTixApplication.collectedMusicList.get(0);
		assertEquals("雨夜钢琴", track.getTitle());
		assertEquals("苏晴", track.getMusician());
		assertEquals("[LC1002]", TelmeTixApplication.collectedMusicIdList.toString());
		SaveMusicMenu list = TelmeTixApplication.collectedMusicMenuList.get(0);
		assertEquals("通勤路上", list.getCname());
		assertEquals("[402]", TelmeTixApplication.collectedMusicMenuIdList.toString());
		assertTrue(TelmeTixApplication.isGetMusicMenuSuccess);
		assertTrue(TelmeTixApplication.refreshMusicLibrary);
		RecommendActivity recommend = build(RecommendActivity.class, home);
		assertEquals("听众一号", ((TextView) recommend.findViewById(R.id.textview_slidmenu_mysinglemusic)).getText().toString());
	}

	// ---- from the drawer head: social sign-in on the login and register screens, login mistakes ----

	@Test
	public void socialSignInOnLoginAndRegisterScreens() {
		KukeLogin login = loginFromDrawer();
		// The next authorization reports a cancel, which gives the cancel toast.
		Platform.setNextCancel();
		click(login, R.id.imageview_kl_qq);
		idle();
		assertEquals("授权操作已取消", ShadowToast.getTextOfLatestToast());
		click(login, R.id.imageview_kl_weibo); // the stand-in signs nobody in unless told
		idle();
		assertEquals("授权操作失败", ShadowToast.getTextOfLatestToast());
		// After the cancel and the failure, no sign-in key was written and the login screen is
		// still open.
		assertFalse(sp.contains("launchId") || sp.contains("isLogin") || login.isFinishing());
		Platform.setNextUser("qq-7", "QQ用户", "http://img.example/head/qq.png");
		click(login, R.id.imageview_kl_qq);
		idle();
		assertEquals("qq-7", sp.getString("launchId", null));
		assertTrue(sp.getBoolean("isLogin", false) && login.isFinishing());

		// Signs out again so the register screen's social sign-in starts from the same state.
		sp.edit().clear().commit();
		RegisterActivity register = build(RegisterActivity.class, new Intent());
		Platform.setNextCancel();
		click(register, R.id.iv_register_weixin);
		idle();
		assertEquals("授权操作已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.contains("launchId") || register.isFinishing());
		Platform.setNextUser("wb-3", "微博用户", "http://img.example/head/wb.png");
		click(register, R.id.iv_register_weibo);
		idle();
		assertEquals("微博用户", sp.getString("launchName", null));
		assertTrue(sp.getBoolean("isLogin", false) && register.isFinishing());
	}

	@Test
	public void loginMistakes() {
		KukeLogin login = loginFromDrawer();
		type(login, R.id.edittext_kl_email, "listener@example.com");
		click(login, R.id.relativelayout_kl_login);
		// With the password empty the check is local, and the null dialog shows no request was
		// sent.
		assertEquals("账号,密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no request, no spinner
		type(login, R.id.edittext_kl_password, "wrong");
		click(login, R.id.relativelayout_kl_login);
		waitForToast("密码错误");
		// After a failed answer the login button can be clicked again, so the user can retry.
		assertTrue(login.findViewById(R.id.relativelayout_kl_login).isClickable());
		type(login, R.id.edittext_kl_email, "nobody@example.com");
		click(login, R.id.relativelayout_kl_login);
		waitForToast("账号不存在");
		assertTrue(login.findViewById(R.id.relativelayout_kl_login).isClickable());
		assertFalse(sp.getBoolean("isLogin", false) || login.isFinishing());
	}

	@Test
	public void registerWithCjkNicknameSignsIn() {
		KukeLogin login = loginFromDrawer();
		click(login, R.id.relativelayout_kl_registerlogin);
		assertTrue(login.isFinishing());
		RegisterActivity register = build(RegisterActivity.class, expect(RegisterActivity.class));
		type(register, R.id.edittext_register_email, "new.listener@example.com");
		type(register, R.id.edittext_register_password, "pw123");
		// A nickname with CJK characters and a space must reach the server unchanged.
		type(register, R.id.edittext_register_username, "新 听众");
		click(register, R.id.button_register_downbtn);
		waitFor(register::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		JsonObject created = userByEmail("new.listener@example.com");
		assertEquals("新 听众", created.get("nick_name").getAsString());
		assertEquals(created.get("id").getAsString(), sp.getString("launchId", null));
		assertEquals("新 听众", sp.getString("launchName", null));
		assertTrue(sp.getBoolean("isLogin", false));
		// Only the account's URL is stored, never the password typed at registration.
		assertFalse(sp.getString("usermessage", null).contains("pw123"));
	}

	@Test
	public void registerMistakes() {
		RegisterActivity register = build(RegisterActivity.class, new Intent());
		type(register, R.id.edittext_register_email, "someone@example.com");
		type(register, R.id.edittext_register_password, "pw");
		click(register, R.id.button_register_downbtn);
		// A missing nickname is caught before any request.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edittext_register_username, "某人");
		// An email with no dot after the @ is rejected on the device.
		type(register, R.id.edittext_register_email, "someone@example");
		click(register, R.id.button_register_downbtn);
		assertEquals("请输入正确邮件地址", ShadowToast.getTextOfLatestToast());
		// The server treats this as the seeded address despite the different case and rejects it
		// as already registered.
		type(register, R.id.edittext_register_email, "LISTENER@example.com");
		click(register, R.id.button_register_downbtn);
		waitForToast("注册失败,邮箱已被注册");
		type(register, R.id.edittext_register_email, "someone@example.com");
		// The nickname belongs to the second seeded user, so the server rejects it.
		type(register, R.id.edittext_register_username, "第二位");
		click(register, R.id.button_register_downbtn);
		waitForToast("注册失败,昵称已存在");
		// Still only the two seeded users, so no attempt created an account.
		assertEquals(2, server.state.getAsJsonArray("users").size());
		assertFalse(sp.getBoolean("isLogin", false) || register.isFinishing());
	}

	@Test
	public void userAgreementOpensFromRegisterAndGoesBack() {
		KukeLogin login = loginFromDrawer();
		click(login, R.id.relativelayout_kl_registerlogin);
		RegisterActivity register = build(RegisterActivity.class, expect(RegisterActivity.class));
		type(register, R.id.edittext_register_email, "kept@example.com");
		click(register, R.id.tv_userdeal);
		UserAgreementActivity agreement = build(UserAgreementActivity.class, expect(UserAgreementActivity.class));
		TextView last = (TextView) agreement.findViewById(R.id.textview_ua_textseventeen);
		assertEquals(agreement.getString(R.string.agreement_content_seventeen), last.getText().toString());
		assertTrue(last.getText().length() > 0);
		// Going back closes only the agreement; the register screen keeps what was typed.
		agreement.onBackPressed();
		assertTrue(agreement.isFinishing());
		assertFalse(register.isFinishing());
		assertEquals("kept@example.com", text(register, R.id.edittext_register_email));
	}

	@Test
	public void retrievePasswordWithTheCaptcha() {
		KukeLogin login = loginFromDrawer();
		click(login, R.id.relativelayout_kl_forgetpassword);
		assertTrue(login.isFinishing());
		RetrievePasswordActivity rp = build(RetrievePasswordActivity.class, expect(RetrievePasswordActivity.class));
		ImageView captcha = (ImageView) rp.findViewById(R.id.iv_authcode);
		// The captcha image loads in the background, so the test waits for it before reading the
		// code the server issued.
		waitFor(() -> captcha.getDrawable() != null);
		String code = latestCaptcha();
		click(rp, R.id.relativelayout_ok);
		assertEquals("邮箱,验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(rp, R.id.edittext_rp_emil, "listener@example.com");
		// A wrong code of the same shape: the issued code plus one, wrapped to four digits, so
		// "0042" becomes "0043" and "9999" becomes "0000".
		type(rp, R.id.et_authcode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		click(rp, R.id.relativelayout_ok);
		waitForToast("验证码错误");
		type(rp, R.id.edittext_rp_emil, "nobody@example.com");
		type(rp, R.id.et_authcode, code);
		click(rp, R.id.relativelayout_ok);
		waitForToast("邮箱未注册");
		// Neither failed attempt recorded a password reset on the server.
		assertEquals(0, server.state.getAsJsonArray("passwordResets").size());

		// Clearing the image first lets the wait below see the new captcha arrive instead of the
		// old one.
		captcha.setImageDrawable(null);
		click(rp, R.id.iv_fresh);
		waitFor(() -> captcha.getDrawable() != null);
		String fresh = latestCaptcha();
		type(rp, R.id.edittext_rp_emil, "listener@example.com");
		type(rp, R.id.et_authcode, fresh);
		click(rp, R.id.relativelayout_ok);
		waitForToast("重置密码的邮件已发送,请查收");
		JsonArray resets = server.state.getAsJsonArray("passwordResets");
		assertEquals(1, resets.size());
		// The reset was recorded once, for the seeded account with that email.
		assertEquals("1001", resets.get(0).getAsJsonObject().get("userId").getAsString());
	}

	// ---- from the drawer head when signed in ----

	@Test
	public void changeAvatarUploadsTheCroppedImage() throws Exception {
		ActivityController<RecommendActivity> home = signedInHome();
		ExitActivity exit = accountScreen(home.get());
		click(exit, R.id.imageview_exit_headportrait);
		ShadowActivity.IntentForResult pick = shadowOf(exit).getNextStartedActivityForResult();
		// Request code 1 is the gallery pick; its result must lead to the crop request with code 2
		// below.
		assertEquals(1, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(exit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		ShadowActivity.IntentForResult crop = shadowOf(exit).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff336699);
		// The crop returns the bitmap itself in the "data" extra, as return-data asked.
		shadowOf(exit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload is done when the saved icon switches to a URL on the upload host.
		waitFor(() -> sp.getString("launchIcon", "").startsWith("http://api.radio.example/fm/head/"));
		String url = sp.getString("launchIcon", null);
		assertEquals(url, user("1001").get("user_image").getAsString());
		File saved = new File(com.telmetix.utils.SdUtils.getSdPath(), "1001.jpg");
		// The file written to the SD path under the user id must match, byte for byte, what the
		// server stored under the URL's path.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), server.files.get(url.substring("http://api.radio.example".length())));
		ImageView circle = (ImageView) exit.findViewById(R.id.imageview_exit_headportrait);
		assertTrue(circle.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) circle.getDrawable()).getBitmap() == cropped);
	}

	@Test
	public void changeNickname() {
		ActivityController<RecommendActivity> home = signedInHome();
		ExitActivity exit = accountScreen(home.get());
		click(exit, R.id.textview_exit_username);
		EditText edit = (EditText) exit.findViewById(R.id.edittext_exit_username);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("听众一号", edit.getText().toString());
		edit.setText("听众新名字");
		// Tapping the screen area outside the field submits the new name.
		click(exit, R.id.relativelayout_exit_screen);
		waitForToast("昵称修改成功");
		assertEquals("听众新名字", text(exit, R.id.textview_exit_username));
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals("听众新名字", sp.getString("launchName", null));
		assertEquals("听众新名字", user("1001").get("nick_name").getAsString());
		// Stopping and resuming the home screen makes its drawer read the name again from
		// preferences.
		home.pause().stop().restart().start().resume();
		assertEquals("听众新名字", text(home.get(), R.id.textview_slidmenu_mysinglemusic));
	}

	@Test
	public void nicknameMistakes() {
		ExitActivity exit = accountScreen(signedInHome().get());
		click(exit, R.id.textview_exit_username);
		EditText edit = (EditText) exit.findViewById(R.id.edittext_exit_username);
		edit.setText("a_b");
		click(exit, R.id.relativelayout_exit_screen);
		// A name the app rejects on the device is refused with an immediate toast.
		assertEquals("您输入的昵称不符合规范，请重新输入", ShadowToast.getTextOfLatestToast());
		edit.setText("第二位");
		click(exit, R.id.relativelayout_exit_screen);
		// The server rejects a name another user already has; the label, the preference and the
		// server record all keep the old name.
		waitForToast("昵称已存在");
		assertEquals("听众一号", text(exit, R.id.textview_exit_username));
		assertEquals("听众一号", sp.getString("launchName", null));
		assertEquals("听众一号", user("1001").get("nick_name").getAsString());
	}

	@Test
	public void logOut() {
		ExitActivity exit = accountScreen(signedInHome().get());
		// Fills the shared collection state so the test can check that logging out clears it.
		TelmeTixApplication.collectedMusicIdList.add("T-1");
		TelmeTixApplication.collectedMusicMenuIdList.add("5");
		TelmeTixApplication.isGetMusicMenuSuccess = true;

		click(exit, R.id.mybutton_exit_exit);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button only closes the dialog: still signed in and no screen started.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing() || exit.isFinishing());
		assertTrue(sp.getBoolean("isLogin", false));
		assertNull(shadowOf(TelmeTixApplication.getApplication()).getNextStartedActivity());

		click(exit, R.id.mybutton_exit_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("退出成功");
		assertStarted(RecommendActivity.class);
		assertTrue(exit.isFinishing());
		assertFalse(sp.getBoolean("isLogin", true));
		// Concatenation is empty only if all three keys are empty strings; a null value would show
		// up as the text "null".
		assertEquals("", sp.getString("launchId", null) + sp.getString("launchName", null) + sp.getString("launchIcon", null));
		assertTrue(TelmeTixApplication.collectedMusicIdList.isEmpty() && TelmeTixApplication.collectedMusicMenuIdList.isEmpty());
		// The application marks the collections as deleted, and the menu must be fetched again
		// after the next sign-in.
		assertTrue(TelmeTixApplication.hasDeleteCollect);
		assertFalse(TelmeTixApplication.isGetMusicMenuSuccess);
	}

	// ---- helpers ----

	/** Launcher: the splash, then (first run) the guide. */
	private GuideActivity firstRunGuide() {
		// The splash starts the guide after a delay, so this loop advances the looper in 500 ms
		// steps for up to 15 s of real time, taking the next started intent each time.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent guide = null;
		long end = System.currentTimeMillis() + 15000;
		while (guide == null) {
			if (System.currentTimeMillis() > end) {
				fail("the guide did not start");
			}
			ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep();
			guide = shadowOf(TelmeTixApplication.getApplication()).getNextStartedActivity();
		}
		// Fails if the splash started some other screen, for example because preferences marked a
		// run that was not the first.
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		return build(GuideActivity.class, guide);
	}

	/** Signed out: the drawer head of the home screen opens the login screen. */
	private KukeLogin loginFromDrawer() {
		// Signed out by setUp, so the drawer head opens the login screen rather than the account
		// screen.
		RecommendActivity home = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		click(home, R.id.imageview_slidmenu_headportrait);
		return build(KukeLogin.class, expect(KukeLogin.class));
	}

	private ActivityController<RecommendActivity> signedInHome() {
		// Signs in by writing the preferences directly, without going through any login screen.
		sp.edit().putBoolean("isLogin", true).putString("launchId", "1001").putString("launchName", "听众一号")
				.putString("launchIcon", "http://img.example/head/1001.png").commit();
		return Robolectric.buildActivity(RecommendActivity.class).setup();
	}

	private ExitActivity accountScreen(RecommendActivity home) {
		// Signed in, the same drawer head opens the account screen, and the username label shows
		// the stored name.
		click(home, R.id.imageview_slidmenu_headportrait);
		ExitActivity exit = build(ExitActivity.class, expect(ExitActivity.class));
		assertEquals("听众一号", text(exit, R.id.textview_exit_username));
		return exit;
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// Lets the looper run so work posted while the screen was created, such as first requests,
		// runs before the test goes on.
		idle();
		return a;
	}

	/** The activity started last. */
	private static Intent expect(Class<?> type) {
		// Each call also removes the intent it returns, so calling it twice reads the last started
		// activity and then the one before it.
		Intent i = shadowOf(TelmeTixApplication.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void assertStarted(Class<?> type) {
		expect(type);
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so this also fails when the
		// view is not wired.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	private JsonObject user(String id) {
		// Linear search of the server's users by id; a missing user fails the test at once instead
		// of returning null.
		for (JsonElement e : server.state.getAsJsonArray("users")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no user " + id);
	}

	private JsonObject userByEmail(String email) {
		for (JsonElement e : server.state.getAsJsonArray("users")) {
			if (email.equals(e.getAsJsonObject().get("email").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no user " + email);
	}

	/** The code of the captcha fetched last (the newest cookie id). */
	private String latestCaptcha() {
		String code = null;
		// Gson's JsonObject keeps insertion order, so the last entry read is the captcha added
		// most recently.
		for (Map.Entry<String, JsonElement> e : server.state.getAsJsonObject("captchas").entrySet()) {
			code = e.getValue().getAsString();
		}
		assertNotNull(code);
		return code;
	}
}
