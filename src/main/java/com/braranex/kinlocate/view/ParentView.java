/*
 * Draws the family home screen from the server XML kept in lastXML. The screen has the user's own
 * polaroid, one partner slot, up to four kid slots followed by hint and add slots, and, in the
 * main build, a garage panel that steps through cars. getParentViewFromXML first resets every slot
 * with putAllViewsAsInvisible and then redraws them all. Each refresh path replaces lastXML from
 * the server and redraws: reloadData after a later resume, a removal, an invitation, a car edit or
 * a premium purchase. Slot listeners find their XML element through the index stored on the face
 * view or on the call button tag, so those indexes must follow the order of the kin elements in
 * lastXML. Launch counters in the default shared preferences decide when the rate,
 * outdated-version and car-store prompts appear, and MainApplication.indexCar keeps the selected
 * car across redraws.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.braranex.kinlocate.AppTarget;
import com.braranex.kinlocate.BuildConfig;
import com.braranex.kinlocate.GetPremium;
import com.braranex.kinlocate.KLPhone;
import com.braranex.kinlocate.LocationScanner;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.MainViewActivity;
import com.braranex.kinlocate.buildVariantEngine.ParentViewBuildVariantEngine;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.inAppBillingServiceWrapper;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.util.Tools;
import com.braranex.kinlocate.util.XMLParser;
import com.braranex.kinlocate.view.devices.Device;
import com.braranex.kinlocate.view.devices.DeviceDetailView;
import com.braranex.kinlocate.view.devices.DevicesView;
import com.braranex.kinlocate.view.wearable.JoinWearableView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParentView extends MainViewActivity {

	/**
	 * Size of the background as plain floats. The groups that follow give an X, Y, W and H for
	 * each element, and some buttons also get padding, shadow and font-size values.
	 */
	public static final float    PARENT_BACKGROUND_WIDTH   = 1871;
	public static final float    PARENT_BACKGROUND_HEIGHT  = 403;

	public static final float    NEW_PANIC_BUTTON_X        = 10;
	public static final float    NEW_PANIC_BUTTON_Y        = 10;
	public static final float    NEW_PANIC_BUTTON_W        = 75;
	public static final float    NEW_PANIC_BUTTON_H        = 75;
	public static final float    NEW_KISS_BUTTON_X		  = 95;
	public static final float    NEW_KISS_BUTTON_Y		  = 10;
	public static final float    NEW_KISS_BUTTON_W		  = 75;
	public static final float    NEW_KISS_BUTTON_H 		  = 75;

	/**
	 * The mother polaroid sits 146 units right of the first face layout (211.5 - 65.5), and both
	 * share POLAROID_FACE_LAYOUT_Y.
	 */
	public static final float    POLAROID_FACE_LAYOUT_X        = 65.5f;
	public static final float    POLAROID_FACE_LAYOUT_Y        = 78.2f;
	public static final float    POLAROID_FACE_LAYOUT_MOM_X    = 211.5f;

	/**
	 * Kid polaroid X positions step by 155: 379, 534, 689, 844, 999 and 1154. That is six
	 * positions, the same count as the kin0 to kin5 views reset in putAllViewsAsInvisible.
	 */
	public static final float    POLAROID_FACE_LAYOUT_SON_ONE_X    = 379;

	public static final float    POLAROID_FACE_LAYOUT_SON_TWO_X    = 534;

	public static final float    POLAROID_FACE_LAYOUT_SON_THREE_X  = 689;

	public static final float    POLAROID_FACE_LAYOUT_SON_FOUR_X   = 844;

	public static final float    POLAROID_FACE_LAYOUT_SON_FIVE_X   = 999;

	public static final float    POLAROID_FACE_LAYOUT_SON_SIX_X    = 1154;

	public static final float    IMAGE_KISS_X              = 304;
	public static final float    IMAGE_KISS_W              = 75;
	public static final float    IMAGE_KISS_W_PT           = 102;
	public static final float    IMAGE_KISS_H              = 64;

	public static final float    IMAGE_FINGER_SWIPE_X      = 185;
	public static final float    IMAGE_FINGER_SWIPE_Y      = 320;
	public static final float    IMAGE_FINGER_SWIPE_W      = 50;
	public static final float    IMAGE_FINGER_SWIPE_H      = 50;

	public static final float    IMAGE_CAR_X        		= 1460;
	public static final float    IMAGE_CAR_Y        		= 186;
	public static final float    IMAGE_CAR_W        		= 268;
	public static final float    IMAGE_CAR_H       		= 190;
	
	public static final float    GARAGE_OPTIONS_X       	= 1483;
	public static final float    GARAGE_OPTIONS_Y       	= 100;
	public static final float    GARAGE_OPTIONS_W       	= 220;
	public static final float    GARAGE_OPTIONS_H      		= 32;
	
	public static final float    IMAGE_CAR_OUT_OF_GARAGE_X   = 1575;
	public static final float    IMAGE_CAR_OUT_OF_GARAGE_Y   = 255;
	public static final float    IMAGE_CAR_OUT_OF_GARAGE_W   = 32;
	public static final float    IMAGE_CAR_OUT_OF_GARAGE_H   = 32;
	
	public static final float    IMAGE_ADD_CAR_X    		= 1570;
	public static final float    IMAGE_ADD_CAR_Y    		= 170;
	public static final float    IMAGE_ADD_CAR_W    		= 45;
	public static final float    IMAGE_ADD_CAR_H    		= 45;
	
	public static final float    TEXT_ADD_CAR_X    		= 1482;
	public static final float    TEXT_ADD_CAR_Y    		= 140;
	public static final float    TEXT_ADD_CAR_W    		= 235;
	public static final float    TEXT_ADD_CAR_H    		= 30;
	
	public static final float    TEXT_CAR_OUT_OF_GARAGE_X    = 1490;
	public static final float    TEXT_CAR_OUT_OF_GARAGE_Y    = 180;
	public static final float    TEXT_CAR_OUT_OF_GARAGE_W    = 205;
	public static final float    TEXT_CAR_OUT_OF_GARAGE_H    = 80;

	public static final float    PARENT_ADS_X           = 1855;
	public static final float    PARENT_ADS_Y           = 35;

	public static final float    SMAATO_BANNER_X           = 1815;
	public static final float    SMAATO_BANNER_Y           = 14;
	public static final float    SMAATO_BANNER_W           = 250;
	public static final float    SMAATO_BANNER_H           = 200;

	public static final float    ADS_TEXT_X           = 1857;
	public static final float    ADS_TEXT_Y           = 15;

	public static final float    BUTTON_QUESTIONS_X           = 1743;
	public static final float    BUTTON_QUESTIONS_Y           = 160;
	public static final float    BUTTON_QUESTIONS_W           = 121;
	public static final float    BUTTON_QUESTIONS_H           = 76;
	public static final float  BUTTON_QUESTIONS_PADDING_LEFT= 15;
	public static final float  BUTTON_QUESTIONS_PADDING_TOP= 17;
	public static final float  BUTTON_QUESTIONS_SHADOW= 0;
	public static final float  BUTTON_QUESTIONS_FONT_SIZE= 10;

	public static final float    BUTTON_PREMIUM_X           = 79;
	public static final float    BUTTON_PREMIUM_Y           = 280;
	public static final float    BUTTON_PREMIUM_W           = 98;
	public static final float    BUTTON_PREMIUM_H           = 61;
	public static final float  BUTTON_PREMIUM_PADDING_TOP= 24;
	public static final float  BUTTON_PREMIUM_SHADOW= 1;
	public static final float  BUTTON_PREMIUM_FONT_SIZE= 11.5f;

	public static final float    BUTTON_RATE_X           = 130;
	public static final float    BUTTON_RATE_Y           = 30;
	public static final float    BUTTON_RATE_W           = 98;
	public static final float    BUTTON_RATE_H           = 61;
	public static final float  BUTTON_RATE_PADDING_TOP= 32;
	public static final float  BUTTON_RATE_SHADOW= 1;
	public static final float  BUTTON_RATE_FONT_SIZE= 11;

	public static final float    TEXT_PREMIUM_X           = 85.5f;
	public static final float    TEXT_PREMIUM_Y           = 290;
	public static final float    TEXT_PREMIUM_W           = 85;
	public static final float    TEXT_PREMIUM_H           = 53;
	public static final float  TEXT_PREMIUM_SIZE= 18;

	public static final float    BUTTON_SHARE_X           = 1115;
	public static final float    BUTTON_SHARE_Y           = 90;
	public static final float    BUTTON_SHARE_W           = 85;
	public static final float    BUTTON_SHARE_H           = 53;
	public static final float  BUTTON_SHARE_PADDING_LEFT= 23;
	public static final float  BUTTON_SHARE_PADDING_TOP= 21;
	public static final float  BUTTON_SHARE_SHADOW= 1;
	public static final float  BUTTON_SHARE_FONT_SIZE= 11;

	public static final float    BUTTON_BOOK_X           = 973;
	public static final float    BUTTON_BOOK_W           = 132;
	public static final float    BUTTON_BOOK_H           = 82;
	public static final float  BUTTON_BOOK_PADDING_LEFT= 27;
	public static final float  BUTTON_BOOK_PADDING_TOP= 6;
	public static final float  BUTTON_BOOK_FONT_SIZE= 8;
	
	/**
	 * The left arrow spans X 1475 to 1525 and the right arrow 1665 to 1715, so together they
	 * bracket the car button, which spans 1480 to 1705.
	 */
	public static final float BUTTON_CAR_ARROW_LEFT_X = 1475;
	public static final float BUTTON_CAR_ARROW_LEFT_Y = 120;
	public static final float BUTTON_CAR_ARROW_LEFT_W = 50;
	public static final float BUTTON_CAR_ARROW_LEFT_H = 80;
	
	public static final float BUTTON_CAR_ARROW_RIGHT_X = 1665;
	public static final float BUTTON_CAR_ARROW_RIGHT_Y = 120;
	public static final float BUTTON_CAR_ARROW_RIGHT_W = 50;
	public static final float BUTTON_CAR_ARROW_RIGHT_H = 80;
	
	public static final float BUTTON_CAR_X = 1480;
	public static final float BUTTON_CAR_Y = 176;
	public static final float BUTTON_CAR_W = 225;
	public static final float BUTTON_CAR_H = 200;
	
	public static final float BUTTON_CAR_EDIT_INFO_X = 1510;
	public static final float BUTTON_CAR_EDIT_INFO_Y = 143;
	public static final float BUTTON_CAR_EDIT_INFO_W = 170;
	public static final float BUTTON_CAR_EDIT_INFO_H = 35;
	
	public static final float INFO_CAR_OUT_INFO_X=1495;
	public static final float INFO_CAR_OUT_INFO_Y=180;
	public static final float INFO_CAR_OUT_INFO_W=200;
	public static final float INFO_CAR_OUT_INFO_H=35;
	
	public static final float IMAGE_LAMP_X= 0;
	public static final float IMAGE_LAMP_Y = 87;
	public static final float IMAGE_LAMP_W = 160.3f;
	public static final float IMAGE_LAMP_H = 175.5f;

	/**
	 * Selectors for putViewAsMessage. 0 writes the add-kids chalkboard text and 1 writes the
	 * tap-a-kid hint; any other value leaves the text as it was.
	 */
	private static final int MESSAGE_ADD_KIDS = 0;
	private static final int MESSAGE_SEE_MAP = 1;

	FrameLayout actionBar;

	/**
	 * Profile of the signed-in user, copied from the ego element on every render. savePreferences,
	 * showProfile, the analytics labels and the rate dialogs all read these, so they hold the
	 * values of the last render.
	 */
	String 	EGOUserName             = "";
	String 	EGOUserEmail            = "";
	String 	EGOUserMSISDN           = "";
	String 	EGOUserIMEI             = "";
	String 	EGOUserPicturePath      = "";
	String  EGOUserNumNotifications  = "";
	String  EGOLatitide             = "";
	String  EGOLongitude            = "";
	boolean EGOUserEmailValidated   = false;
	Boolean EGOAllowPartner         = false;
	Boolean EGOAllowKids            = false;
	/**
	 * Set from the ego premium flag in the main build, and set to true for any other application
	 * ID. It decides whether onCreate queries the store and whether the kid gauge opens
	 * GetPremium.
	 */
	boolean finalPremium			= false;
	/**
	 * Name, color and IDs of the car currently drawn, filled by drawCar. onclickEditInfoCar needs
	 * both IDs to be non-empty, so editing does nothing until a real car has been drawn.
	 */
	String nameCarSelected="";
	String colorCarSelected="";
	String carDeviceID=null;
	String carPartnerID=null;
	/**
	 * Index of the last car element, or -1 when there are no cars. MainApplication.indexCar moves
	 * through -1..maxCars, where -1 is the add-car state.
	 */
	int maxCars=0;
	
	/**
	 * Keeps the car-store banner to once per activity instance; onCreate resets it to false.
	 */
	boolean bShowAdCar=false;
	
	/**
	 * At most four kin elements get polaroids, and any later ones are not drawn. This keeps the
	 * kin0..kin5 views enough for up to four kids plus the hint slot and, with fewer than four
	 * kids, both add slots.
	 */
	private static final int MAX_KINS = 4;
	
	/**
	 * Used as the request code when FaceMap is opened, and also as the result code that the
	 * settings screen (request 102) returns to ask for a full reload.
	 */
	private static final int RELOAD = 69;

	/**
	 * Request codes for the system contact picker. onActivityResult turns them back into the role
	 * sent with the invitation. They share values with the MESSAGE constants but serve only as
	 * request codes.
	 */
	private final int PICK_CONTACT_ADD_SON = 0;
	private final int PICK_CONTACT_ADD_DAUGHTER = 1;
	private final int PICK_CONTACT_ADD_FATHER = 2;
	private final int PICK_CONTACT_ADD_MOTHER = 3;	

    /**
     * Lets onResume tell the first resume after onCreate, which counts a launch, from later
     * resumes, which reload from the server.
     */
    private boolean firstStart = false;
    boolean bScreen = false;

    ParentViewBuildVariantEngine pvbe;

    /**
     * drawCar lights the fuel icon when the car's fuelLevel, parsed as a float, is below this
     * value.
     */
    protected static final float MIN_FUEL_LEVEL= 15.0f;
    
    /**
     * Flashlight controller. onPause reads its enabled flag to turn the torch off when the screen
     * leaves.
     */
    Lamp lamp;
    
    View.OnLongClickListener listener;

	static void ___onClickListeners(){}

	/**
	 * Opens the system contact picker. The chosen contact comes back to onActivityResult under
	 * PICK_CONTACT_ADD_FATHER and is invited with role father. putViewAsAddFather binds this
	 * listener to the partner slot.
	 */
	View.OnClickListener eventButtonAddFather = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/contact");
			startActivityForResult(intent, PICK_CONTACT_ADD_FATHER);
		}
	};

	/**
	 * Same flow as eventButtonAddFather, but the result is filed under PICK_CONTACT_ADD_MOTHER and
	 * the invitation uses role mother.
	 */
	View.OnClickListener eventButtonAddMother = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/contact");
			startActivityForResult(intent, PICK_CONTACT_ADD_MOTHER);
		}
	};

	/**
	 * Bound to the add-son slot in getParentViewFromXML. It either opens the family-member chooser
	 * or goes straight to the contact picker, depending on the check below.
	 */
	View.OnClickListener eventButtonAddSon = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			KLPhone p = new KLPhone(contextActivity);
			// Wearable builds in MCC 310 let the user choose the kind of family member first
			if (AppTarget.HAS_WEARABLE && p.getMcc() == 310) {
				// The chooser gets the whole XML and the role and answers under request code 75.
				// onActivityResult continues to the contact picker only when the chooser returns
				// 0, and it reads the role back from the result extras.
				Intent intent = new Intent(ParentView.this, AddFamilyMemberView.class);
				Bundle b = new Bundle();
				b.putString("com.braranex.kinlocate.xml", lastXML);
				b.putString("com.braranex.kinlocate.rol", "son");
				intent.putExtras(b);
				startActivityForResult(intent, 75);
			}
			else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, PICK_CONTACT_ADD_SON);
			}
		}
	};

	/**
	 * Same flow as eventButtonAddSon with role daughter; the direct path files the contact under
	 * PICK_CONTACT_ADD_DAUGHTER.
	 */
	View.OnClickListener eventButtonAddDaughter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			KLPhone p = new KLPhone(contextActivity);
			if (AppTarget.HAS_WEARABLE && p.getMcc() == 310) {
				Intent intent = new Intent(ParentView.this, AddFamilyMemberView.class);
				Bundle b = new Bundle();
				b.putString("com.braranex.kinlocate.xml", lastXML);
				b.putString("com.braranex.kinlocate.rol", "daughter");
				intent.putExtras(b);
				startActivityForResult(intent, 75);
			}
			else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, PICK_CONTACT_ADD_DAUGHTER);
			}
		}
	};

	/**
	 * Reads only the first partner element, so with no partner the click does nothing. The parent2
	 * face view is captured so that removeKin can clear its cached bitmap once the server confirms
	 * the removal.
	 */
	View.OnClickListener eventRemovePartner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ItemImageView imageView = (ItemImageView) findViewById(R.id.parent2).findViewById(R.id.ImageFace);
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(lastXML).getElementsByTagName("partner");
			if (nl.getLength() > 0) {
				Element e = (Element) nl.item(0);
				String nameKin = parser.getValue(e, "name");
				final String msisdnKin = parser.getValue(e, "msisdn");
				final String imeiKin = parser.getValue(e, "imei");
				String sName = Tools.checkLenghtName(nameKin);
				AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.AreYouSureFamilyJoin1) + " " + sName + " " + getString(R.string.AreYouSureFamilyJoin2), getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {
					@Override
					public void onData(boolean bResult) {
						if (bResult)
							removeKin(msisdnKin, imeiKin, imageView);
					}
				});
			}
		}
	};

	/**
	 * Goes two levels up from the clicked view to the slot and reads the kin index that
	 * getParentViewFromXML stored on its face view. That index selects the kin element in lastXML,
	 * so lastXML must still be the XML the slots were drawn from.
	 */
	View.OnClickListener eventRemoveKin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ItemImageView imageView = (ItemImageView) ((View) v.getParent().getParent()).findViewById(R.id.ImageFace);
			int kin = imageView.getiKin();
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(lastXML).getElementsByTagName("kin");
			Element e = (Element) nl.item(kin);
			String nameKin = parser.getValue(e, "name");
			final String msisdnKin = parser.getValue(e, "msisdn");
			final String imeiKin = parser.getValue(e, "imei");
			String sName = Tools.checkLenghtName(nameKin);
			AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionRemoveA) + " " + sName + " " + getString(R.string.QuestionRemoveB), getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {
				@Override
				public void onData(boolean bResult) {
					if (bResult)
						removeKin(msisdnKin, imeiKin, imageView);
				}
			});
		}
	};

	/**
	 * Opens the face map for the partner, passing the bitmap of the partner's face.
	 * getParentViewFromXML binds it only when the partner status is 0, 1, 2 or 5.
	 */
	View.OnClickListener eventPartnerMap = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bitmap bitmap = ((ItemImageView) findViewById(R.id.parent2).findViewById(R.id.ImageFace)).getBitmap();
			AppMethods.launchFaceMapActivity((Activity) contextActivity, "com.braranex.kinlocate.partnerView", lastXML, bitmap);
		}
	};

	View.OnClickListener eventPartnerCall = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dials the first partner element. ACTION_CALL places the call directly instead of
			// opening the dialer.
			eventAnalytics("OtherButtons","CallPolaroid",AppMethods.getRolLabelForAnalytics(EGOUserRol));
			XMLParser parser = new XMLParser();
			Element e = (Element) parser.getDomElement(lastXML).getElementsByTagName("partner").item(0);
			String msisdn = parser.getValue(e, "msisdn");
			String status = parser.getValue(e, "status");
			// Statuses 0, 2 and 5 get a plus in front of the number; any other status uses it as
			// stored. For msisdn 5551234, status 2 gives tel:+5551234 and status 1 gives
			// tel:5551234.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// confirmed, sent and trying members are dialled in international format
			if (!status.equals("0") && !status.equals("2") && !status.equals("5"))
				callIntent.setData(Uri.parse("tel:" + msisdn));
			else
				callIntent.setData(Uri.parse("tel:+" + msisdn));
			startActivity(callIntent);
		}
	};

	/**
	 * Opens the face map in ego mode with the user's own face bitmap; getParentViewFromXML binds
	 * it to the parent1 frame.
	 */
	View.OnClickListener eventEgoMap = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bitmap bitmap = ((ItemImageView) findViewById(R.id.parent1).findViewById(R.id.ImageFace)).getBitmap();
			AppMethods.launchFaceMapActivity((Activity) contextActivity, "com.braranex.kinlocate.egoView", lastXML, bitmap);
		}
	};

	/**
	 * Handles a tap on a kid polaroid. A kin whose deviceType is wearable and whose status is 1
	 * goes to JoinWearableView with kin_state 1. Any other kin opens FaceMap, but only once Google
	 * Play services report success.
	 */
	View.OnClickListener eventButtonKin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ItemImageView imageView = (ItemImageView) ((View) v.getParent().getParent()).findViewById(R.id.ImageFace);
			int kin = imageView.getiKin();
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(lastXML).getElementsByTagName("kin");
			Element e = (Element) nl.item(kin);
			String deviceType = parser.getValue(e, "deviceType");
			String status = parser.getValue(e, "status");
			if (deviceType.compareTo("wearable") == 0 && status.equals("1")) {
				Intent intent = new Intent(ParentView.this, JoinWearableView.class);
				Bundle b = new Bundle();
				b.putString("com.braranex.kinlocate.xml", lastXML);
				b.putInt("com.braranex.kinlocate.kin", kin);
				b.putInt("com.braranex.kinlocate.kin_state", 1);
				intent.putExtras(b);
				startActivity(intent);
			}
			else {
				// A problem the user can resolve shows the Play services error dialog under
				// request code 9000. Any other problem shows the unsupported-device message, and
				// the map is not opened.
				GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
				int resultCode = googleAPI.isGooglePlayServicesAvailable(ParentView.this);
				if (resultCode != ConnectionResult.SUCCESS) {
					Log.d("kinlocate", "Location - Google services not found");
					if (googleAPI.isUserResolvableError(resultCode))
						googleAPI.getErrorDialog(ParentView.this, resultCode, 9000).show();
					else {
						Log.d("kinlocate", "Location - This device is not supported.");
						AppDialogs.msgDialog(ParentView.this, null, getString(R.string.deviceSupported), 5500.0);
					}
				}
				else {
					// FaceMap receives the XML, egoView false, the kin index and the face bitmap,
					// and is started under RELOAD.
					Intent intent = new Intent(ParentView.this, FaceMap.class);
					Bitmap bitmap = imageView.getBitmap();
					Bundle b = new Bundle();
					b.putString("com.braranex.kinlocate.xml", lastXML);
					b.putBoolean("com.braranex.kinlocate.egoView", false);
					b.putInt("com.braranex.kinlocate.kin", kin);
					b.putParcelable("com.braranex.kinlocate.egopicture_id", bitmap);
					intent.putExtras(b);
					startActivityForResult(intent, RELOAD);
				}
			}
		}
	};

	View.OnClickListener eventCallKin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same dialling rule as eventPartnerCall. The tag is written as String.valueOf(i) in
			// getParentViewFromXML, so parseInt recovers the kin position that picks the element.
			eventAnalytics("OtherButtons","CallPolaroid",AppMethods.getRolLabelForAnalytics(EGOUserRol));
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(lastXML).getElementsByTagName("kin");
			// the call button's tag holds the kin index
			Element e = (Element) nl.item(Integer.parseInt(v.getTag().toString()));
			String msisdn = parser.getValue(e, "msisdn");
			String status = parser.getValue(e, "status");
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			if (!status.equals("0") && !status.equals("2") && !status.equals("5"))
				callIntent.setData(Uri.parse("tel:" + msisdn));
			else
				callIntent.setData(Uri.parse("tel:+" + msisdn));
			startActivity(callIntent);
		}
	};

	static void ___activityMethods(){}

	// ===========================================================
	// onCreate
	// ===========================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// registerBaseActivityReceiver here is paired with unRegisterBaseActivityReceiver in
		// onDestroy.
		super.onCreate(savedInstanceState);
		registerBaseActivityReceiver();
		setContentView(R.layout.activity_parent_view);
		activityNameForAnalytics= "ParentsView";
		firstStart=true;

		bShowAdCar=false;

		// The Lamp constructor looks up its image views, so the lamp must be created after
		// setContentView.
		lamp=new Lamp();
        // contextActivity must be set before getParentViewFromXML, which uses it for preferences,
        // animations and dialogs.
        contextActivity = this;
		
		// The launching intent must carry the XML extra. With no extras bundle at all, the next
		// line throws.
		Bundle bundleParam = getIntent().getExtras();
		lastXML = bundleParam.getString("com.braranex.kinlocate.xml");

		// Rendering fills the EGO fields and finalPremium, so savePreferences and the premium
		// check below must come after it to see current values.
		getParentViewFromXML();
		savePreferences();
		if (BuildConfig.DEBUG) {
			System.out.println("lastXML: "+lastXML);
		}
		ParentViewBuildVariantEngine.resizeScreen(this);
		// Families the server already marks premium, and builds with another application ID, skip
		// the store query.
		if (!finalPremium)
			checkPremium(lastXML);

	}

	// The menu key opens the profile instead of an options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown; the profile screen opens in its
		// place.
		showProfile();
		return false;
	}

	// ===========================================================
	// Methods for creating & destroying
	// ===========================================================

	@Override
	protected void onResume() {
		
		super.onResume();
        // Only the first resume after onCreate counts a launch. Every later resume, such as coming
        // back from settings, the map or the store, reloads from the server so that changes made
        // there appear here.
        if (firstStart) {
            firstStart = false;
            // For one specific application ID, an extra initialisation step runs before the
            // location dialog.
            if (BuildConfig.APPLICATION_ID.equals("com.partnerbrand.app"))
            	initLordatra();
            AppDialogs.locationDialog((Activity) contextActivity);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
            // Two counter keys are read: TimesCounter is the old key and timesItHasOpenTheApp the
            // current one.
            int timesCounter = prefs.getInt("TimesCounter", 0);
            int timesItHasOpenTheApp = prefs.getInt("timesItHasOpenTheApp", 0);
            // migrate the old counter key
            if (timesCounter > 0) {
    			// A migrated user is set to 7, so the increment below makes it 8. The rate prompt,
    			// which fires only at exactly 7, is therefore skipped for them.
    			timesCounter=0;
    			timesItHasOpenTheApp=7;
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putInt("timesItHasOpenTheApp", timesItHasOpenTheApp);
    			editor.remove("TimesCounter");
    			editor.commit();
            }
            // getParentViewFromXML already ran in onCreate with the stored value. So the
            // car-banner and outdated-version checks see the count before this increment, while
            // the rate check below sees it after.
            timesItHasOpenTheApp++;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("timesItHasOpenTheApp", timesItHasOpenTheApp);
			editor.commit();
            // Without a migration, this is true only on the seventh counted launch.
            if (timesItHasOpenTheApp == 7) {
            	rateUs();
            }
        }
        else {
        	reloadData();
        }
        
        // openActivity asks for a follow-up screen. It is cleared before the launch so the request
        // is acted on once, and both targets receive the current lastXML.
        MainApplication mainApplication = ((MainApplication)getApplicationContext());
    	if (mainApplication.openActivity != null) {
    		if (mainApplication.openActivity.equalsIgnoreCase("store")) {
    			mainApplication.openActivity=null;
    			Intent intent = new Intent(ParentView.this, DevicesView.class);
    			intent.putExtra("com.braranex.kinlocate.xml", lastXML);
    			startActivity(intent);
    		}
    		else if (mainApplication.openActivity.equalsIgnoreCase("premium")) {
    			mainApplication.openActivity=null;
    			Intent intent = new Intent(ParentView.this, GetPremium.class);
    			Bundle b = new Bundle();
    			b.putString("com.braranex.kinlocate.xml", lastXML);
    			intent.putExtras(b);
    			// GetPremium is opened under request code 72, the same code goPremium and
    			// showAdCar use.
    			startActivityForResult(intent, 72);            		
    		}
    	}

	}	

	@Override
	protected void onPause() {
		
		super.onPause();
		// startSwitch toggles the lamp, so it is called only while the lamp is on. This turns the
		// torch off and releases the camera when the screen goes to the background; any failure is
		// ignored.
		try {
			if (lamp.enabled)
				lamp.startSwitch();
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		// contextActivity is cleared only if it still refers to this instance, so a reference set
		// by a newer instance is left alone.
		unbindDrawables();
		if (contextActivity == this) {
			contextActivity = null;
		}
	}

	@Override
	public void onBackPressed() {

    	// Back asks for confirmation instead of finishing; answering Yes closes every activity
    	// through exitapp.
    	AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionExit), getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {
			public void onData(boolean bResult) {
				if (bResult)
					exitapp();
			}
		});
	}

	static void ___actResultListener(){}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 102 is the settings screen from showProfile. Its result 81 sends a kiss as if
		// the kiss view had been tapped.
		if (requestCode == 102 && resultCode == 81) {
			ImageView imageKisses = (ImageView) findViewById(R.id.sendKiss);
			onSendKiss(imageKisses);
		}
		else if (requestCode == 102 && resultCode == RELOAD) {
			((ItemImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).setBitmap(null);
			((ItemImageView)findViewById(R.id.kin0).findViewById(R.id.ImageFace)).setBitmap(null);
			((ItemImageView)findViewById(R.id.kin1).findViewById(R.id.ImageFace)).setBitmap(null);
			((ItemImageView)findViewById(R.id.kin2).findViewById(R.id.ImageFace)).setBitmap(null);
			((ItemImageView)findViewById(R.id.kin3).findViewById(R.id.ImageFace)).setBitmap(null);
			// Before this reload the cached bitmaps of the partner and kin0 to kin3 are cleared.
			// Kids fill at most four slots, so those are the only slots that can hold a face, and
			// the redraw falls back to the picture URL or a silhouette.
			reloadData();
		}
		else if (requestCode == 73) {
			// Request 73 shows the post-invitation screen whatever the result code and even with a
			// null intent.
			showAfterInvite();
		}
		else if (intent != null) {
			// 75 is the add-family-member chooser. A result of 0 continues with the normal contact
			// picker, and the contact is filed with the role the chooser was opened for.
			if (requestCode == 75 && resultCode == RESULT_OK) {
				// getExtras on the chooser result must not be null here. Any value other than 0
				// ends the flow without opening the picker.
				if (intent.getExtras().getInt("com.braranex.kinlocate.addFamilyMemberResult") == 0) {
					Intent contactIntent = new Intent(Intent.ACTION_PICK);
					contactIntent.setType("vnd.android.cursor.dir/contact");
					startActivityForResult(contactIntent, "daughter".equals(intent.getExtras().getString("com.braranex.kinlocate.rol")) ? PICK_CONTACT_ADD_DAUGHTER : PICK_CONTACT_ADD_SON);
				}
			}
			else if (intent.getData() != null
					&& (requestCode == PICK_CONTACT_ADD_SON || requestCode == PICK_CONTACT_ADD_DAUGHTER || requestCode == PICK_CONTACT_ADD_MOTHER || requestCode == PICK_CONTACT_ADD_FATHER)
					&& resultCode == RESULT_OK) {
				// Reads the contact row for its _id, display_name and has_phone_number. The row
				// cursor is closed before the phone query, and the finally block closes whichever
				// cursor is still open.
				Uri contactUri = intent.getData();
				Cursor cursor = null;
				Cursor pCur = null;
				try {
					cursor = getContentResolver().query(contactUri, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String contactId = cursor.getString(cursor.getColumnIndex("_id"));
						String name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
						String hasphoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("has_phone_number"));
						cursor.close();
						if (hasphoneNumber.equals("1")) {
							ContentResolver cr = getContentResolver();
							pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
							// The role follows the request code. Son is only the starting value,
							// since each of the four accepted codes assigns its own role.
							String rol = "son";
							if (requestCode == PICK_CONTACT_ADD_SON)
								rol = "son";
							else if (requestCode == PICK_CONTACT_ADD_DAUGHTER)
								rol = "daughter";
							else if (requestCode == PICK_CONTACT_ADD_MOTHER)
								rol = "mother";
							else if (requestCode == PICK_CONTACT_ADD_FATHER)
								rol = "father";
							final String sfRol = rol;
							if (pCur.getCount() >= 0 && pCur != null) {
								if (pCur.getCount() > 1) {
									// several numbers: let the user choose one
									AppDialogs.customSelectPhoneDialog((Activity) contextActivity, pCur, name, sfRol);
									// The number the user picks arrives through this listener. It
									// builds the same afterInviteBundle as the single-number path
									// and then sends the invitation.
									AppDialogs.setDialogPhoneListener(new AppDialogs.OnDialogPhoneListener() {
										@Override
										public void numSelect(String name, String sfRol, String sNumber) {
											afterInviteBundle = new Bundle();
											afterInviteBundle.putString("com.braranex.kinlocate.name", name);
											afterInviteBundle.putString("com.braranex.kinlocate.invitedRol", sfRol);
											afterInviteBundle.putInt("com.braranex.kinlocate.partnerView", 0);
											addInvitation(name, sfRol, sNumber);
										}
									});
								}
								else {
									// With a single number, moveToNext moves from before the first
									// row onto it. Tools.normalizeNumber reads that row, and an
									// empty result means no invitation is sent.
									pCur.moveToNext();
									String lnumber = Tools.normalizeNumber(pCur);
									if (lnumber.length() > 0) {
										afterInviteBundle = new Bundle();
										afterInviteBundle.putString("com.braranex.kinlocate.name", name);
										afterInviteBundle.putString("com.braranex.kinlocate.invitedRol", sfRol);
										afterInviteBundle.putInt("com.braranex.kinlocate.partnerView", 0);
										addInvitation(name, sfRol, lnumber);
									}
								}
								pCur.close();
							}
						}
						else {
							// A contact with has_phone_number other than 1 cannot be invited, and
							// the user is told so by name.
							Toast.makeText(getApplicationContext(), getString(R.string.SorryA) + " " + name + " " + getString(R.string.SorryB), Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e1) {
					// Any exception while reading the contact, such as a missing column, ends in
					// the invalid-contact toast.
					Toast.makeText(getApplicationContext(), getString(R.string.InvalidContact), Toast.LENGTH_LONG).show();
				} finally {
					if (cursor != null && !cursor.isClosed())
						cursor.close();
					if (pCur != null && !pCur.isClosed())
						pCur.close();
				}
			}
		}
	}
	
	static void ___buttonActions(){}
	
	/**
	 * Opens GetPremium under request code 72. The analytics label is the role label plus WithKids
	 * or WithOutKids, depending on whether any kin element exists. The view argument may be null,
	 * as the gauge listener passes null.
	 */
	public void goPremium( View v){
		// put google analytics stuff
		
		String withKids="WithKids";
		XMLParser parser = new XMLParser();
		Document doc=parser.getDomElement(lastXML);
		NodeList nl=doc.getElementsByTagName("kin");
		if (nl.getLength()==0)
			withKids = "WithOutKids";
		
		eventAnalytics("FamilyPremium","ClickGetPremium",AppMethods.getRolLabelForAnalytics(EGOUserRol)+withKids);
		Intent intent = new Intent(this, GetPremium.class);
		Bundle b = new Bundle();
		b.putString("com.braranex.kinlocate.xml", lastXML);
		intent.putExtras(b);
		startActivityForResult(intent, 72);
	}

	public void onSettings(View v) {
		showProfile();
	}

	/**
	 * Button hook that re-fetches the start XML from the server and redraws.
	 */
	public void refreshView(View v) {

		reloadData();
	}

	/**
	 * Plain-text share chooser with the app name as subject and the share message as body.
	 */
	public void onclickShare(View v) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = getString(R.string.ShareMsg);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));
	}

	/**
	 * Asks whether the user likes the app and then rewrites the same dialog. Yes offers the store
	 * page, and No offers an email to support.
	 */
	public void onFeedBack(View v) {
		
		eventAnalytics("OtherButtons","Questions",AppMethods.getRolLabelForAnalytics(EGOUserRol));
		
		final Dialog dialog = AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionLike), getString(R.string.No), getString(R.string.Yes), R.drawable.icon_star, null);	
		AppDialogs.setListener(dialog, false, new ItemCustomDialog.OnEventDialogListener() {

			public void onData(boolean bResult) {
                // Either answer raises the launch counter to at least 7. The next launch then
                // increments past 7, so the automatic rate prompt in onResume, which needs exactly
                // 7, cannot appear again.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
                int timesItHasOpenTheApp = prefs.getInt("timesItHasOpenTheApp", 0);
                if (timesItHasOpenTheApp < 7) {
        			timesItHasOpenTheApp=7;
        			SharedPreferences.Editor editor = prefs.edit();
        			editor.putInt("timesItHasOpenTheApp", timesItHasOpenTheApp);
        			editor.commit();
                }
				if (bResult) {
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.HelpWithFiveStars,EGOUserName), getString(R.string.Continue), R.drawable.icon_star, new ItemCustomDialog.OnEventDialogListener() {
							
						@Override
						public void onData(boolean bResult) {
							if (bResult) {
								eventAnalytics("Social","LikeAppRateUs",AppMethods.getRolLabelForAnalytics(EGOUserRol));
								// The store URL is built from this app's own package name.
								String urlRating = "http://play.google.com/store/apps/details?id="+getPackageName();
								Uri uri = Uri.parse(urlRating);
								startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}							
						}						
					});
				}		
				else {
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.NoLike,EGOUserName), getString(R.string.Accept), R.drawable.icon_star, new ItemCustomDialog.OnEventDialogListener() {												
						@Override
						public void onData(boolean bResult) {
							if (bResult) {
								eventAnalytics("Social","NotLikeAppWriteWhy",AppMethods.getRolLabelForAnalytics(EGOUserRol));
								// The question dialog is cancelled before the mail chooser opens.
								// With no email client, ActivityNotFoundException is caught and a
								// toast is shown instead.
								dialog.cancel();
								Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@support-mail.example", null));
								i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
								i.putExtra(Intent.EXTRA_TEXT   , "");
								try {
								    startActivity(Intent.createChooser(i, "Send mail..."));
								} catch (ActivityNotFoundException ex) {
								    Toast.makeText(ParentView.this, getString(R.string.NoEmailClients), Toast.LENGTH_SHORT).show();
								}
							}
						}						
					});
				}
			}
		});  		
	}

	public void onSendKiss(View v) {
		sendKiss();
	}

	public void onclickPanic(View v) {
		sendPanic();
	}

	public void onClickBooks(View v) {
		eventAnalytics("OtherButtons","Tutorial",AppMethods.getRolLabelForAnalytics(EGOUserRol));
		Intent intent = new Intent(this, TutorialView.class);
		startActivity(intent);
	}

	public void onclickRateUs(View v) {
		rateUs();
	}
	
	/**
	 * Toggles the flashlight; exceptions from the camera are swallowed.
	 */
	public void onclickLamp(View v) {
		try {
			lamp.startSwitch();
		} catch (Exception e) {}
	}
	
	/**
	 * Opens the device store screen with the current XML.
	 */
	public void onclickStore(View v) {
		eventAnalytics("dondeEstaStore","ClickStoreIcon",AppMethods.getRolLabelForAnalytics(EGOUserRol));
		Intent intent = new Intent(contextActivity, DevicesView.class);
		intent.putExtra("com.braranex.kinlocate.xml", lastXML);
		contextActivity.startActivity(intent);
	}
	
	/**
	 * The add-car button's visibility tells the garage states apart. When it is hidden a car is
	 * selected, and the tap opens the car map at MainApplication.indexCar. When it is visible the
	 * add-car state is shown, and the tap offers the device purchase.
	 */
	public void onclickCar(View v) {
		if (((ImageView)findViewById(R.id.btnAddCar)).getVisibility()!=View.VISIBLE)
		{
			XMLParser parser = new XMLParser();
			Document doc=parser.getDomElement(lastXML);
			NodeList nl=doc.getElementsByTagName("car");
			if (nl.getLength()>0) {
				AppMethods.launchCarMapActivity((Activity) contextActivity, lastXML, MainApplication.indexCar);
			}
		}
		else
		{
			eventAnalytics("dondeEstaCar", "ClickAddCar",AppMethods.getRolLabelForAnalytics(EGOUserRol));
			AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.BuyCarDeviceMessage), getString(R.string.Accept), null, new ItemCustomDialog.OnEventDialogListener() {
				public void onData(boolean bResult) {
					if (bResult) {
						goToCarDevice();
					}
				}
			});
		}
	}
	
	/**
	 * Explains the icon's two states with its gray and lit drawables. The ignition and fuel
	 * handlers below follow the same pattern.
	 */
	public void onclickCarBattery(View v) {
		AppDialogs.msgInfoDialog((Activity) contextActivity, getString(R.string.app_name), getResources().getString(R.string.GoodBatteryLevel), R.drawable.btn_car_battery_gray, getResources().getString(R.string.LowBatteryLevel), R.drawable.btn_car_battery_on, 5500);
	}
	
	public void onclickCarIgnition(View v) {
		AppDialogs.msgInfoDialog((Activity) contextActivity, getString(R.string.app_name), getResources().getString(R.string.IndicatesCarOFF), R.drawable.btn_car_ignition_gray, getResources().getString(R.string.IndicatesCarON), R.drawable.btn_car_ignition_on, 5500);
	}
	
	public void onclickCarGas(View v) {
		AppDialogs.msgInfoDialog((Activity) contextActivity, getString(R.string.app_name), getResources().getString(R.string.GoodFuelLevel), R.drawable.btn_car_gas_gray, getResources().getString(R.string.LowFuelLevel), R.drawable.btn_car_gas_on, 5500);
	}
	
	/**
	 * TroublesView (request 104) opens only when a car is selected and its element lists at least
	 * one troubleCode. Every other case shows the legend dialog.
	 */
	public void onclickCarTroubles(View v) {
		
		XMLParser parser = new XMLParser();
		Document doc=parser.getDomElement(lastXML);
		NodeList nl=doc.getElementsByTagName("car");
		if (nl.getLength()==0)
			AppDialogs.msgInfoDialog((Activity) contextActivity, getString(R.string.app_name), getResources().getString(R.string.EverythingWorksWell), R.drawable.btn_car_trouble_gray, getResources().getString(R.string.IndicatesProblem), R.drawable.btn_car_trouble_on, 5500);
		else
		{
			if (MainApplication.indexCar> -1)
			{
				Element e=(Element) nl.item(MainApplication.indexCar);
				NodeList troubleCodesList=e.getElementsByTagName("troubleCode");
				if (troubleCodesList.getLength()==0)
					AppDialogs.msgInfoDialog((Activity) contextActivity, getString(R.string.app_name), getResources().getString(R.string.EverythingWorksWell), R.drawable.btn_car_trouble_gray, getResources().getString(R.string.IndicatesProblem), R.drawable.btn_car_trouble_on, 5500);
				else
				{
					if (MainApplication.indexCar > -1){
						Intent intent = new Intent(contextActivity, TroublesView.class);
						intent.putExtra("com.braranex.kinlocate.xml", lastXML);
						intent.putExtra("com.braranex.kinlocate.carIndex", MainApplication.indexCar);
						startActivityForResult(intent, 104);
					}
					else
						AppDialogs.msgInfoDialog((Activity) contextActivity, getString(R.string.app_name), getResources().getString(R.string.EverythingWorksWell), R.drawable.btn_car_trouble_gray, getResources().getString(R.string.IndicatesProblem), R.drawable.btn_car_trouble_on, 5500);
				}
			}
			else
				AppDialogs.msgInfoDialog((Activity) contextActivity, getString(R.string.app_name), getResources().getString(R.string.EverythingWorksWell), R.drawable.btn_car_trouble_gray, getResources().getString(R.string.IndicatesProblem), R.drawable.btn_car_trouble_on, 5500);
		}
	}
	
	/**
	 * Steps back through -1..maxCars and wraps around. With two cars, maxCars is 1, so from -1 the
	 * index drops to -2 and wraps to 1, and from 0 it moves to the add-car state at -1.
	 */
	public void onclickArrowLeft(View v) {
		if (lastXML!=null && lastXML.length()>0)
		{	
			MainApplication.indexCar--;
			if (MainApplication.indexCar<-1)
				MainApplication.indexCar=maxCars;
			drawCar(lastXML, MainApplication.indexCar);
		}
	}
	
	/**
	 * Steps forward and wraps. With two cars, index 1 moves to 2, which is above maxCars, so it
	 * becomes -1, the add-car state.
	 */
	public void onclickArrowRight(View v) {
		if (lastXML!=null && lastXML.length()>0)
		{
			MainApplication.indexCar++;
			if (MainApplication.indexCar>maxCars)
				MainApplication.indexCar=-1;
			drawCar(lastXML, MainApplication.indexCar);
		}
	}
	
	/**
	 * Works only after drawCar has filled both IDs. The dialog starts with the current name and
	 * color, and a successful save reloads so the garage shows the new values.
	 */
	public void onclickEditInfoCar(View v) {
		if (carDeviceID != null && carDeviceID.length()> 0 && carPartnerID!=null && carPartnerID.length()>0)
		{
			AppDialogs.editCarInfoDialog((Activity) contextActivity, null, getString(R.string.carName), nameCarSelected, colorCarSelected, new AppDialogs.OnDialogCarInfoListener() {
				
				@Override
				public void onData(boolean bResult, String name, String color) {
					if (bResult)
					{
						AppServerMethods appServerMethods = new AppServerMethods();
						appServerMethods.setCarPersonalInfo((Activity) contextActivity, carPartnerID, carDeviceID, name, color, new AppServerMethods.OnFinishListener() {
							
							@Override
							public void onData(boolean bResult, String sResponse) {
								if (bResult)
								{
									reloadData();
								}
							}
						});
					}
				}
			});
		}		
	}

	static void ___helperMethods(){}
	
	/**
	 * Called at the start of every render, so each redraw also sends a location broadcast.
	 */
	private void SendLocation() {
		// Ask LocationScanner to send the current location
		Intent intent = new Intent(getApplicationContext(), LocationScanner.class);
		intent.setAction("com.braranex.kinlocate.sendlocation");
		this.sendBroadcast(intent);
		Log.d("kinlocate", "Broadcast Sent!");
	}

	/**
	 * Closes every activity through the base helper.
	 */
	private void exitapp() {
		closeAllActivities();
	}

	/**
	 * Copies the profile into the default preferences for other screens.
	 * splitCountryCodeAndPhoneNumber returns the country code at index 0 and the number at index
	 * 1. When it returns null, or the MSISDN is empty, the code is stored empty and the number is
	 * kept whole.
	 */
	private void savePreferences() {
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com.braranex.kinlocate.profileName", EGOUserName);
		editor.putString("com.braranex.kinlocate.profileEmail", EGOUserEmail);
		editor.putString("com.braranex.kinlocate.profileMSISDN", EGOUserMSISDN);
		if (EGOUserMSISDN!=null && EGOUserMSISDN.length()>0)
		{
			String[] array = Tools.splitCountryCodeAndPhoneNumber(EGOUserMSISDN);
			if (array!=null) {
				editor.putString("com.braranex.kinlocate.profileCountryCode", array[0]);
				editor.putString("com.braranex.kinlocate.profilePhoneNumber", array[1]);
			} else {
				editor.putString("com.braranex.kinlocate.profileCountryCode", "");
				editor.putString("com.braranex.kinlocate.profilePhoneNumber", EGOUserMSISDN);
			}
		}
		else
		{
			editor.putString("com.braranex.kinlocate.profileCountryCode", "");
			editor.putString("com.braranex.kinlocate.profilePhoneNumber", EGOUserMSISDN);
		}
		// The Boolean profile fields are unboxed here. They start as false and are assigned from
		// Boolean.parseBoolean, so they are not null.
		editor.putBoolean("com.braranex.kinlocate.profileAllowPartner", EGOAllowPartner);
		editor.putBoolean("com.braranex.kinlocate.profileAllowKids", EGOAllowKids);
		editor.commit();
	}

	/**
	 * Saves preferences first so the settings screen reads current values. It also passes
	 * iRelative and iPending from the last render, and its results come back under request code
	 * 102.
	 */
	private void showProfile() {

		savePreferences();
		Intent intent = new Intent(this, SettingsView.class);
		intent.putExtra("com.braranex.kinlocate.type_view", 0);
		Bitmap bitmap = ((ItemImageView)findViewById(R.id.parent1).findViewById(R.id.ImageFace)).getBitmap();
		intent.putExtra("com.braranex.kinlocate.egopicture_id", bitmap);
		intent.putExtra("com.braranex.kinlocate.rol", EGOUserRol);
		intent.putExtra("com.braranex.kinlocate.imei", EGOUserIMEI);
		intent.putExtra("com.braranex.kinlocate.email", EGOUserEmail);
		intent.putExtra("com.braranex.kinlocate.name", EGOUserName);
		intent.putExtra("com.braranex.kinlocate.relative", iRelative);
		intent.putExtra("com.braranex.kinlocate.pending", iPending);        
		intent.putExtra("com.braranex.kinlocate.xml", lastXML);
		startActivityForResult(intent, 102);
	}
	
	/**
	 * Shows the busy indicator and asks the server for a fresh start XML, ignoring the answer if
	 * the activity is finishing. A failed request keeps the old lastXML and the view as it is.
	 */
	private void reloadData() {
		
		refreshAction(true);
		AppServerMethods serverMethods = new AppServerMethods();
		serverMethods.setStart(contextActivity, new AppServerMethods.OnFinishListener() {

			@Override
			public void onData(boolean bResult, String sResponse) {
				if (!isFinishing()) {
					refreshAction(false);
					
					if (bResult) {
						
						lastXML = sResponse;
						
						// The shared startData is updated from the new XML before the response
						// type is checked.
						MainApplication.startData.setValuesFromXML(lastXML);
						
						XMLParser parser = new XMLParser();
						Document doc = parser.getDomElement(lastXML);
								NodeList nl = doc.getElementsByTagName("kinlocate");
								String responseAtt="";
								if (nl.getLength() > 0) {
									Element e = (Element) nl.item(0);
									responseAtt = e.getAttribute("response");
								}

								// A parentview response redraws this screen; any other response
								// means another screen applies, so the app restarts at TableView.
								if (responseAtt.equals("parentview")) {
									savePreferences();
									getParentViewFromXML();
								}
								else
								{
									restart();
								}
					}
				} 
			}							
		});
	}

	/**
	 * Closes the other activities and this one, then opens TableView from scratch.
	 */
	private void restart() {
		
		closeAllActivities();
		finish();
		Intent intent = new Intent(this, TableView.class);
		startActivity(intent);
	}

	/**
	 * Shows the car-store banner at launch counts 8, 16, 24 and so on, at most once per instance,
	 * and only when the phone's MCC is between 310 and 316 or equals 334. A count of 16 shows it
	 * and 12 does not. Accepting goes to goToCarDevice; declining opens GetPremium under request
	 * code 72.
	 */
	void showAdCar(int timesItHasOpenTheApp) {
		if (bShowAdCar==false && timesItHasOpenTheApp>0 && timesItHasOpenTheApp%8==0)
		{	
			bShowAdCar=true;
			KLPhone p = new KLPhone(contextActivity);
			if ((p.getMcc()>=310 && p.getMcc()<=316) || p.getMcc()==334) {
				AppDialogs.storeBannerDialog((Activity) contextActivity, new ItemCustomDialog.OnEventDialogListener() {
					public void onData(boolean bResult) {
						if (bResult) {
							goToCarDevice();
						} else {
							Intent intent = new Intent(ParentView.this, GetPremium.class);
							Bundle b = new Bundle();
							b.putString("com.braranex.kinlocate.xml", lastXML);
							intent.putExtras(b);
							startActivityForResult(intent, 72);				
						}
					}
				});
			}
		}
	}

	/**
	 * Redraws the whole screen from lastXML in a fixed order: reset counters, send location, hide
	 * every slot, then version check, ego, partner, kids, filler slots and garage. The layout must
	 * contain parent1, parent2 and kin0 to kin5.
	 */
	private void getParentViewFromXML() {
		
		// iRelative counts members with status 0, 1, 2 or 5, and iPending counts those with 1. A
		// partner with status 2 and kids with 1, 4 and 0 give iRelative 3 and iPending 1.
		iRelative = 0;
		iPending = 0;

		SendLocation();

		putAllViewsAsInvisible();
		
		XMLParser parser = new XMLParser();
		Document doc=parser.getDomElement(lastXML);
		
        NodeList nl=doc.getElementsByTagName("kinlocate");
        int timesItHasOpenTheApp=0;
        // The launch count read here is the value stored before onResume adds this launch.
        if (nl.getLength()>0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
            timesItHasOpenTheApp = prefs.getInt("timesItHasOpenTheApp", 0);
            int timesItHasShownTheOutdatedDialog = prefs.getInt("timesItHasShownTheOutdatedDialog", 0);
            
			Element e=(Element) nl.item(0);
			String lastVersion=e.getAttribute("lastVersion");
			// Any failure, such as a missing or non-numeric lastVersion or a one-part version
			// string, is caught and simply skips the dialog.
			try {
				String myVersion=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	            boolean update = false;
	            // Only the major and minor parts are compared. Server 3.4 against app 3.2 means
	            // update, 4.0 against 3.9 means update, and 3.2.9 against 3.2.1 means no update.
	            String[] arrLastVersion = lastVersion.split("\\.");
	            String[] arrMyVersion = myVersion.split("\\.");
	            if (Integer.parseInt(arrLastVersion[0])>Integer.parseInt(arrMyVersion[0]))
	            {
	            	update=true;
	            }
	            else if (Integer.parseInt(arrLastVersion[0])==Integer.parseInt(arrMyVersion[0]) && 
	            		 Integer.parseInt(arrLastVersion[1])>Integer.parseInt(arrMyVersion[1]))
	            {
	            	update=true;
	            }

	            // Once the app is up to date, the shown-count resets, so a later version can
	            // prompt again.
	            if (!update)
	            {
	    			SharedPreferences.Editor editor = prefs.edit();
	    			editor.putInt("timesItHasShownTheOutdatedDialog", 0);
	    			editor.commit();
	            }
	            else
	            {
	            	// An outdated app prompts at launch counts that are multiples of 5, at most
	            	// twice. Counts 5 and 10 show the dialog, and 15 does not because two have
	            	// already been shown.
	            	if (timesItHasOpenTheApp>0 && timesItHasOpenTheApp%5==0 && timesItHasShownTheOutdatedDialog<2)
	    			{
	            		timesItHasShownTheOutdatedDialog++;
		    			SharedPreferences.Editor editor = prefs.edit();
		    			editor.putInt("timesItHasShownTheOutdatedDialog", timesItHasShownTheOutdatedDialog);
		    			editor.commit();
		    			newAppVersionAvailable();
	    			}
	            }
			} catch (Exception e2) {
				
			}
        }
		
		nl=doc.getElementsByTagName("ego");

		// If several ego elements exist, each one overwrites the fields and the view, so the last
		// one is what remains.
		for (int i = 0; i < nl.getLength(); i++) {

			Element e=(Element) nl.item(i);
			EGOUserName = parser.getValue(e, "name");
			EGOUserEmail = parser.getValue(e, "email");
			EGOUserEmailValidated = Boolean.parseBoolean(parser.getValue(e, "emailValidated"));
			EGOUserMSISDN = parser.getValue(e, "msisdn");
			EGOUserIMEI = parser.getValue(e, "imei");
			EGOUserPicturePath = parser.getValue(e, "picturePath");
			EGOUserNumNotifications = parser.getValue(e, "numNotifications");
			EGOAllowPartner = Boolean.parseBoolean(parser.getValue(e, "allowPartner"));
			EGOAllowKids = Boolean.parseBoolean(parser.getValue(e, "allowKids"));
			
			EGOLatitide="";
			EGOLongitude="";
			// Only the last lastposition element's lat and lon are kept; with none, both stay
			// empty.
			NodeList lastposition = e.getElementsByTagName("lastposition");
			if (lastposition != null && lastposition.getLength() != 0)
			{
				for (int j = 0; j < lastposition.getLength(); j++) {
					Element geo=(Element) lastposition.item(j);
					EGOLatitide=parser.getValue(geo, "lat");
					EGOLongitude=parser.getValue(geo, "lon");
				}
			}
			
			drawNotifications(EGOUserNumNotifications);
			// Only the main application ID reads the premium flag. Non-premium families there may
			// also get the car banner.
			if (BuildConfig.APPLICATION_ID.equals("com.braranex.kinlocate"))
			{
				Boolean isFamilyPremium = Boolean.parseBoolean(parser.getValue(e, "premium"));
				finalPremium=isFamilyPremium;
				if (isFamilyPremium) {
					findViewById(R.id.premiumbadge).setVisibility(View.VISIBLE);
					findViewById(R.id.buybutton).setVisibility(View.GONE);
				} else {
					findViewById(R.id.premiumbadge).setVisibility(View.GONE);
					findViewById(R.id.buybutton).setVisibility(View.VISIBLE);
					showAdCar(timesItHasOpenTheApp);
				}
			}
			else
			{
				findViewById(R.id.buybutton).setVisibility(View.GONE);
				findViewById(R.id.premiumbadge).setVisibility(View.GONE);
				finalPremium = true;
			}

			String status = parser.getValue(e, "status");

			EGOUserRol = parser.getValue(e, "rol");
			
			// The own polaroid is drawn like a parent with its name label and no call button, and
			// its status badge is hidden right after.
			putViewAsParent( findViewById(R.id.parent1), status,true );

			((ImageView) (ImageView)findViewById(R.id.parent1).findViewById(R.id.BadgeLocated)).setVisibility(View.INVISIBLE);
			
			// A silhouette by role is set only when no bitmap is cached. The picture URL is set
			// afterwards either way.
			if (((ItemImageView)findViewById(R.id.parent1).findViewById(R.id.ImageFace)).getBitmap()==null)
			{
				if (EGOUserRol.equals("father"))
					((ImageView)findViewById(R.id.parent1).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_father));
				else
					((ImageView)findViewById(R.id.parent1).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_mother));
			}
			((ItemImageView)findViewById(R.id.parent1).findViewById(R.id.ImageFace)).setUrlImage("http://pic.photohost.example/dataimages/" + EGOUserPicturePath);
			String sName = Tools.checkLenghtName(EGOUserName);
			((TextView) findViewById(R.id.parent1).findViewById(R.id.LabelKin)).setText(sName);
			((TextView) findViewById(R.id.parent1).findViewById(R.id.LabelKin2)).setText(sName);

			((ImageButton)findViewById(R.id.parent1).findViewById(R.id.ImageFrame)).setOnClickListener(eventEgoMap);

		}

		// At most the parent2 slot shows a partner; with several partner elements, the last one
		// drawn stays.
		nl=doc.getElementsByTagName("partner");
		int numPartners = nl.getLength();
		for (int i = 0; i < nl.getLength(); i++) {
		
			Element e=(Element) nl.item(i);

			String name = parser.getValue(e, "name");
			String status = parser.getValue(e, "status");
			String partnerRol = parser.getValue(e, "rol");
			String sPicturePath = parser.getValue(e, "picturePath");
			String msisdn = parser.getValue(e, "msisdn");
			
			putViewAsParent( findViewById(R.id.parent2), status,false );

			if (status.equals("2") || status.equals("0") || status.equals("5") || status.equals("1"))
			{
				iRelative++;
				if (status.equals("1"))
					iPending++;
			}

			// With no picture path, the phone's contact photo for the msisdn is tried. When there
			// is none, the cached bitmap is cleared so the silhouette below applies.
			if (sPicturePath.length()<=0) {
				Bitmap bitmap = AppMethods.getContactListPhoto(msisdn, this);
				if (bitmap!=null) {
					((ItemImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).setBitmap(bitmap);
					((ItemImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).setImageBitmap(bitmap);
				} else
					((ItemImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).setBitmap(null);
			}
			else
				((ItemImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).setUrlImage("http://pic.photohost.example/dataimages/" + sPicturePath);

			// Both roles currently get the heart silhouette.
			if (((ItemImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).getBitmap() == null)
			{
				if (partnerRol.equals("father"))
					((ImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_heart));
				else
					((ImageView)findViewById(R.id.parent2).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_heart));
			}

			String sName = Tools.checkLenghtName(name);
			((TextView) findViewById(R.id.parent2).findViewById(R.id.LabelKin)).setText(sName);
			((TextView) findViewById(R.id.parent2).findViewById(R.id.LabelKin2)).setText(sName);
			
			// Only these statuses open the partner map; the call listener is bound for any status.
			if (status.equals("2") || status.equals("1") || status.equals("0") || status.equals("5")){
				((ImageButton)findViewById(R.id.parent2).findViewById(R.id.ImageFrame)).setOnClickListener(eventPartnerMap);
			}

			((ImageButton)findViewById(R.id.parent2).findViewById(R.id.CallButton)).setOnClickListener(eventPartnerCall);
		}

		// With no partner, the slot invites the opposite parent: a father user gets the add-mother
		// slot and any other role gets add-father.
		if (numPartners == 0) {
				if (EGOUserRol.equals("father"))
					putViewAsAddMother( findViewById(R.id.parent2) );
				else
					putViewAsAddFather( findViewById(R.id.parent2) );

		}

		nl=doc.getElementsByTagName("kin");
		// Kids fill kin0 upwards. LastViewPosition starts just after the last kid and moves on as
		// the filler slots below are placed.
		int numKins = nl.getLength() >= MAX_KINS?MAX_KINS: nl.getLength();
		int LastViewPosition = numKins;
		for (int i = 0; i < numKins; i++) {
			String presence = "";

			Element e=(Element) nl.item(i);
			
			String name = parser.getValue(e, "name");
			String rol = parser.getValue(e, "rol");
			String status = parser.getValue(e, "status");
			String msisdn = parser.getValue(e, "msisdn");
			String sPicturePath = parser.getValue(e, "picturePath");
			// The slot view is found by resource name, kin plus the position. setiKin stores that
			// position on the face view for the remove and map listeners.
			int idKin = getResources().getIdentifier("kin" + i, "id", getPackageName());

			if (status.equals("2") || status.equals("0") || status.equals("5") || status.equals("1"))
			{
				iRelative++;
				if (status.equals("1"))
					iPending++;
			}
			((ItemImageView)findViewById(idKin).findViewById(R.id.ImageFace)).setiKin(i);

			if (sPicturePath.length()<=0) {
				Bitmap bitmap = AppMethods.getContactListPhoto(msisdn, this);
				if (bitmap!=null) {
					((ItemImageView)findViewById(idKin).findViewById(R.id.ImageFace)).setBitmap(bitmap);
					((ItemImageView)findViewById(idKin).findViewById(R.id.ImageFace)).setImageBitmap(bitmap);
				} else
					((ItemImageView)findViewById(idKin).findViewById(R.id.ImageFace)).setBitmap(null);
			}
			else
				((ItemImageView)findViewById(idKin).findViewById(R.id.ImageFace)).setUrlImage("http://pic.photohost.example/dataimages/" + sPicturePath);

			if (((ItemImageView)findViewById(idKin).findViewById(R.id.ImageFace)).getBitmap() == null)
			{
				if (rol.equals("daughter"))
					((ImageView)findViewById(idKin).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
				else
					((ImageView)findViewById(idKin).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
			}

			String sName = Tools.checkLenghtName(name);
			((TextView) findViewById(idKin).findViewById(R.id.LabelKin)).setText(sName);
			((TextView) findViewById(idKin).findViewById(R.id.LabelKin2)).setText(sName);

			// Home is checked after school, so a kid marked present at both gets the home gauge;
			// with neither, presence stays empty.
			NodeList nschool = e.getElementsByTagName("school");
			for (int j = 0; j < nschool.getLength(); j++) {
				Element geo=(Element) nschool.item(j);
				if (parser.getValue(geo, "presence").equals("true"))
					presence = "school";
			}

			NodeList nhome = e.getElementsByTagName("home");
			for (int j = 0; j < nhome.getLength(); j++) {
				Element geo=(Element) nhome.item(j);
				if (parser.getValue(geo, "presence").equals("true"))
					presence = "home";
			}

			// This runs after the face picture was chosen above. For statuses 1 and 4,
			// putViewAsKid replaces it with the role silhouette.
			putViewAsKid( findViewById(idKin), presence, status, rol);

			// The call button tag carries the kin position for eventCallKin.
			final int posicion = i;
			((ImageButton)findViewById(idKin).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonKin);
			((ImageButton)findViewById(idKin).findViewById(R.id.CallButton)).setOnClickListener(eventCallKin);
			((ImageButton)findViewById(idKin).findViewById(R.id.CallButton)).setTag(String.valueOf(posicion));
			
			// Tapping the gauge opens GetPremium only for a non-premium family and a kid with
			// status 2; otherwise the tap does nothing.
			final String finalStatus = status;
			ImageView imageViewGauge = (ImageView)findViewById(idKin).findViewById(R.id.ImageGaugePointer);
			imageViewGauge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!finalPremium && finalStatus.equals("2"))
						goPremium(null);
				}
			});

		}
		
		// Filler slots follow the kids. Zero kids give add son, add daughter and the add-kids
		// message in kin0 to kin2. Two kids give the hint in kin2 and add slots in kin3 and kin4.
		// Four kids give only the hint, in kin4.
		if (numKins > 0) {
			putViewAsMessage( findViewById(getResources().getIdentifier("kin"+LastViewPosition++, "id", getPackageName())), MESSAGE_SEE_MAP );
		}

		// The add-son slot comes first, and its frame is reached again through LastViewPosition -
		// 1 to bind the listener.
		if (numKins < MAX_KINS)
		{
			putViewAsAddKid(findViewById(getResources().getIdentifier("kin"+LastViewPosition++, "id", getPackageName())), true);
			((ImageButton)findViewById(getResources().getIdentifier("kin"+(LastViewPosition-1), "id", getPackageName())).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddSon);
		}
		
		// The add-daughter slot follows the add-son slot under the same rule.
		if (numKins < MAX_KINS)
		{
			putViewAsAddKid(findViewById(getResources().getIdentifier("kin"+LastViewPosition++, "id", getPackageName())), false);
			((ImageButton)findViewById(getResources().getIdentifier("kin"+(LastViewPosition-1), "id", getPackageName())).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddDaughter);
		}

		// With no kids, the chalkboard asking to add kids takes the slot after the two add slots.
		if (numKins == 0)
		{
			putViewAsMessage( findViewById(getResources().getIdentifier("kin"+LastViewPosition++, "id", getPackageName())), MESSAGE_ADD_KIDS );
		}

		// The garage panel and store icon are shown only for the main application ID.
		if (BuildConfig.APPLICATION_ID.equals("com.braranex.kinlocate"))
		{
			ImageView imageStore = (ImageView) findViewById(R.id.store);
			imageStore.setVisibility(View.VISIBLE);
			Animation alhpaframe = AnimationUtils.loadAnimation(contextActivity, R.anim.alphaframe);
			Animation alhpaSignPlus = AnimationUtils.loadAnimation(contextActivity, R.anim.alphasignplus);

			doc=parser.getDomElement(lastXML);
			nl=doc.getElementsByTagName("car");
			
			// With no cars, the index and maxCars are both set to -1, the status icons are off,
			// and the add-car elements pulse using the same animations as the add slots.
			if (nl.getLength()==0)
			{
				MainApplication.indexCar=-1;
				maxCars=-1;
				
				((ImageView)findViewById(R.id.btnCarTroubles)).setImageResource(R.drawable.btn_car_trouble_off);
				((ImageView)findViewById(R.id.btnCarGas)).setImageResource(R.drawable.btn_car_gas_off);
				((ImageView)findViewById(R.id.btnCarIgnition)).setImageResource(R.drawable.btn_car_ignition_off);
				((ImageView)findViewById(R.id.btnCarBattery)).setImageResource(R.drawable.btn_car_battery_off);
				((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car);
				
				findViewById(R.id.tvAddCar).setVisibility(View.VISIBLE);
				findViewById(R.id.btnAddCar).setVisibility(View.VISIBLE);
				findViewById(R.id.car).setVisibility(View.VISIBLE);
				findViewById(R.id.garageOptions).setVisibility(View.VISIBLE);
				
				findViewById(R.id.tvAddCar).startAnimation(alhpaframe);
				findViewById(R.id.btnAddCar).startAnimation(alhpaSignPlus);
				findViewById(R.id.car).startAnimation(alhpaframe);
				findViewById(R.id.garageOptions).startAnimation(alhpaframe);
				
				((TextView) findViewById(R.id.tvCarOutOfGarage)).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.ivCarOutOfGarage)).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.btnArrowLeft)).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.btnArrowRight)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tvCarName)).setVisibility(View.GONE);
				((Button) findViewById(R.id.btnCarColor)).setVisibility(View.GONE);
				((RelativeLayout)findViewById(R.id.layoutCarInfo)).setVisibility(View.GONE);

			}
			else
			{
				findViewById(R.id.tvAddCar).clearAnimation();
				findViewById(R.id.btnAddCar).clearAnimation();
				findViewById(R.id.car).clearAnimation();
				findViewById(R.id.garageOptions).clearAnimation();
				
				findViewById(R.id.tvAddCar).setVisibility(View.GONE);
				findViewById(R.id.btnAddCar).setVisibility(View.GONE);
				findViewById(R.id.garageOptions).setVisibility(View.VISIBLE);
				
				((ImageView) findViewById(R.id.btnArrowLeft)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.btnArrowRight)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tvCarName)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnCarColor)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.layoutCarInfo)).setVisibility(View.VISIBLE);
				
				// maxCars becomes count - 1. A kept index beyond it is clamped, so after one of
				// three cars is removed, index 2 becomes 1.
				if (nl.getLength()>0)
					maxCars=nl.getLength()-1;
				if (MainApplication.indexCar>maxCars)
					MainApplication.indexCar=maxCars;
				drawCar(lastXML, MainApplication.indexCar);
			}
		}
	}
	
	/**
	 * Draws the car at iCar, or the add-car state at -1. It also stores the selected car's name,
	 * color and IDs for editing.
	 */
	private void drawCar(String lastXML, int iCar)
	{
		if (iCar == -1) {

			((ImageView) findViewById(R.id.btnCarTroubles)).setImageResource(R.drawable.btn_car_trouble_off);
			((ImageView) findViewById(R.id.btnCarGas)).setImageResource(R.drawable.btn_car_gas_off);
			((ImageView) findViewById(R.id.btnCarIgnition)).setImageResource(R.drawable.btn_car_ignition_off);
			((ImageView) findViewById(R.id.btnCarBattery)).setImageResource(R.drawable.btn_car_battery_off);
			((ImageView) findViewById(R.id.car)).setImageResource(R.drawable.car);

			findViewById(R.id.tvAddCar).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAddCar).setVisibility(View.VISIBLE);
			findViewById(R.id.car).setVisibility(View.VISIBLE);
			findViewById(R.id.garageOptions).setVisibility(View.VISIBLE);

			// In the add-car state the elements are shown at half opacity and not animated.
			setAlpha(findViewById(R.id.tvAddCar),.5f,false);
			setAlpha(findViewById(R.id.btnAddCar),.5f,false);
			setAlpha(findViewById(R.id.car),.5f,false);
			setAlpha(findViewById(R.id.garageOptions),.5f,false);

			((TextView) findViewById(R.id.tvCarOutOfGarage)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.ivCarOutOfGarage)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvCarName)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btnCarColor)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.layoutCarInfo)).setVisibility(View.GONE);

		}
		else
		{
			findViewById(R.id.tvAddCar).clearAnimation();
			findViewById(R.id.btnAddCar).clearAnimation();
			findViewById(R.id.car).clearAnimation();
			findViewById(R.id.garageOptions).clearAnimation();
			
			findViewById(R.id.tvAddCar).setVisibility(View.GONE);
			findViewById(R.id.btnAddCar).setVisibility(View.GONE);
			findViewById(R.id.garageOptions).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvCarName)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnCarColor)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.layoutCarInfo)).setVisibility(View.VISIBLE);
			
			XMLParser parser = new XMLParser();
			Document doc=parser.getDomElement(lastXML);
			NodeList nl=doc.getElementsByTagName("car");
			// iCar must be a valid index into the car list. The callers clamp it to -1..maxCars
			// and handle -1 above.
			Element e = (Element) nl.item(iCar);
			String fuelLevel=parser.getValue(e,"fuelLevel");
			String ignitionStatus=parser.getValue(e,"ignitionStatus");
			String lowBattery=parser.getValue(e,"lowBattery");
			
			nameCarSelected = parser.getValue(e,"name");
			colorCarSelected = parser.getValue(e,"color");
			carDeviceID = parser.getValue(e,"deviceID");
			carPartnerID = parser.getValue(e,"partnerID");
			
			((TextView) findViewById(R.id.tvCarName)).setText(nameCarSelected);
			Button button = ((Button) findViewById(R.id.btnCarColor));
			// The color button's background must be a LayerDrawable whose second layer is a
			// GradientDrawable, otherwise these casts throw.
			LayerDrawable layer = (LayerDrawable) button.getBackground();
			GradientDrawable drawable = (GradientDrawable) layer.getDrawable(1);
			GradientDrawable shapeWhite = (GradientDrawable) drawable.getCurrent();
			
			// Named colors set the swatch. An unknown name leaves the swatch color from the
			// previous draw.
			if (colorCarSelected.equals("white"))
				shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorWhite));
			else if (colorCarSelected.equals("black"))
				shapeWhite.setColor(0xff000000);
			else if (colorCarSelected.equals("blue"))
				shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorBlue));
			else if (colorCarSelected.equals("red"))
				shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorRed));
			else if (colorCarSelected.equals("green"))
				shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorGreen));
			else if (colorCarSelected.equals("yellow"))
				shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorYellow));
			else if (colorCarSelected.equals("orange"))
				shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorOrange));
			else if (colorCarSelected.equals("purple"))
				shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorPurple));
			
			// The trouble icon lights when the car lists any troubleCode.
			NodeList troubleCodesList=e.getElementsByTagName("troubleCode");
			if (troubleCodesList.getLength()>0)
				((ImageView)findViewById(R.id.btnCarTroubles)).setImageResource(R.drawable.btn_car_trouble_on);
			else
				((ImageView)findViewById(R.id.btnCarTroubles)).setImageResource(R.drawable.btn_car_trouble_off);
			
			// The fuel icon lights below MIN_FUEL_LEVEL: 12.5 lights it and 15 does not. A
			// fuelLevel that does not parse as a number throws here.
			if (Float.parseFloat(fuelLevel)<MIN_FUEL_LEVEL)
				((ImageView)findViewById(R.id.btnCarGas)).setImageResource(R.drawable.btn_car_gas_on);
			else
				((ImageView)findViewById(R.id.btnCarGas)).setImageResource(R.drawable.btn_car_gas_off);
			
			// Ignition and battery are lit when their text equals true, ignoring case.
			if (ignitionStatus.equalsIgnoreCase("True"))
				((ImageView)findViewById(R.id.btnCarIgnition)).setImageResource(R.drawable.btn_car_ignition_on);
			else
				((ImageView)findViewById(R.id.btnCarIgnition)).setImageResource(R.drawable.btn_car_ignition_off);
			
			if (lowBattery.equalsIgnoreCase("True"))
				((ImageView)findViewById(R.id.btnCarBattery)).setImageResource(R.drawable.btn_car_battery_on);
			else
				((ImageView)findViewById(R.id.btnCarBattery)).setImageResource(R.drawable.btn_car_battery_off);
			
			boolean presence=false;
			NodeList garagedata = e.getElementsByTagName("garage");

			// The car counts as in the garage if any garage element has presence true.
			for (int j = 0; j < garagedata.getLength(); j++) {
				Element geo=(Element) garagedata.item(j);
				if (parser.getValue(geo, "presence").equals("true"))
					presence = true;
			}
			if (presence)
			{
				((ImageView)findViewById(R.id.car)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tvCarOutOfGarage)).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.ivCarOutOfGarage)).setVisibility(View.GONE);
				
				// In the garage, the car picture follows the color; blue uses the default car
				// drawable. An unknown color keeps whatever image was set before.
				if (colorCarSelected.equals("white"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car_white);
				else if (colorCarSelected.equals("black"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car_black);
				else if (colorCarSelected.equals("blue"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car);
				else if (colorCarSelected.equals("red"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car_red);
				else if (colorCarSelected.equals("yellow"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car_yellow);
				else if (colorCarSelected.equals("green"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car_green);
				else if (colorCarSelected.equals("orange"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car_orange);
				else if (colorCarSelected.equals("purple"))
					((ImageView)findViewById(R.id.car)).setImageResource(R.drawable.car_purple);
			}
			else
			{
				((ImageView)findViewById(R.id.car)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tvCarOutOfGarage)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.ivCarOutOfGarage)).setVisibility(View.VISIBLE);
				
			}
		}
	}

	/**
	 * Hides every slot element and drops its listeners and animations, so nothing from a previous
	 * render stays visible before getParentViewFromXML draws again.
	 */
	private void putAllViewsAsInvisible() {
		
		findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);

		findViewById(R.id.parent1).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.parent2).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);

		findViewById(R.id.parent1).findViewById(R.id.ImageGaugePointer).clearAnimation();
		findViewById(R.id.parent2).findViewById(R.id.ImageGaugePointer).clearAnimation();

		findViewById(R.id.parent1).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		findViewById(R.id.parent2).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		
		findViewById(R.id.parent1).findViewById(R.id.LabelKin).setVisibility(View.INVISIBLE);
		findViewById(R.id.parent1).findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
		findViewById(R.id.parent1).findViewById(R.id.polaroidNameShadow).setVisibility(View.INVISIBLE);
		findViewById(R.id.parent1).findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.parent2).findViewById(R.id.LabelKin).setVisibility(View.INVISIBLE);
		findViewById(R.id.parent2).findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
		findViewById(R.id.parent2).findViewById(R.id.polaroidNameShadow).setVisibility(View.INVISIBLE);
		findViewById(R.id.parent2).findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);

		findViewById(R.id.parent1).findViewById(R.id.LabelKin).setOnClickListener(null);
		findViewById(R.id.parent1).findViewById(R.id.LabelKin2).setOnClickListener(null);
		findViewById(R.id.parent1).findViewById(R.id.CallButton).setOnClickListener(null);
		findViewById(R.id.parent1).findViewById(R.id.polaroidNameShadow).setOnClickListener(null);
		
		findViewById(R.id.parent2).findViewById(R.id.LabelKin).setOnClickListener(null);
		findViewById(R.id.parent2).findViewById(R.id.LabelKin2).setOnClickListener(null);
		findViewById(R.id.parent2).findViewById(R.id.CallButton).setOnClickListener(null);
		findViewById(R.id.parent1).findViewById(R.id.polaroidNameShadow).setOnClickListener(null);

		// Covers all six kid views, kin0 to kin5, including the hint and add slots.
		for (int i = 0; i < 6; i++) {
			int idKin = getResources().getIdentifier("kin" + i, "id", getPackageName());
			findViewById(idKin).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.MainImageLayout).setOnClickListener(null);
			findViewById(idKin).findViewById(R.id.ChalkBoardMessage).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.MainImageLayout).clearAnimation();
			findViewById(idKin).findViewById(R.id.ImageFace).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.ImageFrame).setVisibility(View.INVISIBLE);

			findViewById(idKin).findViewById(R.id.ImageClock).setVisibility(View.INVISIBLE);
			
			findViewById(idKin).findViewById(R.id.ImageClock).setVisibility(View.INVISIBLE);
			
			findViewById(idKin).findViewById(R.id.ImageGaugePointer).clearAnimation();
			findViewById(idKin).findViewById(R.id.ImageGaugePointer).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.ImageSemiCirlce).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.ImagePlus).clearAnimation();
			findViewById(idKin).findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.LabelKin).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.polaroidNameShadow).setVisibility(View.INVISIBLE);
			findViewById(idKin).findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Turns a kid slot into a chalkboard: the text is chosen by message, and the face, frame,
	 * clock, gauge and plus sign are hidden.
	 */
	private void putViewAsMessage( View view, int message) {
		
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);
		if (message == MESSAGE_ADD_KIDS)
			((TextView) view.findViewById(R.id.textMessage)).setText(getString(R.string.addKidsChalkboard));
		else if (message == MESSAGE_SEE_MAP)
			((TextView) view.findViewById(R.id.textMessage)).setText(getString(R.string.tapKidChalkboard));
		view.findViewById(R.id.ChalkBoardMessage).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageFace).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageFrame).setVisibility(View.INVISIBLE);

		view.findViewById(R.id.ImageClock).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageClock).clearAnimation();
		view.findViewById(R.id.ImageGaugePointer).clearAnimation();
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).clearAnimation();
		view.findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
	}

	/**
	 * Turns a kid slot into a pulsing add button with a son or daughter silhouette and label. The
	 * frame's click listener is bound by the caller.
	 */
	private void putViewAsAddKid( View view, Boolean son) {
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);

		Animation alhpaframe = AnimationUtils.loadAnimation(contextActivity, R.anim.alphaframe);
		Animation alhpasignplus = AnimationUtils.loadAnimation(contextActivity, R.anim.alphasignplus);
		
		view.findViewById(R.id.MainImageLayout).startAnimation(alhpaframe);
		view.findViewById(R.id.ImageFace).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageFrame).setVisibility(View.VISIBLE);

		view.findViewById(R.id.ImageClock).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.VISIBLE);
		view.findViewById(R.id.LabelKin).setVisibility(View.VISIBLE);
		view.findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.polaroidNameShadow).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImagePlus).setVisibility(View.VISIBLE);

		view.findViewById(R.id.ImagePlus).startAnimation(alhpasignplus);

		// The clock and gauge are dimmed to 40 percent opacity. putViewAsKid restores them to full
		// opacity when a kid later takes this slot.
		setAlpha(view.findViewById(R.id.ImageClock),.4f,false);
		setAlpha(view.findViewById(R.id.ImageGaugePointer),.4f,false);
		setAlpha(view.findViewById(R.id.ImageSemiCirlce),.4f,false);

		view.findViewById(R.id.ImageGaugePointer).clearAnimation();

		if (son) {
			((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
			((TextView) view.findViewById(R.id.LabelKin)).setText(getString(R.string.AddSon));
			((TextView) view.findViewById(R.id.LabelKin2)).setText(getString(R.string.AddSon));
		} else {
			((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
			((TextView) view.findViewById(R.id.LabelKin)).setText(getString(R.string.AddDaughter));
			((TextView) view.findViewById(R.id.LabelKin2)).setText(getString(R.string.AddDaughter));
		}
	}


	/**
	 * Shows a real kid: the name with its shadow, the call button, and the gauge rotated by
	 * geofence, with a status badge.
	 */
	private void putViewAsKid(View view, String geofencing, String status, String rol)
	{

		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.MainImageLayout).clearAnimation();
		view.findViewById(R.id.ImageFace).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageFrame).setVisibility(View.VISIBLE);

		view.findViewById(R.id.ImageClock).setVisibility(View.VISIBLE);

		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.VISIBLE);
		view.findViewById(R.id.LabelKin).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.LabelKin2).setVisibility(View.VISIBLE);
		view.findViewById(R.id.polaroidNameShadow).setVisibility(View.VISIBLE);
		view.findViewById(R.id.CallButton).setVisibility(View.VISIBLE);

		view.findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImagePlus).clearAnimation();

		// Full opacity undoes the dimming putViewAsAddKid may have applied to this slot in an
		// earlier render.
		setAlpha(view.findViewById(R.id.ImageClock),1.0f,false);
		setAlpha(view.findViewById(R.id.ImageGaugePointer),1.0f,false);
		setAlpha(view.findViewById(R.id.ImageSemiCirlce),1.0f,false);

		Animation rotate;

		// the gauge pointer turns to the geofence the kid is in
		if (geofencing == "home") {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategaugehome);

		} else if (geofencing == "school") {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategaugeschool);
		} else {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategauge);
		}

		view.findViewById(R.id.ImageGaugePointer).startAnimation(rotate);

		// The badge starts hidden, so a status outside the handled values shows no badge.
		view.findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);

		// Pending (1) and refused (4) kids show the role silhouette, and their cached bitmap is
		// cleared, whatever picture was set before.
		if (status.equals("1") || status.equals("4")) {
			((ItemImageView)view.findViewById(R.id.ImageFace)).setBitmap(null);
			if (rol.equals("daughter"))
				((ImageView)view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
			else
				((ImageView)view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
		}

		// Status to badge: 1 is pending, 4 refused, 3 not compatible, 2 and 0 located, 5 trying.
		if (status.equals("1")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_pending);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("4")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_refused);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("3")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_not_compatible);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("2")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("0")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("5")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_trying);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a parent polaroid without the gauge. ego selects the own layout, with a plain label
	 * and no call button, over the partner layout, with the name shadow and a call button. Its
	 * frame listener is cleared first so the caller can rebind it.
	 */
	private void putViewAsParent( View view, String status, Boolean ego) {
		
		((ImageButton)view.findViewById(R.id.ImageFrame)).setOnClickListener(null);
		view.findViewById(R.id.MainImageLayout).clearAnimation();
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.ImageClock).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.INVISIBLE);
		if (ego)
		{
			view.findViewById(R.id.LabelKin).setVisibility(View.VISIBLE);
			view.findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.polaroidNameShadow).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		}
		else
		{
			view.findViewById(R.id.LabelKin).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.LabelKin2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.polaroidNameShadow).setVisibility(View.VISIBLE);
			view.findViewById(R.id.CallButton).setVisibility(View.VISIBLE);
		}
		
		view.findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImagePlus).clearAnimation();
		
		view.findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);

		// Same status-to-badge mapping as putViewAsKid.
		if (status.equals("1")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_pending);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("4")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_refused);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("3")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_not_compatible);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("2")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("0")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);

		} else if (status.equals("5")) {
			((ImageView) (ImageView)view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_trying);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the partner slot into a pulsing add-partner button that starts the mother contact
	 * pick.
	 */
	private void putViewAsAddMother( View view) {

		view.findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);

		Animation alhpaframe = AnimationUtils.loadAnimation(contextActivity, R.anim.alphaframe);
		Animation alhpasignplus = AnimationUtils.loadAnimation(contextActivity, R.anim.alphasignplus);
		view.findViewById(R.id.MainImageLayout).startAnimation(alhpaframe);
				
		view.findViewById(R.id.ImagePlus).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImagePlus).startAnimation(alhpasignplus);

		view.findViewById(R.id.ImageClock).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.LabelKin).setVisibility(View.VISIBLE);
		view.findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.polaroidNameShadow).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_heart));
		((TextView  ) view.findViewById(R.id.LabelKin)).setText(getString(R.string.AddPartner));
		((TextView  ) view.findViewById(R.id.LabelKin2)).setText(getString(R.string.AddPartner));

		((ImageButton) view.findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddMother);

	}

	/**
	 * Same as putViewAsAddMother, but the frame starts the father contact pick.
	 */
	private void putViewAsAddFather( View view) {
		
		view.findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);

		Animation alhpaframe = AnimationUtils.loadAnimation(contextActivity, R.anim.alphaframe);
		Animation alhpasignplus = AnimationUtils.loadAnimation(contextActivity, R.anim.alphasignplus);
		view.findViewById(R.id.MainImageLayout).startAnimation(alhpaframe);
		
		view.findViewById(R.id.ImagePlus).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImagePlus).startAnimation(alhpasignplus);

		view.findViewById(R.id.ImageClock).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.LabelKin).setVisibility(View.VISIBLE);
		view.findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.polaroidNameShadow).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_heart));
		((TextView  ) view.findViewById(R.id.LabelKin)).setText(getString(R.string.AddPartner));
		((TextView  ) view.findViewById(R.id.LabelKin2)).setText(getString(R.string.AddPartner));

		((ImageButton) view.findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddFather);
	}
	
	/**
	 * Asks the server to remove the member identified by msisdn and imei. On success the slot's
	 * cached bitmap is cleared, so the next face drawn there is not the removed one, and the data
	 * is reloaded. The busy indicator is dropped unless the activity is finishing.
	 */
	private void removeKin(String msisdn, String imei, final ItemImageView imageView)
	{
		refreshAction(true);
		AppServerMethods appServerMethods = new AppServerMethods();
		appServerMethods.removeKin(contextActivity, msisdn, imei, new AppServerMethods.OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {
				if (!isFinishing()) {
					refreshAction(false);
					
					if (bResult) {
						
						if (imageView!=null)
							imageView.setBitmap(null);
						
						reloadData();
					}
				}
			}						
		});
	}	
	
	/**
	 * Records the role in analytics, with father and mother both counted as Partner, and then
	 * sends the invitation. Callers fill afterInviteBundle before calling this.
	 */
	private void addInvitation(final String name, String rol, final String msisdn)
	{
		//Google Analytics
		if (rol.equals("father") || rol.equals("mother"))
			eventAnalytics("FamilyConnection","AddMember","Partner");
		else if (rol.equals("son"))
			eventAnalytics("FamilyConnection","AddMember","Brother");
		else if (rol.equals("daughter"))
			eventAnalytics("FamilyConnection","AddMember","Sister");
		//Ends Google Analytics		
		
		refreshAction(true);
		AppServerMethods appServerMethods = new AppServerMethods();
		appServerMethods.addInvitation(contextActivity, name, rol, msisdn, new AppServerMethods.OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {
				if (!isFinishing()) {
					refreshAction(false);
					
					if (bResult) {
						
						// After the server accepts, the share dialog lets the user send the
						// invitation to the number, and then the screen reloads.
						AppDialogs.InviteViaShare((Activity) contextActivity, name, msisdn);
						
						reloadData();
					}
				}
			}						
		});
	}

	//	Metodo para convertir de String a Bitmap
	public Bitmap StringToBitMap(String encodedString) {

		// Decodes with Base64.DEFAULT and then BitmapFactory. Text that is not valid Base64 is
		// caught and gives null, and bytes that are not an image also give null from
		// BitmapFactory.
		try {
			byte[] encodeByte = Base64.decode(encodedString,Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}
	
	/**
	 * Flashlight toggle. It swaps the lamp images at once and opens or releases the camera with
	 * the torch flash mode.
	 */
	class Lamp {

		ImageView ImageLamp;
		ImageView ImageLampOn;
		Camera camera;
		/**
		 * True from the moment on() returns until off() runs; the background torch thread checks
		 * it before opening the camera.
		 */
		boolean enabled;
		
	
		public Lamp() {
			this.enabled=false;
			this.ImageLamp = (ImageView) findViewById(R.id.lamp);
			this.ImageLampOn = (ImageView) findViewById(R.id.lamp_on);
		}
		
		/**
		 * Toggles between on and off from the current enabled value.
		 */
		public void startSwitch ()
		{
			if (this.enabled)
				off();
			else
				on();
		}
		
		/**
		 * Shows the unlit image and, on devices with a flash, stops and releases the camera so
		 * other apps can use it.
		 */
		private synchronized void off() {	
			try {
				ImageLamp.setVisibility(View.VISIBLE);
				ImageLampOn.setVisibility(View.GONE);

				if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}

				enabled = false;

			} catch (Exception e) {
			}	
		}
		
		/**
		 * Switches the images immediately and opens the camera on a background thread, so the
		 * screen does not wait for the camera.
		 */
		private synchronized void on() {
			
			try {
				ImageLamp.setVisibility(View.GONE);
				ImageLampOn.setVisibility(View.VISIBLE);

				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// The thread locks the same Lamp as the synchronized on(), so it cannot
						// enter until on() has returned with enabled set to true. If off() gets
						// the lock first, enabled is false and the torch is not turned on.
						synchronized (Lamp.this) {
							if (enabled && camera == null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
							{
								// If the camera cannot be opened or configured, for example
								// because another app holds it, it is released and the reference
								// cleared, so a later toggle can try again.
								try {
									camera = Camera.open();
									Camera.Parameters p = camera.getParameters();
									p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
									camera.setParameters(p);
									camera.startPreview();
								} catch (RuntimeException re) {
									if (camera != null)
										camera.release();
									camera = null;
								}
							}
						}
					}
				}).start();
				enabled = true;

				eventAnalytics("OtherButtons","TurnOnFlashlight",AppMethods.getRolLabelForAnalytics(EGOUserRol));

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binds the in-app billing wrapper. If the store reports a premium purchase, it tells the
	 * server with setPremium and reloads so the premium badge appears.
	 */
	private void checkPremium(final String lastXML)
	{
		final inAppBillingServiceWrapper  billingService = new inAppBillingServiceWrapper(this, lastXML);
		billingService.start(new inAppBillingServiceWrapper.OnFinishListener() {
			
			@Override
			public void onData(IInAppBillingService mService, boolean bResult) {
				if (bResult)
				{
					if (billingService.checkPremium())
					{
						AppServerMethods serverMethods = new AppServerMethods();
						serverMethods.setPremium((Activity) contextActivity, new AppServerMethods.OnFinishListener() {
							
							@Override
							public void onData(boolean bResult, String sResponse) {
								if (bResult) {
									reloadData();
								}
							}
						});
					}
				}
			}
		});	
	}

	/**
	 * Opens the in-app feedback form with the user's name, email and role.
	 */
	public void showFeedBack() {
		Intent intent = new Intent(this, FeedbackView.class);
		Bundle b = new Bundle();
		b.putString("com.braranex.kinlocate.name", EGOUserName);
		b.putString("com.braranex.kinlocate.email", EGOUserEmail);
		b.putString("com.braranex.kinlocate.rol", EGOUserRol);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * Same like-the-app dialog as onFeedBack, but the store link comes from the urlApp string and
	 * the launch counter is not changed.
	 */
	private void rateUs() {
		final Dialog dialog = AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionLike), getString(R.string.No), getString(R.string.Yes), R.drawable.icon_star, null);	
		AppDialogs.setListener(dialog, false, new ItemCustomDialog.OnEventDialogListener() {

			@Override
			public void onData(boolean bResult) {
				if (bResult) {
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.HelpWithFiveStars,EGOUserName), getString(R.string.Continue), R.drawable.icon_star, new ItemCustomDialog.OnEventDialogListener() {

						@Override
						public void onData(boolean bResult) {
							if (bResult) {
								eventAnalytics("Social","LikeAppRateUs",AppMethods.getRolLabelForAnalytics(EGOUserRol));
								String urlRating = getString(R.string.urlApp);
								Uri uri = Uri.parse(urlRating);
								startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}							
						}						
					});
				}		
				else {
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.NoLike,EGOUserName), getString(R.string.Accept), R.drawable.icon_star, new ItemCustomDialog.OnEventDialogListener() {												
						@Override
						public void onData(boolean bResult) {
							if (bResult) {
								eventAnalytics("Social","NotLikeAppWriteWhy",AppMethods.getRolLabelForAnalytics(EGOUserRol));
								dialog.cancel();
								// For one specific application ID the No path opens the in-app
								// feedback form; other builds open an email chooser.
								if (BuildConfig.APPLICATION_ID.equals("com.partnerbrand.app"))
									showFeedBack();
								else {
									Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@support-mail.example", null));
									i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
									i.putExtra(Intent.EXTRA_TEXT   , "");
									try {
										startActivity(Intent.createChooser(i, "Send mail..."));
									} catch (ActivityNotFoundException ex) {
										Toast.makeText(ParentView.this, getString(R.string.NoEmailClients), Toast.LENGTH_SHORT).show();
									}
								}								
							}
						}						
					});
				}
			}
		});  		
	}
	
	/**
	 * Fetches the device type list and opens either the device detail screen or the store list for
	 * the first device type. A cancelable progress dialog stays up until the answer arrives.
	 */
	public void goToCarDevice()
    {
    	final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.Wait), true, true, new DialogInterface.OnCancelListener() {
    	      @Override
    	      public void onCancel(DialogInterface dialog) {
    	      }
    	});
    	AppServerMethods appServer = new AppServerMethods();
    	appServer.getDeviceTypeList(this, new AppServerMethods.OnFinishListener()
		{
			@Override
			public void onData(boolean bResult, final String sResponse)
			{
				// With no response, the dialog is dismissed and nothing opens.
				if (sResponse == null)
				{
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
						}
					});
					return;
				}
				Device device = null;
				XMLParser parser = new XMLParser();
				Document doc=parser.getDomElement(sResponse);
				NodeList nl=doc.getElementsByTagName("deviceType");
				// Only the first deviceType is used. If there is none, device stays null and only
				// the dialog is dismissed.
				if (nl.getLength()>0)
				{
					Element e=(Element) nl.item(0);
					String partnerId = parser.getValue(e,"partnerId");
	        		String deviceName = parser.getValue(e,"deviceName");
	        		String title = parser.getValue(e,"title");
	        		String description = parser.getValue(e,"description");
	        		String type = parser.getValue(e,"type");
	        		String price = parser.getValue(e,"price");
	        		String discountPrice = parser.getValue(e,"discountPrice");
	        		String subscriptionPrice = parser.getValue(e,"subscriptionPrice");
	        		String activationPrice = parser.getValue(e,"activationPrice");
	        		String shippingPrice = parser.getValue(e,"shippingPrice");
	        		String currency = parser.getValue(e,"currency");
	        		String shippingCountry = parser.getValue(e,"shippingCountry");
	        		String storeUrl = parser.getValue(e,"storeUrl");
	        		String imagePath = null;
	        		
	        		final ArrayList<String> arrPaths = new ArrayList<String>();
					final ArrayList<String> arrDescriptions = new ArrayList<String>();
					final ArrayList<String> arrTitles = new ArrayList<String>();
					NodeList il = e.getElementsByTagName("image");
					if (il.getLength()>0)
					{
						// the first image supplies the device's main picture, title and description
						Element e1 = (Element) il.item(0);
						imagePath = parser.getValue(e1,"path");
						title = parser.getValue(e1,"title");
						description = parser.getValue(e1,"description");
						
						// Images from index 1 onwards fill three parallel lists of path,
						// description and title, so three images give two entries in each list.
						for (int j=1; j<il.getLength(); j++)
						{
							Element e2 = (Element) il.item(j);
			        		String imagePath2 = parser.getValue(e2,"path");
			        		String imageDesc = parser.getValue(e2,"description");
			        		String imageTitle = parser.getValue(e2,"title");
			        		arrPaths.add(imagePath2);
			        		arrDescriptions.add(imageDesc);
			        		arrTitles.add(imageTitle);
						}
					}
					
					String videoPath = null;
					String videoImagePath = null;
					String videoTitle = null;
					String videoDescription = null;
					
					// Only the first video element is read; without one, the video fields stay
					// null.
					il = e.getElementsByTagName("video");
					if (il.getLength()>0)
					{
						Element e1 = (Element) il.item(0);
						videoImagePath = parser.getValue(e1,"pathImage");
						videoPath = parser.getValue(e1,"pathVideo");
						videoTitle = parser.getValue(e1,"title");
						videoDescription = parser.getValue(e1,"description");
					}
					device = new Device(partnerId, deviceName, title, description, type, price, discountPrice, subscriptionPrice, activationPrice, shippingPrice, currency, shippingCountry, storeUrl, imagePath, arrPaths, arrDescriptions, arrTitles, videoPath, videoImagePath, videoTitle, videoDescription);
				}
				// Dismissing and opening screens are posted with runOnUiThread, so they run on the
				// main thread whichever thread delivers the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
					}
				});
				if (device != null)
				{
					final Device fDevice = device;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A storeUrl of exactly empty opens DeviceDetailView with every device
							// field as an extra. Any other value opens the store list under
							// request code 103.
							if (fDevice.storeUrl.equals("empty"))
							{
								Intent intent = new Intent(ParentView.this, DeviceDetailView.class);
								intent.putExtra("com.braranex.kinlocate.xml", lastXML);
								intent.putExtra("com.braranex.kinlocate.devicePartnerId", fDevice.partnerId);
								intent.putExtra("com.braranex.kinlocate.deviceName", fDevice.deviceName);
								intent.putExtra("com.braranex.kinlocate.deviceTitle", fDevice.title);
								intent.putExtra("com.braranex.kinlocate.deviceType", fDevice.type);
								intent.putExtra("com.braranex.kinlocate.devicePrice", fDevice.price);
								intent.putExtra("com.braranex.kinlocate.deviceDiscountPrice", fDevice.discountPrice);
								intent.putExtra("com.braranex.kinlocate.deviceSubscriptionPrice", fDevice.subscriptionPrice);
								intent.putExtra("com.braranex.kinlocate.deviceActivationPrice", fDevice.activationPrice);
								intent.putExtra("com.braranex.kinlocate.deviceShippingPrice", fDevice.shippingPrice);
								intent.putExtra("com.braranex.kinlocate.deviceCurrency", fDevice.currency);
								intent.putExtra("com.braranex.kinlocate.deviceShippingCountry", fDevice.shippingCountry);
								intent.putExtra("com.braranex.kinlocate.deviceStoreUrl", fDevice.storeUrl);
								intent.putExtra("com.braranex.kinlocate.deviceImagePaths", fDevice.imagePaths);
								intent.putExtra("com.braranex.kinlocate.deviceImageDescriptions", fDevice.imageDescriptions);
								intent.putExtra("com.braranex.kinlocate.deviceImageTitles", fDevice.imageTitles);
								intent.putExtra("com.braranex.kinlocate.deviceVideoImagePath", fDevice.videoImagePath);
								intent.putExtra("com.braranex.kinlocate.deviceVideoPath", fDevice.videoPath);
								intent.putExtra("com.braranex.kinlocate.deviceVideoTitle", fDevice.videoTitle);
								intent.putExtra("com.braranex.kinlocate.deviceVideoDescription", fDevice.videoDescription);
								startActivity(intent);
							}
							else
							{
    							Intent intent = new Intent(ParentView.this, DevicesView.class);
    							intent.putExtra("com.braranex.kinlocate.xml", lastXML);
    							startActivityForResult(intent, 103);
								
							}
						}
					});
				}
			}
    	});
    }	
}
