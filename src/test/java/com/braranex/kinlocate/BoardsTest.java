package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.view.AddFamilyMemberView;
import com.braranex.kinlocate.view.AfterInviteView;
import com.braranex.kinlocate.view.FaceMap;
import com.braranex.kinlocate.view.KidView;
import com.braranex.kinlocate.view.ParentView;
import com.braranex.kinlocate.view.SettingsView;
import com.braranex.kinlocate.view.TableView;
import com.braranex.kinlocate.view.TutorialView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState;

/** The parent and kid boards, for a family that the app itself builds through invitations. */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest extends AppTestBase {

	static final String FATHER = "351050000000011", MOTHER = "351050000000012", SON = "351050000000013", DAUGHTER = "351050000000014";
	private static boolean family;

	/** The contacts app of the device: each contact a name, its numbers and a photo, read through ContactsContract. */
	public static class Contacts extends ContentProvider {
		static final List<String[]> people = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> path = uri.getPathSegments();
			MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, Phone.NUMBER, Phone.TYPE });
			for (int id = 0; id < people.size(); id++)
				for (int i = 1; i < people.get(id).length; i++)
					if (path.get(0).equals("phone_lookup") ? ServerState.sameNumber(path.get(1), people.get(id)[i])
							: path.get(0).equals("contacts") ? i == 1 && path.get(1).equals(String.valueOf(id)) : args[0].equals(String.valueOf(id)))
						c.newRow().add(ContactsContract.Contacts._ID, id).add(ContactsContract.Contacts.DISPLAY_NAME, people.get(id)[0])
								.add(ContactsContract.Contacts.HAS_PHONE_NUMBER, "1").add(Phone.NUMBER, people.get(id)[i])
								.add(Phone.TYPE, i == 1 ? Phone.TYPE_MOBILE : Phone.TYPE_HOME)
								.add(ContactsContract.Contacts.Photo.PHOTO, server.state().images.get("dataimages/store_kidswatch.jpg"));
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void installContacts() {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	/**
	 * Father Tom registers and invites, from his contacts, mother Eva (two numbers), son Leo and daughter Mia;
	 * each then registers with the invited number and joins. Built once per class.
	 */
	private static void family() {
		if (family)
			return;
		Activity board = registerParent(FATHER, "611000011", "Tom", true);
		invite(board, R.id.parent2, "Eva", "+34 699 000 000", "+34 611 000 012");
		invite(board, R.id.kin0, "Leo", "+34 611-000-013");
		invite(board, R.id.kin3, "Mia", "0034 611 000 014");
		join(MOTHER, "611000012", "Eva");
		join(SON, "611000013", "Leo");
		join(DAUGHTER, "611000014", "Mia");
		family = true;
	}

	private static void join(String imei, String phone, String name) {
		Activity join = register(imei, phone, name, name.toLowerCase() + "@example.com");
		click(join, "onclickjoinYes");
		next();
	}

	/**
	 * Taps the add slot of the board and picks the contact: returns the share chooser and the after-invite
	 * screen that answering it opens, once the board shows the name.
	 */
	private static Intent[] invite(Activity board, int slot, String name, String... numbers) {
		board.findViewById(slot).findViewById(R.id.ImageFrame).performClick();
		return pick(board, name, numbers);
	}

	/**
	 * Answers the board's contacts picker with a new contact of these numbers (with several, the last from the
	 * number choice), then the share chooser.
	 */
	private static Intent[] pick(Activity board, String name, String... numbers) {
		String[] contact = new String[numbers.length + 1];
		contact[0] = name;
		System.arraycopy(numbers, 0, contact, 1, numbers.length);
		Contacts.people.add(contact);
		Intent pick = nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(board).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Contacts.people.size() - 1)));
		if (numbers.length > 1) {
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
			int last = list.getAdapter().getCount() - 1;
			list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		}
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(board).receiveResult(chooser, Activity.RESULT_OK, null);
		Intent after = nextIntent();
		waitFor(name + " on the board", () -> shows(board.getWindow().getDecorView(), name));
		return new Intent[] { chooser, after };
	}

	/** Starts the app as this device and returns the controller of the board it reaches. */
	private static ActivityController<? extends Activity> board(String imei) {
		device(imei, "21407");
		Robolectric.buildActivity(TableView.class).setup();
		Intent i = nextIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(cls, i).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Intent nextIntent() {
		final Intent[] i = new Intent[1];
		waitFor("a started activity", () -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Whether a polaroid of the view shows the name. */
	private static boolean shows(View v, String name) {
		if (v.getId() == R.id.LabelKin2 && v.getVisibility() == View.VISIBLE && name.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), name))
					return true;
		return false;
	}

	private static String label(Activity a, int slot) {
		return ((TextView) a.findViewById(slot).findViewById(R.id.LabelKin2)).getText().toString();
	}

	/** The drawable of the slot's status badge, 0 when hidden. */
	private static int badge(Activity a, int slot) {
		ImageView b = a.findViewById(slot).findViewById(R.id.BadgeLocated);
		return b.getVisibility() == View.VISIBLE ? shadowOf(b.getDrawable()).getCreatedFromResId() : 0;
	}

	private static int count(String imei, int type) {
		synchronized (server.state()) {
			int n = 0;
			for (ServerState.Notification x : server.state().notifications.getOrDefault(imei, new ArrayList<>()))
				if (x.type == type)
					n++;
			return n;
		}
	}

	/** The shown dialog with this message, or null. */
	private static Dialog shown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.customDialogMessage);
			if (d.isShowing() && t != null && message.equals(t.getText().toString()))
				return d;
		}
		return null;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage)).getText().toString();
	}

	private static String profileName() {
		return PreferenceManager.getDefaultSharedPreferences(app()).getString("com.braranex.kinlocate.profileName", null);
	}

	@Test
	public void parentBoardShowsTheFamily() {
		family();
		server.state().users.get(MOTHER).picturePath = "store_cartracker.jpg";
		ActivityController<? extends Activity> c = board(FATHER);
		Activity board = c.get();
		assertTrue(board instanceof ParentView);
		waitFor("Eva's face", () -> ((ItemImageView) board.findViewById(R.id.parent2).findViewById(R.id.ImageFace)).getBitmap() != null);
		assertEquals("Tom", ((TextView) board.findViewById(R.id.parent1).findViewById(R.id.LabelKin)).getText().toString());
		assertEquals("Tom", profileName()); // stored for the profile screen
		assertEquals("Eva", label(board, R.id.parent2));
		assertEquals(R.drawable.badge_located, badge(board, R.id.parent2));
		assertEquals("Leo", label(board, R.id.kin0));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kin0));
		assertEquals("Mia", label(board, R.id.kin1));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kin1));
		assertEquals(View.VISIBLE, board.findViewById(R.id.kin2).findViewById(R.id.ChalkBoardMessage).getVisibility());
		TextView notices = board.findViewById(R.id.imageNewNotification);
		assertEquals(String.valueOf(server.state().unread(server.state().users.get(FATHER))), notices.getText().toString());
		assertEquals(View.VISIBLE, notices.getVisibility());

		// reload on resume: Mia's last position has grown old
		ServerState.Position old = new ServerState.Position();
		old.time = System.currentTimeMillis() - 2 * ServerState.STALE_MILLIS;
		List<ServerState.Position> positions = server.state().users.get(DAUGHTER).positions;
		positions.add(old);
		try {
			c.pause().resume();
			waitFor("the reload", () -> badge(board, R.id.kin1) == R.drawable.badge_trying);
		} finally {
			positions.remove(old);
		}

		// call the partner
		board.findViewById(R.id.parent2).findViewById(R.id.CallButton).performClick();
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+34611000012", call.getDataString());
		// a kid's map
		board.findViewById(R.id.kin1).findViewById(R.id.ImageFrame).performClick();
		Intent map = nextIntent();
		assertEquals(FaceMap.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("com.braranex.kinlocate.kin", -1));

		// menu → settings
		board.openOptionsMenu();
		Intent settings = nextIntent();
		assertEquals(SettingsView.class.getName(), settings.getComponent().getClassName());
		// Back → exit
		board.onBackPressed();
		assertEquals(getString(R.string.QuestionExit), dialogText());
		clickDialog(R.id.ButtonRight);
		assertTrue(board.isFinishing());
	}

	@Test
	public void kidBoardShowsTheFamily() {
		family();
		Contacts.people.add(new String[] { "Dad", "+34 611 000 011" });
		Activity board = board(SON).get();
		assertTrue(board instanceof KidView);
		assertEquals("Leo", ((TextView) board.findViewById(R.id.kidego).findViewById(R.id.LabelKin)).getText().toString());
		assertEquals("Leo", profileName());
		assertEquals("Tom", label(board, R.id.kidfather));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kidfather));
		assertEquals("Eva", label(board, R.id.kidmother));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kidmother));
		assertEquals("Mia", label(board, R.id.kidsibling1));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kidsibling1));
		assertEquals(getString(R.string.AddBrother), ((TextView) board.findViewById(R.id.kidsibling2).findViewById(R.id.LabelKin)).getText().toString());
		assertTrue(board.findViewById(R.id.btnPickMemother).isClickable());
		assertNotNull(((ItemImageView) board.findViewById(R.id.kidfather).findViewById(R.id.ImageFace)).getBitmap());

		board.findViewById(R.id.kidmother).findViewById(R.id.CallButton).performClick();
		assertEquals("tel:+34611000012", nextIntent().getDataString());
		board.findViewById(R.id.kidsibling1).findViewById(R.id.CallButton).performClick();
		assertEquals("tel:+34611000014", nextIntent().getDataString());
		board.findViewById(R.id.kidsibling1).findViewById(R.id.ImageFrame).performClick();
		assertEquals(FaceMap.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void kissReachesEveryoneElse() {
		family();
		Activity board = board(MOTHER).get();
		assertEquals(R.drawable.badge_located, badge(board, R.id.parent2));
		click(board, "onSendKiss");
		assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, ShadowToast.shownToastCount());
		waitFor("the kiss", () -> count(DAUGHTER, 0) == 1);
		assertEquals(1, count(FATHER, 0));
		assertEquals(1, count(SON, 0));
		assertEquals(0, count(MOTHER, 0));
	}

	@Test
	public void panicReachesTheParentsOnly() {
		family();
		Contacts.people.add(new String[] { "Dad", "+34 611 000 011" });
		Activity board = board(SON).get();
		click(board, "onclickPanic");
		assertEquals(getString(R.string.YourParentsPanic), dialogText());
		waitFor("the panic", () -> count(FATHER, 4) == 1);
		assertEquals(1, count(MOTHER, 4));
		assertEquals(0, count(DAUGHTER, 4));
	}

	@Test
	public void pickMeUpReachesTheMotherOnlyAndImOkTheSibling() {
		family();
		Activity board = board(DAUGHTER).get();
		assertEquals("Leo", label(board, R.id.kidsibling1));
		click(board, "onclickPickMeMother");
		assertEquals(getString(R.string.YourMotherPickMeUp), dialogText());
		waitFor("the pick me up", () -> count(MOTHER, 6) == 1);
		assertEquals(0, count(FATHER, 6));
		assertEquals(0, count(SON, 6));
		click(board, "onclickImOkSibling");
		waitFor("the I'm OK", () -> count(SON, 5) == 1);
		assertEquals(0, count(FATHER, 5) + count(MOTHER, 5));
	}

	@Test
	public void inviteFromTheContactsShowsPending() {
		String imei = "351050000000021";
		Activity board = registerParent(imei, "611000021", "Ann", false);
		Intent[] sent = invite(board, R.id.parent2, "Bob", "+34 699 000 001", "+34 611-000-022");
		assertEquals(getString(R.string.Invite) + " Bob", sent[0].getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(getString(R.string.SMSText), ((Intent) sent[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(AfterInviteView.class.getName(), sent[1].getComponent().getClassName());
		assertEquals("father", sent[1].getStringExtra("com.braranex.kinlocate.invitedRol"));
		assertEquals(R.drawable.badge_pending, badge(board, R.id.parent2));
		ServerState.Member bob = server.state().users.get(imei).family.members.get(1);
		assertEquals(1, bob.status);
		assertEquals("father", bob.rol);
		assertEquals("0034611000022", bob.msisdn);

		// a US device with wearables first asks smartphone or wearable; a daughter's smartphone is invited as a daughter
		device(imei, "310260");
		board.findViewById(R.id.kin1).findViewById(R.id.ImageFrame).performClick();
		Intent choice = nextIntent();
		assertEquals(AddFamilyMemberView.class.getName(), choice.getComponent().getClassName());
		assertEquals("daughter", choice.getStringExtra("com.braranex.kinlocate.rol"));
		AddFamilyMemberView chooser = Robolectric.buildActivity(AddFamilyMemberView.class, choice).setup().get();
		click(chooser, "onclickSelect");
		shadowOf(board).receiveResult(choice, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		pick(board, "Cal", "611000023");
		assertEquals(R.drawable.badge_pending, badge(board, R.id.kin0));
		assertEquals("daughter", server.state().users.get(imei).family.members.get(2).rol);
	}

	@Test
	public void kissWithEveryonePendingIsRefused() {
		Activity rol = register("351050000000031", "611000031", "Kim", "kim@example.com");
		click(rol, "onclickRolFather");
		clickDialog(R.id.ButtonLeft);
		Activity board = next();
		assertTrue(board instanceof KidView);
		invite(board, R.id.kidmother, "Mum", "+34 611 000 032");
		assertEquals(R.drawable.badge_pending, badge(board, R.id.kidmother));
		assertFalse(board.findViewById(R.id.btnPickMemother).isClickable());
		click(board, "onSendKiss");
		assertEquals(getString(R.string.pendingRelatives), dialogText());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		click(board, "onclickPanic");
		assertEquals(getString(R.string.pendingRelatives), dialogText());
	}

	@Test
	public void firstResumePrompts() {
		family();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("timesItHasOpenTheApp", 5).commit();
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		server.state().lastVersion = "99.0";
		try {
			board(FATHER);
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageWireles));
			shown(getString(R.string.VersionOutdated)).findViewById(R.id.ButtonRight).performClick();
			assertEquals("http://play.google.com/store/apps/details?id=" + app().getPackageName(), nextIntent().getDataString());
			// the 7th open asks for a rating
			board(FATHER);
			assertNotNull(shown(getString(R.string.QuestionLike)));
		} finally {
			server.state().lastVersion = "1.0";
		}
	}

	@Test
	public void lampLightsTheTorchUntilPause() {
		family();
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ActivityController<? extends Activity> c = board(FATHER);
		Activity board = c.get();
		click(board, "onclickLamp");
		Object lamp = field(board, ParentView.class, "lamp");
		waitFor("the torch", () -> field(lamp, lamp.getClass(), "camera") != null && shadowOf((Camera) field(lamp, lamp.getClass(), "camera")).isPreviewing());
		Camera camera = (Camera) field(lamp, lamp.getClass(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(View.VISIBLE, board.findViewById(R.id.lamp_on).getVisibility());
		c.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(View.VISIBLE, board.findViewById(R.id.lamp).getVisibility());
	}

	@Test
	public void shareRateQuestionsAndTutorial() {
		family();
		Activity board = board(FATHER).get();
		click(board, "onclickShare");
		Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(getString(R.string.ShareMsg), share.getStringExtra(Intent.EXTRA_TEXT));
		click(board, "onClickBooks");
		assertEquals(TutorialView.class.getName(), nextIntent().getComponent().getClassName());
		click(board, "onclickRateUs");
		clickDialog(R.id.ButtonRight);
		clickDialog(R.id.Button);
		assertEquals(getString(R.string.urlApp), nextIntent().getDataString());
		click(board, "onFeedBack");
		clickDialog(R.id.ButtonLeft);
		clickDialog(R.id.Button);
		Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@support-mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app()).getInt("timesItHasOpenTheApp", 0));
	}

	private static Object field(Object o, Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String getString(int id) {
		return app().getString(id);
	}
}
