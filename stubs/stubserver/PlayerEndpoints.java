package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Endpoints of the player: signed play addresses on the three play hosts, library song lists,
 * collect/uncollect of tracks, and the audio files of the tracks (their covers: HomeEndpoints). Tracks are the
 * catalog's "tracks", song lists its "songLists" (pro_app_id to l_codes), tags its "tagTracks"
 * (catalog.json); the key and the code of each play host are in "player" (player.json); collected
 * tracks are the users' "collectTracks" (users.json, newest first).
 */
class PlayerEndpoints implements ReplacementServer.Module {

	static final String PLAY_PATH = "/api/music/play/address.json";
	/** Where a track's audio is served: this path + l_code + ".mp3", on every host. */
	static final String AUDIO_PATH = "/audio/";

	@Override
	public void register(final ReplacementServer server) {
		for (String host : server.state.getAsJsonObject("player").getAsJsonObject("codes").keySet()) {
			server.route(host, PLAY_PATH, req -> playAddress(server, host, req));
		}
		server.route("catalog.player.example", "/app/customizeSongList/musicLibrarySongList", req -> {
			JsonElement codes = server.state.getAsJsonObject("songLists").get(String.valueOf(req.param("pro_app_id")));
			JsonArray out = new JsonArray();
			for (JsonElement c : codes == null ? new JsonArray() : codes.getAsJsonArray()) {
				JsonObject t = track(server, c.getAsString());
				if (t != null) {
					out.add(songRow(t));
				}
			}
			if (out.size() == 0) { // never an empty array: the player reads row 0
				return ReplacementServer.Reply.status(404, "no song list " + req.param("pro_app_id"));
			}
			return ReplacementServer.Reply.json(out.toString());
		});
		// Custom lists: the tracks of the given tag ids (comma-separated), in order, each once.
		server.route("catalog.player.example", "/app/customizeSongList/songListForCustomize", req -> {
			JsonObject lists = server.state.getAsJsonObject("tagTracks");
			JsonArray out = new JsonArray();
			Set<String> seen = new HashSet<String>();
			for (String id : String.valueOf(req.param("tagId")).split(",")) {
				if (lists.has(id.trim())) {
					for (JsonElement c : lists.getAsJsonArray(id.trim())) {
						JsonObject t = track(server, c.getAsString());
						if (t != null && seen.add(c.getAsString())) {
							out.add(songRow(t));
						}
					}
				}
			}
			if (out.size() == 0) {
				return ReplacementServer.Reply.status(404, "no tracks for tags " + req.param("tagId"));
			}
			return ReplacementServer.Reply.json(out.toString());
		});
		server.route("catalog.player.example", "/app/collect/track/add", req -> collect(server, req, true));
		server.route("catalog.player.example", "/app/collect/track/delete", req -> collect(server, req, false));
		// Audio of the tracks present at start (bytes made from the track; covers: HomeEndpoints).
		for (JsonElement e : server.state.has("tracks") ? server.state.getAsJsonArray("tracks") : new JsonArray()) {
			final String lcode = str(e.getAsJsonObject(), "l_code");
			server.route("*", AUDIO_PATH + lcode + ".mp3", req -> track(server, lcode) == null
					? ReplacementServer.Reply.status(404, "no track " + lcode)
					: new ReplacementServer.Reply(200, "audio/mpeg", audio(lcode)));
		}
	}

	/** {"playAddress": url} for a known track and a right vcode (md5(lcode+uid+snid+code+key+time) + time), else {"message"}. */
	static ReplacementServer.Reply playAddress(ReplacementServer server, String host, ReplacementServer.Request req)
			throws Exception {
		JsonObject player = server.state.getAsJsonObject("player");
		String code = player.getAsJsonObject("codes").get(host).getAsString();
		String lcode = String.valueOf(req.param("lcode"));
		String vcode = String.valueOf(req.param("vcode"));
		JsonObject reply = new JsonObject();
		if (!code.equals(req.param("code")) || vcode.length() <= 32) {
			reply.addProperty("message", "bad code");
			return ReplacementServer.Reply.json(reply);
		}
		String time = vcode.substring(32);
		String sign = md5(lcode + req.param("uid") + req.param("snid") + code + player.get("md5Key").getAsString() + time);
		if (!sign.equals(vcode.substring(0, 32))) {
			reply.addProperty("message", "bad vcode");
		} else if (track(server, lcode) == null) {
			reply.addProperty("message", "no such track");
		} else {
			reply.addProperty("playAddress", "http://" + host + AUDIO_PATH + lcode + ".mp3");
		}
		return ReplacementServer.Reply.json(reply);
	}

	/** Adds (newest first) or removes a track of the user's collected tracks: code 1 done, 2 unknown user/track, 21 nothing to change. */
	static ReplacementServer.Reply collect(ReplacementServer server, ReplacementServer.Request req, boolean add) {
		JsonObject reply = new JsonObject();
		JsonObject user = null;
		for (JsonElement u : server.state.getAsJsonArray("users")) {
			if (str(u.getAsJsonObject(), "id").equals(req.param("userId"))) {
				user = u.getAsJsonObject();
			}
		}
		String lcode = String.valueOf(req.param("lcode"));
		if (user == null || track(server, lcode) == null) {
			reply.addProperty("code", "2");
			return ReplacementServer.Reply.json(reply);
		}
		JsonArray old = user.getAsJsonArray("collectTracks");
		boolean had = false;
		JsonArray now = new JsonArray();
		if (add) {
			now.add(lcode);
		}
		for (JsonElement c : old) {
			if (c.getAsString().equals(lcode)) {
				had = true;
			} else {
				now.add(c);
			}
		}
		user.add("collectTracks", now);
		reply.addProperty("code", had == add ? "21" : "1");
		return ReplacementServer.Reply.json(reply);
	}

	static JsonObject track(ReplacementServer server, String lcode) {
		for (JsonElement e : server.state.getAsJsonArray("tracks")) {
			if (str(e.getAsJsonObject(), "l_code").equals(lcode)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A row of a song list: {title, l_code, workid (int), labelid, item_code, img, musician, timing}. */
	static JsonObject songRow(JsonObject t) {
		JsonObject o = new JsonObject();
		o.addProperty("title", str(t, "title", "track_title"));
		o.addProperty("l_code", str(t, "l_code"));
		o.addProperty("workid", Integer.parseInt(str(t, "workid").isEmpty() ? "0" : str(t, "workid")));
		o.addProperty("labelid", str(t, "labelid"));
		o.addProperty("item_code", str(t, "item_code"));
		o.addProperty("img", str(t, "img"));
		o.addProperty("musician", str(t, "musician", "artist"));
		o.addProperty("timing", str(t, "timing"));
		return o;
	}

	/** The first present field of the names, as text ("" if none). */
	static String str(JsonObject o, String... names) {
		for (String n : names) {
			if (o.has(n) && !o.get(n).isJsonNull()) {
				return o.get(n).getAsString();
			}
		}
		return "";
	}

	/** The audio of a track: an ID3 header and bytes naming the track. */
	static byte[] audio(String lcode) {
		return ("ID3\u0003\0\0\0\0\0\0 audio of track " + lcode).getBytes(StandardCharsets.ISO_8859_1);
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
