/*
 * Drives the app's music card screens and its collected-station and collected-song editors under
 * Robolectric, against a ReplacementServer whose JSON state and uploaded files the tests read
 * back. setUp starts and resets that server, clears static singletons by reflection, empties the
 * download queue and the public photo folders, and saves a logged-in user with uid 2001, so each
 * test begins from the same state. The helpers build activities, follow started intents from
 * screen to screen, tap rows and confirm dialogs, and each one idles the main looper so posted
 * work runs before the next assertion. Card-making state passes between screens through public
 * fields of the application object, which tests seed directly or check afterwards.
 */
package com.telmetix.activity.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telmetix.MainFragmentActivity;
import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.activity.postcard.PhotoWallActivity;
import com.telmetix.activity.postcard.SDCardImageLoader;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.User;
import com.telmetix.download.DownloadManager;
import com.telmetix.download.DownloadTask;
import com.telmetix.fragment.ClassifyFragment;
import com.telmetix.fragment.PostCardFragment;
import com.telmetix.fragment.UserCollectedFmFragment;
import com.telmetix.fragment.UserCollectedMusicFragment;
import com.telmetix.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.ReplacementServer;

/** The music card screens and the collection editors, from their hosts, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PostcardTest {

	/**
	 * The application under test; its public lists and maps hold the photo picks, song picks and
	 * clip paths shared by the card screens.
	 */
	private TelmeTixApplication app;
	/**
	 * Its state object holds JSON arrays keyed by table name (fmAlbums, fmCollectedFms,
	 * fmCollectedTracks), and its files map holds uploads keyed by path.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		// reset restores the seeded records the tests count on, such as three cards in the card
		// grid and two collected stations for user 2001.
		server.reset();
		app = (TelmeTixApplication) RuntimeEnvironment.getApplication();
		// singletons holding an earlier test's database, queue or card screen
		for (String[] f : new String[][] { { "com.telmetix.download.DownloadManager", "instance" },
				{ "com.telmetix.db.DownloadTaskDBUtils", "instance" }, { "com.telmetix.db.DownloadTaskDBUtils", "helper" },
				{ "com.telmetix.db.CollectedFMListDBUtils", "instance" }, { "com.telmetix.db.CollectedFMListDBUtils", "helper" },
				{ "com.telmetix.db.CollectedMusicListDBUtils", "instance" },
				{ "com.telmetix.db.CollectedMusicListDBUtils", "helper" } }) {
			// Setting each static instance and helper to null makes the next access build fresh
			// ones on this test's database; a class or field that cannot be found makes setUp
			// throw.
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The queue is a static list that is emptied in place, so openingAnEditorKeepsDownloads
		// reads the same list object through downloadQueue.
		downloadQueue().clear();
		// No make screen from an earlier test stays registered; aCardNeedsNoEffectTap sets this
		// field itself.
		MakePostCardActivity.instance = null;
		// the photo wall shows only this test's photos
		for (String d : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
			// listFiles returns null when the folder does not exist yet, and the loop condition
			// stops at once in that case.
			File[] old = Environment.getExternalStoragePublicDirectory(d).listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
			}
		}
		User user = new User();
		user.setUid("2001");
		user.setSsoid("sso-2001-a7");
		// With this user saved, the records the server stores carry userId 2001, which the tests
		// count by.
		CommonUtils.saveUser(user, "fm@example.com", "fmpass1");
	}

	// ---- helpers ----

	private static void waitFor(BooleanSupplier done) {
		// Polls for up to ten seconds of wall time, because background loads run on real threads
		// and need real time as well as looper time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// the clock moves too, for the screens' delayed loads
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs anything still queued; if the condition never became true, the
		// assertion fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Shows the fragment in the app's main host, as UserFragment does. */
	private static MainFragmentActivity host(Fragment fragment) {
		// setup runs create, start, resume and makes the host visible before the fragment replaces
		// whatever fragment_place holds.
		MainFragmentActivity host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		host.getFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment).commit();
		// Running the pending transaction at once means the fragment's views exist when host
		// returns, not only after a later looper pass.
		host.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** The next activity the given one started, checked by type. */
	private static Intent started(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Started intents of other types are taken off the queue and dropped, so a later call only
		// sees activities started after the match.
		while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("not started: " + type.getSimpleName(), next);
		return next;
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// Builds the screen from the intent the previous screen started, as the system would on
		// launch.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a view that ignores
		// taps fails the test here.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a list, grid or the horizontal strip. */
	private static void tapItem(AdapterView<?> list, int position) {
		// Measuring and laying out at 800 px wide, 1280 at most, makes the adapter create its row
		// views; without a layout pass getChildAt returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		// Children are indexed from the first visible position; for position 5 with first visible
		// position 3, the child at index 2 is used.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// performItemClick calls the item click listener with the row view, its position and the
		// adapter's id for it.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		// Uses the most recently shown dialog and presses its confirm button, failing if no dialog
		// was shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(R.id.twodialog_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 1280x640 picture in the DCIM folder: red left half, blue right half. */
	private static String photo(String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File f = new File(dir, name);
		// Red fills x 0 to 639 and blue x 640 to 1279, so any crop shows which half of the picture
		// it came from.
		BufferedImage img = new BufferedImage(1280, 640, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 1280; x++) {
			for (int y = 0; y < 640; y++) {
				img.setRGB(x, y, x < 640 ? 0xff0000 : 0x0000ff);
			}
		}
		ImageIO.write(img, "png", f);
		return f.getAbsolutePath();
	}

	private static boolean isBlue(int color) {
		// Checks the low byte above 0xc0 and the top colour byte below 0x40: 0x0000ff passes,
		// 0xff0000 fails, and green is ignored, so colours that scaling or compression shifted
		// slightly still sort the same way.
		return (color & 0xff) > 0xc0 && ((color >> 16) & 0xff) < 0x40;
	}

	@SuppressWarnings("unchecked")
	private static List<DownloadTask> downloadQueue() throws Exception {
		// Reads DownloadManager's static downloadTasks list by reflection; the cast is unchecked,
		// so elements of another type would only fail when they are read.
		Field tasks = DownloadManager.class.getDeclaredField("downloadTasks");
		tasks.setAccessible(true);
		return (List<DownloadTask>) tasks.get(null);
	}

	private JsonObject find(String key, String field, String value) {
		// Returns the first record whose field, read as a string, equals value, or null when none
		// matches; a record without that field throws a NullPointerException here.
		for (JsonElement e : server.state.getAsJsonArray(key)) {
			if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Matches records exactly as find does but counts all of them instead of stopping at the
	 * first.
	 */
	private int count(String key, String field, String value) {
		int n = 0;
		for (JsonElement e : server.state.getAsJsonArray(key)) {
			if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
				n++;
			}
		}
		return n;
	}

	private static MusicInfo song(String lcode) {
		// Only three fields are set, and two are derived from the lcode: L0001 gives item code
		// ICL0001 and title tL0001.
		MusicInfo m = new MusicInfo();
		m.setLcode(lcode);
		m.setItemCode("IC" + lcode);
		m.setTitle("t" + lcode);
		return m;
	}

	/** Picks the photos on the photo wall and frames them; returns the make screen's new intent. */
	private Intent pickAndFrame(MakePostCardActivity make, int... which) {
		// Follows the chain of screens: the add button starts the photo wall, its done button
		// starts the clip screen, and the clip screen's title button starts MakePostCardActivity
		// again.
		click(make, R.id.postcard_preview_add);
		PhotoWallActivity wall = build(PhotoWallActivity.class, started(make, PhotoWallActivity.class));
		AdapterView<?> grid = (AdapterView<?>) wall.findViewById(R.id.photo_wall_grid);
		for (int i : which) {
			tapItem(grid, i);
		}
		click(wall, R.id.photo_wall_done);
		ClipPictureActivity clip = build(ClipPictureActivity.class, started(wall, ClipPictureActivity.class));
		final ImageView src = (ImageView) clip.findViewById(R.id.src_pic);
		// The clip screen shows its picture after a load, so framing waits until the picture is
		// set as a BitmapDrawable.
		waitFor(() -> src.getDrawable() instanceof BitmapDrawable);
		click(clip, R.id.main_title_button);
		Intent back = started(clip, MakePostCardActivity.class);
		// Code 100 marks the framing result; callers hand this intent to the live make screen with
		// newIntent.
		assertEquals(100, back.getIntExtra("code", -1));
		return back;
	}

	// ---- jobs ----

	/** Make a card from the card list, with two photos and two songs, and upload it. */
	@Test
	public void makeCardFromTheCardList() throws Exception {
		// Two photos give the wall two grid rows, which are picked below as positions 0 and 1.
		photo("a.png");
		photo("b.png");
		MainFragmentActivity host = host(new PostCardFragment());
		click(host, R.id.fragment_post_make);
		ActivityController<MakePostCardActivity> mc = Robolectric.buildActivity(MakePostCardActivity.class,
				started(host, MakePostCardActivity.class)).setup();
		MakePostCardActivity make = mc.get();

		((EditText) make.findViewById(R.id.postcard_et_title)).setText("生日");
		((EditText) make.findViewById(R.id.postcard_et_content)).setText("快乐");
		assertEquals("78", ((TextView) make.findViewById(R.id.textcum)).getText().toString());
		// With title and text set but no cover yet, the setting button only shows a toast.
		click(make, R.id.main_title_setting);
		assertTrue(ShadowToast.showedToast("还未添加封面哦~"));

		// photos: the wall, the framing, and back to the same screen as a new intent (singleTop)
		ActivityInfo info = app.getPackageManager().getActivityInfo(make.getComponentName(), 0);
		// singleTop in the manifest is what makes the framing result reach this same screen
		// through onNewIntent, which mc.newIntent then delivers.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		mc.newIntent(pickAndFrame(make, 0, 1));
		shadowOf(Looper.getMainLooper()).idle();
		// The two picked photos leave two entries in selectedMap.
		assertEquals(2, app.selectedMap.size());
		AdapterView<?> strip = (AdapterView<?>) make.findViewById(R.id.postcard_preview_listview);
		List<String> covers = new ArrayList<String>();
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			// Strip items equal to the empty string are skipped, so only cover paths are
			// collected.
			if (!"".equals(strip.getAdapter().getItem(i))) {
				covers.add((String) strip.getAdapter().getItem(i));
			}
		}
		assertEquals(2, covers.size());
		for (String c : covers) {
			Bitmap b = BitmapFactory.decodeFile(c);
			// Each 1280 by 640 photo comes back from framing as a 640 by 640 square.
			assertEquals(640, b.getWidth());
			assertEquals(640, b.getHeight());
		}
		// The large preview is tagged with the path of the last cover, covers.get(1).
		assertEquals(covers.get(1), make.findViewById(R.id.postcard_preview_iv).getTag());
		click(make, R.id.main_title_setting);
		assertTrue(ShadowToast.showedToast("还未添加歌曲哦~"));

		// songs: one from the hot tab (list 216), one from the collect tab
		click(make, R.id.postcard_add_music);
		// The song picker opens on its hot list, which loads two songs from the server.
		PopFragment pop = build(PopFragment.class, started(make, PopFragment.class));
		final AdapterView<?> songs = (AdapterView<?>) pop.findViewById(R.id.pop_listview);
		waitFor(() -> songs.getAdapter().getCount() == 2);
		// Row 1 of the hot list is L0009, and tapping it also makes it the song currently playing.
		tapItem(songs, 1);
		assertEquals("L0009", app.musicList.get(app.currentPlayMusicPosition).getLcode());
		// The collect tab reuses the same list view, so the wait ends only once its first row is
		// L0003.
		click(pop, R.id.pop_collect_rl);
		waitFor(() -> songs.getAdapter().getCount() > 0
				&& "L0003".equals(((MusicInfo) songs.getAdapter().getItem(0)).getLcode()));
		tapItem(songs, 0);
		click(pop, R.id.pop_ll);
		assertTrue(pop.isFinishing());
		assertEquals(Arrays.asList("L0009", "L0003"),
				Arrays.asList(app.postMusicList.get(0).getLcode(), app.postMusicList.get(1).getLcode()));
		// The song list on the make screen is checked after a pause and resume, when it shows both
		// picked songs.
		mc.pause().resume();
		assertEquals(2, ((AdapterView<?>) make.findViewById(R.id.postcard_music_list)).getAdapter().getCount());

		// effect and upload
		click(make, R.id.main_title_setting);
		MakePostCardModeActivity mode = build(MakePostCardModeActivity.class, started(make, MakePostCardModeActivity.class));
		WebView web = (WebView) mode.findViewById(R.id.mode_webview);
		// The effects page is loaded with loadDataWithBaseURL, so its HTML can be searched for
		// both cover paths and the setEffect call.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(covers.get(0)) && page.contains(covers.get(1)) && page.contains("setEffect"));
		// Row 2 of the effect list sets playType to "2" and runs setEffect('2') in the page.
		tapItem((AdapterView<?>) mode.findViewById(R.id.mode_listview), 2);
		assertEquals("2", app.playType);
		assertEquals("javascript:setEffect('2')", shadowOf(web).getLastLoadedUrl());
		click(mode, R.id.post_card_mode_finish);
		// Finishing uploads the card, so the wait covers the server round trip before the
		// completion toast.
		waitFor(() -> ShadowToast.showedToast("制作完成了哦~"));
		started(mode, PostCardPreviewActivity.class);
		assertTrue(mode.isFinishing());
		assertTrue(make.isFinishing());

		// MusicAblumId holds the id of the new card; its stored record must carry user 2001, the
		// entered title and text, effect 2 and the songs in pick order.
		JsonObject album = find("fmAlbums", "id", app.MusicAblumId);
		assertEquals("2001", album.get("userId").getAsString());
		assertEquals("生日", album.get("name").getAsString());
		assertEquals("快乐", album.get("albumDesc").getAsString());
		assertEquals("2", album.get("playType").getAsString());
		assertEquals("[\"L0009\",\"L0003\"]", album.get("lCodes").toString());
		assertEquals(2, album.getAsJsonArray("covers").size());
		for (JsonElement c : album.getAsJsonArray("covers")) {
			// Each cover name in the record must have been uploaded under /images/app/.
			assertTrue(server.files.containsKey("/images/app/" + c.getAsString()));
		}
	}

	/** Cancel: the close button asks, then clears the picks and closes. */
	@Test
	public void cancelClearsThePicks() {
		// The picks are seeded straight into the application state, not through the screens.
		app.selectedMap.put("/x.png", true);
		app.postMusicList.add(song("L0001"));
		app.selectedMusicList.add(app.postMusicList.get(0));
		app.selectedMusicMap.put("L0001", true);
		MakePostCardActivity make = build(MakePostCardActivity.class, new Intent());
		click(make, R.id.main_title_user);
		// The close button only opens a confirm dialog; the screen closes after confirm.
		assertFalse(make.isFinishing());
		confirm();
		assertTrue(make.isFinishing());
		assertTrue(app.selectedMap.isEmpty() && app.postMusicList.isEmpty() && app.selectedMusicList.isEmpty()
				&& app.selectedMusicMap.isEmpty());
	}

	/** Checked mistake: a sixth song is refused. */
	@Test
	public void aSixthSongIsRefused() {
		// Five songs, X1 to X5, reach the limit before the picker opens.
		for (int i = 1; i <= 5; i++) {
			app.selectedMusicList.add(song("X" + i));
			app.selectedMusicMap.put("X" + i, true);
		}
		PopFragment pop = build(PopFragment.class, new Intent());
		final AdapterView<?> songs = (AdapterView<?>) pop.findViewById(R.id.pop_listview);
		waitFor(() -> songs.getAdapter().getCount() == 2);
		// Row 0 of the hot list is L0008; tapping it must toast and leave the five picks
		// unchanged.
		tapItem(songs, 0);
		assertTrue(ShadowToast.showedToast("最多选择五首歌曲"));
		assertEquals(5, app.selectedMusicMap.size());
		assertFalse(app.selectedMusicMap.containsKey("L0008"));
	}

	/** A card opened from the card list shows its name, text, pictures and effect, plays, and is cleared on leaving. */
	@Test
	public void previewACardFromTheCardList() {
		MainFragmentActivity host = host(new PostCardFragment());
		final AdapterView<?> grid = (AdapterView<?>) host.findViewById(R.id.fragment_post_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// The grid order comes from the server's answer, so the card with id 7 is looked up; seven
		// stays -1 if it is missing, and tapItem then fails.
		int seven = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("7".equals(((com.telmetix.data.MusicAlbum) grid.getAdapter().getItem(i)).getId())) {
				seven = i;
			}
		}
		tapItem(grid, seven);
		// Opening the card waits on a load before the preview screen is started.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		PostCardPreviewActivity preview = build(PostCardPreviewActivity.class, started(host, PostCardPreviewActivity.class));

		assertEquals("送给你", ((TextView) preview.findViewById(R.id.postcard_preview_name)).getText().toString());
		assertEquals("生日快乐", ((TextView) preview.findViewById(R.id.postcard_preview_desc)).getText().toString());
		WebView web = (WebView) preview.findViewById(R.id.postcard_preview_webview);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("http://img.fmservice.example/images/app/seed/7_1.png")
				&& page.contains("http://img.fmservice.example/images/app/seed/7_2.png"));
		// Calling onPageFinished directly runs the screen's page-loaded handler, which applies the
		// card's effect 1.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/effects.html");
		assertEquals("javascript:setEffect('1')", shadowOf(web).getLastLoadedUrl());
		// the songs play from a copy, which outlives the card state
		assertEquals(2, app.musicList.size());
		assertEquals("L0003", app.musicList.get(0).getLcode());
		// The reference check shows musicList is a separate list from postMusicList, so the checks
		// after leaving see it unchanged.
		assertTrue(app.musicList != app.postMusicList);

		click(preview, R.id.main_title_user);
		assertTrue(preview.isFinishing());
		// Leaving clears clip paths, song picks and photo picks, while the play list keeps its two
		// songs.
		assertTrue(app.mClipPaths.isEmpty() && app.postMusicList.isEmpty() && app.selectedMap.isEmpty());
		assertEquals(2, app.musicList.size());
	}

	/** Card, song and FM-type screens left before their answers arrive open nothing and show no error. */
	@Test
	public void leftScreensAnswerNothingLate() throws Exception {
		PostCardFragment cards = new PostCardFragment();
		MainFragmentActivity host = host(cards);
		final AdapterView<?> grid = (AdapterView<?>) host.findViewById(R.id.fragment_post_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		int seven = 0;
		while (!"7".equals(((com.telmetix.data.MusicAlbum) grid.getAdapter().getItem(seven)).getId())) {
			seven++;
		}
		// The tap starts the card's load, and the card screen is replaced before the answer comes
		// back.
		tapItem(grid, seven);
		Fragment last = cards;
		// Each replacement starts that fragment's own load and then leaves it; the last one is
		// removed outright below.
		for (Fragment next : new Fragment[] { new UserCollectedMusicFragment(), new ClassifyFragment() }) {
			host.getFragmentManager().beginTransaction().replace(R.id.fragment_place, last = next).commit();
			host.getFragmentManager().executePendingTransactions();
		}
		host.getFragmentManager().beginTransaction().remove(last).commit();
		// With the server stopped, pending requests fail; the checks below require that no screen
		// was started and no shown dialog has a dialog_title view.
		ReplacementServer.stop();
		// 150 passes of 20 ms move the looper clock three seconds while background threads get
		// real time to finish.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(5);
		}
		assertNull(shadowOf(host).getNextStartedActivity());
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertNull(d.findViewById(R.id.dialog_title));
		}
	}

	/** Delete ticked cards; nothing ticked sends nothing; a failure shows internet_error. */
	@Test
	public void deleteOwnCards() {
		MainFragmentActivity host = host(new PostCardFragment());
		final AdapterView<?> grid = (AdapterView<?>) host.findViewById(R.id.fragment_post_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// The setting button on the card list opens the card editor.
		click(host, R.id.main_title_setting);
		Intent edit = started(host, PostCardEditActivity.class);

		// nothing ticked: nothing is sent
		PostCardEditActivity editor = build(PostCardEditActivity.class, edit);
		// With no card ticked, confirming sends nothing, so all three cards stay on the server.
		click(editor, R.id.edit_all_foot_delete);
		confirm();
		assertFalse(editor.isFinishing());
		assertEquals(3, server.state.getAsJsonArray("fmAlbums").size());

		// the server refuses (the card is gone already): internet_error
		AdapterView<?> cards = (AdapterView<?>) editor.findViewById(R.id.activity_post_edit_gridview);
		tapItem(cards, 0);
		String first = ((com.telmetix.data.MusicAlbum) cards.getAdapter().getItem(0)).getId();
		// Removing the ticked card from server state first makes the delete request fail.
		server.state.getAsJsonArray("fmAlbums").remove(find("fmAlbums", "id", first));
		click(editor, R.id.edit_all_foot_delete);
		confirm();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
		assertEquals(app.getString(R.string.internet_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
		assertFalse(editor.isFinishing());

		// all ticked: the server deletes them and the screen closes
		server.reset();
		// After reset the three cards are back, and the editor is rebuilt from the same intent so
		// earlier ticks are gone.
		editor = build(PostCardEditActivity.class, edit);
		// edit_all_foot_ll ticks every card before delete is pressed.
		click(editor, R.id.edit_all_foot_ll);
		click(editor, R.id.edit_all_foot_delete);
		confirm();
		final Activity e = editor;
		waitFor(() -> e.isFinishing());
		assertTrue(ShadowToast.showedToast("已删除"));
		// None of user 2001's cards remain on the server.
		assertEquals(0, count("fmAlbums", "userId", "2001"));
	}

	/** Remove collected stations locally and on the server; offline nothing is removed. */
	@Test
	public void editCollectedStations() {
		MainFragmentActivity host = host(new UserCollectedFmFragment());
		// The fragment fills editFmInfoList with the user's two collected stations.
		waitFor(() -> app.editFmInfoList.size() == 2);
		click(host, R.id.main_title_setting);
		Intent edit = started(host, UserCollectedFmActivity.class);

		// offline: toast, nothing removed
		android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
		// The current network state is kept so the online half can put it back.
		android.net.NetworkInfo active = cm.getActiveNetworkInfo();
		android.net.NetworkInfo wifi = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
		android.net.NetworkInfo mobile = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
		// Clearing active, wifi and mobile info makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		UserCollectedFmActivity editor = build(UserCollectedFmActivity.class, edit);
		tapItem((AdapterView<?>) editor.findViewById(R.id.edit_listview), 0);
		click(editor, R.id.edit_all_foot_delete);
		confirm();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.internet_error)));
		assertFalse(editor.isFinishing());
		// Both the local database and the server still hold the two stations.
		assertEquals(2, app.getCollectedFMListDBUtils().getCollectedFMList().size());
		assertEquals(2, count("fmCollectedFms", "userId", "2001"));

		// online: the ticked station goes locally and on the server, then the screen closes
		shadowOf(cm).setActiveNetworkInfo(active);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
		editor = build(UserCollectedFmActivity.class, edit);
		AdapterView<?> rows = (AdapterView<?>) editor.findViewById(R.id.edit_listview);
		// Row 0's id is read before the tap so the server can be checked for it afterwards.
		String fmId = ((com.telmetix.data.FMInfo) rows.getAdapter().getItem(0)).getId();
		tapItem(rows, 0);
		click(editor, R.id.edit_all_foot_delete);
		confirm();
		final Activity e = editor;
		waitFor(() -> e.isFinishing());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.cancel_collect_success)));
		// The screen can close and toast before the server call ends, so the server count is
		// awaited on its own.
		waitFor(() -> count("fmCollectedFms", "userId", "2001") == 1);
		assertEquals(0, count("fmCollectedFms", "fmId", fmId));
		assertEquals(1, app.getCollectedFMListDBUtils().getCollectedFMList().size());
	}

	/** Remove collected songs of a list locally and on the server; nothing ticked only warns. */
	@Test
	public void editCollectedSongs() {
		MainFragmentActivity host = host(new UserCollectedMusicFragment());
		final AdapterView<?> list = (AdapterView<?>) host.findViewById(R.id.collect_music_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		click(host, R.id.main_title_setting);
		Intent edit = started(host, UserCollectedMusicActivity.class);
		// typeInfoId 1 names the collected list shown; the server records carry it as classId.
		assertEquals("1", edit.getStringExtra("typeInfoId"));

		UserCollectedMusicActivity editor = build(UserCollectedMusicActivity.class, edit);
		// Delete with nothing ticked shows please_choose_delete_item and leaves the screen open.
		click(editor, R.id.edit_all_foot_delete);
		confirm();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.please_choose_delete_item)));
		assertFalse(editor.isFinishing());

		tapItem((AdapterView<?>) editor.findViewById(R.id.edit_listview), 0);
		// editMusicInfoList holds the editor rows in order, so row 0's lcode is the song deleted.
		String lcode = app.editMusicInfoList.get(0).getLcode();
		click(editor, R.id.edit_all_foot_delete);
		confirm();
		final Activity e = editor;
		waitFor(() -> e.isFinishing());
		waitFor(() -> count("fmCollectedTracks", "lcode", lcode) == 0);
		// One song remains in list 1, both on the server and in the local database.
		assertEquals(1, count("fmCollectedTracks", "classId", "1"));
		assertEquals(1, app.getCollectedMusicListDBUtils().getMusicListByType("1").size());
	}

	/** Now playing, from a collected song; the title follows the engine through pause and next. */
	@Test
	public void nowPlayingFollowsTheEngine() {
		android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
		// A connected wifi network is reported as the active one for the player.
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		for (String[] t : new String[][] { { "IC001", "L0001" }, { "IC003", "L0003" } }) {
			// ShadowMediaPlayer needs media info for each data source it is given; each song's
			// audio URL is built from its item code and lcode, with a length of 180000 ms.
			org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
					"http://api.fmservice.example/audio/" + t[0] + "/" + t[1] + ".mp3"),
					new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 0));
		}
		MainFragmentActivity host = host(new UserCollectedMusicFragment());
		final AdapterView<?> list = (AdapterView<?>) host.findViewById(R.id.collect_music_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		tapItem(list, 0);
		Intent intent = started(host, PlayerNewActivity.class);
		assertEquals("collectMusic", intent.getStringExtra("flag"));
		PlayerNewActivity player = build(PlayerNewActivity.class, intent);
		final com.telmetix.mediaplayer.PlayerEng engine = app.getPlayerEngineInterface();
		// Waits until the engine reports it is playing the tapped song.
		waitFor(engine::isPlaying);
		final TextView title = (TextView) player.findViewById(R.id.player_new_title);
		MusicInfo first = app.musicList.get(app.currentPlayMusicPosition);
		// The title view shows the song title directly followed by its ctitle.
		assertEquals(first.getTitle() + first.getCtitle(), title.getText().toString());
		assertEquals(first.getArtist(), ((TextView) player.findViewById(R.id.player_new_artist)).getText().toString());

		// player_new_play toggles playback; here it pauses the playing song.
		click(player, R.id.player_new_play);
		assertFalse(engine.isPlaying());
		// Next moves currentPlayMusicPosition to another song, which must start playing and
		// replace the title.
		click(player, R.id.player_new_next);
		final MusicInfo second = app.musicList.get(app.currentPlayMusicPosition);
		assertFalse(second == first);
		waitFor(() -> engine.isPlaying() && (second.getTitle() + second.getCtitle()).equals(title.getText().toString()));
	}

	// ---- faults ----

	/** A deleted cover is not uploaded. */
	@Test
	public void aDeletedCoverIsNotUploaded() throws Exception {
		photo("a.png");
		photo("b.png");
		ActivityController<MakePostCardActivity> mc = Robolectric.buildActivity(MakePostCardActivity.class).setup();
		MakePostCardActivity make = mc.get();
		// Framing photos 0 and 1 fills the strip with two covers.
		mc.newIntent(pickAndFrame(make, 0, 1));
		AdapterView<?> strip = (AdapterView<?>) make.findViewById(R.id.postcard_preview_listview);
		// The strip is laid out at 800 by 200 so its first thumbnail row exists and can be
		// clicked.
		strip.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 800, 200);
		// Item 1 is the cover that stays once item 0's delete button is pressed.
		String kept = (String) strip.getAdapter().getItem(1);
		((ViewGroup) strip.getChildAt(0)).findViewById(R.id.postcard_thumbnail_delete_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a song added, the setting button gets past the song check and fills mClipPaths.
		app.postMusicList.add(song("L0001"));
		click(make, R.id.main_title_setting);
		// Only the kept cover is left in the paths to upload.
		assertEquals(Arrays.asList(kept), app.mClipPaths);
	}

	/** Without an effect tap the card is made with effect 0. */
	@Test
	public void aCardNeedsNoEffectTap() throws Exception {
		// No effect has been chosen before the card is made.
		app.playType = null;
		// A blank 640 by 640 JPEG is written as the only cover.
		File cover = new File(app.getExternalFilesDir(null), "c.jpg");
		Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new java.io.FileOutputStream(cover));
		app.mClipPaths.add(cover.getAbsolutePath());
		app.postMusicList.add(song("L0001"));
		// instance is set to a live make screen, the state the mode screen is in after the normal
		// flow.
		MakePostCardActivity.instance = build(MakePostCardActivity.class, new Intent());
		MakePostCardModeActivity mode = build(MakePostCardModeActivity.class, new Intent());
		click(mode, R.id.post_card_mode_finish);
		waitFor(() -> ShadowToast.showedToast("制作完成了哦~"));
		// The stored card carries playType 0.
		assertEquals("0", find("fmAlbums", "id", app.MusicAblumId).get("playType").getAsString());
	}

	/** Unticking a song picked on an earlier visit keeps the song after it. */
	@Test
	public void untickingAnEarlierSongKeepsTheNext() {
		for (String l : new String[] { "L0001", "L0003", "L0005" }) {
			app.selectedMusicList.add(song(l));
			app.selectedMusicMap.put(l, true);
		}
		// Three songs count as picked on an earlier visit before the picker opens.
		PopFragment pop = build(PopFragment.class, new Intent());
		// the untick of a fresh copy removes the map entry; the old object stays in the list
		app.selectedMusicMap.remove("L0001");
		app.selectedMusicList.remove(song("L0001"));
		// The done button is pressed with L0001 unticked; the card songs must then be L0003 and
		// L0005, in list order.
		click(pop, R.id.pop_ll);
		assertEquals(2, app.postMusicList.size());
		assertEquals("L0003", app.postMusicList.get(0).getLcode());
		assertEquals("L0005", app.postMusicList.get(1).getLcode());
		assertEquals(2, app.selectedMusicList.size());
	}

	/** A single photo is saved as framed on screen, not as its top-left square. */
	@Test
	public void aSinglePhotoKeepsItsFraming() throws Exception {
		String p = photo("a.png");
		// Code 100 and one path open the clip screen directly with a single photo.
		Intent i = new Intent().putExtra("code", 100).putStringArrayListExtra("paths",
				new ArrayList<String>(Arrays.asList(p)));
		ClipPictureActivity clip = build(ClipPictureActivity.class, i);
		final ImageView src = (ImageView) clip.findViewById(R.id.src_pic);
		waitFor(() -> src.getDrawable() instanceof BitmapDrawable);
		long t = SystemClock.uptimeMillis();
		// Dragging from x 600 to x 100 moves the picture 500 px left, bringing the blue right half
		// into the frame.
		src.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
		src.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
		src.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 500, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// what the frame shows now
		ViewGroup content = (ViewGroup) clip.findViewById(android.R.id.content);
		// The frame view is the last child added to the content view.
		com.telmetix.widget.ClipView frame = (com.telmetix.widget.ClipView) content.getChildAt(content.getChildCount() - 1);
		View decor = clip.getWindow().getDecorView();
		// The drawing cache captures what the window shows before the crop is saved.
		decor.setDrawingCacheEnabled(true);
		decor.buildDrawingCache();
		Bitmap screen = Bitmap.createBitmap(decor.getDrawingCache());
		decor.destroyDrawingCache();
		click(clip, R.id.main_title_button);
		Bitmap crop = BitmapFactory.decodeFile(started(clip, MakePostCardActivity.class)
				.getStringArrayListExtra("paths").get(0));
		// One row across the middle of the frame is sampled.
		int y = frame.getClipHeight() / 2;
		boolean blue = false;
		// Every 20 px from x 10, the screen pixel inside the frame and the crop pixel at the same
		// offset must agree on blue, and after the drag at least one of them must be blue.
		for (int x = 10; x < frame.getClipWidth(); x += 20) {
			int shown = screen.getPixel(frame.getClipLeftMargin() + x, frame.getClipTopMargin() + y);
			assertEquals("x=" + x, isBlue(shown), isBlue(crop.getPixel(x, y)));
			blue |= isBlue(shown);
		}
		assertTrue(blue);
	}

	/** After a photo came from the cache, a newly loaded one still shows. */
	@Test
	public void aNewPhotoShowsAfterACachedOne() throws Exception {
		String a = photo("a.png");
		String b = photo("b.png");
		// Loading a through an SDCardImageLoader first lets the clip screen get a from the cache.
		new SDCardImageLoader(800, 1280).loadDrawable(1, a);
		Intent i = new Intent().putExtra("code", 100).putStringArrayListExtra("paths",
				new ArrayList<String>(Arrays.asList(a, b)));
		ClipPictureActivity clip = build(ClipPictureActivity.class, i);
		final ImageView src = (ImageView) clip.findViewById(R.id.src_pic);
		// first is the bitmap shown for a; tapping row 1 asks for b.
		final Bitmap first = ((BitmapDrawable) src.getDrawable()).getBitmap();
		tapItem((AdapterView<?>) clip.findViewById(R.id.preview_clip_listview), 1);
		// The wait ends once a different bitmap object is shown.
		waitFor(() -> ((BitmapDrawable) src.getDrawable()).getBitmap() != first);
	}

	/** Opening an editor leaves the download queue alone. */
	@Test
	public void openingAnEditorKeepsDownloads() throws Exception {
		// An empty task put in the static queue must still be its only entry after both editors
		// are built.
		DownloadTask task = new DownloadTask();
		downloadQueue().add(task);
		build(UserCollectedFmActivity.class, new Intent());
		build(UserCollectedMusicActivity.class, new Intent().putExtra("typeInfoId", "1"));
		assertEquals(Arrays.asList(task), downloadQueue());
	}
}
