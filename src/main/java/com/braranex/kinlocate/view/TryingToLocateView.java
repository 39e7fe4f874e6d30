/*
 * Explains why a family member cannot be located. The screen titles are built from the name passed
 * in the intent. The picture comes from the passed bitmap, or else from a silhouette chosen by
 * role. A checkbox saves a boolean preference, and getShowStatus reads that same key with a
 * default of false so other screens can check the choice; Accept only closes the screen.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;

public class TryingToLocateView extends AppBaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trying_to_locate_view);
		registerBaseActivityReceiver();	

		Bundle b = getIntent().getExtras();
		String name = b.getString("com.braranex.kinlocate.name");
		String role = b.getString("com.braranex.kinlocate.rol");
		Bitmap EGOBitmap = b.getParcelable("com.braranex.kinlocate.egopicture_id");
		
		// The title is the titleWhyCantLocate text, a space, the name and " ?"; the body puts the
		// name between its two strings, with single spaces on each side.
		String mainTitle = getString(R.string.titleWhyCantLocate) + " " + name + " ?";
		String bodyTittle = getString(R.string.bodyTitleOneWhyCantLocate) + " " + name + " " + getString(R.string.bodyTitleTwoWhyCantLocate);
		
		TextView tv = (TextView) findViewById(R.id.textViewTitleWhyCantLocate);
		tv.setText(mainTitle);
		
		tv = (TextView) findViewById(R.id.textViewBodyTitleWhyCantLocate);
		tv.setText(bodyTittle);
				
		// role must be non-null because equals is called on it; any value other than father,
		// mother or son gets the daughter silhouette.
		if (role.equals("father")) {
			ImageView sil_father = (ImageView) findViewById(R.id.minface);
			sil_father.setImageDrawable(getResources().getDrawable(R.drawable.silhouete_father));
		} else if (role.equals("mother")) {
			ImageView sil_mother = (ImageView) findViewById(R.id.minface);
			sil_mother.setImageDrawable(getResources().getDrawable(R.drawable.silhouete_mother));
		} else if (role.equals("son")) {
			ImageView sil_mother = (ImageView) findViewById(R.id.minface);
			sil_mother.setImageDrawable(getResources().getDrawable(R.drawable.silhouete_son));
		} else {
			ImageView sil_mother = (ImageView) findViewById(R.id.minface);
			sil_mother.setImageDrawable(getResources().getDrawable(R.drawable.silhouete_daughter));
		}
		
		// A passed bitmap replaces the silhouette set just above, since both write to the same
		// minface view.
		if (EGOBitmap != null) {
			ImageView image = (ImageView) findViewById(R.id.minface);
			image.setImageBitmap((EGOBitmap));
		}
		
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox1);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Reads the checkbox state from the view again instead of using arg1; the result
				// is written under the key that getShowStatus reads.
				if (((CheckBox) findViewById(R.id.checkBox1)).isChecked()) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("com.braranex.kinlocate.tryingToLocate", true);
					// commit writes the change synchronously, so a getShowStatus call right after
					// this sees the new value.
					editor.commit();
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("com.braranex.kinlocate.tryingToLocate", false);
					editor.commit();
				}
			}
		});
		
		Button button = (Button) findViewById(R.id.ButtonAccept);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TryingToLocateView.this.finish();
			}});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		unbindDrawables();
	}

	
	@Override

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trying_to_locate, menu);
		return true;
	}
	
	
	/**
	 * Returns false until the checkbox has been checked, because false is the default for a
	 * missing key.
	 */
	public static boolean getShowStatus(Activity contextActivity) {
		return PreferenceManager.getDefaultSharedPreferences(contextActivity).getBoolean("com.braranex.kinlocate.tryingToLocate", false);
	}

}
