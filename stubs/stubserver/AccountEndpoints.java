package stubserver;

/** Endpoints of issue 5's jobs. */
class AccountEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
