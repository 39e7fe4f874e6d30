/*
 * Lets the user pick a country calling code and enter a phone number that is formatted as it is
 * typed, then passes the combined number to the name registration screen. onCreate resets the
 * stored location status, preselects a country from the value KLPhone.getMcc returns, wires up the
 * country picker and installs the formatter. finalCountryCode is the shared state:
 * editBoardPhoneNumber and editCountryCode set it, restartFormat reads it to choose the
 * formatter's country, and onclickRegisterPhone prefixes it to the typed number. The terms
 * checkbox is ticked when the terms screen returns, and registering requires it to be ticked.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.braranex.kinlocate.KLPhone;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.item.ItemCountries;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemCustomTextView;
import com.braranex.kinlocate.util.Tools;
import com.terrakok.phonematter.PhoneFormat;

import java.util.ArrayList;
import java.util.Locale;

public class RegisterPhoneView extends AppBaseActivity {

    Context contextActivity;
    /**
     * Country list loaded in editBoardPhoneNumber and reused by the picker dialog; it stays null
     * if loading throws.
     */
    ItemCountries itemCountries=null;
    /**
     * Numeric calling code for the chosen country without the plus sign, e.g. 34.
     */
    int finalCountryCode;
    String lastXML;
    EditText editTextPhone = null;
    PhoneFormat phoneFormat = null;

    /**
     * Re-entry guard for the TextWatcher, because setText inside afterTextChanged fires the
     * watcher again.
     */
    Boolean mFormatting = false;


    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone_view);

        registerBaseActivityReceiver();

        contextActivity = this;
        Bundle extras = getIntent().getExtras();
        
        lastXML = extras.getString("com.braranex.kinlocate.xml");
        
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        // locationStatus is reset to 0 each time this screen is created; commit writes it
        // synchronously.
        editor.putInt("locationStatus", 0);
        editor.commit();

        // Order matters: the country code must be set before phoneFormat() runs, so that
        // restartFormat picks the matching formatter country.
        editBoardPhoneNumber();
        managementEventPhoneNumber();

        TextView mTextView = (TextView) findViewById(R.id.termText);
        mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextView.setText(getString(R.string.terms));

        phoneFormat();

        Locale.getDefault().getLanguage();
        // The title is shrunk to 14 only when the default locale's language code is "in".
        if(Locale.getDefault().getLanguage().compareTo("in") == 0){

            ItemCustomTextView tittle = (ItemCustomTextView) findViewById(R.id.tittle);

            float fontSize = 14.f;
            tittle.setTextSize(fontSize);

        }
	}



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 82 is the terms screen started by onclickTermsCheckBox; returning from it ticks
        // the checkbox whatever the result code.
        if(requestCode == 82){
            CheckBox myCheckBox = (CheckBox) findViewById(R.id.checkBox);
            myCheckBox.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }


    // PHONE FORMAT
    private void restartFormat() {
        // Asks the current formatter which countries use finalCountryCode, so phoneFormat must
        // already hold an instance. With no match, a default formatter is built from the context
        // alone; otherwise the first listed country is used.
        ArrayList countriesForCode = phoneFormat.countriesForCallingCode(Integer.toString(finalCountryCode));

        if (countriesForCode == null){
            phoneFormat = new PhoneFormat(contextActivity);
        }
        else
        {
            String counrty = countriesForCode.get(0).toString();
            phoneFormat = new PhoneFormat(counrty,contextActivity);
        }
    }

    private void phoneFormat() {
        // Built once before restartFormat, because restartFormat calls a method on the existing
        // instance.
        phoneFormat = new PhoneFormat(contextActivity);
        restartFormat();

        editTextPhone = (EditText) findViewById(R.id.editTextPhone);

        mFormatting = false;

        editTextPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                // Without the flag, the setText below would re-enter this method from inside
                // itself. The whole text is reformatted and the cursor is moved to the end, so an
                // edit in the middle of the number puts the cursor back at the end.
                if (mFormatting == false) {
                    mFormatting = true;
                    String formated = phoneFormat.format(s.toString());
                    editTextPhone.setText(formated);
                    editTextPhone.setSelection(editTextPhone.getText().length());
                    mFormatting = false;
                }

            }
        });
    }

    //END PHONE FORMAT

    public void onclickTermsCheckBox(View v){
        Intent intent = new Intent(this, TermsAndConditionsView.class);
        startActivityForResult(intent, 82);
    }


    public void onclickTakeTour(View v) {
        eventAnalytics("OtherButtons", "Tutorial", "register");
        Intent intent = new Intent(this, TutorialView.class);
        startActivity(intent);
    }



	public void onclickRegisterPhone(View v) {

        eventAnalytics("Register", "AddInfo", "PhoneNumber");
		EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		String sText = editTextPhone.getText().toString();

		String phoneNumber = sText;
        // The length counts every character in the field, including any characters the formatter
        // inserted; four or fewer, e.g. "1234", is rejected, while "12345" passes.
        int actSize = phoneNumber.length();
        int minSize = 4;
        if(actSize <= minSize){
            AppDialogs.msgDialog((Activity) contextActivity, getString(R.string.ConfirmPhoneTitle), getString(R.string.needPhoneNumber), 5500);
        }else{
            // For example, code 34 and field text "612345678" produce the confirm prompt followed
            // by " +34 612345678".
            String msgPhoneNumber = contextActivity.getString(R.string.confirmPhone)+ " +" + Integer.toString(finalCountryCode) + " " + phoneNumber;




            CheckBox checkTerms = (CheckBox) findViewById(R.id.checkBox);

               // The terms check comes after the length check, so a too-short number reports the
               // length problem first.
               if (!checkTerms.isChecked()){
                   AppDialogs.msgDialog(this, getString(R.string.ValidateTermsTitle), getString(R.string.PleaseTaC), 5500);
               }
            else{
                AppDialogs.msgDialogWithButtons((Activity) contextActivity, getString(R.string.ConfirmPhoneTitle), msgPhoneNumber,
                        getString(R.string.Edit), getString(R.string.Confirm),
                        null, new ItemCustomDialog.OnEventDialogListener() {
                    @Override
                    public void onData(boolean bResult) {
                        // Only the Confirm button (true) goes on; Edit leaves the user on this
                        // screen.
                        if (bResult){

                            // hidde keyboard
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editTextPhone.getWindowToken(), 0);

                            // launch register name
                            String finalPhoneNumber = Integer.toString(finalCountryCode) + phoneNumber;
                            launchRegisterNameActivity(finalPhoneNumber);

                        }



                    }
                });
            }
        }
	}

    /**
     * Chooses the first country in three steps. It uses the country matching the KLPhone mcc value
     * if one exists. Otherwise a positive value is shown as-is and used directly as the calling
     * code. Otherwise the first entry of the country list is used. An exception is only logged,
     * leaving finalCountryCode at its field default of 0.
     */
    void editBoardPhoneNumber() {

        KLPhone p = new KLPhone(getApplicationContext());

        int mcc = p.getMcc();


        try{

            itemCountries = new ItemCountries(this);

            ItemCountries.Country sCountry = itemCountries.searchCountryMcc(mcc);

            if (sCountry!=null){
                editCountryCode(sCountry);
            }
            else if (mcc > 0){
                String sCounrty = Integer.toString(p.getMcc());

                TextView textView = (TextView) findViewById(R.id.editTextCounrty);
                textView.setText(sCounrty);

                finalCountryCode = mcc;

            }
            else
            {
                ItemCountries.Country defaultCountry = (ItemCountries.Country) itemCountries.getListCountries().get(0);
                editCountryCode(defaultCountry);

            }

        }catch(Exception e){
            Log.e("kinlocate", "Error create countries array" + e.getMessage());
        }
    }

    void editCountryCode(ItemCountries.Country sCountry) {

        finalCountryCode = sCountry.countryCode;

        // For example, country "Spain" with code 34 gives "Spain (+34)", which is passed through
        // Tools.checkLenghtName before display.
        String countryName = sCountry.country +" (+" + Integer.toString(sCountry.countryCode) + ")";
        countryName = Tools.checkLenghtName(countryName);
        TextView textView = (TextView) findViewById(R.id.editTextCounrty);
        textView.setText(countryName);
    }

    void managementEventPhoneNumber() {

        TextView textView = (TextView) findViewById(R.id.editTextCounrty);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectCountryCode();
            }
        });
    }

    /**
     * The dialog returns a list index. The country at that index replaces the code, the formatter
     * is rebuilt for it and the current text is reformatted. The setText call also fires the
     * TextWatcher, which formats again and moves the cursor to the end.
     */
    void selectCountryCode() {

        AppDialogs.customCountriesDialog(this, itemCountries, new AppDialogs.OnDialogCountryListener() {
            @Override
            public void onData(int id) {
                ItemCountries.Country sCountry = (ItemCountries.Country) itemCountries.getListCountries().get(id);
                editCountryCode(sCountry);

                //PHONE FORMAT
                restartFormat();
                EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
                String sText = editTextPhone.getText().toString();
                String formated =  phoneFormat.format(sText);
                editTextPhone.setText(formated);


            }
        });
    }

	/**
	 * Passes the number under the key RegisterNameView reads in onCreate, and finishes so that
	 * Back does not return here.
	 */
	private void launchRegisterNameActivity(String phoneNumber) {
		Intent intent = new Intent(contextActivity, RegisterNameView.class);
		Bundle b = new Bundle();

        b.putString("com.braranex.kinlocate.registerPhone", phoneNumber);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}	

}
