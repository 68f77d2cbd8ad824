package stubserver;

/** Endpoints of issue 9's jobs. */
class FmScreenEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
