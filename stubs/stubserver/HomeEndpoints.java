package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.imageio.ImageIO;

/**
 * Endpoints of the home screen: daily recommendations, collected tracks and song lists, the
 * custom-station tags, the music library, and the track covers. State (stubs/data/catalog.json): "tracks"
 * (l_code, item_code, workid, labelid, title, musician, work_title, track_intro, timing, img), "recommend"
 * (rule: day k before today, k &lt; days, recommends tracks[k*perDay .. k*perDay+perDay); other days none),
 * "tags" (the customize reply), "tagTracks" (label_id to l_codes), "library" (the musicLibrary reply),
 * "songLists" (pro_app_id to l_codes); users (users.json): collectTracks (l_codes) and collectLists
 * (pro_app_ids), newest first. A track's collectors are the users whose collectTracks hold it. The static
 * helpers (user, track, songList, collectedTracks, collectedLists) serve other modules with the same shapes.
 */
class HomeEndpoints implements ReplacementServer.Module {

	private ReplacementServer server;

	@Override
	public void register(final ReplacementServer server) {
		this.server = server;
		server.route("catalog.radio-service.example", "/music/catalog/recommend/trackList",
				req -> ReplacementServer.Reply.json(recommend(req.param("curDate"))));
		server.route("catalog.radio-service.example", "/music/catalog/user/userCollectTrack",
				req -> ReplacementServer.Reply.json(collectedTracks(server.state, req.param("userId"))));
		server.route("collect-api.example", "/collect/track/add", req -> collectReply(req, true));
		server.route("collect-api.example", "/collect/track/delete", req -> collectReply(req, false));
		server.route("musicapi.example", "/api/customizeSongList/customize",
				req -> ReplacementServer.Reply.json(server.state.get("tags")));
		server.route("musicapi.example", "/api/customizeSongList/musicLibrary",
				req -> ReplacementServer.Reply.json(server.state.get("library")));
		server.route("api.radio.example", "/api/user/userCollectFm",
				req -> ReplacementServer.Reply.json(collectedLists(server.state, req.param("userId"))));
		server.route("api.radio.example", "/api/collect/fm/add", req -> listReply(req, true));
		server.route("api.radio.example", "/api/collect/fm/delete", req -> listReply(req, false));
		for (JsonElement t : server.state.getAsJsonArray("tracks")) {
			final String lcode = t.getAsJsonObject().get("l_code").getAsString();
			server.route("img.example", "/cover/" + lcode + ".png", req -> track(server.state, lcode) == null
					? ReplacementServer.Reply.status(404, "no cover") : new ReplacementServer.Reply(200, "image/png", png(lcode)));
		}
	}

	/** The day's recommended tracks (the "recommend" rule relative to today), or [] for another day. */
	private JsonArray recommend(String curDate) {
		JsonArray out = new JsonArray();
		JsonObject rule = server.state.getAsJsonObject("recommend");
		int perDay = rule.get("perDay").getAsInt();
		long k;
		try {
			k = ChronoUnit.DAYS.between(LocalDate.parse(curDate), LocalDate.now());
		} catch (RuntimeException e) {
			return out;
		}
		JsonArray tracks = server.state.getAsJsonArray("tracks");
		if (k < 0 || k >= rule.get("days").getAsInt()) {
			return out;
		}
		for (int i = (int) k * perDay; i < Math.min((k + 1) * perDay, tracks.size()); i++) {
			JsonObject t = tracks.get(i).getAsJsonObject();
			JsonObject r = new JsonObject();
			r.addProperty("img_url", t.get("img").getAsString());
			for (String key : new String[] { "l_code", "workid", "item_code", "track_intro", "img" }) {
				r.add(key, t.get(key));
			}
			r.addProperty("recommend_date", curDate);
			r.add("artist", t.get("musician"));
			r.add("work_title", t.get("work_title"));
			r.add("track_title", t.get("title"));
			JsonArray people = new JsonArray();
			for (JsonElement u : server.state.getAsJsonArray("users")) {
				if (has(u.getAsJsonObject().getAsJsonArray("collectTracks"), t.get("l_code").getAsString())) {
					JsonObject p = new JsonObject();
					p.add("user_image", u.getAsJsonObject().get("user_image"));
					people.add(p);
				}
			}
			r.addProperty("collectPeopleNum", people.size());
			r.add("collectPeople", people);
			out.add(r);
		}
		return out;
	}

	/** The user's collected tracks, newest first: [{title, l_code, item_code, workid, labelid, img, musician}]. */
	static JsonArray collectedTracks(JsonObject state, String userId) {
		JsonArray out = new JsonArray();
		JsonObject u = user(state, userId, false);
		for (JsonElement l : u == null ? new JsonArray() : u.getAsJsonArray("collectTracks")) {
			JsonObject t = track(state, l.getAsString());
			if (t != null) {
				JsonObject r = new JsonObject();
				for (String key : new String[] { "title", "l_code", "item_code", "workid", "labelid", "img", "musician" }) {
					r.add(key, t.get(key));
				}
				out.add(r);
			}
		}
		return out;
	}

	/** {flag, code, msg}: code "1" done, "21" already collected, "0" unknown user or track, or a track not collected. */
	private ReplacementServer.Reply collectReply(ReplacementServer.Request req, boolean add) {
		JsonObject u = user(server.state, req.param("userId"), true);
		String lcode = req.param("lcode");
		String code = u == null || track(server.state, lcode) == null ? "0"
				: has(u.getAsJsonArray("collectTracks"), lcode) != add ? "1" : add ? "21" : "0";
		if ("1".equals(code) && add) {
			JsonArray moved = new JsonArray();
			moved.add(lcode);
			moved.addAll(u.getAsJsonArray("collectTracks"));
			u.add("collectTracks", moved);
		} else if ("1".equals(code)) {
			remove(u.getAsJsonArray("collectTracks"), lcode);
		}
		JsonObject r = new JsonObject();
		r.addProperty("flag", "1".equals(code));
		r.addProperty("code", code);
		r.addProperty("msg", "1".equals(code) ? (add ? "收藏成功" : "删除成功")
				: "21".equals(code) ? "不能重复收藏" : add ? "收藏失败" : "删除失败");
		return ReplacementServer.Reply.json(r);
	}

	/** The user's collected song lists, newest first: [{id: pro_app_id, cname}]. */
	static JsonArray collectedLists(JsonObject state, String userId) {
		JsonArray out = new JsonArray();
		JsonObject u = user(state, userId, false);
		for (JsonElement id : u == null ? new JsonArray() : u.getAsJsonArray("collectLists")) {
			JsonObject list = songList(state, id.getAsString());
			if (list != null) {
				JsonObject r = new JsonObject();
				r.add("id", list.get("pro_app_id"));
				r.add("cname", list.get("cname"));
				out.add(r);
			}
		}
		return out;
	}

	/** {"code":"1"} done, "21" already collected, "0" unknown user or list, or a list not collected. */
	private ReplacementServer.Reply listReply(ReplacementServer.Request req, boolean add) {
		JsonObject u = user(server.state, req.param("userId"), true);
		String id = req.param("fmId");
		JsonObject list = songList(server.state, id);
		String code = "0";
		if (u != null && list != null) {
			JsonArray lists = u.getAsJsonArray("collectLists");
			if (add && has(lists, id)) {
				code = "21";
			} else if (add) {
				JsonArray moved = new JsonArray();
				moved.add(list.get("pro_app_id"));
				moved.addAll(lists);
				u.add("collectLists", moved);
				code = "1";
			} else if (remove(lists, id)) {
				code = "1";
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		return ReplacementServer.Reply.json(r);
	}

	/** The user with this id (AccountEndpoints and MyMusicEndpoints read the same users); an unknown non-empty id (not "none") is an empty user, made when create is set. */
	static JsonObject user(JsonObject state, String id, boolean create) {
		if (id == null || id.isEmpty() || "none".equals(id)) {
			return null;
		}
		JsonArray users = state.getAsJsonArray("users");
		for (JsonElement u : users) {
			if (id.equals(u.getAsJsonObject().get("id").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		if (!create) {
			return null;
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		u.addProperty("nick_name", "");
		u.addProperty("user_image", "");
		u.add("collectTracks", new JsonArray());
		u.add("collectLists", new JsonArray());
		users.add(u);
		return u;
	}

	static JsonObject track(JsonObject state, String lcode) {
		for (JsonElement t : state.getAsJsonArray("tracks")) {
			if (t.getAsJsonObject().get("l_code").getAsString().equals(lcode)) {
				return t.getAsJsonObject();
			}
		}
		return null;
	}

	/** The library's song list (subChild entry) with this pro_app_id. */
	static JsonObject songList(JsonObject state, String id) {
		for (JsonElement cat : state.getAsJsonArray("library")) {
			for (JsonElement child : cat.getAsJsonObject().getAsJsonArray("children")) {
				for (JsonElement sub : child.getAsJsonObject().getAsJsonArray("subChild")) {
					if (sub.getAsJsonObject().get("pro_app_id").getAsString().equals(id)) {
						return sub.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}

	private static boolean has(JsonArray a, String value) {
		for (JsonElement e : a) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean remove(JsonArray a, String value) {
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).getAsString().equals(value)) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** A decodable cover: a solid PNG whose colour follows the name. */
	static byte[] png(String name) throws java.io.IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
