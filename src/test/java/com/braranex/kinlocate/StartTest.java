package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;

import com.braranex.kinlocate.view.ParentView;
import com.braranex.kinlocate.view.RegisterPhoneView;
import com.braranex.kinlocate.view.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.KLServer;

/** The start: TableView dispatches by what the backend knows of this device. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void newDeviceIsSentToRegistration() {
		device("351000000000001", "21407");
		Activity screen = start();
		assertTrue(screen instanceof RegisterPhoneView);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		System.out.println("It shows: " + shows(screen.getWindow().getDecorView()));
	}

	@Test
	public void knownParentLandsOnTheBoard() {
		registerParent("351000000000002", "600111222", "Ann", false);
		Activity screen = start();
		assertTrue(screen instanceof ParentView);
	}

	@Test
	public void serverDownShowsTheCriticalError() throws Exception {
		device("351000000000003", "21407");
		server.stop();
		try {
			Robolectric.buildActivity(TableView.class).setup();
			waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(app().getString(R.string.TryAgain), ((Button) dialog.findViewById(R.id.ButtonRight)).getText().toString());
			assertEquals(app().getString(R.string.Exit), ((Button) dialog.findViewById(R.id.ButtonLeft)).getText().toString());
		} finally {
			server = KLServer.start(new File(System.getProperty("stubserver.data")));
		}
	}

	@Test
	public void bootStartsTheLocationReports() {
		String imei = "351000000000004";
		registerParent(imei, "600111333", "Bob", true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.4168);
		here.setLongitude(-3.7038);
		here.setAccuracy(25);
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		new StartupReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(LocationLockService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LocationLockService.class, service).create().startCommand(0, 1);
		waitFor("the location report", () -> !server.state().users.get(imei).positions.isEmpty());
	}
}
