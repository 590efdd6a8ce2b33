// A plain stand-in for the cross-promotion server (an ad service, not rebuilt here), for trying the
// library on this machine: java stubs/CpServer.java PORT DIR
// GET answers the file under DIR at the request's path (the query is ignored; 404 when absent).
// POST, the click report, prints the form body it got and answers 200. Each request is printed.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CpServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path dir = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			int status = 200;
			String type = "text/plain";
			byte[] body;
			if ("POST".equals(exchange.getRequestMethod())) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("  click report: " + form);
				body = "ok".getBytes(StandardCharsets.UTF_8);
			} else {
				Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1));
				if (Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
					String name = file.toString();
					type = name.endsWith(".json") ? "application/json"
							: name.endsWith(".png") ? "image/png"
							: name.endsWith(".html") ? "text/html; charset=utf-8" : type;
				} else {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
			System.out.println("  -> " + status);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("CpServer (stand-in) on http://127.0.0.1:" + port + "/ serving " + dir);
	}
}
