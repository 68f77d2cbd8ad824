package stubserver;

import java.time.LocalDate;

/**
 * Endpoints of issue 12's jobs: the test-tools app's recommendation list, which is today's list of the home
 * screen's recommendations (issue 4's endpoint, asked for today's date).
 */
class LibraryEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
		server.route("services.example", "/api/recommend/getRecommendList", req -> {
			req.params.put("curDate", LocalDate.now().toString());
			return server.handler("catalog.radio-service.example", "/music/catalog/recommend/trackList").handle(req);
		});
	}
}
