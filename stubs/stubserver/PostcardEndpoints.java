package stubserver;

/** Endpoints of issue 11's jobs. */
class PostcardEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
