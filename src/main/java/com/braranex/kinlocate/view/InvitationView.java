/*
 * Picks a phone contact and registers them with the server as invited, then offers ways to share a
 * message with them. onCreate parses the XML extra into MainApplication.startData. invite opens
 * the contact picker with request code 80, and onActivityResult reads the chosen contact's
 * numbers, asking the user to choose when there are several. sendInvitationToServer shows a
 * progress dialog, calls setPremiumInvitation and, on an accepted answer, offers an SMS-style
 * message, WhatsApp or a general share dialog, each started with request code 73. When that share
 * activity returns, case 73 shows a closing message.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.util.Tools;

import java.util.ArrayList;

/*
 * KinLocate - Invite - Lets the user pick a contact and send an invitation
 * 
 * function: invite()  
 */
public class InvitationView extends AppBaseActivity  
{
	// Vars
	private static String currentXML = "";
    String EGOUserRol = "";
    static boolean openPermissionsActivity;
    /**
     * Static pointer to the live instance, used as the Activity for dialogs and share launches;
     * onDestroy nulls it only if it still refers to this instance.
     */
    private static Context contextActivity = null;
    ArrayList<String> phoneContacts=new ArrayList<String>();
    
    
	/* 
	 * Activity Methods
	 */
	@Override	
    protected void onDestroy()
	{
        super.onDestroy();
        unRegisterBaseActivityReceiver(); //BaseActivity
        if (contextActivity == this)
        {
            contextActivity = null;
        }
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        registerBaseActivityReceiver(); //BaseActivity
		setContentView(R.layout.activity_invitation_view);

        contextActivity = this;
        
		// Get Current XML
		Bundle b = getIntent().getExtras();
        // The extras must hold the XML, and parsing it into the shared startData must happen
        // before ego.rol is read.
        currentXML = b.getString("com.braranex.kinlocate.xml");        
        MainApplication.startData.setValuesFromXML(currentXML);
        
        EGOUserRol = MainApplication.startData.ego.rol;
		
	}
	


	/*
	 * Control Methods
	 */
	@Override
	public void onBackPressed()
	{
		// Back always reports RESULT_CANCELED with an empty intent to the caller.
		Intent i = new Intent();
	    setResult(RESULT_CANCELED, i);
	    finish();
	}

	/*
	 * Select contact from contact book and send an invitation
	 * to the chosen phone number
	 */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
        switch (reqCode) 
        {
        
		// Request code 80 is the contact picker started by invite.
		case 80: // pick contact
             if (resultCode == Activity.RESULT_OK) 
             {
	            	Uri contactData = data.getData();
	 	            // The picked contact URI is queried and its row id, display name and
	 	            // HAS_PHONE_NUMBER flag are read from the first row.
	 	            Cursor c =  getContentResolver().query(contactData, null, null, null, null);
	 	            if (c.getCount() > 0) 
	 	            {
	 	                if( c != null && c.getCount() > 0 )
	 	                {
	 	                	c.moveToFirst();
	                        String contactId =c.getString(c.getColumnIndex(ContactsContract.Data._ID));
			            	String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			                String hasPhone = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			
			                // HAS_PHONE_NUMBER is "1" when the contact has at least one number;
			                // otherwise a toast names the contact between the SorryA and SorryB
			                // texts.
			                if (hasPhone.equals("1")) 
			                {
			        			ContentResolver cr = getContentResolver();
				                // Phone rows are selected by CONTACT_ID, with the id bound as a
				                // selection argument.
				                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				                                new String[]{contactId}, null);
				                if( pCur.getCount() >= 0 && pCur != null )
				                {
				                	// With two or more numbers the cursor goes to a selection
				                	// dialog and the chosen number is sent from its listener; with
				                	// one, moveToNext steps from before the first row onto it.
				                	if(pCur.getCount() > 1) // more than one number
									{
				                		AppDialogs.customSelectPhoneDialog((Activity)contextActivity, pCur, name, "");
				                		AppDialogs.setDialogPhoneListener(new AppDialogs.OnDialogPhoneListener() {
											@Override
											public void numSelect(String name, String sfRol, String sNumber) {
												sendInvitationToServer(sNumber);
											}
										});

									}
				                	else
				                	{
				                		pCur.moveToNext();
                                        String lnumber = Tools.normalizeNumber(pCur);
                                        // A number that normalizes to an empty string is dropped
                                        // without any message.
                                        if (lnumber.length() > 0)
                                        {
                                            sendInvitationToServer(lnumber);
                                        }
				                	}
				                	pCur.close();
				                }
			       
			            } 
			                else
			                {
			                    Toast.makeText(getApplicationContext(),  getString(R.string.SorryA)+ " " + name + " " +  getString(R.string.SorryB), Toast.LENGTH_LONG).show();
			                 }
	 	                 }
	 	            }
	 	            c.close();
             }
             break;

         // Request code 73 is used by every share path in sendInvitationToServer; whatever
         // resultCode arrives, the invViewAfterRecommned message is shown with an empty listener.
         case 73:{ // back from recommending the app
                 String shareDone =  getString(R.string.invViewAfterRecommned);
                 AppDialogs.msgDialog(this, null, shareDone, 10000, new ItemCustomDialog.OnEventDialogListener() {
                     @Override
                     public void onData(boolean bResult) {

                     }
                 });

                 break;

         }

         }

         

    } 

    
    public void invite(View v) {
    	Intent intent = new Intent(
                Intent.ACTION_PICK);

    	// Limiting the type to Contacts.CONTENT_TYPE makes the picker return a contact URI, which
    	// case 80 queries.
    	intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
    	startActivityForResult(intent, 80); 
    }
    

	public void  sendInvitationToServer(String sNumber){
		
		final String senderNumber = sNumber;
		// Indeterminate and cancelable; cancelling only hides it, and the server callback still
		// runs and calls dismiss.
		final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.Wait),true,true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		AppServerMethods appServerMethods = new AppServerMethods();
		// Three outcomes: a failure or empty response shows invViewRecommendedFail, a response
		// containing "nok" in any letter case shows invViewBadUser, and anything else opens the
		// share dialog for the number.
		appServerMethods.setPremiumInvitation(this, senderNumber, new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				String recommendedFail;
				pd.dismiss();
				if (bResult) 
				{
					if(sResponse == null || sResponse.length() == 0)
					{
						recommendedFail = getString(R.string.invViewRecommendedFail);
						AppDialogs.msgDialog(InvitationView.this, null, recommendedFail, 7000, new ItemCustomDialog.OnEventDialogListener() {
							@Override
							public void onData(boolean bResult) {

							}
						});
					}else
					{
						// A case-insensitive substring test, so "NOK" and "Nok: reason" both count
						// as a rejected number.
						if (sResponse.toLowerCase().indexOf("nok") >= 0) {
                            String contactAlready = getString(R.string.invViewBadUser);
                            AppDialogs.msgDialog(InvitationView.this, null, contactAlready, 7000, new ItemCustomDialog.OnEventDialogListener() {
								@Override
								public void onData(boolean bResult) {

								}
							});
                        }else
                        {
                        	// sData picks the channel: "message" sends ShareMsg to the invited
                        	// number via sendMessage, "whatsapp" falls back to the general share
                        	// dialog when sendWhatsappMessage returns false, and "more" goes
                        	// straight to that dialog; other values or a negative result do
                        	// nothing.
                        	AppDialogs.customSharedDialog((Activity)contextActivity, senderNumber, false, new AppDialogs.OnDialogListener() {
								
								@Override
								public void onData(boolean bResult, String sData) {
									if (bResult == true)
									{
										if (sData.equals("message")) 
										{
											AppMethods.sendMessage((Activity)contextActivity, getString(R.string.ShareMsg), senderNumber, 73);
										}
										else if (sData.equals("whatsapp")) 
										{
											if(!AppMethods.sendWhatsappMessage((Activity)contextActivity, getString(R.string.ShareMsg), 73))
											{
												AppMethods.dialogShareForRecommended((Activity)contextActivity, getString(R.string.ShareMsg), 73);
											}
										}else if (sData.equals("more")) 
										{
											AppMethods.dialogShareForRecommended((Activity)contextActivity, getString(R.string.ShareMsg), 73);
										}
									}	
								}
							});
                        }
					}

				}else 
				{
					recommendedFail = getString(R.string.invViewRecommendedFail);
					AppDialogs.msgDialog(InvitationView.this, null, recommendedFail, 7000, new ItemCustomDialog.OnEventDialogListener() {
						@Override
						public void onData(boolean bResult) {

						}
					});
					// Besides the dialog, this failure is written only to standard output, not to
					// Log.
					System.out.println("Error when sending to dE server");								
				}

			}
		});
	}

}
