/*
 * Checks strings against fixed patterns and formats numbers. compareVersions orders dotted version
 * strings segment by segment, comparing the leading digits of each segment as numbers of any
 * length.
 */
package com.telmetix.util;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串校验与格式化
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 11位手机号
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	// 1-15位字母、数字、汉字或下划线
	private static final Pattern NICK_NAME = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]{1,15}$");
	// 歌单名：1-20位字母、数字、汉字、下划线或空格
	private static final Pattern FM_TYPE_NAME = Pattern.compile("^[a-zA-Z0-9_ \\u4e00-\\u9fa5]{1,20}$");

	/** null、""或"null"时为true */
	public static boolean isNullString(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/** 登录邮箱校验：非空且格式正确 */
	public static boolean isEmailVerify(String str) {
		// Surrounding spaces are trimmed before matching, and the text null is rejected.
		return !isNullString(str) && isEmail(str.trim());
	}

	public static boolean isPhoneNum(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isNickName(String str) {
		return str != null && NICK_NAME.matcher(str).matches();
	}

	public static boolean isFMTypeName(String str) {
		return str != null && FM_TYPE_NAME.matcher(str).matches();
	}

	/** 下载进度数值，保留两位小数，如 12.50 */
	public static String downloadTaskFormat(float value) {
		// DecimalFormat rounds half-even: 12.5 gives 12.50 and 0.125 gives 0.12.
		return new DecimalFormat("0.00").format(value);
	}

	/** 按段比较版本号，如 "V1.10.0" 比 "1.9" 新：a 较新为 1，相同为 0，较旧为 -1 */
	public static int compareVersions(String a, String b) {
		// Removes every v, V and space, so V 1.2 becomes 1.2; a null argument throws
		// NullPointerException.
		String[] pa = a.replaceAll("[vV ]", "").split("\\.");
		String[] pb = b.replaceAll("[vV ]", "").split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// 每段取开头的数字并去掉前导0，先比位数再比大小
			String x = i < pa.length ? pa[i].replaceFirst("\\D.*", "").replaceFirst("^0+", "") : "";
			String y = i < pb.length ? pb[i].replaceFirst("\\D.*", "").replaceFirst("^0+", "") : "";
			// Same-length digit strings compare as text, which matches numeric order once leading
			// zeros are gone. A missing segment counts as 0, so 1.0 equals 1. E.g. 10 against 9:
			// length 2 beats 1, giving 1.
			int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			if (c != 0) {
				return c > 0 ? 1 : -1;
			}
		}
		return 0;
	}
}
