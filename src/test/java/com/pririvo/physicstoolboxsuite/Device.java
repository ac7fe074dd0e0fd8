/*
 * Test helper that plays the device under the app. It installs shadow sensors and system features,
 * launches activities by following the intents they start, delivers sensor events, and steps the
 * main looper. It then reads back screens, charts, dialogs and saved files. Static methods act on
 * the shared Robolectric application, so sensors and preferences set through them apply to
 * whatever activity is launched next. Instance state is only the list of controllers that start
 * fills and close tears down, so each test holds its own Device and calls close afterwards.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as a device does it: sensors and features, the launcher intent, the activities
 * that the app starts, and what the screen shows. Shared by the start command and the tests.
 */
public final class Device {
	/**
	 * Sensor types giveAll installs; the linear tests rely on TYPE_LINEAR_ACCELERATION being among
	 * them.
	 */
	public static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION,
			Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION};
	/**
	 * Features giveAll turns on alongside the sensors.
	 */
	public static final String[] FEATURES = {PackageManager.FEATURE_SENSOR_ACCELEROMETER,
			PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_COMPASS};

	/** Every sensor's maximum range, in its own unit (39.2 m/s² is 4 g). */
	public static final float RANGE = 39.2f;

	/**
	 * Controllers of every activity that start built, kept so close can end them.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the device the sensors of the given types and the features of the given names. */
	public static void give(int[] sensors, String... features) {
		// Each sensor gets a name, a vendor set by reflection on its field, and the shared RANGE
		// before being added.
		ShadowSensorManager manager = shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE));
		for (int type : sensors) {
			Sensor sensor = ShadowSensor.newInstance(type);
			shadowOf(sensor).setName("Sensor " + type);
			ReflectionHelpers.setField(sensor, "mVendor", "Robolectric");
			shadowOf(sensor).setMaximumRange(RANGE);
			manager.addSensor(sensor);
		}
		for (String feature : features) {
			shadowOf(context().getPackageManager()).setSystemFeature(feature, true);
		}
	}

	public static void giveAll() {
		give(SENSORS, FEATURES);
	}

	/** Sends one event from the device's sensor of that type to every listener registered for it. */
	public static void send(int type, float... values) {
		SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// The default sensor of that type; with none given, this is null.
		Sensor sensor = manager.getDefaultSensor(type);
		// Timestamp in nanoseconds, the unit of SensorEvent timestamps.
		SensorEvent event = SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build();
		shadowOf(manager).sendSensorEventToListeners(event, sensor);
		// Idles the looper so anything the listeners posted has run before the caller asserts.
		idle();
	}

	/** The listeners that the device's sensors call now. */
	public static Set<SensorEventListener> listeners() {
		// Copied into a set so callers get a snapshot.
		return new HashSet<>(shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).getListeners());
	}

	public static void idle() {
		// Runs every main-looper task that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits in real time, as events arriving over time do, without running the main thread. */
	public static void sleep(long millis) {
		try {
			// Real time passes so background threads can do work, while nothing runs on the main
			// looper.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets background tasks run for a while, running what they post to the main thread. */
	public static void settle(long millis) {
		// settle(500) idles about every 20 ms for 500 ms of wall-clock time and then once more, so
		// tasks posted near the end still run; even settle(0) idles twice.
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		idle();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/** Starts the app as on any start after the first, past the intro. */
	public Activity launchPastIntro() {
		// Committed before launch so the launcher activity reads it.
		prefs().edit().putBoolean("FIRSTRUN", false).commit();
		return launch();
	}

	/** Starts the manifest's launcher activity and follows the activities it starts. */
	public Activity launch() {
		// The package manager's launch intent for this package, which names the manifest's
		// launcher activity.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		Activity shown = null;
		// Each activity built may start another of this app, which is built next; the last one
		// still alive after setup is returned, so a launcher that forwards and finishes yields the
		// screen it opened.
		while (intent != null) {
			Class<? extends Activity> type;
			try {
				// The component's class is loaded by name, so any activity started must be on the
				// test classpath.
				type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// setup takes the activity through create, start and resume before it is read.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.add(controller);
			// Lets the activity's posted startup work run before its state is read.
			idle();
			Activity activity = controller.get();
			// An activity that finished during setup is not returned as the one shown.
			if (!activity.isFinishing()) {
				shown = activity;
			}
			intent = next(activity);
		}
		return shown;
	}

	/** The next activity of this app that the given one started, or null. */
	public Intent next(Activity activity) {
		Intent started;
		// Drains the started-activity queue, skipping intents with no component or another
		// package, such as choosers; what is skipped is gone afterwards.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			if (started.getComponent() != null
					&& started.getComponent().getPackageName().equals(context().getPackageName())) {
				return started;
			}
		}
		return null;
	}

	/** Pauses, stops and destroys every activity started here, as the device does at the end. */
	public void close() {
		for (ActivityController<? extends Activity> controller : controllers) {
			try {
				// Runs all three steps per controller; an exception from one controller is
				// swallowed so the rest still close.
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// An activity already past a step keeps its state.
			}
		}
		// Cleared so a second close does nothing.
		controllers.clear();
		idle();
	}

	/** The texts of the TextViews (buttons included) that are shown, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides all its children too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so indexes count only non-empty shown texts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the first view under root that shows exactly this text and is not hidden below root (root may be, as a closed drawer is). */
	public static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull("nothing shows \"" + text + "\"", view);
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		// The text must match in full, compared as character content.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Depth-first over children in order, so the first match found wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			View found = child.getVisibility() == View.VISIBLE ? find(child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A private field of the object, for what the app keeps out of reach (the chart's data). */
	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The chart drawn in the given layout. */
	public static GraphicalView chart(Activity activity, int layout) {
		// The chart view is taken as the layout's first child.
		return (GraphicalView) ((ViewGroup) activity.findViewById(layout)).getChildAt(0);
	}

	/** The series at that index of the chart drawn in the given layout. */
	public static XYSeries series(Activity activity, int layout, int index) throws ReflectiveOperationException {
		// Reads the chart view's private "dataset" field and takes the series at that index.
		return ((XYMultipleSeriesDataset) field(chart(activity, layout), "dataset")).getSeriesAt(index);
	}

	public static XYMultipleSeriesRenderer renderer(Activity activity, int layout) throws ReflectiveOperationException {
		// Same for "renderer"; axis ranges and line widths are read from it.
		return (XYMultipleSeriesRenderer) field(chart(activity, layout), "renderer");
	}

	/** The image resource that the image view at that id shows. */
	public static int image(Activity activity, int id) {
		// The resource the drawable was created from, so icon swaps can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Presses Back twice, from a screen opened over the three or four charts (R.id.xchart) that were
	 * opened over the single chart (R.id.chart): each comes back in its new view, with its points,
	 * still growing.
	 */
	public static void backShowsEachChartGoingOn(Activity main) throws ReflectiveOperationException {
		// The first Back returns to the multi-chart and the second to the single chart, all within
		// the same activity.
		for (int layout : new int[] {R.id.xchart, R.id.chart}) {
			main.onBackPressed();
			idle();
			// Points from before leaving are still there.
			int before = series(main, layout, 0).getItemCount();
			assertTrue(before > 0);
			settle(400);
			// And the chart keeps growing.
			assertTrue(series(main, layout, 0).getItemCount() > before);
		}
	}

	/**
	 * Pauses a recording with the pause button (R.id.imageButton), sends a reading that the
	 * recording must drop, and resumes; checks both notices.
	 */
	public static void sendWhilePaused(Activity activity, int type, float x, float y, float z) {
		click(activity, R.id.imageButton);
		// Each toast is checked right after its click, since click idles the looper.
		assertEquals("Recording paused", ShadowToast.getTextOfLatestToast());
		send(type, x, y, z);
		click(activity, R.id.imageButton);
		assertEquals("Recording resumed", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the round button to stop a recording, checks that the date and time is offered as the
	 * name, types the name and answers OK; then checks that the share chooser started carries a
	 * content URI that reads back the saved file's bytes, and returns them.
	 */
	public static String stopAndShare(Activity activity, String name) throws IOException {
		click(activity, R.id.fab);
		// The name dialog is the latest AlertDialog, with an EditText as its custom view.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		String offered = input.getText().toString();
		// The offered name has the shape dddd-dd-dddd.dd.dd in digits.
		assertTrue(offered, offered.matches("\\d{4}-\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
		input.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The chooser is the next activity this one started.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The file is named after the typed name plus ".csv" in the files dir.
		String file = new String(Files.readAllBytes(new File(context().getFilesDir(), name + ".csv").toPath()), StandardCharsets.UTF_8);
		// Reading through the content resolver must give the same bytes as the file itself.
		try (InputStream in = context().getContentResolver().openInputStream(uri)) {
			assertEquals(file, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return file;
	}

	/** The lines of a file in the app's files dir. */
	public static List<String> csv(String fileName) throws IOException {
		// Files.readAllLines decodes as UTF-8 and drops line endings.
		return Files.readAllLines(new File(context().getFilesDir(), fileName).toPath());
	}
}
