/*
 * Tests the linear multi-chart and the linear vector gauge, both opened by tapping the linear
 * screen's bottom bar after LinearAccelerometerTest.openLinear. The tests check offsets in the
 * readouts and all four charts, the line-width setting, pausing, and recording with a dropped
 * paused reading. They also check the German CSV format, restarting, the gauge's stored values and
 * info dialog, and listening with only the game rate set. Setup gives every sensor before each
 * test and pins the locale to US, because the CSV format depends on it.
 */
package app.accelerometer;

import static app.accelerometer.LinearAccelerometerTest.HEADER;
import static app.accelerometer.LinearAccelerometerTest.openLinear;
import static com.pririvo.physicstoolboxsuite.Device.csv;
import static com.pririvo.physicstoolboxsuite.Device.field;
import static com.pririvo.physicstoolboxsuite.Device.prefs;
import static com.pririvo.physicstoolboxsuite.Device.renderer;
import static com.pririvo.physicstoolboxsuite.Device.series;
import static com.pririvo.physicstoolboxsuite.Device.stopAndShare;
import static com.pririvo.physicstoolboxsuite.Device.tap;
import static com.pririvo.physicstoolboxsuite.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.Device;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The linear multi-chart and the linear vector gauge, opened from the linear screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class LinearMultiChartTest {
	/**
	 * Layouts of the x, y, z and total charts, in the order of the expected values below.
	 */
	static final int[] CHARTS = {R.id.xchart, R.id.ychart, R.id.zchart, R.id.totalchart};
	final Device device = new Device();
	Activity main;

	@Before
	public void open() {
		Locale.setDefault(Locale.US);
		Device.giveAll();
	}

	@After
	public void close() {
		device.close();
		Locale.setDefault(Locale.US);
	}

	/**
	 * Opens the linear screen, then switches to the given bottom-bar tab.
	 */
	private Activity openScreen(String item) {
		Activity activity = openLinear(device);
		tap(activity.findViewById(R.id.bottom_navigation), item);
		return activity;
	}

	@Test
	public void readoutsLessOffsetsAndFourChartsFollowNewestPoint() throws Exception {
		// Offsets 0.5, −0.25 and 1 take the reading 3.5, 3.75, 1 to 3, 4, 0, whose total is 5.
		prefs().edit().putFloat("offsetxl", 0.5f).putFloat("offsetyl", -0.25f).putFloat("offsetzl", 1f).commit();
		main = openScreen("Multi chart");
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 3.5f, 3.75f, 1);
		assertEquals("x: 3.000 |y: 4.000 |z: 0.000 | = 5.000", text(main, R.id.x_values) + "|" + text(main, R.id.y_values)
				+ "|" + text(main, R.id.z_values) + "|" + text(main, R.id.valueg));
		Device.settle(500);
		double[] expected = {3, 4, 0, 5};
		for (int i = 0; i < CHARTS.length; i++) {
			int count = series(main, CHARTS[i], 0).getItemCount();
			assertTrue(count > 0);
			assertEquals(expected[i], series(main, CHARTS[i], 0).getY(count - 1), 1e-6);
		}
		// Counts keep rising with no new event sent.
		int before = series(main, R.id.xchart, 0).getItemCount();
		Device.settle(300);
		assertTrue(series(main, R.id.xchart, 0).getItemCount() > before);
		// All four charts end their x axis at the x series' newest x, so they scroll together.
		for (int chart : CHARTS) {
			assertEquals(series(main, R.id.xchart, 0).getMaxX(), renderer(main, chart).getXAxisMax(), 1e-9);
		}
	}

	@Test
	public void lineWidthSettingReachesAllFourCharts() throws Exception {
		// With "linelarge" on, each chart's first series is drawn 4 wide.
		prefs().edit().putBoolean("linelarge", true).commit();
		main = openScreen("Multi chart");
		for (int chart : CHARTS) {
			assertEquals(4f, renderer(main, chart).getSeriesRendererAt(0).getLineWidth(), 0f);
		}
	}

	@Test
	public void pauseFreezesReadoutsAndChartsUntilResumed() throws Exception {
		main = openScreen("Multi chart");
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 2);
		Device.settle(300);
		main.findViewById(R.id.imageButton).performClick();
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		// Taken right after the paused reading; it must not change while paused.
		int frozen = series(main, R.id.totalchart, 0).getItemCount();
		Device.settle(400);
		assertEquals(frozen, series(main, R.id.totalchart, 0).getItemCount());
		assertEquals(" = 3.000", text(main, R.id.valueg));
		main.findViewById(R.id.imageButton).performClick();
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		assertEquals(" = 10.000", text(main, R.id.valueg));
		Device.settle(300);
		assertTrue(series(main, R.id.totalchart, 0).getItemCount() > frozen);
	}

	@Test
	public void recordPausesRowsThenNamesSharesAndReadsBack() throws Exception {
		main = openScreen("Multi chart");
		main.findViewById(R.id.fab).performClick();
		assertEquals("Data recording started", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 2);
		// Reading sent while paused; the file must have no row for it.
		Device.sendWhilePaused(main, Sensor.TYPE_LINEAR_ACCELERATION, 9, 9, 9);
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		stopAndShare(main, "multi");
		List<String> lines = csv("multi.csv");
		// Header plus the 1, 2, 2 and 6, 0, 8 rows.
		assertEquals(3, lines.size());
		assertEquals(HEADER, lines.get(0));
		assertTrue(lines.get(1), lines.get(1).matches("\\d+\\.\\d{6},1\\.0000,2\\.0000,2\\.0000,3\\.000"));
		assertTrue(lines.get(2), lines.get(2).matches("\\d+\\.\\d{6},6\\.0000,0\\.0000,8\\.0000,10\\.000"));
	}

	/** Batches of 100 rows and the rest, a ',' decimal mark with ';' fields, local time. */
	@Test
	public void csvFollowsDecimalMarkAndLocalTimeAcrossBatches() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		prefs().edit().putBoolean("checkboxPrefLocal", true).commit();
		main = openScreen("Multi chart");
		main.findViewById(R.id.fab).performClick();
		// 120 rows: one batch of 100 plus 20 left over.
		for (int i = 0; i < 120; i++) {
			Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1.5f, 2, 0);
		}
		stopAndShare(main, "de");
		List<String> lines = csv("de.csv");
		// Header plus all 120 rows, so the remainder was written too.
		assertEquals(121, lines.size());
		assertEquals(HEADER.replace(',', ';'), lines.get(0));
		assertTrue(lines.get(120), lines.get(120).matches("\\d\\d:\\d\\d:\\d\\d:\\d{4};1,5000;2,0000;0,0000;2,500"));
	}

	@Test
	public void restartShowsFreshScreenWithEmptyCharts() throws Exception {
		main = openScreen("Multi chart");
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 2);
		Device.settle(300);
		main.findViewById(R.id.restart_button).performClick();
		// Restart clears every chart of the same activity.
		Device.idle();
		for (int chart : CHARTS) {
			assertEquals(0, series(main, chart, 0).getItemCount());
		}
		assertEquals("x:", text(main, R.id.x_values));
	}

	@Test
	public void vectorGaugeTakesInvertedReadingsAndShowsInfo() throws Exception {
		main = openScreen("Vector");
		// The gauge keeps its values in g, hence the division by SensorManager.GRAVITY_EARTH; the
		// assertions pin which signed component lands in each field.
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, -2, 5);
		Object gauge = main.findViewById(R.id.gauge_vector);
		assertEquals(-0.4f / SensorManager.GRAVITY_EARTH, (float) field(gauge, "accelX"), 1e-6f);
		assertEquals(0.8f / SensorManager.GRAVITY_EARTH, (float) field(gauge, "accelY"), 1e-6f);
		main.findViewById(R.id.question).performClick();
		// Here the info dialog is an AlertDialog, read by title and message through its shadow.
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Info", shadowOf(info).getTitle().toString());
		assertEquals(main.getString(R.string.linear_vector_description), shadowOf(info).getMessage().toString());
	}

	/** With the game rate as the only rate set, the linear screen and its multi-chart still listen. */
	@Test
	public void gameRateAloneStillGivesReadings() throws Exception {
		// "game" is the only rate key set, and both screens must register and update.
		prefs().edit().putBoolean("game", true).commit();
		main = openLinear(device);
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 3, 4, 0);
		assertEquals(" = 5.000", text(main, R.id.valueg));
		tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		assertEquals(" = 10.000", text(main, R.id.valueg));
	}
}
