/*
 * Downloads a track, and optionally its cover, on a new background thread, then reports one
 * success flag. save streams a URL into a file. loading calls it for the track first and the cover
 * second, so a failed cover also deletes the saved track and reports failure.
 */
package com.telmetix.utils;

import com.telmetix.callback.DownCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 离线下载：在子线程里把歌曲存到 SD/kkFMload/<fileName>%.mp3，封面存到 SD/kkFMPic/<fileName>.jpg，
 * 结束后回调 sendMessage(true)，失败时回调 sendMessage(false)。
 */
public class ThreadLoad {

	public static void loading(final String playUrl, final String picUrl,
			final String fileName, final DownCallBack cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File music = new File(SdUtils.getSdPath() + "/kkFMload/" + fileName + "%.mp3");
				boolean ok;
				try {
					save(playUrl, music);
					// A null or empty picUrl skips the cover without failing.
					if (picUrl != null && !picUrl.equals("")) {
						save(picUrl, new File(SdUtils.getSdPath() + "/kkFMPic/" + fileName + ".jpg"));
					}
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
					// 不留下残缺的歌曲文件，下载列表只列完整的歌曲
					music.delete();
					ok = false;
				}
				// The callback runs on the download thread, not the UI thread; a null callback is
				// allowed.
				if (cb != null) {
					cb.sendMessage(ok);
				}
			}
		}).start();
	}

	private static void save(String url, File file) throws Exception {
		// Creates the target folder on demand; if it cannot exist, opening the file throws and the
		// download counts as failed.
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		OutputStream out = null;
		try {
			// Any final status other than 200 fails before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// Output is closed before input and the connection, even after a failed read; an
			// existing file is overwritten from the start.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
