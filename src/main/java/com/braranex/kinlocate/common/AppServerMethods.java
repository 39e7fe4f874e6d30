/*
 * Client for the app's request server and its picture host. Each request method collects its
 * non-null arguments as name/value pairs and hands them to setDataToServer. setDataToServer builds
 * an XML request, encrypts and URL-encodes it into the t query parameter of a GET, and sends it
 * through this instance's AsyncHttpClient. Replies reach an OnFinishListener through decodeOnData,
 * which decrypts the body and passes a flag that is true from onSuccess and false from onFailure
 * or a decoding error. getContactPhoto downloads a bitmap on an AsyncTask and returns it on the
 * main thread, sendImageToServer uploads one through HttpFileUpload, and the static checkResponse
 * tests whether a reply says response="ok".
 */
package com.braranex.kinlocate.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braranex.kinlocate.HttpFileUpload;
import com.braranex.kinlocate.base.BaseViewInterface;
import com.braranex.kinlocate.util.EDUtil;
import com.braranex.kinlocate.util.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each instance owns its own AsyncHttpClient and listener fields, so cancelRequest and the shared
 * finishListener only affect requests made through the same instance.
 */
public class AppServerMethods {
	/**
	 * Base for every encrypted request; setDataToServer appends "/KLRequests.aspx?t=" and the
	 * encoded payload.
	 */
	public static final String HOST = "https://api.locatorapp.example";
	public static final String TEST_HOST = "https://api.locatorapp.example";
	/**
	 * Upload target handed to HttpFileUpload by sendImageToServer.
	 */
	public static final String UPLOAD_URL = "http://pic.locatorapp.example/KLUploadImage.aspx";
	public static final String DOWNLOAD_MAINURL = "http://pic.locatorapp.example/";
	public static final String DOWNLOAD_URL = "http://pic.locatorapp.example/dataimages/";
	
	/**
	 * Set by setBitmapDownloadListener and read only by onData(Bitmap, int); getContactPhoto does
	 * not use it and carries its own per-request listener instead.
	 */
	private OnDataListener dataListener;
	/**
	 * Set by setFinishListener, and also by setNameEmail whenever it is given a non-null listener;
	 * setNameEmail always sends with this field rather than with its own argument.
	 */
	private OnFinishListener finishListener;
	
	/**
	 * Created in the constructor and recreated on demand by setDataToServer if null. Requests are
	 * registered with the caller's Context, which is what lets cancelRequest find them.
	 */
	AsyncHttpClient client = null;
	
	/**
	 * Milliseconds, so 20 s: the connect limit in OpenHttpConnection and both the connect and read
	 * limits in DownloadImage.
	 */
	private static int URL_CONNECTION_TIMEOUT = 20000;
	
	public AppServerMethods()
	{
		client = new AsyncHttpClient();
	}
	
	/**
	 * Cancels the requests this client started with the same Context; passing true lets requests
	 * already running be interrupted as well.
	 */
	public void cancelRequest (Context contextActivity){
		if (client != null)
			client.cancelRequests(contextActivity, true);
	}
	
	/**
	 * Uses -1 as the id, which is only echoed back to the listener.
	 */
	public void getContactPhoto(String sPicturePath, OnDataListener listener)
	{
		getContactPhoto(sPicturePath, listener, -1);		
	}
	
	/**
	 * The id plays no part in the download; it is handed back with the bitmap so a caller running
	 * several downloads can tell which reply is which.
	 */
	public void getContactPhoto(String sPicturePath, OnDataListener listener, int iId) {
		
	   final String sUrl=sPicturePath;
	   final ItemDataDownload item = new ItemDataDownload(); 
	   item.sUrl = sUrl;
	   item.listener = listener;
	   item.iId =  iId;
	   
	   // AsyncTask must be started from the UI thread, so the start is posted to the main looper;
	   // this lets getContactPhoto be called from any thread, and the download begins only once
	   // the main thread handles the post.
	   new Handler(Looper.getMainLooper()).post(new Runnable() {
		   @Override
		   public void run() {
			   new asyncTask().execute(item);  
		   }
		 });	        
   	}
	
	/**
	 * Called on the main thread after a download, with a null bitmap whenever the download or the
	 * decode failed.
	 */
	public interface OnDataListener {
		public void onData(Bitmap imageBitmap, int iId);
	}
	
	/**
	 * Carries one download's URL, listener and id from getContactPhoto into the task.
	 */
	class ItemDataDownload{
		String sUrl;
		OnDataListener listener;
		int iId;
	}
	
	/**
	 * doInBackground runs on a worker thread and leaves the item and bitmap in fields, which
	 * onPostExecute then reads on the main thread. An AsyncTask runs only once, which is why
	 * getContactPhoto builds a new one per download.
	 */
	class asyncTask extends AsyncTask<ItemDataDownload, String, String> {
		   String user;
		   String pass;
		   ItemDataDownload item;
		   Bitmap bitmap = null;

		   protected void onPreExecute() {
		   }
		   
		   protected void onPostExecute(String result) {
			   // The task's result is always null, so this logs "null" and the real outcome is the
			   // bitmap field.
			   Log.e("Download image onPostExecute=","" + result);
			   // Called even when the bitmap is null, so the listener must handle a missing image;
			   // a null listener here would throw on the main thread.
			   item.listener.onData(bitmap, item.iId);
		   }
		    @Override
		    protected String doInBackground(ItemDataDownload... params) {
		    	
		    	// Only the first item is used; getContactPhoto always passes exactly one.
		    	item = params[0];
		    	
		    	bitmap = DownloadImage(item.sUrl);
		    	
		    	return null;
		    }
	}
	
	/**
	 * Returns the body stream only for a 200 status; any other status gives null. The caller owns
	 * the returned stream and must close it.
	 */
	public InputStream OpenHttpConnection(String urlString) throws IOException {

		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		// A URL whose scheme does not give an HttpURLConnection (a file: URL, for one) is rejected
		// here; this throw sits outside the try, so it keeps its own message.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			// Only the connect step is limited to 20 s here.
			httpConn.setConnectTimeout(URL_CONNECTION_TIMEOUT);

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			// getResponseCode waits for the status line, so any connect or read error surfaces
			// here or at connect().
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (SocketTimeoutException e) {
			// A timeout is reported as "Error timeOut" and every other failure as "Error
			// connecting"; the original exception is not kept, so callers see only these two
			// messages.
			throw new IOException("Error timeOut");
		} catch (Exception e) {
			throw new IOException("Error connecting");
		}
		return in;
	}

	// Metodo para descargar una imagen
	private Bitmap DownloadImage(String urlString) {
		// Returns null on a malformed URL, an I/O failure, or data that BitmapFactory cannot
		// decode; the caught errors are only printed, never rethrown.
		Bitmap bitmap = null;
		InputStream in = null;
		URLConnection conn = null;

		try {
			URL url = new URL(urlString);
			conn = url.openConnection(); // openConnection method
			// Each connect and each read is limited to 20 s, which bounds how long one stalled
			// read can hold the background worker.
			conn.setReadTimeout(URL_CONNECTION_TIMEOUT);
			conn.setConnectTimeout(URL_CONNECTION_TIMEOUT);
			in = (InputStream) conn.getContent();
			bitmap = BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and failure paths: the stream is closed first and the HTTP
			// connection is then disconnected; a failing close is only printed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		return bitmap;
	}	//DownloadImage	
	
	/**
	 * picturePath is used only in the log; the bytes sent come from bImage. Returns the
	 * HttpFileUpload after Send_Now has returned, or null if building it or sending threw, and
	 * runs on the caller's thread.
	 */
	public HttpFileUpload sendImageToServer( Bitmap bImage, Activity contextActivity, String picturePath, String sImei ) {

		HttpFileUpload hfu = null;
		
		try {
			Log.d("kinlocate", "Picture Path to upload : "+ picturePath);
			// The sImei argument and the fixed "title" and "description" strings go straight to
			// the HttpFileUpload constructor.
			hfu= new HttpFileUpload(
					contextActivity, UPLOAD_URL, sImei,
					"title", "description");
			hfu.Send_Now(bImage);
		} catch (Exception e) {
			Log.e("kinlocate", "sendImageToServer - Error sending image" + e.getMessage() );
			hfu=null;
		} 
		return hfu;
			
	}
	
	/**
	 * Only onData(Bitmap, int) reads this listener.
	 */
	public void setBitmapDownloadListener(OnDataListener listener) {
		dataListener = listener;
	  }

	/**
	 * Forwards to the listener stored by setBitmapDownloadListener, which must have been called
	 * first.
	 */
	public void onData(Bitmap bitmap, int iId) {
		dataListener.onData(bitmap, iId);
	  }
	
	/**
	 * bResult is true only on the onSuccess path with a reply that decrypted; sResponse is the
	 * decrypted reply, null, or, when building the request failed, the raw exception message.
	 */
	public interface OnFinishListener {
		public void onData(boolean bResult, String sResponse);
	  }
	
	public void setFinishListener(OnFinishListener listener) {
		finishListener = listener;
	  }
	
	/**
	 * Forwards to finishListener, which must have been set by setFinishListener or by setNameEmail
	 * with a listener.
	 */
	public void onData(boolean bResult, String sResponse) {
		finishListener.onData(bResult, sResponse);
	  }
	
	/**
	 * Common delivery path for every setDataToServer reply; a null listener drops the reply
	 * silently.
	 */
	private void decodeOnData(OnFinishListener listener, boolean bResult,
			String sResponse) {

		if (listener != null) {
			// A missing body is delivered as null with the original flag, so onSuccess without a
			// body arrives as (true, null).
			if (sResponse == null) {
				listener.onData(bResult, sResponse);
			} else {
				try {
					// encrypt - decrypt
					String bb = "RESPONSE_KEY_PART_A";
					EDUtil de = new EDUtil();
					String decodeResponse = de.decrypt(sResponse, bb
							+ "RESPONSE_KEY_PART_B" + XMLParser.cc);
					listener.onData(bResult, decodeResponse);
				} catch (Exception e) {
					Log.e("kinlocate",
							"Error decoding response:" + e.getMessage());
					// A decryption failure forces the flag to false and drops the body, even when
					// the request itself succeeded.
					listener.onData(false, null);
				}
			}
		}
	}
	
	/**
	 * Every request goes through here. The XML is built from the method name and pairs, encrypted,
	 * URL-encoded and sent as a GET; the listener later receives the decrypted reply through
	 * decodeOnData.
	 */
	protected void setDataToServer( String nameMethod, Context contextActivity, List<NameValuePair> nameValuePairs, 
										final boolean showNetToast, final OnFinishListener listener ) {

			String xmlToSend = XMLParser.buildRequest(contextActivity, nameMethod, nameValuePairs);
			
			// If no XML could be built the method returns without any callback, so the listener is
			// never called for that request.
			if( xmlToSend == null ){
				return;							
			}
			
			// Recreates the client if it has been cleared, so a request always has a client to go
			// through.
			if( client==null ){
				client = new AsyncHttpClient();
			}
			
			EDUtil ed = new EDUtil();
			// The request key is built from its own two literal parts plus XMLParser.cc, separate
			// from the response key used in decodeOnData.
			String aa = "REQUEST_KEY_PART_A";
			
			try {
				// URL-encoding in UTF-8 lets any reserved characters in the encrypted text survive
				// as the value of the t query parameter.
				String parameter = URLEncoder.encode(
						ed.encrypt(xmlToSend, aa + "REQUEST_KEY_PART_B"
								+ XMLParser.cc), "UTF-8");
							 
				// Passing the Context ties the request to it, so cancelRequest with the same
				// Context can cancel it.
				client.get(contextActivity, HOST+"/KLRequests.aspx?t="+parameter,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								
								String response = null;
								// Without a body, response stays null and the listener gets (true,
								// null).
								if (responseBody != null) {
									try {
										response = new String(responseBody, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} 
								// decodeOnData already catches its own decryption errors, so this
								// catch only sees exceptions thrown by the listener; in that case
								// the listener is called a second time with false and the same
								// response.
								try {
									decodeOnData(listener, true ,
											response);
								} catch (Exception e) {
									Log.e("kinlocate", nameMethod + "- Error decoding response:" + e.getMessage());
									decodeOnData(listener, false , response);

								}   	

							}// onSuccess

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								String response = null;
								if (responseBody != null) {
									try {
										response = new String(responseBody, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} 
								// With showNetToast true the Context must implement
								// BaseViewInterface, otherwise this cast throws inside the
								// callback.
								if( showNetToast ){
									((BaseViewInterface)contextActivity).showNotNetToast();   
								}
								// A failure body is decrypted the same way, but the flag stays
								// false whatever it contains.
								decodeOnData(listener, false , response);
							}
						});	
			} catch (Exception e) {
				Log.e("kinlocate", nameMethod + "  - Error creating http request:"
						+ e.getMessage());
				// This message is plain text, not encrypted, so it is passed to the listener
				// directly and marked by the false flag.
				if (listener != null) {
					listener.onData(false, e.getMessage());
				}
			}
	}				
	
	/**
	 * Sends only name and targetImei; email still goes out as an empty string, and the reply goes
	 * to finishListener.
	 */
	public void setNameEmail( Activity contextActivity, String name, String targetImei ){
		setNameEmail(contextActivity, null, name, null, null, null, targetImei, null);
	}

	/**
	 * Sends msisdn, name and email without a target and replies to finishListener.
	 */
	public void setNameEmail( Activity contextActivity, String msisdn, String name, String email ){
		setNameEmail(contextActivity, msisdn, name, email, null, null, null, null);
	}
	
	/**
	 * Same as the full overload with no listener, so the reply goes to whatever finishListener
	 * already holds.
	 */
	public void setNameEmail( Context contextActivity, String msisdn, String name, String email, Boolean allowPartner, Boolean allowKids, String targetImei ){
		setNameEmail(contextActivity, msisdn, name, email, allowPartner, allowKids, targetImei, null);
	}

	public void setNameEmail( Context contextActivity, String msisdn, String name, String email, Boolean allowPartner, Boolean allowKids, String targetImei, final OnFinishListener listener ){
		
		// A non-null listener replaces finishListener for this and all later calls that rely on
		// the field. With a null listener the request reports to the earlier one, and if none was
		// ever set there is no callback.
		if( listener!=null ){
			finishListener = listener;
		}
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		
		if( name!=null ){
			nameValuePairs.add(new BasicNameValuePair("name", name));			
		}			
		// Unlike every other key here, email is always sent, as "" when null, so the server always
		// receives the field.
		if( email!=null ){
			nameValuePairs.add(new BasicNameValuePair("email", email));			
		}else{
			nameValuePairs.add(new BasicNameValuePair("email", ""));			
		}
		if( msisdn!=null ){
			nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));			
		}	
		if( allowPartner!=null ){
			// Boolean.toString sends the literal text "true" or "false".
			nameValuePairs.add(new BasicNameValuePair("allowPartner", allowPartner.toString()));			
		}
		if( allowKids!=null ){			
			nameValuePairs.add(new BasicNameValuePair("allowKids", allowKids.toString()));			
		}
		if( targetImei != null ){
			nameValuePairs.add(new BasicNameValuePair("targetImei", targetImei));	
		}	
		
		setDataToServer("setNameEmail", contextActivity, nameValuePairs, true, finishListener);
		
	}

	/**
	 * -1 makes the int overload leave out messageTo, so the request carries only messageType.
	 */
	public void setSendMessageAll( Activity contextActivity, String messageType, final OnFinishListener listener ){

		setSendMessage(contextActivity, messageType, -1, listener);

	}

	/**
	 * Sends messageTo as given; a null target is left out, like in setSendMessageAll.
	 */
	public void setSendMessage( Activity contextActivity, String messageType, String messageTo, final OnFinishListener listener ){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	

		if( messageType!=null ){
			nameValuePairs.add(new BasicNameValuePair("messageType", messageType));			
		}			

		if( messageTo!=null ){
			nameValuePairs.add(new BasicNameValuePair("messageTo", messageTo));			
		}				

		setDataToServer("setMessage", contextActivity, nameValuePairs, true, listener);

	}	

	public void setSendMessage( Activity contextActivity, String messageType, int messageTo, final OnFinishListener listener ){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	

		if( messageType!=null ){
			nameValuePairs.add(new BasicNameValuePair("messageType", messageType));			
		}			

		// A non-negative target is sent as decimal text, for example 5 becomes "5"; any negative
		// value, such as -1, is left out.
		if( messageTo>=0 ){
			nameValuePairs.add(new BasicNameValuePair("messageTo", String.valueOf(messageTo)));			
		}				

		setDataToServer("setMessage", contextActivity, nameValuePairs, true, listener);

	}	
	
	public void setPremium( Activity contextActivity, final OnFinishListener listener ){

		// Passes null instead of a list, so this call adds no parameters of its own.
		setDataToServer("setPremium", contextActivity, null, true, listener);

	}

	public void setPremiumType( Activity contextActivity, String type, final OnFinishListener listener ){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if( type!=null ){
			nameValuePairs.add(new BasicNameValuePair("type", type));			
		}			

		setDataToServer("setPremiumType", contextActivity, nameValuePairs, true, listener);

	}
	
	/**
	 * hM must be non-null. Each tracking key missing from the map is left out, and the pairs go
	 * out in the order source, medium, term, content, campaign, gclid rather than the order they
	 * are read.
	 */
	public void setCampaign( Context contextActivity, HashMap<String,String> hM ){
		String sUtmSource = null;
		String sUtmMedium = null;
		String sUtmCampaign = null;
		String sUtmTerm = null;
		String sUtmContent = null;
		String sUtmGclid = null;
		
		sUtmSource = hM.get("utm_source");
		sUtmMedium = hM.get("utm_medium");
		sUtmCampaign = hM.get("utm_campaign");
		sUtmTerm = hM.get("utm_term");
		sUtmContent = hM.get("utm_content");
		sUtmGclid = hM.get("gclid");
		
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if( sUtmSource!=null ){
			nameValuePairs.add(new BasicNameValuePair("utm_source", sUtmSource));			
		}		
		if( sUtmMedium!=null ){
			nameValuePairs.add(new BasicNameValuePair("utm_medium", sUtmMedium));			
		}				
		if( sUtmTerm!=null ){
			nameValuePairs.add(new BasicNameValuePair("utm_term", sUtmTerm));			
		}	
		
		if( sUtmContent!=null ){
			nameValuePairs.add(new BasicNameValuePair("utm_content", sUtmContent));			
		}	
		if( sUtmCampaign!=null ){
			nameValuePairs.add(new BasicNameValuePair("utm_campaign", sUtmCampaign));			
		}	
		
		if( sUtmGclid!=null ){
			nameValuePairs.add(new BasicNameValuePair("gclid", sUtmGclid));			
		}					
		// No toast and no listener, so the reply and any failure are discarded.
		setDataToServer("setCampaign", contextActivity, nameValuePairs, false, null);

	}
	
	public void getNotificationList(Context contextActivity,
			final OnFinishListener listener) {

		// The server method name is "getNotificationsList", spelled differently from this Java
		// method.
		setDataToServer("getNotificationsList",
				contextActivity, null, true, listener);

	}
	
	public void getTimeShared(Context contextActivity, String type,
			final OnFinishListener listener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (type != null) {
			nameValuePairs.add(new BasicNameValuePair("type", type));
		}

		setDataToServer("getTimeShared", contextActivity,
				nameValuePairs, true, listener);

	}
	/**
	 * Purchase with a payment token, sent under its own key. A fixed paymentOperator pair is
	 * always appended last, and its value differs from the other overload.
	 */
	public void getDevicePurchase(Context contextActivity, String shippingName, String shippingAddress, 
			String shippingCountry, String shippingState, String shippingCity, String shippingZipCode, 
			String shippingPhone, String partnerId, String deviceName, String token, final OnFinishListener listener ){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		
		if( shippingName!=null ){
			nameValuePairs.add(new BasicNameValuePair("shippingName", shippingName));			
		}			
		if( shippingAddress!=null ){
			nameValuePairs.add(new BasicNameValuePair("shippingAddress", shippingAddress));			
		}			
		if( shippingCountry!=null ){
			nameValuePairs.add(new BasicNameValuePair("shippingCountry", shippingCountry));			
		}			
		if( shippingState!=null ){
			nameValuePairs.add(new BasicNameValuePair("shippingState", shippingState));			
		}			
		if( shippingCity!=null ){
			nameValuePairs.add(new BasicNameValuePair("shippingCity", shippingCity));			
		}			
		if( shippingZipCode!=null ){
			nameValuePairs.add(new BasicNameValuePair("shippingZipCode", shippingZipCode));			
		}			
		if( shippingPhone!=null ){
			nameValuePairs.add(new BasicNameValuePair("shippingPhone", shippingPhone));			
		}			
		
		if( partnerId != null ){
			nameValuePairs.add(new BasicNameValuePair("partnerId", partnerId));
		}
		
		if( deviceName != null ){
			nameValuePairs.add(new BasicNameValuePair("deviceName", deviceName));
		}
		
		if( token != null ){
			nameValuePairs.add(new BasicNameValuePair("payMilltoken", token));
		}
		
		nameValuePairs.add(new BasicNameValuePair("paymentOperator", "paymill"));
		
		setDataToServer("devicePurchase", contextActivity, nameValuePairs, true, listener);

	}
	/**
	 * Purchase with authorizationCode and correlationId instead of a token; both overloads call
	 * the same "devicePurchase" method and differ only in these fields and in the fixed
	 * paymentOperator value.
	 */
	public void getDevicePurchase(Context contextActivity, String shippingName, String shippingAddress, 
			String shippingCountry, String shippingState, String shippingCity, String shippingZipCode, 
			String shippingPhone, String partnerId, String deviceName, String authorizationCode, String correlationId, final OnFinishListener listener ){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	

		if( shippingName != null ){
			nameValuePairs.add(new BasicNameValuePair("shippingName", shippingName));
		}
		if( shippingAddress != null ){
			nameValuePairs.add(new BasicNameValuePair("shippingAddress", shippingAddress));
		}
		if( shippingCountry != null ){
			nameValuePairs.add(new BasicNameValuePair("shippingCountry", shippingCountry));
		}
		if( shippingState != null ){
			nameValuePairs.add(new BasicNameValuePair("shippingState", shippingState));
		}
		if( shippingCity != null ){
			nameValuePairs.add(new BasicNameValuePair("shippingCity", shippingCity));
		}
		if( shippingZipCode != null ){
			nameValuePairs.add(new BasicNameValuePair("shippingZipCode", shippingZipCode));
		}
		if( shippingPhone != null ){
			nameValuePairs.add(new BasicNameValuePair("shippingPhone", shippingPhone));
		}	

		if( partnerId != null ){
			nameValuePairs.add(new BasicNameValuePair("partnerId", partnerId));
		}

		if( deviceName != null ){
			nameValuePairs.add(new BasicNameValuePair("deviceName", deviceName));
		}

		if( authorizationCode != null ){
			nameValuePairs.add(new BasicNameValuePair("authorizationCode", authorizationCode));
		}
		if( correlationId != null ){
			nameValuePairs.add(new BasicNameValuePair("correlationId", correlationId));
		}

		nameValuePairs.add(new BasicNameValuePair("paymentOperator", "paypal"));

		setDataToServer("devicePurchase", contextActivity, nameValuePairs, true, listener);

	}
	/**
	 * The server method used here is "leaveFamily".
	 */
	public void removeAccount(Context contextActivity,
			final OnFinishListener listener) {

		setDataToServer("leaveFamily", contextActivity, null, true,
				listener);

	}

	public void setStart(Context contextActivity,
			final OnFinishListener listener) {

		// Sends the "start" method with no parameters.
		setDataToServer("start", contextActivity, null, true, listener);

	}
	
	public void setRol( Context contextActivity, String rol, final OnFinishListener listener ) { 		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( rol != null ){
			nameValuePairs.add(new BasicNameValuePair("rol", rol));			
		}
		setDataToServer("setRol", contextActivity, nameValuePairs, true, listener);

	}
	
	/**
	 * Reads through "getMSISDN", in upper case, like the server name in setMsisdn.
	 */
	public void getMsisdn( Context contextActivity, final OnFinishListener listener ) {
		setDataToServer("getMSISDN", contextActivity, null, true, listener);		
	}
	
	public void setMsisdn( Context contextActivity, String msisdn, final OnFinishListener listener ) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( msisdn != null ){
			nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));			
		}
		setDataToServer("setMSISDN", contextActivity, nameValuePairs, true, listener);
	}
	
	/**
	 * Sends no targetImei, so the kin is identified by msisdn alone.
	 */
	public void removeKin( Context contextActivity, String msisdn, final OnFinishListener listener ){
		removeKin(contextActivity, msisdn, null, listener);		
	}

	public void removeKin( Context contextActivity, String msisdn, String imei, final OnFinishListener listener ){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		// targetImei is added before msisdn when both are given.
		if( imei != null ){
			nameValuePairs.add(new BasicNameValuePair("targetImei", imei));			
		}
		if( msisdn != null ){
			nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));			
		}
		setDataToServer("removeKin", contextActivity, nameValuePairs, true, listener);

	}
	
	/**
	 * The keys use the server's lowercase names, such as referredimei and invitedphonenumber.
	 */
	public void acceptInvitation( Context contextActivity, String referredimei, String invitedphonenumber, String invitedrol, String invitedname, final OnFinishListener listener ){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if( referredimei != null ){
			nameValuePairs.add(new BasicNameValuePair("referredimei", referredimei));			
		}
		if( invitedphonenumber != null ){
			nameValuePairs.add(new BasicNameValuePair("invitedphonenumber", invitedphonenumber));			
		}
		if( invitedrol != null ){
			nameValuePairs.add(new BasicNameValuePair("invitedrol", invitedrol));			
		}
		if( invitedname != null ){
			nameValuePairs.add(new BasicNameValuePair("invitedname", invitedname));			
		}
		setDataToServer("acceptInvitation", contextActivity, nameValuePairs, true, listener);
		
		
	}

	/**
	 * Declines by phone number only, under the key phonenumber.
	 */
	public void refuseInvitation( Context contextActivity, String phonenumber, final OnFinishListener listener ){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if( phonenumber != null ){
			nameValuePairs.add(new BasicNameValuePair("phonenumber", phonenumber));			
		}
		setDataToServer("refuseInvitation", contextActivity, nameValuePairs, true, listener);
		
		
	}

	/**
	 * Each of name, rol and msisdn is left out when null.
	 */
	public void addInvitation( Context contextActivity, String name, String rol, String msisdn, final OnFinishListener listener ){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if( name != null ){
			nameValuePairs.add(new BasicNameValuePair("name", name));			
		}
		if( rol != null ){
			nameValuePairs.add(new BasicNameValuePair("rol", rol));			
		}
		if( msisdn != null ){
			nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));			
		}
		setDataToServer("addInvitation", contextActivity, nameValuePairs, true, listener);
		
		
	}

	public void getPlaceKeywords( Context contextActivity,
			final OnFinishListener listener) {

		setDataToServer("getPlaceKeywords", contextActivity, null, true,
				listener);

	}
		
	/**
	 * Returns true only if the reply holds a kinlocate element whose response attribute is exactly
	 * "ok". Any exception from decryption through attribute lookup is logged and yields false.
	 */
	public static boolean checkResponse( String response, String sContext, boolean decrypt ) {
		
		org.w3c.dom.Document xmlObject = null;		
		
		boolean bRes = false;
		try {			
			String decodeResponse = null;

			// Pass true for a raw encrypted body; pass false for text that is already decrypted,
			// such as what decodeOnData delivers to an OnFinishListener.
			if( decrypt ){
				// encrypt - decrypt
				String bb = "RESPONSE_KEY_PART_A";
				EDUtil de = new EDUtil();
				decodeResponse = de.decrypt(response, bb
						+ "RESPONSE_KEY_PART_B" + XMLParser.cc);
			}else{
				decodeResponse = response;
			}

			Log.d("kinlocate", sContext + "  - onSuccess: " + decodeResponse);

			XMLParser parser = new XMLParser();
			xmlObject = parser.getDomElement(decodeResponse);

			NodeList nl;
			Element elem;

			// Only the first kinlocate element is checked; with none, the result stays false.
			nl = xmlObject.getElementsByTagName("kinlocate");
			if (nl.getLength() > 0) {
				elem = (Element) nl.item(0);
				String value = elem.getAttribute("response");
				// The match is exact and case-sensitive: response="ok" gives true, response="OK"
				// gives false, and a missing attribute reads as "" and gives false.
				if (value.equals("ok") ) {
					bRes = true;
				}else{
					Log.e("kinlocate", sContext + "  - response no ok");
				}
			}

		} catch (Exception e) {
			Log.e("kinlocate", sContext + "  - Error decoding response:" 
						+ e.getMessage());			
		}	
		
		return bRes;
	}

	public void getDeviceTypeList( Context contextActivity, final OnFinishListener listener ) {		
		setDataToServer("getDeviceTypeList", contextActivity, null, true, listener);		
	}

	public void validateEmail(Context contextActivity, String email, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( email != null ){
			nameValuePairs.add(new BasicNameValuePair("email", email));			
		}
		setDataToServer("validateEmail", contextActivity, nameValuePairs, true, listener);
		
	}

	/**
	 * The password travels as an ordinary pair inside the encrypted request built by
	 * setDataToServer.
	 */
	public void setPassword(Context contextActivity, String password, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( password != null ){
			nameValuePairs.add(new BasicNameValuePair("password", password));			
		}
		setDataToServer("setPassword", contextActivity, nameValuePairs, true, listener);
		
	}

	public void setAction(Context contextActivity, String action, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( action != null ){
			nameValuePairs.add(new BasicNameValuePair("action", action));			
		}
		setDataToServer("setAction", contextActivity, nameValuePairs, true, listener);
		
	}

	public void getLastLocation(Context contextActivity,
			String imei, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		// A null imei leaves the key out, so the server receives no imei.
		if( imei != null ){
			nameValuePairs.add( new BasicNameValuePair("imei", imei) );			
		}
		setDataToServer("getLastLocation", contextActivity, nameValuePairs, true, listener);
		
	}
	
	/**
	 * The keys and the method name come from XMLParser constants rather than literals, so they
	 * change with XMLParser.
	 */
	public void setLocation(Context contextActivity, String lat, String lon, String accuracy,
			String battery, String signal, String location, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( lat != null ){
			nameValuePairs.add( new BasicNameValuePair(XMLParser.KEY_LAT, lat) );			
		}
		if( lon != null ){
			nameValuePairs.add( new BasicNameValuePair(XMLParser.KEY_LON, lon) );			
		}
		if( accuracy != null ){
			nameValuePairs.add( new BasicNameValuePair(XMLParser.KEY_ACCURACY, accuracy) );			
		}
		if( battery != null ){
			nameValuePairs.add( new BasicNameValuePair(XMLParser.KEY_INFO_BATTERY, battery) );			
		}
		if( signal != null ){
			nameValuePairs.add( new BasicNameValuePair(XMLParser.KEY_INFO_SIGNAL, signal) );			
		}
		if( location != null ){
			nameValuePairs.add( new BasicNameValuePair(XMLParser.KEY_INFO_LOCATION, location) );			
		}
		// Sent from a receiver, not a screen, so no network toast.
		setDataToServer(XMLParser.REQUEST_SETLOCATION, contextActivity, nameValuePairs, false, listener);
		
	}
	
	public void getLastLocations( Activity contextActivity, String imei, int maxLocations, final OnFinishListener listener) {
		
		// maxLocations is always sent as decimal text: 20 becomes "20", and a negative value is
		// passed through, so -1 becomes "-1".
		String sMaxLocation = String.valueOf(maxLocations);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( imei != null ){
			nameValuePairs.add( new BasicNameValuePair("imei", imei) );			
		}
		if( sMaxLocation != null ){
			nameValuePairs.add(new BasicNameValuePair("numLocations", sMaxLocation));		
		}		
		setDataToServer("getLastLocations", contextActivity, nameValuePairs, true, listener);
				
	}
	
	public void getLastCarLocations( Activity contextActivity, 
								 String partnerID, String deviceID, int maxLocations, final OnFinishListener listener) {
		
		// Same rule as getLastLocations: the count is always sent as decimal text, including
		// negatives.
		String sMaxLocation = String.valueOf(maxLocations);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		if( partnerID != null ){
			nameValuePairs.add( new BasicNameValuePair("partnerID", partnerID) );			
		}
		if( deviceID != null ){
			nameValuePairs.add( new BasicNameValuePair("deviceID", deviceID) );			
		}
		if( sMaxLocation != null ){
			nameValuePairs.add(new BasicNameValuePair("numLocations", sMaxLocation));		
		}		
		setDataToServer("getLastCarLocations", contextActivity, nameValuePairs, true, listener);
				
	}

	/**
	 * Sends the display name and color for one device, identified by partnerID and deviceID.
	 */
	public void setCarPersonalInfo(Activity contextActivity,
			String partnerID, String deviceID, String name, String color, final OnFinishListener listener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	

		if( partnerID != null ){
			nameValuePairs.add( new BasicNameValuePair("partnerID", partnerID) );			
		}
		if( deviceID != null ){
			nameValuePairs.add( new BasicNameValuePair("deviceID", deviceID) );			
		}
		if( name != null ){
			nameValuePairs.add( new BasicNameValuePair("name", name) );			
		}
		if( color != null ){
			nameValuePairs.add( new BasicNameValuePair("color", color) );			
		}
		setDataToServer("setCarPersonalInfo", contextActivity, nameValuePairs, true, listener);
		
	}
	
	/**
	 * The server method used here is "setGarageNotifications"; ge and gl are sent under those same
	 * key names.
	 */
	public void setCarNotifications(Activity contextActivity,
			String partnerID, String deviceID, 
			String ge, String gl, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	

		if( partnerID != null ){
			nameValuePairs.add( new BasicNameValuePair("partnerID", partnerID) );			
		}
		if( deviceID != null ){
			nameValuePairs.add( new BasicNameValuePair("deviceID", deviceID) );			
		}
				
		if( ge != null ){
			nameValuePairs.add( new BasicNameValuePair("ge", ge) );			
		}
		if( gl != null ){
			nameValuePairs.add( new BasicNameValuePair("gl", gl) );			
		}
		setDataToServer("setGarageNotifications", contextActivity, nameValuePairs, true, listener);
		
	}
	
	/**
	 * re and rl are renamed on the way out, to areaEnter and areaLeave, and sent to
	 * "setCarNotificationsSettings".
	 */
	public void setCarLimitsNotifications(Activity contextActivity,
			String partnerID, String deviceID, 
			String re, String rl, String speedLimit, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	

		if( partnerID != null ){
			nameValuePairs.add( new BasicNameValuePair("partnerID", partnerID) );			
		}
		if( deviceID != null ){
			nameValuePairs.add( new BasicNameValuePair("deviceID", deviceID) );			
		}		
		if( re != null ){
			nameValuePairs.add( new BasicNameValuePair("areaEnter", re) );			
		}
		if( rl != null ){
			nameValuePairs.add( new BasicNameValuePair("areaLeave", rl) );			
		}
		if( speedLimit != null ){
			nameValuePairs.add( new BasicNameValuePair("speedLimit", speedLimit) );			
		}		
		setDataToServer("setCarNotificationsSettings", contextActivity, nameValuePairs, true, listener);
		
	}
	
	/**
	 * Each non-null value is sent under its own name and null ones are left out. curfew_time goes
	 * before curfew_on, and kinIMEI, though the first parameter, is appended last.
	 */
	public void setNotifications(Activity contextActivity,
			String kinIMEI, String he, 
			String hl, String se, String sl,  String curfew_mon,  String curfew_tue,  
			String curfew_wed,  String curfew_thu,  String curfew_fri,  String curfew_sat,  String curfew_sun, String curfew_on,  String curfew_time,
			String schedule,  String schedule_on, final OnFinishListener listener) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	

		if( he != null ){
			nameValuePairs.add( new BasicNameValuePair("he", he) );			
		}
		if( hl != null ){
			nameValuePairs.add( new BasicNameValuePair("hl", hl) );			
		}
				
		if( se != null ){
			nameValuePairs.add( new BasicNameValuePair("se", se) );			
		}
		if( sl != null ){
			nameValuePairs.add( new BasicNameValuePair("sl", sl) );			
		}
		
		if( curfew_mon != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_mon", curfew_mon) );			
		}
		if( curfew_tue != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_tue", curfew_tue) );			
		}
		if( curfew_wed != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_wed", curfew_wed) );			
		}
		if( curfew_thu != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_thu", curfew_thu) );			
		}
		if( curfew_fri != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_fri", curfew_fri) );			
		}
		
		if( curfew_sat != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_sat", curfew_sat) );			
		}
		if( curfew_sun != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_sun", curfew_sun) );			
		}
		
		if( curfew_time != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_time", curfew_time) );			
		}
		if( curfew_on != null ){
			nameValuePairs.add( new BasicNameValuePair("curfew_on", curfew_on) );			
		}
	
		if( schedule != null ){
			nameValuePairs.add( new BasicNameValuePair("schedule", schedule) );			
		}
		
		if( schedule_on != null ){
			nameValuePairs.add( new BasicNameValuePair("schedule_on", schedule_on) );			
		}
		
		if( kinIMEI != null ){
			nameValuePairs.add( new BasicNameValuePair("kinIMEI", kinIMEI) );			
		}	
		setDataToServer("setNotifications", contextActivity, nameValuePairs, true, listener);
		
	}

	/**
	 * A null msisdn sends the request with no msisdn key.
	 */
	public void setPremiumInvitation( Activity contextActivity, String msisdn, final OnFinishListener listener ){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if( msisdn != null ){
			nameValuePairs.add( new BasicNameValuePair("msisdn", msisdn) );			
		}	
		setDataToServer("setPremiumInvitation", contextActivity, nameValuePairs, true, listener);
		
	}
}
