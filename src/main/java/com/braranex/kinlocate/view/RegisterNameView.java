/*
 * Collects the user's name and email during registration and sends them to the server along with
 * the phone number passed in by the previous screen. onclickRegister validates the two fields and
 * calls registerUser, which posts the name and email. Only after a successful reply does
 * setManuallyMSISDN send the phone number. Its XML reply fills the referred and invited fields,
 * and askJoinFamilyOrSelectRole reads them to choose between the join screen and role selection.
 * One progress dialog stays up across both requests until a callback that ends the chain closes
 * it.
 */
package com.braranex.kinlocate.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseRegisterViewMethods;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.util.XMLParser;

import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterNameView extends AppBaseRegisterViewMethods {

    AppServerMethods serverMethods = new AppServerMethods();
    ProgressDialog progressDialog;
    Context contextActivity;
    /**
     * Raw XML of the last setMsisdn reply, forwarded unchanged to JoinView.
     */
    String lastXML;
    /**
     * Full number with the calling code already prefixed, read from the launching intent in
     * onCreate; it stays null if that extra is absent.
     */
    String phoneNumber = null;

    /**
     * Values copied from attributes of the setMsisdn reply; they start as empty strings, which
     * askJoinFamilyOrSelectRole treats as "not set".
     */
    String MSISDNregistered = "";
    String referredName = "";
    String referredRol = "";
    String invitedName = "";
    String invitedRol = "";
    String invitedPhoneNumber = "";
    String referredIMEI = "";



    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_name_view);

        registerBaseActivityReceiver();

        contextActivity = this;
        Bundle extras = getIntent().getExtras();

        // The key must match the one RegisterPhoneView.launchRegisterNameActivity writes.
        phoneNumber = extras.getString("com.braranex.kinlocate.registerPhone");

	}



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 76 is handled: OK reloads start info, cancel falls back to role
        // selection, and any other result code does nothing.
        if(requestCode == 76) {
            if(resultCode == RESULT_OK){
                appBaseGetStartInfo(true);
            }
            //If the result was cancel
            if (resultCode == RESULT_CANCELED) {
                launchRegisterRolView();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any server request still pending for this context before the receiver and
        // drawables are released.
        if (serverMethods!=null)  serverMethods.cancelRequest(contextActivity);
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }


	public void onclickRegister(View v) {

        eventAnalytics("Register", "AddInfo", "PhoneNumber");
		EditText editTextName = (EditText) findViewById(R.id.editTextName);
		String name = editTextName.getText().toString();
        EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        String email = editTextEmail.getText().toString();
        if (email == null){
            email = "";
        }
        if(email.trim().equals("")) email = "";

        CheckBox checkTerms = (CheckBox) findViewById(R.id.checkBoxAccept);

        if(name.trim().equals("")){
            AppDialogs.msgDialog(this, getString(R.string.ValidateNameTitle), getString(R.string.PleaseName), 5500);
        }else{

            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            if(email.trim().equals("") || !emailPattern.matcher(email).matches()){
                AppDialogs.msgDialog(this, getString(R.string.ValidateEmailTitle), getString(R.string.PleaseEmail), 5500);

            }else{
                registerUser(name, email);
            }
        }

	}




    protected void registerUser(String name, String email) {
        if (serverMethods==null) serverMethods = new AppServerMethods();

        // A new dialog is made only when none is showing; if one is showing, the check below
        // returns, so a second tap during a request sends nothing.
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = new ProgressDialog(contextActivity);
        if (progressDialog!=null) {
            if (progressDialog.isShowing()) return;
            progressDialog.setMessage(contextActivity.getString(R.string.Wait));
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }


        serverMethods.setNameEmail(contextActivity, null, name, email, true, false, null, new AppServerMethods.OnFinishListener() {
            @Override
            public void onData(boolean bResult, String sResponse) {

                // If the activity is already finishing, the dialog is closed and the reply is
                // ignored.
                if (isFinishing()){
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    return;
                }

                // When bResult is false, the dialog is closed and the user stays on this screen to
                // try again.
                if (!bResult) {
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                }

                if (bResult) {

                    // checkResponse decides whether the reply reports success. On success the
                    // dialog is left showing, because the setManuallyMSISDN callback closes it.
                    boolean bRespone = AppServerMethods.checkResponse(sResponse, "registerUser - setNameEmail", false);
                    if (bRespone) {
                        Log.d("kinlocate", "TableView - registerUser - register name succes");
                        setManuallyMSISDN(phoneNumber);

                    } else if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }


            }
        });



    }




    /**
     * Sends the phone number and reads the first kinlocate element of the XML reply into the
     * referred and invited fields before choosing the next screen.
     */
    private void setManuallyMSISDN(String msisdn) {

        if (serverMethods==null) serverMethods = new AppServerMethods();
        serverMethods = new AppServerMethods();
        serverMethods.setMsisdn(contextActivity, msisdn, new AppServerMethods.OnFinishListener() {
            @Override
            public void onData(boolean bResult, String sResponse) {

                // The dialog is closed before the finishing check, so every reply closes it.
                if (progressDialog!= null) if (progressDialog.isShowing()) progressDialog.dismiss();

                if (isFinishing()) return;

                if (bResult) {
                    try{
                        lastXML = sResponse;

                        XMLParser parser = new XMLParser();

                        Document docTopics = parser.getDomElement(lastXML); // getting DOM element

                        NodeList nl = docTopics.getElementsByTagName("kinlocate");

                        // If the reply has no kinlocate element, or parsing throws, nothing more
                        // happens and the user stays here with the dialog closed.
                        if(nl.getLength()>0){
                            Element e = (Element)nl.item(0);
                            MSISDNregistered = e.getAttribute("response");
                            referredIMEI = e.getAttribute("referredimei");
                            referredName = e.getAttribute("referredname");
                            referredRol = e.getAttribute("referredrol");
                            invitedName = e.getAttribute("invitedname");
                            invitedRol = e.getAttribute("invitedrol");
                            invitedPhoneNumber = e.getAttribute("invitedphonenumber");

                            askJoinFamilyOrSelectRole();

                        }

                    }catch(Exception e){
                        Log.e("kinlocate", "Error decoding response:" + e.getMessage());
                    }
                }
            }
        });
    }



    /**
     * Opens JoinView only when both referredName and referredRol are non-empty, passing the raw
     * reply, a type_view of 6 and the email typed in the form. Otherwise, for example when only
     * the name is set, it falls back to role selection. finish() removes this screen from the back
     * stack.
     */
    private void askJoinFamilyOrSelectRole() {
        if (!referredName.equals("")  &&  !referredRol.equals("")){
            Intent intent = new Intent(this, JoinView.class);
            Bundle b = new Bundle();
            b.putString("com.braranex.kinlocate.xml", lastXML);
            b.putInt("com.braranex.kinlocate.type_view", 6);

            EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
            String email = editTextEmail.getText().toString();
            b.putString("com.braranex.kinlocate.email", email);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }else
            {
            launchRegisterRolView();
        }
    }

}
