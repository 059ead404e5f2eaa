// Stand-in for the app's jokes and ratings servers, which can't be had here. One command starts it:
//   java stubs/server/JokesServer.java PORT [stubs/server/jokes.tsv]
// The app keeps its URLs; the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT)
// sends them here, and the server routes by the request's path:
//   /jokes/updates.php?lastupdated=YYYY-MM-DD  the jokes of the data file dated after that day
//   /testws.php?jokeid=..&iemi=..&rating=..    keeps one rating
//   /ratings.php                               each rated joke's count and average of its ratings
// The data file holds a joke a line: id, date_added, category, introduction, content, tab-separated.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class JokesServer {

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/jokes.tsv");
		List<String[]> jokes = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.isBlank()) {
				jokes.add(line.split("\t", -1));
			}
		}
		Map<String, List<Float>> ratings = new TreeMap<>();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/jokes/updates.php", exchange -> {
			String lastUpdated = query(exchange).get("lastupdated");
			StringJoiner posts = new StringJoiner(",");
			for (String[] joke : jokes) {
				if (joke[1].compareTo(lastUpdated) > 0) {
					posts.add(post("id", joke[0], "date_added", joke[1], "category", joke[2],
							"introduction", joke[3], "content", joke[4]));
				}
			}
			reply(exchange, "{\"posts\":[" + posts + "]}");
		});
		server.createContext("/testws.php", exchange -> {
			Map<String, String> query = query(exchange);
			float rating = Float.parseFloat(query.get("rating"));
			synchronized (ratings) {
				ratings.computeIfAbsent(query.get("jokeid"), id -> new ArrayList<>()).add(rating);
			}
			reply(exchange, "rating saved");
		});
		server.createContext("/ratings.php", exchange -> {
			StringJoiner posts = new StringJoiner(",");
			synchronized (ratings) {
				for (Map.Entry<String, List<Float>> joke : ratings.entrySet()) {
					float sum = 0;
					for (float rating : joke.getValue()) {
						sum += rating;
					}
					int count = joke.getValue().size();
					posts.add(post("joke_id", joke.getKey(), "Count", String.valueOf(count),
							"avg", String.valueOf(sum / count)));
				}
			}
			reply(exchange, "{\"posts\":[" + posts + "]}");
		});
		server.start();
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new TreeMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	/** {"post": {name: value, ...}} from names and values in turn. */
	static String post(String... namesAndValues) {
		StringJoiner fields = new StringJoiner(",", "{\"post\":{", "}}");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.add(quote(namesAndValues[i]) + ":" + quote(namesAndValues[i + 1]));
		}
		return fields.toString();
	}

	static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < ' ') {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	static void reply(HttpExchange exchange, String body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
