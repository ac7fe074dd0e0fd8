/*
 * Tests the load-file menu end to end: each test writes files into the app's files directory,
 * launches the app past the intro, and opens the menu item. The tests then check the dialog that
 * appears, the file list, a file's detail screen, the share chooser and the delete confirmation.
 * Files must be written before launchPastIntro so that the list built on opening reflects them.
 * Every test checks through frameTexts which screen is shown at the end, and tearDown closes the
 * device that each test instance creates.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The "load file" menu: the file list, a file's details, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	/**
	 * A new Device is built for each test instance, because JUnit makes one instance per test
	 * method; tearDown closes it.
	 */
	private final Device device = new Device();
	private Activity main;

	@Before
	public void setUp() {
		// Runs before any launchPastIntro call, so every test starts with the full sensor set in
		// place.
		Device.giveAll();
	}

	@After
	public void tearDown() {
		device.close();
	}

	private static String str(int id) {
		return Device.context().getString(id);
	}

	/**
	 * Sizes are in bytes, and the detail screen divides them by 1024 with truncation, so 3000
	 * bytes reads "2 Kb".
	 */
	private static File write(String name, int size) throws IOException {
		File file = new File(Device.context().getFilesDir(), name);
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// Cycles through a to z so the file has known content that the share test can compare
			// byte for byte.
			bytes[i] = (byte) ('a' + i % 26);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	private List<String> frameTexts() {
		// Collects every text under fragment_frame, which tells the tests which screen the frame
		// currently holds.
		return Device.texts(main.findViewById(R.id.fragment_frame));
	}

	private AlertDialog openLoadFile() {
		shadowOf(main).clickMenuItem(R.id.menu_load_file);
		// Idles the main looper so the dialog the menu click opens exists before getLatestDialog
		// reads it.
		Device.idle();
		// Returns the empty-folder dialog or the storage notice, depending on whether the files
		// directory holds anything.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void withNoFileTheEmptyFolderDialogShows() {
		main = device.launchPastIntro();
		// Precondition: the files directory is empty, so the menu takes the empty-folder path.
		assertEquals(0, Device.context().getFilesDir().list().length);
		AlertDialog dialog = openLoadFile();
		assertTrue(dialog.isShowing());
		assertEquals(str(R.string.empty_folder), shadowOf(dialog).getTitle().toString());
		assertEquals(str(R.string.no_files), shadowOf(dialog).getMessage().toString());
		// The empty-folder dialog leaves the g_force screen in the frame rather than switching to
		// the list.
		assertTrue(frameTexts().contains(str(R.string.g_force)));
	}

	@Test
	public void listDetailShareAndDeleteAFile() throws IOException {
		File file = write("run1.csv", 3000);
		write("run2.csv", 10);
		main = device.launchPastIntro();
		AlertDialog notice = openLoadFile();
		// With files present, the latest dialog is the storage-location notice while the list
		// opens behind it under the "load" title.
		assertEquals(str(R.string.title_storage_location_changed), shadowOf(notice).getTitle().toString());
		assertEquals(str(R.string.load), ((MainKotlinActivity) main).titleView.getText().toString());
		assertTrue(frameTexts().containsAll(List.of("run1.csv", "run2.csv")));

		Device.tap(main.findViewById(R.id.recycler_view), "run1.csv");
		// 3000 / 1024 = 2.93, shown as "2 Kb"; the date line is Date.toString of the file's
		// lastModified.
		assertEquals(List.of(str(R.string.file_name) + ": run1.csv", str(R.string.size) + " 2 Kb",
				str(R.string.date_last_modified) + " " + new Date(file.lastModified())),
				frameTexts().subList(0, 3));

		main.findViewById(R.id.fab).performClick();
		// The share button must start a chooser that wraps an ACTION_SEND whose stream is a
		// content URI, and reading that URI yields the file's exact bytes.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		try (InputStream in = Device.context().getContentResolver().openInputStream(uri)) {
			assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), in.readAllBytes());
		}

		main.findViewById(R.id.delete_button).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button cancels, so the file must still exist afterwards.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertTrue(file.exists());
		main.findViewById(R.id.delete_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertFalse(file.exists());
		assertTrue(new File(Device.context().getFilesDir(), "run2.csv").exists());
		assertTrue(frameTexts().contains(str(R.string.g_force)));
	}

	@Test
	public void sizeShowsKbUnder1024KbAndMbFrom1024Kb() throws IOException {
		// 1048575 bytes gives 1048575 / 1024 = 1023.99, truncated to "1023 Kb"; 1048576 bytes is
		// exactly 1024 Kb and shows as "1 Mb".
		write("under.csv", 1024 * 1024 - 1);
		write("mega.csv", 1024 * 1024);
		main = device.launchPastIntro();
		openLoadFile();
		Device.tap(main.findViewById(R.id.recycler_view), "under.csv");
		assertTrue(frameTexts().contains(str(R.string.size) + " 1023 Kb"));
		// Opens the menu again to get back to the list before tapping the second file.
		openLoadFile();
		Device.tap(main.findViewById(R.id.recycler_view), "mega.csv");
		assertTrue(frameTexts().contains(str(R.string.size) + " 1 Mb"));
	}
}
