/*
 * Builds the kid-view family screen from the XML string in lastXML: a polaroid for the user, two
 * parent slots and up to three sibling slots, plus placeholders for adding relatives. The
 * launching intent supplies the first XML, and onCreate parses it into the views and lays them
 * out. Later resumes, removals, invitations and some settings results fetch a new XML from the
 * server through AppServerMethods and rebuild the whole screen from it. Click listeners re-parse
 * lastXML on each tap to find the number, IMEI or index they act on, so the views and lastXML must
 * stay in step. Shared preferences hold an open counter that drives the rating prompt and the
 * outdated-version dialog, and the inner Lamp class switches the camera torch on a worker thread.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braranex.kinlocate.BuildConfig;
import com.braranex.kinlocate.LocationScanner;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.MainViewActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppDialogs.OnDialogPhoneListener;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomDialog.OnEventDialogListener;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.util.Tools;
import com.braranex.kinlocate.util.XMLParser;
import com.braranex.kinlocate.view.wearable.JoinWearableView;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Relies on state inherited from MainViewActivity, such as lastXML, contextActivity, EGOUserRol,
 * iRelative, iPending and the scaling fields used in resizeScreen. Each parse here writes into
 * those shared fields, and the listeners and dialogs read them back later.
 */
public class KidView extends MainViewActivity{
	FrameLayout actionBar;
	/**
	 * Created in onCreate only after setContentView, because Lamp looks up its two image views
	 * when it is constructed. Creating it any earlier would leave those fields null, and every
	 * torch toggle would then fail inside its try block and do nothing.
	 */
	Lamp lamp;
	String deviceIMEI = "";
	/* Variable for XML Kin Data parsing  */
	String EGOUserName = "";
	/**
	 * The EGO fields are overwritten from the <ego> element on every getKidViewFromXML call.
	 * savePreferences, showProfile, showFeedBack and the rating dialogs read them, so they only
	 * see current values after a parse has run. Each field starts as an empty string rather than
	 * null.
	 */
	String EGOUserEmail = "";
	String EGOUserMSISDN = "";
	String EGOUserIMEI = "";
	String EGOUserPicturePath = "";
	String EGOUserNumNotifications = "";
	/**
	 * Set from the last <lastposition> child of <ego>, and reset to empty strings on each parse
	 * when there is none.
	 */
	String EGOLatitide = "";
	String EGOLongitude = "";
	/**
	 * Caps how many <sibling> elements are drawn, and any extra elements are ignored. Once three
	 * real siblings are shown, the add-placeholder step is skipped, because it runs only while the
	 * drawn count is below this cap.
	 */
	private final int MAX_SIBLINGS = 3;
	
	
	/**
	 * Request codes for the contact picker. onActivityResult maps each one back to the role string
	 * sent with the invitation. For example, 12 becomes "son" and 13 becomes "daughter".
	 */
	private final int PICK_CONTACT_ADD_FATHER = 10;
	private final int PICK_CONTACT_ADD_MOTHER = 11;
	private final int PICK_CONTACT_ADD_SON = 12;
	private final int PICK_CONTACT_ADD_DAUGHTER = 13;
	/**
	 * Size of the background artwork in its own units. resizeScreen hands these to the base class,
	 * so each X, Y, W and H constant below is given in the same 1372 by 403 space and scaled to
	 * the real screen.
	 */
	public static final float KID_BACKGROUND_HEIGHT = 403.0f;
	public static final float KID_BACKGROUND_WIDTH = 1372.0f;
	private static final float IMAGE_LAMP_W = 315.0f;
	private static final float IMAGE_LAMP_H = 109.0f;
	private static final float IMAGE_LAMP_Y = 0.0f;
	private static final float IMAGE_LAMP_X = 50.0f;
        
	private static final float IMAGE_KISS_W = 75.0f;
	private static final float IMAGE_KISS_W_PT = 102.0f;// resize for portugal;
	private static final float IMAGE_KISS_X = 350.0f;
	private static final float IMAGE_KISS_H = 64.0f;

	private static final float BUTTON_PANIC_W = 52.0f;
	private static final float BUTTON_PANIC_H = 185.0f;
	private static final float BUTTON_PANIC_Y = 140.0f;
	private static final float BUTTON_PANIC_X = 0.0f;

	private static final float SMAATO_BANNER_W = 250.0f;
	private static final float SMAATO_BANNER_H = 200.0f;
	private static final float SMAATO_BANNER_Y = 52.0f;
	private static final float SMAATO_BANNER_X = 1258.0f;

	private static final float ADS_TEXT_Y = 20.0f;
	private static final float ADS_TEXT_X = 1272.0f;

	private static final float KIDS_ADS_Y = 40.0f;
	private static final float KIDS_ADS_X = 1270.0f;

	
	/**
	 * Padding, font size and shadow offset are multiplied by viewDivisorHeight in resizeScreen.
	 * For example, a left padding of 33 becomes 49 pixels after truncation when the divisor is
	 * 1.5.
	 */
	private static final float BUTTON_SHARE_SHADOW = 1.0f;
	private static final float BUTTON_SHARE_FONT_SIZE = 12.0f;
	private static final float BUTTON_SHARE_PADDING_LEFT = 33.0f;
	private static final float BUTTON_SHARE_PADDING_TOP = 28.0f;
	
	private static final float BUTTON_SHARE_Y = 123.0f;
	private static final float BUTTON_SHARE_X = 1243.0f;
	private static final float BUTTON_SHARE_H = 70.0f;
	private static final float BUTTON_SHARE_W = 111.0f;
	
	private static final float BUTTON_RATE_SHADOW = 1.0f;
	private static final float BUTTON_RATE_FONT_SIZE = 12.0f;
	private static final float BUTTON_RATE_PADDING_TOP = 43.0f;
	private static final float BUTTON_RATE_Y = 206.0f;
	private static final float BUTTON_RATE_X = 1243.0f;
	private static final float BUTTON_RATE_H = 70.0f;
	private static final float BUTTON_RATE_W = 111.0f;
	
	
	private static final float BUTTON_QUESTIONS_FONT_SIZE = 12.0f;
	private static final float BUTTON_QUESTIONS_PADDING_TOP = 28.0f;
	private static final float BUTTON_QUESTIONS_SHADOW = 1.0f;
	private static final float BUTTON_QUESTIONS_Y = 40.0f;
	private static final float BUTTON_QUESTIONS_X = 1243.0f;
	private static final float BUTTON_QUESTIONS_H = 70.0f;
	private static final float BUTTON_QUESTIONS_W = 111.0f;
	
	private static final float BUTTON_IMOK_AND_PICK_PARENT_W = 112.0f;
	private static final float BUTTON_IMOK_AND_PICK_PARENT_H = 46.0f;
	
	private static final float BUTTON_IMOK_AND_PICK_KID_W = 41.0f;
	private static final float BUTTON_IMOK_AND_PICK_KID_H = 43.0f;
	
	/**
	 * The _X1/_Y1 coordinates are used when the father's slot is on the left. The _X2/_Y2
	 * coordinates are used when only a mother exists and the parents trade places. That is why the
	 * father's X1 equals the mother's X2 and the other way round.
	 */
	private static final float BUTTON_IMOK_FATHER_X1 = 78.0f;
	private static final float BUTTON_IMOK_FATHER_Y1 = 274.0f;
	private static final float BUTTON_IMOK_FATHER_X2 = 227.0f;
	private static final float BUTTON_IMOK_FATHER_Y2 = 274.0f;
	
	
	private static final float BUTTON_IMOK_MOTHER_X1 = 227.0f;
	private static final float BUTTON_IMOK_MOTHER_Y1 = 274.0f;
	private static final float BUTTON_IMOK_MOTHER_X2 = 78.0f;
	private static final float BUTTON_IMOK_MOTHER_Y2 = 274.0f;
	
	private static final float BUTTON_IMOK_SIBLING1_X = 593.0f;
	private static final float BUTTON_IMOK_SIBLING1_Y = 284.0f;
	
	private static final float BUTTON_IMOK_SIBLING2_X = 763.0f;
	private static final float BUTTON_IMOK_SIBLING2_Y = 284.0f;
	
	private static final float BUTTON_IMOK_SIBLING3_X = 933.0f;
	private static final float BUTTON_IMOK_SIBLING3_Y = 284.0f;
	
	private static final float BUTTON_IMOK_SIBLING4_X = 1103.0f;
	private static final float BUTTON_IMOK_SIBLING4_Y = 284.0f;
	
	private static final float BUTTON_IMOK_FONT_SIZE = 10.0f;
	private static final float BUTTON_IMOK_PADDING_LEFT = 35.0f;
	
	
	
	
	
	private static final float BUTTON_PICKMEUP_FATHER_X1 = 78.0f;
	private static final float BUTTON_PICKMEUP_FATHER_Y1 = 321.0f;
	private static final float BUTTON_PICKMEUP_FATHER_X2 = 227.0f;
	private static final float BUTTON_PICKMEUP_FATHER_Y2 = 321.0f;
	
	
	private static final float BUTTON_PICKMEUP_MOTHER_X1 = 227.0f;
	private static final float BUTTON_PICKMEUP_MOTHER_Y1 = 321.0f;
	private static final float BUTTON_PICKMEUP_MOTHER_X2 = 78.0f;
	private static final float BUTTON_PICKMEUP_MOTHER_Y2 = 321.0f;
	
	private static final float BUTTON_PICKMEUP_SIBLING1_X = 637.0f;
	private static final float BUTTON_PICKMEUP_SIBLING1_Y = 301.0f;
	
	private static final float BUTTON_PICKMEUP_SIBLING2_X = 807.0f;
	private static final float BUTTON_PICKMEUP_SIBLING2_Y = 301.0f;
	
	private static final float BUTTON_PICKMEUP_SIBLING3_X = 977.0f;
	private static final float BUTTON_PICKMEUP_SIBLING3_Y = 301.0f;
	
	private static final float BUTTON_PICKMEUP_SIBLING4_X = 1147.0f;
	private static final float BUTTON_PICKMEUP_SIBLING4_Y = 301.0f;
	
	private static final float BUTTON_PICKMEUP_FONT_SIZE = 10.0f;
	private static final float BUTTON_PICKMEUP_PADDING_LEFT = 40.0f;
	
	/**
	 * The names cross over. In the normal order, resizeScreen places the father at
	 * POLAROID_MOTHER_LAYOUT_X2 (72) and the mother at POLAROID_FATHER_LAYOUT_X2 (221). When only
	 * a mother exists it uses the X1 pair, so the father goes to 221 and the mother to 72.
	 */
	private static final float POLAROID_FATHER_LAYOUT_X1 = 72.0f;
	
	private static final float POLAROID_MOTHER_LAYOUT_X2 = 72.0f;
	
	private static final float POLAROID_FATHER_LAYOUT_X2 = 221.0f;
	private static final float POLAROID_MOTHER_LAYOUT_X1 = 221.0f;
	
	
	
	private static final float POLAROID_SIBLING1_LAYOUT_X = 568.0f;
	private static final float POLAROID_SIBLING2_LAYOUT_X = 738.0f;
	private static final float POLAROID_SIBLING3_LAYOUT_X = 908.0f;
	private static final float POLAROID_SIBLING4_LAYOUT_X = 1078.0f;
	
	/**
	 * Every polaroid row uses Y 67. The sibling polaroids reuse POLAROID_FATHER_LAYOUT_Y1 rather
	 * than a constant of their own.
	 */
	private static final float POLAROID_EGO_LAYOUT_X = 398.0f;
	private static final float POLAROID_EGO_LAYOUT_Y = 67.0f;
	private static final float POLAROID_MOTHER_LAYOUT_Y2 = 67.0f;
	private static final float POLAROID_FATHER_LAYOUT_Y2 = 67.0f;
	private static final float POLAROID_MOTHER_LAYOUT_Y1 = 67.0f;
	private static final float POLAROID_FATHER_LAYOUT_Y1 = 67.0f;
	
	private boolean openPermissionsActivity;

	/**
	 * Set true in onCreate and cleared by the first onResume. The first resume therefore runs the
	 * one-time prompts and counter update, while each later resume calls reloadData instead.
	 */
	private boolean firstStart = false;

	boolean bScreen = false;




	public KidView() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the two calls must stay paired if
		// either lifecycle method changes.
		registerBaseActivityReceiver();

		setContentView(R.layout.activity_kid_view);
                
		activityNameForAnalytics = "KidsView";

		firstStart = true;
		lamp = new Lamp();

		// contextActivity is the Activity used for dialogs, animation loading, preferences and
		// server calls in this class. It must be set before getKidViewFromXML, which loads
		// animations and reads preferences through it.
		contextActivity = this;

		// The launching intent must carry the XML under this key. getExtras() returns null for an
		// intent without extras, and the chained getString call would then throw before any view
		// is filled.
		lastXML = getIntent().getExtras().getString("com.braranex.kinlocate.xml");

		// The order matters. The parse fills the EGO fields that savePreferences then writes, and
		// resizeScreen re-parses lastXML itself to decide which side each parent polaroid goes on.
		getKidViewFromXML();	
		
		savePreferences();

		resizeScreen();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opens the settings screen as a side effect whenever the system builds the options menu.
		// It returns false, so no menu is ever shown.
		showProfile();

		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On the first resume after onCreate, the views already reflect the intent's XML. Instead
		// of reloading, this branch shows the location dialog and updates the open counter.
		if (firstStart) {
			firstStart = false;
		
			
			// Only builds with this exact application ID call initLordatra. All other builds skip
			// it.
			if (BuildConfig.APPLICATION_ID.equals("com.chubb.vivo")){
				initLordatra();
			}

			AppDialogs.locationDialog((Activity) contextActivity);
		
			/* Check How many times have been opened the app */
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
			// Reads both the legacy key and the current key. A missing key reads as 0, so a fresh
			// install starts both counters at zero.
			int timesCounter = prefs.getInt("TimesCounter", 0);
			int timesItHasOpenTheApp = prefs.getInt("timesItHasOpenTheApp", 0);
			
			// Migrate the legacy counter key
			if (timesCounter>0) {
				// Any positive legacy count is replaced by 7 under the new key, and the old key is
				// removed. Traced: a legacy 3 becomes 7, the increment below makes it 8, and the
				// check for exactly 7 does not fire.
				timesCounter = 7;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("timesItHasOpenTheApp", timesCounter);
				timesItHasOpenTheApp = timesCounter;
				editor.remove("TimesCounter");				
				editor.commit();
		    }

			// Incremented once per first resume, which means once per onCreate of this activity.
			// Later resumes that only reload data leave the counter alone.
			timesItHasOpenTheApp = timesItHasOpenTheApp + 1;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("timesItHasOpenTheApp", timesItHasOpenTheApp);
			editor.commit();
			
			// Fires only on the exact value 7, so this path shows the automatic rating prompt at
			// most once. Traced: a stored 6 becomes 7 and the prompt opens, and the next onCreate
			// stores 8 and skips it.
			if (timesItHasOpenTheApp == 7){
				rateUs();
			}
			

		} else {
			// Later resumes fetch a new XML from the server and rebuild the screen. This picks up
			// changes made on other screens or by other family members.
			reloadData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
                try{
                    // Turns the torch off when leaving the screen. startSwitch toggles, and
                    // enabled is true from the moment on() runs, so this always calls off().
                    // Exceptions are swallowed so pausing cannot fail here.
                    if(lamp.enabled){
                            lamp.startSwitch();
                    }
                }catch(Exception e){}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		unbindDrawables();
		// Clears the shared reference only if it still points to this instance, so a value set by
		// another activity is left in place.
		if (contextActivity == this) {
			contextActivity = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation instead of closing at once. exitapp runs only when the dialog
		// listener reports true.
		AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionExit), getString(R.string.No), getString(R.string.Yes), 
				null, new OnEventDialogListener() {
		
			@Override
			public void onData(boolean bResult) {
				
				if(bResult){
					exitapp();
				}
			}
		});
	}

	private static void ___onClickListeners() {
	}

	View.OnLongClickListener listener;
	
	/**
	 * Opens the map screen for the father. It passes the bitmap currently held by his polaroid,
	 * the whole XML, and a key string that tells the map screen which person to show.
	 */
	OnClickListener eventFatherMap = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final ItemImageView imageView = (ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace);			
			Bitmap bitmap = imageView.getBitmap();	

			
			AppMethods.launchFaceMapActivity((Activity) contextActivity, "com.braranex.kinlocate.fatherView", lastXML, bitmap);
		}
	};
	
	OnClickListener eventFatherCall = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			eventAnalytics("OtherButtons", "CallPolaroid", AppMethods.getRolLabelForAnalytics(EGOUserRol));			
			
			String msisdn;
			String status;
		
			XMLParser parser = new XMLParser();				
			Document doc = parser.getDomElement(lastXML);				
			// Re-parses lastXML on each tap rather than caching the number, so the call always
			// uses the most recently loaded XML. It takes the first <father> element, and this
			// listener is only attached when one exists.
			NodeList nl = doc.getElementsByTagName("father");
			Element e = (Element) nl.item(0);	
			
			msisdn = parser.getValue(e, "msisdn");
			status = parser.getValue(e, "status");

			
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Statuses "0", "2" and "5" get a leading + before the stored number, and any other
			// status dials it as stored. Traced: status "2" with msisdn "441234" dials
			// tel:+441234, while status "1" dials tel:441234. ACTION_CALL places the call directly
			// and needs the CALL_PHONE permission.
			if ((status.equals("0"))||(status.equals("2"))||(status.equals("5"))) {
				callIntent.setData(Uri.parse("tel:+"+msisdn));
			} else {
				callIntent.setData(Uri.parse("tel:"+msisdn));
			}
			startActivity(callIntent);
		}
		
	};
	
	OnClickListener eventMotherMap = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final ItemImageView imageView = (ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace);			
			Bitmap bitmap = imageView.getBitmap();	
			
			AppMethods.launchFaceMapActivity((Activity) contextActivity, "com.braranex.kinlocate.motherView", lastXML, bitmap);
		}
	};
	
	OnClickListener eventMotherCall = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			eventAnalytics("OtherButtons", "CallPolaroid", AppMethods.getRolLabelForAnalytics(EGOUserRol));
			
			String msisdn;
			String status;
		
			XMLParser parser = new XMLParser();				
			Document doc = parser.getDomElement(lastXML);				
			// Follows the same steps as eventFatherCall, but reads the first <mother> element. The
			// same status rule decides whether a + is added.
			NodeList nl = doc.getElementsByTagName("mother");
			Element e = (Element) nl.item(0);	
			
			msisdn = parser.getValue(e, "msisdn");
			status = parser.getValue(e, "status");

			
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			if ((status.equals("0"))||(status.equals("2"))||(status.equals("5"))) {
				callIntent.setData(Uri.parse("tel:+"+msisdn));
			} else {
				callIntent.setData(Uri.parse("tel:"+msisdn));
			}
			startActivity(callIntent);
		}
	};
	
	OnClickListener eventEgoMap = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final ItemImageView imageView = (ItemImageView) findViewById(R.id.kidego).findViewById(R.id.ImageFace);			
			Bitmap bitmap = imageView.getBitmap();	
			
			AppMethods.launchFaceMapActivity((Activity) contextActivity, "com.braranex.kinlocate.egoView", lastXML, bitmap);
		}
	};
	
	OnClickListener eventButtonSibling = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ImageFace sits in the tapped frame's grandparent, so this depends on how the
			// polaroid layout is nested. getKidViewFromXML set its iKin to the slot index, which
			// then indexes the <sibling> list.
			final ItemImageView imageView = (ItemImageView) ((View) v.getParent().getParent()).findViewById(R.id.ImageFace);		
			int kin = imageView.getiKin();
			
			XMLParser parser = new XMLParser();				
			Document doc = parser.getDomElement(lastXML);
			
			NodeList nl = doc.getElementsByTagName("sibling");
			Element e = (Element) nl.item(kin);
			
			String deviceType = parser.getValue(e, "deviceType");
                        String status = parser.getValue(e, "status");

                        // A sibling whose deviceType is "wearable" and whose status is "1" opens
                        // JoinWearableView, with the XML, the sibling index and a kin_state of 1.
                        // Every other sibling opens the map with its current bitmap and index.
                        if (deviceType.compareTo("wearable")==0 && status.equals("1")) {
				Intent intent = new Intent(KidView.this, JoinWearableView.class);
				Bundle b = new Bundle();		
				b.putString("com.braranex.kinlocate.xml", lastXML);
				b.putInt("com.braranex.kinlocate.kin", kin);
				b.putInt("com.braranex.kinlocate.kin_state", 1);
				intent.putExtras(b);
				
				KidView.this.startActivity(intent);	
			} else {                    
				Bitmap bitmap = imageView.getBitmap();
				
				AppMethods.launchFaceMapActivity((Activity) contextActivity, "com.braranex.kinlocate.siblingView", lastXML, bitmap, kin);
			}
		}
	};
	
	OnClickListener eventCallSibling = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			eventAnalytics("OtherButtons", "CallPolaroid", AppMethods.getRolLabelForAnalytics(EGOUserRol));
			
			String msisdn;
			String status;
		
			XMLParser parser = new XMLParser();				
			Document doc = parser.getDomElement(lastXML);				
			NodeList nl = doc.getElementsByTagName("sibling");
			// The call button's tag holds the sibling index as a string, written by
			// getKidViewFromXML for each drawn sibling, and parseInt turns it back. Traced: tag
			// "1" selects the second <sibling> element.
			Element e = (Element) nl.item(Integer.parseInt(v.getTag().toString()));	
			
			msisdn = parser.getValue(e, "msisdn");
			status = parser.getValue(e, "status");

			
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			if ((status.equals("0"))||(status.equals("2"))||(status.equals("5"))) {
				callIntent.setData(Uri.parse("tel:+"+msisdn));
			} else {
				callIntent.setData(Uri.parse("tel:"+msisdn));
			}
			startActivity(callIntent);

		}
	};
	
	OnClickListener eventRemoveFather = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Kept final so the confirmation callback can clear this face bitmap after a
			// successful removal. Otherwise the reload could keep showing the removed person's
			// picture.
			final ItemImageView imageView = (ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace);	
			
			final String nameKin, msisdnKin, imeiKin, sName;
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(lastXML); // getting DOM element

			NodeList nl = doc.getElementsByTagName("father");
			// A tap with no father element does nothing. The name, MSISDN and IMEI are read now
			// and captured, so the later confirmation acts on these values even if lastXML changes
			// while the dialog is open.
			if (nl.getLength()>0) {
			
				Element e = (Element) nl.item(0);		
				
				nameKin = parser.getValue(e, "name");
				msisdnKin = parser.getValue(e, "msisdn");
				imeiKin = parser.getValue(e, "imei");
	
				// Tools.checkLenghtName produces the form of the name placed between the two
				// question strings in the dialog.
				sName = Tools.checkLenghtName(nameKin);
				
				AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionRemoveA)+ " "+ sName + " "+getString(R.string.QuestionRemoveB), getString(R.string.No), getString(R.string.Yes), 
												null, new OnEventDialogListener() {
				
							@Override
							public void onData(boolean bResult) {
								if(bResult){
									// removeKin shows the refresh state, asks the server to remove
									// this person and, on success, reloads the whole screen.
									removeKin(msisdnKin, imeiKin, imageView);
								}
							}
				});
			}
			
		}
	};
	
	OnClickListener eventRemoveMother = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final ItemImageView imageView = (ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace);	
			
			final String nameKin, msisdnKin, imeiKin, sName;
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(lastXML); // getting DOM element

			NodeList nl = doc.getElementsByTagName("mother");
			if (nl.getLength()>0) {
			
				Element e = (Element) nl.item(0);		
				
				nameKin = parser.getValue(e, "name");
				msisdnKin = parser.getValue(e, "msisdn");
				imeiKin = parser.getValue(e, "imei");
	
				sName = Tools.checkLenghtName(nameKin);
				
				AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionRemoveA)+ " "+ sName + " "+getString(R.string.QuestionRemoveB), getString(R.string.No), getString(R.string.Yes), 
												null, new OnEventDialogListener() {
				
							@Override
							public void onData(boolean bResult) {
								if(bResult){
									removeKin(msisdnKin, imeiKin, imageView);
								}
							}
				});
			}
			
		}
	};
	
	OnClickListener eventRemoveSibling = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final ItemImageView imageView = (ItemImageView) ((View) v.getParent().getParent()).findViewById(R.id.ImageFace);            
			int kin = imageView.getiKin();
			final String nameKin, msisdnKin, imeiKin, sName;
			
			XMLParser parser = new XMLParser();				
			Document doc = parser.getDomElement(lastXML);
			
			NodeList nl = doc.getElementsByTagName("sibling");
			// The index comes from the ImageFace's iKin. getKidViewFromXML sets that value only on
			// slots it fills from a <sibling> element.
			Element e = (Element) nl.item(kin);		
			
			nameKin = parser.getValue(e, "name");
			msisdnKin = parser.getValue(e, "msisdn");
			imeiKin = parser.getValue(e, "imei");
			
			sName = Tools.checkLenghtName(nameKin);
			
			AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionRemoveA)+ " "+ sName + " "+getString(R.string.QuestionRemoveB), getString(R.string.No), getString(R.string.Yes), 
											null, new OnEventDialogListener() {
			
						@Override
						public void onData(boolean bResult) {
							if(bResult){
								removeKin(msisdnKin, imeiKin, imageView);
							}
						}
			});
			
		}
	};

	/* Adds */
	OnClickListener eventButtonAddFather = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the system contact picker. The request code, not the listener, carries the
			// role, and onActivityResult reads it back to choose "father".
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			startActivityForResult(intent, PICK_CONTACT_ADD_FATHER);
		}
	};
		
	OnClickListener eventButtonAddMother = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			startActivityForResult(intent, PICK_CONTACT_ADD_MOTHER);
		}
	};
	
	OnClickListener eventButtonAddSon = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Serves the add-brother placeholder. The daughter listener below serves the
			// add-sister placeholder, and each one tags the pick with its own request code.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			startActivityForResult(intent, PICK_CONTACT_ADD_SON);
		}
	};

	
	OnClickListener eventButtonAddDaughter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			startActivityForResult(intent, PICK_CONTACT_ADD_DAUGHTER);

		}
	};
	
	



	private static void ___activityMethods() {
	}

	private static void ___actResultListener() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request 102 is the settings screen opened by showProfile. Result 81 sends a kiss,
		// passing the sendKiss image view to onSendKiss.
		if (requestCode == 102 && resultCode == 81) {
			
			ImageView imageKisses = (ImageView) findViewById(R.id.sendKiss);
			onSendKiss(imageKisses);
		}  
		else if (requestCode == 102 && resultCode == 69) {	
			((ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).setBitmap(null);
			((ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).setBitmap(null);
            ((ItemImageView) findViewById(R.id.kidsibling1).findViewById(R.id.ImageFace)).setBitmap(null);
            ((ItemImageView) findViewById(R.id.kidsibling2).findViewById(R.id.ImageFace)).setBitmap(null);
            ((ItemImageView) findViewById(R.id.kidsibling3).findViewById(R.id.ImageFace)).setBitmap(null);

			// For result 69, the parent and first three sibling face bitmaps are cleared just
			// above, so this reload does not reuse stale images.
			reloadData();
		} else if (requestCode == 73 ) {			
			// Request 73 is handed to showAfterInvite in the base class.
			showAfterInvite();			
		} else if (intent != null) { // this is when Contact Select Activity returns
			// Any other result that carries data is treated as a contact pick, but only for the
			// four picker codes and only with RESULT_OK. Cancels and unknown codes fall through
			// without any message.
			if ((intent.getData() != null) && ((requestCode == PICK_CONTACT_ADD_FATHER)  || (requestCode == PICK_CONTACT_ADD_MOTHER)  || (requestCode == PICK_CONTACT_ADD_SON)  || (requestCode == PICK_CONTACT_ADD_DAUGHTER))) {
				if(resultCode == Activity.RESULT_OK) {
					
					Uri contactUri = intent.getData();
					// Queries the picked contact row with all columns. A null cursor or zero rows
					// skips the rest without telling the user.
					Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();

							String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
							String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
							String hasPhone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));

							// A contact without a phone number only produces a toast, built from
							// the SorryA and SorryB strings around the contact's name.
							if (hasPhone.equals("1")) {								
								//get phone numbers
								String lnumber;
								ContentResolver cr = getContentResolver();
								// Fetches every phone row for this contact ID, passing the ID as a
								// bound selection argument.
								Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
										new String[]{contactId},	null);
								
								// Maps the request code to a role string. "father" is also the
								// fallback, although only the four picker codes reach this point.
								String sfRol = "father";
								if (requestCode == PICK_CONTACT_ADD_FATHER) {
									sfRol = "father";
								} else if (requestCode == PICK_CONTACT_ADD_MOTHER) {
									sfRol = "mother";
								} else if (requestCode == PICK_CONTACT_ADD_SON) {
									sfRol = "son";
								} else if (requestCode == PICK_CONTACT_ADD_DAUGHTER) {
									sfRol = "daughter";
								}
								
																
								if (pCur != null && pCur.getCount() >= 0) {

									// When there are several numbers, the selection dialog takes
									// the cursor. The chosen number arrives in numSelect, which
									// fills afterInviteBundle and sends the invitation.
									if (pCur.getCount() > 1) {
										AppDialogs.customSelectPhoneDialog((Activity) contextActivity, pCur, name, sfRol);
										AppDialogs.setDialogPhoneListener(new OnDialogPhoneListener() {
											
											@Override
											public void numSelect(String name, String sfRol, String sNumber) {													
												// afterInviteBundle is a base-class field. The
												// contact's name, the role and a partnerView flag of
												// 1 are stored in it before the invitation is sent.
												afterInviteBundle = new Bundle();	
												
												afterInviteBundle.putString("com.braranex.kinlocate.name", name);   
												afterInviteBundle.putString("com.braranex.kinlocate.invitedRol", sfRol);   
												afterInviteBundle.putInt("com.braranex.kinlocate.partnerView",1);
												addInvitation (name, sfRol, sNumber); 
											}
										});
										
									} else {
										// For a single number, this moves from before the first
										// row to the first row, and Tools.normalizeNumber reads
										// the number there. An empty result means no invitation is
										// sent.
										pCur.moveToNext();	
										lnumber = Tools.normalizeNumber(pCur);

										if (lnumber.length()>0){
											afterInviteBundle = new Bundle();	
											
											afterInviteBundle.putString("com.braranex.kinlocate.name", name);   
											afterInviteBundle.putString("com.braranex.kinlocate.invitedRol", sfRol);   
											afterInviteBundle.putInt("com.braranex.kinlocate.partnerView",1);
											addInvitation (name, sfRol, lnumber); 
										}
									}
									pCur.close();
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.SorryA)+" "+name+" "+getString(R.string.SorryB), Toast.LENGTH_LONG).show();
							}
						}
						// The contact cursor is closed whenever it was non-null, including when it
						// had no rows.
						cursor.close();
					}
				
				}
			}
		}
	}

	private static void ___buttonActions() {
	}

	public void onFeedBack(View v) {
            
		eventAnalytics("OtherButtons", "Questions", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		final Dialog dialog = AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionLike), getString(R.string.No), getString(R.string.Yes), 
				R.drawable.icon_star, null);
		
		// The listener is attached after the dialog is created. The first answer reuses the same
		// dialog for a follow-up message instead of opening a new one.
		AppDialogs.setListener(dialog, false, new OnEventDialogListener() {
			
			@Override
			public void onData(boolean bResult) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
				
				int timesItHasOpenTheApp = prefs.getInt("timesItHasOpenTheApp", 0);
				
				// Any answer raises the open counter to at least 7, so onResume's exact-7 check
				// can no longer trigger the automatic prompt. Traced: a counter of 3 becomes 7,
				// the next first resume stores 8, and no prompt appears. A counter of 9 is left
				// unchanged.
				if (timesItHasOpenTheApp < 7) {					
					int num = 7;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("timesItHasOpenTheApp", num);				
					editor.commit();
					
				}
				
				
				
				// If the listener reports true, the follow-up asks for a rating and, once
				// confirmed, opens R.string.urlApp with ACTION_VIEW. Otherwise the follow-up
				// invites a written reply, and confirming it cancels the dialog and opens a mail
				// chooser.
				if (bResult) {
					
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.HelpWithFiveStars, EGOUserName),
												getString(R.string.Continue), R.drawable.icon_star, new OnEventDialogListener() {
						
													@Override
													public void onData(boolean bResult) {								
														if(bResult){	
															
													    	eventAnalytics("Social", "LikeAppRateUs", AppMethods.getRolLabelForAnalytics(EGOUserRol));
													    	
															String urlRating = getString(R.string.urlApp);
											        		Uri uri = Uri.parse(urlRating);
											        		startActivity(new Intent(Intent.ACTION_VIEW, uri));
														}
													}
					});
					
				
				} else {
					
									
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.NoLike, EGOUserName),
												getString(R.string.Accept), R.drawable.icon_star, new OnEventDialogListener() {
						
													@Override
													public void onData(boolean bResult) {
														if(bResult){
                                                                    eventAnalytics("Social", "NotLikeAppWriteWhy", AppMethods.getRolLabelForAnalytics(EGOUserRol));

                                                                    dialog.cancel();

                                                                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@family-locator.example", null));
                                                                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                                                    i.putExtra(Intent.EXTRA_TEXT, "");
                                                                    try {
                                                                            // If no activity can handle the mail intent, the
                                                                            // ActivityNotFoundException is caught and a short
                                                                            // toast is shown instead.
                                                                            startActivity(Intent.createChooser(i, "Send mail..."));
                                                                    } catch (ActivityNotFoundException ex) {
                                                                            Toast.makeText(KidView.this, getString(R.string.NoEmailClients), Toast.LENGTH_SHORT).show();
                                                                    }
														}
													}
					});				
				}				
			}
		});
	    	
	}

	public void onclickShare(View v) {

		
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// Shares the R.string.ShareMsg text through the system chooser as plain text, with the app
		// name as both the subject and the chooser title.
		String shareBody = getString(R.string.ShareMsg);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));
	}
        
	public void onclickRateUs(View v) {
		
		rateUs();
	}

	public void refreshView(View v) {
		// Called from the layout. It triggers the same server reload that later resumes use.
		reloadData();
	}

	public void onSettings(View v) {
		showProfile();
	}

	public void onclickImOkFather(View v) {
		eventAnalytics("KidsFeatures", "ParentImOK", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		
		
		new AppServerMethods().setSendMessage(this, "KLOK", 1, null);
		
		AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourFatherImOk), 5500.0);
	}

	public void onclickPickMeFather(View v) {
		eventAnalytics("KidsFeatures", "ParentPickMeUp", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		
		
		new AppServerMethods().setSendMessage(this, "KLPICKMEUP", 1, null);
		AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourFatherPickMeUp), 5500.0);
	}

	public void onclickImOkMother(View v) {
		eventAnalytics("KidsFeatures", "ParentImOK", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		
		new AppServerMethods().setSendMessage(this, "KLOK", 2, null);
		AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourMotherImOk), 5500.0);
	}

	public void onclickPickMeMother(View v) {
		eventAnalytics("KidsFeatures", "ParentPickMeUp", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		
		new AppServerMethods().setSendMessage(this, "KLPICKMEUP", 2, null);
		AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourMotherPickMeUp), 5500.0);
	}
	
	public void onclickImOkSibling(View v) {
		eventAnalytics("KidsFeatures", "SiblingImOK", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		String imei;
		String rol;
		
		XMLParser parser = new XMLParser();				
		Document doc = parser.getDomElement(lastXML);				
		NodeList nl = doc.getElementsByTagName("sibling");
		// Relies on the clicked view's tag holding the sibling index as text, and parseInt throws
		// if it does not. The message is addressed by the sibling's IMEI. A rol of "daughter"
		// picks the sister text, and any other value picks the brother text.
		Element e = (Element) nl.item(Integer.parseInt(v.getTag().toString()));	
		
		imei = parser.getValue(e, "imei");
		rol = parser.getValue(e, "rol");
		
		new AppServerMethods().setSendMessage(this, "KLOK", imei, null);
		if (rol.equals("daughter")){ 
			AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourSisterImOk), 5500.0);
		} else {
			AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourBrotherImOk), 5500.0);
		}
	}

	/**
	 * Uses the same tag-to-index lookup and IMEI addressing as onclickImOkSibling, but sends
	 * "KLPICKMEUP" and shows the pick-me-up texts.
	 */
	public void onclickPickMeSibling(View v) {
		eventAnalytics("KidsFeatures", "SiblingPickMeUp", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		String imei;
		String rol;
		
		XMLParser parser = new XMLParser();				
		Document doc = parser.getDomElement(lastXML);				
		NodeList nl = doc.getElementsByTagName("sibling");
		Element e = (Element) nl.item(Integer.parseInt(v.getTag().toString()));	
		
		imei = parser.getValue(e, "imei");
		rol = parser.getValue(e, "rol");
		
		new AppServerMethods().setSendMessage(this, "KLPICKMEUP", imei, null);
		if (rol.equals("daughter")){ 
			AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourSisterPickMeUp), 5500.0);
		} else {
			AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.app_name), getString(R.string.YourBrotherPickMeUp), 5500.0);
		}
	}

	public void onclickPanic(View v) {
		sendPanic();
	}
        
        /**
         * Also called from onActivityResult when settings returns result 81, passing the sendKiss
         * image view.
         */
        public void onSendKiss(View v){
            sendKiss();
        }
        
	public void onclickLamp(View v) {
            // Toggles the torch. Any exception from the camera or the views is swallowed, so a
            // failed toggle changes nothing visible to the caller.
            try{
                lamp.startSwitch();
            }catch(Exception e){
            }
	}

	private static void ___helperMethods() {
	}

	/**
	 * Sets the base-class reference size and records the action bar's layout height. When
	 * calculateScreenSize returns true, it scales and places each polaroid and button from the
	 * constants above. When it returns false, nothing is moved.
	 */
	private void resizeScreen() {

		defaultscreenHeight = KID_BACKGROUND_HEIGHT;
		defaultScreenWidth = KID_BACKGROUND_WIDTH;
		
		FrameLayout actionBar = (FrameLayout) findViewById(R.id.actionBar);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionBar.getLayoutParams();
		
		defaultActionBarHeight = layoutParams.height;

		if (calculateScreenSize()) {			
                        
			// The father takes the left slot when a <father> element exists, or when neither
			// parent exists. Only a mother alone moves the mother to the left. Traced: mother only
			// puts the father at X 221 and the mother at 72, while a present father puts the
			// father at 72 and the mother at 221.
			boolean fatherFirstPosition = false;
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(lastXML);
			NodeList nl = doc.getElementsByTagName("father");
			
			if (nl.getLength() > 0) {
				fatherFirstPosition = true;
			} else if (doc.getElementsByTagName("mother").getLength() == 0) {
				fatherFirstPosition = true;
			}
			
			
			
			
			if (fatherFirstPosition) {
	
				resizeAndCoordenatePolaroid(R.id.kidfather, POLAROID_MOTHER_LAYOUT_X2, POLAROID_FATHER_LAYOUT_Y1);
				resizeAndCoordenatePolaroid(R.id.kidmother, POLAROID_FATHER_LAYOUT_X2, POLAROID_MOTHER_LAYOUT_Y1);
				
			} else {
				
				resizeAndCoordenatePolaroid(R.id.kidfather, POLAROID_MOTHER_LAYOUT_X1, POLAROID_FATHER_LAYOUT_Y1);
				resizeAndCoordenatePolaroid(R.id.kidmother, POLAROID_FATHER_LAYOUT_X1, POLAROID_MOTHER_LAYOUT_Y1);
			}
			

			// The ego and sibling polaroids have fixed positions, and the siblings share the
			// parents' row Y.
			resizeAndCoordenatePolaroid(R.id.kidego, POLAROID_EGO_LAYOUT_X, POLAROID_EGO_LAYOUT_Y);
			
			resizeAndCoordenatePolaroid(R.id.kidsibling1, POLAROID_SIBLING1_LAYOUT_X, POLAROID_FATHER_LAYOUT_Y1);
			resizeAndCoordenatePolaroid(R.id.kidsibling2, POLAROID_SIBLING2_LAYOUT_X, POLAROID_FATHER_LAYOUT_Y1);
			resizeAndCoordenatePolaroid(R.id.kidsibling3, POLAROID_SIBLING3_LAYOUT_X, POLAROID_FATHER_LAYOUT_Y1);
			// kidsibling4 is laid out as well, because with two real siblings it holds the
			// add-sister placeholder.
			resizeAndCoordenatePolaroid(R.id.kidsibling4, POLAROID_SIBLING4_LAYOUT_X, POLAROID_FATHER_LAYOUT_Y1);
			

			Button imokFatherButton = (Button) findViewById(R.id.btnImOkfather);			
			resizeImageView(imokFatherButton, BUTTON_IMOK_AND_PICK_PARENT_H, BUTTON_IMOK_AND_PICK_PARENT_W);
			if (fatherFirstPosition) {
				calculateCoordenateByScreen(imokFatherButton, BUTTON_IMOK_FATHER_X1, BUTTON_IMOK_FATHER_Y1);
			} else {
				calculateCoordenateByScreen(imokFatherButton, BUTTON_IMOK_FATHER_X2, BUTTON_IMOK_FATHER_Y2);
			}
			calculateTextSize(imokFatherButton, BUTTON_IMOK_FONT_SIZE);
			// Left padding is 35 units scaled by viewDivisorHeight and truncated to an int. For
			// example, a divisor of 0.8 gives 28 pixels.
			imokFatherButton.setPadding((int)(BUTTON_IMOK_PADDING_LEFT * viewDivisorHeight), 0, 0, 0);
			
			Button pickFatherButton = (Button) findViewById(R.id.btnPickMefather);			
			resizeImageView(pickFatherButton, BUTTON_IMOK_AND_PICK_PARENT_H, BUTTON_IMOK_AND_PICK_PARENT_W);			
			if (fatherFirstPosition) {
				calculateCoordenateByScreen(pickFatherButton, BUTTON_PICKMEUP_FATHER_X1, BUTTON_PICKMEUP_FATHER_Y1);
			} else {
				calculateCoordenateByScreen(pickFatherButton, BUTTON_PICKMEUP_FATHER_X2, BUTTON_PICKMEUP_FATHER_Y2);
			}			
			
			calculateTextSize(pickFatherButton, BUTTON_PICKMEUP_FONT_SIZE);			
			pickFatherButton.setPadding((int)(BUTTON_PICKMEUP_PADDING_LEFT * viewDivisorHeight), 0, 0, 0);
			


			Button imokMotherButton = (Button) findViewById(R.id.btnImOkmother);			
			resizeImageView(imokMotherButton, BUTTON_IMOK_AND_PICK_PARENT_H, BUTTON_IMOK_AND_PICK_PARENT_W);
			if (fatherFirstPosition) {
				calculateCoordenateByScreen(imokMotherButton, BUTTON_IMOK_MOTHER_X1, BUTTON_IMOK_MOTHER_Y1);
			} else {
				calculateCoordenateByScreen(imokMotherButton, BUTTON_IMOK_MOTHER_X2, BUTTON_IMOK_MOTHER_Y2);
			}
			calculateTextSize(imokMotherButton, BUTTON_IMOK_FONT_SIZE);			
			imokMotherButton.setPadding((int)(BUTTON_IMOK_PADDING_LEFT * viewDivisorHeight), 0, 0, 0);
		
			Button pickMotherButton = (Button) findViewById(R.id.btnPickMemother);			
			resizeImageView(pickMotherButton, BUTTON_IMOK_AND_PICK_PARENT_H, BUTTON_IMOK_AND_PICK_PARENT_W);
			if (fatherFirstPosition) {
				calculateCoordenateByScreen(pickMotherButton, BUTTON_PICKMEUP_MOTHER_X1, BUTTON_PICKMEUP_MOTHER_Y1);
			} else {
				calculateCoordenateByScreen(pickMotherButton, BUTTON_PICKMEUP_MOTHER_X2, BUTTON_PICKMEUP_MOTHER_Y2);
			}
			calculateTextSize(pickMotherButton, BUTTON_PICKMEUP_FONT_SIZE);			
			pickMotherButton.setPadding((int)(BUTTON_PICKMEUP_PADDING_LEFT * viewDivisorHeight), 0, 0, 0);

			
			ImageView imokSibling1Button = (ImageView) findViewById(R.id.btnImOkSibling1);			
			// The sibling controls are ImageViews with no text. Unlike the parent Buttons, they
			// only get a size and a position.
			resizeImageView(imokSibling1Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);
			calculateCoordenateByScreen(imokSibling1Button, BUTTON_IMOK_SIBLING1_X, BUTTON_IMOK_SIBLING1_Y);
	        
	        ImageView pickSibling1Button = (ImageView) findViewById(R.id.btnPickMeSibling1);                
	        resizeImageView(pickSibling1Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);              
	        calculateCoordenateByScreen(pickSibling1Button, BUTTON_PICKMEUP_SIBLING1_X, BUTTON_PICKMEUP_SIBLING1_Y);
			
			
	        ImageView imokSibling2Button = (ImageView) findViewById(R.id.btnImOkSibling2);			
			resizeImageView(imokSibling2Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);
			calculateCoordenateByScreen(imokSibling2Button, BUTTON_IMOK_SIBLING2_X, BUTTON_IMOK_SIBLING2_Y);
	        
			ImageView pickSibling2Button = (ImageView) findViewById(R.id.btnPickMeSibling2);                
	        resizeImageView(pickSibling2Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);              
	        calculateCoordenateByScreen(pickSibling2Button, BUTTON_PICKMEUP_SIBLING2_X, BUTTON_PICKMEUP_SIBLING2_Y);
	        
	        
	        ImageView imokSibling3Button = (ImageView) findViewById(R.id.btnImOkSibling3);			
			resizeImageView(imokSibling3Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);
			calculateCoordenateByScreen(imokSibling3Button, BUTTON_IMOK_SIBLING3_X, BUTTON_IMOK_SIBLING3_Y);
	        
	        ImageView pickSibling3Button = (ImageView) findViewById(R.id.btnPickMeSibling3);                
	        resizeImageView(pickSibling3Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);              
	        calculateCoordenateByScreen(pickSibling3Button, BUTTON_PICKMEUP_SIBLING3_X, BUTTON_PICKMEUP_SIBLING3_Y);
			
	        ImageView imokSibling4Button = (ImageView) findViewById(R.id.btnImOkSibling4);
			resizeImageView(imokSibling4Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);
			calculateCoordenateByScreen(imokSibling4Button, BUTTON_IMOK_SIBLING4_X, BUTTON_IMOK_SIBLING4_Y);
        
			ImageView pickSibling4Button = (ImageView) findViewById(R.id.btnPickMeSibling4);
	        resizeImageView(pickSibling4Button, BUTTON_IMOK_AND_PICK_KID_H, BUTTON_IMOK_AND_PICK_KID_W);              
	        calculateCoordenateByScreen(pickSibling4Button, BUTTON_PICKMEUP_SIBLING4_X, BUTTON_PICKMEUP_SIBLING4_Y);
			
	        
			Button ButtonQuestion = (Button) findViewById(R.id.feedback);
			resizeImageView(ButtonQuestion, BUTTON_QUESTIONS_H, BUTTON_QUESTIONS_W);
			calculateCoordenateByScreen(ButtonQuestion, BUTTON_QUESTIONS_X, BUTTON_QUESTIONS_Y);
			calculateTextSize(ButtonQuestion, BUTTON_QUESTIONS_FONT_SIZE);
			ButtonQuestion.setPadding(0, (int)(BUTTON_QUESTIONS_PADDING_TOP*viewDivisorHeight), 0, 0);
			// setShadowLayer uses a radius of 0.5, no X offset, a Y offset scaled by
			// viewDivisorHeight, and black.
			ButtonQuestion.setShadowLayer((float) 0.5, 0, BUTTON_QUESTIONS_SHADOW * viewDivisorHeight, Color.BLACK);
			
			Button ButtonShare = (Button) findViewById(R.id.shareus);
			resizeImageView(ButtonShare, BUTTON_SHARE_H, BUTTON_SHARE_W);
			calculateCoordenateByScreen(ButtonShare, BUTTON_SHARE_X, BUTTON_SHARE_Y);
                        
			// A Portuguese default locale uses an 11-unit font for the share label instead of 12,
			// so the longer text fits the same button.
			if (Locale.getDefault().getLanguage().equals("pt")){
				calculateTextSize(ButtonShare, BUTTON_SHARE_FONT_SIZE-1);
			}else{
				calculateTextSize(ButtonShare, BUTTON_SHARE_FONT_SIZE);
			}
                        
			
			ButtonShare.setPadding((int)(BUTTON_SHARE_PADDING_LEFT*viewDivisorHeight), (int)(BUTTON_SHARE_PADDING_TOP*viewDivisorHeight), 0, 0);
			ButtonShare.setShadowLayer((float) 0.5, 0, BUTTON_SHARE_SHADOW * viewDivisorHeight, Color.BLACK);
			
			Button ButtonRate = (Button) findViewById(R.id.rateus);
			resizeImageView(ButtonRate, BUTTON_RATE_H, BUTTON_RATE_W);
			calculateCoordenateByScreen(ButtonRate, BUTTON_RATE_X, BUTTON_RATE_Y);
			calculateTextSize(ButtonRate, BUTTON_RATE_FONT_SIZE);
			ButtonRate.setPadding(0, (int)(BUTTON_RATE_PADDING_TOP*viewDivisorHeight), 0, 0);
			ButtonRate.setShadowLayer((float) 0.5, 0, BUTTON_RATE_SHADOW * viewDivisorHeight, Color.BLACK);
		}
	}

	/**
	 * Writes the EGO name, email and MSISDN to the default preferences. The MSISDN is split by
	 * Tools.splitCountryCodeAndPhoneNumber into a country code (index 0) and a number (index 1).
	 * If the MSISDN is null or empty, or the split returns null, the country code is stored as
	 * empty and the number key gets the unsplit value. commit writes synchronously on the calling
	 * thread.
	 */
	private void savePreferences () {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com.braranex.kinlocate.profileName", EGOUserName);
		editor.putString("com.braranex.kinlocate.profileEmail", EGOUserEmail);
		editor.putString("com.braranex.kinlocate.profileMSISDN", EGOUserMSISDN);

		
		if ((EGOUserMSISDN != null) && (EGOUserMSISDN.length() > 0)){
			String[] array = Tools.splitCountryCodeAndPhoneNumber(EGOUserMSISDN);
			if (array!=null){
				editor.putString("com.braranex.kinlocate.profileCountryCode", array[0]);
				editor.putString("com.braranex.kinlocate.profilePhoneNumber", array[1]);
			} else {
				editor.putString("com.braranex.kinlocate.profileCountryCode", "");
				editor.putString("com.braranex.kinlocate.profilePhoneNumber", EGOUserMSISDN);
			}
		} else {
			editor.putString("com.braranex.kinlocate.profileCountryCode", "");
			editor.putString("com.braranex.kinlocate.profilePhoneNumber", EGOUserMSISDN);
		}
	
		editor.commit();
	}
	
	/**
	 * Saves the profile first, so SettingsView reads current preference values. It then passes the
	 * ego bitmap, role, IMEI, email, name, the iRelative and iPending counts, and the XML. Request
	 * code 102 sends the result back to the kiss and reload branches of onActivityResult.
	 */
	private void showProfile() {	

		savePreferences();
		
		Intent intent = new Intent(this, SettingsView.class);	
		intent.putExtra("com.braranex.kinlocate.type_view", 1);		
		
		final ItemImageView imageView = (ItemImageView) findViewById(R.id.kidego).findViewById(R.id.ImageFace);			
		final Bitmap bitmap = imageView.getBitmap();	
		intent.putExtra("com.braranex.kinlocate.egopicture_id", bitmap);
		intent.putExtra("com.braranex.kinlocate.rol", EGOUserRol);
		intent.putExtra("com.braranex.kinlocate.imei", EGOUserIMEI);
		intent.putExtra("com.braranex.kinlocate.email", EGOUserEmail);
		intent.putExtra("com.braranex.kinlocate.name", EGOUserName);
		intent.putExtra("com.braranex.kinlocate.relative", iRelative);
		intent.putExtra("com.braranex.kinlocate.pending", iPending);
		intent.putExtra("com.braranex.kinlocate.xml", lastXML);
		
		
		startActivityForResult(intent,102);
	}

	/**
	 * Sends an explicit broadcast to LocationScanner with a custom action. getKidViewFromXML calls
	 * it at the start of every parse, so each rebuild also requests a location send.
	 */
	private void SendLocation() {
		Intent intent = new Intent(getApplicationContext(), LocationScanner.class);
		intent.setAction("com.braranex.kinlocate.sendlocation");
		sendBroadcast(intent);
	}

	/**
	 * Sets refreshAction(true) before the call, and refreshAction(false) in the callback.
	 */
	private void removeKin(String msisdn, String imei, final ItemImageView imageView) {
		refreshAction(true);
		
		AppServerMethods appServerMethods = new AppServerMethods();
		appServerMethods.removeKin(contextActivity, msisdn, imei, new AppServerMethods.OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {
				
				// Ignores the reply once the activity is finishing, so no view work is done on a
				// closing screen. On success the face bitmap is cleared before the reload, so the
				// removed person's picture is not reused.
				if (!isFinishing()){
					
					refreshAction(false);
					
					if(bResult){						
						if (imageView != null) {
							imageView.setBitmap(null);
						}
						reloadData();
					}
				}
			}
		});
	}
	
	
	private void exitapp() {
		closeAllActivities();
	}

	/**
	 * Closes all activities, finishes this one and opens TableView. reloadData calls it when the
	 * server reply is meant for a different screen.
	 */
	private void restart() {
		closeAllActivities();

		finish();
		Intent intent = new Intent(this, com.braranex.kinlocate.view.TableView.class);
		startActivity(intent);
	}

	/**
	 * Asks the server through setStart for the current XML. A failed call only ends the refresh
	 * state and leaves the screen as it was.
	 */
	private void reloadData() {
		refreshAction(true);
		
		AppServerMethods appServerMethods = new AppServerMethods();
		appServerMethods.setStart(contextActivity, new AppServerMethods.OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {		
				
				if (!isFinishing()){
				
					refreshAction(false);
					
					if(bResult){									
						try {		

							// lastXML is replaced before the response is checked, so listeners
							// tapped later read the new XML even if the code below throws.
							lastXML = sResponse;		
                                                        
		                    MainApplication.startData.setValuesFromXML(lastXML);
							
		                    XMLParser parser = new XMLParser();
		                    
		                    Document doc = parser.getDomElement(lastXML);
		
		                    
		                    NodeList nl = doc.getElementsByTagName("kinlocate");
		                    
		                    
							String responseAtt ="";
							
							if (nl.getLength() > 0) {
								Element e = (Element) nl.item(0);
								responseAtt = e.getAttribute("response");
							}
						
							// The root <kinlocate> response attribute decides the next step.
							// "kidview" saves the profile, re-parses and re-lays out this screen.
							// Any other value, including an empty one when the root element is
							// missing, restarts into TableView.
							if(responseAtt.equals("kidview")){							
								
								savePreferences();
								
								getKidViewFromXML();
								resizeScreen();
							
							} else {
								restart();
							}
							
						} catch (Exception e) {
							// Parse errors are only logged, so the views keep their previous
							// content while lastXML already holds the new reply.
							Log.e("kinlocate", "Error decoding response:"+e.getMessage());
						}
					}
				}
			}
		});
	}

	/**
	 * Resets the counters, requests a location send and blanks every slot. It then fills the
	 * screen from the XML in order: the version check on the root, the <ego> element, father,
	 * mother, up to MAX_SIBLINGS siblings, and finally the add-placeholders. Each listener is
	 * re-attached here, so after any call the listeners match lastXML.
	 */
	private void getKidViewFromXML() {		
		
		// Both counters are recounted from zero on each parse. Each parent or sibling with status
		// 0, 1, 2 or 5 adds one to iRelative, and status 1 also adds one to iPending.
		iRelative = 0; 
		iPending = 0;
		
		// send gps location
		SendLocation();
		
		/* xml parse */
		putAllViewsAsInvisible();

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(lastXML); // getting DOM element

		// The full XML is printed to standard output only in debug builds.
		if (BuildConfig.DEBUG) {
			System.out.println("lastXML: "+lastXML);
		}
		
		NodeList nl = doc.getElementsByTagName("kinlocate");		
		
		if (nl.getLength() > 0) {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
			
			// During onCreate this reads the counter before the first onResume increments it, so
			// the value is the one stored by the previous run.
			int timesItHasOpenTheApp = prefs.getInt("timesItHasOpenTheApp", 0);	
			int timesItHasShownTheOutdatedDialog = prefs.getInt("timesItHasShownTheOutdatedDialog", 0);			
			
			Element e = (Element) nl.item(0);
			
			String lastVersion = e.getAttribute("lastVersion");
			
			
			String myVersion;
			
			try {
				myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

				boolean update = false;

				// Only the first two dot-separated parts are compared, as integers. Traced: server
				// 2.10 against installed 2.9 sets update, but 3.0 against installed 3.0.7 does
				// not. A version with too few parts or a non-numeric part throws, and the empty
				// catch skips the whole check.
				String[] arrLastVersion = (lastVersion.split("\\."));
				String[] arrMyVersion = (myVersion.split("\\."));
				
				if (Integer.parseInt (arrLastVersion[0])> Integer.parseInt (arrMyVersion[0])) {
					update = true;
				} else if (   (Integer.parseInt (arrLastVersion[0])== Integer.parseInt (arrMyVersion[0]))   &&   (Integer.parseInt (arrLastVersion[1])> Integer.parseInt (arrMyVersion[1]))       ) {
					update = true;
				} 

				// With no newer version, the shown-count is reset to 0, so the dialog can appear
				// again for a later release.
				if (!update) {
					
					SharedPreferences.Editor editor = prefs.edit();					
					editor.putInt("timesItHasShownTheOutdatedDialog", 0);				
					editor.commit();
					
				} else if ((timesItHasOpenTheApp%5)==0){
					
					// With an update pending, the dialog appears only when the open counter is a
					// multiple of 5 (including 0), and at most twice until a check finds no
					// update. Traced: counters 5 and 10 show it, and 15 does not.
					if (timesItHasShownTheOutdatedDialog < 2){
						
						timesItHasShownTheOutdatedDialog = timesItHasShownTheOutdatedDialog + 1;
					
						SharedPreferences.Editor editor = prefs.edit();
						
						editor.putInt("timesItHasShownTheOutdatedDialog", timesItHasShownTheOutdatedDialog);				
						editor.commit();
						
						newAppVersionAvailable();
						
					}
				}
				
				
			} catch (Exception e1) {
			}
			
			
		}
		
		// EGO VIEW
		nl = doc.getElementsByTagName("ego");
		// If there are several <ego> elements, the fields end up holding the last one's values.
		for (int i = 0; i < nl.getLength(); i++) {
			// get the data in children elements
			Element e = (Element) nl.item(i);

			EGOUserName = parser.getValue(e, "name");
			EGOUserEmail = parser.getValue(e, "email");
			EGOUserMSISDN = parser.getValue(e, "msisdn");			
			EGOUserIMEI = parser.getValue(e, "imei");
			EGOUserPicturePath = parser.getValue(e, "picturePath");
			EGOUserNumNotifications = parser.getValue(e, "numNotifications");
			EGOUserRol = parser.getValue(e, "rol");
			
			EGOLatitide = "";
			EGOLongitude = "";			
			NodeList lastposition = e.getElementsByTagName("lastposition");

			// Only the lat and lon of the last <lastposition> child remain in the fields.
			if (lastposition != null && lastposition.getLength() != 0) {
				for (int j = 0; j < lastposition.getLength(); j++) {
					Element geo = (Element) lastposition.item(j);
					
					EGOLatitide = parser.getValue(geo, "lat");
					EGOLongitude = parser.getValue(geo, "lon");
				}
			}
			
			String presence = "";
			NodeList nschool = e.getElementsByTagName("school");
			for (int j = 0; j < nschool.getLength(); j++) {
				Element geo = (Element) nschool.item(j);	
				
				if (parser.getValue(geo, "presence").equals("true")){
					presence = "school";
				}

			}
			
			// The home loop runs after the school loop, so a presence of "true" in both gives
			// "home". putViewAsEgo uses that value to choose the gauge animation.
			NodeList nhome = e.getElementsByTagName("home");
			for (int j = 0; j < nhome.getLength(); j++) {
				Element geo = (Element) nhome.item(j);	
				
				if (parser.getValue(geo, "presence").equals("true")){
					presence = "home";
				}

			}	

			putViewAsEgo(findViewById(R.id.kidego), presence);
			
			// Show notification count
			drawNotifications(EGOUserNumNotifications);
			(findViewById(R.id.kidego).findViewById(R.id.BadgeLocated)).setVisibility(View.INVISIBLE);
			

			// The role silhouette is set only while no bitmap is held. setUrlImage below is then
			// called on every parse with the picture path, whether or not a picture exists.
			if (((ItemImageView) findViewById(R.id.kidego).findViewById(R.id.ImageFace)).getBitmap() == null) {

				if (EGOUserRol.equals("son")) {
					((ImageView) findViewById(R.id.kidego).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
				} else {
					((ImageView) findViewById(R.id.kidego).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
				}
			}

			((ItemImageView) findViewById(R.id.kidego).findViewById(R.id.ImageFace)).setUrlImage("http://pic.family-locator.example/dataimages/" + EGOUserPicturePath);

			// Tools.checkLenghtName produces the text written to both name labels. The slot's view
			// method decides which of the two labels is visible.
			String sName = Tools.checkLenghtName(EGOUserName);

			((TextView) findViewById(R.id.kidego).findViewById(R.id.LabelKin)).setText(sName);
			((TextView) findViewById(R.id.kidego).findViewById(R.id.LabelKin2)).setText(sName);

		}

		// FATHER VIEW
		((ImageButton) findViewById(R.id.kidego).findViewById(R.id.ImageFrame)).setOnClickListener(eventEgoMap);


		// Only the first <father> element is used, and later ones are ignored.
		nl = doc.getElementsByTagName("father");

		if (nl.getLength() > 0) {
			Element e = (Element) nl.item(0);

			String name = parser.getValue(e, "name");
			String status = parser.getValue(e, "status");
			String sPicturePath = parser.getValue(e, "picturePath");		
			String msisdn = parser.getValue(e, "msisdn");	

			
			// putViewAsParent runs before the photo and labels are set. It clears any
			// add-placeholder listeners and picks the status badge.
			putViewAsParent(findViewById(R.id.kidfather), status);
			
			
			if (status.equals("2") || status.equals("0") || status.equals("5") || status.equals("1")) {
				iRelative++;
				if (status.equals("1")) {
					iPending++;
				}
			}
			
			// With no picturePath, the photo comes from the device contacts, looked up by MSISDN.
			// A null result clears the stored bitmap, so the silhouette check below applies.
			if (sPicturePath.length()<=0){
					
				  Bitmap bitmap = AppMethods.getContactListPhoto(msisdn, this);
				  if (bitmap != null) {
					  
					  ((ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).setBitmap(bitmap);
					  ((ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).setImageBitmap(bitmap);	
					  
				  } else {
					  ((ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).setBitmap(null);
				  }
					  
				  
			} else {				
				((ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).setUrlImage("http://pic.family-locator.example/dataimages/" + sPicturePath);
			}

			
			if (((ItemImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).getBitmap() == null) {
				((ImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_father));
			}

			String sName = Tools.checkLenghtName(name);
			
			((TextView) findViewById(R.id.kidfather).findViewById(R.id.LabelKin)).setText(sName);
			((TextView) findViewById(R.id.kidfather).findViewById(R.id.LabelKin2)).setText(sName);
			
			Button btnImOkfather = (Button) findViewById(R.id.btnImOkfather);
			Button btnPickMefather = (Button) findViewById(R.id.btnPickMefather);
			btnImOkfather.setVisibility(View.VISIBLE);
			btnPickMefather.setVisibility(View.VISIBLE);
			
			if (status.equals("2") || status.equals("0") || status.equals("5")) {
				
				btnImOkfather.setClickable(true);
				btnPickMefather.setClickable(true);
				setAlpha(btnImOkfather, 1.0f);
				setAlpha(btnPickMefather, 1.0f);
				
				
			} else {
				
				btnImOkfather.setClickable(false);
				btnPickMefather.setClickable(false);
				setAlpha(btnImOkfather, 0.5f);
				setAlpha(btnPickMefather, 0.5f);
				
			}
			
			((ImageButton) findViewById(R.id.kidfather).findViewById(R.id.ImageFrame)).setOnClickListener(eventFatherMap);

			((ImageButton) findViewById(R.id.kidfather).findViewById(R.id.CallButton)).setOnClickListener(eventFatherCall);
			
			

		} else {
			// ADD FATHER
			putViewAsAddParent(findViewById(R.id.kidfather));			
			

			((TextView) findViewById(R.id.kidfather).findViewById(R.id.LabelKin)).setText(getString(R.string.AddFather));
			((TextView) findViewById(R.id.kidfather).findViewById(R.id.LabelKin2)).setText(getString(R.string.AddFather));

			((ImageView) findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_father));

			
			((ImageButton) findViewById(R.id.kidfather).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddFather);
			((ImageButton) findViewById(R.id.kidfather).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddFather);
			
			// With no father, the slot becomes a pulsing add-placeholder whose frame and plus sign
			// both open the contact picker. Both parent buttons stay visible but inactive.
			Button btnImOkfather = (Button) findViewById(R.id.btnImOkfather);
			btnImOkfather.setVisibility(View.VISIBLE);
			btnImOkfather.clearAnimation();
			btnImOkfather.setClickable(false);
			setAlpha(btnImOkfather, 0.5f);
			Button btnPickMefather = (Button) findViewById(R.id.btnPickMefather);
			btnPickMefather.setVisibility(View.VISIBLE);
			btnPickMefather.clearAnimation();
			btnPickMefather.setClickable(false);
			setAlpha(btnPickMefather, 0.5f);
					
		}

		// MOTHER VIEW

		nl = doc.getElementsByTagName("mother");

		// Mirrors the father branch for the first <mother> element, with the mother's slot,
		// buttons, silhouette and add string.
		if (nl.getLength() > 0) {
			Element e = (Element) nl.item(0);

			String name = parser.getValue(e, "name");
			String status = parser.getValue(e, "status");
			String sPicturePath = parser.getValue(e, "picturePath");
			String msisdn = parser.getValue(e, "msisdn");	
			
			
			putViewAsParent(findViewById(R.id.kidmother), status);
						

			if (status.equals("2") || status.equals("0") || status.equals("5") || status.equals("1")) {
				iRelative++;
				if (status.equals("1")) {
					iPending++;
				}
			}

			if (sPicturePath.length()<=0){
				  
				  Bitmap bitmap = AppMethods.getContactListPhoto(msisdn, this);
				  
				  if (bitmap != null) {
					  ((ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).setBitmap(bitmap);
					  ((ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).setImageBitmap(bitmap);				  
				  } else {
					  ((ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).setBitmap(null);
				  }
			} else {				
				((ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).setUrlImage("http://pic.family-locator.example/dataimages/" + sPicturePath);
			}
			
			if (((ItemImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).getBitmap() == null) {
				((ImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_mother));
			}
			
			String sName = Tools.checkLenghtName(name);
			
			((TextView) findViewById(R.id.kidmother).findViewById(R.id.LabelKin)).setText(sName);
			((TextView) findViewById(R.id.kidmother).findViewById(R.id.LabelKin2)).setText(sName);
			
			Button btnImOkmother = (Button) findViewById(R.id.btnImOkmother);
			Button btnPickMemother = (Button) findViewById(R.id.btnPickMemother);
			btnImOkmother.setVisibility(View.VISIBLE);
			btnPickMemother.setVisibility(View.VISIBLE);
			
			if (status.equals("2") || status.equals("0") || status.equals("5")) {
				
				btnImOkmother.setClickable(true);
				btnPickMemother.setClickable(true);
				setAlpha(btnImOkmother, 1.0f);
				setAlpha(btnPickMemother, 1.0f);
				
				
			} else {
				
				btnImOkmother.setClickable(false);
				btnPickMemother.setClickable(false);
				setAlpha(btnImOkmother, 0.5f);
				setAlpha(btnPickMemother, 0.5f);
				
			}
			
			
			
			((ImageButton) findViewById(R.id.kidmother).findViewById(R.id.ImageFrame)).setOnClickListener(eventMotherMap);
			
			((ImageButton) findViewById(R.id.kidmother).findViewById(R.id.CallButton)).setOnClickListener(eventMotherCall);

		} else {
			// ADD MOTHER
			putViewAsAddParent(findViewById(R.id.kidmother));			
			
			
			((TextView) findViewById(R.id.kidmother).findViewById(R.id.LabelKin)).setText(getString(R.string.AddMother));
			((TextView) findViewById(R.id.kidmother).findViewById(R.id.LabelKin2)).setText(getString(R.string.AddMother));
			
			((ImageView) findViewById(R.id.kidmother).findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_mother));

			
			((ImageButton) findViewById(R.id.kidmother).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddMother);
			((ImageButton) findViewById(R.id.kidmother).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddMother);
			
			Button btnImOkmother = (Button) findViewById(R.id.btnImOkmother);
			btnImOkmother.setVisibility(View.VISIBLE);
			btnImOkmother.clearAnimation();
			btnImOkmother.setClickable(false);
			setAlpha(btnImOkmother, 0.5f);
			Button btnPickMemother = (Button) findViewById(R.id.btnPickMemother);
			btnPickMemother.setVisibility(View.VISIBLE);
			btnPickMemother.clearAnimation();
			btnPickMemother.setClickable(false);
			setAlpha(btnPickMemother, 0.5f);
		}

		
		// SIBLING VIEW
		nl = doc.getElementsByTagName("sibling");
		
		int siblingNum = 0;
		// The loop stops at the element count or at MAX_SIBLINGS, whichever comes first.
		// siblingNum keeps the number of drawn siblings for the placeholder step after the loop.
		// Traced: five elements draw three and leave siblingNum at 3.
		for (siblingNum = 0; (siblingNum < nl.getLength()) && (siblingNum<MAX_SIBLINGS); ++siblingNum) {

			Element e = (Element) nl.item(siblingNum);

			String name = parser.getValue(e, "name");
			String status = parser.getValue(e, "status");
			String sPicturePath = parser.getValue(e, "picturePath");
			String msisdn = parser.getValue(e, "msisdn");	
			String rol = parser.getValue(e, "rol");

			// Uses the same school-then-home order as the ego, so "home" wins when both report
			// presence.
			String geofencing ="";	
			NodeList nschool = e.getElementsByTagName("school");
			for (int j = 0; j < nschool.getLength(); j++) {
				Element geo = (Element) nschool.item(j);	
				
				if (parser.getValue(geo, "presence").equals("true")){
					geofencing = "school";
				}

			}
			
			NodeList nhome = e.getElementsByTagName("home");
			for (int j = 0; j < nhome.getLength(); j++) {
				Element geo = (Element) nhome.item(j);	
				
				if (parser.getValue(geo, "presence").equals("true")){
					geofencing = "home";
				}

			}			
			// The slot is chosen by index, and kidsibling4 never gets a real sibling because the
			// loop ends at three. setiKin further down stores the same index for the frame and
			// remove listeners.
			View picture = null;
			if (siblingNum == 0) {
				picture = findViewById(R.id.kidsibling1);
			} else if (siblingNum == 1) {
				picture = findViewById(R.id.kidsibling2);
			} else if (siblingNum == 2) {
				picture = findViewById(R.id.kidsibling3);
			}					
			
			
			putViewAsKid(picture, geofencing, status, rol);

			if (status.equals("2") || status.equals("0") || status.equals("5") || status.equals("1")) {
				iRelative++;
				if (status.equals("1")) {
					iPending++;
				}
			}
			
			if (sPicturePath.length()<=0){
				  
				Bitmap bitmap = AppMethods.getContactListPhoto(msisdn, this);
				  
				if (bitmap != null) {
					((ItemImageView) picture.findViewById(R.id.ImageFace)).setBitmap(bitmap);
					((ItemImageView) picture.findViewById(R.id.ImageFace)).setImageBitmap(bitmap);	
				} else {
					((ItemImageView) picture.findViewById(R.id.ImageFace)).setBitmap(null);
				}
			} else {				
				((ItemImageView) picture.findViewById(R.id.ImageFace)).setUrlImage("http://pic.family-locator.example/dataimages/" + sPicturePath);
			}
			
			
			
			if (((ItemImageView) picture.findViewById(R.id.ImageFace)).getBitmap() == null) {
				if (rol.equals("daughter")) {
					((ImageView) picture.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
				} else {
					((ImageView) picture.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
				}
			}

			((ItemImageView) picture.findViewById(R.id.ImageFace)).setiKin(siblingNum);
			
			String sName = Tools.checkLenghtName(name);
			
			((TextView) picture.findViewById(R.id.LabelKin)).setText(sName);
			((TextView) picture.findViewById(R.id.LabelKin2)).setText(sName);
			
			ImageView btnImOkSibling = null;
			ImageView btnPickMeSibling = null;
			if (siblingNum == 0) {
				btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling1);				
				btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling1);
				
			} else if (siblingNum == 1) {
				btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling2);
				btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling2);
				
			} else if (siblingNum == 2) {
				btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling3);
				btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling3);
				
			} else if (siblingNum == 3) {
				btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling4);
				btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling4);				
			}
			// Sibling icons are toggled with setEnabled, unlike the parent Buttons, which use
			// setClickable. As with the parents, only statuses 0, 2 and 5 enable them.
			if (btnImOkSibling!=null) {
				btnImOkSibling.setVisibility(View.VISIBLE);
				btnPickMeSibling.setVisibility(View.VISIBLE);
				if (status.equals("2") || status.equals("0") || status.equals("5")) {
					
					btnImOkSibling.setEnabled(true);
					btnPickMeSibling.setEnabled(true);
					setAlpha(btnImOkSibling, 1.0f);
					setAlpha(btnPickMeSibling, 1.0f);
				} else {
					
					btnImOkSibling.setEnabled(false);
					btnPickMeSibling.setEnabled(false);
					setAlpha(btnImOkSibling, 0.5f);
					setAlpha(btnPickMeSibling, 0.5f);
					
				}
			}	

			((ImageButton)picture.findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonSibling);			
			((ImageButton)picture.findViewById(R.id.CallButton)).setOnClickListener(eventCallSibling);
			((ImageButton)picture.findViewById(R.id.CallButton)).setTag(String.valueOf(siblingNum));
		}

		// ADD SIBLING
		if (siblingNum < MAX_SIBLINGS) {
			
			// Placeholders follow the real siblings: the next slot gets add-brother and the one
			// after gets add-sister. Traced: one sibling puts add-brother on kidsibling2 and
			// add-sister on kidsibling3. Three siblings skip this block entirely.
			if (siblingNum == 0) {
				putViewAsAddKid(findViewById(R.id.kidsibling1), true, 0);
				putViewAsAddKid(findViewById(R.id.kidsibling2), false, 1);
				
				((ImageButton) findViewById(R.id.kidsibling1).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddSon);
				((ImageButton) findViewById(R.id.kidsibling2).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddDaughter);

				((ImageButton) findViewById(R.id.kidsibling1).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddSon);
				((ImageButton) findViewById(R.id.kidsibling2).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddDaughter);
			
			} else if (siblingNum == 1) {
				putViewAsAddKid(findViewById(R.id.kidsibling2), true, 1);
				putViewAsAddKid(findViewById(R.id.kidsibling3), false, 2);
				
				((ImageButton) findViewById(R.id.kidsibling2).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddSon);
				((ImageButton) findViewById(R.id.kidsibling3).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddDaughter);

				((ImageButton) findViewById(R.id.kidsibling2).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddSon);
				((ImageButton) findViewById(R.id.kidsibling3).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddDaughter);
			
			} else if (siblingNum == 2) {
				putViewAsAddKid(findViewById(R.id.kidsibling3), true, 2);
				putViewAsAddKid(findViewById(R.id.kidsibling4), false, 3);
				
				((ImageButton) findViewById(R.id.kidsibling3).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddSon);
				((ImageButton) findViewById(R.id.kidsibling4).findViewById(R.id.ImageFrame)).setOnClickListener(eventButtonAddDaughter);

				((ImageButton) findViewById(R.id.kidsibling3).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddSon);
				((ImageButton) findViewById(R.id.kidsibling4).findViewById(R.id.ImagePlus)).setOnClickListener(eventButtonAddDaughter);
			}

		}
	}

	/**
	 * Returns the father, mother and four sibling slots, and their twelve buttons, to hidden, with
	 * animations and listeners removed. A re-parse therefore starts blank, and no slot keeps a
	 * listener for someone who has left the XML. It also hides the main progress bar, but it does
	 * not reset the ego slot.
	 */
	private void putAllViewsAsInvisible() {
		findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.kidfather).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidmother).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling1).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling2).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling3).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling4).findViewById(R.id.MainImageLayout).setVisibility(View.INVISIBLE);
		

		findViewById(R.id.kidfather).findViewById(R.id.MainImageLayout).clearAnimation();
		findViewById(R.id.kidmother).findViewById(R.id.MainImageLayout).clearAnimation();
		findViewById(R.id.kidsibling1).findViewById(R.id.MainImageLayout).clearAnimation();
		findViewById(R.id.kidsibling2).findViewById(R.id.MainImageLayout).clearAnimation();
		findViewById(R.id.kidsibling3).findViewById(R.id.MainImageLayout).clearAnimation();
		findViewById(R.id.kidsibling4).findViewById(R.id.MainImageLayout).clearAnimation();
		

		findViewById(R.id.kidfather).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		findViewById(R.id.kidmother).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		findViewById(R.id.kidsibling1).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		findViewById(R.id.kidsibling2).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		findViewById(R.id.kidsibling3).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		findViewById(R.id.kidsibling4).findViewById(R.id.MainImageLayout).setOnClickListener(null);
		
		((ImageButton) findViewById(R.id.kidmother).findViewById(R.id.ImageFrame)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidfather).findViewById(R.id.ImageFrame)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling1).findViewById(R.id.ImageFrame)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling2).findViewById(R.id.ImageFrame)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling3).findViewById(R.id.ImageFrame)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling4).findViewById(R.id.ImageFrame)).setOnClickListener(null);
		
		((ImageButton) findViewById(R.id.kidmother).findViewById(R.id.CallButton)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidfather).findViewById(R.id.CallButton)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling1).findViewById(R.id.CallButton)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling2).findViewById(R.id.CallButton)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling3).findViewById(R.id.CallButton)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.kidsibling4).findViewById(R.id.CallButton)).setOnClickListener(null);
		

		
	
		
		findViewById(R.id.kidfather).findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidmother).findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling1).findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling2).findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling3).findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		findViewById(R.id.kidsibling4).findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.kidfather).findViewById(R.id.ImagePlus).clearAnimation();
		findViewById(R.id.kidmother).findViewById(R.id.ImagePlus).clearAnimation();
		findViewById(R.id.kidsibling1).findViewById(R.id.ImagePlus).clearAnimation();
		findViewById(R.id.kidsibling2).findViewById(R.id.ImagePlus).clearAnimation();
		findViewById(R.id.kidsibling3).findViewById(R.id.ImagePlus).clearAnimation();
		findViewById(R.id.kidsibling4).findViewById(R.id.ImagePlus).clearAnimation();
		
		findViewById(R.id.kidfather).findViewById(R.id.ImagePlus).setOnClickListener(null);
		findViewById(R.id.kidmother).findViewById(R.id.ImagePlus).setOnClickListener(null);
		findViewById(R.id.kidsibling1).findViewById(R.id.ImagePlus).setOnClickListener(null);
		findViewById(R.id.kidsibling2).findViewById(R.id.ImagePlus).setOnClickListener(null);
		findViewById(R.id.kidsibling3).findViewById(R.id.ImagePlus).setOnClickListener(null);
		findViewById(R.id.kidsibling4).findViewById(R.id.ImagePlus).setOnClickListener(null);
		
	
		findViewById(R.id.btnImOkfather).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnImOkmother).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnImOkSibling1).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnImOkSibling2).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnImOkSibling3).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnImOkSibling4).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnPickMefather).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnPickMemother).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnPickMeSibling1).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnPickMeSibling2).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnPickMeSibling3).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnPickMeSibling4).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btnImOkfather).clearAnimation();
		findViewById(R.id.btnImOkmother).clearAnimation();
		findViewById(R.id.btnImOkSibling1).clearAnimation();
		findViewById(R.id.btnImOkSibling2).clearAnimation();
		findViewById(R.id.btnImOkSibling3).clearAnimation();
		findViewById(R.id.btnImOkSibling4).clearAnimation();
		findViewById(R.id.btnPickMefather).clearAnimation();
		findViewById(R.id.btnPickMemother).clearAnimation();
		findViewById(R.id.btnPickMeSibling1).clearAnimation();
		findViewById(R.id.btnPickMeSibling2).clearAnimation();
		findViewById(R.id.btnPickMeSibling3).clearAnimation();
		findViewById(R.id.btnPickMeSibling4).clearAnimation();
		
		
		
	}

	/**
	 * Shows the gauge and the first name label, and hides the plus sign and call button. It then
	 * restarts the pointer animation chosen by presence: "home", "school", or the default
	 * animation for anything else, including an empty string.
	 */
	private void putViewAsEgo(View view, String geofencing) {
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.ImageClock).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.VISIBLE);
		
		
		view.findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);			
		view.findViewById(R.id.LabelKin).setVisibility(View.VISIBLE);				
		view.findViewById(R.id.LabelKin2).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.ImageGaugePointer).clearAnimation();
		Animation rotate;
		if (geofencing == "home") {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategaugehome);
		} else if (geofencing == "school") {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategaugeschool);		
		} else  {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategauge);
		}	
		view.findViewById(R.id.ImageGaugePointer).startAnimation(rotate);
		
	}

	/**
	 * Makes a sibling slot pulse through two alpha animations, on the frame layout and on the plus
	 * sign, and stops the gauge pointer.
	 */
	private void putViewAsAddKid(View view, Boolean son, int siblingNum) {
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
		view.findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		

		view.findViewById(R.id.ImagePlus).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImagePlus).startAnimation(alhpasignplus);
		
		view.findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.ImageGaugePointer).clearAnimation();
	
		// son chooses between the brother and sister silhouette and label, which matches the
		// add-son or add-daughter picker attached by the caller.
		if (son) {
			
			((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
			
			((TextView) view.findViewById(R.id.LabelKin)).setText(getString(R.string.AddBrother));
			((TextView) view.findViewById(R.id.LabelKin2)).setText(getString(R.string.AddBrother));
			
		
			
		} else {
			
			((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
			
			((TextView) view.findViewById(R.id.LabelKin)).setText(getString(R.string.AddSister));
			((TextView) view.findViewById(R.id.LabelKin2)).setText(getString(R.string.AddSister));
	
			
		}
		
		ImageView btnImOkSibling = null;
		ImageView btnPickMeSibling = null;
		

		// siblingNum chooses which pair of sibling icons is shown dimmed and disabled. An index
		// outside 0 to 3 leaves both icons untouched.
		if (siblingNum == 0) {
			btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling1);
			btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling1);
		} else if (siblingNum == 1) {
			btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling2);
			btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling2);
		} else if (siblingNum == 2) {
			btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling3);
			btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling3);
		} else if (siblingNum == 3) {
			btnImOkSibling = (ImageView) findViewById(R.id.btnImOkSibling4);
			btnPickMeSibling = (ImageView) findViewById(R.id.btnPickMeSibling4);
		}
		if (btnImOkSibling!=null) {

			btnImOkSibling.setVisibility(View.VISIBLE);
			btnImOkSibling.setEnabled(false);
			setAlpha(btnImOkSibling, 0.5f);
			btnPickMeSibling.setVisibility(View.VISIBLE);
			btnPickMeSibling.setEnabled(false);
			setAlpha(btnPickMeSibling, 0.5f);
		}
	}

	/**
	 * Shows a filled sibling slot with its call button, second name label and a gauge animation
	 * chosen by presence, the same way as for the ego.
	 */
	private void putViewAsKid(View view, String geofencing, String status, String rol) {
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.MainImageLayout).clearAnimation();
		view.findViewById(R.id.ImageFace).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageFrame).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageClock).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.VISIBLE);
		view.findViewById(R.id.LabelKin).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.LabelKin2).setVisibility(View.VISIBLE);
		view.findViewById(R.id.CallButton).setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.ImagePlus).clearAnimation();
	
		Animation rotate;
		
		if (geofencing == "home") {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategaugehome);
		} else if (geofencing == "school") {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategaugeschool);		
		} else  {
			rotate = AnimationUtils.loadAnimation(contextActivity, R.anim.rotategauge);
		}	
		view.findViewById(R.id.ImageGaugePointer).startAnimation(rotate);
		
		view.findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);
		
		// if the kid are pending or refuse invitation the default silueth must be come back
		if ((status.equals("1")) || (status.equals("4"))) {
			((ItemImageView) view.findViewById(R.id.ImageFace)).setBitmap(null);
			// For status 1 or 4, any stored bitmap is dropped and the role silhouette is forced.
			// This runs before getKidViewFromXML loads the photo, so it clears a bitmap from an
			// earlier parse, and the photo step that follows may set a new one.
			if (rol.equals("daughter")) {
					((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
			} else {
				((ImageView) view.findViewById(R.id.ImageFace)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
			}
					
		}		
		
		// Picks the badge drawable by status: badge_pending for 1, badge_refused for 4,
		// badge_not_compatible for 3, badge_located for 0 and 2, and badge_trying for 5. Any other
		// status leaves the badge hidden.
		if (status.equals("1")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_pending);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("4")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_refused);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_not_compatible);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("2")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("0")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("5")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_trying);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the frame and plus listeners left by an add-placeholder, hides the gauge parts, and
	 * shows the call button and second name label. It resets the frame drawable and picks a badge
	 * by status, using the same mapping as putViewAsKid.
	 */
	private void putViewAsParent(View view, String status) {
		
		((ImageButton)view.findViewById(R.id.ImageFrame)).setOnClickListener(null);
		((ImageButton)view.findViewById(R.id.ImagePlus)).setOnClickListener(null);
		
		view.findViewById(R.id.MainImageLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ImageClock).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageGaugePointer).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImageSemiCirlce).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ImagePlus).setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.LabelKin).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.LabelKin2).setVisibility(View.VISIBLE);
		view.findViewById(R.id.CallButton).setVisibility(View.VISIBLE);
		
		((ImageView) view.findViewById(R.id.ImageFrame)).setImageDrawable(getResources().getDrawable(R.drawable.frame));
		view.findViewById(R.id.BadgeLocated).setVisibility(View.INVISIBLE);
				
		
		if (status.equals("1")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_pending);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("4")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_refused);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_not_compatible);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("0")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("2")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_located);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		} else if (status.equals("5")) {
			((ImageView) view.findViewById(R.id.BadgeLocated)).setImageResource(R.drawable.badge_trying);
			view.findViewById(R.id.BadgeLocated).setVisibility(View.VISIBLE);
		}
		

	}
	
	/**
	 * Turns a parent slot into a pulsing add-placeholder: no badge, no gauge, no call button, the
	 * first name label shown, and the plain frame drawable restored.
	 */
	private void putViewAsAddParent(View view) {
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
		view.findViewById(R.id.CallButton).setVisibility(View.INVISIBLE);
		
		
		((ImageView) view.findViewById(R.id.ImageFrame)).setImageDrawable(getResources().getDrawable(R.drawable.frame));
	}

	/**
	 * Logs an analytics label for each role, such as Dad for "father" and Sister for "daughter",
	 * then sends the invitation to the server. A role not in the list sends no analytics event.
	 */
	private void addInvitation(final String name,  String rol, final String msisdn) {
		
		if (rol.equals("father")) {
			eventAnalytics("FamilyConnection", "AddMember", "Dad");
		} else if (rol.equals("mother")) {
			eventAnalytics("FamilyConnection", "AddMember", "Mom");			
		} else if (rol.equals("son")) {
			eventAnalytics("FamilyConnection", "AddMember", "Brother");			
		} else if (rol.equals("daughter")) {
			eventAnalytics("FamilyConnection", "AddMember", "Sister");				
		}
		
		
		refreshAction(true);
		
		AppServerMethods appServerMethods = new AppServerMethods();
		appServerMethods.addInvitation(contextActivity, name, rol, msisdn, new AppServerMethods.OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {
				// Ignores the reply once the activity is finishing. On success it opens the
				// share-invite dialog with the name and number, then reloads so the new person
				// appears.
				if (!isFinishing()){
					
					refreshAction(false);
					
					if(bResult){			
						
						AppDialogs.InviteViaShare((Activity) contextActivity, name, msisdn);
												
						reloadData();
					}
				}
			}
		});			
	}

	
	/**
	 * Opens FeedbackView with the ego name, email and role. Only the negative path of rateUs
	 * reaches it, and only for one application ID.
	 */
	private void showFeedBack() {
		Intent intent = new Intent(this, FeedbackView.class);
		
		Bundle b = new Bundle();	
		b.putString("com.braranex.kinlocate.name", EGOUserName);   
		b.putString("com.braranex.kinlocate.email", EGOUserEmail); 
		b.putString("com.braranex.kinlocate.rol", EGOUserRol);		
		intent.putExtras(b);
		
		startActivity(intent);
				
	}
	
	/**
	 * Runs the same two-step dialog as onFeedBack, without raising the open counter. It is called
	 * from onResume at the seventh open and from the rate button.
	 */
	private void rateUs() {
		final Dialog dialog = AppDialogs.msgDialogWithButtons((Activity) contextActivity, null, getString(R.string.QuestionLike), getString(R.string.No), getString(R.string.Yes), 
				R.drawable.icon_star, null);
		
		AppDialogs.setListener(dialog, false, new OnEventDialogListener() {
			
			@Override
			public void onData(boolean bResult) {				
				
				if (bResult) {
					
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.HelpWithFiveStars, EGOUserName),
												getString(R.string.Continue), R.drawable.icon_star, new OnEventDialogListener() {
						
													@Override
													public void onData(boolean bResult) {								
														if(bResult){	
															
													    	eventAnalytics("Social", "LikeAppRateUs", AppMethods.getRolLabelForAnalytics(EGOUserRol));
													    	
															String urlRating = getString(R.string.urlApp);
											        		Uri uri = Uri.parse(urlRating);
											        		startActivity(new Intent(Intent.ACTION_VIEW, uri));
														}
													}
					});
					
								
				} else {
					
									
					AppDialogs.updateDialogWithDialogWithButtons((Activity) contextActivity, dialog, null, getString(R.string.QuestionLike)+"\n\n"+getString(R.string.NoLike, EGOUserName),
												getString(R.string.Accept), R.drawable.icon_star, new OnEventDialogListener() {
						
													@Override
													public void onData(boolean bResult) {
														if(bResult){
                                                                    eventAnalytics("Social", "NotLikeAppWriteWhy", AppMethods.getRolLabelForAnalytics(EGOUserRol));

                                                                    dialog.cancel();

                                                                    // Builds with this application ID open FeedbackView.
                                                                    // All others open a mail chooser and show a toast if
                                                                    // no mail app exists.
                                                                    if (BuildConfig.APPLICATION_ID.equals("com.chubb.vivo")){
                                                                            showFeedBack();
                                                                    } else {
                                                                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@family-locator.example", null));
                                                                            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                                                            i.putExtra(Intent.EXTRA_TEXT, "");
                                                                            try {
                                                                                    startActivity(Intent.createChooser(i, "Send mail..."));
                                                                            } catch (ActivityNotFoundException ex) {
                                                                                    Toast.makeText(KidView.this, getString(R.string.NoEmailClients), Toast.LENGTH_SHORT).show();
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
         * An inner class, so it can reach findViewById, getPackageManager and eventAnalytics. Its
         * image fields are looked up at construction, so it must be created after setContentView.
         * enabled and camera are guarded by this instance's lock because a worker thread opens the
         * camera.
         */
        class Lamp{

            Camera camera;
            boolean enabled = false;
            ImageView ImageLamp = ((ImageView) findViewById(R.id.lamp));
            ImageView ImageLampOn = ((ImageView) findViewById(R.id.lamp_on));

            /**
             * Toggles on enabled. on() and off() flip that flag at once, before the camera is
             * opened and even if opening later fails.
             */
            public void startSwitch(){

                if (enabled) {
                        off();
                } else {
                        on();
                }
            }

            private void off(){
                try{
                    ImageLamp.setVisibility(View.VISIBLE);
                    ImageLampOn.setVisibility(View.GONE);

                    // Takes the lock so the camera cannot be released while the worker is opening
                    // it. If off() runs first, enabled is false and the worker returns without
                    // opening anything.
                    synchronized (this) {
                        enabled = false;
                        if (getPackageManager().hasSystemFeature(
                                        PackageManager.FEATURE_CAMERA_FLASH) && camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                        }
                    }
                }catch(Exception e){
                }
            }

            private void on(){
                try{
                    ImageLamp.setVisibility(View.GONE);
                    ImageLampOn.setVisibility(View.VISIBLE);

                    // enabled is set before the thread is started, before the camera has been
                    // opened.
                    synchronized (this) {
                        // Set before the worker starts, so a tap that arrives before the camera is
                        // open already routes to off().
                        enabled = true;
                    }

                    // The camera is opened off the UI thread
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            if (getPackageManager().hasSystemFeature(
                                    PackageManager.FEATURE_CAMERA_FLASH)) {
                                synchronized (Lamp.this) {
                                    // Returns early if off() ran before this thread got the lock,
                                    // or if a camera is already open from an earlier on(), so a
                                    // second open is not attempted.
                                    if (!enabled || camera != null) {
                                        return;
                                    }
                                    try {
                                        // Camera.open() takes the first back-facing camera.
                                        // Setting torch flash mode and then starting the preview
                                        // lights the flash.
                                        camera = Camera.open();
                                        Parameters p = camera.getParameters();
                                        p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                                        camera.setParameters(p);
                                        camera.startPreview();
                                    } catch (RuntimeException e) {
                                        // A failure while opening or configuring releases whatever
                                        // was opened and leaves camera null. enabled stays true,
                                        // so the next tap calls off(), which resets the images.
                                        if (camera != null) {
                                            camera.release();
                                            camera = null;
                                        }
                                    }
                                }
                            }
                        }
                    }).start();

                    // Sent on the UI thread right after the worker starts, whether or not the
                    // torch actually lights.
                    eventAnalytics("OtherButtons", "TurnOnFlashlight", AppMethods.getRolLabelForAnalytics(EGOUserRol));
                }catch(Exception e){
                }
            }

        }

}
