/*
 * Runs everything in one process from start(): a JDK HttpServer on HTTP_PORT hands each request to
 * one handler by its path prefix, and a front socket on PORT accepts each connection on its own
 * daemon thread, reads its first byte to decide whether to wrap it in TLS or pass it on as plain
 * HTTP, and then copies bytes both ways between it and the HTTP server. The handlers reread the
 * files under stubs on every request, so edits to them show without a restart, while the
 * subscribers, accounts, recovery addresses and backups live only in static collections for the
 * life of the JVM. The account and backup handlers are static synchronized, so they share the
 * class lock, and a backup request needs the token that an account handler issued. Every text
 * reply goes through answer, which sets the status and the UTF-8 length and then closes the body.
 */
package great.app.luck.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the servers the application calls, on this machine (the manifest's server
 * meta-data point here). It serves the subscription service: subscribe records the posted address,
 * unsubscribe drops it, subValidate answers whether it is recorded. As the HTTP proxy of the
 * JVM (http.proxyHost/http.proxyPort, set by the build) it also answers the lyric sites that the
 * lyric providers call, by the Host header: mp3.youdao.com, www.lrc123.com and mp3.sogou.com
 * search the .lrc files of stubs/lyrics ("Title - Artist.lrc") and serve them as their pages do. /songs/ID.mp3
 * serves the song ID of stubs/songs.txt ("id|title|artist|album") as an MP3 file: an ID3v2.3 tag
 * and 820 kB of silent frames. /m/ is the online music service (TORTANOR_SERVER_URL): playlists
 * by category and by type, and a playlist's songs page by page, from stubs/playlists.txt
 * ("id|type|title|song ids", ranges as 1-25). As the proxy it also answers the song sites that
 * the search providers call (mp3.sogou.com, cgi.music.soso.com, mp3.youdao.com) from
 * stubs/songs.txt, www.douban.com's album search with cover images from img1.douban.com, and
 * the more-apps page of www.apps-host.example with stand-in packages to download.
 * The account service (the same server as the subscriptions) is a plain stand-in, not the real
 * sign-in: plain HTTP or TLS on PORT (its certificate is target/stub-tls.p12, which the build
 * makes and the tests trust) reach /services/tapler/v1/: sign-up (by device or with e-mail and
 * password), sign-in, user detail, sign-out, account checks, password recovery mail and check-in,
 * with the accounts kept in memory. /a/ keeps each signed-in user's playlist backups in memory:
 * backup/playlist stores the posted playlist, restore/playlist lists them and
 * restore/songlist/playlistId or playlistTitle gives one back with its songs.
 */
public final class StubServer {

	public static final int PORT = 18080;

	/** The HTTP server behind the front on PORT. */
	private static final int HTTP_PORT = 18081;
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
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		sServer.createContext("/services/subscription/v1/", StubServer::subscription);
		sServer.createContext("/", StubServer::site);
		sServer.createContext("/songs/", StubServer::song);
		sServer.createContext("/m/", StubServer::online);
		sServer.createContext("/services/tapler/v1/", StubServer::accounts);
		sServer.createContext("/a/", StubServer::backups);
		sServer.start();
		startFront();
	}

	private static void subscription(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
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
		String path = uri.getRawPath();
		if ("mp3.youdao.com".equals(host) && path.equals("/search") && "LRC".equals(query.get("t"))) {
			StringBuilder page = new StringBuilder("<html><body>");
			List<File> found = lyrics(query.get("q"));
			int start = Math.min(Integer.parseInt(query.getOrDefault("start", "0")), found.size());
			for (File lrc : found.subList(start, found.size())) {
				String[] name = names(lrc);
				page.append("<div class=\"info p90\"><a href=\"/a\" target=\"_blank\">").append(name[1])
						.append("</a> <b><a href=\"/m\" target=\"_blank\">").append(name[0])
						.append("</a> <b><a href=\"/l\" target=\"_blank\">").append(name[0])
						.append("</a> <span class=\"dl\">lrc</span> <a href=\"/lyric?d=")
						.append(URLEncoder.encode(lrc.getName(), "UTF-8")).append("\">lrc</a></div>\n");
			}
			answer(exchange, 200, page.append("</body></html>").toString());
		} else if ("mp3.youdao.com".equals(host) && path.equals("/search")) {
			StringBuilder page = new StringBuilder("<html><body><table>");
			for (String[] song : songs(query.get("q"))) {
				page.append("<tr><td><!--title start--><a href=\"javascript:void(null)\" onclick='openDetailUrl(0, \"")
						.append(song[0]).append("\", 1)'>").append(song[1]).append("</a><!--title end--></td><td><!--artist start-->")
						.append(song[2]).append("<!--artist end--></td><td><!--album start-->").append(song[3])
						.append("<!--album end--></td></tr>\n");
			}
			answer(exchange, 200, page.append("</table></body></html>").toString());
		} else if ("mp3.youdao.com".equals(host) && path.equals("/samesong")) {
			answer(exchange, 200, "<table><tr><td nowrap>1</td><td><a target=\"_blank\" href=\"" + songUrl(query.get("d"))
					+ "\">mp3</a></td></tr></table>");
		} else if ("mp3.sogou.com".equals(host) && path.equals("/music.so")) {
			StringBuilder page = new StringBuilder("<html><body><table>");
			for (String[] song : songs(URLDecoder.decode(uri.getRawQuery().replaceFirst(".*query=([^&]*).*", "$1"), "GBK"))) {
				page.append("<tr><td><input id=\"checkboxmc_").append(song[0]).append("\" t=\"")
						.append(URLEncoder.encode(song[1], "GBK")).append("\" s=\"").append(URLEncoder.encode(song[2], "GBK"))
						.append("\" cid=\"").append(song[0]).append("\" ></td><td><a href=\"#\" title=\"").append(song[3])
						.append("\" target=_blank uigs=\"consume=music_album&music_album=1\" >").append(song[3])
						.append("</a>&nbsp;</td><td nowrap>800K<!-- size --></td></tr>\n");
			}
			answer(exchange, 200, page.append("</table></body></html>").toString());
		} else if ("mp3.sogou.com".equals(host) && path.equals("/lyric.so")) {
			StringBuilder page = new StringBuilder("<html><body>");
			for (File lrc : lyrics(URLDecoder.decode(uri.getRawQuery().replaceFirst(".*query=([^&]*).*", "$1"), "GB2312"))) {
				String[] name = names(lrc);
				page.append("<div><a class=\"lyric_song\">").append(name[0]).append("</a> <a class=\"lyric_singer\">")
						.append(name[1]).append("</a> <a class=\"lyric_album\">").append(name[0])
						.append("</a> <span uigs=\"lyric_search_mp3\"><a href=\"lrc.so?name=")
						.append(URLEncoder.encode(lrc.getName(), "UTF-8")).append("\">lrc</a></span></div>\n");
			}
			answer(exchange, 200, page.append("</body></html>").toString());
		} else if ("mp3.sogou.com".equals(host) && path.equals("/lrc.so")) {
			lyric(exchange, query.get("name"));
		} else if ("mp3.sogou.com".equals(host) && path.equals("/down.so")) {
			answer(exchange, 200, "<div><a href=\"" + songUrl(query.get("gid")) + "\">mp3</a></div>");
		} else if ("cgi.music.soso.com".equals(host) && path.equals("/fcgi-bin/m.q")) {
			StringBuilder page = new StringBuilder("<html><body><table>");
			for (String[] song : songs(URLDecoder.decode(uri.getRawQuery().replaceFirst(".*w=([^&]*).*", "$1"), "GB2312"))) {
				page.append("<tr><td class=\"data\">").append(song[0]).append("@@").append(song[1]).append("@@")
						.append(song[3]).append("@@").append(song[2]).append("@@0@@0@@0@@0@@FI").append(songUrl(song[0]))
						.append(";@@</td></tr>\n");
			}
			answer(exchange, 200, page.append("</table></body></html>").toString());
		} else if ("www.douban.com".equals(host) && path.equals("/subject_search")) {
			StringBuilder page = new StringBuilder("<html><body>");
			for (String[] song : songs(query.get("search_text"))) {
				page.append("<a href=\"#\"><img src=\"http://img1.douban.com/spic/s").append(song[0]).append(".jpg\" /></a>\n");
			}
			answer(exchange, 200, page.append("</body></html>").toString());
		} else if ("img1.douban.com".equals(host) && path.matches("/lpic/s\\d+\\.jpg")) {
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(Integer.parseInt(path.replaceAll("\\D", "")) * 0x2f4f6f & 0xffffff));
			g.fillRect(0, 0, 120, 120);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		} else if ("www.apps-host.example".equals(host) && path.equals("/static/moreapps.html")) {
			answer(exchange, 200, "<html><body><h1>More apps</h1><ul>"
					+ "<li><a href=\"http://www.apps-host.example/static/apps/ringtone-cutter.apk\">Ringtone Cutter</a></li>"
					+ "<li><a href=\"http://www.apps-host.example/static/apps/radio-tuner.apk\">Radio Tuner</a></li>"
					+ "</ul></body></html>");
		} else if ("www.apps-host.example".equals(host) && path.matches("/static/apps/[\\w-]+\\.apk")) {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(apk)) {
				zip.putNextEntry(new ZipEntry("assets/about.txt"));
				zip.write(("Stand-in package " + path).getBytes(StandardCharsets.UTF_8));
			}
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, apk.size());
			try (OutputStream out = exchange.getResponseBody()) {
				apk.writeTo(out);
			}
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
		String id = exchange.getRequestURI().getRawPath().replaceFirst("^/songs/(\\w+)\\.mp3$", "$1");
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

	private static String songUrl(String id) {
		return "http://127.0.0.1:" + PORT + "/songs/" + id + ".mp3";
	}

	/** The front on PORT: hands plain and TLS connections alike to the HTTP server. */
	private static void startFront() throws IOException {
		final SSLContext tls;
		try (InputStream in = new FileInputStream("target/stub-tls.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "changeit".toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, "changeit".toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		final ServerSocket front = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = front.accept();
					daemon(() -> relay(client, tls));
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	private static void relay(Socket client, SSLContext tls) {
		try (Socket backend = new Socket("127.0.0.1", HTTP_PORT)) {
			int first = client.getInputStream().read();
			if (first < 0) {
				client.close();
				return;
			}
			Socket front = client;
			if (first == 0x16) {
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(new Pushback(client, first), "127.0.0.1",
						PORT, true);
				ssl.setUseClientMode(false);
				front = ssl;
			} else {
				backend.getOutputStream().write(first);
			}
			Socket open = front;
			daemon(() -> pipe(open, backend));
			pipe(backend, open);
			open.close();
		} catch (IOException | RuntimeException e) {
			// the connection ended
		}
	}

	/** The accepted socket with its first byte given back, for the TLS layer to read. */
	private static final class Pushback extends Socket {
		private final Socket mSocket;
		private final InputStream mIn;

		Pushback(Socket socket, int first) throws IOException {
			mSocket = socket;
			mIn = new SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte) first }), socket.getInputStream());
		}

		@Override
		public InputStream getInputStream() {
			return mIn;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return mSocket.getOutputStream();
		}

		@Override
		public boolean isConnected() {
			return true;
		}

		@Override
		public InetAddress getInetAddress() {
			return mSocket.getInetAddress();
		}

		@Override
		public int getPort() {
			return mSocket.getPort();
		}

		@Override
		public synchronized void setSoTimeout(int timeout) throws java.net.SocketException {
			mSocket.setSoTimeout(timeout);
		}

		@Override
		public synchronized int getSoTimeout() throws java.net.SocketException {
			return mSocket.getSoTimeout();
		}

		@Override
		public void shutdownOutput() throws IOException {
			mSocket.shutdownOutput();
		}

		@Override
		public synchronized void close() throws IOException {
			mSocket.close();
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the connection ended
		}
	}

	/** Accounts by user id: e-mail, password, nick name, token, credits. */
	private static final Map<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	/** The addresses that asked for a password recovery mail. */
	public static final Set<String> RECOVERY_MAILS = Collections.synchronizedSet(new LinkedHashSet<String>());

	private static synchronized void accounts(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring("/services/tapler/v1/taplers/".length());
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestHeaders().getFirst("Authorization") == null || !query.containsKey("apikey")) {
			answer(exchange, 401, "false");
			return;
		}
		String[] account = ACCOUNTS.get(query.get("taplerId"));
		if (path.equals("accountchecks")) {
			boolean exists = false;
			for (String[] a : ACCOUNTS.values()) {
				exists |= "email".equals(query.get("kind")) ? a[0].equals(query.get("email")) : a[2].equals(query.get("username"));
			}
			answer(exchange, 200, String.valueOf(exists));
		} else if (path.equals("signup") && "unregister".equals(query.get("kind"))) {
			String id = "u" + (ACCOUNTS.size() + 1);
			ACCOUNTS.put(id, new String[] { "", "", "", "t-" + id, "0" });
			user(exchange, id);
		} else if (path.equals("signup") && account != null) {
			account[0] = query.get("email");
			account[1] = query.get("password");
			account[2] = query.getOrDefault("username", "");
			user(exchange, query.get("taplerId"));
		} else if (path.equals("signin") && "register".equals(query.get("kind"))) {
			for (Map.Entry<String, String[]> a : ACCOUNTS.entrySet()) {
				if (a.getValue()[0].equals(query.get("email")) && a.getValue()[1].equals(query.get("password"))) {
					user(exchange, a.getKey());
					return;
				}
			}
			answer(exchange, 401, "{\"error\":\"wrong e-mail or password\"}");
		} else if (path.equals("signin") && account != null) {
			user(exchange, query.get("taplerId"));
		} else if (path.equals("socials") && account != null && account[3].equals(query.get("token"))) {
			user(exchange, query.get("taplerId"));
		} else if (path.equals("signout")) {
			answer(exchange, 200, "true");
		} else if (path.equals("recovery-password")) {
			boolean known = false;
			for (String[] a : ACCOUNTS.values()) {
				known |= a[0].equals(query.get("email"));
			}
			if (known) {
				RECOVERY_MAILS.add(query.get("email"));
			}
			answer(exchange, known ? 200 : 404, String.valueOf(known));
		} else if (path.endsWith("/checkins") && ACCOUNTS.containsKey(path.split("/")[0])
				&& ACCOUNTS.get(path.split("/")[0])[3].equals(query.get("token"))) {
			String[] user = ACCOUNTS.get(path.split("/")[0]);
			user[4] = String.valueOf(Integer.parseInt(user[4]) + 10);
			answer(exchange, 200, "{\"userId\":\"" + path.split("/")[0] + "\",\"credits\":10}");
		} else {
			answer(exchange, 401, "false");
		}
	}

	/** Backed-up playlists (the posted JSON) by user id, the backup id being the index plus one. */
	private static final Map<String, List<String>> BACKUPS = new HashMap<String, List<String>>();

	private static final Pattern TITLE = Pattern.compile("\"Title\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private static synchronized void backups(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String[] account = ACCOUNTS.get(query.get("userid"));
		if (exchange.getRequestHeaders().getFirst("Authorization") == null || account == null
				|| !account[3].equals(query.get("token"))) {
			answer(exchange, 401, "{\"Result\":false,\"ResultCode\":401}");
			return;
		}
		List<String> lists = BACKUPS.computeIfAbsent(query.get("userid"), id -> new ArrayList<String>());
		if (path.equals("/a/backup/playlist") && "POST".equals(exchange.getRequestMethod())) {
			lists.add(read(exchange.getRequestBody()));
			answer(exchange, 200, "{\"Result\":true,\"ResultCode\":200,\"BackupId\":" + lists.size() + "}");
		} else if (path.equals("/a/restore/playlist")) {
			StringBuilder json = new StringBuilder("[");
			for (int i = 0; i < lists.size(); i++) {
				Matcher title = TITLE.matcher(lists.get(i));
				json.append(i > 0 ? "," : "").append("{\"Id\":").append(i + 1).append(",\"Title\":\"")
						.append(title.find() ? title.group(1) : "").append("\",\"Category\":\"User\"}");
			}
			answer(exchange, 200, json.append("]").toString());
		} else if (path.startsWith("/a/restore/songlist/")) {
			for (int i = 0; i < lists.size(); i++) {
				Matcher title = TITLE.matcher(lists.get(i));
				if (path.endsWith("/playlistId") ? String.valueOf(i + 1).equals(query.get("playlist"))
						: title.find() && title.group(1).equals(query.get("playlist"))) {
					answer(exchange, 200, lists.get(i));
					return;
				}
			}
			answer(exchange, 404, "{}");
		} else {
			answer(exchange, 404, "{}");
		}
	}

	/** The user's data as JSON, with its token in the X-Tapler-Token header. */
	private static void user(HttpExchange exchange, String id) throws IOException {
		String[] a = ACCOUNTS.get(id);
		exchange.getResponseHeaders().set("X-Tapler-Token", a[3]);
		answer(exchange, 200, "{\"tapler\":{\"userId\":\"" + id + "\",\"nickName\":\"" + a[2] + "\"},\"email\":\""
				+ a[0] + "\",\"credits\":" + a[4] + "}");
	}

	/** The songs (id, title, artist, album) whose text holds every word of the query. */
	private static List<String[]> songs(String q) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		String[] words = String.valueOf(q).toLowerCase().trim().split("\\s+");
		for (String line : Files.readAllLines(SONGS.toPath(), StandardCharsets.UTF_8)) {
			String[] song = line.split("\\|");
			String text = (song[1] + " " + song[2] + " " + song[3]).toLowerCase();
			boolean all = !words[0].isEmpty();
			for (String word : words) {
				all &= text.contains(word);
			}
			if (all) {
				found.add(song);
			}
		}
		return found;
	}

	/** The online service: /m/playlist/byCategory, /m/playlist/byType and /m/songlist, as JSON. */
	private static void online(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		List<String> lines = Files.readAllLines(new File("stubs/playlists.txt").toPath(), StandardCharsets.UTF_8);
		StringBuilder json = new StringBuilder("[");
		if (path.equals("/m/playlist/byCategory") || path.equals("/m/playlist/byType")) {
			for (String line : lines) {
				String[] list = line.split("\\|");
				if (path.endsWith("byCategory") || list[1].equals(query.get("type"))) {
					json.append(json.length() > 1 ? "," : "").append("{\"Id\":").append(list[0]).append(",\"Type\":\"")
							.append(list[1]).append("\",\"Title\":\"").append(list[2]).append("\",\"Category\":\"System\"}");
				}
			}
		} else if (path.equals("/m/songlist")) {
			List<String> ids = new ArrayList<String>();
			for (String line : lines) {
				String[] list = line.split("\\|");
				if (list[0].equals(query.get("playlistId"))) {
					for (String part : list[3].split(",")) {
						String[] range = part.split("-");
						for (int i = Integer.parseInt(range[0]); i <= Integer.parseInt(range[range.length - 1]); i++) {
							ids.add(String.valueOf(i));
						}
					}
				}
			}
			int start = Integer.parseInt(query.getOrDefault("startIndex", "0"));
			int size = Integer.parseInt(query.getOrDefault("size", "20"));
			for (String line : Files.readAllLines(SONGS.toPath(), StandardCharsets.UTF_8)) {
				String[] song = line.split("\\|");
				int index = ids.indexOf(song[0]);
				if (index >= start && (size < 0 || index < start + size)) {
					json.append(json.length() > 1 ? "," : "").append("{\"Id\":").append(song[0]).append(",\"Title\":\"")
							.append(song[1]).append("\",\"Artist\":\"").append(song[2]).append("\",\"Album\":\"")
							.append(song[3]).append("\",\"Link\":\"").append(songUrl(song[0])).append("\"}");
				}
			}
		} else {
			answer(exchange, 404, "[]");
			return;
		}
		answer(exchange, 200, json.append("]").toString());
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
