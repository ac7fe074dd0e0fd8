package app.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The linear accelerometer screen, opened from the drawer of the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LinearAccelerometerTest {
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
		Locale.setDefault(Locale.US);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Device.context());
	}

	/** Launches the app (past the intro) and taps the drawer's "Linear Accelerometer". */
	static Activity openLinear(Device device) {
		prefs().edit().putBoolean("FIRSTRUN", false).commit();
		Activity main = device.launch();
		tap(main, R.id.nav_view, "Linear Accelerometer");
		return main;
	}

	static void tap(Activity activity, int parent, String text) {
		View view = find(activity.findViewById(parent), text);
		assertNotNull(text, view);
		view.performClick();
		Device.idle();
	}

	private static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The chart drawn in the given layout: its series at that index. */
	static XYSeries series(Activity activity, int layout, int index) throws ReflectiveOperationException {
		GraphicalView chart = (GraphicalView) ((ViewGroup) activity.findViewById(layout)).getChildAt(0);
		return ((XYMultipleSeriesDataset) field(chart, "dataset")).getSeriesAt(index);
	}

	static XYMultipleSeriesRenderer renderer(Activity activity, int layout) throws ReflectiveOperationException {
		return (XYMultipleSeriesRenderer) field(((ViewGroup) activity.findViewById(layout)).getChildAt(0), "renderer");
	}

	/** Taps the round button to stop, types the name in the dialog, OK; returns the shared URI. */
	static Uri stopAndName(Activity activity, String name) {
		activity.findViewById(R.id.fab).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertTrue(input.getText().toString(), input.getText().toString().matches("\\d{4}-\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
		input.setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/** The named file's lines, after checking that the shared URI reads back its bytes. */
	static List<String> readBack(String name, Uri uri) throws Exception {
		File file = new File(Device.context().getFilesDir(), name);
		byte[] bytes = Files.readAllBytes(file.toPath());
		try (InputStream in = Device.context().getContentResolver().openInputStream(uri)) {
			assertEquals(new String(bytes), new String(in.readAllBytes()));
		}
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void readoutsLessOffsetsAndChartFollowsNewestPoint() throws Exception {
		Device.giveAll();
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
		assertEquals(5.0, series(main, R.id.chart, 3).getY(count - 1), 1e-6);
		Device.settle(300);
		assertTrue(x.getItemCount() > count);
		assertEquals(x.getMaxX(), renderer(main, R.id.chart).getXAxisMax(), 1e-9);
	}

	@Test
	public void pauseFreezesReadoutsAndChartUntilResumed() throws Exception {
		Device.giveAll();
		main = openLinear(device);
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 2);
		Device.settle(300);
		main.findViewById(R.id.imageButton).performClick();
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		Device.settle(100);
		int frozen = series(main, R.id.chart, 0).getItemCount();
		Device.settle(400);
		assertEquals(frozen, series(main, R.id.chart, 0).getItemCount());
		assertEquals(" = 3.000", text(main, R.id.valueg));
		main.findViewById(R.id.imageButton).performClick();
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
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
		main.findViewById(R.id.imageButton).performClick();
		assertEquals("Recording paused", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 9, 9, 9);
		main.findViewById(R.id.imageButton).performClick();
		assertEquals("Recording resumed", ShadowToast.getTextOfLatestToast());
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 6, 0, 8);
		Uri uri = stopAndName(main, "trip");
		assertEquals("content", uri.getScheme());
		List<String> lines = readBack("trip.csv", uri);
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
		Device.idle();
		assertEquals(0, series(main, R.id.chart, 0).getItemCount());
		assertEquals("x:", text(main, R.id.x_values));
	}

	@Test
	public void bottomBarsOpenTheScreensTheyName() {
		Device.giveAll();
		main = openLinear(device);
		tap(main, R.id.bottom_navigation, "Multi chart");
		assertNotNull(main.findViewById(R.id.totalchart));
		tap(main, R.id.bottom_navigation, "Vector");
		assertNotNull(main.findViewById(R.id.gauge_vector));
		tap(main, R.id.bottom_navigation, "Graph");
		assertNotNull(main.findViewById(R.id.chart));
		tap(main, R.id.bottom_navigation, "Vector");
		tap(main, R.id.bottom_navigation, "Multi chart");
		assertNotNull(main.findViewById(R.id.totalchart));
		tap(main, R.id.bottom_navigation, "Graph");
		assertNotNull(main.findViewById(R.id.chart));
	}

	/** Rules of the CSV: the locale's decimal mark picks the separator, local time, batches of 100. */
	@Test
	public void csvFollowsDecimalMarkAndLocalTimeAcrossBatches() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		Device.giveAll();
		prefs().edit().putBoolean("checkboxPrefLocal", true).commit();
		main = openLinear(device);
		main.findViewById(R.id.fab).performClick();
		for (int i = 0; i < 150; i++) {
			Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1.5f, 2, 0);
		}
		List<String> lines = readBack("de.csv", stopAndName(main, "de"));
		assertEquals(151, lines.size());
		assertEquals(HEADER.replace(',', ';'), lines.get(0));
		assertTrue(lines.get(150), lines.get(150).matches("\\d\\d:\\d\\d:\\d\\d:\\d{4};1,5000;2,0000;0,0000;2,500"));
	}

	/** No gyroscope: the no-gyroscope text; no linear sensor: the screen opens with no values. */
	@Test
	public void missingGyroscopeOrSensor() {
		Device.give(new int[] {Sensor.TYPE_ACCELEROMETER}, "android.hardware.sensor.accelerometer");
		main = openLinear(device);
		assertEquals(null, main.findViewById(R.id.chart));
		assertTrue(Device.texts(main.findViewById(R.id.fragment_frame)).contains("Gyroscope not detected"));
		device.close();
		Device.give(new int[0], "android.hardware.sensor.gyroscope");
		main = openLinear(device);
		Device.settle(200);
		assertNotNull(main.findViewById(R.id.chart));
		assertEquals("x:", text(main, R.id.x_values));
	}
}
