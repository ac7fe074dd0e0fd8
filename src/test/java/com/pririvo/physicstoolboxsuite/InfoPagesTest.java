/*
 * Drives the main activity through Robolectric: each test opens a tool from the navigation view,
 * clicks the info menu item and inspects the single view in the fragment frame. launch gives
 * everything through Device.giveAll, builds a Device and passes the intro, and close releases that
 * device, so every test starts from a fresh main activity. The helper shown requires exactly one
 * child in the frame. assertRate feeds events of one sensor type and compares the rate on the page
 * with a rate measured by the test's own clock.
 */
package com.pririvo.physicstoolboxsuite;

import static com.pririvo.physicstoolboxsuite.Device.sleep;
import static com.pririvo.physicstoolboxsuite.Device.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.hardware.Sensor;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu "info" on each tool: the description with links, the sensor, and the live rate. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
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
	public void eachToolOpensItsInfoPage() {
		int[] tools = {R.string.g_force_meter, R.string.lineal_accel, R.string.gyroscope, R.string.inclinometer};
		int[] descriptions = {R.string.gforce_text_desc, R.string.linear_text_desc, R.string.gyro_text_desc,
				R.string.inclinometer_text_desc};
		// Zero marks the inclinometer, for which the loop checks only the description and its
		// link, skipping the sensor and rate checks.
		int[] sensors = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, 0};
		for (int i = 0; i < tools.length; i++) {
			// The three arrays are aligned by index, so tools[i], descriptions[i] and sensors[i]
			// must describe the same tool; tap finds the drawer entry by its shown text.
			tap(main.findViewById(R.id.nav_view), main.getString(tools[i]));
			shadowOf(main).clickMenuItem(R.id.menu_info);
			Device.idle();
			View page = shown();
			TextView description = page.findViewById(R.id.textView16);
			// Both sides are compared as plain text, so HTML markup in the string resource is
			// dropped here and the links are checked separately as URLSpans.
			assertEquals(Html.fromHtml(main.getString(descriptions[i])).toString(), description.getText().toString());
			URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
			// Only the first link is checked, and it must use https.
			assertTrue(links.length > 0 && links[0].getURL().startsWith("https://"));
			assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);
			if (sensors[i] != 0) {
				List<String> texts = Device.texts(page);
				// The expected name is built from the type constant, so the accelerometer (type 1)
				// must show "Sensor name: Sensor 1".
				assertTrue(texts.toString(), texts.contains("Sensor name: Sensor " + sensors[i]));
				assertTrue(texts.toString(), texts.contains("Vendor: Robolectric"));
				assertRate(page, sensors[i]);
			}
		}
	}

	@Test
	public void infoOnAnInfoPageDoesNothingAndAfterBackOpensItAgain() {
		shadowOf(main).clickMenuItem(R.id.menu_info);
		Device.idle();
		View page = shown();
		shadowOf(main).clickMenuItem(R.id.menu_info);
		Device.idle();
		// assertSame shows the second click kept the same page view rather than putting a new page
		// in the frame.
		assertSame(page, shown());
		main.onBackPressed();
		Device.idle();
		// After Back the tool screen is shown again and has no sample_rate view; the following
		// info click must open the page once more.
		assertNull(shown().findViewById(R.id.sample_rate));
		shadowOf(main).clickMenuItem(R.id.menu_info);
		Device.idle();
		assertNotNull(shown().findViewById(R.id.sample_rate));
	}

	/** Sends events for a while and checks that the page shows their rate: events after the first per second. */
	private static void assertRate(View page, int type) {
		long first = System.nanoTime();
		int events = 0;
		// The loop makes at least two sends and runs at least 0.6 s; with 20 ms sleeps that is
		// roughly 30 events.
		while (events < 2 || System.nanoTime() - first < 600_000_000L) {
			Device.send(type, 0.1f, 0.2f, 9.8f);
			events++;
			sleep(20);
		}
		// This extra send ends the last interval, so events counts intervals, not sends, because
		// the first send only starts the clock. Example: 30 loop sends over 0.62 s give an
		// expected 30 / 0.62, about 48.4 Hz.
		Device.send(type, 0.1f, 0.2f, 9.8f);
		double expected = events / ((System.nanoTime() - first) / 1e9);
		String shown = ((TextView) page.findViewById(R.id.sample_rate)).getText().toString();
		Matcher m = Pattern.compile("Sensor collection rate: (\\d+) Hz").matcher(shown);
		assertTrue(shown, m.matches());
		// The tolerance is 2 Hz plus a fifth of the expected rate: for 48.4 Hz the shown value may
		// differ by about 11.7. The shown text is the failure message.
		assertEquals(shown, expected, Integer.parseInt(m.group(1)), 2 + expected / 5);
	}

	/** The view of the page shown in the tool's frame. */
	private View shown() {
		ViewGroup frame = main.findViewById(R.id.fragment_frame);
		// Exactly one child fails the test if a page is stacked over the tool instead of replacing
		// it.
		assertEquals(1, frame.getChildCount());
		return frame.getChildAt(0);
	}

	/** Each tool's info page shows its rate again after the screen pauses and resumes, leaving out the time away. */
	@Test
	public void ratesGoOnAfterAPauseWithoutTheTimeAway() {
		int[][] tools = {{R.string.g_force_meter, Sensor.TYPE_ACCELEROMETER},
				{R.string.lineal_accel, Sensor.TYPE_LINEAR_ACCELERATION}, {R.string.gyroscope, Sensor.TYPE_GYROSCOPE}};
		for (int[] tool : tools) {
			tap(main.findViewById(R.id.nav_view), main.getString(tool[0]));
			shadowOf(main).clickMenuItem(R.id.menu_info);
			Device.idle();
			View page = shown();
			Device.send(tool[1], 0.1f, 0.2f, 9.8f);
			// Two events 200 ms apart start the rate before the pause. The 1.5 s between pause and
			// resume must not count toward the rate, or the shown value would fall well below what
			// assertRate expects.
			sleep(200);
			Device.send(tool[1], 0.1f, 0.2f, 9.8f);
			new Instrumentation().callActivityOnPause(main);
			sleep(1500);
			new Instrumentation().callActivityOnResume(main);
			Device.idle();
			assertRate(page, tool[1]);
		}
	}
}
