/*
 * Stand-in for the publisher's web server, the game's server that ObderenSDK, MaintenanceActivity,
 * AdBannerActivity and ObderenUserInfo reach by their fixed host names. From the state a test sets
 * it serves each game's MobileGameInfo XML (GameServiceYN; unknown game: 404), its ad banner XML (a
 * FileName element only when a banner is set), the news-read check ("1" when the posted UserToken
 * has unread news for the posted GameShortName, else "0"), and a small HTML page for any other
 * path. Creating it points the JVM's HTTP proxy at it, so every host name reaches it; stop() closes
 * its port (a server that is down) and close() also clears the proxy setting.
 */
package com.obderen.mao.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PublisherWebServer implements Closeable {
	private static final Pattern GAME_XML = Pattern.compile("/data/xml/(\\w+?)_(MobileGameInfo|game_ad_BannerInfo)\\.xml");

	/** GameServiceYN by game prefix. */
	public final Map<String, String> gameServiceYN = new ConcurrentHashMap<>();
	/** Banner file name by game prefix; none: no banner. */
	public final Map<String, String> bannerFile = new ConcurrentHashMap<>();
	/** "UserToken/GameShortName" pairs that have unread news. */
	public final Set<String> unreadNews = ConcurrentHashMap.newKeySet();
	/** Every request received, as "METHOD full-URL". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	private final HttpServer server;
	private boolean stopped;

	public PublisherWebServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public synchronized void stop() {
		if (!stopped)
			server.stop(0);
		stopped = true;
	}

	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		stop();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(method + " " + exchange.getRequestURI());

		String type = "text/html; charset=UTF-8";
		String answer;
		Matcher xml = GAME_XML.matcher(path);
		if (method.equals("GET") && xml.matches()) {
			type = "text/xml; charset=UTF-8";
			String prefix = xml.group(1);
			if (xml.group(2).equals("MobileGameInfo")) {
				String serviceYN = gameServiceYN.get(prefix);
				if (serviceYN == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				answer = "<MobileGameInfo><GameServiceYN>" + serviceYN + "</GameServiceYN></MobileGameInfo>";
			} else {
				String file = bannerFile.get(prefix);
				answer = "<BannerInfo>" + (file == null ? "" : "<FileName>" + file + "</FileName>") + "</BannerInfo>";
			}
		} else if (method.equals("POST") && path.equals("/news_support/newsReadCheck.aspx")) {
			type = "text/plain; charset=UTF-8";
			Map<String, String> form = parseForm(body);
			answer = unreadNews.contains(form.get("UserToken") + "/" + form.get("GameShortName")) ? "1" : "0";
		} else {
			answer = "<html><body><p>" + path + "</p></body></html>";
		}

		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return form;
	}
}
