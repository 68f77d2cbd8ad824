package stubserver;

/** Endpoints of the music card screens and the collection editors. */
class PostcardEndpoints implements ReplacementServer.Module {

	@Override
	public void register(ReplacementServer server) {
	}
}
