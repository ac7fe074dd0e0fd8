/*
 * Opens each tool's settings screen from the main activity's menu and clicks preference rows the
 * way a user does, then checks checkbox pairs, summaries, started intents, dialogs and the effects
 * that reach the tool. settings clicks the menu item, takes the started intent through started,
 * which also checks its target class, and builds that PreferenceActivity with device.start. click
 * finds a row by its preference key in the list adapter and performs an item click, while
 * assertChecked and summary read preferences back by key. Device.send, sleep and idle calls drive
 * the sensor rates and let posted work run between steps.
 */
package com.pririvo.physicstoolboxsuite;

import static com.pririvo.physicstoolboxsuite.Device.renderer;
import static com.pririvo.physicstoolboxsuite.Device.sleep;
import static com.pririvo.physicstoolboxsuite.Device.tap;
import static com.pririvo.physicstoolboxsuite.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Menu "settings" on each tool: its own screen, its items, and the settings reaching the tool. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Device device;
	private Activity main;

	@Before
	public void launch() {
		Device.giveAll();
		device = new Device();
		main = device.launchPastIntro();
	}

	@After
	public void close() {
		device.close();
	}

	@Test
	public void linearSettingsAndCalibrationReachTheLinearScreen() throws Exception {
		tap(main.findViewById(R.id.nav_view), main.getString(R.string.lineal_accel));
		PreferenceActivity prefs = settings(PreferencesLinear.class);
		// Main is paused while the settings cover it and resumed only after they finish; the
		// checks after the resume expect every clicked item to have reached the linear screen.
		new Instrumentation().callActivityOnPause(main);
		click(prefs, "checkboxPrefLocal");
		click(prefs, "axisLX");
		click(prefs, "linelarge");
		click(prefs, "screen_on");
		click(prefs, "calibratelinear");
		// The calibration screen must come from the calibratelinear item. Three equal events of
		// (0.5, -0.25, 0.75) arrive before its button is clicked.
		Activity calibrate = device.start(started(prefs, CalibrateLinearActivity.class));
		for (int i = 0; i < 3; i++) {
			Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 0.5f, -0.25f, 0.75f);
		}
		calibrate.findViewById(R.id.calibrate_linear_button).performClick();
		assertTrue(calibrate.isFinishing());
		prefs.finish();
		new Instrumentation().callActivityOnResume(main);
		Device.idle();

		// Calibrated on (0.5, -0.25, 0.75), the event (1.5, -0.25, 0.75) must show as 1.000,
		// 0.000, 0.000: the offset is taken off each axis, for example 1.5 - 0.5 = 1.0 on x.
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 1.5f, -0.25f, 0.75f);
		assertEquals("x: 1.000 ", text(main, R.id.x_values));
		assertEquals("y: 0.000 ", text(main, R.id.y_values));
		assertEquals("z: 0.000 ", text(main, R.id.z_values));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The transparent series 0, white series 3 and 7-pixel line width are the expected results
		// of the clicked axisLX and linelarge items; screen_on shows in the window flag above.
		XYMultipleSeriesRenderer renderer = renderer(main, R.id.chart);
		assertEquals(Color.TRANSPARENT, renderer.getSeriesRendererAt(0).getColor());
		assertEquals(Color.WHITE, renderer.getSeriesRendererAt(3).getColor());
		assertEquals(7f, renderer.getSeriesRendererAt(1).getLineWidth(), 0f);

		// Two fab clicks surround one event; after the dialog is dismissed, accelerometer_log.csv
		// is read from the files directory.
		main.findViewById(R.id.fab).performClick();
		Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 0.5f, -0.25f, 0.75f);
		main.findViewById(R.id.fab).performClick();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		List<String> rows = Files.readAllLines(new File(main.getFilesDir(), "accelerometer_log.csv").toPath());
		// The second line must begin with a time of the form hh:mm:ss:SSSS and a 0.0000 field. The
		// pattern accepts comma or semicolon separators and dot or comma decimals, so different
		// locale formats pass.
		assertTrue(rows.toString(), rows.get(1).matches("\\d\\d:\\d\\d:\\d\\d:\\d{4}[,;]0[.,]0000[,;].*"));
	}

	@Test
	public void eachToolOpensItsOwnSettingsWhoseTimePairStaysExclusive() {
		int[] tools = {R.string.g_force_meter, R.string.lineal_accel, R.string.gyroscope, R.string.inclinometer};
		// The inclinometer reuses PreferencesActivity, the same screen as the g-force meter.
		Class<?>[] screens = {PreferencesActivity.class, PreferencesLinear.class, PreferencesGyroscope.class,
				PreferencesActivity.class};
		for (int i = 0; i < tools.length; i++) {
			tap(main.findViewById(R.id.nav_view), main.getString(tools[i]));
			PreferenceActivity prefs = settings(screens[i]);
			click(prefs, "checkboxPrefLocal");
			// checkboxPrefLocal and checkboxPref0 form the time pair: checking either must clear
			// the other.
			assertChecked(prefs, "checkboxPrefLocal", "checkboxPref0");
			click(prefs, "checkboxPref0");
			assertChecked(prefs, "checkboxPref0", "checkboxPrefLocal");
			// Its info page opens the same settings.
			shadowOf(main).clickMenuItem(R.id.menu_info);
			Device.idle();
			shadowOf(main).clickMenuItem(R.id.action_settings);
			// The settings item on the info page must start the same screen class as the tool's
			// own menu does.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void gyroscopeRatesAndLineWidthsStayExclusiveAndTheRateShowsInItsSummary() {
		tap(main.findViewById(R.id.nav_view), main.getString(R.string.gyroscope));
		PreferenceActivity prefs = settings(PreferencesGyroscope.class);
		click(prefs, "fastest");
		// Eighteen events 10 ms apart must give the fastest summary a nonzero rate.
		for (int i = 0; i < 18; i++) {
			Device.send(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f);
			sleep(10);
		}
		assertTrue(summary(prefs, "fastest"), summary(prefs, "fastest").matches("Sensor collection rate: [1-9]\\d* Hz"));
		click(prefs, "normal");
		assertChecked(prefs, "normal", "fastest");
		// Nine events without sleeps follow the switch to normal; normal's summary must then read
		// exactly 1 Hz, and fastest returns to its fixed text.
		for (int i = 0; i < 9; i++) {
			Device.send(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f);
		}
		assertEquals("Sensor collection rate: 1 Hz", summary(prefs, "normal"));
		assertEquals(prefs.getString(R.string.fastest_collection), summary(prefs, "fastest"));
		click(prefs, "fastest");
		assertChecked(prefs, "fastest", "normal");

		// The line widths form a group of three: checking one must clear the other two.
		click(prefs, "linesmall");
		click(prefs, "linemedium");
		assertChecked(prefs, "linemedium", "linesmall", "linelarge");
		click(prefs, "linelarge");
		assertChecked(prefs, "linelarge", "linesmall", "linemedium");
	}

	@Test
	public void aboutItemsStartTheirIntentsAndShowTheirDialogs() {
		tap(main.findViewById(R.id.nav_view), main.getString(R.string.lineal_accel));
		PreferenceActivity prefs = settings(PreferencesLinear.class);
		// Each pair holds a preference key and the prefix that its ACTION_VIEW data must start
		// with.
		String[][] links = {{"rate_app", "market://details?id="}, {"website", "http://"},
				{"community", "https://www.facebook.com/"}, {"twitt", "https://twitter.com/"}};
		for (String[] link : links) {
			click(prefs, link[0]);
			Intent intent = shadowOf(prefs).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertTrue(intent.getDataString(), intent.getDataString().startsWith(link[1]));
		}
		click(prefs, "email_developer");
		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the email intent in EXTRA_INTENT; only a non-null recipient array is
		// checked.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertNotNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		click(prefs, "privacypolicy");
		assertEquals("Privacy Policy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(prefs, "changelog");
		assertEquals(prefs.getString(R.string.changelog_notes),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// movingaverage and, later, game must each bring up the go-pro dialog; goPro also consumes
		// the store intent it starts.
		click(prefs, "movingaverage");
		goPro(prefs);
		click(prefs, "fastest");
		for (int i = 0; i < 9; i++) {
			Device.send(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 0f, 0f);
		}
		click(prefs, "game");
		goPro(prefs);

		click(prefs, "aboutus");
		Activity about = device.start(started(prefs, AboutUsActivity.class));
		assertTrue(Device.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_screen_text)));
	}

	/** The go-pro dialog is showing its image; "learn more" starts the store intent. */
	private static void goPro(Activity prefs) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.goProDialogImage));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(shadowOf(prefs).getNextStartedActivity().getDataString().startsWith("market://details?id="));
	}

	/** The menu's settings item on the shown tool; builds the screen it starts, which must be of that class. */
	private PreferenceActivity settings(Class<?> screen) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// Idling after the build lets posted work run before any row is clicked.
		PreferenceActivity prefs = (PreferenceActivity) device.start(started(main, screen));
		Device.idle();
		return prefs;
	}

	private static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so each started intent can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the preference's row in the screen's list, as a user does. */
	@SuppressWarnings("deprecation")
	private static void click(PreferenceActivity prefs, String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		// Items that are not Preferences are skipped. The first row whose key matches is clicked,
		// and a missing key fails with its name.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// A null view is passed; the list still hands the position and id to its item
				// click handling.
				list.performItemClick(null, i, adapter.getItemId(i));
				Device.idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@SuppressWarnings("deprecation")
	private static void assertChecked(PreferenceActivity prefs, String checked, String... unchecked) {
		// The casts throw if a key belongs to something other than a CheckBoxPreference.
		assertTrue(checked, ((CheckBoxPreference) prefs.findPreference(checked)).isChecked());
		for (String key : unchecked) {
			assertFalse(key, ((CheckBoxPreference) prefs.findPreference(key)).isChecked());
		}
	}

	@SuppressWarnings("deprecation")
	private static String summary(PreferenceActivity prefs, String key) {
		// String.valueOf turns a null summary into "null", so the assertions see text rather than
		// a null pointer.
		return String.valueOf(prefs.findPreference(key).getSummary());
	}

	@Test
	public void linearRateBoxTappedWhenCheckedStaysChecked() {
		tap(main.findViewById(R.id.nav_view), main.getString(R.string.lineal_accel));
		PreferenceActivity prefs = settings(PreferencesLinear.class);
		click(prefs, "fastest");
		// A second tap on the already checked fastest box must leave it checked and the stored
		// boolean true.
		click(prefs, "fastest");
		assertChecked(prefs, "fastest", "normal");
		assertTrue(Device.prefs().getBoolean("fastest", false));
		click(prefs, "normal");
		assertChecked(prefs, "normal", "fastest");
	}

	/** G-force settings: tapping the checked box of the time or rate pair keeps it checked and its partner cleared. */
	@Test
	public void gForceSettingsPairsStayExclusiveWhenTheCheckedBoxIsTapped() {
		// No tool is tapped first, so these are the settings of the tool shown at launch, the
		// g-force meter.
		PreferenceActivity prefs = settings(PreferencesActivity.class);
		String[][] pairs = {{"checkboxPref0", "checkboxPrefLocal"}, {"fastest", "normal"}};
		for (String[] pair : pairs) {
			click(prefs, pair[0]);
			assertChecked(prefs, pair[0], pair[1]);
			click(prefs, pair[1]);
			assertChecked(prefs, pair[1], pair[0]);
			// The repeated tap on the checked box must not clear it or check its partner.
			click(prefs, pair[1]);
			assertChecked(prefs, pair[1], pair[0]);
		}
	}

	@Test
	public void gyroscopeRateShowsAgainAfterTheSettingsArePausedAndResumed() {
		tap(main.findViewById(R.id.nav_view), main.getString(R.string.gyroscope));
		PreferenceActivity prefs = settings(PreferencesGyroscope.class);
		click(prefs, "fastest");
		// The settings screen is paused and resumed before any events arrive, and the summary must
		// still show a nonzero rate afterwards.
		new Instrumentation().callActivityOnPause(prefs);
		new Instrumentation().callActivityOnResume(prefs);
		for (int i = 0; i < 18; i++) {
			Device.send(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f);
			sleep(10);
		}
		assertTrue(summary(prefs, "fastest"), summary(prefs, "fastest").matches("Sensor collection rate: [1-9]\\d* Hz"));
	}
}
