/*
 * Runs two launches of the app with everything given, building a new Device each time and closing
 * it before the next, so the second launch sees what the first stored. After each launch
 * Device.settle waits 1.5 s. show then prints the activity's class name, its title and every text
 * under the decor view, draws the decor view into a bitmap and writes it as a PNG under target.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the launcher activity in Robolectric as a device would, twice,
 * as a fresh install and as a later start, and prints and photographs what each shows. Its name
 * keeps it out of Surefire's default test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws IOException {
		Device.giveAll();
		for (int run = 1; run <= 2; run++) {
			Device device = new Device();
			Activity shown = device.launch();
			Device.settle(1500);
			show(shown, run == 1 ? "fresh install" : "later start", new File("target/start-" + run + ".png"));
			device.close();
		}
	}

	static void show(Activity activity, String label, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + label + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		for (String text : Device.texts(decor)) {
			// Newlines become spaces so that each text stays on one printed line.
			System.out.println("   " + text.replace('\n', ' '));
		}
		// Math.max keeps both sizes at least 1, because Bitmap.createBitmap rejects a zero width
		// or height, as a view that was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// mkdirs creates target when it is missing. The stream is closed by try-with-resources,
		// and the quality of 100 has no effect on lossless PNG.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + png);
	}
}
