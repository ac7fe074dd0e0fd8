/*
 * Drives the g-force meter screen through Robolectric, using the Device helper to grant sensors,
 * launch past the intro, send sensor events and settle for a given number of milliseconds. Each
 * test launches the start activity with chosen boolean preferences, acts on its views, and checks
 * readouts, chart series, icons, toasts, dialogs and CSV files in the app's files directory. close
 * restores the default locale, because one test sets a German locale and later tests expect the
 * original formatting.
 */
package app.accelerometer;

import static com.pririvo.physicstoolboxsuite.Device.click;
import static com.pririvo.physicstoolboxsuite.Device.csv;
import static com.pririvo.physicstoolboxsuite.Device.renderer;
import static com.pririvo.physicstoolboxsuite.Device.series;
import static com.pririvo.physicstoolboxsuite.Device.stopAndShare;
import static com.pririvo.physicstoolboxsuite.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.Device;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The g-force meter, the start screen: readouts, chart, pause, restart, record and share. */
@RunWith(RobolectricTestRunner.class)
public class GForceMeterTest {
	private final Device device = new Device();
	/**
	 * Saved at construction so close can undo a test's Locale.setDefault.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void close() {
		device.close();
		Locale.setDefault(locale);
	}

	/** The launcher activity after the first run, showing the g-force meter, with these settings on. */
	static Activity launch(Device device, String... flags) {
		// Flags are committed before launch, so the activity finds them when it starts.
		android.content.SharedPreferences.Editor prefs = Device.prefs().edit();
		for (String flag : flags) {
			prefs.putBoolean(flag, true);
		}
		prefs.commit();
		return device.launchPastIntro();
	}

	@Test
	public void readoutsShowGTotalAndMaximumRange() {
		Device.giveAll();
		Activity main = launch(device);
		// Readings are shown divided by 9.8: 4.9 gives 0.500 and -9.8 gives -1.000, and the total
		// sqrt(0 + 0.25 + 1) gives 1.118.
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 4.9f, -9.8f);
		assertEquals("x: 0.000 ", text(main, R.id.x_values));
		assertEquals("y: 0.500 ", text(main, R.id.y_values));
		assertEquals("z: -1.000 ", text(main, R.id.z_values));
		assertEquals(" = 1.118", text(main, R.id.valueg));
		assertEquals("Maximum range: 4.00", text(main, R.id.max_range_textView));
	}

	@Test
	public void chartGrowsAndItsWindowFollowsTheNewestPoint() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		Device.settle(400);
		// Sampled twice 400 ms apart, so the growth shows the chart keeps adding points while the
		// reading stays at 1 g.
		int before = series(main, R.id.chart, 0).getItemCount();
		Device.settle(400);
		XYSeries series = series(main, R.id.chart, 0);
		assertTrue(series.getItemCount() > before);
		assertEquals(1.0, series.getY(series.getItemCount() - 1), 1e-6);
		// After the pause, the renderer's x window is checked to end at the newest point and span
		// 21 units.
		click(main, R.id.imageButton);
		Device.settle(200);
		XYMultipleSeriesRenderer renderer = renderer(main, R.id.chart);
		assertEquals(series.getMaxX(), renderer.getXAxisMax(), 1e-9);
		assertEquals(series.getMaxX() - 21, renderer.getXAxisMin(), 1e-9);
	}

	@Test
	public void pauseFreezesReadoutsAndChartAndResumeGoesOn() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		Device.settle(300);
		click(main, R.id.imageButton);
		Device.settle(200);
		int frozen = series(main, R.id.chart, 0).getItemCount();
		// Sent while paused. The x readout still shows 1.000, so the readouts freeze too.
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		Device.settle(400);
		assertEquals("x: 1.000 ", text(main, R.id.x_values));
		assertEquals(frozen, series(main, R.id.chart, 0).getItemCount());
		click(main, R.id.imageButton);
		// Sent again after resuming, so the readout has a reading taken while running.
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		Device.settle(400);
		assertEquals("x: 0.000 ", text(main, R.id.x_values));
		assertTrue(series(main, R.id.chart, 0).getItemCount() > frozen);
	}

	@Test
	public void restartOpensAFreshScreenWithAnEmptyChart() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		Device.settle(600);
		int old = series(main, R.id.chart, 0).getItemCount();
		click(main, R.id.restart_button);
		// Restart finishes the old screen. The fresh activity is started from the intent it
		// issued, and its chart begins with fewer points than the old one had.
		assertTrue(main.isFinishing());
		Activity fresh = device.start(device.next(main));
		assertTrue(series(fresh, R.id.chart, 0).getItemCount() < old);
		assertEquals("Maximum range: 4.00", text(fresh, R.id.max_range_textView));
	}

	@Test
	public void recordStopsAsksForANameSavesTheCsvAndSharesIt() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		click(main, R.id.fab);
		assertEquals("Data recording started", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++) {
			Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 4.9f);
		}
		stopAndShare(main, "trip");
		List<String> rows = csv("trip.csv");
		// One header plus one row per reading, so three readings give four rows.
		assertEquals(4, rows.size());
		assertEquals("time,gFx,gFy,gFz,TgF", rows.get(0));
		for (String row : rows.subList(1, 4)) {
			// 9.8 and 4.9 give 1.0000 and 0.5000 with four decimals, and the total 1.118 has
			// three. The time is seconds with six decimals.
			assertTrue(row, row.matches("\\d+\\.\\d{6},1\\.0000,0\\.0000,0\\.5000,1\\.118"));
		}
		// Saving under a name leaves no file under the default log name.
		assertFalse(new File(Device.context().getFilesDir(), "accelerometer_log.csv").exists());
	}

	/** Comma locales write ';' between fields; local time; rows past a 100-row batch; no rows while paused. */
	@Test
	public void recordingRulesSeparatorLocalTimeBatchesAndPause() throws Exception {
		// Germany uses a comma as the decimal separator, so fields are split by ';' and numbers
		// are written as 1,0000.
		Locale.setDefault(Locale.GERMANY);
		Device.giveAll();
		Activity main = launch(device, "checkboxPrefLocal");
		click(main, R.id.fab);
		for (int i = 0; i < 101; i++) {
			Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		}
		Device.sendWhilePaused(main, Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		stopAndShare(main, "de");
		List<String> rows = csv("de.csv");
		assertEquals("time;gFx;gFy;gFz;TgF", rows.get(0));
		// 101 readings before the pause, one after it and the header make 103. The reading sent
		// while paused adds no row.
		assertEquals(103, rows.size());
		for (String row : rows.subList(1, 103)) {
			// With checkboxPrefLocal on, the time column takes the form hh:mm:ss with a four-digit
			// fraction instead of seconds.
			assertTrue(row, row.matches("\\d\\d:\\d\\d:\\d\\d:\\d{4};1,0000;0,0000;0,0000;1,000"));
		}
	}

	@Test
	public void missingAccelerometerShowsTheNoticeAndTheScreensStillOpen() {
		// Only a gyroscope is given, so no accelerometer exists.
		Device.give(new int[] {Sensor.TYPE_GYROSCOPE}, PackageManager.FEATURE_SENSOR_GYROSCOPE);
		Activity main = launch(device);
		assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Accelerometer not detected"));
		assertEquals("Maximum range: 0.00", text(main, R.id.max_range_textView));
		// Cleared so the second check sees a dialog shown by the multi-chart and not the first
		// one.
		ShadowDialog.reset();
		Device.tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Accelerometer not detected"));
		assertEquals("Maximum range: 0.00", text(main, R.id.max_range_textView));
		assertTrue(main.findViewById(R.id.xchart).isShown());
	}

	/** Stopping a paused recording lets the chart run on, and the pause button shows pause again (on the multi-chart too). */
	@Test
	public void stopWhilePausedLetsTheChartRunOn() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		click(main, R.id.fab);
		click(main, R.id.imageButton);
		Device.settle(300);
		stopAndShare(main, "paused");
		// Counted after stopping. The later growth shows the chart no longer stays frozen once the
		// recording ends.
		int frozen = series(main, R.id.chart, 0).getItemCount();
		Device.settle(400);
		assertTrue(series(main, R.id.chart, 0).getItemCount() > frozen);
		assertEquals(R.drawable.pause, Device.image(main, R.id.imageButton));
		Device.tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		click(main, R.id.fab);
		click(main, R.id.imageButton);
		stopAndShare(main, "pausedMulti");
		assertEquals(R.drawable.pause, Device.image(main, R.id.imageButton));
	}

	/** A log file that cannot be opened is no recording: a notice says so, and later readings and taps do not crash. */
	@Test
	public void logFileThatCannotOpenIsNoRecording() {
		Device.giveAll();
		Activity main = launch(device);
		// A directory at the log path means the file cannot be opened for writing.
		assertTrue(new File(Device.context().getFilesDir(), "accelerometer_log.csv").mkdirs());
		for (String screen : new String[] {"Graph", "Multi chart"}) {
			Device.tap(main.findViewById(R.id.bottom_navigation), screen);
			click(main, R.id.fab);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Could not write file"));
			// The fab keeps its add icon, so no recording began.
			assertEquals(R.drawable.ic_action_add, Device.image(main, R.id.fab));
			for (int i = 0; i < 100; i++) {
				Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
			}
			// A second tap again finds no recording, and the icon stays the same.
			click(main, R.id.fab);
			assertEquals(R.drawable.ic_action_add, Device.image(main, R.id.fab));
		}
	}

	/** Back from the vector gauge and then the multi-chart shows each chart again in its new view, with its data, still growing. */
	@Test
	public void backThroughTheTabsShowsEachChartGoingOn() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		Device.settle(300);
		Device.tap(main.findViewById(R.id.bottom_navigation), "Multi chart");
		Device.settle(300);
		Device.tap(main.findViewById(R.id.bottom_navigation), "Vector");
		Device.backShowsEachChartGoingOn(main);
		// The main chart still holds its four series after coming back.
		assertEquals(4, ((XYMultipleSeriesDataset) Device.field(Device.chart(main, R.id.chart), "dataset")).getSeriesCount());
	}

	/** Leaving the meter or the multi-chart during a recording ends it: the file holds its rows and only the new screen listens. */
	@Test
	public void leavingATabDuringARecordingClosesItsFile() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		for (String next : new String[] {"Multi chart", "Graph"}) {
			click(main, R.id.fab);
			Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
			Device.tap(main.findViewById(R.id.bottom_navigation), next);
			// Two rows, the header and the one reading, show the file was closed with its row
			// before the new tab's readings arrived.
			assertEquals(next, 2, csv("accelerometer_log.csv").size());
			assertEquals(next, 1, Device.listeners().size());
		}
	}
}
