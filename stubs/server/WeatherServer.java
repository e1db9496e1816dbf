// Stand-in for the weather back end, JDK only: answers the two requests the library sends,
// from the city table cities.tsv and one weather file per city beside this file.
// Run from the project root: java stubs/server/WeatherServer.java PORT (0 picks a free port).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
	private static final Path DATA = Paths.get("stubs", "server");
	private static final Pattern PATH = Pattern.compile("/app\\d+/weather/(location/autocomplete|query)");
	private static final String NOT_FOUND = "{\"response\":{\"error\":{\"type\":\"querynotfound\","
			+ "\"description\":\"No cities match your search query\"}}}";

	// One row of cities.tsv: name, identifier l, country code c, lat, lon, weather file.
	private static class City {
		String[] mFields;
		double mLatitude;
		double mLongitude;

		City(String line) {
			mFields = line.split("\t");
			mLatitude = Double.parseDouble(mFields[3]);
			mLongitude = Double.parseDouble(mFields[4]);
		}

		String toJson() {
			return String.format(Locale.US, "{\"name\":\"%s\",\"l\":\"%s\",\"c\":\"%s\",\"lat\":%s,\"lon\":%s}",
					mFields[0], mFields[1], mFields[2], mFields[3], mFields[4]);
		}
	}

	private static final List<City> sCities = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(DATA.resolve("cities.tsv"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				sCities.add(new City(line));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", WeatherServer::handle);
		server.start();
		System.out.println("WeatherServer listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
		if (!matcher.matches()) {
			send(exchange, 404, "{\"response\":{\"error\":\"Not found\"}}");
			return;
		}
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		String keyword = params.getOrDefault("keyword", "");
		if (matcher.group(1).equals("query")) {
			City city = params.containsKey("location") ? nearest(params.get("location")) : byIdentifier(keyword);
			send(exchange, 200, city == null ? NOT_FOUND
					: "{\"data\":" + Files.readString(DATA.resolve(city.mFields[5])) + "}");
		} else if (keyword.isEmpty()) {
			send(exchange, 200, "{\"response\":{\"error\":\"No keyword given\"}}");
		} else {
			List<String> results = new ArrayList<>();
			for (City city : sCities) {
				if (city.mFields[0].toLowerCase(Locale.ROOT).startsWith(keyword.toLowerCase(Locale.ROOT))) {
					results.add(city.toJson());
				}
			}
			send(exchange, 200, "{\"data\":{\"RESULTS\":[" + String.join(",", results) + "]}}");
		}
	}

	private static City byIdentifier(String identifier) {
		for (City city : sCities) {
			if (city.mFields[1].equals(identifier)) {
				return city;
			}
		}
		return null;
	}

	// The city closest to "[lat,lon]" by great-circle distance, or null when it does not parse.
	private static City nearest(String location) {
		String[] parts = location.replaceAll("[\\[\\]\\s]", "").split(",");
		City best = null;
		try {
			double lat = Math.toRadians(Double.parseDouble(parts[0]));
			double lon = Math.toRadians(Double.parseDouble(parts[1]));
			double bestAngle = Double.MAX_VALUE;
			for (City city : sCities) {
				double cityLat = Math.toRadians(city.mLatitude);
				double angle = Math.acos(Math.min(1, Math.sin(lat) * Math.sin(cityLat)
						+ Math.cos(lat) * Math.cos(cityLat) * Math.cos(lon - Math.toRadians(city.mLongitude))));
				if (angle < bestAngle) {
					bestAngle = angle;
					best = city;
				}
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return null;
		}
		return best;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
