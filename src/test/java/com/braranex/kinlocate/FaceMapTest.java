package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braranex.kinlocate.item.ItemCellGridViewAdapter;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.view.FaceMap;
import com.braranex.kinlocate.view.TryingToLocateView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.ServerState;

/** A member's map (FaceMap) opened from a parent's board, and the places and alerts set from it. */
@RunWith(RobolectricTestRunner.class)
public class FaceMapTest extends AppTestBase {

	private static final String SIM = "21407";

	/** The father's and the kid's IMEIs of the family family() made last. */
	private String dad, kid;

	/** The device's last known position, the one LocationScanner reports. */
	private static void position(double lat, double lon, float accuracy) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setAccuracy(accuracy);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/**
	 * A father and his son Leo, who joined by invitation and whose phone reported Puerta del Sol (25 m); returns
	 * the father's board showing him. id: two digits, one per test.
	 */
	private Activity family(String id) {
		dad = "3560000000" + id + "001";
		kid = "3560000000" + id + "002";
		Activity board = registerParent(dad, "61" + id + "0001", "Dad", true);
		invite(board, "Leo", "son", "+3462" + id + "0001");
		position(40.4168, -3.7038, 25);
		Activity join = register(kid, "62" + id + "0001", "Leo", "leo" + id + "@example.com");
		click(join, "onclickjoinYes");
		next();
		waitFor("Leo's report", () -> !server.state().users.get(kid).positions.isEmpty());
		device(dad, SIM);
		refresh(board);
		return board;
	}

	private static void refresh(Activity screen) {
		click(screen, "refreshView");
		waitFor("the reload", () -> screen.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE);
	}

	/** Taps a kid's face on the board: his map. */
	private static FaceMap kinMap(Activity board, int slot) {
		board.findViewById(board.getResources().getIdentifier("kin" + slot, "id", board.getPackageName())).findViewById(R.id.ImageFrame).performClick();
		return next();
	}

	private static GoogleMap map(FragmentActivity screen, int id) {
		GoogleMap[] m = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMapAsync(x -> m[0] = x);
		waitFor("the map", () -> m[0] != null);
		return m[0];
	}

	private static Marker marker(GoogleMap map, String title) {
		return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
	}

	private static boolean titled(GoogleMap map, String start) {
		return map.getMarkers().stream().anyMatch(m -> m.getTitle() != null && m.getTitle().startsWith(start));
	}

	private static boolean pinAt(GoogleMap map, double lat) {
		return map.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == lat);
	}

	/** Hands the result of a screen that closed back to the screen that started it. */
	private static void returnTo(Activity caller, Activity done) {
		waitFor(done.getClass().getSimpleName() + " to close", done::isFinishing);
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps until the screen answers: it may still wait for an outside service (the weather, the short link). */
	private static void tapUntil(Activity screen, String handler, BooleanSupplier answered) {
		waitFor("an answer to " + handler, () -> {
			click(screen, handler);
			return answered.getAsBoolean();
		});
	}

	/** The text of a view of the dialog shown last; null when there is no such dialog or view. */
	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	@Test
	public void kidsMapShowsTheReportedPositionAndItsAddress() {
		GoogleMap map = map(kinMap(family("01"), 0), R.id.map);
		waitFor("Leo and his address", () -> marker(map, "Puerta del Sol, 28013 Madrid, Spain") != null);
		Marker leo = marker(map, "Puerta del Sol, 28013 Madrid, Spain");
		assertEquals(40.4168, leo.getPosition().latitude, 1e-9);
		assertEquals(-3.7038, leo.getPosition().longitude, 1e-9);
		assertEquals(25, map.getCircles().get(0).getRadius(), 0);
	}

	@Test
	public void mapToolsWorkOnTheKidsPosition() {
		Activity board = family("02");
		FaceMap face = kinMap(board, 0);
		GoogleMap map = map(face, R.id.map);

		ImageView weather = face.findViewById(R.id.iconInfoMenuWeather);
		waitFor("the weather", weather::isEnabled);
		assertEquals(R.drawable.icon_weather1, shadowOf(weather.getDrawable()).getCreatedFromResId()); // clear sky
		tapUntil(face, "onclickInfoWeather", () -> dialogText(R.id.weatherTemp) != null);
		assertEquals("22°C", dialogText(R.id.weatherTemp));

		click(face, "onclickSetSatellite");
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Navigate");
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, view);
		click(face, "onclickSetNavigate");
		assertEquals("google.navigation:q=40.4168,-3.7038", shadowOf(app()).getNextStartedActivity().getDataString());

		Intent[] share = new Intent[1];
		tapUntil(face, "onclickSetShare", () -> (share[0] = shadowOf(app()).getNextStartedActivity()) != null);
		String text = ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Leo is here: http://goo.gl/"));
		assertTrue(server.state().shortUrls.get(text.substring(text.lastIndexOf('/') + 1)).contains("lat=40.4168&lon=-3.7038&ac=25"));

		click(face, "onclickSetCall");
		assertEquals("tel:+" + server.state().users.get(kid).msisdn, shadowOf(app()).getNextStartedActivity().getDataString());

		// Leo walks to Calle Mayor, about 340 m in 6 minutes (no request back-dates his first report)
		device(kid, SIM);
		position(40.4155, -3.7074, 10);
		app().sendBroadcast(new Intent(app(), LocationScanner.class).setAction("com.braranex.kinlocate.sendlocation"));
		waitFor("the new report", () -> server.state().users.get(kid).positions.size() == 2);
		server.state().users.get(kid).positions.get(0).time -= 6 * 60000;
		device(dad, SIM);
		refresh(face);
		waitFor("Leo in Calle Mayor", () -> pinAt(map, 40.4155));
		ImageView activity = face.findViewById(R.id.iconInfoMenuActivity);
		waitFor("Leo walking", () -> shadowOf(activity.getDrawable()).getCreatedFromResId() == R.drawable.icon_activity_2);
		click(face, "onclickHeatMap");
		assertEquals(12, map.getCameraPosition().zoom, 0);
	}

	@Test
	public void membersWhoCantBeSeenGetTheirAlert() {
		Activity board = family("06");
		invite(board, "Max", "son", "+3463060001");
		ServerState.User leo = server.state().users.get(kid);
		ServerState.memberOf(leo).status = 3; // incompatible: no request sets it
		refresh(board);

		FaceMap face = kinMap(board, 0);
		waitFor("the alert", () -> ("Leo " + app().getString(R.string.NotCompatible)).equals(dialogText(R.id.customDialogMessage)));
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(face.isFinishing());

		// Max hasn't accepted: send the invitation again? No closes the map
		face = kinMap(board, 1);
		waitFor("the question", () -> String.valueOf(dialogText(R.id.customDialogMessage)).startsWith("Max " + app().getString(R.string.HasNotAcceptedYet)));
		clickDialog(R.id.ButtonLeft);
		assertTrue(face.isFinishing());

		// no report for two hours: "trying to locate", explained until its box is ticked
		ServerState.memberOf(leo).status = 2;
		leo.positions.get(0).time -= 2 * 3600000;
		refresh(board);
		kinMap(board, 0);
		TryingToLocateView why = next();
		((CheckBox) why.findViewById(R.id.checkBox1)).setChecked(true);
		kinMap(board, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void setHomeThenStartShowsItWithItsCurfew() {
		Activity board = family("03");
		FaceMap face = kinMap(board, 0);
		map(face, R.id.map);
		click(face, "onclickHouseNotification");
		// back, then No: the editor closes without saving
		click(face, "onclickSetHomeLocation");
		SetHomeLocation left = next();
		left.onBackPressed();
		clickDialog(R.id.ButtonLeft);
		returnTo(face, left);
		click(face, "onclickSetHomeLocation");
		SetHomeLocation setHome = next();
		GoogleMap homeMap = map(setHome, R.id.mapSetLocation);
		waitFor("Leo's address", () -> titled(homeMap, "Puerta del Sol"));
		// pressed twice before the first answer came: the label and the question hold one address
		homeMap.fireMapLongClick(new LatLng(40.4155, -3.7074));
		homeMap.fireMapLongClick(new LatLng(40.4155, -3.7074));
		long answered = System.currentTimeMillis() + 1000;
		waitFor("both answers there", () -> System.currentTimeMillis() > answered && titled(homeMap, "Calle Mayor 10"));
		((SeekBar) setHome.findViewById(R.id.seekBar)).setProgress(20); // the radius goes from 50 to 980 m
		setHome.onBackPressed();
		assertEquals(app().getString(R.string.QuestionSetHomeA) + " Leo " + app().getString(R.string.QuestionSetHomeB)
				+ " Calle Mayor 10, 28013 Madrid, Spain ?", dialogText(R.id.customDialogMessage));
		clickDialog(R.id.ButtonRight);
		returnTo(face, setHome);
		ServerState.Place home = server.state().users.get(kid).home;
		assertEquals(40.4155, home.lat, 1e-9);
		assertEquals(50, home.radius, 0);
		TextView address = face.findViewById(R.id.TextSetAddressHome);
		waitFor("the home address", () -> address.getText().toString().startsWith("Calle Mayor 10"));

		// alerts: arriving, and a curfew from Monday to Friday at 21:45 (picked 21:47: 5-minute steps)
		for (int id : new int[] { R.id.checkBoxArriveHome, R.id.checkBoxCurfew, R.id.checkBoxCurfewMON, R.id.checkBoxCurfewTUE,
				R.id.checkBoxCurfewWED, R.id.checkBoxCurfewTHU, R.id.checkBoxCurfewFRI })
			((CheckBox) face.findViewById(id)).setChecked(true);
		click(face, "onclickEditCurfewTime");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 47);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(face, "onclickAccept");
		waitFor("the alerts", () -> home.curfewOn);
		assertTrue(home.enter && !home.leave && home.curfewDays[4] && !home.curfewDays[5]);
		assertEquals("21:45", home.curfewTime);

		refresh(board);
		face = kinMap(board, 0);
		GoogleMap map = map(face, R.id.map);
		waitFor("the home pin", () -> pinAt(map, 40.4155));
		assertTrue(((CheckBox) face.findViewById(R.id.checkBoxCurfewFRI)).isChecked());
		assertEquals("21:45", ((TextView) face.findViewById(R.id.TextCurfewTime)).getText().toString());
	}

	@Test
	public void schoolFoundNearTheKidIsSetWithItsSchedule() {
		Activity board = family("04");
		FaceMap face = kinMap(board, 0);
		map(face, R.id.map);
		click(face, "onclickSchoolNotification");
		click(face, "onclickSetSchoolLocation");
		SetSchoolLocation setSchool = next();
		GoogleMap schoolMap = map(setSchool, R.id.mapSetLocation);
		waitFor("the schools nearby", () -> marker(schoolMap, "Colegio San Ildefonso") != null);
		assertNull(marker(schoolMap, "Universidad Complutense")); // farther than the search radius
		assertNull(marker(schoolMap, "Puerta del Sol")); // no school
		Marker colegio = marker(schoolMap, "Colegio San Ildefonso");
		schoolMap.fireMarkerClick(colegio);
		schoolMap.fireInfoWindowClick(colegio);
		clickDialog(R.id.ButtonRight);
		returnTo(face, setSchool);
		ServerState.Place school = server.state().users.get(kid).school;
		assertEquals("Colegio San Ildefonso", school.name);
		assertEquals(40.4110, school.lat, 1e-9);
		assertEquals(300, school.radius, 0); // the default out of the US
		assertEquals("Colegio San Ildefonso", ((TextView) face.findViewById(R.id.TextSetAddressSchool)).getText().toString());

		// school hours Monday at 8 and Tuesday at 9: rows from 7 o'clock, the days from Sunday after the hour
		click(face, "onclickSetSchedule");
		SetSchedule schedule = next();
		GridView grid = schedule.findViewById(R.id.gridview);
		grid.performItemClick(null, 8 + 2, 0);
		grid.performItemClick(null, 16 + 3, 0);
		schedule.onBackPressed();
		returnTo(face, schedule);
		((CheckBox) face.findViewById(R.id.checkBoxSchoolNotification)).setChecked(true);
		click(face, "onclickAccept");
		waitFor("the schedule", () -> school.scheduleOn);
		assertEquals("MON8;TUE9", school.schedule);

		refresh(board);
		face = kinMap(board, 0);
		GoogleMap map = map(face, R.id.map);
		waitFor("the school pin", () -> pinAt(map, 40.4110));
		assertTrue(((CheckBox) face.findViewById(R.id.checkBoxSchoolNotification)).isChecked());
		click(face, "onclickSetSchedule");
		ItemCellGridViewAdapter cells = (ItemCellGridViewAdapter) ((GridView) next().findViewById(R.id.gridview)).getAdapter();
		assertTrue(cells.getPosition(10) && cells.getPosition(19) && !cells.getPosition(11));
		// the school comes back as the picker's own pin: confirming it keeps its name
		click(face, "onclickSetSchoolLocation");
		SetSchoolLocation again = next();
		GoogleMap againMap = map(again, R.id.mapSetLocation);
		againMap.fireInfoWindowClick(marker(againMap, "Colegio San Ildefonso"));
		clickDialog(R.id.ButtonRight);
		returnTo(face, again);
		assertEquals("Colegio San Ildefonso", server.state().users.get(kid).school.name);

		// his brother Max joins, with no school yet: saving his school panel gives him no timetable of Leo's
		String max = "356000000004003";
		invite(board, "Max", "son", "+3462040002");
		click(register(max, "62040002", "Max", "max04@example.com"), "onclickjoinYes");
		next();
		waitFor("Max's report", () -> !server.state().users.get(max).positions.isEmpty());
		device(dad, SIM);
		refresh(board);
		face = kinMap(board, 1);
		map(face, R.id.map);
		click(face, "onclickSchoolNotification");
		((CheckBox) face.findViewById(R.id.checkBoxSchoolNotification)).setChecked(true);
		click(face, "onclickAccept");
		ServerState.Place maxSchool = server.state().users.get(max).school;
		waitFor("Max's alerts", () -> maxSchool.scheduleOn);
		assertEquals("", maxSchool.schedule);
	}

	@Test
	public void wearablesNameAndUploadedPictureComeBack() throws Exception {
		Activity board = family("05");
		server.state().users.get(kid).deviceType = "wearable"; // linking a watch (JoinWearableView) tells the server nothing
		refresh(board);
		FaceMap face = kinMap(board, 0);
		map(face, R.id.map);
		click(face, "onclickSetEdit");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextContent)).setText("Watch");
		clickDialog(R.id.ButtonRight);
		waitFor("the new name", () -> "Watch".equals(((TextView) face.findViewById(R.id.minLabel)).getText().toString()));
		assertEquals("Watch", server.state().users.get(kid).name);

		Dialog pictureFrom = ShadowDialog.getLatestDialog();
		((ListView) pictureFrom.findViewById(R.id.listView1)).performItemClick(null, 0, 0); // the gallery
		File photo = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(face).receiveResult(shadowOf(face).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		returnTo(face, next()); // CropImage
		waitFor("the upload", () -> !server.state().users.get(kid).picturePath.isEmpty());
		assertTrue(server.state().images.containsKey("dataimages/" + server.state().users.get(kid).picturePath));
		ItemImageView onMap = face.findViewById(R.id.minface);
		waitFor("the picture on the map", () -> onMap.getBitmap() != null);

		refresh(board);
		ItemImageView onBoard = board.findViewById(R.id.kin0).findViewById(R.id.ImageFace);
		waitFor("the picture on the board", () -> onBoard.getBitmap() != null);
	}
}
