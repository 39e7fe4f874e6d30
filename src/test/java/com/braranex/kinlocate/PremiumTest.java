package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.PurchaseStandIn;
import com.braranex.kinlocate.view.FaceMap;
import com.braranex.kinlocate.view.InvitationView;
import com.braranex.kinlocate.view.ParentView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerState;

/** Premium: GetPremium and the billing host, restore, the prompts, and the premium invitation. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends AppTestBase {

	@After
	public void forgetPurchases() {
		BillingServiceStandIn.setOwnedForTest(null);
		PurchaseStandIn.setPayingForTest(false);
	}

	private static ServerState.Family family(String imei) {
		return server.state().users.get(imei).family;
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.customDialogMessage)).getText().toString();
	}

	private static void waitForMessage(int id) {
		String text = app().getString(id);
		waitFor(text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage) != null
				&& text.equals(message(ShadowDialog.getLatestDialog())));
	}

	@Test
	public void nonPremiumParentSavingHomeAlertsIsSentToGetPremium() {
		String parent = "351100000000001", kid = "351100000000002";
		ParentView board = (ParentView) registerParent(parent, "600300001", "Pat", true);
		invite(board, "Kim", "son", "600300002");
		click(register(kid, "600300002", "Kim", "kim@example.com"), "onclickjoinYes");
		next();

		device(parent, "21407");
		board = (ParentView) start();
		// the gauge of a kid who joined (status 2), in a family that is not premium
		board.findViewById(R.id.kin0).findViewById(R.id.ImageGaugePointer).performClick();
		assertTrue(next() instanceof GetPremium);

		board.findViewById(R.id.kin0).findViewById(R.id.ImageFrame).performClick();
		FaceMap map = next();
		click(map, "onclickHouseNotification");
		((CheckBox) map.findViewById(R.id.checkBoxArriveHome)).setChecked(true);
		click(map, "onclickAccept");
		waitForMessage(R.string.UpgradePremium);
		assertTrue(server.state().users.get(kid).home.enter);
		ShadowDialog.getLatestDialog().cancel();
		assertTrue(next() instanceof GetPremium);
		assertFalse(family(parent).premium);
	}

	private static void buy(GetPremium premium) {
		click(premium, "onclickBuy");
		ShadowActivity buyer = shadowOf(premium);
		Activity store = next();
		buyer.callOnActivityResult(buyer.getLastIntentSenderRequest().requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	@Test
	public void buyingIsNotCompletedUnpaidElseMakesTheFamilyPremium() {
		String parent = "351100000000011";
		Activity board = registerParent(parent, "600300011", "Uma", false);
		click(board, "goPremium");
		GetPremium premium = next();
		buy(premium);
		waitForMessage(R.string.purchaseNotCompleted);
		assertFalse(premium.isFinishing());
		assertFalse(family(parent).premium);
		assertEquals(View.VISIBLE, board.findViewById(R.id.buybutton).getVisibility());

		PurchaseStandIn.setPayingForTest(true);
		buy(premium);
		waitFor("the purchase reported", premium::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
		assertTrue(family(parent).premium);
		waitFor("the premium type", () -> "buyByApp".equals(family(parent).premiumType));
		Activity reloaded = start();
		waitFor("the premium badge", () -> reloaded.findViewById(R.id.premiumbadge).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reloaded.findViewById(R.id.buybutton).getVisibility());
	}

	@Test
	public void restoreOfAnOwnedItemMakesTheBoardPremium() {
		String parent = "351100000000021";
		registerParent(parent, "600300021", "Ray", true);
		assertFalse(family(parent).premium);
		BillingServiceStandIn.setOwnedForTest(family(parent).premiumID);
		Activity board = start();
		waitFor("the premium badge", () -> board.findViewById(R.id.premiumbadge).getVisibility() == View.VISIBLE);
		assertTrue(family(parent).premium);
		assertEquals(View.GONE, board.findViewById(R.id.buybutton).getVisibility());
	}

	@Test
	public void carBannerEveryEighthOpenInTheUsLeadsToGetPremium() {
		String parent = "351100000000031";
		registerParent(parent, "600300031", "Sam", true);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("timesItHasOpenTheApp", 8).commit();
		device(parent, "310260");
		start();
		View[] premium = { null };
		waitFor("the car banner", () -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> (premium[0] = d.findViewById(R.id.btnStoreBannerPremium)) != null));
		premium[0].performClick();
		assertTrue(next() instanceof GetPremium);
	}

	private static void pickContact(Activity activity, String number) {
		BoardsTest.Contacts.people.add(new String[] { "Friend", number });
		click(activity, "invite");
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, BoardsTest.Contacts.people.size() - 1)));
	}

	@Test
	public void premiumInvitationOfAUserSaysBadUserElseOffersTheShareChoices() {
		String parent = "351100000000041";
		Activity board = registerParent(parent, "600300041", "Val", false);
		Robolectric.setupContentProvider(BoardsTest.Contacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(app(), InvitationView.class).putExtra("com.braranex.kinlocate.xml",
				board.getIntent().getStringExtra("com.braranex.kinlocate.xml"));
		Activity invitation = Robolectric.buildActivity(InvitationView.class, intent).setup().get();

		pickContact(invitation, "600300041");
		waitForMessage(R.string.invViewBadUser);
		assertTrue(server.state().premiumInvitations.isEmpty());

		pickContact(invitation, "600300049");
		waitFor("the share choices", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listView1) != null);
		assertEquals("600300049", server.state().premiumInvitations.get(0).get("msisdn"));
	}
}
