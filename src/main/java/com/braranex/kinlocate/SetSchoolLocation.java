/*
 * Lets the user choose a school location for one tracked person on a Google map, set a fence
 * radius with a seek bar, and send the choice to the server. onCreate reads the intent extras and
 * wires the views; onMapReady then installs the map listeners and calls setSchoolFromXML, which
 * draws the circle and main marker and starts a LoadPlaces task that adds pins for nearby schools.
 * Long clicks, pin clicks and typed addresses change mLocation and redraw, and camera moves
 * restart a debounce timer that reloads nearby places. Back or an info window tap asks for
 * confirmation; confirming calls setPlaceLocation, which builds, encrypts and sends the request
 * XML and on success finishes with the chosen values as the result.
 */
package com.braranex.kinlocate;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braranex.kinlocate.base.MapBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppGeoCoder;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.objects.Position;
import com.braranex.kinlocate.objects.User;
import com.braranex.kinlocate.util.EDUtil;
import com.braranex.kinlocate.util.GooglePlaces;
import com.braranex.kinlocate.util.Place;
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

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements OnKeyListener so that Enter in the address field geocodes the typed text.
 */
public class SetSchoolLocation extends MapBaseActivity implements View.OnKeyListener {
	private static final String TAG = "kinlocate";

	private GoogleMap 						mMap = null;
	/**
	 * MarkSchool, pin clicks and the back prompt all read this field, so it must be set before any
	 * of them run.
	 */
	private LatLng 							mLocation = null;												//Current Kin location
	private Marker 							mMarker = null;														//Current Marker
	/**
	 * The nearby-place pin most recently selected by a click. Its icon goes back to pin_hat2 when
	 * another selection replaces it.
	 */
	private Marker 							auxMaker = null;
	private static int  					MAP_ZOOM = 16;

	/**
	 * Delay in milliseconds after the last camera change before the timer checks whether nearby
	 * places should be reloaded.
	 */
	private long 							mEventsTimeout = 1500;												//Timeout for NearBy places
	private static final float				nearbyDistance = 300;												//Minimum camera move before nearby places are reloaded
	/**
	 * Search radius in meters around the map center for the nearby-places query.
	 */
	private static final float				nearbyRadius = 1400;
	/**
	 * Center of the last places load. A new load starts only when the camera target is more than
	 * nearbyDistance (300 m) from it.
	 */
	private LatLng 							mLastCenterPosition;
	private Timer 							mChangeDelayTimer = new Timer();
	/**
	 * Fallback coordinates, used when neither the extras nor the stored user data give a position.
	 */
	private static final String 			default_lat = "37.77";
	private static final String 			default_lon = "-121.47";

	String 									UserName = "";
	String 									UserAddress = "";
	/**
	 * True when the marker title came from reverse geocoding rather than a place name. Confirming
	 * then saves "-" as the school name.
	 */
	boolean 								isAddress = false;
	String 									UserIMEI = "";

	private static final int 				DEF_RADIUS_USA = 450;
	private static final int 				DEF_RADIUS_EUR = 300;
	/**
	 * Static, and set in onCreate from the phone's country code. Used as the radius when no stored
	 * school radius applies.
	 */
	private static int 						DEF_RADIUS;
	/**
	 * The seek bar listener clamps the radius to the range 50..980 meters.
	 */
	private static final int 				MAX_RADIUS = 980;
	private static final int 				MIN_RADIUS = 50;

	private SeekBar seekBar;
	Context 								contextClass = null;
	/**
	 * Id of the main marker when its title came from reverse geocoding, otherwise null. The info
	 * window handler compares marker ids against it.
	 */
	String 									idAddressSchool = null;

	AppGeoCoder 							appGeoCoder = null;
	ArrayList<HashMap<String, String>> 	placesListItems = new ArrayList<HashMap<String, String>>();
	GooglePlaces googlePlaces;							//	Google Places
	PlacesList nearPlaces;								// List of places

    String 									schoolLat;
    String 									schoolLon;
    String 									schoolName;
    /**
     * Radius in meters of the fence circle. It comes from the extras, the stored school or the
     * seek bar, and the value current at confirm time is the one sent to the server.
     */
    int										schoolRadius;
	String                          		currentXML;
	/**
	 * Index into MainApplication.startData.kins for the person being edited.
	 */
	int                             		currentKin;
	/**
	 * Pipe-separated place types parsed from the extras, or null to use the built-in list in
	 * LoadPlaces.
	 */
	String                          		mSchoolTypes = null;
	private Circle							circle = null;

	private void saveManualChange(LatLng coord, String address) {
		// mLocation stays null until setSchoolFromXML runs. A confirm before that sends nothing
		// and leaves the activity open.
		if (coord == null)
			return;
		setPlaceLocation(UserIMEI, String.valueOf(coord.latitude), String.valueOf(coord.longitude), address);
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly. "No" finishes with no result set, so the caller gets
		// RESULT_CANCELED, and "Confirm" saves the current location.
		promptSetNewLocation(mLocation, UserName, UserAddress, isAddress);
	}
	
	public void onClickBack(View v) {
		onBackPressed();
	}  

	private void promptSetNewLocation(final LatLng coord, final String sUserName, final String sUserAddress, final boolean isAddress) {
		AppDialogs.msgDialogWithButtons(this, sUserName,
				getString(R.string.QuestionSetSchoolA)+" "+sUserName+" "+getString(R.string.QuestionSetSchoolB)+" "+sUserAddress+"?",
				getString(R.string.No),getString(R.string.Confirm),
				"drawable/pin_hat",
				new ItemCustomDialog.OnEventDialogListener() {
					@Override
					public void onData(boolean bResult) {
						if (bResult) {
							// A reverse-geocoded address is saved with the name "-", which
							// setSchoolFromXML later treats like an empty name and geocodes again.
							if (isAddress) {
								saveManualChange(coord,"-");
							} else {
								saveManualChange(coord,sUserAddress);
							}				
						} else {
							finish();
						}
					}
				}
				);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending debounce task from starting LoadPlaces after the activity is
		// gone.
		mChangeDelayTimer.cancel();
		unRegisterBaseActivityReceiver();
		unbindDrawables();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBaseActivityReceiver();
		setContentView(R.layout.setlocation);

		KLPhone p = new KLPhone(this);
		// When the phone's mobile country code is one of these five values, the default radius is
		// DEF_RADIUS_USA (450 m); any other code gives DEF_RADIUS_EUR (300 m).
		if (p.getMcc()==310 || p.getMcc()==311 || p.getMcc()==312 || p.getMcc()==313 || p.getMcc()==316) {    	  
			DEF_RADIUS = DEF_RADIUS_USA;
		} else {
			DEF_RADIUS = DEF_RADIUS_EUR;
		}

		mMarker = null;
		
		Bundle b = getIntent().getExtras();
		// The extras must be present. A missing "radius" reads as 0, and a missing "latitude"
		// leaves schoolLat null, which makes setSchoolFromXML fall back to stored data.
		currentKin = b.getInt("com.braranex.kinlocate.kin");
		currentXML = b.getString("com.braranex.kinlocate.xml");
		String keywordsXml = b.getString("com.braranex.kinlocate.schoolTypes");
		schoolLat = b.getString("com.braranex.kinlocate.latitude");			
		schoolLon = b.getString("com.braranex.kinlocate.longitude");			
		schoolName = b.getString("com.braranex.kinlocate.schoolName");
		schoolRadius = b.getInt("com.braranex.kinlocate.radius");	
		
		mSchoolTypes = null;

		if (keywordsXml!=null) {
			// Converts the keyword XML into the types string that replaces the default list in
			// LoadPlaces.
			mSchoolTypes=AppMethods.parseKeyworks(keywordsXml);								
		}    	  

		contextClass = this;

		// Loads the kins list from the XML so setSchoolFromXML can look up the person by index.
		MainApplication.startData.setValuesFromXML(currentXML);

		EditText textField = (EditText) findViewById(R.id.editSelectAddress);
		textField.setHint(getString(R.string.TypeSchoolAdress));
		textField.setOnKeyListener(this);

		TextView textInfoUse = (TextView) findViewById(R.id.textInfoUse);
		textInfoUse.setText(getString(R.string.setSchoolInfoUse));
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setProgress(schoolRadius);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Clamps the value and snaps the bar back. For example, dragging to 20 sets the radius
			// and the bar to 50, and the circle follows live.
			schoolRadius = progress;
			if (schoolRadius<MIN_RADIUS) {
				schoolRadius = MIN_RADIUS;
				seekBar.setProgress(MIN_RADIUS);
			} else if (schoolRadius>MAX_RADIUS) {
				schoolRadius = MAX_RADIUS;
				seekBar.setProgress(MAX_RADIUS);
			}
			if (circle!=null) {
				circle.setRadius(schoolRadius);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While dragging, the circle shows only an orange outline, 3 dp wide.
			// onStopTrackingTouch restores the filled look.
			if (circle!=null) {
				circle.setStrokeWidth(3*getResources().getDisplayMetrics().density);
				circle.setStrokeColor(getResources().getColor(R.color.Orange30Alpha));
				circle.setFillColor(0);
			}
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (circle!=null) {
				circle.setRadius(schoolRadius);
				circle.setStrokeColor(0);
				circle.setFillColor(getResources().getColor(R.color.Orange30Alpha));
			}
		}

		});
		
		SupportMapFragment mapFragmet = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapSetLocation));
		// The map loads asynchronously, and setup continues in onMapReady.
		mapFragmet.getMapAsync(this);
    }
	
    private void gotoArea(String NewLocation) {
		appGeoCoder = new AppGeoCoder(this);
		// Asks for up to 5 matches for the typed text. The listener receives one Address, and its
		// coordinates become the new school point.
		appGeoCoder.getFromLocationName(NewLocation,5, new AppGeoCoder.OnResultListener() {
			  @Override
			  public void onData(boolean bResult, Address geoCoderAddres) {
				  LatLng p = new LatLng(  geoCoderAddres.getLatitude(),geoCoderAddres.getLongitude());
				  if (mMap!=null && p!=null) {
					  CameraUpdate camUpd1 = CameraUpdateFactory.newLatLng(p);
					  // Moves the camera without animation, marks the point with a
					  // reverse-geocoded title and loads schools around it.
					  mMap.moveCamera(camUpd1);
					  //Mark a school
					  mLocation = p;
					  MarkSchool(true,null);
					  new LoadPlaces().execute(p);
				  }
			  }
			  });
	}

	private float getDistanceInMeters(LatLng p1,LatLng p2) {
		double lat1 = p1.latitude;
		double lng1 = p1.longitude;
		double lat2 = p2.latitude;
		double lng2 = p2.longitude;
	    float[] dist = new float[1]; 
	    // Location.distanceBetween writes the geodesic distance in meters into dist[0].
	    Location.distanceBetween(lat1, lng1, lat2, lng2, dist);
	    return dist[0];
	}  

	private void resetMapChangeTimer(CameraPosition position) {
		// A cancelled Timer cannot schedule again, so each camera change replaces it. Only the
		// last change in a burst survives for the full 1500 ms.
		mChangeDelayTimer.cancel();
		mChangeDelayTimer = new Timer();
		final LatLng mNewPosition = position.target;
		mChangeDelayTimer.schedule(new TimerTask() {
			public void run() {
				// Example: the camera settles 200 m from the last load center and nothing happens;
				// at 350 m places reload and the center moves to the new target.
				if (getDistanceInMeters(mNewPosition, mLastCenterPosition)>nearbyDistance) {
					mLastCenterPosition = mNewPosition;
				    new LoadPlaces().execute(mLastCenterPosition);				    	
				}

			}
		}, mEventsTimeout);
	}

	/**
	 * Initialize the map passing required data (coord,zoom,...)
	 */
	private void setSchoolFromXML(String lastXML, int i) {
		try {
		  // The person at index i supplies the display name and the IMEI that is sent with the
		  // request.
		  User user = MainApplication.startData.kins.get(i);

		  UserName = user.name;
		  UserIMEI = user.imei;
		  String lat = "";
		  String lon = "";
		  Position lastPosition = user.lastPosition;
		  if (lastPosition!=null) {
			  // A position of exactly 0,0 counts as absent and leaves lat and lon empty.
			  if (lastPosition.latitude!=0 || lastPosition.longitude!=0) {
				lat = String.valueOf(lastPosition.latitude);
				lon = String.valueOf(lastPosition.longitude);
			  }
		  }    			
		  
		  // Only without a latitude extra: start from the last position and the default radius,
		  // override with the stored school if it is nonzero, and use the fixed defaults if the
		  // coordinates are still empty.
		  if (schoolLat==null) {
			  schoolLat = lat;			
			  schoolLon=lon;			
			  schoolName = "";
			  schoolRadius = DEF_RADIUS;
		      if (user.school!=null) {       			  
		    	if (user.school.latitude!=0 || user.school.longitude!=0) {		    	
		    	  schoolLat = String.valueOf(user.school.latitude);			
		    	  schoolLon = String.valueOf(user.school.longitude);
		    	  schoolRadius = (int) user.school.radius;
		          schoolName = user.school.name;
		    	  
		    	}
		      }
		      if (schoolLat.equals("") || schoolLon.equals("")) {
			      schoolLat = default_lat;			
			      schoolLon = default_lon;
		      }
		  }

		  // Unparsable strings throw here. The catch below logs the error, and the map is left
		  // without circle or marker.
		  Double DLat = Double.valueOf(schoolLat);
		  Double DLon = Double.valueOf(schoolLon);	

		  mLocation = new LatLng(DLat, DLon);
		  
		  circle = mMap.addCircle(new CircleOptions()
		  .center(mLocation)
          .radius(schoolRadius)
          .strokeColor(255)
          .fillColor(getResources().getColor(R.color.Orange30Alpha)));

		  // A real school name is shown as the title. An empty name or "-" makes MarkSchool
		  // reverse-geocode the point instead.
		  if (!schoolName.equals("") && !schoolName.equals("-")) {
			MarkSchool(false,schoolName);				  
		  } else {
			MarkSchool(true,null);
		  }

		  CameraPosition camPos = new CameraPosition.Builder()
		    .target(mLocation)
		    .zoom(MAP_ZOOM)
		    .build();
		  CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
		  mMap.animateCamera(camUpd1);

		  CameraPosition cmp = mMap.getCameraPosition();
		  LatLng target = cmp.target;

		  // Starts the first places load and records its center, so later camera moves are
		  // measured from the school point.
		  new LoadPlaces().execute(mLocation);
		    
		  mLastCenterPosition = mLocation;
		 
		  mapManagement();
		  
		} catch (Exception e) {
			Log.d(TAG, "getMapViewFromXML: "+e.getMessage());
		}

	}

	/**
	 * Map ENgine management
	 */
	private void mapManagement() {
		
		// onMapReady assigns mMap before calling this, so the listeners are only installed once
		// the map exists.
		if (mMap!=null) {
		
      	  // Each camera change restarts the debounce timer, not a direct reload.
      	  mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
    	    @Override
    	    public void onCameraChange(CameraPosition position) {
    	    	resetMapChangeTimer(position);
    	    }
    	  });

          //Mark a new school location when user long clicks on the map
          mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
    		@Override
    		public void onMapLongClick(LatLng point) {
    		  //Mark a school
    		  mLocation = point;
    		  // A long press makes the pressed point the new school, titled by reverse geocoding,
    		  // and vibrates for 500 ms as feedback.
    		  MarkSchool(true,null);
    		  //Vibrate	
    		  try {
    			  Vibrator vitrator = (Vibrator) contextClass.getSystemService(Context.VIBRATOR_SERVICE);								    			
    			  if (vitrator!=null) {
    			    vitrator.vibrate(500);
    			  }
    		  } catch(Exception e) {
    			  Log.e(TAG, "Error vibrate"+e.getMessage());
    		  }
    		}
    	  });

          //Select a nearby school when user clicks on its pin
          mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
    		@Override
    		public boolean onMarkerClick(Marker marker) {    		
    		  // Clicking a nearby pin selects it: its position and title become the location and
    		  // address, the circle and main marker are replaced, and the pin icons are swapped.
    		  // Clicking the main marker changes nothing.
    		  if (!marker.equals(mMarker)) {   
    		    mLocation = marker.getPosition();
    		    isAddress = false;
    		    UserAddress = marker.getTitle();    		    
    		    if (circle!=null) {
    		    	circle.remove();
    		    }
    		    circle = mMap.addCircle(new CircleOptions()
    		    .center(mLocation)
    	        .radius(schoolRadius)
    	        .strokeColor(255)
    	        .fillColor(getResources().getColor(R.color.Orange30Alpha)));
    		    if (mMarker!=null) {
    		      mMarker.remove();	    			      
    		    }
    		    if (auxMaker!=null) {
    		    	auxMaker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hat2));	    			    	
    		    }
    		    auxMaker = marker;
    		    auxMaker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hat));
    		   }
    		  // Returning false keeps the map's default behavior of centering on the marker and
    		  // showing its info window.
    		  return false;
    		}
    	  });

    	  mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
    		@Override
    		public void onInfoWindowClick(final Marker marker) {
    		  // A tap on the reverse-geocoded marker's info window confirms with isAddress true,
    		  // so "-" is saved as the name. Any other marker's title is saved as the name.
    		  if (idAddressSchool!=null && idAddressSchool.compareTo(marker.getId())==0) {
    			 promptSetNewLocation(marker.getPosition(), UserName, marker.getTitle(),true);
    		  } else {
    			 promptSetNewLocation(marker.getPosition(), UserName, marker.getTitle(),false);   			
    		  }
    		  marker.hideInfoWindow();
    		}
    	  });

		}
	}

	private void AddNewSchool(LatLng Location,String address) {
	  // Adds an unselected nearby-school pin titled with the place name.
	  mMap.addMarker(new MarkerOptions()
	  .position(Location)
      .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hat2))
      .title(address));
	}

	private void MarkSchool(boolean getAddress, String sName) {
		//Draw a circle around the location
		if (circle!=null) {
			circle.remove();
		}
		// Redraws the circle at mLocation with the current radius, replacing any earlier one.
		circle = mMap.addCircle(new CircleOptions()
		.center(mLocation)
        .radius(schoolRadius)
        .strokeColor(255)
        .fillColor(getResources().getColor(R.color.Orange30Alpha)));
		
	    //Add new Marker
		isAddress = getAddress;
		if (getAddress) {
    	      // The title is filled in asynchronously. The marker is first added with an empty
    	      // title and renamed when the reverse geocode returns.
    	      UserAddress = "";
			  appGeoCoder = new AppGeoCoder(this);
			  appGeoCoder.getFromLocation(mLocation.latitude, mLocation.longitude,1, new AppGeoCoder.OnResultListener() {
				  @Override
				  public void onData(boolean bResult, Address geoCoderAddres) {
				    // Only the first address line is used, with a trailing space. The main marker
				    // is updated if it exists by then.
				    UserAddress = geoCoderAddres.getAddressLine(0)+" ";
		    		if (mMarker!=null) mMarker.setTitle(UserAddress);
				  }
			  });
    	} else {
		  UserAddress = sName;							
    	}

		if (mMarker!=null) mMarker.remove();
		// The new main marker becomes the selection, so a previously clicked nearby pin goes back
		// to the unselected icon.
		if (auxMaker!=null) auxMaker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hat2));
		  
		mMarker = mMap.addMarker(new MarkerOptions()
		.position(mLocation)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hat))
		.title(UserAddress));
		// The id is remembered only for geocoded titles, which lets the info window handler tell
		// an address apart from a place name.
		idAddressSchool = getAddress ? mMarker.getId() : null;

		mMarker.showInfoWindow();
	}
	  
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only an Enter key-down with non-blank text triggers geocoding. Returning false still
		// lets the EditText handle the key.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				String NewLocation = ((TextView) findViewById(R.id.editSelectAddress)).getText().toString();
				if (!NewLocation.trim().equals("")) {
					gotoArea(NewLocation);				
				}
				break;
			}
		}
		return false;
	}		
	
	/**
	 * Create a Document with the school data and return a string that will be
	 * sent to the server.
	 * @return the request XML, or null if it could not be serialized
	 */
	private String buildRequestSetPlaceLocation(String kinIMEI, String lat, String lon, String schoolName, String schoolRadius) {
		// build xml
		String xmlStr = null;
		try {
			Document doc = null;		  
			// XMLParser builds the base request for the "setSchool" action. One data element with
			// the five values as attributes is appended to its root.
			doc = XMLParser.buildDocumentRequest(this,"setSchool");
			
			Element root = doc.getDocumentElement();
			Element kinLocation = doc.createElement("data");

			kinLocation.setAttribute("lat", lat);
			kinLocation.setAttribute("lon", lon);
			kinLocation.setAttribute("schoolName", schoolName);
			kinLocation.setAttribute("radius", schoolRadius);
			kinLocation.setAttribute("kinIMEI", kinIMEI);
		  
			root.appendChild(kinLocation);

			// Output the XML

			// set up a transformer
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			Properties outFormat = null;
			outFormat = new Properties();
			outFormat.setProperty(OutputKeys.INDENT, "yes");
			outFormat.setProperty(OutputKeys.METHOD, "xml");
			outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			outFormat.setProperty(OutputKeys.VERSION, "1.0");
			outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");
			// The output is indented UTF-8 XML 1.0 that includes the declaration.
			trans.setOutputProperties(outFormat);
			// create string from xml tree
			DOMSource dSource = new DOMSource(doc.getDocumentElement());
			OutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);

			trans.transform(dSource, result);
			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
			xmlStr = out.toString();

		} catch (TransformerException e) {
		}
		// Returns null when the transform fails. The caller then sends nothing.
		return xmlStr;
	}

	/**
	 * Sends the selected school location to the server
	 * @param kinIMEI
	 * @param lat
	 * @param lon
	 * @param schoolName
	*/
	private void setPlaceLocation(String kinIMEI, final String lat, final String lon, final String schoolName) {
		// The progress bar stays visible until a failure hides it or a success finishes the
		// activity.
		findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);			 

		// Create a new HttpClient
		final AsyncHttpClient client = new AsyncHttpClient();		
		
		EDUtil ed = new EDUtil();
		String aa = "KEY_PART_1"; 		
		
		try {
			// The radius is read from the field at call time, so it is the seek bar value current
			// when the user confirms.
			String xmlToSend = buildRequestSetPlaceLocation(kinIMEI,lat,lon,schoolName, String.valueOf(schoolRadius));
			if (xmlToSend!=null) {
			  // The XML is encrypted with EDUtil, using a key joined from two literals and
			  // XMLParser.cc, then URL-encoded into the single query parameter t.
			  String parameter = URLEncoder.encode(ed.encrypt(xmlToSend,aa+"KEY_PART_2"+XMLParser.cc),"UTF-8"); 		
			  client.get("https://api.locator.example/KLRequests.aspx?t=" + parameter,
				new AsyncHttpResponseHandler() {
				    @Override
				    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				    	try {
				    		Intent i = new Intent();
				    		i.putExtra("com.braranex.kinlocate.latitude", lat);
				    		i.putExtra("com.braranex.kinlocate.longitude", lon);
				    		i.putExtra("com.braranex.kinlocate.address", schoolName);
				    		i.putExtra("com.braranex.kinlocate.schoolName", schoolName);
				    		i.putExtra("com.braranex.kinlocate.radius", schoolRadius);
							setResult(RESULT_OK, i);
							finish();
				    	} catch(Exception e) {
				    		findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
				    		Log.e(TAG,"setLocation - Error decoding response:"+e.getMessage());
				    	} 
				    }
				    @Override
				    public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				    	// On failure the activity stays open with the progress bar hidden, so the
				    	// user can confirm again.
				    	findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
				    	showNotNetToast();
				    }
				});
			}
		    } catch(Exception e) {
		    	Log.e(TAG,"setLocation - Error creating http request:"+e.getMessage());
		    } 
	}	

    /**
	 * Loads near schools on map
	 * */
	class LoadPlaces extends AsyncTask<LatLng, String, String> {		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Shows the loading indicator and label and brings them in front of the map.
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	       	      findViewById(R.id.progressBarGetSchools).setVisibility(View.VISIBLE);			 
       	          findViewById(R.id.labelGetSchools).setVisibility(View.VISIBLE);			 
       	          findViewById(R.id.progressBarGetSchools).bringToFront();
       	          findViewById(R.id.labelGetSchools).bringToFront();
	            }
	        });
	    }

	    /**
	     * getting Places JSON
	     * */
	    protected String doInBackground(LatLng... l) {
	    	// Runs off the UI thread. The results go into the nearPlaces field, which
	    	// onPostExecute reads, and the return value is always null.
	    	googlePlaces = new GooglePlaces();
	        try {    	
	        	LatLng centerLocation = l[0];
	        	// Default pipe-separated types, replaced by mSchoolTypes when the extras supplied
	        	// keywords.
	        	String types = "school|university|highschool|colegio|college|instituto|escuela|institut|escola|institut|ecole|schule|scuola|escola|skool"; 
	        	if (mSchoolTypes!=null) {
	        	  types =  mSchoolTypes;
	        	}
	        	// Searches within nearbyRadius (1400 m) of the given center.
	        	nearPlaces = googlePlaces.search(centerLocation.latitude, centerLocation.longitude, nearbyRadius, types);
	        } catch (Exception e) {
	        	Log.e(TAG,"doInBackground: "+e.getMessage());
	        }
	        return null;
	    }

	    /**
	     * After completing background task hide the progress indicators
	     * **/
	    protected void onPostExecute(String file_url) {
	        // updating UI from Background Thread
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	               if (nearPlaces!=null) {
					   String status = nearPlaces.status+"";
						  Log.d(TAG, "RUN PLACES BCK. RESULT:  "+status);
					   // Pins are added only when the status is "OK". A place whose name equals
					   // the main marker title is skipped so the selected school is not shown
					   // twice.
					   if (status.equals("OK")) {
						   if (nearPlaces.results!=null) {
						     for (Place place : nearPlaces.results) {
								  double lat = place.geometry.location.lat; 
								  double lng = place.geometry.location.lng;
						        String name = place.name;
						        LatLng placesLocation = new LatLng(lat, lng);
						        if (mMarker.getTitle().compareTo(name)!=0) {
						           AddNewSchool(placesLocation,name);
							    }
						    }
						   }
					   }
				   }
				   // The indicators are hidden whatever the search outcome.
				   findViewById(R.id.labelGetSchools).setVisibility(View.GONE);
				   findViewById(R.id.progressBarGetSchools).setVisibility(View.GONE);
	            }
	        });
	    }
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		 mMap = map;
		 
		 float height = 50; //50dp
		 // Bottom padding of 50 dp converted to pixels; for example, a density of 2.0 gives 100
		 // px.
		 mMap.setPadding(0, 0, 0, (int) (height * getResources().getDisplayMetrics().density ));
		
		 mapManagement();
		 // Listeners are installed first, and then the initial school is drawn from the loaded
		 // data.
		 setSchoolFromXML(currentXML,currentKin);		 
	}	

}
