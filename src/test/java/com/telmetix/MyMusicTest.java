/*
 * Robolectric tests that drive the my-music, download, song-list, suggestion, settings,
 * wisdom-mode and music-library screens against a ReplacementServer whose JSON state the tests
 * seed and inspect. Most tests go through open(). On first use it runs startAndLogIn() to pass the
 * welcome screen, build the home screen and log in, then clicks a side-menu row and builds the
 * activity whose start that click recorded. Started activities and services are read from
 * Robolectric's recorded intent queues, so each expect, nextService or waitForService call
 * consumes one entry, and the calls must follow the order in which the app starts things. setUp
 * resets the app's static lists and flags and seeds user 1001 with three tracks and two song
 * lists, so each test starts from the same collections.
 */
package com.telmetix;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmetix.activity.AboutAppActivity;
import com.telmetix.javabeans.LoadMessage;
import com.telmetix.service.MyExitTimerService;
import com.telmetix.service.PlayMusicService;
import com.telmetix.utils.AnimationUtils;
import com.telmetix.utils.CloseActivityUtils;
import com.telmetix.utils.CommondData;
import com.telmetix.utils.SdUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.ReplacementServer;

/**
 * My music (collected tracks, downloads, song lists), suggestion, settings, wisdom mode and the
 * music library. The my music, suggestion and settings tests start at the launcher, log in as the seeded
 * user 1001 and open each screen from the home screen's side menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyMusicTest.MountedApp.class)
public class MyMusicTest {

	/** The app, started with external storage mounted, so its image cache is <sd>/kkPic. */
	public static class MountedApp extends TelmeTixApplication {
		/**
		 * Runs the normal application start, but only after storage is reported mounted and any
		 * ImageLoader left from an earlier application is torn down.
		 */
		@Override
		public void onCreate() {
			// Set before super.onCreate() so the application's own startup already sees mounted
			// external storage.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// ImageLoader is a process-wide singleton that may still be initialized by an earlier
			// test's application; destroying it lets this application's startup initialize it
			// again.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
			super.onCreate();
		}
	}

	/**
	 * Handle to the ReplacementServer; tests read and edit its JSON state, such as users and
	 * fmFeedback, directly.
	 */
	private ReplacementServer server;
	private TelmeTixApplication app;
	private SharedPreferences sp;
	/**
	 * The home screen, built by startAndLogIn(); open() treats null here as "not logged in yet".
	 */
	private RecommendActivity home;
	private ActivityController<RecommendActivity> homeController;
	/**
	 * Kept in a field only so tearDown can destroy the wisdom-mode screen, whose counting thread
	 * keeps posting to the main looper.
	 */
	private ActivityController<WisdomModeActivity> wisdom;
	/**
	 * The one sleep-timer service controller shared by runTimer and stopTimer; null while no timer
	 * service is running.
	 */
	private ServiceController<MyExitTimerService> timer;

	@Before
	public void setUp() {
		// Frames every 16 ms of the test clock, so endless animations (the home screen's) don't spin idle().
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		server = ReplacementServer.start();
		server.reset();
		app = TelmeTixApplication.getApplication();
		sp = app.getSharedPreferences("normal", Context.MODE_PRIVATE);
		resetAppLists();
		// The static player and the CommondData counters outlive a test, so they are cleared to
		// make play state start fresh.
		TelmeTixApplication.player = null;
		CommondData.singleMusic = 0;
		CommondData.musicMenu = 0;
		CommondData.singleMenu = 0;
		CloseActivityUtils.activityList.clear();
		OnekeyShare.lastShown = null;
		// Seeds user 1001 with three collected tracks, and the track tests rely on this order: row
		// 0 is LC1003, row 1 is LC1001 (whose audio URL tapping row 1 yields) and row 2 is LC1002.
		collect("LC1003", "LC1001", "LC1002");
		JsonArray lists = user().getAsJsonArray("collectLists");
		// Two collected song lists, 405 and 401; deleting row 0 of the song-list screen leaves
		// [401], so row 0 is 405.
		lists.add(405);
		lists.add(401);
	}

	@After
	public void tearDown() {
		// Only the wisdom test sets this field.
		if (wisdom != null) {
			wisdom.destroy();
		}
		// Several tests call ReplacementServer.stop() so that requests fail; starting it here
		// again leaves it up for the next test.
		ReplacementServer.start();
	}

	@Test
	public void collectedTracksAreListed() {
		MySingleMusicActivity msm = open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		ListView list = (ListView) msm.findViewById(R.id.listview_msm_mymusic);
		// Three rows, one for each track seeded in setUp.
		assertEquals(3, list.getCount());
		assertEquals("山谷回声", text(row(list, 0), R.id.textview_singlemusic_musicname));
		assertEquals("高原合唱团", text(row(list, 0), R.id.textview_singlemusic_Artistname));
		assertEquals("晨光序曲", text(row(list, 1), R.id.textview_singlemusic_musicname));
		msm.finish();

		// Second part: with both Wi-Fi and mobile reported disconnected, opening the screen again
		// gives the no-network toast.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingACollectedTrackPlaysIt() {
		MySingleMusicActivity msm = open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		ListView list = (ListView) msm.findViewById(R.id.listview_msm_mymusic);
		// Row 1 is LC1001, hence its audio URL and index 1 in the start intent.
		tapRow(list, 1);
		Intent play = waitForService(PlayMusicService.class);
		assertEquals(5, play.getIntExtra("state", 0));
		assertEquals("http://api.music-service.example/audio/LC1001.mp3", play.getStringExtra("playAddress"));
		assertEquals(1, play.getIntExtra("dex", 0));
		assertEquals(TelmeTixApplication.collectedMusicList, play.getSerializableExtra("singleMusic"));
		// Playing from collected tracks sets isSingle and isNowPlaying and clears the other source
		// flags; the home screen's now-playing button later reads these flags.
		assertTrue(sp.getBoolean("isSingle", false) && sp.getBoolean("isNowPlaying", false));
		assertFalse(sp.getBoolean("isRecommend", true) || sp.getBoolean("isMenu", true)
				|| sp.getBoolean("isDown", true) || sp.getBoolean("isCustom", true));
		View exchange = msm.findViewById(R.id.imageview_msm_exchange);
		// The exchange icon is the shared animator's target, repeated Integer.MAX_VALUE times,
		// which keeps it spinning practically without end.
		assertSame(exchange, AnimationUtils.myAnimator.getTarget());
		assertEquals(Integer.MAX_VALUE, AnimationUtils.myAnimator.getRepeatCount());
		click(msm, R.id.imageview_msm_exchange);
		assertEquals(TelmeTixApplication.collectedMusicList, expect(MusicPlayer.class).getSerializableExtra("MySingleMusicActivity"));

		// With the server stopped, the play request fails and the play error toast is expected.
		ReplacementServer.stop();
		tapRow(list, 0);
		waitForToast("play is error");
	}

	@Test
	public void deletingCollectedTracks() {
		MySingleMusicActivity msm = open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		ListView list = (ListView) msm.findViewById(R.id.listview_msm_mymusic);
		// In edit mode, pressing delete with nothing ticked gives the prompt toast checked below.
		click(msm, R.id.imageview_msm_edit);
		click(msm, R.id.imageview_msm_delect);
		assertEquals("请选择需要删除的单曲", ShadowToast.getTextOfLatestToast());
		// Ticks rows 0 and 2 (LC1003 and LC1002), leaving LC1001 in the list, in the app's id list
		// and on the server.
		tapRow(list, 0);
		tapRow(list, 2);
		click(msm, R.id.imageview_msm_delect);
		waitForToast("删除成功");
		assertEquals(1, list.getCount());
		assertEquals("[LC1001]", TelmeTixApplication.collectedMusicIdList.toString());
		assertEquals("LC1001", TelmeTixApplication.collectedMusicList.get(0).getL_code());
		// After a delete the screen leaves edit mode: the edit icon is shown again and the delete
		// icon is gone.
		assertEquals(View.VISIBLE, msm.findViewById(R.id.imageview_msm_edit).getVisibility());
		assertEquals(View.GONE, msm.findViewById(R.id.imageview_msm_delect).getVisibility());
		// The server side must match too: hasDeleteCollect is set and the user's collectTracks
		// holds only LC1001.
		waitFor(() -> TelmeTixApplication.hasDeleteCollect
				&& "[\"LC1001\"]".equals(user().get("collectTracks").toString()));
	}

	@Test
	public void downloadsAreListedPlayedAndDeleted() throws IOException {
		// Two files in <sd>/kkFMload named through LoadMessage; the download screen lists them
		// from that folder.
		download("晨光序曲", "林远");
		download("雨夜钢琴", "苏晴");
		MyDownLoadActivity mdl = open(R.id.linearlayout_slidmenu_mydownload, MyDownLoadActivity.class);
		ListView list = (ListView) mdl.findViewById(R.id.listview_mdl_download);
		assertEquals(2, list.getCount());
		// Looked up by title rather than a fixed row, so the test does not depend on the order of
		// the folder listing.
		int rain = indexOf(list, "雨夜钢琴");
		assertEquals("苏晴", text(row(list, rain), R.id.textview_download_artist));

		tapRow(list, rain);
		Intent play = waitForService(PlayMusicService.class);
		// Downloads play with state 7 and a file path, while collected tracks and song lists use
		// state 5 and a playAddress URL.
		assertEquals(7, play.getIntExtra("state", 0));
		assertEquals(rain, play.getIntExtra("dex", -1));
		assertEquals(SdUtils.getSdPath() + "/kkFMload/雨夜钢琴&苏晴%.mp3", play.getStringExtra("path"));
		assertEquals(2, ((List<?>) play.getSerializableExtra("downList")).size());
		assertTrue(sp.getBoolean("isDown", false) && !sp.getBoolean("isSingle", true));
		click(mdl, R.id.imageview_mdl_exchange);
		assertEquals("right", expect(MusicPlayer.class).getStringExtra("MyDownLoadActivity"));

		// Ticking the rain row and deleting removes both the row and its file; the other
		// download's file stays.
		click(mdl, R.id.imageview_mdl_edit);
		tapRow(list, rain);
		click(mdl, R.id.imageview_mdl_delect);
		assertEquals(1, list.getCount());
		assertEquals("晨光序曲", text(row(list, 0), R.id.textview_download_musicname));
		assertFalse(new File(SdUtils.getSdPath() + "/kkFMload/雨夜钢琴&苏晴%.mp3").exists());
		assertTrue(new File(SdUtils.getSdPath() + "/kkFMload/晨光序曲&林远%.mp3").exists());
	}

	@Test
	public void collectedSongListsArePlayedAndDeleted() {
		MyMusicMenuActivity mmm = open(R.id.linearlayout_sildmenu_mymusicmenu, MyMusicMenuActivity.class);
		ListView list = (ListView) mmm.findViewById(R.id.listview_mmm_musicmenu);
		// The rows follow collectLists as seeded, 405 first and then 401.
		assertEquals("交响经典", text(row(list, 0), R.id.textview_musicmenu_fm));
		assertEquals("早安歌单", text(row(list, 1), R.id.textview_musicmenu_fm));

		// Tapping row 1 (list 401) plays its first track, index 0, out of four, and sets
		// CommondData.musicMenu to 1.
		tapRow(list, 1);
		Intent play = waitForService(PlayMusicService.class);
		assertEquals(5, play.getIntExtra("state", 0));
		assertEquals(0, play.getIntExtra("dex", -1));
		assertEquals("http://api.music-service.example/audio/LC1001.mp3", play.getStringExtra("playAddress"));
		List<?> tracks = (List<?>) play.getSerializableExtra("MyMusicMenu");
		assertEquals(4, tracks.size());
		assertTrue(sp.getBoolean("isMenu", false) && !sp.getBoolean("isRecommend", true));
		assertEquals(1, CommondData.musicMenu);
		click(mmm, R.id.imageview_mmm_exchange);
		assertEquals(tracks, expect(MusicPlayer.class).getSerializableExtra("MyMusicMenuActivity"));

		click(mmm, R.id.imageview_mmm_edit);
		click(mmm, R.id.imageview_mmm_delect);
		assertEquals("请选择需要删除的歌单", ShadowToast.getTextOfLatestToast());
		tapRow(list, 0);
		// Deleting row 0 (405) leaves [401] and sets refreshMusicLibrary; the server's
		// collectLists then shrinks to that one id.
		click(mmm, R.id.imageview_mmm_delect);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		assertEquals("[401]", TelmeTixApplication.collectedMusicMenuIdList.toString());
		assertTrue(TelmeTixApplication.refreshMusicLibrary);
		waitFor(() -> user().getAsJsonArray("collectLists").size() == 1);
		assertEquals(401, user().getAsJsonArray("collectLists").get(0).getAsInt());
	}

	@Test
	public void suggestionIsSent() {
		MySuggestActivity ms = open(R.id.linearlayout_slidmenu_mysuggest, MySuggestActivity.class);
		// Submitting with an empty suggestion gives the prompt toast checked below.
		click(ms, R.id.relativelayout_ms_commitsuggest);
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		type(ms, R.id.edittext_ms_customsuggest, "希望多一些钢琴曲");
		type(ms, R.id.edittext_ms_contact, "listener@example.com");
		click(ms, R.id.relativelayout_ms_commitsuggest);
		waitFor(ms::isFinishing);
		assertEquals("提交成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
		// The server keeps each submission in fmFeedback; here the contact arrives as email and
		// phone arrives as an empty string.
		JsonArray stored = server.state.getAsJsonArray("fmFeedback");
		assertEquals(1, stored.size());
		JsonObject s = stored.get(0).getAsJsonObject();
		assertEquals("希望多一些钢琴曲", s.get("content").getAsString());
		assertEquals("listener@example.com", s.get("email").getAsString());
		assertEquals("", s.get("phone").getAsString());
	}

	@Test
	public void wifiSwitchIsStored() {
		MySetActivity set = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		SharedPreferences parameter = app.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		// The toggle starts checked; each click stores "no" or "yes" under isWifi in the parameter
		// preferences.
		ToggleButton wifi = (ToggleButton) set.findViewById(R.id.togglebutton_myset_iswifi);
		assertTrue(wifi.isChecked());
		wifi.performClick();
		assertEquals("no", parameter.getString("isWifi", null));
		wifi.performClick();
		assertEquals("yes", parameter.getString("isWifi", null));
	}

	@Test
	public void sleepTimerCountsDownAndPauses() {
		MySetActivity set = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		SharedPreferences parameter = app.getSharedPreferences("parameter", Context.MODE_PRIVATE);
		// Sliding to 20 is clamped to 15, the bar's top, and the timer service is started for 15 ×
		// 60 = 900 seconds.
		SeekBar bar = slide(set, 20);
		assertEquals(15, bar.getProgress());
		Intent start = nextService(MyExitTimerService.class);
		assertEquals(900, start.getIntExtra("time", 0));
		runTimer(start);
		// Two seconds on the test clock turn 900 s into 898 s, shown as 14:58.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("14:58", text(set, R.id.textview_myset_exittime));
		assertTrue(parameter.getBoolean("isService", false));
		assertEquals(15, parameter.getInt("seekbarTime", 0));

		set.finish();
		// Reopening settings starts the timer service again with the remaining seconds stored as
		// extratime, more than 890 of the 900.
		MySetActivity again = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		Intent resume = nextService(MyExitTimerService.class);
		assertEquals(parameter.getInt("extratime", 0), resume.getIntExtra("time", 0));
		assertTrue(resume.getIntExtra("time", 0) > 890);
		runTimer(resume);
		assertEquals(15, ((SeekBar) again.findViewById(R.id.seekbar_myset_seekbar)).getProgress());

		// Running past the full 900 s ends the timer: isService becomes false, seekbarTime becomes
		// 0, and PlayMusicService is started with state 2.
		ShadowLooper.idleMainLooper(900, TimeUnit.SECONDS);
		assertFalse(parameter.getBoolean("isService", true));
		assertEquals(0, parameter.getInt("seekbarTime", -1));
		assertEquals(2, nextService(PlayMusicService.class).getIntExtra("state", 0));
		// Destroys the timer service controller if the app stopped the service when the time ran
		// out.
		stopTimer();
	}

	@Test
	public void cacheSizeAndClearing() throws IOException {
		// 1572864 bytes is 1.5 × 1024 × 1024, which both the settings and the clear-cache screens
		// show as "1.5".
		File pic = new File(SdUtils.getSdPath() + "/kkPic/cover");
		pic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(new byte[1572864]);
		}
		MySetActivity set = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		assertEquals("1.5", text(set, R.id.textview_myset_savespace));
		click(set, R.id.relativelayout_myset_clearsave);
		// The clear-cache screen is built from the intent that the settings click recorded.
		ClearCacheActivity cc = build(ClearCacheActivity.class, expect(ClearCacheActivity.class));
		assertEquals("1.5", text(cc, R.id.textview_cc_savespacepic));
		// Clearing pictures deletes the file; the music and data sizes read 0.0 because this test
		// wrote nothing there.
		click(cc, R.id.relativelayout_cc_clearpic);
		assertEquals("图片缓存已清空", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0", text(cc, R.id.textview_cc_savespacepic));
		assertEquals("0.0", text(cc, R.id.textview_cc_savespacemusic));
		assertEquals("0.0", text(cc, R.id.textview_cc_savespacedata));
		assertFalse(pic.exists());
		click(cc, R.id.imageview_cc_back);
		assertTrue(cc.isFinishing());
		// Settings is built anew, so the cache size is computed again and reads 0.0.
		MySetActivity after = build(MySetActivity.class, expect(MySetActivity.class));
		assertEquals("0.0", text(after, R.id.textview_myset_savespace));
	}

	@Test
	public void recommendTheAppShowsTheShare() {
		MySetActivity set = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		// Cleared so the check below sees only the event from this click.
		MobclickAgent.lastEvent = null;
		click(set, R.id.relativelayout_myset_recommend);
		assertEquals("share", MobclickAgent.lastEvent);
		// OnekeyShare.lastShown records the share that the click showed; setUp clears it before
		// every test.
		assertNotNull(OnekeyShare.lastShown);
		assertEquals("http://music-share.example/", OnekeyShare.lastShown.url);
		assertEquals("http://music-share.example/", OnekeyShare.lastShown.titleUrl);
	}

	@Test
	public void aboutAndBackArrowsReturnToTheOpenMainScreen() {
		MySetActivity set = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		click(set, R.id.relativelayout_myset_about);
		AboutAppActivity about = build(AboutAppActivity.class, expect(AboutAppActivity.class));
		assertEquals(app.getString(R.string.about_tingting), text(about, R.id.title_text));
		click(about, R.id.title_back_img);
		assertTrue(about.isFinishing());

		// Pairs of a side-menu row and that screen's back arrow. Each arrow must finish its screen
		// without starting another, and the home screen is then resumed for the next pair.
		int[][] arrows = { { R.id.linearlayout_slidmenu_set, R.id.imageview_myset_back },
				{ R.id.linearlayout_slidmenu_mysinlemusic, R.id.imageview_msm_back },
				{ R.id.linearlayout_slidmenu_mydownload, R.id.imageview_mdl_back },
				{ R.id.linearlayout_sildmenu_mymusicmenu, R.id.imageview_mmm_back },
				{ R.id.linearlayout_slidmenu_mysuggest, R.id.imageview_ms_back } };
		for (int[] a : arrows) {
			// Passing Activity.class lets open() take the real class from the started intent.
			Activity screen = open(a[0], Activity.class);
			click(screen, a[1]);
			assertTrue(screen.isFinishing());
			assertNull(shadowOf(app).getNextStartedActivity());
			backHome();
		}
	}

	// ---- Back keeps the play source, now-playing shows the collected list ----

	@Test
	public void nowPlayingAfterACollectedTrackShowsThatList() {
		// Plays a collected track and backs out to home; the home screen's exchange button must
		// then open the player with the collected list, because isSingle stays set.
		MySingleMusicActivity msm = open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		tapRow((ListView) msm.findViewById(R.id.listview_msm_mymusic), 0);
		waitForService(PlayMusicService.class);
		click(msm, R.id.imageview_msm_back);
		assertNull(shadowOf(app).getNextStartedActivity());
		backHome();
		assertTrue(sp.getBoolean("isSingle", false) && !sp.getBoolean("isRecommend", true));
		click(home, R.id.imageview_recommend_exchange);
		Intent player = expect(MusicPlayer.class);
		assertEquals(TelmeTixApplication.collectedMusicList, player.getSerializableExtra("MySingleMusicActivity"));
		// The player screen built from that intent stays open.
		assertFalse(build(MusicPlayer.class, player).isFinishing());
	}

	@Test
	public void selectAllDeletesALongList() {
		// Seven more tracks on top of the three seeded give ten rows, more than fit on screen, so
		// select-all must also reach rows that were never drawn.
		collect("LC1004", "LC1005", "LC1006", "LC1007", "LC1008", "LC1009", "LC1010");
		MySingleMusicActivity msm = open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		ListView list = (ListView) msm.findViewById(R.id.listview_msm_mymusic);
		assertEquals(10, list.getCount());
		assertTrue("the list is longer than the screen", list.getLastVisiblePosition() < 9);
		click(msm, R.id.imageview_msm_edit);
		click(msm, R.id.linearlayout_msm_all);
		click(msm, R.id.imageview_msm_delect);
		assertEquals(0, list.getCount());
		assertTrue(TelmeTixApplication.collectedMusicIdList.isEmpty());
		waitFor(() -> user().getAsJsonArray("collectTracks").size() == 0);
	}

	@Test
	public void ticksSurviveARedraw() {
		collect("LC1004", "LC1005", "LC1006", "LC1007", "LC1008", "LC1009", "LC1010");
		MySingleMusicActivity msm = open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		ListView list = (ListView) msm.findViewById(R.id.listview_msm_mymusic);
		click(msm, R.id.imageview_msm_edit);
		tapRow(list, 0);
		tapRow(list, 1);
		// Scrolling to the end and back rebinds the row views; row 1's checkbox must still be
		// checked afterwards.
		scrollTo(list, 9);
		scrollTo(list, 0);
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkbox_singlemusic_checkbox)).isChecked());
		click(msm, R.id.imageview_msm_delect);
		waitForToast("删除成功");
		assertEquals(8, list.getCount());
		assertFalse(TelmeTixApplication.collectedMusicIdList.contains("LC1003")
				|| TelmeTixApplication.collectedMusicIdList.contains("LC1001"));

		// a delete the server does not take puts the songs back
		ReplacementServer.stop();
		// Row 0 of the remaining eight is ticked; with the server down, the count stays 8 after
		// the failure toast.
		click(msm, R.id.imageview_msm_edit);
		tapRow(list, 0);
		click(msm, R.id.imageview_msm_delect);
		waitForToast("删除失败");
		assertEquals(8, list.getCount());
	}

	@Test
	public void aRowPlaysAfterEditMode() throws IOException {
		MySingleMusicActivity msm = open(R.id.linearlayout_slidmenu_mysinlemusic, MySingleMusicActivity.class);
		ListView list = (ListView) msm.findViewById(R.id.listview_msm_mymusic);
		// Edit mode is opened and closed again; a tap must then play the row rather than tick it,
		// here row 2 with index 2.
		click(msm, R.id.imageview_msm_edit);
		click(msm, R.id.imageview_msm_close);
		tapRow(list, 2);
		assertEquals(2, waitForService(PlayMusicService.class).getIntExtra("dex", -1));

		download("晨光序曲", "林远");
		MyDownLoadActivity mdl = open(R.id.linearlayout_slidmenu_mydownload, MyDownLoadActivity.class);
		ListView downloads = (ListView) mdl.findViewById(R.id.listview_mdl_download);
		click(mdl, R.id.imageview_mdl_edit);
		click(mdl, R.id.imageview_mdl_close);
		tapRow(downloads, 0);
		assertEquals(7, waitForService(PlayMusicService.class).getIntExtra("state", 0));
	}

	@Test
	public void aTimerSetToZeroStaysOff() {
		MySetActivity set = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		slide(set, 20);
		runTimer(nextService(MyExitTimerService.class));
		ShadowLooper.idleMainLooper(900, TimeUnit.SECONDS);
		stopTimer();
		assertEquals(2, nextService(PlayMusicService.class).getIntExtra("state", 0));

		slide(set, 0);
		assertEquals("0:00", text(set, R.id.textview_myset_exittime));
		runStartedTimers();
		stopTimer();
		set.finish();
		MySetActivity again = open(R.id.linearlayout_slidmenu_set, MySetActivity.class);
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(app.getSharedPreferences("parameter", Context.MODE_PRIVATE).getBoolean("isService", true));
		assertEquals("0:00", text(again, R.id.textview_myset_exittime));
	}

	@Test
	public void aDownloadContinuesWithTheNextItem() throws IOException {
		download("晨光序曲", "林远");
		download("雨夜钢琴", "苏晴");
		download("山谷回声", "高原合唱团");
		MyDownLoadActivity mdl = open(R.id.linearlayout_slidmenu_mydownload, MyDownLoadActivity.class);
		ListView list = (ListView) mdl.findViewById(R.id.listview_mdl_download);
		// Every source reports a 1000 ms duration and no preparation delay, so the player can
		// reach completion.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		tapRow(list, 1);
		Intent play = waitForService(PlayMusicService.class);
		// The recorded start is handed to a service instance, whose MediaPlayer is then read from
		// TelmeTixApplication.player.
		ServiceController<PlayMusicService> service = Robolectric.buildService(PlayMusicService.class, play).create()
				.startCommand(0, 1);
		MediaPlayer player = TelmeTixApplication.player;
		// A row's item prints as its file name, so the folder plus the item gives the path the
		// service plays.
		String second = SdUtils.getSdPath() + "/kkFMload/" + list.getItemAtPosition(1);
		assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
		// Completing the track must move the service on to the file at row 2.
		shadowOf(player).invokeCompletionListener();
		String third = SdUtils.getSdPath() + "/kkFMload/" + list.getItemAtPosition(2);
		assertEquals(DataSource.toDataSource(third), shadowOf(player).getDataSource());
		service.get().onStartCommand(null, 0, 2); // a restart by the system brings no intent
		service.destroy();
	}

	@Test
	public void wisdomModeShowsTheDialogThenTheHomeScreen() {
		// Start of the test clock; at least 5000 ms of it must pass before the home screen starts.
		long start = SystemClock.uptimeMillis();
		// not setup(): idling until nothing is due never ends while the counting thread posts
		wisdom = Robolectric.buildActivity(WisdomModeActivity.class).create().start().resume();
		Intent next = null;
		// Ten seconds of wall-clock time before the loop gives up.
		long end = System.currentTimeMillis() + 10000;
		while (next == null) {
			if (System.currentTimeMillis() > end) {
				fail("RecommendActivity did not start");
			}
			// one task at a time: the screen's counting thread keeps posting
			shadowOf(Looper.getMainLooper()).runOneTask();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SystemClock.uptimeMillis() - start >= 5000);
		// Before moving on, the screen has shown the busy-network dialog and then finishes itself.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络繁忙，请稍后...", shadowOf(dialog).getMessage().toString());
		assertTrue(wisdom.get().isFinishing());
	}

	@Test
	public void musicLibraryShowsGroupsAndPlaysAList() {
		// Built without logging in; the library loads its groups from the server.
		MusicLibrary library = Robolectric.buildActivity(MusicLibrary.class).setup().get();
		idle();
		click(library, R.id.tv_ml_life);
		ListView left = (ListView) library.findViewById(R.id.lv_fl_universal);
		ListView right = (ListView) library.findViewById(R.id.lv_fl_liferight);
		waitFor(() -> left.getCount() == 2 && right.getCount() == 2);
		assertEquals("清晨", text(row(left, 0), R.id.tv_il_content));
		assertEquals("早安歌单", text(row(right, 0), R.id.tv_ir_cname));

		// Tapping the second group on the left narrows the right list to a single song list.
		tapRow(left, 1);
		ListView right2 = (ListView) library.findViewById(R.id.lv_fl_liferight);
		assertEquals(1, right2.getCount());
		// Set to true first, so the check below shows that opening a list from the library clears
		// it.
		sp.edit().putBoolean("isRecommend", true).commit();
		tapRow(right2, 0);
		Intent player = expect(MusicPlayer.class);
		assertEquals(0, player.getIntExtra("pos", -1));
		// pos 0 and the first entry's pro_app_id of 403 identify the list that was tapped.
		assertEquals(403, ((List<com.telmetix.javabeans.LeftInfo.ChildrenEntity.SubChildEntity>) player
				.getSerializableExtra("list")).get(0).getPro_app_id());
		assertFalse(sp.getBoolean("isRecommend", true));

		// With the server stopped, opening the artist tab gives the error toast.
		ReplacementServer.stop();
		click(library, R.id.layout_ml_artist);
		waitForToast("error....");
	}

	// ---- helpers ----

	/** The seeded user's collected tracks, newest first (l_codes of the catalog). */
	private void collect(String... lcodes) {
		// Appends in place to the server's collectTracks array for user 1001.
		JsonArray tracks = user().getAsJsonArray("collectTracks");
		for (String l : lcodes) {
			tracks.add(l);
		}
	}

	/**
	 * Finds user 1001 by its id string and returns the server's own object, so tests that edit it
	 * change the server's state.
	 */
	private JsonObject user() {
		for (JsonElement e : server.state.getAsJsonArray("users")) {
			if ("1001".equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no user 1001");
	}

	/** From the launcher: the splash, the home screen, and a login as the seeded user 1001 through its side menu. */
	private void startAndLogIn() {
		// Stored before WelcomeActivity is built, so it is already in place when that screen
		// starts.
		app.getSharedPreferences("parameter", Context.MODE_PRIVATE).edit().putBoolean("isOpenFirst", false).commit();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = null;
		// Fifteen seconds of wall-clock time. Each round advances the test clock by 500 ms and
		// calls sleep(), until the welcome screen has started the next activity.
		long end = System.currentTimeMillis() + 15000;
		while (next == null) {
			if (System.currentTimeMillis() > end) {
				fail("the home screen did not start");
			}
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			sleep();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.get().isFinishing());
		// The home screen is built from the exact intent the welcome screen started, and the
		// welcome screen is taken down afterwards.
		homeController = Robolectric.buildActivity(RecommendActivity.class, next).setup();
		home = homeController.get();
		welcome.pause().stop().destroy();
		idle();
		// Not logged in yet, so the my-music row opens KukeLogin, which expect() checks.
		click(home, R.id.linearlayout_slidmenu_mysinlemusic);
		ActivityController<KukeLogin> loginController = Robolectric.buildActivity(KukeLogin.class,
				expect(KukeLogin.class)).setup();
		KukeLogin login = loginController.get();
		idle();
		type(login, R.id.edittext_kl_email, "listener@example.com");
		type(login, R.id.edittext_kl_password, "secret1");
		click(login, R.id.relativelayout_kl_login);
		waitFor(login::isFinishing);
		loginController.pause().stop().destroy();
		// Home goes through pause and resume after the login screen closes.
		homeController.pause().resume();
		idle();
		// Drains intents queued during startup and login, so a test's expect and nextService calls
		// see only what that test triggers.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	/** Opens a screen from a side-menu row of the home screen (logging in first). */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int rowId, Class<T> type) {
		// Logs in once per test, on the first call to open().
		if (home == null) {
			startAndLogIn();
		}
		click(home, rowId);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		try {
			if (type == Activity.class) {
				// Class.forName on the component name gives the real screen class to the
				// back-arrow test, which passes only Activity.class.
				type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = build(type, intent);
		// Home is paused and stopped as it would be under the new screen; backHome() restarts it.
		homeController.pause().stop();
		return screen;
	}

	/** Back on the home screen after the screen on top of it finished. */
	private void backHome() {
		homeController.restart().resume();
		idle();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/**
	 * Pops the next recorded activity start and checks its class; fails if nothing was started.
	 */
	private Intent expect(Class<?> type) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private Intent nextService(Class<?> type) {
		Intent i = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * A one-element array, because the lambda cannot assign a local; it holds the last intent
	 * polled.
	 */
	private Intent waitForService(Class<?> type) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(type.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Hands a recorded start of the sleep timer to the running timer service (a new one if none runs). */
	private void runTimer(Intent start) {
		// One service instance is kept across calls, so a second start reaches the same service
		// through onStartCommand.
		if (timer == null) {
			timer = Robolectric.buildService(MyExitTimerService.class, start).create();
		}
		timer.withIntent(start).startCommand(0, 1);
	}

	/** Hands every recorded start of the sleep timer to the service. */
	private void runStartedTimers() {
		// Peeks first, so a started service of another class stays queued for nextService.
		for (Intent i; (i = shadowOf(app).peekNextStartedService()) != null
				&& MyExitTimerService.class.getName().equals(i.getComponent().getClassName());) {
			runTimer(shadowOf(app).getNextStartedService());
		}
	}

	/** Destroys the timer service if the app stopped it. */
	private void stopTimer() {
		// Drains every recorded stop; only a stop of the timer service destroys the controller and
		// clears the field for a new one.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			if (MyExitTimerService.class.getName().equals(i.getComponent().getClassName()) && timer != null) {
				timer.destroy();
				timer = null;
			}
		}
	}

	/** Drags the sleep-timer bar to a value and lets go. */
	private static SeekBar slide(Activity set, int progress) {
		SeekBar bar = (SeekBar) set.findViewById(R.id.seekbar_myset_seekbar);
		// Calls the listener's start-tracking and stop-tracking around setProgress, as a finger
		// drag would.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		idle();
		return bar;
	}

	/** Writes a downloaded file as the downloader names it: <sd>/kkFMload/title&artist%.mp3. */
	private static void download(String title, String artist) throws IOException {
		LoadMessage m = new LoadMessage();
		m.setMusicName(title);
		m.setArtistName(artist);
		// Relies on LoadMessage's string form being the file name.
		File f = new File(SdUtils.getSdPath() + "/kkFMload/" + m);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Sixteen bytes of zeros; only the file's name matters to the listing.
			out.write(new byte[16]);
		}
	}

	private static int indexOf(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((LoadMessage) list.getItemAtPosition(i)).getMusicName())) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The drawn row of a position, scrolling to it first. */
	private static View row(ListView list, int position) {
		// Rows outside the drawn range have no child view, so the list is scrolled to them first.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			scrollTo(list, position);
		}
		// ListView children are indexed from the first visible position: position 5 with first
		// visible 3 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " is not drawn", row);
		return row;
	}

	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		layout(list);
	}

	private static void layout(View v) {
		// Measures the list exactly at its current size and lays it out in place, so a
		// setSelection or a data change yields drawn rows without waiting for a real frame.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		idle();
	}

	/** A tap on a row: a clickable row takes it itself, else the list reports an item click. */
	private static void tapRow(ListView list, int position) {
		View row = row(list, position);
		// A clickable row handles the click itself and the list never sees it, so the two cases
		// take separate paths.
		if (row.isClickable()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		idle();
		// Laid out again so the row views show the tap's effect, such as a ticked box or a shorter
		// list.
		layout(list);
	}

	private static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails the test.
		assertTrue(v.performClick());
		idle();
	}

}
