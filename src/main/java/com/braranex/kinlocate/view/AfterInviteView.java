/*
 * Screen shown after an invitation is sent. It builds a title and a first download step around the
 * invited person's name. It picks an illustration from the invited role and from the partnerView
 * flag of the calling screen. The Accept button only closes the screen.
 */
package com.braranex.kinlocate.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;

public class AfterInviteView extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_invite_view);
		
		// Register the activity without the layout inflate
		registerBaseActivityReceiver();
		
		manageScreen();
		
		// Accept closes the screen without setting any result.
		Button button = (Button) findViewById(R.id.ButtonAccept);
		
		button.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View vv) {
				finish();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.after_invite_view, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unregister the parent activity without the layout inflate
		unRegisterBaseActivityReceiver();
		
	    unbindDrawables();
	}
	
	/**
	 * Expects name, invitedRol and partnerView extras. partnerView is read with getInt, so a
	 * missing value gives 0 and takes the else branch below.
	 */
	private void manageScreen() {
		Bundle b = getIntent().getExtras();
		
		String name = b.getString("com.braranex.kinlocate.name");
		String role = b.getString("com.braranex.kinlocate.invitedRol");
		int comeView = b.getInt("com.braranex.kinlocate.partnerView");
		
		// The title is the first string, the name and the second string, joined by single spaces.
		// The download step is the name followed by its own string.
		String mainTitle = getString(R.string.titleAfterInviteOne) + " " + name + " " + getString(R.string.titleAfterInviteTwo);
		String stepOne = name + " " + getString(R.string.stepAfterInviteDownload);
		
		((TextView)findViewById(R.id.textTittle)).setText(mainTitle);
		((TextView)findViewById(R.id.textStepOne)).setText(stepOne);
		
		// When partnerView is 1, each of the four roles gets its own picture. Otherwise father and
		// mother share one parent picture. A role outside the four sets no picture, so the
		// layout's image stays as it is.
		if (comeView == 1) {
			
			if (role.equals("father")) {
				((ImageView)findViewById(R.id.imageViewIndicate)).setImageResource(R.drawable.after_invite_father);
			} else if (role.equals("mother")) {
				((ImageView)findViewById(R.id.imageViewIndicate)).setImageResource(R.drawable.after_invite_mother);
			} else if (role.equals("son")) {
				((ImageView)findViewById(R.id.imageViewIndicate)).setImageResource(R.drawable.after_invite_son);
			} else if (role.equals("daughter")) {
				((ImageView)findViewById(R.id.imageViewIndicate)).setImageResource(R.drawable.after_invite_daughter);
			}
			
		} else {
			
			if (role.equals("father") || role.equals("mother")) {
				((ImageView)findViewById(R.id.imageViewIndicate)).setImageResource(R.drawable.after_invite_parent);
			} else if (role.equals("son")) {
				((ImageView)findViewById(R.id.imageViewIndicate)).setImageResource(R.drawable.after_invite_son);
			} else if (role.equals("daughter")) {
				((ImageView)findViewById(R.id.imageViewIndicate)).setImageResource(R.drawable.after_invite_daughter);
			}
			
		}
				
	}
	
	
}
