package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

/**
 * Endpoints of the test-tools app's recommendation list, which is today's list of the home
 * screen's recommendations (HomeEndpoints' endpoint, asked for today's date), and the network library's upload: each
 * file part is kept and served back at services.example/files/&lt;file name&gt;.
 */
class LibraryEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
		server.route("services.example", "/api/recommend/getRecommendList", req -> {
			req.params.put("curDate", LocalDate.now().toString());
			return server.handler("catalog.radio-service.example", "/music/catalog/recommend/trackList").handle(req);
		});
		server.route("services.example", "/api/upload", req -> {
			JsonArray urls = new JsonArray();
			for (Map.Entry<String, byte[]> part : req.fileParts.entrySet()) {
				String path = server.putFile("/files/" + req.fileNames.get(part.getKey()), part.getValue(),
						"application/octet-stream");
				urls.add("http://services.example" + path);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("flag", urls.size() > 0);
			reply.add("fields", ReplacementServer.GSON.toJsonTree(req.params));
			reply.add("data", urls);
			return ReplacementServer.Reply.json(reply);
		});
	}
}
