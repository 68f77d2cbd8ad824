/*
 * Each test restarts and resets the ReplacementServer, reads the recommend-list answer directly to
 * learn its byte length, and then builds MainActivity and clicks its buttons. toast polls the main
 * looper until a toast appears. totalLength parses the byte count out of the toast text, so each
 * assertion compares what the app counted with that reference length.
 */
package com.milara.testtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The test-tools app's timing buttons against the replacement server. */
@RunWith(TestToolsRunner.class)
public class TestToolsTest {

	/**
	 * The whole toast must match. Group 1 is the byte total and group 2 a signed duration.
	 */
	private static final Pattern TOAST = Pattern.compile("totalLength=(\\d+);durationTime=(-?\\d+)毫秒");

	private MainActivity activity;
	private int answerBytes;

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start().reset();
		java.net.URLConnection c = new java.net.URL("http://services.example/api/recommend/getRecommendList").openConnection();
		// Read straight from the server after the reset and counted in bytes. This is the length
		// the app's toast is compared with.
		answerBytes = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).getBytes().length;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void restartServer() {
		// Starts the server again after every test, because one of the tests stops it.
		ReplacementServer.start();
	}

	/** Idles the main looper (100 ms steps, waiting for the request threads) until a toast shows. */
	private String toast() throws InterruptedException {
		// Runs up to 300 rounds of 100 ms looper time, plus 20 ms of real sleep for the request
		// threads. Returns null when no toast appears.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (ShadowToast.getTextOfLatestToast() != null) {
				return ShadowToast.getTextOfLatestToast();
			}
			Thread.sleep(20);
		}
		return null;
	}

	private long totalLength(String toast) {
		assertNotNull(toast);
		Matcher m = TOAST.matcher(toast);
		assertTrue(toast, m.matches());
		return Long.parseLong(m.group(1));
	}

	@Test
	public void theApplicationIsTheTestToolsOne() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof KukeApplication);
		assertEquals(activity.getString(R.string.httpUrl_Once), ((android.widget.Button) activity.findViewById(R.id.httpUrl_Once)).getText().toString());
	}

	@Test
	public void eachOnceButtonToastsTheBytesOfOneAnswer() throws Exception {
		// Requiring more than two bytes keeps an empty answer from passing.
		assertTrue(answerBytes > 2);
		activity.findViewById(R.id.httpUrl_Once).performClick();
		assertEquals(answerBytes, totalLength(toast()));
		// The reset keeps the next toast() from returning the previous toast.
		ShadowToast.reset();
		activity.findViewById(R.id.httpClient_Once).performClick();
		assertEquals(answerBytes, totalLength(toast()));
	}

	@Test
	public void eachSeveralButtonToastsTheBytesOfTenAnswers() throws Exception {
		for (int id : new int[] { R.id.httpUrl_Serval, R.id.httpClient_Serval, R.id.httpUrl_None_Inte }) {
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			// One toast reports the sum of ten answers. shownToastCount counts only the toasts
			// shown since the reset.
			assertEquals(10L * answerBytes, totalLength(toast()));
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void aFailedRequestShowsTheErrorPathWithoutACrash() throws Exception {
		ReplacementServer.stop();
		// HttpURLConnection's error path answers the (empty) error stream's text.
		activity.findViewById(R.id.httpUrl_Once).performClick();
		// With the server stopped, the url path still shows a toast, with a total of 0.
		assertEquals(0, totalLength(toast()));
		ShadowToast.reset();
		activity.findViewById(R.id.httpClient_Once).performClick();
		assertEquals("请求失败", toast());
		ShadowToast.reset();
		activity.findViewById(R.id.httpClient_Serval).performClick();
		assertEquals("请求失败", toast());
		// The chain stops at the failed request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
