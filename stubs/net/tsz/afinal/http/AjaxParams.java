// Replacement for the afinal request parameters: text fields and file parts, written out as
// multipart/form-data by FinalHttp.
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AjaxParams {
	private final List<Object[]> parts = new ArrayList<Object[]>();

	public void put(String key, String value) {
		parts.add(new Object[] { key, value });
	}

	public void put(String key, InputStream stream, String fileName, String contentType) {
		parts.add(new Object[] { key, stream, fileName, contentType });
	}

	/** Writes every part, then the closing boundary; file streams are read to the end and closed. */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Object[] p : parts) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p.length == 2) {
				head.append("\r\n\r\n").append(p[1] == null ? "" : p[1]).append("\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				continue;
			}
			head.append("; filename=\"").append(p[2]).append("\"\r\nContent-Type: ")
					.append(p[3] == null ? "application/octet-stream" : p[3]).append("\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = (InputStream) p[1];
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
