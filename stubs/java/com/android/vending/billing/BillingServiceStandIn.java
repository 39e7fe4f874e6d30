/*
 * Stand-in for the store's billing host, bound with the action com.android.vending.billing.InAppBillingService.BIND:
 * it answers unpaid. getPurchases lists nothing owned, and getBuyIntent's BUY_INTENT opens PurchaseStandIn, which
 * completes no purchase unless a test's own call lets it. Only a test's own setOwnedForTest call makes an item owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingServiceStandIn extends Service {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static final Set<String> owned = new LinkedHashSet<String>();

	/** Test only (nothing in the app calls it): from now on getPurchases lists sku as owned; null forgets them all. */
	public static void setOwnedForTest(String sku) {
		synchronized (owned) {
			if (sku == null) owned.clear();
			else owned.add(sku);
		}
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return RESULT_OK;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent purchase = new Intent(BillingServiceStandIn.this, PurchaseStandIn.class).putExtra("sku", sku);
			Bundle bundle = response(RESULT_OK);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, purchase,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (owned) {
				items.addAll(owned);
			}
			for (String sku : items) {
				try {
					data.add(new JSONObject().put("packageName", packageName).put("productId", sku)
							.put("purchaseState", 0).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				signatures.add("");
			}
			Bundle bundle = response(RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		// The app calls none of the rest: the host offers nothing there.

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			return response(RESULT_BILLING_UNAVAILABLE);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public int stub(int apiVersion, String packageName, String type) {
			return RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
				String type, String developerPayload) {
			return response(RESULT_BILLING_UNAVAILABLE);
		}

		@Override
		public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
				String developerPayload, Bundle extraParams) {
			return response(RESULT_BILLING_UNAVAILABLE);
		}

		@Override
		public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
				Bundle extraParams) {
			return response(RESULT_BILLING_UNAVAILABLE);
		}

		@Override
		public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
			return RESULT_BILLING_UNAVAILABLE;
		}
	};

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
