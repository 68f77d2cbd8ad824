package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.ReplacementServer.Reply;

/**
 * Endpoints for deleting collected tracks and the music library of the library screen.
 * Users come from "users" (users.json), the library from "library" (catalog.json). The song lists on
 * api.radio.example are HomeEndpoints', suggestions (ponent.../kuke/feedback/add) FmCoreEndpoints'.
 */
class MyMusicEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
		// Removes the given l_codes from the user's collected tracks.
		server.route("collect.music-service.example", "/collect/track/batchDel", req -> {
			JsonObject user = user(server, req.param("userId"));
			String lcodes = req.param("lcodes");
			if (user == null || lcodes == null || lcodes.isEmpty()) {
				return Reply.json("{\"code\":\"0\",\"flag\":false}");
			}
			JsonArray tracks = user.getAsJsonArray("collectTracks");
			for (String lcode : lcodes.split(",")) {
				for (int i = tracks.size() - 1; i >= 0; i--) {
					if (tracks.get(i).getAsString().equals(lcode)) {
						tracks.remove(i);
					}
				}
			}
			return Reply.json("{\"code\":\"1\",\"flag\":true}");
		});

		// The music library: categories life, artist, classic, original, time.
		ReplacementServer.Handler library = req -> Reply.json(server.state.get("library"));
		server.route("catalog-api.example", "/catalog/classicat/customizeSongList/musicLibrary", library);
		server.route("musicapi.example", "/music/catalog/customizeSongList/musicLibrary", library);
	}

	private static JsonObject user(ReplacementServer server, String id) {
		for (JsonElement u : server.state.getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}
}
