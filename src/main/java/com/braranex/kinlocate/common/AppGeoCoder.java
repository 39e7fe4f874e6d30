package com.braranex.kinlocate.common;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to an Activity, which is used both to build the platform Geocoder and to
 * decide whether the debug toasts are shown.
 */
public class AppGeoCoder {

    //Static fijos
    private static final String GEOCODER_URL_ONE = "https://maps.googleapis.com/maps/api/geocode/json?";
    /**
     * Appended after the encoded query value, so each Google request reads URL_ONE, then the
     * parameter name, then the encoded value, then these fixed options.
     */
    private static final String GEOCODER_URL_TWO = "&sensor=false&key=YOUR_API_KEY";
    private static final String GEOCOGER_LATLNG_PARAM = "latlng=";
    private static final String GEOCOGER_ADDRESS_PARAM = "address=";
    /**
     * Key names walked in the Google JSON reply: results[0].formatted_address for reverse lookups
     * and results[0].geometry.location.lat/lng for forward ones.
     */
    private static final String GEOCODER_RESULT = "results";
    private static final String GEOCODER_FORMATED_ADDRESS = "formatted_address";
    private static final String GEOCODER_LATITUDE = "lat";
    private static final String GEOCODER_LONGITUDE = "lng";
    private static final String GEOCODER_GEOMETRY = "geometry";
    private static final String GEOCODER_LOCATION = "location";


    /**
     * A single Address is reused for every result, and each lookup only writes the fields it
     * resolves. A forward lookup therefore keeps any earlier address line, and a reverse lookup
     * keeps earlier coordinates.
     */
    Address geoCoderAddres = null;
    Geocoder geoCoder = null;
    /**
     * Replaced by each get call; the asynchronous handlers read it only when their response
     * arrives, so they reach whichever listener was stored last.
     */
    private OnResultListener resultListener;
    Activity contextActivity = null;

    /**
     * Both the Address, built with a null Locale, and the Geocoder are non-null after
     * construction, so the null guards in the get methods pass for any instance built here.
     */
    public AppGeoCoder(Activity ownActivity){
        geoCoderAddres = new Address((Locale)null);
        geoCoder = new Geocoder(ownActivity);
        contextActivity = ownActivity;
    }

    public void setResultListener(OnResultListener listener){
        this.resultListener = listener;
    }

    /**
     * bResult is the success flag, and address is the instance's shared Address object, not a
     * copy.
     */
    public interface OnResultListener{
          void onData(boolean bResult, Address address);
    }

    /**
     * Forwards to whichever listener is stored at the moment the result arrives, which may be
     * called from an HTTP response handler rather than from the original call.
     */
    public void onData(boolean bResult, Address address){
        this.resultListener.onData(bResult, address);
    }

    /**
     * The platform lookup blocks the calling thread. iRes caps how many matches are requested, but
     * only the first is used, and that match replaces the shared Address outright. Zero matches or
     * an IOException send the name on to the Google web lookup.
     */
    public void getFromLocationName(final String locationName, int iRes, OnResultListener listener){
        this.resultListener = listener;

        if (geoCoderAddres == null)
            return;

        if (geoCoder == null)
            return;

        List<Address> listAddres = null;

        try{

            listAddres = geoCoder.getFromLocationName(locationName, iRes);

            if (listAddres != null && listAddres.size() > 0) {
                geoCoderAddres = listAddres.get(0);
                onData(true, geoCoderAddres);
            }else{
                sendFromLocationName(locationName);
            }

        }catch(IOException e) {
            if (e != null) {
                Log.e("kinlocate", " getFromLocationName - getFromLocationName exception" + e.getMessage());
                e.printStackTrace();
            }
            // An IOException, such as one caused by no network, falls through to the web lookups
            // instead of ending the request.
            sendFromLocationName(locationName);
        }
     }

    // Done through the Google geocoding web service.
    private void sendFromLocationName(final String locationName){
        // The toast appears only when AppMethods.isDebuggable returns true for the bound activity.
        if(AppMethods.isDebuggable(contextActivity))
            Toast.makeText(contextActivity, "GeoCoder B google server", Toast.LENGTH_LONG).show();

        // A fresh client is created for each request, and the method returns as soon as the
        // request is queued.
        AsyncHttpClient client = new AsyncHttpClient();

        try {
            // Form encoding turns "Plaza Mayor, Madrid" into "Plaza+Mayor%2C+Madrid"; encode
            // throws UnsupportedEncodingException, which the outer catch turns into the Nominatim
            // fallback.
            String url = GEOCODER_URL_ONE + GEOCOGER_ADDRESS_PARAM + URLEncoder.encode(locationName, "utf-8") + GEOCODER_URL_TWO;
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // A null body ends the request here, with neither a callback nor a fallback.
                    if(response != null){

                        try {

                            String strAddress = new String(response, "UTF-8");

                            try {
                                JSONObject jo = new JSONObject(strAddress);
                                // An empty results array makes getJSONObject(0) throw
                                // JSONException, which routes the name to Nominatim.
                                Double lon = ((JSONArray) jo.get(GEOCODER_RESULT)).getJSONObject(0).getJSONObject(GEOCODER_GEOMETRY).getJSONObject(GEOCODER_LOCATION).getDouble(GEOCODER_LONGITUDE);
                                Double lat = ((JSONArray) jo.get(GEOCODER_RESULT)).getJSONObject(0).getJSONObject(GEOCODER_GEOMETRY).getJSONObject(GEOCODER_LOCATION).getDouble(GEOCODER_LATITUDE);
                                // Only the coordinates are written; any address line from an
                                // earlier lookup stays on the shared object.
                                geoCoderAddres.setLatitude(lat);
                                geoCoderAddres.setLongitude(lon);
                                onData(true, geoCoderAddres);

                            } catch (JSONException e) {
                                Log.e("kinlocate", " sendFromLocationName - Error parse json object" + e.getMessage());
                                e.printStackTrace();
                                sendFromLocationName2(locationName);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            sendFromLocationName2(locationName);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Reached on a non-2xx status or a network error, after which the Nominatim
                    // search is tried.
                    Log.e("kinlocate", " sendFromLocationName - onFailure" + e.getMessage());
                    sendFromLocationName2(locationName);
                }
            });

        } catch (Exception e) {
            // Covers errors thrown while building or issuing the request, which also move on to
            // Nominatim.
            Log.e("kinlocate", " sendFromLocationName - Error decoding response:" + e.getMessage());
            sendFromLocationName2(locationName);
        }
    }

    // Done through the nominatim openstreetmap site.
    private void sendFromLocationName2(final String locationName){
        if(AppMethods.isDebuggable(contextActivity))
            Toast.makeText(contextActivity, "GeoCoder B google server", Toast.LENGTH_LONG).show();

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            // format=json makes Nominatim return an array of matches, and accept-language uses the
            // device language code, for example "es".
            String url = "https://nominatim.openstreetmap.org/search?q="
                    + URLEncoder.encode(locationName, "utf-8")
                    + "&format=json&addressdetails=0"
                    + "&accept-language=" + Locale.getDefault().getLanguage();

            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int stat, Header[] headers, byte[] response) {

                    if(response != null){
                        try {
                            String strAddress = new String(response, "UTF-8");
                            String strLat = null;
                            String strLon = null;
                            try{
                                // The body is tried first as a single object and then as an array,
                                // taking element 0. Nominatim gives lat and lon as strings, hence
                                // getString here and parseDouble below.
                                JSONObject jo = new JSONObject(strAddress);
                                strLat = jo.getString("lat");
                                strLon = jo.getString("lon");
                            }catch(Exception e){
                                try{
                                    JSONArray jArray = new JSONArray(strAddress);
                                    strLat = jArray.getJSONObject(0).getString("lat");
                                    strLon = jArray.getJSONObject(0).getString("lon");
                                }catch(Exception e2){
                                    e2.printStackTrace();
                                }
                            }

                            // An empty array, or any body without lat, leaves strLat null, so
                            // nothing is delivered.
                            if(strLat != null && strLat.length() > 0){
                                geoCoderAddres.setLatitude(Double.parseDouble(strLat));
                                geoCoderAddres.setLongitude(Double.parseDouble(strLon));
                                onData(true, geoCoderAddres);
                            }

                        }catch(Exception e){
                            // A NumberFormatException from parseDouble or an encoding error lands
                            // here and is only logged.
                            try{
                                Log.e("kinlocate", " sendFromLocation - Error parse json object" + e.getMessage());
                                e.printStackTrace();
                            }catch(Exception e2){
                                Log.e("kinlocate", " sendFromLocation - Error decoding response" + e2.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int stat, Header[] headers, byte[] response, Throwable ex) {
                    // This is the last stage for forward lookups, so a failure here is only
                    // logged.
                    Log.e("kinlocate", " sendFromLocationName - onFailure" + ex.getMessage());
                }
            });

        } catch (Exception e) {
            Log.e("kinlocate", " sendFromLocation - Error decoding response" + e.getMessage());
        }
    }

    public void getFromLocation(final double latitude, final double longitude, int iRes, OnResultListener listener){
        this.resultListener = listener;

        if (geoCoderAddres == null)
            return;

        if (geoCoder == null)
            return;

        List<Address> listAddres = null;

        try {

            listAddres = geoCoder.getFromLocation(latitude, longitude, 1);

            if (listAddres != null && listAddres.size() > 0) {
                String strAddress = "";
                // The bound is inclusive because getMaxAddressLineIndex returns the last index, or
                // -1 when there are no lines. Lines "Calle Mayor 1" and "Madrid" join to "Calle
                // Mayor 1 Madrid " with a trailing space, and a match with no lines gives an empty
                // line.
                for (int idx = 0; idx <= listAddres.get(0).getMaxAddressLineIndex(); idx++)
                    strAddress += listAddres.get(0).getAddressLine(idx) + " ";
                geoCoderAddres.setAddressLine(0, strAddress);
                onData(true, geoCoderAddres);
            }else{
                sendFromLocation(latitude, longitude);
            }

        }catch(IOException e) {
            if (e != null) {
                Log.e("kinlocate", " getFromLocationName - getFromLocationName exception" + e.getMessage());
                e.printStackTrace();
            }
            // An IOException sends the coordinates on to the Google reverse lookup, as an empty
            // platform result does.
            sendFromLocation(latitude, longitude);
        }
    }

    // Done through the Google geocoding web service.
    private void sendFromLocation(final double latitude, final double longitude){
        if(AppMethods.isDebuggable(contextActivity))
            Toast.makeText(contextActivity, "GeoCoder B google server", Toast.LENGTH_LONG).show();

        AsyncHttpClient client = new AsyncHttpClient();

        try {
            // Double.toString of 40.4168 and -3.7038 gives "40.4168,-3.7038", which encoding turns
            // into "40.4168%2C-3.7038".
            String strLocation = Double.toString(latitude) + "," + Double.toString(longitude);
            String url = GEOCODER_URL_ONE + GEOCOGER_LATLNG_PARAM + URLEncoder.encode(strLocation, "utf-8") + GEOCODER_URL_TWO;
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int stat, Header[] headers, byte[] response) {

                    if(response != null){
                        try {
                            String strAddress = new String(response, "UTF-8");
                            try {
                                JSONObject jo = new JSONObject(strAddress);
                                strAddress = ((JSONArray) jo.get(GEOCODER_RESULT)).getJSONObject(0).getString(GEOCODER_FORMATED_ADDRESS);
                                geoCoderAddres.setAddressLine(0, strAddress);
                                onData(true, geoCoderAddres);
                            } catch (JSONException e) {
                                Log.e("kinlocate", " sendFromLocation - Error parse json object" + e.getMessage());
                                e.printStackTrace();
                                sendFromLocation2(latitude, longitude);
                            }

                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            sendFromLocation2(latitude, longitude);
                        } catch (Exception e) {
                            // Catches other runtime errors, such as a ClassCastException when
                            // "results" is not an array, and still falls back to Nominatim.
                            Log.e("kinlocate", " sendFromLocation - Error decoding response" + e.getMessage());
                            sendFromLocation2(latitude, longitude);
                        }
                    }
                }

                @Override
                public void onFailure(int stat, Header[] headers, byte[] response, Throwable ex) {
                    Log.e("kinlocate", " sendFromLocationName - onFailure" + ex.getMessage());
                    // Any HTTP failure here hands the same coordinates to the Nominatim reverse
                    // lookup.
                    sendFromLocation2(latitude, longitude);
                }

            });

        } catch (Exception e) {
            Log.e("kinlocate", " sendFromLocation - Error decoding response" + e.getMessage());
            sendFromLocation2(latitude, longitude);
        }

    }

    // Done through the nominatim openstreetmap site.
    private void sendFromLocation2(final double latitude, final double longitude){
        if(AppMethods.isDebuggable(contextActivity))
            Toast.makeText(contextActivity, "GeoCoder B google server", Toast.LENGTH_LONG).show();

        AsyncHttpClient client = new AsyncHttpClient();

        try {

            // The coordinates are concatenated through the default double-to-string conversion
            // without encoding. zoom=18 asks for building-level detail, and addressdetails=1
            // requests the nested "address" object read below.
            String uri = "https://nominatim.openstreetmap.org/reverse?format=json&lat="
                    + latitude
                    + "&lon=" + longitude
                    + "&zoom=18&addressdetails=1&accept-language="
                    + Locale.getDefault().getLanguage();

            client.get(uri, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    if(response != null){
                        try {
                            String strAddress = new String(response, "UTF-8");
                            try {
                                String strHouseNumber = null;
                                String strRoad = null;
                                String strPostCode = null;
                                String strHamlet = null;
                                String strVillage = null;
                                String strTown = null;
                                String strCity = null;
                                String strCounty = null;
                                String strState = null;
                                String strCountry = null;
                                JSONObject jo = new JSONObject(strAddress);
                                JSONObject jAddress = null;
                                try{
                                    // jAddress stays null when the reply has no "address" object
                                    // or it is not an object.
                                    jAddress = (JSONObject)jo.get("address");
                                }catch(Exception e){}

                                // A missing "address" object leaves every field null
                                try{
                                    // Each key is read in its own try, so a missing key leaves
                                    // just that field null and the others still load.
                                    strHouseNumber = jAddress.getString("house_number");
                                }catch(Exception e){}
                                try{
                                    strRoad = jAddress.getString("road");
                                }catch(Exception e){}
                                try{
                                    strPostCode = jAddress.getString("postcode");
                                }catch(Exception e){}
                                try{
                                    strHamlet = jAddress.getString("hamlet");
                                }catch(Exception e){}
                                try{
                                    strVillage = jAddress.getString("village");
                                }catch(Exception e){}
                                try{
                                    strTown = jAddress.getString("town");
                                }catch(Exception e){}
                                try{
                                    strCity = jAddress.getString("city");
                                }catch(Exception e){}
                                try{
                                    strCounty = jAddress.getString("county");
                                }catch(Exception e){}
                                try{
                                    strState = jAddress.getString("state");
                                }catch(Exception e){}
                                try{
                                    strCountry= jAddress.getString("country");
                                }catch(Exception e){}

                                // strAddress is reused to build a comma-joined line of house
                                // number, road, postcode and one locality. For example, "5", "Gran
                                // Via", "28013" and a city of "Madrid" with no hamlet, village or
                                // town give "5, Gran Via, 28013, Madrid".
                                strAddress = "";

                                // The separator is added only when something already precedes, so
                                // the line never starts with a comma.
                                if(strHouseNumber != null && strHouseNumber.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strHouseNumber;
                                }
                                if(strRoad != null && strRoad.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strRoad;
                                }
                                if(strPostCode!= null && strPostCode.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strPostCode;
                                }
                                // Only the most specific available locality is appended
                                if(strHamlet != null && strHamlet.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strHamlet;
                                }
                                else if(strVillage != null && strVillage.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strVillage;
                                }
                                else if(strTown != null && strTown.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strTown;
                                }
                                else if(strCity != null && strCity.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strCity;
                                }
                                else if(strCounty != null && strCounty.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strCounty;
                                }
                                else if(strState != null && strState.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strState;
                                }
                                else if(strCountry != null && strCountry.length() > 0){
                                    if(strAddress.length() > 0)
                                        strAddress += ", ";
                                    strAddress += strCountry;
                                }

                                // When no part was found the line is empty, and no result is
                                // delivered.
                                if(strAddress.length() > 0){
                                    geoCoderAddres.setAddressLine(0, strAddress);
                                    onData(true, geoCoderAddres);
                                }

                            } catch (JSONException e) {
                                // Reached when the body is not a JSON object; only logged, since
                                // no further source is tried.
                                Log.e("kinlocate", " sendFromLocation - Error parse json object" + e.getMessage());
                                e.printStackTrace();
                            }

                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (Exception e) {
                            Log.e("kinlocate", " sendFromLocation - Error decoding response" + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int stat, Header[] headers, byte[] response, Throwable ex) {
                    // This is the final reverse stage, so a failure here is only logged.
                    Log.e("kinlocate", " sendFromLocationName - onFailure" + ex.getMessage());
                }

            });

        } catch (Exception e) {
            Log.e("kinlocate", " sendFromLocation - Error decoding response" + e.getMessage());
        }

    }
}
