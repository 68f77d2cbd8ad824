/*
 * Runs the network library's own calls against the replacement server under Robolectric:
 * asynchronous GET and POST requests, a multipart upload, the image loader's network, memory and
 * SD-card paths, and the download queue and listener. Each test resets the server first. Work that
 * completes on the main looper is waited for with await, which moves the looper's clock forward
 * while real time passes for background threads.
 */
package com.milara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.milara.download.KukeDownloadHUrlAsync;
import com.milara.download.KukeDownloadListener;
import com.milara.download.KukeDownloadQueue;
import com.milara.net.GlobalConstans;
import com.milara.net.HClientAsyncTask;
import com.milara.net.HUrlAsyncTask;
import com.milara.net.HUrlUpload;
import com.milara.net.download.DownloadTask;
import com.milara.net.image.ImageLoaderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.ReplacementServer;

/** The network library's own calls against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * The server answers this path with an update description that contains a version number, and
	 * two tests reuse it as a plain URL that is known to succeed.
	 */
	private static final String UPDATE = "http://static.update-host.example/android/appfm/androidupdate.txt";
	private Application app;

	@Before
	public void setUp() {
		// Resets the server so that state left by an earlier test, such as stored uploads, cannot
		// change the answers.
		ReplacementServer.start().reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls up to 200 times; each round advances the main looper by 50 ms of its clock and sleeps
	 * 20 ms of real time for background threads. After about 4 s of real time the final assert
	 * fails if the condition never became true.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds the nested map the library takes for parameters or form bodies: one outer key whose
	 * value is a map read from alternating key, value arguments. For example section(K, "code",
	 * "1") gives {K={code=1}}. An odd number of pairs makes pairs[i + 1] throw.
	 */
	private static Map<String, Map<String, String>> section(String key, String... pairs) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return Collections.singletonMap(key, m);
	}

	@Test
	public void asyncRequestsAnswerTheBodyOnTheUiThread() throws Exception {
		final List<byte[]> answers = new ArrayList<byte[]>();
		HUrlAsyncTask url = new HUrlAsyncTask(app);
		url.execute(UPDATE, section(GlobalConstans.KUKE_REQUEST_URL_PARAMS, "code", "1"), null,
				response -> {
					// The listener must run on the main looper, which lets callers touch views
					// from it.
					assertSame(Looper.getMainLooper(), Looper.myLooper());
					answers.add(response);
					return null;
				});
		await(() -> answers.size() == 1);
		// The response is handed over as raw bytes, so it is decoded as UTF-8 here before the text
		// is checked.
		assertTrue(new String(answers.get(0), StandardCharsets.UTF_8).contains("<number>1.0.0</number>"));

		// A POST whose form body names the day asks the home screen's list for it.
		new HClientAsyncTask(app).execute("POST", "http://catalog.radio-service.example/music/catalog/recommend/trackList",
				null, null, section(GlobalConstans.KUKE_REQUEST_BODYS, "curDate", LocalDate.now().toString()),
				response -> {
					answers.add(response);
					return null;
				});
		await(() -> answers.size() == 2);
		JSONArray today = new JSONArray(new String(answers.get(1), StandardCharsets.UTF_8));
		assertTrue(today.length() > 0);
		// The first entry must be for today, which shows that the form field reached the server.
		assertEquals(LocalDate.now().toString(), today.getJSONObject(0).getString("recommend_date"));

		// A path the server does not know gives the listener null; the same object sends a second request.
		url.execute("http://services.example/no/such/path", null, null, response -> {
			answers.add(response);
			return null;
		});
		await(() -> answers.size() == 3);
		// A failed request reports null to the listener rather than an exception or an empty
		// array.
		assertNull(answers.get(2));
	}

	@Test
	public void uploadSendsTheFieldsAndTheFile() throws Exception {
		File file = new File(app.getCacheDir(), "cover.jpg");
		byte[] bytes = "picture bytes".getBytes(StandardCharsets.UTF_8);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		byte[] reply = new HUrlUpload().upLoadFile("http://services.example/api/upload",
				Collections.singletonMap("userId", "1001"), Collections.singletonMap("cover.jpg", file));
		JSONObject json = new JSONObject(new String(reply, StandardCharsets.UTF_8));
		assertEquals("1001", json.getJSONObject("fields").getString("userId"));
		// The server's answer lists a URL for each stored file, so fetching the first one proves
		// the file's bytes arrived unchanged.
		URL stored = new URL(json.getJSONArray("data").getString(0));
		assertArrayEquals(bytes, stored.openStream().readAllBytes());
	}

	@Test
	public void anImageComesFromTheNetworkOnceThenFromTheCache() throws Exception {
		String url = "http://img.example/cover/LC1001.png";
		// The SD-card cache is the device's /sdcard/ImageCache: start without the picture there.
		new File("/sdcard/ImageCache/" + Uri.encode(url)).delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reports a mounted card with free space, so the manager will use its SD-card cache.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ImageLoaderManager manager = new ImageLoaderManager(app);
		final List<Bitmap> loaded = new ArrayList<Bitmap>();
		// Nothing is cached yet, so getBitmap returns null at once and later delivers the bitmap
		// through the callback.
		assertNull(manager.getBitmap(url, loaded::add));
		await(() -> loaded.size() == 1);
		assertTrue(loaded.get(0).getWidth() > 0);

		// A second picture comes from the network through the same manager.
		String second = "http://img.example/cover/LC1002.png";
		new File("/sdcard/ImageCache/" + Uri.encode(second)).delete();
		assertNull(manager.getBitmap(second, loaded::add));
		await(() -> loaded.size() == 2);

		// With the server stopped, any further bitmap must come from a cache.
		ReplacementServer.stop();
		Bitmap cached = manager.getBitmap(url, loaded::add);
		assertNotNull(cached);
		// A cached hit is returned directly and is also passed to the callback, which makes the
		// count go from 2 to 3.
		assertEquals(3, loaded.size());
		// A new manager finds it on the SD card; another url that ends in the same file name does not.
		assertNotNull(new ImageLoaderManager(app).getBitmap(url, loaded::add));
		// A fresh manager has an empty memory cache, so the first lookup succeeds only through the
		// SD-card file. The second URL has the same last path segment but a different encoded
		// name, so it finds nothing.
		assertNull(new ImageLoaderManager(app).getBitmap("http://img.example/other/LC1001.png", loaded::add));
		// Restarts the server so later tests find it running.
		ReplacementServer.start();
	}

	@Test
	public void theDownloadQueueAndItsTaskReportTheirResult() throws Exception {
		// The queue is a shared instance, so this test empties it again before moving on.
		KukeDownloadQueue queue = KukeDownloadQueue.getInstance();
		DownloadTask first = new DownloadTask(UPDATE);
		queue.addEnd(first);
		queue.addFirst(new DownloadTask("http://img.example/cover/LC1002.png"));
		assertEquals(2, queue.size());
		// getFirst now returns the task added with addFirst; removing it leaves only the task
		// added with addEnd.
		queue.remove(queue.getFirst());
		assertEquals(1, queue.size());
		// getFirstAndMove returns the head and also removes it, which leaves the queue empty.
		assertSame(first, queue.getFirstAndMove());
		assertTrue(queue.isEmpty());

		final List<String> events = new ArrayList<String>();
		KukeDownloadListener listener = new KukeDownloadListener() {
			public void onPrepare() { events.add("prepare"); }
			public void onLoading() { events.add("loading"); }
			public void onSuccessed() { events.add("success"); }
			public void onError() { events.add("error"); }
			public void onCancel() { events.add("cancel"); }
			public void onPause() { events.add("pause"); }
			public void onRestart() { events.add("restart"); }
		};
		new KukeDownloadHUrlAsync(app).download("GET", first.getUrl(), null, null, null, listener);
		await(() -> events.contains("success"));
		// prepare must be the first event reported, before any loading or success.
		assertEquals("prepare", events.get(0));

		events.clear();
		new KukeDownloadHUrlAsync(app).download("GET", "http://services.example/no/such/file", null, null, null, listener);
		// An unknown path ends in error, not success.
		await(() -> events.contains("error"));

		events.clear();
		KukeDownloadHUrlAsync cancelled = new KukeDownloadHUrlAsync(app);
		cancelled.download("GET", first.getUrl(), null, null, null, listener);
		// Cancelled straight after it starts, the download must report cancel and never success,
		// even though the URL would succeed.
		cancelled.cancel(true);
		await(() -> events.contains("cancel"));
		assertFalse(events.contains("success"));
	}
}
