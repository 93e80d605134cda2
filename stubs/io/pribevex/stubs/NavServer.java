// A replacement for the indoor-navigation server and the storage the app reads JSON from: takes
// route feedback posts, records them, and serves GET of static files from a folder.
package io.pribevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Run: mvn -q exec:java -Dexec.mainClass=io.pribevex.stubs.NavServer -Dexec.arguments=PORT,FOLDER
 * (defaults 8089 and the current directory).
 */
public class NavServer {

	private static final String FEEDBACK_PATH = "/inav/feedback/route/";

	private final HttpServer server;
	private final File folder;
	private final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File folder = new File(args.length > 1 ? args[1] : ".");
		start(port, folder);
		System.out.println("NavServer on port " + port + " serving " + folder.getAbsolutePath());
	}

	public static NavServer start(int port, File folder) throws IOException {
		return new NavServer(port, folder);
	}

	private NavServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public List<Feedback> getFeedbacks() {
		return feedbacks;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if ("POST".equals(exchange.getRequestMethod()) && path.startsWith(FEEDBACK_PATH)) {
			String[] ids = path.substring(FEEDBACK_PATH.length()).split("/");
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
			Feedback feedback = new Feedback(decode(ids[0]), decode(ids[1]), decode(ids[2]), form.get("user"),
					form.get("actualLocation"), Boolean.parseBoolean(form.get("gotThere")), form.get("feedback"));
			feedbacks.add(feedback);
			System.out.println("Feedback: " + feedback);
			send(exchange, 200, "true".getBytes(StandardCharsets.UTF_8));
		} else if ("GET".equals(exchange.getRequestMethod())) {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public record Feedback(String floorplanId, String start, String end, String user, String actualLocation,
			boolean gotThere, String feedback) {
	}

}
