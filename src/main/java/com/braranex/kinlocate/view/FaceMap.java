/*
 * Shows one family member's last known position on a Google map, with an accuracy circle, pins for
 * their saved school and home, an info panel of battery, signal, location, activity and weather
 * icons, and slide-down boards for editing home, school and curfew notifications. onCreate reads
 * the view flags, member index and start XML from the intent and requests the map. onMapReady
 * fills the screen from the shared parsed start data through getEgoMapViewFromXML or
 * getMapViewFromXML, then asks the server for recent locations and weather. Server answers arrive
 * in listeners that write shared fields such as kinLocation, kinIMEI and the marker references, so
 * later button handlers rely on those loads having run. faceMapStatus records which board is open
 * and routes back and accept presses to a save-and-close path that sends every notification
 * setting, then reloads or offers the premium screen.
 */
package com.braranex.kinlocate.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braranex.kinlocate.AppTarget;
import com.braranex.kinlocate.GetPremium;
import com.braranex.kinlocate.HttpFileUpload;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.SetHomeLocation;
import com.braranex.kinlocate.SetSchedule;
import com.braranex.kinlocate.SetSchoolLocation;
import com.braranex.kinlocate.base.MapBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppGeoCoder;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.common.AppUrlShortener;
import com.braranex.kinlocate.common.AppWeatherAPI;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.objects.Geocoding;
import com.braranex.kinlocate.objects.Position;
import com.braranex.kinlocate.objects.User;
import com.braranex.kinlocate.util.Tools;
import com.braranex.kinlocate.util.XMLParser;
import com.eu.janmuller.android.simplecropimage.CropImage;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Default-locale lint warnings are suppressed for the whole activity; the operating-system name
 * check in getMapViewFromXML lowercases without an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class FaceMap extends MapBaseActivity {

	/**
	 * Log tag used by both XML readers when they catch an exception while filling the screen.
	 */
	private static final String TAG = "kinlocate";
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from the literal codes 1, 2 and 3 that the picture pick and crop flow uses.
	 */
	private static final int RELOAD = 69;
	private static final int FROMPAYMENT = 70;
	private static final int FROMSCHEDULE = 71;
	private static final int FROMHOMELOCATION = 72;
	private static final int FROMSCHOOLLOCATION = 73;
	/**
	 * Values of mMapSatellite, which is also persisted under the preference key "MapSatellite";
	 * setSatellite cycles 0 to 1 and back to 0, and showTypeSatellite maps 1 to the hybrid map
	 * type.
	 */
	private static final int MAP_NORMAL = 0;
	private static final int MAP_SATELLITE = 1;
	/**
	 * Zoom used whenever the camera is centred on the newest position; the heat map toggle uses
	 * its own literals, zooming out to 12 and back to 18.
	 */
	private static final int MAP_ZOOM = 18;
	
	/**
	 * Null until onMapReady runs; showTypeSatellite, updateLastLocation and both XML readers call
	 * it without a null check, so they must only run after the map is ready.
	 */
	private GoogleMap mMap;
	
	/**
	 * Which screen is active: the plain map or one of the two notification boards; onBackPressed
	 * and onclickAccept branch on it to close and save the open board.
	 */
	private FaceMapStatus faceMapStatus = FaceMapStatus.MAP_STATUS;
	
	/**
	 * Start XML received through the intent and replaced by each successful reloadData; it is
	 * passed on to the location picker and premium screens.
	 */
	private String currentXML = null;
	/**
	 * Static so listeners and dialogs can reach the activity; onDestroy clears it only when it
	 * still points at the instance being destroyed, so a newer FaceMap created before the old one
	 * dies keeps its reference.
	 */
	private static Context contextActivity = null;

	/**
	 * Set in onCreate and cleared the first time a status "5" member is shown, so the
	 * trying-to-locate screen is launched at most once per instance.
	 */
	private boolean firstStart = false;
	/**
	 * Set after returning from the schedule, home-location or school-location screens.
	 */
	private boolean noReload = false;

	/**
	 * Share text built asynchronously by makeShareLocation once a short link arrives;
	 * setShareLocation does nothing while it is still null.
	 */
	private String mShareLocation = null;

	/**
	 * One dialog reference shared by the picture upload and the rename flow; each result listener
	 * dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog = null; 
	
	private AppUrlShortener appUrlShortener = null;
	private AppWeatherAPI apiWeather = null;

	private TimePickerDialog timePickDialog;
	
	/**
	 * Role of the signed-in user, converted by AppMethods.getRolLabelForAnalytics into the label
	 * of each bottom-menu analytics event.
	 */
	private String egoUserRol = "";
	/**
	 * Taken from ego.premium only in getMapViewFromXML; it decides whether enabled notifications
	 * trigger the premium prompt and whether the menu is re-enabled when a board closes.
	 */
	private boolean isFamilyPremium=false;
	
	/**
	 * Index into startData.kins, or into startData.siblings when siblingView is set.
	 */
	private int currentKinIndex=0;

	/**
	 * Null until a position is parsed; navigation, the share link, weather and the heat map camera
	 * all read it.
	 */
	private LatLng kinLocation = null;
	
	/**
	 * Identifies the member in every server call made from this screen: notifications, upload,
	 * rename and last locations.
	 */
	private String kinIMEI="";
	private String kinName=null;
	private String kinAccuracy=null;
	/**
	 * Number dialled by setCall after a "+" prefix.
	 */
	private String msisdnCall = null;
	
	/**
	 * Which person is shown: egoView, fatherView, motherView or partnerView route to
	 * getEgoMapViewFromXML, and anything else goes to getMapViewFromXML with siblingView choosing
	 * the list.
	 */
	private boolean egoView= false;
	private boolean fatherView= false;
	private boolean motherView= false;
	private boolean partnerView= false;
	private boolean siblingView= false;
	/**
	 * onBackPressed leaves the screen only while this is false; the setNotifications listener
	 * resets it to false on every outcome.
	 */
	private boolean saving;
	
	/**
	 * Current map type index; initialised from preferences in onCreate and advanced by
	 * setSatellite.
	 */
	private int mMapSatellite=MAP_NORMAL;
	/**
	 * Kept so updateLastLocation can remove the previous accuracy circle before drawing a new one.
	 */
	private Circle mCircle=null;
	/**
	 * Marker references; onclickHouseNotification treats a null home marker or one at exactly
	 * (0,0) as no home set.
	 */
	private Marker mMarker = null, mMarkerSchool = null, mMarkerHome = null;
	
	/**
	 * Filled from the getPlaceKeywords response when the school board opens and handed to
	 * SetSchoolLocation; it is still null if the picker opens before that response arrives.
	 */
	private String schoolTypes = null;
	/**
	 * Coordinates kept as strings and set only from the location pickers' results; they are sent
	 * back to the pickers as starting values on the next open.
	 */
	private String schoolLat = null;
	private String schoolLon = null;
	private String schoolName = null;
	private String homeLat = null;
	private String homeLon = null;
	/**
	 * Static, so the schedule persists across FaceMap instances; reading a kin's map resets it to
	 * that kin's stored schedule, or none.
	 */
	private static String schoolSchedule = "";
	
	// Infopanel------------------------------------------------------
    private boolean iconInfoMenuBatteryNotAvailable;
    /**
     * Each info icon has three mutually descriptive flags: NotAvailable, NotAvailableYet and
     * NotAvailableInThisVersion; the matching click handler shows a message for the first true
     * flag in that order, and setUpInfoPanel resets and recomputes them.
     */
    private boolean iconInfoMenuSignalNotAvailable;
    private boolean iconInfoMenuLocationNotAvailable;
    private boolean iconInfoMenuBatteryNotAvailableYet;
    private boolean iconInfoMenuSignalNotAvailableYet;
    private boolean iconInfoMenuLocationNotAvailableYet;
    private boolean iconInfoMenuBatteryNotAvailableInThisVersion;
    private boolean iconInfoMenuSignalNotAvailableInThisVersion;
    private boolean iconInfoMenuLocationNotAvailableInThisVersion;

	/**
	 * Latest published app versions and the member's own app version, each a "major.minor" string
	 * that setUpInfoPanel splits on the dot and compares with the thresholds below.
	 */
	private String lastVersionAndroid;
	private String lastVersionIOS;
	private String kinAppVerion;
	
	/**
	 * Minimum app versions that report info panel data: 14.1 on Android and 3.8 on other systems.
	 * Pairs compare major first, then minor: "13.9" fails because 13 < 14, "14.0" fails because 0
	 * < 1, and "14.1" or "15.0" pass.
	 */
	private static final int INFOPANEL_FIRST_ANDROID_VERSION1 = 14;
	private static final int INFOPANEL_FIRST_ANDROID_VERSION2 = 1;
	private static final int INFOPANEL_FIRST_IOS_VERSION1 = 3;
	private static final int INFOPANEL_FIRST_IOS_VERSION2 = 8;
	// ------------------------------------------------------------------
	
	private Bitmap kinBitmap = null;
	
	//HeatMap----------------------------------------------------------
	private List<LatLng> listHeatMapLocations;
	/**
	 * Overlay returned by addHeatMap; removed in try blocks because it stays null until the heat
	 * map has been shown once.
	 */
	private TileOverlay mHeatmapOverlay;
	/**
	 * Whether the heat map is on; getLastLocations redraws the overlay after a reload only when
	 * this is true.
	 */
	private boolean heatMapVisible;
	
	//GeoCoding--------------------------------------------------------
	private Geocoding lastGeocoding; 
	/**
	 * Separate reverse-geocoding caches for the position marker, the home text and the school
	 * text, so lookups for one target never overwrite another's last result.
	 */
	private Geocoding lastHomeGeocoding; 
	private Geocoding lastSchoolGeocoding; 
	//-----------------------------------------------------------------

	private int schoolRadius;
	private int homeRadius;
	/**
	 * Set by the readers when the member's status blocks viewing or no position exists; onMapReady
	 * then skips locations and weather and hides the info panel.
	 */
	private boolean notAllowedToSeeThisKin;

	//-----------------------------------------------------------------------------
	// ACTIVITY METHODS
	//-----------------------------------------------------------------------------
	
	private static void ___ActivityMethods() {}
	
	/**
	 * Reads all intent extras before requesting the map, because onMapReady relies on the view
	 * flags, member index and parsed start data being ready. The extras bundle must be present: a
	 * null result from getExtras makes the first read throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();
	    
	    setContentView(R.layout.facemap);
	    // Assigned before the preferences lookup below, which reads it as its Context.
	    contextActivity = this;
	    this.firstStart = true;
	    this.appUrlShortener = new AppUrlShortener();
	    
	    // Non-null caches are needed because putAddressOnMarker returns early when its cache
	    // argument is null.
	    this.lastGeocoding = new Geocoding();
	    this.lastHomeGeocoding = new Geocoding();
	    this.lastSchoolGeocoding = new Geocoding();
	    
	    findViewById(R.id.refreshButton).setVisibility(View.VISIBLE);
	    
		activityNameForAnalytics = "MapView";

		// FROM extras bundle
		Bundle b = getIntent().getExtras();
		// Bundle.getBoolean returns false for a missing key, so an intent without these flags
		// falls through to getMapViewFromXML.
		this.egoView = b.getBoolean("com.braranex.kinlocate.egoView");
		this.fatherView = b.getBoolean("com.braranex.kinlocate.fatherView");
		this.motherView = b.getBoolean("com.braranex.kinlocate.motherView");
		this.partnerView = b.getBoolean("com.braranex.kinlocate.partnerView");
		this.siblingView = b.getBoolean("com.braranex.kinlocate.siblingView");
		
		// May be null, in which case the role silhouettes chosen by the readers stay on screen.
		this.kinBitmap = (Bitmap)b.getParcelable("com.braranex.kinlocate.egopicture_id");
		
		this.currentKinIndex = b.getInt("com.braranex.kinlocate.kin");
		
		this.currentXML = b.getString("com.braranex.kinlocate.xml");
		
		// Parses into the shared MainApplication.startData, which both readers and the ego role
		// below read, so it must run before onMapReady.
		MainApplication.startData.setValuesFromXML(currentXML);
		
		egoUserRol = MainApplication.startData.ego.rol;
		
		//----------------------------------------------------------------------------

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
		// Restores the map type last saved by setSatellite; normal when never saved.
		this.mMapSatellite = prefs.getInt("MapSatellite", MAP_NORMAL);
		
		ImageView iconInfoMenuWeather = (ImageView)findViewById(R.id.iconInfoMenuWeather);
		// Disabled until getWeather receives a result and enables it, which keeps
		// onclickInfoWeather from running before apiWeather holds data.
		iconInfoMenuWeather.setEnabled(false);
		
		//LOS SIGUIENTES LISTENER SON PARA ENVIAR ANALYTICS
		
		CheckBox checkBoxArriveHome = (CheckBox)findViewById(R.id.checkBoxArriveHome);
		// Each of these listeners sends an analytics event only when a box becomes checked;
		// unchecking sends nothing, and the arrive and leave boxes of one place share the same
		// event label.
		checkBoxArriveHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					eventAnalytics("MapView", "SetUpNotifications", "HomeNotificationsON");
				}
			}
		});
		
		CheckBox checkBoxLeaveHome = (CheckBox)findViewById(R.id.checkBoxLeaveHome);
		checkBoxLeaveHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					eventAnalytics("MapView", "SetUpNotifications", "HomeNotificationsON");
				}
			}
		});
		
		CheckBox checkBoxArriveSchool = (CheckBox)findViewById(R.id.checkBoxArriveSchool);
		checkBoxArriveSchool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					eventAnalytics("MapView", "SetUpNotifications", "SchoolNotificationsON");
				}				
			}
		});
		
		CheckBox checkBoxLeaveSchool = (CheckBox)findViewById(R.id.checkBoxLeaveSchool);
		checkBoxLeaveSchool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					eventAnalytics("MapView", "SetUpNotifications", "SchoolNotificationsON");
				}
			}
		});

		CheckBox checkBoxCurfew = (CheckBox)findViewById(R.id.checkBoxCurfew);
		checkBoxCurfew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					eventAnalytics("MapView", "SetUpNotifications", "CurfewON");
				}
			}
		});

		CheckBox checkBoxSchoolNotification = (CheckBox)findViewById(R.id.checkBoxSchoolNotification);
		checkBoxSchoolNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					eventAnalytics("MapView", "SetUpNotifications", "SchoolScheduleON");
				}
			}
		});
		
		SupportMapFragment mapFragmet = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The activity is the map callback; onMapReady runs later, once the fragment's GoogleMap
		// exists.
		mapFragmet.getMapAsync(this);
	}
	
	/**
	 * Entry point for everything that draws on the map, since mMap is null before this runs.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
        			mMap = map;

        			mMap.getUiSettings().setZoomControlsEnabled(true);
        			
        			// Converts 55 dp to pixels for bottom padding, so the map's controls and
        			// camera centre stay clear of that strip; at density 2.0 this gives 110 px.
        			int mapMarginBottom =  (int) (55 * getResources().getDisplayMetrics().density);
        			mMap.setPadding(0,0,0,mapMarginBottom);
        			
        			// Now that the map is ready, pan to the user's location
        			
        			if (egoView || fatherView || motherView || partnerView){
        				// Same reader choice as in reloadData; each reader draws the member and
        				// sets notAllowedToSeeThisKin.
        				getEgoMapViewFromXML();
        			}else{
        				getMapViewFromXML(currentKinIndex);
        			}
        			// Applied after the reader so the stored map type takes effect on the freshly
        			// drawn map.
        			showTypeSatellite();
        			// Checked only after the reader above has had the chance to set the flag.
        			if (!notAllowedToSeeThisKin){
        				heatMapVisible = false;
        				getLastLocations();
        				// Reads kinLocation set by the reader; getWeather catches its own
        				// exceptions, so with no position the weather icon just stays disabled.
        				getWeather();
        			}else{
        				// ACA SE OCULTA LA BARRA DE ABAJO DE LA PANTALLA
        				LinearLayout infoPanelLayout = (LinearLayout)findViewById(R.id.infoMenu);
        				infoPanelLayout.setVisibility(View.GONE);
        			}
	}
	
    @Override
    protected void onRestart() {
        super.onRestart();
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
		unRegisterBaseActivityReceiver();
		// Only clears the static reference if no newer instance has already replaced it.
		if (contextActivity == this) {
			contextActivity = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a board is open, back closes it and saves its settings instead of leaving the
		// screen.
		if (faceMapStatus==FaceMapStatus.HOME_STATUS){
			onclickBackHome(null);
		}else if (faceMapStatus==FaceMapStatus.SCHOOL_STATUS){
			onclickBackSchool(null);		
		}else{
			// Back is ignored while saving is true.
			if (!this.saving){
				Intent i = new Intent();
				setResult(RESULT_OK,i);
				finish();		
			}
		}
	}

	//-----------------------------------------------------------------------------
    // ACTIVITY RESULT LISTENER 
    //-----------------------------------------------------------------------------
	
	private static void ___ActResultListener() {}
	
	/**
	 * Handles returns from the reload, premium, schedule, location-picker and picture flows;
	 * several blocks can run for one call because they are independent ifs. Picture flow: code 1
	 * or 2 yields an image Uri that is sent to CropImage under code 3, and code 3 brings back the
	 * cropped bitmap, which is uploaded for kinIMEI and then shown in minface.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (requestCode==RELOAD){
			reloadData();
		}
		// Unlike the location results, this block does not check resultCode and expects data to
		// carry extras.
		if (requestCode==FROMSCHEDULE){
			Bundle b = data.getExtras();
			// Stored in the static field so the next setNotifications call sends the new schedule.
			schoolSchedule	= b.getString("com.braranex.kinlocate.schedule");
			this.noReload = true;
		}
		if (requestCode==FROMHOMELOCATION && resultCode == RESULT_OK){
			Bundle b = data.getExtras();
			String lat = b.getString("com.braranex.kinlocate.latitude");
			String lon = b.getString("com.braranex.kinlocate.longitude");
			String address			= b.getString("com.braranex.kinlocate.address");		
			// The text view is updated through setHomeAddress first; the picker's coordinates are
			// then read again into the fields used for the next picker launch.
			setHomeAddress(lat, lon, address);		
			homeLat	= b.getString("com.braranex.kinlocate.latitude");
			homeLon = b.getString("com.braranex.kinlocate.longitude");
			this.homeRadius = b.getInt("com.braranex.kinlocate.radius");
			this.noReload = true;
		}
		if (requestCode==FROMSCHOOLLOCATION && resultCode == RESULT_OK){
			Bundle b = data.getExtras();
			String lat = b.getString("com.braranex.kinlocate.latitude");
			String lon = b.getString("com.braranex.kinlocate.longitude");
			String address			= b.getString("com.braranex.kinlocate.address");		
			// setSchoolAddress decides between showing the returned school name and
			// reverse-geocoding the coordinates.
			setSchoolAddress(lat, lon, address);
			this.schoolLat = b.getString("com.braranex.kinlocate.latitude");
			this.schoolLon = b.getString("com.braranex.kinlocate.longitude");
			this.schoolName = b.getString("com.braranex.kinlocate.schoolName");
			this.schoolRadius = b.getInt("com.braranex.kinlocate.radius");
			this.noReload = true;
		}
		// After the premium screen, the menu is made clickable again only while isFamilyPremium is
		// false; that flag is not refreshed here, so it holds the value from the last
		// getMapViewFromXML.
		if (requestCode==FROMPAYMENT && !isFamilyPremium){
			enabledActionMapMenu(true);
		}
		
		// Code 3 is the crop result launched at the end of this method.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK)
		{
			Bitmap bitmap = null;
			try {
			    bitmap = data.getParcelableExtra("imageBitmap");
				// A missing bitmap or a failed extra read ends the flow without uploading.
				if (bitmap == null) return;
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}											
			AppServerMethods appServerMethods = new AppServerMethods();
      		// sendImageToServer returns the upload handle that the cancel listener and result
      		// listener below use.
      		final HttpFileUpload hfu = appServerMethods.sendImageToServer(bitmap,(Activity)contextActivity,null, this.kinIMEI);
      		
      		 // The dialog is cancelable; cancelling aborts the upload and also closes this
      		 // activity.
      		 progressDialog = ProgressDialog.show(contextActivity, contextActivity.getString(R.string.SendingImageToServer), contextActivity.getString(R.string.Wait), true, true,
                 new DialogInterface.OnCancelListener() {
                     public void onCancel(DialogInterface dialog) {
                    	 hfu.cancel();
                    	 finish();
                     }
                 });
      		 
      		hfu.setFileUploadListener(new HttpFileUpload.OnFileUploadListener() {
				@Override
				public void uploadResult(boolean bResult, String sResult) {
					
					// Dismissed on every outcome before the result is inspected.
					progressDialog.dismiss();
					if (bResult){
						if (sResult!=null){
							XMLParser parser = new XMLParser();
							Document doc = parser.getDomElement(sResult);
							// The server's root element carries the stored image name in its
							// "response" attribute, which is appended to the image host path.
							Element e = (Element) doc.getElementsByTagName("kinlocate").item(0);
							
							String ImageName = "http://pic.familymap.example/dataimages/" + e.getAttribute("response");

							final ItemImageView imageView = (ItemImageView)findViewById(R.id.minface);
							if (imageView!=null) {
								// Loads the uploaded image from the server into the face view; a
								// null bitmap leaves the current picture unchanged.
								imageView.setUrlImageListener(ImageName, new AppServerMethods.OnDataListener() {
							    	public void onData(final Bitmap bitmap, int iId) {
							    		if (bitmap!=null){
							    			imageView.setBitmap(bitmap);
							    			imageView.setImageBitmap(bitmap);
							    			imageView.invalidate();
							    		}
							    	}
							    });
							}
						}
					}
				}
			});									
		}
		
  		Uri imageUri = null;
   		// Codes 1 and 2 are the two picture sources; both end by launching the crop screen.
   		if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
   			
   			if(requestCode == 1){
   				
   				// Code 1 takes its Uri from AppMethods.setImageUri rather than from the result
   				// Intent.
   				imageUri = AppMethods.setImageUri();

   			} else if (requestCode == 2){
   				
   				try {
   					if (data==null){
   						Log.d("kinlocate","Set image procces null data");
   						return;
   					}
   					// Code 2 takes the Uri from the result Intent; a null Intent ends the flow.
   					imageUri = data.getData();
   				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}				
   			}

			// Requests a square, scaled crop; CropImage returns its bitmap under code 3 to the
			// block above.
			Intent intent = new Intent(FaceMap.this, CropImage.class);
			intent.putExtra("imageUri", imageUri.toString());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			startActivityForResult(intent, 3);
   		}
	}

	//-----------------------------------------------------------------------------
	// BUTTON ACTIONS
	//-----------------------------------------------------------------------------
	
	private static void ___buttonActions() {}
	
	public void refreshView(View v) {
		reloadData();
	}

	/**
	 * Recentres on the newest position without changing zoom; does nothing until both the map and
	 * a position exist.
	 */
	public void onclickZoomFrame(View V){
		if (mMap!=null && kinLocation!=null){
			CameraUpdate camUpd1 = CameraUpdateFactory.newLatLng(kinLocation);
        	mMap.moveCamera(camUpd1);
		}
	}
	
	//-----------------------------------------------------------------------------
	// INFO PANEL ACTIONS
	//-----------------------------------------------------------------------------

	private static void ______InfoPanelActions() {}

	/**
	 * Explains the three activity levels, each message formatted with the member's name.
	 */
	public void onclickInfoActivity(View v){

		AppDialogs.msgInfoDialog((Activity)contextActivity, getString(R.string.mapInfoPanelActivity), getString(R.string.mapInfoPanelActivity1, this.kinName), R.drawable.icon_activity_1pop,
			getString(R.string.mapInfoPanelActivity2, this.kinName), R.drawable.icon_activity_2pop,
			getString(R.string.mapInfoPanelActivity3, this.kinName), R.drawable.icon_activity_3pop, 5500);
	}

	/**
	 * When any battery flag is set, shows one message chosen in the order NotAvailable,
	 * NotAvailableYet, NotAvailableInThisVersion; otherwise shows the explanation of the three
	 * battery levels.
	 */
	public void onclickInfoBattery(View v){

		if (this.iconInfoMenuBatteryNotAvailable || this.iconInfoMenuBatteryNotAvailableInThisVersion || this.iconInfoMenuBatteryNotAvailableYet){

			if (this.iconInfoMenuBatteryNotAvailable){
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelBatteryNotAvailable), null, 5500, false, null);
			}
			else if (this.iconInfoMenuBatteryNotAvailableYet){			
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelNotAvailableYet), null, 5500, false, null);
			}
			else {			
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelNotAvailableInThisVersion,this.kinName), null, 5500, false, null);
			}						
		}
		else{							
			AppDialogs.msgInfoDialog((Activity)contextActivity, getString(R.string.mapInfoPanelBattery), getString(R.string.mapInfoPanelBattery1, this.kinName), R.drawable.icon_battery_1pop,
					getString(R.string.mapInfoPanelBattery2, this.kinName), R.drawable.icon_battery_2pop,
					getString(R.string.mapInfoPanelBattery3, this.kinName), R.drawable.icon_battery_3pop, 5500);
		}
	}

	/**
	 * Same selection as onclickInfoBattery, driven by the signal flags.
	 */
	public void onclickInfoSignal(View v){
		
		if (this.iconInfoMenuSignalNotAvailable|| this.iconInfoMenuSignalNotAvailableInThisVersion || this.iconInfoMenuSignalNotAvailableYet){

			if (this.iconInfoMenuSignalNotAvailable){			
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelSignalNotAvailable), null, 5500, false, null);
			}
			else if (this.iconInfoMenuSignalNotAvailableYet){
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelNotAvailableYet), null, 5500, false, null);
			}
			else {				
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelNotAvailableInThisVersion,this.kinName), null, 5500, false, null);
			}						
		}
		else{							
			AppDialogs.msgInfoDialog((Activity)contextActivity, getString(R.string.mapInfoPanelSignal), getString(R.string.mapInfoPanelSignal1, this.kinName), R.drawable.icon_signal_1pop,
					getString(R.string.mapInfoPanelSignal2, this.kinName), R.drawable.icon_signal_2pop,
					getString(R.string.mapInfoPanelSignal3, this.kinName), R.drawable.icon_signal_3pop, 5500);			
		}						
	}

	/**
	 * Same selection as onclickInfoBattery, but the normal dialog explains only two states,
	 * location on and off.
	 */
	public void onclickInfoLocation(View v){

		if (this.iconInfoMenuLocationNotAvailable|| this.iconInfoMenuLocationNotAvailableInThisVersion || this.iconInfoMenuLocationNotAvailableYet){

			if (this.iconInfoMenuLocationNotAvailable){			
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelNotAvailable,this.kinName), null, 5500, false, null);
			}
			else if (this.iconInfoMenuLocationNotAvailableYet){			
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelNotAvailableYet), null, 5500, false, null);
			}
			else {			
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.mapInfoPanelNotAvailableInThisVersion,this.kinName), null, 5500, false, null);
			}						
		}
		else{							
			AppDialogs.msgInfoDialog((Activity)contextActivity, getString(R.string.mapInfoPanelLocation), getString(R.string.mapInfoPanelLocationOn, this.kinName), R.drawable.icon_location_pop,
					getString(R.string.mapInfoPanelLocationOff, this.kinName), R.drawable.icon_location_off, 5500);
		}											
	}

	/**
	 * Reached through the weather icon, which getWeather enables only after assigning apiWeather
	 * and receiving a weather object.
	 */
	public void onclickInfoWeather(View v){
		
	 	if (apiWeather.weather!=null)
	 	{
	 		try{
		 		String tempC = String.valueOf(apiWeather.weather.tempC);
		 	 	String tempF = String.valueOf(apiWeather.weather.tempF);							 	 	
		 	 	String mainWeather = apiWeather.weather.description;
		 	 	int icon = R.drawable.icon_weather1_big;
		 		// Codes are matched in pairs that differ only in their last letter and share one
		 		// icon; codes "03" and "04" share the third icon, and any unlisted code keeps the
		 		// first icon set above.
		 		if (apiWeather.weather.iconId.equals("01d") || apiWeather.weather.iconId.equals("01n") ){icon=R.drawable.icon_weather1_big;}
		 		else if (apiWeather.weather.iconId.equals("02d") || apiWeather.weather.iconId.equals("02n")){icon=R.drawable.icon_weather2_big;}
		 		else if (apiWeather.weather.iconId.equals("03d") || apiWeather.weather.iconId.equals("03n")){icon=R.drawable.icon_weather3_big;}
		 		else if (apiWeather.weather.iconId.equals("04d") || apiWeather.weather.iconId.equals("04n")){icon=R.drawable.icon_weather3_big;}
		 		else if (apiWeather.weather.iconId.equals("09d") || apiWeather.weather.iconId.equals("09n")){icon=R.drawable.icon_weather4_big;}
		 		else if (apiWeather.weather.iconId.equals("10d") || apiWeather.weather.iconId.equals("10n")){icon=R.drawable.icon_weather5_big;}
		 		else if (apiWeather.weather.iconId.equals("11d") || apiWeather.weather.iconId.equals("11n")){icon=R.drawable.icon_weather6_big;}
		 		else if (apiWeather.weather.iconId.equals("13d") || apiWeather.weather.iconId.equals("13n")){icon=R.drawable.icon_weather7_big;}
		 		else if (apiWeather.weather.iconId.equals("50d") || apiWeather.weather.iconId.equals("50n")){icon=R.drawable.icon_weather8_big;}
		 			
		    	// Any exception while reading the weather fields is swallowed, so no dialog
		    	// appears.
		    	AppDialogs.weatherDialog((Activity)contextActivity, getString(R.string.WeatherWhereHeIs, this.kinName), icon, tempC, tempF, mainWeather , 5500);
	 		}catch(Exception ex){
	 			
	 		}
	 	}	
	}
	
	//-----------------------------------------------------------------------------	
	// BOTTOM PANEL ACTIONS
	//-----------------------------------------------------------------------------

	private static void ______BottomPanelActions() {}

	/**
	 * Each bottom-menu handler logs an analytics event labelled with the user's role before
	 * running its action.
	 */
	public void onclickSetSatellite(View v) {
		eventAnalytics("MapView", "ClickSatelit", AppMethods.getRolLabelForAnalytics(this.egoUserRol));		
		setSatellite();
	}
	
	public void onclickSetNavigate(View v) {
		eventAnalytics("MapView", "ClickNavigateTo", AppMethods.getRolLabelForAnalytics(this.egoUserRol));
		setNavigate();
	}

	public void onclickSetShare(View v) {
		eventAnalytics("MapView", "ClickShareLocation", AppMethods.getRolLabelForAnalytics(this.egoUserRol));
		setShareLocation();
	}

	public void onclickSetCall(View v) {
		eventAnalytics("MapView", "ClickCall", AppMethods.getRolLabelForAnalytics(this.egoUserRol));
		setCall();
	}
	
	/**
	 * Starts the rename flow; editDeviceName then opens the picture dialog once the server
	 * answers.
	 */
	public void onclickSetEdit(View v) {
		editDeviceName();
	}
	
	/**
	 * Toggles the heat map: turning it on builds the overlay from listHeatMapLocations and zooms
	 * out to 12; turning it off removes the overlay and zooms back to 18. getLastLocations and
	 * reloadData keep the button disabled until at least one point has been collected, so the list
	 * is filled when this runs.
	 */
	public void onclickHeatMap(View v){
		
		if (!heatMapVisible){
			this.heatMapVisible = true;
			ImageView btnMenuHeatMap = (ImageView)findViewById(R.id.btnMenuHeatMap);
			btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap);
			this.mHeatmapOverlay = this.addHeatMap(this.listHeatMapLocations,this.mMap);
			
			CameraPosition camPos = new CameraPosition.Builder().
                   target(kinLocation).zoom(12).build();
			CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
			mMap.animateCamera(camUpd1,1000, null);
		}else{
			this.heatMapVisible = false;
			ImageView btnMenuHeatMap = (ImageView)findViewById(R.id.btnMenuHeatMap);
			btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_off);
			
			try{
				// Wrapped in try because the overlay can be null if it was never added.
				this.mHeatmapOverlay.remove();
			}catch(Exception ex){}
			
			CameraPosition camPos = new CameraPosition.Builder().
                    target(kinLocation).zoom(18).build();
			
			CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
			mMap.animateCamera(camUpd1,1000, null);
		}
	}
	
	/**
	 * Opens the home board and fills its address line. The address is looked up only when a home
	 * marker exists away from (0,0) and the text is empty or still the not-set placeholder, so
	 * reopening the board reuses text already shown.
	 */
	public void onclickHouseNotification(View v) {

		eventAnalytics("MapView", "ClickHome", AppMethods.getRolLabelForAnalytics(this.egoUserRol));
		this.faceMapStatus = FaceMapStatus.HOME_STATUS;
		
		showHomeNotification();
		
	    TextView textView = (TextView)findViewById(R.id.TextSetAddressHome);

	    // A missing marker or one at exactly (0,0) counts as no home and shows the placeholder.
	    if (this.mMarkerHome==null || (this.mMarkerHome.getPosition().latitude==0 && this.mMarkerHome.getPosition().longitude==0)){    	
	    	textView.setText(getString(R.string.HomeNotSet));
	    }else{
	    	String home = textView.getText().toString().trim();
	    	if (home.equals(getString(R.string.HomeNotSet)) || home.equals("")){
	    		textView.setText("");
		    	// lastHomeGeocoding caches the last lookup, so the same coordinates do not reach
		    	// the geocoder twice.
		    	putAddressOnMarker(null, textView,this.lastHomeGeocoding , this.mMarkerHome.getPosition().latitude, this.mMarkerHome.getPosition().longitude);	    		
	    	}
	    }
	}

	/**
	 * Opens the school board; the place keywords request runs alongside and fills schoolTypes when
	 * it answers, for use by the school picker.
	 */
	public void onclickSchoolNotification(View v) {
		
		eventAnalytics("MapView", "ClickSchool", AppMethods.getRolLabelForAnalytics(this.egoUserRol));
		this.faceMapStatus = FaceMapStatus.SCHOOL_STATUS;

		AppServerMethods appServerMethods = new AppServerMethods();
		appServerMethods.getPlaceKeywords(this, new AppServerMethods.OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {
				if (bResult){
					schoolTypes = sResponse;
				}
			}
		});
		
		showSchoolNotification();
		
	    TextView textView = (TextView)findViewById(R.id.TextSetAddressSchool);
	    
	    // Unlike the home board, a missing school marker leaves the text as getMapViewFromXML set
	    // it instead of writing the placeholder.
	    if (this.mMarkerSchool!=null && (this.mMarkerSchool.getPosition().latitude!=0 || this.mMarkerSchool.getPosition().longitude!=0)){
	    	String school = textView.getText().toString().trim();
	    	if (school.equals(getString(R.string.SchoolNotSet)) || school.equals("") ){
	    		textView.setText("");
		    	putAddressOnMarker(null, textView,this.lastSchoolGeocoding , this.mMarkerSchool.getPosition().latitude, this.mMarkerSchool.getPosition().longitude);
	    	}
	    }
	}

	//-----------------------------------------------------------------------------	
	// NOTIFICATIONS HOUSE AND SCHOOL ACTIONS
	//-----------------------------------------------------------------------------

	private static void ______HomeSchoolActions() {}

	/**
	 * Only active on the home board. The current text is split at ':' into hour and minute, so
	 * "20:30" opens the 24-hour picker at 20 and 30; empty text opens it at 10:45. TimePickHandler
	 * writes the chosen time back.
	 */
	public void onclickEditCurfewTime(View v) {
		if (faceMapStatus==FaceMapStatus.HOME_STATUS){	
			String time = (String)((TextView)findViewById(R.id.TextCurfewTime)).getText();
			String timeHour;
			String timeMinute;
			if (time!=null && !time.equals("")){
				StringTokenizer st = new StringTokenizer(time, ":");
				timeHour = st.nextToken();
				timeMinute = st.nextToken();
			}else{
				//10:45
				timeHour = "10";
				timeMinute = "45";
			}
			try{
				// A part that is not a number is logged instead of creating a new dialog.
				timePickDialog = new TimePickerDialog(v.getContext(),new TimePickHandler(), Integer.parseInt(timeHour),Integer.parseInt(timeMinute),true);
			}catch(Exception e){
				Log.d("kinlocate", "onclickEditCurfewTime: "+ e.getMessage());
			}
			timePickDialog.show();
		}
	}

	/**
	 * Routes the on-screen back icon through the same board-closing and save logic as the device
	 * back key.
	 */
	public void onclickBack(View v) {
		onBackPressed();
	}

	/**
	 * Closes and saves whichever board is open; on the plain map it does nothing.
	 */
	public void onclickAccept(View v) {
		if (faceMapStatus==FaceMapStatus.HOME_STATUS){
			onclickBackHome(v);
		}else if (faceMapStatus==FaceMapStatus.SCHOOL_STATUS){
			onclickBackSchool(v);		
		}
	}

	/**
	 * Status is reset before saving, so a second back press during the save leaves the screen
	 * rather than closing the board again.
	 */
	public void onclickBackSchool(View v){
		faceMapStatus = FaceMapStatus.MAP_STATUS;
		// Saves both boards' settings, because saveNotificationsSettings reads every checkbox, not
		// just the school ones.
		saveNotificationsSettings();
		hideSchoolNotification();
	}
	
	public void onclickBackHome(View v){
		faceMapStatus = FaceMapStatus.MAP_STATUS;
		saveNotificationsSettings();
		hideHomeNotification();
	}
	
	/**
	 * Opens the school picker seeded with the current school coordinates, name and radius; its
	 * result comes back under FROMSCHOOLLOCATION.
	 */
	public void onclickSetSchoolLocation(View v) {
		eventAnalytics("MapView", "SetUpNotifications", "SchoolAddress");
		
         Intent intent = new Intent(FaceMap.this, SetSchoolLocation.class);
         
		Bundle b = new Bundle();

		b.putString("com.braranex.kinlocate.xml", currentXML);
		b.putInt("com.braranex.kinlocate.kin", currentKinIndex);
		b.putString("com.braranex.kinlocate.schoolTypes", schoolTypes);
		b.putString("com.braranex.kinlocate.latitude", this.schoolLat);
		b.putString("com.braranex.kinlocate.longitude", this.schoolLon);
		b.putString("com.braranex.kinlocate.schoolName", this.schoolName);
		b.putInt("com.braranex.kinlocate.radius", this.schoolRadius);

		intent.putExtras(b);
         
         startActivityForResult(intent,FROMSCHOOLLOCATION);
	}

	/**
	 * Opens the home picker seeded with the current home coordinates and radius; its result comes
	 * back under FROMHOMELOCATION.
	 */
	public void onclickSetHomeLocation(View v) {
		eventAnalytics("MapView", "SetUpNotifications", "HomeAddress");
		
         Intent intent = new Intent(FaceMap.this, SetHomeLocation.class);
         
		Bundle b = new Bundle();
		
		b.putString("com.braranex.kinlocate.xml", currentXML);
		b.putInt("com.braranex.kinlocate.kin", currentKinIndex);
		b.putString("com.braranex.kinlocate.latitude", this.homeLat);
		b.putString("com.braranex.kinlocate.longitude", this.homeLon);
		b.putInt("com.braranex.kinlocate.radius", this.homeRadius);

		intent.putExtras(b);
         
		startActivityForResult(intent, FROMHOMELOCATION);
	}

	/**
	 * Opens the schedule editor with the stored schedule string; the edited string returns under
	 * FROMSCHEDULE.
	 */
	public void onclickSetSchedule(View v) {
		
         Intent intent = new Intent(FaceMap.this, SetSchedule.class);
         
		Bundle b = new Bundle();
		
		b.putString("com.braranex.kinlocate.schedule", schoolSchedule);
		
		intent.putExtras(b);

         startActivityForResult(intent, FROMSCHEDULE);
	}

	//-----------------------------------------------------------------------------
	// HELPER METHODS
	//-----------------------------------------------------------------------------
	
	private static void ___HelperMethods() {}
	
	/**
	 * Changes only clickability; the buttons stay visible, which lets an open board block the menu
	 * without hiding it.
	 */
	public void enabledActionMapMenu(boolean enabled){

		findViewById(R.id.mainMenu).setClickable(enabled);
		findViewById(R.id.btnMenuSatellite).setClickable(enabled);
		findViewById(R.id.btnMenuShare).setClickable(enabled);
		findViewById(R.id.btnMenuNavigate).setClickable(enabled);
		findViewById(R.id.btnMenuCall).setClickable(enabled);
		findViewById(R.id.btnMenuEdit).setClickable(enabled);
		findViewById(R.id.btnMenuHouse).setClickable(enabled);
		findViewById(R.id.btnMenuSchool).setClickable(enabled);
	}
	
	/**
	 * Builds a web map link from the position, accuracy and release package, then asks
	 * AppUrlShortener for a short form and falls back to the long link when shortening fails. The
	 * message wording differs for the user's own location. kinLocation must be set; both readers
	 * call this only after assigning it.
	 */
	public void makeShareLocation(final String name){
		final String url = "http://www.familymap.example/map.aspx?lat=" + Double.toString(this.kinLocation.latitude) + "&lon=" + Double.toString(this.kinLocation.longitude) + "&ac=" + kinAccuracy + "&releasePackage="+AppTarget.RELEASE_PACKAGE;
		appUrlShortener.getShortUrl(this, url, new AppUrlShortener.OnResultListener() {
			
			@Override
			public void onData(boolean bResult, String shortUrl) {
				String finalUrl = url;
				if (bResult){
					finalUrl = shortUrl;
				}

				if (egoView) {
					mShareLocation = getString(R.string.share_own_location) + " " + finalUrl;
				} else {
					mShareLocation = name + " " + getString(R.string.share_location) + " " + finalUrl;
				}

			}
		});
	}
	
	/**
	 * Reads every home, curfew and school control plus the curfew time text and sends them in one
	 * request, so closing either board saves the settings of both.
	 */
	public void saveNotificationsSettings(){

		Boolean resultHE = ((CheckBox)findViewById(R.id.checkBoxArriveHome)).isChecked();
		Boolean resultHL   = ((CheckBox)findViewById(R.id.checkBoxLeaveHome)).isChecked();
		Boolean resultSE = ((CheckBox)findViewById(R.id.checkBoxArriveSchool)).isChecked();
		Boolean resultSL   = ((CheckBox)findViewById(R.id.checkBoxLeaveSchool)).isChecked();

		Boolean curfew_mon   = ((CheckBox)findViewById(R.id.checkBoxCurfewMON)).isChecked();
		Boolean curfew_tue  = ((CheckBox)findViewById(R.id.checkBoxCurfewTUE)).isChecked();
		Boolean curfew_wed  = ((CheckBox)findViewById(R.id.checkBoxCurfewWED)).isChecked();
		Boolean curfew_thu  = ((CheckBox)findViewById(R.id.checkBoxCurfewTHU)).isChecked();
		Boolean curfew_fri  = ((CheckBox)findViewById(R.id.checkBoxCurfewFRI)).isChecked();
		Boolean curfew_sat  = ((CheckBox)findViewById(R.id.checkBoxCurfewSAT)).isChecked();
		Boolean curfew_sun  = ((CheckBox)findViewById(R.id.checkBoxCurfewSUN)).isChecked();
		String curfew_time  = ((TextView)findViewById(R.id.TextCurfewTime)).getText().toString();
		Boolean curfew_on  = ((CheckBox)findViewById(R.id.checkBoxCurfew)).isChecked();

		Boolean schedule_on  = ((CheckBox)findViewById(R.id.checkBoxSchoolNotification)).isChecked();

		setNotifications(this.kinIMEI, resultHE, resultHL, resultSE, resultSL, curfew_mon, curfew_tue, curfew_wed, curfew_thu, curfew_fri, curfew_sat, curfew_sun, curfew_on, curfew_time, schedule_on);
	}

	/**
	 * Runs after a successful save. A non-premium user with any of the six notification switches
	 * on gets the premium prompt, and accepting it opens GetPremium under FROMPAYMENT; otherwise,
	 * for example a premium user or one with all switches off, the data is reloaded.
	 */
	public void gotoPremiumIfNecessary(){
		Boolean resultHE = ((CheckBox)findViewById(R.id.checkBoxArriveHome)).isChecked();
		Boolean resultHL   = ((CheckBox)findViewById(R.id.checkBoxLeaveHome)).isChecked();
		Boolean resultSE = ((CheckBox)findViewById(R.id.checkBoxArriveSchool)).isChecked();
		Boolean resultSL   = ((CheckBox)findViewById(R.id.checkBoxLeaveSchool)).isChecked();
		Boolean curfew_on  = ((CheckBox)findViewById(R.id.checkBoxCurfew)).isChecked();
		Boolean schedule_on  = ((CheckBox)findViewById(R.id.checkBoxSchoolNotification)).isChecked();
				
		if (!isFamilyPremium && (resultHE || resultHL || resultSE || resultSL || curfew_on || schedule_on)){
			eventAnalytics("FamilyPremium", "AlertNeedPremium", AppMethods.getRolLabelForAnalytics(this.egoUserRol)+"WithKids");
			AppDialogs.msgDialog((Activity)contextActivity, "Premium", getString(R.string.UpgradePremium), null, 5500, false, new ItemCustomDialog.OnEventDialogListener() {
				@Override
				public void onData(boolean bResult) {
					if (bResult){
						Intent intent = new Intent(FaceMap.this, GetPremium.class);
						Bundle b = new Bundle();
						b.putString("com.braranex.kinlocate.xml", currentXML);

						intent.putExtras(b);
						startActivityForResult(intent, FROMPAYMENT);
					}
				}
			});
		}else{
			reloadData();
		}		
	}
	
	/**
	 * Disables the heat map, removes its overlay and asks the server for fresh start data; on
	 * success it reparses, redraws through the same reader as onMapReady and refetches the
	 * location history. A "joinview" response restarts the app at TableView instead.
	 */
	public void reloadData(){
		ImageView btnMenuHeatMap = (ImageView)findViewById(R.id.btnMenuHeatMap);
		btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_disabled);
		btnMenuHeatMap.setEnabled(false);
		try{this.mHeatmapOverlay.remove();}catch(Exception e){}
		
		findViewById(R.id.refreshButton).setVisibility(View.INVISIBLE);
		// iconAccept is visible only while a board is open, so the refresh indicator is not shown
		// over a board.
		if (findViewById(R.id.iconAccept).getVisibility() != View.VISIBLE) refreshAction(true);
    	
    	AppServerMethods appServerMethods = new AppServerMethods();
		appServerMethods.setStart(contextActivity, new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				
				// Same board check as above, so the indicator is cleared whenever it was set.
				if (findViewById(R.id.iconAccept).getVisibility() != View.VISIBLE) refreshAction(false);

				if (bResult){
					currentXML = sResponse;
					MainApplication.startData.setValuesFromXML(currentXML);	
					// A "joinview" response means the screen cannot continue with this data and
					// the app restarts at the table view.
					if (MainApplication.startData.response.equals("joinview")) {
						restart();
					} else {
						if (egoView || fatherView || motherView || partnerView){
							getEgoMapViewFromXML();				
						}else{
							getMapViewFromXML(currentKinIndex);
						}
						ImageView iconInfoMenuWeather = (ImageView)findViewById(R.id.iconInfoMenuWeather);
						iconInfoMenuWeather.setImageResource(R.drawable.icon_weather_disabled);
						// Weather is disabled here and re-enabled by getWeather, which
						// getLastLocations calls when the newest fix is valid.
						iconInfoMenuWeather.setEnabled(false);

						getLastLocations();
					}
				}
			}
		});	
	}	
	
	/**
	 * Closes every activity tracked by the base class, then starts TableView as a fresh entry.
	 */
	public void restart() {
		closeAllActivities();
		finish();
		Intent intent = new Intent(FaceMap.this, TableView.class);
		startActivity(intent);
	}	
	
	/**
	 * Slides the home board and menu back up; the board's controls are made unclickable only after
	 * the menu animation ends.
	 */
	public void hideHomeNotification(){
		
		//SE MUESTRA NUEVAMENTE LA BARRA PARA CARGAR LA INFOMACION DEL KIN
		findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.iconAccept).setVisibility(View.GONE);
		findViewById(R.id.iconBack).setVisibility(View.VISIBLE);
		
		//SE HABILITAN LAS OPCIONES DEL MENU
		enabledActionMapMenu(true);
		
		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upmapmenu);

		findViewById(R.id.chalkboardHomeNotification).startAnimation(moveBoard);
		findViewById(R.id.mainMenu).startAnimation(moveMenu);
		
		moveMenu.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) 			{		}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.chalkboardHomeNotification).setClickable(false);
				findViewById(R.id.btnSetHomelLocation).setClickable(false);
				findViewById(R.id.checkBoxArriveHome).setClickable(false);
				findViewById(R.id.checkBoxLeaveHome).setClickable(false);
				findViewById(R.id.checkBoxCurfew).setClickable(false);
				findViewById(R.id.checkBoxCurfewSUN).setClickable(false);
				findViewById(R.id.checkBoxCurfewMON).setClickable(false);
				findViewById(R.id.checkBoxCurfewTUE).setClickable(false);
				findViewById(R.id.checkBoxCurfewWED).setClickable(false);
				findViewById(R.id.checkBoxCurfewTHU).setClickable(false);
				findViewById(R.id.checkBoxCurfewFRI).setClickable(false);
				findViewById(R.id.checkBoxCurfewSAT).setClickable(false);
				findViewById(R.id.TextCurfewTime).setClickable(false);
				findViewById(R.id.TextCurfewTime).setEnabled(false);
				findViewById(R.id.btEditCurfewTime).setClickable(false);
				findViewById(R.id.btEditCurfewTime).setEnabled(false);
				findViewById(R.id.LayoutCurfewTime).setClickable(false);
				findViewById(R.id.LayoutCurfewTime).setEnabled(false);
				findViewById(R.id.chalkboardHomeNotification).setClickable(false);
				// The menu was already enabled above; for premium users it is enabled again after
				// the animation.
				if (isFamilyPremium){
					enabledActionMapMenu(true);
				}
			}
		});
	}

	/**
	 * Slides the home board down over the map and hides the school board; its controls become
	 * clickable only after the board animation ends, so taps during the slide are ignored.
	 */
	public void showHomeNotification() {
		
		//SE OCULTA LA BARRA PARA CARGAR LA INFOMACION DEL KIN
		findViewById(R.id.MainProgressBar).setVisibility(View.GONE);
		findViewById(R.id.refreshButton).setVisibility(View.GONE);
		findViewById(R.id.iconBack).setVisibility(View.GONE);
		findViewById(R.id.iconAccept).setVisibility(View.VISIBLE);
		findViewById(R.id.chalkboardSchoolNotification).setClickable(false);
		findViewById(R.id.chalkboardSchoolNotification).setVisibility(View.GONE);
		findViewById(R.id.chalkboardHomeNotification).setVisibility(View.VISIBLE);
		findViewById(R.id.chalkboardHomeNotification).bringToFront();
		
		//SE DESABILITAN LAS OPCIONES DEL MENU
		enabledActionMapMenu(false);
		
		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downmapmenu);
		
		findViewById(R.id.chalkboardHomeNotification).startAnimation(moveBoard);
		findViewById(R.id.mainMenu).startAnimation(moveMenu);
		
		moveBoard.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) 			{		}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.chalkboardHomeNotification).setClickable(true);
				findViewById(R.id.btnSetHomelLocation).setClickable(true);
				findViewById(R.id.checkBoxArriveHome).setClickable(true);
				findViewById(R.id.checkBoxLeaveHome).setClickable(true);
				findViewById(R.id.checkBoxCurfew).setClickable(true);
				findViewById(R.id.checkBoxCurfewSUN).setClickable(true);
				findViewById(R.id.checkBoxCurfewMON).setClickable(true);
				findViewById(R.id.checkBoxCurfewTUE).setClickable(true);
				findViewById(R.id.checkBoxCurfewWED).setClickable(true);
				findViewById(R.id.checkBoxCurfewTHU).setClickable(true);
				findViewById(R.id.checkBoxCurfewFRI).setClickable(true);
				findViewById(R.id.checkBoxCurfewSAT).setClickable(true);
				findViewById(R.id.TextCurfewTime).setClickable(true);
				findViewById(R.id.TextCurfewTime).setEnabled(true);
				findViewById(R.id.btEditCurfewTime).setClickable(true);
				findViewById(R.id.btEditCurfewTime).setEnabled(true);
				findViewById(R.id.LayoutCurfewTime).setClickable(true);
				findViewById(R.id.LayoutCurfewTime).setEnabled(true);
			}
		});
	}

	/**
	 * Slides the school board back up; unlike the home board, its controls are made unclickable
	 * immediately rather than after the animation.
	 */
	public void hideSchoolNotification(){
		
		//SE MUESTRA NUEVAMENTE LA BARRA PARA CARGAR LA INFOMACION DEL KIN
		findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);
		
		findViewById(R.id.iconBack).setVisibility(View.VISIBLE);
		findViewById(R.id.iconAccept).setVisibility(View.GONE);
		
		findViewById(R.id.chalkboardSchoolNotification).setClickable(false);
		findViewById(R.id.btnsetschedule).setClickable(false);
		findViewById(R.id.btnSetSchoolLocation).setClickable(false);
		findViewById(R.id.checkBoxArriveSchool).setClickable(false);
		findViewById(R.id.checkBoxLeaveSchool).setClickable(false);
		findViewById(R.id.checkBoxSchoolNotification).setClickable(false);

		//SE HABILITAN LAS OPCIONES DEL MENU
		enabledActionMapMenu(true);
		
		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upmapmenu);

		findViewById(R.id.chalkboardSchoolNotification).startAnimation(moveBoard);
		findViewById(R.id.mainMenu).startAnimation(moveMenu);
		
		moveMenu.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) 			{		}
			@Override
			public void onAnimationRepeat(Animation animation) 			{		}
			@Override
			public void onAnimationEnd(Animation animation) {
			if (isFamilyPremium){
					enabledActionMapMenu(true);
				}
			}
		});
	}

	/**
	 * Slides the school board down and hides the home board; its controls become clickable when
	 * the board animation ends.
	 */
	public void showSchoolNotification() {
		
		//SE OCULTA LA BARRA PARA CARGAR LA INFOMACION DEL KIN
		findViewById(R.id.MainProgressBar).setVisibility(View.GONE);
		findViewById(R.id.refreshButton).setVisibility(View.GONE);
		findViewById(R.id.iconBack).setVisibility(View.GONE);
		findViewById(R.id.iconAccept).setVisibility(View.VISIBLE);
		findViewById(R.id.chalkboardHomeNotification).setClickable(false);
		findViewById(R.id.chalkboardHomeNotification).setVisibility(View.GONE);
		findViewById(R.id.chalkboardSchoolNotification).setVisibility(View.VISIBLE);

		//SE DESABILITAN LAS OPCIONES DEL MENU
		enabledActionMapMenu(false);
		findViewById(R.id.chalkboardSchoolNotification).bringToFront();
		
		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downmapmenu);
		
		findViewById(R.id.chalkboardSchoolNotification).startAnimation(moveBoard);
		findViewById(R.id.mainMenu).startAnimation(moveMenu);
		moveBoard.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) 			{		}
			@Override
			public void onAnimationRepeat(Animation animation) 			{		}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.chalkboardSchoolNotification).setClickable(true);
				findViewById(R.id.btnsetschedule).setClickable(true);
				findViewById(R.id.btnSetSchoolLocation).setClickable(true);
				findViewById(R.id.checkBoxArriveSchool).setClickable(true);
				findViewById(R.id.checkBoxLeaveSchool).setClickable(true);
				findViewById(R.id.checkBoxSchoolNotification).setClickable(true);
			}
		});
	}

	/**
	 * Shows a text dialog prefilled with the current name. On confirmation it sends the new name
	 * for kinIMEI and, when the server accepts, updates kinName and the label; the picture dialog
	 * follows whether or not the rename succeeded.
	 */
	public void editDeviceName() {
		AppDialogs.customEditTextDialog((Activity)contextActivity, getString(R.string.editWearable), this.kinName, getString(R.string.editWearableHint), new AppDialogs.OnDialogListener() {
			@Override
			public void onData(boolean bResult,final String sData) {

				if (bResult){
					progressDialog = ProgressDialog.show(contextActivity, contextActivity.getString(R.string.Wait), contextActivity.getString(R.string.Wait), true,	true);
				
					AppServerMethods appServerMethods = new AppServerMethods();
					AppServerMethods.OnFinishListener listener = new AppServerMethods.OnFinishListener() {
						@Override
						public void onData(boolean bResult, String sResponse) {
							progressDialog.dismiss();
							if (bResult){
								kinName = sData;
								// The label gets the result of Tools.checkLenghtName while kinName
								// keeps the full text entered.
								String sName = Tools.checkLenghtName(sData, 0);
								((TextView)findViewById(R.id.minLabel)).setText(sName);
							}
							
							editDevicePicture();
						}
					};
					appServerMethods.setFinishListener(listener);
					appServerMethods.setNameEmail((Activity)contextActivity,sData, kinIMEI);
										
				}	
			}
		});
	}
 
	public void editDevicePicture() {
		AppDialogs.customPictureDialog((Activity)contextActivity, getString(R.string.pictureDialogTitle));
	}

	/**
	 * Offers the share text through the system chooser; nothing happens until makeShareLocation's
	 * callback has filled mShareLocation.
	 */
	public void setShareLocation() {		
		if (mShareLocation != null) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	sharingIntent.setType("text/plain");
	     	String appName = getString(R.string.app_mark_name);
	     	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
	     	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mShareLocation);
	    	startActivity(Intent.createChooser(sharingIntent, "Share location"));
		}
	}

	/**
	 * Starts turn-by-turn navigation to the newest position through a google.navigation URI;
	 * without a position it shows a message instead. Nothing happens when no app handles
	 * ACTION_VIEW.
	 */
	public void setNavigate() {

		if (AppMethods.isIntentAvailable(contextActivity,Intent.ACTION_VIEW)) {

			if (this.kinLocation == null) {
				String msgText = this.kinName + " " + getString(R.string.share_not_location);
				AppDialogs.msgDialog((Activity)contextActivity, null, msgText, 7000.0, null);
			}

			else  {
				String navigateAddress =  "google.navigation:q=" + this.kinLocation.latitude + "," + this.kinLocation.longitude;
				Uri uri = Uri.parse(navigateAddress);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				if(intent != null)
				{
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * ACTION_CALL dials immediately and needs the call-phone permission; the stored number is
	 * prefixed with "+".
	 */
	public void setCall(){
		Intent callIntent = new Intent(Intent.ACTION_CALL);
	 	callIntent.setData(Uri.parse("tel:+" + this.msisdnCall));
	 	startActivity(callIntent);		
	}
	
	/**
	 * Advances the map type and persists it: 0 becomes 1, and 1 becomes 2, which wraps to 0. Does
	 * nothing before the map exists.
	 */
	public void setSatellite() {
		if (mMap!=null){		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
			SharedPreferences.Editor editor = prefs.edit();
			
			this.mMapSatellite++;
			if (this.mMapSatellite>=2){
				this.mMapSatellite = 0;
			}
			
			showTypeSatellite();
			editor.putInt("MapSatellite", this.mMapSatellite);
			editor.commit();
		}
	}

	/**
	 * Values other than MAP_NORMAL and MAP_SATELLITE leave the current map type unchanged.
	 */
	public void showTypeSatellite(){
		switch(this.mMapSatellite){
			case MAP_NORMAL:
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
			case MAP_SATELLITE:
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		}
	}
	
	/**
	 * Shows a message and closes the activity whichever way the dialog is dismissed.
	 */
	public void alertStatus(String msgText) {

		AppDialogs.msgDialog((Activity)contextActivity, null, msgText, 7000.0, new ItemCustomDialog.OnEventDialogListener() {
			@Override
			public void onData(boolean bResult) {
				finish();
			}
		});
	}
	
	/**
	 * Applies the newest fix from the location history: updates the last-seen text, recentres at
	 * MAP_ZOOM, replaces the accuracy circle and marker, then resolves the marker title through
	 * the lastGeocoding cache.
	 */
	public void updateLastLocation(String lat, String lon, String datetime, String accuracy){
		
		// Stored for the share link built later.
		kinAccuracy = accuracy;
		String lastSeenText = getString(R.string.LastSeen) + " " + datetime;
		((TextView)findViewById(R.id.lastSeen)).setText(lastSeenText);

		// lat and lon must be decimal strings; getLastLocations passes them only after
		// Float.parseFloat accepted them.
		Double DLat = Double.valueOf(lat);
		Double DLon = Double.valueOf(lon);
		this.kinLocation = new LatLng(DLat,DLon);

		CameraPosition camPos = new CameraPosition.Builder().
                target(kinLocation).zoom(MAP_ZOOM).build();
		
		CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
		mMap.animateCamera(camUpd1);							
		
		try{
			
			// The old circle is removed first so redraws after reloads do not stack circles.
			if (this.mCircle!=null){
				this.mCircle.remove();
			}
			
		}catch(Exception ex){}
		
		// The accuracy string must parse as a whole number, which Circle uses as a radius in
		// metres; "25" gives a 25 m circle.
		this.mCircle = mMap.addCircle(new CircleOptions()
				.center(kinLocation)
				.radius(Integer.parseInt(accuracy))
				.strokeColor(getResources().getColor(R.color.Blue30Alpha))
				.strokeWidth(1)
				.fillColor(getResources().getColor(R.color.Blue20Alpha)));
		
		try{
			// The old marker is removed for the same reason as the circle.
			if (mMarker!=null){
				mMarker.remove();
			}
		}catch(Exception ex){}
		
		mMarker = mMap.addMarker(new MarkerOptions()
				.position(kinLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin))
				.title(getResources().getString(R.string.CurrentLocation)));
		
		this.putAddressOnMarker(this.mMarker, null,this.lastGeocoding, this.kinLocation.latitude, this.kinLocation.longitude);
	}

	/**
	 * Fills the screen for the user themself, a father, a mother or a partner. These views hide
	 * the home and school buttons, and the user's own view also hides navigate, call and the info
	 * panel. A status "1" member gets the not-accepted prompt; otherwise a position other than
	 * (0,0) is required, or an alert closes the screen. Any exception is logged, leaving whatever
	 * was already drawn.
	 */
	public void getEgoMapViewFromXML() {
		
		try{

			findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
			
			((ImageView)findViewById(R.id.btnMenuHouse)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.btnMenuSchool)).setVisibility(View.GONE);
			RelativeLayout relativeLayoutMenuSecond = (RelativeLayout)findViewById(R.id.realtiveLayoutMenuSecond);
			relativeLayoutMenuSecond.setVisibility(View.GONE);
			if (egoView){
				((ImageView)findViewById(R.id.btnMenuNavigate)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.btnMenuCall)).setVisibility(View.INVISIBLE);
				
				LinearLayout infoPanelLayout = (LinearLayout)findViewById(R.id.infoMenu);
				infoPanelLayout.setVisibility(View.GONE);
			}
			
			// Hides the heat map on devices with little heap: maxMemory in MB is compared with 85
			// times the density, so at density 3.0 the limit is 255 MB and a 192 MB heap hides the
			// button.
			float maxMemory = Runtime.getRuntime().maxMemory()/1024/1024;
			if (maxMemory<(85*getResources().getDisplayMetrics().density)){
				ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
				btnMenuHeatMap.setVisibility(View.INVISIBLE);
			}
			
			this.lastVersionAndroid = MainApplication.startData.lastVersionAndroid;
			this.lastVersionIOS = MainApplication.startData.lastVersionIOS;
		
			User user;
			
			// Partner is the fallback when none of the other three flags is set.
			if (egoView) {
				user = MainApplication.startData.ego;
			}
			else if (fatherView) {
				user = MainApplication.startData.father;
			}
			else if (motherView) {
				user = MainApplication.startData.mother;
			}
			else {
				user = MainApplication.startData.partner;
			}

			final String name = user.name;
			final String msisdn = user.msisdn;
			String status = user.status;
			String deviceOS = user.deviceos;
			this.kinAppVerion = user.appversion;
			final int infoBattery = user.infoBattery;
			final int infoSignal = user.infoSignal;
			final int infoLocation = user.infoLocation;

			this.kinIMEI=user.imei;
			this.msisdnCall = msisdn;
			
			String sName = Tools.checkLenghtName(name,0);
			this.kinName = name;
			
			((TextView)findViewById(R.id.minLabel)).setText(sName);
			((TextView)findViewById(R.id.minLabelSchool)).setText(sName);
			((TextView)findViewById(R.id.minLabelHome)).setText(sName);
			
			String rol = user.rol;
			
			// Silhouette follows the role, with "daughter" as the fallback; partners get the
			// heart, and a passed bitmap overrides both.
			if (rol.equals("father")) 		{ ((ImageView)findViewById(R.id.minface)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_father)); 	}					
			else if (rol.equals("mother")) 	{ ((ImageView)findViewById(R.id.minface)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_mother)); 	}
			else if (rol.equals("son")) 	{ ((ImageView)findViewById(R.id.minface)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son)); 		}
			else 							{ ((ImageView)findViewById(R.id.minface)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter)); }
						
			if (partnerView) { ((ImageView)findViewById(R.id.minface)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_heart)); }
			if (this.kinBitmap!=null) { ((ImageView)findViewById(R.id.minface)).setImageBitmap(this.kinBitmap); }
			
			// Runs before the status checks, so the info panel flags are set even when the panel
			// is later hidden.
			setUpInfoPanel(infoBattery,infoSignal,infoLocation,deviceOS);
			
			// Status "1" shows the not-accepted prompt: Yes opens the share dialog with the
			// member's number and name, No closes the screen.
			if(status.equals("1")){
				this.notAllowedToSeeThisKin = true;
				final String lname = name;
				final String lnumber = msisdn;
				
				AppDialogs.msgDialogWithButtons((Activity)contextActivity, null, name + " " + getString(R.string.HasNotAcceptedYet), getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {
					@Override
					public void onData(boolean bResult) {
						if (bResult){
							AppDialogs.customSharedDialog((Activity)contextActivity, lnumber, lname, true);
							
						}else{
							finish();
						}
					}
				});
			}else{
				Position lastPosition = user.lastPosition;
				String lat = "";
				String lon = "";
				String datetime = "";
				String accuracy = "";
				
				if (lastPosition!=null){							
					// A position at exactly (0,0) counts as missing.
					if (lastPosition.latitude!=0 || lastPosition.longitude!=0) {
						lat 		= String.valueOf(lastPosition.latitude);
						lon 		= String.valueOf(lastPosition.longitude);
						// The cast truncates accuracy to whole metres, for example 12.9 becomes
						// "12", so Integer.parseInt below accepts it.
						accuracy = String.valueOf((int)lastPosition.accuracy);
						datetime 	= lastPosition.datetime;
					}
				}
				
				// Without a position, the alert text follows the view, and alertStatus closes the
				// screen when the message is dismissed.
				if (lat.equals("") || lon.equals("")){
					this.notAllowedToSeeThisKin = true;
					if (fatherView){
						alertStatus(getString(R.string.FatherNoAllow));
					}else if (motherView){
						alertStatus(getString(R.string.MotherNoAllow));
					}else if (partnerView){
						alertStatus(getString(R.string.PartnerNoAllow));
					}else{
						alertStatus(getString(R.string.ErrorNoLocationData));
					}						
				}else{
				
					// Se obtienen las locations del school
					String SchoolLat = "";
					String SchoolLon = "";
					// School and home pins are drawn only when the shown user has a child role.
					if (rol.equals("son") || rol.equals("daughter")){
						if (user.school!=null){
							if (user.school.latitude!=0 || user.school.longitude!=0) {
								SchoolLat = String.valueOf(user.school.latitude);
								SchoolLon = String.valueOf(user.school.longitude);
							}
						}
					}
					
					// Se obtienen las locations del home
					String HomeLat = "";
					String HomeLon = "";
					if (rol.equals("son") || rol.equals("daughter")){
						if (user.home!=null){
							if (user.home.latitude!=0 || user.home.longitude!=0) {
								HomeLat = String.valueOf(user.home.latitude);
								HomeLon = String.valueOf(user.home.longitude);
							}
						}
					}
					
					kinAccuracy = accuracy;
					String lastSeenText = getString(R.string.LastSeen) + " " + datetime;
					((TextView)findViewById(R.id.lastSeen)).setText(lastSeenText);
					
					// Clears every previous overlay, including the old circle, markers and heat
					// map, before the new ones are added and their references replaced.
					mMap.clear();
					
					Double DLat = Double.valueOf(lat);
					Double DLon = Double.valueOf(lon);
					this.kinLocation = new LatLng(DLat,DLon);
					
					CameraPosition camPos = new CameraPosition.Builder().
		                    target(kinLocation).zoom(MAP_ZOOM).build();
					
					CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
					mMap.animateCamera(camUpd1);
					
					this.mCircle = mMap.addCircle(new CircleOptions()
					.center(kinLocation).radius(Integer.parseInt(accuracy))
					.strokeColor(getResources().getColor(R.color.Blue30Alpha))
					.strokeWidth(1)
					.fillColor(getResources().getColor(R.color.Blue20Alpha)));
					
					this.mMarker = mMap.addMarker(
							new MarkerOptions()
								.position(kinLocation)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin)));
					
					this.putAddressOnMarker(this.mMarker, null,this.lastGeocoding,this.kinLocation.latitude, this.kinLocation.longitude);
					
					if (!SchoolLat.equals("") && !SchoolLon.equals("")) {
						Double DLat2 = Double.valueOf(SchoolLat);
						Double DLon2 = Double.valueOf(SchoolLon);
						LatLng schoolLatLng = new LatLng(DLat2,DLon2);
						this.mMarkerSchool = mMap.addMarker(new MarkerOptions()								
							.position(schoolLatLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hat))
							.title(getString(R.string.SchoolLocation, name)));
					}
					
					if (!HomeLat.equals("") && !HomeLon.equals("")) {
						Double DLat2 = Double.valueOf(HomeLat);
						Double DLon2 = Double.valueOf(HomeLon);
						LatLng houseLatLng = new LatLng(DLat2,DLon2);
						this.mMarkerHome = mMap.addMarker(new MarkerOptions()
							.position(houseLatLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_house))
							.title(getString(R.string.HomeLocation, name)));
					}
					
					// Status "5" on a partner's first showing launches the trying-to-locate
					// screen; when that launch succeeds, no share link is built.
					if(status.equals("5") && firstStart && partnerView) {
						this.firstStart = false;
						boolean result = AppMethods.launchTryingToLocateActivity(this, rol, name, kinBitmap);
						if (result){
							return; 
						}
					}
					
					// Called last, once kinLocation is set, since the share link is built from it.
					makeShareLocation(name);
				}

			}
		} catch (Exception e) {
            Log.d(TAG, "getMapViewFromXML: " + e.getMessage());
		}
	}

	/**
	 * Fills the screen for a child (from startData.kins) or a sibling (from startData.siblings),
	 * using index i into the list the view chooses. Besides drawing the position, it loads the
	 * stored school, home and curfew settings into both boards. The status checks are independent,
	 * so after a status "1" prompt the boards are still filled and any position drawn. Any
	 * exception is logged and stops the fill at that point.
	 */
	public void getMapViewFromXML(int i) {

		try{

			findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);

			String SchoolLon = "", SchoolLat = "";
			String schoolName;

			String HomeLat = "";
			String HomeLon = "";

			String datetime = "";
			String accuracy = "";
			String lat = "";
			String lon = "";
			
			this.lastVersionAndroid = MainApplication.startData.lastVersionAndroid;
			this.lastVersionIOS = MainApplication.startData.lastVersionIOS;
			User user;
			// The only place isFamilyPremium is assigned, so a reload refreshes it.
			this.isFamilyPremium = MainApplication.startData.ego.premium;

			if (!siblingView){
				user = MainApplication.startData.kins.get(i);
				// Same low-memory rule as getEgoMapViewFromXML; for kins the button is removed
				// with GONE, for siblings it keeps its space with INVISIBLE.
				float maxMemory = Runtime.getRuntime().maxMemory()/1024/1024;
				if (maxMemory<(85*getResources().getDisplayMetrics().density)){
					ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
					btnMenuHeatMap.setVisibility(View.GONE);
				}
			} else {
				user = MainApplication.startData.siblings.get(i);
				
				((ImageView)findViewById(R.id.btnMenuHouse)).setVisibility(View.GONE);
				((ImageView)findViewById(R.id.btnMenuSchool)).setVisibility(View.GONE);
				RelativeLayout relativeLayoutMenuSecond = (RelativeLayout)findViewById(R.id.realtiveLayoutMenuSecond);
				relativeLayoutMenuSecond.setVisibility(View.GONE);
				
				float maxMemory = Runtime.getRuntime().maxMemory()/1024/1024;
				if (maxMemory<(85*getResources().getDisplayMetrics().density)){
					ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
					btnMenuHeatMap.setVisibility(View.INVISIBLE);
				}
			}
			
			 final String name = user.name;
			 final String status = user.status;
			 final String msisdn = user.msisdn;
			 String deviceType = user.deviceType;
			 String deviceOS = user.deviceos;
			 this.kinAppVerion = user.appversion;
			 final int infoBattery = user.infoBattery;
			final int infoSignal = user.infoSignal;
			final int infoLocation = user.infoLocation;
			
			// Wearables cannot be called, so the call button gives way to the rename button.
			if (deviceType.compareTo("wearable")==0){
				
				((ImageView)findViewById(R.id.btnMenuCall)).setVisibility(View.GONE);
				((ImageView)findViewById(R.id.btnMenuEdit)).setVisibility(View.VISIBLE);
			}

			this.kinIMEI=user.imei;
			this.msisdnCall = msisdn;
 			this.kinName = name;
			
			String sName = Tools.checkLenghtName(name,0);
			((TextView)findViewById(R.id.minLabel)).setText(sName);
			((TextView)findViewById(R.id.minLabelSchool)).setText(sName);
			((TextView)findViewById(R.id.minLabelHome)).setText(sName);
			
			String rol = user.rol;
	
			// Every role except "son" gets the daughter silhouette, on the map face and on both
			// boards.
			if (!rol.equals("son")) {
				((ItemImageView)findViewById(R.id.minface)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
				((ImageView)findViewById(R.id.minfaceSchool)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
				((ImageView)findViewById(R.id.minfaceHome)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
			}else{
				((ItemImageView)findViewById(R.id.minface)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
				((ImageView)findViewById(R.id.minfaceSchool)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
				((ImageView)findViewById(R.id.minfaceHome)).setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
			}
			
			if (this.kinBitmap!=null) { ((ItemImageView)findViewById(R.id.minface)).setImageBitmap(this.kinBitmap); }			
			if (this.kinBitmap!=null) { ((ImageView)findViewById(R.id.minfaceSchool)).setImageBitmap(this.kinBitmap); }
			if (this.kinBitmap!=null) { ((ImageView)findViewById(R.id.minfaceHome)).setImageBitmap(this.kinBitmap); }
		
			setUpInfoPanel(infoBattery,infoSignal,infoLocation,deviceOS);
			
			// Status "1" shows the not-accepted prompt; the method keeps going afterwards.
			if(status.equals("1")){
				this.notAllowedToSeeThisKin = true;
				final String lname = name;
				final String lnumber = msisdn;
				
				AppDialogs.msgDialogWithButtons((Activity)contextActivity, null, name + " " + getString(R.string.HasNotAcceptedYet), getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {
					@Override
					public void onData(boolean bResult) {
						if (bResult){
							AppDialogs.customSharedDialog((Activity)contextActivity, lnumber , lname, true);
						}else{
							finish();
						}
					}
				});
			}
			// Status "3" picks an incompatibility message by lowercased operating system and
			// closes the screen when dismissed.
			if(status.equals("3"))
			{
				this.notAllowedToSeeThisKin = true;
				if (deviceOS.toLowerCase().equals("symbian"))
				{
					alertStatus(name + " " + getString(R.string.SymbianNotCompatible));
				}
				else if (deviceOS.toLowerCase().equals("blackberry"))
				{
					alertStatus(name + " " + getString(R.string.BlackberryNotCompatible));
				}
				else
				{
					alertStatus(name + " " + getString(R.string.NotCompatible));
				}
			}

			// Status "4" shows the refused message and closes the screen when dismissed.
			if(status.equals("4")){
				this.notAllowedToSeeThisKin = true;
				alertStatus(name + " " + getString(R.string.Refused));
			}

			Position lastPosition = user.lastPosition;
			if (lastPosition!=null){							
				// As in the ego reader, (0,0) counts as no position and leaves lat and lon empty.
				if (lastPosition.latitude!=0 || lastPosition.longitude!=0) {
					lat 	= String.valueOf(lastPosition.latitude);
					lon 	= String.valueOf(lastPosition.longitude);
					accuracy = String.valueOf((int)lastPosition.accuracy);
					datetime 	= lastPosition.datetime;
				}
			}

			// Se obtienen las locations del school 
			// ACA SE SETEAN LOS VALORES DEL SCHOOL------- School's values
			
				schoolName = getString(R.string.SchoolNotSet); 
				SchoolLat = "";
				SchoolLon = "";
				schoolSchedule = "";
				Boolean SE = false, SL=false;
				Boolean schedule_on = false;
				
				if (user.school!=null){
					if (user.school.latitude!=0 || user.school.longitude!=0) {
						schoolName = user.school.name;
						SchoolLat = String.valueOf(user.school.latitude);
						SchoolLon = String.valueOf(user.school.longitude);
						SE = user.school.enterNotification;
						SL = user.school.leaveNotification;
						schedule_on = user.school.scheduleNotification;
						
						schoolSchedule = user.school.schedule;
					}			
				}

				// A name of "-" or "" leaves the address text as it was; the not-set placeholder
				// itself is written when no school exists.
				if (!schoolName.equals("-") && !schoolName.equals("")) {
		    		TextView tvSchooltAddress = (TextView)findViewById(R.id.TextSetAddressSchool);
		    		tvSchooltAddress.setText(schoolName);
				}

				((CheckBox) findViewById(R.id.checkBoxArriveSchool)).setChecked(SE);
				((CheckBox) findViewById(R.id.checkBoxLeaveSchool)).setChecked(SL);
	
			// Se obtienen las locations del home
				
				Boolean HE = false, HL=false;
				Boolean curfew_mon = false;
				Boolean curfew_tue = false;
				Boolean curfew_wed = false;
				Boolean curfew_thu = false;
				Boolean curfew_fri = false;
				Boolean curfew_sat = false;
				Boolean curfew_sun = false;
				
				String curfew_time="";
				Boolean curfew_on=false;

				if (user.home!=null){
					if (user.home.latitude!=0 || user.home.longitude!=0) {
						HomeLat = String.valueOf(user.home.latitude);
						HomeLon = String.valueOf(user.home.longitude);
						HE = user.home.enterNotification;
						HL = user.home.leaveNotification;

		    			// curfewWeekDays holds one character per day starting with Monday, '1'
		    			// meaning on: "1111100" checks Monday to Friday. A shorter string throws
		    			// inside the try, and the days read before that keep their values, so "11"
		    			// checks only Monday and Tuesday.
		    			try {
		    				curfew_mon = (user.home.curfewWeekDays.charAt(0)=='1');
		    				curfew_tue = (user.home.curfewWeekDays.charAt(1)=='1');
		    				curfew_wed = (user.home.curfewWeekDays.charAt(2)=='1');
		    				curfew_thu = (user.home.curfewWeekDays.charAt(3)=='1');
		    				curfew_fri = (user.home.curfewWeekDays.charAt(4)=='1');
		    				curfew_sat = (user.home.curfewWeekDays.charAt(5)=='1');
		    				curfew_sun = (user.home.curfewWeekDays.charAt(6)=='1');
						} catch (Exception e) {}
						
		    			curfew_on = user.home.curfewNotification;
						curfew_time = user.home.curfewTime; 
					}				
				}
				
				((CheckBox) findViewById(R.id.checkBoxArriveHome)).setChecked(HE);
				((CheckBox) findViewById(R.id.checkBoxLeaveHome)).setChecked(HL);
				((CheckBox) findViewById(R.id.checkBoxCurfewMON)).setChecked(curfew_mon);
				((CheckBox) findViewById(R.id.checkBoxCurfewTUE)).setChecked(curfew_tue);
				((CheckBox) findViewById(R.id.checkBoxCurfewWED)).setChecked(curfew_wed);
				((CheckBox) findViewById(R.id.checkBoxCurfewTHU)).setChecked(curfew_thu);
				((CheckBox) findViewById(R.id.checkBoxCurfewFRI)).setChecked(curfew_fri);
				((CheckBox) findViewById(R.id.checkBoxCurfewSAT)).setChecked(curfew_sat);
				((CheckBox) findViewById(R.id.checkBoxCurfewSUN)).setChecked(curfew_sun);
				((CheckBox) findViewById(R.id.checkBoxCurfew)).setChecked(curfew_on);
				((CheckBox) findViewById(R.id.checkBoxSchoolNotification)).setChecked(schedule_on);
				
    			// Shows 20:30 when no curfew time is stored, which is also what
    			// onclickEditCurfewTime then parses.
    			if (curfew_time==null || curfew_time.equals("")){
    				curfew_time = "20:30";
    			}
				((TextView) findViewById(R.id.TextCurfewTime)).setText(curfew_time);
				
				kinAccuracy = accuracy;
			
				// Clears old overlays before anything is drawn, as in the ego reader.
				mMap.clear();
				
				// Without a position only the school and home pins are drawn, and kinLocation
				// keeps its previous value, which is null on the first load.
				if (!lat.equals("") && !lon.equals("")){
			
				Double DLat = Double.valueOf(lat);
				Double DLon = Double.valueOf(lon);
				this.kinLocation = new LatLng(DLat,DLon);
								
				String lastSeenText = getString(R.string.LastSeen) + " " + datetime;
				((TextView)findViewById(R.id.lastSeen)).setText(lastSeenText);
			
				CameraPosition camPos = new CameraPosition.Builder().
	                    target(kinLocation).zoom(MAP_ZOOM).build();
				
				CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
				mMap.animateCamera(camUpd1);
				
				this.mCircle = mMap.addCircle(new CircleOptions()
				.center(kinLocation).radius(Integer.parseInt(accuracy))
				.strokeColor(getResources().getColor(R.color.Blue30Alpha)) //Border color of the circle
				.strokeWidth(1)	//Border width of the circle
				.fillColor(getResources().getColor(R.color.Blue20Alpha))); //Fill color of the circle
							
				this.mMarker = mMap.addMarker(
						new MarkerOptions()
							.position(kinLocation)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin))
							.title(getResources().getString(R.string.CurrentLocation)));
				
				this.putAddressOnMarker(this.mMarker, null,this.lastGeocoding,this.kinLocation.latitude, this.kinLocation.longitude);
				}
				
				if (!SchoolLat.equals("") && !SchoolLon.equals("")) {
					Double DLat = Double.valueOf(SchoolLat);
					Double DLon = Double.valueOf(SchoolLon);
					LatLng schoolLatLng = new LatLng(DLat,DLon);
		
					this.mMarkerSchool = mMap.addMarker(new MarkerOptions()
						.position(schoolLatLng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hat))		
						.title(getString(R.string.SchoolLocation, name)));
				}	
				
				if (!HomeLat.equals("") && !HomeLon.equals("")) {
					Double DLat = Double.valueOf(HomeLat);
					Double DLon = Double.valueOf(HomeLon);
					LatLng houseLatLng = new LatLng(DLat,DLon);

					this.mMarkerHome = mMap.addMarker(new MarkerOptions()
						.position(houseLatLng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_house))		
						.title(getString(R.string.HomeLocation, name)));
				}							
	
				// Status "5" on the first load launches the trying-to-locate screen; when that
				// launch succeeds, no share link is built.
				if(status.equals("5") && firstStart){
					this.firstStart = false;
					boolean result = AppMethods.launchTryingToLocateActivity(this, rol, name, kinBitmap);
					if (result){
						return; 
					}
				}

				makeShareLocation(name);
			}catch(Exception e){
	            Log.d(TAG, "getMapViewFromXML: " + e.getMessage());
			}
		}

	//
	//		CAMBIO DIRECCION DE PANTALLA SCHOOL LOCATION
	//

	public void setHomeAddress(String lat, String lon, String address) {
       	TextView textView = (TextView) findViewById(R.id.TextSetAddressHome);

       	if ((lat!=null && !lat.equals("")) || (lon!=null && !lon.equals(""))){
       		putAddressOnMarker(null,textView,this.lastHomeGeocoding, Double.parseDouble(lat), Double.parseDouble(lon));
       	}else{
       		textView.setText(address);
       	}
	}

	/**
	 * Shows the picker's school name when it is real, that is neither "" nor "-", or when the
	 * coordinates are missing; otherwise the coordinates are reverse-geocoded through
	 * lastSchoolGeocoding. The && binds before the ||, so the name test is one alternative: name
	 * "-" with coordinates present geocodes, while name "-" with an empty longitude shows "-".
	 */
	public void setSchoolAddress(String SchoolLat, String SchoolLon, String schoolName) {

		TextView textView = (TextView) findViewById(R.id.TextSetAddressSchool);

		if (!schoolName.equals("") && !schoolName.equals("-") || SchoolLat==null || SchoolLon.equals("")){
			textView.setText(schoolName);
		}else{
			this.putAddressOnMarker(null,textView,this.lastSchoolGeocoding, Double.parseDouble(SchoolLat), Double.parseDouble(SchoolLon));
		}
	}
	
	/**
	 * Shows the refresh indicator and sends all switches as "true" or "false" strings, together
	 * with the curfew time and the static schoolSchedule. On success gotoPremiumIfNecessary either
	 * prompts for premium or reloads; on failure a no-network toast appears. Results arriving
	 * after the activity has started finishing are ignored.
	 */
	public void setNotifications(String kinIMEI, Boolean HE, Boolean HL, Boolean SE, Boolean SL, 
			Boolean curfew_mon, Boolean curfew_tue, Boolean curfew_wed, Boolean curfew_thu, Boolean curfew_fri, 
			Boolean curfew_sat, Boolean curfew_sun, Boolean curfew_on, String curfew_time, Boolean schedule_on) {
		
		refreshAction(true);

		AppServerMethods appServerMethods= new AppServerMethods();
		appServerMethods.setNotifications(this, kinIMEI, HE.toString(), HL.toString(), SE.toString(), SL.toString(),
				curfew_mon.toString(), curfew_tue.toString(), curfew_wed.toString(), curfew_thu.toString(), curfew_fri.toString(), 
				curfew_sat.toString(), curfew_sun.toString(), curfew_on.toString(), curfew_time, schoolSchedule, schedule_on.toString(),
				new AppServerMethods.OnFinishListener() {					
					@Override
					public void onData(boolean bResult, String sResponse) {
						if (!isFinishing()){
							refreshAction(false);
							if (bResult){
								try{
									refreshAction(false);
									gotoPremiumIfNecessary();
									saving = false;
								}
								catch(Exception e)
								{
									refreshAction(false);
									saving = false;
								}							
							}else{
								showNotNetToast();
								refreshAction(false);
								saving = false;
							}
					}
				}
		});
	}

	/**
	 * Fetches the member's location history and walks every <location> element in order. The first
	 * element, when it holds a valid non-(0,0) fix, becomes the newest position and triggers a
	 * weather refresh. The valid fixes feed the de-duplicated heat map list, the
	 * location-freshness check and the movement estimate behind the activity icon.
	 */
	public void getLastLocations() {
		
		final ImageView btnMenuHeatMap = (ImageView)findViewById(R.id.btnMenuHeatMap);
		btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_disabled);
		btnMenuHeatMap.setEnabled(false);
		
		AppServerMethods appServer = new AppServerMethods();
		appServer.getLastLocations(this, this.kinIMEI, 300, new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				
				// A null response leaves everything unchanged, including the disabled heat map
				// button.
				if (sResponse!=null){
					final ArrayList<LatLng> listAllLocations = new ArrayList<LatLng>();
					final ArrayList<String> listAllDates = new ArrayList<String>();
					
					//FORMAR MI LISTA HEATMAP
					listHeatMapLocations = new ArrayList<LatLng>(); 
				
					XMLParser parser = new XMLParser();
					Document doc = parser.getDomElement(sResponse);

				    NodeList nl = doc.getElementsByTagName("location");				    
				    
				    for (int i = 0; i < nl.getLength(); i++) {
				    	Element e = (Element) nl.item(i);
				    	String sLat = parser.getValue(e, "lat"  );
				        String sLon = parser.getValue(e, "lon" );
				        
				        if (sLat!=null && sLat.length()>0 && sLon!=null && sLon.length() > 0) {
				        	
					        // Points are stored as floats, so duplicates are detected after float
					        // conversion.
					        float lat = Float.parseFloat(sLat);
					        float lon = Float.parseFloat(sLon);
					        
					        if (lat!=0 || lon!=0)
					        {
					        	// Only element 0 can update the position; if that element is empty
					        	// or at (0,0), the previous position stays.
					        	if (i==0){
					                String datetime = parser.getValue(e, "datetext" );
					                String accuracy = parser.getValue(e, "accuracy" );
					                updateLastLocation(sLat, sLon, datetime, accuracy);
					                getWeather();
					        	}

					        	listAllLocations.add(new LatLng(lat,lon));
					        	listAllDates.add(parser.getValue(e, "datetime" ));
					        	boolean exists = false;
								// Linear search against all points kept so far, so each repeated
								// coordinate adds just one heat map point.
								for (int j=0;j<listHeatMapLocations.size();j++){
									LatLng l = listHeatMapLocations.get(j); 
									if (l.latitude==lat && l.longitude==lon){
										exists = true;
										break;
									}
								}
								if (!exists){
									listHeatMapLocations.add(new LatLng(lat,lon));
								}
					        }
				        }
				    }
				    
				    if (listHeatMapLocations.size()>0) {
				    	// UI changes are posted with runOnUiThread because they are made from the
				    	// server listener.
				    	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView btnMenuHeatMap = (ImageView)findViewById(R.id.btnMenuHeatMap);
								// Nothing is enabled when the button was hidden for low memory.
								if (btnMenuHeatMap.getVisibility()==View.VISIBLE){
									if (heatMapVisible){
										btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap);
										mHeatmapOverlay = addHeatMap(listHeatMapLocations,mMap);
									}else{
										btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_off);
									}
									btnMenuHeatMap.setEnabled(true);
									setAlpha(btnMenuHeatMap, 1.0f);
				    			}
							}
				    	});
				    }

				    //ITERAR Y CALCULAR SI ESTA EN MOVIMIENTO
					final ImageView iconInfoMenuLocation = (ImageView)findViewById(R.id.iconInfoMenuLocation);

					// An info-panel location icon marked unavailable is restored to full opacity
					// with its flags cleared when the newest fix is less than 10 minutes old, so
					// its click then shows the normal help.
					if (iconInfoMenuLocationNotAvailable || iconInfoMenuLocationNotAvailableYet || iconInfoMenuLocationNotAvailableInThisVersion){												
					    try{

					    	Date now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();

					    	String dateString = listAllDates.get(0);
					    	// An empty date list or an unparsable date throws here and is caught
					    	// below, leaving the icon as it was.
					    	long milisecondsToCheck = Math.abs(Tools.getDateFromString(dateString).getTime() - now.getTime()); // 10 min

					    	if(milisecondsToCheck < (10 * 60 * 1000)){
							 	runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setAlpha(iconInfoMenuLocation, 1.0f);
										iconInfoMenuLocationNotAvailable = false;
										iconInfoMenuLocationNotAvailableYet = false;
										iconInfoMenuLocationNotAvailableInThisVersion = false;																			
									}
							 	});
					    	}
					    }
					    catch(Exception e){}
					}

					 	final ImageView iconInfoMenuActivity = (ImageView)findViewById(R.id.iconInfoMenuActivity);
					 	// Fewer than two valid fixes are not enough to estimate movement, so the
					 	// still icon is shown.
					 	if (listAllLocations.size()<=1){
					 		runOnUiThread(new Runnable() {
								@Override
								public void run() {
									iconInfoMenuActivity.setVisibility(View.VISIBLE);
									iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_1);												
								}
						 	});
					 		System.out.println("DATOS INSUFICIENTES PARA CALCULAR SI ESTA EN MOVIMIENTO");
					 	}
					 	else {	
						 	//getting Location and time of the first and second measure		
						 	double lat1 = listAllLocations.get(0).latitude;	
						 	double lon1 = listAllLocations.get(0).longitude;
						    String dateString1 = listAllDates.get(0);	
						 	double lat2 = listAllLocations.get(1).latitude;	
						 	double lon2 = listAllLocations.get(1).longitude;
						    String dateString2 = listAllDates.get(1);	

						   	// Scanning for an older comparison fix starts at index 2, because
						   	// indices 0 and 1 are read above.
						   	int i = 2;
						   	Date date1, date2, now;
						   	date1 = new Date();
						   	date2 = new Date();

						   	String dateString;
						   	
						    try{
						   		date1 = Tools.getDateFromString(dateString1);
						   		date2 = Tools.getDateFromString(dateString2);
						    }
						    catch(Exception e){
							 	runOnUiThread(new Runnable() {
									@Override
									public void run() {
										iconInfoMenuActivity.setVisibility(View.VISIBLE);
										iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_1);												
									}
							 	});
							 	System.out.println("DATOS INSUFICIENTES PARA CALCULAR SI ESTA EN MOVIMIENTO 1");
							   	return;
						    }
						    
						    now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
						    
						    long milisecondsToCheck = Math.abs(date1.getTime() - now.getTime());
						    // Movement is judged only when the newest fix is within 10 minutes of
						    // the current UTC time; older data shows the still icon.
						    if (milisecondsToCheck<=(10*60*1000)){
						    	// last position is recent. Otherwise, the location is not recent and we assume he/she is not moving.
						    	long differenceTime = Math.abs(date1.getTime() - date2.getTime());
						    	//iteration until the first and last measure are at least 5 minutes apart
						    	while (differenceTime < (5*60*1000)){
						    		
						    		if (listAllLocations.size() <= i){
									 	runOnUiThread(new Runnable() {
											@Override
											public void run() {
												iconInfoMenuActivity.setVisibility(View.VISIBLE);
												iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_1);												
											}
									 	});
									 	System.out.println("DATOS INSUFICIENTES PARA CALCULAR SI ESTA EN MOVIMIENTO 4");
							    		return;//no more elements
						    		}					    		

							    	lat2 = listAllLocations.get(i).latitude;	
							    	lon2 = listAllLocations.get(i).longitude;
							    	dateString = listAllDates.get(i);
							    	
							    	try{
							    		date2 = Tools.getDateFromString(dateString);
							    	}
							    	catch(Exception e){
									 	runOnUiThread(new Runnable() {
											@Override
											public void run() {
												iconInfoMenuActivity.setVisibility(View.VISIBLE);
												iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_1);												
											}
									 	});
									 	System.out.println("DATOS INSUFICIENTES PARA CALCULAR SI ESTA EN MOVIMIENTO 3");
									   	return;
							    	}
							    	
							    	differenceTime = Math.abs(date1.getTime() - date2.getTime());
							    	i=i+1;
						    	}//end WHILE
						    	
						    	//This point y execute GEOLOCATION difference if time between first and last measure > xx minutes. 
						    	if (differenceTime>(20*60*1000)){ //more than 20 minutes
								 	runOnUiThread(new Runnable() {
										@Override
										public void run() {
											iconInfoMenuActivity.setVisibility(View.VISIBLE);
											iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_1);												
										}
								 	});
								 	System.out.println("DATOS INSUFICIENTES PARA CALCULAR SI ESTA EN MOVIMIENTO 5");
							    	return;
						    	}
						    	
							    // getting location of object	
							    Location locationA = new Location("point A");	
							    locationA.setLatitude(lat1);	
							    locationA.setLongitude(lon1);	

							    Location locationB = new Location("point B");	
							    locationB.setLatitude(lat2);	
							    locationB.setLongitude(lon2);	
							    	
							    // Location.distanceTo returns the distance in metres.
							    float distance = locationA.distanceTo(locationB); //in meters

							    // Movement counts only beyond 200 m. Speed in km/h is metres over
							    // whole seconds times 3.6: 600 m over 360 s gives about 6 km/h and
							    // the walking icon, while 3000 m over 360 s gives 30 km/h and the
							    // car icon.
							    if(distance > 200){
							    	float speed = (float) (differenceTime == 0? 0 : (distance / (differenceTime / 1000))   *   3.6 );
							    	if(speed < 20){
									 	runOnUiThread(new Runnable() {
											@Override
											public void run() {
												iconInfoMenuActivity.setVisibility(View.VISIBLE);
												iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_2);												
											}
									 	});
							    		System.out.println("Está andando. Speed: " + speed);
							    	}
							    	else{
									 	runOnUiThread(new Runnable() {
											@Override
											public void run() {
												iconInfoMenuActivity.setVisibility(View.VISIBLE);
												iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_3);												
											}
									 	});
							    		System.out.println("Va en coche. Speed: " + speed);
							    	}							    	
							    }
							    else{
								 	runOnUiThread(new Runnable() {
										@Override
										public void run() {
											iconInfoMenuActivity.setVisibility(View.VISIBLE);
											iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_1);												
										}
								 	});
							    	System.out.println("Está quieto2");
							    }
						    }
						    else{
							 	runOnUiThread(new Runnable() {
									@Override
									public void run() {
										iconInfoMenuActivity.setVisibility(View.VISIBLE);
										iconInfoMenuActivity.setImageResource(R.drawable.icon_activity_1);												
									}
							 	});
						    	System.out.println("Está quieto1");
						    }
					}
					
			}
				
		}
		});
	}

	/**
	 * Looks up weather at kinLocation through a new AppWeatherAPI, replacing the previous one so
	 * onclickInfoWeather reads the latest result. With no position the exception is caught and the
	 * icon stays disabled.
	 */
	public void getWeather() {
		final ImageView iconInfoMenuWeather = (ImageView)findViewById(R.id.iconInfoMenuWeather);
		
		try{

			String lat = String.valueOf(this.kinLocation.latitude);				
			String lon = String.valueOf(this.kinLocation.longitude);
			this.apiWeather = new AppWeatherAPI(contextActivity);

			apiWeather.getWeatherByLocation(lat, lon, new AppWeatherAPI.OnResultListener() {

				@Override
				public void onData(boolean bResult) {
					
					if (apiWeather.weather!=null)						
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
						 	 	
						 	 	System.out.println("apiWeather.weather.iconId: " + apiWeather.weather.iconId);
						 	 	// Same code-to-icon pairing as onclickInfoWeather; an unlisted
						 	 	// code keeps the current image but the icon is still enabled.
						 	 	if (apiWeather.weather.iconId.equals("01d") ) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather1);												
						 	 	else if (apiWeather.weather.iconId.equals("01n") ) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather1);												
						 	 	else if (apiWeather.weather.iconId.equals("02d") ) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather2);
						 	 	else if (apiWeather.weather.iconId.equals("02n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather2); 
						 	 	else if (apiWeather.weather.iconId.equals("03d")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather3); 
						 	 	else if (apiWeather.weather.iconId.equals("03n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather3); 
						 	 	else if (apiWeather.weather.iconId.equals("04d")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather3); 
						 	 	else if (apiWeather.weather.iconId.equals("04n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather3); 
						 	 	else if (apiWeather.weather.iconId.equals("09d")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather4); 
						 	 	else if (apiWeather.weather.iconId.equals("09n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather4); 
						 	 	else if (apiWeather.weather.iconId.equals("10d")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather5); 
						 	 	else if (apiWeather.weather.iconId.equals("10n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather5);						 	 	 
						 	 	else if (apiWeather.weather.iconId.equals("11d")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather6); 
						 	 	else if (apiWeather.weather.iconId.equals("11n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather6); 
						 	 	else if (apiWeather.weather.iconId.equals("13d")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather7); 
						 	 	else if (apiWeather.weather.iconId.equals("13n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather7); 						 	 
						 	 	else if (apiWeather.weather.iconId.equals("50d")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather8); 
						 	 	else if (apiWeather.weather.iconId.equals("50n")) iconInfoMenuWeather.setImageResource(R.drawable.icon_weather8);
						 	 	
						 	 	iconInfoMenuWeather.setEnabled(true);
									
								}catch(Exception ex){}				
							}
					 	});						 												 
					 }

				 }
			});
		} catch (Exception ex) {
			
		}	
	}

	/**
	 * Sets the battery, signal and location icons and their availability flags from the member's
	 * reported values and app versions. Non-Android devices always hide the signal icon and test
	 * location and battery against the iOS thresholds; Android devices test against the Android
	 * thresholds only when all three readings are 0. The battery image at the end is shared by
	 * both branches.
	 */
	public void setUpInfoPanel(int infoBattery, int infoSignal, int infoLocation, String deviceOS){

		ImageView iconInfoMenuBattery;

	 	// Any operating system other than "android", in any case, takes this branch.
	 	if(!deviceOS.equalsIgnoreCase("android")) {

	 		ImageView iconInfoMenuSignal  = (ImageView)findViewById(R.id.iconInfoMenuSignal);
   		 	
	 		setAlpha(iconInfoMenuSignal, 0.0f);
	   		this.iconInfoMenuSignalNotAvailable = true;
	 		iconInfoMenuSignal.setImageResource(R.drawable.icon_signal_1);
		 	iconInfoMenuSignal.setVisibility(View.GONE);												

	 		String[] array_kin; 

	 		// A missing or "N/A" version is treated as "3.0" here and as "14.0" in the Android
	 		// branch.
	 		if (this.kinAppVerion==null || this.kinAppVerion.length() == 0 || this.kinAppVerion.equals("N/A")){
	 			this.kinAppVerion = "3.0";				 		
	 		}
	 		
		 	//RESET DEFAULT 
	   		this.iconInfoMenuLocationNotAvailable = this.iconInfoMenuLocationNotAvailableYet = this.iconInfoMenuLocationNotAvailableInThisVersion = false; 

			ImageView iconInfoMenuLocation  = (ImageView)findViewById(R.id.iconInfoMenuLocation);

			// In this branch location value 1 means unavailable and 2 means off; any other value
			// goes through the version check.
			if (infoLocation == 1){
				//UNAVAILABLE	
				setAlpha(iconInfoMenuLocation, 0.5f);
				this.iconInfoMenuLocationNotAvailable = true;
				iconInfoMenuLocation.setImageResource(R.drawable.icon_location_on);												
			}
			else if (infoLocation == 2){
				//OFF
				setAlpha(iconInfoMenuLocation, 1.0f);
				iconInfoMenuLocation.setImageResource(R.drawable.icon_location_off);												
			}
			else{											
				//ON
				setAlpha(iconInfoMenuLocation, 0.5f);
				iconInfoMenuLocation.setImageResource(R.drawable.icon_location_on);			
					
				//---------------------------------------------------------------------------------------
				//THIS LINES ARE REQUIRED ONLY WHEN LOCATION IS ON
				//---------------------------------------------------------------------------------------
		 		array_kin = this.kinAppVerion.split("\\.", -1);
		 		
		 		int numA = Integer.parseInt(array_kin[0], 10);
		 		int numB = Integer.parseInt(array_kin[1], 10);
		 			
		 		array_kin = this.lastVersionIOS.split("\\.", -1);
		 			
		 		int numC = Integer.parseInt(array_kin[0], 10);
		 		int numD = Integer.parseInt(array_kin[1], 10);
		 			
		 		if (numC < INFOPANEL_FIRST_IOS_VERSION1 || (numC == INFOPANEL_FIRST_IOS_VERSION1 && numD < INFOPANEL_FIRST_IOS_VERSION2))
		 		{
	 				if (numA >= INFOPANEL_FIRST_IOS_VERSION1 && (numA != INFOPANEL_FIRST_IOS_VERSION1 || numB >= INFOPANEL_FIRST_IOS_VERSION2)){
		 				this.iconInfoMenuLocationNotAvailable = true;
			 		}
	 				else{
	 					this.iconInfoMenuLocationNotAvailableYet = true;
	 				}						 					
		 		}
		 		else
		 		{	
	 				if (numA >= INFOPANEL_FIRST_IOS_VERSION1 && (numA != INFOPANEL_FIRST_IOS_VERSION1 || numB >= INFOPANEL_FIRST_IOS_VERSION2)){
		 				this.iconInfoMenuLocationNotAvailable = true;
		 			}
	 				else{
	 					this.iconInfoMenuLocationNotAvailableInThisVersion = true;
	 				}
		 		} 
		 		
		 		// After this, one of the three location flags is always set in this branch.
		 		if(!this.iconInfoMenuLocationNotAvailableYet && !this.iconInfoMenuLocationNotAvailableInThisVersion){    	
				 	setAlpha(iconInfoMenuLocation, 0.5f);
					//UNAVAILABLE
				 	this.iconInfoMenuLocationNotAvailable = true;
					iconInfoMenuLocation.setImageResource(R.drawable.icon_location_on);												
				 }	 
				//---------------------------------------------------------------------------------------
				//---------------------------------------------------------------------------------------
			} 								

			iconInfoMenuBattery  = (ImageView)findViewById(R.id.iconInfoMenuBattery);

	   		setAlpha(iconInfoMenuBattery, 1.0f);
	   		
			//RESET DEFAULT
			this.iconInfoMenuBatteryNotAvailable = this.iconInfoMenuBatteryNotAvailableYet = this.iconInfoMenuBatteryNotAvailableInThisVersion = false; 

			// A battery reading of 0 on non-Android goes through the same version rule as location
			// to pick which battery flag to set.
			if (infoBattery == 0){
				setAlpha(iconInfoMenuBattery, 0.5f);
					
		   		//UNAVAILABLE
		 		array_kin = this.kinAppVerion.split("\\.", -1);
			 		
		 		int numA = Integer.parseInt(array_kin[0], 10);
		 		int numB = Integer.parseInt(array_kin[1], 10);
		 			
		 		array_kin = this.lastVersionIOS.split("\\.", -1);
		 			
		 		int numC = Integer.parseInt(array_kin[0], 10);
		 		int numD = Integer.parseInt(array_kin[1], 10);
		 			
		 		if (numC < INFOPANEL_FIRST_IOS_VERSION1 || (numC == INFOPANEL_FIRST_IOS_VERSION1 && numD < INFOPANEL_FIRST_IOS_VERSION2))
		 		{
	 				if (numA >= INFOPANEL_FIRST_IOS_VERSION1 && (numA != INFOPANEL_FIRST_IOS_VERSION1 || numB >= INFOPANEL_FIRST_IOS_VERSION2)){
		 				this.iconInfoMenuBatteryNotAvailable = true;
			 		}
	 				else{
	 					this.iconInfoMenuBatteryNotAvailableYet = true;
	 				}						 					
		 		}
		 		else
		 		{	
	 				if (numA >= INFOPANEL_FIRST_IOS_VERSION1 && (numA != INFOPANEL_FIRST_IOS_VERSION1 || numB >= INFOPANEL_FIRST_IOS_VERSION2)){
		 				this.iconInfoMenuBatteryNotAvailable = true;
		 			}
	 				else{
	 					this.iconInfoMenuBatteryNotAvailableInThisVersion = true;
	 				}
		 		} 						
			}
	 			
	 	}	
	 	else
	 	{ 
	 		// setUpInfoPanel for android
	 		iconInfoMenuBattery  = (ImageView)findViewById(R.id.iconInfoMenuBattery);
			ImageView iconInfoMenuSignal   = (ImageView)findViewById(R.id.iconInfoMenuSignal);
			ImageView iconInfoMenuLocation = (ImageView)findViewById(R.id.iconInfoMenuLocation);
	    
			setAlpha(iconInfoMenuBattery,  1.0f);				    		
			setAlpha(iconInfoMenuSignal,   1.0f);				    		
		 	iconInfoMenuSignal.setVisibility(View.VISIBLE);												
			setAlpha(iconInfoMenuLocation, 1.0f);				    					 
			
		 	//RESET DEFAULT   		
	 		this.iconInfoMenuBatteryNotAvailable = this.iconInfoMenuSignalNotAvailable = this.iconInfoMenuLocationNotAvailable = false; 	
	 		this.iconInfoMenuBatteryNotAvailableYet = this.iconInfoMenuSignalNotAvailableYet = this.iconInfoMenuLocationNotAvailableYet = false;
	 		this.iconInfoMenuBatteryNotAvailableInThisVersion = this.iconInfoMenuSignalNotAvailableInThisVersion = this.iconInfoMenuLocationNotAvailableInThisVersion = false;

				String[] array_kin;
				final String[] array_versions; 
				
		 		if (this.kinAppVerion==null || this.kinAppVerion.length() == 0 || this.kinAppVerion.equals("N/A")){
		 			this.kinAppVerion = "14.0";				 		
		 		}
		 		
		 		// Only when all three readings are 0 does the version decide: a member at 14.1 or
		 		// above keeps every flag false; below that the flags become Yet when the latest
		 		// Android release is under 14.1 and InThisVersion otherwise. Member "14.0" with
		 		// latest "14.2" gives InThisVersion.
		 		if (infoBattery == 0 && infoSignal == 0 && infoLocation == 0)
		 		{
		 			setAlpha(iconInfoMenuBattery,  0.5f);				    		
		 			setAlpha(iconInfoMenuSignal,   0.5f);				    		
		 			setAlpha(iconInfoMenuLocation, 0.5f);				    		

		 			array_kin = this.kinAppVerion.split("\\.", -1);
		 			
		 			int numA = Integer.parseInt(array_kin[0], 10);
		 			int numB = Integer.parseInt(array_kin[1], 10);
		 			
		 			array_versions = this.lastVersionAndroid.split("\\.", -1);
		 			
		 			int numC = Integer.parseInt(array_versions[0], 10);
		 			int numD = Integer.parseInt(array_versions[1], 10);
		 			
		 			if (numC < INFOPANEL_FIRST_ANDROID_VERSION1 || (numC == INFOPANEL_FIRST_ANDROID_VERSION1 && numD < INFOPANEL_FIRST_ANDROID_VERSION2))
		 			{
		 				if (numA >= INFOPANEL_FIRST_ANDROID_VERSION1 && (numA != INFOPANEL_FIRST_ANDROID_VERSION1 || numB >= INFOPANEL_FIRST_ANDROID_VERSION2)){
		 					this.iconInfoMenuBatteryNotAvailable  = this.iconInfoMenuSignalNotAvailable  = this.iconInfoMenuLocationNotAvailable  = false;
			 			}
		 				else{
		 					this.iconInfoMenuBatteryNotAvailableYet  = this.iconInfoMenuSignalNotAvailableYet  = this.iconInfoMenuLocationNotAvailableYet  = true;
		 				}						 					
		 			}
		 			else
		 			{	
		 				if (numA >= INFOPANEL_FIRST_ANDROID_VERSION1 && (numA != INFOPANEL_FIRST_ANDROID_VERSION1 || numB >= INFOPANEL_FIRST_ANDROID_VERSION2)){
		 					this.iconInfoMenuBatteryNotAvailable  = this.iconInfoMenuSignalNotAvailable  = this.iconInfoMenuLocationNotAvailable  = false;
			 			}
		 				else{
		 					this.iconInfoMenuBatteryNotAvailableInThisVersion  = this.iconInfoMenuSignalNotAvailableInThisVersion  = this.iconInfoMenuLocationNotAvailableInThisVersion  = true;
		 				}
		 			} 		
		 		}
		 		
		 		if (this.iconInfoMenuSignalNotAvailableInThisVersion || this.iconInfoMenuSignalNotAvailable || this.iconInfoMenuSignalNotAvailableYet){    	
				 	//UNAVAILABLE
					iconInfoMenuSignal.setImageResource(R.drawable.icon_signal_1);												
				 }
				 else {

					 // Signal 40 or more shows the first icon, 25 to 39 the second and anything
					 // lower the third, so 30 shows the second.
					 if (infoSignal >= 40){																							
					 	iconInfoMenuSignal.setImageResource(R.drawable.icon_signal_1);												
					 }
					 else if (infoSignal >= 25){																							
						iconInfoMenuSignal.setImageResource(R.drawable.icon_signal_2);												
					 }
					 else{																							
						iconInfoMenuSignal.setImageResource(R.drawable.icon_signal_3);												
					 }																			    															
				 } 		

		 		if (this.iconInfoMenuLocationNotAvailableInThisVersion || this.iconInfoMenuLocationNotAvailable || this.iconInfoMenuLocationNotAvailableYet){    	
				 	//UNAVAILABLE
					iconInfoMenuLocation.setImageResource(R.drawable.icon_location_on);												
				 }
				 else {

					// Unlike the non-Android branch, 1 here shows the location-on icon; any value
					// other than 1 or 2 marks the icon unavailable.
					if (infoLocation == 1){
						//ON
						iconInfoMenuLocation.setImageResource(R.drawable.icon_location_on);												
					}
					else if (infoLocation == 2){
						//OFF
						iconInfoMenuLocation.setImageResource(R.drawable.icon_location_off);									
					}
					else{	  	  					
						setAlpha(iconInfoMenuLocation, 0.5f);
						//UNAVAILABLE
					 	this.iconInfoMenuLocationNotAvailable = true;
						iconInfoMenuLocation.setImageResource(R.drawable.icon_location_on);												
		  	  		} 																									
				 } 		
	 	}		

		// Shared battery step: 70 or more shows the first icon, 30 to 69 the second and 1 to 29
		// the third, so 45 shows the second; 0 or less marks it unavailable.
		iconInfoMenuBattery = (ImageView)findViewById(R.id.iconInfoMenuBattery);

		if (this.iconInfoMenuBatteryNotAvailableInThisVersion || this.iconInfoMenuBatteryNotAvailable || this.iconInfoMenuBatteryNotAvailableYet){    	
		 	//UNAVAILABLE
			iconInfoMenuBattery.setImageResource(R.drawable.icon_battery_1);												
		 }
		 else {

			 if (infoBattery >= 70){																							
				 iconInfoMenuBattery.setImageResource(R.drawable.icon_battery_1);												
			 }
			 else if (infoBattery >= 30){																							
				 iconInfoMenuBattery.setImageResource(R.drawable.icon_battery_2);												
			 }
			 else if (infoBattery > 0 ){																							
				 iconInfoMenuBattery.setImageResource(R.drawable.icon_battery_3);												
			}
			else{	  	  					
					setAlpha(iconInfoMenuBattery, 0.5f);
					this.iconInfoMenuBatteryNotAvailable = true;
					iconInfoMenuBattery.setImageResource(R.drawable.icon_battery_1);												
	  	  	}
		 }
	}

    /**
     * Writes a reverse-geocoded address into a marker title or, when no marker is given, into a
     * text view. A cache holding the same coordinates, and not at (0,0), is used directly;
     * otherwise one address is requested and stored in the cache before the target is updated.
     */
    public void putAddressOnMarker(final Marker marker,final TextView textView,final Geocoding lastGeocoding,final double latitude,final double longitude) {
    	
    	// With neither target there is nothing to update.
    	if (marker==null && textView==null){
    		return;
    	}
    	
    	if (lastGeocoding==null){
    		return;
    	}

    	boolean callGeoCode = true;
    	
    	if ((lastGeocoding.latitude!= 0 || lastGeocoding.longitude!=0) && lastGeocoding.latitude==latitude && lastGeocoding.longitude==longitude){
    		
    		callGeoCode = false;
    		
    		if (marker!=null){
    			marker.setTitle(lastGeocoding.address);
    			// Showing the window again refreshes the title already on screen; a hidden window
    			// stays hidden.
    			if (marker.isInfoWindowShown()){
    				marker.showInfoWindow();
    			}
    		}else if (textView!=null){
				textView.setText(lastGeocoding.address);
    		}
    	}
    	
    	if (callGeoCode){

    		AppGeoCoder appGeoCoder = new AppGeoCoder(this);
    		appGeoCoder.getFromLocation(latitude, longitude, 1, new AppGeoCoder.OnResultListener() {
    	    	public void onData(boolean bResult, Address geoCoderAddres){
    				
    				// The cache is written whatever bResult reports, so the next call with these
    				// coordinates reuses this answer.
    				lastGeocoding.latitude = latitude;
    				lastGeocoding.longitude = longitude;
    				lastGeocoding.address = geoCoderAddres.getAddressLine(0);
    				
    				if (marker!=null){
    					marker.setTitle(geoCoderAddres.getAddressLine(0));
    					if (marker.isInfoWindowShown()){
    						marker.showInfoWindow();
    					}
    				}else if (textView!=null){
    					textView.setText(geoCoderAddres.getAddressLine(0));
    				}
    			}
    		});
    	}
    }

	//-----------------------------------------------------------------------------
	// SUBCLASS METHODS
	//-----------------------------------------------------------------------------

	enum FaceMapStatus {
		/**
		 * MAP_STATUS means no board is open; HOME_STATUS and SCHOOL_STATUS mean the matching board
		 * is open, so back and accept close and save it.
		 */
		MAP_STATUS,
		HOME_STATUS, 
		SCHOOL_STATUS
	}

	/**
	 * Receives the curfew time picked in onclickEditCurfewTime, rounds the minutes down to a
	 * multiple of 5 and writes "H:MM" into the curfew text: 17:48 becomes "17:45" and 9:03 becomes
	 * "9:00", with the hour left unpadded.
	 */
	private class TimePickHandler implements TimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (minute % 5 != 0)
			{
				minute = minute - (minute % 5);   
			}

			String sHour = Integer.toString(hourOfDay);
			String sMin  = Integer.toString(minute);
			
			if (minute < 10)
			{
				// Pads minutes below 10 so onclickEditCurfewTime and the server always see two
				// minute digits.
				sMin = "0" + sMin;
			}

			TextView t=(TextView)findViewById(R.id.TextCurfewTime);
			t.setText(sHour + ":" + sMin);

			// Hides the shared picker stored in timePickDialog once the text is written.
			timePickDialog.hide();
		}

	}
}
