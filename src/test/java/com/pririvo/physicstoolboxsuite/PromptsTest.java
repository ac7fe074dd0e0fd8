/*
 * Checks two launch-driven prompts against stored counters. launchCount in the default preferences
 * drives the go-pro dialog of the g-force screen. launch_count and first_launch_date in the
 * launchprompt preferences drive the rate prompt. install gives everything, marks the intro done
 * so launches go straight to the main screen, and clears AccelerometerFragment's static
 * dialogShown flag by reflection. That flag outlives a single launch, so a test resets it wherever
 * a later launch must again be able to show the dialog.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.accelerometer.AccelerometerFragment;

/** The launch-count dialog of the g-force screen and the rate prompt, met on the app's launches. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
	/**
	 * One day in milliseconds (86,400,000), used to place first_launch_date whole days in the
	 * past.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final Device device = new Device();
	private SharedPreferences prefs;
	private SharedPreferences prompt;

	@Before
	public void install() throws ReflectiveOperationException {
		Device.giveAll();
		prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
		prefs.edit().putBoolean("FIRSTRUN", false).commit();
		prompt = Device.context().getSharedPreferences("launchprompt", Context.MODE_PRIVATE);
		setDialogShown(false);
	}

	@After
	public void close() {
		device.close();
	}

	@Test
	public void fifthLaunchShowsTheGoProDialogWhoseLearnMoreOpensTheStore() {
		// A stored 4 becomes 5 on this launch, a count at which the dialog must show.
		prefs.edit().putInt("launchCount", 4).commit();
		Activity main = device.launch();
		assertEquals(5, prefs.getInt("launchCount", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ImageView image = dialog.findViewById(R.id.goProDialogImage);
		assertEquals(R.drawable.popup600, shadowOf(image.getDrawable()).getCreatedFromResId());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		// Learn more must start an intent whose data is a market details URI; only the prefix is
		// checked.
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id="));
	}

	@Test
	public void launchCountCountsOncePerProcessShowsOnlyOnListedCountsAndStopsAt90() throws ReflectiveOperationException {
		prefs.edit().putInt("launchCount", 7).commit();
		device.launch();
		assertEquals(8, prefs.getInt("launchCount", 0));
		// At count 8 no dialog shows.
		assertNull(ShadowDialog.getLatestDialog());
		// A later start in the same process neither counts nor shows the dialog on count 9.
		device.launch();
		assertEquals(8, prefs.getInt("launchCount", 0));
		assertNull(ShadowDialog.getLatestDialog());
		// Clearing the flag first means only the count decides the next launch: a stored 90 must
		// stay 90.
		setDialogShown(false);
		prefs.edit().putInt("launchCount", 90).commit();
		device.launch();
		assertEquals(90, prefs.getInt("launchCount", 0));
	}

	@Test
	public void tenthLaunchAWeekAfterTheFirstAsksToRateAndRateOpensTheStore() {
		// launchCount is set to 90 as in the cap test, so the alert checked below is expected to
		// be the rate prompt.
		prefs.edit().putInt("launchCount", 90).commit();
		// A stored 9 becomes the tenth launch, and the first launch lies 7 days and one minute
		// back, just past a week.
		prompt.edit().putLong("launch_count", 9).putLong("first_launch_date", System.currentTimeMillis() - 7 * DAY - 60000).commit();
		Activity main = device.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.launch_prompt_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		// Choosing rate also stores dont_show_again.
		assertTrue(prompt.getBoolean("dont_show_again", false));
	}

	@Test
	public void ratePromptWaitsForBothThresholdsAndNoThanksStopsIt() {
		prefs.edit().putInt("launchCount", 90).commit();
		long now = System.currentTimeMillis();
		// Ten launches but only six days: no prompt.
		prompt.edit().putLong("launch_count", 9).putLong("first_launch_date", now - 6 * DAY).commit();
		device.launch();
		assertNull(ShadowDialog.getLatestDialog());
		// Eight days but only nine launches: no prompt.
		prompt.edit().putLong("launch_count", 8).putLong("first_launch_date", now - 8 * DAY).commit();
		device.launch();
		assertNull(ShadowDialog.getLatestDialog());
		// Both passed: the prompt, and "No thanks" stops it for good.
		device.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle();
		// reset clears the recorded dialog, so the null check below sees only what the next launch
		// shows.
		ShadowDialog.reset();
		device.launch();
		assertNull(ShadowDialog.getLatestDialog());
		// The launch after No thanks leaves launch_count at 10, so the counter stops advancing
		// once the prompt is declined.
		assertEquals(10, prompt.getLong("launch_count", -1));
	}

	/**
	 * A null receiver works because dialogShown is static; getDeclaredField throws if the field is
	 * not there.
	 */
	private static void setDialogShown(boolean shown) throws ReflectiveOperationException {
		Field field = AccelerometerFragment.class.getDeclaredField("dialogShown");
		field.setAccessible(true);
		field.setBoolean(null, shown);
	}
}
