/*
 * Lists the user's family members as preference rows and lets the user remove one through the
 * server. onCreate loads the xml passed in into the shared MainApplication.startData. It then
 * picks a parent or child preference resource from the role and fills each fixed slot with
 * configureFamilyMember. A filled slot gets a name, a status badge, an icon and a click handler
 * that confirms and then calls removeKin. An empty slot removes its row or whole category and
 * lowers numberOfKins. After a successful removal the screen ends with result code 78.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.PreferenceBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemFamilyMemberPreference;
import com.braranex.kinlocate.objects.User;

public class FamilyMembersView extends PreferenceBaseActivity {
	/**
	 *	Definitions
	 */
	private int numberOfParents;
	/**
	 * Counts the slots still shown. It is set to 5 before the slots are filled and drops by one
	 * for each empty slot, so it reaches 0 only when all five slots are empty.
	 */
	private int numberOfKins;
	
	/**
	 * This activity, kept so the inner listeners can use it for dialogs, preferences and the
	 * server call.
	 */
	private Activity contextActivity;
	
	// Manage preference changes
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	
	// Last xml sent from Main Menu 
	private String lastXML = null;
	// Role of the user: son, daughter or parent
	private String sRol = null;
	
	// AppServerMethods
	private AppServerMethods serverMethods = new AppServerMethods();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerBaseActivityReceiver();
		
		contextActivity = this;
		
		// Get the Xml;
		Bundle bundle = getIntent().getExtras();
		lastXML = bundle.getString("com.braranex.kinlocate.xml");
		sRol = bundle.getString("com.braranex.kinlocate.rol");
		
		
		// Must run before the slots are filled, since every slot below is read from startData.
		MainApplication.startData.setValuesFromXML(lastXML);
		
		
		// Load the xml preference depending of the rol
		if (sRol.equals("father") || sRol.equals("mother"))
			addPreferencesFromResource(R.xml.prefparentfamily);
		else
			addPreferencesFromResource(R.xml.prefkidfamily);
		
		// The preference resource is added first so the findPreference lookups by key below can
		// find the rows.
		setContentView(R.layout.activity_family_members);
		
		// set up each preference of the summary
		
		if (sRol.equals("father") || sRol.equals("mother")) {
			ItemFamilyMemberPreference partnerPref = (ItemFamilyMemberPreference)findPreference("partner");
			ItemFamilyMemberPreference kid1Pref = (ItemFamilyMemberPreference)findPreference("kid1");
			ItemFamilyMemberPreference kid2Pref = (ItemFamilyMemberPreference)findPreference("kid2");
			ItemFamilyMemberPreference kid3Pref = (ItemFamilyMemberPreference)findPreference("kid3");
			ItemFamilyMemberPreference kid4Pref = (ItemFamilyMemberPreference)findPreference("kid4");
			
			// The parent resource has five slots: the partner and up to four kids. Missing list
			// entries are passed as null. For example, with two kins, kid3 and kid4 get null and
			// are removed.
			numberOfKins = 5;
			
			this.configureFamilyMember(MainApplication.startData.partner, "partner", 0, partnerPref);
			this.configureFamilyMember(MainApplication.startData.kins.size() > 0 ? MainApplication.startData.kins.get(0) : null, "kid", 0, kid1Pref);
			this.configureFamilyMember(MainApplication.startData.kins.size() > 1 ? MainApplication.startData.kins.get(1) : null, "kid", 1, kid2Pref);
			this.configureFamilyMember(MainApplication.startData.kins.size() > 2 ? MainApplication.startData.kins.get(2) : null, "kid", 2, kid3Pref);
			this.configureFamilyMember(MainApplication.startData.kins.size() > 3 ? MainApplication.startData.kins.get(3) : null, "kid", 3, kid4Pref);
			
			// Shows the no-family view only when all five slots were empty.
			if (numberOfKins == 0) 
				this.findViewById(R.id.noFamily).setVisibility(View.VISIBLE);
		}
		else {
			
			ItemFamilyMemberPreference fatherPref = (ItemFamilyMemberPreference)findPreference("father");
			ItemFamilyMemberPreference motherPref = (ItemFamilyMemberPreference)findPreference("mother");
			ItemFamilyMemberPreference sibling1Pref = (ItemFamilyMemberPreference)findPreference("sibling1");
			ItemFamilyMemberPreference sibling2Pref = (ItemFamilyMemberPreference)findPreference("sibling2");
			ItemFamilyMemberPreference sibling3Pref = (ItemFamilyMemberPreference)findPreference("sibling3");
			
			// The child resource also has five slots: father, mother and up to three siblings.
			numberOfKins = 5;
			// Counts the parent slots still shown. configureFamilyMember removes the whole parents
			// category only when both of them are null.
			numberOfParents = 2;
			
			System.out.println("MainApplication.startData.father: " + MainApplication.startData.father);
			
			this.configureFamilyMember(MainApplication.startData.father, "father", 0, fatherPref);
			this.configureFamilyMember(MainApplication.startData.mother, "mother", 0, motherPref);
			this.configureFamilyMember(MainApplication.startData.siblings.size() > 0 ? MainApplication.startData.siblings.get(0) : null, "sibling", 0, sibling1Pref);
			this.configureFamilyMember(MainApplication.startData.siblings.size() > 1 ? MainApplication.startData.siblings.get(1) : null, "sibling", 1, sibling2Pref);
			this.configureFamilyMember(MainApplication.startData.siblings.size() > 2 ? MainApplication.startData.siblings.get(2) : null, "sibling", 2, sibling3Pref);
			
			if (numberOfKins == 0) 
				this.findViewById(R.id.noFamily).setVisibility(View.VISIBLE);
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unregister the parent activity without the layout inflate
		unRegisterBaseActivityReceiver();
		
	    unbindDrawables();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Back unregisters the preference listener and finishes without calling super. These are the
	 * same steps as onFamilyMembersBack.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
		prefs.unregisterOnSharedPreferenceChangeListener(this.listener);
		// Finish the activity
		finish();
	}
	
	public void onFamilyMembersBack(View v) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
		prefs.unregisterOnSharedPreferenceChangeListener(this.listener);
		
		// Finish the activity
		finish();
	}
	
	/**
	 * Fills one slot from user, or removes it when user is null. who selects the icon rule and the
	 * category an empty slot belongs to. index tells whether the slot is the first in its
	 * category.
	 */
	private void configureFamilyMember(User user, String who, int index, ItemFamilyMemberPreference pref) {
		
		if (user != null) {
			String rol = user.rol;
			final String name = user.name;
			final String msisdn = user.msisdn;
			final String imei = user.imei;
			String picturePath = user.picturePath;
			String status = user.status;
			
			// Server status codes map to badges: 0, 2 and 5 show located, 1 pending, 4 refused and
			// 3 not compatible. Any other value is shown as the raw string.
			if (status.equals("0") || status.equals("2") || status.equals("5")) {
				status = getString(R.string.LocatedBadge);
			} else if (status.equals("1")) {
				status =  getString(R.string.PendingBadge);
			} else if (status.equals("4")) {
				status =  getString(R.string.RefusedBadge);
			} else if (status.equals("3")) {
				status = getString(R.string.NotCompatible);
			}
			
			pref.setName(name);
			pref.setBadge(status);
			
			// The partner always gets the heart icon, whatever its role. Other members get the
			// icon for their role, and a role outside the four sets no icon.
			if (who.equals("partner")) {
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.silhouete_heart);
				pref.setBitmap(bitmap);
			} else {
				if (rol.equals("father")) {
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.silhouete_father);
					pref.setBitmap(bitmap);
				} else if (rol.equals("mother")) {
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.silhouete_mother);
					pref.setBitmap(bitmap);
				} else if (rol.equals("son")) {
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.silhouete_son);
					pref.setBitmap(bitmap);
				} else if (rol.equals("daughter")) {
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.silhouete_daughter);
					pref.setBitmap(bitmap);
				}
			}
			
			// A picture path is applied only when it is non-null and non-empty.
			if (picturePath != null && picturePath.length() > 0) {
				// Set the picture
				pref.setPicturePath(picturePath);
			}
			
			// Clicking a filled row asks for confirmation. No does nothing, and Yes shows the hud
			// and asks the server to remove this member.
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					String msg = getString(R.string.AreYouSureFamilyJoin1) + " " + name + " " + getString(R.string.AreYouSureFamilyJoin2);
					AppDialogs.msgDialogWithButtons(contextActivity, null, msg, getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {
						
						@Override
						public void onData(boolean bResult) {
							if (bResult) {
								((FrameLayout)findViewById(R.id.hud)).setVisibility(View.VISIBLE);
								AppServerMethods appServerMethods = new AppServerMethods();
								// The member is identified to the server by msisdn and imei. Only
								// a successful, non-null response closes the screen; any other
								// result hides the hud so the user can try again.
								appServerMethods.removeKin(contextActivity, msisdn, imei, new AppServerMethods.OnFinishListener() {
									@Override
									public void onData(boolean bResult, String sResponse) {
										if (bResult  && sResponse != null) {
											// View changes from the server callback go through
											// runOnUiThread, so they run on the UI thread whatever
											// thread delivers the response.
											runOnUiThread(new Runnable() {
												public void run() {
													((FrameLayout)findViewById(R.id.hud)).setVisibility(View.GONE);
													
													SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
													prefs.unregisterOnSharedPreferenceChangeListener(listener);
													
													// Result code 78 is set only on this successful
													// path, after the listener is unregistered.
													setResult(78);
													finish();
												}
											});
										} else {
											runOnUiThread(new Runnable() {
												public void run() {
													((FrameLayout)findViewById(R.id.hud)).setVisibility(View.GONE);
												}
											});
										}
									}
								});
							}
						}
					});
					
					// Returning true marks the click as handled.
					return true;
				}
			});
			
		} else {
			// Every empty slot lowers numberOfKins, whatever its kind, including the partner slot.
			numberOfKins--;
			if (who.equals("partner")) {
				@SuppressWarnings("deprecation")
				PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("preferenceScreen");
				PreferenceCategory partnerCategory = (PreferenceCategory)findPreference("partnerCategory");
				try {
					preferenceScreen.removePreference(partnerCategory);
				} catch (Exception e) {
					
				}
			} else if (who.equals("kid")) {
				// An empty first kid slot means the kins list gave nothing at index 0, so the
				// whole kids category is removed. A later empty slot removes only its own row. Any
				// exception from the removal is caught and ignored.
				if (index == 0) {
					@SuppressWarnings("deprecation")
					PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("preferenceScreen");
					PreferenceCategory kidsCategory = (PreferenceCategory)findPreference("kidsCategory");
					try {
						preferenceScreen.removePreference(kidsCategory);
					} catch (Exception e) {
						
					}
				} else {
					PreferenceCategory kidsCategory = (PreferenceCategory)findPreference("kidsCategory");
					try {
						kidsCategory.removePreference(pref);
					} catch (Exception e) {
						
					}
				}
			} else if (who.equals("father") || who.equals("mother")) {
				numberOfParents--;
				// With both parents null the counter goes from 2 to 1 to 0. The first empty parent
				// removes only its row, and the second removes the whole parents category.
				if (numberOfParents == 0) {
					@SuppressWarnings("deprecation")
					PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("preferenceScreen");
					PreferenceCategory parentsCategory = (PreferenceCategory)findPreference("parentsCategory");
					try {
						preferenceScreen.removePreference(parentsCategory);
					} catch (Exception e) {
						
					}
				} else {
					PreferenceCategory parentsCategory = (PreferenceCategory)findPreference("parentsCategory");
					try {
						parentsCategory.removePreference(pref);
					} catch (Exception e) {
						
					}
				}
			} else if (who.equals("sibling")) {
				// Siblings follow the kid rule: an empty first slot removes the siblings category,
				// and a later one removes only its row.
				if (index == 0) {
					@SuppressWarnings("deprecation")
					PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("preferenceScreen");
					PreferenceCategory siblingsCategory = (PreferenceCategory)findPreference("siblingsCategory");
					try {
						preferenceScreen.removePreference(siblingsCategory);
					} catch (Exception e) {
						
					}
				} else {
					PreferenceCategory siblingsCategory = (PreferenceCategory)findPreference("siblingsCategory");
					try {
						siblingsCategory.removePreference(pref);
					} catch (Exception e) {
						
					}
				}
			}
		}
		
	}
	
}
