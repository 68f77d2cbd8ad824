/*
 * Robolectric tests drive the home screen against a seeded stub server: setUp resets the server,
 * three preference files and the application's static lists, then start launches the welcome
 * screen and builds the home activity from the intent it fires. Tests click, drag and press keys
 * while advancing a paused main looper, and read expected values straight from the server's JSON
 * state (users, tracks, tags, library), so what the screen shows or sends is compared with that
 * same data. waitFor mixes looper idling with real sleeps so work finishing on other threads can
 * land. Login is faked by writing preferences and then calling comeBack so the activity runs its
 * restart and resume steps again.
 */
package com.telmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmetix.javabeans.Music;
import com.telmetix.service.MyExitTimerService;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.DateUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The home screen (recommendations, custom station, music library, side menu, leaving). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeScreenTest {

	/**
	 * Set by start and used by comeBack to drive the lifecycle, so comeBack must not run before
	 * start.
	 */
	private ActivityController<RecommendActivity> controller;
	/**
	 * Null until start; find and the row helpers read views through it.
	 */
	private RecommendActivity activity;

	@Before
	public void setUp() {
		// frames (layout, the balls' endless animations) run only as the clock moves
		ShadowChoreographer.setPaused(true);
		// With 16 ms frames, each idle of N ms runs about N/16 frames, e.g. idle(50) runs three.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Earlier tests edit users' collect arrays in the live state, so reset restores the seeded
		// data before each test.
		ReplacementServer.start().reset();
		for (String name : new String[] { "normal", "parameter", "ballState" }) {
			// Cleared so no login, ball choice or first-run flag leaks between tests.
			prefs(name).edit().clear().commit();
		}
		// These application fields are statics that outlive one activity, so without clearing, one
		// test's collected tracks or flags would show up in the next.
		TelmeTixApplication.recommendList.clear();
		TelmeTixApplication.collectedMusicList.clear();
		TelmeTixApplication.collectedMusicIdList.clear();
		TelmeTixApplication.collectedMusicMenuList.clear();
		TelmeTixApplication.collectedMusicMenuIdList.clear();
		TelmeTixApplication.isGetMusicMenuSuccess = false;
		TelmeTixApplication.hasDeleteCollect = false;
		TelmeTixApplication.refreshMusicLibrary = false;
		TelmeTixApplication.isTimerStopPlaying = false;
		// Static field that survives between tests, reset to its start value.
		RecommendActivity.position = 0;
	}

	@After
	public void tearDown() {
		// Some tests stop the server, so it is started again for the next test.
		ReplacementServer.start();
	}

	// ---- helpers

	static SharedPreferences prefs(String name) {
		// The same private preference files the app reads, so writes here act as if the app had
		// stored them.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static JsonObject state() {
		// Live server state: edits made before start change what the server answers.
		return ReplacementServer.start().state;
	}

	static JsonObject user(String id) {
		// Linear search by id; returns null when no user matches, and callers that chain calls on
		// the result then throw.
		for (JsonElement u : state().getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	/** Stores what KukeLogin stores after a successful login of this seeded user. */
	static void logIn(String id) {
		JsonObject u = user(id);
		// The user must exist in the state, else the chained calls throw before anything is
		// stored.
		prefs("normal").edit().putString("launchId", id).putString("launchName", u.get("nick_name").getAsString())
				.putString("launchIcon", u.get("user_image").getAsString()).putBoolean("isLogin", true).commit();
	}

	static void idle(long ms) {
		// Moves the paused looper's clock forward by ms, running every posted task and
		// choreographer frame due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper with short sleeps until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		// The deadline uses the wall clock, so it bounds real time no matter how far the looper
		// clock moves.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			// Each pass gives 20 ms of looper time plus 10 ms real sleep for work on other threads
			// to post back.
			idle(20);
			Thread.sleep(10);
		}
		// Runs tasks posted right after the condition turned true, such as a list redraw.
		idle(50);
	}

	static void waitForToast(String text) throws Exception {
		// showedToast looks at every toast shown since the last reset, not only the latest, so two
		// toasts may arrive in any order.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Starts the program as Android does on a later run, and the home screen that the launcher opens. */
	RecommendActivity start() throws Exception {
		// Marks the first run as done, so the welcome screen takes its later-run path.
		prefs("parameter").edit().putBoolean("isOpenFirst", false).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = null;
		// Up to 200 passes of 50 ms looper time and 10 ms real sleep wait for the welcome screen
		// to fire its next intent; if none comes, next stays null and the assertion below throws.
		for (int t = 0; t < 200 && next == null; t++) {
			idle(50);
			Thread.sleep(10);
			next = nextStarted();
		}
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
		// Built from the captured intent so any extras the welcome screen set reach the home
		// screen.
		controller = Robolectric.buildActivity(RecommendActivity.class, next).setup();
		activity = controller.get();
		idle(50);
		return activity;
	}

	/** Leaves the screen and comes back (as after the login screen closes). */
	void comeBack() {
		// A full leave-and-return cycle makes the activity run onRestart and onResume, where it
		// picks up new preferences and flags.
		controller.pause().stop().restart().start().resume();
		idle(100);
	}

	<T extends View> T find(int id) {
		return activity.findViewById(id);
	}

	ListView recommendList() {
		// The pull-to-refresh wrapper holds the real ListView that owns rows and the header.
		return ((PullToRefreshListView) find(R.id.pulltorefreshlistview_fragment_recommend_list)).getRefreshableView();
	}

	/** The drawn row of recommendation i (the list's header is position 0). */
	View row(int i) {
		idle(50);
		ListView list = recommendList();
		// getChildAt counts only drawn rows, so the adapter position i + 1 is shifted by the first
		// visible one; e.g. i = 2 with first visible 0 gives child 3. The tall screen qualifier
		// keeps all tested rows drawn.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	static int background(View v) {
		// getCreatedFromResId gives the resource the drawable was inflated from, so tests compare
		// it with R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void click(View v) {
		// performClick returns true only when a click listener ran, so the assertion also checks
		// one is attached.
		assertTrue(v.performClick());
		idle(50);
	}

	static Intent nextStarted() {
		// Each call takes one intent off the queue and returns null when it is empty, so one click
		// should be followed by one call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		// Gesture: down at the start, ten moves 20 ms apart each a tenth of the way, and up at 220
		// ms; e.g. from x 0 to 100 the third move is at x 30.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		idle(50);
	}

	/** Swipes the pager one page to the left (to the next page). */
	void swipeToNextPage() {
		ViewPager pager = find(R.id.viewpager_recommend);
		int page = pager.getCurrentItem();
		// Drags from 90% to 10% of the width at y 300, a leftward swipe; the second of idle lets
		// the pager settle on the next page.
		drag(pager, pager.getWidth() * 0.9f, 300, pager.getWidth() * 0.1f, 300);
		idle(1000);
		assertEquals(page + 1, pager.getCurrentItem());
	}

	void pull(boolean down) {
		PullToRefreshListView ptr = find(R.id.pulltorefreshlistview_fragment_recommend_list);
		idle(50);
		// down true drags from y 100 to 400, pulling the header to refresh; false drags from 400
		// to 100, pulling up to load more.
		drag(ptr, 100, down ? 100 : 400, 100, down ? 400 : 100);
	}

	List<String> shownCodes() {
		List<String> codes = new ArrayList<String>();
		// Reads the application's static recommendation list, not the drawn rows.
		for (Music m : TelmeTixApplication.recommendList) {
			codes.add(m.getL_code());
		}
		return codes;
	}

	/** The l_codes the server recommends for the day k days before today. */
	static List<String> day(int k) {
		JsonArray tracks = state().getAsJsonArray("tracks");
		// The server lists tracks day after day, perDay each: day k is tracks k*perDay to
		// (k+1)*perDay - 1, e.g. perDay 5 and k 1 give indices 5 to 9.
		int per = state().getAsJsonObject("recommend").get("perDay").getAsInt();
		List<String> codes = new ArrayList<String>();
		for (int i = k * per; i < (k + 1) * per; i++) {
			codes.add(tracks.get(i).getAsJsonObject().get("l_code").getAsString());
		}
		return codes;
	}

	static List<String> strings(JsonArray a) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : a) {
			out.add(e.getAsString());
		}
		return out;
	}

	static String text(View row, int id) {
		// The view under id must be a TextView, else the cast throws.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both wifi and mobile are reported disconnected, so a connectivity check of either type
		// sees no connection.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	// ---- daily recommendations

	@Test
	public void launcherOpensHomeWithTodaysRecommendations() throws Exception {
		start();
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		// Row 0 shows the first track with no collectors, the unchecked background and today's
		// date label.
		assertEquals(day(0), shownCodes());
		JsonObject first = state().getAsJsonArray("tracks").get(0).getAsJsonObject();
		assertEquals(first.get("title").getAsString(), text(row(0), R.id.textview_item_rf_name));
		assertEquals(first.get("track_intro").getAsString(), text(row(0), R.id.textview_item_rf_text));
		assertEquals("0", text(row(0), R.id.textview_item_rf_number));
		assertEquals(R.drawable.u38, background(row(0).findViewById(R.id.checkbox_item_rf_save)));
		assertEquals("today", ((TextView) find(R.id.textview_fragment_recommend_date)).getText().toString());
		// The ListView counts two entries beyond the recommendations, one of them the header that
		// row skips.
		assertEquals(day(0).size() + 2, recommendList().getCount());
	}

	@Test
	public void rowsShowUpToFiveCollectorAvatars() throws Exception {
		JsonArray users = state().getAsJsonArray("users");
		// Six extra users all collect day 0's first track and only the first of them also collects
		// the second, so row 0 counts six and row 1 counts one.
		for (int i = 0; i < 6; i++) {
			JsonObject u = new JsonObject();
			u.addProperty("id", "90" + i);
			u.addProperty("user_image", "http://img.example/head/90" + i + ".png");
			JsonArray collected = new JsonArray();
			collected.add(day(0).get(0));
			if (i == 0) {
				collected.add(day(0).get(1));
			}
			u.add("collectTracks", collected);
			u.add("collectLists", new JsonArray());
			users.add(u);
		}
		start();
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		int[] avatars = { R.id.cicleimageview_item_rf_one, R.id.cicleimageview_item_rf_two,
				R.id.cicleimageview_item_rf_three, R.id.cicleimageview_item_rf_four, R.id.cicleimageview_item_rf_five };
		// Row 0 caps at five avatars though six users collected it; row 1 shows one and row 2
		// none.
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, row(0).findViewById(avatars[i]).getVisibility());
			assertEquals(i < 1 ? View.VISIBLE : View.GONE, row(1).findViewById(avatars[i]).getVisibility());
			assertEquals(View.GONE, row(2).findViewById(avatars[i]).getVisibility());
		}
		assertEquals("6", text(row(0), R.id.textview_item_rf_number));
		assertEquals("1", text(row(1), R.id.textview_item_rf_number));
	}

	@Test
	public void pullUpDownUpShowsEachDayOnce() throws Exception {
		start();
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		// Pulling up appends the previous day's tracks after today's, dated yesterday.
		pull(false);
		waitFor(() -> TelmeTixApplication.recommendList.size() > day(0).size());
		List<String> twoDays = new ArrayList<String>(day(0));
		twoDays.addAll(day(1));
		assertEquals(twoDays, shownCodes());
		String yesterday = DateUtils.getPrevDate(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth(),
				DateUtils.getCurrentDay(), false);
		assertEquals(yesterday, TelmeTixApplication.recommendList.get(day(0).size()).getDate());

		// Pulling down refreshes back to today's tracks only.
		pull(true);
		waitFor(() -> TelmeTixApplication.recommendList.size() == day(0).size());
		assertEquals(day(0), shownCodes());

		pull(false);
		waitFor(() -> TelmeTixApplication.recommendList.size() > day(0).size());
		idle(300);
		assertEquals(twoDays, shownCodes());
		// The set check proves the second pull up appended yesterday once, with no duplicates.
		assertEquals(twoDays.size(), new HashSet<String>(shownCodes()).size());

		// the day before has no recommendations
		pull(false);
		// The seeded state holds only two days, so the third pull up yields the no-more-data toast
		// and leaves the list unchanged.
		waitForToast("已没有更多数据。");
		assertEquals(twoDays, shownCodes());
	}

	@Test
	public void noNetworkShowsToasts() throws Exception {
		// Set before start so the first load already sees no connection; the second of idle lets a
		// delayed load and its toast run.
		noNetwork();
		start();
		idle(1100);
		assertEquals("当前无网络，请进行网络设置", ShadowToast.getTextOfLatestToast());
		assertTrue(TelmeTixApplication.recommendList.isEmpty());
		swipeToNextPage();
		// The refresh button on the second page shows its own no-connection toast.
		click(find(R.id.imageview_custommusic_refreshtwo));
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoadsShowToasts() throws Exception {
		// With the server stopped, requests fail; the two expected texts differ only by the final
		// full stop and come from two different loads.
		ReplacementServer.stop();
		start();
		waitForToast("加载失败，请重新加载");
		waitForToast("加载失败，请重新加载。");
		assertTrue(TelmeTixApplication.recommendList.isEmpty());
		swipeToNextPage();
		swipeToNextPage();
		// The third page is the music library; its tab load also fails while the server is down.
		click(find(R.id.tv_ml_life));
		waitForToast("error....");
		// the next tab tap loads again
		ReplacementServer.start().reset();
		// A tap on another tab loads again now that the server is back; the left list then holds
		// the children of library entry 1.
		click(find(R.id.layout_ml_artist));
		ListView left = find(R.id.lv_fl_left);
		waitFor(() -> left.getAdapter().getCount() > 0);
		assertEquals(state().getAsJsonArray("library").get(1).getAsJsonObject().getAsJsonArray("children").size(),
				left.getAdapter().getCount());
	}

	// ---- collect a track

	@Test
	public void collectAndUncollectTrack() throws Exception {
		logIn("1001");
		// Added before start, so day 0's third track arrives already collected for this user.
		user("1001").getAsJsonArray("collectTracks").add(day(0).get(2));
		start();
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		assertEquals(day(0).subList(2, 3), TelmeTixApplication.collectedMusicIdList);
		assertEquals(R.drawable.add_on, background(row(2).findViewById(R.id.checkbox_item_rf_save)));
		String code = day(0).get(0);

		// The click updates the row, count, local lists and toast at once, while the server
		// catches up later; the new code at index 0 shows it is put at the front.
		click(row(0).findViewById(R.id.checkbox_item_rf_save));
		assertEquals(R.drawable.add_on, background(row(0).findViewById(R.id.checkbox_item_rf_save)));
		assertEquals("1", text(row(0), R.id.textview_item_rf_number));
		assertEquals(code, TelmeTixApplication.collectedMusicIdList.get(0));
		assertEquals(code, TelmeTixApplication.collectedMusicList.get(0).getL_code());
		assertEquals(activity.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> user("1001").getAsJsonArray("collectTracks").size() == 2);
		assertEquals(code, strings(user("1001").getAsJsonArray("collectTracks")).get(0));

		// The second click reverses it, and the server keeps only the track collected before
		// start.
		click(row(0).findViewById(R.id.checkbox_item_rf_save));
		assertEquals(R.drawable.u38, background(row(0).findViewById(R.id.checkbox_item_rf_save)));
		assertEquals("0", text(row(0), R.id.textview_item_rf_number));
		assertFalse(TelmeTixApplication.collectedMusicIdList.contains(code));
		assertEquals(activity.getString(R.string.remove_collect_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> user("1001").getAsJsonArray("collectTracks").size() == 1);
		assertEquals(day(0).subList(2, 3), strings(user("1001").getAsJsonArray("collectTracks")));
	}

	@Test
	public void uncollectRowPastTheEndOfTheCollectedList() throws Exception {
		logIn("1001");
		user("1001").getAsJsonArray("collectTracks").add(day(0).get(0));
		// Two tracks collected; uncollecting row 2 must leave exactly day 0's first track in both
		// local lists and on the server.
		user("1001").getAsJsonArray("collectTracks").add(day(0).get(2));
		start();
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		click(row(2).findViewById(R.id.checkbox_item_rf_save));
		assertEquals(day(0).subList(0, 1), TelmeTixApplication.collectedMusicIdList);
		assertEquals(day(0).get(0), TelmeTixApplication.collectedMusicList.get(0).getL_code());
		assertEquals(1, TelmeTixApplication.collectedMusicList.size());
		waitFor(() -> user("1001").getAsJsonArray("collectTracks").size() == 1);
		assertEquals(day(0).subList(0, 1), strings(user("1001").getAsJsonArray("collectTracks")));
	}

	/** What the login screen does before it closes: stores the user and asks the home screen to redraw. */
	void logInFromLoginScreen(String id) {
		// The three flags set here make the home screen reload collections and the library when
		// comeBack resumes it.
		logIn(id);
		TelmeTixApplication.hasDeleteCollect = true;
		TelmeTixApplication.isGetMusicMenuSuccess = true;
		TelmeTixApplication.refreshMusicLibrary = true;
		comeBack();
	}

	@Test
	public void collectTrackAfterLoggingInFromARow() throws Exception {
		start();
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		// Logged out, the row's collect box opens the login screen instead of collecting.
		click(row(0).findViewById(R.id.checkbox_item_rf_save));
		assertEquals(KukeLogin.class.getName(), nextStarted().getComponent().getClassName());
		logInFromLoginScreen("1002");
		// Gives the resumed screen time to reload before the row is clicked again as the logged-in
		// user.
		idle(1100);
		click(row(0).findViewById(R.id.checkbox_item_rf_save));
		assertEquals(R.drawable.add_on, background(row(0).findViewById(R.id.checkbox_item_rf_save)));
		waitFor(() -> user("1002").getAsJsonArray("collectTracks").size() == 1);
		assertEquals(day(0).get(0), user("1002").getAsJsonArray("collectTracks").get(0).getAsString());
	}

	@Test
	public void collectSongListAfterLoggingInFromARow() throws Exception {
		start();
		swipeToNextPage();
		swipeToNextPage();
		click(find(R.id.tv_ml_life));
		ListView right = find(R.id.lv_fl_right);
		waitFor(() -> right.getChildCount() > 0);
		// iv_ir_unadd is the icon shown for a list not yet collected; logged out, it opens the
		// login screen.
		click(right.getChildAt(0).findViewById(R.id.iv_ir_unadd));
		assertEquals(KukeLogin.class.getName(), nextStarted().getComponent().getClassName());
		logInFromLoginScreen("1002");
		click(right.getChildAt(0).findViewById(R.id.iv_ir_unadd));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> user("1002").getAsJsonArray("collectLists").size() == 1);
		// The expected id is that of the first list of the first child of library category 0.
		JsonObject list = state().getAsJsonArray("library").get(0).getAsJsonObject().getAsJsonArray("children")
				.get(0).getAsJsonObject().getAsJsonArray("subChild").get(0).getAsJsonObject();
		assertEquals(list.get("pro_app_id").getAsString(), user("1002").getAsJsonArray("collectLists").get(0).getAsString());
	}

	@Test
	public void collectRightAfterRegistering() throws Exception {
		start();
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		ViewPager pager = find(R.id.viewpager_recommend);
		// Jumps to the library page directly and loads its lists before registering, so the right
		// list exists afterwards.
		pager.setCurrentItem(2);
		idle(500);
		click(find(R.id.tv_ml_life));
		ListView right = find(R.id.lv_fl_right);
		waitFor(() -> right.getChildCount() > 0);
		pager.setCurrentItem(1);
		idle(500);
		// Registration runs in its own activity; it finishing means the new user was stored in
		// preferences, where launchId is read.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ScreenTestSupport.type(register, R.id.edittext_register_email, "new.listener@example.com");
		ScreenTestSupport.type(register, R.id.edittext_register_password, "pw123");
		ScreenTestSupport.type(register, R.id.edittext_register_username, "新听众");
		click(register.findViewById(R.id.button_register_downbtn));
		waitFor(register::isFinishing);
		String id = prefs("normal").getString("launchId", null);
		comeBack();
		click(row(0).findViewById(R.id.checkbox_item_rf_save));
		click(right.getChildAt(0).findViewById(R.id.iv_ir_unadd));
		// Both collects went through without opening the login screen.
		assertNull(nextStarted());
		waitFor(() -> user(id).getAsJsonArray("collectTracks").size() == 1
				&& user(id).getAsJsonArray("collectLists").size() == 1);
	}

	// ---- custom station

	@Test
	public void customStationPicksTagsAndStarts() throws Exception {
		start();
		swipeToNextPage();
		int[] balls = { R.id.imageview_custommusic_firstball, R.id.imageview_custommusic_secondball,
				R.id.imageview_custommusic_thirdball };
		int[] labels = { R.id.textview_custommusic_firstcontent, R.id.textview_custommusic_sencondcontent,
				R.id.textview_custommusic_thirdcontent };
		// Tag categories in the server state feeding each ball's label, in ball order.
		int[] category = { 2, 8, 3 };
		// Waits until the labels are filled from the server's tags.
		waitFor(() -> ((TextView) find(labels[0])).getText().length() > 0);
		ImageView startButton = find(R.id.imageview_custommusic_start);
		assertFalse(startButton.isEnabled());
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			String name = ((TextView) find(labels[i])).getText().toString();
			// Finds the label_id whose name matches the label's text among that category's
			// children.
			for (JsonElement c : state().getAsJsonArray("tags").get(category[i]).getAsJsonObject().getAsJsonArray("children")) {
				if (c.getAsJsonObject().get("name").getAsString().equals(name)) {
					ids[i] = c.getAsJsonObject().get("label_id").getAsString();
				}
			}
			assertNotNull(name, ids[i]);
		}

		// Ball 1 on turns its label yellow, stores ballOne and enables start; then ball 2 on and
		// ball 1 off turns it black again; ball 3 on leaves balls 2 and 3 picked.
		click(find(balls[0]));
		assertEquals(activity.getResources().getColor(R.color.yellow), ((TextView) find(labels[0])).getCurrentTextColor());
		assertTrue(prefs("ballState").getBoolean("ballOne", false));
		assertTrue(startButton.isEnabled());
		click(find(balls[1]));
		click(find(balls[0]));
		assertEquals(activity.getResources().getColor(R.color.black), ((TextView) find(labels[0])).getCurrentTextColor());
		assertFalse(prefs("ballState").getBoolean("ballOne", true));
		click(find(balls[2]));

		String picked = ((TextView) find(labels[1])).getText().toString();
		String unpicked = ((TextView) find(labels[0])).getText().toString();
		// Refresh keeps picked labels and replaces unpicked ones.
		click(find(R.id.imageview_custommusic_refreshtwo));
		assertEquals(picked, ((TextView) find(labels[1])).getText().toString());
		assertNotEquals(unpicked, ((TextView) find(labels[0])).getText().toString());

		// Starting stores the custom-play flags, clears the other play modes, and sends the picked
		// label ids in ball order to the player.
		click(startButton);
		SharedPreferences normal = prefs("normal");
		assertTrue(normal.getBoolean("isCustom", false));
		assertTrue(normal.getBoolean("isNowPlaying", false));
		assertFalse(normal.getBoolean("isRecommend", true) || normal.getBoolean("isMenu", true)
				|| normal.getBoolean("isSingle", true) || normal.getBoolean("isDown", true));
		List<String> expected = new ArrayList<String>();
		expected.add(ids[1]);
		expected.add(ids[2]);
		assertEquals(expected, TelmeTixApplication.getApplication().getIdList());
		Intent intent = nextStarted();
		assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(expected, intent.getStringArrayListExtra("customMusicIdString"));

		// With no connection start only toasts and opens no activity.
		noNetwork();
		click(startButton);
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	// ---- music library

	@Test
	public void musicLibraryShowsCategoriesAndOpensPlayer() throws Exception {
		start();
		swipeToNextPage();
		swipeToNextPage();
		// Tab buttons move from the vertical to the horizontal bar once a tab is chosen.
		assertEquals(View.GONE, find(R.id.layout_ml_horbutton).getVisibility());
		click(find(R.id.tv_ml_life));
		assertEquals(View.GONE, find(R.id.layout_ml_verticalbuttong).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.layout_ml_horbutton).getVisibility());
		// The chosen tab is fully opaque; after switching, the old one fades to 0.62.
		assertEquals(1.0f, find(R.id.layout_ml_life).getAlpha(), 0.001);
		ListView left = find(R.id.lv_fl_left);
		ListView right = find(R.id.lv_fl_right);
		waitFor(() -> left.getChildCount() > 0 && right.getChildCount() > 0);
		JsonArray children = state().getAsJsonArray("library").get(0).getAsJsonObject().getAsJsonArray("children");
		assertEquals(children.size(), left.getChildCount());
		assertEquals(children.get(0).getAsJsonObject().get("cname").getAsString(), text(left.getChildAt(0), R.id.tv_il_content));
		// The first left item is selected by default and drawn with white text.
		assertEquals(activity.getResources().getColor(R.color.color_ffffff),
				((TextView) left.getChildAt(0).findViewById(R.id.tv_il_content)).getCurrentTextColor());
		JsonArray lists = children.get(0).getAsJsonObject().getAsJsonArray("subChild");
		assertEquals(lists.size(), right.getChildCount());
		assertEquals(lists.get(1).getAsJsonObject().get("cname").getAsString(), text(right.getChildAt(1), R.id.tv_ir_cname));
		assertEquals(lists.get(1).getAsJsonObject().get("bio").getAsString(), text(right.getChildAt(1), R.id.tv_ir_bio));

		// Picking left item 1 refills the right list with that child's lists.
		left.performItemClick(left.getChildAt(1), 1, 1);
		idle(100);
		assertEquals(children.get(1).getAsJsonObject().getAsJsonArray("subChild").get(0).getAsJsonObject()
				.get("cname").getAsString(), text(right.getChildAt(0), R.id.tv_ir_cname));

		// later tabs reuse the loaded library (no server needed)
		ReplacementServer.stop();
		// The classic tab is library entry 2, served from the already loaded data.
		click(find(R.id.layout_ml_classic));
		idle(100);
		JsonArray classic = state().getAsJsonArray("library").get(2).getAsJsonObject().getAsJsonArray("children");
		assertEquals(classic.get(0).getAsJsonObject().get("cname").getAsString(), text(left.getChildAt(0), R.id.tv_il_content));
		assertEquals(1.0f, find(R.id.layout_ml_classic).getAlpha(), 0.001);
		assertEquals(0.62f, find(R.id.layout_ml_life).getAlpha(), 0.001);

		// Picking right item 1 opens the player at position 1 with that child's whole list,
		// mirrored in the application's position and list, and turns off recommendation mode.
		right.performItemClick(right.getChildAt(1), 1, 1);
		Intent intent = nextStarted();
		assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("pos", -1));
		List<?> sent = (List<?>) intent.getSerializableExtra("list");
		assertEquals(classic.get(0).getAsJsonObject().getAsJsonArray("subChild").size(), sent.size());
		assertEquals(1, TelmeTixApplication.getApplication().getPosition());
		assertEquals(sent.size(), TelmeTixApplication.getApplication().getList().size());
		assertFalse(prefs("normal").getBoolean("isRecommend", true));
	}

	// ---- collect a song list

	@Test
	public void collectAndUncollectSongList() throws Exception {
		JsonArray children = state().getAsJsonArray("library").get(0).getAsJsonObject().getAsJsonArray("children");
		JsonArray lists = children.get(0).getAsJsonObject().getAsJsonArray("subChild");
		String first = lists.get(0).getAsJsonObject().get("pro_app_id").getAsString();
		String second = lists.get(1).getAsJsonObject().get("pro_app_id").getAsString();
		logIn("1001");
		// Stored as a number, as the server keeps it; assertions read entries back with
		// getAsString.
		user("1001").getAsJsonArray("collectLists").add(Integer.parseInt(second));
		start();
		swipeToNextPage();
		swipeToNextPage();
		// Waits for the collected lists to arrive so rows draw their collected state.
		waitFor(() -> TelmeTixApplication.isGetMusicMenuSuccess);
		click(find(R.id.tv_ml_life));
		ListView right = find(R.id.lv_fl_right);
		waitFor(() -> right.getChildCount() > 1);
		// Row 0 shows the not-collected icon, row 1 the collected icon.
		assertEquals(View.VISIBLE, right.getChildAt(0).findViewById(R.id.iv_ir_unadd).getVisibility());
		assertEquals(View.GONE, right.getChildAt(0).findViewById(R.id.iv_ir_add).getVisibility());
		assertEquals(View.VISIBLE, right.getChildAt(1).findViewById(R.id.iv_ir_add).getVisibility());

		// Collecting puts the list at the front of both local lists and of the server's array.
		click(right.getChildAt(0).findViewById(R.id.iv_ir_unadd));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		idle(50);
		assertEquals(View.VISIBLE, right.getChildAt(0).findViewById(R.id.iv_ir_add).getVisibility());
		assertEquals(first, TelmeTixApplication.collectedMusicMenuIdList.get(0));
		assertEquals(Integer.parseInt(first), TelmeTixApplication.collectedMusicMenuList.get(0).getId());
		waitFor(() -> user("1001").getAsJsonArray("collectLists").size() == 2);
		assertEquals(first, user("1001").getAsJsonArray("collectLists").get(0).getAsString());

		// Uncollecting the second list leaves only the first locally and on the server.
		click(right.getChildAt(1).findViewById(R.id.iv_ir_add));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, right.getChildAt(1).findViewById(R.id.iv_ir_unadd).getVisibility());
		assertFalse(TelmeTixApplication.collectedMusicMenuIdList.contains(second));
		assertEquals(1, TelmeTixApplication.collectedMusicMenuList.size());
		waitFor(() -> user("1001").getAsJsonArray("collectLists").size() == 1);
		assertEquals(first, user("1001").getAsJsonArray("collectLists").get(0).getAsString());

		// With the server stopped, both collect and uncollect show failure toasts.
		ReplacementServer.stop();
		click(right.getChildAt(0).findViewById(R.id.iv_ir_add));
		waitForToast("删除失败");
		click(right.getChildAt(0).findViewById(R.id.iv_ir_unadd));
		waitForToast("收藏失败");
	}

	// ---- side menu

	/** Runs the drawer's slide to its end: it steps on draw passes, which the test must make. */
	static void settle(DrawerLayout drawer) {
		// Sixty passes of 16 ms, about a second, each stepping the drawer's scroller after a
		// frame.
		for (int i = 0; i < 60; i++) {
			idle(16);
			drawer.computeScroll();
		}
	}

	@Test
	public void sideMenuOpensScreensOrLogin() throws Exception {
		start();
		DrawerLayout drawer = find(R.id.drawerlayout_recommend_layout);
		// The head portrait opens the drawer.
		click(find(R.id.imageview_recommend_headportrait));
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		int[] items = { R.id.imageview_slidmenu_headportrait, R.id.linearlayout_slidmenu_mysinlemusic,
				R.id.linearlayout_sildmenu_mymusicmenu, R.id.linearlayout_slidmenu_mydownload,
				R.id.linearlayout_slidmenu_mysuggest, R.id.linearlayout_slidmenu_set };
		Class<?>[] screens = { ExitActivity.class, MySingleMusicActivity.class, MyMusicMenuActivity.class,
				MyDownLoadActivity.class, MySuggestActivity.class, MySetActivity.class };
		// Logged out, the first five items open the login screen and only settings opens its own
		// screen.
		for (int i = 0; i < items.length; i++) {
			click(find(items[i]));
			assertEquals((i < 5 ? KukeLogin.class : MySetActivity.class).getName(),
					nextStarted().getComponent().getClassName());
		}

		// After login and return, the menu shows the user's nickname and the u69 portrait.
		logIn("1002");
		comeBack();
		assertEquals(user("1002").get("nick_name").getAsString(),
				((TextView) find(R.id.textview_slidmenu_mysinglemusic)).getText().toString());
		assertEquals(R.drawable.u69, shadowOf(((ImageView) find(R.id.imageview_slidmenu_headportrait)).getDrawable())
				.getCreatedFromResId());
		for (int i = 0; i < items.length; i++) {
			click(find(items[i]));
			Intent intent = nextStarted();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The download screen gets flag "1" and the recommendations as an extra.
			if (screens[i] == MyDownLoadActivity.class) {
				assertEquals("1", intent.getStringExtra("flag"));
				assertNotNull(intent.getSerializableExtra("recommendMusicString"));
			}
		}
		// The exchange icon opens the player with flag "1".
		click(find(R.id.imageview_recommend_exchange));
		Intent player = nextStarted();
		assertEquals(MusicPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("1", player.getStringExtra("flag"));

		drawer.closeDrawer(Gravity.LEFT);
		settle(drawer);
		// On the second page the head portrait is hidden, and opening the drawer there leaves it
		// closed.
		swipeToNextPage();
		assertEquals(View.INVISIBLE, find(R.id.imageview_recommend_headportrait).getVisibility());
		drawer.openDrawer(Gravity.LEFT);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
	}

	// ---- leave the app

	void back() {
		// Both key down and key up are sent, as a real back press delivers them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(10);
	}

	@Test
	public void twoBackPressesLeave() throws Exception {
		start();
		// Creates the player so exit can be seen to clear it.
		TelmeTixApplication.getPlayerInstance();
		TelmeTixApplication.isTimerStopPlaying = true;
		// Set so exit can be seen to reset the timer value and service flag.
		prefs("parameter").edit().putInt("seekbarTime", 42).putBoolean("isService", true).commit();
		back();
		assertEquals("再按一次返回键退出对眼猫", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A real sleep, not looper idling, lets over two seconds pass, so the next press again
		// counts as a first press.
		Thread.sleep(2100);
		// Cleared so the next assertion reads the toast from the second press.
		ShadowToast.reset();
		back();
		assertEquals("再按一次返回键退出对眼猫", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(42, prefs("parameter").getInt("seekbarTime", -1));

		// A third press right after the second finishes the screen, resets the timer preferences,
		// drops the player and stops both services.
		back();
		assertTrue(activity.isFinishing());
		assertEquals(0, prefs("parameter").getInt("seekbarTime", -1));
		assertFalse(prefs("parameter").getBoolean("isService", true));
		assertNull(TelmeTixApplication.player);
		List<String> stopped = new ArrayList<String>();
		// Drains the queue of stopped-service intents, which holds one intent per stopped service.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.contains(MyExitTimerService.class.getName()));
		assertTrue(stopped.contains(PlayMusicService.class.getName()));
	}
}
