/*
 * Gathers the app's shared constants in one class: analytics screen, category, action and label
 * strings; intent-extra and preference keys; notification type codes; activity request and result
 * codes; device store keys; and the keys and actions of the Market in-app billing service. Code
 * only runs in the two billing enums, whose valueOf(int) overloads map an integer code from a
 * billing response to an enum constant by ordinal and return a fixed default when the code is out
 * of range. The nested classes only group names and are read statically. Two constants in
 * different groups may hold the same value, such as AppView.PARENT_VIEW and AppKinState.NOT_KIN,
 * which are both 0.
 */
package com.braranex.kinlocate.common;

/**
 * Acts only as a namespace for static members and keeps no instance state, so nothing needs to
 * construct it.
 */
public class AppConstants {
	
	/**
	 * Because this is static final and initialised with a literal, it is a compile-time constant,
	 * so blocks guarded by if (DEBUG) are compiled in while it is true, and the compiler may drop
	 * them when it is false.
	 */
	public static final boolean DEBUG = true;
	
	/** -----------------------------------------------
	 * 
	 * Tutorial, install, upgrade and invite constants
	 * ----------------------------------------------
	 */
	
	
	public static final int MINIMUN_PHONE_NUBER_SIZE = 4;
	
	

	/** -----------------------------------------------
	 * 
	 * Analytics constants
	 * ----------------------------------------------
	 */
	
public static class Analytics {
		
	/**
	 * Screen names as plain strings. Callers get the string value, not the field name, so editing
	 * a value changes what gets reported without breaking compilation.
	 */
	public static class Screen {
		public static final String STORE = "Store";
		
		public static final String DEVICE_DETAIL_VIEW = "DeviceDetailView";
		
		public static final String PAYMENT_VIEW = "PaymentView";
		
		public static final String END_OF_PURCHASE_VIEW = "EndOfPurchaseView";
		
		public static final String SHIPPING_DATA_VIEW = "ShippingDataView";
		
		public static final String PURCHASE_SUMMARY_VIEW = "PurchaseSummaryView";
		
		/**
		 * The field is singular but its value is the plural "ParentsView"; use the value as
		 * written.
		 */
		public static final String PARENT_VIEW = "ParentsView";
		
		public static final String KIDS_VIEW = "KidsView";
		
		public static final String MAP_VIEW = "MapView";
		
		public static final String SETTINGS_VIEW = "SettingsView";
		
		public static final String NOTIFICATIONS = "Notifications";
		
		public static final String FAMILY_STATS = "FamilyStatistics";
		
		public static final String PREMIUM_PAGE = "PremiumPage";
	}
	
	/**
	 * Event strings are split into three nested groups, Category, Action and Label, so one tracked
	 * event can be described by one entry from each group, for example Category.MAP_VIEW,
	 * Action.SEND_KISS and Label.KISS.
	 */
	public static class Event {
			
		public static class Category {
			public static final String OTHER_BUTTONS = "OtherButtons";
			
			public static final String SOCIAL = "Social";
			
			public static final String RESGITER = "Register";
			
			/**
			 * Holds the same text as Screen.MAP_VIEW. Since the two live in different nested
			 * classes, the qualifier decides which role the string plays.
			 */
			public static final String MAP_VIEW = "MapView";
			
			public static final String KID_FEATURES = "KidsFeatures";
			
			public static final String FAMILY_PREMIUM = "FamilyPremium";
			
			public static final String FAMILY_LOVE = "FamilyLove";
			
			public static final String FAMILY_CONNECTION = "FamilyConnection";
			
			/**
			 * Equal in value to Screen.NOTIFICATIONS; the odd field name is kept as it stands.
			 */
			public static final String NOTIFICACTIONS = "Notifications";
			
			public static final String DONDE_ESTA_STORE = "dondeEstaStore";
			
			public static final String DONDE_ESTA_CAR = "dondeEstaCar";
		}
		
		public static class Action {
			
			//Welocome page
			public static final String CLICK_HOME = "ClickHome";
			/**
			 * Values are mixed-case strings, compared exactly as written, so "ChooseRole" and
			 * "chooseRole" would count as different actions.
			 */
			public static final String CHOOSE_ROLE = "ChooseRole";
			
			//Sharing
			public static final String CLICK_ON_AD = "ClickOnAd";
			public static final String SHARE = "Share";
			public static final String RATE_US = "RateUs";
			public static final String LIKE_APP_RATE_US = "LikeAppRateUs";
			public static final String NO_LIKE_APP_WRITE_WHY = "NotLikeAppWriteWhy";
			
			//Map view
			public static final String TUTORIAL = "Tutorial";
			
			public static final String ADD_INFO = "AddInfo";
			
			public static final String PARENT_PICK_ME_UP = "ParentPickMeUp";
			
			public static final String SIBLING_PICK_ME_UP = "SiblingPickMeUp";
			
			public static final String PARENT_IM_OK = "ParentImOK";
			
			public static final String SIBBLING_IM_OK = "SiblingImOK";
			
			public static final String SEND_KISS = "SendKiss";
			
			public static final String ADD_MEMBER = "AddMember";
			
			public static final String VALIDATE_EMAIL_NOW = "ValidateEmailNow";
			
			//Register
			public static final String SEE_MAP = "SeeMap";
			
			//Kid's features
			public static final String TURN_ON_FLASHLIGHT = "TurnOnFlashlight";
			public static final String ALERT_NEED_PREMIUM = "AlertNeedPremium";
			
			public static final String PANIC = "Panic";
			
			//Family Premium
			public static final String CLICK_GET_PREMIUM = "ClickGetPremium";
			
			/**
			 * The value contains a hyphen and an upper-case X, unlike most actions here; it must
			 * be matched character for character.
			 */
			public static final String CLICK_X_PREMIUM_PAGE = "ClickX-PremiumPage";
			
			public static final String PREMIUM_PURCHASE = "PremiumPurchase";
			
			/**
			 * Mixes capitals and a hyphen ("GetPREMIUM-PremiumPage"), so it differs from
			 * CLICK_GET_PREMIUM even though the meanings look close.
			 */
			public static final String GET_PREMIUM_PAGE = "GetPREMIUM-PremiumPage";
			
			
			//Notifications
			public static final String CLICK_NOTIFICATION_FLAG = "ClickNotificationsFlag";
			
			public static final String SET_UP_NOTIFICATIONS = "SetUpNotifications";
			
			/**
			 * Notification actions come in open/sent pairs for three kinds of notification (app,
			 * connect and marketing), so each kind has two distinct strings.
			 */
			public static final String CLICK_OPEN_APP_NOTIFICACTION = "ClickOpenAppNotification";
			public static final String CLICK_SENT_APP_NOTIFICACTION = "ClickSentAppNotification";
			
			public static final String CLICK_OPEN_CONNECT_NOTIFICACTION = "ClickOpenConnectNotification";
			/**
			 * The field name ends in NOTIFICATION while its pair above ends in NOTIFICACTION; both
			 * are kept as they stand, and their values are spelled the same way.
			 */
			public static final String CLICK_SENT_CONNECT_NOTIFICATION = "ClickSentConnectNotification";
			
			public static final String CLICK_OPEN_MARKETING_NOTIFICATION = "ClickOpenMarketingNotification";
			public static final String CLICK_SENT_MARKETING_NOTIFICATION = "ClickSentMarketingNotification";
			
			
			//Donde Esta Action
			public static final String SEE_FAMILY_STATS = "SeeFamilyStatistics";
			
			public static final String SHARE_FAMILY_STATS = "ShareFamilyStatistics";
			
			public static final String SEE_CAR_FEATURES = "SeeCarFeatures";
			
			public static final String CALL_POLAROID = "CallPolaroid";
			
			public static final String CLICK_PARKING = "ClickParking";
			
			public static final String SET_UP_PARKING = "SetUpParking";
			
			public static final String CLICK_SCHOOL = "ClickSchool";
			
			public static final String CLICK_SATELIT = "ClickSatelit";
			
			public static final String CLICK_NAVIGATE_TO = "ClickNavigateTo";
			
			public static final String CLICK_SHARE_LOCATION = "ClickShareLocation";
			
			public static final String CLICK_BUY_CAR = "ClickBuyCar";
			
			public static final String CLICK_ADD_CAR = "ClickAddCar";
			
			public static final String CLICK_PRODUCT = "ClickProduct";
			
			public static final String CLICK_CALL = "ClickCall";
			
			public static final String CLICK_VISIT_STORE = "ClickVisitStore";
			
			public static final String CLICK_STORE_ICON = "ClickStoreIcon";
			
			public static final String QUESTIONS = "Questions";
			
			public static final String SEND_QUESTIONS = "SendQuestions";
			
		}
		
		/**
		 * Labels refine an action. Several labels share text with actions, such as PANIC, whose
		 * value "Panic" equals Action.PANIC.
		 */
		public static class Label {
			
			//Social
			public static final String FACEBOOK = "Facebook";
			
			public static final String TWITTER = "Twitter";
			
			/**
			 * The value is "RateUS" with a capital S, while Action.RATE_US is "RateUs"; the two
			 * strings are not equal and cannot be swapped.
			 */
			public static final String RATE_US = "RateUS";
			
			public static final String SURVEY = "Survey";
			
			//Welcome screen
			public static final String WELCOME = "Welcome";
			
			public static final String CAR = "Car";
			
			public static final String BROTHER = "Brother";
			
			public static final String SISTER = "Sister";
			
			public static final String SCREEN = "Screen";
			
			public static final String PICK_ME_UP = "PickMeUp";
			
			public static final String IM_OK = "ImOK";
			
			public static final String KISS = "Kiss";
			
			public static final String PANIC = "Panic";
			
			public static final String PARKING_ADDRESS = "ParkingAddress";
			
			/**
			 * Labels ending in "ON" mark a setting switched on, as in ParkingNotificationsON,
			 * HomeNotificationsON, SchoolScheduleON and CurfewON.
			 */
			public static final String PARKING_NOTIFICATIONS = "ParkingNotificationsON";
			
			public static final String HOME_ADDRESS = "HomeAddress";
			
			public static final String HOME_NOTIFICATIONS = "HomeNotificationsON";
			
			public static final String SCHOOL_ADDRESS = "SchoolAddress";
			
			public static final String SCHOOL_SCHEDULE = "SchoolScheduleON";
			
			public static final String SCHOOL_NOTIFICACTIONS = "SchoolNotificationsON";
			
			public static final String CURFEW = "CurfewON";
			
			//Invite screen
			public static final String DAUGHTER = "Daughter";
			
			/**
			 * The invite-screen labels name the invited member's role, and their values are
			 * capitalised, unlike the lower-case role values in AppValues.
			 */
			public static final String SON = "Son";
			
			public static final String MOM = "Mom";
			
			public static final String DAD = "Dad";
			
			public static final String PARTNER = "Partner";
			
			//Register screen
			public static final String NAME_EMAIL = "NameEmail";
			
			/**
			 * There is no space before the opening quote, but the value is an ordinary string like
			 * its neighbours.
			 */
			public static final String PHONE_NUMBER ="PhoneNumber";
			
			//First notifications screen
			public static final String DECLINED = "Declined";
			
			public static final String ACCEPT = "Accept";
			
			//Premium notifications screen
			public static final String PREMIUM1 = "Premium1";
			
			/**
			 * Four numbered premium labels, Premium1 to Premium4, each a separate string.
			 */
			public static final String PREMIUM2 = "Premium2";
			
			public static final String PREMIUM3 = "Premium3";
			
			public static final String PREMIUM4 = "Premium4";
			
			//Notifications
			public static final String INVITE_NOW_1H = "InviteNow1h";
			
			/**
			 * The delay appears only in the label text (1h, 24h, 72h); these constants hold no
			 * time values that code could schedule with.
			 */
			public static final String INVITE_NOW_24H = "InviteNow24h";
			
			public static final String INVITE_NOW_72H = "InviteNow72h";
			
			public static final String PENDING_2_DAYS = "Pending2days";
			
			/**
			 * The pending series uses days (2, 4, 10) where the invite and register series use
			 * hours.
			 */
			public static final String PENDING_4_DAYS = "Pending4days";
			
			public static final String PENDING_10_DAYS = "Pending10days";
			
			public static final String REGISTER_NOW_1H = "RegisterNow1h";
			
			public static final String REGISTER_NOW_24H = "RegisterNow24h";
			
			public static final String REGISTER_NOW_72H = "RegisterNow72h";
			
			public static final String LEFT_HOME = "LeftHome";
			
			public static final String ARRIVED_SCHOOL = "ArrivedSchool";
			
			public static final String LEFT_SCHOOL = "LeftSchool";
			
			/**
			 * The field is ARRIVE_HOME but its value is "ArrivedHome", in the same past-tense form
			 * as ARRIVED_SCHOOL.
			 */
			public static final String ARRIVE_HOME = "ArrivedHome";
		}
		
		}
	
	/**
	 * Nested inside Analytics, so it is referenced as Analytics.AppAnalyticsCampaign. It holds the
	 * standard UTM campaign parameter names plus gclid, all lower case, which must match the names
	 * in a tagged link's query string exactly.
	 */
	public static class AppAnalyticsCampaign {
			
			public static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
			public static final String CAMPAIGN_MEDIUM_PARAM = "utm_medium";
			public static final String CAMPAIGN_TERM_PARAM = "utm_term";
			public static final String CAMPAIGN_CONTENT_PARAM = "utm_content";
			public static final String CAMPAIGN_CAMPAIGN_PARAM = "utm_campaign";
			/**
			 * gclid has no utm_ prefix, so code that finds campaign parameters by prefix alone
			 * would miss it.
			 */
			public static final String CAMPAIGN_GCLID_PARAM = "gclid";		
		}

	}

/**
 * Integer settings grouped by family role: one ad-space field each for son, daughter, father and
 * mother, plus an adult age and a child age.
 */
public static class Smaatos {
	
	public static final int PUBLISHER_ID = 0;
	public static final int ADDSPACE_SON = 0;
	public static final int ADDSPACE_DAUGHTER = 0;
	public static final int ADDSPACE_FATHER = 0;
	public static final int ADDSPACE_MOTHER = 0;	
	public static final int AGE_ADULT = 45;
	public static final int AGE_CHILDREN = 12;
	
	}

/**
 * Fixed string tags; compare them with equals, since they are plain String objects.
 */
public static class Premium {
	
	public static String EXPIRED_MONTH = "expiredMonth";
	public static String BUY_BY_APP = "buyByApp";
	public static String BY_RELEASE_PACKAGE = "byRelesaePackage";
	public static String BACKEND = "backend";
	public static String PREMIUM_INVITATION = "premiumInvitation";
	}  
	

/**
 * A sandbox key and a live key are kept side by side, so the caller chooses which one to use. The
 * two operator tags name the payment providers in lower case.
 */
public static class Payment {
	
	public static final String SANDBOX_PAYMILL_PUBLIC_KEY ="YOUR_SANDBOX_PAYMILL_PUBLIC_KEY";
	
	public static final String PAYMILL_PUBLIC_KEY ="YOUR_PAYMILL_PUBLIC_KEY";
	
	public static final String OPERATOR_PAYMILL ="paymill";
	
	public static final String OPERATOR_PAYPAL ="paypal";
	
	}

public static class Car {
	
	/**
	 * Eight lower-case colour names; compare them case-sensitively, since "Black" would match none
	 * of them.
	 */
	public static class Color {
		
		public static final String BLACK = "black";
		
		public static final String WHITE = "white";
		
		public static final String BLUE = "blue";
		
		public static final String PURPLE = "purple";
		
		public static final String RED = "red";
		
		public static final String YELLOW = "yellow";
		
		public static final String GREEN = "green";
		
		public static final String ORANGE = "orange";
		
	}
	
}
	
	
	/** -----------------------------------------------
	 * 
	 * Google cloud messages constants
	 * ----------------------------------------------
	 */
	public static final String XML_ID = "com.braranex.kinlocate.xml";
	/**
	 * Request code for a Play Services dialog. It sits far from the activity request codes (101 to
	 * 106) and the picture codes (1 to 3), so handlers that share one result callback can tell
	 * them apart.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	/** -----------------------------------------------
	 * 
	 * Casting Constants
	 * ----------------------------------------------
	 */	
	public static final String NOTIFICATION_TYPE = "com.braranex.kinlocate.nottype";

	/**
	 * Every key in this block starts with the app's package name, so it cannot clash with extra
	 * keys that other apps or libraries put into the same Intent or Bundle.
	 */
	public static final String NOTIFICATION_TITLE = "com.braranex.kinlocate.nottitle";

	public static final String NOTIFICATION_TEXT = "com.braranex.kinlocate.nottext";

	/**
	 * Distinct from NOTIFICATION_ID further down, which is the short unprefixed "notification_id".
	 */
	public static final String NOTIFICATION = "com.braranex.kinlocate.notification";

	public static final String RELATIVE_ID = "com.braranex.kinlocate.relative";

	public static final String KIN_ID = "com.braranex.kinlocate.kin";
	
	public static final String PENDING_ID = "com.braranex.kinlocate.pending";
	
	public static final String ROL_ID = "com.braranex.kinlocate.rol";

	public static final String MANAGMENT_CONNECTION_TYPE = "com.braranex.kinlocate.managementConnectionType";

	/**
	 * The field says PARENTVIEW but the key ends in partnerView; code reading the extra only needs
	 * the string to match.
	 */
	public static final String PARENTVIEW_ID = "com.braranex.kinlocate.partnerView";

	public static final String FATHER_ID = "com.braranex.kinlocate.fatherView";

	public static final String SIBLINGVIEW_ID = "com.braranex.kinlocate.siblingView";

	public static final String MOTHER_ID = "com.braranex.kinlocate.motherView";

	public static final String INVITEDROL_ID = "com.braranex.kinlocate.invitedRol";

	/**
	 * The "ego" keys (view, name, mail, picture) are distinct strings, so each travels as its own
	 * extra.
	 */
	public static final String EGOVIEW_ID = "com.braranex.kinlocate.egoView";
	
	public static final String RADIUS_ID = "com.braranex.kinlocate.radius";

	public static final String EGONAME_ID = "com.braranex.kinlocate.name";

	public static final String IMEI = "com.braranex.kinlocate.imei";

	public static final String EGOMAIL_ID = "com.braranex.kinlocate.email";

	public static final String ADDRESS_ID = "com.braranex.kinlocate.address";
	
	public static final String SCHEDULE_ID = "com.braranex.kinlocate.schedule";

	public static final String CAR_INDEX_ID = "com.braranex.kinlocate.carIndex";
	
	public static final String EGOPICTURE_ID = "com.braranex.kinlocate.egopicture_id";
	
	/**
	 * Latitude and longitude use separate keys, so a position is passed as two values and both
	 * must be read back.
	 */
	public static final String LATITUDE_ID = "com.braranex.kinlocate.latitude";
	
	public static final String LONGITUDE_ID = "com.braranex.kinlocate.longitude";
	
	public static final String SCHOOLNAME_ID = "com.braranex.kinlocate.schoolName";
	
	public static final String SEND_LOCATION = "com.braranex.kinlocate.sendlocation";
	
	/**
	 * Separate from SEND_LOCATION, so an on-demand request and a regular location send can carry
	 * different extras.
	 */
	public static final String SEND_ONDEMAND_LOCATION = "com.braranex.kinlocate.sendOnDemandLocation";
	
	public static final String REGISTER_NAME = "com.braranex.kinlocate.registerName";
	
	public static final String REGISTER_PHONE = "com.braranex.kinlocate.registerPhone";
	
	public static final String REGISTER_EMAIL = "com.braranex.kinlocate.registerEmail";
	
	
	/**
	 * Codes are not contiguous: 1 to 26 run in order, then 37 to 40, 46 and 49. A new type needs a
	 * value not already listed, because a switch with both constants as case labels would fail to
	 * compile on the duplicate.
	 */
	public static class AppNotificationsType {
		public static final int APPNOTIFICATION_INVITE = 1;
		public static final int APPNOTIFICATION_ACCEPT_INVITE = 2;
		public static final int APPNOTIFICATION_REFUSE_INVITE = 3;
		public static final int APPNOTIFICATION_PANIC = 4;
		public static final int APPNOTIFICATION_OK = 5;
		public static final int APPNOTIFICATION_PICKMEUP = 6;
		public static final int APPNOTIFICATION_ENTER_HOME = 7;
		public static final int APPNOTIFICATION_LEAVE_HOME = 8;
		public static final int APPNOTIFICATION_ENTER_SCHOOL = 9;
		public static final int APPNOTIFICATION_LEAVE_SCHOOL = 10;
		public static final int APPNOTIFICATION_SCHOOL_SCHEDULE = 11;
		public static final int APPNOTIFICATION_CURFEW = 12;
		public static final int APPNOTIFICATION_NOT_REGISTERED = 13;
		public static final int APPNOTIFICATION_NO_INVITES = 14;
		public static final int APPNOTIFICATION_INVITE_PENDING = 15;
		public static final int APPNOTIFICATION_NO_PREMIUM = 16;
		public static final int APPNOTIFICATION_PREMIUM = 17;
		public static final int APPNOTIFICATION_LEFT_FAMILY = 18;
		public static final int APPNOTIFICATION_REMOVED_FROM_FAMILY = 19;
		public static final int APPNOTIFICATION_BROADCAST_LOCATE = 20;
		public static final int APPNOTIFICATION_DONT_SWIPE = 21;
		public static final int APPNOTIFICATION_LINK = 22;
		public static final int APPNOTIFICATION_RATEUS = 23;
		public static final int APPNOTIFICATION_FACEBOOK = 24;
		public static final int APPNOTIFICATION_OPINION = 25;
		public static final int APPNOTIFICATION_TWITTER = 26;
		/**
		 * The four upgrade-premium codes are consecutive (37 to 40), so UPGRADEPREMIUM0 plus n
		 * gives the n-th code for n from 0 to 3.
		 */
		public static final int APPNOTIFICATION_UPGRADEPREMIUM0 = 37;
		public static final int APPNOTIFICATION_UPGRADEPREMIUM1 = 38;
		public static final int APPNOTIFICATION_UPGRADEPREMIUM2 = 39;
		public static final int APPNOTIFICATION_UPGRADEPREMIUM3 = 40;
		public static final int APPNOTIFICATION_MARKETING_CAMPAIGN_STORE = 46;
		public static final int APPNOTIFICATION_SILENT_ONDEMAND = 49;
	}
	
	/**
	 * TYPE_VIEW is the extra key, and the ints are the values stored under it. The value 3 is not
	 * used: 0, 1 and 2 are followed by 4, 5 and 6.
	 */
	public static class AppView {
		public static final String TYPE_VIEW = "com.braranex.kinlocate.type_view";
		public static final int PARENT_VIEW = 0;
		public static final int KID_VIEW = 1;
		public static final int UI_PROFILE = 2;
		public static final int TABLE_VIEW = 4;
		public static final int START_VIEW = 5;
		public static final int REGISTER_VIEW = 6;
	}
	
	/**
	 * KIN_STATE is the key, and its two values are 0 for not a kin member and 1 for pending.
	 */
	public static class AppKinState {
		public static final String KIN_STATE = "com.braranex.kinlocate.kin_state";
		public static final int NOT_KIN = 0;
		public static final int PENDING_KIN = 1;
		
	}
	
	/**
	 * Holds two separate sets. The ID_ codes (1 to 3) differ from the PICTURE_ choice values (0 to
	 * 2): ID_GALLERY is 2 while PICTURE_GALERY is 0, and ID_CAMERA and PICTURE_CAMERA are both 1,
	 * so mixing the sets would route a choice to the wrong action.
	 */
	public static class AppEditPicture {
		public static final int ID_CAMERA = 1;
		public static final int ID_GALLERY = 2;
		public static final int ID_CODE_CROP_IMAGE = 3;
		public static final int PICTURE_GALERY = 0;
		public static final int PICTURE_CAMERA = 1;
		public static final int PICTURE_CANCEL = 2;
	}
	
	/**
	 * Consecutive request codes from 101 to 106, one per screen opened for a result.
	 */
	public static class AppActivityRequest {
		public static final int REQUEST_FAMILY_MEMBERS = 101;
		public static final int REQUEST_SETTINGS = 102;
		public static final int REQUEST_DEVICES = 103;
		public static final int REQUEST_TROUBLES = 104;
		public static final int REQUEST_PROFILE = 105;
		public static final int REQUEST_PREMIUM = 106;
		
	}
	
	/**
	 * Custom result codes from 69 to 82, with 79 unused. They are all positive, so none equals the
	 * platform's Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	public static class AppActivityResult {
		public static final int RESULT_FROMPAYMENT = 70;
		public static final int RESULT_RELOAD = 69;
		public static final int RESULT_UIPROFILE = 71;
		public static final int RESULT_FROM_PREMIUM_FREE_SMS = 72;
		public static final int RESULT_AFTER_INVITE = 73;
		public static final int RESULT_AFTER_RECOMMENDED = 73;
		public static final int RESULT_BUY_BILLING = 74;
		public static final int RESULT_ADD_FAMILY_MEMBER = 75;
		public static final int RESULT_JOIN_VIEW = 76;
		/**
		 * This is 77 and not Activity.RESULT_OK (-1); a check against one will not match a result
		 * set with the other, so each caller must use the one the other side sets.
		 */
		public static final int RESULT_OK = 77;
		public static final int RESULT_REMOVE_FAMILY_MEMBER = 78;
		public static final int RESULT_PICK_CONTACT_INVITE = 80;
		public static final int RESULT_SEND_KISSES = 81;
		public static final int RESULT_TERMS_AND_CONDITIONS = 82;
	}
	
	
	/**
	 * Lower-case role names and the words "true" and "false" as strings, for places that store
	 * values as text. Boolean.parseBoolean(TRUE) gives true, and it accepts the text in any letter
	 * case.
	 */
	public static class AppValues {
		public static final String FATHER = "father";
		public static final String MOTHER = "mother";
		public static final String SON = "son";
		public static final String DAUGHTER = "daughter";
		public static final String TRUE = "true";
		public static final String FALSE = "false";
	}

	public static final int VIBRATE_TIME = 500;
	
	public static class AppMapSetSchools {
		/**
		 * A pipe-separated list of fifteen entries that can serve directly as a regex alternation.
		 * To get the words themselves, split on "\\|", because split takes a regex and a bare "|"
		 * matches the empty string, which would split between every character.
		 */
		public static final String DEFAULT_SCHOOL_KEYWORDS = "school|university|highschool|colegio|college|instituto|escuela|institut|escola|institut|ecole|schule|scuola|escola|skool";
	}
		

	/**
	 * SharedPreferences keys, prefixed with the package name like the intent keys. Changing a
	 * value makes previously saved data unreachable under the new key.
	 */
	public static class AppPreferences {
		public static final String PROPERTY_APP_VERSION = "com.braranex.kinlocate.appVersion";
		public static final String GCM_PROPERTY_REG_ID = "com.braranex.kinlocate.registration_id";
		public static final String LOCATION_DIALOG = "com.braranex.kinlocate.locationDialog";
		public static final String LORDATRA_DIALOG = "com.braranex.kinlocate.lordatraDialog";
		public static final String ACTIVATE_WIFI = "com.braranex.kinlocate.activatewifi";
		public static final String LOCATION_LAST_TIME_MILLIS = "com.braranex.kinlocate.lastTimeMillis";
		public static final String PROFILE = "com.braranex.kinlocate.profile";
		public static final String PROFILE_NAME = "com.braranex.kinlocate.profileName";
		public static final String PROFILE_EMAIL = "com.braranex.kinlocate.profileEmail";
		public static final String PROFILE_PASSWORD = "com.braranex.kinlocate.profilePassword";
		/**
		 * The profile keeps the MSISDN, the country code and the phone number under separate keys.
		 */
		public static final String PROFILE_MSISDN = "com.braranex.kinlocate.profileMSISDN";
		public static final String PROFILE_COUNTRY_CODE = "com.braranex.kinlocate.profileCountryCode";
		public static final String PROFILE_PHONE_NUMBER = "com.braranex.kinlocate.profilePhoneNumber";
		public static final String PROFILE_ALLOW_KIDS = "com.braranex.kinlocate.profileAllowKids";
		public static final String PROFILE_ALLOW_PARTNER = "com.braranex.kinlocate.profileAllowPartner";
		
		public static final String SHAREUS = "com.braranex.kinlocate.shareus";
		public static final String RATEUS = "com.braranex.kinlocate.rateus";
		public static final String FACEBOOK_SHAREUS = "com.braranex.kinlocate.facebookshareus";
		public static final String TUTORIAL = "com.braranex.kinlocate.tutorial";
		public static final String FAMILY_MEMBERS = "com.braranex.kinlocate.familyMembers";
		public static final String DEVICES = "com.braranex.kinlocate.devices";
		
		public static final String TRYING_TO_LOCATE = "com.braranex.kinlocate.tryingToLocate";
		
		public static final String ABOUT = "com.braranex.kinlocate.about";
		public static final String TERMS = "com.braranex.kinlocate.terms";
		public static final String POLICIES = "com.braranex.kinlocate.policies";
		
		public static final String KISSES = "com.braranex.kinlocate.kisses";

		/**
		 * Shipping data is stored field by field, and country and state each have a code key and a
		 * separate name key.
		 */
		public static final String SHIPPING_NAME = "com.braranex.kinlocate.shippingName";
		public static final String SHIPPING_EMAIL = "com.braranex.kinlocate.shippingEmail";
		public static final String SHIPPING_ADDRESS = "com.braranex.kinlocate.shippingAddress";
		public static final String SHIPPING_COUNTRY = "com.braranex.kinlocate.shippingCountry";
		public static final String SHIPPING_COUNTRY_NAME = "com.braranex.kinlocate.shippingCountryName";
		public static final String SHIPPING_STATE = "com.braranex.kinlocate.shippingState";
		public static final String SHIPPING_STATE_NAME = "com.braranex.kinlocate.shippingStateName";
		public static final String SHIPPING_CITY = "com.braranex.kinlocate.shippingCity";
		public static final String SHIPPING_PHONE = "com.braranex.kinlocate.shippingPhone";
		public static final String SHIPPING_ZIPCODE = "com.braranex.kinlocate.shippingZipCode";
		
		public static final String UPDATE_INTERVAL = "com.braranex.kinlocate.updates_interval";
		
		public static final String REMOVE_ACCOUNT = "com.braranex.kinlocate.removeAccount";
		
		public static final String STATISTICS = "com.braranex.kinlocate.statistics";

	}
	
	/**
	 * The server's reply is read under the key "response", and its value is compared with "ok" or
	 * "nok". Any other text, or the same words in another case, matches neither.
	 */
	public static class AppServerResponse {
		public static final String RESPONSE = "response";
		public static final String RESPONSE_OK = "ok";
		public static final String RESPONSE_NOK = "nok";
	}
	
	public static class AppNotifications {
		
		
		/**
		 * These keys are short and unprefixed, unlike the outer NOTIFICATION_TYPE and
		 * NOTIFICATION_TITLE, so AppNotifications.NOTIFICATION_TYPE is "type" while
		 * AppConstants.NOTIFICATION_TYPE is the package-prefixed key; the qualifier decides which
		 * one is meant.
		 */
		public static final String NOTIFICATION_TYPE = "type";
		
		public static final String NOTIFICATION_TITLE = "title";
		
		public static final String NOTIFICATION_TICKER = "ticker";
		
		public static final String NOTIFICATION_TEXT = "text";
		
		/**
		 * The action and label keys are named after analytics fields ("analyticAction" and
		 * "analyticLabel"), next to the display keys type, title, ticker and text.
		 */
		public static final String NOTIFICATION_ACTION = "analyticAction";
		
		public static final String NOTIFICATION_LABEL = "analyticLabel";
		
	}
	
	
	/** -----------------------------------------------
	 * 
	 * Web views
	 * ----------------------------------------------
	 */
	
	public static final int STATE_WEB_INIT = 0;
	
	/**
	 * The three web-view states are the distinct values 0, 1 and 2, in the order init, load,
	 * finish.
	 */
	public static final int STATE_WEB_LOAD = 1;
	
	public static final int STATE_WEB_FINISH = 2;
	
	/**
	 * Unprefixed, unlike the notification-related extra keys above.
	 */
	public static final String NOTIFICATION_ID = "notification_id";
	

	
	
	
	/** -----------------------------------------------
	 * 
	 * Devices' store
	 * ----------------------------------------------
	 */
	public static final String DEVICE_NAME = "com.braranex.kinlocate.deviceName";
	/**
	 * Keys for passing one store device's details between screens. Price parts (activation,
	 * discount, subscription, shipping, final) and the currency each travel under their own key.
	 */
	public static final String DEVICE_TITLE = "com.braranex.kinlocate.deviceTitle";
	public static final String DEVICE_VIDEO_TITLE = "com.braranex.kinlocate.deviceVideoTitle";
	public static final String DEVICE_VIDEO_DESCRIPTION = "com.braranex.kinlocate.deviceVideoDescription";
	public static final String DEVICE_SHIPPING_COUNTRY = "com.braranex.kinlocate.deviceShippingCountry";
	public static final String DEVICE_SHIPPING_PRICE = "com.braranex.kinlocate.deviceShippingPrice";
	public static final String DEVICE_PARTNER_ID = "com.braranex.kinlocate.devicePartnerId";
	public static final String DEVICE_ACTIVATION_PRICE = "com.braranex.kinlocate.deviceActivationPrice";
	public static final String DEVICE_DISCOUNT_PRICE = "com.braranex.kinlocate.deviceDiscountPrice";
	public static final String DEVICE_SUBSCRIPTION_PRICE = "com.braranex.kinlocate.deviceSubscriptionPrice";
	public static final String DEVICE_CURRENCY = "com.braranex.kinlocate.deviceCurrency";
	public static final String DEVICE_FINAL_PRICE = "com.braranex.kinlocate.deviceFinalPrice";
	public static final String DEVICE_ID = "com.braranex.kinlocate.deviceId";
	/**
	 * Sits among the device keys but is named for school types.
	 */
	public static final String SCHOOL_TYPES = "com.braranex.kinlocate.schoolTypes";
	public static final String DEVICE_TYPE = "com.braranex.kinlocate.deviceType";
	public static final String DEVICE_VIDEO_PATH = "com.braranex.kinlocate.deviceVideoPath";
	public static final String DEVICE_VIDEOIMAGE_PATH = "com.braranex.kinlocate.deviceVideoImagePath";
	public static final String DEVICE_PRICE = "com.braranex.kinlocate.devicePrice";
	public static final String DEVICE_STORE_URL = "com.braranex.kinlocate.deviceStoreUrl";
	/**
	 * The image paths, titles and descriptions use separate keys, so a reader pairs them by
	 * position.
	 */
	public static final String DEVICE_IMAGE_PATHS = "com.braranex.kinlocate.deviceImagePaths";
	public static final String DEVICE_IMAGE_TITLES = "com.braranex.kinlocate.deviceImageTitles";
	public static final String DEVICE_IMAGE_DESCRIPTIONS = "com.braranex.kinlocate.deviceImageDescriptions";

	
	// Request Parameters
	public static long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
	
	/**
	 * Bundle keys of a request to the Market billing service; they must match the service's key
	 * names exactly, in upper case with underscores.
	 */
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";

	// Response parameters
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

	// The in-app billing purchase state enumeration.
	public static enum PurchaseState {
		/**
		 * Declaration order gives the ordinals used by valueOf(int) below, so reordering these
		 * constants would change how incoming codes are read.
		 */
		PURCHASED, CANCELED, REFUNDED;
		
		/**
		 * This overload takes an int, so the built-in valueOf(String) from Enum still exists
		 * alongside it. For example, 0 gives PURCHASED, 1 CANCELED and 2 REFUNDED, while -1 or 3
		 * fall through to CANCELED instead of throwing.
		 */
		public static PurchaseState valueOf(int index) {
			// values() returns a new array on each call, so indexing it cannot change the enum.
			PurchaseState[] list = PurchaseState.values();
			if (index >= 0 && index < list.length) {
				return list[index];
			} else {
				return CANCELED;
			}
		}		
	};

	// The in-app billing response code enumeration.
	public static enum ResponseCode {
		/**
		 * Ordinals run from 0 for RESULT_OK to 6 for RESULT_ERROR, so an incoming integer code
		 * selects the constant at that position.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;
		
		/**
		 * An in-range index returns the constant at that ordinal, for example 3 gives
		 * RESULT_BILLING_UNAVAILABLE. Any negative value or 7 and above returns RESULT_ERROR, so
		 * an unknown code is treated as an error instead of raising an exception.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] list = ResponseCode.values();
			if (index >= 0 && index < list.length) {
				return list[index];
			} else {
				return RESULT_ERROR;
			}
		}			
	};
	
	// The in-app billing item types.
	public static final String ITEM_TYPE_SUBSCRIPTION = "subs";
	/**
	 * Lower-case item types; one of these strings goes into a request under
	 * BILLING_REQUEST_ITEM_TYPE.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	// Keys for the responses from InAppBillingService
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	/**
	 * Keys of the extras that carry the signed purchase data, its signature, the request id and
	 * the response code.
	 */
	public static final String INAPP_SIGNATURE = "inapp_signature";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	
	// Intent actions that we send from the BillingReceiver to the
	// BillingService. Defined by this application.
	public static final String ACTION_CONFIRM_NOTIFICATION = "com.example.subscriptions.CONFIRM_NOTIFICATION";
	/**
	 * Actions passed between this app's own billing components, distinct from the Market actions
	 * below.
	 */
	public static final String ACTION_GET_PURCHASE_INFORMATION = "com.example.subscriptions.GET_PURCHASE_INFORMATION";
	public static final String ACTION_RESTORE_TRANSACTIONS = "com.example.subscriptions.RESTORE_TRANSACTIONS";
	

	// Intent actions that we receive in the BillingReceiver from Google Play.
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	/**
	 * Broadcast actions the billing receiver listens for; they must match the Market's action
	 * strings exactly.
	 */
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	/**
	 * Action used to bind to the Market billing service; if it did not match, the binding would
	 * not reach that service.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

}
