package stubserver;

/** Endpoints of issue 8's jobs. */
class FmCoreEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
