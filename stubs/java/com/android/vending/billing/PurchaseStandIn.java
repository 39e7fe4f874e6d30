/*
 * Stand-in for the store's purchase screen (BillingServiceStandIn's BUY_INTENT): it answers unpaid, ending at once with
 * RESULT_CANCELED and RESPONSE_CODE 1 (user cancelled), unless a test's own setPayingForTest(true) call lets it
 * complete the purchase of the SKU it was opened for.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseStandIn extends Activity {
	private static boolean paying = false;

	/** Test only (nothing in the app calls it). */
	public static void setPayingForTest(boolean pay) {
		paying = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!paying) {
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		} else {
			try {
				setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
						new JSONObject().put("productId", getIntent().getStringExtra("sku")).put("purchaseState", 0).toString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		finish();
	}
}
