/*
 * Reads a wearable serial typed by the user and checks it, using the kin state, kin index, XML and
 * role that onCreate takes from the launching intent's extras. onClickAccept first broadcasts to
 * earlier screens and then shows a bad-serial dialog unless the serial passes both the length and
 * prefix checks. When kin_state is 1, it also finds the kin element at index kin in the XML.
 */
package com.braranex.kinlocate.view.wearable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.util.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JoinWearableView extends AppBaseActivity {

	/**
	 * A serial passes only if it starts with one of these three-character prefixes, compared
	 * case-sensitively by regionMatches.
	 */
	private static final String SERIAL_CONTROL_A = "AAA";
	private static final String SERIAL_CONTROL_B = "AAB";
	/**
	 * Serials of this length or shorter are rejected, so "AAA123" (6 characters) fails and
	 * "AAA1234" (7) passes on to the prefix check.
	 */
	private static final int SERIAL_MAX_SIZE = 6;
	
	ViewFlipper vf;
	TextView textViewWait = null;
	EditText editTextSerial = null;
	Button buttonAccept = null;
	
	int kin_state = 0;
	int kin;
	String lastXML;
	private String mRole;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_wearable_view);	
        registerBaseActivityReceiver();
        
		editTextSerial = (EditText) findViewById(R.id.editTextSerial);
		buttonAccept = (Button) findViewById(R.id.ButtonAccept);

		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 for a missing key, so an intent without kin_state or kin takes the else
		// branch below and indexes kin 0.
		kin_state = bundle.getInt("com.braranex.kinlocate.kin_state");
		kin = bundle.getInt("com.braranex.kinlocate.kin");
		lastXML = bundle.getString("com.braranex.kinlocate.xml");
		mRole = bundle.getString("com.braranex.kinlocate.rol");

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

	public void onClickQuery(View view) {
		AppDialogs.imageDialog(this, null, 5500.0, true);
	}
    
	public void onClickAccept(View view) {
		
	    Intent broadcastIntent;
	    
	    // Notify prior activities
		broadcastIntent = new Intent("GetWearableView");
		// These broadcasts go out before the serial is checked, so they are sent even when the
		// serial is then rejected.
		sendBroadcast(broadcastIntent);
		broadcastIntent = new Intent("AddFamilyMemberView");
		sendBroadcast(broadcastIntent);
	    
	    // Get IMEI from EditView
		String imei = editTextSerial.getText().toString();

    	// Check serial valid or not
		if (imei.length() <= SERIAL_MAX_SIZE) {
    		AppDialogs.msgDialog(this, null, getString(R.string.joinWearableBadSerial));
    	} else {
    		// Serial type A or B
        	if (imei.regionMatches(0,SERIAL_CONTROL_A, 0, SERIAL_CONTROL_A.length())
        			|| imei.regionMatches(0,SERIAL_CONTROL_B, 0, SERIAL_CONTROL_B.length())) {
    		new AppServerMethods();
		        
    		// kin_state 1: look up the selected kin in the received XML
            if (kin_state == 1) {
		        XMLParser parser = new XMLParser();
		        Document doc = parser.getDomElement(lastXML); // getting DOM element
		        
		        NodeList nl = doc.getElementsByTagName("kin");
		        
		        // An empty list is skipped; an index kin past the last element makes item return
		        // null.
		        if (nl.getLength() > 0) {
			        Element e = (Element) nl.item(kin);// get person
			        
			        parser.getValue(e, "name");
			        parser.getValue(e, "rol");
			        parser.getValue(e, "msisdn");
		        }
			    		        
		    } else {
		    	
		    	String role = mRole;
		        
		    }	
        	} else {
        		// Serial type Unknow
        		AppDialogs.msgDialog(this, null, getString(R.string.joinWearableBadSerial)); 
        	}
    	}
		
	}

}
