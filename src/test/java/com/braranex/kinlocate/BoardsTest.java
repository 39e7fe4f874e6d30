package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

	/** The contacts app of the device: each contact a name and its numbers, read as the boards read a picked contact. */
	public static class Contacts extends ContentProvider {
		static final List<String[]> people = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> path = uri.getPathSegments();
			if (path.get(0).equals("contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER });
				String[] p = people.get(Integer.parseInt(path.get(1)));
				c.addRow(new Object[] { path.get(1), p[0], p.length > 1 ? "1" : "0" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER, Phone.TYPE });
			if (uri.equals(Phone.CONTENT_URI))
				for (int i = 1; i < people.get(Integer.parseInt(args[0])).length; i++)
					c.addRow(new Object[] { people.get(Integer.parseInt(args[0]))[i], i == 1 ? Phone.TYPE_MOBILE : Phone.TYPE_HOME });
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
	 * Taps the add slot of the board, picks in the contacts a new contact with these numbers (with several, the
	 * last from the number choice), answers the share chooser and waits for the board to show the name; returns
	 * the chooser.
	 */
	private static Intent invite(Activity board, int slot, String name, String... numbers) {
		String[] contact = new String[numbers.length + 1];
		contact[0] = name;
		System.arraycopy(numbers, 0, contact, 1, numbers.length);
		Contacts.people.add(contact);
		board.findViewById(slot).findViewById(R.id.ImageFrame).performClick();
		Intent pick = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(board).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Contacts.people.size() - 1)));
		if (numbers.length > 1) {
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
			int last = list.getAdapter().getCount() - 1;
			list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		}
		waitFor("the share chooser", () -> shadowOf(board).peekNextStartedActivityForResult() != null);
		Intent chooser = shadowOf(board).getNextStartedActivityForResult().intent;
		shadowOf(board).receiveResult(chooser, Activity.RESULT_OK, null);
		waitFor(name + " on the board", () -> shows(board.getWindow().getDecorView(), name));
		shadowOf(app()).clearNextStartedActivities();
		return chooser;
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

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage)).getText().toString();
	}

	@Test
	public void parentBoardShowsTheFamily() {
		family();
		ActivityController<? extends Activity> c = board(FATHER);
		Activity board = c.get();
		assertTrue(board instanceof ParentView);
		assertEquals("Tom", ((TextView) board.findViewById(R.id.parent1).findViewById(R.id.LabelKin)).getText().toString());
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

		// reload on resume
		server.state().notify(server.state().users.get(FATHER), 22, "News", "Hello", null);
		c.pause().resume();
		String unread = String.valueOf(server.state().unread(server.state().users.get(FATHER)));
		waitFor("the reload", () -> unread.equals(notices.getText().toString()));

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
		Activity board = board(SON).get();
		assertTrue(board instanceof KidView);
		assertEquals("Leo", ((TextView) board.findViewById(R.id.kidego).findViewById(R.id.LabelKin)).getText().toString());
		assertEquals("Tom", label(board, R.id.kidfather));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kidfather));
		assertEquals("Eva", label(board, R.id.kidmother));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kidmother));
		assertEquals("Mia", label(board, R.id.kidsibling1));
		assertEquals(R.drawable.badge_located, badge(board, R.id.kidsibling1));
		assertEquals(getString(R.string.AddBrother), ((TextView) board.findViewById(R.id.kidsibling2).findViewById(R.id.LabelKin)).getText().toString());
		assertTrue(board.findViewById(R.id.btnPickMemother).isClickable());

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
		click(board, "onSendKiss");
		assertEquals(500, shadowOf((android.os.Vibrator) app().getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, ShadowToast.shownToastCount());
		waitFor("the kiss", () -> count(DAUGHTER, 0) == 1);
		assertEquals(1, count(FATHER, 0));
		assertEquals(1, count(SON, 0));
		assertEquals(0, count(MOTHER, 0));
	}

	@Test
	public void panicReachesTheParentsOnly() {
		family();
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
		click(board, "onclickPickMeMother");
		assertEquals(getString(R.string.YourMotherPickMeUp), dialogText());
		waitFor("the pick me up", () -> count(MOTHER, 6) == 1);
		assertEquals(0, count(FATHER, 6));
		assertEquals(0, count(SON, 6));
		click(board, "onclickImOkSibling");
		waitFor("the I'm OK", () -> count(SON, 5) == 1);
		assertEquals(0, count(FATHER, 5) + count(MOTHER, 5));
	}

	private static String getString(int id) {
		return app().getString(id);
	}
}
