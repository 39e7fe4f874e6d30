/*
 * Presents an invitation received from another user and sends the user's accept or refuse answer
 * to the server. onCreate reads the invitation XML, a view type and an optional email from the
 * intent extras. showQuestion then parses the first kinlocate element's attributes into fields and
 * builds the question text, silhouette, name label and picture. onclickjoinYes accepts at once,
 * while onclickjoinNo asks for confirmation first. Both server callbacks branch on typeView: 6
 * continues through appBaseGetStartInfo or launchRegisterRolView, and any other value restarts at
 * TableView. Back is ignored, so the user leaves only through these actions.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseRegisterViewMethods;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomButton;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.util.Tools;
import com.braranex.kinlocate.util.XMLParser;

import org.w3c.dom.Element;

public class JoinView  extends AppBaseRegisterViewMethods
{
	private static final String TAG = "kinlocate";
	
    Context contextActivity;
	
	/**
	 * Raw invitation XML; static, so it is shared by all instances and overwritten by each
	 * onCreate.
	 */
	private static String lastXML = "";	
	
	/**
	 * Filled by showQuestion from the kinlocate element's attributes; they stay empty strings when
	 * that element is absent, and the accept and refuse calls send them.
	 */
	String referredName = "";
    String referredRol = "";   
    String invitedName = "";
    String invitedRol = "";
    String invitedPhoneNumber = "";
    String referredIMEI = "";
    String referredPicturePath = "";
    String MSISDNregistered = "";
    /**
     * Read from the extras; 6 selects the onboarding branch after an answer, any other value the
     * restart branch.
     */
    int typeView = 0;
    /**
     * Optional; null skips email validation after accepting.
     */
    String email = null;

	@Override	
    protected void onDestroy()
	{
        super.onDestroy();
		unRegisterBaseActivityReceiver(); //BaseActivity
		// Releases view drawables through the base class after unregistering the receiver.
		unbindDrawables();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		registerBaseActivityReceiver(); //BaseActivity		
        setContentView(R.layout.joinlayout);
        
        contextActivity = this;
        Bundle b = getIntent().getExtras();
        
        lastXML = b.getString("com.braranex.kinlocate.xml");   
        // Bundle.getInt returns 0 for a missing key, which takes the restart path after an answer.
        typeView = b.getInt("com.braranex.kinlocate.type_view"); 
        email  = b.getString("com.braranex.kinlocate.email"); 
        
        ((TextView)findViewById(R.id.nottext)).setText("");

		// The question text is cleared first and then filled by showQuestion from the XML.
		showQuestion();
		
		// Only the No button is restyled here: translucent gray background with white text.
		ItemCustomButton button = ((ItemCustomButton)findViewById(R.id.NotAnswerNo));
		button.setBackgroundColor(Tools.getColor(contextActivity, R.color.Gray65Alpha));
		button.setTextColor(Color.WHITE);
    	
	}
    
	
    /**
     * Plays the downboard animation on the chalkboard view and makes it visible.
     */
    private void downChalkboard()
    {
    	
    	Animation move = AnimationUtils.loadAnimation(getBaseContext(), R.anim.downboard);
	     findViewById(R.id.chalkboard).startAnimation(move);
	     findViewById(R.id.chalkboard).setVisibility(View.VISIBLE);
    	
    }
    
    /**
     * Plays the upboard animation on the chalkboard and returns it; visibility is left unchanged.
     */
    private Animation upChalkboard()
    {
    	Animation move = AnimationUtils.loadAnimation(getBaseContext(), R.anim.upboard);
    	findViewById(R.id.chalkboard).startAnimation(move);
    	return move;
    }
    

    private void showQuestion()
    {
    	// Parse XML message and get the invitation data
        XMLParser parser = new XMLParser();
        // lastXML must parse into a document; only the first kinlocate element is read.
        org.w3c.dom.Document doc = parser.getDomElement(lastXML);
        
        org.w3c.dom.NodeList nl = null;

        nl = doc.getElementsByTagName("kinlocate");
        
        
        if(nl.getLength() > 0){

            Element e = (Element) nl.item(0);
            MSISDNregistered = e.getAttribute("response");
            referredIMEI = e.getAttribute("referredimei");
            referredName = e.getAttribute("referredname");
            referredRol = e.getAttribute("referredrol");
            
            invitedName = e.getAttribute("invitedname");
            invitedRol = e.getAttribute("invitedrol");
            invitedPhoneNumber = e.getAttribute("invitedphonenumber");
            referredPicturePath = e.getAttribute("referredPicturePath");
        }
    	 String questionToAsk = "";
    	 // The pronoun defaults to PronoumHis and becomes PronoumHer only for a referred mother or
    	 // daughter.
    	 String pronoum = getString(R.string.PronoumHis);
         if (referredRol.equals("mother") || referredRol.equals("daughter")) pronoum = getString(R.string.PronoumHer);
         
         // Each role branch builds referredName, the Said text and the pronoun; if invitedRol
         // matches none, the question is just a space and WouldJoinA. Example: referredName "Ana",
         // referredRol "mother", invitedRol "son" gives Ana, Said, PronoumHer, then WouldJoinA,
         // separated by spaces.
         if (invitedRol.equals("father") && referredRol.equals("mother")) questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
         else if (invitedRol.equals("mother") && referredRol.equals("father")) questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
         else if (invitedRol.equals("mother")) questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
         else if (invitedRol.equals("father")) questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
         else if (invitedRol.equals("son")) 
         {
        	 if (referredRol.equals("son") || referredRol.equals("daughter")) questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
     		 else questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
         }
         else if (invitedRol.equals("daughter")) 
         {
        	 if (referredRol.equals("son") || referredRol.equals("daughter")) questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
     		 else questionToAsk = referredName + " " + getString(R.string.Said) + " " + pronoum;
         }
         
		questionToAsk += " " + getString(R.string.WouldJoinA);
		((TextView)findViewById(R.id.nottext)).setText(questionToAsk);
         
         // Both answer buttons are made visible once the question is set.
         findViewById(R.id.NotAnswerYes).setVisibility(View.VISIBLE);
         findViewById(R.id.NotAnswerNo).setVisibility(View.VISIBLE);
         
    	// Set silhouette for the referred role
         if (referredRol.equals("father")) 
         {
        	 ((ItemImageView)findViewById(R.id.ImageFace)).setImageDrawable( getResources().getDrawable(R.drawable.silhouete_father));
         }
         else if (referredRol.equals("mother")) {
        	 ((ItemImageView)findViewById(R.id.ImageFace)).setImageDrawable( getResources().getDrawable(R.drawable.silhouete_mother));
         }
         else if (referredRol.equals("son")) {
        	 ((ItemImageView)findViewById(R.id.ImageFace)).setImageDrawable( getResources().getDrawable(R.drawable.silhouete_son));
         }
         else if (referredRol.equals("daughter")) {
        	 ((ItemImageView)findViewById(R.id.ImageFace)).setImageDrawable( getResources().getDrawable(R.drawable.silhouete_daughter));
         }
         
         // The referred name, passed through Tools.checkLenghtName, labels ImageFrame only when
         // that view exists in the layout.
         String sName = Tools.checkLenghtName(referredName, 0);
         ItemCustomButton button = (ItemCustomButton) findViewById(R.id.ImageFrame);
         if(button != null){
             button.setText(sName);
         }
         
         // A non-empty referredPicturePath replaces the silhouette with a remote image whose path
         // is appended to a fixed base address; an unknown role with no picture keeps the layout's
         // default image.
         if(!referredPicturePath.isEmpty() && referredPicturePath != null)
         {
        	 ((ItemImageView)findViewById(R.id.ImageFace)).setUrlImage("http://pic.familytracker.example/dataimages/" + referredPicturePath);
         }
    	
    	
    	
    	
    }

    
    public void onclickjoinYes(View v) {


		acceptCurrentInvitation();

    	
    }
    private void acceptCurrentInvitation() {
		AppServerMethods appServerMethods = new AppServerMethods();
		// Accepts with the referrer's IMEI and the invited number, role and name parsed by
		// showQuestion.
		appServerMethods.acceptInvitation(contextActivity, referredIMEI, invitedPhoneNumber, invitedRol, invitedName, new AppServerMethods.OnFinishListener() {

			@Override
			public void onData(boolean bResult, String sResponse) {
				// The callback may arrive after the activity began finishing; then nothing
				// happens, and a false bResult also leaves the user on this screen.
				if(!isFinishing()){
					if (bResult == true) 
					{
						try {

							if (typeView == 6) {
								// Only an invited father or mother with an email from the extras
								// triggers email validation, with no listener, before
								// appBaseGetStartInfo(true, true).
								if (invitedRol.equals("father") || invitedRol.equals("mother")) {
									if(email!=null){
										AppServerMethods appServer = new AppServerMethods();
										appServer.validateEmail(JoinView.this, email,null);
									}
								}

								appBaseGetStartInfo(true, true);
							} else {
								restart();
							}


						} catch (Exception e) {
							Log.e(TAG, "acceptCurrentInvitation - Error decoding response:" + e.getMessage());
						}
						
					}
				}
			}
		});

		
	}
    
    
    public void onclickjoinNo(View v)
    {
    	// The AreYouSureFamily text is formatted with referredName and a question mark is
    	// appended; only Yes calls refuseInvitation with the invited number.
    	AppDialogs.msgDialogWithButtons((Activity)contextActivity, null,
    			getString(R.string.AreYouSureFamily, referredName) +"?",
    			getString(R.string.No), getString(R.string.Yes), null,
    			new ItemCustomDialog.OnEventDialogListener() {
    				
					@Override
					public void onData(boolean bResult) {
						if (bResult == true) refuseInvitation(invitedPhoneNumber);
				}
			});
    }

	public void onclickRestart(View v) 
	{
		restart();
		
	}
	
	private void refuseInvitation(String phoneNumber) {
		AppServerMethods appServerMethods = new AppServerMethods();
		// Refusing sends only the invited phone number.
		appServerMethods.refuseInvitation(contextActivity, phoneNumber, new AppServerMethods.OnFinishListener() {

			@Override
			public void onData(boolean bResult, String sResponse) {
				if(!isFinishing()){
					// The progress bar is hidden on every callback that arrives while not
					// finishing, even when the server reports failure.
					findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
					if (bResult) 
					{
						try {
							// typeView 6 continues to role registration, and any other value
							// returns to TableView.
							if (typeView == 6) {
								launchRegisterRolView();
							} else {
								restart();
							}
						} catch (Exception e) {
							Log.e(TAG, "refuseInvitation - Error decoding response:" + e.getMessage());
						}
						
					}
				}

			}
		});


	}
	
	private void restart()
	{
    	// Opens TableView and finishes this activity, so it is not left on the back stack.
    	Intent intent = new Intent(this, TableView.class);
		startActivity(intent);
		finish();
		
		
	}	
	

	
	// Disable back button
	@Override
	public void onBackPressed() {
	}

	
}
