/*
 * Tests the inclinometer screen. Accelerometer and magnetic-field readings produce azimuth, pitch
 * and roll readouts with three decimals. The bubble level view is driven by orientation-sensor
 * readings when that sensor exists, and by the computed tilt when it does not; it eases toward its
 * target over main-looper time, and its fields are read by reflection. Further tests cover pause
 * and record, the missing-compass notice, locale and time formats in the CSV, and a log file that
 * cannot be opened. The locale is pinned to US around each test.
 */
package com.pririvo.physicstoolboxsuite;

import static com.pririvo.physicstoolboxsuite.Device.click;
import static com.pririvo.physicstoolboxsuite.Device.stopAndShare;
import static com.pririvo.physicstoolboxsuite.Device.tap;
import static com.pririvo.physicstoolboxsuite.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The inclinometer (drawer "Inclinometer"): azimuth, pitch, roll, the level view, pause, record. */
@RunWith(RobolectricTestRunner.class)
public class InclinometerTest {
	private Device device;
	private Activity main;
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		if (device != null) {
			device.close();
		}
		Locale.setDefault(locale);
	}

	/**
	 * Does not give sensors itself, so each test calls give or giveAll before open, ahead of
	 * creating the Device.
	 */
	private void open() {
		device = new Device();
		main = device.launchPastIntro();
		tap(main.findViewById(R.id.nav_view), "Inclinometer");
	}

	/** Flat and level (gravity along z), then the top raised by 30 degrees, facing north-east. */
	private static void tilt(float lift) {
		// Sets gravity to y = 9.8 × lift and z = 9.8; lift = tan 30° = 0.577 gives a pitch of -30,
		// and lift = 1 gives -45.
		Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f * lift, 9.8f);
		Device.send(Sensor.TYPE_MAGNETIC_FIELD, 20f, 20f, -40f);
	}

	@Test
	public void readoutsShowDegreesAndTheLevelFollowsTheOrientation() throws Exception {
		Device.giveAll();
		open();
		tilt(0f);
		// A flat device with this magnetic field reads azimuth -45; the zero angles print as
		// "-0.000".
		assertEquals("Azimuth -45.000 ", text(main, R.id.azimuth_value));
		assertEquals("Pitch -0.000 ", text(main, R.id.pitch_value));
		assertEquals("Roll -0.000 ", text(main, R.id.roll_value));
		tilt((float) Math.tan(Math.toRadians(30)));
		assertEquals("Pitch -30.000 ", text(main, R.id.pitch_value));

		// Orientation values 90, 10 and 20 drive the level directly, and its azimuth becomes 360 -
		// 90 = 270.
		Device.send(Sensor.TYPE_ORIENTATION, 90f, 10f, 20f);
		// Four seconds of looper time let the easing settle within 0.01 of its target.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View level = main.findViewById(R.id.bubble);
		assertEquals(270f, (Float) Device.field(level, "azimuth"), 0.01f);
		assertEquals(10f, (Float) Device.field(level, "pitch"), 0.01f);
		assertEquals(20f, (Float) Device.field(level, "roll"), 0.01f);
	}

	@Test
	public void withoutAnOrientationSensorTheLevelFollowsTheTilt() throws Exception {
		Device.give(new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}, Device.FEATURES);
		open();
		tilt((float) Math.tan(Math.toRadians(30)));
		// Without an orientation sensor, the level takes the negated computed azimuth (-28.187
		// becomes 28.187) and the computed pitch and roll.
		assertEquals(Arrays.asList("Azimuth -28.187 ", "Pitch -30.000 ", "Roll -0.000 "), Arrays.asList(
				text(main, R.id.azimuth_value), text(main, R.id.pitch_value), text(main, R.id.roll_value)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View level = main.findViewById(R.id.bubble);
		assertEquals(28.187f, (Float) Device.field(level, "azimuth"), 0.01f);
		assertEquals(-30f, (Float) Device.field(level, "pitch"), 0.01f);
		assertEquals(0f, (Float) Device.field(level, "roll"), 0.01f);
	}

	@Test
	public void pausedAndResumedWithinASecondTheLevelStillEasesOneStepPerTick() throws Exception {
		Device.giveAll();
		open();
		// The pause/resume pairs run with no time passing, so any smoothing loop started by each
		// resume would overlap the first.
		for (int i = 0; i < 2; i++) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		}
		Device.send(Sensor.TYPE_ORIENTATION, 0f, 10f, 0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the first step closes 0.09 of the 10 degree gap; each extra smoothing loop would add one
		assertEquals(0.9f, (Float) Device.field(main.findViewById(R.id.bubble), "pitch"), 0.01f);
	}

	@Test
	public void recordPausesWithTheReadoutsAndSharesTheNamedFile() throws Exception {
		Device.giveAll();
		open();
		tilt(0f);
		click(main, R.id.fab);
		// The tilt before the fab press is not recorded; this one sends two readings, which become
		// the file's two rows.
		tilt(0f);
		click(main, R.id.pause_button);
		assertEquals("Recording paused", ShadowToast.getTextOfLatestToast());
		// While paused, the raised tilt reaches neither the pitch readout nor the file.
		tilt(1f);
		assertEquals("Pitch -0.000 ", text(main, R.id.pitch_value));
		click(main, R.id.pause_button);
		assertEquals("Recording resumed", ShadowToast.getTextOfLatestToast());
		String csv = stopAndShare(main, "level");
		assertTrue(csv, csv.matches("time,Azimuth,Pitch,Roll\n(0\\.\\d{6},-45\\.000,-0\\.000,-0\\.000\n){2}"));
	}

	@Test
	public void withoutACompassTheNoticeShowsAndTheScreenStillOpens() {
		// Without a magnetic sensor the notice shows, the readout stays a bare label, and the
		// level is still displayed.
		Device.give(new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}, PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		open();
		Dialog notice = ShadowAlertDialog.getLatestDialog();
		assertTrue(Device.texts(notice.getWindow().getDecorView()).containsAll(Arrays.asList(
				"Magnetometer not detected", "This device has no magnetometer, so no azimuth, pitch or roll is shown.")));
		assertEquals("Azimuth", text(main, R.id.azimuth_value));
		assertTrue(main.findViewById(R.id.bubble).isShown());
	}

	@Test
	public void rowsFollowTheLocaleTheTimeSettingAndOutliveABatch() throws Exception {
		Device.giveAll();
		// In a French locale, values use a decimal comma and columns are separated by semicolons.
		Locale.setDefault(Locale.FRANCE);
		open();
		tilt(0f);
		click(main, R.id.fab);
		// 250 readings give 250 data rows plus the header, and every row repeats the level angles
		// from before recording.
		for (int i = 0; i < 250; i++) {
			Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		}
		String[] rows = stopAndShare(main, "virgule").split("\n");
		assertEquals("time;Azimuth;Pitch;Roll", rows[0]);
		assertEquals(251, rows.length);
		assertTrue(rows[250], rows[250].matches("0,\\d{6};-45,000;-0,000;-0,000"));

		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("checkboxPrefLocal", true).commit();
		// With checkboxPrefLocal set, tilt sends two readings, giving the header plus two rows
		// stamped with clock time.
		click(main, R.id.fab);
		tilt(0f);
		rows = stopAndShare(main, "heure").split("\n");
		assertEquals(3, rows.length);
		assertTrue(rows[1], rows[1].matches("\\d\\d:\\d\\d:\\d\\d:\\d{3};-45,000;-0,000;-0,000"));
	}

	/** With neither rate set the readouts still follow each reading, and a log file that cannot open is no recording. */
	@Test
	public void noRateSetStillFollowsAndAFailedLogIsNoRecording() throws Exception {
		Device.giveAll();
		// Neither rate preference is set, yet the readout still follows each reading, as -45.000
		// for lift 1 shows.
		Device.prefs().edit().putBoolean("fastest", false).putBoolean("normal", false).commit();
		open();
		tilt(1f);
		assertEquals("Pitch -45.000 ", text(main, R.id.pitch_value));
		// A directory at the log file's path makes opening it for writing fail, so the fab press
		// gives an error toast instead of starting a recording.
		assertTrue(new File(Device.context().getFilesDir(), "accelerometer_log.csv").mkdirs());
		click(main, R.id.fab);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not write file"));
		for (int i = 0; i < 200; i++) {
			tilt(0f);
		}
		click(main, R.id.fab);
		// After the failed start, 200 more readings and another fab press, the readout still
		// follows the latest reading.
		assertEquals("Pitch -0.000 ", text(main, R.id.pitch_value));
	}
}
