package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Update files and the APKs they name (state key "updates": one entry per update file path, with
 * number, url, forceupdate and an optional urgency url; the APK named by url is served too).
 */
class UpdateEndpoints implements ReplacementServer.Module {

	@Override
	public void register(final ReplacementServer server) {
		for (final String key : server.state.getAsJsonObject("updates").keySet()) {
			int slash = key.indexOf('/');
			server.route(key.substring(0, slash), key.substring(slash), req -> {
				JsonObject u = server.state.getAsJsonObject("updates").getAsJsonObject(key);
				StringBuilder xml = new StringBuilder("<kuke><lastversion><number>")
						.append(u.get("number").getAsString()).append("</number><url>")
						.append(u.get("url").getAsString()).append("</url><forceupdate>")
						.append(u.get("forceupdate").getAsString()).append("</forceupdate></lastversion>");
				if (u.has("urgency")) {
					xml.append("<urgency><url>").append(u.get("urgency").getAsString()).append("</url></urgency>");
				}
				xml.append("</kuke>");
				return new ReplacementServer.Reply(200, "text/plain; charset=UTF-8",
						xml.toString().getBytes(StandardCharsets.UTF_8));
			});
			JsonObject u = server.state.getAsJsonObject("updates").getAsJsonObject(key);
			final String apkUrl = u.get("url").getAsString();
			final String apkPath = apkUrl.replaceFirst("^https?://[^/]+", "");
			server.route(apkUrl.replaceFirst("^https?://([^/]+).*", "$1"), apkPath,
					req -> new ReplacementServer.Reply(200, "application/vnd.android.package-archive",
							apk(server.state.getAsJsonObject("updates").getAsJsonObject(key))));
		}
	}

	/** The APK's bytes: a zip entry naming the package and version the update offers. */
	static byte[] apk(JsonObject u) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			// Unlike a real APK, this zip holds no AndroidManifest.xml, code or signature, only
			// this one text entry.
			zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
			zip.write((u.get("package").getAsString() + " " + u.get("number").getAsString())
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
