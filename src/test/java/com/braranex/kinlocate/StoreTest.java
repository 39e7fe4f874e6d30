package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.braranex.kinlocate.item.ItemPageControl;
import com.braranex.kinlocate.view.AddFamilyMemberView;
import com.braranex.kinlocate.view.devices.DeviceDetailView;
import com.braranex.kinlocate.view.devices.DevicesView;
import com.braranex.kinlocate.view.devices.EndOfPurchaseView;
import com.braranex.kinlocate.view.devices.PaymentView;
import com.braranex.kinlocate.view.devices.PurchaseSummaryView;
import com.braranex.kinlocate.view.devices.ShippingDataView;
import com.braranex.kinlocate.view.devices.WebStoreView;
import com.braranex.kinlocate.view.wearable.GetWearableView;
import com.braranex.kinlocate.view.wearable.JoinWearableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import payment.CardPaymentStandIn;

/** The device store, its purchase and the wearable offer, from a parent's board. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestBase {

	@After
	public void stopPaying() {
		CardPaymentStandIn.setPayingForTest(false);
	}

	@Test
	public void storeListsTheCatalogueWithComputedPrices() {
		DevicesView store = openStore(registerParent("351100000000001", "600200001", "Carl", true));
		ListView list = store.getListView();
		PreferenceScreen screen = (PreferenceScreen) store.findPreference("PrefScreen");
		assertEquals(3, screen.getPreferenceCount());
		// price - discount + activation: 99 - 20 + 10 EUR, 79 - 0 + 0 USD, 30.05 - 0 + 0 USD
		assertEquals("89\u20ac", row(screen, list, 0));
		assertEquals("$79", row(screen, list, 1));
		assertEquals("$30.05", row(screen, list, 2));
		// each row names its own device, from the first of its images
		assertEquals("Kids watch", ((TextView) screen.getPreference(1).getView(null, list).findViewById(R.id.tvTitle)).getText().toString());

		list.performItemClick(null, 2, 0);
		WebStoreView web = next();
		assertEquals("http://www.familymap.example/store.html", web.getIntent().getStringExtra("com.braranex.kinlocate.deviceStoreUrl"));

		// a Spanish SIM: the watch is not shipped here, so buying offers a mail instead
		list.performItemClick(null, 1, 0);
		DeviceDetailView detail = next();
		waitFor("the store click", () -> action("351100000000001", "clickStoreDevice-watchpartner-kidswatch"));
		assertEquals("$79", ((TextView) detail.findViewById(R.id.tvFinalPrice)).getText().toString());
		// the video, then the watch's images after the first
		assertEquals(2, ((ItemPageControl) detail.findViewById(R.id.pageControl)).getNumPages());
		click(detail, "onclickBuyDevice");
		assertEquals(app().getString(R.string.CountryNotAvailable), dialogText());
		clickDialog(R.id.ButtonRight);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
		waitFor("the buy click", () -> action("351100000000001", "clickBuyNowwearable"));
	}

	@Test
	public void shippingWithAnEmptyFieldIsRefused() throws Exception {
		String imei = "351100000000002";
		DevicesView store = openStore(registerParent(imei, "600200002", "Dora", true));
		store.getListView().performItemClick(null, 0, 0);
		DeviceDetailView detail = next();
		ShippingDataView shipping = toShipping(detail, imei, "Dora");
		type(shipping, R.id.editTextName, "Dora Diaz");
		type(shipping, R.id.editTextAddress, "Calle Mayor 10");
		type(shipping, R.id.editTextZipCode, "28013");
		type(shipping, R.id.editTextCountry, "Spain");
		click(shipping, "onClickAccept");
		assertEquals(app().getString(R.string.shippingEmptyFields), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("com.braranex.kinlocate.shippingAddress", ""));

		type(shipping, R.id.editTextCity, "Madrid");
		click(shipping, "onClickAccept");
		PurchaseSummaryView summary = next();
		assertEquals("Calle Mayor 10", ((TextView) summary.findViewById(R.id.textViewAddress)).getText().toString());
		assertEquals("94\u20ac", ((TextView) summary.findViewById(R.id.textViewTotalPrice)).getText().toString());
		// the address is kept: the next buy goes straight to the summary
		click(detail, "onclickBuyDevice");
		assertTrue(next() instanceof PurchaseSummaryView);
	}

	/** Fills in and accepts the shipping form; returns the purchase summary. */
	private static PurchaseSummaryView ship(ShippingDataView shipping, String name, String address, String city, String zip, String country) {
		type(shipping, R.id.editTextName, name);
		type(shipping, R.id.editTextAddress, address);
		type(shipping, R.id.editTextCity, city);
		type(shipping, R.id.editTextZipCode, zip);
		type(shipping, R.id.editTextCountry, country);
		click(shipping, "onClickAccept");
		return next();
	}

	@Test
	public void cardPaymentOrdersOnlyWhenPaid() throws Exception {
		String imei = "351100000000003";
		// the board's empty car slot offers the catalogue's first device
		Activity board = registerParent(imei, "600200003", "Eva", true);
		click(board, "onclickCar");
		clickDialog(R.id.Button);
		ShippingDataView shipping = toShipping(next(), imei, "Eva");
		waitFor("the buy click", () -> action(imei, "clickBuyNowcar"));
		PurchaseSummaryView summary = ship(shipping, "Eva Diaz", "Calle Mayor 10", "Madrid", "28013", "Spain");
		click(summary, "onClickAccept");
		PaymentView payment = next();

		click(payment, "onclickPay");
		assertEquals(app().getString(R.string.paymentNotCompleted), dialogText());
		assertTrue(server.state().orders.isEmpty());
		assertNull(shadowOf(app()).getNextStartedActivity());

		CardPaymentStandIn.setPayingForTest(true);
		click(payment, "onclickPay");
		assertTrue(next() instanceof EndOfPurchaseView);
		Map<String, String> order = server.state().orders.get(0);
		assertEquals(imei, order.get("imei"));
		assertEquals("cartracker", order.get("deviceName"));
		assertEquals("Calle Mayor 10", order.get("shippingAddress"));
		assertTrue(order.get("payMilltoken").startsWith("tok_"));
		closeNamed();
		assertTrue(summary.isFinishing());
	}

	@Test
	public void wearableIsBoughtOrLinkedBySerial() {
		registerParent("351100000000004", "600200004", "Fred", true);
		device("351100000000004", "310260");
		Activity board = start();
		board.findViewById(R.id.kin0).findViewById(R.id.ImageFrame).performClick();
		AddFamilyMemberView chooser = next();
		chooser.findViewById(R.id.optionWearable).performClick();
		GetWearableView offer = next();
		assertEquals("$99", ((TextView) offer.findViewById(R.id.textPlusPrice)).getText().toString());
		assertEquals("$79", ((TextView) offer.findViewById(R.id.textFinalPrice)).getText().toString());
		assertEquals(app().getString(R.string.wearableInfoSeven, "$3"), ((TextView) offer.findViewById(R.id.textPriceNote)).getText().toString());

		// buy: the shipping form, the summary, then the card payment of the offer's price and shipping
		click(offer, "onclickBuyDevice");
		click(ship(next(), "Fred Diaz", "1 Main St", "Springfield", "62701", "United States"), "onClickAccept");
		PaymentView payment = next();
		assertEquals("Kids watch", ((TextView) payment.findViewById(R.id.paymentItem)).getText().toString());
		assertEquals(app().getString(R.string.paymentTotal, "89.00 USD"), ((TextView) payment.findViewById(R.id.paymentAmount)).getText().toString());

		offer.findViewById(R.id.wearableDevice).performClick();
		JoinWearableView join = next();

		for (String serial : new String[] { "AAA123", "ABC12345" }) {
			type(join, R.id.editTextSerial, serial);
			click(join, "onClickAccept");
			assertEquals(app().getString(R.string.joinWearableBadSerial), dialogText());
			ShadowDialog.getLatestDialog().dismiss();
		}
		closeNamed();
		assertTrue(offer.isFinishing());
		assertTrue(chooser.isFinishing());
		Dialog last = ShadowDialog.getLatestDialog();
		type(join, R.id.editTextSerial, "AAB12345");
		click(join, "onClickAccept");
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	/** Buy on a new parent's device detail: the email is validated through the mail's link, then the shipping form opens. */
	private static ShippingDataView toShipping(DeviceDetailView detail, String imei, String name) throws Exception {
		click(detail, "onclickBuyDevice");
		waitFor("the email dialog", () -> app().getString(R.string.ValidateEmail).equals(dialogText()));
		String registrationMail = server.state().users.get(imei).validationCode;
		clickDialog(R.id.ButtonRight);
		String[] code = new String[1];
		waitFor("the validation mail", () -> !(code[0] = server.state().users.get(imei).validationCode).isEmpty() && !code[0].equals(registrationMail));
		HttpURLConnection link = (HttpURLConnection) new URL("http://api.locatorapp.example:" + server.httpPort
				+ "/KLValidateEmail.aspx?code=" + code[0]).openConnection();
		assertEquals(200, link.getResponseCode());
		click(detail, "onclickBuyDevice");
		ShippingDataView shipping = next();
		assertEquals(name.toLowerCase() + "@example.com", ((TextView) shipping.findViewById(R.id.editTextMail)).getText().toString());
		return shipping;
	}

	private static DevicesView openStore(Activity board) {
		click(board, "onclickStore");
		DevicesView store = next();
		waitFor("the catalogue", () -> store.findViewById(R.id.listLayout).isShown());
		return store;
	}

	private static String row(PreferenceScreen screen, ListView list, int i) {
		return ((TextView) screen.getPreference(i).getView(null, list).findViewById(R.id.tvPrice)).getText().toString();
	}

	private static boolean action(String imei, String action) {
		synchronized (server.state()) {
			return server.state().actions.stream().anyMatch(a -> imei.equals(a.get("imei")) && action.equals(a.get("action")));
		}
	}

	/**
	 * The screens' receivers close a screen when the action names its class, taken from the context
	 * onReceive gets: on a device the Activity that registered it, under Robolectric a ContextImpl.
	 * This delivers the app's broadcasts again to the screens' receivers with their Activity.
	 */
	private static void closeNamed() {
		for (Intent sent : shadowOf(app()).getBroadcastIntents())
			for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
				Class<?> owner = w.getBroadcastReceiver().getClass().getEnclosingClass();
				if (owner != null && Activity.class.isAssignableFrom(owner) && w.getIntentFilter().hasAction(sent.getAction()))
					w.getBroadcastReceiver().onReceive(ReflectionHelpers.getField(w.getBroadcastReceiver(), "this$0"), sent);
			}
		shadowOf(app()).clearBroadcastIntents();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.customDialogMessage);
		return message == null ? null : message.getText().toString();
	}
}
