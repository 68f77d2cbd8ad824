/*
 * Stores and reads the app's per-user and per-device settings in several private SharedPreferences
 * files, all reached through the application singleton. It also builds MD5-based verification
 * codes and answers questions about the network, storage and screen. Login state comes from the
 * "ssoid" key that saveUser writes, so saveUser, getSSOID, checkLogin, getUserInfo and
 * clearUserInfo all share the USER_SP_NAME file. Verification codes hash a getCurrentTime string
 * and then append that same string after the hex digest. Push notifications are kept apart from
 * preferences, as one serialized list in a file under GlobalContanst.FolderPath.
 */
package com.telmetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;
import com.telmetix.data.NotificationInfo;
import com.telmetix.data.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtils {
	/**
	 * 
	 * 检查用户是否已经登录
	 * 
	 * @return true：登录。false：没有登录
	 */
	public static boolean checkLogin() {
		// A user counts as logged in when getSSOID finds a non-empty value. Both a missing key
		// (null) and an empty string give false, so after clearUserInfo this returns false.
		boolean flag;
		String ssoid = getSSOID();
		if (TextUtils.isEmpty(ssoid)) {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 
	 * 检查是否是第一次启动应用程序
	 * 
	 * @return true是，false不是
	 */
	public static boolean checkIsFirstIntoApp() {
		boolean flag;
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.FIRST_SP_NAME,
						Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written, so every call reports a first
		// launch until saveIsFirstIntoApp stores false.
		flag = sp.getBoolean("isFirstIntoApp", true);
		return flag;
	}

	/**
	 * 
	 * 存储在启动应用程序后是不是第一次启动应用程序
	 */
	public static void saveIsFirstIntoApp() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.FIRST_SP_NAME,
						Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, so the flag is persisted before this
		// method returns; the other setters here behave the same way.
		sp.edit().putBoolean("isFirstIntoApp", false).commit();
	}

	/**
	 * 
	 * 获取用户ssoid
	 * 
	 * @return ssoid
	 */
	public static String getSSOID() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.USER_SP_NAME,
						Context.MODE_PRIVATE);
		// Returns null rather than "" when no user has been saved, whereas getUserInfo maps the
		// same missing key to "".
		String ssoid = sp.getString("ssoid", null);
		return ssoid;
	}

	/**
	 * 
	 * 根据实体类将用户信息保存到SharedPreferences中
	 * 
	 * @param user
	 *            信息实体类
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public static void saveUser(User user, String username, String password) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.USER_SP_NAME,
						Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Every User field is written under its own key, next to username and password, and one
		// commit persists them together. getUserInfo reads back all of these keys except username
		// and password, which only getUserNameAndPassword returns.
		edit.putString("isactive", user.getIsactive());
		edit.putString("org_id", user.getOrg_id());
		edit.putString("reg_date", user.getReg_date());
		edit.putString("ssoid", user.getSsoid());
		edit.putString("uid", user.getUid());
		edit.putString("unickname", user.getUnickname());
		edit.putString("uphoto", user.getUphoto());
		edit.putString("user_status", user.getUser_status());
		edit.putString("usex", user.getUsex());
		edit.putString("username", username);
		edit.putString("password", password);
		edit.commit();
	}

	/**
	 * 
	 * 修改用户的昵称
	 * 
	 * @param unickname
	 *            修改后的昵称
	 */
	public static void changeUserNickName(String unickname) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.USER_SP_NAME,
						Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Only the nickname key changes; all other stored fields, including ssoid, keep their
		// values.
		edit.putString("unickname", unickname);
		edit.commit();
	}

	/**
	 * 
	 * 修改用户头像路径
	 * 
	 * @param path
	 *            本地路径
	 */

	public static void changeUserHeadImg(String path) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.USER_SP_NAME,
						Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("uphoto", path);
		edit.commit();
	}

	/**
	 * 
	 * 获取用户名和密码
	 * 
	 * @return Map集合
	 */
	public static Map<String, String> getUserNameAndPassword() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.USER_SP_NAME,
						Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		// Missing keys come back as empty strings, so the map always holds both entries.
		map.put("username", sp.getString("username", ""));
		map.put("password", sp.getString("password", ""));
		return map;
	}

	/**
	 * 
	 * 获取用户所有的信息
	 * 
	 * @return 用户信息的实体类
	 */
	public static User getUserInfo() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.USER_SP_NAME,
						Context.MODE_PRIVATE);
		User user = new User();
		// Each absent key becomes "", so with nothing saved this still returns a non-null User
		// whose fields are all empty.
		user.setIsactive(sp.getString("isactive", ""));
		user.setOrg_id(sp.getString("org_id", ""));
		user.setReg_date(sp.getString("reg_date", ""));
		user.setSsoid(sp.getString("ssoid", ""));
		user.setUid(sp.getString("uid", ""));
		user.setUnickname(sp.getString("unickname", ""));
		user.setUphoto(sp.getString("uphoto", ""));
		user.setUser_status(sp.getString("user_status", ""));
		user.setUsex(sp.getString("usex", ""));
		return user;
	}

	/**
	 * 
	 * 清空用户的信息
	 */
	public static void clearUserInfo() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.USER_SP_NAME,
						Context.MODE_PRIVATE);
		// clear removes every key in the user file, including ssoid, username and password. The
		// bind, wifi, play-style and other files are left untouched.
		sp.edit().clear().commit();
	}

	/**
	 * 
	 * 将社交账号的部分信息保存到SharedPreferences中
	 * 
	 * @param snsid
	 * @param snsidValue
	 * @param nickname
	 * @param nicknameValue
	 */

	public static void saveBindInfo(String snsid, String snsidValue,
			String nickname, String nicknameValue) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.BIND_SP_NAME,
						Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// The caller chooses the key names, and getBindInfo must be given the same names to read
		// these values back.
		edit.putString(snsid, snsidValue);
		edit.putString(nickname, nicknameValue);
		edit.commit();
	}

	/**
	 * 
	 * 获取保存的账号信息
	 * 
	 * @param snsid
	 * @param nickName
	 * @return Map集合，key，key值；value，对应的值
	 */
	public static Map<String, String> getBindInfo(String snsid, String nickName) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.BIND_SP_NAME,
						Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		// The returned map is keyed by the key names themselves, and absent keys give "". If snsid
		// and nickName are equal, the second put overwrites the first and the map holds one entry.
		map.put(snsid, sp.getString(snsid, ""));
		map.put(nickName, sp.getString(nickName, ""));
		return map;
	}

	/**
	 * 
	 * 保存用户设置判断是否只在wifi下才能联网
	 * 
	 * @param flag
	 *            flag为true是只在wifi下联网，false不是
	 */
	public static void saveWifiSetting(boolean flag) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("onlywifi", flag);
		edit.commit();
	}

	/**
	 * 
	 * 查看用户是否设置只在wifi下才能联网
	 * 
	 * @return
	 */
	public static boolean getWifiSetting() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
		// Defaults to true, so until saveWifiSetting is called this reads as wifi-only.
		return sp.getBoolean("onlywifi", true);
	}

	/**
	 * 
	 * 存储播放样式
	 * 
	 */
	public static void savePlayStyle(boolean flag) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences("playStyle", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("playStyle", flag);
		edit.commit();
	}

	/**
	 * 
	 * 查看用户播放样式
	 * 
	 * @return flag为false是单曲播放，true行尾模式
	 */
	public static boolean getPlayStyle() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences("playStyle", Context.MODE_PRIVATE);
		// Defaults to false when no play style has been saved.
		return sp.getBoolean("playStyle", false);
	}

	/**
	 * 
	 * 获取vcode验证
	 * **/
	public static String getVcode() {
		// The same millisecond string is hashed by getMD5 and then appended, unhashed, after the
		// 32-character hex digest.
		String time = getCurrentTime();
		String md5string = getMD5(time);
		String vcode = null;
		if (!TextUtils.isEmpty(md5string)) {
			vcode = md5string + time;
		}
		return vcode;
	}

	/**
	 * 
	 * 保存启动次数
	 * 
	 * @param whichLine
	 *            第几行启动统计
	 */
	public static void saveIntoAppNum(int whichLine) {

		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.INTOAPP_SP_NAME,
						Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Overwrites the stored value rather than adding to it; getIntoAppNum reads it back with 0
		// as the default.
		edit.putInt("intoappnum", whichLine);
		edit.commit();

	}

	/**
	 * 
	 * 获取启动行号
	 * 
	 * @return
	 */
	public static int getIntoAppNum() {

		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences(GlobalContanst.INTOAPP_SP_NAME,
						Context.MODE_PRIVATE);
		return sp.getInt("intoappnum", 0);
	}

	/**
	 * 获得当前时间
	 * 
	 * @return String
	 */
	public static String getCurrentTime() {
		long time = System.currentTimeMillis();
		// Milliseconds since the epoch as a decimal string. Each caller here uses one such value
		// both inside the hash and after it.
		String times = String.valueOf(time);
		return times;
	}

	/**
	 * 
	 * md5加密
	 * 
	 * @param time
	 * @return
	 */
	public static String getMD5(String time) {
		// The hashed input joins the two GlobalContanst values and the given string in that order,
		// so changing the order changes every code.
		final String val = GlobalContanst.CODE + GlobalContanst.MD5KEY + time;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(val.getBytes("UTF-8"));
			byte[] digested = digest.digest();
			StringBuilder sb = new StringBuilder(digested.length * 2);
			for (byte b : digested) {
				// Masking with 0xff turns the signed byte into 0 to 255, so byte -1 becomes 255
				// and prints as "ff". Values under 16 get a leading zero, so 10 becomes "0a",
				// which keeps the output at exactly 32 hex characters for the 16-byte digest.
				int bi = b & 0xff;
				if (bi < 16) {
					// Add 0 term
					sb.append("0");
				}
				sb.append(Integer.toHexString(bi));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown as RuntimeException, so callers never need to
			// handle a checked exception from this method.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * 
	 * 获取统计接口的vcode 计算vcode=md5（lcode+uid+snid+code+skey+time）+time
	 * 
	 * @param lcode
	 *            行号
	 * @return
	 */
	public static String getPlayVcode(String lcode) {

		String snid = getDeviceId();
		// uid stays empty, so the hashed input is in effect lcode, then the device id, then CODE,
		// MD5KEY and time.
		String uid = "";
		String time = getCurrentTime();
		String vcodwillMd = lcode + uid + snid + GlobalContanst.CODE
				+ GlobalContanst.MD5KEY + time;
		// MD5 hashes its argument as given, unlike getMD5, which prepends the GlobalContanst
		// values itself; that is why they are concatenated into vcodwillMd above.
		String vcode = MD5(vcodwillMd) + time;

		Log.i("", "code=" + GlobalContanst.CODE + "&lcode="
				+ lcode + "&time=" + time + "&uid=" + uid + "&snid=" + snid);

		return vcode;

	}

	/**
	 * 
	 * Md5加密
	 * 
	 * @param str
	 * @return
	 */
	public static String MD5(String str) {

		// Uses the same zero-padded hex encoding as getMD5, but over str alone. A null str throws
		// NullPointerException from getBytes.
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes("UTF-8"));
			byte[] digested = digest.digest();
			StringBuilder sb = new StringBuilder(digested.length * 2);
			for (byte b : digested) {
				int bi = b & 0xff;
				if (bi < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(bi));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

	}

	/**
	 * 
	 * 获取设备唯一标示
	 * 
	 * @return
	 */
	public static String getDeviceId() {
		// ANDROID_ID: needs no telephony or permission and never throws; "0" if it is unset.
		String androidId = Settings.Secure.getString(TelmeTixApplication.getInstance()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "0" : androidId;
	}

	/**
	 * 
	 * 获取内存可用大小，单位MB
	 */
	public static long getMemoryFreeSize() {

		File path = TelmeTixApplication.getInstance().getFilesDir();
		Log.i("", "filepath=" + path.getAbsolutePath());
		// Measures the filesystem that holds the app's internal files directory.
		StatFs stat = new StatFs(path.getPath());
		// blockSize is a long, so the multiplication runs in 64-bit arithmetic rather than
		// overflowing int. The two divisions by 1024 then truncate to whole megabytes: 4096-byte
		// blocks × 2560 free blocks = 10,485,760 bytes = 10 MB, while 1,000,000 bytes gives 0.
		long blockSize = stat.getBlockSize();
		long totalFreeSize = blockSize * stat.getAvailableBlocks() / 1024L
				/ 1024L;
		return totalFreeSize;
	}

	/**
	 * 
	 * 判断网络是否是wifi网络
	 * 
	 * @return true：是
	 */
	public static boolean checkIsWifi(Context context) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false. Only an active network of
		// TYPE_WIFI gives true.
		if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断网络连接是否可用
	 * 
	 * @param context
	 * @return 可用返回true；不可用返回false
	 */
	public static boolean checkNetwork(Context context) {
		boolean flag = true;
		ConnectivityManager connectivity = null;
		connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivity.getActiveNetworkInfo();
		// A missing NetworkInfo (e.g. no mobile radio) counts as disconnected.
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// gprs holds the TYPE_WIFI state and wifi holds the TYPE_MOBILE state.
		State gprs = wifiInfo == null ? State.DISCONNECTED : wifiInfo.getState();
		State wifi = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
		if (gprs == null || wifi == null) {
			// 状态未知时只认可已连接的wifi
			flag = State.CONNECTED == gprs;
		} else if (State.CONNECTED == gprs) {
			flag = true;
		} else if (State.CONNECTED == wifi) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;

	}

	/**
	 * 
	 * 随机播放
	 * 
	 * @param datesize
	 * @param currentposition
	 * @return 在datasize范围内的下一个currentposition
	 */

	public static int getRandomPosition(int datesize, int currentposition) {

		int random = 0;
		// Picks an index in 0..datesize-1 for the next item. A size of 1 always gives 0, and a
		// size of 2 swaps 0 and 1 directly without drawing.
		switch (datesize) {
		case 1:
			random = 0;
			break;
		case 2:
			if (currentposition == 0) {
				random = 1;
				break;
			}
			if (currentposition == 1) {
				random = 0;
			} else {
				random = (int) (Math.random() * datesize);
				if (currentposition == random) {
					random = getRandomPosition(datesize, currentposition);

				}
			}
			break;
		default:
			// Math.random() lies in [0,1), so the cast floors the draw to 0..datesize-1. A draw
			// equal to currentposition is repeated by recursion: with datesize 5 and current 2, a
			// draw of 2 recurses, and a next draw of 4 returns 4.
			random = (int) (Math.random() * datesize);
			if (currentposition == random) {
				random = getRandomPosition(datesize, currentposition);
			}
			break;
		}
		return random;
	}

	/**
	 * 
	 * 存储睡眠模式的时间
	 * 
	 */
	public static void saveStopPlayTime(String stopPlay) {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences("stopPlaySP", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("stopPlay", stopPlay);
		edit.commit();
	}

	/**
	 * 
	 * 获取睡眠模式的时间
	 * 
	 * @return
	 */
	public static String getStopPlayTime() {
		SharedPreferences sp = TelmeTixApplication.getInstance()
				.getSharedPreferences("stopPlaySP", Context.MODE_PRIVATE);
		// Returns "off" when no sleep time has been saved.
		return sp.getString("stopPlay", "off");
	}

	/**
	 * 
	 * 获取屏幕宽度
	 * 
	 * @param context
	 * @return 屏幕宽度 width
	 */
	public static String getWindowWidth(Context context) {
		// context must be an Activity, since any other Context type fails this cast with
		// ClassCastException. The width is returned as a decimal string.
		Display mDisplay = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int width = mDisplay.getWidth();
		return String.valueOf(width);
	}

	/**
	 * 
	 * 保存推送消息
	 * 
	 * @param notificationInfoList
	 *            收到的推送消息集合
	 */
	public static void saveNotification(List<NotificationInfo> notificationInfoList) {
		try {
			// The whole list is written as one serialized object to notification.txt. It replaces
			// any earlier content because the stream is opened without append, and getNotification
			// reads the same path.
			String path = GlobalContanst.FolderPath + "notification.txt";
			// 检查文件路径是否存在，如没有就创建；
			File dirPath = new File(GlobalContanst.FolderPath);
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			// 判断文件是否存在，不存在就创建
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(path);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Every NotificationInfo in the list must be serializable. Otherwise writeObject
			// throws NotSerializableException, which is an IOException and is only printed below.
			oos.writeObject(notificationInfoList);
			oos.close();
		} catch (FileNotFoundException e) {
			// Errors are printed and swallowed, so callers get no sign that saving failed.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 获取保存的推送消息集合
	 * 
	 * @return 推送消息集合
	 */

	public static List<NotificationInfo> getNotification() {

		// Stays null when the file is absent or any caught read error occurs, so callers must
		// handle null as well as a list.
		List<NotificationInfo> notificationInfoList = null;
		try {
			String path = GlobalContanst.FolderPath + "notification.txt";
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The object read back is whatever saveNotification last wrote with writeObject.
				notificationInfoList = (List<NotificationInfo>) ois.readObject();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return notificationInfoList;
	}

}
