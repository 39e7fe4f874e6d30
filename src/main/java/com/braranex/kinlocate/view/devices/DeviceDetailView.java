/*
 * Shows one purchasable device from intent extras: it formats a price breakdown and runs an
 * auto-advancing gallery whose first page may be a video thumbnail. Tapping buy checks the
 * shipping country, refreshes the user's profile from the server and requires a validated email.
 * Only then does buy() forward to the summary or shipping-data screen, chosen by whether a
 * shipping address is saved in default SharedPreferences. MainApplication.startData is shared
 * state, reloaded in onCreate and updated by the profile refresh. Analytics hits go out on
 * opening, on each page move and at checkout.
 */
package com.braranex.kinlocate.view.devices;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemCustomPagedScroll;
import com.braranex.kinlocate.item.ItemPageControl;
import com.braranex.kinlocate.util.XMLParser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeviceDetailView extends AppBaseActivity {

	private ItemCustomPagedScroll pagedScroll;
	private ItemPageControl pageControl;
	/**
	 * Filled only by configureView, which onCreate calls after these views are looked up.
	 */
	private TextView tvPrice, tvDiscountPrice, tvActivationPrice, tvFinalPrice, tvSubscription;
	/**
	 * Parallel to imageTitles and imageDescriptions: onCreate indexes all three by the same i up
	 * to imagePaths.size(), so the other two need at least as many entries.
	 */
	private ArrayList<String> imagePaths;
	private ArrayList<String> imageDescriptions;
	private ArrayList<String> imageTitles;
	/**
	 * Non-null means gallery page 0 is the video entry, and a tap on that page opens videoPath.
	 */
	private String videoImagePath;
	private String videoPath;
	private String videoTitle;
	private String videoDescription;
	private String deviceName;
	private String partnerId;
	private String title;
	private String type;
	private String storeUrl;
	private String price;
	private String discountPrice;
	private String subscriptionPrice;
	private String activationPrice;
	private String shippingPrice;
	/**
	 * Derived in onCreate as price + activation − discount and forwarded as the final price to the
	 * next screen.
	 */
	private String finalPrice;
	private String currency;
	/**
	 * The literal "empty" marks a device that cannot ship; onclickBuyDevice then offers to send a
	 * mail instead of buying.
	 */
	private String shippingCountry;
	/**
	 * Raw XML loaded into startData on create and passed unchanged to the next screen.
	 */
	private String lastXML;
	
	/**
	 * Both set from the server's "ego" element in onclickBuyDevice; the validated flag decides
	 * whether buy() runs.
	 */
	private String EGOUserEmail;
	private boolean EGOUserEmailValidated = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail_view);
  	    
		registerBaseActivityReceiver();
		
		// The price strings read here are parsed unguarded in onCreate and configureView, so they
		// must be present and numeric.
		lastXML = getIntent().getExtras().getString("com.braranex.kinlocate.xml");
		partnerId = getIntent().getExtras().getString("com.braranex.kinlocate.devicePartnerId");
        deviceName = getIntent().getExtras().getString("com.braranex.kinlocate.deviceName");
        title = getIntent().getExtras().getString("com.braranex.kinlocate.deviceTitle");
        type = getIntent().getExtras().getString("com.braranex.kinlocate.deviceType");
        price = getIntent().getExtras().getString("com.braranex.kinlocate.devicePrice");
        discountPrice = getIntent().getExtras().getString("com.braranex.kinlocate.deviceDiscountPrice");
        subscriptionPrice = getIntent().getExtras().getString("com.braranex.kinlocate.deviceSubscriptionPrice");
        activationPrice = getIntent().getExtras().getString("com.braranex.kinlocate.deviceActivationPrice");  
        shippingPrice = getIntent().getExtras().getString("com.braranex.kinlocate.deviceShippingPrice");  
        currency = getIntent().getExtras().getString("com.braranex.kinlocate.deviceCurrency");  
        shippingCountry = getIntent().getExtras().getString("com.braranex.kinlocate.deviceShippingCountry");
        storeUrl = getIntent().getExtras().getString("com.braranex.kinlocate.deviceStoreUrl");
        imagePaths = getIntent().getExtras().getStringArrayList("com.braranex.kinlocate.deviceImagePaths");
        imageDescriptions = getIntent().getExtras().getStringArrayList("com.braranex.kinlocate.deviceImageDescriptions");
        imageTitles = getIntent().getExtras().getStringArrayList("com.braranex.kinlocate.deviceImageTitles");
        videoImagePath = getIntent().getExtras().getString("com.braranex.kinlocate.deviceVideoImagePath");
        videoPath = getIntent().getExtras().getString("com.braranex.kinlocate.deviceVideoPath");
        videoTitle = getIntent().getExtras().getString("com.braranex.kinlocate.deviceVideoTitle");
        videoDescription = getIntent().getExtras().getString("com.braranex.kinlocate.deviceVideoDescription");
        
        // Reloaded before any handler reads startData.ego.
        MainApplication.startData.setValuesFromXML(lastXML);
        // BigDecimal keeps the sum exact before the float conversion, e.g. "99.90" + "10" − "20" =
        // 89.90, which floatValue prints as "89.9"; configureView later pads it to "89.90".
        finalPrice = String.valueOf(new BigDecimal(price.trim()).add(new BigDecimal(activationPrice.trim())).subtract(new BigDecimal(discountPrice.trim())).floatValue());
        
        pagedScroll = (ItemCustomPagedScroll) findViewById(R.id.pagedScroll);
        pageControl = (ItemPageControl) findViewById(R.id.pageControl);
        
        tvPrice = (TextView)findViewById(R.id.tvPrice);
        tvDiscountPrice = (TextView)findViewById(R.id.tvDiscountPrice);
        tvActivationPrice = (TextView)findViewById(R.id.tvActivationPrice);
        tvFinalPrice = (TextView)findViewById(R.id.tvFinalPrice);
        tvSubscription = (TextView)findViewById(R.id.tvSubscription);
        
        // Needs both the text views above and finalPrice, so it must stay after them.
        configureView();
        
        // Each gallery item is "path\ttitle\tdescription"; the video goes first so its page index
        // is 0, which the tap listener relies on.
        ArrayList<String> items = new ArrayList<String>(); 
		if (videoImagePath != null)
			items.add(videoImagePath + "\t" + videoTitle + "\t" + videoDescription);
		for (int i=0; i<imagePaths.size(); i++)
			items.add(imagePaths.get(i) + "\t" + imageTitles.get(i) + "\t" + imageDescriptions.get(i));
		pagedScroll.setPageControl(pageControl);
		pagedScroll.setInterval(5000);
		pagedScroll.setFeatureItems(items);
		// Page count equals the item list size, video included.
		pageControl.setNumPages(items.size());
		pageControl.setSelectedPage(0);
		pagedScroll.setMovePageListener(new ItemCustomPagedScroll.OnMovePageListener() {
	        @Override
	        public void onData(int page) {
	        	// Pages arrive zero-based but are labelled one-based, so page 0 is reported as
	        	// "Screen1", matching the impression sent at the end of onCreate.
	        	int i = page+1;
	        	String sPage = "Screen" + i;
	        	eventAnalytics("dondeEstaStore", "SeeCarFeatures", sPage);
	        	
	  	       	Product product = new Product()
		        	.setId(partnerId);

		        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
		        	.addImpression(product, "Screen" + i);

		        // Register the product impression and a screenview with Analytics
		        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		        t.setScreenName("DeviceDetailView");
		        t.send(builder.build());  
	        }
	    });
		pagedScroll.setOnTapListener(new ItemCustomPagedScroll.OnTapListener() {
	        @Override
	        public void onData(int page) {
	        	// Taps on any other page, or on page 0 when there is no video, do nothing.
	        	if (page == 0 && (videoImagePath != null)) {
	        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
					startActivity(browserIntent);
	        	}
	        }
	    });
		
    	// Records the first page's impression under the same "Screen1" label the move listener
    	// gives page 0.
    	Product product = new Product()
    		.setId(partnerId);

    	HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
    		.addImpression(product, "Screen1");

    	// Register the product impression and a screenview with Analytics
    	Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
    	t.setScreenName("DeviceDetailView");
    	t.send(builder.build());  
    }
    
    @Override
    protected void onDestroy() {
		
		super.onDestroy();
		
		// Pairs with registerBaseActivityReceiver in onCreate.
		unRegisterBaseActivityReceiver();	
        unbindDrawables();
	}
    
    public void onBack(View view) {
    	
    	finish();
    }
    
    /**
     * Starts the purchase flow; every path but the unavailable-country one goes through a server
     * profile refresh before buy() can run.
     */
    public void onclickBuyDevice(View view) {
    	
    	String rol = MainApplication.startData.ego.rol;
    	String email = MainApplication.startData.ego.email;
    	String name = MainApplication.startData.ego.name;
    	
    	AppServerMethods appServer = new AppServerMethods();
		// Reports the click with the device type appended; the callback is empty, so this
		// request's result never affects the flow below.
		appServer.setAction(this, "clickBuyNow" + type, new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
			}
		});
		
		eventAnalytics("dondeEstaStore", "ClickBuyCar", AppMethods.getRolLabelForAnalytics(rol));	
    	
    	// Verify country    	
    	if (shippingCountry!=null && shippingCountry.equals("empty")) {

    		// Accept (bResult true) opens a mail chooser; with no mail app the chooser throws
    		// ActivityNotFoundException and a toast is shown instead.
    		AppDialogs.msgDialogWithButtons(this, null, getString(R.string.CountryNotAvailable), getString(R.string.Cancel), getString(R.string.Accept), null, new ItemCustomDialog.OnEventDialogListener() {
    			@Override
				public void onData(boolean bResult) {
					
					if (bResult) {
						Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						    "mailto", "contact@support.example", null));
						i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
						i.putExtra(Intent.EXTRA_TEXT, "");
						try {
						    startActivity(Intent.createChooser(i, "Send mail..."));
						} catch (ActivityNotFoundException ex) {
						    Toast.makeText(DeviceDetailView.this, getString(R.string.NoEmailClients), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
    	}
    	else {
    		// The cancel listener is empty, so cancelling only hides the dialog; the server
    		// callback still runs afterwards.
    		final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.Wait), true, true, new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    		            
    			}
    		});
    		appServer = new AppServerMethods();
    		// On failure only the progress dialog is dismissed and the user stays on this screen.
    		appServer.setStart(this, new AppServerMethods.OnFinishListener() {
    			@Override
    			public void onData(boolean bResult, String sResponse) {
    				pd.dismiss();
    				if (bResult) {
    					
    					XMLParser parser = new XMLParser();
    					NodeList nl = parser.getDomElement(sResponse).getElementsByTagName("ego");
    					// A response without an "ego" element notifies the SettingsView and
    					// DevicesView receivers and closes this screen.
    					if (nl.getLength() > 0) {

    						// With several "ego" elements the last one's values win; each pass
    						// also writes its email to preferences under shippingEmail.
    						for (int i = 0; i < nl.getLength(); i++) {
    							
    							Element e = (Element) nl.item(i);
    							
    							EGOUserEmailValidated = Boolean.parseBoolean(parser.getValue(e, "emailValidated"));
    							EGOUserEmail = parser.getValue(e, "email");
    							
    							MainApplication.startData.ego.emailValidated = EGOUserEmailValidated;
    							MainApplication.startData.ego.email = EGOUserEmail;
    							
    							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DeviceDetailView.this);
    							SharedPreferences.Editor editor = prefs.edit();
    							editor.putString("com.braranex.kinlocate.shippingEmail", EGOUserEmail);
    							editor.commit();
    						}
    						
    						// An unvalidated user gets an input dialog prefilled with the current
    						// email instead of proceeding.
    						if (EGOUserEmailValidated) {
    							
    							buy();
    						}
    						else
    						{
    							AppDialogs.customEmailEditTextDialog(DeviceDetailView.this, getString(R.string.app_name), getResources().getString(R.string.ValidateEmail), EGOUserEmail, "email", getString(R.string.No), getString(R.string.Yes), new AppDialogs.OnDialogListener() {
    								@Override
    								public void onData(boolean bResult, String sData) {
    									
    									if (bResult) {
    										
    										Pattern pattern = Patterns.EMAIL_ADDRESS;
    										// Input must be non-blank and match
    										// Patterns.EMAIL_ADDRESS; otherwise an explanatory
    										// message is shown and nothing is sent.
    										if (!sData.trim().equals("") && (pattern.matcher(sData).matches())) {
    											
    											eventAnalytics("dondeEstaStore", "ValidateEmailNow", "Accept");
    											
    											// buy() is not called here, so after validating the
    											// user has to tap buy again.
    											validateEmail(sData);
    										}
    										else {
    											
    											AppDialogs.msgDialog(DeviceDetailView.this, null, getString(R.string.PleaseEmail), 5500.0);
    										}
    									}
    									else
    										eventAnalytics("dondeEstaStore", "ValidateEmailNow", "Declined");
    								}
    							});
    						}
    					}
    					else {
    						
    						sendBroadcast(new Intent("SettingsView"));
    			    		sendBroadcast(new Intent("DevicesView"));
    						finish();
    					}
    				}
    			}
    		});
    	}
    }
    
    /**
     * Saves the shipping country, opens PurchaseSummaryView when an address is stored or
     * ShippingDataView otherwise, and then logs checkout step 1.
     */
    public void buy() {
    	
    	// Save Country.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("com.braranex.kinlocate.shippingCountryName", shippingCountry);
    	editor.commit();
    	
    	// Get Shipping Address.
    	String address = prefs.getString("com.braranex.kinlocate.shippingAddress", "");
    	// The "" default means no address has been saved yet, which sends the user to enter
    	// shipping data first.
    	if (address.length() > 0) {

    		Intent intent = new Intent(this, PurchaseSummaryView.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("com.braranex.kinlocate.xml", lastXML);
    		bundle.putString("com.braranex.kinlocate.devicePartnerId", partnerId);
    		bundle.putString("com.braranex.kinlocate.deviceName", deviceName);
    		bundle.putString("com.braranex.kinlocate.deviceTitle", title);
    		bundle.putString("com.braranex.kinlocate.deviceShippingPrice", shippingPrice);  
    		bundle.putString("com.braranex.kinlocate.deviceFinalPrice", finalPrice);   
    		bundle.putString("com.braranex.kinlocate.deviceSubscriptionPrice", subscriptionPrice);
    		bundle.putString("com.braranex.kinlocate.deviceCurrency", currency);   
    		intent.putExtras(bundle);
    		startActivity(intent);
    	}
    	else {

    		Intent intent = new Intent(this, ShippingDataView.class);
    		Bundle bundle = new Bundle();
    		// Same extras as the summary path plus a shippingAction flag, so ShippingDataView can
    		// carry the purchase on.
    		bundle.putInt("com.braranex.kinlocate.shippingAction", 0);   
    		bundle.putString("com.braranex.kinlocate.xml", lastXML);
    		bundle.putString("com.braranex.kinlocate.devicePartnerId", partnerId);
    		bundle.putString("com.braranex.kinlocate.deviceName", deviceName);
    		bundle.putString("com.braranex.kinlocate.deviceTitle", title);
    		bundle.putString("com.braranex.kinlocate.deviceShippingPrice", shippingPrice); 
    		bundle.putString("com.braranex.kinlocate.deviceFinalPrice", finalPrice); 
    		bundle.putString("com.braranex.kinlocate.deviceSubscriptionPrice", subscriptionPrice); 
    		bundle.putString("com.braranex.kinlocate.deviceCurrency", currency);   
    		intent.putExtras(bundle);
    		startActivity(intent);
    	}
    	
    	   	
        Product product = new Product()
        	.setId(partnerId);
        
        // Sent after either screen has been started, so step 1 is logged on both paths.
        ProductAction productAction = new ProductAction("checkout")
        	.setCheckoutStep(1);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
        	.addProduct(product)
        	.setProductAction(productAction);

        // Register the checkout step and a screenview with Analytics
        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.setScreenName("DeviceDetailView");
        t.send(builder.build());
    	
    }
    
    /**
     * Asks the server to send a validation mail; a failure dismisses the progress dialog silently.
     */
    private void validateEmail(String email) {
    	
    	final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.Wait), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
    	});
    	
    	AppServerMethods appServer = new AppServerMethods();	
    	appServer.validateEmail(this, email, new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				
				pd.dismiss();
				
				// The confirmation is shown only when bResult is true.
				if (bResult)
					AppDialogs.msgDialog(DeviceDetailView.this, getString(R.string.app_name), getResources().getString(R.string.ValidationEmailSent), null, 5500.0);
			}
    	});
    }
    
    public void configureView() {
    
    	String parsePrice;
      	String parseDiscountPrice; 
      	String parseActivationPrice;
      	String parseFinalPrice;
      	// Any currency other than "EUR" is shown with "$".
      	String signCurrency = "$";
      	if (currency.compareTo("EUR")==0)
      		signCurrency = "€";
      	
      	// Only price and activation decide the whole-number mode; when both are whole, all four
      	// values are shown as integers rounded up, e.g. price "100", activation "0", discount
      	// "19.5" shows "100", "20".
      	if (Float.parseFloat(price) == Math.ceil(Float.parseFloat(price)) && Float.parseFloat(activationPrice) == Math.ceil(Float.parseFloat(activationPrice))) {
      		
      		parsePrice = String.valueOf((int)Math.ceil(Float.parseFloat(price)));
      		parseDiscountPrice = String.valueOf((int)Math.ceil(Float.parseFloat(discountPrice)));
      		parseActivationPrice = String.valueOf((int)Math.ceil(Float.parseFloat(activationPrice)));
      		parseFinalPrice = String.valueOf((int)Math.ceil(Float.parseFloat(finalPrice)));
      	}
		else {
			
			String[] array;

			// Splitting with limit −1 keeps trailing empty parts. Examples: "9.5" gives ["9","5"],
			// padded to "9.50"; "9.05" stays "9.05"; "9" has no point and becomes "9.00".
			array = price.split("\\.", -1); 
			if (array.length == 2) {
				
				int cents = Integer.parseInt(array[1], 10);
				
				// Pad a single decimal digit to two (e.g. "9.5" -> "9.50")
				if (cents < 10 && array[1].length() < 2)
					array[1] += "0";
				
				parsePrice = array[0] + "." + array[1];
			}
			else
				parsePrice = array[0] + ".00";
			
			// Same two-digit padding as the price, applied to the discount.
			array = discountPrice.split("\\.", -1); 
			if (array.length == 2) {
				
				int cents = Integer.parseInt(array[1], 10);
				
				if (cents < 10 && array[1].length() < 2)
					array[1] += "0";
				
				parseDiscountPrice = array[0] + "." + array[1];
			}
			else
				parseDiscountPrice = array[0] + ".00";
			
			// Same padding applied to the activation price.
			array = activationPrice.split("\\.", -1); 
			if (array.length == 2) {
				
				int cents = Integer.parseInt(array[1], 10);
				
				if (cents < 10 && array[1].length() < 2)
					array[1] += "0";
				
				parseActivationPrice = array[0] + "." + array[1];
			}
			else
				parseActivationPrice = array[0] + ".00";
			
			// Needed because finalPrice comes from a float string, e.g. "89.9" becomes "89.90".
			array = finalPrice.split("\\.", -1); 
			if (array.length == 2) {
				
				int cents = Integer.parseInt(array[1], 10);
				
				if (cents < 10 && array[1].length() < 2)
					array[1] += "0";
				
				parseFinalPrice = array[0] + "." + array[1];
			}
			else
				parseFinalPrice = array[0] + ".00";
		}

		// Euro amounts put the sign after the number and others put it before; the discount always
		// gets a leading minus.
		if (currency.compareTo("EUR")==0) {
			
			tvPrice.setText(parsePrice + signCurrency);
			tvDiscountPrice.setText("-" + parseDiscountPrice + signCurrency);
			tvActivationPrice.setText(parseActivationPrice + signCurrency);
			tvFinalPrice.setText(parseFinalPrice + signCurrency);
			// The subscription price is inserted as received, without the padding above.
			tvSubscription.setText(getString(R.string.wearableInfoSeven, subscriptionPrice + signCurrency));
		}
		else {
			
			tvPrice.setText(signCurrency + parsePrice);
			tvDiscountPrice.setText("-" + signCurrency + parseDiscountPrice);
			tvActivationPrice.setText(signCurrency + parseActivationPrice);
			tvFinalPrice.setText(signCurrency + parseFinalPrice);
			tvSubscription.setText(getString(R.string.wearableInfoSeven, signCurrency + subscriptionPrice));
		}
		
		// A zero subscription hides the line; INVISIBLE keeps its layout space, so the rest of the
		// layout does not shift.
		if (Float.parseFloat(subscriptionPrice) == 0)
			tvSubscription.setVisibility(View.INVISIBLE);
    }
}
