package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.braranex.kinlocate.item.ItemCountries;
import com.braranex.kinlocate.view.JoinView;
import com.braranex.kinlocate.view.KidView;
import com.braranex.kinlocate.view.ParentView;
import com.braranex.kinlocate.view.RegisterNameView;
import com.braranex.kinlocate.view.RegisterPhoneView;
import com.braranex.kinlocate.view.RegisterRolView;
import com.braranex.kinlocate.view.RegisterView;
import com.braranex.kinlocate.view.TermsAndConditionsView;
import com.braranex.kinlocate.view.TutorialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerState;

/** Registration from the app's start: phone, name and email, role, joining an inviting family. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestBase {

	/** The name of the face in that slot of a board. */
	private static String label(Activity board, int slot) {
		return ((TextView) board.findViewById(slot).findViewById(R.id.LabelKin)).getText().toString();
	}

	/** Types the number on the phone screen and confirms it; returns the name screen. */
	private static RegisterNameView confirmPhone(Activity phoneView, String phone) {
		type(phoneView, R.id.editTextPhone, phone);
		((CheckBox) phoneView.findViewById(R.id.checkBox)).setChecked(true);
		click(phoneView, "onclickRegisterPhone");
		clickDialog(R.id.ButtonRight);
		return next();
	}

	private static void nameAndEmail(Activity nameView, String name, String email) {
		type(nameView, R.id.editTextName, name);
		type(nameView, R.id.editTextEmail, email);
		click(nameView, "onclickRegister");
	}

	private static void lastDialogSays(int message) {
		TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage);
		assertEquals(app().getString(message), t.getText().toString());
	}

	@Test
	public void newParentRegistersAndLandsOnTheBoard() {
		String imei = "351000000004001";
		device(imei, "21407");
		RegisterPhoneView phoneView = (RegisterPhoneView) start();
		assertTrue(((TextView) phoneView.findViewById(R.id.editTextCounrty)).getText().toString().contains("+34"));

		click(phoneView, "onclickTakeTour");
		TutorialView tour = next();
		assertEquals(app().getResources().getStringArray(R.array.tutorialPages)[0], ((TextView) tour.findViewById(R.id.tutorialText)).getText().toString());
		click(tour, "onclickClose");
		assertTrue(tour.isFinishing());

		type(phoneView, R.id.editTextPhone, "600111444");
		assertEquals("600 11 14 44", ((TextView) phoneView.findViewById(R.id.editTextPhone)).getText().toString());
		click(phoneView, "onclickTermsCheckBox");
		TermsAndConditionsView terms = next();
		assertEquals(app().getString(R.string.urlTerms), shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		click(terms, "onClickAccept");
		shadowOf(phoneView).receiveResult(terms.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(((CheckBox) phoneView.findViewById(R.id.checkBox)).isChecked());
		click(phoneView, "onclickRegisterPhone");
		clickDialog(R.id.ButtonRight);

		RegisterNameView nameView = next();
		nameAndEmail(nameView, "Ann", "ann@example.com");
		RegisterRolView rolView = next();
		click(rolView, "onclickRolMother");
		clickDialog(R.id.ButtonRight);
		ParentView board = next();
		assertEquals("Ann", label(board, R.id.parent1));

		ServerState.User u = server.state().users.get(imei);
		assertEquals("34600111444", u.msisdn);
		assertEquals("ann@example.com", u.email);
		assertEquals("mother", u.rol);
		waitFor("validateEmail", () -> u.validationEmail.equals("ann@example.com"));
	}

	@Test
	public void invitedKidJoinsAndBothBoardsShowEachOther() {
		String mum = "351000000004011", kid = "351000000004012";
		ParentView mumBoard = (ParentView) registerParent(mum, "600111555", "Eve", false);
		invite(mumBoard, "Tom", "son", "600222333");

		// a kid abroad with a foreign SIM picks Spain in the countries dialog
		device(kid, "26801");
		RegisterPhoneView phoneView = (RegisterPhoneView) start();
		assertTrue(((TextView) phoneView.findViewById(R.id.editTextCounrty)).getText().toString().contains("+351"));
		phoneView.findViewById(R.id.editTextCounrty).performClick();
		ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		int spain = 0;
		while (new ItemCountries(phoneView).getListCountries().get(spain).countryCode != 34)
			spain++;
		countries.performItemClick(null, spain, spain);
		assertTrue(((TextView) phoneView.findViewById(R.id.editTextCounrty)).getText().toString().contains("+34"));
		RegisterNameView nameView = confirmPhone(phoneView, "600222333");
		nameAndEmail(nameView, "Tom", "tom@example.com");

		JoinView join = next();
		assertTrue(((TextView) join.findViewById(R.id.nottext)).getText().toString().startsWith("Eve"));
		assertEquals("Eve", ((TextView) join.findViewById(R.id.ImageFrame)).getText().toString());
		assertEquals(R.drawable.silhouete_mother, shadowOf(((ImageView) join.findViewById(R.id.ImageFace)).getDrawable()).getCreatedFromResId());
		click(join, "onclickjoinYes");
		KidView kidBoard = next();
		assertEquals("Eve", label(kidBoard, R.id.kidmother));
		assertEquals("son", server.state().users.get(kid).rol);

		device(mum, "21407");
		ParentView board = (ParentView) start();
		assertEquals("Tom", label(board, R.id.kin0));
	}

	@Test
	public void invitedKidRefusesAndRegistersAsDaughter() {
		String dad = "351000000004021", kid = "351000000004022";
		invite(registerParent(dad, "600111666", "Sam", true), "Lia", "daughter", "0034 600 222 444");

		device(kid, "21407");
		RegisterNameView nameView = confirmPhone(start(), "600222444");
		nameAndEmail(nameView, "Lia", "lia@example.com");
		JoinView join = next();
		click(join, "onclickjoinNo");
		clickDialog(R.id.ButtonRight);
		RegisterRolView rolView = next();
		// "No" to being the mother makes her the daughter
		click(rolView, "onclickRolMother");
		clickDialog(R.id.ButtonLeft);
		KidView board = next();
		assertEquals("Lia", label(board, R.id.kidego));

		ServerState.User u = server.state().users.get(kid);
		assertEquals("daughter", u.rol);
		assertTrue(u.family != server.state().users.get(dad).family);
		assertEquals(4, server.state().users.get(dad).family.members.get(1).status);
	}

	@Test
	public void shortNumberUntickedTermsEmptyNameAndBadEmailAreRefused() {
		device("351000000004031", "21407");
		Activity phoneView = start();
		type(phoneView, R.id.editTextPhone, "600");
		click(phoneView, "onclickRegisterPhone");
		lastDialogSays(R.string.needPhoneNumber);
		type(phoneView, R.id.editTextPhone, "600111777");
		click(phoneView, "onclickRegisterPhone");
		lastDialogSays(R.string.PleaseTaC);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());

		RegisterNameView nameView = confirmPhone(phoneView, "600111777");
		nameAndEmail(nameView, " ", "x@example.com");
		lastDialogSays(R.string.PleaseName);
		nameAndEmail(nameView, "Max", "max@example");
		lastDialogSays(R.string.PleaseEmail);
	}

	@Test
	public void theSimsCountryGivesTheNumbersPrefix() {
		device("351000000004051", "22001"); // Serbia: its MCC is no other country's
		Activity phoneView = start();
		assertTrue(((TextView) phoneView.findViewById(R.id.editTextCounrty)).getText().toString().contains("+381"));

		device("351000000004052", "99901"); // an MCC of no listed country is shown and used as it is
		phoneView = start();
		assertEquals("999", ((TextView) phoneView.findViewById(R.id.editTextCounrty)).getText().toString());
		type(phoneView, R.id.editTextPhone, "600111999");
		((CheckBox) phoneView.findViewById(R.id.checkBox)).setChecked(true);
		click(phoneView, "onclickRegisterPhone");
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage)).getText().toString().contains(" +999 "));
	}

	@Test
	public void legacyRegisterViewRegistersWhenStarted() {
		String imei = "351000000004041";
		device(imei, "21407");
		Activity phoneView = start();
		RegisterView view = Robolectric.buildActivity(RegisterView.class,
				new Intent(app(), RegisterView.class).putExtras(phoneView.getIntent())).setup().get();
		type(view, R.id.editTextName, "Leo");
		type(view, R.id.editTextEmail, "leo@example.com");
		((CheckBox) view.findViewById(R.id.checkBoxAccept)).setChecked(true);
		click(view, "onclickRegister");
		waitFor("the phone board", () -> view.findViewById(R.id.chalkboardPhone).getAnimation() != null);
		type(view, R.id.editTextPhone, "600111888");
		click(view, "onclickRegisterPhone");
		clickDialog(R.id.ButtonRight);
		waitFor("the role faces", () -> view.findViewById(R.id.msgselectrole).getVisibility() == android.view.View.VISIBLE);
		click(view, "onclickRolSon");
		clickDialog(R.id.ButtonRight);
		KidView board = next();
		assertEquals("Leo", label(board, R.id.kidego));
		assertEquals("34600111888", server.state().users.get(imei).msisdn);
	}
}
