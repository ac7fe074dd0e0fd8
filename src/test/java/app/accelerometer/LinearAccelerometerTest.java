/*
 * Tests the linear accelerometer screen, reached from the launcher's navigation drawer, and its
 * bottom-bar switches to the multi-chart and the vector gauge. The tests cover readouts less
 * stored offsets, pausing, recording to CSV with naming and sharing, and restarting. They also
 * cover the locale-dependent CSV format, a missing sensor, a log file that cannot open, and
 * leaving a tab mid-recording. Every test builds the screen with openLinear, which
 * LinearMultiChartTest reuses, then drives it with Device.send, settle and click. The locale is
 * set to US before and after each test, because the CSV format follows the default locale and one
 * test switches it to German.
 */
package app.accelerometer;

import static com.pririvo.physicstoolboxsuite.Device.click;
import static com.pririvo.physicstoolboxsuite.Device.csv;
import static com.pririvo.physicstoolboxsuite.Device.prefs;
import static com.pririvo.physicstoolboxsuite.Device.renderer;
import static com.pririvo.physicstoolboxsuite.Device.series;
import static com.pririvo.physicstoolboxsuite.Device.stopAndShare;
import static com.pririvo.physicstoolboxsuite.Device.tap;
import static com.pririvo.physicstoolboxsuite.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.Device;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The linear accelerometer screen, opened from the drawer of the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LinearAccelerometerTest {
	/**
	 * CSV header of linear recordings, shared with LinearMultiChartTest; with ',' swapped for ';'
	 * it is the German header.
	 */
	static final String HEADER = "time,ax (m/s^2),ay (m/s^2),az (m/s^2),aT (m/s^2)";
	final Device device = new Device();
	Activity main;

	@Before
	public void english() {
		Locale.setDefault(Locale.US);
	}

	@After
	public void close() {
		device.close();
		// Reset again because the German test changes the JVM-wide default.
		Locale.setDefault(Locale.US);
	}

	/** Launches the app (past the intro) and taps the drawer's "Linear Accelerometer". */
	static Activity openLinear(Device device) {
		Activity main = device.launchPastIntro();
		tap(main.findViewById(R.id.nav_view), "Linear Accelerometer");
		return main;
	}

	@Test
	public void readoutsLessOffsetsAndChartFollowsNewestPoint() throws Exception {
		Device.giveAll();
		// Stored offsets are subtracted per axis: 3.5 − 0.5 = 3 and 3.75 − (−0.25) = 4, so the
		// total is 5.
		prefs().edit().putFloat("offsetxl", 0.5f).putFloat("offsetyl", -0.25f).commit();
		main = openLinear(device);
		assertEquals("Linear Accelerometer", main.getTitle().toString());
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 3.5f, 3.75f, 0);
		assertEquals("x: 3.000 |y: 4.000 |z: 0.000 | = 5.000", text(main, R.id.x_values) + "|" + text(main, R.id.y_values)
				+ "|" + text(main, R.id.z_values) + "|" + text(main, R.id.valueg));
		Device.settle(600);
		XYSeries x = series(main, R.id.chart, 0);
		int count = x.getItemCount();
		assertTrue(count >= 2);
		assertEquals(3.0, x.getY(count - 1), 1e-6);
		// Series index 3 is the total, read at the same last index as x.
		assertEquals(5.0, series(main, R.id.chart, 3).getY(count - 1), 1e-6);
		Device.settle(300);
		// Points keep coming with no new event sent.
		assertTrue(x.getItemCount() > count);
		assertEquals(x.getMaxX(), renderer(main, R.id.chart).getXAxisMax(), 1e-9);
	}

	@Test
	public void pauseFreezesReadoutsAndChartUntilResumed() throws Exception {
		Device.giveAll();
		main = openLinear(device);
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 2);
		Device.settle(300);
		// performClick does not idle the looper; the following send does.
		main.findViewById(R.id.imageButton).performClick();
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		Device.settle(100);
		// Baseline taken after the paused reading has had time to be ignored.
		int frozen = series(main, R.id.chart, 0).getItemCount();
		Device.settle(400);
		assertEquals(frozen, series(main, R.id.chart, 0).getItemCount());
		// Still the total of 3 from the 1, 2, 2 reading before pausing.
		assertEquals(" = 3.000", text(main, R.id.valueg));
		main.findViewById(R.id.imageButton).performClick();
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		// After resuming, the 6, 0, 8 reading shows at once: sqrt(36 + 64) = 10.
		assertEquals(" = 10.000", text(main, R.id.valueg));
		Device.settle(400);
		assertTrue(series(main, R.id.chart, 0).getItemCount() > frozen);
	}

	@Test
	public void recordPausesRowsThenNamesSharesAndReadsBack() throws Exception {
		Device.giveAll();
		main = openLinear(device);
		main.findViewById(R.id.fab).performClick();
		assertEquals("Data recording started", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 2);
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 0, 3, 4);
		// The 9, 9, 9 reading sent while paused leaves no row.
		Device.sendWhilePaused(main, Sensor.TYPE_LINEAR_ACCELERATION, 9, 9, 9);
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		stopAndShare(main, "trip");
		List<String> lines = csv("trip.csv");
		// Header plus three rows; the middle 0, 3, 4 row is not pattern-checked.
		assertEquals(4, lines.size());
		assertEquals(HEADER, lines.get(0));
		assertTrue(lines.get(1), lines.get(1).matches("\\d+\\.\\d{6},1\\.0000,2\\.0000,2\\.0000,3\\.000"));
		assertTrue(lines.get(3), lines.get(3).matches("\\d+\\.\\d{6},6\\.0000,0\\.0000,8\\.0000,10\\.000"));
	}

	@Test
	public void restartShowsFreshScreenWithEmptyChart() throws Exception {
		Device.giveAll();
		main = openLinear(device);
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 2);
		Device.settle(300);
		assertTrue(series(main, R.id.chart, 0).getItemCount() > 0);
		main.findViewById(R.id.restart_button).performClick();
		// Here restart clears the same activity's chart and readouts, so main is checked again
		// after idling.
		Device.idle();
		assertEquals(0, series(main, R.id.chart, 0).getItemCount());
		assertEquals("x:", text(main, R.id.x_values));
	}

	@Test
	public void bottomBarsOpenTheScreensTheyName() {
		Device.giveAll();
		main = openLinear(device);
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		assertNotNull(main.findViewById(R.id.totalchart));
		tap(main.findViewById(R.id.bottom_navigation), "Vector");
		assertNotNull(main.findViewById(R.id.gauge_vector));
		tap(main.findViewById(R.id.bottom_navigation), "Graph");
		assertNotNull(main.findViewById(R.id.chart));
		tap(main.findViewById(R.id.bottom_navigation), "Vector");
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		assertNotNull(main.findViewById(R.id.totalchart));
		tap(main.findViewById(R.id.bottom_navigation), "Graph");
		assertNotNull(main.findViewById(R.id.chart));
	}

	/** Rules of the CSV: the locale's decimal mark picks the separator, local time, batches of 100. */
	@Test
	public void csvFollowsDecimalMarkAndLocalTimeAcrossBatches() throws Exception {
		// The German locale gives ',' as the decimal mark, so fields are split by ';'.
		Locale.setDefault(Locale.GERMANY);
		Device.giveAll();
		// Local time makes the time column hh:mm:ss followed by four more digits, as the pattern
		// below checks.
		prefs().edit().putBoolean("checkboxPrefLocal", true).commit();
		main = openLinear(device);
		main.findViewById(R.id.fab).performClick();
		// 150 rows span one full batch of 100 and a remainder of 50, and both must reach the file.
		for (int i = 0; i < 150; i++) {
			Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1.5f, 2, 0);
		}
		stopAndShare(main, "de");
		List<String> lines = csv("de.csv");
		// Header plus all 150 rows.
		assertEquals(151, lines.size());
		assertEquals(HEADER.replace(',', ';'), lines.get(0));
		assertTrue(lines.get(150), lines.get(150).matches("\\d\\d:\\d\\d:\\d\\d:\\d{4};1,5000;2,0000;0,0000;2,500"));
	}

	/** No linear sensor: the screen opens with no values. */
	@Test
	public void withoutALinearSensorTheScreenOpensWithNoValues() {
		// No sensors at all, only a gyroscope feature, so the device has no linear sensor.
		Device.give(new int[0], "android.hardware.sensor.gyroscope");
		main = openLinear(device);
		Device.settle(200);
		assertNotNull(main.findViewById(R.id.chart));
		assertEquals("x:", text(main, R.id.x_values));
	}

	/** On both linear screens: a log file that cannot open is no recording, and stopping a paused recording resumes the display. */
	@Test
	public void failedLogFileAndStopWhilePausedOnBothScreens() throws Exception {
		Device.giveAll();
		main = openLinear(device);
		// The default log file in the app's files dir.
		File log = new File(Device.context().getFilesDir(), "accelerometer_log.csv");
		for (String screen : new String[] {"Graph", "Multi chart"}) {
			tap(main.findViewById(R.id.bottom_navigation), screen);
			// A directory at the log path makes the file impossible to open for writing.
			assertTrue(log.mkdirs());
			click(main, R.id.fab);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not write file"));
			// The round button keeps its start icon, so no recording began.
			assertEquals(R.drawable.ic_action_add, Device.image(main, R.id.fab));
			// Removed so the next press starts a real recording.
			assertTrue(log.delete());
			click(main, R.id.fab);
			// Pauses the display and then stops through stopAndShare; afterwards the pause button
			// shows its pause icon again.
			click(main, R.id.imageButton);
			stopAndShare(main, screen);
			assertEquals(R.drawable.pause, Device.image(main, R.id.imageButton));
		}
	}

	/** Leaving either linear screen during a recording ends it: the file holds its rows and only the new screen listens. */
	@Test
	public void leavingATabDuringARecordingClosesItsFile() throws Exception {
		Device.giveAll();
		main = openLinear(device);
		for (String next : new String[] {"Multi chart", "Graph"}) {
			click(main, R.id.fab);
			Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1f, 2f, 2f);
			tap(main.findViewById(R.id.bottom_navigation), next);
			// Header plus the one row sent before leaving; the file was closed with it.
			assertEquals(next, 2, csv("accelerometer_log.csv").size());
			// Only the newly opened tab's listener is still registered.
			assertEquals(next, 1, Device.listeners().size());
		}
	}

	/** Back from the vector gauge and then the multi-chart shows each chart again in its new view, with its data, still growing. */
	@Test
	public void backThroughTheTabsShowsEachChartGoingOn() throws Exception {
		Device.giveAll();
		main = openLinear(device);
		// Data is sent and given time on the single chart and then on the multi-chart, so each has
		// points when Back returns to it.
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1f, 2f, 2f);
		Device.settle(300);
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		Device.settle(300);
		tap(main.findViewById(R.id.bottom_navigation), "Vector");
		Device.backShowsEachChartGoingOn(main);
	}
}
