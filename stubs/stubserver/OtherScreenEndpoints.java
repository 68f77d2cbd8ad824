package stubserver;

/** Endpoints of issue 10's jobs. */
class OtherScreenEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
