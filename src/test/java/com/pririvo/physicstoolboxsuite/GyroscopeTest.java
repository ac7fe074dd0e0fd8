/*
 * Drives the gyroscope screen and its three-chart variant on a simulated device. Tests feed
 * readings with Device.send, let time pass with Device.settle, and then check the readouts, the
 * chart series and the recorded CSV text. Chart series are read by reflection from each chart's
 * private dataset field. The default locale is pinned to US before each test and restored
 * afterwards, so numbers use a dot unless a test switches locale itself. Sensors must be given
 * before the Device is created, which is why open does both in that order.
 */
package com.pririvo.physicstoolboxsuite;

import static com.pririvo.physicstoolboxsuite.Device.chart;
import static com.pririvo.physicstoolboxsuite.Device.click;
import static com.pririvo.physicstoolboxsuite.Device.field;
import static com.pririvo.physicstoolboxsuite.Device.renderer;
import static com.pririvo.physicstoolboxsuite.Device.stopAndShare;
import static com.pririvo.physicstoolboxsuite.Device.tap;
import static com.pririvo.physicstoolboxsuite.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;

import androidx.preference.PreferenceManager;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.accelerometer.GyroXyzFragment;
import app.accelerometer.GyroscopeFragment2;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The gyroscope (drawer "Gyroscope") and its three charts (bottom bar "Multi chart"). */
@RunWith(RobolectricTestRunner.class)
public class GyroscopeTest {
	/**
	 * Stays null until open, or the no-gyroscope test, creates the device; tearDown skips closing
	 * it in that case.
	 */
	private Device device;
	private Activity main;
	/**
	 * Captured when the instance is created, before setUp replaces it with US, so tearDown can
	 * restore the original.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		// With a US locale, readouts and CSV values format as "0.50" rather than "0,50".
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		if (device != null) {
			device.close();
		}
		Locale.setDefault(locale);
	}

	/** Starts the app on a device with every sensor and opens the drawer entry. */
	private void open(String entry) {
		// The sensor set must be given before the Device is created and the app launched.
		Device.giveAll();
		device = new Device();
		main = device.launchPastIntro();
		tap(main.findViewById(R.id.nav_view), entry);
	}

	/** The plotted series of the chart (y for the gyroscope's chart, the only one for the others). */
	private XYSeries series(int id) throws ReflectiveOperationException {
		XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) field(chart(main, id), "dataset");
		// The single chart holds x, y and z series, so index 1 picks y; each of the three charts
		// holds one series at index 0.
		return data.getSeriesAt(data.getSeriesCount() == 3 ? 1 : 0);
	}

	/** Checks that the chart has points and that its x window is the 21 s ending at the newest. */
	private void assertFollows(int id) throws ReflectiveOperationException {
		XYMultipleSeriesRenderer renderer = renderer(main, id);
		double newest = series(id).getMaxX();
		assertTrue(series(id).getItemCount() > 0);
		assertEquals(newest, renderer.getXAxisMax(), 1e-9);
		// The window is 21 wide and ends at the newest x; for example, a newest point at 30.5
		// gives a window from 9.5 to 30.5.
		assertEquals(newest - 21, renderer.getXAxisMin(), 1e-9);
	}

	@Test
	public void readoutsShowRadiansPerSecondAndTheMaximumRange() {
		open("Gyroscope");
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, -1.25f, 2f);
		// Readouts show two decimals followed by a trailing space.
		assertEquals("x: 0.50 ", text(main, R.id.x_values));
		assertEquals("y: -1.25 ", text(main, R.id.y_values));
		assertEquals("z: 2.00 ", text(main, R.id.z_values));
		assertEquals("Maximum range: 39.20", text(main, R.id.max_range_textView));
	}

	@Test
	public void chartGrowsAndItsWindowFollowsTheNewestPoint() throws Exception {
		open("Gyroscope");
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, -1.25f, 2f);
		// The chart adds points over time from the latest reading, so after 500 ms the newest
		// point carries y = -1.25.
		Device.settle(500);
		int first = series(R.id.chart).getItemCount();
		assertEquals(-1.25, series(R.id.chart).getY(first - 1), 1e-6);
		Device.settle(500);
		// No new reading is sent, yet points keep being added from the last value held.
		assertTrue(series(R.id.chart).getItemCount() > first);
		assertFollows(R.id.chart);
	}

	@Test
	public void pauseFreezesReadoutsAndChartUntilResumed() throws Exception {
		open("Gyroscope");
		Device.send(Sensor.TYPE_GYROSCOPE, 1f, 1f, 1f);
		Device.settle(300);
		// imageButton toggles pause; the second click at the later step resumes.
		click(main, R.id.imageButton);
		Device.settle(300);
		int frozen = series(R.id.chart).getItemCount();
		Device.send(Sensor.TYPE_GYROSCOPE, 2f, 2f, 2f);
		Device.settle(400);
		// The 2f reading sent while paused reaches neither the readout nor the chart.
		assertEquals("x: 1.00 ", text(main, R.id.x_values));
		assertEquals(frozen, series(R.id.chart).getItemCount());
		click(main, R.id.imageButton);
		Device.send(Sensor.TYPE_GYROSCOPE, 3f, 3f, 3f);
		Device.settle(400);
		assertEquals("x: 3.00 ", text(main, R.id.x_values));
		assertTrue(series(R.id.chart).getItemCount() > frozen);
	}

	@Test
	public void restartShowsAFreshScreenWithAnEmptyChart() throws Exception {
		open("Gyroscope");
		Device.settle(400);
		GraphicalView old = chart(main, R.id.chart);
		assertTrue(series(R.id.chart).getItemCount() > 0);
		click(main, R.id.restart_button);
		// Restart builds a new chart view rather than clearing the old one, and the new series
		// starts empty.
		assertNotSame(old, chart(main, R.id.chart));
		assertEquals(0, series(R.id.chart).getItemCount());
	}

	@Test
	public void recordWritesOneRowPerSampleAndSharesTheNamedFile() throws Exception {
		open("Gyroscope");
		click(main, R.id.fab);
		assertEquals("Data recording started", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, -1.25f, 2f);
		// A reading sent while paused is not recorded, so the pattern allows only the 0.5 row and
		// the 1 row.
		Device.sendWhilePaused(main, Sensor.TYPE_GYROSCOPE, 9f, 9f, 9f);
		Device.send(Sensor.TYPE_GYROSCOPE, 1f, 0f, -1f);
		String csv = stopAndShare(main, "spin");
		// The single-chart file labels each axis with rad/s, and the time column starts from 0
		// with six decimals.
		assertTrue(csv, csv.matches("time,wx \\(rad/s\\),wy \\(rad/s\\),wz \\(rad/s\\)\n"
				+ "0\\.\\d{6},0\\.50,-1\\.25,2\\.00\n0\\.\\d{6},1\\.00,0\\.00,-1\\.00\n"));
	}

	@Test
	public void bottomBarSwitchesBetweenTheChartAndTheThreeCharts() {
		open("Gyroscope");
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		// Only one layout is present at a time: the three charts replace the single chart, and
		// switching back reverses this.
		assertTrue(main.findViewById(R.id.xchart) != null && main.findViewById(R.id.zchart) != null);
		assertNull(main.findViewById(R.id.chart));
		tap(main.findViewById(R.id.bottom_navigation), "Graph");
		assertTrue(main.findViewById(R.id.chart) != null);
		assertNull(main.findViewById(R.id.xchart));
	}

	@Test
	public void threeChartsShowReadingsFollowPauseAndRestart() throws Exception {
		open("Gyroscope");
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, -1.25f, 2f);
		assertEquals("y: -1.25 ", text(main, R.id.y_values));
		assertEquals("Maximum range: 39.20", text(main, R.id.max_range_textView));
		Device.settle(500);
		// The z chart's newest point carries the z reading of 2.0.
		assertEquals(2.0, series(R.id.zchart).getY(series(R.id.zchart).getItemCount() - 1), 1e-6);
		for (int id : new int[] {R.id.xchart, R.id.ychart, R.id.zchart}) {
			assertFollows(id);
		}
		click(main, R.id.imageButton);
		int frozen = series(R.id.xchart).getItemCount();
		Device.send(Sensor.TYPE_GYROSCOPE, 3f, 3f, 3f);
		Device.settle(300);
		assertEquals(frozen, series(R.id.xchart).getItemCount());
		// While paused, the readouts keep the last value from before the pause.
		assertEquals("y: -1.25 ", text(main, R.id.y_values));
		click(main, R.id.imageButton);
		Device.settle(300);
		assertTrue(series(R.id.xchart).getItemCount() > frozen);
		click(main, R.id.restart_button);
		// After the restart the screen holds R.id.chart again, and its series is empty.
		assertEquals(0, series(R.id.chart).getItemCount());
	}

	@Test
	public void threeChartsRecordTheirOwnFile() throws Exception {
		open("Gyroscope");
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		click(main, R.id.fab);
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, -1.25f, 2f);
		// The 9f reading falls between pause and resume, so the file holds only the first row.
		click(main, R.id.imageButton);
		Device.send(Sensor.TYPE_GYROSCOPE, 9f, 9f, 9f);
		click(main, R.id.imageButton);
		String csv = stopAndShare(main, "three");
		// The three-chart file uses a header without units, unlike the single chart's file.
		assertTrue(csv, csv.matches("time,wx,wy,wz\n0\\.\\d{6},0\\.50,-1\\.25,2\\.00\n"));
	}

	@Test
	public void rowsFollowTheLocaleTheTimeSettingAndOutliveABatch() throws Exception {
		// In a German locale, values use a decimal comma and columns are separated by semicolons.
		Locale.setDefault(Locale.GERMANY);
		open("Gyroscope");
		click(main, R.id.fab);
		// 150 readings must all reach the file, giving 150 data rows plus the header; the last row
		// carries y = 149.
		for (int i = 0; i < 150; i++) {
			Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, i, 0f);
		}
		String[] rows = stopAndShare(main, "comma").split("\n");
		assertEquals("time;wx (rad/s);wy (rad/s);wz (rad/s)", rows[0]);
		assertEquals(151, rows.length);
		assertTrue(rows[150], rows[150].matches("0,\\d{6};0,50;149,00;0,00"));

		// checkboxPrefLocal switches the time column to clock time written as hh:mm:ss:mmm.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("checkboxPrefLocal", true).commit();
		click(main, R.id.fab);
		Device.send(Sensor.TYPE_GYROSCOPE, 1f, 1f, 1f);
		rows = stopAndShare(main, "local").split("\n");
		assertTrue(rows[1], rows[1].matches("\\d\\d:\\d\\d:\\d\\d:\\d{3};1,00;1,00;1,00"));
	}

	@Test
	public void normalRateUpdatesReadoutsOncePerSecond() {
		// With the normal rate the readout is not updated on the reading itself, only by a later
		// refresh within 1300 ms.
		PreferenceManager.getDefaultSharedPreferences(Device.context()).edit().putBoolean("normal", true).commit();
		open("Gyroscope");
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, 0f, 0f);
		assertEquals("x:", text(main, R.id.x_values).trim());
		Device.settle(1300);
		assertEquals("x: 0.50 ", text(main, R.id.x_values));
	}

	@Test
	public void withoutAGyroscopeSensorBothScreensOpenWithTheNotice() {
		// The device gets only the accelerometer and linear acceleration, with no gyroscope.
		Device.give(new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION}, Device.FEATURES);
		device = new Device();
		main = device.launchPastIntro();
		List<String> notice = Arrays.asList("Gyroscope not detected", main.getString(R.string.device_no_gyroscope));
		tap(main.findViewById(R.id.nav_view), "Gyroscope");
		Dialog first = ShadowAlertDialog.getLatestDialog();
		assertTrue(Device.texts(first.getWindow().getDecorView()).containsAll(notice));
		assertTrue(main.findViewById(R.id.chart) != null);
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		Dialog second = ShadowAlertDialog.getLatestDialog();
		// Each screen raises its own notice dialog, and both screens still build their charts.
		assertNotSame(first, second);
		assertTrue(Device.texts(second.getWindow().getDecorView()).containsAll(notice));
		assertTrue(main.findViewById(R.id.xchart) != null);
	}

	@Test
	public void gameRateAloneFeedsBothScreens() {
		// With only the game rate set, readings reach the readouts on both the single-chart and
		// three-chart screens.
		PreferenceManager.getDefaultSharedPreferences(Device.context()).edit().putBoolean("game", true).commit();
		open("Gyroscope");
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, 0f, 0f);
		assertEquals("x: 0.50 ", text(main, R.id.x_values));
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		Device.send(Sensor.TYPE_GYROSCOPE, 1.5f, 0f, 0f);
		assertEquals("x: 1.50 ", text(main, R.id.x_values));
	}

	/** Whether a listener of that class is still registered with the device's sensors. */
	private static boolean listening(Class<?> type) {
		return Device.listeners().stream().anyMatch(type::isInstance);
	}

	/** Starts a recording on the shown screen and sends one reading. */
	private void recordOne() {
		click(main, R.id.fab);
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, -1.25f, 2f);
	}

	/** Checks that the recording file holds the header and the one row, all written out. */
	private static void assertSaved(String header) throws Exception {
		// Both screens log to accelerometer_log.csv; two lines means the header and the single row
		// were written before the file was closed.
		List<String> rows = Device.csv("accelerometer_log.csv");
		assertEquals(rows.toString(), 2, rows.size());
		assertEquals(header, rows.get(0));
		assertTrue(rows.get(1), rows.get(1).matches("0\\.\\d{6},0\\.50,-1\\.25,2\\.00"));
	}

	@Test
	public void leavingAScreenDuringARecordingClosesItsFileAndItsListener() throws Exception {
		open("Gyroscope");
		recordOne();
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		// Switching tabs must unregister the previous fragment's listener and close its file,
		// leaving the row saved.
		assertFalse(listening(GyroscopeFragment2.class));
		assertSaved("time,wx (rad/s),wy (rad/s),wz (rad/s)");

		recordOne();
		tap(main.findViewById(R.id.bottom_navigation), "Graph");
		assertFalse(listening(GyroXyzFragment.class));
		assertSaved("time,wx,wy,wz");

		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		recordOne();
		// Restart during a recording also closes the file with its row written.
		click(main, R.id.restart_button);
		assertSaved("time,wx,wy,wz");
	}

	/** Back from the graph to the three charts, then to the first graph, shows each chart again in its new view, still growing. */
	@Test
	public void backThroughTheTabsShowsEachChartGoingOn() throws Exception {
		open("Gyroscope");
		// Both screens build up points before going back through the tabs.
		Device.send(Sensor.TYPE_GYROSCOPE, 0.5f, 0f, 0f);
		Device.settle(300);
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		Device.settle(300);
		tap(main.findViewById(R.id.bottom_navigation), "Graph");
		Device.backShowsEachChartGoingOn(main);
	}
}
