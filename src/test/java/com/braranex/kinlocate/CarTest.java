package com.braranex.kinlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braranex.kinlocate.item.ItemPageControl;
import com.braranex.kinlocate.objects.StartData;
import com.braranex.kinlocate.view.CarMap;
import com.braranex.kinlocate.view.ParentView;
import com.braranex.kinlocate.view.TroublesView;
import com.braranex.kinlocate.view.devices.DeviceDetailView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerState;

/**
 * The car panel of a parent's board and the car map, for the cars of the data file (owner 34600111222).
 */
@RunWith(RobolectricTestRunner.class)
public class CarTest extends AppTestBase {

	/** A father with the number that owns both cars of the data file; returns his board. */
	private static ParentView owner(String imei) {
		return (ParentView) registerParent(imei, "600111222", "Carl", true);
	}

	/** Taps the right arrow until the panel shows car i (-1: the add slot). */
	private static void showCar(ParentView board, int i) {
		for (int n = 0; MainApplication.indexCar != i && n < 5; n++)
			click(board, "onclickArrowRight");
		assertEquals(i, MainApplication.indexCar);
	}

	private static ServerState.Car car(int i) {
		return server.state().cars.get(i);
	}

	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The map the screen's map fragment hands out. */
	private static GoogleMap map(Activity a, int fragmentId) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
		waitFor("the map", () -> map[0] != null);
		return map[0];
	}

	@Test
	public void panelShowsEachCarInTurn() {
		ParentView board = owner("351000000000701");
		showCar(board, 0);
		assertEquals(car(0).name, text(board, R.id.tvCarName));
		assertTrue(shown(board, R.id.car)); // parked inside its garage
		assertTrue(!shown(board, R.id.tvCarOutOfGarage));
		assertEquals(R.drawable.btn_car_gas_off, image(board, R.id.btnCarGas));
		assertEquals(R.drawable.btn_car_trouble_off, image(board, R.id.btnCarTroubles));

		click(board, "onclickArrowRight");
		assertEquals(car(1).name, text(board, R.id.tvCarName));
		assertTrue(shown(board, R.id.tvCarOutOfGarage));
		assertEquals(R.drawable.btn_car_gas_on, image(board, R.id.btnCarGas)); // fuel 12 < 15
		assertEquals(R.drawable.btn_car_ignition_on, image(board, R.id.btnCarIgnition));
		assertEquals(R.drawable.btn_car_battery_on, image(board, R.id.btnCarBattery));
		assertEquals(R.drawable.btn_car_trouble_on, image(board, R.id.btnCarTroubles));

		click(board, "onclickArrowRight");
		assertEquals(-1, MainApplication.indexCar);
		assertTrue(shown(board, R.id.btnAddCar));
		assertTrue(!shown(board, R.id.tvCarName));
		click(board, "onclickArrowLeft");
		assertEquals(car(1).name, text(board, R.id.tvCarName));
		click(board, "onclickArrowRight");

		click(board, "onclickCarGas");
		assertEquals(app().getString(R.string.GoodFuelLevel), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage1)).getText().toString());

		// the add slot offers the car device of the store
		click(board, "onclickCar");
		clickDialog(R.id.Button);
		Activity store = next();
		assertTrue(store instanceof DeviceDetailView);
		assertEquals("car", store.getIntent().getStringExtra("com.braranex.kinlocate.deviceType"));
		// only the video: the car device's one image is its main picture (the watch's images are not its)
		assertEquals(1, ((ItemPageControl) store.findViewById(R.id.pageControl)).getNumPages());
	}

	@Test
	public void renameComesBack() {
		ParentView board = owner("351000000000702");
		showCar(board, 1);
		click(board, "onclickEditInfoCar");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(car(1).name, ((EditText) dialog.findViewById(R.id.editTextContent)).getText().toString());
		((EditText) dialog.findViewById(R.id.editTextContent)).setText("Camper");
		dialog.findViewById(R.id.editCarColorGreen).performClick();
		clickDialog(R.id.ButtonRight);
		waitFor("the new name", () -> text(board, R.id.tvCarName).equals("Camper"));
		assertEquals("green", car(1).color);
		assertEquals(1, MainApplication.indexCar);
	}

	@Test
	public void troublesList() {
		ParentView board = owner("351000000000703");
		showCar(board, 0);
		click(board, "onclickCarTroubles");
		assertEquals(app().getString(R.string.EverythingWorksWell), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessage1)).getText().toString());
		showCar(board, 1);
		click(board, "onclickCarTroubles");
		TroublesView troubles = next();
		PreferenceCategory list = (PreferenceCategory) ((PreferenceScreen) troubles.findPreference("PrefScreen")).getPreference(0);
		assertEquals(2, list.getPreferenceCount());
		View row = list.getPreference(1).getView(null, troubles.getListView());
		assertEquals("P0420", ((TextView) row.findViewById(R.id.tvCode)).getText().toString());
		assertEquals("Catalyst efficiency below threshold", ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
		assertEquals("3/5/2024 6:40:00 pm", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
	}

	/** On a Set*Location screen opened from the car map: a long press at point, back, yes; the map gets the result. */
	private static void pickPlace(CarMap carMap, LatLng point) {
		Activity picker = next();
		map(picker, R.id.mapSetLocation).fireMapLongClick(point);
		click(picker, "onClickBack");
		clickDialog(R.id.ButtonRight);
		waitFor("the place saved", picker::isFinishing);
		shadowOf(carMap).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static Marker markerAt(GoogleMap map, double lat, double lon) {
		for (Marker m : map.getMarkers())
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lon) < 1e-6)
				return m;
		return null;
	}

	@Test
	public void garageSetOnTheCarMapComesBack() {
		ParentView board = owner("351000000000704");
		showCar(board, 0);
		click(board, "onclickCar");
		CarMap carMap = next();
		GoogleMap map = map(carMap, R.id.map);
		assertTrue(markerAt(map, 40.4166, -3.7036) != null); // the car
		assertTrue(markerAt(map, car(0).garage.lat, car(0).garage.lon) != null);
		waitFor("the heat map of the car's positions", () -> image(carMap, R.id.btnMenuHeatMap) == R.drawable.icon_heatmap_off);

		click(carMap, "onclickGarageNotification");
		// back, then Cancel: the picker closes without saving
		click(carMap, "onclickSetGarageLocation");
		Activity left = next();
		click(left, "onClickBack");
		clickDialog(R.id.ButtonLeft);
		waitFor("the picker closed", left::isFinishing);
		shadowOf(carMap).receiveResult(left.getIntent(), shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
		click(carMap, "onclickSetGarageLocation");
		pickPlace(carMap, new LatLng(40.4169, -3.7037));
		((CheckBox) carMap.findViewById(R.id.checkBoxLeaveGarage)).setChecked(true);
		click(carMap, "onclickAccept");
		waitFor("the garage on the map", () -> markerAt(map, 40.4169, -3.7037) != null);
		assertEquals(40.4169, car(0).garage.lat, 1e-9);
		assertTrue(car(0).garage.leave);
		assertTrue(((CheckBox) carMap.findViewById(R.id.checkBoxLeaveGarage)).isChecked());
		waitFor("the garage address", () -> text(carMap, R.id.TextSetAddressGarage).startsWith("Puerta del Sol"));
	}

	@Test
	public void speedLimitInMphIsStoredConverted() {
		String imei = "351000000000705";
		owner(imei);
		device(imei, "310260"); // a US SIM: the car map counts in mph
		ParentView board = (ParentView) start();
		showCar(board, 0);
		click(board, "onclickCar");
		CarMap carMap = next();
		GoogleMap map = map(carMap, R.id.map);
		assertEquals("mph", text(carMap, R.id.tvSpeedUnit));
		assertEquals("56", text(carMap, R.id.tvSpeedLimit)); // 90 km/h

		click(carMap, "onclickLimitsNotification");
		SeekBar seekBar = carMap.findViewById(R.id.seekBar);
		seekBar.setProgress(25);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true); // dragged to 50 mph
		click(carMap, "onclickSetRestrictedAreaLocation");
		pickPlace(carMap, new LatLng(40.45, -3.68));
		((CheckBox) carMap.findViewById(R.id.checkBoxArriveRestrictedArea)).setChecked(true);
		click(carMap, "onclickAccept");
		waitFor("the new limit", () -> car(0).speedLimit == 81); // round(50 * 1.61) km/h
		assertTrue(car(0).restrictedArea.enter);
		assertEquals(40.45, car(0).restrictedArea.lat, 1e-9);
		waitFor("the area on the map", () -> markerAt(map, 40.45, -3.68) != null);
		assertTrue(map.getCircles().stream().anyMatch(c -> c.getCenter().latitude == 40.45 && c.getRadius() == car(0).restrictedArea.radius));
		assertEquals("50", text(carMap, R.id.tvSpeedLimit));
	}

	@Test
	public void aCarWithoutASpeedLimitKeepsTheCarsAfterIt() {
		StartData data = new StartData();
		data.setValuesFromXML("<kinlocate response=\"ok\"><car><deviceID>A</deviceID><speedLimit></speedLimit></car>"
				+ "<car><deviceID>B</deviceID><speedLimit>90</speedLimit></car></kinlocate>");
		assertEquals(2, data.cars.size());
		assertEquals(90, data.cars.get(1).speedLimit);
	}
}
