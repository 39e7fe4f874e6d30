/*
 * Talks to the PayPal REST API in two steps. GetAccesToken exchanges the client id and secret for
 * an OAuth access token, and verifyPurchase uses that token to fetch a payment record by id. The
 * state field is initialised to sandbox before the constructor body runs, and the constructor uses
 * it to choose the sandbox or production URLs and credentials. Both methods share one
 * AsyncHttpClient and report through OnResultListener, passing true with a token or response body
 * on success and false on failure.
 */
package com.braranex.kinlocate.view.devices;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPalServerMethods {

	private static final String PRODUCTION_URL_VERIFY_PURCHASE = "https://api.paypal.com/v1/payments/payment/";
    private static final String PRODUCTION_URL_GET_ACCES_TOKEN = "https://api.paypal.com/v1/oauth2/token";
    private static final String SANDBOX_URL_VERIFY_PURCHASE = "https://api.sandbox.paypal.com/v1/payments/payment/";
    private static final String SANDBOX_URL_GET_ACCES_TOKEN = "https://api.sandbox.paypal.com/v1/oauth2/token";
    
    public static final String PRODUCTION_CLIENT_ID = "YOUR_PRODUCTION_CLIENT_ID";
    private static final String PRODUCTION_SECRET = "YOUR_PRODUCTION_SECRET";
    public static final String SANDBOX_CLIENT_ID = "YOUR_SANDBOX_CLIENT_ID";
    private static final String SANDBOX_SECRET = "YOUR_SANDBOX_SECRET";
	
    
    enum State{
		production,
		sandbox
	}
    
    /**
     * Read only by the constructor; changing it afterwards does not switch the endpoints already
     * copied into the fields below.
     */
    State state = State.sandbox;
    AsyncHttpClient client = null;
    String verifyPurchaseUrl;
	String getTokenUrl;
	String clientId;
	String secret;
	
	public PayPalServerMethods(){
		client = new AsyncHttpClient();
		switch (state){
		case production:
			verifyPurchaseUrl = PRODUCTION_URL_VERIFY_PURCHASE;
			getTokenUrl = PRODUCTION_URL_GET_ACCES_TOKEN;
			clientId = PRODUCTION_CLIENT_ID;
			secret = PRODUCTION_SECRET;
			break;
		case sandbox:
			verifyPurchaseUrl = SANDBOX_URL_VERIFY_PURCHASE;
			getTokenUrl = SANDBOX_URL_GET_ACCES_TOKEN;
			clientId = SANDBOX_CLIENT_ID;
			secret = SANDBOX_SECRET;
			break;
		}
	}
	
    public void GetAccesToken(Context contextActivity,final PayPalServerMethods.OnResultListener listener){
    	if(client == null){
			client = new AsyncHttpClient();
		}
    	
    	
    	// HTTP Basic authentication joins id and secret with a colon and Base64-encodes them;
    	// NO_WRAP keeps the header value on one line.
    	String strAuthorization = clientId + ":" + secret;
    	String strAuthorizationHeader = Base64.encodeToString(strAuthorization.getBytes(), Base64.NO_WRAP);
    	client.addHeader("Authorization","Basic " + strAuthorizationHeader);
    	client.addHeader("Accept","application/json");
    	client.addHeader("Accept-Language","en_US");
    	
    	RequestParams params = new RequestParams();
        // The client_credentials grant asks for an application token with no user login.
        params.put("grant_type","client_credentials");
        
		try {
			client.post(contextActivity,getTokenUrl,params,new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			    	// A null body ends here without calling the listener.
			    	if(response != null){
						String strResponse = null;
						try {
							strResponse = new String(response,"UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						
						try {
							JSONObject jsonResponse = new JSONObject(strResponse);
							// A body without access_token makes getString throw, which reaches the
							// listener as false with a null token.
							String accesToken = jsonResponse.getString("access_token");
							if(listener != null) listener.onData(true,accesToken);

						} catch (JSONException e) {
							if(listener != null) listener.onData(false,null);
							e.printStackTrace();
						}
					};

				}

			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			    	listener.onData(false,null);
			    }
			});
		}
		catch (Exception e) {
			Log.e("kinlocate", "GetAccesToken - Error creating http request:" + e.getMessage());
			if(listener != null) listener.onData(false,e.getMessage());

		}
    }
    
    public void verifyPurchase(Context contextActivity,String operationId,String token,final PayPalServerMethods.OnResultListener listener){
    	if(client == null){
			client = new AsyncHttpClient();
		}
    	// The base URL ends in a slash, so operationId becomes the last path segment, for example
    	// payment/PAY-123.
    	String finalVerifyPurchaseUrl = this.verifyPurchaseUrl + operationId;
    	
    	client.addHeader("Content-Type","application/json");
    	// Expects the token from GetAccesToken, sent in the Bearer scheme.
    	client.addHeader("Authorization", "Bearer " + token);
    	    	
		try {
			client.get(contextActivity,finalVerifyPurchaseUrl,new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			    	String strResponse = null;
					if(response != null){
						try {
							strResponse = new String(response,"UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					};
					
					// Success passes the raw JSON body unparsed, and the caller decides whether
					// the payment is valid. A null body still reports true, with null.
					if(listener != null) listener.onData(true,strResponse);

				}

			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			    	listener.onData(false,null);
			    }
			});
		}
		catch (Exception e) {
			Log.e("kinlocate", "verifyBuy - Error creating http request:" + e.getMessage());
			if(listener != null) listener.onData(false,e.getMessage());
		}
    }
    
    /**
     * bResult tells success; sResponse holds the token, the response body, an error message or
     * null, depending on the call and the outcome.
     */
    public interface OnResultListener {
        void onData(boolean bResult, String sResponse);
    }
}
