/*
 * Lets the user pick a car's garage point and radius on a Google map, then sends the choice to a
 * remote server. onCreate reads the XML, coordinates, radius and car index from the intent extras
 * and wires up the radius seek bar. Once the map is ready, onMapReady installs the map listeners
 * and calls setGarageFromXML, which picks the starting point, draws the circle and marker, and
 * centers the camera. A long press, an address typed in the search box, or the marker's info
 * window moves the pin through MarkGarage, which reverse-geocodes the marker title. Back or an
 * info-window tap asks for confirmation: accepting sends an encrypted request and, on success,
 * returns point, address and radius as the activity result, while declining finishes the activity.
 */
package com.braranex.kinlocate;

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

public class SetGarageLocation extends MapBaseActivity implements View.OnKeyListener {
	
	private GoogleMap mMap = null;
	/**
	 * Current pin position. It is set by setGarageFromXML, a long press or a geocoded search, and
	 * read by MarkGarage and the back prompt.
	 */
	private LatLng mLocation = null;
	private Marker mMarker = null;
	/**
	 * Text from the latest reverse geocode. MarkGarage clears it until its callback arrives, so a
	 * prompt shown before then carries an empty address.
	 */
	String GarageAddress = "";
	/**
	 * Index into MainApplication.startData.cars that selects the car being edited.
	 */
	private int carIndex = 0;
	
	Context contextClass;
	
	
	String currentXML;
	
	String partnerId;
	String deviceId;
	
	/**
	 * These come from the intent extras; a null garageLat makes setGarageFromXML work them out
	 * from the car data.
	 */
	String garageLat;
	String garageLon;
	/**
	 * Radius in meters, held between MIN_RADIUS and MAX_RADIUS by the seek bar listener.
	 */
	int garageRadius;
	
	PlacesList nearPlaces;
	ArrayList<HashMap<String, String>> placesListItems = new ArrayList<>();
	
	private SeekBar seekBar;
	
	private static final int MIN_RADIUS = 50;
	private static final int MAX_RADIUS = 980;
		
	AppGeoCoder appGeoCoder = null;
	
	/**
	 * Fallback coordinates, used when neither the car's garage nor its last position is known.
	 */
	private static final String default_lat = "37.77";
	private static final String default_lon = "-122.46";
	
	private Circle circle = null;
	
	
	
	/**
	 * Does nothing until a location has been picked.
	 */
	private void saveManualChange(LatLng location, String sGarageAddress) {
		if (location == null)
			return;
		setPlaceLocation(String.valueOf(location.latitude), String.valueOf(location.longitude),sGarageAddress);
	}
		
	@Override
	public void onBackPressed() {
		// Never calls super, so leaving by back always goes through the confirmation dialog.
		promptSetNewLocation(mLocation, GarageAddress); 
	}
	
	public void onClickBack(View view){
		onBackPressed();
	}
	
	private void promptSetNewLocation(final LatLng location, final String sGarageAddress) {
		AppDialogs.msgDialogWithButtons(this,"", getString(R.string.QuestionSetGarage) + " " + sGarageAddress + "?" , getString(R.string.Cancel),getString(R.string.Accept),"drawable/pin_garage", new ItemCustomDialog.OnEventDialogListener() {
			
			@Override
			public void onData(boolean bResult) {
				// Accept keeps the activity open until the server answers; Cancel finishes without
				// setResult, so the caller receives RESULT_CANCELED.
				if (bResult) 
					saveManualChange(location, sGarageAddress);  
				else
					finish();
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
        
        
        	
		
        Bundle b = getIntent().getExtras();
        
   		// The coordinate strings are null when the caller omits them, which setGarageFromXML
   		// checks.
   		currentXML = b.getString("com.braranex.kinlocate.xml");
   		garageLat = b.getString("com.braranex.kinlocate.latitude");
   		garageLon = b.getString("com.braranex.kinlocate.longitude");
   		garageRadius = b.getInt("com.braranex.kinlocate.radius");
   		carIndex = b.getInt("com.braranex.kinlocate.carIndex"); 
   		
   		
   		// Fills the shared startData from the XML, so the car list can be indexed by carIndex once
   		// the map loads.
   		MainApplication.startData.setValuesFromXML(currentXML); 
   	    	    	
		// Edit search text box
		EditText textField = (EditText) findViewById(R.id.editSelectAddress);
        textField.setHint(getString(R.string.TypeGarageAdress));
        textField.setTextColor(Color.WHITE);
        
        // Enter in this field starts an address search through onKey.
        textField.setOnKeyListener(this);
        
        // Type of place
		ImageView type = (ImageView) findViewById(R.id.chalkboard_little);
		type.setImageResource(R.drawable.garage_door_little);
		
        ((TextView)findViewById(R.id.textInfoUse)).setText(getString(R.string.setGarageInfoUse));
			  		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// No listener is attached yet, so this value is not clamped; the clamp happens when
		// setGarageFromXML sets the progress again after the listener exists.
		seekBar.setProgress(garageRadius);

        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() 
        {         
                @Override          
                public void onStopTrackingTouch(SeekBar seekBar) 
                {     
                	// When the drag ends, the circle goes back to a filled look with no stroke.
                	if (circle != null)
                	{
                		 circle.setRadius(garageRadius);
                		 circle.setStrokeColor(0);
                		 circle.setFillColor(getResources().getColor(R.color.Orange30Alpha));
                	}
                }         
                @Override          
                public void onStartTrackingTouch(SeekBar seekBar) 
                {         
                	if (circle != null)
                	{
                		// While dragging, the circle shows only an outline 3dp wide, converted to
                		// pixels by screen density.
                		circle.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
                		circle.setStrokeColor(getResources().getColor(R.color.Orange30Alpha));
                		circle.setFillColor(0);
                	}
                }         
                @Override          
                public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
                {          
                	// For example, progress 20 sets garageRadius to 50 and moves the bar to 50,
                	// which fires this method again with 50 and leaves the value unchanged;
                	// anything above 980 is pulled back to 980 the same way.
                	garageRadius = progress;
                	if (progress < MIN_RADIUS)        
                	{                       
                		garageRadius = MIN_RADIUS;
                		seekBar.setProgress(MIN_RADIUS);     
                	}         
                	else if (progress > MAX_RADIUS) 
                	{         
                		garageRadius = MAX_RADIUS;
                		seekBar.setProgress(MAX_RADIUS);    
                	}     
                	if (circle != null)
                		circle.setRadius(garageRadius);
                }
        });	
                	     
        // Load the map    			
		SupportMapFragment mapFragmet = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapSetLocation);
		// Setup that needs the map waits for the onMapReady callback.
		mapFragmet.getMapAsync(this);
	}

	private void mapManagement() {
		if (mMap != null) {
			
			// Long map click to put pin at point and put new address
			mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng point) {
					// A long press moves the pin without moving the camera.
					mLocation = point;
					MarkGarage(false);

					try
					{
				        // Get instance of Vibrator from current Context
				        Vibrator vitrator = (Vibrator)contextClass.getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrates for 500 ms as feedback; any failure is only logged.
						if (vitrator != null) vitrator.vibrate(500);	        
					}
					catch (Exception e)
					{
						Log.e("kinlocate","Error vibrate" +e.getMessage());
					}
					
				}
			});
			
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Confirms using the marker's title as the address shown and saved.
					promptSetNewLocation(marker.getPosition(), marker.getTitle());
					marker.hideInfoWindow();
				}
			});
			
		}
	}
	
	/**
	 * Asks the geocoder for up to 5 matches; the callback gets one Address and the pin jumps there
	 * with a camera move.
	 */
	private void gotoAddress(String Location) {
		
		
		appGeoCoder = new AppGeoCoder(this);
		appGeoCoder.getFromLocationName(Location, 5, new AppGeoCoder.OnResultListener() {
			
			@Override
			public void onData(boolean bResult, Address geoCoderAddres) {
				LatLng p = new LatLng(geoCoderAddres.getLatitude(), geoCoderAddres.getLongitude());
				if (mMap != null && p != null)  
				{
					mLocation = p;
					MarkGarage(true);
				}
				
			}
		});
	}

	/**
	 * Chooses the start point in this order: intent coordinates if given, then the car's stored
	 * garage, then its last position, then the defaults. For example, with no intent coordinates,
	 * a garage at 0,0 and a last position of 40.4,-3.7, the pin goes to 40.4,-3.7 with radius 50.
	 * Any exception, such as a bad index or unparsable number, is logged and leaves the map
	 * undrawn.
	 */
	private void setGarageFromXML(String lastXML, int iCarIndex) {
		try
		{
				
			Car car = MainApplication.startData.cars.get(iCarIndex);

			partnerId = car.partnerId;
			deviceId = car.deviceId;
			
			String lat = "";
			String lon = "";
	
			Position lastPosition = car.lastPosition;
			if (lastPosition != null) {
				// A position of exactly 0,0 is treated as unknown.
				if (lastPosition.latitude != 0 || lastPosition.longitude != 0) {
					lat=String.valueOf(lastPosition.latitude);
					lon=String.valueOf(lastPosition.longitude);
				}
			}
			
			if (garageLat == null) {
				garageLat = lat;
				garageLon = lon;
				garageRadius = 50;
				// Set the sate of Garage
		   		if (car.garage!=null)
		   		{
			   		if (car.garage.latitude != 0 ||  car.garage.longitude != 0)
			   		{
			   			garageLat = String.valueOf(car.garage.latitude);
			   			garageLon = String.valueOf(car.garage.longitude);
			   			garageRadius = (int) car.garage.radius;
			   		}
		   		}
		   		if (garageLat.equals("") || garageLon.equals("")) {
		   			garageLat = default_lat;
		   			garageLon = default_lon;
		   		}
			}

			// Now that the listener is attached, an out-of-range radius from the intent gets
			// clamped here, e.g. 0 becomes 50.
			seekBar.setProgress(garageRadius);

			Double DLat = Double.valueOf(garageLat);
			Double DLon = Double.valueOf(garageLon);
			mLocation = new LatLng(DLat,DLon);
			
    		// MarkGarage below removes this circle and adds another at the same center.
    		circle = mMap.addCircle(new CircleOptions()
					.center(mLocation)
					.radius(garageRadius)
					.strokeColor(255)
					.fillColor(getResources().getColor(R.color.Orange30Alpha)));
	    	
			MarkGarage(false);
		    
        	// Animates the camera to the pin at zoom 16.
        	CameraPosition camPos = new CameraPosition.Builder()
        							.target(mLocation)
        							.zoom(16)
        							.build();
			
	        CameraUpdate camUpd1 = CameraUpdateFactory.newCameraPosition(camPos);
	               	        
			mMap.animateCamera(camUpd1);

		}
		catch (Exception e) 
		{
			Log.d("kinlocate", "getMapViewFromXML: " + e.getMessage());
	  	}
				
	}
	
	/**
	 * Replaces the previous circle and marker so the map holds one of each. Reverse geocoding is
	 * asynchronous: the marker is created with the cleared title, and the callback later sets the
	 * first address line plus a trailing space. With move set, the camera jumps to the pin without
	 * animation.
	 */
	private void MarkGarage( boolean move) {
		
		// Create title from address of location
		GarageAddress = "";
		appGeoCoder = new AppGeoCoder(this);
		appGeoCoder.getFromLocation(mLocation.latitude, mLocation.longitude, 1, new AppGeoCoder.OnResultListener() {
			
			@Override
			public void onData(boolean bResult, Address geoCoderAddres) {
				GarageAddress = geoCoderAddres.getAddressLine(0) + " ";
				if (mMarker != null) mMarker.setTitle(GarageAddress);				
			}
		});
		
		if (circle != null) circle.remove();
		circle = mMap.addCircle(new CircleOptions()
				.center(mLocation)
				.radius(garageRadius)
				.strokeColor(255)
				.fillColor(getResources().getColor(R.color.Orange30Alpha)));
    	            	        
		if (mMarker != null) mMarker.remove();
		mMarker = mMap.addMarker(new MarkerOptions().position(mLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_garage)).title(GarageAddress));	
		
		if (move) {
			CameraUpdate camUpd1 = CameraUpdateFactory.newLatLng(mLocation);
	        mMap.moveCamera(camUpd1);       
		}
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		 // Only a key-down Enter triggers a search; returning false lets the EditText handle the
		 // key as well.
		 if(event.getAction() == KeyEvent.ACTION_DOWN)
		    if(keyCode == KeyEvent.KEYCODE_ENTER){
		    	String NewLocation = ((TextView)findViewById(R.id.editSelectAddress)).getText().toString();
		    	
		    	// Blank or whitespace-only text is ignored.
		    	if (!NewLocation.trim().equals("")){
		    		gotoAddress(NewLocation);
		    	    
		    	}
		        return false;
		    }
		return false;
		 
	}

	
    /**
     * Shows the progress bar and builds the request XML from partnerId and deviceId, which
     * setGarageFromXML sets, plus the current radius. It encrypts the XML with a key joined from a
     * local string, a constant and XMLParser.cc, then URL-encodes it as the t query parameter of a
     * GET.
     */
    private void setPlaceLocation(final String lat, final String lon, final String address) {

		(findViewById(R.id.MainProgressBar)).setVisibility(View.VISIBLE);
    	
    	// Create connection class
    	AsyncHttpClient client = new AsyncHttpClient();
    	
		// Create crypted class
		EDUtil ed = new EDUtil();
		String aa = "CALL_PASS_PLACEHOLDER";
			
		try
    	{
			String xmlToSend = XMLParser.buildRequestSetGarageLocation(contextClass, partnerId, deviceId, lat, lon , String.valueOf(garageRadius));
	
			if (xmlToSend != null)
			{
		
	    		String parameter = URLEncoder.encode(ed.encrypt(xmlToSend, aa + "KEY_PART_PLACEHOLDER" + XMLParser.cc), "UTF-8");
	    				
	    		// The response body is not read; any success status counts as saved.
	    		client.get("https://api.locator.example/KLRequests.aspx?t=" + parameter, new AsyncHttpResponseHandler() {
	        	    
	    			// When the response returned by REST has a successful Http response code
	    			@Override 
	    		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    		     	try
	    		     	{
	    		     		// Prepare intent with new garera location
	    		     		Intent i = new Intent();
		    		     	i.putExtra("com.braranex.kinlocate.latitude", lat);
		    		     	i.putExtra("com.braranex.kinlocate.longitude", lon);
		    		     	i.putExtra("com.braranex.kinlocate.address", address);
		    		     	// Returns the chosen point, the address shown in the prompt, and the
		    		     	// radius to the calling activity.
		    		     	i.putExtra("com.braranex.kinlocate.radius", garageRadius);
		    		     	
		    		     	// Set intent and finsh activity
		    		     	setResult(RESULT_OK, i);
							finish();
	    		     	}
	    	     		catch (Exception e)
	    	     		{
	    	     			(findViewById(R.id.MainProgressBar)).setVisibility(View.INVISIBLE);
	    	 	    			
	    	     			Log.e("kinlocate","setLocation - Error decoding response:" +e.getMessage());
	    	     		}
	    		    }

	    		    // When the request fails or the response has an error Http response code
	    		    @Override
	    		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { 
	    		    	(findViewById(R.id.MainProgressBar)).setVisibility(View.INVISIBLE);
	    		    	// On failure the activity stays open, so the user can confirm again and
	    		    	// retry.
	    		    	showNotNetToast();
	    		    }});
			}
    	}
    	catch (Exception e)
    	{
    		Log.e("kinlocate","setLocation - Error creating http request:" +e.getMessage());
    	}
    }

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		// Bottom padding of 50dp keeps map controls clear of the overlay at the bottom.
		mMap.setPadding(0, 0, 0, (int) (50 * getResources().getDisplayMetrics().density));
		mapManagement();

		// Must run after mMap is assigned, because it draws the circle and marker on the map.
		setGarageFromXML(currentXML, carIndex);
	}
		

}
