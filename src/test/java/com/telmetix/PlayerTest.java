/*
 * Robolectric tests drive the app's music player from the launcher through real activities and
 * PlayMusicService, against a local replacement server whose JSON state the tests both read and
 * edit. setUp pauses frame callbacks, resets the server, shared preferences, static fields of the
 * application and service, and downloaded files, and makes every non-empty media source a ready
 * 600000 ms track. Started-service intents are only recorded, so pumpService hands them to one
 * controller-built service, and waitFor alternates that with short main-looper runs until a
 * condition holds. Assertions compare player data sources, on-screen text, toasts and preference
 * flags with values looked up in the server state.
 */
package com.telmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmetix.fragment.MusicPlayerFragment;
import com.telmetix.javabeans.LoadMessage;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.CommondData;
import com.telmetix.utils.SdUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.ReplacementServer;

/** The player's functions, from the program's start, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PlayerTest {

	/**
	 * Length in ms that every media source reports; 600000 ms is 10:00, which the total-time label
	 * check expects.
	 */
	static final int DURATION = 600000;
	private Application app;
	/**
	 * Built on the first PlayMusicService intent and then reused, so every command reaches the
	 * same instance.
	 */
	private ServiceController<PlayMusicService> service;
	/**
	 * Raised once per delivered command; waitFor's failure message reports it as the number of
	 * commands handled.
	 */
	private int startId;
	/**
	 * Controller of the most recently shown activity, used to drive its lifecycle or to reach an
	 * activity whose typed result was not kept.
	 */
	private ActivityController<? extends Activity> last;
	/**
	 * Kept by openLibraryPlayer and some tests so later steps can click on the home screen after a
	 * player closes.
	 */
	private RecommendActivity home;

	@Before
	public void setUp() {
		// frames (layout, endless animations) run only as the clock moves
		ShadowChoreographer.setPaused(true);
		// With frames paused, each 16 ms of idled looper time runs one frame, so idle(500) runs
		// about 31 frames.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Restores the server's default state so edits made by an earlier test do not carry over.
		ReplacementServer.start().reset();
		app = RuntimeEnvironment.getApplication();
		// Login and play flags live in "normal", which the tests read through sp().
		app.getSharedPreferences("normal", 0).edit().clear().commit();
		app.getSharedPreferences("parameter", 0).edit().putBoolean("isOpenFirst", false).commit();
		// These counters are static and outlive a test in the same JVM, so each is zeroed before
		// the app starts.
		CommondData.yaobai = CommondData.singleMusic = CommondData.downMusic = CommondData.musicMenu = CommondData.singleMenu = 0;
		TelmeTixApplication.recommendList.clear();
		TelmeTixApplication.collectedMusicList.clear();
		TelmeTixApplication.collectedMusicIdList.clear();
		TelmeTixApplication.playingUrl = null;
		TelmeTixApplication.hasDeleteCollect = false;
		TelmeTixApplication.player = null;
		TelmeTixApplication.lastPlayCurrentPosition = TelmeTixApplication.lastPlayDuration = 0;
		PlayMusicService.callBack = null;
		PlayMusicService.rCallBack = null;
		PlayMusicService.recallBack = null;
		PlayMusicService.singleCallBack = null;
		PlayMusicService.menuCallBack = null;
		PlayMusicService.downCallBack = null;
		MusicPlayerFragment.recCallBack = null;
		OnekeyShare.lastShown = null;
		// Files downloaded by earlier tests are removed so "already downloaded" checks and the
		// downloads list start empty.
		delete(new File(SdUtils.getSdPath() + "/kkFMload"));
		delete(new File(SdUtils.getSdPath() + "/kkFMPic"));
		// Every non-empty source plays for DURATION ms, prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(DataSource.toDataSource("")) ? null
				: new ShadowMediaPlayer.MediaInfo(DURATION, 0));
	}

	/** Leaves no player, service callbacks or player callbacks behind for later tests. */
	@After
	public void tearDown() {
		// Static references would otherwise keep this test's player and activities reachable in
		// the next test.
		TelmeTixApplication.player = null;
		TelmeTixApplication.playingUrl = null;
		PlayMusicService.callBack = null;
		PlayMusicService.rCallBack = null;
		PlayMusicService.recallBack = null;
		PlayMusicService.singleCallBack = null;
		PlayMusicService.menuCallBack = null;
		PlayMusicService.downCallBack = null;
		MusicPlayerFragment.recCallBack = null;
	}

	// ---- helpers ----

	/** Hands every recorded PlayMusicService intent to one service built with the service controller. */
	private void pumpService() {
		Intent i;
		// getNextStartedService removes each intent as it returns it, so every intent is delivered
		// once.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// Intents for any other service are consumed and dropped.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(PlayMusicService.class.getName())) {
				if (service == null) {
					service = Robolectric.buildService(PlayMusicService.class).create();
				}
				// Flags 0 and a fresh start id per command, as the system passes them.
				service.get().onStartCommand(i, 0, ++startId);
			}
		}
	}

	/** Runs the main looper (and the service) with short sleeps until the condition holds (at most 10 s). */
	private void waitFor(Callable<Boolean> cond) throws Exception {
		// The limit is 10 s of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			pumpService();
			// Each round idles 20 ms of looper time and then sleeps 10 ms of real time, letting
			// background requests finish and post their results.
			idle(20);
			// Checked after pumping and idling so results just posted to the main looper are
			// already applied.
			if (cond.call()) {
				return;
			}
			// Fails with the player state, commands delivered and latest toast once the wall-clock
			// limit has passed.
			assertTrue("condition not met in time; player " + shadowOf(player()).getState() + " "
					+ ", service commands " + startId + ", toast "
					+ ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T show(Intent intent) throws Exception {
		// The class comes from the intent's component, so intents the app recorded can be shown as
		// they are; the unchecked cast relies on the caller's T matching.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		last = c;
		// Lets first layout and work posted during creation run before the caller looks at views.
		idle(50);
		if (type == MusicPlayer.class) {
			c.windowFocusChanged(true); // the player's toasts need window focus
			idle(50);
		}
		return c.get();
	}

	/** Shows the activity the last one started (of the given type). */
	private <T extends Activity> T showNext(Class<T> type) throws Exception {
		// Takes the next recorded activity intent and asserts it targets the expected class before
		// showing it.
		Intent next = nextActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return show(next);
	}

	private void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so this fails on a view with
		// no listener.
		assertTrue(a.findViewById(id).performClick());
	}

	private String text(Activity a, int id) {
		// The cast fails if the id names a view that is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void waitForToast(String t) throws Exception {
		// showedToast checks every toast shown so far, not just the latest, so an earlier matching
		// toast also satisfies it.
		waitFor(() -> ShadowToast.showedToast(t));
	}

	static JsonObject state() {
		// The live server state; edits here change what the app's later requests get back.
		return ReplacementServer.start().state;
	}

	static JsonObject track(String lcode) {
		// Linear scan by l_code; null on no match, so field() then throws a NullPointerException.
		for (JsonElement t : state().getAsJsonArray("tracks")) {
			if (t.getAsJsonObject().get("l_code").getAsString().equals(lcode)) {
				return t.getAsJsonObject();
			}
		}
		return null;
	}

	static String field(String lcode, String name) {
		return track(lcode).get(name).getAsString();
	}

	/** l_code of row i of the first library song list (the one the first right-hand row opens). */
	static String song(int i) {
		// Indexes at or past the size of list "401" throw.
		return state().getAsJsonObject("songLists").getAsJsonArray("401").get(i).getAsString();
	}

	static JsonArray collected(String userId) {
		// Null for an unknown user id.
		for (JsonElement u : state().getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("id").getAsString().equals(userId)) {
				return u.getAsJsonObject().getAsJsonArray("collectTracks");
			}
		}
		return null;
	}

	/** Stores what KukeLogin stores after a successful login. */
	private void logIn(String id) {
		// commit writes synchronously, so the app sees the login at once.
		sp().edit().putString("launchId", id).putBoolean("isLogin", true).commit();
	}

	/** Home → music library page → first song list of the first category → the player, playing track 0. */
	private MusicPlayer openLibraryPlayer() throws Exception {
		// Kept in the field for tests that return to the home screen afterwards.
		home = startApp();
		return openLibraryFrom(home);
	}

	private MusicPlayer openLibraryFrom(RecommendActivity home) throws Exception {
		((ViewPager) home.findViewById(R.id.viewpager_recommend)).setCurrentItem(2);
		// Lets the page change and its layout settle before the category is clicked.
		idle(500);
		click(home, R.id.tv_ml_life);
		ListView right = (ListView) home.findViewById(R.id.lv_fl_right);
		// Category rows arrive over the network, so the tap waits until at least one row is laid
		// out.
		waitFor(() -> right.getChildCount() > 0);
		right.performItemClick(right.getChildAt(0), 0, 0);
		MusicPlayer p = showNext(MusicPlayer.class);
		// Returns only once track 0's audio is playing.
		waitFor(() -> playing(song(0)));
		return p;
	}

	private boolean ball(Activity p, int row) {
		ListView rows = (ListView) p.findViewById(R.id.lv_fm_playlist);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Row views are built afresh from the adapter rather than read from the screen, so
			// rows scrolled out of view are checked too.
			View v = rows.getAdapter().getView(i, null, rows);
			// True only when exactly the given row shows the ball; with row 1, a visible ball on
			// row 0 or a hidden one on row 1 fails it.
			if ((v.findViewById(R.id.iv_ball).getVisibility() == View.VISIBLE) != (i == row)) {
				return false;
			}
		}
		return true;
	}

	private void assertShows(Activity p, String lcode) {
		// Both the header labels and the playlist panel's labels must show the track's title and
		// musician.
		assertEquals(field(lcode, "title"), text(p, R.id.textview_mp_sing));
		assertEquals(field(lcode, "title"), text(p, R.id.tv_fm_sing));
		assertEquals(field(lcode, "musician"), text(p, R.id.textview_mp_artist));
		assertEquals(field(lcode, "musician"), text(p, R.id.tv_fm_artist));
	}

	private File sd(String dir, String name) {
		return new File(SdUtils.getSdPath() + "/" + dir + "/" + name);
	}

	private static void delete(File f) {
		// listFiles is null for a plain file or a missing path, so the loop then does nothing.
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		// Children go first because File.delete fails on a non-empty directory; a missing path
		// just returns false.
		f.delete();
	}

	private void idle(long ms) {
		// Commands queued by earlier clicks are handled before the clock moves.
		pumpService();
		// idleFor advances the paused looper's clock, running due messages and frames along the
		// way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Intent nextActivity() {
		// Removes and returns the next recorded activity intent, or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** WelcomeActivity (the launcher) → RecommendActivity, with the day's recommendations loaded. */
	private RecommendActivity startApp() throws Exception {
		show(new Intent(app, WelcomeActivity.class));
		// A one-element array lets the lambda hand its result out.
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			// The extra 100 ms per round moves the welcome screen's delays forward.
			idle(100);
			next[0] = nextActivity();
			return next[0] != null;
		});
		assertEquals(RecommendActivity.class.getName(), next[0].getComponent().getClassName());
		RecommendActivity home = show(next[0]);
		// The home screen loads recommendations asynchronously; tests index into that list.
		waitFor(() -> TelmeTixApplication.recommendList.size() > 0);
		return home;
	}

	private ListView recommendRows(Activity home) {
		// Tests tap position i + 1 to play recommendation i, as the list's first position is not a
		// recommendation (position 2 plays recommendation 1).
		return ((PullToRefreshListView) home.findViewById(R.id.pulltorefreshlistview_fragment_recommend_list))
				.getRefreshableView();
	}

	private SharedPreferences sp() {
		return app.getSharedPreferences("normal", 0);
	}

	private MediaPlayer player() {
		// The one player instance the application shares.
		return TelmeTixApplication.getPlayerInstance();
	}

	/** Whether the shared player plays the audio of the track (at the address one of the play hosts gave). */
	private boolean playing(String lcode) {
		// Tries each host listed under the server's play codes; a track counts as playing when the
		// player is playing and its source is that host's audio URL.
		for (String host : state().getAsJsonObject("player").getAsJsonObject("codes").keySet()) {
			if (player().isPlaying() && DataSource.toDataSource(audioUrl(host, lcode)).equals(shadowOf(player()).getDataSource())) {
				return true;
			}
		}
		return false;
	}

	static String audioUrl(String host, String lcode) {
		return "http://" + host + "/audio/" + lcode + ".mp3";
	}

	private boolean playingFile(LoadMessage m) {
		// The file path uses m's string form as the name inside kkFMload.
		return player().isPlaying() && DataSource.toDataSource(SdUtils.getSdPath() + File.separator + "kkFMload/" + m)
				.equals(shadowOf(player()).getDataSource());
	}

	private String recommendCode(int i) {
		// Code of recommendation i in the list the app loaded.
		return TelmeTixApplication.recommendList.get(i).getL_code();
	}

	// ---- jobs ----

	// From the launcher
	@Test
	public void tappedRecommendationPlays() throws Exception {
		RecommendActivity home = startApp();
		// Position 2 is recommendation 1.
		shadowOf(recommendRows(home)).performItemClick(2);
		waitFor(() -> playing(recommendCode(1)));
		assertEquals(1, CommondData.yaobai);
		assertTrue(sp().getBoolean("isRecommend", false));
		// Each flag defaults to true here, so this passes only if all three were stored as false.
		assertFalse(sp().getBoolean("isSingle", true) || sp().getBoolean("isDown", true) || sp().getBoolean("isCustom", true));
		assertTrue(sp().getBoolean("isNowPlaying", false));
		idle(500);
		// The exchange image turns while music plays; after about 31 frames its rotation is no
		// longer zero.
		assertNotEquals(0f, home.findViewById(R.id.imageview_recommend_exchange).getRotation(), 0.01f);
		// The time label must read mm:ss and have moved past 00:00.
		waitFor(() -> text(home, R.id.textview_fragment_recommend_time).matches("\\d\\d:\\d\\d")
				&& !"00:00".equals(text(home, R.id.textview_fragment_recommend_time)));
	}

	// A row tap ends the first-tap state; the first tap sets the row to 0
	@Test
	public void ballPlaysTheNextRow() throws Exception {
		RecommendActivity home = startApp();
		CommondData.yaobai = 2; // left by a player that moved on before anything played here
		// The first ball tap plays row 0 and sets the counter to 0, whatever it held.
		click(home, R.id.imageview_fragment_recommend_yaobai);
		waitFor(() -> playing(recommendCode(0)));
		assertEquals(0, CommondData.yaobai);
		click(home, R.id.imageview_fragment_recommend_yaobai);
		waitFor(() -> playing(recommendCode(1)));
		int last = TelmeTixApplication.recommendList.size() - 1;
		// Position last + 1 is the last recommendation.
		shadowOf(recommendRows(home)).performItemClick(last + 1);
		waitFor(() -> playing(recommendCode(last)));
		// After the last row the ball wraps back to row 0.
		click(home, R.id.imageview_fragment_recommend_yaobai);
		waitFor(() -> playing(recommendCode(0)));
		assertEquals(0, CommondData.yaobai);
	}

	// The first ball tap after a row tap plays the row after the tapped one
	@Test
	public void firstBallTapFollowsTheTappedRow() throws Exception {
		RecommendActivity home = startApp();
		shadowOf(recommendRows(home)).performItemClick(2);
		waitFor(() -> playing(recommendCode(1)));
		// The tapped row was recommendation 1, so the ball plays 2 and the counter becomes 2.
		click(home, R.id.imageview_fragment_recommend_yaobai);
		waitFor(() -> playing(recommendCode(2)));
		assertEquals(2, CommondData.yaobai);
	}

	// Before the list has loaded
	@Test
	public void ballBeforeTheListLoadsAsksToWait() throws Exception {
		state().remove("recommend"); // the list request fails
		show(new Intent(app, RecommendActivity.class));
		// The home activity is taken from the controller, as show's typed result is not kept.
		RecommendActivity home = (RecommendActivity) last.get();
		waitForToast("加载失败，请重新加载");
		click(home, R.id.imageview_fragment_recommend_yaobai);
		// The toast is shown during the click, so no waiting is needed.
		assertEquals("网速有点慢，请耐心等待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void libraryListPlaysFromItsFirstTrack() throws Exception {
		MusicPlayer p = openLibraryPlayer();
		ListView rows = (ListView) p.findViewById(R.id.lv_fm_playlist);
		JsonArray list = state().getAsJsonObject("songLists").getAsJsonArray("401");
		// One playlist row per entry in the server's list.
		assertEquals(list.size(), rows.getAdapter().getCount());
		assertTrue(ball(p, 0));
		assertShows(p, song(0));
		// Each flag defaults to true, so each must have been stored as false.
		for (String flag : new String[] { "isRecommend", "isMenu", "isSingle", "isDown", "isCustom" }) {
			assertFalse(flag, sp().getBoolean(flag, true));
		}
		assertTrue(sp().getBoolean("isNowPlaying", false));
		// The whole list is handed over for playback, with the index at 0.
		assertEquals(list.size(), TelmeTixApplication.getApplication().getListPlay().size());
		assertEquals(song(1), TelmeTixApplication.getApplication().getListPlay().get(1).getL_code());
		assertEquals(0, TelmeTixApplication.getApplication().getNum());
	}

	// A song list the server doesn't know; a play address the server refuses
	@Test
	public void libraryErrors() throws Exception {
		// The first song list no longer exists on the server, so opening it fails.
		state().getAsJsonObject("songLists").remove("401");
		home = startApp();
		((ViewPager) home.findViewById(R.id.viewpager_recommend)).setCurrentItem(2);
		idle(500);
		click(home, R.id.tv_ml_life);
		ListView right = (ListView) home.findViewById(R.id.lv_fl_right);
		// Waits for two rows because the second is tapped after the first one fails.
		waitFor(() -> right.getChildCount() > 1);
		right.performItemClick(right.getChildAt(0), 0, 0);
		showNext(MusicPlayer.class);
		waitForToast("网络连接错误，请检查网络设置");

		// A different key makes the server refuse the play-address request.
		state().getAsJsonObject("player").addProperty("md5Key", "another key");
		right.performItemClick(right.getChildAt(1), 1, 1);
		MusicPlayer p = showNext(MusicPlayer.class);
		waitForToast("播放地址加载出错");
		// Without an address nothing plays, and the mode button then reports that there is no
		// song.
		assertFalse(player().isPlaying());
		click(p, R.id.iv_mp_model);
		assertEquals("暂无歌曲", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlsPauseResumeSkipSeekAndFollowTheService() throws Exception {
		MusicPlayer p = openLibraryPlayer();
		click(p, R.id.imageview_mp_pause);
		// Delivers the pause command to the service before the player state is checked.
		pumpService();
		assertFalse(player().isPlaying());
		assertFalse(sp().getBoolean("isNowPlaying", true));
		click(p, R.id.imageview_mp_disk);
		waitFor(() -> playing(song(0)));

		click(p, R.id.imageview_mp_prev);
		// On the first track, previous only shows a toast and plays nothing.
		assertEquals("没有上一首曲目", ShadowToast.getTextOfLatestToast());
		click(p, R.id.imageview_mp_next);
		waitFor(() -> playing(song(1)));
		assertShows(p, song(1));
		assertTrue(ball(p, 1));
		click(p, R.id.imageview_mp_prev);
		waitFor(() -> playing(song(0)));
		assertShows(p, song(0));
		int n = state().getAsJsonObject("songLists").getAsJsonArray("401").size();
		// Steps from track 1 to the last track one tap at a time.
		for (int i = 1; i < n; i++) {
			click(p, R.id.imageview_mp_next);
			final int k = i;
			waitFor(() -> playing(song(k)));
		}
		click(p, R.id.imageview_mp_next); // wraps
		waitFor(() -> playing(song(0)));
		assertTrue(ball(p, 0));

		SeekBar bar = (SeekBar) p.findViewById(R.id.seekbar_mp_seekbar);
		// Half the bar's range seeks to DURATION / 2 = 300000 ms, within 1000 ms; the labels then
		// read 10:00 total and 05:xx current.
		bar.setProgress(bar.getMax() / 2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(0);
		assertEquals(DURATION / 2, player().getCurrentPosition(), 1000);
		waitFor(() -> "10:00".equals(text(p, R.id.tv_total)) && text(p, R.id.tv_current).startsWith("05:"));

		// Idling the remaining 300000 ms plus 100 ms lets the track finish.
		idle(DURATION / 2 + 100); // the track ends: the service plays the next, the player follows
		waitFor(() -> playing(song(1)) && field(song(1), "title").equals(text(p, R.id.textview_mp_sing)));
		assertTrue(ball(p, 1));
		assertEquals(1, TelmeTixApplication.getApplication().getNum());
	}

	// A mode-only intent changes only the mode, and the mode holds
	@Test
	public void playModeCyclesAndHoldsAcrossPauseAndPlay() throws Exception {
		MusicPlayer p = openLibraryPlayer();
		ImageView mode = (ImageView) p.findViewById(R.id.iv_mp_model);
		click(p, R.id.imageview_mp_next);
		waitFor(() -> playing(song(1)));
		click(p, R.id.imageview_mp_next);
		waitFor(() -> playing(song(2)));
		// One tap switches from in-order to repeat-one; later taps cycle through shuffle and back
		// to in-order.
		click(p, R.id.iv_mp_model);
		assertEquals(R.drawable.one, shadowOf(mode.getDrawable()).getCreatedFromResId());
		click(p, R.id.imageview_mp_pause);
		pumpService();
		click(p, R.id.imageview_mp_disk);
		waitFor(() -> playing(song(2)));
		// With repeat-one, the finished track starts again, so its position is back under half.
		idle(DURATION + 100); // repeat one: the same track again
		waitFor(() -> playing(song(2)) && player().getCurrentPosition() < DURATION / 2);
		assertShows(p, song(2));
		click(p, R.id.iv_mp_model);
		assertEquals(R.drawable.suiji, shadowOf(mode.getDrawable()).getCreatedFromResId());
		click(p, R.id.iv_mp_model);
		assertEquals(R.drawable.btn1, shadowOf(mode.getDrawable()).getCreatedFromResId());
		idle(DURATION + 100); // in order again
		// Back in order, the track after 2 follows.
		waitFor(() -> playing(song(3)));
	}

	@Test
	public void playlistShowsHidesPlaysRowsAndThePlayerCloses() throws Exception {
		MusicPlayer p = openLibraryPlayer();
		ListView rows = (ListView) p.findViewById(R.id.lv_fm_playlist);
		// Each tap toggles the playlist; the third shows it again so a row can be tapped.
		click(p, R.id.iv_fm_up);
		assertEquals(View.VISIBLE, rows.getVisibility());
		click(p, R.id.iv_fm_up);
		assertEquals(View.GONE, rows.getVisibility());
		click(p, R.id.iv_fm_up);
		// Rows exist as children only after layout.
		idle(100);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		waitFor(() -> playing(song(2)));
		assertTrue(ball(p, 2));
		// Closing the player does not stop playback.
		click(p, R.id.imageview_mp_head);
		assertTrue(p.isFinishing());
		idle(100);
		assertTrue(playing(song(2)));

		// home was kept by openLibraryPlayer.
		click(home, R.id.imageview_recommend_exchange); // reopen, then close by a downward swipe
		MusicPlayer again = showNext(MusicPlayer.class);
		// Down at y = 100 and up at y = 400 50 ms later: a 300 px downward swipe.
		again.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		again.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(again.isFinishing());
		assertTrue(playing(song(2)));
	}

	@Test
	public void collectAndUncollectGoToTheUser() throws Exception {
		logIn("1001");
		MusicPlayer p = openLibraryPlayer();
		click(p, R.id.iv_mp_save);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, p.findViewById(R.id.iv_mp_del).getVisibility());
		// The app's local lists change at once; the server's list changes later, hence the wait
		// below.
		assertEquals(song(0), TelmeTixApplication.collectedMusicIdList.get(0));
		assertEquals(song(0), TelmeTixApplication.collectedMusicList.get(0).getL_code());
		waitFor(() -> collected("1001").size() > 0 && song(0).equals(collected("1001").get(0).getAsString()));
		ListView mine = (ListView) show(new Intent(app, MySingleMusicActivity.class)).findViewById(R.id.listview_msm_mymusic);
		waitFor(() -> mine.getChildCount() == 1);
		assertEquals(field(song(0), "musician"),
				((TextView) mine.getChildAt(0).findViewById(R.id.textview_singlemusic_Artistname)).getText().toString());
		click(p, R.id.iv_mp_del);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, p.findViewById(R.id.iv_mp_save).getVisibility());
		assertFalse(TelmeTixApplication.collectedMusicIdList.contains(song(0)));
		waitFor(() -> collected("1001").size() == 0);
	}

	// After logging in from the player, the save goes to that user
	@Test
	public void collectAfterLoggingInFromThePlayer() throws Exception {
		MusicPlayer p = openLibraryPlayer();
		click(p, R.id.iv_mp_save);
		// Without a login, save opens KukeLogin instead of collecting.
		assertEquals(KukeLogin.class.getName(), nextActivity().getComponent().getClassName());
		logIn("1002");
		// Takes the player through restart and resume, as on returning from the login screen, so
		// it picks up the stored login.
		last.pause().stop().restart().start().resume();
		idle(100);
		click(p, R.id.iv_mp_save);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> collected("1002").size() > 0 && song(0).equals(collected("1002").get(0).getAsString()));
	}

	@Test
	public void downloadSavesTheTrackAndItsCover() throws Exception {
		MusicPlayer p = openLibraryPlayer();
		// Downloads are named "title&musician", with "%.mp3" for audio and ".jpg" for the cover.
		String name = field(song(0), "title") + "&" + field(song(0), "musician");
		click(p, R.id.iv_mp_down);
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		click(p, R.id.iv_mp_down);
		// A second tap while the download runs only reports that it is in progress.
		assertEquals("歌曲正在下载", ShadowToast.getTextOfLatestToast());
		waitForToast("下载成功");
		byte[] audio;
		// Fetches the same audio from the server to compare it byte for byte with the saved file.
		try (InputStream in = new URL(audioUrl("api.player.example", song(0))).openStream()) {
			audio = in.readAllBytes();
		}
		assertArrayEquals(audio, Files.readAllBytes(sd("kkFMload", name + "%.mp3").toPath()));
		assertTrue(sd("kkFMPic", name + ".jpg").length() > 0);
		click(p, R.id.iv_mp_down);
		// A third tap after success reports that the track is already downloaded.
		assertEquals("歌曲已下载", ShadowToast.getTextOfLatestToast());
		MyDownLoadActivity downloads = show(new Intent(app, MyDownLoadActivity.class));
		ListView rows = (ListView) downloads.findViewById(R.id.listview_mdl_download);
		assertEquals(1, rows.getAdapter().getCount());
	}

	// Download and exchange on collected tracks (the exchange after a collected track; its download)
	@Test
	public void collectedTrackReopensAndDownloads() throws Exception {
		// Collections are seeded on the server before login, so startApp loads both.
		collected("1001").add("LC1003");
		collected("1001").add("LC1005");
		logIn("1001");
		RecommendActivity home = startApp();
		assertEquals(2, TelmeTixApplication.collectedMusicList.size());
		click(home, R.id.linearlayout_slidmenu_mysinlemusic);
		MySingleMusicActivity mine = showNext(MySingleMusicActivity.class);
		ListView rows = (ListView) mine.findViewById(R.id.listview_msm_mymusic);
		waitFor(() -> rows.getChildCount() == 2);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		waitFor(() -> playing("LC1005"));
		click(mine, R.id.imageview_msm_exchange);
		MusicPlayer p = showNext(MusicPlayer.class);
		assertShows(p, "LC1005");
		assertTrue(ball(p, 1));
		click(p, R.id.iv_mp_down);
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		waitForToast("下载成功");
		assertTrue(sd("kkFMload", field("LC1005", "title") + "&" + field("LC1005", "musician") + "%.mp3").length() > 0);

		click(p, R.id.imageview_mp_head);
		click(mine, R.id.imageview_msm_back); // back to the home screen, not to a second one
		assertTrue(mine.isFinishing());
		// Back returns to the existing home screen without starting another activity.
		assertNull(nextActivity());
		click(home, R.id.imageview_recommend_exchange);
		assertShows(showNext(MusicPlayer.class), "LC1005");
	}

	// Controls, collect, download, share and exchange on downloaded tracks; the index is stored and sent
	@Test
	public void downloadedTracksPlayFromTheDownloadsScreen() throws Exception {
		logIn("1001");
		// Three three-byte files stand as downloads; the media provider makes any non-empty source
		// playable, so their content does not matter.
		for (int i = 1; i <= 3; i++) {
			String c = "LC100" + i;
			File f = sd("kkFMload", field(c, "title") + "&" + field(c, "musician") + "%.mp3");
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		}
		MyDownLoadActivity downloads = show(new Intent(app, MyDownLoadActivity.class));
		// The downloads screen builds this list from the files.
		List<LoadMessage> list = TelmeTixApplication.getApplication().getDownList();
		assertEquals(3, list.size());
		ListView rows = (ListView) downloads.findViewById(R.id.listview_mdl_download);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		waitFor(() -> playingFile(list.get(0)));
		click(downloads, R.id.imageview_mdl_exchange);
		MusicPlayer p = showNext(MusicPlayer.class);
		assertEquals(list.get(0).getMusicName(), text(p, R.id.textview_mp_sing));
		click(p, R.id.imageview_mp_next);
		waitFor(() -> playingFile(list.get(1)));
		// The index moves to 1 with the track.
		assertEquals(1, TelmeTixApplication.getApplication().getNum());
		click(p, R.id.iv_mp_down);
		assertEquals("歌曲已下载", ShadowToast.getTextOfLatestToast());
		click(p, R.id.iv_mp_save);
		assertEquals("本地歌曲暂不支持收藏至网络", ShadowToast.getTextOfLatestToast());
		click(p, R.id.iv_mp_share);
		assertEquals("本地歌曲暂不支持分享功能", ShadowToast.getTextOfLatestToast());
		click(p, R.id.imageview_mp_head);

		click(downloads, R.id.imageview_mdl_exchange);
		MusicPlayer again = showNext(MusicPlayer.class);
		assertEquals(list.get(1).getMusicName(), text(again, R.id.textview_mp_sing));
		assertTrue(ball(again, 1));
		// When the track ends, the next downloaded file plays.
		idle(DURATION + 100); // the track ends: the one after it follows
		waitFor(() -> playingFile(list.get(2)));
	}

	@Test
	public void shareNamesTheTrackItsLinkAndCover() throws Exception {
		MusicPlayer p = openLibraryPlayer();
		click(p, R.id.iv_mp_share);
		// Share records the dialog it shows here.
		OnekeyShare s = OnekeyShare.lastShown;
		assertEquals("乐听分享", s.title);
		assertTrue(s.text.contains(field(song(0), "title")));
		// The link joins the track's l_code, workid and item_code from the server.
		assertEquals("http://share.player.example/app/trackInfo?l_code=" + song(0) + "&workid=" + field(song(0), "workid")
				+ "&item_code=" + field(song(0), "item_code"), s.url);
		assertEquals(field(song(0), "img"), s.imageUrl);
		click(p, R.id.imageview_mp_head);

		// a recommendation: its cover is fetched first and shared as a file, or a fixed image is shared
		OnekeyShare.lastShown = null;
		((ViewPager) home.findViewById(R.id.viewpager_recommend)).setCurrentItem(0);
		idle(500);
		shadowOf(recommendRows(home)).performItemClick(2);
		waitFor(() -> playing(recommendCode(1)));
		click(home, R.id.imageview_recommend_exchange);
		MusicPlayer r = showNext(MusicPlayer.class);
		click(r, R.id.iv_mp_share);
		waitFor(() -> OnekeyShare.lastShown != null);
		s = OnekeyShare.lastShown;
		assertTrue(s.text.contains(field(recommendCode(1), "title")));
		assertTrue(s.url.startsWith("http://share.player.example/app/trackInfo?l_code=" + recommendCode(1) + "&"));
		// Either the fetched cover was saved as a non-empty file, or the fixed image URL is used.
		assertTrue(s.imagePath != null ? new File(s.imagePath).length() > 0
				: "http://www.player.example/images/share_icon.jpg".equals(s.imageUrl));
	}

	// Recommendations (nothing played yet, then the current row) and the last library list
	@Test
	public void exchangeReopensTheRecommendationsAndTheLastLibraryList() throws Exception {
		home = startApp();
		// With nothing played yet, exchange opens the player on recommendation 0.
		click(home, R.id.imageview_recommend_exchange);
		MusicPlayer p = showNext(MusicPlayer.class);
		assertEquals(field(recommendCode(0), "title"), text(p, R.id.textview_mp_sing));
		click(p, R.id.imageview_mp_disk); // nothing played yet: plays the current row
		waitFor(() -> playing(recommendCode(0)));
		click(p, R.id.imageview_mp_next);
		waitFor(() -> playing(recommendCode(1)));
		// Next in the player also moves the recommendation counter.
		assertEquals(1, CommondData.yaobai);
		click(p, R.id.imageview_mp_head);
		click(home, R.id.imageview_recommend_exchange);
		MusicPlayer p2 = showNext(MusicPlayer.class);
		assertEquals(field(recommendCode(1), "title"), text(p2, R.id.textview_mp_sing));
		click(p2, R.id.imageview_mp_head);

		// Reuses the same home screen, so the library list replaces the recommendations as the
		// last list.
		MusicPlayer lib = openLibraryFrom(home);
		click(lib, R.id.imageview_mp_next);
		waitFor(() -> playing(song(1)));
		click(lib, R.id.imageview_mp_head);
		click(home, R.id.imageview_recommend_exchange);
		MusicPlayer p3 = showNext(MusicPlayer.class);
		assertShows(p3, song(1));
		assertTrue(ball(p3, 1));
	}

	// The last custom list
	@Test
	public void exchangeReopensTheLastCustomList() throws Exception {
		// Cleared so the custom page starts with no stored ball choices.
		app.getSharedPreferences("ballState", 0).edit().clear().commit();
		home = startApp();
		((ViewPager) home.findViewById(R.id.viewpager_recommend)).setCurrentItem(1);
		idle(500);
		waitFor(() -> text(home, R.id.textview_custommusic_fifthcontent).length() > 0);
		click(home, R.id.imageview_custommusic_fifthball);
		click(home, R.id.imageview_custommusic_start);
		// The tracks for the first tag id the app chose, as the server lists them.
		JsonArray tracks = state().getAsJsonObject("tagTracks")
				.getAsJsonArray(TelmeTixApplication.getApplication().getIdList().get(0));
		MusicPlayer p = showNext(MusicPlayer.class);
		waitFor(() -> playing(tracks.get(0).getAsString()));
		click(p, R.id.imageview_mp_next);
		waitFor(() -> playing(tracks.get(1).getAsString()));
		click(p, R.id.imageview_mp_head);
		click(home, R.id.imageview_recommend_exchange);
		MusicPlayer again = showNext(MusicPlayer.class);
		assertShows(again, tracks.get(1).getAsString());
		assertTrue(ball(again, 1));
	}

	// The download button works again after a lookup without address or a failed one
	@Test
	public void downloadWorksAgainAfterAFailedLookup() throws Exception {
		home = startApp();
		click(home, R.id.imageview_recommend_exchange); // nothing played: no address known yet
		MusicPlayer p = showNext(MusicPlayer.class);
		// A different key makes the address lookup fail.
		state().getAsJsonObject("player").addProperty("md5Key", "another key");
		click(p, R.id.iv_mp_down);
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		waitForToast("下载失败");
		// With no player config on the server, the download reports "download is error".
		state().remove("player");
		click(p, R.id.iv_mp_down);
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		waitForToast("download is error");
		// Restoring the default state lets the third download succeed.
		ReplacementServer.start().reset();
		click(p, R.id.iv_mp_down);
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		waitForToast("下载成功");
	}
}
