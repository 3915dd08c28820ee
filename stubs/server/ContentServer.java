// Stand-in for the content server at AppSettings.UpdateURL: a static file server on loopback over
// a folder of content (stubs/server/content holds newer lists than the bundle).
// Run: mvn -q compile exec:java -Dexec.mainClass=server.ContentServer -Dexec.arguments=stubs/server/content,8765
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

	/** Serves root's files on 127.0.0.1:port (0 picks a free port); 404 for anything else. */
	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File f = new File(root, exchange.getRequestURI().getPath());
				byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
				exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
				if (body != null) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Content server: http://127.0.0.1:" + server.getAddress().getPort());
	}
}
