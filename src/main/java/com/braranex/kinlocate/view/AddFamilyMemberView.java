/*
 * Screen for adding a son or daughter as a family member. It shows the role's picture and texts
 * for that role. The smartphone option returns a result to the caller, and the wearable option
 * opens GetWearableView with the same data. The xml and role extras read in onCreate are kept in
 * fields so both click paths can pass them on.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.view.wearable.GetWearableView;

public class AddFamilyMemberView extends AppBaseActivity {
	
	/**
	 * Definitions
	 */
	// Rol
	String role;
	// Xml
	String lastXML;
	
	/**
	 * Extra key under which onclickSelect returns the chosen option to the caller.
	 */
	public final static String ADD_FAMILY_MEMBER_RESULT = "com.braranex.kinlocate.addFamilyMemberResult";
	public final static int RESULT_HAVE_SHARTPHONE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family_member_view);
		
		// Register the activity without the layout inflate
		registerBaseActivityReceiver();
		
		// Get the Xml;
		lastXML = getIntent().getExtras().getString("com.braranex.kinlocate.xml");
		// The intent is expected to carry extras. The role is read before editUI because the
		// picture and texts chosen there depend on it.
		role = getIntent().getExtras().getString("com.braranex.kinlocate.rol");
		
		this.editUI(role);
		
		LinearLayout optionWearable = (LinearLayout) findViewById(R.id.optionWearable);
		optionWearable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				
				// The wearable path forwards the xml and role extras unchanged, so GetWearableView
				// gets what this screen received.
				intent = new Intent(AddFamilyMemberView.this,GetWearableView.class);
				Bundle b = new Bundle();
				b.putString("com.braranex.kinlocate.xml", lastXML);
				b.putString("com.braranex.kinlocate.rol", role);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unregister the parent activity without the layout inflate
		unRegisterBaseActivityReceiver();
		
	    unbindDrawables();
	}
	
	public void onBack(View v) {
		finish();
	}
	
	
	/**
	 * Any role other than "son", including "daughter", gets the daughter picture and wording. The
	 * translated role fills the format argument of both afmSelectNumber and afmNoPhone, so both
	 * sentences name the same role.
	 */
	private void editUI(String rol) {
		String translateRol;
		// depending of rol
		if(rol.equals("son")) {
			((ImageView) findViewById(R.id.imageRol)).setImageDrawable(getResources().getDrawable(R.drawable.circle_son));
			translateRol = (String) getString(R.string.RolSonLowerCase);
		}
		else {
			((ImageView) findViewById(R.id.imageRol)).setImageDrawable(getResources().getDrawable(R.drawable.circle_daughter));
			translateRol = (String) getString(R.string.RolDaughterLowerCase);
		}
		
		// Text
		String selectPhone = (String) getString(R.string.afmSelectNumber, translateRol);
		((TextView) findViewById(R.id.textInfo)).setText(selectPhone);
		
		String noPhone = (String) getString(R.string.afmNoPhone, translateRol);
		((TextView) findViewById(R.id.textNoPhone)).setText(noPhone);
		
	}
	
	
	public void onclickSelect(View v) {
		
		Intent intent = new Intent();
		
		// The caller reads ADD_FAMILY_MEMBER_RESULT and the role from the returned intent, and
		// RESULT_HAVE_SHARTPHONE (0) marks the smartphone choice.
		intent.putExtra(ADD_FAMILY_MEMBER_RESULT, RESULT_HAVE_SHARTPHONE);
		// The role goes back with the result so the caller knows which member the smartphone
		// choice is for.
		intent.putExtra("com.braranex.kinlocate.rol", role);
		setResult(Activity.RESULT_OK, intent);
		
		finish();
		
	}
	
	
}
