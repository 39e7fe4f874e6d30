package com.lordatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lordatra.smi.discovery.DiscoveryState;
import com.lordatra.smi.discovery.DiscoveryThread;
import com.lordatra.smi.discovery.RoamingMonitor;
import com.lordatra.smi.discovery.TokenGenerator;
import com.lordatra.smi.net.ServerClient;
import com.lordatra.webview.WebViewController;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the package's System.currentTimeMillis calls read Robolectric's clock
@Config(instrumentedPackages = "com.lordatra.smi.discovery")
public class SdkPartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ServerClient.answerer = null;
		DiscoveryState.state = 0;
		WebViewController.loading = false;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void discoveryKeepsReplyElseRetries() {
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimOperator("310260");
		shadowOf(telephony).setSimOperatorName("Operator");
		new DiscoveryThread(app).run();
		assertTrue(DiscoveryState.isDiscovered());

		final int[] requests = {0};
		ServerClient.answerer = (uri, body) -> {
			requests[0]++;
			throw new IOException("unreachable");
		};
		new DiscoveryThread(app).run();
		assertEquals(4, requests[0]);
		assertFalse(DiscoveryState.isDiscovered());
	}

	@Test
	public void roamingChangeIsReported() {
		RoamingMonitor monitor = new RoamingMonitor(app);
		monitor.start(1);
		Runnable check = ((ScheduledThreadPoolExecutor) com.lordatra.smi.core.AnalyticsLogger.executor).getQueue().peek();
		shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
		check.run();
		assertTrue(com.lordatra.smi.core.AnalyticsLogger.roaming);
		shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(false);
		check.run();
		assertFalse(com.lordatra.smi.core.AnalyticsLogger.roaming);
		monitor.stop();
	}

	@Test
	public void bucketHashChangesEachQuarterHour() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(900_000 - ShadowSystem.currentTimeMillis() % 900_000));
		String hash = TokenGenerator.currentBucketHash();
		ShadowSystemClock.advanceBy(Duration.ofMillis(899_999));
		assertEquals(hash, TokenGenerator.currentBucketHash());
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		assertNotEquals(hash, TokenGenerator.currentBucketHash());
	}

	@Test
	public void fetchAppliesStatusTwoElseResets() {
		WebViewController controller = new WebViewController(app);
		ServerClient.answerer = (uri, body) -> "{\"status\":2,\"refresh\":15}";
		controller.loadPage("http://example.com/page", null, "app");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(controller.applied);
		assertNotNull(controller.timer);
		assertTrue(WebViewController.loading);

		ServerClient.answerer = (uri, body) -> "{\"status\":0}";
		controller.loadPage("http://example.com/page", null, "app");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.applied);
		assertNull(controller.timer);
	}

	@Test
	public void connectivityGoesOfflineElseReloadsOnMobile() {
		WebViewController controller = new WebViewController(app);
		final int[] requests = {0};
		ServerClient.answerer = (uri, body) -> {
			requests[0]++;
			return "{\"status\":0}";
		};
		controller.loadPage("http://example.com/page", null, "app");
		network(ConnectivityManager.TYPE_WIFI, ConnectivityManager.getNetworkTypeName(ConnectivityManager.TYPE_WIFI));
		assertTrue(WebViewController.offline);
		assertFalse(WebViewController.loading);
		assertNull(controller.view);

		// Android before 5.0 named the mobile type in lower case
		network(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.getNetworkTypeName(ConnectivityManager.TYPE_MOBILE).toLowerCase(Locale.ROOT));
		assertFalse(WebViewController.offline);
		assertTrue(WebViewController.loading);
		assertEquals(2, requests[0]);
	}

	private void network(int type, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
