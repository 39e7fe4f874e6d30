package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.view.devices.DevicesView;
import com.braranex.kinlocate.view.KidView;
import com.braranex.kinlocate.view.NotificationView;
import com.braranex.kinlocate.view.ParentView;
import com.braranex.kinlocate.view.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The notification list of a board, and the status-bar notification the push receiver posts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestBase {

	private static NotificationManager manager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the app as a known parent and returns the board's controller, to resume it later. */
	private static ActivityController<ParentView> parentBoard() {
		Robolectric.buildActivity(TableView.class).setup();
		final Intent[] intent = new Intent[1];
		waitFor("the board", () -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(ParentView.class, intent[0]).setup();
	}

	/** Opens the list from the board's flag and waits for the server's answer. */
	private static NotificationView openList(Activity board) {
		click(board, "onNotificationView");
		NotificationView list = next();
		waitFor("the list", () -> list.findViewById(R.id.MainProgressBar).getVisibility() != View.VISIBLE);
		return list;
	}

	private static View row(NotificationView list, int pos) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.mainText)).getText().toString();
	}

	/** A new notification's row is marked: its title in bold. */
	private static boolean bold(View row) {
		Typeface t = ((TextView) row.findViewById(R.id.mainText)).getTypeface();
		return t != null && t.getStyle() == Typeface.BOLD;
	}

	@Test
	public void kidsMessagesListedNewestFirstAndTheBadgeClears() {
		String father = "351000000008001", kid = "351000000008002";
		Activity board = registerParent(father, "600800001", "Pat", true);
		NotificationView empty = openList(board);
		assertEquals(app().getString(R.string.notificationMsgNothig), ((TextView) empty.findViewById(R.id.textViewMessage)).getText().toString());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewMessage).getVisibility());

		invite(board, "Kim", "son", "600800002");
		Activity join = register(kid, "600800002", "Kim", "kim@example.com");
		click(join, "onclickjoinYes");
		KidView kidBoard = next();
		click(kidBoard, "onSendKiss");
		waitFor("the kiss", () -> server.state().unread(server.state().users.get(father)) == 2);
		click(kidBoard, "onclickPickMeFather");
		waitFor("the pick me up", () -> server.state().unread(server.state().users.get(father)) == 3);

		device(father, "21407");
		AppMethods.sendNotification(app(), "Pick me up", "Kim asks you to pick them up", "Pick me up", "notification", "6", "6");
		ActivityController<ParentView> c = parentBoard();
		TextView badge = (TextView) c.get().findViewById(R.id.imageNewNotification);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		NotificationView list = openList(c.get());
		assertEquals(3, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
		View first = row(list, 0), second = row(list, 1);
		assertEquals("Pick me up", title(first));
		assertEquals("A kiss", title(second));
		assertFalse(((TextView) first.findViewById(R.id.subText)).getText().toString().isEmpty());
		assertTrue(bold(first));
		assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
		assertEquals("", app().getSharedPreferences("com.braranex.kinlocate", 0).getString("notifications", null));

		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(first, 0, 0);
		assertEquals("Kim asks you to pick them up", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage)).getText().toString());
		assertFalse(bold(row(list, 0)));
		list.finish();
		c.pause().stop().restart().resume();
		waitFor("the badge to clear", () -> badge.getVisibility() != View.VISIBLE);
	}

	@Test
	public void storeNotificationLeadsTheBoardToTheStore() {
		String mother = "351000000008003";
		registerParent(mother, "600800003", "Sue", false);
		server.state().notify(server.state().users.get(mother), 46, "Store", "New devices in the store", null);
		ActivityController<ParentView> c = parentBoard();
		NotificationView list = openList(c.get());
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.performItemClick(row(list, 0), 0, 0);
		assertTrue(list.isFinishing());
		c.pause().stop().restart().resume();
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(DevicesView.class.getName(), store.getComponent().getClassName());
	}

	@Test
	public void statusBarNotificationOpensTableViewWhichRoutesByType() {
		AppMethods.sendNotification(app(), "Premium", "Go premium", "Premium", "notification", "38", "38");
		Notification n = shadowOf(manager()).getNotification(0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TableView.class.getName(), tap.getComponent().getClassName());

		Robolectric.buildActivity(TableView.class, tap).setup();
		assertEquals("premium", ((MainApplication) app()).openActivity);
		List<Map<String, String>> hits = ((MainApplication) app()).getTracker(MainApplication.TrackerName.APP_TRACKER).getSentHits();
		assertEquals("38", hits.get(hits.size() - 1).get("label"));
		assertEquals(TableView.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushesPostOneStatusBarNotificationWhoseTapOpensTheStore() throws Exception {
		registerParent("351000000008004", "600800004", "Ann", false);
		// GCM's part: each push is broadcast to the app with the fields of a notification record.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()).putExtra("type", "0").putExtra("text", "Kim sent you a kiss"));
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()).putExtra("type", "46").putExtra("text", "New devices in the store"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(manager()).getAllNotifications().size());
		Notification n = shadowOf(manager()).getNotification(0);
		assertEquals(app().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New devices in the store\nKim sent you a kiss", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		n.contentIntent.send();
		assertTrue(next() instanceof TableView);
		assertTrue(next() instanceof TableView);
		assertTrue(next() instanceof ParentView);
		assertTrue(next() instanceof DevicesView);
	}
}
