/*
 * Shows the order summary for a device purchase before payment: item title, item price, shipping,
 * total and subscription price, plus the shipping contact read from default shared preferences.
 * onCreate takes the device and price strings from the launching intent's extras and computes the
 * total once. onResume redraws prices and address through editView each time the screen returns.
 * The accept button forwards the same extras to PaymentView and logs a checkout step to analytics,
 * and the edit button hands them to ShippingDataView. After a successful server purchase call,
 * sendAuthorizationToServer notifies other screens by broadcast and replaces this screen with
 * EndOfPurchaseView.
 */
package com.braranex.kinlocate.view.devices;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppServerMethods;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class PurchaseSummaryView extends AppBaseActivity {
	private String deviceName;
	private String lastXML;
	private String partnerId;
	private String title;

	/**
	 * Prices arrive as decimal text and are kept verbatim, so they can be forwarded unchanged to
	 * the next screens; editView parses them again for display.
	 */
	private String shippingPrice;
	private String finalPrice;
	private String subscriptionPrice;
	private String currency;
	
	/**
	 * Sum of finalPrice and shippingPrice, set once in onCreate; editView reads it but never
	 * recomputes it.
	 */
	private float totalPayment = 0.0f;
	
	private static String urlTerms;
	
	 /**
	  * Selects the payment flow; every check against it ignores case, so "PayMill" and "paymill"
	  * behave the same.
	  */
	 private String paymentSystem = "PayMill"; // PayPal , PayMill
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_summary_view);
		
		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();
		Bundle bundle = getIntent().getExtras();
		// The same keys are written back out in onClickAccept and onClickEditAddress, so renaming
		// one means changing all three places.
		lastXML = bundle.getString("com.braranex.kinlocate.xml");
		partnerId = bundle.getString("com.braranex.kinlocate.devicePartnerId");
		deviceName = bundle.getString("com.braranex.kinlocate.deviceName");
		title = bundle.getString("com.braranex.kinlocate.deviceTitle");
	    shippingPrice = bundle.getString("com.braranex.kinlocate.deviceShippingPrice");
	    finalPrice = bundle.getString("com.braranex.kinlocate.deviceFinalPrice");
	    subscriptionPrice = bundle.getString("com.braranex.kinlocate.deviceSubscriptionPrice");
	    currency = bundle.getString("com.braranex.kinlocate.deviceCurrency");
		
		
	    // Both prices must be numeric text: Float.parseFloat throws on null or unparsable input,
	    // which would abort onCreate before any view is filled.
	    totalPayment = Float.parseFloat(finalPrice) + Float.parseFloat(shippingPrice);
	    
		((TextView)findViewById(R.id.textViewItem)).setText(title);
		
		// Overrides the field initializer; because the comparisons ignore case, this matches the
		// same checks as the initial value.
		paymentSystem = "paymill";
		if (paymentSystem.equalsIgnoreCase("paypal"))
		{
			findViewById(R.id.ImageViewPayPal).setVisibility(View.VISIBLE);
			findViewById(R.id.textViewNoPayPal).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textViewNoPayPal)).setPaintFlags(8);
			
			((TextView)findViewById(R.id.TextViewAccept)).setText(getResources().getString(R.string.purchasePlaceWith));
		}
	}
	
	@Override
	public void onResume() {
		// Runs on every return to the foreground, so shipping data in preferences is re-read each
		// time, not only at creation.
		editView();
		
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		unRegisterBaseActivityReceiver();
		unbindDrawables();
		
		super.onDestroy();
	}
	
	ProgressDialog progressDialog = null;
	/**
	 * The null check keeps a second call from stacking another dialog over the first.
	 */
	private void ShowProgressDialog(){
	    if (progressDialog == null)
	    {
	        // Indeterminate and cancelable; if the user cancels with back, the field still holds
	        // the dialog until DismissProgressDialog clears it.
	        progressDialog = ProgressDialog.show(PurchaseSummaryView.this,  getString(R.string.Wait), getString(R.string.Wait), true, true);
	    }
	}
	private void DismissProgressDialog(){
	    if (progressDialog != null)
	    {
	           progressDialog.dismiss();
	           // Clearing the reference lets the next ShowProgressDialog create a fresh dialog.
	           progressDialog = null;
	    }
	}
	
	
	
	
	String ppToken = null;
	private static final String PP_JSON_KEY_TRANSACTIONS = "transactions";
	
	private static final String PP_JSON_KEY_RELATED_RESOURCES = "related_resources";
	private static final String PP_JSON_KEY_RELATED_SALE = "sale";
	private static final String PP_JSON_KEY_ID = "id";
	private static final String PP_JSON_KEY_STATE = "state";
	private static final String PP_JSON_KEY_RELATED_RESPONSE = "response";
	private static final String PP_JSON_KEY_RELATED_AMOUNT = "amount";
	private static final String PP_JSON_KEY_RELATED_CURRENCY = "currency";
	private static final String PP_JSON_KEY_RELATED_TOTAL = "total";
	private static final String PP_JSON_KEY_RELATED_DESCIRPTION = "description";
	
	private static final String PP_STATE_APPROVED = "approved";
	private static final String PP_STATE_COMPLETED = "completed";
	private static final String PP_STATE_INVALID = "invalid";
	private static final String PP_STATE_CANCELED = "canceled";
	
	
	private static final String PP_STATE_EXCEPTION_OAR = "exception_onActivityResult";
	private static final String PP_STATE_FAIL_GET_TOKEN = "failGetToken";
	private static final String PP_STATE_FAIL_GET_TRANSACTION = "failGetTransaction";
	private static final String PP_STATE_EXCEPTION_V = "exception_Verify";
	private static final String PP_STATE_NOT_VERIFY = "notVerify";
	PayPalServerMethods payPalServerMethods = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		
		if (paymentSystem.equalsIgnoreCase("paypal")) {
			
	    }
		
	}
	
	
    private void startEndOfPurchaseView()
    {
		// Broadcasts carry only an action name so the listed screens can react to the completed
		// purchase.
		sendBroadcast(new Intent("DeviceDetailView"));
		sendBroadcast(new Intent("DevicesView"));
		sendBroadcast(new Intent("SettingsView"));
		
		Intent intent = new Intent(this, com.braranex.kinlocate.view.devices.EndOfPurchaseView.class);
		Bundle bundle = new Bundle();
		// Only the device XML is handed on; the price and shipping extras are not.
		bundle.putString("com.braranex.kinlocate.xml", lastXML);
		intent.putExtras(bundle);
		startActivity(intent);	
		// Finishing removes the summary from the back stack, so back from the end screen does not
		// return here.
		finish();
    }
	
    private void sendAuthorizationToServer(String authorizationCode, String correlationId) 
    {
		AppServerMethods appServerMethod = new AppServerMethods();
		// Missing preferences default to empty strings, so the request is sent with blank fields
		// rather than failing.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		String shippingAddress = settings.getString("com.braranex.kinlocate.shippingAddress", "");
		String shippingName = settings.getString("com.braranex.kinlocate.shippingName", "");
		String shippingPhone = settings.getString("com.braranex.kinlocate.shippingPhone", "");
		String shippingZipCode = settings.getString("com.braranex.kinlocate.shippingZipCode", "");
		String shippingCityName = settings.getString("com.braranex.kinlocate.shippingCity", "");
		String shippingStateName = settings.getString("com.braranex.kinlocate.shippingStateName", "");
		String shippingCountryName = settings.getString("com.braranex.kinlocate.shippingCountryName", "");
		
		// Shown before the asynchronous call and dismissed in its callback whatever the outcome.
		ShowProgressDialog();
		appServerMethod.getDevicePurchase(PurchaseSummaryView.this, shippingName, shippingAddress, shippingCountryName, shippingStateName, shippingCityName, shippingZipCode, shippingPhone, partnerId, deviceName, authorizationCode, correlationId, new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				
				DismissProgressDialog();
				
				// On failure the screen stays open with no message; only success moves on to the
				// end screen.
				if(bResult)
				{
					startEndOfPurchaseView();
					Log.i("sendDataPayPalToServer", "Procces succes.");
				}
			}
		});
    }
    
	public void editView()
	{
		// Any currency other than EUR is shown with the dollar sign.
		String point = "$";
		if (currency.compareTo("EUR") == 0)
		{
			point = "€";
		}
		
		
		String finalPriceX = "0";
		String shippingPriceX = "0";
		String totalPaymentX = "0";
		
		// Whole prices are shown without decimals, otherwise with two decimals
		if (Float.parseFloat(finalPrice) == Math.ceil(Float.parseFloat(finalPrice)) && Float.parseFloat(shippingPrice) == Math.ceil(Float.parseFloat(shippingPrice)))
		{
			// For finalPrice "20" and shippingPrice "5", ceil leaves whole values unchanged, so
			// the cast only drops the ".0": "20", "5" and total "25".
			finalPriceX = String.valueOf((int)Math.ceil(Float.parseFloat(finalPrice)));
			shippingPriceX = String.valueOf((int)Math.ceil(Float.parseFloat(shippingPrice)));
			totalPaymentX = String.valueOf((int)Math.ceil(totalPayment));
		}else
		{
			// The -1 limit keeps a trailing empty part. For "19.5" the parts are "19" and "5", and
			// the single digit is padded to give "19.50".
			String[] arrayFinal  = finalPrice.split("\\.",-1);
			if (arrayFinal.length == 2)
	        {
	            // Only one-digit fractions are padded; longer ones such as "19.999" are shown
	            // exactly as given.
	            if (arrayFinal[1].length() == 1)
	            {
	                arrayFinal[1] += "0";
	            }

	            finalPriceX = arrayFinal[0] + "." + arrayFinal[1];
	        }
	        else
	        {
	        	// Text without a dot, such as "5", becomes "5.00".
	        	finalPriceX = arrayFinal[0] + ".00";
	        }
			
			
			String[] arrayShipping  = shippingPrice.split("\\.",-1);
			if (arrayShipping.length == 2)
	        {
	            if (arrayShipping[1].length() == 1)
	            {
	            	arrayShipping[1] += "0";
	            }

	            shippingPriceX = arrayShipping[0] + "." + arrayShipping[1];
	        }
	        else
	        {
	        	shippingPriceX = arrayShipping[0] + ".00";
	        }
			
			
			// The total is split from the float's string form, not from input text; 19.5 plus 5
			// gives 24.5, shown as "24.50".
			String[] arrayTotal  = String.valueOf(totalPayment).split("\\.",-1);
			if (arrayTotal.length == 2)
	        {
	            if (arrayTotal[1].length() == 1)
	            {
	            	arrayTotal[1] += "0";
	            }

	            totalPaymentX = arrayTotal[0] + "." + arrayTotal[1];
	        }
	        else
	        {
	        	totalPaymentX = arrayTotal[0] + ".00";
	        }
		}
		

		// EUR places the symbol after the number ("24.50€"), other currencies before it
		// ("$24.50").
		if (currency.compareTo("EUR") == 0)
		{
			((TextView)findViewById(R.id.textViewFinalPrice)).setText(new StringBuilder().append(finalPriceX).append(point).toString());
	       	((TextView) findViewById(R.id.textViewShippingPrice)).setText(new StringBuilder().append(shippingPriceX).append(point).toString());
	       	((TextView)findViewById(R.id.textViewTotalPrice)).setText(new StringBuilder().append(totalPaymentX).append(point).toString());
	       	((TextView)findViewById(R.id.textViewPlaceOrderPrice)).setText(new StringBuilder().append(totalPaymentX).append(point).toString());
	       	
	       	((TextView)findViewById(R.id.textViewSubscription)).setText(getString(R.string.wearableInfoSeven,new StringBuilder().append(subscriptionPrice).append(point).toString()));
		}else
		{
			((TextView)findViewById(R.id.textViewFinalPrice)).setText(new StringBuilder().append(point).append(finalPriceX).toString());
	       	((TextView)findViewById(R.id.textViewShippingPrice)).setText(new StringBuilder().append(point).append(shippingPriceX).toString());
	       	((TextView)findViewById(R.id.textViewTotalPrice)).setText(new StringBuilder().append(point).append(totalPaymentX).toString());
	       	((TextView)findViewById(R.id.textViewPlaceOrderPrice)).setText(new StringBuilder().append(point).append(totalPaymentX).toString());
	       	
	       	((TextView)findViewById(R.id.textViewSubscription)).setText(getString(R.string.wearableInfoSeven, new StringBuilder().append(point).append(subscriptionPrice).toString()));
		}
		
		
		
	       	// Each field is set only when its stored value is non-empty, so otherwise the layout's
	       	// own text stays.
	       	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	       	String mail = settings.getString("com.braranex.kinlocate.shippingAddress", "");
	        if (mail.length() > 0) 
	        {
	        	((TextView)findViewById(R.id.textViewAddress)).setText(mail);
	        }
	        
	        mail = settings.getString("com.braranex.kinlocate.shippingName", "");
	        if (mail.length() > 0) 
	        {
	        	((TextView)findViewById(R.id.textViewName)).setText(mail);
	        }
	        
	        mail = settings.getString("com.braranex.kinlocate.shippingEmail", "");
	        if (mail.length() > 0) 
	        {
	        	((TextView)findViewById(R.id.textViewMail)).setText(mail);
	        }
	        
	        mail = settings.getString("com.braranex.kinlocate.shippingZipCode", "");
			String mailCity = settings.getString("com.braranex.kinlocate.shippingCity", "");
			// The joined string always contains the space, so its length is at least one and the
			// city field is always overwritten, even with a lone space when both values are empty.
			mailCity +=" " +mail;
	        if (mailCity.length() > 0) 
	        {
	        	((TextView)findViewById(R.id.textViewAddressCity)).setText(mailCity);
	        }
			// The state is set without a length check, so an empty stored value clears the field.
			mail = settings.getString("com.braranex.kinlocate.shippingStateName", "");
        	((TextView)findViewById(R.id.textViewAddressState)).setText(mail);
	        
	        mail = settings.getString("com.braranex.kinlocate.shippingPhone", "");
	        if (mail.length() > 0) 
	        {
	        	((TextView)findViewById(R.id.textViewPhone)).setText(mail);
	        }
	}

	/*
	 ************************** Buttons onClick *********************
	 */
	
	public void onBack(View v)
	{
		finish();
	}
	
	public void onClickAccept(View view)
	{
		// Only the non-paypal flow does anything on accept.
		if (!paymentSystem.equalsIgnoreCase("paypal"))
		{
			
			// Forwards every extra this screen received, so PaymentView gets the same device and
			// price data.
			Intent intent = new Intent(this, com.braranex.kinlocate.view.devices.PaymentView.class);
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
			// Request code 0; PaymentView's result comes back through onActivityResult.
			startActivityForResult(intent, 0);	
			
			
			
			AppServerMethods appServerMethod = new AppServerMethods();
		    // Records the click on the server; the response is not used, so failure here does not
		    // affect the purchase flow.
		    appServerMethod.setAction(this,"clickPlaceOrder", new AppServerMethods.OnFinishListener() {
		        @Override
		        public void onData(boolean bResult, String sResponse) {
		        }
		    });
		    
			Product product = new Product().setId(partnerId);
		    
		    // Reports checkout step 3 for the product identified by partnerId as part of a
		    // screen-view hit.
		    ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT).setCheckoutStep(3);
		    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
		      .addProduct(product)
		      .setProductAction(productAction);

		    Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		    // The screen name stays set on the shared tracker and applies to later hits sent
		    // through it.
		    t.setScreenName("PurchaseSummaryView");
		    t.send(builder.build());
			
		}
	}
	
	
	public void onClickEditAddress(View view)
	{
		Intent intent = new Intent(this, com.braranex.kinlocate.view.devices.ShippingDataView.class);
		
		Bundle bundle = new Bundle();
		// Passes action value 1 along with every extra this screen received.
		bundle.putInt("com.braranex.kinlocate.shippingAction", 1);
		bundle.putString("com.braranex.kinlocate.xml", lastXML);
		bundle.putString("com.braranex.kinlocate.devicePartnerId", partnerId);
		bundle.putString("com.braranex.kinlocate.deviceName", deviceName);
		bundle.putString("com.braranex.kinlocate.deviceTitle", title);
		bundle.putString("com.braranex.kinlocate.deviceShippingPrice", shippingPrice);
		bundle.putString("com.braranex.kinlocate.deviceFinalPrice", finalPrice);
		bundle.putString("com.braranex.kinlocate.deviceSubscriptionPrice", subscriptionPrice);
		bundle.putString("com.braranex.kinlocate.deviceCurrency", currency);
		  
	    intent.putExtras(bundle);
		// Started without finishing, so this screen remains underneath and refreshes through
		// onResume when the user comes back.
		startActivity(intent);
	}
	
 
   
    
    public void onClickNoPayPal(View view)
    {
		Uri uri = Uri.parse("http://www.paypal.com");
		// Opens the address in whatever app handles ACTION_VIEW; startActivity throws
		// ActivityNotFoundException if no such app is installed.
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
		if(launchBrowser != null)
			startActivity(launchBrowser);

    }
}
