/*
 * Lets the user pick a home location and radius for one kin on a Google map and send it to a
 * server. onCreate reads the kin index, the XML and any earlier home from the intent extras, wires
 * the radius seek bar and asks for the map. onMapReady then attaches the long-press and
 * info-window listeners and places the house marker and circle, taken from the extras, the kin's
 * stored home, its last position or a fixed default. A long press, or an address typed and
 * submitted with Enter, moves the marker through MarkHouse, which also fills UserAddress by
 * reverse geocoding. Confirming sends the point through setPlaceLocation, whose success returns
 * latitude, longitude, address and radius as the activity result.
 */
package com.braranex.kinlocate;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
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
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.objects.Position;
import com.braranex.kinlocate.objects.User;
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

public class SetHomeLocation extends MapBaseActivity implements View.OnKeyListener{

	/**
	 * Null until onMapReady runs, so every map call has to happen after that callback.
	 */
	private GoogleMap 	    	mMap = null;
	/**
	 * The currently chosen point, shared by the long-press, address-search and initial-placement
	 * paths and read by MarkHouse and the back prompt.
	 */
	private LatLng 		    	mLocation = null;
	private Marker 		    	mMarker = null;
	String					    UserName = "";
	String					    UserIMEI = "";
	/**
	 * Filled asynchronously by the reverse geocoder in MarkHouse, so it can still be empty when
	 * the confirm prompt is built.
	 */
	String					    UserAddress = "";
	AppGeoCoder				    appGeoCoder = null;
    ArrayList<HashMap<String, String>> placesListItems = new ArrayList<HashMap<String,String>>();
    PlacesList				    nearPlaces;
    Context				        contextClass;

    int				            currentKin;
    String				        currentXML;

	/**
	 * Home values passed in the extras; a null homeLat makes setHomeFromXML choose the home
	 * itself.
	 */
	String					    homeLat;
	String					    homeLon;
	/**
	 * Radius in meters, since it feeds Circle.setRadius, and it doubles as the seek bar's
	 * progress.
	 */
	int						    homeRadius;

	private Circle			    circle = null;
	/**
	 * Set once in onCreate from the network country and used only when no home was passed in.
	 */
	private static int	        DEF_RADIUS;
	private static final int	DEF_RADIUS_USA = 250;
	private static final int	DEF_RADIUS_EUR = 100;
	/**
	 * Bounds kept by the seek bar listener, which snaps the bar back into this range.
	 */
	private static final int	MAX_RADIUS = 980;
	private static final int	MIN_RADIUS = 50;
	private static int	        MAP_ZOOM = 16;
	private SeekBar 	        seekBar;

	/**
	 * Fallback coordinates used when neither a stored home nor a last position is known.
	 */
	private final static String default_lat = "37.77";
	private final static String default_lon = "-122.46";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen. It asks whether to save the current location;
        // confirming finishes the activity only after the save request succeeds, and choosing No
        // leaves without saving.
        promptSetNewLocation(mLocation, UserName, UserAddress);
    }

    /**
     * Location and address are fixed when the dialog opens, so moving the marker while it is
     * showing does not change what gets saved.
     */
    private void promptSetNewLocation(final LatLng location, String sUserName, final String sUserAddress){
        // Custom button text
        AppDialogs.msgDialogWithButtons(
            SetHomeLocation.this,
            UserName,
            getString(R.string.QuestionSetHomeA)+" "+sUserName+" "+getString(R.string.QuestionSetHomeB)+" "+sUserAddress+"?",
            getString(R.string.No),
            getString(R.string.Confirm), "drawable/pin_house",
            new ItemCustomDialog.OnEventDialogListener() {
                @Override
                public void onData(boolean bResult) {
                    // A positive answer only starts the request; the activity closes later, in the
                    // success handler of setPlaceLocation.
                    if(bResult){
                        saveManualChange(location, sUserAddress);
                    } else {
                        finish();
                    }
                }
            }
        );
    }

	@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
            registerBaseActivityReceiver();
            setContentView(R.layout.setlocation);
	        KLPhone p = new KLPhone(this);
	        // When getMcc returns 310, 311, 312, 313 or 316 the default radius is 250, otherwise
	        // 100.
	        if(p.getMcc() == 310 || p.getMcc() == 311 || p.getMcc() == 312 || p.getMcc() == 313 || p.getMcc() == 316)
	        	this.DEF_RADIUS = DEF_RADIUS_USA;
	        else
	        	this.DEF_RADIUS = DEF_RADIUS_EUR;

	        contextClass = this;
	        
	        // The caller must supply these extras: the kin index picks an entry of startData.kins,
	        // a missing latitude leaves homeLat null, and a missing radius reads as 0.
	        Bundle b = getIntent().getExtras();
	        currentKin = b.getInt("com.braranex.kinlocate.kin");
	        currentXML = b.getString("com.braranex.kinlocate.xml");

	        homeLat = b.getString("com.braranex.kinlocate.latitude");
	        homeLon = b.getString("com.braranex.kinlocate.longitude");
	        homeRadius = b.getInt("com.braranex.kinlocate.radius");
	        // Loads the kin list before the map callback, because setHomeFromXML reads
	        // MainApplication.startData.kins.
	        MainApplication.startData.setValuesFromXML(currentXML);
	        
	        EditText textField = (EditText) findViewById(R.id.editSelectAddress);
	        textField.setHint(getString(R.string.TypeHomeAdress));
	        textField.setOnKeyListener(this);
	        TextView textViewInfoUse = (TextView)findViewById(R.id.textInfoUse);
	        textViewInfoUse.setText(getString(R.string.setHomeInfoUse));

            seekBar = (SeekBar)findViewById(R.id.seekBar);
            // The listener is attached afterwards, so this initial value does not go through the
            // clamping callback.
            seekBar.setProgress(homeRadius);
	        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Clamping example: dragging to 30 sets homeRadius to 50 and resets the
                        // bar to 50, which fires this callback again with 50.
                        homeRadius = progress;
                        if(progress < MIN_RADIUS){
                            homeRadius = MIN_RADIUS;
                            seekBar.setProgress(MIN_RADIUS);
                        } else if (progress > MAX_RADIUS){
                            homeRadius = MAX_RADIUS;
                            seekBar.setProgress(MAX_RADIUS);
                        }
                        // Resizes the circle live while dragging.
                        if(circle != null)
                            circle.setRadius(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While dragging, the circle becomes an outline only, 3dp wide scaled by
                        // density, with no fill.
                        if(circle != null) {
                            circle.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
                            circle.setStrokeColor(getResources().getColor(R.color.Orange30Alpha));
                            circle.setFillColor(0);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release, the circle takes the clamped homeRadius, drops its outline
                        // and gets its translucent fill back.
                        if(circle != null) {
                            circle.setRadius(homeRadius);
                            circle.setStrokeColor(0);
                            circle.setFillColor(getResources().getColor(R.color.Orange30Alpha));
                        }
                    }
                }
            );
	        SupportMapFragment mapFragmet = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapSetLocation));
            // Map setup continues in onMapReady once the map is available.
            mapFragmet.getMapAsync(this);
	}
	
	/**
	 * Only registers the listeners; it does nothing while the map is still null.
	 */
	private void mapManagement(){
		if(mMap!=null)
		{
    		mMap.setOnMapLongClickListener(
    				new GoogleMap.OnMapLongClickListener() {
    					@Override
    					public void onMapLongClick(LatLng point) {
    						// A long press moves the home without moving the camera and vibrates
    						// for 500 ms; a vibration failure is only logged.
    						mLocation = point;
    					    MarkHouse(false);
                            try{
                                Vibrator vitrator = (Vibrator) contextClass.getSystemService(Context.VIBRATOR_SERVICE);
                                if(vitrator != null)
                                    vitrator.vibrate(500);
                            }catch(Exception e){Log.e("kinlocate","Error vibrate" + e.getMessage());}
    					}
    				}
    		);

		    mMap.setOnInfoWindowClickListener(
                new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The marker title holds the reverse-geocoded address, so that text
                        // becomes the address saved with the point.
                        promptSetNewLocation(marker.getPosition(), UserName, marker.getTitle());
                        marker.hideInfoWindow();
                    }
                }
            );
		    
		}
	}

	/**
	 * Forward geocodes the typed text with up to 5 results; the listener receives one Address,
	 * then the marker is redrawn and the camera centered on it.
	 */
	private void gotoAddress(String address){
		appGeoCoder = new AppGeoCoder(this);
		appGeoCoder.getFromLocationName(address, 5, new AppGeoCoder.OnResultListener() {
			@Override
			public void onData(boolean bResult, Address geoCoderAddres) {
        		LatLng p = new LatLng(geoCoderAddres.getLatitude(),geoCoderAddres.getLongitude());
				if(mMap!=null && p!=null)
				{
					mLocation = p;
					MarkHouse(true);
				}
			}
		});
	}


	/**
	 * Picks the starting point. Home values passed in the extras are used as given; otherwise the
	 * kin's last position, overridden by its stored home, is used, then the fixed default. For
	 * example, with no extras, a last position of (0.0, 0.0) and no home, this gives 37.77,
	 * -122.46 with DEF_RADIUS. Any exception is only logged, and the map is then left without a
	 * marker.
	 */
	private void setHomeFromXML(String xml, int listHomeKin)
    {
		try 
		{
            User user = MainApplication.startData.kins.get(listHomeKin);
            UserName = user.name;
            UserIMEI = user.imei;

            String lat = "";
            String lon = "";
            Position lastPosition = user.lastPosition;
            // A position of exactly (0.0, 0.0) is treated as unknown.
            if (lastPosition!=null && (lastPosition.latitude!=0.0 || lastPosition.longitude!=0.0)) {
                lat = String.valueOf(lastPosition.latitude);
                lon = String.valueOf(lastPosition.longitude);
            }
            if(homeLat == null){
                homeLat = lat;
                homeLon = lon;
                homeRadius = DEF_RADIUS;
                if (user.home!=null && (user.home.latitude!=0.0 || user.home.longitude!=0.0)) {
                    homeLat = String.valueOf(user.home.latitude);
                    homeLon = String.valueOf(user.home.longitude);
                    homeRadius = (int)user.home.radius;
                }
                if (homeLat.equals("") || homeLon.equals("")) {
                    homeLat = default_lat;
                    homeLon = default_lon;
                }
                // Keeps the bar in step with the radius chosen here.
                seekBar.setProgress(homeRadius);
            }
			Double DLat = Double.valueOf(homeLat);
			Double DLon = Double.valueOf(homeLon);
            mLocation = new LatLng(DLat, DLon);

			// MarkHouse removes this circle and draws its own with the same center and radius.
			circle = mMap.addCircle(new CircleOptions().center(mLocation)
					   			.radius(homeRadius).strokeColor(255)
					   			.fillColor(getResources().getColor(R.color.Orange30Alpha)));

			MarkHouse(false);
			//Move the camera the home
            CameraPosition camPos =
        		  new CameraPosition.Builder()
        		     .target(mLocation)
        		     .zoom(MAP_ZOOM)
        		     .build();
        		// Animates to the home at zoom 16; MarkHouse is called with false, so it does not
        		// move the camera itself.
        		CameraUpdate camUpd1 =
        		  CameraUpdateFactory.newCameraPosition(camPos);
        		mMap.animateCamera(camUpd1);
		}
		catch (Exception ex) {
			Log.d("kinlocate", "getMapViewFromXML: " + ex.getMessage());
		}
	}

    /**
     * Needs mMap and mLocation to be non-null. The marker and circle are removed and drawn again
     * rather than moved, so at most one of each is tracked.
     */
    private void MarkHouse(boolean move){
        // The address is cleared first because the marker is drawn before the geocoder's answer
        // comes back.
        UserAddress = "";
        appGeoCoder = new AppGeoCoder(this);
        appGeoCoder.getFromLocation(mLocation.latitude, mLocation.longitude, 1, new AppGeoCoder.OnResultListener() {
            @Override
            public void onData(boolean bResult, Address geoCoderAddres) {
                // Takes the first address line plus a space, and retitles the marker if it already
                // exists when the answer arrives.
                UserAddress = geoCoderAddres.getAddressLine(0) + " ";
                if(mMarker!=null)
                    mMarker.setTitle(UserAddress);
            }
        });
        if(circle != null)
            circle.remove();
        circle = mMap.addCircle(new CircleOptions().center(mLocation)
                .radius(homeRadius) .strokeColor(255)
                .fillColor(getResources().getColor(R.color.Orange30Alpha)));
        if(mMarker != null)
            mMarker.remove();
        mMarker = mMap.addMarker(
                new MarkerOptions()
                        .position(mLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_house))
                        .title(UserAddress)
        );
        // True for the address search, which centers the camera on the result; the long press and
        // initial placement pass false.
        if(move){
            CameraUpdate camUpd1 =
                    CameraUpdateFactory.newLatLng(mLocation);
            mMap.moveCamera(camUpd1);
        }
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reacts only on ACTION_DOWN, so one Enter press starts a single search; blank text is
		// ignored, and returning false lets the field still handle the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN
	            && keyCode == KeyEvent.KEYCODE_ENTER ) {
            String NewLocation = ((TextView)findViewById(R.id.editSelectAddress)).getText().toString();
            if(!NewLocation.trim().equals(""))
                gotoAddress(NewLocation);
        }
		return false;
	}

    /**
     * Builds the request XML from the IMEI, the point and the current homeRadius, encrypts it with
     * EDUtil under a key joined from two literal parts and XMLParser.cc, URL-encodes it and sends
     * it as the t parameter of a GET.
     */
    private void setPlaceLocation(String kinIMEI, final String lat, final String lon, final String address){
        // The progress bar stays visible until the activity finishes or the request fails.
        findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        final EDUtil ed= new EDUtil();
        String aa="KEY_PART_A";
        try
        {
            String xmlToSend = XMLParser.buildRequestSetPlaceLocation(contextClass, kinIMEI, lat, lon, String.valueOf(homeRadius));
            // Nothing is sent when the XML builder returns null.
            if(xmlToSend != null){
                String parameter = URLEncoder.encode(ed.encrypt(xmlToSend, aa+"KEY_PART_B"+XMLParser.cc),"UTF-8");
                client.get("https://api.locator.example/KLRequests.aspx?t=" + parameter, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
                        showNotNetToast();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The response body is not read; the result carries the values captured at
                        // call time plus homeRadius as it stands now.
                        try
                        {
                            Intent i = new Intent();
                            i.putExtra("com.braranex.kinlocate.latitude", lat);
                            i.putExtra("com.braranex.kinlocate.longitude", lon);
                            i.putExtra("com.braranex.kinlocate.address", address);
                            i.putExtra("com.braranex.kinlocate.radius", homeRadius);
                            setResult(RESULT_OK, i);
                            SetHomeLocation.this.finish();
                        } catch (Exception e) {
                            findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
                            Log.e("kinlocate", "setLocation - Error decoding response:"+ e.getMessage());
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            // Errors from building, encrypting or encoding the request end up here and are only
            // logged.
            Log.e("kinlocate", "setLocation - Error creating http request:"+ e.getMessage()); 
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Adds 50dp of bottom padding, scaled by density, for example 150 px at density 3.
        mMap.setPadding(0,0,0,(int)(50 * getResources().getDisplayMetrics().density));
        mapManagement();
        // Listeners are attached first; the initial placement relies on startData, which was
        // loaded in onCreate.
        setHomeFromXML(currentXML, currentKin);
    }

    private void saveManualChange(LatLng location, String address){
        // A null location, such as back pressed before the map was ready, saves nothing and keeps
        // the activity open.
        if(location == null)
            return;
        setPlaceLocation(UserIMEI, String.valueOf(location.latitude), String.valueOf(location.longitude), address);
    }

    /**
     * Click handler for the back control in the layout; it goes through the same confirm prompt as
     * the system back key.
     */
    public void onClickBack(View v){
        onBackPressed();
    }

}
