/*
 * Exercises the app's business layer end to end inside Robolectric. Each test starts and resets
 * the ReplacementServer, takes the TelmeTixApplication, clears static singletons by reflection,
 * and marks external storage as mounted. KukeManager calls answer through a callback. call wraps
 * one of them in a Consumer and captures its ResultInfo, and waitFor pumps the main looper until
 * the callback has run, for up to 10 s. The tests cover login, browsing with caches, collections,
 * postcards, feedback, ads, notifications, the update download, playback, downloads and the music
 * cache, followed by fault cases, parser rules and the path without a network.
 */
package com.telmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.telmetix.business.KKJsonAnalysis;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.AdvertisementInfo;
import com.telmetix.data.ClipBitmap;
import com.telmetix.data.FMInfo;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.data.NotificationInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.data.User;
import com.telmetix.download.DownloadAPKTask;
import com.telmetix.download.DownloadManager;
import com.telmetix.download.DownloadStatus;
import com.telmetix.download.DownloadTask;
import com.telmetix.download.DownloadTaskListener;
import com.telmetix.db.DownloadTaskDBUtils;
import com.telmetix.fragment.SettingFragment;
import com.telmetix.javabeans.UpdateInfo;
import com.telmetix.mediaplayer.KKTrack;
import com.telmetix.mediaplayer.PlayList;
import com.telmetix.mediaplayer.PlayerEngImp;
import com.telmetix.mediaplayer.PlayerEngListener;
import com.telmetix.mediaplayer.PlayerListHelper;
import com.telmetix.musiccache.MusicCacheDaoImpl;
import com.telmetix.musiccache.MusicCacheService;
import com.telmetix.service.KKBroadcastReceiver;
import com.telmetix.util.CacheUtils;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.StringUtil;
import com.telmetix.util.TimeFormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.ReplacementServer;

/** The FM version's core, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FmCoreTest {

	/**
	 * The Robolectric application of the current test, cast to the app's own class.
	 */
	private TelmeTixApplication app;

	@Before
	public void setUp() throws Exception {
		// The reset drops state written by earlier tests, such as collections, albums and
		// feedback.
		ReplacementServer.start().reset();
		app = (TelmeTixApplication) RuntimeEnvironment.getApplication();
		// Statics may still hold objects built on a previous test's application, so they are
		// cleared both before and after each test.
		resetSingletons();
		// External storage is reported as mounted, so code that checks the storage state finds it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		// the notification store sits under a static path that outlives this test's application
		new File(GlobalContanst.FolderPath + "notification.txt").delete();
		resetSingletons();
	}

	/** Drops the singletons that hold a database or a queue of a test's application. */
	private static void resetSingletons() throws Exception {
		// Each pair is a class name and one of its static fields. The field is set to null by
		// reflection, with a null target because it is static.
		for (String[] f : new String[][] { { "com.telmetix.download.DownloadManager", "instance" },
				{ "com.telmetix.db.DownloadTaskDBUtils", "instance" },
				{ "com.telmetix.db.DownloadTaskDBUtils", "helper" },
				{ "com.telmetix.musiccache.MusicCacheDaoImpl", "cacheDaoImpl" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The task list is static and is emptied in place, so the list object itself is kept.
		Field tasks = DownloadManager.class.getDeclaredField("downloadTasks");
		tasks.setAccessible(true);
		((List<?>) tasks.get(null)).clear();
	}

	// ---- helpers ----

	private static void waitFor(BooleanSupplier done) {
		// Polls for at most 10 s of real time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs whatever background threads have posted to the main looper, such as
			// loader callbacks. The 5 ms sleep gives those threads time to work.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs any work queued just as the condition turned true. A condition that
		// is still false then fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs a KukeManager call and waits for its callback. */
	private static ResultInfo call(Consumer<KukeLoaderManager.MyAsyncLoaderCallBack> request) {
		// One-element arrays let the callback lambda write its results, because captured locals
		// must be effectively final.
		final ResultInfo[] result = new ResultInfo[1];
		final boolean[] done = new boolean[1];
		// MyAsyncLoaderCallBack is given as a lambda, so it has a single abstract method that
		// receives the ResultInfo.
		request.accept(r -> {
			result[0] = r;
			done[0] = true;
		});
		waitFor(() -> done[0]);
		return result[0];
	}

	private User login(String email, String password) {
		ResultInfo r = call(cb -> KukeManager.login(app, new String[] { email, password }, cb));
		assertTrue(r.isSuccess());
		User user = (User) r.getObject();
		// A wrong password still answers successfully but with an empty uid, so only a real user
		// is saved.
		if (!StringUtil.isNullString(user.getUid())) {
			CommonUtils.saveUser(user, email, password);
		}
		return user;
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected NetworkInfo of the given type is installed both as the active network and as
		// that type's entry, so either lookup finds it.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(type, info);
	}

	@SuppressWarnings("unchecked")
	private List<MusicInfo> tracksOf(String fmId) {
		ResultInfo r = call(cb -> KukeManager.getMusicList(app, new String[] { fmId }, cb));
		assertTrue(r.getErrorMessage(), r.isSuccess());
		return (List<MusicInfo>) r.getObject();
	}

	private static List<String> lcodes(List<MusicInfo> list) {
		List<String> l = new ArrayList<String>();
		for (MusicInfo m : list) {
			l.add(m.getLcode());
		}
		return l;
	}

	private static void acceptStream(String url) {
		// ShadowMediaPlayer prepares only data sources registered here. This one is a 180000 ms
		// track with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	// ---- jobs ----

	@Test
	public void logInStoresTheUserAndAWrongPasswordStoresNothing() {
		User user = login("fm@example.com", "fmpass1");
		// The expected uid and session id are the ones the server keeps for this account.
		assertEquals("2001", user.getUid());
		assertEquals("sso-2001-a7", user.getSsoid());
		assertTrue(CommonUtils.checkLogin());
		assertEquals("2001", CommonUtils.getUserInfo().getUid());

		// Clearing first means checkLogin below reflects only the failed login, which saves
		// nothing.
		CommonUtils.clearUserInfo();
		User wrong = login("fm@example.com", "nope");
		assertEquals("", wrong.getUid());
		assertFalse(CommonUtils.checkLogin());
		assertFalse(StringUtil.isEmailVerify("abc"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void browseFmTypesAndFmsWithTheirCaches() {
		ResultInfo types = call(cb -> KukeManager.getFmTypeList(app, null, cb));
		List<String> ids = new ArrayList<String>();
		for (FMTypeInfo t : (List<FMTypeInfo>) types.getObject()) {
			ids.add(t.getId());
		}
		// The ids come back in the server's order.
		assertEquals(List.of("209", "210", "211", "212", "216"), ids);
		// The cache is keyed by the request URL and holds the raw answer text. That text contains
		// a quoted 189 that is not among the parsed ids.
		assertTrue(CacheUtils.getCache(URLConstant.GETFMTYPELIST, app).contains("\"189\""));

		ResultInfo fms = call(cb -> KukeManager.getFmList(app, new String[] { "212" }, cb));
		List<FMInfo> list = (List<FMInfo>) fms.getObject();
		assertEquals(2, list.size());
		assertEquals("睡前音乐", list.get(0).getcName());
		// For the FM list, the cache key is the URL followed by the type id.
		assertTrue(CacheUtils.getCache(URLConstant.GETFMLIST + "212", app).contains("睡前音乐"));

		ResultInfo unknown = call(cb -> KukeManager.getFmList(app, new String[] { "999" }, cb));
		assertFalse(unknown.isSuccess());
		// An unknown type fails with the message that is built when the answer carries both error
		// keys.
		assertTrue(unknown.getErrorMessage(), unknown.getErrorMessage().matches("error_code:.+error:.+"));
	}

	@Test
	public void tracksInOrderTheirAddressAndAnFmWithoutTracks() {
		List<MusicInfo> tracks = tracksOf("7");
		// The order comes from the server and is not sorted by code.
		assertEquals(List.of("L0007", "L0010", "L0006"), lcodes(tracks));
		ResultInfo path = call(cb -> KukeManager.getMusicPath(app,
				new String[] { tracks.get(0).getLcode(), tracks.get(0).getItemCode() }, cb));
		assertTrue(path.isSuccess());
		// The address ends in the track's lcode with an mp3 suffix.
		assertTrue((String) path.getObject(), ((String) path.getObject()).endsWith("/L0007.mp3"));
		// An FM without tracks gives an empty list, and tracksOf has already asserted that the
		// request succeeded.
		assertTrue(tracksOf("8").isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void collectFmsTwiceAndCancelTwo() {
		login("fm@example.com", "fmpass1");
		assertTrue(call(cb -> KukeManager.collectCurrentFm(app, new String[] { "5" }, cb)).isSuccess());
		List<FMInfo> list = (List<FMInfo>) call(cb -> KukeManager.getCollectedFMList(app, null, cb)).getObject();
		assertEquals("5", list.get(0).getId());
		// The newly collected FM comes first among the three.
		assertEquals(3, list.size());

		ResultInfo again = call(cb -> KukeManager.collectCurrentFm(app, new String[] { "5" }, cb));
		assertFalse(again.isSuccess());
		// Collecting the same FM twice fails, with 21 as the error message.
		assertEquals("21", again.getErrorMessage());

		// Several ids are cancelled at once in one comma-separated string.
		assertTrue(call(cb -> KukeManager.cancelCollcetCurrentFm(app, new String[] { "3,4" }, cb)).isSuccess());
		list = (List<FMInfo>) call(cb -> KukeManager.getCollectedFMList(app, null, cb)).getObject();
		assertEquals(1, list.size());
		assertEquals("5", list.get(0).getId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void collectTracksListThemByClassAndCancelTwo() {
		login("fm@example.com", "fmpass1");
		assertTrue(call(cb -> KukeManager.collectSingleMusic(app, new String[] { "2", "L0009" }, cb)).isSuccess());
		List<MusicInfo> inClass = (List<MusicInfo>) call(
				cb -> KukeManager.getCollectedMusicList(app, new String[] { "2" }, cb)).getObject();
		assertEquals(List.of("L0009"), lcodes(inClass));
		// Each track keeps the class it was collected into.
		assertEquals("2", inClass.get(0).getClassId());
		List<MusicInfo> all = (List<MusicInfo>) call(cb -> KukeManager.getCollectedMusicList(app, null, cb))
				.getObject();
		// Without a class id, all collected tracks are listed: four here.
		assertEquals(4, all.size());

		// The class id together with lcodes joined by '|' cancels two tracks in one call.
		assertTrue(call(cb -> KukeManager.cancelCollcetSingleMusic(app, new String[] { "1", "L0001|L0003" }, cb))
				.isSuccess());
		ResultInfo empty = call(cb -> KukeManager.getCollectedMusicList(app, new String[] { "1" }, cb));
		assertTrue(empty.isSuccess());
		// An emptied class is a success with a null object, not an empty list.
		assertNull(empty.getObject());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void musicListsWithTrackNumAddDuplicateAndDelete() {
		login("fm@example.com", "fmpass1");
		List<MusicTypeInfo> types = (List<MusicTypeInfo>) call(
				cb -> KukeManager.getCollectedTypeList(app, new String[] {}, cb)).getObject();
		assertEquals(2, types.size());
		assertEquals("我的最爱", types.get(0).getName());
		// Track counts come back as strings.
		assertEquals("2", types.get(0).getTrackNum());

		ResultInfo added = call(cb -> KukeManager.addCollectType(app, new String[] { "巴洛克" }, cb));
		assertTrue(added.isSuccess());
		ResultInfo duplicate = call(cb -> KukeManager.addCollectType(app, new String[] { "巴洛克" }, cb));
		assertFalse(duplicate.isSuccess());
		// The second add with the same name fails, and its message is compared verbatim.
		assertEquals("该分类名称已存在", duplicate.getErrorMessage());

		// The add answers with the new type's id, which is used here to delete it again.
		assertTrue(call(cb -> KukeManager.deleteCollectType(app, new String[] { (String) added.getObject() }, cb))
				.isSuccess());
		types = (List<MusicTypeInfo>) call(cb -> KukeManager.getCollectedTypeList(app, new String[] {}, cb))
				.getObject();
		assertEquals(2, types.size());
		// isFMTypeName rejects angle brackets.
		assertFalse(StringUtil.isFMTypeName("<>"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void postcardsUploadAddListDetailAndDelete() throws Exception {
		login("fm@example.com", "fmpass1");
		File photo = new File(app.getCacheDir(), "card.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes only a few bytes after the opening bytes of the PNG signature; the content is
			// not a whole image.
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		Map<String, File> files = new HashMap<String, File>();
		// The key is the form field name the file is sent under.
		files.put("image", photo);
		ResultInfo upload = call(cb -> KukeManager.uploadMusicAlbumImg(app, new String[] { photo.getName() }, files, cb));
		String cover = (String) upload.getObject();
		assertTrue(cover, upload.isSuccess() && cover.endsWith(".png"));

		ResultInfo made = call(cb -> KukeManager.addMusicAlbum(app,
				new String[] { "我的明信片", "送给你", cover, "L0001,L0002" }, cb));
		assertTrue(made.isSuccess());
		String id = (String) made.getObject();

		List<MusicAlbum> albums = (List<MusicAlbum>) call(cb -> KukeManager.getUserMadeMusicAlbumList(app, cb))
				.getObject();
		assertEquals(id, albums.get(0).getId());
		// The album list turns the cover into an address by prefixing BASEWAPIMGURL, while the
		// detail below keeps the relative path.
		assertEquals(URLConstant.BASEWAPIMGURL + cover, albums.get(0).getCoverImg());

		ResultInfo detail = call(cb -> KukeManager.getMusicAlbumDetail(app, new String[] { id }, cb));
		assertEquals(List.of("L0001", "L0002"), lcodes((List<MusicInfo>) detail.getObject()));
		assertEquals(cover, ((List<ClipBitmap>) detail.getmObject()).get(0).getCoverImg());

		ResultInfo blank = call(cb -> KukeManager.getMusicAlbumDetail(app, new String[] { "10" }, cb));
		// An album without tracks gives an empty track list.
		assertTrue(((List<MusicInfo>) blank.getObject()).isEmpty());

		// Two albums are deleted in one call, which leaves two.
		assertTrue(call(cb -> KukeManager.deleteMusicAlbum(app, new String[] { "7,9" }, cb)).isSuccess());
		albums = (List<MusicAlbum>) call(cb -> KukeManager.getUserMadeMusicAlbumList(app, cb)).getObject();
		assertEquals(2, albums.size());
	}

	@Test
	public void feedbackIsStoredDecoded() {
		// The text mixes an ampersand with non-ASCII characters and must be stored decoded. The
		// third value is empty.
		ResultInfo r = call(cb -> KukeManager.uploadFeedbackInfo(app, new String[] { "播放很流畅 & 好", "13800138000", "" }, cb));
		assertEquals("SUCCESS", r.getObject());
		// The server's state is read directly to see exactly what was stored.
		JsonArray stored = ReplacementServer.get().state.getAsJsonArray("fmFeedback");
		assertEquals("播放很流畅 & 好", stored.get(0).getAsJsonObject().get("content").getAsString());
		assertFalse(StringUtil.isPhoneNum("abc") || StringUtil.isEmail("abc"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void adsOfSlot71AndAnEmptySlot() {
		ResultInfo ads = call(cb -> KukeManager.getAdvertisementList(app, new String[] { "71" }, cb));
		List<AdvertisementInfo> list = (List<AdvertisementInfo>) ads.getObject();
		assertEquals(1, list.size());
		assertEquals("71", list.get(0).getSlot_id());
		ResultInfo none = call(cb -> KukeManager.getAdvertisementList(app, new String[] { "72" }, cb));
		assertTrue(none.isSuccess());
		// A slot without ads is a success with a null object.
		assertNull(none.getObject());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void notificationsSinceAStartTimeAndTheirStore() {
		// A guest with an empty uid, asking from the epoch, receives two notifications.
		ResultInfo guest = call(cb -> KukeManager.getNotifications(app, new String[] { "", "1970-1-1 00:00:00" }, cb));
		assertEquals(2, ((List<NotificationInfo>) guest.getObject()).size());
		ResultInfo mine = call(cb -> KukeManager.getNotifications(app, new String[] { "2001", "2026-02-15 00:00:00" }, cb));
		List<NotificationInfo> list = (List<NotificationInfo>) mine.getObject();
		assertEquals(2, list.size());

		// Saved to a file under FolderPath, which tearDown deletes.
		CommonUtils.saveNotification(list);
		List<NotificationInfo> saved = CommonUtils.getNotification();
		assertEquals(list.get(1).getContent(), saved.get(1).getContent());
		// The second saved notification's time becomes the start time. Nothing is newer than that,
		// so the answer carries no object.
		String since = TimeFormatUtils.getYMDHMS(Long.valueOf(saved.get(1).getCurTime()));
		ResultInfo later = call(cb -> KukeManager.getNotifications(app, new String[] { "2001", since }, cb));
		assertTrue(later.isSuccess());
		assertNull(later.getObject());
	}

	@Test
	public void updateInfoAndTheApkDownload() {
		ResultInfo r = call(cb -> KukeManager.getUpdateInfo(app, cb));
		UpdateInfo info = (UpdateInfo) r.getObject();
		assertEquals("V1.0.0", info.getNumber());
		// The update is not a forced one.
		assertFalse(info.isForceupdate());

		// Registers 1000 blocks as total, free and available for the files dir, so free-space
		// queries on it report room.
		ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
		final String[] installed = new String[1];
		// The anonymous subclass captures the path that installAPK receives instead of installing
		// anything.
		SettingFragment caller = new SettingFragment() {
			@Override
			public void installAPK(String result) {
				installed[0] = result;
			}
		};
		new DownloadAPKTask(caller, info.getUrl()).execute();
		waitFor(() -> installed[0] != null);
		// The APK is expected under the app's external files dir.
		File apk = new File(app.getExternalFilesDir(null) + "/kukemusicfm/", "kukefm.apk");
		assertEquals(apk.getAbsolutePath(), installed[0]);
		assertTrue(apk.length() > 0);
	}

	/** Plays FM 7 from track i with a listener; returns the tracks changed to. */
	private List<KKTrack> playFm7(int i, List<MusicInfo> tracks) {
		// Wi-Fi is set so that the Wi-Fi-only rule cannot block playback.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		for (MusicInfo m : tracks) {
			// Each track's stream address is built from its item code and lcode, then registered
			// so that the player can prepare it.
			acceptStream("http://api.fmservice.example/audio/" + m.getItemCode() + "/" + m.getLcode() + ".mp3");
		}
		final List<KKTrack> changed = new ArrayList<KKTrack>();
		app.setPlayerEngineListener(new PlayerEngListener() {
			public void onStop() {
			}

			public void onPause() {
			}

			public boolean onStart() {
				return true;
			}

			public void onProgress(int currentSeconds, int totalSeconds) {
			}

			public void onBuffering(int percent) {
			}

			public void onError(String error) {
			}

			// Every track change is recorded, so the last entry is the current track.
			public void onChanged(KKTrack track) {
				changed.add(track);
			}
		});
		// The app's list and position are set before playFm, which starts from index i.
		app.musicList = tracks;
		app.currentPlayMusicPosition = i;
		app.playHelper.playFm(app, null, tracks, i);
		waitFor(() -> app.getPlayerEngineInterface().isPlaying());
		return changed;
	}

	@Test
	public void playPauseNextAndTheStopPlayBroadcast() {
		List<MusicInfo> tracks = tracksOf("7");
		List<KKTrack> changed = playFm7(1, tracks);
		// Starting at index 1 plays L0010.
		assertEquals("L0010", changed.get(changed.size() - 1).getLCode());
		// Playing also starts the cache service, with the start action and the track as "bean".
		Intent cache = shadowOf(app).getNextStartedService();
		assertEquals(MusicCacheService.MUSIC_CACHE_ACTION_START, cache.getAction());
		assertEquals("L0010", ((MusicInfo) cache.getSerializableExtra("bean")).getLcode());

		app.getPlayerEngineInterface().pause();
		assertFalse(app.getPlayerEngineInterface().isPlaying());

		app.getPlayerEngineInterface().next();
		waitFor(() -> app.getPlayerEngineInterface().isPlaying());
		// next moves from index 1 to index 2, which is L0006. The second next wraps from 2 to 0,
		// which is L0007, and currentPlayMusicPosition follows it.
		assertEquals("L0006", changed.get(changed.size() - 1).getLCode());
		app.getPlayerEngineInterface().next();
		waitFor(() -> app.getPlayerEngineInterface().isPlaying() && changed.get(changed.size() - 1).getLCode().equals("L0007"));
		assertEquals(0, app.currentPlayMusicPosition);

		// With a stop time of 30, the stop broadcast ends playback and sets the stored time back
		// to "off".
		CommonUtils.saveStopPlayTime("30");
		app.sendBroadcast(new Intent(KKBroadcastReceiver.ACTION_STOP_PLAY));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getPlayerEngineInterface().isPlaying());
		assertEquals("off", CommonUtils.getStopPlayTime());
	}

	@Test
	public void wifiOnlyWithoutWifiToastsAndDoesNotPlay() {
		List<MusicInfo> tracks = tracksOf("7");
		// With only a mobile network, playFm shows the Wi-Fi-only toast and the engine does not
		// start.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		app.musicList = tracks;
		app.playHelper.playFm(app, null, tracks, 0);
		waitFor(() -> app.getString(R.string.wifionly_toast_info).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.getPlayerEngineInterface().isPlaying());
	}

	@Test
	public void downloadMovesStatusAndReAddingAFinishedTaskDoesNothing() {
		DownloadTaskDBUtils db = app.getDownloadDBUtils();
		final List<Integer> statuses = new ArrayList<Integer>();
		DownloadTask task = new DownloadTask();
		task.setlCode("L0007");
		task.setItemCode("IC007");
		task.setName("月光");
		task.setAuthor("德彪西");
		DownloadManager manager = app.getDownloadManager();
		manager.setListener(new DownloadTaskListener() {
			// The status is read from the database at each callback, so the list records what was
			// stored: loading at start, finished at success.
			public void onStart(DownloadTask t) {
				statuses.add(db.checkTaskStatul(t));
			}

			public void onSuccess(DownloadTask t) {
				statuses.add(db.checkTaskStatul(t));
			}

			public void onFailed(DownloadTask t) {
				// -1 marks a failure so that it breaks the expected list.
				statuses.add(-1);
			}

			public void onCancel(DownloadTask t) {
			}

			public void onChange(DownloadTask old, DownloadTask next) {
			}

			public void onProgress(DownloadTask t, long current, long total) {
			}
		});
		manager.addTask(task);
		waitFor(() -> statuses.size() == 2);
		assertEquals(List.of(DownloadStatus.STATUS_LOADING, DownloadStatus.STATUS_FINISH), statuses);
		File file = new File(app.downloadFilePath, "L0007.mp3");
		assertTrue(file.length() > 0);
		assertEquals(List.of("L0007"), lcodes(db.getLocalMusics()));

		// Adding the finished task again starts nothing, so no new status is recorded.
		manager.addTask(task);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, statuses.size());
	}

	private MusicInfo cacheTrack(String fmId, int index) {
		MusicInfo info = tracksOf(fmId).get(index);
		ResultInfo path = call(cb -> KukeManager.getMusicPath(app, new String[] { info.getLcode(), info.getItemCode() }, cb));
		// The service downloads from the address set here.
		info.setUrl((String) path.getObject());
		Intent intent = new Intent(app, MusicCacheService.class);
		intent.setAction("MUSIC_CACHE_ACTION_START");
		intent.putExtra("bean", info);
		// startCommand passes flags 0 and start id 1.
		MusicCacheService service = Robolectric.buildService(MusicCacheService.class, intent).create()
				.startCommand(0, 1).get();
		// the cache runs on its own thread; wait for it (the cache DAO is not safe to read meanwhile)
		try {
			// The private cache thread is read by reflection and joined for up to 10 s.
			Field task = MusicCacheService.class.getDeclaredField("mCacheTask");
			task.setAccessible(true);
			((Thread) task.get(service)).join(10000);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new RuntimeException(e);
		}
		return info;
	}

	private static boolean cached(MusicCacheDaoImpl dao, String lcode) {
		for (MusicInfo m : dao.queryAllMusicInfo()) {
			if (m.getLcode().equals(lcode)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void cacheATrackPlayItLocallyAndNotTwice() {
		MusicCacheDaoImpl dao = MusicCacheDaoImpl.getInstance(app);
		MusicInfo info = cacheTrack("7", 0);
		assertTrue(cached(dao, "L0007"));
		// The cache file is named by item code followed by lcode, under the external storage dir.
		File file = new File(Environment.getExternalStorageDirectory(), "kukemusicfm/musiccache/IC007L0007.mp3");
		assertTrue(file.length() > 0);

		List<MusicInfo> local = dao.queryAllMusicInfo();
		// The cached track's local path is registered so that the player can open it.
		acceptStream(local.get(0).getLocalPath());
		app.musicList = local;
		app.playHelper.playLocalMusic(app, local, 0);
		waitFor(() -> app.getPlayerEngineInterface().isPlaying());

		// Caching the same track again keeps a single entry.
		cacheTrack("7", 0);
		assertEquals(1, dao.queryAllMusicInfo().size());
		assertEquals(info.getLcode(), dao.queryAllMusicInfo().get(0).getLcode());
	}

	// ---- faults ----

	@Test
	@SuppressWarnings("unchecked")
	public void albumWithoutOrWithNullPlayTypeIsSaved() {
		login("fm@example.com", "fmpass1");
		// A null fifth value, the play type, is sent. The album is still saved, with an empty play
		// type.
		ResultInfo r = call(cb -> KukeManager.addMusicAlbum(app,
				new String[] { "音乐明信片", "音乐致意，卡片传情", "seed/7_1.png", "L0001", null }, cb));
		assertTrue(r.getErrorMessage(), r.isSuccess());
		List<MusicAlbum> albums = (List<MusicAlbum>) call(cb -> KukeManager.getUserMadeMusicAlbumList(app, cb))
				.getObject();
		assertEquals(r.getObject(), albums.get(0).getId());
		assertEquals("", albums.get(0).getPlayType());
	}

	@Test
	public void deviceIdIsNeverNullSoAddressesResolve() {
		assertNotNull(CommonUtils.getDeviceId());
		assertFalse(CommonUtils.getDeviceId().isEmpty());
	}

	@Test
	public void enginePlaysWithoutAListener() {
		// A bare engine with no listener set must still play.
		PlayerEngImp engine = new PlayerEngImp();
		String url = "http://api.fmservice.example/audio/IC001/L0001.mp3";
		acceptStream(url);
		KKTrack track = new KKTrack();
		track.setNetUrl(url);
		PlayList list = new PlayList();
		list.addKKTrack2Playlist(track);
		// The helper's play type is set before the playlist is opened.
		app.playHelper.playType = PlayerListHelper.PLAY_TYPE.FM_TRACK;
		engine.openPlaylist(list);
		engine.play();
		waitFor(engine::isPlaying);
	}

	@Test
	public void randomPositionCanPickEveryOtherIndexIncludingTheLast() {
		Set<Integer> picked = new HashSet<Integer>();
		for (int n = 0; n < 200; n++) {
			// With 3 items and current index 0, the 200 draws produce only 1 and 2. The current
			// index is skipped and the last index is reachable.
			picked.add(CommonUtils.getRandomPosition(3, 0));
		}
		assertEquals(Set.of(1, 2), picked);
	}

	@Test
	public void aFullCacheEvictsTheOldestAndStillCaches() {
		MusicCacheDaoImpl dao = MusicCacheDaoImpl.getInstance(app);
		// Adds twenty completed entries with insert dates from 1000 to 20000 ms, so OLD1 is the
		// oldest.
		for (int n = 1; n <= 20; n++) {
			MusicInfo old = new MusicInfo();
			old.setLcode("OLD" + n);
			old.setItemCode("IC9");
			old.setLocalPath(new File(app.getCacheDir(), "old" + n + ".mp3").getAbsolutePath());
			old.setDownloadCompleted(1);
			old.setInsertDate(1000L * n);
			dao.addMusicCache(old);
		}
		// Caching one more track keeps the count at 20 by evicting OLD1.
		cacheTrack("7", 1);
		assertTrue(cached(dao, "L0010"));
		assertEquals(20, dao.queryAllMusicInfo().size());
		assertFalse(cached(dao, "OLD1"));
	}

	@Test
	public void missingMobileNetworkInfoCountsAsDisconnected() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry alongside connected Wi-Fi still counts as connected. A disconnected
		// Wi-Fi entry then makes the check false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(CommonUtils.checkNetwork(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
				NetworkInfo.State.DISCONNECTED));
		assertFalse(CommonUtils.checkNetwork(app));
	}

	// ---- parser rules and the loader without a network ----

	@Test
	public void parserErrorsNeedBothKeys() {
		ResultInfo both = KKJsonAnalysis.analysisFmList("{\"error_code\":\"1\",\"error\":\"bad\"}");
		// With both keys present, the message joins them as error_code:1error:bad.
		assertEquals("error_code:1error:bad", both.getErrorMessage());
		ResultInfo one = KKJsonAnalysis.analysisFmList("{\"error_code\":\"1\"}");
		assertFalse(one.isSuccess());
		// With only one key, the answer is a failure with the generic data error text.
		assertEquals(app.getString(R.string.error_data), one.getErrorMessage());
	}

	@Test
	public void parserEmptyArrayWithNewlineIsSuccessWithoutObject() {
		// a logged-out user: the server answers [] and SoapClient hands it on as "[]\n"
		ResultInfo r = call(cb -> KukeManager.getCollectedFMList(app, null, cb));
		assertTrue(r.isSuccess());
		assertNull(r.getObject());
		// The notification parser also treats "[]\n" as a success without an object.
		assertNull(KKJsonAnalysis.getNotification("[]\n").getObject());
	}

	@Test
	public void parserAlbumDetailKeepsTracksWithoutCovers() {
		String tracks = "\"trackDetails\":[{\"l_code\":\"L0001\"}]";
		// A missing albumCovers key is still a success, and an empty one gives an empty cover
		// list.
		assertTrue(KKJsonAnalysis.getMusicAlbumDetail("{" + tracks + "}").isSuccess());
		ResultInfo r = KKJsonAnalysis.getMusicAlbumDetail("{" + tracks + ",\"albumCovers\":[]}");
		assertTrue(r.isSuccess());
		assertTrue(((List<?>) r.getmObject()).isEmpty());
	}

	@Test
	public void loaderWithoutANetworkGivesErrorNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the loader fails with the network error text.
		shadowOf(cm).setActiveNetworkInfo(null);
		ResultInfo r = call(cb -> KukeManager.getFmTypeList(app, null, cb));
		assertFalse(r.isSuccess());
		assertEquals(app.getString(R.string.error_network), r.getErrorMessage());
	}
}
