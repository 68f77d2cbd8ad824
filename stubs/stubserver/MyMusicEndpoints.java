package stubserver;

/** Endpoints of issue 7's jobs. */
class MyMusicEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
