// Stand-in for the vendor's ad server, which can't be had here: a small HTTP server on loopback
// that serves the files under stubs/adserver by the path of the URL asked for. The app's URLs
// stay as they are; a run reaches this server through the JVM's standard proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=its port), which the start and the tests set.
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer {

	/** Starts serving root on a free loopback port and returns the server. */
	public static HttpServer start(final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Points the JVM's HTTP proxy at the server, so the app's own URLs reach it. */
	public static void useAsProxy(HttpServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
