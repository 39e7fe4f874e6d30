// Stand-in for the app's backend: answers one decrypted KLRequests.aspx request (kinlocate/@request, caller
// sim/@imei, parameters as attributes of <data>) from the state earlier requests built.
package stubserver;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import stubserver.ServerState.Car;
import stubserver.ServerState.Family;
import stubserver.ServerState.Member;
import stubserver.ServerState.Notification;
import stubserver.ServerState.Place;
import stubserver.ServerState.Position;
import stubserver.ServerState.User;

public class ApiHandler {

	private static final String[] DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
	private static final String[] CURFEW = { "curfew_mon", "curfew_tue", "curfew_wed", "curfew_thu", "curfew_fri", "curfew_sat", "curfew_sun" };

	private final ServerState state;
	private Document doc;
	private Element root, data;
	private User u;

	public ApiHandler(ServerState state) {
		this.state = state;
	}

	/** Answers the request XML with the response XML (plain text; the caller encrypts it). */
	public String handle(String requestXml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Element req = f.newDocumentBuilder().parse(new InputSource(new StringReader(requestXml))).getDocumentElement();
		doc = f.newDocumentBuilder().newDocument();
		root = doc.createElement("kinlocate");
		doc.appendChild(root);
		Element sim = first(req, "sim"), device = first(req, "device");
		data = first(req, "data");
		String imei = sim == null ? "" : sim.getAttribute("imei"), request = req.getAttribute("request");
		synchronized (state) {
			u = state.users.get(imei);
			if (imei.isEmpty())
				nok();
			else {
				if (u != null || !request.equals("start"))
					touch(state.user(imei), req, device, sim);
				try {
					dispatch(request);
				} catch (RuntimeException e) { // a missing or malformed parameter
					while (root.hasChildNodes())
						root.removeChild(root.getFirstChild());
					nok();
				}
			}
		}
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	private static Element first(Element e, String tag) {
		return e.getElementsByTagName(tag).getLength() > 0 ? (Element) e.getElementsByTagName(tag).item(0) : null;
	}

	private void touch(User x, Element req, Element device, Element sim) {
		u = x;
		u.deviceos = req.getAttribute("os");
		u.osVersion = req.getAttribute("osVersion");
		u.appVersion = req.getAttribute("appversion");
		u.releasePackage = req.getAttribute("releasePackage");
		try {
			u.minutesOffset = Integer.parseInt(req.getAttribute("minutesOffset"));
		} catch (NumberFormatException e) {
		}
		if (device != null) {
			u.manufacturer = device.getAttribute("manufacturer");
			u.model = device.getAttribute("model");
		}
		u.mcc = sim.getAttribute("mcc");
		u.mnc = sim.getAttribute("mnc");
		u.language = sim.getAttribute("language");
		if (sim.hasAttribute("deviceToken"))
			u.deviceToken = sim.getAttribute("deviceToken");
	}

	/** A data attribute, or null when absent. */
	private String d(String k) {
		return data != null && data.hasAttribute(k) ? data.getAttribute(k) : null;
	}

	private String d(String k, String def) {
		String v = d(k);
		return v == null ? def : v;
	}

	private void ok() {
		root.setAttribute("response", "ok");
	}

	private void nok() {
		root.setAttribute("response", "nok");
	}

	private Element add(Element p, String tag, Object text) {
		Element e = doc.createElement(tag);
		if (text != null)
			e.setTextContent(String.valueOf(text));
		p.appendChild(e);
		return e;
	}

	private void dispatch(String request) throws Exception {
		Family f = u == null ? null : u.family;
		switch (request) {
		case "start":
			start();
			return;
		case "setNameEmail":
			setNameEmail();
			return;
		case "setMSISDN":
			if (d("msisdn") != null)
				u.msisdn = ServerState.digits(d("msisdn"));
			msisdnReply();
			return;
		case "getMSISDN":
			msisdnReply();
			return;
		case "setRol":
			if (!Arrays.asList("father", "mother", "son", "daughter").contains(d("rol", ""))) {
				nok();
				return;
			}
			u.rol = d("rol");
			if (u.family == null)
				state.newFamily(u);
			ServerState.memberOf(u).rol = u.rol;
			ok();
			return;
		case "validateEmail":
			// The address waits for the link of the validation mail: GET /KLValidateEmail.aspx?code=...
			if (d("email", "").isEmpty()) {
				nok();
				return;
			}
			u.validationEmail = d("email");
			u.validationCode = Integer.toHexString(u.imei.hashCode()) + (++state.counter);
			ok();
			return;
		case "setPassword":
			u.password = d("password", "");
			ok();
			return;
		case "acceptInvitation":
			acceptInvitation();
			return;
		case "refuseInvitation":
			refuseInvitation();
			return;
		case "setMessage":
			setMessage();
			return;
		case "setAction":
			record(state.actions);
			return;
		case "setCampaign":
			record(state.campaigns);
			return;
		case "sendFeedback":
			record(state.feedback);
			return;
		case "devicePurchase":
			if (d("payMilltoken") == null && d("authorizationCode") == null)
				nok();
			else
				record(state.orders);
			return;
		case "getPlaceKeywords":
			ok();
			Element k = add(root, "schoolKeywords", null);
			for (String s : state.schoolKeywords)
				add(k, "keyword", s);
			return;
		case "getDeviceTypeList":
			deviceTypes();
			return;
		case "setLocation":
			setLocation();
			return;
		case "setPremiumInvitation":
			setPremiumInvitation();
			return;
		}
		// the rest needs a registered user
		if (f == null) {
			nok();
			return;
		}
		Member me = ServerState.memberOf(u);
		switch (request) {
		case "addInvitation":
			addInvitation(f);
			return;
		case "removeKin":
			removeKin(f);
			return;
		case "leaveFamily":
			for (Member m : f.members)
				if (m.user != null && m.user != u)
					state.notify(m.user, 18, "Family", u.name + " left the family", u);
			state.detach(u);
			state.users.remove(u.imei);
			state.notifications.remove(u.imei);
			ok();
			return;
		case "setPremium":
			f.premium = true;
			ok();
			return;
		case "setPremiumType":
			f.premiumType = d("type", "");
			ok();
			return;
		case "getNotificationsList":
			notificationsList();
			return;
		case "getTimeShared":
			timeShared(f);
			return;
		case "getLastLocations":
		case "getLastLocation":
			Member t = d("imei") == null ? me : find(f, d("imei"));
			if (t == null || t.user == null) {
				nok();
				return;
			}
			ok();
			List<Position> l = ServerState.canSee(u, t.user) ? t.user.positions : new ArrayList<>();
			int max = request.equals("getLastLocation") ? 1 : Integer.parseInt(d("numLocations", "300"));
			for (int i = l.size() - 1; i >= 0 && i >= l.size() - max; i--) {
				Position p = l.get(i);
				Element e = add(root, "location", null);
				add(e, "lat", p.lat);
				add(e, "lon", p.lon);
				add(e, "datetext", local(p.time));
				add(e, "accuracy", Math.round(p.accuracy));
				add(e, "datetime", utc(p.time));
			}
			return;
		case "setNotifications":
		case "setHome":
		case "setSchool":
			Member kin = d("kinIMEI") == null ? me : find(f, d("kinIMEI"));
			if (kin == null || kin.user == null) {
				nok();
				return;
			}
			if (request.equals("setNotifications"))
				setNotifications(kin.user);
			else
				setPlace(request.equals("setHome") ? kin.user.home : kin.user.school, d("schoolName"));
			ok();
			return;
		}
		// car requests: a car of the family, by partnerID and deviceID
		Car car = null;
		for (Car c : state.carsOf(f))
			if (c.partnerID.equals(d("partnerID")) && c.deviceID.equals(d("deviceID")))
				car = c;
		if (car == null || !ServerState.isParent(u.rol)) {
			nok();
			return;
		}
		switch (request) {
		case "getLastCarLocations":
			int max = Integer.parseInt(d("numLocations", "300"));
			for (int i = car.positions.size() - 1; i >= 0 && i >= car.positions.size() - max; i--) {
				Element e = add(root, "location", null);
				add(e, "lat", car.positions.get(i).lat);
				add(e, "lon", car.positions.get(i).lon);
				add(e, "datetime", utc(car.positions.get(i).time));
			}
			break;
		case "setCarPersonalInfo":
			car.name = d("name", car.name);
			car.color = d("color", car.color);
			break;
		case "setGarageNotifications":
			car.garage.enter = Boolean.parseBoolean(d("ge", String.valueOf(car.garage.enter)));
			car.garage.leave = Boolean.parseBoolean(d("gl", String.valueOf(car.garage.leave)));
			break;
		case "setCarNotificationsSettings":
			car.restrictedArea.enter = Boolean.parseBoolean(d("areaEnter", String.valueOf(car.restrictedArea.enter)));
			car.restrictedArea.leave = Boolean.parseBoolean(d("areaLeave", String.valueOf(car.restrictedArea.leave)));
			car.speedLimit = Integer.parseInt(d("speedLimit", String.valueOf(car.speedLimit)));
			break;
		case "setGarage":
			setPlace(car.garage, null);
			break;
		case "setCarRestrictedArea":
			setPlace(car.restrictedArea, null);
			break;
		default:
			nok();
			return;
		}
		ok();
	}

	private Member find(Family f, String imei) {
		for (Member m : f.members)
			if (m.imei.equals(imei))
				return m;
		return null;
	}

	private void record(List<Map<String, String>> list) {
		Map<String, String> m = data == null ? new LinkedHashMap<>() : ServerState.attrs(data);
		m.put("imei", u.imei);
		list.add(m);
		ok();
	}

	// ---- start

	private void start() {
		Member inv = u == null ? null : state.invitationFor(u);
		String view = inv != null ? "joinview" : u == null || u.family == null ? "registerview"
				: ServerState.isParent(u.rol) ? "parentview" : "kidview";
		root.setAttribute("response", view);
		root.setAttribute("lastVersion", state.lastVersion);
		root.setAttribute("lastVersionAndroid", state.lastVersionAndroid);
		root.setAttribute("lastVersioniOS", state.lastVersioniOS);
		root.setAttribute("urlPolicies", state.urlPolicies);
		if (inv != null)
			invitationAttrs(inv);
		if (u == null || u.family == null)
			return;
		Family f = u.family;
		Member me = ServerState.memberOf(u);
		Element ego = person(root, "ego", me);
		add(ego, "password", u.password);
		add(ego, "numNotifications", state.unread(u));
		add(ego, "premiumID", f.premiumID);
		add(ego, "premium", f.premium);
		add(ego, "allowPartner", u.allowPartner);
		add(ego, "allowKids", u.allowKids);
		add(ego, "emailValidated", u.emailValidated);
		position(ego, "lastposition", ServerState.newest(u.positions));
		place(ego, "home", u.home, u, false, false);
		place(ego, "school", u.school, u, false, true);
		if (ServerState.isParent(u.rol)) {
			Member partner = relative(f, "father", "mother");
			if (partner != null)
				person(root, "partner", partner);
			for (Member m : f.members)
				if (m.user != u && !ServerState.isParent(ServerState.rolOf(m))) {
					Element e = person(root, "kin", m);
					User k = m.user != null ? m.user : new User();
					place(e, "home", k.home, k, true, false);
					place(e, "school", k.school, k, true, true);
				}
			for (Car c : state.carsOf(f))
				car(c);
		} else {
			for (String rol : new String[] { "father", "mother" }) {
				Member p = relative(f, rol, rol);
				if (p != null)
					person(root, rol, p);
			}
			for (Member m : f.members)
				if (m.user != u && !ServerState.isParent(ServerState.rolOf(m))) {
					Element e = person(root, "sibling", m);
					User k = m.user != null ? m.user : new User();
					place(e, "home", k.home, k, false, false);
					place(e, "school", k.school, k, false, true);
				}
		}
		if (state.wearable != null) {
			Element w = add(root, "wearable", null);
			for (Map.Entry<String, String> e : state.wearable.entrySet())
				add(w, e.getKey(), e.getValue());
		}
	}

	/** The other member with one of the two roles, an active one before a pending or refused one. */
	private Member relative(Family f, String rol1, String rol2) {
		Member best = null;
		for (Member m : f.members) {
			String r = ServerState.rolOf(m);
			if (m.user != u && (r.equals(rol1) || r.equals(rol2)) && (best == null || ServerState.active(m) && !ServerState.active(best)))
				best = m;
		}
		return best;
	}

	private Element person(Element parent, String tag, Member m) {
		User x = m.user != null ? m.user : new User();
		Element e = add(parent, tag, null);
		add(e, "rol", ServerState.rolOf(m));
		add(e, "name", m.user != null ? x.name : m.name);
		add(e, "email", x.email);
		add(e, "deviceos", x.deviceos);
		add(e, "manufacturer", x.manufacturer);
		add(e, "model", x.model);
		add(e, "appVersion", x.appVersion);
		add(e, "msisdn", m.user != null ? x.msisdn : m.msisdn);
		add(e, "status", state.status(m));
		add(e, "imei", m.imei);
		add(e, "picturePath", x.picturePath);
		if (m.user != u) {
			add(e, "deviceType", x.deviceType);
			add(e, "infoBattery", x.infoBattery);
			add(e, "infoSignal", x.infoSignal);
			add(e, "infoLocation", x.infoLocation);
			if (m.user != null && ServerState.canSee(u, x))
				position(e, "lastposition", ServerState.newest(x.positions));
		}
		return e;
	}

	private void position(Element parent, String tag, Position p) {
		if (p == null)
			return;
		Element e = add(parent, tag, null);
		add(e, "lat", p.lat);
		add(e, "lon", p.lon);
		add(e, "datetime", local(p.time));
		add(e, "accuracy", p.accuracy);
	}

	/** H0/S0, with the alert settings of a kin (HK/SK) when kin is true. */
	private void place(Element parent, String tag, Place p, User owner, boolean kin, boolean school) {
		Element e = add(parent, tag, null);
		add(e, "lat", p.lat);
		add(e, "lon", p.lon);
		add(e, "radius", p.radius);
		add(e, "presence", ServerState.inside(p, ServerState.newest(owner.positions)));
		if (school)
			add(e, "name", p.name);
		if (!kin)
			return;
		add(e, "enternotification", p.enter);
		add(e, "leavenotification", p.leave);
		if (school) {
			add(e, "schedule_on", p.scheduleOn);
			add(e, "schedule", p.schedule);
		} else {
			for (int i = 0; i < 7; i++)
				add(e, CURFEW[i], p.curfewDays[i]);
			add(e, "curfew_on", p.curfewOn);
			add(e, "curfew_time", p.curfewTime);
		}
	}

	private void car(Car c) {
		Element e = add(root, "car", null);
		add(e, "name", c.name);
		add(e, "partnerID", c.partnerID);
		add(e, "deviceID", c.deviceID);
		add(e, "color", c.color);
		add(e, "fuelLevel", c.fuelLevel);
		add(e, "ignitionStatus", c.ignitionStatus);
		add(e, "lowBattery", c.lowBattery);
		add(e, "speedLimit", c.speedLimit);
		for (Map<String, String> t : c.troubleCodes) {
			Element te = add(e, "troubleCode", null);
			for (String k : new String[] { "code", "description", "createdDateTime" })
				add(te, k, t.getOrDefault(k, ""));
		}
		Position p = ServerState.newest(c.positions);
		position(e, "lastposition", p);
		for (Place pl : new Place[] { c.garage, c.restrictedArea }) {
			Element g = add(e, pl == c.garage ? "garage" : "restrictedArea", null);
			add(g, "lat", pl.lat);
			add(g, "lon", pl.lon);
			add(g, "radius", pl.radius);
			add(g, "presence", ServerState.inside(pl, p));
			add(g, "enternotification", pl.enter);
			add(g, "leavenotification", pl.leave);
		}
	}

	// ---- registration and invitations

	private void setNameEmail() {
		User t = u;
		if (!d("targetImei", "").isEmpty()) {
			Member m = u.family == null ? null : find(u.family, d("targetImei"));
			if (m == null || m.user == null) {
				nok();
				return;
			}
			t = m.user;
		}
		if (d("name") != null)
			t.name = d("name");
		String email = d("email", "");
		if (!email.isEmpty() && !email.equals(t.email)) {
			t.email = email;
			t.emailValidated = false;
		}
		if (d("msisdn") != null)
			t.msisdn = ServerState.digits(d("msisdn"));
		if (d("allowPartner") != null)
			t.allowPartner = Boolean.parseBoolean(d("allowPartner"));
		if (d("allowKids") != null)
			t.allowKids = Boolean.parseBoolean(d("allowKids"));
		ok();
	}

	private void msisdnReply() {
		root.setAttribute("response", u.msisdn);
		Member inv = state.invitationFor(u);
		if (inv != null)
			invitationAttrs(inv);
	}

	private void invitationAttrs(Member inv) {
		User by = state.users.get(inv.inviterImei);
		root.setAttribute("referredimei", by.imei);
		root.setAttribute("referredname", by.name);
		root.setAttribute("referredrol", by.rol);
		root.setAttribute("referredPicturePath", by.picturePath);
		root.setAttribute("invitedname", inv.name);
		root.setAttribute("invitedrol", inv.rol);
		root.setAttribute("invitedphonenumber", inv.msisdn);
	}

	private void acceptInvitation() {
		Member found = null;
		User by = state.users.get(d("referredimei", ""));
		if (by != null && by.family != null && by.family != u.family)
			for (Member m : by.family.members)
				if (m.status == 1 && m.user == null && (ServerState.sameNumber(m.msisdn, u.msisdn) || m.msisdn.equals(d("invitedphonenumber"))))
					found = m;
		final Member inv = found != null ? found : state.invitationFor(u);
		if (inv == null) {
			nok();
			return;
		}
		Family f = state.familyOf(inv);
		state.detach(u);
		if (u.msisdn.isEmpty())
			u.msisdn = ServerState.digits(inv.msisdn);
		if (u.name.isEmpty())
			u.name = inv.name;
		u.rol = inv.rol;
		inv.user = u;
		inv.imei = u.imei;
		inv.status = 2;
		u.family = f;
		f.members.removeIf(m -> m != inv && m.user == null && ServerState.sameNumber(m.msisdn, u.msisdn));
		User inviter = state.users.get(inv.inviterImei);
		if (inviter != null)
			state.notify(inviter, 2, "Invitation accepted", u.name + " joined the family", u);
		ok();
	}

	private void refuseInvitation() {
		Member inv = state.invitationFor(u);
		if (inv == null) {
			nok();
			return;
		}
		inv.status = 4;
		User inviter = state.users.get(inv.inviterImei);
		if (inviter != null)
			state.notify(inviter, 3, "Invitation refused", inv.name + " refused the invitation", u);
		ok();
	}

	private void addInvitation(Family f) {
		String rol = d("rol", ""), msisdn = d("msisdn", "");
		if (!Arrays.asList("father", "mother", "son", "daughter").contains(rol) || ServerState.digits(msisdn).isEmpty()) {
			nok();
			return;
		}
		Member m = null;
		for (Member x : f.members)
			if (ServerState.sameNumber(x.user != null ? x.user.msisdn : x.msisdn, msisdn))
				m = x;
		if (m != null && m.user != null) {
			ok(); // already a member
			return;
		}
		if (m == null) {
			m = new Member();
			f.members.add(m);
		}
		m.name = d("name", "");
		m.rol = rol;
		m.msisdn = msisdn;
		m.status = 1;
		m.inviterImei = u.imei;
		m.time = System.currentTimeMillis();
		for (User x : state.users.values())
			if (x != u && ServerState.sameNumber(x.msisdn, msisdn))
				state.notify(x, 1, "Invitation", u.name + " invited you to join the family", u);
		ok();
	}

	private void removeKin(Family f) {
		Member t = null;
		for (Member m : f.members)
			if (d("targetImei", "").isEmpty() ? m.user == null && ServerState.sameNumber(m.msisdn, d("msisdn"))
					: m.imei.equals(d("targetImei")))
				t = m;
		if (t == null || t.user == u) {
			nok();
			return;
		}
		if (t.user != null) {
			// the removed member keeps the account, alone in a family of their own
			state.newFamily(t.user);
			state.notify(t.user, 19, "Family", u.name + " removed you from the family", u);
		} else
			f.members.remove(t);
		ok();
	}

	private void setPremiumInvitation() {
		// "nok" for a number that can't be invited: too short, the caller's own, or already a user's
		String msisdn = d("msisdn", "");
		boolean bad = ServerState.digits(msisdn).length() < 6;
		for (User x : state.users.values())
			bad |= ServerState.sameNumber(x.msisdn, msisdn);
		if (bad)
			nok();
		else
			record(state.premiumInvitations);
	}

	// ---- messages and notifications

	private void setMessage() {
		// KLHELP panic 4, KLOK ok 5, KLPICKMEUP pick me up 6; the client lists no code for a kiss, so a kiss is
		// type 0, a code the client shows as a plain message without an icon or an action.
		String type = d("messageType", ""), to = d("messageTo");
		int code = type.equals("KLHELP") ? 4 : type.equals("KLOK") ? 5 : type.equals("KLPICKMEUP") ? 6 : type.equals("KLKISS") ? 0 : -1;
		if (code < 0 || u.family == null) {
			nok();
			return;
		}
		String title = code == 4 ? "Panic alert" : code == 5 ? "I'm OK" : code == 6 ? "Pick me up" : "A kiss";
		String text = code == 4 ? u.name + " needs help" : code == 5 ? u.name + " is OK" : code == 6 ? u.name + " asks you to pick them up"
				: u.name + " sent you a kiss";
		for (Member m : u.family.members) {
			String r = ServerState.rolOf(m);
			boolean addressee = to == null || (to.equals("0") ? ServerState.isParent(r)
					: to.equals("1") ? r.equals("father") : to.equals("2") ? r.equals("mother") : m.imei.equals(to));
			if (addressee && m.user != u && ServerState.active(m))
				state.notify(m.user, code, title, text, u);
		}
		ok();
	}

	private void notificationsList() {
		ok();
		List<Notification> l = state.notifications.getOrDefault(u.imei, new ArrayList<>());
		for (int i = l.size() - 1; i >= 0; i--) {
			Notification n = l.get(i);
			Element e = add(root, "notification", null);
			add(e, "ticker", n.ticker);
			add(e, "title", n.title);
			add(e, "text", n.text);
			add(e, "analyticAction", n.analyticAction);
			add(e, "analyticLabel", n.analyticLabel);
			add(e, "dateTime", local(n.time));
			add(e, "type", n.type);
			add(e, "urlLink", n.urlLink);
			add(e, "new", n.isNew);
			add(e, "picturePath", n.picturePath);
			n.isNew = false; // listed = read
		}
	}

	// ---- positions, places, statistics

	private void setLocation() {
		Position p = new Position();
		try {
			p.lat = Double.parseDouble(d("lat"));
			p.lon = Double.parseDouble(d("lon"));
			p.accuracy = Float.parseFloat(d("accuracy", "0"));
		} catch (RuntimeException e) {
			nok();
			return;
		}
		p.time = System.currentTimeMillis();
		u.infoBattery = d("infoBattery", u.infoBattery);
		u.infoSignal = d("infoSignal", u.infoSignal);
		u.infoLocation = d("infoLocation", u.infoLocation);
		Position prev = ServerState.newest(u.positions);
		u.positions.add(p);
		ok();
		// place alerts to the parents, for premium families only
		if (u.family == null || !u.family.premium || ServerState.isParent(u.rol))
			return;
		alert(u.home, prev, p, 7, 8, "home");
		alert(u.school, prev, p, 9, 10, "school");
		Calendar c = Calendar.getInstance(new SimpleTimeZone(u.minutesOffset * 60000, "local"));
		c.setTimeInMillis(p.time);
		String day = c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
		Matcher t = Pattern.compile("(\\d+):(\\d+)\\s*([AaPp]?)").matcher(u.home.curfewTime);
		int h = t.find() ? Integer.parseInt(t.group(1)) : 99;
		if (h < 99 && !t.group(3).isEmpty())
			h = h % 12 + (t.group(3).equalsIgnoreCase("p") ? 12 : 0);
		if (u.home.curfewOn && u.home.isSet() && !ServerState.inside(u.home, p) && u.home.curfewDays[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7]
				&& c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) >= h * 60 + (h < 99 ? Integer.parseInt(t.group(2)) : 0)
				&& !u.home.lastAlert.equals(day)) {
			u.home.lastAlert = day;
			toParents(12, "Curfew", u.name + " is not home yet");
		}
		String hour = DAYS[c.get(Calendar.DAY_OF_WEEK) - 1] + c.get(Calendar.HOUR_OF_DAY);
		if (u.school.scheduleOn && u.school.isSet() && !ServerState.inside(u.school, p)
				&& Arrays.asList(u.school.schedule.split(";")).contains(hour) && !u.school.lastAlert.equals(day + hour)) {
			u.school.lastAlert = day + hour;
			toParents(11, "School schedule", u.name + " is not at school");
		}
	}

	private void alert(Place pl, Position prev, Position p, int enter, int leave, String what) {
		boolean was = ServerState.inside(pl, prev), now = ServerState.inside(pl, p);
		if (prev != null && was != now && (now ? pl.enter : pl.leave))
			toParents(now ? enter : leave, now ? "Arrived " + what : "Left " + what, u.name + (now ? " arrived at " : " left ") + what);
	}

	private void toParents(int type, String title, String text) {
		for (Member m : u.family.members)
			if (m.user != u && ServerState.active(m) && ServerState.isParent(m.user.rol))
				state.notify(m.user, type, title, text, u);
	}

	private void setNotifications(User k) {
		k.home.enter = Boolean.parseBoolean(d("he", String.valueOf(k.home.enter)));
		k.home.leave = Boolean.parseBoolean(d("hl", String.valueOf(k.home.leave)));
		k.school.enter = Boolean.parseBoolean(d("se", String.valueOf(k.school.enter)));
		k.school.leave = Boolean.parseBoolean(d("sl", String.valueOf(k.school.leave)));
		for (int i = 0; i < 7; i++)
			k.home.curfewDays[i] = Boolean.parseBoolean(d(CURFEW[i], String.valueOf(k.home.curfewDays[i])));
		k.home.curfewOn = Boolean.parseBoolean(d("curfew_on", String.valueOf(k.home.curfewOn)));
		k.home.curfewTime = d("curfew_time", k.home.curfewTime);
		k.school.schedule = d("schedule", k.school.schedule);
		k.school.scheduleOn = Boolean.parseBoolean(d("schedule_on", String.valueOf(k.school.scheduleOn)));
	}

	private void setPlace(Place p, String name) {
		p.lat = Double.parseDouble(d("lat"));
		p.lon = Double.parseDouble(d("lon"));
		p.radius = Float.parseFloat(d("radius"));
		if (name != null)
			p.name = name;
	}

	/**
	 * time: minutes of the last 24 hours during which the asked member had their location shared: each reported
	 * position counts from its report to the next one (or now), at most 60 minutes; for "kids" the mean over the
	 * active kids. average: the mean of the same figure over every active member of the family. No active member
	 * of the asked kind: "nok".
	 */
	private void timeShared(Family f) {
		String type = d("type", "");
		long sum = 0, all = 0;
		int n = 0, na = 0;
		for (Member m : f.members) {
			if (!ServerState.active(m))
				continue;
			long minutes = sharedMinutes(m.user);
			all += minutes;
			na++;
			String r = m.user.rol;
			if (m.user != u && (type.equals(r) || type.equals("partner") && ServerState.isParent(r)
					|| type.equals("kids") && !ServerState.isParent(r))) {
				sum += minutes;
				n++;
			}
		}
		if (n == 0) {
			nok();
			return;
		}
		ok();
		root.setAttribute("time", String.valueOf(sum / n));
		root.setAttribute("average", String.valueOf(all / na));
		root.setAttribute("ticker", "Today my " + type + " shared " + sum / n + " minutes of location with me");
	}

	private static long sharedMinutes(User x) {
		long now = System.currentTimeMillis(), from = now - 24 * 3600000L, total = 0;
		List<Position> l = x.positions;
		for (int i = 0; i < l.size(); i++) {
			long start = Math.max(l.get(i).time, from), end = i + 1 < l.size() ? l.get(i + 1).time : now;
			if (end > start)
				total += Math.min(end - start, 3600000L);
		}
		return total / 60000;
	}

	// ---- store

	private void deviceTypes() {
		ok();
		for (Map<String, String> t : state.deviceTypes) {
			Element e = add(root, "deviceType", null);
			for (String k : new String[] { "partnerId", "deviceName", "title", "description", "type", "price", "discountPrice",
					"subscriptionPrice", "activationPrice", "shippingPrice", "currency", "shippingCountry", "storeUrl" })
				add(e, k, t.getOrDefault(k, ""));
			// a device not sold in the caller's country (attribute mcc: the served MCCs) shows shippingCountry "empty"
			if (t.containsKey("mcc") && !Arrays.asList(t.get("mcc").split(",")).contains(u.mcc))
				e.getElementsByTagName("shippingCountry").item(0).setTextContent("empty");
			for (Map<String, String> i : state.catalogueImages)
				if (t.get("partnerId").equals(i.get("partnerId"))) {
					Element m = add(e, "image", null);
					for (String k : new String[] { "path", "title", "description" })
						add(m, k, i.getOrDefault(k, ""));
				}
			for (Map<String, String> v : state.catalogueVideos)
				if (t.get("partnerId").equals(v.get("partnerId"))) {
					Element m = add(e, "video", null);
					for (String k : new String[] { "pathImage", "pathVideo", "title", "description" })
						add(m, k, v.getOrDefault(k, ""));
				}
		}
	}

	// ---- dates

	/** Display text in the caller's time zone (sim offset). */
	private String local(long t) {
		SimpleDateFormat f = new SimpleDateFormat("M/d/yyyy h:mm a", Locale.US);
		f.setTimeZone(new SimpleTimeZone(u.minutesOffset * 60000, "local"));
		return f.format(new Date(t));
	}

	/** "M/d/yyyy h:m:s am|pm" in UTC, the form the client parses. */
	static String utc(long t) {
		SimpleDateFormat f = new SimpleDateFormat("M/d/yyyy h:m:s a", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t)).toLowerCase(Locale.US);
	}
}
