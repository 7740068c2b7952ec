// Stand-in for the file feed server, which cannot be reached here: a small HTTP server on 127.0.0.1
// that answers every request with the RSS file it was given. With the JVM settings
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, a request for the feed's address comes here.
// Usage: java -cp stubs/target/stubs-1.0.jar standin.FeedServer PORT FILE
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class FeedServer {
	public static HttpServer start(int port, Path file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
	}
}
