// Stand-in for the check-in web service at http://checkin.example/services/: users and their
// check-ins, kept in memory. Runs alone with `java stubs/server/checkin/CheckinServer.java` (port 80).
package checkin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckinServer {
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, List<String>> checkins = new HashMap<>();

	public static void main(String[] args) throws IOException {
		CheckinServer service = new CheckinServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/services/", service::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String text = answer(exchange.getRequestURI().getPath(), query);
		byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(text == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> query) {
		String user = query.get("userid"), who = query.get("who");
		switch (path) {
		case "/services/user/register":
			if (passwords.containsKey(user)) {
				return "user exists";
			}
			passwords.put(user, query.get("password"));
			return "success";
		case "/services/user/login":
			return passwords.containsKey(user) && passwords.get(user).equals(query.get("password")) ? "success" : "fail";
		case "/services/w3info/add":
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			checkins.computeIfAbsent(who, k -> new ArrayList<>()).add("[" + now + "] " + query.get("where") + "\n");
			return "success";
		case "/services/w3info/getByWhoAndToday":
			String today = "[" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			StringBuilder entries = new StringBuilder();
			for (String entry : checkins.getOrDefault(who, new ArrayList<>())) {
				if (entry.startsWith(today)) {
					entries.append(entry);
				}
			}
			return entries.toString();
		default:
			return null;
		}
	}
}
