/*
 * Exercises the FM screens hosted by MainFragmentActivity under Robolectric. Tests click views by
 * id and check the resulting fragments, drawables, dialogs, toasts, started intents, broadcasts,
 * preferences and local databases. Each test builds the activity, idles the main looper so
 * fragment commits and posted work run, and polls with waitFor for results that come back from
 * background requests to a ReplacementServer; tests edit that server's JSON state beforehand and
 * inspect it afterwards. setUp resets that state, nulls static singletons and last-request fields
 * and puts the device on Wi-Fi, so no test sees another's leftovers. Most helpers read the
 * activity field, so start() must run before them.
 */
package com.telmetix.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.ScreenTestSupport;
import com.telmetix.TelmeTixApplication;
import com.telmetix.URLConstant;
import com.telmetix.activity.KukeLoginActivity;
import com.telmetix.activity.cat.MakePostCardActivity;
import com.telmetix.activity.cat.PlayerNewActivity;
import com.telmetix.activity.cat.PostCardEditActivity;
import com.telmetix.activity.cat.PostCardPreviewActivity;
import com.telmetix.activity.cat.UserCollectedFmActivity;
import com.telmetix.activity.cat.UserCollectedMusicActivity;
import com.telmetix.data.FMInfo;
import com.telmetix.data.MusicInfo;
import com.telmetix.db.CollectedFMListDBUtils;
import com.telmetix.db.CollectedMusicListDBUtils;
import com.telmetix.db.DownloadTaskDBUtils;
import com.telmetix.db.RecentlyFMListDBUtils;
import com.telmetix.mediaplayer.PlayerEngListener;
import com.telmetix.musiccache.MusicCacheDaoImpl;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.util.CacheUtils;
import com.telmetix.widget.CloseTimeWidget;
import com.telmetix.widget.HorizontalNewListView;
import com.telmetix.widget.MyAdGallery;
import com.telmetix.widget.PrenatalSpTime;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The FM version's screens, started from MainFragmentActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FmScreensTest {

	/**
	 * Set by start() and by the quit test; it stays null until then, so placed(), open() and the
	 * other page helpers need one of those calls first.
	 */
	private MainFragmentActivity activity;
	/**
	 * Taken from RuntimeEnvironment in setUp; its shadow queues every started activity and every
	 * sent broadcast, which nextStarted() and lastBroadcast() read.
	 */
	private TelmeTixApplication app;
	/**
	 * Its state object holds the JSON the screens are served (fms, fmTypes, updates) and the
	 * records their requests leave behind (fmCollectedTracks, fmFeedback, sessionsClosed); tests
	 * edit and read it directly.
	 */
	private ReplacementServer server;

	/**
	 * Runs before each test. The server reset comes first, so edits the previous test made to the
	 * shared JSON state (removed types, emptied track lists, extra FMs) are gone before any screen
	 * loads.
	 */
	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		// start() hands back the server even when it is already running; reset() then restores the
		// default state for this test.
		server.reset();
		// Singletons that keep the previous test's context or state.
		PrenatalSpTime.instance = null;
		// For each of the five DB and cache helper classes, every static field that is neither
		// final nor primitive is set to null. A singleton holding the last test's application
		// context or open database is then built again on next use. Final fields are skipped
		// because reflection cannot set a static final field, and primitives because set(null,
		// null) on one throws IllegalArgumentException.
		for (Class<?> c : new Class<?>[] { RecentlyFMListDBUtils.class, CollectedMusicListDBUtils.class,
				CollectedFMListDBUtils.class, DownloadTaskDBUtils.class, MusicCacheDaoImpl.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The share classes record their latest request in static fields; clearing them means a
		// share check can only pass on a request made in its own test.
		Tencent.lastShareParams = null;
		WXAPIFactory.lastReq = null;
		WeiboShareSDK.lastRequest = null;
		// Every play address the engine opens plays as a 10-minute track.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The media-info provider set before this answers every data source with a duration of
		// 600000 ms and a preparation delay of 0, so the engine's prepare completes without
		// waiting on the looper clock.
		app = (TelmeTixApplication) RuntimeEnvironment.getApplication();
		// On Wi-Fi, so that the default "Wi-Fi only" setting lets tracks play.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Some tests call ReplacementServer.stop() to make requests fail; calling start() after every
	 * test brings the server back for the next one.
	 */
	@After
	public void tearDown() {
		ReplacementServer.start();
	}

	// ---- helpers ----------------------------------------------------------------------------------------------

	private MainFragmentActivity start() {
		// setup() takes the activity through create, start, resume and visible; idle(0) then runs
		// the tasks already due, so the home fragments are committed before the test looks for
		// them.
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle(0);
		return activity;
	}

	/**
	 * Advances the main looper's clock by ms and runs every task due within that span; idle(0)
	 * runs only what is due now. Delayed posts, such as the home's 500 ms load, need the clock
	 * moved past their time.
	 */
	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Idles the main looper (10 ms of its clock a round) with short sleeps until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		// The deadline is wall-clock time, not looper time. Results come from background threads
		// that post to the main looper, so each round both sleeps 20 ms for those threads and
		// advances the looper 10 ms; a task posted 500 ms ahead therefore needs about 50 rounds.
		// The condition is checked after idling, so a result posted during the sleep is seen in
		// the same round.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle(10);
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The failure message flattens the latest dialog's views, so a timeout caused by
				// an error dialog shows that dialog's text; with no dialog it prints "null".
				fail("condition not met in time; latest dialog: " + describe(dialog() == null ? null : dialog().getWindow().getDecorView()));
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Flattens a view tree to text by recursion. A TextView, Button included as a subclass, gives
	 * its simple class name and text, e.g. "TextView[Retry]"; a ViewGroup gives its children's
	 * strings joined; null gives "null"; any other view gives an empty string.
	 */
	private static String describe(View v) {
		if (v instanceof TextView) {
			return v.getClass().getSimpleName() + "[" + ((TextView) v).getText() + "]";
		}
		StringBuilder b = new StringBuilder(v == null ? "null" : "");
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				b.append(describe(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/**
	 * The fragment the manager currently finds for fragment_place. The tests rely on this being
	 * the page shown last, so after each open() or back button it names the new top page.
	 */
	private Fragment placed() {
		return activity.getFragmentManager().findFragmentById(R.id.fragment_place);
	}

	/**
	 * performClick returns true only when a click listener ran, so the assertion fails fast on a
	 * view with no listener; a missing id throws NullPointerException instead. idle(0) lets the
	 * transaction or post made by the listener run before the caller checks.
	 */
	private static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
		idle(0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric records the resource id a drawable was created from, which lets icon states be
	 * compared with R.drawable ids.
	 */
	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Writes the four keys the screens read as a signed-in user, in the telmetixUserSP file. The
	 * server's collected tracks, FMs and cards belong to uid 2001. commit() writes synchronously,
	 * so the values are there before the screens start.
	 */
	private void login() {
		app.getSharedPreferences("telmetixUserSP", Context.MODE_PRIVATE).edit().putString("ssoid", "sso-2001-a7")
				.putString("uid", "2001").putString("unickname", "古典听众").putString("uphoto", "head/2001.png").commit();
	}

	/**
	 * Clicks a button on the page now in fragment_place, then returns the page placed after the
	 * click and idle.
	 */
	private Fragment open(int titleButton) {
		click(placed().getView(), titleButton);
		return placed();
	}

	/**
	 * Pops the next queued start, so each call sees a newer intent and repeated calls drain the
	 * queue. Explicit intents give their class name, implicit ones their action (the
	 * network-settings intent has no component), and an empty queue gives null.
	 */
	private String nextStarted() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	/**
	 * The latest dialog Robolectric saw shown. It may already be dismissed, and it stays the same
	 * object until another dialog shows.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/**
	 * Scans every broadcast the app has sent, in order, and keeps the last match, so after a pause
	 * and a resume the resume's intent is returned; null when the action was never sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	/**
	 * Returns the live element of the server's fms array, so changes to it, such as replacing
	 * tracks, alter what the server serves; null if no FM has that id.
	 */
	private JsonObject fm(String id) {
		for (JsonElement e : server.state.getAsJsonArray("fms")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Names of the server's FMs with that classid, in array order, which is the order the screens
	 * are expected to show.
	 */
	private List<String> fmNames(String classId) {
		List<String> names = new ArrayList<String>();
		for (JsonElement e : server.state.getAsJsonArray("fms")) {
			if (classId.equals(e.getAsJsonObject().get("classid").getAsString())) {
				names.add(e.getAsJsonObject().get("cname").getAsString());
			}
		}
		return names;
	}

	/**
	 * Reads names from the adapter, not the child views, so items not laid out count too; every
	 * item is cast to FMInfo.
	 */
	private static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FMInfo) list.getAdapter().getItem(i)).getcName());
		}
		return names;
	}

	/**
	 * A horizontal row counts as ready once its adapter is set and it has one child view per item,
	 * so a test can reach any cell by index.
	 */
	private HorizontalNewListView row(int id) throws Exception {
		final HorizontalNewListView lv = (HorizontalNewListView) activity.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount());
		return lv;
	}

	/**
	 * Converts an adapter position to a child index by subtracting the first visible position,
	 * e.g. position 2 with position 1 first visible is child 1, and waits until that child exists.
	 */
	private static View child(final AdapterView<?> list, final int position) throws Exception {
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * True when the server's fmCollectedTracks holds a record with this user id, class id and
	 * lcode, all compared as strings.
	 */
	private boolean serverHasTrack(String uid, String classId, String lcode) {
		for (JsonElement e : server.state.getAsJsonArray("fmCollectedTracks")) {
			JsonObject t = e.getAsJsonObject();
			if (uid.equals(t.get("userId").getAsString()) && classId.equals(t.get("classId").getAsString())
					&& lcode.equals(t.get("lcode").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a song with just lcode and item code set, and with the lcode as its title.
	 */
	private static MusicInfo track(String lcode, String itemCode) {
		MusicInfo m = new MusicInfo();
		m.setLcode(lcode);
		m.setItemCode(itemCode);
		m.setTitle(lcode);
		return m;
	}

	// ---- jobs -------------------------------------------------------------------------------------------------

	@Test
	public void homeShowsRecommendAndFooterAndStoresFirstStart() {
		// Before anything plays, the footer shows "the song" and "the artist". The first start
		// stores isFirstIntoApp as false, while the static isFirst still reads true for this run.
		start();
		assertTrue(placed() instanceof MainFragment);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_content_classify) instanceof RecommendFragmentObsolete);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_play_footer) instanceof PlayFooterFragment);
		assertEquals("the song", text(activity.getWindow().getDecorView(), R.id.playbar_tv_song));
		assertEquals("the artist", text(activity.getWindow().getDecorView(), R.id.playbar_tv_singer));
		assertTrue(MainFragmentActivity.isFirst);
		// getBoolean defaults to true here, so the check fails unless the app actually stored
		// false.
		assertFalse(app.getSharedPreferences("telmetixFirstSP", Context.MODE_PRIVATE).getBoolean("isFirstIntoApp", true));
	}

	/**
	 * The selected tab's indicator takes the main_pic_up_tiao drawable and the other tab's a
	 * ColorDrawable. Tapping the tab already shown keeps the same fragment instance, and the other
	 * tab stays hidden.
	 */
	@Test
	public void tabsSwitchAndTheShownTabIgnoresTaps() {
		start();
		View main = placed().getView();
		FragmentManager fm = activity.getFragmentManager();
		Fragment recommend = fm.findFragmentById(R.id.main_content_classify);
		click(main, R.id.main_button_rl_classify);
		Fragment classify = fm.findFragmentById(R.id.main_content_classify);
		assertTrue(classify instanceof ClassifyFragment);
		assertTrue(recommend.isHidden());
		assertFalse(classify.isHidden());
		assertEquals(R.drawable.main_pic_up_tiao, resId(main.findViewById(R.id.main_button_iv_classify).getBackground()));
		assertTrue(main.findViewById(R.id.main_button_iv_recommend).getBackground() instanceof ColorDrawable);
		click(main, R.id.main_button_rl_classify);
		assertSame(classify, fm.findFragmentById(R.id.main_content_classify));
		assertTrue(recommend.isHidden());
		click(main, R.id.main_button_rl_recommend);
		assertFalse(recommend.isHidden());
		assertTrue(classify.isHidden());
		assertEquals(R.drawable.main_pic_up_tiao, resId(main.findViewById(R.id.main_button_iv_recommend).getBackground()));
		assertTrue(main.findViewById(R.id.main_button_iv_classify).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void recommendRowsFillAfterHalfASecond() throws Exception {
		start();
		// At 400 ms of looper time the home's row loads have not run yet, so the recently row
		// still has no adapter; row() then waits past the 500 ms mark.
		idle(400);
		assertNull(((HorizontalNewListView) activity.findViewById(R.id.recommend_listview_recently)).getAdapter());
		HorizontalNewListView recently = row(R.id.recommend_listview_recently);
		// Class ids 211, 209 and 210 feed the recently, selected and hot rows, each in the
		// server's order.
		assertEquals(fmNames("211"), names(recently));
		assertEquals(fmNames("209"), names(row(R.id.recommend_listview_selected)));
		assertEquals(fmNames("210"), names(row(R.id.recommend_listview_hot)));
		View cell = recently.getChildAt(0);
		assertEquals(fmNames("211").get(0), text(cell, R.id.recommend_item_cname));
		assertNotNull(cell.findViewById(R.id.recommend_item_img));
		assertEquals(R.drawable.recommend_btn_pic_play,
				resId(((ImageView) cell.findViewById(R.id.recommend_item_play)).getDrawable()));
		// No dialog means that none of the three row loads failed.
		assertNull(dialog());
	}

	// Mistake: a failed row shows the internet_error dialog.
	@Test
	public void recommendRowFailureShowsInternetError() throws Exception {
		// Removing class 211 from fmTypes makes the recently row's load fail. The loop walks
		// backwards, so a removal never shifts entries not yet checked.
		JsonArray types = server.state.getAsJsonArray("fmTypes");
		for (int i = types.size() - 1; i >= 0; i--) {
			if ("211".equals(types.get(i).getAsJsonObject().get("id").getAsString())) {
				types.remove(i);
			}
		}
		start();
		// Waiting for the hot row first lets the other loads finish, so the dialog checked is the
		// one from the failed row.
		row(R.id.recommend_listview_hot);
		waitFor(() -> dialog() != null);
		assertEquals(app.getString(R.string.internet_error), dialogText(R.id.dialog_title));
	}

	// The home is hidden under the details it opens
	@Test
	public void categoriesMakeOneTabEachAndTheGridShowsTheFirst() throws Exception {
		start();
		click(placed().getView(), R.id.main_button_rl_classify);
		final RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.classify_rg);
		waitFor(() -> tabs.getChildCount() > 0);
		List<String> expected = new ArrayList<String>();
		for (JsonElement e : server.state.getAsJsonArray("fmTypes")) {
			// Every server category gets a tab, in the server's order, except id 189, which never
			// becomes one.
			if (!"189".equals(e.getAsJsonObject().get("id").getAsString())) {
				expected.add(e.getAsJsonObject().get("cname").getAsString());
			}
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(expected, shown);
		// The first tab starts checked, and the grid shows its FMs, class 209.
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.classify_listview_details);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(fmNames("209"), names(grid));
		((RadioButton) tabs.getChildAt(1)).performClick();
		// Tapping the second tab reloads the grid with class 210's FMs.
		waitFor(() -> names(grid).equals(fmNames("210")));

		// A cover opens the FM's details over the home, which is hidden.
		Fragment main = placed();
		// The cover image of the first grid item opens the details of that FM, whose title is the
		// FM's name.
		child(grid, 0).findViewById(R.id.recommend_item_img).performClick();
		idle(0);
		assertTrue(placed() instanceof FmDetailsFragment);
		assertEquals(fmNames("210").get(0), text(placed().getView(), R.id.item_title_message));
		assertTrue(main.isHidden());
	}

	// Rule: the stored categories show first, then the server's answer replaces them.
	@Test
	public void cachedTabsShowFirst() throws Exception {
		// The stored answer holds id 189, which gets no tab, and one other category. So exactly
		// one tab shows before the server answers; the server's list then gives five tabs, the
		// first named after its first category.
		CacheUtils.setCache(URLConstant.GETFMTYPELIST,
				"{\"classList\":[{\"id\":\"189\",\"cname\":\"推荐\"},{\"id\":\"900\",\"cname\":\"存储的分类\"}]}", app);
		start();
		click(placed().getView(), R.id.main_button_rl_classify);
		final RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.classify_rg);
		// The check runs inside a block holding the server object's monitor while 500 ms of looper
		// time pass; only the stored answer's single tab is expected there.
		synchronized (server) {
			idle(500);
			assertEquals(1, tabs.getChildCount());
			assertEquals("存储的分类", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		}
		waitFor(() -> tabs.getChildCount() == 5);
		assertEquals("古典入门", ((RadioButton) tabs.getChildAt(0)).getText().toString());
	}

	// Mistake: a failure shows the network dialog, whose go button opens the network settings.
	@Test
	public void categoryFailureOffersNetworkSettings() throws Exception {
		// Waiting for the hot row lets the home's loads succeed before the server stops, so only
		// the category request meets the stopped server.
		start();
		row(R.id.recommend_listview_hot);
		ReplacementServer.stop();
		click(placed().getView(), R.id.main_button_rl_classify);
		waitFor(() -> dialog() != null);
		assertEquals("网络不给力，请检查设置", dialogText(R.id.twodialog_desc));
		assertEquals(app.getString(R.string.go), dialogText(R.id.twodialog_confirm));
		dialog().findViewById(R.id.twodialog_confirm).performClick();
		// The go button starts the implicit wireless-settings intent, so nextStarted() returns its
		// action rather than a class name.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted());
	}

	/**
	 * The first tap plays the FM. It becomes currentFmInfo, its tracks fill musicList, an
	 * updataSong broadcast says isPlaying, the player screen starts, and the FM is stored as
	 * recently played. Later taps on the same icon pause and resume, each sending a new updataSong
	 * broadcast.
	 */
	@Test
	public void playButtonPlaysTheFmThenPausesAndResumes() throws Exception {
		start();
		final HorizontalNewListView recently = row(R.id.recommend_listview_recently);
		String fmId = ((FMInfo) recently.getAdapter().getItem(0)).getId();
		recently.getChildAt(0).findViewById(R.id.recommend_item_play).performClick();
		waitFor(() -> app.currentFmInfo != null);
		assertEquals(fmId, app.currentFmInfo.getId());
		assertEquals(fm(fmId).getAsJsonArray("tracks").size(), app.musicList.size());
		// getBooleanExtra defaults to the opposite of the expected value, so an intent lacking the
		// extra fails the check.
		assertTrue(lastBroadcast("com.telmetix.notification.ServiceReceiver.updataSong").getBooleanExtra("isPlaying", false));
		assertEquals(PlayerNewActivity.class.getName(), nextStarted());
		// The wait expects the row to hold a single child whose play icon has become
		// recommend_btn_pic_stop.
		waitFor(() -> recently.getChildCount() == 1 && resId(((ImageView) recently.getChildAt(0)
				.findViewById(R.id.recommend_item_play)).getDrawable()) == R.drawable.recommend_btn_pic_stop);
		waitFor(() -> !app.getRecentlyFMListDBUtils().getCollectedFMList().isEmpty());
		assertEquals(fmId, app.getRecentlyFMListDBUtils().getCollectedFMList().get(0).getId());
		// The pause and resume taps below are made only after the engine reports playing.
		waitFor(() -> app.getPlayerEngineInterface().isPlaying());

		recently.getChildAt(0).findViewById(R.id.recommend_item_play).performClick();
		idle(0);
		assertFalse(lastBroadcast("com.telmetix.notification.ServiceReceiver.updataSong").getBooleanExtra("isPlaying", true));
		assertFalse(app.getPlayerEngineInterface().isPlaying());
		recently.getChildAt(0).findViewById(R.id.recommend_item_play).performClick();
		idle(0);
		assertTrue(lastBroadcast("com.telmetix.notification.ServiceReceiver.updataSong").getBooleanExtra("isPlaying", false));
		assertTrue(app.getPlayerEngineInterface().isPlaying());
	}

	// Mistakes: an FM with no tracks toasts no_music; a failure shows the network dialog.
	@Test
	public void playingAnEmptyOrUnreachableFm() throws Exception {
		// fm() returns the live object, so adding an empty tracks array changes what the server
		// returns for the first recently FM. Playing it then toasts no_music, leaves currentFmInfo
		// null and starts nothing.
		start();
		HorizontalNewListView recently = row(R.id.recommend_listview_recently);
		fm(((FMInfo) recently.getAdapter().getItem(0)).getId()).add("tracks", new JsonArray());
		recently.getChildAt(0).findViewById(R.id.recommend_item_play).performClick();
		waitFor(() -> app.getString(R.string.no_music).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(app.currentFmInfo);
		assertNull(nextStarted());

		ReplacementServer.stop();
		recently.getChildAt(0).findViewById(R.id.recommend_item_play).performClick();
		waitFor(() -> dialog() != null);
		assertEquals("网络不给力，请检查设置", dialogText(R.id.twodialog_desc));
		assertNull(app.currentFmInfo);
	}

	// The page being left is hidden
	@Test
	public void fmDetailsListTracksPlaysAndTogglesCollection() throws Exception {
		// Storing L0001 of class "1" locally before start makes the first track's heart red, while
		// the second's stays plain.
		login();
		app.getCollectedMusicListDBUtils().addMusicInfo(track("L0001", "IC001"), "1");
		start();
		HorizontalNewListView selected = row(R.id.recommend_listview_selected);
		FMInfo info = (FMInfo) selected.getAdapter().getItem(0);
		// The first FM of the selected row has id 3, and its details list two tracks.
		assertEquals("3", info.getId());
		Fragment main = placed();
		selected.getChildAt(0).findViewById(R.id.recommend_item_img).performClick();
		idle(0);
		final Fragment details = placed();
		assertTrue(details instanceof FmDetailsFragment);
		assertTrue(main.isHidden());
		assertEquals(info.getcName(), text(details.getView(), R.id.item_title_message));
		final ListView list = (ListView) details.getView().findViewById(R.id.fm_details_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(R.drawable.details_icon_heart_red,
				resId(((ImageView) child(list, 0).findViewById(R.id.fm_details_item_collect)).getDrawable()));
		assertEquals(R.drawable.details_icon_heart,
				resId(((ImageView) child(list, 1).findViewById(R.id.fm_details_item_collect)).getDrawable()));

		// Hearting the second track writes it to the server under user 2001 and class 1, stores it
		// locally and turns its heart red. Un-hearting the first track removes it from both
		// places.
		child(list, 1).findViewById(R.id.fm_details_item_collect).performClick();
		waitFor(() -> serverHasTrack("2001", "1", "L0002"));
		waitFor(() -> app.getCollectedMusicListDBUtils().checkMusicCollected("L0002", "IC002"));
		waitFor(() -> resId(((ImageView) child(list, 1).findViewById(R.id.fm_details_item_collect)).getDrawable())
				== R.drawable.details_icon_heart_red);
		child(list, 0).findViewById(R.id.fm_details_item_collect).performClick();
		waitFor(() -> !serverHasTrack("2001", "1", "L0001"));
		waitFor(() -> !app.getCollectedMusicListDBUtils().checkMusicCollected("L0001", "IC001"));

		// Tapping a track's row, rather than its heart, plays the FM from that track's position,
		// here 1.
		child(list, 1).findViewById(R.id.fm_details_item_ll).performClick();
		idle(0);
		assertEquals("3", app.currentFmInfo.getId());
		assertEquals(1, app.currentPlayMusicPosition);
		assertEquals("L0002", app.musicList.get(1).getLcode());
		assertEquals(PlayerNewActivity.class.getName(), nextStarted());

		// With the user preferences cleared, the heart tap starts the login screen instead, and
		// the server keeps the earlier record.
		app.getSharedPreferences("telmetixUserSP", Context.MODE_PRIVATE).edit().clear().commit();
		child(list, 1).findViewById(R.id.fm_details_item_collect).performClick();
		idle(0);
		assertEquals(KukeLoginActivity.class.getName(), nextStarted());
		assertTrue(serverHasTrack("2001", "1", "L0002"));

		// The hearted song shows under the user centre's collected songs; un-hearted, it leaves them.
		login();
		// L0003 is a song the server already holds as collected for this user, so the list should
		// read L0002 and L0003. After un-hearting L0002 in freshly opened details, only L0003
		// remains.
		click(details.getView(), R.id.item_title_back);
		collectedSongsAre("L0002", "L0003");
		selected.getChildAt(0).findViewById(R.id.recommend_item_img).performClick();
		idle(0);
		final ListView again = (ListView) placed().getView().findViewById(R.id.fm_details_list);
		waitFor(() -> again.getAdapter().getCount() == 2);
		child(again, 1).findViewById(R.id.fm_details_item_collect).performClick();
		waitFor(() -> !serverHasTrack("2001", "1", "L0002"));
		click(placed().getView(), R.id.item_title_back);
		collectedSongsAre("L0003");
	}

	/** From the main page to the user centre's collected songs and back, once they list just these songs. */
	private void collectedSongsAre(String... lcodes) throws Exception {
		// The lcodes must be passed in sorted order, because the shown list is sorted before the
		// comparison. The page is reached through the user centre and left by its user-title
		// button and then the user centre's back button, which ends on the main page.
		open(R.id.main_title_user);
		final Fragment songs = open(R.id.user_rl_heart);
		final ListView list = (ListView) songs.getView().findViewById(R.id.collect_music_list);
		waitFor(() -> {
			List<String> shown = new ArrayList<String>();
			// The adapter may still be null while the page loads, so the loop guards against that
			// and the wait retries.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				shown.add(((MusicInfo) list.getAdapter().getItem(i)).getLcode());
			}
			java.util.Collections.sort(shown);
			return shown.equals(java.util.Arrays.asList(lcodes));
		});
		click(songs.getView(), R.id.main_title_user);
		click(placed().getView(), R.id.item_title_back);
	}

	@Test
	public void focusCarouselRotatesAndBroadcastsTheOtherFms() throws Exception {
		// Adds four copies of FM 1 with new ids and names. The copies keep FM 1's classid, so
		// fmNames("189"), taken after them, counts them.
		for (int i = 0; i < 4; i++) {
			JsonObject f = fm("1").deepCopy();
			f.addProperty("id", "10" + i);
			f.addProperty("cname", "焦点" + i);
			server.state.getAsJsonArray("fms").add(f);
		}
		final List<String> all = fmNames("189");
		start();
		// The test adds FocusFragment straight into fragment_place.
		activity.getFragmentManager().beginTransaction().add(R.id.fragment_place, new FocusFragment()).commit();
		idle(0);
		final MyAdGallery gallery = (MyAdGallery) activity.findViewById(R.id.adgallery);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ovalLayout);
		waitFor(() -> gallery.getAdapter() != null);
		// The gallery takes the first four class-189 FMs, with one dot each and the first dot
		// focused.
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertEquals(R.drawable.dot_focused_ll, resId(((ImageView) dots.getChildAt(0)).getDrawable()));
		assertEquals(0, gallery.getSelectedItemPosition());
		// After 5000 ms of looper time the gallery moves to item 1, and the focused dot moves with
		// it.
		idle(5000);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(R.drawable.dot_focused_ll, resId(((ImageView) dots.getChildAt(1)).getDrawable()));
		assertEquals(R.drawable.dot_normal_ll, resId(((ImageView) dots.getChildAt(0)).getDrawable()));
		// The otherfm broadcast carries the rest of the class in order: with six class-189 FMs it
		// would list two, starting at the fifth.
		@SuppressWarnings("unchecked")
		List<FMInfo> others = (List<FMInfo>) lastBroadcast("com.telmetix.notification.ServiceReceiver.otherfm")
				.getSerializableExtra("fmlists");
		assertEquals(all.size() - 4, others.size());
		assertEquals(all.get(4), others.get(0).getcName());
		// Clicking item 2 toasts that FM's name.
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		assertEquals(all.get(2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void footerShowsTheTrackAndControlsTheEngine() throws Exception {
		start();
		View footer = activity.getFragmentManager().findFragmentById(R.id.fragment_play_footer).getView();
		// Before anything plays, the play button leaves its icon as play and sends no updataSong
		// broadcast.
		click(footer, R.id.playbar_ibt_play);
		assertEquals(R.drawable.btn_playbar_play,
				resId(((ImageView) footer.findViewById(R.id.playbar_ibt_play)).getDrawable()));
		assertNull(lastBroadcast("com.telmetix.notification.ServiceReceiver.updataSong"));

		HorizontalNewListView recently = row(R.id.recommend_listview_recently);
		recently.getChildAt(0).findViewById(R.id.recommend_item_play).performClick();
		waitFor(() -> app.getPlayerEngineInterface().isPlaying());
		MusicInfo m = app.musicList.get(app.currentPlayMusicPosition);
		assertEquals(m.getTitle() + m.getCtitle(), text(footer, R.id.playbar_tv_song));
		assertEquals(m.getArtist(), text(footer, R.id.playbar_tv_singer));
		final ImageView pic = (ImageView) footer.findViewById(R.id.playbar_iv_pic);
		// The cover URL is the base, the item code's first character, a slash, the code and
		// ".gif"; item code "IC001" gives the base plus "I/IC001.gif".
		assertEquals(URLConstant.PLAYMUSICIMAGEBASE + m.getItemCode().substring(0, 1) + "/" + m.getItemCode() + ".gif",
				pic.getTag());
		// The image is tagged with its URL at once, while the loaded picture replaces the default
		// small cover only later.
		waitFor(() -> resId(pic.getDrawable()) != R.drawable.fmtype_default_cover_small);
		// The engine's private mListener is read by reflection and fed onProgress(75, 200)
		// directly, so the footer's time labels can be checked without playback advancing: 75 s
		// shows as 01:15 and 200 s as 03:20.
		Field f = app.getPlayerEngineInterface().getClass().getDeclaredField("mListener");
		f.setAccessible(true);
		((PlayerEngListener) f.get(app.getPlayerEngineInterface())).onProgress(75, 200);
		assertEquals("01:15", text(footer, R.id.playbar_tv_current_time));
		assertEquals("03:20", text(footer, R.id.playbar_tv_all_time));

		// The same button toggles the engine, showing the play icon while paused and the stop icon
		// while playing.
		click(footer, R.id.playbar_ibt_play);
		assertFalse(app.getPlayerEngineInterface().isPlaying());
		assertEquals(R.drawable.btn_playbar_play,
				resId(((ImageView) footer.findViewById(R.id.playbar_ibt_play)).getDrawable()));
		click(footer, R.id.playbar_ibt_play);
		assertTrue(app.getPlayerEngineInterface().isPlaying());
		assertEquals(R.drawable.btn_playbar_stop,
				resId(((ImageView) footer.findViewById(R.id.playbar_ibt_play)).getDrawable()));

		// Next changes currentPlayMusicPosition, and the wait also needs the footer title to match
		// the new song, which follows the change.
		final int before = app.currentPlayMusicPosition;
		click(footer, R.id.playbar_ibt_next);
		final View foot = footer;
		waitFor(() -> {
			MusicInfo n = app.musicList.get(app.currentPlayMusicPosition);
			return app.currentPlayMusicPosition != before && (n.getTitle() + n.getCtitle()).equals(text(foot, R.id.playbar_tv_song));
		});
		// The player start queued by the row's play tap is dropped, so the next check sees only
		// the start caused by the footer tap.
		shadowOf(app).clearNextStartedActivities();
		click(footer, R.id.playbar_rl);
		assertEquals(PlayerNewActivity.class.getName(), nextStarted());
	}

	// Logged out, and the rule: login gating
	@Test
	public void loggedOutUserCentreSendsEveryRowToLogin() {
		// Every row of the logged-out user centre, the login text included, starts the login
		// screen, and the user centre stays the placed page.
		start();
		Fragment user = open(R.id.main_title_user);
		assertTrue(user instanceof UserFragment);
		View v = user.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.user_tv_login).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.user_quit_user).getVisibility());
		for (int id : new int[] { R.id.user_tv_login, R.id.user_make_postcard, R.id.user_rl_fm, R.id.user_rl_heart,
				R.id.user_rl_postcard }) {
			click(v, id);
			assertEquals(KukeLoginActivity.class.getName(), nextStarted());
			assertSame(user, placed());
		}
	}

	// Logged in; the ticket is sent before the user is cleared.
	@Test
	public void loggedInUserCentreShowsTheUserAndLogsOut() throws Exception {
		// Both fetch flags are set beforehand, so the logout can be seen clearing them.
		login();
		app.getCollectedFMListFlag = true;
		app.getCollectMusicListFlag = true;
		start();
		Fragment main = placed();
		View v = open(R.id.main_title_user).getView();
		assertTrue(main.isHidden());
		assertEquals("古典听众", text(v, R.id.user_tv_name));
		// The avatar view is tagged with IMAGEBASE plus the stored uphoto path.
		assertEquals(URLConstant.IMAGEBASE + "head/2001.png", v.findViewById(R.id.user_iv_personal).getTag());
		assertEquals(View.GONE, v.findViewById(R.id.user_tv_login).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.user_quit_user).getVisibility());
		click(v, R.id.user_make_postcard);
		assertEquals(MakePostCardActivity.class.getName(), nextStarted());

		// Logging out clears both flags at once; the stored ssoid goes later, and the server's
		// sessionsClosed then lists exactly that ssoid, once.
		click(v, R.id.user_quit_user);
		assertFalse(app.getCollectedFMListFlag);
		assertFalse(app.getCollectMusicListFlag);
		waitFor(() -> !app.getSharedPreferences("telmetixUserSP", Context.MODE_PRIVATE).contains("ssoid"));
		assertEquals("[\"sso-2001-a7\"]", server.state.get("sessionsClosed").toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.user_tv_login).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.user_quit_user).getVisibility());
	}

	// The user centre is hidden under the page it opens
	@Test
	public void collectedFmsAreCopiedToTheDbAndPlayed() throws Exception {
		// The server lists two collected FMs for user 2001, and opening the page copies both into
		// the local collected-FM table.
		login();
		start();
		Fragment user = open(R.id.main_title_user);
		Fragment fms = open(R.id.user_rl_fm);
		assertTrue(fms instanceof UserCollectedFmFragment);
		assertTrue(user.isHidden());
		final ListView list = (ListView) fms.getView().findViewById(R.id.collect_music_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("莫扎特", "巴赫时间")), new java.util.HashSet<String>(
				java.util.Arrays.asList(text(child(list, 0), R.id.fragment_user_collect_fm_item_name),
						text(child(list, 1), R.id.fragment_user_collect_fm_item_name))));
		assertEquals(2, app.getCollectedFMListDBUtils().getCollectedFMList().size());
		assertEquals(View.GONE, fms.getView().findViewById(R.id.collect_music_empty_text).getVisibility());

		FMInfo second = (FMInfo) list.getAdapter().getItem(1);
		list.performItemClick(child(list, 1), 1, 1);
		// Playing from this list sets currentPlayingFMFrom to 3 and makes the tapped FM current.
		waitFor(() -> app.currentPlayingFMFrom == 3 && app.getPlayerEngineInterface().isPlaying());
		assertEquals(second.getId(), app.currentFmInfo.getId());
		click(fms.getView(), R.id.main_title_setting);
		assertEquals(UserCollectedFmActivity.class.getName(), nextStarted());

		// A later visit reads the DB, not the server.
		server.state.add("fmCollectedFms", new JsonArray());
		// The server's collected list was just emptied, so two items on a new instance of the page
		// can only come from the local table.
		click(fms.getView(), R.id.main_title_user);
		final Fragment again = open(R.id.user_rl_fm);
		assertNotSame(fms, again);
		final ListView list2 = (ListView) again.getView().findViewById(R.id.collect_music_list);
		waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
	}

	// With no collected FMs the empty text is shown (VISIBLE).
	@Test
	public void noCollectedFmsShowsTheEmptyText() throws Exception {
		// User 2002 has no collected FMs on the server; the empty text shows once the fetch flag
		// has been set.
		app.getSharedPreferences("telmetixUserSP", Context.MODE_PRIVATE).edit().putString("ssoid", "sso-2002-b3")
				.putString("uid", "2002").putString("unickname", "新用户").commit();
		start();
		open(R.id.main_title_user);
		final View v = open(R.id.user_rl_fm).getView();
		waitFor(() -> app.getCollectedFMListFlag);
		waitFor(() -> v.findViewById(R.id.collect_music_empty_text).getVisibility() == View.VISIBLE);
	}

	@Test
	public void collectedSongsOfTheFirstListAreStoredAndPlayed() throws Exception {
		// The list shows two songs, L0001 and L0003, while the local table ends up holding three.
		login();
		start();
		open(R.id.main_title_user);
		Fragment songs = open(R.id.user_rl_heart);
		assertTrue(songs instanceof UserCollectedMusicFragment);
		final ListView list = (ListView) songs.getView().findViewById(R.id.collect_music_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		List<String> lcodes = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			lcodes.add(((MusicInfo) list.getAdapter().getItem(i)).getLcode());
		}
		java.util.Collections.sort(lcodes);
		assertEquals(java.util.Arrays.asList("L0001", "L0003"), lcodes);
		assertEquals(3, app.getCollectedMusicListDBUtils().getCollectedMusicList().size());
		assertTrue(app.getCollectMusicListFlag);

		MusicInfo first = (MusicInfo) list.getAdapter().getItem(0);
		// Playing a collected song starts the player with flag "collectMusic", sets
		// currentPlayingFMFrom to 4 with no current FM, and places the very adapter item at the
		// current position of musicList.
		list.performItemClick(child(list, 0), 0, 0);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerNewActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("collectMusic", player.getStringExtra("flag"));
		assertEquals(4, app.currentPlayingFMFrom);
		assertNull(app.currentFmInfo);
		assertSame(first, app.musicList.get(app.currentPlayMusicPosition));
		waitFor(() -> app.getPlayerEngineInterface().isPlaying());

		// The edit button opens the song editor with typeInfoId "1".
		click(songs.getView(), R.id.main_title_setting);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(UserCollectedMusicActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("typeInfoId"));
	}

	// Edit is ignored until a list has loaded (a user with no lists).
	@Test
	public void editWithoutAListIsIgnored() throws Exception {
		// User 2002 has no lists. Once the progress dialog has closed, the edit tap starts nothing
		// and the page stays placed.
		app.getSharedPreferences("telmetixUserSP", Context.MODE_PRIVATE).edit().putString("ssoid", "sso-2002-b3")
				.putString("uid", "2002").putString("unickname", "新用户").commit();
		start();
		open(R.id.main_title_user);
		Fragment songs = open(R.id.user_rl_heart);
		idle(1000);
		waitFor(() -> dialogIsNotProgress());
		click(songs.getView(), R.id.main_title_setting);
		assertNull(nextStarted());
		assertSame(songs, placed());
	}

	/**
	 * True when the latest dialog is not a KKProgressDialog or is no longer showing; with no
	 * dialog at all, instanceof is false, so the result is true as well.
	 */
	private static boolean dialogIsNotProgress() {
		return !(dialog() instanceof com.telmetix.util.KKProgressDialog) || !dialog().isShowing();
	}

	// The covers of the card opened before are cleared
	@Test
	public void postcardsOpenThePreviewWithTheCardsData() throws Exception {
		// The grid holds three cards; item 2 is the one named "送给你".
		login();
		start();
		open(R.id.main_title_user);
		Fragment cards = open(R.id.user_rl_postcard);
		assertTrue(cards instanceof PostCardFragment);
		final AdapterView<?> grid = (AdapterView<?>) cards.getView().findViewById(R.id.fragment_post_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(View.GONE, cards.getView().findViewById(R.id.nocard_icon).getVisibility());
		assertEquals("送给你", text(child(grid, 2), R.id.postcard_item_tv));

		// Opening a card fills the application fields the preview reads: album id, clip paths
		// under IMGPATH, the card's songs, the first clip as album path, name, description and
		// playType "1".
		grid.performItemClick(child(grid, 2), 2, 2);
		waitFor(() -> "7".equals(app.MusicAblumId));
		assertEquals(java.util.Arrays.asList(URLConstant.IMGPATH + "seed/7_1.png", URLConstant.IMGPATH + "seed/7_2.png"),
				app.mClipPaths);
		assertEquals(2, app.postMusicList.size());
		assertEquals("L0003", app.postMusicList.get(0).getLcode());
		assertEquals(URLConstant.IMGPATH + "seed/7_1.png", app.MusicAblumPath);
		assertEquals("送给你", app.CardName);
		assertEquals("生日快乐", app.CardDec);
		assertEquals("1", app.playType);
		assertEquals(PostCardPreviewActivity.class.getName(), nextStarted());

		// Card 9's single clip replaces card 7's two, so clip paths never carry over from one card
		// to the next.
		grid.performItemClick(child(grid, 1), 1, 1);
		waitFor(() -> "9".equals(app.MusicAblumId));
		assertEquals(java.util.Collections.singletonList(URLConstant.IMGPATH + "seed/9_1.png"), app.mClipPaths);
		assertEquals(PostCardPreviewActivity.class.getName(), nextStarted());

		// Card 0 has no songs. It toasts, keeps album id 9 from the card before and starts
		// nothing.
		grid.performItemClick(child(grid, 0), 0, 0);
		waitFor(() -> "该音乐明信片下没有单曲".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("9", app.MusicAblumId);
		assertNull(nextStarted());

		// The edit button hands all three cards over in editMusicAlbum before opening the editor.
		click(cards.getView(), R.id.main_title_setting);
		assertEquals(PostCardEditActivity.class.getName(), nextStarted());
		assertEquals(3, app.editMusicAlbum.size());
		click(cards.getView(), R.id.fragment_post_make);
		assertEquals(MakePostCardActivity.class.getName(), nextStarted());
	}

	// No cards shows nocard_icon.
	@Test
	public void noPostcardsShowsTheNoCardIcon() throws Exception {
		// User 2002 has no cards, so the page shows nocard_icon once the load ends.
		app.getSharedPreferences("telmetixUserSP", Context.MODE_PRIVATE).edit().putString("ssoid", "sso-2002-b3")
				.putString("uid", "2002").putString("unickname", "新用户").commit();
		start();
		open(R.id.main_title_user);
		final View v = open(R.id.user_rl_postcard).getView();
		waitFor(() -> v.findViewById(R.id.nocard_icon).getVisibility() == View.VISIBLE);
	}

	@Test
	public void settingsStoreWifiOnlyAndAboutReturns() {
		start();
		Fragment main = placed();
		Fragment setting = open(R.id.main_title_setting);
		assertTrue(setting instanceof SettingFragment);
		assertTrue(main.isHidden());
		View v = setting.getView();
		assertEquals(app.getString(R.string.setting_title_message), text(v, R.id.item_title_message));
		SharedPreferences wifi = app.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
		// The first tap stores onlywifi as false and the second as true. Each getBoolean default
		// is the opposite value, so an unwritten key fails the check.
		click(v, R.id.setting_only_use_wifi_btn);
		assertFalse(wifi.getBoolean("onlywifi", true));
		click(v, R.id.setting_only_use_wifi_btn);
		assertTrue(wifi.getBoolean("onlywifi", false));

		Fragment about = open(R.id.setting_about_app_layout);
		assertTrue(about instanceof AboutFragment);
		assertTrue(setting.isHidden());
		assertEquals(app.getString(R.string.about_tingting), text(about.getView(), R.id.item_title_message));
		click(about.getView(), R.id.item_title_back);
		assertSame(setting, placed());
		assertFalse(setting.isHidden());
		// (Robolectric's shadow replaces Activity.onBackPressed with finish(), so the title's back button is used.)
		click(setting.getView(), R.id.item_title_back);
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
		assertSame(main, placed());
		assertFalse(main.isHidden());
	}

	@Test
	public void sleepTimerCountsDownAndStopsPlayback() {
		start();
		Fragment setting = open(R.id.main_title_setting);
		View v = setting.getView();
		SeekBar bar = (SeekBar) v.findViewById(R.id.close_time_seekbar);
		TextView label = (TextView) v.findViewById(R.id.setting_set_stop_time_text);
		assertEquals(View.GONE, label.getVisibility());
		// setProgress(13) followed by the release callback snaps the bar to 10. The timer length
		// is entry 1 of time_senconds, the one matching progress 10, and it becomes current_timer
		// in minutes.
		bar.setProgress(13);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(10, bar.getProgress());
		int minutes = Integer.parseInt(app.getResources().getStringArray(R.array.time_senconds)[1]);
		assertEquals(minutes, app.current_timer);
		assertEquals(View.VISIBLE, label.getVisibility());
		idle(1000);
		// After one second of looper time the label counts down from that many minutes; 15
		// minutes, for example, shows "14:59".
		assertEquals(String.format("%02d:59", minutes - 1), label.getText().toString());

		// Reopening the settings resumes the countdown.
		click(v, R.id.item_title_back);
		// Reopening builds a new page that reads the running timer: its label is visible and its
		// bar is back at 10. Two more seconds keep the minutes and show seconds in the fifties.
		setting = open(R.id.main_title_setting);
		v = setting.getView();
		bar = (SeekBar) v.findViewById(R.id.close_time_seekbar);
		label = (TextView) v.findViewById(R.id.setting_set_stop_time_text);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals(10, bar.getProgress());
		idle(2000);
		assertTrue(label.getText().toString().matches(String.format("%02d:5\\d", minutes - 1)));

		// Letting the whole time pass sends ACTION_STOP_PLAY, addressed to KKBroadcastReceiver,
		// which has a registered receiver, and resets the label, the bar and current_timer.
		idle(minutes * 60 * 1000L);
		Intent stop = lastBroadcast(KKBroadcastReceiver.ACTION_STOP_PLAY);
		assertNotNull(stop);
		assertEquals(KKBroadcastReceiver.class.getName(), stop.getComponent().getClassName());
		assertTrue(shadowOf(app).hasReceiverForIntent(stop));
		assertEquals(View.GONE, label.getVisibility());
		assertEquals(0, bar.getProgress());
		assertEquals(0, app.current_timer);

		// Choosing 0 turns the timer off.
		bar.setProgress(22);
		// 22 snaps to 20 and starts a timer; 3 snaps to 0, which turns the timer off again.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(View.VISIBLE, label.getVisibility());
		bar.setProgress(3);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(0, bar.getProgress());
		assertEquals(0, app.current_timer);
		assertEquals(View.GONE, label.getVisibility());
	}

	/**
	 * Opens the share dialog from settings and taps one of its entries; idle(0) lets the share
	 * call and any toast it causes run.
	 */
	private void share(View setting, int entry) {
		click(setting, R.id.setting_recommend_app_layout);
		dialog().findViewById(entry).performClick();
		idle(0);
	}

	@Test
	public void shareGoesToQqWechatMomentsAndWeibo() {
		start();
		View v = open(R.id.main_title_setting).getView();
		share(v, R.id.qq_share_layout);
		assertEquals("http://share.example/", Tencent.lastShareParams.getString("targetUrl"));
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		share(v, R.id.weixin_share_layout);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://share.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		android.graphics.Bitmap thumb = android.graphics.BitmapFactory.decodeByteArray(req.message.thumbData, 0,
				req.message.thumbData.length);
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
		share(v, R.id.weixin_moment_share_layout);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		share(v, R.id.sina_share_layout);
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
		assertTrue(weibo.multiMessage.textObject.text.startsWith("对眼猫FM"));
	}

	// Feedback and its checks (the settings page is hidden under the feedback page)
	@Test
	public void feedbackIsCheckedStoredAndCleared() throws Exception {
		start();
		Fragment setting = open(R.id.main_title_setting);
		Fragment feedback = open(R.id.setting_feedback_layout);
		assertTrue(feedback instanceof FeedbackFragment);
		assertTrue(setting.isHidden());
		View v = feedback.getView();
		EditText content = (EditText) v.findViewById(R.id.feedback_edittext_text);
		EditText contact = (EditText) v.findViewById(R.id.feedback_edittext_contact);

		// Empty content is refused with please_input_feedback, and the contact "abc" is refused
		// with email_wrong; in both cases no feedback reaches the server.
		click(v, R.id.feedback_submit);
		assertEquals(app.getString(R.string.please_input_feedback), dialogText(R.id.dialog_title));
		content.setText("音乐很好听 & 谢谢");
		contact.setText("abc");
		click(v, R.id.feedback_submit);
		assertEquals(app.getString(R.string.email_wrong), dialogText(R.id.dialog_title));
		assertEquals(0, server.state.getAsJsonArray("fmFeedback").size());

		// A valid address sends the feedback, and the server stores content and e-mail unchanged,
		// "&" included. The fields keep their text until the success dialog's confirm button
		// clears both.
		contact.setText("fm@example.com");
		click(v, R.id.feedback_submit);
		waitFor(() -> app.getString(R.string.upload_feedback_success).equals(dialogText(R.id.dialog_title)));
		JsonObject stored = server.state.getAsJsonArray("fmFeedback").get(0).getAsJsonObject();
		assertEquals("音乐很好听 & 谢谢", stored.get("content").getAsString());
		assertEquals("fm@example.com", stored.get("email").getAsString());
		assertEquals("音乐很好听 & 谢谢", content.getText().toString());
		dialog().findViewById(R.id.dialog_confirm_btn).performClick();
		assertEquals("", content.getText().toString());
		assertEquals("", contact.getText().toString());
	}

	@Test
	public void clearCachesEmptiesSongsRecentFmsAndStoredAnswers() throws Exception {
		// Prepares all three caches: a 3000-byte file in the external music cache with its DB row,
		// a recently played FM, and three stored answers.
		File dir = new File(Environment.getExternalStorageDirectory(), "kukemusicfm/musiccache");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "L0001.mp3"));
		out.write(new byte[3000]);
		out.close();
		MusicCacheDaoImpl.getInstance(app).addMusicCache(track("L0001", "IC001"));
		FMInfo fm = new FMInfo();
		fm.setId("3");
		fm.setcName("巴赫时间");
		app.getRecentlyFMListDBUtils().addFMInfo(fm);
		CacheUtils.setCache(URLConstant.GETFMTYPELIST, "{}", app);
		CacheUtils.setCache(URLConstant.GETFMLIST + "209", "{}", app);
		CacheUtils.setCache(URLConstant.GETCOLLECTEDTYPELIST, "[]", app);

		start();
		// the home's type and FM lists load 500 ms after it starts; their answers are stored before the clearing
		waitFor(() -> !"{}".equals(CacheUtils.getCache(URLConstant.GETFMLIST + "209", app)));
		open(R.id.main_title_setting);
		View v = open(R.id.setting_clear_layout).getView();
		// The song-cache label shows those 3000 bytes in FileUtils' size format.
		assertEquals(com.telmetix.utils.FileUtils.getFormatSize(3000), text(v, R.id.song_txt));

		// Clearing songs after the confirm deletes the cached files and their rows, and resets the
		// label to the zero size.
		click(v, R.id.clean_song);
		dialog().findViewById(R.id.twodialog_confirm).performClick();
		assertTrue(!dir.exists() || dir.listFiles().length == 0);
		assertEquals(com.telmetix.utils.FileUtils.getFormatSize(0), text(v, R.id.song_txt));
		assertTrue(MusicCacheDaoImpl.getInstance(app).queryAllMusicInfo().isEmpty());

		// Clearing play history empties the recently played FM table and toasts success.
		click(v, R.id.clean_play);
		dialog().findViewById(R.id.twodialog_confirm).performClick();
		assertTrue(app.getRecentlyFMListDBUtils().getCollectedFMList().isEmpty());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		// Resetting the toasts means the last check can only pass on a new toast from this
		// clearing.
		ShadowToast.reset();
		click(v, R.id.clean_img);
		dialog().findViewById(R.id.twodialog_confirm).performClick();
		// The stored type and FM-list answers are removed, while the collected-type answer keeps
		// its "[]".
		assertNull(CacheUtils.getCache(URLConstant.GETFMTYPELIST, app));
		assertNull(CacheUtils.getCache(URLConstant.GETFMLIST + "209", app));
		assertEquals("[]", CacheUtils.getCache(URLConstant.GETCOLLECTEDTYPELIST, app));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets the version "number" in the update document the server keeps under that key.
	 */
	private void setUpdate(String number) {
		server.state.getAsJsonObject("updates").getAsJsonObject("static.fmservice.example/android/kukefm/androidupdate.txt")
				.addProperty("number", number);
	}

	/**
	 * Has ScreenTestSupport sign the APK at apkFile() with the given signature. It also registers
	 * 100000 total, free and available blocks for the files directory and reports external storage
	 * as mounted.
	 */
	private void signedApk(String signature) {
		ScreenTestSupport.signApk(apkFile(), signature);
		org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The download target, under the app's external files directory.
	 */
	private File apkFile() {
		return new File(app.getExternalFilesDir(null), "kukemusicfm/kukefm.apk");
	}

	@Test
	public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// V1.2.0 is offered as newer. Save downloads the APK behind a progress dialog, then opens
		// the installer with a file URI and the package-archive MIME type.
		setUpdate("V1.2.0");
		signedApk("0a1b2c");
		start();
		View v = open(R.id.main_title_setting).getView();
		click(v, R.id.setting_check_update_layout);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.update_dialog_save_btn) != null);
		dialog().findViewById(R.id.update_dialog_save_btn).performClick();
		idle(0);
		assertEquals(app.getString(R.string.updating_tingting),
				shadowOf((android.app.ProgressDialog) dialog()).getMessage().toString());
		final Intent[] installer = new Intent[1];
		waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals("file://" + apkFile().getAbsolutePath(), installer[0].getData().toString());
		assertTrue(apkFile().length() > 0);
		assertTrue(app.hasNewVersionApp);

		// On failure the "latest" dialog shows (the home page's own failed requests may show theirs too).
		ReplacementServer.stop();
		// Counting the dialogs shown so far lets the wait look only at dialogs that appear after
		// this tap; one with a cancel button but no save button is the latest-version dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		click(v, R.id.setting_check_update_layout);
		waitFor(() -> ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream()
				.anyMatch(d -> d.findViewById(R.id.update_dialog_save_btn) == null
						&& d.findViewById(R.id.update_dialog_cancel_btn) != null));
		assertFalse(app.hasNewVersionApp);
	}

	// Rule: versions compare segment by segment ("V2.0" is newer than 1.0.0), an equal version means latest,
	// and another signer's APK is refused.
	@Test
	public void versionComparisonAndAnotherSignersApk() throws Exception {
		// V1.0.0 counts as no update, so only the cancel button shows and hasNewVersionApp stays
		// false.
		setUpdate("V1.0.0");
		signedApk("ffee99");
		start();
		SettingFragment setting = (SettingFragment) open(R.id.main_title_setting);
		View v = setting.getView();
		click(v, R.id.setting_check_update_layout);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.update_dialog_cancel_btn) != null);
		assertNull(dialog().findViewById(R.id.update_dialog_save_btn));
		assertFalse(app.hasNewVersionApp);

		// V2.0 offers an update, and the private lastV then reads 1.
		setUpdate("V2.0");
		click(v, R.id.setting_check_update_layout);
		waitFor(() -> dialog().findViewById(R.id.update_dialog_save_btn) != null);
		Field lastV = SettingFragment.class.getDeclaredField("lastV");
		lastV.setAccessible(true);
		assertEquals(1, lastV.getInt(setting));
		dialog().findViewById(R.id.update_dialog_save_btn).performClick();
		// Once the APK is written, twenty rounds of looper time and sleep give a late installer
		// start the chance to appear before the check that none came.
		waitFor(() -> apkFile().length() > 0);
		for (int i = 0; i < 20; i++) {
			idle(10);
			Thread.sleep(20);
		}
		assertNull(nextStarted());
	}

	@Test
	public void quitStopsTheEngineAndTheHostFinishes() throws Exception {
		org.robolectric.android.controller.ActivityController<MainFragmentActivity> controller =
				Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// The controller is kept so that the quit intent can later be delivered with newIntent.
		activity = controller.get();
		idle(0);
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A posted notification, the manager stored in app.manager and a timingplay alarm a minute
		// ahead give the quit something to cancel; the current-time label is set so its reset can
		// be seen.
		nm.notify(com.telmetix.GlobalContanst.KUKE_MUSIC_APP, new android.app.Notification());
		app.manager = nm;
		android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		alarms.set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				android.app.PendingIntent.getBroadcast(app, 0, new Intent(app, KKBroadcastReceiver.class)
						.setAction("com.telmetix.notification.ServiceReceiver.timingplay"), 0));
		View v = open(R.id.main_title_setting).getView();
		TextView current = (TextView) activity.findViewById(R.id.playbar_tv_current_time);
		current.setText("01:00");

		// In this dialog twodialog_confirm carries "取消" and only dismisses, while twodialog_cancel
		// carries "退出" and quits.
		click(v, R.id.setting_quit_app);
		assertEquals("取消", dialogText(R.id.twodialog_confirm));
		dialog().findViewById(R.id.twodialog_confirm).performClick();
		assertNull(nextStarted());
		assertFalse(activity.isFinishing());

		click(v, R.id.setting_quit_app);
		assertEquals("退出", dialogText(R.id.twodialog_cancel));
		dialog().findViewById(R.id.twodialog_cancel).performClick();
		// Quitting zeroes the time label and restarts MainFragmentActivity with
		// FLAG_ACTIVITY_CLEAR_TOP. Delivering that intent makes the activity finish, with no
		// notifications left and no alarm scheduled.
		idle(0);
		assertEquals("00:00", current.getText().toString());
		Intent quit = shadowOf(app).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), quit.getComponent().getClassName());
		assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		controller.newIntent(quit);
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(nm).size());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	// Rule: a released CloseTimeWidget snaps to the nearest ten (37 to 40, 34 to 30).
	@Test
	public void closeTimeWidgetRoundsToTheNearestTen() {
		// The widget is built on a bare Activity. The callback records the progress passed to
		// setSeekBar and ignores getTime.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CloseTimeWidget w = new CloseTimeWidget(a);
		// A one-element array lets the anonymous callback hand its result back to the test.
		final int[] got = new int[1];
		w.setCallBack(new CloseTimeWidget.CloseTimeWidgetCallback() {
			public void getTime(String time) {
			}

			public void setSeekBar(SeekBar seekBar, int progress) {
				got[0] = progress;
			}
		});
		SeekBar bar = (SeekBar) w.findViewById(R.id.close_time_seekbar);
		bar.setProgress(37);
		// Released at 37 the bar reports 40, and released at 34 it reports 30.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(40, got[0]);
		bar.setProgress(34);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(30, got[0]);
	}

	// Rule: ToastRunnable shows its word and cancels the toast after 1 s.
	@Test
	public void toastRunnableCancelsAfterOneSecond() {
		// ToastRunnable is run directly on a bare Activity. Its toast is still up after 999 ms of
		// looper time and cancelled by the next millisecond, so the cancel is due at 1000 ms after
		// run.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new ToastRunnable(a, "你好").run();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		idle(999);
		assertFalse(shadowOf(toast).isCancelled());
		idle(1);
		assertTrue(shadowOf(toast).isCancelled());
	}
}
