package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranex.kinlocate.holographlibrary.Bar;
import com.braranex.kinlocate.holographlibrary.BarGraph;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.view.FeedbackView;
import com.braranex.kinlocate.view.RegisterPhoneView;
import com.braranex.kinlocate.view.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import stubserver.KLServer;
import stubserver.ServerState.Position;

/** Settings from a board's menu: profile, family members, statistics, leaving; and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/** Taps a preference of a settings screen the way the framework does. */
	private static void tap(Activity screen, String key) {
		PreferenceActivity p = (PreferenceActivity) screen;
		p.findPreference(key).performClick(p.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of a closed screen back to the screen that started it. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A father whose invited son joined; returns the son's board. */
	private static Activity family(String n) {
		String dad = "3529000000000" + n + "1";
		Activity board = registerParent(dad, "6009" + n + "0001", "Pat", true);
		invite(board, "Sam", "son", "6009" + n + "0002");
		Activity join = register("3529000000000" + n + "2", "6009" + n + "0002", "Sam", "sam@example.com");
		click(join, "onclickjoinYes");
		return next();
	}

	@Test
	public void allowKidsOffReachesTheServerAndComesBackInStart() throws Exception {
		String imei = "352900000000101";
		Activity board = registerParent(imei, "600900101", "Ann", false);
		click(board, "onSettings");
		Activity settings = next();
		tap(settings, "com.braranex.kinlocate.profileAllowKids");
		waitFor("allowKids on", () -> server.state().users.get(imei).allowKids);

		board = start();
		click(board, "onSettings");
		settings = next();
		CheckBoxPreference kids = (CheckBoxPreference) ((PreferenceActivity) settings).findPreference("com.braranex.kinlocate.profileAllowKids");
		assertTrue(kids.isChecked());
		tap(settings, "com.braranex.kinlocate.profileAllowKids");
		waitFor("allowKids off", () -> !server.state().users.get(imei).allowKids);
		Activity answered = settings;
		waitFor("the answer on the screen", () -> !(Boolean) ReflectionHelpers.getField(answered, "bOldAllowKids"));

		// a change the server doesn't take: a toast, and the box goes back
		server.stop();
		try {
			tap(settings, "com.braranex.kinlocate.profileAllowKids");
			waitFor("the toast", () -> app().getString(R.string.profileUnable).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(kids.isChecked());
		} finally {
			server = KLServer.start(new File(System.getProperty("stubserver.data")));
		}
	}

	@Test
	public void profileRefusesAShortPasswordStoresAGoodOneAndShowsANewPicture() throws Exception {
		String imei = "352900000000201";
		Activity board = registerParent(imei, "600900201", "Bea", false);
		click(board, "onSettings");
		Activity settings = next();
		tap(settings, "com.braranex.kinlocate.profile");
		Activity profile = next();
		tap(profile, "com.braranex.kinlocate.profilePassword");
		type(ShadowDialog.getLatestDialog(), "abc");
		clickDialog(R.id.ButtonRight);
		assertEquals(app().getString(R.string.PasswordTooShort), ShadowToast.getTextOfLatestToast());
		assertEquals("", server.state().users.get(imei).password);

		tap(profile, "com.braranex.kinlocate.profilePassword");
		type(ShadowDialog.getLatestDialog(), "secret7");
		clickDialog(R.id.ButtonRight);
		waitFor("the password", () -> server.state().users.get(imei).password.equals("secret7"));

		// a picture from the gallery, cropped, uploaded, and shown as the server serves it back
		tap(profile, "profilePicture");
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		File file = new File(app().getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Activity crop = next();
		shadowOf(Looper.getMainLooper()).idle();
		back(crop, profile);
		ItemImageView shown = profile.findViewById(R.id.imageView1);
		waitFor("the new picture", () -> shown.getBitmap() != null);
		assertFalse(server.state().users.get(imei).picturePath.isEmpty());
	}

	private static void type(android.app.Dialog d, String text) {
		((TextView) d.findViewById(R.id.editTextContent)).setText(text);
	}

	@Test
	public void leavingTheFamilySendsTheAppBackToRegistration() {
		Activity kidBoard = family("3");
		click(kidBoard, "onSettings");
		Activity settings = next();
		tap(settings, "com.braranex.kinlocate.removeAccount");
		clickDialog(R.id.ButtonRight);
		assertTrue(next() instanceof TableView);
		assertTrue(next() instanceof RegisterPhoneView);
		assertEquals(1, server.state().users.get("352900000000031").family.members.size());
	}

	@Test
	public void statisticsShowTheSharedTimeTheServerComputed() {
		family("5");
		String kid = "352900000000052";
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(41.39);
		here.setLongitude(2.17);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Robolectric.buildService(LocationLockService.class).create().startCommand(0, 1);
		waitFor("the son's position", () -> !server.state().users.get(kid).positions.isEmpty());
		for (Position p : server.state().users.get(kid).positions)
			p.time -= 2 * 3600000L; // reported two hours ago

		device("352900000000051", "21407");
		Activity board = start();
		click(board, "onSettings");
		tap(next(), "com.braranex.kinlocate.statistics");
		Activity stats = next();
		waitFor("the graphs", () -> stats.findViewById(R.id.frameLayoutShare).getVisibility() == View.VISIBLE);
		// no partner: only the kids' graph; the son shared the last hour (at most 60 minutes), the father nothing
		assertEquals(View.GONE, stats.findViewById(R.id.graph_one).getVisibility());
		List<Bar> bars = bars(stats.findViewById(R.id.graph_two));
		assertEquals(60, bars.get(0).getValue());
		assertEquals(30, bars.get(1).getValue());
		assertTrue(((TextView) stats.findViewById(R.id.textShare)).getText().toString().contains("60 minutes"));
	}

	@SuppressWarnings("unchecked")
	private static List<Bar> bars(View graph) {
		try {
			Field f = BarGraph.class.getDeclaredField("bars");
			f.setAccessible(true);
			return (List<Bar>) f.get(graph);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void removingAKidTakesThemOffTheBoard() {
		family("4");
		device("352900000000041", "21407");
		Activity board = start();
		TextView kin0 = board.findViewById(R.id.kin0).findViewById(R.id.LabelKin);
		assertEquals("Sam", kin0.getText().toString());
		click(board, "onSettings");
		Activity settings = next();
		tap(settings, "com.braranex.kinlocate.familyMembers");
		Activity members = next();
		tap(members, "kid1");
		clickDialog(R.id.ButtonRight);
		waitFor("the removal", members::isFinishing);
		back(members, settings);
		back(settings, board);
		waitFor("the board without Sam", () -> !kin0.getText().toString().equals("Sam"));
	}

	@Test
	public void feedbackWithAnEmptyCommentIsRefused() {
		device("352900000000601", "21407");
		Intent intent = new Intent(app(), FeedbackView.class).putExtra("com.braranex.kinlocate.name", "Eve")
				.putExtra("com.braranex.kinlocate.email", "eve@example.com").putExtra("com.braranex.kinlocate.rol", "mother");
		Activity feedback = Robolectric.buildActivity(FeedbackView.class, intent).setup().get();
		click(feedback, "onclickSubmit");
		assertEquals(app().getString(R.string.PleaseComment), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage)).getText().toString());
		assertTrue(server.state().feedback.isEmpty());
		type(feedback, R.id.editComment, "Works well");
		click(feedback, "onclickSubmit");
		clickDialog(R.id.ButtonRight);
		waitFor("the thanks", feedback::isFinishing);
		assertEquals(app().getString(R.string.Thanks), ShadowToast.getTextOfLatestToast());
		assertEquals("Works well", server.state().feedback.get(0).get("feedback"));
	}
}
