package com.braranex.kinlocate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.view.TableView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import stubserver.KLServer;

/**
 * Runs the app under Robolectric, from its launcher, against the backend replacement
 * (stubs/java/stubserver), which the hosts file of the test JVM puts on this machine.
 */
public abstract class AppTestBase {

	protected static KLServer server;

	/** As on Android, URLConnection.getContent() of a picture is its stream (the JVM's desktop handlers would decode it). */
	static {
		try {
			URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error e) {
			// set by an earlier test class
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = KLServer.start(new File(System.getProperty("stubserver.data")));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The device's store app: the billing host the app binds to (its stand-in in stubs/). */
	@Before
	public void installBillingHost() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		IBinder binder = Robolectric.buildService(BillingServiceStandIn.class).create().get().onBind(bind);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), binder);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The SIM of the device the app runs on: its IMEI and its operator (MCC + MNC). */
	protected static void device(String imei, String simOperator) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId(imei);
		tm.setSimOperator(simOperator);
		tm.setNetworkOperator(simOperator);
	}

	/** Runs the main looper until cond holds; the app's requests answer on other threads. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the app at its launcher and returns the screen TableView leads to. */
	protected static Activity start() {
		Robolectric.buildActivity(TableView.class).setup();
		return next();
	}

	/** Builds and shows the next Activity the app started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() {
		final Intent[] intent = new Intent[1];
		waitFor("the next screen", () -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
			return (T) Robolectric.buildActivity(cls, intent[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the view whose android:onClick names that handler. */
	protected static void click(Activity activity, String handler) {
		View view = findByHandler(activity.getWindow().getDecorView(), handler);
		assertNotNull("no view calls " + handler, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View findByHandler(View view, String handler) {
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener != null) {
			try {
				Field name = listener.getClass().getDeclaredField("mMethodName");
				name.setAccessible(true);
				if (handler.equals(name.get(listener))) {
					return view;
				}
			} catch (ReflectiveOperationException e) {
				// not a handler named in XML
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByHandler(((ViewGroup) view).getChildAt(i), handler);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts a screen shows, in layout order. */
	protected static String shows(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			return text.isEmpty() ? "" : "[" + text + "] ";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(shows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** Taps a button of the dialog shown last. */
	protected static void clickDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Registers this device from the app's start: phone, name and email; returns the next screen. */
	protected static Activity register(String imei, String phone, String name, String email) {
		device(imei, "21407");
		Activity phoneView = start();
		type(phoneView, R.id.editTextPhone, phone);
		((CheckBox) phoneView.findViewById(R.id.checkBox)).setChecked(true);
		click(phoneView, "onclickRegisterPhone");
		clickDialog(R.id.ButtonRight);
		Activity nameView = next();
		type(nameView, R.id.editTextName, name);
		type(nameView, R.id.editTextEmail, email);
		((CheckBox) nameView.findViewById(R.id.checkBoxAccept)).setChecked(true);
		click(nameView, "onclickRegister");
		return next();
	}

	/** Has the parent's device invite that number, as its board does (addInvitation). */
	protected static void invite(Activity parentBoard, String name, String rol, String msisdn) {
		boolean[] done = new boolean[1];
		new AppServerMethods().addInvitation(parentBoard, name, rol, msisdn, (ok, xml) -> done[0] = ok);
		waitFor("the invitation", () -> done[0]);
	}

	/** Registers a parent (father or mother) from the app's start; returns the board reached. */
	protected static Activity registerParent(String imei, String phone, String name, boolean father) {
		Activity rolView = register(imei, phone, name, name.toLowerCase() + "@example.com");
		click(rolView, father ? "onclickRolFather" : "onclickRolMother");
		clickDialog(R.id.ButtonRight);
		return next();
	}
}
