/*
 * Lets the user pick a circular restricted driving area for one car on a Google map and sends it
 * to the server. onCreate reads the area, radius and car index from the intent extras and loads
 * the shared app data from the passed XML. Once the map is ready, setRestrictedAreaFromXML picks a
 * centre and MarkRestrictedArea draws the circle and marker. Long-pressing the map, typing an
 * address or dragging the seek bar changes mLocation or restrictedAreaRadius. Back or an
 * info-window tap asks for confirmation, and accepting calls setPlaceLocation, which returns the
 * area to the caller only after the request succeeds.
 */
package com.braranex.kinlocate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braranex.kinlocate.base.MapBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppGeoCoder;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.objects.Car;
import com.braranex.kinlocate.objects.Position;
import com.braranex.kinlocate.util.EDUtil;
import com.braranex.kinlocate.util.PlacesList;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class SetRestrictedAreaLocation extends MapBaseActivity implements View.OnKeyListener {

	// this constants are used for the circle size
	// values are in [meters]
	private final static int MIN_RADIUS = 10000;
	private final static int MAX_RADIUS = 100000;
	// this constants are used if the stored location is empty
	private final static String default_lat = "37.77";
	private final static String default_lon = "-122.46";

	/**
	 * Set in onMapReady and null before it, so all map work starts from there.
	 */
	private GoogleMap mMap = null;
	/**
	 * Current centre of the area; each handler that moves the area writes here before calling
	 * MarkRestrictedArea.
	 */
	private LatLng mLocation = null;
	private Marker mMarker = null;
	/**
	 * Reverse-geocoded text for mLocation, cleared on every redraw and filled by the geocoder
	 * callback; used as the marker title and in the confirmation prompt.
	 */
	String RestrictedAreaAddress = "";
	int carIndex = 0;
	String currentXML = null;
	
	AppGeoCoder appGeoCoder = null;
	PlacesList nearPlaces;
	ArrayList<HashMap<String, String>> placesListItems = new ArrayList<HashMap<String, String>>();

	Context contextClass;

	String restrictedAreaLat = null;
	String restrictedAreaLon = null;
	/**
	 * Radius in meters; sent in the save request and returned to the caller.
	 */
	int restrictedAreaRadius = 0;
	/**
	 * Taken from the selected car and sent with the save request.
	 */
	String partnerId = null;
	String deviceId = null;

	private Circle circle = null;

	private SeekBar seekBar;

	private void saveManualChange(LatLng location, String address) {
		// Without a location there is nothing to save, so the dialog's Accept does nothing in that
		// case.
		if (location == null)
			return;
		setPlaceLocation(String.valueOf(location.latitude), String.valueOf(location.longitude), address);
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly: it goes through the confirmation dialog, whose Cancel
		// button is the way to finish without saving.
		promptSetNewLocation(mLocation, RestrictedAreaAddress);
	}

	/**
	 * ON CLICK BACK
	 * **/
	public void onClickBack(View v) {
		onBackPressed();
	}

	private void promptSetNewLocation(final LatLng location, final String sRestrictedAreaAddress) {

		// The callback gets true for Accept, which starts the save, and the activity finishes only
		// when the request succeeds; false (Cancel) finishes with no result set.
		AppDialogs.msgDialogWithButtons(this, "",
								getString(R.string.QuestionSetDrivingArea)+" "+ sRestrictedAreaAddress+"?",
								getString(R.string.Cancel), getString(R.string.Accept), "drawable/pin_safezone",
			new ItemCustomDialog.OnEventDialogListener() {

				@Override
				public void onData(boolean bResult) {
					if (bResult) {
						saveManualChange(location, sRestrictedAreaAddress);
					} else {
						finish();
					}
				}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		unbindDrawables();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBaseActivityReceiver();
		setContentView(R.layout.setlocation);

		contextClass = this;

		// Latitude and longitude may be absent, in which case setRestrictedAreaFromXML chooses the
		// centre later. The startData cars list filled from the XML here is what onMapReady reads,
		// so this must run first.
		Bundle b = getIntent().getExtras();				
		this.currentXML = b.getString("com.braranex.kinlocate.xml");
		restrictedAreaLat = b.getString("com.braranex.kinlocate.latitude");
		restrictedAreaLon = b.getString("com.braranex.kinlocate.longitude");
		restrictedAreaRadius = b.getInt("com.braranex.kinlocate.radius");
		carIndex = b.getInt("com.braranex.kinlocate.carIndex");
		MainApplication.startData.setValuesFromXML(this.currentXML);

		// set app texts
		EditText textField = (EditText) findViewById(R.id.editSelectAddress);

		textField.setHint(getString(R.string.TypeDrivingAreaAddress));
		textField.setTextColor(Color.WHITE);	
		textField.setOnKeyListener(this);

		((ImageView) findViewById(R.id.chalkboard_little)).setImageResource(R.drawable.garage_door_little);
		((TextView) findViewById(R.id.textInfoUse)).setText(getString(R.string.setDrivingAreaInfoUse));

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Max is set before progress so that a stored radius up to MAX_RADIUS is not clipped to
		// the default maximum.
		seekBar.setMax(MAX_RADIUS);
		seekBar.setProgress(restrictedAreaRadius);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// save radius
				restrictedAreaRadius = progress;
				
				// Values below MIN_RADIUS snap back: dragging to 4000 stores 10000 and calls
				// setProgress(10000), which re-enters this method with 10000. The circle follows
				// the raw progress during the drag, and onStopTrackingTouch sets it to the stored
				// radius.
				if( progress < MIN_RADIUS ){
					restrictedAreaRadius = MIN_RADIUS;
					seekBar.setProgress(MIN_RADIUS);
				}else if( progress > MAX_RADIUS ){
					restrictedAreaRadius = MAX_RADIUS;
					seekBar.setProgress(MAX_RADIUS);
				}
				
				if (circle != null) {
					circle.setRadius(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (circle != null) {
					// While dragging, the circle is drawn as a 3dp outline with no fill;
					// onStopTrackingTouch restores the fill.
					circle.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
					circle.setStrokeColor(getResources().getColor(R.color.Orange30Alpha));
					circle.setFillColor(Color.TRANSPARENT);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (circle != null) {
					circle.setRadius(restrictedAreaRadius);
					circle.setStrokeColor(Color.TRANSPARENT);
					circle.setFillColor(getResources().getColor(R.color.Orange30Alpha));
				}
			}
		});

		// Google Maps
		SupportMapFragment mapFragmet = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapSetLocation);
		// onMapReady is called once the map is available, and it does all drawing.
		mapFragmet.getMapAsync(this);
	}

	private void mapManagement() {

		// Listeners can be attached only once the map exists, which is why this is called from
		// onMapReady.
		if (mMap != null) {

			mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng point) {

					// A long press moves the centre without moving the camera, then vibrates for
					// 500 ms; a missing vibrator is skipped and a failing one only logs.
					mLocation = point;
					MarkRestrictedArea(false);

					// vibrate if possible
					try {

						Vibrator vitrator = (Vibrator) contextClass.getSystemService(Context.VIBRATOR_SERVICE);
						if (vitrator != null) {
							vitrator.vibrate(500);
						}
					
					}catch (Exception e) {
						Log.e("kinlocate", "Error vibrate" + e.getMessage());
					}					
				}
			});

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Tapping the marker's info window offers to save the marker's position, with
					// its current title as the address.
					promptSetNewLocation(marker.getPosition(), marker.getTitle());
					marker.hideInfoWindow();
				}
			});
		}
	}

	private void gotoAddress(final String address) {
		appGeoCoder = new AppGeoCoder(this);
		// Asks for up to 5 matches; the callback uses the Address it is handed, recentres on it
		// and moves the camera there.
		appGeoCoder.getFromLocationName(address, 5, new AppGeoCoder.OnResultListener() {

			@Override
			public void onData(boolean bResult, Address geoCoderAddres) {
				LatLng p = new LatLng(geoCoderAddres.getLatitude(), geoCoderAddres.getLongitude());
				if (null != mMap && null != p) {
					// save actual neember location
					mLocation = p;
					// set camera

					MarkRestrictedArea(true);
				}
			}
		});
	}

	/**
	 * When no latitude came in the extras, the centre is the car's saved restricted area with its
	 * radius if that is non-zero, else its last position with MIN_RADIUS, else the default
	 * coordinates. A latitude from the extras is used as given with the extras radius. Any
	 * exception, such as a bad car index or an unparsable number, is logged and ends the drawing.
	 */
	private void setRestrictedAreaFromXML(String lastXML, int iCarIndex) {

		try {
			
			Car car = MainApplication.startData.cars.get(iCarIndex);
			partnerId = car.partnerId;
			deviceId = car.deviceId;

			String lat = "";
			String lon = "";

			Position lastPosition = car.lastPosition;
			// A position of exactly 0,0 counts as no position, so lat and lon stay empty.
			if (lastPosition != null && (lastPosition.latitude != 0 || lastPosition.longitude != 0)) {
				lat = String.valueOf(lastPosition.latitude);
				lon = String.valueOf(lastPosition.longitude);
			}

			if (restrictedAreaLat == null ) {

				// check if Is saved one driving area
				// otherwise use current car position and set the default radius
				restrictedAreaLat = lat;
				restrictedAreaLon = lon;
				restrictedAreaRadius = MIN_RADIUS;

				if( car.restrictedArea != null && ( car.restrictedArea.latitude != 0 || car.restrictedArea.longitude != 0 ) ) {
					
					restrictedAreaLat = String.valueOf(car.restrictedArea.latitude);
					restrictedAreaLon = String.valueOf(car.restrictedArea.longitude);
					restrictedAreaRadius = (int) car.restrictedArea.radius;
				}
				
				// Empty strings here mean the car has neither a saved area nor a last position.
				if (restrictedAreaLat.equals("")
						|| restrictedAreaLon.equals("")) {
					restrictedAreaLat = default_lat;
					restrictedAreaLon = default_lon;
				}

			}
			
			Double DLat = Double.valueOf(restrictedAreaLat);
			Double DLon = Double.valueOf(restrictedAreaLon);
			mLocation = new LatLng(DLat, DLon);

			// MarkRestrictedArea removes this circle straight away before adding its own at the
			// same centre and radius.
			circle = mMap.addCircle(new CircleOptions().center(mLocation)
					.radius(restrictedAreaRadius)				
					.strokeColor(0xFF).fillColor(getResources().getColor(R.color.Orange30Alpha)));

			MarkRestrictedArea(false);

			// Zoom 10 is set only on this first view; later camera moves use newLatLng and keep
			// the current zoom.
			CameraPosition camPos = new CameraPosition.Builder().target(mLocation).zoom(10).build();
			CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
			mMap.animateCamera(camUpd1);
		
		} catch (Exception e) {
			Log.d("kinlocate", "getMapViewFromXML: " + e.getMessage());
		}
	}

	private void MarkRestrictedArea(boolean move) {

		RestrictedAreaAddress = "";

		// get text for the infoWindow
		appGeoCoder = new AppGeoCoder(this);
		appGeoCoder.getFromLocation(mLocation.latitude, mLocation.longitude, 1, new AppGeoCoder.OnResultListener() {

			@Override
			public void onData(boolean bResult, Address geoCoderAddres) {
				RestrictedAreaAddress = geoCoderAddres.getAddressLine(0) + " ";
				if (null != mMarker) {
					mMarker.setTitle(RestrictedAreaAddress);
				}
			}
		});

		// add circle
		if (circle != null) {
			circle.remove();
		}

		circle = mMap.addCircle(new CircleOptions()
				.center(mLocation)
				.radius(restrictedAreaRadius)
				.strokeColor(0xFF)
				.fillColor(getResources().getColor(R.color.Orange30Alpha)));

		// add marker
		if (mMarker != null) {
			mMarker.remove();
		}

		mMarker = mMap.addMarker(new MarkerOptions().position(mLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_safezone))
				.title(RestrictedAreaAddress));

		if (move) {
			CameraUpdate camUpd1 = CameraUpdateFactory.newLatLng(mLocation);
			mMap.moveCamera(camUpd1);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button

		if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			// Perform action on key press
			String NewLocation = ((TextView) findViewById(R.id.editSelectAddress)).getText().toString();
			// Blank or whitespace-only input is ignored.
			if (!NewLocation.trim().equals("")) {
				gotoAddress(NewLocation);
			}
		}
		// Returning false lets the key event go on to the EditText's normal handling.
		return false;
	}

	// *********************************************************************
	// set place location on XML
	// *********************************************************************
	private void setPlaceLocation(final String lat, final String lon, final String address) {

		// The progress bar is hidden again on request failure or on an exception in the success
		// handler; success finishes the activity.
		findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);

		// Make RESTful webservice call using AsyncHttpClient object
		AsyncHttpClient client = new AsyncHttpClient();

		// The request XML is encrypted with EDUtil under a password built from two string parts
		// and XMLParser.cc, then URL-encoded as UTF-8 for the t query parameter.
		EDUtil ed = new EDUtil();
		String password = "KEY_PART_1_PLACEHOLDER";
		password += "KEY_PART_2_PLACEHOLDER";
		password += XMLParser.cc;

		try {
			String xmlToSend = null;
			
			xmlToSend = XMLParser.buildRequestSetRestrictedAreaLocation(contextClass, partnerId, deviceId, lat, lon,
					String.valueOf(restrictedAreaRadius));
			if (xmlToSend != null) {
				String parameter = URLEncoder.encode(ed.encrypt(xmlToSend, password), "UTF-8");
				// The success handler does not read the response body; any success returns lat,
				// lon, address and radius with RESULT_OK and closes the screen.
				client.get("https://api.tracker.example/KLRequests.aspx?t=" + parameter, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
						showNotNetToast();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {

						try {

							Intent i = new Intent();
							i.putExtra("com.braranex.kinlocate.latitude", lat);
							i.putExtra("com.braranex.kinlocate.longitude", lon);
							i.putExtra("com.braranex.kinlocate.address", address);
							i.putExtra("com.braranex.kinlocate.radius", restrictedAreaRadius);
							setResult(Activity.RESULT_OK, i);
							finish();
						
						} catch (Exception e) {
							findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
							Log.e("kinlocate", "setLocation - Error decoding response:" + e.getMessage());
						}
					}
				});
			}
		} catch (Exception e) {
			// Failures while building or encrypting the request are only logged.
			Log.e("kinlocate", "setLocation - Error creating http request:" + e.getMessage());
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		
		mMap = map;
		
		// Padding is in pixels, so 50 is scaled by density: on a density-2 screen it is 100 pixels
		// at the bottom.
		mMap.setPadding(0, 0, 0, (int)(50 * getResources().getDisplayMetrics().density));
		
		// Listeners first, then the initial area; both need mMap, which is non-null only from here
		// on.
		mapManagement();	
		setRestrictedAreaFromXML(currentXML, carIndex);
		
	}
}
