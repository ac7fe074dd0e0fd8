package com.pririvo.physicstoolboxsuite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The host's part, as a device does it: sensors and features, the launcher intent, the activities
 * that the app starts, and what the screen shows. Shared by the start command and the tests.
 */
public final class Device {
	public static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION,
			Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION};
	public static final String[] FEATURES = {PackageManager.FEATURE_SENSOR_ACCELEROMETER,
			PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_COMPASS};

	/** Every sensor's maximum range, in its own unit (39.2 m/s² is 4 g). */
	public static final float RANGE = 39.2f;

	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the device the sensors of the given types and the features of the given names. */
	public static void give(int[] sensors, String... features) {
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
		Sensor sensor = manager.getDefaultSensor(type);
		SensorEvent event = SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build();
		shadowOf(manager).sendSensorEventToListeners(event, sensor);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks run for a while, running what they post to the main thread. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		idle();
	}

	/** Starts the manifest's launcher activity and follows the activities it starts. */
	public Activity launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		Activity shown = null;
		while (intent != null) {
			Class<? extends Activity> type;
			try {
				type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.add(controller);
			idle();
			Activity activity = controller.get();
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
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// An activity already past a step keeps its state.
			}
		}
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
}
