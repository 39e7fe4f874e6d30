/*
 * Shows a closing message naming the user's email after a purchase; Accept closes the screen and
 * sends an analytics checkout hit.
 */
package com.braranex.kinlocate.view.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class EndOfPurchaseView extends AppBaseActivity{
	
	String deviceId;
	String partnerId;
	String title;
	String lastXML;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_of_purchase_view);
        this.registerBaseActivityReceiver();
        
		Intent intent = getIntent();
		lastXML = intent.getExtras().getString("com.braranex.kinlocate.xml");
		
		// Reloads the shared startData from the XML passed by the caller, so the email read next
		// comes from that XML.
		MainApplication.startData.setValuesFromXML(lastXML);
		
		String EGOUserEmail = MainApplication.startData.ego.email;
		TextView text = (TextView) findViewById(R.id.text);
		// The string resource receives the email as its format argument.
		text.setText(getResources().getString(R.string.endWearableInfoOne,EGOUserEmail));
    }
    
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.unRegisterBaseActivityReceiver();
		unbindDrawables();
	}
	

	/**
	 * Finishes first; the analytics hit below still sends because finish only schedules the
	 * activity's teardown.
	 */
	public void onclickAccept(final View view){
		this.finish();
		
		Product product = new Product()
        .setId(partnerId);

        // Marks checkout step 5, with the product id taken from partnerId.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
        .setCheckoutStep(5);

        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
        .addProduct(product)
        .setProductAction(productAction);
       
        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER); 
        t.setScreenName("EndOfPurchaseView");
        t.send(screenViewBuilder.build());
	}

}
