/*
 * Shows and edits the user's profile as preference rows for name, phone number, email, password
 * and picture. onCreate reads sImei, sRol and the last XML from the intent and fills the rows from
 * default shared preferences. It then asks the server for the current email and its validation
 * flag. Name and phone edits arrive through one shared-preference change listener, which sends
 * them to the server and rolls the stored values back on failure, while email and password edits
 * go through dialogs with their own server calls. The sOld fields hold the last accepted values,
 * and a picture picked in onActivityResult is cropped square, uploaded, then shown in the view and
 * the preference.
 */
package com.braranex.kinlocate.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braranex.kinlocate.HttpFileUpload;
import com.braranex.kinlocate.HttpFileUpload.OnFileUploadListener;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.PreferenceBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppDialogs.OnDialogListener;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.common.AppServerMethods.OnDataListener;
import com.braranex.kinlocate.common.AppServerMethods.OnFinishListener;
import com.braranex.kinlocate.item.ItemCustomDialog.OnEventDialogListener;
import com.braranex.kinlocate.item.ItemEmailPreference;
import com.braranex.kinlocate.item.ItemImagePreference;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.util.XMLParser;
import com.eu.janmuller.android.simplecropimage.CropImage;

import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity where all the profile info is set.
 * <p>
 * Editar, crear ficha de Perfil
 */
public class ProfileView extends PreferenceBaseActivity 
{
	/**
	 * Same object as this, kept so anonymous listeners can pass the activity as a context.
	 */
	private Activity contextActivity;
	
	/**
	 * Progress dialog of the current picture upload; the upload listener dismisses it when a
	 * result arrives.
	 */
	private ProgressDialog pd;
	/**
	 * Upload started in onActivityResult; cancelling the progress dialog cancels it and closes the
	 * activity.
	 */
	private HttpFileUpload hfu;
	
	private String sImei=null;
	private String sRol=null;
	private String lastXML=null;
	
	/**
	 * Each sOld field holds the last value read from preferences or accepted by the server, and
	 * the matching field without Old holds the value being sent; a failed update restores the sOld
	 * value.
	 */
	private String sOldUserName;
	private String sUserName;
	
	private String sOldUserMSISDN;
	private String sUserMSISDN;
	
	private String sOldUserCountryCode;
	private String sUserCountryCode;
	
	private String sOldUserPhoneNumber;
	private String sUserPhoneNumber;
	
	/**
	 * Email as given in the server's start reply.
	 */
	private String EGOUserEmail;
	private String sOldUserEmail;
	private String sUserEmail;
	
	/**
	 * Used by the name, phone, email and password edits; each call sets its finish listener on it
	 * just before the request.
	 */
	private AppServerMethods serverMethods = new AppServerMethods();
	/**
	 * Created in createSharedPreference; onResume uses null here to tell whether it must be
	 * created again.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener changePreferenceslistener;
	
	/**
	 * Seeded from the intent XML in onCreate, then replaced by the server's reply; a changed email
	 * sets it back to false.
	 */
	private boolean EGOUserEmailValidated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBaseActivityReceiver();
		
		contextActivity = this;
		
		Bundle bundle = getIntent().getExtras();
		sImei = bundle.getString("com.braranex.kinlocate.imei");
		sRol = bundle.getString("com.braranex.kinlocate.rol");
		lastXML = bundle.getString("com.braranex.kinlocate.xml");
		
		Bitmap userImage = (Bitmap)getIntent().getParcelableExtra( "com.braranex.kinlocate.egopicture_id");
		
		// Parses the intent XML into the shared start data, so the validation flag is known before
		// the rows are filled below.
		MainApplication.startData.setValuesFromXML(lastXML);
		EGOUserEmailValidated = MainApplication.startData.ego.emailValidated;
		
		// The preference rows must exist before createSharedPreference looks them up by key.
		addPreferencesFromResource(R.xml.prefprofile);
		setContentView(R.layout.activity_profile);
		
		createSharedPreference();
		
		ItemImagePreference myPref = (ItemImagePreference) findPreference("profilePicture");
		// An image from the intent wins; otherwise a silhouette is picked by sRol, and any other
		// sRol value leaves the row without a bitmap.
		if(userImage!=null)
			myPref.setBitmap(userImage);
		else if(sRol.equals("father"))
		{
			userImage = BitmapFactory.decodeResource(getResources(), R.drawable.silhouete_father);
			myPref.setBitmap(userImage);
		}
		else if(sRol.equals("mother"))
		{
			userImage = BitmapFactory.decodeResource(getResources(), R.drawable.silhouete_mother);
			myPref.setBitmap(userImage);
		}
		else if(sRol.equals("daughter"))
		{
			userImage = BitmapFactory.decodeResource(getResources(), R.drawable.silhouete_daughter);
			myPref.setBitmap(userImage);	
		}
		else if(sRol.equals("son"))
		{
			userImage = BitmapFactory.decodeResource(getResources(), R.drawable.silhouete_son);
			myPref.setBitmap(userImage);
		}
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppDialogs.customPictureDialog(contextActivity, getString(R.string.pictureDialogTitle));
				return true;
			}
		});
		
		// A local instance, separate from the serverMethods field used by the edit listeners.
		AppServerMethods serverMethods = new AppServerMethods();
		serverMethods.setStart(contextActivity, new OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {
				
				// A failed request changes nothing, leaving the values read from preferences and
				// the intent XML.
				if(bResult)
				{
					XMLParser parser = new XMLParser();
					Document doc = parser.getDomElement(sResponse);
					NodeList nl = doc.getElementsByTagName("ego");
					if(nl.getLength()>0)
					{
						// With several ego elements each one overwrites the same fields, so the
						// last one's email and flag are the ones kept.
						for (int i = 0; i < nl.getLength(); i++) 
						{
							// getting ego element
							Element e = (Element) nl.item(i);
			
							EGOUserEmailValidated = Boolean.parseBoolean(parser.getValue(e, "emailValidated"));
							EGOUserEmail = parser.getValue(e, "email");
							
							MainApplication.startData.ego.emailValidated = EGOUserEmailValidated;
							MainApplication.startData.ego.email = EGOUserEmail;
							
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProfileView.this);
							android.content.SharedPreferences.Editor editor = prefs.edit();
			    			// The email is also stored under a shipping key, separate from the
			    			// profile email key.
			    			editor.putString("com.braranex.kinlocate.shippingEmail", EGOUserEmail);
			    			editor.commit();
						}
						
						sUserEmail = EGOUserEmail;
						ItemEmailPreference userEmailText = (ItemEmailPreference) findPreference("com.braranex.kinlocate.profileEmail");
						
						// Treats the server email as confirmed, so a later email dialog compares
						// new input against it.
						sOldUserEmail = sUserEmail;
						userEmailText.setEmail(sOldUserEmail);
						userEmailText.setValidated(EGOUserEmailValidated);
						
						// Both branches store and show the email the same way; if the change
						// listener is registered, the commit fires it, but it sends nothing while
						// name and phone still match their sOld values.
						if(sRol.equals("daughter") || sRol.equals("son"))
						{
		    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
			    			android.content.SharedPreferences.Editor editor = prefs.edit();
			    			editor.putString("com.braranex.kinlocate.profileEmail", sOldUserEmail);
			    			userEmailText.setEmail(sOldUserEmail);
			    			editor.commit();
						}
						else
						{
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
			    			android.content.SharedPreferences.Editor editor = prefs.edit();
			    			editor.putString("com.braranex.kinlocate.profileEmail", sOldUserEmail);
			    			userEmailText.setEmail(sOldUserEmail);
			    			editor.commit();
						}
					}
					else
					{
						// No ego data in the response: back to the settings
						sendBroadcast(new Intent("SettingsView"));
						finish();
					}
				}
			}
		});
	}
	
	@Override
    protected void onDestroy() 
    {
		super.onDestroy();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);        		
    	prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
		
		unRegisterBaseActivityReceiver();
		unbindDrawables();
    }
	
	@SuppressLint("NewApi")
	@Override
    protected void onResume() 
    {       
    	super.onResume();
    	
    	// Besides registering, createSharedPreference re-reads every stored value and resets the
    	// row summaries, which the plain re-register branch does not do.
    	if(changePreferenceslistener==null)
    		createSharedPreference(); // Registermos la interfaz solo si hemos matado la interfaz y restaurado la misma
    	else if(contextActivity!=null) 
    	{
	    	// Necesito registrar la interfaz cuando hago resume
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);        		
	    	prefs.registerOnSharedPreferenceChangeListener(changePreferenceslistener);
    	}
    }
	
	@SuppressLint("NewApi")
	@Override
    protected void onPause() 
    {
		super.onPause();

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);        		
    	prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
    }
	
	@SuppressLint("NewApi")
	@Override
    public void onStop()
    {
        super.onStop();

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);        		
    	prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
    }
	
	@SuppressLint("NewApi")
	@Override
    public void onBackPressed()
    {       
    	// Skips the default back handling and finishes directly, after dropping the listener so
    	// later preference writes reach no server call.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);        		
    	prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
    	
        finish();
    }
	
	@SuppressLint("NewApi")
	public void onProfileBack(View v)
	{    	
    	// Does the same as onBackPressed: unregisters the listener, then finishes.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);        		
    	prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
    	
		finish();
	}
	
	/**
	 * Listener of the profile preferences editors.
	 */
	private void createSharedPreference()
	{
		// Reads the stored profile into the sOld fields and fills the rows, then builds and
		// registers the name and phone listener and sets the email and password click handlers.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
		
		EditTextPreference userNameText = (EditTextPreference) findPreference("com.braranex.kinlocate.profileName");
		EditTextPreference userPhoneNumberText = (EditTextPreference) findPreference("com.braranex.kinlocate.profilePhoneNumber");
		ItemEmailPreference userEmailText = (ItemEmailPreference) findPreference("com.braranex.kinlocate.profileEmail");
		
		Preference userPassword = null;
		// The two literals are equal, so this branch always runs and userPassword is set; the
		// password click handler further down relies on it.
		if("com.braranex.kinlocate".equals("com.braranex.kinlocate"))
			userPassword = (Preference) findPreference("com.braranex.kinlocate.profilePassword");
		
		// Missing keys read as "NA", which is then shown as the row summary.
		sOldUserName = prefs.getString("com.braranex.kinlocate.profileName", "NA");
	    sOldUserEmail = prefs.getString("com.braranex.kinlocate.profileEmail", "NA");
	    sOldUserMSISDN = prefs.getString("com.braranex.kinlocate.profileMSISDN", "NA");
	    sOldUserCountryCode = prefs.getString("com.braranex.kinlocate.profileCountryCode", "NA");
	    sOldUserPhoneNumber = prefs.getString("com.braranex.kinlocate.profilePhoneNumber", "NA");
	    
	    userNameText.setSummary(sOldUserName);
	    userPhoneNumberText.setSummary(sOldUserPhoneNumber);
	    userEmailText.setEmail(sOldUserEmail);
	    userEmailText.setValidated(EGOUserEmailValidated);
	    
		changePreferenceslistener = new OnSharedPreferenceChangeListener() 
		{
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) 
			{								
				// Runs for any key change, including writes made by this class; the server is
				// called only when name or phone differ from their sOld values.
				sUserName = prefs.getString("com.braranex.kinlocate.profileName", "NA");
				sUserCountryCode = prefs.getString("com.braranex.kinlocate.profileCountryCode", "NA");
				sUserPhoneNumber = prefs.getString("com.braranex.kinlocate.profilePhoneNumber", "NA");
				
				// For example, if only the country code changed, checkOldValues returns false and
				// nothing is sent.
				if(checkOldValues(sUserName, sUserPhoneNumber))
				{

					OnFinishListener finishListener = new OnFinishListener() 
					{
						
						@Override
						public void onData(boolean bResult, String sResponse) 
						{
							EditTextPreference userNameText = (EditTextPreference) findPreference("com.braranex.kinlocate.profileName");
							EditTextPreference userPhoneNumberText = (EditTextPreference) findPreference("com.braranex.kinlocate.profilePhoneNumber");
							
							if(bResult)
							{
								// Success makes the sent values the new baseline, with the MSISDN
								// rebuilt the same way as before the call.
								sOldUserName = sUserName;
						    	sOldUserPhoneNumber = sUserPhoneNumber;
						    	sOldUserMSISDN = sUserCountryCode + sUserPhoneNumber;
						    	
						    	userNameText.setSummary(sOldUserName);
						    	userPhoneNumberText.setSummary(sOldUserPhoneNumber);
							}
							else
							{
								// Restores the old name and phone in preferences and in the rows;
								// the commit fires this listener again, which then finds no
								// difference and sends nothing.
								Toast.makeText(contextActivity, getString(R.string.profileUnable), Toast.LENGTH_SHORT).show();
								
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
				    			android.content.SharedPreferences.Editor editor = prefs.edit();
				    			
				    			editor.putString("com.braranex.kinlocate.profileName", sOldUserName);
								userNameText.setSummary(sOldUserName);
								userNameText.setText(sOldUserName);
				    			
				    			editor.putString("com.braranex.kinlocate.profilePhoneNumber", sOldUserPhoneNumber);
								userPhoneNumberText.setSummary(sOldUserPhoneNumber);
				    			userPhoneNumberText.setText(sOldUserPhoneNumber);
				    			
				    			editor.commit();
							}
						}
					};
					
					// The MSISDN is the country code followed by the number, so "34" and
					// "600111222" give "34600111222".
					sUserMSISDN = sUserCountryCode + sUserPhoneNumber;
					// Replaces whatever finish listener the previous edit left on the
					// serverMethods field.
					serverMethods.setFinishListener(finishListener);
					serverMethods.setNameEmail(contextActivity, sUserMSISDN, sUserName, sOldUserEmail);
				}
			}
		};
		
		prefs.registerOnSharedPreferenceChangeListener(changePreferenceslistener);
		
		userEmailText.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{	
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
	    		final ItemEmailPreference userEmailText = (ItemEmailPreference) findPreference("com.braranex.kinlocate.profileEmail");
	    		
				AlertDialog.Builder alert = new AlertDialog.Builder(ProfileView.this);
        		alert.setTitle(userEmailText.getTitle());
        		// Single-line input with the email keyboard, prefilled with the email the row
        		// shows.
        		final EditText input = new EditText(ProfileView.this);
        		input.setSingleLine(true);
                input.setLines(1);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                input.setText(userEmailText.getEmail());
            	alert.setView(input);
            	alert.setPositiveButton(getResources().getString(R.string.Accept), new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) 
            		{	
            			Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+

            			// Input must be non-blank and match the platform email pattern; the match
            			// uses the untrimmed text, so surrounding spaces make it fail and show the
            			// please-email message.
            			if(!input.getText().toString().trim().equals("") 
            					&& emailPattern.matcher(input.getText().toString()).matches()) 
            	    	{
            				sUserEmail = input.getText().toString();
            	    		
            				// Enviar el emailAntiguo cuando se cambia el nombre
            				// Enviar el emailnuevo si se cambia el email
            		    	if(!sOldUserEmail.equals(sUserEmail))
            				{
            		    		// Only on success does the new address become the confirmed one,
            		    		// marked unvalidated and stored, after which the user is offered
            		    		// validation; failure keeps the old address.
            		    		OnFinishListener finishListener = new OnFinishListener() {
									
									@Override
									public void onData(boolean bResult, String sResponse) 
									{
										ItemEmailPreference userEmailText = (ItemEmailPreference) findPreference("com.braranex.kinlocate.profileEmail");
										
										if(bResult)
						            	{
						            		sOldUserEmail = sUserEmail;
						            		
						            		userEmailText.setEmail(sOldUserEmail);
						            		EGOUserEmailValidated = false;
						            		userEmailText.setValidated(EGOUserEmailValidated);
						            		
						            		// Both branches store and show the new email the same
						            		// way.
						            		if(sRol.equals("daughter") || sRol.equals("son"))
											{
							    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
								    			android.content.SharedPreferences.Editor editor = prefs.edit();
								    			editor.putString("com.braranex.kinlocate.profileEmail", sOldUserEmail);
								    			userEmailText.setEmail(sOldUserEmail);
								    			editor.commit();
											}
											else
											{
												SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
								    			android.content.SharedPreferences.Editor editor = prefs.edit();
								    			editor.putString("com.braranex.kinlocate.profileEmail", sOldUserEmail);
								    			userEmailText.setEmail(sOldUserEmail);
								    			
								    			editor.commit();
											}
						            		
				    		            	AppDialogs.msgDialogWithButtons(contextActivity, null, getString(R.string.QuestionValidate, sUserEmail), 
				    							getString(R.string.No), getString(R.string.Yes), null, new OnEventDialogListener() 
												{
													
													@Override
													public void onData(boolean bResult) 
													{
														if(bResult)
														{
															// sOldUserEmail already equals the new address here,
															// since it was updated above.
															validateEmail(sOldUserEmail);
														}	
													}
												});
						            	}		            		
						            	else
										{
											// El servidor ha procesado mal la solicitud
											Toast.makeText(contextActivity, getString(R.string.profileUnable), Toast.LENGTH_SHORT).show();
										}
									}
								};
        		    				
            					// llamar al server con los datos nuevos
	        		    		serverMethods.setFinishListener(finishListener);
	        		    		serverMethods.setNameEmail(contextActivity, sOldUserMSISDN, sOldUserName, sUserEmail);
            				}
            		    	else if(EGOUserEmailValidated == false)
            		    	{
            		    		
            		    		// Same address as before: validation is offered only while it is
            		    		// unvalidated, and the answer is logged as an analytics event; an
            		    		// unchanged validated address does nothing.
            		    		AppDialogs.msgDialogWithButtons(contextActivity, null, getString(R.string.QuestionValidate, sUserEmail), 
    									getString(R.string.No), getString(R.string.Yes), null, new OnEventDialogListener() 
										{	
											@Override
											public void onData(boolean bResult) 
											{
												if(bResult)
												{
													eventAnalytics("Social", "ValidateEmailNow", "Accept");
													validateEmail(sOldUserEmail);
												}
												else
													eventAnalytics("Social", "ValidateEmailNow", "Declined");
											}
										});
            		    	}
		            		    		
            	    	}
            			else
            			{
            				// Reached for blank or pattern-failing input; no server call is made.
            				AppDialogs.msgDialog(ProfileView.this, null, getString(R.string.PleaseEmail), 5500.0);	    	            				
            			}
            	    }
            	});
            	alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int whichButton) {
            	        // Canceled.
            	    }
            	});
            	alert.show();
            	// Returns false after showing the dialog, so the click is not reported as handled.
            	return false;
			}
		});
		
		if("com.braranex.kinlocate".equals("com.braranex.kinlocate"))
		{
			userPassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) 
				{
					AppDialogs.customPasswordEditTextDialog(ProfileView.this, getString(R.string.app_name), 
							null, MainApplication.startData.ego.password, getResources().getString(R.string.YourPassword), 
							getString(R.string.Cancel), getString(R.string.Accept), new OnDialogListener() {
						
						@Override
						public void onData(boolean bResult, final String sData) 
						{
							if(bResult)
							{
								final String newPassword = sData;
								
								// Passwords shorter than six characters are rejected locally; six
								// or more are sent to the server.
								if(newPassword.length()<6)
								{
									Toast.makeText(contextActivity, getString(R.string.PasswordTooShort), Toast.LENGTH_LONG).show();
								}
								else
								{
									serverMethods.setPassword(contextActivity, sData, new OnFinishListener() {
										
										@Override
										public void onData(boolean bResult, String sResponse) 
										{
											if(bResult)
											{
												// The in-memory password changes only after the
												// server accepts it, and it seeds the next password
												// dialog.
												MainApplication.startData.ego.password = newPassword;
											}
											else
											{
												Toast.makeText(contextActivity, getString(R.string.passwordUnable), Toast.LENGTH_LONG).show();
											}
										}
									});
								}
							}
						}
					});
					return false;
				}
			});
		}
	}
	
	/**
	 * Returns true when the name or the phone differs from its sOld value; the country code is not
	 * compared. Example: old name "Ana" with phone "1", new name "Ana" with phone "2", gives true.
	 */
	boolean checkOldValues(String sUserName, String sUserPhoneNumber)
	{
		if(!sUserName.equals(sOldUserName))
			return true;
		if(!sUserPhoneNumber.equals(sOldUserPhoneNumber))
			return true;
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Set only for request codes 1 and 2 and handed on to the crop screen.
		Uri imageUri = null;
		
		String span = "onActivityResult " + requestCode + " " + resultCode;
		Log.d("kinlocate", span);
		
		// Code 3 is the crop result started at the end of this method; it carries the cropped
		// bitmap under "imageBitmap".
		if(requestCode==3)
		{
			if(resultCode == Activity.RESULT_OK) 
			{
				Bitmap bitmap;
				// A missing bitmap or a failure reading it ends here without uploading.
				try 
				{
				      bitmap = (Bitmap) data.getParcelableExtra( "imageBitmap");
				      if(bitmap == null)
				    	  return;
			      			      
				} 
				catch (Exception e) 
				{
				      e.printStackTrace();
				      return;
				}
				
				// The upload is tied to sImei; the returned handle lets the progress dialog cancel
				// it.
				hfu = serverMethods.sendImageToServer(bitmap, contextActivity, null, sImei);
				pd = ProgressDialog.show(	contextActivity,
											contextActivity.getString(R.string.SendingImageToServer),
											contextActivity.getString(R.string.Wait),
											true,
											true,
											new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
													hfu.cancel();
													finish();
												}
											});
				hfu.setFileUploadListener( new OnFileUploadListener() {
					@Override
					public void uploadResult(boolean bResult, String sResult) {
						
						pd.dismiss();
						
						// A failed or empty reply only dismisses the dialog.
						if(bResult && sResult != null)
						{
							XMLParser parser = new XMLParser();
							Document doc = parser.getDomElement(sResult); // getting DOM element
							// The reply's first kinlocate element carries the uploaded image name
							// in its response attribute, which is appended to a fixed image
							// address.
							Element e = (Element) doc.getElementsByTagName( "kinlocate" ).item(0);
							
							final String ImageName = "http://pic.photohost.example/dataimages/" + e.getAttribute( "response" );
							
							final ItemImageView imageView = (ItemImageView) findViewById(R.id.imageView1);  // Camera image
							
							if(imageView!=null)
							{
								// Loads the image from that address; on arrival it is set on the
								// view and on the profile preference, and a null bitmap leaves
								// both unchanged.
								imageView.setUrlImageListener(ImageName, new OnDataListener() {
									
									@Override
									public void onData(Bitmap bitmap, int iId) 
									{
										if(bitmap!=null)
										{
											imageView.setBitmap(bitmap);
											imageView.setImageBitmap(bitmap);
											
											//  We will use the image shown in the settings as the user profile image.
											ItemImagePreference myPref = (ItemImagePreference) findPreference("profilePicture");
											myPref.setBitmap(bitmap);
										}
									}
								});
							}
														
							// Registers the listener again, since onPause unregistered it when the
							// picker and crop screens opened.
							if(changePreferenceslistener != null)
							{
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);        		
						    	prefs.registerOnSharedPreferenceChangeListener(changePreferenceslistener);
							}
						}
					}
				});
			}
		}
		
		// Codes 1 and 2 both lead to the crop screen: 1 takes its address from
		// AppMethods.setImageUri, 2 from the returned intent's data.
		if((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) 
		{  
			if(requestCode == 1)
			{
				imageUri = AppMethods.setImageUri();
			}	
			else if(requestCode == 2)
			{ 
				try{  
					// Null data for code 2 ends here without cropping.
					if(data==null)
					{
						Log.d("kinlocate", "Set image procces null data");
					    return;
					}
					else
					{
						imageUri = data.getData(); 
					}
				}
				catch (Exception error)
				{
					error.printStackTrace();
					return;
				}
		    }
			
			// Asks for a scaled crop with a 1:1 aspect ratio, whose result returns under code 3.
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("imageUri", imageUri.toString());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			startActivityForResult(intent, 3);			
		}
	}
	
	private void validateEmail(final String emailAddress)
	{
		// Cancelling this dialog only hides it; the validation request still runs, and its
		// listener still dismisses the dialog.
		final ProgressDialog pd = ProgressDialog.show(	contextActivity,
				"",
				contextActivity.getString(R.string.Wait),
				true,
				true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
        
		// Uses its own AppServerMethods instance, so the finish listener set on the serverMethods
		// field stays as it is.
		AppServerMethods appServer = new AppServerMethods();
		appServer.validateEmail(this, emailAddress, new OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) 
			{
				// The dialog saying the validation email was sent is shown only when the
				// request succeeded.
				pd.dismiss();
				if(bResult)
					AppDialogs.msgDialog(contextActivity, contextActivity.getString(R.string.app_name), 
						getResources().getString(R.string.ValidationEmailSent), null, 5500.0);
				else
					Toast.makeText(contextActivity, getString(R.string.profileUnable), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
