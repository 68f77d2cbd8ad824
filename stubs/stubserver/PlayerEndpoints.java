package stubserver;

/** Endpoints of issue 6's jobs. */
class PlayerEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
