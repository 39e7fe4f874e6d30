package com.braranex.kinlocate.view.devices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppConstants;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppServerMethods;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Locale;

import payment.CardPaymentStandIn;

/**
 * Card payment of a store device (checkout step 4). Pay charges the device price plus shipping;
 * the payment token goes to the server with the saved shipping data (devicePurchase). A purchase
 * the server accepts opens EndOfPurchaseView and returns RESULT_OK; otherwise the user is told the
 * payment did not go through and the result is RESULT_CANCELED.
 */
public class PaymentView extends AppBaseActivity {

	String lastXML;
	String partnerId;
	String deviceName;
	String currency;
	float totalPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_view);
		activityNameForAnalytics = AppConstants.Analytics.Screen.PAYMENT_VIEW;
		setResult(RESULT_CANCELED);

		Bundle bundle = getIntent().getExtras();
		lastXML = bundle.getString(AppConstants.XML_ID);
		partnerId = bundle.getString(AppConstants.DEVICE_PARTNER_ID);
		deviceName = bundle.getString(AppConstants.DEVICE_NAME);
		currency = bundle.getString(AppConstants.DEVICE_CURRENCY);
		totalPayment = Float.parseFloat(bundle.getString(AppConstants.DEVICE_FINAL_PRICE))
				+ Float.parseFloat(bundle.getString(AppConstants.DEVICE_SHIPPING_PRICE));

		((TextView) findViewById(R.id.paymentItem)).setText(bundle.getString(AppConstants.DEVICE_TITLE));
		((TextView) findViewById(R.id.paymentAmount)).setText(getString(R.string.paymentTotal,
				String.format(Locale.US, "%.2f %s", totalPayment, currency)));

		Product product = new Product().setId(partnerId);
		ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT).setCheckoutStep(4);
		Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.setScreenName(AppConstants.Analytics.Screen.PAYMENT_VIEW);
		t.send(new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(productAction).build());
	}

	public void onclickPay(View v) {
		String publicKey = AppConstants.DEBUG ? AppConstants.Payment.SANDBOX_PAYMILL_PUBLIC_KEY : AppConstants.Payment.PAYMILL_PUBLIC_KEY;
		String token = CardPaymentStandIn.createToken(publicKey, Math.round(totalPayment * 100), currency);
		if (token == null) {
			notCompleted();
			return;
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		new AppServerMethods().getDevicePurchase(this,
				settings.getString(AppConstants.AppPreferences.SHIPPING_NAME, ""),
				settings.getString(AppConstants.AppPreferences.SHIPPING_ADDRESS, ""),
				settings.getString(AppConstants.AppPreferences.SHIPPING_COUNTRY_NAME, ""),
				settings.getString(AppConstants.AppPreferences.SHIPPING_STATE_NAME, ""),
				settings.getString(AppConstants.AppPreferences.SHIPPING_CITY, ""),
				settings.getString(AppConstants.AppPreferences.SHIPPING_ZIPCODE, ""),
				settings.getString(AppConstants.AppPreferences.SHIPPING_PHONE, ""),
				partnerId, deviceName, token, new AppServerMethods.OnFinishListener() {
					@Override
					public void onData(boolean bResult, String sResponse) {
						if (!bResult) {
							notCompleted();
							return;
						}
						// The purchase flow's screens close, as PurchaseSummaryView does for PayPal.
						sendBroadcast(new Intent("DeviceDetailView"));
						sendBroadcast(new Intent("DevicesView"));
						sendBroadcast(new Intent("SettingsView"));
						sendBroadcast(new Intent("PurchaseSummaryView"));

						Intent intent = new Intent(PaymentView.this, EndOfPurchaseView.class);
						intent.putExtra(AppConstants.XML_ID, lastXML);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	private void notCompleted() {
		setResult(RESULT_CANCELED);
		AppDialogs.msgDialog(this, getString(R.string.paymentTitle), getString(R.string.paymentNotCompleted));
	}
}
