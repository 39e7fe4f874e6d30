/*
 * Collects and checks a shipping address for a device purchase, then either sends the purchase on
 * to the summary screen or just closes when the address is being edited. onCreate reads the
 * purchase details and the mode from the launching intent. editView fills the form from the last
 * saved address and falls back to the account's email and phone. onClickAccept runs checkFields,
 * which copies the form into a ShippingData only when every required field passes. It then saves
 * that data to the default shared preferences, where editView finds it next time, and records a
 * checkout step with the analytics tracker.
 */
package com.braranex.kinlocate.view.devices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.regex.Pattern;

public class ShippingDataView extends AppBaseActivity
{
    /**
     * Raw data from the caller; onCreate parses it into MainApplication.startData, and the
     * FIRST_ACTION path forwards it unchanged to the summary screen.
     */
    private String lastXML = null;
     /**
      * Purchase details read from the intent extras; this screen never uses them itself and only
      * passes them on in the FIRST_ACTION case.
      */
     private String title,
                    partnerId,
                    finalPrice,
                    subscriptionPrice,
                    currency,
                    shippingPrice;
    /**
     * Mode chosen by the caller through the SHIPPING_ACTION extra; it decides where onClickAccept
     * goes after a successful save.
     */
    private int action = FIRST_ACTION;
    private String deviceName;
    public static final String SHIPPING_ACTION = "com.braranex.kinlocate.shippingAction";
    public static final int FIRST_ACTION = 0;
    public static final int EDIT_ACTION  = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_data_view);

        registerBaseActivityReceiver();

        // The launching intent must carry extras; without them getExtras returns null and the
        // reads below fail.
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent, which equals FIRST_ACTION, so a caller that
        // omits the mode gets the purchase flow.
        action = extras.getInt(SHIPPING_ACTION);
        lastXML = extras.getString("com.braranex.kinlocate.xml");
        partnerId = extras.getString("com.braranex.kinlocate.devicePartnerId");
        deviceName = extras.getString("com.braranex.kinlocate.deviceName");
        title = extras.getString("com.braranex.kinlocate.deviceTitle");
        shippingPrice = extras.getString("com.braranex.kinlocate.deviceShippingPrice");
        finalPrice = extras.getString("com.braranex.kinlocate.deviceFinalPrice");
        subscriptionPrice = extras.getString("com.braranex.kinlocate.deviceSubscriptionPrice");
        currency = extras.getString("com.braranex.kinlocate.deviceCurrency");

        // Parsed first so that the account values read on the next two lines come from this
        // purchase's data.
        MainApplication.startData.setValuesFromXML(lastXML);
        String defaultPhone = "+"+MainApplication.startData.ego.msisdn;
        String defaulEmail = MainApplication.startData.ego.email;
        editView(defaultPhone,defaulEmail);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }

    public void onBack(View v)
    {
        finish();
    }

    /**
     * Each field is filled only when its saved value is non-empty, so the layout's own contents
     * stay for fields never saved. Only email and phone fall back to the passed-in account values.
     * For example, with no saved phone and an msisdn of 34600111222, the phone box shows
     * +34600111222.
     */
    private void editView(String defaultPhone, String defaultEmail)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String address = prefs.getString("com.braranex.kinlocate.shippingAddress","");
        if (address.length()>0) ((EditText)findViewById(R.id.editTextAddress)).setText(address);
        String name = prefs.getString("com.braranex.kinlocate.shippingName","");
        if (name.length()>0) ((EditText)findViewById(R.id.editTextName)).setText(name);
        String eMail = prefs.getString("com.braranex.kinlocate.shippingEmail","");
        if (eMail.length()>0) ((EditText)findViewById(R.id.editTextMail)).setText(eMail);
        else if (defaultEmail!=null) ((EditText)findViewById(R.id.editTextMail)).setText(defaultEmail);
        String phone = prefs.getString("com.braranex.kinlocate.shippingPhone","");
        if (phone.length()>0) ((EditText)findViewById(R.id.editTextPhone)).setText(phone);
        else if (defaultPhone!=null) ((EditText)findViewById(R.id.editTextPhone)).setText(defaultPhone);
        String zipCode = prefs.getString("com.braranex.kinlocate.shippingZipCode","");
        if (zipCode.length()>0) ((EditText)findViewById(R.id.editTextZipCode)).setText(zipCode);
        String city = prefs.getString("com.braranex.kinlocate.shippingCity","");
        if (city.length()>0) ((EditText)findViewById(R.id.editTextCity)).setText(city);
        String country = prefs.getString("com.braranex.kinlocate.shippingCountryName","");
        if (country.length()>0) ((EditText)findViewById(R.id.editTextCountry)).setText(country);
        String state = prefs.getString("com.braranex.kinlocate.shippingStateName","");
        if (state.length()>0) ((EditText)findViewById(R.id.editTextState)).setText(state);

    }

    public void onClickAccept(View view)
    {
        ShippingData shippingData = new ShippingData();
        //Check Shipping's fields
        if (!checkFields(shippingData)) return;
        // Saving comes before leaving in both modes, so the edit mode can simply close and the
        // caller reads the new values under the same preference keys.
        saveShippingOnPreferences(shippingData);
        if (action == FIRST_ACTION)
        {
            // Every value received in onCreate is forwarded under the same keys, so the summary
            // screen gets the purchase data this screen was opened with.
            Intent intent = new Intent(this, PurchaseSummaryView.class);

            Bundle extras = new Bundle();
            extras.putString("com.braranex.kinlocate.xml", lastXML);
            extras.putString("com.braranex.kinlocate.devicePartnerId", partnerId);
            extras.putString("com.braranex.kinlocate.deviceName", deviceName);
            extras.putString("com.braranex.kinlocate.deviceTitle", title);
            extras.putString("com.braranex.kinlocate.deviceShippingPrice", shippingPrice);
            extras.putString("com.braranex.kinlocate.deviceFinalPrice", finalPrice);
            extras.putString("com.braranex.kinlocate.deviceSubscriptionPrice", subscriptionPrice);
            extras.putString("com.braranex.kinlocate.deviceCurrency", currency);

            intent.putExtras(extras);

            startActivity(intent);

            // finish only asks the system to close the activity, so execution continues and the
            // tracking below still runs in both modes.
            finish();
        }
        else if (action == EDIT_ACTION)
        {
            finish();
        }
        // The hit records checkout step 2 for the product identified by partnerId and is sent as a
        // screen view named ShippingDataView.
        Product product =  new Product().setId(partnerId);

        ProductAction productAction = new ProductAction("checkout").setCheckoutStep(2);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(productAction);

        Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.setScreenName("ShippingDataView");
        t.send(builder.build());
    }


    /**
     * Holder for one validated address; checkFields fills it only when all checks pass, so a
     * partly filled instance never reaches saveShippingOnPreferences.
     */
    class ShippingData
    {
        String address;
        String eMail;
        String name;
        String phone;
        String city;
        String country;
        String state;
        String zipCode;
    }

    /**
     * Writes all eight fields under the keys editView reads and overwrites the previous address.
     * commit writes synchronously, so the values are stored before the screen changes. Its result
     * is not checked, and the method returns true in every case.
     */
    private boolean saveShippingOnPreferences(ShippingData shippingData)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.braranex.kinlocate.shippingAddress", shippingData.address);
        editor.putString("com.braranex.kinlocate.shippingEmail", shippingData.eMail);
        editor.putString("com.braranex.kinlocate.shippingCity", shippingData.city);
        editor.putString("com.braranex.kinlocate.shippingName", shippingData.name);
        editor.putString("com.braranex.kinlocate.shippingPhone", shippingData.phone);
        editor.putString("com.braranex.kinlocate.shippingZipCode", shippingData.zipCode);
        editor.putString("com.braranex.kinlocate.shippingCountryName", shippingData.country);
        editor.putString("com.braranex.kinlocate.shippingStateName", shippingData.state);
        editor.commit();
        return true;
    }

    /**
     * Checks the fields in the order name, phone, email, address, country, city and zip code. It
     * stops at the first failure and shows the same message for every field. Text made only of
     * whitespace counts as empty.
     */
    private boolean checkFields(ShippingData shippingData)
    {
        EditText editTextName = (EditText)findViewById(R.id.editTextName);
        String name = editTextName.getText().toString();
        if (name.trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.shippingEmptyFields),Toast.LENGTH_LONG).show();
            return false;
        }
        EditText editTextPhone = (EditText)findViewById(R.id.editTextPhone);
        String phone = editTextPhone.getText().toString();
        if (phone.trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.shippingEmptyFields),Toast.LENGTH_LONG).show();
            return false;
        }
        EditText editTextEmail = (EditText)findViewById(R.id.editTextMail);
        String eMail = editTextEmail.getText().toString();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (eMail.trim().equals("") || !emailPattern.matcher(eMail).matches())
        {
            Toast.makeText(this, getString(R.string.shippingEmptyFields),Toast.LENGTH_LONG).show();
            return false;
        }

        EditText editTextAddress = (EditText)findViewById(R.id.editTextAddress);
        String address = editTextAddress.getText().toString();
        if (address.trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.shippingEmptyFields),Toast.LENGTH_LONG).show();
            return false;
        }
        EditText editTextCountry = (EditText)findViewById(R.id.editTextCountry);
        String country = editTextCountry.getText().toString();
        if (country.trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.shippingEmptyFields),Toast.LENGTH_LONG).show();
            return false;
        }
        // Not checked: state is the one optional field and may be saved as an empty string.
        EditText editTextState = (EditText)findViewById(R.id.editTextState);
        String state = editTextState.getText().toString();

        EditText editTextCity = (EditText)findViewById(R.id.editTextCity);
        String city = editTextCity.getText().toString();
        if (city.trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.shippingEmptyFields),Toast.LENGTH_LONG).show();
            return false;
        }
        EditText editTextZipCode = (EditText)findViewById(R.id.editTextZipCode);
        String zipCode = editTextZipCode.getText().toString();
        if (zipCode.trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.shippingEmptyFields),Toast.LENGTH_LONG).show();
            return false;
        }

        // Values are stored exactly as typed, without trimming.
        shippingData.address = address;
        shippingData.eMail = eMail;
        shippingData.name = name;
        shippingData.phone = phone;
        shippingData.city = city;
        shippingData.zipCode = zipCode;
        shippingData.country = country;
        shippingData.state = state;
        return true;
    }
}
