/*
 * Launches the app from the launcher with Robolectric and checks the intro slides, the hand-over
 * to MainKotlinActivity, the navigation drawer with its Back handling, the notices on a device
 * without a gyroscope, and the portrait lock. Each test calls Device.giveAll or Device.give before
 * launching, and one Device per test instance is closed in tearDown. The small static helpers look
 * up strings through Device.context, tap views by their text within the decor view, and read the
 * texts under fragment_frame, so assertions compare what a user would see.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** First start with the intro, the drawer and Back, and the portrait lock, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * One device per test; the first-start test closes it partway through and launches the same
	 * instance again.
	 */
	private final Device device = new Device();

	@After
	public void tearDown() {
		device.close();
	}

	private static String str(int id) {
		return Device.context().getString(id);
	}

	private static void tap(Activity activity, String text) {
		Device.tap(activity.getWindow().getDecorView(), text);
	}

	private static List<String> frameTexts(Activity main) {
		return Device.texts(main.findViewById(R.id.fragment_frame));
	}

	private static DrawerLayout drawer(Activity main) {
		return main.findViewById(R.id.drawer_layout);
	}

	/** Follows the intent that the finished intro started and returns the activity it shows. */
	private Activity leave(Activity intro) {
		// The intro must already be finishing. device.next returns the intent it started, which
		// must name MainKotlinActivity before device.start builds that activity.
		assertTrue(intro.isFinishing());
		Intent next = device.next(intro);
		assertEquals(MainKotlinActivity.class.getName(), next.getComponent().getClassName());
		return device.start(next);
	}

	@Test
	public void firstStartShowsIntroThenGetStartedOpensMeterAndLaterStartSkipsIntro() {
		Device.giveAll();
		Activity intro = device.launch();
		assertTrue(intro instanceof Intro);
		List<String> first = Device.texts(intro.getWindow().getDecorView());
		assertTrue(first.toString(), first.contains(str(R.string.intro_title)));
		// The first slide offers Next but not Done, and the second swaps them, so one tap on Next
		// moves exactly one slide.
		assertFalse(first.contains("Done"));

		tap(intro, "Next");
		List<String> second = Device.texts(intro.getWindow().getDecorView());
		assertTrue(second.toString(), second.contains(str(R.string.second_slide_title)));
		assertTrue(second.contains("Done"));
		assertFalse(second.contains("Next"));

		tap(intro, str(R.string.get_started));
		Activity main = leave(intro);
		assertTrue(frameTexts(main).contains(str(R.string.g_force)));
		// FIRSTRUN is read with a default of true, so a key that was never written fails this
		// check.
		assertFalse(Device.prefs().getBoolean("FIRSTRUN", true));

		// The test relies on the stored FIRSTRUN outliving close: the relaunch must open
		// MainKotlinActivity directly and not finish it.
		device.close();
		Activity later = device.launch();
		assertTrue(later instanceof MainKotlinActivity);
		assertFalse(later.isFinishing());
		assertTrue(frameTexts(later).contains(str(R.string.g_force)));
	}

	@Test
	public void introSkipAndDoneBothOpenMeter() {
		Device.giveAll();
		Activity intro = device.launch();
		tap(intro, "Skip");
		assertTrue(frameTexts(leave(intro)).contains(str(R.string.g_force)));

		// Writing FIRSTRUN true again brings the intro back on the next launch, so both Skip and
		// Done are covered in one test.
		Device.prefs().edit().putBoolean("FIRSTRUN", true).commit();
		intro = device.launch();
		assertTrue(intro instanceof Intro);
		tap(intro, "Next");
		tap(intro, "Done");
		assertTrue(frameTexts(leave(intro)).contains(str(R.string.g_force)));
	}

	/** Opens the drawer as the user does, with the action bar's home button. */
	private static void openDrawer(Activity main) {
		home(main, R.string.navigation_drawer_open).performClick();
		Device.idle();
		assertTrue(drawer(main).isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void drawerShowsEachToolUnderItsTitleAndBackClosesItThenPopsThenFinishes() {
		Device.giveAll();
		MainKotlinActivity main = (MainKotlinActivity) device.launchPastIntro();
		// The entries end on the g-force meter, so the tool shown at the end matches the one at
		// launch. shown[i] is a text expected on that tool's screen; the gyroscope's is a literal
		// range label.
		int[] entries = {R.string.lineal_accel, R.string.gyroscope, R.string.inclinometer, R.string.g_force_meter};
		String[] shown = {str(R.string.total_acceleration), "Maximum range: 39.20", str(R.string.azimuth),
				str(R.string.g_force)};
		for (int i = 0; i < entries.length; i++) {
			openDrawer(main);
			tap(main, str(entries[i]));
			assertEquals(str(entries[i]), main.titleView.getText().toString());
			assertTrue(frameTexts(main).toString(), frameTexts(main).contains(shown[i]));
			assertFalse(drawer(main).isDrawerVisible(GravityCompat.START));
		}
		openDrawer(main);
		// With the drawer open, the first Back only closes it: the activity stays and the g-force
		// screen remains.
		main.onBackPressed();
		Device.idle();
		assertFalse(main.isFinishing());
		assertFalse(drawer(main).isDrawerVisible(GravityCompat.START));
		assertTrue(frameTexts(main).contains(str(R.string.g_force)));
		// Each Back pops one tool in reverse order: i = 2, 1 and 0 show the inclinometer,
		// gyroscope and linear screens, and i = -1 the first g-force screen with its title. Only
		// the Back after that finishes the activity.
		for (int i = 2; i >= -1; i--) {
			main.onBackPressed();
			Device.idle();
			assertFalse(main.isFinishing());
			assertTrue(frameTexts(main).toString(), frameTexts(main).contains(i < 0 ? str(R.string.g_force) : shown[i]));
			assertEquals(str(i < 0 ? R.string.g_force_meter : entries[i]), main.titleView.getText().toString());
		}
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The action bar's home button, found by the description that the drawer toggle gave it. */
	private static ImageButton home(Activity main, int description) {
		ArrayList<View> found = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(found, str(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The toggle's description follows the drawer state, so callers pass
		// navigation_drawer_open while closed and navigation_drawer_close while open; with no
		// match, get(0) throws.
		return (ImageButton) found.get(0);
	}

	@Test
	public void homeButtonShowsMenuAndOpensThenClosesTheDrawer() {
		Device.giveAll();
		Activity main = device.launchPastIntro();
		ImageButton home = home(main, R.string.navigation_drawer_open);
		assertEquals(R.drawable.ic_drawer_menu, shadowOf(home.getDrawable()).getCreatedFromResId());
		home.performClick();
		Device.idle();
		assertTrue(drawer(main).isDrawerOpen(GravityCompat.START));
		home(main, R.string.navigation_drawer_close).performClick();
		assertFalse(drawer(main).isDrawerVisible(GravityCompat.START));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withoutGyroscopeFeatureBothGyroEntriesShowNotices() {
		// Gives the sensors plus only the accelerometer and compass features, leaving out the
		// gyroscope feature.
		Device.give(Device.SENSORS, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_SENSOR_COMPASS);
		MainKotlinActivity main = (MainKotlinActivity) device.launchPastIntro();
		openDrawer(main);
		tap(main, str(R.string.lineal_accel));
		assertEquals(str(R.string.lineal_accel), main.titleView.getText().toString());
		// The frame must hold exactly these two texts in this order, so no readings may show
		// beside the notices.
		assertEquals(List.of(str(R.string.gyroscope_not_detected), str(R.string.linear_no_gyro)), frameTexts(main));
		// The notice's grandparent is cast to the ScrollView. canScrollVertically(1) is true only
		// when its content is taller than the view.
		assertTrue(((ScrollView) main.findViewById(R.id.textView7).getParent().getParent()).canScrollVertically(1));

		openDrawer(main);
		tap(main, str(R.string.gyroscope));
		assertEquals(str(R.string.gyroscope), main.titleView.getText().toString());
		assertEquals(List.of(str(R.string.gyroscope_not_detected), str(R.string.device_no_gyroscope)), frameTexts(main));
		assertFalse(drawer(main).isDrawerVisible(GravityCompat.START));
	}

	@Test
	public void portraitLockPinsPortraitThenReleasesAndStoresIt() {
		Device.giveAll();
		Activity main = device.launchPastIntro();
		shadowOf(main).clickMenuItem(R.id.menu_portrait_lock);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		// The stored value is 1 while locked and 0 once released. The default of -1 makes an
		// unwritten key fail both checks.
		assertEquals(1, Device.prefs().getInt("orientation", -1));
		shadowOf(main).clickMenuItem(R.id.menu_portrait_lock);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
		assertEquals(0, Device.prefs().getInt("orientation", -1));
	}
}
