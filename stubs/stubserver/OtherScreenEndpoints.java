package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.JsonArray;

import java.net.URLDecoder;
import java.util.function.Predicate;

/**
 * Endpoints of the other screens on auths.fmservice.example: QQ/Weibo binding (kuke/sns/bind/*), the user's profile
 * (kuke/auth/userinfo/*), its head image (served under images/upload/photo/) and logout. State
 * (stubs/data/otherscreens.json): snsBindings [{type qq|sina, snsid, uid, nickname}], userProfiles {uid: {headImg,
 * nickName, sex, birthday, province, city, email}} (a user without one gets it from fmUsers), sessionsClosed [ssoid].
 * Users are the FM users (fmUsers) (stubs/data/fm.json); a first QQ/Weibo sign-in makes a new one.
 */
class OtherScreenEndpoints implements ReplacementServer.Module {

	static final String AUTH = "auths.fmservice.example";

	private ReplacementServer server;

	@Override
	public void register(final ReplacementServer server) {
		this.server = server;
		server.route(AUTH, "/kuke/sns/bind/qq/app", req -> bind(req, "qq"));
		server.route(AUTH, "/kuke/sns/bind/sina/app", req -> bind(req, "sina"));
		server.route(AUTH, "/kuke/sns/bind/check", req -> {
			JsonObject u = find("fmUsers", "ssoid", req.param("ssoid"));
			if (u == null || !"qq".equals(req.param("type")) && !"sina".equals(req.param("type"))) {
				return ReplacementServer.Reply.text("FAILED\n");
			}
			return ReplacementServer.Reply.text(
					binding(s(u, "uid"), req.param("type")) != null ? "BINDED\n" : "UNBIND\n");
		});
		server.route(AUTH, "/kuke/sns/bind/remove", req -> {
			JsonObject u = find("fmUsers", "ssoid", req.param("ssoid"));
			if (u == null) {
				return ReplacementServer.Reply.text("FAILED\n");
			}
			String uid = s(u, "uid");
			int n = remove("snsBindings", e -> uid.equals(s(e, "uid"))
					&& s(e, "type").equals(req.param("type")));
			return ReplacementServer.Reply.text(n > 0 ? "SUCCESS\n" : "FAILED\n");
		});
		server.route(AUTH, "/kuke/auth/userinfo/getById", req -> {
			JsonObject p = profile(req.param("userId"));
			return p == null ? ReplacementServer.Reply.text("") : ReplacementServer.Reply.json(p);
		});
		server.route(AUTH, "/kuke/auth/userinfo/update", req -> {
			String uid = req.param("userId");
			JsonObject p = profile(uid);
			if (p == null) {
				return ReplacementServer.Reply.text("NOUSER\n");
			}
			String nick = decode(req.param("nickName"));
			if (nick != null) {
				for (JsonElement other : arr("fmUsers")) {
					if (!uid.equals(s(other, "uid")) && nick.equals(s(other, "unickname"))) {
						return ReplacementServer.Reply.text("NICK_REPEATE\n");
					}
				}
				JsonObject u = find("fmUsers", "uid", uid);
				u.addProperty("unickname", nick);
			}
			for (String k : new String[] { "sex", "email", "birthday", "province", "city", "nickName", "headImg" }) {
				if (req.param(k) != null) {
					p.addProperty(k, decode(req.param(k)));
				}
			}
			if (req.param("headImg") != null) {
				find("fmUsers", "uid", uid).addProperty("uphoto", req.param("headImg"));
			}
			return ReplacementServer.Reply.text("SUCCESS\n");
		});
		server.route(AUTH, "/kuke/auth/userinfo/uploadHeadImg", req -> {
			byte[] bytes = req.fileParts.isEmpty() ? null : req.fileParts.values().iterator().next();
			if (bytes == null || bytes.length == 0) {
				return ReplacementServer.Reply.json("{\"result\":\"upload_fail\"}");
			}
			String name = "head" + nextCounter("headImgCount") + ".png";
			server.putFile("/images/upload/photo/" + name, bytes, "image/png");
			JsonObject o = new JsonObject();
			o.addProperty("result", "upload_success");
			o.addProperty("fileName", name);
			return ReplacementServer.Reply.json(o);
		});
		server.route(AUTH, "/kuke/ssouser/authout", req -> {
			JsonObject u = find("fmUsers", "ssoid", req.param("ticket"));
			if (u != null) {
				arr("sessionsClosed").add(req.param("ticket"));
			}
			return ReplacementServer.Reply.json(u != null ? "{\"status\":\"SUCCESS\"}" : "{\"status\":\"FAILED\"}");
		});
	}

	/** Binds a QQ/Weibo identity: to the signed-in user (ssoid) or, without one, to its user (a new one at first). */
	private ReplacementServer.Reply bind(ReplacementServer.Request req, String type) throws Exception {
		String snsid = req.param("snsid");
		if (snsid == null || snsid.isEmpty() || orEmpty(req.param("access_token")).isEmpty()) {
			return ReplacementServer.Reply.json("{\"flag\":\"FAILED\"}");
		}
		JsonObject existing = null;
		for (JsonElement b : arr("snsBindings")) {
			if (type.equals(s(b, "type")) && snsid.equals(s(b, "snsid"))) {
				existing = b.getAsJsonObject();
			}
		}
		String nick = decode(req.param("nickname"));
		JsonObject user;
		String ssoid = orEmpty(req.param("ssoid"));
		if (!ssoid.isEmpty()) {
			user = find("fmUsers", "ssoid", ssoid);
			if (user == null) {
				return ReplacementServer.Reply.json("{\"flag\":\"FAILED\"}");
			}
			String uid = s(user, "uid");
			if (existing != null && !uid.equals(s(existing, "uid"))) {
				return ReplacementServer.Reply.json("{\"flag\":\"BINDED_OTHER_USER\"}");
			}
			if (existing == null && binding(uid, type) != null) {
				return ReplacementServer.Reply.json("{\"flag\":\"BINDED_" + type.toUpperCase() + "\"}");
			}
		} else if (existing != null) {
			user = find("fmUsers", "uid", s(existing, "uid"));
		} else {
			user = new JsonObject();
			String uid = nextUid();
			user.addProperty("uid", uid);
			user.addProperty("ssoid", "sso-" + uid + "-" + type);
			user.addProperty("email", type + "_" + snsid + "@sns.example");
			user.addProperty("password", "sns-" + Integer.toHexString(snsid.hashCode()));
			user.addProperty("unickname", nick == null ? "" : nick);
			user.addProperty("uphoto", "");
			user.addProperty("usex", "");
			user.addProperty("isactive", "1");
			user.addProperty("org_id", "0");
			user.addProperty("reg_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			user.addProperty("user_status", "1");
			arr("fmUsers").add(user);
		}
		if (existing == null) {
			JsonObject b = new JsonObject();
			b.addProperty("type", type);
			b.addProperty("snsid", snsid);
			b.addProperty("uid", s(user, "uid"));
			b.addProperty("nickname", nick == null ? "" : nick);
			arr("snsBindings").add(b);
		}
		JsonObject data = new JsonObject();
		data.addProperty("name", s(user, "email"));
		data.addProperty("password", s(user, "password"));
		JsonObject o = new JsonObject();
		o.addProperty("flag", "SUCCESS");
		o.addProperty("data", data.toString());
		return ReplacementServer.Reply.json(o);
	}

	private JsonObject binding(String uid, String type) {
		for (JsonElement b : arr("snsBindings")) {
			if (uid.equals(s(b, "uid")) && s(b, "type").equals(type)) {
				return b.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user's profile, made from fmUsers at first; null for an unknown user. */
	private JsonObject profile(String uid) {
		JsonObject u = find("fmUsers", "uid", uid);
		if (u == null) {
			return null;
		}
		if (!server.state.has("userProfiles")) {
			server.state.add("userProfiles", new JsonObject());
		}
		JsonObject all = server.state.getAsJsonObject("userProfiles");
		if (!all.has(uid)) {
			JsonObject p = new JsonObject();
			p.addProperty("headImg", s(u, "uphoto"));
			p.addProperty("nickName", s(u, "unickname"));
			p.addProperty("sex", s(u, "usex"));
			p.addProperty("birthday", "");
			p.addProperty("province", "");
			p.addProperty("city", "");
			p.addProperty("email", s(u, "email"));
			all.add(uid, p);
		}
		return all.getAsJsonObject(uid);
	}

	/** Values the app URL-encodes itself arrive still encoded once. */
	static String decode(String v) throws java.io.UnsupportedEncodingException {
		return v == null ? null : URLDecoder.decode(v, "UTF-8");
	}

	// ---- state helpers ----

	JsonArray arr(String key) {
		if (!server.state.has(key)) {
			server.state.add(key, new JsonArray());
		}
		return server.state.getAsJsonArray(key);
	}

	JsonObject find(String key, String field, String value) {
		for (JsonElement e : arr(key)) {
			if (value != null && value.equals(s(e, field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	int remove(String key, Predicate<JsonElement> m) {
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

	long nextCounter(String key) {
		long n = server.state.has(key) ? server.state.get(key).getAsLong() + 1 : 1;
		server.state.addProperty(key, n);
		return n;
	}

	/** One more than the greatest numeric uid of fmUsers. */
	String nextUid() {
		long max = 0;
		for (JsonElement e : arr("fmUsers")) {
			max = Math.max(max, Long.parseLong(s(e, "uid")));
		}
		return String.valueOf(max + 1);
	}

	static String s(JsonElement e, String key) {
		JsonElement v = e.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static String orEmpty(String v) {
		return v == null ? "" : v;
	}
}
