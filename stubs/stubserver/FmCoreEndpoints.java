/*
 * Registers handlers on the given ReplacementServer for the auth, api, appapi and ponent hosts,
 * and image routes for the image URLs found in the seed state. Every handler reads and changes
 * named JSON arrays inside the one shared server.state object, so one request's additions are
 * visible to the next. register must run first, because it stores the server that the state and
 * file helpers use. Write calls accept a userId only when it matches an fmUsers uid. They append
 * records whose id is one more than the largest id already in that array, and they answer with
 * flag-JSON, error_code objects or JSON arrays. Image routes come from a single walk of the state
 * during register. Uploaded covers and track audio are put into place by their own calls instead.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Endpoints of the FM version's servers (auths, api, appapi, ponent .fmservice.example) and the
 * images on img/ponent .fmservice.example. State (stubs/data/fm.json): fmUsers, fmTypes, fms (with their track
 * lcodes), fmTracks, fmCollectedFms, fmMusicClasses, fmCollectedTracks, fmAlbums, fmAds, fmNotifications,
 * fmFeedback; uploaded covers are served at img.fmservice.example/images/app/&lt;name&gt;, track audio at the
 * address the play-address call names. The update file is UpdateEndpoints' (stubs/data/update.json).
 */
class FmCoreEndpoints implements ReplacementServer.Module {

	static final String AUTH = "auths.fmservice.example";
	static final String API = "api.fmservice.example";
	static final String APP = "appapi.fmservice.example";
	static final String PONENT = "ponent.fmservice.example";
	static final String APP_PREFIX = "/kuke/classicat/collect/";
	static final String ALBUM_PREFIX = "/kuke/classicat/album/";

	private ReplacementServer server;

	@Override
	public void register(final ReplacementServer server) {
		this.server = server;
		server.route(AUTH, "/kuke/ssouser/authuser", this::login);
		server.route(API, "/api/music/pack/theme/class/list.json", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement t : arr("fmTypes")) {
				list.add(pick(t.getAsJsonObject(), "id", "cname", "ename", "img_max", "img_min", "img_com"));
			}
			JsonObject o = new JsonObject();
			o.add("classList", list);
			return ReplacementServer.Reply.json(o);
		});
		server.route(API, "/api/music/pack/theme/list.json", req -> {
			String classId = req.param("classid");
			if (find("fmTypes", "id", classId) == null) {
				return apiError("20404", "class not found: " + classId);
			}
			JsonArray list = new JsonArray();
			for (JsonElement f : arr("fms")) {
				if (classId.equals(s(f, "classid"))) {
					list.add(fmTheme(f.getAsJsonObject()));
				}
			}
			JsonObject o = new JsonObject();
			o.add("themeList", list);
			return ReplacementServer.Reply.json(o);
		});
		server.route(API, "/api/music/theme/track/list.json", req -> {
			JsonObject fm = find("fms", "id", req.param("themeid"));
			if (fm == null) {
				return apiError("20405", "theme not found: " + req.param("themeid"));
			}
			JsonArray tracks = new JsonArray();
			for (JsonElement l : fm.getAsJsonArray("tracks")) {
				tracks.add(track(l.getAsString()));
			}
			JsonObject o = new JsonObject();
			o.add("theme", fmTheme(fm));
			o.add("trackList", tracks);
			return ReplacementServer.Reply.json(o);
		});
		server.route(API, "/api/music/play/address.json", this::playAddress);

		server.route(APP, APP_PREFIX + "fm/add", req -> withUser(req, uid -> {
			String fmId = req.param("fmId");
			if (find("fms", "id", fmId) == null) {
				return flag(false, "code", "22", "msg", "电台不存在");
			}
			for (JsonElement c : arr("fmCollectedFms")) {
				if (uid.equals(s(c, "userId")) && fmId.equals(s(c, "fmId"))) {
					return flag(false, "code", "21", "msg", "已收藏");
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId("fmCollectedFms"));
			c.addProperty("userId", uid);
			c.addProperty("fmId", fmId);
			c.addProperty("createTime", now());
			arr("fmCollectedFms").add(c);
			return flag(true, "code", "0", "data", s(c, "id"));
		}));
		server.route(APP, APP_PREFIX + "fm/delete", req -> withUser(req, uid -> {
			Set<String> ids = split(req.param("fmId"), ",");
			int n = remove("fmCollectedFms", e -> uid.equals(s(e, "userId")) && ids.contains(s(e, "fmId")));
			return n > 0 ? flag(true, "code", "0", "data", String.valueOf(n)) : flag(false, "code", "23", "msg", "未收藏");
		}));
		server.route(APP, APP_PREFIX + "fm/list", req -> {
			String uid = user(req);
			JsonArray list = new JsonArray();
			for (JsonElement c : newestFirst(arr("fmCollectedFms"))) {
				JsonObject fm = find("fms", "id", s(c, "fmId"));
				if (uid != null && uid.equals(s(c, "userId")) && fm != null) {
					JsonObject o = pick(fm, "img_max", "img_com", "img_min");
					o.addProperty("id", s(c, "id"));
					o.addProperty("userId", uid);
					o.addProperty("fmId", s(fm, "id"));
					o.addProperty("fmName", s(fm, "cname"));
					o.addProperty("fmDesc", s(fm, "remark"));
					o.addProperty("createTime", s(c, "createTime"));
					o.addProperty("lastTime", s(c, "createTime"));
					list.add(o);
				}
			}
			return page(list, req);
		});
		server.route(APP, APP_PREFIX + "class/list", req -> {
			String uid = user(req);
			JsonArray list = new JsonArray();
			for (JsonElement c : arr("fmMusicClasses")) {
				if (uid != null && uid.equals(s(c, "userId"))) {
					JsonObject o = c.getAsJsonObject().deepCopy();
					o.addProperty("trackNum", classTracks(uid, s(c, "id")).size());
					list.add(o);
				}
			}
			return array(list);
		});
		server.route(APP, APP_PREFIX + "class/add", req -> withUser(req, uid -> {
			String name = req.param("className");
			if (name == null || name.trim().isEmpty()) {
				return flag(false, "code", "24", "msg", "分类名称不能为空");
			}
			for (JsonElement c : arr("fmMusicClasses")) {
				if (uid.equals(s(c, "userId")) && name.equals(s(c, "className"))) {
					return flag(false, "code", "21", "msg", "该分类名称已存在");
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId("fmMusicClasses"));
			c.addProperty("className", name);
			c.addProperty("userId", uid);
			c.addProperty("createTime", now());
			c.addProperty("lastTime", now());
			arr("fmMusicClasses").add(c);
			return flag(true, "code", "0", "data", s(c, "id"));
		}));
		server.route(APP, APP_PREFIX + "class/delete", req -> withUser(req, uid -> {
			Set<String> ids = split(req.param("classIds"), ",");
			int n = remove("fmMusicClasses", e -> uid.equals(s(e, "userId")) && ids.contains(s(e, "id")));
			if (n == 0) {
				return flag(false, "code", "23", "msg", "分类不存在");
			}
			remove("fmCollectedTracks", e -> uid.equals(s(e, "userId")) && ids.contains(s(e, "classId")));
			return flag(true, "code", "0", "codeDesc", "删除成功");
		}));
		server.route(APP, APP_PREFIX + "track/add", req -> withUser(req, uid -> {
			String classId = req.param("classId") == null ? "" : req.param("classId");
			// An empty classId (FM details' heart) means the user's first music list, where there is one.
			JsonObject first = find("fmMusicClasses", "userId", uid);
			if (classId.isEmpty() && first != null) {
				classId = s(first, "id");
			}
			String lcode = req.param("lcode");
			if (find("fmTracks", "l_code", lcode) == null) {
				return flag(false, "code", "22", "msg", "单曲不存在");
			}
			if (!classId.isEmpty() && !ownsClass(uid, classId)) {
				return flag(false, "code", "23", "msg", "分类不存在");
			}
			for (JsonElement t : classTracks(uid, classId)) {
				if (lcode.equals(s(t, "lcode"))) {
					return flag(false, "code", "21", "msg", "该单曲已收藏");
				}
			}
			JsonObject t = new JsonObject();
			t.addProperty("id", nextId("fmCollectedTracks"));
			t.addProperty("userId", uid);
			t.addProperty("classId", classId);
			t.addProperty("lcode", lcode);
			t.addProperty("createTime", now());
			arr("fmCollectedTracks").add(t);
			return flag(true, "code", "0", "msg", "收藏成功");
		}));
		server.route(APP, APP_PREFIX + "track/list", req -> {
			String uid = user(req);
			JsonArray list = new JsonArray();
			for (JsonElement t : newestFirst(arr("fmCollectedTracks"))) {
				if (uid != null && uid.equals(s(t, "userId"))
						&& (!req.params.containsKey("classId") || req.param("classId").equals(s(t, "classId")))) {
					JsonObject o = track(s(t, "lcode"));
					o.addProperty("classId", s(t, "classId"));
					list.add(o);
				}
			}
			return page(list, req);
		});
		server.route(APP, APP_PREFIX + "track/delete", req -> withUser(req, uid -> {
			String classId = req.param("classId") == null ? "" : req.param("classId");
			Set<String> lcodes = split(req.param("lcodes"), "\\|");
			// classId "" (the all-songs screen) means every list of the user.
			int n = remove("fmCollectedTracks", e -> uid.equals(s(e, "userId"))
					&& (classId.isEmpty() || classId.equals(s(e, "classId"))) && lcodes.contains(s(e, "lcode")));
			return n > 0 ? flag(true, "code", "0", "codeDesc", "取消收藏成功")
					: flag(false, "code", "23", "msg", "未收藏该单曲");
		}));

		server.route(APP, ALBUM_PREFIX + "albumList", req -> {
			String uid = user(req);
			JsonArray list = new JsonArray();
			for (JsonElement a : newestFirst(arr("fmAlbums"))) {
				if (uid != null && uid.equals(s(a, "userId"))) {
					JsonObject o = pick(a.getAsJsonObject(), "id", "createTime", "isPass", "state", "name", "playType",
							"albumDesc");
					JsonArray covers = a.getAsJsonObject().getAsJsonArray("covers");
					o.addProperty("defaultCover", covers.size() > 0 ? covers.get(0).getAsString() : "");
					list.add(o);
				}
			}
			return array(list);
		});
		server.route(APP, ALBUM_PREFIX + "addAlbum", req -> withUser(req, uid -> {
			String name = req.param("name");
			if (name == null || name.trim().isEmpty()) {
				return flag(false, "code", "24", "msg", "名称不能为空");
			}
			JsonObject a = new JsonObject();
			a.addProperty("id", nextId("fmAlbums"));
			a.addProperty("userId", uid);
			a.addProperty("name", name);
			a.addProperty("albumDesc", orEmpty(req.param("albumDesc")));
			a.add("covers", list(split(req.param("coverImgs"), ",")));
			a.add("lCodes", list(split(req.param("lCodes"), ",")));
			a.addProperty("playType", orEmpty(req.param("playType")));
			a.addProperty("isPass", 1);
			a.addProperty("state", 1);
			a.addProperty("createTime", now());
			arr("fmAlbums").add(a);
			return flag(true, "code", "0", "data", s(a, "id"));
		}));
		server.route(APP, ALBUM_PREFIX + "uploadCoverImg", req -> {
			// The part is "coverImg"; the server's part parser may file it under its file name instead.
			String part = req.fileParts.containsKey("coverImg") || req.fileParts.isEmpty() ? "coverImg"
					: req.fileParts.keySet().iterator().next();
			byte[] bytes = req.fileParts.get(part);
			if (bytes == null || bytes.length == 0) {
				return flag(false, "code", "24", "msg", "没有图片");
			}
			String file = req.fileNames.get(part);
			String ext = file != null && file.matches(".*\\.\\w+$") ? file.substring(file.lastIndexOf('.')) : ".png";
			String name = "cover/" + nextCounter("fmCoverCount") + ext;
			server.putFile("/images/app/" + name, bytes, ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg");
			return flag(true, "code", "0", "data", name);
		});
		server.route(APP, ALBUM_PREFIX + "deleteAlbums", req -> {
			Set<String> ids = split(req.param("albumIds"), ",");
			int n = remove("fmAlbums", e -> ids.contains(s(e, "id")));
			return n > 0 ? flag(true, "code", "0", "msg", "删除成功") : flag(false, "code", "23", "msg", "明信片不存在");
		});
		server.route(APP, ALBUM_PREFIX + "albumDetail", req -> {
			JsonObject a = find("fmAlbums", "id", req.param("albumId"));
			if (a == null) {
				return apiError("20406", "album not found: " + req.param("albumId"));
			}
			JsonArray tracks = new JsonArray();
			for (JsonElement l : a.getAsJsonArray("lCodes")) {
				JsonObject t = track(l.getAsString());
				if (t.has("l_code")) {
					JsonObject d = pick(t, "l_code", "workid", "work_title", "work_ctitle", "item_code", "conductor",
							"timing", "track", "CD");
					d.addProperty("musician", s(t, "artist"));
					d.addProperty("track_title", s(t, "title"));
					d.addProperty("track_ctitle", s(t, "ctitle"));
					tracks.add(d);
				}
			}
			JsonArray covers = new JsonArray();
			int i = 1;
			for (JsonElement c : a.getAsJsonArray("covers")) {
				JsonObject o = new JsonObject();
				o.addProperty("id", s(a, "id") + "0" + i++);
				o.addProperty("coverImg", c.getAsString());
				o.addProperty("musicAlbumId", s(a, "id"));
				o.addProperty("createTime", s(a, "createTime"));
				covers.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("trackDetails", tracks);
			o.add("albumCovers", covers);
			return ReplacementServer.Reply.json(o);
		});

		server.route(PONENT, "/kuke/feedback/add", req -> {
			String content = req.param("content");
			if (content == null || content.trim().isEmpty()) {
				return ReplacementServer.Reply.text("FAILED\ncontent is empty\n");
			}
			JsonObject f = new JsonObject();
			f.addProperty("belong", orEmpty(req.param("belong")));
			f.addProperty("content", URLDecoder.decode(content, "UTF-8"));
			f.addProperty("email", orEmpty(req.param("email")));
			f.addProperty("phone", orEmpty(req.param("phone")));
			f.addProperty("createTime", now());
			arr("fmFeedback").add(f);
			return ReplacementServer.Reply.text("SUCCESS\n");
		});
		server.route(PONENT, "/kuke/ad/get_App_Advertise", req -> {
			Set<String> slots = split(req.param("slotIds"), ",");
			JsonArray list = new JsonArray();
			for (JsonElement a : arr("fmAds")) {
				if (slots.contains(s(a, "slot_id"))) {
					list.add(a);
				}
			}
			return array(list);
		});
		server.route(PONENT, "/kuke/push/list", req -> {
			String uid = orEmpty(req.param("userId"));
			long start = time(req.param("startTime"));
			JsonArray list = new JsonArray();
			for (JsonElement n : arr("fmNotifications")) {
				String to = s(n, "user_id");
				if ((to.isEmpty() || to.equals(uid)) && time(s(n, "push_time")) > start) {
					JsonObject o = n.getAsJsonObject().deepCopy();
					o.addProperty("cur_time", String.valueOf(System.currentTimeMillis()));
					// The notice list shows last_time as epoch ms (NotificationAdapter).
					if (!s(o, "last_time").matches("\\d+")) {
						o.addProperty("last_time", String.valueOf(time(s(o, "last_time"))));
					}
					list.add(o);
				}
			}
			return array(list);
		});

		registerImages(server.state, new HashSet<String>());
	}

	// ---- handlers -----------------------------------------------------------------------------------------------

	private ReplacementServer.Reply login(ReplacementServer.Request req) {
		JsonObject u = find("fmUsers", "email", req.param("u"));
		boolean ok = u != null && s(u, "password").equals(req.param("p"));
		JsonObject o = new JsonObject();
		for (String k : new String[] { "uid", "ssoid", "unickname", "uphoto", "usex", "isactive", "org_id",
				"reg_date", "user_status" }) {
			o.addProperty(k, ok ? s(u, k) : "");
		}
		return ReplacementServer.Reply.json(o);
	}

	private ReplacementServer.Reply playAddress(ReplacementServer.Request req) {
		JsonObject t = find("fmTracks", "l_code", req.param("lcode"));
		String url = "";
		if (t != null && s(t, "item_code").equals(req.param("itemcode")) && !orEmpty(req.param("snid")).isEmpty()) {
			String path = "/audio/" + s(t, "item_code") + "/" + s(t, "l_code") + ".mp3";
			server.putFile(path, audio(s(t, "l_code")), "audio/mpeg");
			url = "http://" + req.host + path;
		}
		JsonObject o = new JsonObject();
		o.addProperty("playAddress", url);
		return ReplacementServer.Reply.json(o);
	}

	interface UserAction {
		ReplacementServer.Reply run(String uid) throws Exception;
	}

	/** Runs the action for a known user (by userId); else a flag-JSON failure with code "20". */
	private ReplacementServer.Reply withUser(ReplacementServer.Request req, UserAction action) throws Exception {
		String uid = user(req);
		return uid == null ? flag(false, "code", "20", "msg", "请先登录") : action.run(uid);
	}

	/** The userId of the request if it names an FM user, else null. */
	private String user(ReplacementServer.Request req) {
		String uid = req.param("userId");
		return uid != null && find("fmUsers", "uid", uid) != null ? uid : null;
	}

	// ---- state helpers ------------------------------------------------------------------------------------------

	JsonArray arr(String key) {
		if (!server.state.has(key)) {
			server.state.add(key, new JsonArray());
		}
		return server.state.getAsJsonArray(key);
	}

	JsonObject find(String key, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : arr(key)) {
			if (value.equals(s(e, field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	interface Match {
		boolean test(JsonElement e);
	}

	int remove(String key, Match m) {
		JsonArray a = arr(key);
		int n = 0;
		for (int i = a.size() - 1; i >= 0; i--) {
			if (m.test(a.get(i))) {
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	/** The next numeric id of a list: one more than the greatest. */
	String nextId(String key) {
		long max = 0;
		for (JsonElement e : arr(key)) {
			max = Math.max(max, Long.parseLong(s(e, "id")));
		}
		return String.valueOf(max + 1);
	}

	long nextCounter(String key) {
		long n = server.state.has(key) ? server.state.get(key).getAsLong() + 1 : 1;
		server.state.addProperty(key, n);
		return n;
	}

	JsonArray classTracks(String uid, String classId) {
		JsonArray list = new JsonArray();
		for (JsonElement t : arr("fmCollectedTracks")) {
			if (uid.equals(s(t, "userId")) && classId.equals(s(t, "classId"))) {
				list.add(t);
			}
		}
		return list;
	}

	boolean ownsClass(String uid, String classId) {
		JsonObject c = find("fmMusicClasses", "id", classId);
		return c != null && uid.equals(s(c, "userId"));
	}

	JsonObject track(String lcode) {
		JsonObject t = find("fmTracks", "l_code", lcode);
		return t == null ? new JsonObject() : t.deepCopy();
	}

	JsonObject fmTheme(JsonObject fm) {
		return pick(fm, "id", "cname", "ename", "img_max", "img_com", "img_min", "remark");
	}

	// ---- reply helpers ------------------------------------------------------------------------------------------

	static String s(JsonElement e, String key) {
		JsonElement v = e.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, from.has(k) ? from.get(k) : new JsonPrimitive(""));
		}
		return o;
	}

	static Set<String> split(String s, String sep) {
		Set<String> set = new LinkedHashSet<String>();
		for (String p : orEmpty(s).split(sep)) {
			if (!p.trim().isEmpty()) {
				set.add(p.trim());
			}
		}
		return set;
	}

	static JsonArray list(Set<String> ordered) {
		JsonArray a = new JsonArray();
		for (String s : ordered) {
			a.add(s);
		}
		return a;
	}

	static JsonArray newestFirst(JsonArray a) {
		JsonArray r = new JsonArray();
		for (int i = a.size() - 1; i >= 0; i--) {
			r.add(a.get(i));
		}
		return r;
	}

	/** flag-JSON: {"flag":b, k1:v1, ...}. */
	static ReplacementServer.Reply flag(boolean b, String... kv) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", b);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return ReplacementServer.Reply.json(o);
	}

	static JsonObject apiErrorObject(String code, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("error_code", code);
		o.addProperty("error", error);
		return o;
	}

	static ReplacementServer.Reply apiError(String code, String error) {
		return ReplacementServer.Reply.json(apiErrorObject(code, error));
	}

	/** A JSON array; an empty one is "[]". */
	static ReplacementServer.Reply array(JsonArray a) {
		return ReplacementServer.Reply.json(a.size() == 0 ? "[]" : ReplacementServer.GSON.toJson(a));
	}

	/** pageNo (from 1) and pageSize, when both are numbers; else the whole list. */
	static ReplacementServer.Reply page(JsonArray a, ReplacementServer.Request req) {
		try {
			int no = Integer.parseInt(req.param("pageNo"));
			int size = Integer.parseInt(req.param("pageSize"));
			JsonArray p = new JsonArray();
			for (int i = (no - 1) * size; i >= 0 && i < a.size() && i < no * size; i++) {
				p.add(a.get(i));
			}
			return array(p);
		} catch (NumberFormatException e) {
			return array(a);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Epoch ms of "yyyy-M-d HH:mm:ss" (0 when absent or unreadable). */
	static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(s).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	// ---- files ----------------------------------------------------------------------------------------------------

	/** Audio bytes of a track: MPEG-1 layer III frame headers (128 kbit/s, 44.1 kHz) over silence, ~16 KB. */
	static byte[] audio(String lcode) {
		byte[] b = new byte[40 * 417];
		for (int f = 0; f < 40; f++) {
			b[f * 417] = (byte) 0xFF;
			b[f * 417 + 1] = (byte) 0xFB;
			b[f * 417 + 2] = (byte) 0x90;
			b[f * 417 + 3] = (byte) 0x64;
		}
		byte[] id = lcode.getBytes();
		System.arraycopy(id, 0, b, 8, Math.min(id.length, 400));
		return b;
	}

	/** A solid-colour PNG whose colour follows the name. */
	static byte[] png(String name) throws java.io.IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(0x404040 | (name.hashCode() & 0xBFBFBF));
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * Serves every image the seed data names: full http://(img|ponent).fmservice.example/... URLs, ad img_src under
	 * images/component/, and album covers under images/app/.
	 */
	void registerImages(JsonElement e, Set<String> done) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				JsonElement v = m.getValue();
				if (v.isJsonPrimitive() && m.getKey().equals("img_src")) {
					image(PONENT, "/images/component/" + v.getAsString(), done);
				} else if (m.getKey().equals("covers") && v.isJsonArray()) {
					for (JsonElement c : v.getAsJsonArray()) {
						image("img.fmservice.example", "/images/app/" + c.getAsString(), done);
					}
				} else {
					registerImages(v, done);
				}
			}
		} else if (e.isJsonArray()) {
			for (JsonElement v : e.getAsJsonArray()) {
				registerImages(v, done);
			}
		} else if (e.isJsonPrimitive() && e.getAsString().matches("http://(img|ponent)\\.fmservice\\.example/.+")) {
			String url = e.getAsString();
			int slash = url.indexOf('/', 7);
			image(url.substring(7, slash), url.substring(slash), done);
		}
	}

	private void image(String host, String path, Set<String> done) {
		if (done.add(host + path)) {
			server.route(host, path, req -> new ReplacementServer.Reply(200, "image/png", png(path)));
		}
	}
}
