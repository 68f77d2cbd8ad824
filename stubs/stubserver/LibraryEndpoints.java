package stubserver;

/** Endpoints of issue 12's jobs. */
class LibraryEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
