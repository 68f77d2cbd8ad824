package stubserver;

import com.google.gson.JsonElement;

/**
 * Endpoints of the FM version's screens: the track covers the footer player shows, at
 * img.fmservice.example/images/audio/cata/&lt;first character of item_code&gt;/&lt;item_code&gt;.gif (a PNG image for every
 * track in fmTracks, stubs/data/fm.json; 404 for an item code no track has). Everything else these
 * screens call is served by FmCoreEndpoints, UpdateEndpoints and OtherScreenEndpoints.
 */
class FmScreenEndpoints implements ReplacementServer.Module {

	@Override
	public void register(final ReplacementServer server) {
		for (JsonElement t : server.state.getAsJsonArray("fmTracks")) {
			final String itemCode = FmCoreEndpoints.s(t, "item_code");
			if (itemCode.isEmpty()) {
				continue;
			}
			final String path = "/images/audio/cata/" + itemCode.substring(0, 1) + "/" + itemCode + ".gif";
			server.route("img.fmservice.example", path, req -> {
				for (JsonElement e : server.state.getAsJsonArray("fmTracks")) {
					if (itemCode.equals(FmCoreEndpoints.s(e, "item_code"))) {
						return new ReplacementServer.Reply(200, "image/png", FmCoreEndpoints.png(path));
					}
				}
				return ReplacementServer.Reply.status(404, "no such track cover: " + path);
			});
		}
	}
}
