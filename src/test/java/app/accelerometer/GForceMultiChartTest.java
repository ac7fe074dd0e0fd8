/*
 * Drives the accelerometer's g-force multi-chart and vector gauge through a simulated device. Each
 * test gives the device its sensors, launches the app, taps a bottom-bar label, feeds
 * accelerometer events, and reads back text views, chart series and gauge fields. Device.send
 * idles the main looper, so readouts update at once. Chart points arrive over time and need
 * Device.settle. The Device instance records every activity it starts, so close must run after
 * each test to tear them down.
 */
package app.accelerometer;

import static app.accelerometer.GForceMeterTest.launch;
import static com.pririvo.physicstoolboxsuite.Device.click;
import static com.pririvo.physicstoolboxsuite.Device.csv;
import static com.pririvo.physicstoolboxsuite.Device.field;
import static com.pririvo.physicstoolboxsuite.Device.renderer;
import static com.pririvo.physicstoolboxsuite.Device.series;
import static com.pririvo.physicstoolboxsuite.Device.stopAndShare;
import static com.pririvo.physicstoolboxsuite.Device.tap;
import static com.pririvo.physicstoolboxsuite.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.Device;

import java.util.List;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The g-force multi-chart (bottom bar "Multi chart") and the g-force vector gauge ("Vector"). */
@RunWith(RobolectricTestRunner.class)
public class GForceMultiChartTest {
	/**
	 * Layout ids of the x, y, z and total charts, in the same order as the expected values in the
	 * first test.
	 */
	private static final int[] CHARTS = {R.id.xchart, R.id.ychart, R.id.zchart, R.id.totalchart};
	private final Device device = new Device();

	@After
	public void close() {
		device.close();
	}

	/**
	 * Sensors and features are given before launching, then the multi-chart tab is tapped; returns
	 * the activity now showing it.
	 */
	private Activity multiChart() {
		Device.giveAll();
		Activity main = launch(device);
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		return main;
	}

	@Test
	public void readoutsAndFourChartsFollowTheNewestPoint() throws Exception {
		Activity main = multiChart();
		// 4.9 and −9.8 m/s² read as 0.5 and −1.0 g; the total is sqrt(0.25 + 1) ≈ 1.118.
		Device.send(Sensor.TYPE_ACCELEROMETER, 4.9f, -9.8f, 0f);
		assertEquals("x: 0.500 ", text(main, R.id.x_values));
		assertEquals("y: -1.000 ", text(main, R.id.y_values));
		assertEquals(" = 1.118", text(main, R.id.valueg));
		// The given sensors all report Device.RANGE, 39.2 m/s², shown here as 4.00 g.
		assertEquals("Maximum range: 4.00", text(main, R.id.max_range_textView));
		// Chart points are added over time rather than per event, so half a second passes to get
		// at least two.
		Device.settle(500);
		double[] last = {0.5, -1.0, 0.0, Math.sqrt(1.25)};
		for (int c = 0; c < 4; c++) {
			XYSeries series = series(main, CHARTS[c], 0);
			assertTrue(series.getItemCount() >= 2);
			assertEquals(last[c], series.getY(series.getItemCount() - 1), 1e-6);
			// Each chart's x axis ends at its newest point and spans 21 units back from it, so the
			// window scrolls with the data.
			assertEquals(series.getMaxX(), renderer(main, CHARTS[c]).getXAxisMax(), 1e-9);
			assertEquals(series.getMaxX() - 21, renderer(main, CHARTS[c]).getXAxisMin(), 1e-9);
		}
	}

	@Test
	public void pauseFreezesReadoutsAndChartsAndResumeGoesOn() throws Exception {
		Activity main = multiChart();
		Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		// After pausing, the chart's point count is taken as the baseline it must keep.
		click(main, R.id.imageButton);
		int frozen = series(main, R.id.totalchart, 0).getItemCount();
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		Device.settle(400);
		// Still the value from before pausing, even though a z-only reading was sent.
		assertEquals("x: 1.000 ", text(main, R.id.x_values));
		assertEquals(frozen, series(main, R.id.totalchart, 0).getItemCount());
		click(main, R.id.imageButton);
		// After resuming, a new event updates the readouts and the chart grows again.
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		Device.settle(400);
		assertEquals("z: 1.000 ", text(main, R.id.z_values));
		assertTrue(series(main, R.id.totalchart, 0).getItemCount() > frozen);
	}

	/** Rows stop while the recording is paused, and the notices say so. */
	@Test
	public void recordWithAPauseSavesTheNamedCsvAndSharesIt() throws Exception {
		Activity main = multiChart();
		click(main, R.id.fab);
		assertEquals("Data recording started", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		// Pauses, sends an x reading that the file must drop, and resumes, checking both notices.
		Device.sendWhilePaused(main, Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		stopAndShare(main, "multi");
		List<String> rows = csv("multi.csv");
		// Header plus the two y = 1 rows; the paused x reading left no row.
		assertEquals(3, rows.size());
		assertEquals("time,gFx,gFy,gFz,TgF", rows.get(0));
		for (String row : rows.subList(1, 3)) {
			// Time with six decimals, four-decimal components and a three-decimal total.
			assertTrue(row, row.matches("\\d+\\.\\d{6},0\\.0000,1\\.0000,0\\.0000,1\\.000"));
		}
	}

	@Test
	public void restartOpensAFreshGForceScreen() throws Exception {
		Activity main = multiChart();
		Device.settle(600);
		int old = series(main, R.id.xchart, 0).getItemCount();
		// Restart finishes this activity; the intent it started is followed by hand to build the
		// new one.
		click(main, R.id.restart_button);
		assertTrue(main.isFinishing());
		Activity fresh = device.start(device.next(main));
		// The new activity shows the single chart, with fewer points than the old multi-chart had
		// after 600 ms.
		assertTrue(series(fresh, R.id.chart, 0).getItemCount() < old);
	}

	@Test
	public void bottomBarsOpenTheScreensTheirCodeNames() {
		Device.giveAll();
		Activity main = launch(device);
		tap(main.findViewById(R.id.bottom_navigation), "Graph");
		assertNotNull(main.findViewById(R.id.chart));
		// Each step is a label to tap and the id name of a view that must then exist; the order
		// moves every way between the three tabs.
		String[][] steps = {{"Multi chart", "xchart"}, {"Vector", "gauge_vector"}, {"Multi chart", "xchart"},
				{"Graph", "chart"}, {"Vector", "gauge_vector"}, {"Graph", "chart"}};
		for (String[] step : steps) {
			tap(main.findViewById(R.id.bottom_navigation), step[0]);
			// Resolves the id name to its resource id in the app's package.
			int id = main.getResources().getIdentifier(step[1], "id", main.getPackageName());
			assertNotNull(step[0], main.findViewById(id));
		}
	}

	@Test
	public void vectorGaugeTakesXAndYAndShowsComponentsOnDemand() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		tap(main.findViewById(R.id.bottom_navigation), "Vector");
		// The gauge fields hold the values asserted below for this input; the text readouts stay
		// empty until components are shown.
		Device.send(Sensor.TYPE_ACCELEROMETER, 4.903325f, -19.6f, 9.8f);
		Object gauge = main.findViewById(R.id.gauge_vector);
		assertEquals(0.2f, (float) field(gauge, "accelX"), 1e-4);
		assertEquals(-0.4f, (float) field(gauge, "accelY"), 1e-4);
		assertEquals("", text(main, R.id.x_values));
		// Turns components on: the button label flips, and readouts fill from the next event.
		click(main, R.id.proportions);
		assertEquals("Hide components", text(main, R.id.proportions));
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 4.9f, 9.8f);
		// Readings of 0, 4.9 and 9.8 m/s² give 0, 0.5 and 1.0 g, with a total of sqrt(1.25) ≈
		// 1.118.
		assertEquals("x: 0.000 ", text(main, R.id.x_values));
		assertEquals("y: 0.500 ", text(main, R.id.y_values));
		assertEquals("z: 1.000 ", text(main, R.id.z_values));
		assertEquals("Total: 1.118 ", text(main, R.id.total));
		// Turning components off again empties x and leaves the total as a single space after the
		// next event.
		click(main, R.id.proportions);
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 4.9f, 9.8f);
		assertEquals("Show components", text(main, R.id.proportions));
		assertEquals("", text(main, R.id.x_values));
		assertEquals(" ", text(main, R.id.total));
	}

	@Test
	public void vectorQuestionMarkShowsTheInfoDialog() {
		Device.giveAll();
		Activity main = launch(device);
		tap(main.findViewById(R.id.bottom_navigation), "Vector");
		click(main, R.id.question);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Shown non-empty texts in layout order: the title first, then the message.
		List<String> texts = Device.texts(dialog.getWindow().getDecorView());
		assertEquals("Info", texts.get(0));
		assertEquals(main.getString(R.string.gforce_vector_description), texts.get(1));
	}

	/** With neither the fastest nor the normal rate set (as opening the linear settings saves them), readings still update both screens. */
	@Test
	public void noRateSetStillUpdatesTheReadouts() {
		// Only "fastest" is written, as false, and no other rate key; the screens must still
		// register and update.
		Device.prefs().edit().putBoolean("fastest", false).commit();
		Activity main = multiChart();
		Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		assertEquals("x: 1.000 ", text(main, R.id.x_values));
		tap(main.findViewById(R.id.bottom_navigation), "Graph");
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		assertEquals("y: 1.000 ", text(main, R.id.y_values));
	}
}
