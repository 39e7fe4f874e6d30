/*
 * Shows one car's last known position on a Google map, with two slide-down panels: one for
 * parking-spot notifications and one for a driving area with a speed limit. The XML passed in the
 * intent is parsed into MainApplication.startData. Once the map is ready, getMapViewFromXML builds
 * the markers and circles and fills both panels from the selected car. reloadData fetches fresh
 * XML from the server and rebuilds the same way, and getLastLocations fetches up to 300 past
 * points for the heat map. carMapStatus records which panel is open. Closing a panel sends its
 * settings to the server, and a successful save triggers a reload.
 */
package com.braranex.kinlocate.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.braranex.kinlocate.AppTarget;
import com.braranex.kinlocate.KLPhone;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.SetGarageLocation;
import com.braranex.kinlocate.SetRestrictedAreaLocation;
import com.braranex.kinlocate.base.MapBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppGeoCoder;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.common.AppUrlShortener;
import com.braranex.kinlocate.objects.Car;
import com.braranex.kinlocate.objects.Geocoding;
import com.braranex.kinlocate.objects.Position;
import com.braranex.kinlocate.util.XMLParser;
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
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * getMapAsync(this) in onCreate passes this activity as the map callback, so all map work starts
 * in onMapReady and mMap stays null until then.
 */
@SuppressLint("DefaultLocale") public class CarMap extends MapBaseActivity 
{	

	private static final String TAG 	= "kinlocate";	
	/**
	 * Zoom for the normal car view, and for the view restored when the heat map is switched off;
	 * the heat map itself uses zoom 12.
	 */
	private static final int MAP_ZOOM 	= 15;

	/**
	 * Each slider range maps as progress + minimum, with the bar max set to maximum − minimum. For
	 * example, the mph bar runs 0..65 and shows 25..90, and the km/h bar runs 0..100 and shows
	 * 40..140.
	 */
	private static final int MIN_SPEED_LIMIT_MPH = 25;
	private static final int MAX_SPEED_LIMIT_MPH = 90;
	private static final int MIN_SPEED_LIMIT_KMH = 40;
	private static final int MAX_SPEED_LIMIT_KMH = 140;

	/**
	 * speedUnit holds one of these, and every check compares it case-insensitively against
	 * SPEED_UNIT_MPH.
	 */
	private static final String SPEED_UNIT_MPH = "mph";
	private static final String SPEED_UNIT_KMH = "Km/h";

	/**
	 * Request codes for onActivityResult. A result with RELOAD reloads regardless of resultCode,
	 * while the two location codes act only on RESULT_OK.
	 */
	private static final int RELOAD = 69;
	private static final int FROMGARAGELOCATION = 72;
	private static final int FROMRESTRICTEDAREALOCATION = 73;


	/**
	 * Empty static method used as a section marker; it has no behavior.
	 */
	static void ___activityMethods(){}

	/** Variables globales **/

	enum CarMapStatus {MAP_STATUS, GARAGE_STATUS, LIMITS_STATUS};
	/**
	 * MAP_STATUS means no panel is open. The status decides what back and Accept do, whether
	 * onRestart reloads, and whether the curfew time can be edited.
	 */
	CarMapStatus carMapStatus = CarMapStatus.MAP_STATUS;		
	/**
	 * Latest server XML. It is re-parsed into startData on reload and passed to the
	 * location-picker activities.
	 */
	private String currentXML = null;
	/**
	 * Index into MainApplication.startData.cars for the car shown; it comes from the intent and is
	 * reused on every rebuild.
	 */
	private int carIndex = 0;
	private boolean noReload = false;
	private String egoUserRol = "";
	/**
	 * Stays null until the URL shortener callback fills it, and setShareLocation does nothing
	 * while it is null.
	 */
	private String mShareLocation = null;
	private LatLng mCarLocation = null;
	/**
	 * Accuracy as an integer string. getMapViewFromXML parses it back into the radius, in metres,
	 * of the accuracy circle.
	 */
	private String mCarAccuracy = null;
	/**
	 * Static so helpers can reach the activity. onDestroy clears it only when it still points at
	 * this instance, so a newer instance's reference is not wiped.
	 */
	private static Context contextActivity = null; 
	/**
	 * 0 selects the normal map and 1 the hybrid map. The value is persisted in default
	 * SharedPreferences under "MapSatellite".
	 */
	private int mMapSatellite = 0;
	private String partnerId = null;
	private String deviceId = null;
	/**
	 * Garage and restricted-area coordinates are kept as the strings returned by the picker
	 * activities, and they are sent back to the pickers as their starting point.
	 */
	private String garageLat = null;
	private String garageLon = null;
	private int garageRadius;
	private String restrictedAreaLat = null;
	private String restrictedAreaLon = null;
	private int restrictedAreaRadius;
	private Marker mMarker = null;
	private Marker mMarkerGarage = null;
	private Marker mMarkerRestrictedArea = null;
	private TimePickerDialog timePickDialog = null;
	/**
	 * onBackPressed leaves the screen only while this is false; the server save callbacks reset it
	 * to false.
	 */
	private boolean saving;
	/**
	 * One geocoding cache per target, so putAddressOnMarker can skip a geocoder lookup when the
	 * coordinates have not changed.
	 */
	private Geocoding lastGeocoding;
	private Geocoding lastGarageGeocoding;
	private Geocoding lastRestrictedAreaGeocoding;
	private GoogleMap mMap;
	private final static int MAP_NORMAL = 0;
	private final static int MAP_SATELLITE = 1;
	/**
	 * Distinct points from getLastLocations, which addHeatMap draws as the heat map overlay.
	 */
	private List<LatLng> listHeatMapLocations;
	private TileOverlay mHeatmapOverlay;
	/**
	 * User's heat map toggle. It survives reloads, so getLastLocations re-adds the overlay when
	 * this is true.
	 */
	private boolean heatMapVisible;
	private SeekBar seekBar;
	private Button buttonSeekBar;
	private String speedUnit;
	/**
	 * Limit in the displayed unit; 0 means off. setLimitsNotifications converts it to km/h before
	 * sending it when the unit is mph.
	 */
	private int speedLimit;
	/**
	 * Circle of the current driving area; tapping the driving-area marker toggles its visibility.
	 */
	private Circle mRestrictedAreaCircle;

	AppUrlShortener appUrlShortener = null;

	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy; both go through MapBaseActivity.
		registerBaseActivityReceiver();

		setContentView(R.layout.carmap);

		contextActivity = this;

		// The unit is chosen from the mobile country code that KLPhone reports; any code outside
		// the listed ones gives km/h.
		KLPhone p = new KLPhone(this);
		if((p.getMcc()==310) || (p.getMcc()==311) || (p.getMcc()==312) || (p.getMcc()==313)|| (p.getMcc()==316)|| (p.getMcc()==234) || (p.getMcc()==235))
			speedUnit = SPEED_UNIT_MPH; //United States / United Kingdom
		else speedUnit = SPEED_UNIT_KMH; //Other countries

		lastGeocoding = new Geocoding();
		lastGarageGeocoding = new Geocoding();
		lastRestrictedAreaGeocoding = new Geocoding();  // GEOFENCE
		activityNameForAnalytics = "MapView";
		findViewById(R.id.refreshButton).setVisibility(View.VISIBLE);

		// Start data
		Bundle b = getIntent().getExtras();		
		// The XML is parsed into the shared startData before anything reads the car list or the
		// user's role.
		currentXML = b.getString("com.braranex.kinlocate.xml");
		carIndex = b.getInt("com.braranex.kinlocate.carIndex");

		MainApplication.startData.setValuesFromXML(currentXML);
		egoUserRol = MainApplication.startData.ego.rol;

		appUrlShortener = new AppUrlShortener();                 			

		// The saved map type is read before the async map request, so onMapReady can apply it
		// through showTypeSatellite.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextActivity);
		mMapSatellite = sharedPreferences.getInt("MapSatellite", 0);
		SupportMapFragment mapFragmet = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragmet.getMapAsync(this);

		final TextView tvSpeedUnit = (TextView)findViewById(R.id.tvSpeedUnit);
		final TextView tvMaxSpeed = (TextView)findViewById(R.id.tvMaxSpeed);
		final TextView tvMinSpeed = (TextView)findViewById(R.id.tvMinSpeed);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		buttonSeekBar = (Button)findViewById(R.id.buttonSeekBar);

		if(speedUnit.equalsIgnoreCase(SPEED_UNIT_MPH)) 	
		{
			seekBar.setMax(MAX_SPEED_LIMIT_MPH - MIN_SPEED_LIMIT_MPH);
			tvSpeedUnit.setText(SPEED_UNIT_MPH);
			tvMaxSpeed.setText(String.valueOf(MAX_SPEED_LIMIT_MPH));
			tvMinSpeed.setText(String.valueOf(MIN_SPEED_LIMIT_MPH));
		}
		else 
		{
			seekBar.setMax(MAX_SPEED_LIMIT_KMH - MIN_SPEED_LIMIT_KMH);
			tvSpeedUnit.setText(SPEED_UNIT_KMH);
			tvMaxSpeed.setText(String.valueOf(MAX_SPEED_LIMIT_KMH));
			tvMinSpeed.setText(String.valueOf(MIN_SPEED_LIMIT_KMH));
		}

		// Starts at the minimum. getMapViewFromXML later sets the car's real limit once the map is
		// ready.
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Only user drags update speedLimit. Programmatic setProgress calls pass fromUser
			// false, so those callers set the text and speedLimit themselves. Example in km/h:
			// progress 20 shows and stores 60.
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				if(fromUser)
				{
					TextView tvSpeedLimit = (TextView)findViewById(R.id.tvSpeedLimit);
					if(speedUnit.equalsIgnoreCase(SPEED_UNIT_MPH))
					{
						tvSpeedLimit.setText(String.valueOf(progress + MIN_SPEED_LIMIT_MPH));
						speedLimit = progress + MIN_SPEED_LIMIT_MPH;
					}
					else 
					{
						tvSpeedLimit.setText(String.valueOf(progress + MIN_SPEED_LIMIT_KMH));
						speedLimit = progress + MIN_SPEED_LIMIT_KMH;
					}
				}
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}	
		});	

		heatMapVisible = false;

		// Both parking checkboxes only log analytics when checked. Their states are read when the
		// panel closes, in saveNotificationsSettings.
		CheckBox checkBoxArriveGarage = (CheckBox)findViewById(R.id.checkBoxArriveGarage);
		checkBoxArriveGarage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{             
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked) eventAnalytics("dondeEstaCar", "SetUpParking", "ParkingNotificationsON");       
			}
		});	        	

		CheckBox checkBoxLeaveGarage = (CheckBox)findViewById(R.id.checkBoxLeaveGarage);
		checkBoxLeaveGarage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{             
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked) eventAnalytics("dondeEstaCar", "SetUpParking", "ParkingNotificationsON");       
			}
		});	        	

		CheckBox checkBoxSpeedLimit = (CheckBox)findViewById(R.id.checkBoxSpeedLimit);
		// Checking the box starts the limit at a default of 40 mph (progress 15) or 60 km/h
		// (progress 20). Unchecking dims the controls and sets the limit to 0, which is the value
		// saved.
		checkBoxSpeedLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{             
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				TextView tvSpeedLimit = (TextView)findViewById(R.id.tvSpeedLimit);	        		
				TextView tvSpeedUnit = (TextView)findViewById(R.id.tvSpeedUnit);		
				TextView tvMinSpeed = (TextView)findViewById(R.id.tvMinSpeed);
				TextView tvMaxSpeed = (TextView)findViewById(R.id.tvMaxSpeed);
				if(isChecked)
				{
					setAlpha(seekBar,1.0F);
					setAlpha(tvSpeedLimit,1.0F);
					setAlpha(tvSpeedUnit,1.0F);
					setAlpha(tvMinSpeed,1.0F);
					setAlpha(tvMaxSpeed,1.0F);	 
					if(speedUnit.equalsIgnoreCase(SPEED_UNIT_MPH))
					{
						tvSpeedLimit.setText(String.valueOf(40));
						speedLimit = 40;
						seekBar.setProgress(speedLimit - MIN_SPEED_LIMIT_MPH);
					}
					else 
					{
						tvSpeedLimit.setText(String.valueOf(60));
						speedLimit = 60;
						seekBar.setProgress(speedLimit - MIN_SPEED_LIMIT_KMH);
					}
					seekBar.setEnabled(true);
					// buttonSeekBar is visible only while the bar is disabled, and its click shows
					// a hint to enable the limit first.
					buttonSeekBar.setVisibility(View.GONE);	        			        			
				}
				else
				{
					setAlpha(seekBar,0.5F);
					setAlpha(tvSpeedLimit,0.5F);
					setAlpha(tvSpeedUnit,0.5F);
					setAlpha(tvMinSpeed,0.5F);
					setAlpha(tvMaxSpeed,0.5F);		        			
					tvSpeedLimit.setText("0");
					speedLimit = 0;
					seekBar.setProgress(speedLimit);
					seekBar.setEnabled(false);
					buttonSeekBar.setVisibility(View.VISIBLE);	        			        			
				}        			
			}
		});	        	

		buttonSeekBar.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override public void onClick(View arg0) 
			{ 
				Toast.makeText(getApplicationContext(), getString(R.string.firstEnableSpeedLimit), Toast.LENGTH_LONG).show();
			}
		});	

	}

	@Override protected void onRestart()
	{
		super.onRestart();
		// noReload is set when a location picker is opened, so the freshly picked location
		// is not overwritten by a server reload. The flag is consumed once.
		if (noReload==true) noReload = false;
		else {
			// With a panel open the reload is skipped, so the user's unsaved panel edits are not
			// replaced by server values.
			if ((carMapStatus != CarMapStatus.GARAGE_STATUS) && (carMapStatus != CarMapStatus.LIMITS_STATUS)) 
			{
				reloadData();
			}
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();		
		unRegisterBaseActivityReceiver();
		if (contextActivity == this) {
			contextActivity = null;
		}
	}

	@Override public void onBackPressed()
	{
		// Back with a panel open closes it the same way Accept does, which also saves that panel's
		// settings. Otherwise the activity finishes with RESULT_OK.
		if (carMapStatus == CarMapStatus.GARAGE_STATUS)  		onclickBackGarage(null);
		else if (carMapStatus == CarMapStatus.LIMITS_STATUS) 	onclickBackLimits(null);
		else
		{
			if (saving == false) 
			{
				Intent i = new Intent();
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}


	static void ___actResultListener(){} // ACTIVITY RESULT

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request codes must stay distinct, because each result is routed by its code.
		if (requestCode == RELOAD) reloadData();

		// The address text is refreshed from the picked coordinates. The fields are updated
		// afterwards, so the next picker launch starts from the chosen spot and radius.
		if (requestCode == FROMGARAGELOCATION && resultCode == RESULT_OK)
		{
			Bundle b = data.getExtras();
			String lat = b.getString("com.braranex.kinlocate.latitude");
			String lon = b.getString("com.braranex.kinlocate.longitude");
			String address = b.getString("com.braranex.kinlocate.address");
			setGarageAddress(lat, lon, address);
			garageLat = b.getString("com.braranex.kinlocate.latitude");
			garageLon = b.getString("com.braranex.kinlocate.longitude");
			garageRadius = b.getInt("com.braranex.kinlocate.radius");			
			// The flag set at launch is cleared here in case onRestart did not run on this return.
			noReload = false;
		}        
		else if (requestCode == FROMRESTRICTEDAREALOCATION && resultCode == RESULT_OK)
		{
			Bundle b = data.getExtras();
			String lat = b.getString("com.braranex.kinlocate.latitude");
			String lon = b.getString("com.braranex.kinlocate.longitude");
			String address = b.getString("com.braranex.kinlocate.address");
			setRestrictedAreaAddress(lat, lon, address);
			restrictedAreaLat = b.getString("com.braranex.kinlocate.latitude");
			restrictedAreaLon = b.getString("com.braranex.kinlocate.longitude");
			restrictedAreaRadius = b.getInt("com.braranex.kinlocate.radius");			
			noReload = false;
		}        
	}



	static void ___buttonActions(){} // BUTTON ACTIONS

	/**
	 * Editing works only while the parking panel is open. The text is split on ':' into hour and
	 * minute, so "7:05" opens the picker at 7 and 5. Empty text opens it at 10:45 in 24-hour mode.
	 */
	public void onclickEditCurfewTime(View v)
	{	
		if (carMapStatus == CarMapStatus.GARAGE_STATUS)
		{
			String time = (String) ((TextView)findViewById(R.id.TextCurfewTime)).getText();
			if (time == null || time.equals(""))
				timePickDialog = new TimePickerDialog(v.getContext(), new TimePickHandler(), 10, 45, true);
			else
			{
				StringTokenizer st = new StringTokenizer(time, ":");
				String timeHour = st.nextToken();
				String timeMinute = st.nextToken();
				timePickDialog = new TimePickerDialog(v.getContext(), new TimePickHandler(), Integer.parseInt(timeHour), Integer.parseInt(timeMinute), true);		
			}                              	
			timePickDialog.show();
		}
	}
	public void refreshView (View v)
	{
		reloadData();
	}
	public void onclickGarageNotification(View v) 
	{
		eventAnalytics("dondeEstaCar", "ClickParking", AppMethods.getRolLabelForAnalytics(egoUserRol));
		// The status is set before the panel shows, so back and Accept route to onclickBackGarage.
		carMapStatus = CarMapStatus.GARAGE_STATUS;
		showGarageNotification();
	}

	public void onclickLimitsNotification(View v) // GEOFENCE
	{	

		carMapStatus = CarMapStatus.LIMITS_STATUS;
		showLimitsNotification();
	}

	/**
	 * In MAP_STATUS this does nothing, because Accept only acts on an open panel.
	 */
	public void onclickAccept(View v) 
	{
		if (carMapStatus == CarMapStatus.GARAGE_STATUS) onclickBackGarage(v);
		else if (carMapStatus == CarMapStatus.LIMITS_STATUS) onclickBackLimits(v);
	}	

	/**
	 * The status resets first. The save then sends the server request, whose success reloads, and
	 * the panel slides away.
	 */
	public void onclickBackGarage(View v) 
	{
		carMapStatus = CarMapStatus.MAP_STATUS ;
		saveNotificationsSettings();
		hideGarageNotification();
	}

	public void onclickBackLimits(View v) // GEOFENCE
	{
		carMapStatus = CarMapStatus.MAP_STATUS ;
		saveLimitsNotificationsSettings();
		hideLimitsNotification();
	}

	
	public void onclickSetSatellite(View v) 
	{
		eventAnalytics("dondeEstaCar", "ClickSatelit", AppMethods.getRolLabelForAnalytics(egoUserRol));
		setSatellite();
	}

	public void onclickSetNavigate(View v) 
	{
		eventAnalytics("dondeEstaCar", "ClickNavigateTo", AppMethods.getRolLabelForAnalytics(egoUserRol));
		setNavigate();
	}
	
	public void onclickSetShare(View v) 
	{
		eventAnalytics("dondeEstaCar", "ClickShareLocation", AppMethods.getRolLabelForAnalytics(egoUserRol));
		setShareLocation();
	}
	
	/**
	 * noReload is set before launching, so the onRestart that runs on return does not overwrite
	 * the picked location with a server reload.
	 */
	public void onclickSetGarageLocation(View v) 
	{	
		eventAnalytics("dondeEstaCar", "SetUpParking", "ParkingAddress");
		
		Intent intent = new Intent(this, SetGarageLocation.class);
		Bundle b = new Bundle();
		b.putString("com.braranex.kinlocate.xml", currentXML);
		b.putString("com.braranex.kinlocate.latitude", garageLat);
		b.putString("com.braranex.kinlocate.longitude", garageLon);
		b.putInt("com.braranex.kinlocate.radius", garageRadius);
		b.putInt("com.braranex.kinlocate.carIndex", carIndex);        	
		intent.putExtras(b);
		noReload = true;
		startActivityForResult(intent, FROMGARAGELOCATION);
	}

	
	public void onclickSetRestrictedAreaLocation(View v) // GEOFENCE
	{
		Intent intent = new Intent(this, SetRestrictedAreaLocation.class);
		Bundle b = new Bundle();
		b.putString("com.braranex.kinlocate.xml", currentXML);
		b.putString("com.braranex.kinlocate.latitude", restrictedAreaLat);
		b.putString("com.braranex.kinlocate.longitude", restrictedAreaLon);
		b.putInt("com.braranex.kinlocate.radius", restrictedAreaRadius);		
		b.putInt("com.braranex.kinlocate.carIndex", carIndex);        	        	
		
		intent.putExtras(b);
		noReload = true;
		startActivityForResult(intent, FROMRESTRICTEDAREALOCATION);
	}

	/**
	 * Recenters on the car without changing the zoom. It does nothing before the map is ready or
	 * while the car has no location.
	 */
	public void onclickZoomFrame(View v) // GEOFENCE
	{	
		if (mMap != null && mCarLocation != null)
		{
			CameraUpdate camUpd1 = CameraUpdateFactory.newLatLng(mCarLocation);			
			mMap.moveCamera(camUpd1);
		}
	}	

	/**
	 * Toggling on adds the overlay and animates over 1000 ms to zoom 12 around the car's last
	 * position. Toggling off removes the overlay and returns to MAP_ZOOM.
	 */
	public void onclickHeatMap(View v) 
	{
		if (heatMapVisible==false)
		{
			heatMapVisible = true;
			ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
			btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap);
			mHeatmapOverlay = addHeatMap(listHeatMapLocations, mMap);
			Position lastPosition = MainApplication.startData.cars.get(carIndex).lastPosition;
			LatLng lastLatLng = new LatLng(lastPosition.latitude,lastPosition.longitude);

			CameraPosition camPos = new CameraPosition.Builder()
			.target(lastLatLng)   // Sets the center of the map to location user
			.zoom(12)                   // Sets the zoom
			.build();                   // Creates a CameraPosition from the builder
			CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
			mMap.animateCamera(camUpd1,1000,null);
		}
		else
		{
			heatMapVisible = false;
			ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
			btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_off);

			try
			{
				// If no overlay was ever added, the resulting exception is swallowed.
				mHeatmapOverlay.remove();
			}
			catch (Exception e) {}
			Position lastPosition = MainApplication.startData.cars.get(carIndex).lastPosition;
			LatLng lastLatLng = new LatLng(lastPosition.latitude,lastPosition.longitude);

			CameraPosition camPos = new CameraPosition.Builder()
			.target(lastLatLng)   // Sets the center of the map to location user
			.zoom(MAP_ZOOM)                   // Sets the zoom
			.build();                   // Creates a CameraPosition from the builder
			CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
			mMap.animateCamera(camUpd1,1000,null);

		}

	}


	static void ___helperMethods(){} // HELPER METHODS

	/**
	 * Builds a map link from the car's coordinates, its accuracy and the release package, then
	 * asks the shortener for a short form. On failure the long URL is kept. getMapViewFromXML
	 * passes an empty name, so the text starts with a space.
	 */
	private void makeShareLocation(String name)
	{
		final String url = "http://www.carlocation.example/map.aspx?lat=" + Double.toString(mCarLocation.latitude) + "&lon=" + Double.toString(mCarLocation.longitude) + "&ac=" + mCarAccuracy + "&releasePackage=" + AppTarget.RELEASE_PACKAGE;
		appUrlShortener.getShortUrl(this, url, new AppUrlShortener.OnResultListener()
		{											
			@Override public void onData(boolean bResult, String shortUrl)
			{					
				String finalUrl = url;
				if (bResult==true) finalUrl = shortUrl;
				mShareLocation =  name + " " + getString(R.string.share_location) + " " +  finalUrl;
			}
		});
	}

	private void saveNotificationsSettings()
	{
		// The checkbox states are read only at close time. Toggling a box alone sends nothing to
		// the server.
		Boolean resultGE = ((CheckBox)findViewById(R.id.checkBoxArriveGarage)).isChecked();
		Boolean resultGL = ((CheckBox)findViewById(R.id.checkBoxLeaveGarage)).isChecked();
		setNotifications(resultGE, resultGL);
	}

	private void saveLimitsNotificationsSettings()
	{
		Boolean resultRE = ((CheckBox)findViewById(R.id.checkBoxArriveRestrictedArea)).isChecked(); // GEOFENCE
		Boolean resultRL = ((CheckBox)findViewById(R.id.checkBoxLeaveRestrictedArea)).isChecked();  // GEOFENCE
		setLimitsNotifications(resultRE, resultRL);				
	}

	/**
	 * The heat map button is disabled and its overlay removed first, because the point list is
	 * fetched again after the reload.
	 */
	private void reloadData()
	{
		ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
		btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_disabled);
		btnMenuHeatMap.setEnabled(false);

		try
		{
			mHeatmapOverlay.remove();
		}catch (Exception e) {}

		findViewById(R.id.refreshButton).setVisibility(View.INVISIBLE);

		// TODO: Acción sobre refreshBar
		if (findViewById(R.id.iconAccept).getVisibility() != View.VISIBLE) 
		{
			refreshAction(true);
		}

		AppServerMethods appServerMethods = new AppServerMethods();	    	
		appServerMethods.setStart(contextActivity, new AppServerMethods.OnFinishListener() 
		{
			@Override public void onData(boolean bResult, String sResponse) 
			{
				// TODO: Acción sobre refreshBar
				if (findViewById(R.id.iconAccept).getVisibility() != View.VISIBLE)
				{
					refreshAction(false);
				}

				// A "joinview" response restarts at TableView; any other successful response
				// rebuilds the map and refetches the heat map points. On failure only the
				// indicator is stopped.
				if (bResult==true)
				{
					currentXML = sResponse;
					MainApplication.startData.setValuesFromXML(currentXML);
					if (MainApplication.startData.response.equals("joinview"))
						restart();
					else
					{
						getMapViewFromXML(carIndex);
						getLastLocations();
					}
				}
			}
		});    				
	}

	/**
	 * Closes every activity through the base class, then opens TableView fresh.
	 */
	private void restart()
	{
		closeAllActivities();
		finish();
		Intent intent = new Intent(this, TableView.class); 
		startActivity(intent);	    			
	}

	private void hideGarageNotification()
	{
		// Reverses showGarageNotification. When the menu animation ends, the panel's controls are
		// made non-clickable so the hidden board ignores taps.
		findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.iconAccept).setVisibility(View.GONE);

		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upmapmenu);

		findViewById(R.id.chalkboardGarageNotification).startAnimation(moveBoard); 

		findViewById(R.id.mainMenu).startAnimation(moveMenu); 

		moveMenu.setAnimationListener(new Animation.AnimationListener() 		{

			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) 
			{	    			
				findViewById(R.id.chalkboardGarageNotification).setClickable(false);
				findViewById(R.id.btnSetGarageLocation).setClickable(false);
				findViewById(R.id.checkBoxArriveGarage).setClickable(false);
				findViewById(R.id.checkBoxLeaveGarage).setClickable(false);
				findViewById(R.id.chalkboardGarageNotification).setClickable(false);
			}	    		
		});	
	}

	private void hideLimitsNotification()
	{
		findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.iconAccept).setVisibility(View.GONE);

		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upmapmenu);

		findViewById(R.id.chalkboardLimitsNotification).startAnimation(moveBoard); 
		findViewById(R.id.mainMenu).startAnimation(moveMenu); 

		moveMenu.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) 
			{	    			
				findViewById(R.id.chalkboardLimitsNotification).setClickable(false);
				findViewById(R.id.btnSetRestrictedAreaLocation).setClickable(false);
				findViewById(R.id.checkBoxArriveRestrictedArea).setClickable(false);
				findViewById(R.id.checkBoxLeaveRestrictedArea).setClickable(false);
				findViewById(R.id.chalkboardLimitsNotification).setClickable(false);
			}	    	
		});
	}

	private void showGarageNotification()
	{
		// The panel controls become clickable only when the board's slide-in animation ends, so
		// taps during the slide are ignored.
		findViewById(R.id.MainProgressBar).setVisibility(View.GONE);
		findViewById(R.id.refreshButton).setVisibility(View.GONE);
		findViewById(R.id.iconAccept).setVisibility(View.VISIBLE);
		findViewById(R.id.chalkboardGarageNotification).setVisibility(View.VISIBLE);
		findViewById(R.id.chalkboardGarageNotification).bringToFront();
		findViewById(R.id.mainMenu).setClickable(false);

		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downmapmenu);

		findViewById(R.id.chalkboardGarageNotification).startAnimation(moveBoard); 

		findViewById(R.id.mainMenu).startAnimation(moveMenu); 

		moveBoard.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) 
			{	    			
				findViewById(R.id.chalkboardGarageNotification).setClickable(true);
				findViewById(R.id.btnSetGarageLocation).setClickable(true);
				findViewById(R.id.checkBoxArriveGarage).setClickable(true);
				findViewById(R.id.checkBoxLeaveGarage).setClickable(true);
			}	    		
		});	
	}	

	private void showLimitsNotification()
	{
		findViewById(R.id.MainProgressBar).setVisibility(View.GONE);
		findViewById(R.id.refreshButton).setVisibility(View.GONE);
		findViewById(R.id.iconAccept).setVisibility(View.VISIBLE);
		findViewById(R.id.chalkboardLimitsNotification).setVisibility(View.VISIBLE);
		findViewById(R.id.chalkboardLimitsNotification).bringToFront();
		findViewById(R.id.mainMenu).setClickable(false);

		Animation moveBoard = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downboard);
		Animation moveMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downmapmenu);

		findViewById(R.id.chalkboardLimitsNotification).startAnimation(moveBoard); 

		findViewById(R.id.mainMenu).startAnimation(moveMenu); 

		moveBoard.setAnimationListener(new Animation.AnimationListener() 
		{

			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) 
			{	    			
				findViewById(R.id.chalkboardLimitsNotification).setClickable(true);
				findViewById(R.id.btnSetRestrictedAreaLocation).setClickable(true);
				findViewById(R.id.checkBoxArriveRestrictedArea).setClickable(true);
				findViewById(R.id.checkBoxLeaveRestrictedArea).setClickable(true);
			}	    		
		});
	}

	private void setShareLocation()
	{
		// Does nothing until makeShareLocation's callback has filled mShareLocation.
		if (mShareLocation != null)
		{
			Intent sharingIntent = new Intent (Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "dondeEsta");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, mShareLocation);		
			startActivity(Intent.createChooser(sharingIntent,"Share location"));
		}
	}
	
	private void setNavigate()
	{
		// Requires some app to handle ACTION_VIEW. Without a car location a message dialog is
		// shown; otherwise a navigation URI with "lat,lon" is opened.
		if (AppMethods.isIntentAvailable(contextActivity, Intent.ACTION_VIEW))
		{
			if (mCarLocation == null)
			{
				String msgText = getString(R.string.share_not_location);
				AppDialogs.msgDialog((Activity)contextActivity, null, msgText, 7000D, null);				
			}
			else
			{
				String navigateAddress = "google.navigation:q=" + mCarLocation.latitude + "," + mCarLocation.longitude;
				Uri uri = Uri.parse(navigateAddress);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				if(intent != null) startActivity(intent);
			}
		}		
	}

	/**
	 * Cycles 0 → 1 → 0, applies the new type, and persists it with commit, which writes
	 * synchronously.
	 */
	private void setSatellite()
	{
		if (mMap != null)
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextActivity);
			SharedPreferences.Editor editor = sharedPreferences.edit();	    						
			mMapSatellite++;
			if (mMapSatellite>=2) mMapSatellite = 0;
			showTypeSatellite();
			editor.putInt("MapSatellite", mMapSatellite);
			editor.commit();
		}    		    	
	}

	private void showTypeSatellite()
	{
		// Any value other than 0 or 1 leaves the current map type unchanged.
		switch (mMapSatellite)
		{
		case 0:
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case 1:
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		}
	}

	/**
	 * Needs mMap to be set, so it is called from onMapReady and after reloads. The whole rebuild
	 * sits in one try, so any exception is logged and the remaining steps are skipped.
	 */
	private void getMapViewFromXML(int iCarIndex)
	{
		try
		{
			findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);  // Hiding main progress bar

			// Hiding the heat map button on devices with low memory
			float maxMemory = (float)(Runtime.getRuntime().maxMemory() / 1024 / 1024);
			float minimumHeapSizeNeeded = 85 * this.getResources().getDisplayMetrics().density;
			if (maxMemory<minimumHeapSizeNeeded)
			{
				ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
				btnMenuHeatMap.setVisibility(View.INVISIBLE);
			}
            
			// Tapping the driving-area marker toggles its circle. Returning false keeps the
			// default marker behavior, such as showing the info window.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override                                                                                          
				public boolean onMarkerClick(Marker marker) 
				{      
					boolean equals = marker.getTitle().equals(getString(R.string.DrivingArea));
					try
					{
						if (equals) {
							if (mRestrictedAreaCircle.isVisible())
								mRestrictedAreaCircle.setVisible(false);
							else
								mRestrictedAreaCircle.setVisible(true);							
						}

					}
					catch (Exception e) {}
 
					return false;  // return true to consume the event
				}                                                                                                      
			});


			Car car = MainApplication.startData.cars.get(iCarIndex);

			/** Getting car position **/
			String lat = "";				
			String lon = "";
			String datetime = "";
			String accuracy = "";      
			Position lastPosition = car.lastPosition;
			if (lastPosition != null) 
			{
				// A position of exactly (0, 0) counts as no position, so lat and lon stay empty
				// and "no location" is shown.
				if ((lastPosition.latitude!=0.0) || (lastPosition.longitude!=0.0))
				{
					lat = String.valueOf(lastPosition.latitude);
					lon = String.valueOf(lastPosition.longitude);
					accuracy = String.valueOf((int)lastPosition.accuracy);
					datetime = String.valueOf(lastPosition.datetime);		
				}
			}
			if (lastPosition != null) System.out.println("lastPosition.latitude: " + lastPosition.latitude);

			partnerId = car.partnerId;
			deviceId = car.deviceId;
			speedLimit = car.speedLimit;

			// The server value is treated as km/h and converted for mph users. For example, 100 /
			// 1.61 = 62.1, which rounds to 62 mph.
			if(speedUnit.equalsIgnoreCase(SPEED_UNIT_MPH))	speedLimit = Math.round(speedLimit / 1.61F);

			if (speedLimit > 0)
			{
				// Checking the box runs its listener, which puts its default into speedLimit.
				int limit = speedLimit;
				((CheckBox)findViewById(R.id.checkBoxSpeedLimit)).setChecked(true);	        		
				speedLimit = limit;

				TextView tvSpeedLimit = (TextView)findViewById(R.id.tvSpeedLimit);	        		
				TextView tvSpeedUnit = (TextView)findViewById(R.id.tvSpeedUnit);	        		
				TextView tvMinSpeed = (TextView)findViewById(R.id.tvMinSpeed);	        		        			
				TextView tvMaxSpeed = (TextView)findViewById(R.id.tvMaxSpeed);

				setAlpha(seekBar,1.0F);
				setAlpha(tvSpeedLimit,1.0F);
				setAlpha(tvSpeedUnit,1.0F);
				setAlpha(tvMinSpeed,1.0F);
				setAlpha(tvMaxSpeed,1.0F);

				tvSpeedLimit.setText(String.valueOf(speedLimit));
				if(speedUnit.equalsIgnoreCase(SPEED_UNIT_MPH))	seekBar.setProgress(speedLimit - MIN_SPEED_LIMIT_MPH);
				else seekBar.setProgress(speedLimit - MIN_SPEED_LIMIT_KMH);
				seekBar.setEnabled(true);
				buttonSeekBar.setVisibility(View.GONE);	        			
			}
			else
			{
				((CheckBox)findViewById(R.id.checkBoxSpeedLimit)).setChecked(false);	        		

				TextView tvSpeedLimit = (TextView)findViewById(R.id.tvSpeedLimit);	        		
				TextView tvSpeedUnit = (TextView)findViewById(R.id.tvSpeedUnit);	        		
				TextView tvMinSpeed = (TextView)findViewById(R.id.tvMinSpeed);	        		        			
				TextView tvMaxSpeed = (TextView)findViewById(R.id.tvMaxSpeed);

				setAlpha(seekBar,0.5F);
				setAlpha(tvSpeedLimit,0.5F);
				setAlpha(tvSpeedUnit,0.5F);
				setAlpha(tvMinSpeed,0.5F);
				setAlpha(tvMaxSpeed,0.5F);

				tvSpeedLimit.setText("0");
				seekBar.setProgress(0);
				seekBar.setEnabled(false);
				buttonSeekBar.setVisibility(View.VISIBLE);	        			
			}

			/** Getting garage position **/
			String UserAddress = getString(R.string.GarageNotSet);    		
			String GarageLat = "";				
			String GarageLon = "";
			Boolean GE = false;
			Boolean GL = false;
			if (car.garage!=null)
			{
				if ((car.garage.latitude!=0.0) || (car.garage.longitude!=0.0))
				{
					GarageLat = String.valueOf(car.garage.latitude);
					GarageLon = String.valueOf(car.garage.longitude);
					GE = car.garage.enterNotification;
					GL = car.garage.leaveNotification;
				}
			}     		    		
			setGarageAddress(GarageLat, GarageLon, UserAddress);
			((CheckBox)findViewById(R.id.checkBoxArriveGarage)).setChecked(GE);
			((CheckBox)findViewById(R.id.checkBoxLeaveGarage)).setChecked(GL);        		 


			String UserAddress2 = getString(R.string.DrivingAreaNotSet); // GEOFENCE
			String RestrictedAreaLat = "";
			String RestrictedAreaLon = "";
			int RestrictedAreaRadius = 0;
			Boolean RE = false;
			Boolean RL = false;
			
			if (car.restrictedArea!=null)
			{
				if ((car.restrictedArea.latitude!=0.0) || (car.restrictedArea.longitude!=0.0))
				{
					RestrictedAreaLat = String.valueOf(car.restrictedArea.latitude);
					RestrictedAreaLon = String.valueOf(car.restrictedArea.longitude);
					// The radius is truncated to whole metres for the circle drawn below.
					RestrictedAreaRadius = (int)car.restrictedArea.radius;
					RE = car.restrictedArea.enterNotification;
					RL = car.restrictedArea.leaveNotification;
				}
			}     		    		
			setRestrictedAreaAddress(RestrictedAreaLat, RestrictedAreaLon, UserAddress2); // GEOFENCE
			((CheckBox)findViewById(R.id.checkBoxArriveRestrictedArea)).setChecked(RE);   // GEOFENCE
			((CheckBox)findViewById(R.id.checkBoxLeaveRestrictedArea)).setChecked(RL);    // GEOFENCE
			
			// Making the map
			// TODO: controlar la activación de GooglePlay

			mCarAccuracy = accuracy;
			// clear removes every marker, circle and overlay, including the heat map.
			// getLastLocations re-adds the heat map when heatMapVisible is true.
			mMap.clear();

			if (!GarageLat.equals("") && !GarageLon.equals(""))  
			{
				Double DLat = Double.valueOf(GarageLat);
				Double DLon = Double.valueOf(GarageLon);
				LatLng houseLatLng = new LatLng(DLat, DLon);
				// The title capitalizes the first letter of the Garage string, so "garage" becomes
				// "Garage".
				mMarkerGarage = mMap.addMarker(new MarkerOptions()
				.position(houseLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_garage))
				.title(getString(R.string.Garage).substring(0, 1).toUpperCase() + getString(R.string.Garage).substring(1)));
			}

			if (!RestrictedAreaLat.equals("") && !RestrictedAreaLon.equals("")) // GEOFENCE
			{
				Double DLat = Double.valueOf(RestrictedAreaLat);
				Double DLon = Double.valueOf(RestrictedAreaLon);
				LatLng restrictedAreaLatLng = new LatLng(DLat, DLon);		
				mMarkerRestrictedArea = mMap.addMarker(new MarkerOptions()
				.position(restrictedAreaLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_safezone))
				.title(getString(R.string.DrivingArea)));			
				// Stroke and fill use the same colour, and the radius comes from the restricted
				// area.
				mRestrictedAreaCircle = mMap.addCircle(new CircleOptions()
															    .center(restrictedAreaLatLng)
															    .radius(RestrictedAreaRadius)
															    .strokeColor(getResources().getColor(R.color.Orange30Alpha))
															    .strokeWidth(1.0F)
															    .fillColor(getResources().getColor(R.color.Orange30Alpha)));			
			}


			// The accuracy string was built from an int cast, so parseInt succeeds on it. For
			// example, accuracy 35.7 becomes "35", a 35 m circle.
			if (!lat.equals("") && !lon.equals(""))
			{
				Double DLat = Double.valueOf(lat);
				Double DLon = Double.valueOf(lon);

				mCarLocation = new LatLng(DLat, DLon);        		
				String lastSeenText = getString(R.string.LastSeen) + " " + datetime;
				((TextView) findViewById(R.id.lastSeen)).setText(lastSeenText);
				CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(mCarLocation)   
				.zoom(MAP_ZOOM)  
				.build());
				mMap.animateCamera(camUpd1);           

				mMap.addCircle(new CircleOptions()
				.center(mCarLocation)
				.radius(Integer.parseInt(accuracy))
				.strokeColor(getResources().getColor(R.color.Blue30Alpha))
				.strokeWidth(1.0F)
				.fillColor(getResources().getColor(R.color.Blue20Alpha)));

				mMarker = mMap.addMarker(new MarkerOptions()
				.position(mCarLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin))
				.title(getString(R.string.CurrentLocation)));
				// The marker starts with the CurrentLocation title, which the geocoded address
				// replaces. The cache lets reloads at the same spot skip the lookup.
				putAddressOnMarker(mMarker, null, lastGeocoding, mCarLocation.latitude, mCarLocation.longitude);

				mMarker.showInfoWindow();
			}
			else ((TextView) findViewById(R.id.lastSeen)).setText(getResources().getString(R.string.NoLocation));

			// Runs on every rebuild, so the share text follows the latest car location.
			makeShareLocation("");
		}
		catch (Exception e) 
		{
	    	// Failures are only logged, so the screen can be left partly built.
	    	Log.d(TAG, "getMapViewFromXML: " + e.getMessage());
		}
	}

	private void setGarageAddress(String lat, String lon, String address)
	{
		TextView textView = (TextView) findViewById(R.id.TextSetAddressGarage);
		// The coordinates are geocoded when either of them is non-empty; the address argument is
		// shown only when both are empty.
		if ((lat!=null && !lat.equals("")) || (lon!=null && !lon.equals("")))
			putAddressOnMarker(null, textView, lastGarageGeocoding, Double.parseDouble(lat), Double.parseDouble(lon));
		else textView.setText(address);
	}

 	private void setRestrictedAreaAddress(String lat, String lon, String address)  // GEOFENCE
	{
		TextView textView = (TextView) findViewById(R.id.TextSetAddressRestrictedArea);
		if ((lat!=null && !lat.equals("")) || (lon!=null && !lon.equals("")))
			putAddressOnMarker(null, textView, lastRestrictedAreaGeocoding, Double.parseDouble(lat), Double.parseDouble(lon));
		else textView.setText(address);
	}

	private void setNotifications(Boolean GE, Boolean GL)
	{
		// GE and GL are sent as "true" or "false" strings. A successful save reloads the screen
		// from the server.
		refreshAction(true);	    	    		

		AppServerMethods appServerMethods = new AppServerMethods();	    	
		appServerMethods.setCarNotifications(
				this, partnerId, deviceId, GE.toString(), GL.toString(), new AppServerMethods.OnFinishListener() 
				{   			
					@Override public void onData(boolean bResult, String sResponse) 
					{
						// Callbacks arriving after finish() are ignored, so they do not touch
						// views of a closing activity.
						if (isFinishing()) return;

						refreshAction(false);

						if (bResult == true)
						{
							try
							{
								refreshAction(false);
								reloadData();
								saving=false;
							}
							catch (Exception e)
							{
								refreshAction(false);
								saving=false;
							}
						}
						else 
						{
							showNotNetToast();
							refreshAction(false);
							saving=false;
						}
					}
				});
	}

 	private void setLimitsNotifications(Boolean RE, Boolean RL)
	{
		refreshAction(true);	    	    		

		int i1 = speedLimit; 
		// The server takes km/h, so an mph limit is converted. For example, 40 × 1.61 = 64.4,
		// which rounds to 64; 0 stays 0.
		if(speedUnit.equalsIgnoreCase(SPEED_UNIT_MPH))	i1 = Math.round(speedLimit * 1.61F);

		AppServerMethods appServerMethods = new AppServerMethods();	    	
		appServerMethods.setCarLimitsNotifications(
				this, partnerId, deviceId, RE.toString(), RL.toString(),String.valueOf(i1), new AppServerMethods.OnFinishListener() 
				{   			
					@Override public void onData(boolean bResult, String sResponse) 
					{
						if (isFinishing()) return;

						refreshAction(false);

						if (bResult == true)
						{
							try
							{
								refreshAction(false);
								reloadData();
								saving=false;
							}
							catch (Exception e)
							{
								refreshAction(false);
								saving=false;
							}
						}
						else 
						{
							showNotNetToast();
							refreshAction(false);
							saving=false;
						}
					}
				});
	}
	public void getLastLocations()
	{
		ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);
		btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_disabled);
		btnMenuHeatMap.setEnabled(false);

		// Requests up to 300 recent points. The button stays disabled until points arrive, and it
		// stays disabled if none do.
		final int numberOfLocations = 300;
		AppServerMethods appServer = new AppServerMethods();
		appServer.getLastCarLocations(this, partnerId, deviceId, numberOfLocations, new AppServerMethods.OnFinishListener()
		{			
			@Override
			public void onData(boolean bResult, String sResponse) 
			{
				// Only a non-null response is checked here; bResult is not consulted.
				if (sResponse!=null)
				{
					ArrayList<LatLng> listAllLocations = new ArrayList<LatLng>();
					ArrayList<String> listAllDates = new ArrayList<String>();
					listHeatMapLocations = new ArrayList<LatLng>();

					XMLParser parser = new XMLParser();
					Document doc = parser.getDomElement(sResponse);
					NodeList nl = doc.getElementsByTagName("location");	    		
					for (int i = 0; i < nl.getLength(); i++)
					{
						Element e = (Element) nl.item(i);
						String sLat = parser.getValue(e, "lat");
						String sLon = parser.getValue(e, "lon");
						if (sLat!=null && sLat.length()>0 && sLon!=null && sLon.length()>0)
						{
							float lat = Float.parseFloat(sLat);
							float lon = Float.parseFloat(sLon);
							// Points at exactly (0, 0) are skipped, as are entries with an empty
							// lat or lon.
							if (lat!=0f || lon!=0f)
							{
								listAllLocations.add(new LatLng(lat, lon));
								listAllDates.add(parser.getValue(e, "datetime"));

								boolean exists = false;

								// Linear duplicate scan. Stored points come from the same float
								// values, so exact == matches repeats. With 300 points this is at
								// most about 45,000 comparisons.
								for (int j = 0; j < listHeatMapLocations.size(); j++) 
								{
									LatLng l = listHeatMapLocations.get(j);
									if (l.latitude == lat && l.longitude == lon)
									{
										exists = true;
										break;

									}									
								}
								if (exists == false) listHeatMapLocations.add(new LatLng(lat, lon));						
							}
						}
					}
					if (listHeatMapLocations.size()>0)
					{
						// The view work is posted with runOnUiThread so it runs on the main
						// thread, whichever thread delivers the callback.
						runOnUiThread(new Runnable()
				        {
				            @Override public void run()
				            {				           

				            	ImageView btnMenuHeatMap = (ImageView) findViewById(R.id.btnMenuHeatMap);	            	
				            	// A button hidden for low memory stays unused, and the overlay is
				            	// re-added only if the user had the heat map on.
				            	if (btnMenuHeatMap.getVisibility()==View.VISIBLE)
				            	{
				            		if (heatMapVisible==true)
				            		{
				            			btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap);
				            			mHeatmapOverlay = addHeatMap(listHeatMapLocations, mMap);
				            		}
				            		else btnMenuHeatMap.setImageResource(R.drawable.icon_heatmap_off);    	            	
				            		btnMenuHeatMap.setEnabled(true);				            	
				            		setAlpha(btnMenuHeatMap,1.0F);
				            	}

				        	}
				        });	
					}
				}				
			}
		});
	}

 	/**
 	 * Takes the cached address when the cache is non-zero and matches the coordinates exactly;
 	 * otherwise it asks the geocoder for one result. A marker is preferred over the text view.
 	 * Nothing happens if both targets or the cache are null.
 	 */
 	public void putAddressOnMarker(final Marker marker, final TextView textView, final Geocoding lastGeocoding, final double latitude, final double longitude) 
	{
		boolean callGeoCode = true;
		if ((marker!=null || textView!=null) && lastGeocoding!=null)
		{
			if ((lastGeocoding.latitude!=0 || lastGeocoding.longitude!=0) && (lastGeocoding.latitude==latitude && lastGeocoding.longitude==longitude))
			{
				callGeoCode = false;
				if (marker != null)
				{
					marker.setTitle(lastGeocoding.address);
					// An open info window does not redraw on setTitle, so it is shown again to
					// display the new text.
					if (marker.isInfoWindowShown()) marker.showInfoWindow();
				}
				else if (textView != null)
				{
					textView.setText(lastGeocoding.address);				
				}
			}
			if (callGeoCode==true)
			{
				AppGeoCoder appGeoCoder = new AppGeoCoder(this); 
				appGeoCoder.getFromLocation(latitude, longitude, 1, new AppGeoCoder.OnResultListener()
				{
					@Override public void onData(boolean bResult, Address geoCoderAddres)
					{
						// The cache is filled before the target is updated, so the next call with
						// the same coordinates skips the geocoder.
						lastGeocoding.latitude = latitude;
						lastGeocoding.longitude = longitude;
						lastGeocoding.address = geoCoderAddres.getAddressLine(0);
						if (marker != null)
						{
							marker.setTitle(geoCoderAddres.getAddressLine(0));
							if (marker.isInfoWindowShown()) marker.showInfoWindow();
						}
						else if (textView != null)
						{
							textView.setText(geoCoderAddres.getAddressLine(0));
						}
					}
				});
			}

		}
	}

	// GoogleMap Listener method.
	@Override public void onMapReady(GoogleMap map) 
	{
		mMap = map;
		mMap.getUiSettings().setZoomControlsEnabled(true);

		// A 55 dp bottom padding is converted to pixels; for example, density 3.0 gives 165 px.
		// The padding shifts the map controls and the camera center up.
		mMap.setPadding(0, 0, 0, (int)(55*getResources().getDisplayMetrics().density));

		// The map type is applied after the rebuild, using the preference read in onCreate.
		getMapViewFromXML(carIndex);
		showTypeSatellite();
		// Heat map points load in the background, once the car's ids are read. The button stays
		// disabled until they arrive.
		getLastLocations();
	}

 	private class TimePickHandler implements TimePickerDialog.OnTimeSetListener
	{		
		/**
		 * Pads the minute but not the hour, so 7 and 5 give "7:05", the format
		 * onclickEditCurfewTime splits on ':'.
		 */
		@Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			String sHour = Integer.toString(hourOfDay);
			String sMin = Integer.toString(minute);
			if (minute < 10) sMin = "0" + sMin;
			((TextView) findViewById(R.id.TextCurfewTime)).setText(sHour + ":" + sMin);
			timePickDialog.hide();
		}
	}


}
