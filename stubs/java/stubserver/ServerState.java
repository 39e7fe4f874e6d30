// Stand-in for the app's backend (KLRequests.aspx and its picture host): the in-memory state, filled by the
// requests and, for what no request creates (cars, the device catalogue, places, weather), by the data file.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerState {

	/** A member whose newest position is older than this shows status 5 ("trying to locate"). */
	public static final long STALE_MILLIS = 60 * 60 * 1000L;

	public static class Position {
		public double lat, lon;
		public float accuracy;
		public long time;
	}

	/** Home, school, garage or restricted area; lat = lon = 0 means not set. */
	public static class Place {
		public double lat, lon;
		public float radius;
		public String name = "-";
		public boolean enter, leave;
		public boolean[] curfewDays = new boolean[7]; // Monday first
		public boolean curfewOn, scheduleOn;
		public String curfewTime = "20:30", schedule = "", lastAlert = "";

		public boolean isSet() {
			return lat != 0 || lon != 0;
		}
	}

	public static class User {
		public String imei, name = "", email = "", password = "", msisdn = "", rol = "";
		public String deviceos = "", osVersion = "", appVersion = "", manufacturer = "", model = "", language = "";
		public String mcc = "", mnc = "", deviceToken = "", releasePackage = "", deviceType = "smartphone", picturePath = "";
		public int minutesOffset;
		public boolean emailValidated, allowPartner = true, allowKids;
		public String infoBattery = "", infoSignal = "", infoLocation = "";
		public String validationEmail = "", validationCode = "";
		public List<Position> positions = new ArrayList<>();
		public Place home = new Place(), school = new Place();
		public Family family;
	}

	/** A family member; while an invitation is pending or refused user is null and imei "". */
	public static class Member {
		public String imei = "", name = "", rol = "", msisdn = "", inviterImei = "";
		public int status;
		public long time = System.currentTimeMillis();
		public User user;
	}

	public static class Family {
		public List<Member> members = new ArrayList<>();
		public boolean premium;
		public String premiumType = "", premiumID = "dondeesta_premium";
	}

	public static class Notification {
		public int type;
		public String title = "", ticker = "", text = "", analyticAction = "", analyticLabel = "", picturePath = "", urlLink = "";
		public long time = System.currentTimeMillis();
		public boolean isNew = true;
	}

	public static class Car {
		public String ownerMsisdn, partnerID, deviceID, name, color, fuelLevel, ignitionStatus, lowBattery;
		public int speedLimit;
		public List<Map<String, String>> troubleCodes = new ArrayList<>();
		public List<Position> positions = new ArrayList<>();
		public Place garage = new Place(), restrictedArea = new Place();
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Family> families = new ArrayList<>();
	public final Map<String, List<Notification>> notifications = new HashMap<>();
	public final List<Car> cars = new ArrayList<>();
	/** Records of devicePurchase, sendFeedback, setAction, setCampaign and setPremiumInvitation: the data attributes plus "imei". */
	public final List<Map<String, String>> orders = new ArrayList<>(), feedback = new ArrayList<>(), actions = new ArrayList<>(),
			campaigns = new ArrayList<>(), premiumInvitations = new ArrayList<>();
	/** Served pictures by path without the leading '/', e.g. "dataimages/u1_1.jpg". */
	public final Map<String, byte[]> images = new HashMap<>();
	/** Short code to long URL. */
	public final Map<String, String> shortUrls = new LinkedHashMap<>();
	public final Map<String, String> pages = new HashMap<>();
	public final List<String> schoolKeywords = new ArrayList<>();
	public final List<Map<String, String>> deviceTypes = new ArrayList<>(), catalogueImages = new ArrayList<>(),
			catalogueVideos = new ArrayList<>(), places = new ArrayList<>(), weather = new ArrayList<>();
	public Map<String, String> wearable;
	public String lastVersion = "1.0", lastVersionAndroid = "1.0", lastVersioniOS = "1.0", urlPolicies = "";
	public int counter;

	public synchronized void load(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		lastVersion = attr(root, "lastVersion", lastVersion);
		lastVersionAndroid = attr(root, "lastVersionAndroid", lastVersion);
		lastVersioniOS = attr(root, "lastVersioniOS", lastVersion);
		urlPolicies = attr(root, "urlPolicies", "");
		for (Element e : children(root, "keyword"))
			schoolKeywords.add(e.getTextContent().trim());
		for (Element e : children(root, "page"))
			pages.put(e.getAttribute("path"), e.getTextContent().trim());
		for (Element e : children(root, "deviceType"))
			deviceTypes.add(attrs(e));
		for (Element e : children(root, "image")) {
			catalogueImages.add(attrs(e));
			images.put(e.getAttribute("path"), picture(e.getAttribute("color")));
		}
		for (Element e : children(root, "video")) {
			catalogueVideos.add(attrs(e));
			images.put(e.getAttribute("pathImage"), picture(e.getAttribute("color")));
		}
		for (Element e : children(root, "place"))
			places.add(attrs(e));
		for (Element e : children(root, "weather"))
			weather.add(attrs(e));
		List<Element> w = children(root, "wearable");
		wearable = w.isEmpty() ? null : attrs(w.get(0));
		for (Element e : children(root, "car")) {
			Car c = new Car();
			c.ownerMsisdn = e.getAttribute("ownerMsisdn");
			c.partnerID = e.getAttribute("partnerID");
			c.deviceID = e.getAttribute("deviceID");
			c.name = e.getAttribute("name");
			c.color = e.getAttribute("color");
			c.fuelLevel = attr(e, "fuelLevel", "100");
			c.ignitionStatus = attr(e, "ignitionStatus", "false");
			c.lowBattery = attr(e, "lowBattery", "false");
			c.speedLimit = Integer.parseInt(attr(e, "speedLimit", "0"));
			for (Element t : children(e, "troubleCode"))
				c.troubleCodes.add(attrs(t));
			for (Element p : children(e, "position")) {
				Position pos = new Position();
				pos.lat = Double.parseDouble(p.getAttribute("lat"));
				pos.lon = Double.parseDouble(p.getAttribute("lon"));
				pos.accuracy = Float.parseFloat(attr(p, "accuracy", "10"));
				pos.time = System.currentTimeMillis() - Long.parseLong(attr(p, "minutesAgo", "0")) * 60000L;
				c.positions.add(pos);
			}
			c.positions.sort((a, b) -> Long.compare(a.time, b.time));
			readPlace(children(e, "garage"), c.garage);
			readPlace(children(e, "restrictedArea"), c.restrictedArea);
			cars.add(c);
		}
	}

	private static void readPlace(List<Element> l, Place p) {
		if (l.isEmpty())
			return;
		Element e = l.get(0);
		p.lat = Double.parseDouble(e.getAttribute("lat"));
		p.lon = Double.parseDouble(e.getAttribute("lon"));
		p.radius = Float.parseFloat(e.getAttribute("radius"));
		p.enter = Boolean.parseBoolean(e.getAttribute("enternotification"));
		p.leave = Boolean.parseBoolean(e.getAttribute("leavenotification"));
	}

	/** A plain 320x240 JPEG of one colour (e.g. "#336699") for a catalogue picture. */
	private static byte[] picture(String color) throws Exception {
		int rgb = color.startsWith("#") ? Integer.parseInt(color.substring(1), 16) : 0x888888;
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	static List<Element> children(Element root, String tag) {
		List<Element> l = new ArrayList<>();
		NodeList nl = root.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++)
			l.add((Element) nl.item(i));
		return l;
	}

	static String attr(Element e, String name, String def) {
		return e.hasAttribute(name) ? e.getAttribute(name) : def;
	}

	static Map<String, String> attrs(Element e) {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			Node n = a.item(i);
			m.put(n.getNodeName(), n.getNodeValue());
		}
		return m;
	}

	public synchronized User user(String imei) {
		User u = users.get(imei);
		if (u == null) {
			u = new User();
			u.imei = imei;
			users.put(imei, u);
		}
		return u;
	}

	public static boolean isParent(String rol) {
		return "father".equals(rol) || "mother".equals(rol);
	}

	public static String rolOf(Member m) {
		return m.user != null ? m.user.rol : m.rol;
	}

	public static boolean active(Member m) {
		return m.user != null && (m.status == 0 || m.status == 2 || m.status == 5);
	}

	/** Whether viewer may see x's positions: a parent's go to the partner only with allowPartner, to the kids only with allowKids. */
	public static boolean canSee(User viewer, User x) {
		if (viewer == x || !isParent(x.rol))
			return true;
		return isParent(viewer.rol) ? x.allowPartner : x.allowKids;
	}

	public static Member memberOf(User u) {
		if (u.family != null)
			for (Member m : u.family.members)
				if (m.user == u)
					return m;
		return null;
	}

	public static Position newest(List<Position> l) {
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Status as shown to the family: 5 for an active member whose newest position is stale. */
	public int status(Member m) {
		Position p = m.user == null ? null : newest(m.user.positions);
		if ((m.status == 0 || m.status == 2) && p != null && System.currentTimeMillis() - p.time > STALE_MILLIS)
			return 5;
		return m.status;
	}

	/** Digits only, leading zeros (international 00, trunk 0) dropped. */
	public static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "").replaceFirst("^0+", "");
	}

	/** The same number however typed: equal digits, or the shorter (6 digits or more) is the national end of the longer. */
	public static boolean sameNumber(String a, String b) {
		String x = digits(a), y = digits(b);
		if (x.isEmpty() || y.isEmpty())
			return false;
		String s = x.length() < y.length() ? x : y, l = s == x ? y : x;
		return x.equals(y) || (s.length() >= 6 && l.endsWith(s));
	}

	/** The newest pending invitation, from another family, for the user's number (its inviter still registered). */
	public synchronized Member invitationFor(User u) {
		Member best = null;
		for (Family f : families)
			for (Member m : f.members)
				if (f != u.family && m.status == 1 && m.user == null && sameNumber(m.msisdn, u.msisdn)
						&& users.containsKey(m.inviterImei) && (best == null || m.time >= best.time))
					best = m;
		return best;
	}

	public synchronized Family familyOf(Member m) {
		for (Family f : families)
			if (f.members.contains(m))
				return f;
		return null;
	}

	/** Makes the user the creator (status 0) of a new family of their own. */
	public synchronized Family newFamily(User u) {
		detach(u);
		Family f = new Family();
		Member m = new Member();
		m.user = u;
		m.imei = u.imei;
		m.rol = u.rol;
		m.msisdn = u.msisdn;
		m.name = u.name;
		f.members.add(m);
		families.add(f);
		u.family = f;
		return f;
	}

	/** Takes the user out of their family; a family left without users is dropped. */
	public synchronized void detach(User u) {
		Family f = u.family;
		if (f == null)
			return;
		f.members.removeIf(m -> m.user == u);
		u.family = null;
		if (f.members.stream().noneMatch(m -> m.user != null))
			families.remove(f);
	}

	/** The data file's cars whose owner number is that of a father or mother of the family. */
	public synchronized List<Car> carsOf(Family f) {
		List<Car> l = new ArrayList<>();
		if (f != null)
			for (Car c : cars)
				for (Member m : f.members)
					if (m.user != null && isParent(m.user.rol) && sameNumber(m.user.msisdn, c.ownerMsisdn)) {
						l.add(c);
						break;
					}
		return l;
	}

	public synchronized Notification notify(User to, int type, String title, String text, User from) {
		Notification n = new Notification();
		n.type = type;
		n.title = n.ticker = title;
		n.text = text;
		n.analyticAction = "notification";
		n.analyticLabel = String.valueOf(type);
		n.picturePath = from != null ? from.picturePath : "";
		notifications.computeIfAbsent(to.imei, k -> new ArrayList<>()).add(n);
		return n;
	}

	public synchronized int unread(User u) {
		int n = 0;
		for (Notification x : notifications.getOrDefault(u.imei, new ArrayList<>()))
			if (x.isNew)
				n++;
		return n;
	}

	/** Metres between two points (haversine). */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static boolean inside(Place p, Position pos) {
		return p.isSet() && pos != null && distance(p.lat, p.lon, pos.lat, pos.lon) <= p.radius;
	}
}
