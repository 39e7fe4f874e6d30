/*
 * Holds the parsed state of one server reply: the root element's attributes, the ego user, partner
 * and parents, and lists of kins, siblings and cars. setValuesFromXML walks a DOM built by
 * XMLParser and creates a fresh User, Car, Position, Home, School, Garage or CarRestrictedArea for
 * each element it reads, then assigns them to the public fields. setValuesFromStartData instead
 * copies another instance's field references wholesale. Neither method depends on the other being
 * called first, and callers read the public fields directly afterwards.
 */
package com.braranex.kinlocate.objects;

import com.braranex.kinlocate.util.XMLParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Default Java serialization of an instance also serializes every object these fields reference,
 * so those types must be Serializable too.
 */
public class StartData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This string and the six below come from attributes of the root "kinlocate" element; by the
	 * DOM standard an absent attribute reads as an empty string, not null.
	 */
	public String response;
	public String protocolVersion;
	public String registerImeito;
	public String lastVersion;
	public String lastVersionAndroid;
	public String lastVersionIOS;
	public String urlPolicies;

	/**
	 * Replaced by a new User on every parse that finds the root, even when the "ego" element is
	 * missing; in that case its fields are Java defaults and home, school and lastPosition are
	 * null.
	 */
	public User ego;
	/**
	 * Partner, father and mother are filled by one shared loop that reads the same tags for all
	 * three; they never get a password or the premium and allow flags.
	 */
	public User partner;
	public User father;
	public User mother;
	/**
	 * Kins and siblings keep the document order of their "kin" and "sibling" elements; an element
	 * whose parse throws outside the field-level tries is left out of the list.
	 */
	public ArrayList<User> kins;
	public ArrayList<User> siblings;
	/**
	 * Each Car gets a non-null troubles list and non-null lastPosition, garage and restrictedArea
	 * objects.
	 */
	public ArrayList<Car> cars;
	

	
	/**
	 * Fills this object from the XML string without clearing it first, so without a "kinlocate"
	 * element every field keeps its earlier value. With one, ego, kins, siblings and cars are
	 * replaced and are never null afterwards. Partner, father and mother are null when their
	 * element is absent. Every parse failure is swallowed, so a half-read sub-object keeps
	 * Java defaults (0, false, null) from the failing field on.
	 */
	public void setValuesFromXML(String xmlData) {
		
		// Kins and siblings are gathered in these local lists and assigned to the fields only
		// after their section finishes, so each field switches to the new list in one step.
		ArrayList<User> aux 	= new ArrayList<User>();
		ArrayList<User> kis		= new ArrayList<User>();
		ArrayList<Car> carsList = new ArrayList<Car>();
		
		XMLParser xmlParser	= new XMLParser();
		Document doc		= xmlParser.getDomElement(xmlData);
		// getElementsByTagName searches all descendants, so the first "kinlocate" element anywhere
		// in the document is used, and any later ones are ignored.
		NodeList nodes		= doc.getElementsByTagName("kinlocate");
		
		if (nodes != null && nodes.getLength() > 0) {
			Element node = (Element) nodes.item(0);

			response 			= node.getAttribute("response");
			protocolVersion		= node.getAttribute("protocolVersion");
			// Attribute names must match exactly, letter case included; "registerimeito" and
			// "lastVersioniOS" are spelled differently from their fields, and a spelling that
			// matched the field would not be found.
			registerImeito		= node.getAttribute("registerimeito");
			lastVersion			= node.getAttribute("lastVersion");
			lastVersionAndroid	= node.getAttribute("lastVersionAndroid");
			lastVersionIOS		= node.getAttribute("lastVersioniOS"); 
			urlPolicies			= node.getAttribute("urlPolicies"); 
			
			// Ego set values
			User ego = new User();
			// The same nodes variable is reused for each lookup; the search runs under the root,
			// so an "ego" nested deeper still matches, and only the first one is read.
			nodes = node.getElementsByTagName("ego");
			if (nodes != null && nodes.getLength() > 0) {
				Element egoNode = (Element) nodes.item(0);
				
				ego.rol					= xmlParser.getValue(egoNode, "rol");
				ego.name				= xmlParser.getValue(egoNode, "name");
				ego.email				= xmlParser.getValue(egoNode, "email");
				// Only the ego reads password and the premium and allow flags; relatives, kins and
				// siblings leave them unset.
				ego.password			= xmlParser.getValue(egoNode, "password");
				ego.deviceos			= xmlParser.getValue(egoNode, "deviceos");
				ego.manufacturer		= xmlParser.getValue(egoNode, "manufacturer");
				ego.model				= xmlParser.getValue(egoNode, "model");
				ego.appversion			= xmlParser.getValue(egoNode, "appVersion");
				ego.msisdn				= xmlParser.getValue(egoNode, "msisdn");
				ego.status				= xmlParser.getValue(egoNode, "status");
				ego.imei				= xmlParser.getValue(egoNode, "imei");
				ego.picturePath			= xmlParser.getValue(egoNode, "picturePath");
				ego.numNotifications	= xmlParser.getValue(egoNode, "numNotifications");
				ego.premiumID			= xmlParser.getValue(egoNode, "premiumID");
				// Boolean.parseBoolean yields true only for "true" in any letter case; a missing
				// value, "1" or "yes" all give false.
				ego.premium				= Boolean.parseBoolean(xmlParser.getValue(egoNode, "premium"));
				ego.allowPartner		= Boolean.parseBoolean(xmlParser.getValue(egoNode, "allowPartner"));
				ego.allowKids			= Boolean.parseBoolean(xmlParser.getValue(egoNode, "allowKids"));
				ego.emailValidated		= Boolean.parseBoolean(xmlParser.getValue(egoNode, "emailValidated"));
				
				Position lastPosition = new Position();
				
				// The try wraps the whole block, so order matters: with lat "41.3" and an
				// unparsable lon, latitude is 41.3 while longitude, datetime and accuracy stay 0,
				// null and 0.
				try {
					// Descendant search: a "lastposition" inside "home" or "school" would also be
					// found if it comes first in document order.
					nodes = egoNode.getElementsByTagName("lastposition");
					if (nodes != null && nodes.getLength() > 0) {
						Element childNode = (Element) nodes.item(0);
						
						lastPosition.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
						lastPosition.longitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
						lastPosition.datetime	 = xmlParser.getValue(childNode, "datetime");
						lastPosition.accuracy	 = Float.parseFloat(xmlParser.getValue(childNode, "accuracy"));
					}
				} catch (Exception e) {
					
				}
				// Assigned even when no "lastposition" element exists, so the ego's lastPosition
				// is then a zeroed Position rather than null.
				ego.lastPosition = lastPosition;
				
				// The ego's Home reads only location, radius and presence; the notification and
				// curfew fields are filled for kins alone.
				Home home = new Home();
				
				try {
					nodes = egoNode.getElementsByTagName("home");
					if (nodes != null && nodes.getLength() > 0) {
						Element childNode = (Element) nodes.item(0);
						
						home.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
						home.longitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
						home.radius		 = Float.parseFloat(xmlParser.getValue(childNode, "radius"));
						home.presence	 = Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));
					}
				} catch (Exception e) {
					
				}
				
				ego.home = home;
				
				School school = new School();
				
				try {
					nodes = egoNode.getElementsByTagName("school");
					if (nodes != null && nodes.getLength() > 0) {
						Element childNode = (Element) nodes.item(0);
						
						school.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
						school.longitude = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
						school.radius	 = Float.parseFloat(xmlParser.getValue(childNode, "radius"));
						school.presence	 = Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));
						// getValue is called up to three times; a missing name or the marker "-"
						// becomes the empty string, and any other value is kept as is.
						school.name		 = (xmlParser.getValue(childNode, "name") == null || xmlParser.getValue(childNode, "name").equals("-") ? "" : xmlParser.getValue(childNode, "name"));
					}
				} catch (Exception e) {
					
				}
				
				ego.school = school;
			}
			
			this.ego = ego;
			
			// Relatives set values. 
			String[] tag = {"partner","father","mother"};
						
			for(int i = 0; i < 3; i++) {
				nodes = node.getElementsByTagName(tag[i]);
				
				// Each relative is rebuilt from scratch or set to null, so a relative kept from an
				// earlier parse is dropped when its element is gone.
				if(nodes != null && nodes.getLength() != 0) {
					Element relativeNode = (Element) nodes.item(0);
					
					User relative = new User();
					
					relative.rol			= xmlParser.getValue(relativeNode, "rol");
					relative.name			= xmlParser.getValue(relativeNode, "name");
					relative.email			= xmlParser.getValue(relativeNode, "email");
					relative.deviceos		= xmlParser.getValue(relativeNode, "deviceos");
					relative.manufacturer	= xmlParser.getValue(relativeNode, "manufacturer");
					relative.model			= xmlParser.getValue(relativeNode, "model");
					relative.appversion		= xmlParser.getValue(relativeNode, "appVersion");
					relative.msisdn			= xmlParser.getValue(relativeNode, "msisdn");
					relative.status			= xmlParser.getValue(relativeNode, "status");
					relative.imei			= xmlParser.getValue(relativeNode, "imei");
					relative.picturePath	= xmlParser.getValue(relativeNode, "picturePath");
					relative.deviceType		= xmlParser.getValue(relativeNode, "deviceType");
					
					try {
						// Radix 10 parse: "85" gives 85, while "85%" or a missing value throws and
						// leaves infoBattery at 0.
						relative.infoBattery	= Integer.parseInt(xmlParser.getValue(relativeNode, "infoBattery"), 10);		
					} catch (Exception e) {
						
					}
					
					try {
						relative.infoSignal	= Integer.parseInt(xmlParser.getValue(relativeNode, "infoSignal"), 10);
					} catch (Exception e) {
						
					}
					
					try {
						// infoLocation is tri-state: 0 when missing or empty, 1 for "true" in any
						// case, 2 for any other text such as "false" or "off".
						if (xmlParser.getValue(relativeNode, "infoLocation") == null || xmlParser.getValue(relativeNode, "infoLocation").length() == 0) {
							relative.infoLocation = 0;
						} else {
							relative.infoLocation = xmlParser.getValue(relativeNode, "infoLocation").equalsIgnoreCase("true") ? 1 : 2;
						}
					} catch (Exception e) {
					
					}
					
					// Relatives get a lastPosition but never a home or school, so those stay null
					// on partner, father and mother.
					Position lastPosition = new Position();
					
					try {
						NodeList childNodes = relativeNode.getElementsByTagName("lastposition");
						if (childNodes != null && childNodes.getLength() > 0) {
							Element childNode = (Element) childNodes.item(0);
							
							lastPosition.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
							lastPosition.longitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
							lastPosition.datetime	 = xmlParser.getValue(childNode, "datetime");
							lastPosition.accuracy	 = Float.parseFloat(xmlParser.getValue(childNode, "accuracy"));
						}
					} catch (Exception e) {
						
					}
					
					relative.lastPosition = lastPosition;
					
					// Maps index i back to its field, following the order of tag.
					if(i == 0) {
						partner = relative;
					} else if(i == 1) {
						father = relative;
					} else {
						mother = relative;
					}
				} else {
					if(i == 0) {
						partner = null;
					} else if(i == 1) {
						father = null;
					} else {
						mother = null;
					}
				}
			}
			
			
			// Kins set values
			nodes = node.getElementsByTagName("kin");
			if (nodes != null && nodes.getLength() > 0) {
								
				// Each kin has its own outer try; an exception the field-level tries do not catch
				// skips that kin, is printed, and the loop goes on with the next one.
				for(int i = 0; i < nodes.getLength(); i++) {
					try {
						Element kinNode = (Element) nodes.item(i);
						
						// Kins read deviceType and the info fields, but like relatives they get no
						// password and no premium or allow flags.
						User kin = new User();
						
						kin.rol				= xmlParser.getValue(kinNode, "rol");
						kin.name			= xmlParser.getValue(kinNode, "name");
						kin.email			= xmlParser.getValue(kinNode, "email");
						kin.deviceos		= xmlParser.getValue(kinNode, "deviceos");
						kin.manufacturer	= xmlParser.getValue(kinNode, "manufacturer");
						kin.model			= xmlParser.getValue(kinNode, "model");
						kin.appversion		= xmlParser.getValue(kinNode, "appVersion");
						kin.msisdn			= xmlParser.getValue(kinNode, "msisdn");
						kin.status			= xmlParser.getValue(kinNode, "status");
						kin.imei			= xmlParser.getValue(kinNode, "imei");
						kin.picturePath		= xmlParser.getValue(kinNode, "picturePath");
						kin.deviceType		= xmlParser.getValue(kinNode, "deviceType");
						
						try {
							kin.infoBattery	= Integer.parseInt(xmlParser.getValue(kinNode, "infoBattery"), 10);
						} catch (Exception e) {
							
						}
						
						try {
							kin.infoSignal	= Integer.parseInt(xmlParser.getValue(kinNode, "infoSignal"), 10);
						} catch (Exception e) {
							
						}
						
						try {
							// Same tri-state mapping as for relatives: 0 when absent or empty, 1
							// for "true", 2 for anything else.
							if (xmlParser.getValue(kinNode, "infoLocation") == null || xmlParser.getValue(kinNode, "infoLocation").length() == 0) {
								kin.infoLocation = 0;
							} else {
								kin.infoLocation = xmlParser.getValue(kinNode, "infoLocation").equalsIgnoreCase("true") ? 1 : 2;
							}
						} catch (Exception e) {
								
						}
						
						Position lastPosition = new Position();
						
						try {
							// Lookups use childNodes, not nodes, because nodes is the list the
							// outer loop iterates; reassigning it would change nodes.getLength()
							// and nodes.item(i) mid-loop.
							NodeList childNodes = kinNode.getElementsByTagName("lastposition");
							if (childNodes != null && childNodes.getLength() > 0) {
								Element childNode = (Element) childNodes.item(0);
								
								lastPosition.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
								lastPosition.longitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
								lastPosition.datetime	 = xmlParser.getValue(childNode, "datetime");
								lastPosition.accuracy	 = Float.parseFloat(xmlParser.getValue(childNode, "accuracy"));
							}
						} catch (Exception e) {
							
						}
						
						kin.lastPosition = lastPosition;
						
						Home home = new Home();
						
						try {
							NodeList childNodes = kinNode.getElementsByTagName("home");
							if (childNodes != null && childNodes.getLength() > 0) {
								Element childNode = (Element) childNodes.item(0);
								
								home.latitude	 	= Double.parseDouble(xmlParser.getValue(childNode, "lat"));
								home.longitude	 	= Double.parseDouble(xmlParser.getValue(childNode, "lon"));
								home.radius		 	= Float.parseFloat(xmlParser.getValue(childNode, "radius"));
								home.presence	 	= Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));

								// Kin homes also carry enter and leave notification flags and the
								// curfew settings, which ego and sibling homes do not read.
								home.enterNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "enternotification"));
								home.leaveNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "leavenotification"));

								// Each weekday flag becomes "1" when its element parses as true,
								// otherwise "0".
								String curfewMonOn = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_mon")) ? "1" : "0";
								String curfewTueOn = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_tue")) ? "1" : "0";
								String curfewWedOn = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_wed")) ? "1" : "0";
								String curfewThuOn = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_thu")) ? "1" : "0";
								String curfewFriOn = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_fri")) ? "1" : "0";
								String curfewSatOn = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_sat")) ? "1" : "0";
								String curfewSunOn = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_sun")) ? "1" : "0";

								// Builds a seven-character mask starting on Monday; with only
								// curfew_mon and curfew_sat true the result is "1000010". The
								// empty strings add nothing.
								home.curfewWeekDays = curfewMonOn + "" + curfewTueOn + "" + curfewWedOn + "" + curfewThuOn + "" + curfewFriOn + "" + curfewSatOn + "" + curfewSunOn;

								// curfewTime is stored as raw text, unparsed.
								home.curfewTime = xmlParser.getValue(childNode, "curfew_time");
								// The "curfew_on" element sets curfewNotification, separately from
								// the per-day mask.
								home.curfewNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "curfew_on"));
							}
						} catch (Exception e) {
							
						}
						
						kin.home = home;
						
						School school = new School();
						
						try {
							NodeList childNodes = kinNode.getElementsByTagName("school");
							if (childNodes != null && childNodes.getLength() > 0) {
								Element childNode = (Element) childNodes.item(0);
								
								school.latitude	 		= Double.parseDouble(xmlParser.getValue(childNode, "lat"));
								school.longitude	 	= Double.parseDouble(xmlParser.getValue(childNode, "lon"));
								school.radius		 	= Float.parseFloat(xmlParser.getValue(childNode, "radius"));
								school.presence	 		= Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));
								
								school.enterNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "enternotification"));
								school.leaveNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "leavenotification"));
								// schedule_on sets only the flag; the schedule text below is kept
								// unparsed.
								school.scheduleNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "schedule_on"));

								school.schedule = xmlParser.getValue(childNode, "schedule");

								school.name		 		= (xmlParser.getValue(childNode, "name") == null || xmlParser.getValue(childNode, "name").equals("-") ? "" : xmlParser.getValue(childNode, "name"));
							}
						} catch (Exception e) {
							
						}
						
						kin.school = school;
						
						// Reached even when inner tries swallowed failures, so a kin with bad
						// fields is still added with defaults.
						kis.add(kin);
					} catch (Exception e) {
						System.out.println("exception: " + e);
					}
				}
			}
			
			// Assigned even when no kin element exists, which leaves an empty list rather than the
			// previous one.
			this.kins = kis;
			
			// Siblings set values
			nodes = node.getElementsByTagName("sibling");
			if (nodes != null && nodes.getLength() > 0) {
								
				// Unlike with kins, a sibling whose parse fails outside the inner tries is dropped
				// without any output.
				for(int i = 0; i < nodes.getLength(); i++) {
					try {
						Element siblingNode = (Element) nodes.item(i);
						
						User sibling = new User();
						
						sibling.rol			= xmlParser.getValue(siblingNode, "rol");
						sibling.name		= xmlParser.getValue(siblingNode, "name");
						sibling.email		= xmlParser.getValue(siblingNode, "email");
						sibling.deviceos	= xmlParser.getValue(siblingNode, "deviceos");
						sibling.manufacturer= xmlParser.getValue(siblingNode, "manufacturer");
						sibling.model		= xmlParser.getValue(siblingNode, "model");
						sibling.appversion	= xmlParser.getValue(siblingNode, "appVersion");
						sibling.msisdn		= xmlParser.getValue(siblingNode, "msisdn");
						sibling.status		= xmlParser.getValue(siblingNode, "status");
						sibling.imei		= xmlParser.getValue(siblingNode, "imei");
						sibling.picturePath	= xmlParser.getValue(siblingNode, "picturePath");
						sibling.deviceType	= xmlParser.getValue(siblingNode, "deviceType");
						
						try {
							sibling.infoBattery	= Integer.parseInt(xmlParser.getValue(siblingNode, "infoBattery"), 10);
						} catch (Exception e) {
							
						}
						
						try {
							sibling.infoSignal	= Integer.parseInt(xmlParser.getValue(siblingNode, "infoSignal"), 10);
						} catch (Exception e) {
							
						}
						
						try {
							if (xmlParser.getValue(siblingNode, "infoLocation") == null || xmlParser.getValue(siblingNode, "infoLocation").length() == 0) {
								sibling.infoLocation = 0;
							} else {
								sibling.infoLocation = xmlParser.getValue(siblingNode, "infoLocation").equalsIgnoreCase("true") ? 1 : 2;
							}
						} catch (Exception e) {
								
						}
						
						Position lastPosition = new Position();
						
						try {
							NodeList childNodes = siblingNode.getElementsByTagName("lastposition");
							if (childNodes != null && childNodes.getLength() > 0) {
								Element childNode = (Element) childNodes.item(0);
								
								lastPosition.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
								lastPosition.longitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
								lastPosition.datetime	 = xmlParser.getValue(childNode, "datetime");
								lastPosition.accuracy	 = Float.parseFloat(xmlParser.getValue(childNode, "accuracy"));
							}
						} catch (Exception e) {
							
						}
						
						sibling.lastPosition = lastPosition;
						
						// Sibling homes read only location, radius and presence, like the ego's,
						// and sibling schools read no notification or schedule fields.
						Home home = new Home();
						
						try {
							NodeList childNodes = siblingNode.getElementsByTagName("home");
							if (childNodes != null && childNodes.getLength() > 0) {
								Element childNode = (Element) childNodes.item(0);
								
								home.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
								home.longitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
								home.radius		 = Float.parseFloat(xmlParser.getValue(childNode, "radius"));
								home.presence	 = Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));
							}
						} catch (Exception e) {
							
						}
						
						sibling.home = home;
						
						School school = new School();
						
						try {
							NodeList childNodes = siblingNode.getElementsByTagName("school");
							if (childNodes != null && childNodes.getLength() > 0) {
								Element childNode = (Element) childNodes.item(0);
								
								school.latitude	 		= Double.parseDouble(xmlParser.getValue(childNode, "lat"));
								school.longitude	 	= Double.parseDouble(xmlParser.getValue(childNode, "lon"));
								school.radius		 	= Float.parseFloat(xmlParser.getValue(childNode, "radius"));
								school.presence	 		= Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));
								school.name		 		= (xmlParser.getValue(childNode, "name") == null || xmlParser.getValue(childNode, "name").equals("-") ? "" : xmlParser.getValue(childNode, "name"));
							}
						} catch (Exception e) {
							
						}
						
						sibling.school = school;
						
						aux.add(sibling);
					} catch (Exception e) {
						
					}
				}
			}
			
			// As with kins, this is an empty list when no sibling element exists.
			this.siblings = aux;
				
			nodes = node.getElementsByTagName("car");
			
			// cars points at carsList before the loop runs, so the field holds the same list the
			// loop fills one car at a time.
			this.cars = carsList;
			
			// Only a null check is made; a zero-length list skips the loop and leaves cars empty.
			if(nodes != null) {
				for (int i = 0; i < nodes.getLength(); i++) {
					Element carNode = (Element) nodes.item(i);
						
					Car car = new Car();
					
					car.partnerId			= xmlParser.getValue(carNode, "partnerID");
					car.deviceId			= xmlParser.getValue(carNode, "deviceID");
					car.lowBattery			= Boolean.parseBoolean(xmlParser.getValue(carNode, "lowBattery"));
					car.ignitionStatus		= Boolean.parseBoolean(xmlParser.getValue(carNode, "ignitionStatus"));
					car.fuelLevel			= Boolean.parseBoolean(xmlParser.getValue(carNode, "fuelLevel"));
					
					// Each car gets a fresh list, so troubles is empty, not null, when no
					// "troubleCode" element exists.
					car.troubles			= new ArrayList<Trouble>();
					
					try {
						// One try wraps the whole loop: if one trouble throws, the ones before it
						// stay in the list and the rest are not read.
						NodeList troublesNodes = carNode.getElementsByTagName("troubleCode");
						
						if(troublesNodes != null) {
							for(int j = 0; j < troublesNodes.getLength(); j++) {
								Trouble trouble = new Trouble();
								
								Element troubleNode = (Element) troublesNodes.item(j);
								
								trouble.code		= xmlParser.getValue(troubleNode, "code");
								trouble.desc		= xmlParser.getValue(troubleNode, "description");
								// The "description" element fills desc and "createdDateTime" fills
								// datetime, both kept as raw strings.
								trouble.datetime 		= xmlParser.getValue(troubleNode, "createdDateTime");
								
								car.troubles.add(trouble);
							}
						}
					} catch (Exception e) {
						
					}

					// As for people, lastPosition is always set, and it stays zeroed when the
					// element is absent.
					Position lastPosition = new Position();
					
					try {
						NodeList childNodes = carNode.getElementsByTagName("lastposition");
						if (childNodes != null && childNodes.getLength() > 0) {
							Element childNode = (Element) childNodes.item(0);
							
							lastPosition.latitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lat"));
							lastPosition.longitude	 = Double.parseDouble(xmlParser.getValue(childNode, "lon"));
							lastPosition.datetime	 = xmlParser.getValue(childNode, "datetime");
							lastPosition.accuracy	 = Float.parseFloat(xmlParser.getValue(childNode, "accuracy"));
						}
					} catch (Exception e) {
						
					}
					
					car.lastPosition = lastPosition;

					// Prints each car's latitude to standard output; it shows 0.0 when no
					// lastposition was read.
					System.out.println("position.latitude: " + car.lastPosition.latitude);

					// The garage reads the location fields plus the enter and leave notification
					// flags.
					Garage garage = new Garage();
					
					try {
						NodeList childNodes = carNode.getElementsByTagName("garage");
						if (childNodes != null && childNodes.getLength() > 0) {
							Element childNode = (Element) childNodes.item(0);
							
							garage.latitude	 		= Double.parseDouble(xmlParser.getValue(childNode, "lat"));
							garage.longitude	 	= Double.parseDouble(xmlParser.getValue(childNode, "lon"));
							garage.radius		 	= Float.parseFloat(xmlParser.getValue(childNode, "radius"));
							garage.presence	 		= Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));
							
							garage.enterNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "enternotification"));
							garage.leaveNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "leavenotification"));

						}
					} catch (Exception e) {
						
					}
					
					car.garage = garage;

					// The restricted area is parsed the same way as the garage, from a
					// "restrictedArea" element.
					CarRestrictedArea restrictedArea = new CarRestrictedArea();
					
					try {
						NodeList childNodes = carNode.getElementsByTagName("restrictedArea");
						if (childNodes != null && childNodes.getLength() > 0) {
							Element childNode = (Element) childNodes.item(0);
							
							restrictedArea.latitude	 		= Double.parseDouble(xmlParser.getValue(childNode, "lat"));
							restrictedArea.longitude	 		= Double.parseDouble(xmlParser.getValue(childNode, "lon"));
							restrictedArea.radius		 	= Float.parseFloat(xmlParser.getValue(childNode, "radius"));
							restrictedArea.presence	 		= Boolean.parseBoolean(xmlParser.getValue(childNode, "presence"));
							
							restrictedArea.enterNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "enternotification"));
							restrictedArea.leaveNotification = Boolean.parseBoolean(xmlParser.getValue(childNode, "leavenotification"));

						}
					} catch (Exception e) {

					}
					
					car.restrictedArea = restrictedArea;

					// A speedLimit that is not a decimal integer leaves the limit at 0.
					try {
						// A missing speedLimit is set to 0 explicitly; getValue is called twice.
						car.speedLimit = xmlParser.getValue(carNode, "speedLimit") != null ? Integer.parseInt(xmlParser.getValue(carNode, "speedLimit")) : 0;
					} catch (Exception e) {
						
					}

					// Every car that reaches this point is added, whatever its sub-parses did.
					carsList.add(car);
				}	
			}
		} 
				
	}
	
	/**
	 * Shallow copy: every field, null or not, is overwritten with startData's reference, so both
	 * objects then share the same User, Car and list instances, and a change made through one
	 * shows in the other. A null argument throws NullPointerException on the first read.
	 */
	public void setValuesFromStartData(StartData startData) {
	
		this.response				= startData.response;
		this.protocolVersion		= startData.protocolVersion;
		this.registerImeito			= startData.registerImeito;
		this.lastVersion			= startData.lastVersion;
		this.lastVersionAndroid		= startData.lastVersionAndroid;
		this.lastVersionIOS			= startData.lastVersionIOS;
		this.urlPolicies			= startData.urlPolicies;
		this.ego					= startData.ego;
		this.partner				= startData.partner;
		this.father					= startData.father;
		this.mother					= startData.mother;
		this.kins					= startData.kins;
		this.siblings				= startData.siblings;
		this.cars					= startData.cars;
	}
}
