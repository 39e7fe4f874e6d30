// Stand-in for the app's backend: one in-memory server for every host the app names (API, pictures, and the
// outside services of OutsideServices), on HTTP and HTTPS (API requests on HTTPS only), reached through a
// hosts file that maps those hosts here.
// Run alone: java -cp target/classes:<android-all jar> stubserver.KLServer stubs/server-data.xml
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.braranex.kinlocate.util.EDUtil;
import com.braranex.kinlocate.util.XMLParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class KLServer {

	/** The request key of each call site (AppServerMethods, SetHomeLocation, SetSchoolLocation, SetGarageLocation, SetRestrictedAreaLocation, FeedbackView). */
	static final String[] REQUEST_KEYS = { "REQUEST_KEY_PART_A" + "REQUEST_KEY_PART_B" + XMLParser.cc,
			"KEY_PART_A" + "KEY_PART_B" + XMLParser.cc, "KEY_PART_1" + "KEY_PART_2" + XMLParser.cc,
			"CALL_PASS_PLACEHOLDER" + "KEY_PART_PLACEHOLDER" + XMLParser.cc,
			"KEY_PART_1_PLACEHOLDER" + "KEY_PART_2_PLACEHOLDER" + XMLParser.cc, "SECRET_KEY_PART_1" + "SECRET_KEY_PART_2" + XMLParser.cc };
	static final String RESPONSE_KEY = "RESPONSE_KEY_PART_A" + "RESPONSE_KEY_PART_B" + XMLParser.cc;

	private final ServerState state = new ServerState();
	private final OutsideServices outside = new OutsideServices(state);
	private final List<HttpServer> servers = new ArrayList<>();
	private ExecutorService pool;
	public int httpPort, httpsPort = -1;

	/**
	 * Loads the data file (null: none) and listens on 127.0.0.1, HTTP on stubserver.http.port (80) and, when the
	 * system property stubserver.keystore names a PKCS12 key store (password stubserver.keystore.password,
	 * "changeit"), HTTPS on stubserver.https.port (443).
	 */
	public static KLServer start(File dataFile) throws Exception {
		KLServer s = new KLServer();
		if (dataFile != null)
			s.state.load(dataFile);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		try {
			s.httpPort = Integer.getInteger("stubserver.http.port", 80);
			s.listen(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), s.httpPort), 50));
			String ks = System.getProperty("stubserver.keystore");
			if (ks != null) {
				char[] pw = System.getProperty("stubserver.keystore.password", "changeit").toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(ks)) {
					store.load(in, pw);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(store, pw);
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(kmf.getKeyManagers(), null, null);
				s.httpsPort = Integer.getInteger("stubserver.https.port", 443);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), s.httpsPort), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ctx));
				s.listen(https);
			}
		} catch (Exception e) {
			s.stop();
			throw e;
		}
		return s;
	}

	private void listen(HttpServer server) {
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
		servers.add(server);
	}

	public ServerState state() {
		return state;
	}

	public void stop() {
		for (HttpServer s : servers)
			s.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		KLServer s = start(new File(args.length > 0 ? args[0] : System.getProperty("stubserver.data", "stubs/server-data.xml")));
		System.out.println("stubserver: http port " + s.httpPort + (s.httpsPort < 0 ? ", no https (stubserver.keystore not set)" : ", https port " + s.httpsPort));
	}

	private void handle(HttpExchange x) {
		try {
			URI uri = x.getRequestURI();
			String path = uri.getPath(), host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			Map<String, String> q = new HashMap<>();
			if (uri.getRawQuery() != null)
				for (String p : uri.getRawQuery().split("&")) {
					int i = p.indexOf('=');
					if (i > 0)
						q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
				}
			byte[] body = x.getRequestBody().readAllBytes(), image;
			String json, target;
			synchronized (state) {
				image = state.images.get(path.substring(1));
				target = host.equals("goo.gl") ? state.shortUrls.get(path.substring(1)) : null;
			}
			if (path.equalsIgnoreCase("/KLRequests.aspx") && !(x instanceof HttpsExchange))
				send(x, 403, "text/plain", "requests over HTTPS only".getBytes(StandardCharsets.UTF_8));
			else if (path.equalsIgnoreCase("/KLRequests.aspx"))
				api(x, q.get("t"));
			else if (path.equalsIgnoreCase("/KLUploadImage.aspx"))
				upload(x, body);
			else if (path.equalsIgnoreCase("/KLValidateEmail.aspx"))
				validateEmail(x, q.get("code"));
			else if (target != null) {
				x.getResponseHeaders().set("Location", target);
				x.sendResponseHeaders(301, -1);
				x.close();
			} else if (image != null)
				send(x, 200, "image/jpeg", image);
			else if (state.pages.containsKey(path))
				send(x, 200, "text/html; charset=utf-8", state.pages.get(path).getBytes(StandardCharsets.UTF_8));
			else if ((json = outside.answer(path, q, body)) != null)
				send(x, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			else
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** t: Base64 of the encrypted request XML; a client that re-encodes the URL leaves '+' bare, read here as ' '. */
	private void api(HttpExchange x, String t) throws Exception {
		String xml = null;
		for (String key : REQUEST_KEYS)
			try {
				String s = new EDUtil().decrypt(t.replace(' ', '+'), key);
				if (s.trim().startsWith("<")) {
					xml = s;
					break;
				}
			} catch (Exception e) {
			}
		if (xml == null) {
			send(x, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ApiHandler h = new ApiHandler(state);
		String reply = h.handle(xml);
		send(x, 200, "text/plain; charset=utf-8", new EDUtil().encrypt(reply, RESPONSE_KEY).getBytes(StandardCharsets.UTF_8));
	}

	/** multipart/form-data: text fields imei, title, description and one file part (the JPEG); answered in plain XML. */
	private void upload(HttpExchange x, byte[] body) throws Exception {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
		Map<String, String> fields = new HashMap<>();
		byte[] file = null;
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = b.find() ? "--" + b.group(1) : null;
		for (int i = delim == null ? -1 : s.indexOf(delim); i >= 0;) {
			int start = i + delim.length(), next = s.indexOf(delim, start), head = s.indexOf("\r\n\r\n", start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = s.substring(start, head), content = s.substring(head + 4, Math.max(head + 4, next - 2));
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			if (headers.contains("filename="))
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			else if (n.find())
				fields.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			i = next;
		}
		String imei = fields.get("imei");
		if (imei == null || file == null || file.length == 0) {
			send(x, 400, "text/xml", "<kinlocate response=\"nok\"/>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name;
		synchronized (state) {
			name = imei.replaceAll("[^A-Za-z0-9]", "") + "_" + (++state.counter) + ".jpg";
			state.images.put("dataimages/" + name, file);
			if (state.users.containsKey(imei))
				state.users.get(imei).picturePath = name;
		}
		send(x, 200, "text/xml", ("<kinlocate response=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
	}

	/** The link of the validation mail that validateEmail stands for: the address becomes the user's, validated. */
	private void validateEmail(HttpExchange x, String code) throws Exception {
		synchronized (state) {
			for (ServerState.User u : state.users.values())
				if (!u.validationCode.isEmpty() && u.validationCode.equals(code)) {
					u.email = u.validationEmail;
					u.emailValidated = true;
					u.validationCode = "";
					send(x, 200, "text/plain", ("validated: " + u.email).getBytes(StandardCharsets.UTF_8));
					return;
				}
		}
		send(x, 404, "text/plain", "unknown code".getBytes(StandardCharsets.UTF_8));
	}
}
