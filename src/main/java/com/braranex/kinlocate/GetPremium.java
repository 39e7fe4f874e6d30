package com.braranex.kinlocate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppConstants;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;

import org.json.JSONObject;

/**
 * Shows what Family Premium gives and buys it through the store's billing service. A purchase of
 * the family's premium SKU is reported to the server (setPremium, then setPremiumType
 * "buyByApp"), and the screen closes with RESULT_OK so the caller reloads.
 */
public class GetPremium extends AppBaseActivity {

	private static final String DEFAULT_PREMIUM_KEY = "dondeesta_premium";

	private inAppBillingServiceWrapper billingService = null;
	private IInAppBillingService billing = null;
	private String premiumKey;
	private String rolLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_premium);
		activityNameForAnalytics = AppConstants.Analytics.Screen.PREMIUM_PAGE;

		MainApplication.startData.setValuesFromXML(getIntent().getExtras().getString(AppConstants.XML_ID));
		String premiumID = MainApplication.startData.ego.premiumID;
		premiumKey = (premiumID != null && premiumID.length() > 0) ? premiumID : DEFAULT_PREMIUM_KEY;
		rolLabel = AppMethods.getRolLabelForAnalytics(MainApplication.startData.ego.rol);

		// Same SKU as premiumKey: the wrapper reads it from startData too.
		billingService = new inAppBillingServiceWrapper(this);
		billingService.start(new inAppBillingServiceWrapper.OnFinishListener() {
			@Override
			public void onData(IInAppBillingService service, boolean result) {
				billing = result ? service : null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		billingService.destroy();
		super.onDestroy();
	}

	public void onclickBuy(View v) {
		eventAnalytics(AppConstants.Analytics.Event.Category.FAMILY_PREMIUM, AppConstants.Analytics.Event.Action.GET_PREMIUM_PAGE, rolLabel);
		if (billing != null) {
			billingService.getPremium();
		} else {
			notCompleted();
		}
	}

	public void onclickClose(View v) {
		eventAnalytics(AppConstants.Analytics.Event.Category.FAMILY_PREMIUM, AppConstants.Analytics.Event.Action.CLICK_X_PREMIUM_PAGE, rolLabel);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != AppConstants.AppActivityResult.RESULT_BUY_BILLING)
			return;

		String productId = null;
		if (resultCode == RESULT_OK && data != null) {
			try {
				productId = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
			} catch (Exception e) {
				productId = null;
			}
		}
		if (!premiumKey.equals(productId)) {
			notCompleted();
			return;
		}

		eventAnalytics(AppConstants.Analytics.Event.Category.FAMILY_PREMIUM, AppConstants.Analytics.Event.Action.PREMIUM_PURCHASE, rolLabel);
		final AppServerMethods serverMethods = new AppServerMethods();
		serverMethods.setPremium(this, new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				if (bResult) {
					serverMethods.setPremiumType(GetPremium.this, AppConstants.Premium.BUY_BY_APP, null);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					notCompleted();
				}
			}
		});
	}

	private void notCompleted() {
		AppDialogs.msgDialog(this, getString(R.string.premiumPageTitle), getString(R.string.purchaseNotCompleted));
	}
}
