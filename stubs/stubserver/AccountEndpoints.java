package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Account endpoints: e-mail login (two hosts), collected tracks and song lists at login, register, captcha and
 * find-password, avatar upload, nickname change, logout. State: "users" (the one user store), "captchas" (cookie id to
 * code), "passwordResets" (recorded reset requests), "headImageSeq" (numbers the uploaded avatars' URLs); collected
 * tracks and song lists are looked up in the catalog's "tracks" and "library" by l_code / pro_app_id.
 */
class AccountEndpoints implements ReplacementServer.Module {

	private static final SecureRandom RANDOM = new SecureRandom();
	/** Seven-segment masks (bits: top, top right, bottom right, bottom, bottom left, top left, middle) of 0-9. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private ReplacementServer server;

	@Override
	public void register(ReplacementServer server) {
		this.server = server;
		server.route("api.musicfm.example", "/api/user/login", this::login);
		server.route("api.musicapp.example", "/app/service/user/login", this::login);
		server.route("api.musicfm.example", "/api/user/userCollectTrack", this::collectedTracks);
		server.route("api.musicfm.example", "/api/user/userCollectFm", this::collectedLists);
		server.route("api.musicapp.example", "/app/service/user/regist", this::register);
		server.route("api.musicapp.example", "/app/service/passPage/kaptcha", this::captcha);
		server.route("api.musicapp.example", "/app/service/findPassword", this::findPassword);
		server.route("api.radio.example", "/fm/user/uploadHeadImg", this::uploadHeadImage);
		server.route("api.radio.example", "/fm/user/modifyNickName", this::modifyNickName);
		server.route("api.radio.example", "/fm/user/logout", this::logout);
	}

	private ReplacementServer.Reply login(ReplacementServer.Request req) {
		JsonObject u = user("email", req.param("email"));
		if (u == null) {
			return result(false, "账号不存在");
		}
		if (!u.get("password").getAsString().equals(req.param("password"))) {
			return result(false, "密码错误");
		}
		JsonObject r = new JsonObject();
		r.addProperty("flag", true);
		r.addProperty("msg", "登录成功");
		JsonObject user = new JsonObject();
		for (String k : new String[] { "id", "nick_name", "user_image" }) {
			user.add(k, u.get(k));
		}
		r.add("user", user);
		return ReplacementServer.Reply.json(r);
	}

	/** The user's collected tracks, newest first, as the catalog describes them. */
	private ReplacementServer.Reply collectedTracks(ReplacementServer.Request req) {
		if (empty(req.param("userId"))) {
			return ReplacementServer.Reply.status(400, "userId required");
		}
		JsonArray out = new JsonArray();
		JsonObject u = user("id", req.param("userId"));
		for (JsonElement code : u == null ? new JsonArray() : u.getAsJsonArray("collectTracks")) {
			JsonObject t = find(server.state.get("tracks"), "l_code", code.getAsString());
			if (t != null) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "title", "l_code", "item_code", "workid", "labelid", "img", "musician" }) {
					o.addProperty(k, text(t, k));
				}
				out.add(o);
			}
		}
		return ReplacementServer.Reply.json(out);
	}

	/** The user's collected song lists (library pro_app_ids), newest first: {id, cname}. */
	private ReplacementServer.Reply collectedLists(ReplacementServer.Request req) {
		if (empty(req.param("userId"))) {
			return ReplacementServer.Reply.status(400, "userId required");
		}
		JsonArray out = new JsonArray();
		JsonObject u = user("id", req.param("userId"));
		for (JsonElement id : u == null ? new JsonArray() : u.getAsJsonArray("collectLists")) {
			JsonObject l = find(server.state.get("library"), "pro_app_id", id.getAsString());
			if (l != null) {
				JsonObject o = new JsonObject();
				o.addProperty("id", id.getAsInt());
				o.addProperty("cname", text(l, "cname"));
				out.add(o);
			}
		}
		return ReplacementServer.Reply.json(out);
	}

	private ReplacementServer.Reply register(ReplacementServer.Request req) {
		String email = req.param("email"), password = req.param("password"), nick = req.param("nickName");
		if (empty(email) || empty(password) || empty(nick)) {
			return result(false, "请填写完整信息");
		}
		if (user("email", email) != null) {
			return result(false, "邮箱已被注册");
		}
		if (user("nick_name", nick) != null) {
			return result(false, "昵称已存在");
		}
		long max = 1000;
		for (JsonElement e : users()) {
			String id = e.getAsJsonObject().get("id").getAsString();
			if (id.matches("\\d{1,18}")) {
				max = Math.max(max, Long.parseLong(id));
			}
		}
		JsonObject u = newUser(String.valueOf(max + 1));
		u.addProperty("email", email);
		u.addProperty("password", password);
		u.addProperty("nick_name", nick);
		return result(true, "注册成功");
	}

	/** A new 4-digit code drawn as a PNG; the cookie id it belongs to is the request's, else a new one. */
	private ReplacementServer.Reply captcha(ReplacementServer.Request req) throws IOException {
		String id = cookieId(req);
		if (id == null) {
			id = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
		}
		String code = String.format("%04d", RANDOM.nextInt(10000));
		captchas().addProperty(id, code);
		return new ReplacementServer.Reply(200, "image/png", png(code))
				.header("Set-Cookie", "JSESSIONID=" + id + "; Path=/app/service; HttpOnly")
				.header("Cache-Control", "no-store");
	}

	private ReplacementServer.Reply findPassword(ReplacementServer.Request req) {
		String id = cookieId(req);
		if (id == null || !captchas().has(id)) {
			return result(false, "验证码已失效,请刷新");
		}
		if (!captchas().get(id).getAsString().equals(req.param("kaptcha"))) {
			return result(false, "验证码错误");
		}
		captchas().remove(id);
		JsonObject u = user("email", req.param("email"));
		if (u == null) {
			return result(false, "邮箱未注册");
		}
		JsonObject reset = new JsonObject();
		reset.add("userId", u.get("id"));
		reset.add("email", u.get("email"));
		server.state.getAsJsonArray("passwordResets").add(reset);
		return result(true, "重置密码的邮件已发送,请查收");
	}

	/** Keeps the image as sent at a new URL, stores it as the user's image; "data" comes last in the reply. */
	private ReplacementServer.Reply uploadHeadImage(ReplacementServer.Request req) {
		String userId = req.param("userId");
		// the core's multipart parser keys a file part by its file name ("<userId>.jpg"), so take the one file sent
		byte[] image = req.fileParts.size() == 1 ? req.fileParts.values().iterator().next() : req.fileParts.get("headImg");
		if (empty(userId) || image == null || image.length == 0) {
			return ReplacementServer.Reply.status(400, "userId and headImg required");
		}
		int seq = server.state.get("headImageSeq").getAsInt() + 1;
		server.state.addProperty("headImageSeq", seq);
		String url = "http://api.radio.example" + server.putFile("/fm/head/" + seq + ".jpg", image, "image/jpeg");
		writableUser(userId).addProperty("user_image", url);
		JsonObject r = new JsonObject();
		r.addProperty("flag", true);
		r.addProperty("msg", "头像上传成功");
		r.addProperty("data", url);
		return ReplacementServer.Reply.json(r);
	}

	private ReplacementServer.Reply modifyNickName(ReplacementServer.Request req) {
		String userId = req.param("userId"), nick = req.param("nickName");
		if (empty(userId)) {
			return result(false, "用户未登录");
		}
		if (empty(nick)) {
			return result(false, "昵称不能为空");
		}
		JsonObject other = user("nick_name", nick);
		if (other != null && !other.get("id").getAsString().equals(userId)) {
			return result(false, "昵称已存在");
		}
		writableUser(userId).addProperty("nick_name", nick);
		return result(true, "昵称修改成功");
	}

	private ReplacementServer.Reply logout(ReplacementServer.Request req) {
		return empty(req.param("userId")) ? result(false, "用户未登录") : result(true, "退出成功");
	}

	private static ReplacementServer.Reply result(boolean flag, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", flag);
		r.addProperty("msg", msg);
		return ReplacementServer.Reply.json(r);
	}

	private JsonArray users() {
		return server.state.getAsJsonArray("users");
	}

	private JsonObject captchas() {
		return server.state.getAsJsonObject("captchas");
	}

	/** The user whose field equals the value (e-mail compared without case), or null. */
	private JsonObject user(String field, String value) {
		if (empty(value)) {
			return null;
		}
		for (JsonElement e : users()) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && (field.equals("email") ? v.getAsString().equalsIgnoreCase(value) : v.getAsString().equals(value))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user of this id; an id the server has not seen (a social login) becomes an empty user. */
	private JsonObject writableUser(String id) {
		JsonObject u = user("id", id);
		return u != null ? u : newUser(id);
	}

	private JsonObject newUser(String id) {
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		for (String k : new String[] { "email", "password", "nick_name", "user_image" }) {
			u.addProperty(k, "");
		}
		u.add("collectTracks", new JsonArray());
		u.add("collectLists", new JsonArray());
		users().add(u);
		return u;
	}

	/** The value of the Cookie header's first name=value pair. */
	private static String cookieId(ReplacementServer.Request req) {
		String cookie = req.header("Cookie");
		if (cookie == null || cookie.indexOf('=') < 0) {
			return null;
		}
		String pair = cookie.split(";")[0];
		return pair.substring(pair.indexOf('=') + 1).trim();
	}

	/** The first object, anywhere in e, whose key has this value. */
	private static JsonObject find(JsonElement e, String key, String value) {
		if (e != null && e.isJsonObject()) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
			for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
				JsonObject o = find(c.getValue(), key, value);
				if (o != null) {
					return o;
				}
			}
		} else if (e != null && e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) {
				JsonObject o = find(c, key, value);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	/** The field as text; "" if the object lacks it. */
	private static String text(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The code's digits as seven-segment figures, dark on white. */
	private static byte[] png(String code) throws IOException {
		BufferedImage img = new BufferedImage(16 * code.length() + 8, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < code.length(); i++) {
			int x = 6 + 16 * i, y = 6, s = SEGMENTS[code.charAt(i) - '0'];
			int[][] r = { { x, y, 12, 3 }, { x + 9, y, 3, 10 }, { x + 9, y + 10, 3, 10 }, { x, y + 17, 12, 3 },
					{ x, y + 10, 3, 10 }, { x, y, 3, 10 }, { x, y + 9, 12, 3 } };
			for (int k = 0; k < 7; k++) {
				if ((s >> k & 1) != 0) {
					g.fillRect(r[k][0], r[k][1], r[k][2], r[k][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
