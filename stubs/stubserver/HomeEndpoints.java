package stubserver;

/** Endpoints of issue 4's jobs. */
class HomeEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
