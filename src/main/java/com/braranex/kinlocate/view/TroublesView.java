/*
 * Shows the trouble entries of one car as a list of preference rows, or a "no troubles" message
 * when there are none. onCreate parses the XML passed in the launching intent into the shared
 * start data. It then copies the chosen car's troubles into the local Trouble list, and
 * putItemsOnList builds the rows from that list. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.PreferenceBaseActivity;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemTroublePreference;
import com.braranex.kinlocate.objects.Car;

import java.util.ArrayList;
import java.util.List;

public class TroublesView extends PreferenceBaseActivity {
	
	private AppServerMethods serverMethods = new AppServerMethods();
	
	private Activity contextActivity;
	private String lastXML;
	private FrameLayout listLayout;
	private TextView tvNoTroubles;
	private List<Trouble> listTroubles = new ArrayList<Trouble>();
	private int carIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBaseActivityReceiver();
		contextActivity = this;
		// The preference XML must be loaded before putItemsOnList runs, because that method looks
		// up the "PrefScreen" entry this resource supplies.
		addPreferencesFromResource(R.xml.preftroubles);
        setContentView(R.layout.activity_troubles_view);
        
		Bundle b = getIntent().getExtras();
		lastXML = b.getString("com.braranex.kinlocate.xml");
		listLayout = (FrameLayout) findViewById(R.id.listLayout);
		tvNoTroubles = (TextView) findViewById(R.id.tvNoTroubles);
		carIndex = getIntent().getExtras().getInt("com.braranex.kinlocate.carIndex");
		
		// Refreshes the shared start data from the passed XML first, so carIndex is resolved
		// against the car list just parsed rather than one loaded earlier.
		MainApplication.startData.setValuesFromXML(lastXML);
		Car car = MainApplication.startData.cars.get(carIndex);
		// If no car is found, listTroubles stays empty and putItemsOnList shows the empty-state
		// message.
		if (car != null) {
			for (int i = 0; i < car.troubles.size(); i++) {
				String code = car.troubles.get(i).code;
				String description = car.troubles.get(i).desc;
				String datetime = car.troubles.get(i).datetime;
				Trouble trouble = new Trouble(code, description, datetime);
				listTroubles.add(trouble);
			}
		}
		putItemsOnList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		unbindDrawables();
	}

	@Override
	protected void onPause() {
		super.onPause();	
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	public void onTroublesBack(View v) {
		this.finish();
	}
	
	private void putItemsOnList() {
		
		// An empty list hides the list layout and shows the message instead, and no category is
		// added to the screen.
		if (listTroubles.size() == 0) {
			listLayout.setVisibility(View.GONE);
			tvNoTroubles.setVisibility(View.VISIBLE);
		} else {
			listLayout.setVisibility(View.VISIBLE);
			tvNoTroubles.setVisibility(View.GONE);
			PreferenceScreen prefScreen = (PreferenceScreen) findPreference("PrefScreen");
			PreferenceCategory prefCat = new PreferenceCategory(this);
			prefCat.setTitle(R.string.Troubles);
			prefScreen.addPreference(prefCat);
			
			for (int i = 0; i < listTroubles.size(); i++) {
				Trouble trouble = listTroubles.get(i);
				ItemTroublePreference pref = new ItemTroublePreference(this);
				pref.setCode(trouble.code);
				pref.setDescription(trouble.description);
				pref.setDate(trouble.datetime);
				prefCat.addPreference(pref);
				// Returning false leaves the click unhandled, so the row keeps its default click
				// behaviour.
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						return false;
					}
				});
			}
		}
	}
	
	
	/**
	 * Holds the three strings copied from each car trouble, which putItemsOnList passes to the
	 * row's code, description and date setters.
	 */
	class Trouble {
		public String code;
		public String description;
		public String datetime;
		
		public Trouble(String code, String description, String datetime) {
			this.code = code;
			this.description = description;
			this.datetime = datetime;
		}
	}
}
