package great.app.luck.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the application calls, on this machine (the manifest's server
 * meta-data point here). It serves the subscription service: subscribe records the posted address,
 * unsubscribe drops it, subValidate answers whether it is recorded.
 */
public final class StubServer {

	public static final int PORT = 18080;
	private static final Pattern EMAIL = Pattern.compile("\"email\"\\s*:\\s*\"([^\"]+)\"");

	private static HttpServer sServer;

	/** The addresses subscribed so far, in order. */
	public static final Set<String> SUBSCRIBERS = Collections.synchronizedSet(new LinkedHashSet<String>());

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		sServer.createContext("/services/subscription/v1/", StubServer::subscription);
		sServer.start();
	}

	private static void subscription(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String operation = path.substring(path.lastIndexOf('/') + 1);
		Matcher email = EMAIL.matcher(read(exchange.getRequestBody()));
		if (!"POST".equals(exchange.getRequestMethod()) || !email.find()
				|| exchange.getRequestHeaders().getFirst("Authorization") == null) {
			answer(exchange, 400, "false");
			return;
		}
		String address = email.group(1);
		if ("subscribe".equals(operation)) {
			SUBSCRIBERS.add(address);
			answer(exchange, 200, "true");
		} else if ("unsubscribe".equals(operation)) {
			answer(exchange, 200, String.valueOf(SUBSCRIBERS.remove(address)));
		} else if ("subValidate".equals(operation)) {
			answer(exchange, 200, String.valueOf(SUBSCRIBERS.contains(address)));
		} else {
			answer(exchange, 404, "false");
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on http://127.0.0.1:" + PORT);
	}
}
