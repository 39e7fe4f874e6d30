// Stand-in for the app's backend host setting: the outside services the app calls (Google geocoding and places
// search, Nominatim search and reverse, the weather service, the URL shortener), answered from the data file's
// places and weather areas and from the short links stored here.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutsideServices {

	/** A reverse lookup farther than this from every named place finds nothing. */
	private static final double REVERSE_MAX_METRES = 25000;

	private final ServerState state;

	public OutsideServices(ServerState state) {
		this.state = state;
	}

	/** The JSON answer of an outside service, or null when the path is none of theirs. */
	public String answer(String path, Map<String, String> q, byte[] body) {
		synchronized (state) {
			switch (path) {
			case "/maps/api/geocode/json": {
				List<Map<String, String>> l = q.containsKey("latlng") ? nearest(state.places, q.get("latlng"), REVERSE_MAX_METRES)
						: search(q.get("address"));
				StringBuilder r = new StringBuilder();
				for (Map<String, String> p : l)
					r.append(r.length() > 0 ? "," : "").append("{\"formatted_address\":").append(str(address(p)))
							.append(",\"geometry\":{\"location\":").append(latLng(p)).append("}}");
				return status(l) + ",\"results\":[" + r + "]}";
			}
			case "/search": {
				StringBuilder r = new StringBuilder();
				for (Map<String, String> p : search(q.get("q")))
					r.append(r.length() > 0 ? "," : "").append("{\"lat\":").append(str(p.get("lat"))).append(",\"lon\":")
							.append(str(p.get("lon"))).append(",\"display_name\":").append(str(address(p))).append("}");
				return "[" + r + "]";
			}
			case "/reverse": {
				List<Map<String, String>> l = nearest(state.places, q.get("lat") + "," + q.get("lon"), REVERSE_MAX_METRES);
				if (l.isEmpty())
					return "{\"error\":\"Unable to geocode\"}";
				Map<String, String> p = l.get(0);
				StringBuilder a = new StringBuilder("\"road\":" + str(p.getOrDefault("road", p.get("name"))));
				for (String[] k : new String[][] { { "houseNumber", "house_number" }, { "postcode", "postcode" }, { "city", "city" },
						{ "country", "country" } })
					if (p.containsKey(k[0]))
						a.append(",\"").append(k[1]).append("\":").append(str(p.get(k[0])));
				return "{\"lat\":" + str(p.get("lat")) + ",\"lon\":" + str(p.get("lon")) + ",\"display_name\":" + str(address(p))
						+ ",\"address\":{" + a + "}}";
			}
			case "/maps/api/place/nearbysearch/json": {
				double radius = Double.parseDouble(q.getOrDefault("radius", "1000"));
				List<String> types = Arrays.asList(q.getOrDefault("types", q.getOrDefault("type", "")).split("\\|"));
				List<Map<String, String>> l = new ArrayList<>();
				for (Map<String, String> p : nearest(state.places, q.getOrDefault("location", "0,0"), radius)) {
					List<String> own = Arrays.asList(p.getOrDefault("types", "").split("\\|"));
					if (types.equals(Arrays.asList("")) || own.stream().anyMatch(types::contains))
						l.add(p);
				}
				StringBuilder r = new StringBuilder();
				for (Map<String, String> p : l) {
					StringBuilder t = new StringBuilder();
					for (String s : p.getOrDefault("types", "").split("\\|"))
						t.append(t.length() > 0 ? "," : "").append(str(s));
					r.append(r.length() > 0 ? "," : "").append("{\"name\":").append(str(p.get("name"))).append(",\"vicinity\":")
							.append(str(address(p))).append(",\"geometry\":{\"location\":").append(latLng(p)).append("},\"types\":[")
							.append(t).append("]}");
				}
				return status(l) + ",\"results\":[" + r + "]}";
			}
			case "/data/2.5/weather": {
				List<Map<String, String>> l = nearest(state.weather, q.get("lat") + "," + q.get("lon"), Double.MAX_VALUE);
				if (l.isEmpty())
					return "{\"cod\":\"404\",\"message\":\"city not found\"}";
				Map<String, String> w = l.get(0);
				double c = Double.parseDouble(w.get("temp"));
				String units = q.getOrDefault("units", "");
				double t = units.equals("metric") ? c : units.equals("imperial") ? c * 9 / 5 + 32 : c + 273.15;
				return "{\"coord\":{\"lat\":" + w.get("lat") + ",\"lon\":" + w.get("lon") + "},\"weather\":[{\"main\":" + str(w.get("description"))
						+ ",\"description\":" + str(w.get("description")) + ",\"icon\":" + str(w.get("icon")) + "}],\"main\":{\"temp\":"
						+ Math.round(t * 100) / 100.0 + "},\"name\":" + str(w.getOrDefault("name", "")) + "}";
			}
			case "/urlshortener/v1/url": {
				Matcher m = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(new String(body, StandardCharsets.UTF_8));
				if (!m.find())
					return "{\"error\":{\"code\":400,\"message\":\"Required longUrl\"}}";
				StringBuffer longUrl = new StringBuffer();
				Matcher e = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
				while (e.find())
					e.appendReplacement(longUrl, Matcher.quoteReplacement(e.group(1).length() > 1
							? String.valueOf((char) Integer.parseInt(e.group(1).substring(1), 16)) : e.group(1)));
				e.appendTail(longUrl);
				String code = null;
				for (Map.Entry<String, String> s : state.shortUrls.entrySet())
					if (s.getValue().equals(longUrl.toString()))
						code = s.getKey();
				if (code == null) {
					code = "kl" + Integer.toString(++state.counter, 36);
					state.shortUrls.put(code, longUrl.toString());
				}
				return "{\"kind\":\"urlshortener#url\",\"id\":\"http://goo.gl/" + code + "\",\"longUrl\":" + str(longUrl.toString()) + "}";
			}
			}
		}
		return null;
	}

	private static String status(List<?> l) {
		return "{\"status\":\"" + (l.isEmpty() ? "ZERO_RESULTS" : "OK") + "\"";
	}

	private static String address(Map<String, String> p) {
		return p.getOrDefault("address", p.get("name"));
	}

	private static String latLng(Map<String, String> p) {
		return "{\"lat\":" + p.get("lat") + ",\"lng\":" + p.get("lon") + "}";
	}

	/** Places whose text (every attribute) holds all the words of the query. */
	private List<Map<String, String>> search(String query) {
		List<Map<String, String>> l = new ArrayList<>();
		if (query == null || query.trim().isEmpty())
			return l;
		for (Map<String, String> p : state.places) {
			String text = String.join(" ", p.values()).toLowerCase();
			if (Arrays.stream(query.toLowerCase().split("[^\\p{L}\\p{N}]+")).allMatch(w -> w.isEmpty() || text.contains(w)))
				l.add(p);
		}
		return l;
	}

	/** Entries (with lat and lon) within max metres of "lat,lon", nearest first. */
	private static List<Map<String, String>> nearest(List<Map<String, String>> all, String latLon, double max) {
		List<Map<String, String>> l = new ArrayList<>();
		String[] c = latLon.split(",");
		double lat, lon;
		try {
			lat = Double.parseDouble(c[0].trim());
			lon = Double.parseDouble(c[1].trim());
		} catch (RuntimeException e) {
			return l;
		}
		for (Map<String, String> p : all)
			if (dist(p, lat, lon) <= max)
				l.add(p);
		l.sort((a, b) -> Double.compare(dist(a, lat, lon), dist(b, lat, lon)));
		return l;
	}

	private static double dist(Map<String, String> p, double lat, double lon) {
		return ServerState.distance(lat, lon, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")));
	}

	private static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}
}
