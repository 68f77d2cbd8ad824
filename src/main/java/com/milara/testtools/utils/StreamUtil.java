/*
 * Reads a whole stream into a UTF-8 string, giving "" for a null stream or a read failure.
 */
package com.milara.testtools.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流相关的工具方法。
 */
public class StreamUtil {

	/**
	 * 把输入流读成UTF-8字符串并关闭它；流为null或读取失败时返回空字符串。
	 */
	public static String ConvertStream2String(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The stream is closed only after it has been read to the end.
			inputStream.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
