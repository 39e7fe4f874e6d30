/*
 * Lets a newly registered user pick a family role and sends that role to the server. The two click
 * handlers call askRol, whose Yes/No dialog chooses between the tapped parent role and the
 * matching child role. setRol posts the result and, on an "ok" reply, hands over to
 * appBaseGetStartInfo. getStartInfo requests start data, stores it in MainApplication.startData
 * and opens the parent, kid, join or register screen named by the reply's response attribute.
 * serverMethods and progressDialog are shared by these requests and released in onDestroy.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseRegisterViewMethods;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.util.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterRolView extends AppBaseRegisterViewMethods {


	AppServerMethods serverMethods = new AppServerMethods();
	ProgressDialog progressDialog;
	Context contextActivity;
	String lastXML;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_rol_view);

        registerBaseActivityReceiver();
		contextActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending request and closes the dialog so that neither outlives the activity.
		if (serverMethods!=null)  serverMethods.cancelRequest(contextActivity);
		if (progressDialog!= null) if (progressDialog.isShowing()) progressDialog.dismiss();
        unRegisterBaseActivityReceiver();
		unbindDrawables();
	}

	public void onclickRolFather(View v) {
		askRol("father");
	}

	public void onclickRolMother(View v) {
		askRol("mother");
	}

	private void askRol(String rol) {
		
		final String rolSelected = rol;
		String typeRol = "";		
		
		if (rolSelected.equals("father")){
			typeRol = getString(R.string.RolFather);
			
		}
		else if (rolSelected.equals("mother")){
			typeRol = getString(R.string.RolMother);
			
		}		 
		
		
        // "No" turns father into son and mother into daughter; "Yes" keeps the tapped role. Any
        // other role string is sent unchanged either way.
        AppDialogs.msgDialogWithButtons((Activity)contextActivity, getString(R.string.ConfirmRolTitle),  getString(R.string.SetFamilyRol), getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {			
			
			@Override
			public void onData(boolean bResult) {
				
				if (!bResult){
					if (rolSelected.equals("father")){
						String finalRol="son";
						setRol(finalRol);
					}
					else if (rolSelected.equals("mother")){
						String finalRol="daughter";
						setRol(finalRol);
					}
					else setRol(rolSelected);
				}
				else setRol(rolSelected);
			}
		});
	}



	private void setRol(String rol) {
		if (serverMethods==null) serverMethods = new AppServerMethods();
		eventAnalytics("Register", "ChooseRole", AppMethods.getRolLabelForAnalytics(rol));
		// A dialog that is already showing makes this method return before any request is sent, so
		// a second choice during a request is ignored. The analytics event above is still sent in
		// that case.
		if (progressDialog == null || !progressDialog.isShowing())
			progressDialog = new ProgressDialog(contextActivity);
		if (progressDialog!=null) {
			if (progressDialog.isShowing()) return;
			progressDialog.setMessage(contextActivity.getString(R.string.Wait));
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
		}

		// Each request gets a fresh AppServerMethods instance; onDestroy cancels through whichever
		// instance is current.
		serverMethods = new AppServerMethods();
		serverMethods.setRol(contextActivity, rol, new AppServerMethods.OnFinishListener() {			
			@Override
			public void onData(boolean bResult, String sResponse) {

				// The dialog is closed before the finishing check, so every reply closes it.
				if (progressDialog!= null) if (progressDialog.isShowing()) progressDialog.dismiss();
				
				if (isFinishing()) return;
								
				if (bResult) {
					try 
					{
						lastXML = sResponse;
						XMLParser parser = new XMLParser();                 
						Document docTopics = parser.getDomElement(lastXML); // getting DOM element 
						// Stays "" when the reply has no kinlocate element, so such a reply is
						// treated as not ok and only logged.
						String responseCode = "";
						
						NodeList nl = docTopics.getElementsByTagName("kinlocate");
						if(nl.getLength()>0){
							Element e = (Element)nl.item(0);
							responseCode = e.getAttribute("response");
						}
						
						// Only an exact, case-sensitive "ok" moves on to loading start info.
						if (responseCode.equals("ok"))
						{
                            appBaseGetStartInfo(true, true);
						}						
						else
						{
							Log.e("kinlocate", "setRol - not ok response");
						}
						

					}
					catch(Exception e)
					{
						Log.e("kinlocate", "setRol - Error decoding response:" + e.getMessage());
					}
				}


			}
		});
	}
	
	private void getStartInfo() {
		if (serverMethods==null) serverMethods = new AppServerMethods();

		serverMethods = new AppServerMethods();
		serverMethods.setStart(contextActivity, new AppServerMethods.OnFinishListener() {			
			@Override
			public void onData(boolean bResult, String sResponse) {
				
				if (isFinishing()) return;
				
				if (bResult) {
					try 
					{
						lastXML = sResponse;
						// startData is filled from the whole reply before routing, so the next
						// screen can read it.
						MainApplication.startData.setValuesFromXML(lastXML);
						
						XMLParser parser = new XMLParser();                 
						Document docTopics = parser.getDomElement(lastXML); // getting DOM element 
						
						NodeList nl = docTopics.getElementsByTagName("kinlocate");
						String responseAtt = "";
						if(nl.getLength()>0){
							Element e = (Element)nl.item(0);
							responseAtt = e.getAttribute("response");
						}
						
						// Routing by response: parentview opens ParentView, kidview opens KidView,
						// registerview restarts this screen, and joinview opens JoinView; any
						// other value leaves the user here. Each new screen except the restart
						// receives the raw XML.
						if (responseAtt.equals("parentview")){
							
							Intent intent = new Intent(contextActivity, ParentView.class);
							Bundle b = new Bundle();							
							b.putString("com.braranex.kinlocate.xml", lastXML);
                            intent.putExtras(b);
							startActivity(intent);
							finish();

                            // After navigating, the email field's text is sent to validateEmail
                            // with an empty callback, so its result is not handled.
                            AppServerMethods appServer = new AppServerMethods();
                            EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
                            String email = editTextEmail.getText().toString();
                            appServer.validateEmail(RegisterRolView.this, email, new AppServerMethods.OnFinishListener() {
                                @Override
                                public void onData(boolean bResult, String sResponse) {

                                }
                            });

						}
						else if(responseAtt.equals("kidview")){
							
							Intent intent = new Intent(contextActivity, KidView.class);							            
							Bundle b = new Bundle();							
							b.putString("com.braranex.kinlocate.xml", lastXML);
                            intent.putExtras(b);
							startActivity(intent);
							finish();

                            AppServerMethods appServer = new AppServerMethods();
                            EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
                            String email = editTextEmail.getText().toString();
                            appServer.validateEmail(RegisterRolView.this, email, new AppServerMethods.OnFinishListener() {
                                @Override
                                public void onData(boolean bResult, String sResponse) {

                                }
                            });
						}
						else if(responseAtt.equals("registerview")){							
							// Calling finish and then startActivity with this screen's own intent
							// replaces it with a new instance.
							Intent intent = getIntent();
			        		finish();
			        		startActivity(intent);	
						}
						else if (responseAtt.equals("joinview")){
							Intent intent = new Intent(contextActivity, JoinView.class);							
							Bundle b = new Bundle();							
							b.putString("com.braranex.kinlocate.xml", lastXML);
                            intent.putExtras(b);
							startActivity(intent);
							finish();
						}
												

					}
					catch(Exception e)
					{
						Log.e("kinlocate", "Error decoding response:" + e.getMessage());
						if (isFinishing()) return;
					}
				}


			}
		});
	}

}
