/*
 * Shows a store list of device offers fetched from the app server, and opens a detail or web store
 * screen for the one the user taps. onCreate inflates the preference screen and layout, keeps the
 * XML string passed in by the caller, and calls getInfoFromServer. The server callback parses each
 * deviceType element into a Device and appends it to listDevices. putItemsOnList then runs on the
 * UI thread, adding one ItemDevicePreference per Device with a formatted price and swapping the
 * progress bar for the list. A tap goes to seeDeviceDetail, which picks the next screen from
 * storeUrl and reports the click to the server and to analytics.
 */
package com.braranex.kinlocate.view.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.PreferenceBaseActivity;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemDevicePreference;
import com.braranex.kinlocate.util.XMLParser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DevicesView extends PreferenceBaseActivity{

	/**
	 * Shown while the list loads; putItemsOnList hides it once the rows are added.
	 */
	private ProgressBar progressBar;
	private FrameLayout listLayout;
	/**
	 * XML received from the launching intent; it is not parsed here, only forwarded to
	 * DeviceDetailView so that screen gets the same data.
	 */
	private String lastXML;
	private AppServerMethods serverMethods = new AppServerMethods();
	/**
	 * Points at this activity so the anonymous server callback can call runOnUiThread.
	 */
	private Activity contextActivity;
	/**
	 * Filled by the server callback and read by putItemsOnList; entries are only appended, never
	 * cleared here.
	 */
	private List<Device> listDevices = new ArrayList<Device>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        this.registerBaseActivityReceiver();
        // Screen name later set on the analytics tracker in seeDeviceDetail.
        this.activityNameForAnalytics = "Store";
        
        this.contextActivity = this;
        
        // Must come before putItemsOnList, which looks up the PrefScreen preference defined in
        // this resource.
        addPreferencesFromResource(R.xml.prefdevices);
       
        setContentView(R.layout.activity_devices_view);
        
        Intent intent = getIntent();
		// Callers must launch this activity with extras, because getExtras returns null otherwise
		// and this line throws.
		lastXML = intent.getExtras().getString("com.braranex.kinlocate.xml");
		
		// Both views are looked up before the request starts because the callback's UI step uses
		// them.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listLayout = (FrameLayout) findViewById(R.id.listLayout);
        
        getInfoFromServer();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.unRegisterBaseActivityReceiver();
		unbindDrawables();
	}
	
	
	@Override
	protected void onPause()
	{
	    super.onPause();
	}
	
	@Override 
	public void onBackPressed()
	{
		this.finish();
	}
	
	public void onDevicesBack(View view)
	{
		 this.finish();
	}

	/**
	 * Requests the device catalogue asynchronously; a null response adds nothing and leaves the
	 * progress bar showing.
	 */
	private void getInfoFromServer(){
        AppServerMethods appServer = new AppServerMethods();
        appServer.getDeviceTypeList(DevicesView.this,new AppServerMethods.OnFinishListener() {
            public void onData(boolean bResult, String sResponse) {
            	System.out.println("sResponse:" + sResponse);
                if (sResponse != null){
                	XMLParser xmlParser = new XMLParser();
                	Document doc = xmlParser.getDomElement(sResponse); // getting DOM element
            		
                	/******** common elements *******/
                	
                	NodeList nl = doc.getElementsByTagName("deviceType");
                	if(nl.getLength() > 0){
                		for (int i = 0; i < nl.getLength(); i++) {
                			Element e = (Element) nl.item(i);
		                	String partnerId = xmlParser.getValue(e, "partnerId");
		                	String deviceName = xmlParser.getValue(e, "deviceName");
		                	String title = xmlParser.getValue(e, "title");
		                	String description = xmlParser.getValue(e, "description");
		                	String type = xmlParser.getValue(e, "type");
		                	String price = xmlParser.getValue(e, "price");
		                	String discountPrice = xmlParser.getValue(e, "discountPrice");
		                	String subscriptionPrice = xmlParser.getValue(e, "subscriptionPrice");
		                	String activationPrice = xmlParser.getValue(e, "activationPrice");
		                	String shippingPrice = xmlParser.getValue(e, "shippingPrice");
		                	String currency = xmlParser.getValue(e, "currency");
		                	String shippingCountry = xmlParser.getValue(e, "shippingCountry");
		                	String storeUrl = xmlParser.getValue(e, "storeUrl");
		                	
		                	
		                	// The first image supplies the main picture and also overwrites the
		                	// device-level title and description. Images after it go,
		                	// index-aligned, into the three parallel lists, so with three image
		                	// elements imagePath is the first path and each list holds two
		                	// entries.
		                	String imagePath = null;
		                	ArrayList<String> arrPaths = new ArrayList<String>();
		                	ArrayList<String> arrDescriptions = new ArrayList<String>();
		                	ArrayList<String> arrTitles = new ArrayList<String>();
		                	NodeList nlI = e.getElementsByTagName("image");
		                	if(nlI.getLength() > 0){
		                		Element image = (Element) nlI.item(0);
		                		imagePath = xmlParser.getValue(image, "path");	                		
		                		title = xmlParser.getValue(image, "title");
		                		description = xmlParser.getValue(image, "description");
		                		for(int j=1;j<nlI.getLength();j++){
		                			image = (Element) nlI.item(j);
		                			String imagePathF = xmlParser.getValue(image, "path");
		                			String description2 = xmlParser.getValue(image, "description");
		                			String title2 =  xmlParser.getValue(image, "title");
		                			arrPaths.add(imagePathF);
		                			arrDescriptions.add(description2);
		                			arrTitles.add(title2);
		                		}
		                	}
		                	
		                	
		                	// Only the first video element is read; with none, all four video
		                	// fields stay null.
		                	String videoPath = null;
		                	String videoImagePath = null;
		                	String videoTitle = null;
		                	String videoDescription = null;
		                	nlI = e.getElementsByTagName("video");
		                	if(nlI.getLength() > 0){
		                		Element video = (Element) nlI.item(0);
		                		videoImagePath = xmlParser.getValue(video, "pathImage");	               		
		                		videoPath = xmlParser.getValue(video, "pathVideo");
		                		videoTitle = xmlParser.getValue(video, "title");
		                		videoDescription = xmlParser.getValue(video, "description");
		                	}
		                	
		                	Device device = new Device(partnerId,deviceName,title
		                			,description,type,price,discountPrice,subscriptionPrice,activationPrice,shippingPrice,currency,shippingCountry,storeUrl,imagePath,arrPaths,arrDescriptions,arrTitles,videoPath,videoImagePath,videoTitle,videoDescription);
		                	listDevices.add(device);
                		}
                	}

                    // Preference and view changes belong on the UI thread; runOnUiThread posts the
                    // list build there, or runs it at once if the callback is already on it.
                    contextActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	putItemsOnList();
                        }
                    });
                }
            }
        });
	}
	
	/**
	 * Builds one row per Device and then reveals the list; with no devices the list is still
	 * revealed, just empty.
	 */
	private void putItemsOnList(){
		
		final PreferenceScreen prefScreen = (PreferenceScreen) findPreference("PrefScreen");
		if(listDevices.size() > 0){
			 for (int i = 0; i < listDevices.size(); i++) {
				Device device = listDevices.get(i);
				ItemDevicePreference devicePref = new ItemDevicePreference(this);
				devicePref.setTitle(device.title);
				devicePref.setDescription(device.description);
				
				String strPrice = "";
				// Prices arrive as strings and must parse as floats, or Float.parseFloat throws.
				// The shown amount is price minus discountPrice plus activationPrice; subscription
				// and shipping prices are left out.
				float numBase = (Float.parseFloat(device.price) - Float.parseFloat(device.discountPrice)) +  Float.parseFloat(device.activationPrice);
				// Rounds to two decimals: 49.499 becomes 4949.9, rounds to 4950, then divides back
				// to 49.5.
				numBase = Math.round(numBase * 100) / 100f;
				String parsePrice = "";
				// Whole amounts print without decimals, so 40.0 shows as 40.
				if(numBase == Math.floor(numBase)) { 
					parsePrice = String.valueOf((int)Math.floor(numBase));
				}
				else{
					// Otherwise a single decimal digit is padded to two: 49.5 splits into 49 and 5
					// and gives 49.50. Text without exactly one dot falls back to appending .00.
					String[] array = String.valueOf(numBase).split("\\.",-1);
					if(array.length == 2){
						if(array[1].length() == 1) array[1] = array[1] + "0";
						parsePrice = array[0] + "." + array[1];
					}
					else{
						parsePrice = array[0] + ".00";
					}
				}
				
								
				// EUR puts the euro sign after the number; every other currency code gets a
				// leading dollar sign.
				if(device.currency.equalsIgnoreCase("EUR")) {
					 strPrice = parsePrice + "\u20ac"; 
				}
				else {
					strPrice = "$" + parsePrice; 
				}
				devicePref.setPrice(strPrice);
				devicePref.setPicturePath(device.imagePath);
				prefScreen.addPreference(devicePref);
				
				// Each listener captures its own Device, so a tap opens the matching item;
				// returning false reports the click as not handled.
				devicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		            @Override 
		            public boolean onPreferenceClick(Preference preference)
		            {
		            	seeDeviceDetail(device);
		            	return false;
		            }
		        });
			 }
		}
		
		// Swapping visibility only after the rows are added keeps the spinner up until the list is
		// ready.
		progressBar.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Chooses the next screen first, then logs the click to the app server and to analytics; the
	 * logging runs after startActivity whichever branch was taken.
	 */
	private void seeDeviceDetail(Device device){

		this.eventAnalytics("dondeEstaStore", "ClickProduct", "Car");
		
		// The literal empty marks a device with no external store, and such a device opens the
		// in-app detail screen with every field plus lastXML. Any other value is handed to
		// WebStoreView as its store URL. storeUrl must be non-null here.
		if(device.storeUrl.equals("empty")){
			Intent intent = new Intent(this, DeviceDetailView.class);
			intent.putExtra("com.braranex.kinlocate.xml", lastXML);
			intent.putExtra("com.braranex.kinlocate.devicePartnerId", device.partnerId);
			intent.putExtra("com.braranex.kinlocate.deviceName", device.deviceName);
			intent.putExtra("com.braranex.kinlocate.deviceTitle", device.title);
			intent.putExtra("com.braranex.kinlocate.deviceType",device.type);
			intent.putExtra("com.braranex.kinlocate.devicePrice",device.price);
			intent.putExtra("com.braranex.kinlocate.deviceDiscountPrice", device.discountPrice);
			intent.putExtra("com.braranex.kinlocate.deviceSubscriptionPrice", device.subscriptionPrice);
			intent.putExtra("com.braranex.kinlocate.deviceActivationPrice", device.activationPrice);
			intent.putExtra("com.braranex.kinlocate.deviceShippingPrice", device.shippingPrice);
			intent.putExtra("com.braranex.kinlocate.deviceCurrency", device.currency);
			intent.putExtra("com.braranex.kinlocate.deviceShippingCountry", device.shippingCountry);
			intent.putExtra("com.braranex.kinlocate.deviceStoreUrl", device.storeUrl);
			intent.putExtra("com.braranex.kinlocate.deviceImagePaths", device.imagePaths);
			intent.putExtra("com.braranex.kinlocate.deviceImageDescriptions", device.imageDescriptions);
			intent.putExtra("com.braranex.kinlocate.deviceImageTitles", device.imageTitles);
			intent.putExtra("com.braranex.kinlocate.deviceVideoImagePath", device.videoImagePath);
			intent.putExtra("com.braranex.kinlocate.deviceVideoPath", device.videoPath);
			intent.putExtra("com.braranex.kinlocate.deviceVideoTitle", device.videoTitle);
			intent.putExtra("com.braranex.kinlocate.deviceVideoDescription", device.videoDescription);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(this, WebStoreView.class);
			intent.putExtra("com.braranex.kinlocate.deviceStoreUrl", device.storeUrl);
			startActivity(intent);
		}
		
		AppServerMethods appServer = new AppServerMethods();
        // Report tagged clickStoreDevice-partnerId-deviceName; the listener ignores the result, so
        // failures go unnoticed here.
        appServer.setAction(DevicesView.this,"clickStoreDevice" + "-" + device.partnerId + "-" + device.deviceName,new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
			}
		});
        
        // Builds an enhanced e-commerce product click keyed by partnerId and sends it as a screen
        // view under activityNameForAnalytics.
        Product product = new Product()
        .setId(device.partnerId);

        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
        .setProductActionList("Devices List");

        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
        .addProduct(product)
        .setProductAction(productAction);
       
        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER); 
        t.setScreenName(this.activityNameForAnalytics);
        t.send(screenViewBuilder.build());
	}
}
