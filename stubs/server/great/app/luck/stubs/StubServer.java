package great.app.luck.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the application calls, on this machine (the manifest's server
 * meta-data point here). It serves the subscription service: subscribe records the posted address,
 * unsubscribe drops it, subValidate answers whether it is recorded. As the HTTP proxy of the
 * JVM (http.proxyHost/http.proxyPort, set by the build) it also answers the lyric sites that the
 * lyric providers call, by the Host header: mp3.youdao.com and www.lrc123.com search the .lrc
 * files of stubs/lyrics ("Title - Artist.lrc") and serve them as their pages do. /songs/ID.mp3
 * serves the song ID of stubs/songs.txt ("id|title|artist|album") as an MP3 file: an ID3v2.3 tag
 * and 820 kB of silent frames.
 */
public final class StubServer {

	public static final int PORT = 18080;
	private static final Pattern EMAIL = Pattern.compile("\"email\"\\s*:\\s*\"([^\"]+)\"");

	private static HttpServer sServer;

	/** The lyric files that the lyric sites serve. */
	private static final File LYRICS = new File("stubs/lyrics");

	/** The songs that the song sites list and serve. */
	private static final File SONGS = new File("stubs/songs.txt");

	/** The addresses subscribed so far, in order. */
	public static final Set<String> SUBSCRIBERS = Collections.synchronizedSet(new LinkedHashSet<String>());

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		sServer.createContext("/services/subscription/v1/", StubServer::subscription);
		sServer.createContext("/", StubServer::site);
		sServer.createContext("/songs/", StubServer::song);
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

	private static void site(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		URI uri = exchange.getRequestURI();
		Map<String, String> query = query(uri.getRawQuery());
		String path = uri.getPath();
		if ("mp3.youdao.com".equals(host) && path.equals("/search") && "LRC".equals(query.get("t"))) {
			StringBuilder page = new StringBuilder("<html><body>");
			for (File lrc : lyrics(query.get("q"))) {
				String[] name = names(lrc);
				page.append("<div class=\"info p90\"><a href=\"/a\" target=\"_blank\">").append(name[1])
						.append("</a> <b><a href=\"/m\" target=\"_blank\">").append(name[0])
						.append("</a> <b><a href=\"/l\" target=\"_blank\">").append(name[0])
						.append("</a> <span class=\"dl\">lrc</span> <a href=\"/lyric?d=")
						.append(URLEncoder.encode(lrc.getName(), "UTF-8")).append("\">lrc</a></div>\n");
			}
			answer(exchange, 200, page.append("</body></html>").toString());
		} else if ("mp3.youdao.com".equals(host) && path.equals("/lyric")) {
			lyric(exchange, query.get("d"));
		} else if ("www.lrc123.com".equals(host) && path.equals("/") && query.containsKey("keyword")) {
			StringBuilder page = new StringBuilder("<html><body>");
			for (File lrc : lyrics(query.get("keyword"))) {
				String[] name = names(lrc);
				page.append("<div class=\"newscont mb15\" id=\"r\">\n<a href=\"#\">").append(name[1])
						.append("</a><br />\n<a href=\"#\">").append(name[0]).append("</a><br />\n<a href=\"#\">")
						.append(name[0]).append("</a><br />\n\u4e0b\u8f7d: <a class=\"d\" href=\"/download/lrc/")
						.append(URLEncoder.encode(lrc.getName(), "UTF-8")).append("\">lrc</a></div>\n");
			}
			answer(exchange, 200, page.append("</body></html>").toString());
		} else if ("www.lrc123.com".equals(host) && path.startsWith("/download/lrc/")) {
			lyric(exchange, URLDecoder.decode(uri.getRawPath().substring("/download/lrc/".length()), "UTF-8"));
		} else {
			answer(exchange, 404, "not found");
		}
	}

	private static void song(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().replaceFirst("^/songs/(\\w+)\\.mp3$", "$1");
		for (String line : Files.readAllLines(SONGS.toPath(), StandardCharsets.UTF_8)) {
			String[] song = line.split("\\|");
			if (song[0].equals(id)) {
				ByteArrayOutputStream frames = new ByteArrayOutputStream();
				String[] ids = { "TIT2", "TPE1", "TALB" };
				for (int i = 0; i < 3; i++) {
					byte[] text = song[i + 1].getBytes(StandardCharsets.UTF_8);
					frames.write(ids[i].getBytes(StandardCharsets.ISO_8859_1));
					frames.write(new byte[] { 0, 0, 0, (byte) (text.length + 1), 0, 0, 3 });
					frames.write(text);
				}
				int size = frames.size();
				ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
				mp3.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f) });
				frames.writeTo(mp3);
				byte[] frame = new byte[418];
				frame[0] = (byte) 0xff;
				frame[1] = (byte) 0xfb;
				frame[2] = (byte) 0x90;
				frame[3] = 0x64;
				while (mp3.size() < 820_000) {
					mp3.write(frame);
				}
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				exchange.sendResponseHeaders(200, mp3.size());
				try (OutputStream out = exchange.getResponseBody()) {
					mp3.writeTo(out);
				}
				return;
			}
		}
		answer(exchange, 404, "not found");
	}

	/** The lyric files whose title and artist words all appear in the query. */
	private static List<File> lyrics(String q) {
		List<File> found = new ArrayList<File>();
		File[] files = LYRICS.listFiles();
		List<String> words = Arrays.asList(String.valueOf(q).toLowerCase().split("\\s+"));
		for (File file : files == null ? new File[0] : files) {
			String[] name = names(file);
			if (words.containsAll(Arrays.asList((name[0] + " " + name[1]).toLowerCase().split("\\s+")))) {
				found.add(file);
			}
		}
		return found;
	}

	/** Title and artist from "Title - Artist.lrc". */
	private static String[] names(File lrc) {
		return lrc.getName().replaceFirst("\\.lrc$", "").split(" - ", 2);
	}

	/** The lyric as the sites' pages give it: its lines joined by <br>. */
	private static void lyric(HttpExchange exchange, String name) throws IOException {
		File file = name == null ? null : new File(LYRICS, new File(name).getName());
		if (file == null || !file.isFile()) {
			answer(exchange, 404, "not found");
			return;
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		answer(exchange, 200, "<html><body>" + text.trim().replace("\n", "<br>") + "</body></html>");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return query;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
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
