/*
 * Wraps a binding to the Play Store in-app billing service, API version 3, to check for and buy
 * one premium product. The constructors pick the product id: a default, replaced by
 * MainApplication.startData.ego.premiumID or, in the XML form, by the premiumID of the last ego
 * element. start binds and reports the service through the listener. checkPremium and getPremium
 * use mService, so they need that callback to have arrived first; destroy unbinds.
 */
package com.braranex.kinlocate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.braranex.kinlocate.util.XMLParser;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class inAppBillingServiceWrapper {

	/**
	 * Set on connect and cleared on disconnect; both purchase calls dereference it.
	 */
	IInAppBillingService mService;
	public static final Boolean GOOGLE_PLAY_BILLING = true;
	OnFinishListener listener = null;
	private static final String DEFAULT_PREMIUM_KEY = "dondeesta_premium";
	private String premiumKey = null;
	public static final Boolean SAMSUNG_BILLING = false;
	Activity contextActivity = null;

	public inAppBillingServiceWrapper(Activity contextParent) {
		
		this.contextActivity = contextParent;
		premiumKey = DEFAULT_PREMIUM_KEY;
		
		// Only a non-null, non-empty premiumID replaces the default key.
		if (MainApplication.startData.ego.premiumID != null && MainApplication.startData.ego.premiumID.length() > 0)
		{
			this.premiumKey = MainApplication.startData.ego.premiumID;
		}
	}
	
	public inAppBillingServiceWrapper(Activity contextActivity, String currentXML) {
		this.contextActivity = contextActivity;
		premiumKey = DEFAULT_PREMIUM_KEY;
		
		XMLParser parser = new XMLParser();
		NodeList nl = parser.getDomElement(currentXML).getElementsByTagName("ego");
		
		// Each ego element overwrites premiumKey, so the last one wins; with none, the default
		// remains.
		for(int i = 0; i < nl.getLength(); i++)
		{
		    Element e = (Element)nl.item(i);
	
		    this.premiumKey = parser.getValue(e, "premiumID");
		}
	}
	
    ServiceConnection mServiceConn = new ServiceConnection() 
    {
        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
            mService = null;
            // A disconnect is reported as a null service with result false.
            listener.onData(null, false);
        }

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			mService = IInAppBillingService.Stub.asInterface(service);
			listener.onData(mService, true);
		   
		}
    };
    
    public interface OnFinishListener 
    {
    	public void onData(IInAppBillingService service, boolean result);
    }
    
    public void start(OnFinishListener listener)
    {
    	// Stored before binding because both connection callbacks call it.
    	this.listener = listener;
        if ( GOOGLE_PLAY_BILLING )
        {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package makes the intent explicit, which bindService requires on Android
            // 5.0 and later.
            serviceIntent.setPackage("com.android.vending");
            contextActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        
    }
    
    public void destroy()
    {
        if ( contextActivity != null )
        {
	    	if ( GOOGLE_PLAY_BILLING )
	    	{
	        
		        // Unbinds only while a service is connected; after a disconnect mService is null
		        // and nothing is unbound.
		        if (mService != null) 
		        {
		        	contextActivity.unbindService(mServiceConn);
		        }
	    	}
        }
    }
    
    public boolean checkPremium()
    {
        if ( contextActivity != null )
        {
	    	if ( GOOGLE_PLAY_BILLING )
	    	{
	    		return googleCheckPremium();
	    	}
        }
        
        return false;
    }
    
    public void getPremium()
    {
        if ( contextActivity != null )
        {
	    	if ( GOOGLE_PLAY_BILLING )
	    	{
	    		googleGetPremium();
	    	}
        }
    }
    
    private void googleGetPremium() {
	    	String mSku = this.premiumKey;
	        try {
	        	String mPayloadContents = null;
	            // Asks for a purchase intent for premiumKey, of type "inapp", with no developer
	            // payload; the flow's result returns to the activity's onActivityResult with
	            // request code 74.
	            Bundle buyIntentBundle = mService.getBuyIntent(3,  contextActivity.getPackageName(),
	                    mSku, "inapp", mPayloadContents);
	            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	            if (pendingIntent != null)
	            {
	                try {
						contextActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
						       74, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						       Integer.valueOf(0) );
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
	            }
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }

    }
    
    
    /**
     * Returns true only when getPurchases answers with RESPONSE_CODE 0 and the owned-item list
     * contains premiumKey; a RemoteException or any other code yields false.
     */
    public boolean googleCheckPremium()
    {
        boolean result = false;
        Bundle currentSkus;
		
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add(this.premiumKey);
        
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try 
		{
			currentSkus = mService.getPurchases(3, contextActivity.getPackageName(), "inapp", null);
	        int response = currentSkus.getInt("RESPONSE_CODE");
	        ArrayList<String> responseList;
	        if (response == 0)
	        {
	            responseList = currentSkus.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        if ( responseList != null && responseList.contains(this.premiumKey) )
		        {
		        	result = true;
		        }
	        }
		}
		catch (RemoteException e1) 
		{
			e1.printStackTrace();
		} 
		
		return result;
    	
    }
}
