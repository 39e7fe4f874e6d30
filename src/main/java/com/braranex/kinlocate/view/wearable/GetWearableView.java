package com.braranex.kinlocate.view.wearable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppConstants;
import com.braranex.kinlocate.util.XMLParser;
import com.braranex.kinlocate.view.devices.PurchaseSummaryView;
import com.braranex.kinlocate.view.devices.ShippingDataView;

import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows the wearable offer built from the first "wearable" element of the XML passed in under
 * "com.braranex.kinlocate.xml". Tapping the device opens JoinWearableView.
 */
public class GetWearableView extends AppBaseActivity {

	// Intent Extra Labels
    public static final String GET_WEARABLE_RESULT ="com.braranex.kinlocate.getWearableResult";
    
    public static final int RESULT_HAVE_SHARTPHONE = 0;
    
    String lastXML;
    String role;
    // The offer's purchase extras, filled by editView, handed on by onclickBuyDevice
    Bundle offer = new Bundle();
    
    /**
     * The same amount is added to the base price for the "plus" price and shown as the early buyer
     * discount. Plus minus discount therefore equals the final price: price 79 shows $99, -$20 and
     * $79.
     */
    static final int PRICE_DISCOUNT = 20;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_wearable_view);
        // Keep this paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
        
        Bundle bundle = getIntent().getExtras();
        
        // The bundle is read without a null check, so callers must supply both the xml and rol
        // extras.
        lastXML = bundle.getString("com.braranex.kinlocate.xml");
        role = bundle.getString("com.braranex.kinlocate.rol");
        
        editView(lastXML,role);

        
        LinearLayout linearLayoutDevice = (LinearLayout) findViewById(R.id.wearableDevice);	
		linearLayoutDevice.setOnClickListener(new View.OnClickListener() {			 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetWearableView.this, JoinWearableView.class);
				
				Bundle bundle = new Bundle();
				
				bundle.putString("com.braranex.kinlocate.xml",lastXML);
				bundle.putString("com.braranex.kinlocate.rol",role);
				// kin_state 0 tells JoinWearableView to skip the kin lookup. No "kin" extra is
				// sent, so it reads the default 0.
				bundle.putInt("com.braranex.kinlocate.kin_state", 0);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
    }


    @Override
    protected void onDestroy() { 
       super.onDestroy();
       unRegisterBaseActivityReceiver();
	   unbindDrawables();

    }
    
    public void onBack(View view) {
    	finish();

    }
    
	public void onclickBuyDevice(View view) {
		
		// get if there is a "shippingAddress" saved in SharedPreferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The empty default means a missing key and a saved empty address both lead to the
		// shipping form.
		if (preferences.getString("com.braranex.kinlocate.shippingAddress", "").length() > 0) {
			// There is already a ShippingAddress saved, launch the purchase summary
			Intent intent = new Intent(this, PurchaseSummaryView.class);
			Bundle bundle = new Bundle(offer);
			bundle.putString("com.braranex.kinlocate.xml", lastXML);
			bundle.putString("com.braranex.kinlocate.rol", role);
			intent.putExtras(bundle);
            startActivity(intent);
		} else {
			// There is not a ShippingAddress, launch ShippingDataView with action to add a new ShippingAddress
			Intent intent = new Intent(this, ShippingDataView.class);
			Bundle bundle = new Bundle(offer);
			bundle.putString("com.braranex.kinlocate.xml", lastXML);
			bundle.putString("com.braranex.kinlocate.rol", role);
			bundle.putInt("com.braranex.kinlocate.shippingAction", 0);
			intent.putExtras(bundle);
            startActivity(intent);
		} 

	}

	/**
	 * Fills the offer texts from the raw role code and the first wearable's price and currency.
	 */
	public void editView(String xml, String rol) {

        String role = "";
    	
        // get family relation
        if (rol.equals("son")) {
        	// Only an exact "son" gives the son text. Any other value, including a different case,
        	// is shown as daughter, and a null rol throws.
        	role = getString(R.string.RolSonLowerCase);
        } else {
        	role = getString(R.string.RolDaughterLowerCase);
        }
        
        // Set Info first Text, with localized Strings
        String textOne = getString(R.string.wearableInfoOne, role);
        TextView mTextView = (TextView) findViewById(R.id.textInfoOne);
	    mTextView.setText(textOne);
	    
		// Get Manage Elements from XML
        XMLParser parser = new XMLParser();
        String xmlString = xml;        
        
        Document doc = parser.getDomElement(xmlString); // getting DOM element
        
        // Only item 0 is read, and any further wearable elements are ignored.
        NodeList nl = doc.getElementsByTagName("wearable");            
        
        // first wearable in received XML
        Element e = (Element) nl.item(0);// get child node
        String price = null;
        String currency = null;

        String priceSubscription = null;
        String currencySubscription = null;
    
        // Check if result not null
        if (e != null) {
            
            price = parser.getValue(e, "price");
            currencySubscription = currency = parser.getValue(e, "currency");
            priceSubscription = parser.getValue(e, "subscriptionPrice");
            offer.putString(AppConstants.DEVICE_PARTNER_ID, parser.getValue(e, "partnerId"));
            offer.putString(AppConstants.DEVICE_NAME, parser.getValue(e, "deviceName"));
            offer.putString(AppConstants.DEVICE_TITLE, parser.getValue(e, "title"));
            offer.putString(AppConstants.DEVICE_FINAL_PRICE, price);
            offer.putString(AppConstants.DEVICE_SHIPPING_PRICE, parser.getValue(e, "shipping"));
            offer.putString(AppConstants.DEVICE_SUBSCRIPTION_PRICE, priceSubscription);
            offer.putString(AppConstants.DEVICE_CURRENCY, currency);

        }
        // Without a wearable or its currency there is no offer to show.
        if (currency == null) return;
        
        // Sing Currency
        String singCurrency = "$";
        // Any currency other than exactly "EUR" is shown with "$".
        if (currency.compareTo("EUR") == 0) singCurrency = "€";
        
        // Format Price (at most two decimals)
        DecimalFormat df = new DecimalFormat("#.##");
        // "#.##" drops trailing zeros, so 79.50 shows "79.5" and 79 shows "79".
        String parsePrice = df.format(Float.parseFloat(price));
        String wearablePrice = singCurrency + parsePrice;
    	
        // Sing Currency Subscription
        String singCurrencySubscription = "$";
        if (currencySubscription.compareTo("EUR") == 0) singCurrencySubscription = "€";
        
        // Get Formated Price Subscription, at most two decimals
        priceSubscription = df.format(Float.parseFloat(priceSubscription));
        String monthlySubscriptionPrice = singCurrencySubscription + priceSubscription;
        
        // Calculate price Plus
        // $ price + 20
        float fPlusPrice = Float.parseFloat(price) + PRICE_DISCOUNT;
        String sPlusPrice = singCurrency + df.format(fPlusPrice); 
        mTextView = (TextView) findViewById(R.id.textPlusPrice);
  	    mTextView.setText(sPlusPrice);
  	  
  	    // Calculate Early Buyer Price
  	    // - $ 20
        int iEarlyPrice = PRICE_DISCOUNT;
        // This is a fixed amount that does not depend on the price, for example "-$20".
        String sEarlyPrice = "-" + singCurrency + Integer.toString(iEarlyPrice); 
        mTextView = (TextView) findViewById(R.id.textEarlyPrice);
  	    mTextView.setText(sEarlyPrice);
  	  	
  	    // Activation Price
        // $ 0
        String sActivationPrice = singCurrency + "0"; 
        mTextView = (TextView) findViewById(R.id.textActivationPrice);
  	    mTextView.setText(sActivationPrice);
  	  
  	    // Final Price
        mTextView = (TextView) findViewById(R.id.textFinalPrice);
  	    // The final line shows the plain base price, which matches plus minus early.
  	    mTextView.setText(wearablePrice);
        
	    // Info Price Note
        String stringFinal = getString(R.string.wearableInfoSeven, monthlySubscriptionPrice);
        mTextView = (TextView) findViewById(R.id.textPriceNote);
  	    mTextView.setText(stringFinal);
  	    
		
	}
}
