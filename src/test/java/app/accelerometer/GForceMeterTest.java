package app.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.Device;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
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
	private final Locale locale = Locale.getDefault();

	@After
	public void close() {
		device.close();
		Locale.setDefault(locale);
	}

	/** The launcher activity after the first run, showing the g-force meter. */
	static Activity launch(Device device, String... flags) {
		android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(Device.context()).edit();
		for (String flag : flags) {
			prefs.putBoolean(flag, true);
		}
		prefs.putBoolean("FIRSTRUN", false).commit();
		return device.launch();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The first series of the chart in the given container. */
	static XYSeries series(Activity a, int chart) throws ReflectiveOperationException {
		Object view = ((ViewGroup) a.findViewById(chart)).getChildAt(0);
		return ((XYMultipleSeriesDataset) field(view, "dataset")).getSeriesAt(0);
	}

	static XYMultipleSeriesRenderer renderer(Activity a, int chart) throws ReflectiveOperationException {
		return (XYMultipleSeriesRenderer) field((GraphicalView) ((ViewGroup) a.findViewById(chart)).getChildAt(0), "renderer");
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Device.idle();
	}

	/** Stops the recording, types the name in the name dialog and answers OK; returns the offered name. */
	static String stopAndName(Activity a, String name) {
		click(a, R.id.fab);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		String offered = input.getText().toString();
		input.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		return offered;
	}

	static List<String> csv(String name) throws Exception {
		return Files.readAllLines(new File(Device.context().getFilesDir(), name).toPath());
	}

	/** The chooser the screen started carries a content URI that reads back the file's bytes. */
	static void assertShared(Activity a, String name) throws Exception {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = Device.context().getContentResolver().openInputStream(uri)) {
			assertEquals(new String(Files.readAllBytes(new File(Device.context().getFilesDir(), name).toPath())), new String(in.readAllBytes()));
		}
	}

	@Test
	public void readoutsShowGTotalAndMaximumRange() {
		Device.giveAll();
		Activity main = launch(device);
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
		int before = series(main, R.id.chart).getItemCount();
		Device.settle(400);
		XYSeries series = series(main, R.id.chart);
		assertTrue(series.getItemCount() > before);
		assertEquals(1.0, series.getY(series.getItemCount() - 1), 1e-6);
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
		int frozen = series(main, R.id.chart).getItemCount();
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		Device.settle(400);
		assertEquals("x: 1.000 ", text(main, R.id.x_values));
		assertEquals(frozen, series(main, R.id.chart).getItemCount());
		click(main, R.id.imageButton);
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		Device.settle(400);
		assertEquals("x: 0.000 ", text(main, R.id.x_values));
		assertTrue(series(main, R.id.chart).getItemCount() > frozen);
	}

	@Test
	public void restartOpensAFreshScreenWithAnEmptyChart() throws Exception {
		Device.giveAll();
		Activity main = launch(device);
		Device.settle(600);
		int old = series(main, R.id.chart).getItemCount();
		click(main, R.id.restart_button);
		assertTrue(main.isFinishing());
		Activity fresh = device.start(device.next(main));
		assertTrue(series(fresh, R.id.chart).getItemCount() < old);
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
		String offered = stopAndName(main, "trip");
		assertTrue(offered, offered.matches("\\d{4}-\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
		List<String> rows = csv("trip.csv");
		assertEquals(4, rows.size());
		assertEquals("time,gFx,gFy,gFz,TgF", rows.get(0));
		for (String row : rows.subList(1, 4)) {
			assertTrue(row, row.matches("\\d+\\.\\d{6},1\\.0000,0\\.0000,0\\.5000,1\\.118"));
		}
		assertFalse(new File(Device.context().getFilesDir(), "accelerometer_log.csv").exists());
		assertShared(main, "trip.csv");
	}

	/** Comma locales write ';' between fields; local time; rows past a 100-row batch; no rows while paused. */
	@Test
	public void recordingRulesSeparatorLocalTimeBatchesAndPause() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		Device.giveAll();
		Activity main = launch(device, "checkboxPrefLocal");
		click(main, R.id.fab);
		for (int i = 0; i < 101; i++) {
			Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		}
		click(main, R.id.imageButton);
		assertEquals("Recording paused", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		click(main, R.id.imageButton);
		assertEquals("Recording resumed", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		stopAndName(main, "de");
		List<String> rows = csv("de.csv");
		assertEquals("time;gFx;gFy;gFz;TgF", rows.get(0));
		assertEquals(103, rows.size());
		for (String row : rows.subList(1, 103)) {
			assertTrue(row, row.matches("\\d\\d:\\d\\d:\\d\\d:\\d{4};1,0000;0,0000;0,0000;1,000"));
		}
	}

	@Test
	public void missingAccelerometerShowsTheNoticeAndTheScreensStillOpen() {
		Device.give(new int[] {Sensor.TYPE_GYROSCOPE}, PackageManager.FEATURE_SENSOR_GYROSCOPE);
		Activity main = launch(device);
		assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Accelerometer not detected"));
		assertEquals("Maximum range: 0.00", text(main, R.id.max_range_textView));
		ShadowDialog.reset();
		GForceMultiChartTest.tap(main, "Multi chart");
		assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Accelerometer not detected"));
		assertEquals("Maximum range: 0.00", text(main, R.id.max_range_textView));
		assertTrue(main.findViewById(R.id.xchart).isShown());
	}
}
