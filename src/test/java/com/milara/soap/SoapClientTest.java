/*
 * Starts and resets the ReplacementServer once for the whole class. It then checks that
 * SoapClient.execute, given a parameter map, returns the body served for the update text, which
 * contains a number element.
 */
package com.milara.soap;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SoapClientTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start().reset();
	}

	@Test
	public void getReturnsTheServersBody() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The value sent contains a space. Only the returned body is asserted.
		params.put("code", "a b");
		String body = SoapClient.execute("http://static.update-host.example/android/appfm/androidupdate.txt", params);
		assertTrue(body, body.contains("<number>1.0.0</number>"));
	}
}
