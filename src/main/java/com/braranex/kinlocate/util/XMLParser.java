/*
 * Builds outgoing XML requests and reads values out of XML responses for the app's server
 * protocol. buildDocumentRequest creates the shared skeleton: a root <kinlocate> element with
 * protocol, OS, app and time zone attributes, plus <device> and <sim> children. buildRequest and
 * the three location builders then add one <data> element and serialize the root to an indented
 * UTF-8 string that includes an XML declaration. On the reading side, getDomElement parses a
 * response string into a Document, and getValue and getElementValue pull the text of the first
 * matching tag from it. The string constants name request types, response values, status codes and
 * attribute keys.
 */
package com.braranex.kinlocate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.braranex.kinlocate.AppTarget;
import com.braranex.kinlocate.KLPhone;
import com.braranex.kinlocate.common.AppMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
	
	/**
	 * Written as the protocolversion attribute on the root of every request that
	 * buildDocumentRequest builds, so changing it changes what every request declares.
	 */
	public static final String PROTOCOL_VERSION = "6";
	
	//Key Values for Requests
   public static final String
			REQUEST_START 						= "start",
			REQUEST_SET_CAR_PERSONAL_INFO 		= "setCarPersonalInfo",
			REQUEST_SET_CAR_NOTIFICATIONS 		= "setCarNotificationsSettings",
			REQUEST_SET_CAR_RESTRICTED_AREA	 	= "setCarRestrictedArea",
			REQUEST_LEAVEFAMILY 				= "leaveFamily",
			REQUEST_REMOVE_KIN 					= "removeKin",
			
			REQUEST_REFUSEINVITATION 			= "refuseInvitation",
			REQUEST_ACCEPTINVITATION 			= "acceptInvitation",
			REQUEST_ADD_INVITATION 				= "addInvitation",
			REQUEST_SET_PASSWORD 				= "setPassword",
			REQUEST_VALIDATE_EMAIL 				= "validateEmail",
			REQUEST_SET_NAMEEMAIL 				= "setNameEmail",
			
			REQUEST_GET_DEVICE_TYPE_LIST 		= "getDeviceTypeList",
			REQUEST_DEVICE_PURCHASE 			= "devicePurchase",
			
			REQUEST_SET_ROL 					= "setRol",
		    REQUEST_SET_IMAGE 					= "setImage",
			REQUEST_SET_MSISDN 					= "setMSISDN",
			REQUEST_GET_MSISDN 					= "getMSISDN",
			REQUEST_CALL_INVITED 				= "callInvited",
			
			REQUEST_GET_LAST_LOCATION 			= "getLastLocation",
			REQUEST_GET_LAST_LOCATIONS 			= "getLastLocations",	
			REQUEST_GET_LAST_CARS_LOCATIONS 	= "getLastCarLocations",	
			REQUEST_SETPREMIUM 					= "setPremium",
			REQUEST_SETPREMIUM_TYPE 			= "setPremiumType",
			
			REQUEST_SETRECOMMENDPREMIUM 		= "setRecommendPremium", 
			
		    REQUEST_SETCANCELEDPREMIUM 			= "setCanceledPremium", 
			REQUEST_SETLOCATION 				= "setLocation",
			REQUEST_SETHOME 					= "setHome",			
		    REQUEST_SETGARAGE 					= "setGarage",
    		REQUEST_SETSCHOOL 					= "setSchool",
			REQUEST_SETGARAGENOTIFICATIONS 		= "setGarageNotifications",	
			
			REQUEST_GET_TIME_SHARED 			= "getTimeShared", 			
			REQUEST_SET_MESSAGE 				= "setMessage",
			REQUEST_SEND_FEEDBACK 				= "sendFeedback",
			
			REQUEST_GET_NOTIFICATIONS 			= "getNotifications",
			REQUEST_GET_NOTIFICATION_LIST 		= "getNotificationsList",
			REQUEST_SETNOTIFICATIONS 			= "setNotifications",
			
			REQUEST_GET_PLACE_KEYWORDS 			= "getPlaceKeywords",
			REQUEST_SET_CAMPAIGN 				= "setCampaign",
			REQUEST_SET_PREMIUM_INVITATION 		= "setPremiumInvitation",
			REQUEST_SET_ACTION 					= "setAction";
   
    /**
     * MAINELEMENT is the tag buildDocumentRequest gives to the root of every request. The other
     * values are plain strings, so compare them with equals against text read from the XML.
     */
    public static final String
    		RESPONSE_OK 						= "ok",
    		RESPONSE_NOK 						= "nok",
    		RESPONSE_WAITINGMSISDN 				= "waitingMSISDN",
    		MAINELEMENT 						= "kinlocate",
    		REGISTERVIEW 						= "registerview",
    		REGISTERIMEITO 						= "registerimeito",
    		RESPONSE 							= "response", 
    	
    		INVITED_ROL 						= "invitedrol", 
    		INVITED_NAME 						= "invitedname", 
    		INVITED_PHONENUMBER 				= "invitedphonenumber", 
    		REFERRED_NAME 						= "referredname", 
    		REFERRED_ROL 						= "referredrol", 
    		REFERRED_IMEI 						= "referredimei", 
    		REFERRED_PICTURE_PATH 				= "referredPicturePath", 
    		JOINVIEW 							= "joinview", 
    		PARENTVIEW 							= "parentview", 
    		KIDVIEW 							= "kidview", 
    		KEY_PRECENSE 						= "presence", 
    		KEY_ANALYTIC_ACTION 				= "analyticAction", 
    	    KEY_ANALYTIC_LABEL 					= "analyticLabel",
    		LAST_VERSION 						= "lastVersion", 
			LAST_VERSION_ANDROID 				= "lastVersionAndroid",
			LAST_VERSION_IOS					= "lastVersioniOS",						
    		URL_POLICIES 						= "urlPolicies",
    
    // Keys DATA
			KEY_HOME 				= "home",
			KEY_SCHOOL 				= "school",
			KEY_GARAGE 				= "garage",
			KEY_EGO 				= "ego",
			
			KEY_FUEL_LEVEL 			= "fuelLevel",
			KEY_IGNITION_STATUS 	= "ignitionStatus",
			KEY_LOW_BATTERY 		= "lowBattery",
			KEY_TROUBLE_CODE 		= "troubleCode",
			
		KEY_ACCURACY 				= "accuracy",
		KEY_TEXT 					= "text",
		KEY_TITLE 					= "title",
		KEY_TYPE 					= "type",
		KEY_PATH 					= "path",
		KEY_URLLINK 				= "urlLink",
		
		KEY_FREEPREMIUM 			= "freepremium",
		KEY_PREMIUM 				= "premium",
		
		KEY_EMAIL_VALIDATED 		= "emailValidated",
		
		KEY_AVERAGE 				= "average",
		
		KEY_NUMNOTIFICATIONS 		= "numNotifications",
		
		KEY_NOTIFICATION 			= "notification",
		
		KEY_COLOR 					= "color",
		
		KEY_TIME 					= "time",
		
	 KEY_DESCRIPTION 				= "description",
	 
	 	KEY_LOCATION 				= "location",
		KEY_RESTRICTED_AREA 		= "restrictedArea",
		KEY_SPEED_LIMIT 			= "speedLimit",
		KEY_SCHOOL_KEYWORDS 		= "schoolKeywords",

		
	  KEY_ROL 						= "rol",
	    KEY_PATHVIDEO 				= "pathVideo",
	     KEY_PATHIMAGE 				= "pathImage",	    
	     KEY_VIDEO 					= "video",
	     
		KEY_RADIUS 					= "radius",

		KEY_WEARABLE 				= "wearable",
	KEY_IMEI 						= "imei",
		KEY_KINLOCATE 				= "kinlocate",
			KEY_LASTPOSITION 		= "lastposition",
					KEY_NEW 		= "new",
			KEY_LAT 				= "lat",
			KEY_LON 				= "lon",
			KEY_DATETEXT 			= "datetext",
			KEY_INFO_LOCATION 		= "infoLocation",
			KEY_INFO_BATTERY 		= "infoBattery",
			KEY_INFO_SIGNAL 		= "infoSignal",
			KEY_CREATED_DATE_TIME 	= "createdDateTime",
				
		KEY_DEVICE_TYPE 			= "deviceType",	
		KEY_DEVICEOS 				= "deviceos", 
		KEY_APPVERSION 				= "appVersion", 		
		KEY_SHIPPING 				= "shipping", 
	KEY_PRICE 						= "price", 
	KEY_DISCOUNT_PRICE 				= "discountPrice", 
	KEY_ACTIVATION_PRICE 			= "activationPrice", 
	KEY_SHIPPING_PRICE 				= "shippingPrice", 
	KEY_SUBSCRIPTION_PRICE 			= "subscriptionPrice", 
	KEY_CURRENCY 					= "currency", 
	KEY_MANUFACTURER				= "manufacturer",
	KEY_MODEL						= "model",
	KEY_DEVICE_NAME					= "deviceName",
	KEY_IMAGE 						= "image", 
	KEY_PICTUREPATH 				= "picturePath", 
	KEY_SHIPPING_COUNTRY 			= "shippingCountry", 
		KEY_STORE_URL 				= "storeUrl", 

		
					KEY_STATUS 		= "status",
			KEY_NAME 				= "name",
				KEY_PASSWORD 		= "password",
				KEY_MSISDN 			= "msisdn",
				KEY_EMAIL 			= "email",
				KEY_PARTNERID_START = "partnerID", 
				KEY_PARTNERID_ = "partnerId",					
				KEY_DEVICEID_START 	= "deviceID",		
				KEY_KEYWORD 		= "keyword",	
				
		KEY_PREMIUN_ID 				= "premiumID",
		KEY_MOTHER 					= "mother",
		KEY_FATHER 					= "father",
		KEY_SIBLING 				= "sibling",
		KEY_PARTNER 				= "partner",
		KEY_KIN 					= "kin",
		KEY_SCHEDULE_ON 			= "schedule_on", 
		KEY_SCHEDULE 				= "schedule",	
		KEY_CURFEW_FRI 				= "curfew_fri",
		KEY_CURFEW_MON 				= "curfew_mon",
		KEY_CURFEW_SAT 				= "curfew_sat",
		KEY_CURFEW_SUN 				= "curfew_sun",
		KEY_CURFEW_THU 				= "curfew_thu",
		KEY_CURFEW_TIME 			= "curfew_time",
		KEY_CURFEW_TUE 				= "curfew_tue",
		KEY_CURFEW_WED 				= "curfew_wed",
		KEY_CURFEW_ON 				= "curfew_on",				
		KEY_ALLOW_KIDS 				= "allowKids", 
		KEY_ALLOW_PARTNER 			= "allowPartner", 
		
		KEY_GEOFENCING 				= "geofencing",
		KEY_NOTIFICATION_TYPE 		= "notification_type",		
		KEY_NOTIFICATION_TEXT 		= "notification_text",
		KEY_ENTERNOTIFICATION 		= "enternotification",
		KEY_LEAVENOTIFICATION 		= "leavenotification",
		
		
		KEY_NOTIFICATION_TITLE 		= "notification_title",
		KEY_NOTIFICATION_TICKER 	= "notification_ticker",
		KEY_TICKER 					= "ticker",
		
		KEY_DATETIME 				= "datetime",				
			KEY_DATETIME_NOTIFICATION = "dateTime",
		
		APPNOTIFICATION_BROADCAST_LOCATE = "20";

	 
	public static final String			
		KEY_CODE 				= "code",
		KEY_CAR 				= "car";	

	  public static final String	  
	  TYPE_DEVICE_SMARTPHONE 		= "smartphone",
	  TYPE_DEVICE_WEARABLE 			= "wearable";
	    

	    
	  
	  public static final int
	  MESSAGE_TO_PARENTS = 0, // both parents
	  MESSAGE_TO_FATHER = 1,
	  MESSAGE_TO_MOTHER = 2;		

	  /**
	   * Status codes are kept as strings, not ints, so they must be compared as text;
	   * STATUS_NO_FAMILY is the only negative one.
	   */
	  public static final String
	  STATUS_FAMILY_CREATOR = "0", //Family Creator
	  STATUS_INVITATION_PENDING = "1",		   
	  STATUS_INVITATION_ACCEPTED = "2",
	  STATUS_NO_FAMILY = "-1", 
	  STATUS_NOT_COMPATIBLE = "3",
	  STATUS_INVITATION_REFUSED = "4",
	  STATUS_OLD_LOCATION = "5",
	  STATUS_UNSUBSCRIPBED = "6";
	  
	  public static String cc = "sPDEByTRA";

	  

	/**
	 * Parses a complete XML string read through a character stream, so no byte decoding happens
	 * here. A configuration, parse or read error is logged under the kinlocate tag and becomes a
	 * null return, so callers must check for null before using the result.
	 */
	public Document getDomElement(String xml){
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		 
		try {    
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    InputSource is = new InputSource();
		            is.setCharacterStream(new StringReader(xml));
		            doc = db.parse(is); 
		            
		} catch (ParserConfigurationException e) {
			Log.d("kinlocate", "Exception" + e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.d("kinlocate", "Exception" + e.getMessage());
		    return null;
		} catch (IOException e) {
			Log.d("kinlocate", "Exception" + e.getMessage());
		    return null;
		}

		// return DOM
		return doc;
	}

	
	/**
	 * Searches all descendants of item for tag str in document order and reads only the first
	 * match. When there is no match, n.item(0) is null and getElementValue turns that into an
	 * empty string. For example, with <a><name>Ann</name><name>Bo</name></a>, getValue(a, "name")
	 * gives Ann.
	 */
	public String getValue(Element item, String str) {      
         NodeList n = item.getElementsByTagName(str);        
         return this.getElementValue(n.item(0));
	}
	
	/**
	 * Scans the direct children in order and returns the value of the first TEXT_NODE; nested
	 * elements and other node types are passed over. A null node, or one with no text child, gives
	 * an empty string. Text split by a comment returns only the first piece, so <a>x<!--c-->y</a>
	 * yields x.
	 */
	public final String getElementValue( Node elem ) {
    	 Node child;
    	 if( elem != null){
         if (elem.hasChildNodes()){
        	 
            for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
            	
               if( child.getNodeType() == Node.TEXT_NODE  ){
            	  
                    return child.getNodeValue();
               }
            }
         }
    	 }
         return "";
  	}
		

	
	/**
	 * Shorthand for a request that carries no <data> element.
	 */
	public static String buildRequest(Context contextActivity, String requestString)
	{
		return buildRequest(contextActivity, requestString, null);
	}
	/**
	 * Starts from the common skeleton, adds one <data> element holding each pair as an attribute,
	 * then serializes the root to text. A null list adds no <data>, while an empty list adds an
	 * empty <data/>. A repeated name keeps only its last value because setAttribute overwrites:
	 * pairs (lat,1.5) and (lat,2) give <data lat="2"/>.
	 */
	public static String buildRequest(Context contextActivity, String requestString, List<NameValuePair> nameValuePairs)
	{
		String strResult = null;
		
		try
		{	
			Document document = buildDocumentRequest(contextActivity, requestString);
			
			if(nameValuePairs != null){
				Element root = document.getDocumentElement(); 
				
				// append a <data> tag 
				Element data = document.createElement("data");

			    // for each extra we set an attribute
				for ( NameValuePair nvp : nameValuePairs ){
					data.setAttribute( nvp.getName(), nvp.getValue() );
				}
				// append <data> tag to root tag
				root.appendChild(data);
				
				
			}
			
			//  serialize the XML request
			TransformerFactory transfac = TransformerFactory.newInstance();
			// These output settings ask for indented XML 1.0 with a declaration naming UTF-8. The
			// same settings are repeated in all four serializing methods here, so a change to the
			// wire format must be made in each of them.
			Transformer trans = transfac.newTransformer();
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes");
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			props.setProperty(OutputKeys.VERSION, "1.0");
			props.setProperty(OutputKeys.ENCODING, "UTF-8");

			trans.setOutputProperties(props);
			// Passing the root element serializes the whole request tree under <kinlocate>,
			// including the <data> element added above.
			DOMSource dom = new DOMSource(document.getDocumentElement());

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult sr = new StreamResult(os);
			
			trans.transform(dom, sr);

			// The stream holds UTF-8 bytes; toString decodes them with the platform default
			// charset, which is UTF-8 on Android, so the two agree.
			strResult = os.toString(); 

			return strResult;
		} 
		catch (TransformerException e) 
		{
			e.getException().toString();
			e.getException().getMessage();
			
			// A serialization failure gives the caller null instead of a request string.
			return null;
		}
	}


	/**
	 * Creates a fresh Document that every request builder here starts from before appending its
	 * own <data>. The root <kinlocate> carries protocol version, OS, OS version, app version,
	 * request type, release package and time zone offset. A <device> child holds hardware and
	 * memory figures, and a <sim> child holds device id, cell, operator, language and, when
	 * stored, the push token. Returns null only when no DocumentBuilder can be configured.
	 */
	public static Document buildDocumentRequest(Context context, String requestType)
	{
		
		Document document = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		try{
		    DocumentBuilder documentBuilder = documentBuilderFactory .newDocumentBuilder();
		    
		    document = documentBuilder.newDocument();
		    // appVersion stays NA when the package manager cannot find this app's own package.
		    // osVersion is the numeric SDK level as text, and strLanguage is the default locale's
		    // language code, for example en.
		    String  appVersion = "NA",
		    		osVersion = Integer.toString( android.os.Build.VERSION.SDK_INT),
		            strLanguage = Locale.getDefault().getLanguage();

		    // Supplies the device id, cell identifiers and SIM operator that are written into
		    // <sim> below.
		    KLPhone phone = new KLPhone(context);
			  
	        
	        try {
	        	
	        	// Flag 0 asks for the basic package info, which is all that is needed to read
	        	// versionName.
	        	PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        	appVersion = pInfo.versionName;
	            
	        } catch (PackageManager.NameNotFoundException e) {
	        } 
	        
	        Element rootElement = document.createElement(MAINELEMENT );
	        rootElement.setAttribute("protocolversion", PROTOCOL_VERSION);
	        
	        rootElement.setAttribute("os", "Android");
	        rootElement.setAttribute("osVersion", osVersion);
	        rootElement.setAttribute("appversion", appVersion);
	        rootElement.setAttribute("request", requestType );
	        rootElement.setAttribute("releasePackage", AppTarget.RELEASE_PACKAGE);

	        // The zone offset at the current instant, so daylight saving is included. It comes in
	        // milliseconds and is turned into whole minutes by integer division. For example,
	        // UTC+2 gives 7200000 / 1000 = 7200 and 7200 / 60 = 120, and UTC-3:30 gives -12600000
	        // to -12600 to -210.
	        int minutesOffset = (Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis())/1000)/60;
	        rootElement.setAttribute("minutesOffset", String.valueOf(minutesOffset));
	        document.appendChild(rootElement);
	        
	        
	        Element device = document.createElement("device");
	        device.setAttribute("manufacturer", android.os.Build.MANUFACTURER );
	        device.setAttribute("model", android.os.Build.MODEL );
	        
	        // memory and screen info of the device
	        long heapTotalMemory = Runtime.getRuntime().totalMemory();
	  	    // Both heap figures are this process's Java runtime values in bytes, not device RAM.
	  	    // density is the display scale factor, for example 2.0 on a screen with twice the
	  	    // baseline density.
	  	    long heapMaxMemory = Runtime.getRuntime().maxMemory();
	  	    float density = context.getResources().getDisplayMetrics().density;
	  	    
	        device.setAttribute("heapTotalMemory", String.valueOf( heapTotalMemory ) );
	        device.setAttribute("heapMaxMemory", String.valueOf( heapMaxMemory ) );
	        device.setAttribute("screenDensity", String.valueOf( density ) );
	        
	        rootElement.appendChild(device);
	        
			Element sim = document.createElement("sim");

			// The id from the phone wrapper is sent under the attribute name imei, whatever kind
			// of identifier it is.
			String deviceIMEI = phone.getDeviceId();
			sim.setAttribute("imei", deviceIMEI);
			 
			// cells
			sim.setAttribute("mcc", String.valueOf(phone.getMcc()));
			sim.setAttribute("mnc", String.valueOf(phone.getMnc()));
			sim.setAttribute("lac", String.valueOf(phone.getLac()));
			sim.setAttribute("stationId", String.valueOf(phone.getCellId()));
		 sim.setAttribute("simoperator", String.valueOf(phone.getSimoperator()));
		 sim.setAttribute("language", strLanguage);
		 
		 String regid = AppMethods.getRegistrationId(context);
		    	 
		    	 // only send the token when one is stored
		    	 if( ! regid.equals("") )
			    	 sim.setAttribute("deviceToken", regid);
			      
			rootElement.appendChild(sim);
		
		} 
		catch (ParserConfigurationException e) 
		{
		    return null;
		}
		
		return document;
	}
	
   // set place location
   public static String buildRequestSetPlaceLocation(Context contextActivity,String kinIMEI,String lat, String lon, String radius){
	   // Uses request type setHome and writes lat, lon, kinIMEI and radius as attributes of one
	   // <data> element. The caller's strings are passed through unchanged, with no parsing or
	   // range checks. Returns null when serialization fails.
	   String strResult = null;
	  
		
		try
		{
			
			Document document = buildDocumentRequest( contextActivity, XMLParser.REQUEST_SETHOME );
			
	
			Element root = document.getDocumentElement(); 
			
			// append a <data> tag 
			Element data = document.createElement("data");
			data.setAttribute("lat", lat );  
			data.setAttribute("lon", lon ); 
			data.setAttribute("kinIMEI", kinIMEI ); 
			data.setAttribute("radius", radius ); 
			

			// append <data> tag to root tag
			root.appendChild(data);
			

			
			//  serialize the XML request
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes");
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			props.setProperty(OutputKeys.VERSION, "1.0");
			props.setProperty(OutputKeys.ENCODING, "UTF-8");

			trans.setOutputProperties(props);
			DOMSource dom = new DOMSource(document.getDocumentElement());

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult sr = new StreamResult(os);
			trans.transform(dom, sr);

			strResult = os.toString();

			return strResult;
		} 
		catch (TransformerException e) 
		{
		
			
			return strResult;
		}
		
		
   }
   // set garage location

   public static String buildRequestSetGarageLocation(Context contextActivity,String partnerId,String deviceId, String lat, String lon, String radius){
	   // Same shape as the place builder, but with request type setGarage. The target is
	   // identified by the partnerID and deviceID attributes instead of kinIMEI, and a failed
	   // serialization returns null.
	   String strResult = null;
	  
		
		try
		{
			
			Document document = buildDocumentRequest( contextActivity, XMLParser.REQUEST_SETGARAGE );
			
	
			Element root = document.getDocumentElement(); 
			
			// append a <data> tag 
			Element data = document.createElement("data");
			data.setAttribute("lat", lat );  
			data.setAttribute("lon", lon ); 
			data.setAttribute("partnerID", partnerId ); 
			data.setAttribute("deviceID", deviceId ); 
			data.setAttribute("radius", radius ); 
			

			// append <data> tag to root tag
			root.appendChild(data);
			

			
			//  serialize the XML request
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes");
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			props.setProperty(OutputKeys.VERSION, "1.0");
			props.setProperty(OutputKeys.ENCODING, "UTF-8");

			trans.setOutputProperties(props);
			DOMSource dom = new DOMSource(document.getDocumentElement());

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult sr = new StreamResult(os);
			trans.transform(dom, sr);

			strResult = os.toString();

			return strResult;
		} 
		catch (TransformerException e) 
		{
		
			
			return strResult;
		}
		

		
   }
   
   // set car restricted area location

   public static String buildRequestSetRestrictedAreaLocation(Context contextActivity,String partnerId,String deviceId, String lat, String lon, String radius){
	   // Matches the garage builder in every attribute, with request type setCarRestrictedArea
	   // instead. The request attribute on the root is therefore the only thing that tells the two
	   // apart.
	   String strResult = null;
	  
		
		try
		{	
			
			Document document = buildDocumentRequest( contextActivity, XMLParser.REQUEST_SET_CAR_RESTRICTED_AREA  );
			
	
			Element root = document.getDocumentElement(); 
			
			// append a <data> tag 
			Element data = document.createElement("data");
			data.setAttribute("lat", lat );  
			data.setAttribute("lon", lon ); 
			data.setAttribute("partnerID", partnerId ); 
			data.setAttribute("deviceID", deviceId ); 
			data.setAttribute("radius", radius ); 
			

			// append <data> tag to root tag
			root.appendChild(data);
			

			
			//  serialize the XML request
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes");
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			props.setProperty(OutputKeys.VERSION, "1.0");
			props.setProperty(OutputKeys.ENCODING, "UTF-8");

			trans.setOutputProperties(props);
			DOMSource dom = new DOMSource(document.getDocumentElement());

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult sr = new StreamResult(os);
			trans.transform(dom, sr);

			strResult = os.toString();

			return strResult;
		} 
		catch (TransformerException e) 
		{
			
			return strResult;
		}
		

		
   }
	
	
	
}
