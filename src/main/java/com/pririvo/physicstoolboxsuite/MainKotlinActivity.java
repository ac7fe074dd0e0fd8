/*
 * Hosts the sensor screens in one fragment frame, switched from the navigation drawer and the
 * options menu. Every switch is a replace plus addToBackStack, and before each drawer or menu
 * navigation rememberScreen records the back stack depth, screen key and title so back can restore
 * them. currentScreen is a string key such as "Gyro" or its info variant "GyroPref", and the
 * settings and info items branch on it. The action bar shows titleView as a custom view whose text
 * is set by hand on each switch.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayDeque;
import java.util.HashMap;

import app.accelerometer.AccelerometerFragment;
import app.accelerometer.AccelerometerFragment2;
import app.accelerometer.FileListFragment;
import app.accelerometer.GyroscopeFragment;
import app.accelerometer.GyroscopeFragment2;
import app.accelerometer.InclinometerDescriptionFragment;
import app.accelerometer.InclinometerFragment;
import app.accelerometer.LinearAccelerationFragment;
import app.accelerometer.NoGyroscopeFragment;
import app.accelerometer.NoGyroscopeTextFragment;
import app.accelerometer.SensorRateFragment;

public final class MainKotlinActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Screen key: "Accelerometer", "Linear", "Gyro" or "Orientation", or one of these with "Pref"
	 * appended while its info screen is open; onCreate sets it to "Accelerometer".
	 */
	private String currentScreen;
	/**
	 * 1 while portrait is pinned, else 0; starts at 0 on each activity creation, and nothing in
	 * this class reads the stored "orientation" preference back.
	 */
	private int orientationLock;
	private ActionBarDrawerToggle drawerToggle;
	public TextView titleView;
	/**
	 * Created lazily by findCachedView; maps a view id to the view found in the content layout.
	 */
	private HashMap<Integer, View> viewCache;
	/**
	 * What showed before each drawer or menu navigation: the back stack depth, currentScreen and
	 * the title. Back gives them back once it pops that navigation.
	 */
	private final ArrayDeque<Object[]> previousScreens = new ArrayDeque<>();

	/**
	 * Call before committing the transaction so the saved depth is the count the new entry sits
	 * just above: depth 1 is recorded, the commit brings the count to 2, and popping back to 1
	 * matches the record.
	 */
	private void rememberScreen() {
		previousScreens.push(new Object[] {getSupportFragmentManager().getBackStackEntryCount(), currentScreen, titleView.getText()});
	}


	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Read on each selection; without the gyroscope feature, both the linear and gyroscope
		// items show a placeholder fragment.
		boolean gyroSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		// Recorded even for an item id no case matches, which adds no entry; onBackPressed's loop
		// drops such a record once the count falls to its depth.
		rememberScreen();
		switch (item.getItemId()) {
			case R.id.g_force_meter: {
				currentScreen = "Accelerometer";
				AccelerometerFragment accelerometerFragment = new AccelerometerFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_frame, accelerometerFragment, accelerometerFragment.getClass().getSimpleName())
						.addToBackStack(null).commit();
				titleView.setText(R.string.g_force_meter);
				break;
			}
			case R.id.linear_accelerometer: {
				if (gyroSupported) {
					currentScreen = "Linear";
					LinearAccelerationFragment linearFragment = new LinearAccelerationFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, linearFragment, linearFragment.getClass().getSimpleName())
							.addToBackStack(null).commit();
					titleView.setText(R.string.lineal_accel);
				} else {
					NoGyroscopeTextFragment nogyroFragment = new NoGyroscopeTextFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, nogyroFragment, nogyroFragment.getClass().getSimpleName())
							.addToBackStack(null).commit();
					titleView.setText(R.string.lineal_accel);
				}
				break;
			}
			case R.id.gyroscope: {
				if (gyroSupported) {
					currentScreen = "Gyro";
					GyroscopeFragment2 gyroscopeFragment = new GyroscopeFragment2();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, gyroscopeFragment, gyroscopeFragment.getClass().getSimpleName())
							.addToBackStack(null).commit();
					titleView.setText(R.string.gyroscope);
				} else {
					NoGyroscopeFragment nogyroFragment = new NoGyroscopeFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, nogyroFragment, nogyroFragment.getClass().getSimpleName())
							.addToBackStack(null).commit();
					titleView.setText(R.string.gyroscope);
				}
				break;
			}
			case R.id.inclinometer: {
				currentScreen = "Orientation";
				InclinometerFragment inclinometerFragment = new InclinometerFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_frame, inclinometerFragment, inclinometerFragment.getClass().getSimpleName())
						.addToBackStack(null).commit();
				titleView.setText(R.string.inclinometer);
				break;
			}
		}

		// The drawer closes after every selection, matched or not, and returning true marks the
		// item as selected.
		DrawerLayout drawer = (DrawerLayout) findCachedView(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Looks each id up once and keeps the result; a null result is stored too, but since get then
	 * returns null, the lookup is repeated on the next call.
	 */
	public View findCachedView(int id) {
		if (viewCache == null) {
			viewCache = new HashMap<>();
		}
		View view = viewCache.get(id);
		if (view == null) {
			view = this.findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findCachedView(R.id.drawer_layout);
		// An open drawer is closed first, without touching fragments or the saved screens.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			// super handles the pop, and the loop then compares each record with the count left
			// afterwards.
			super.onBackPressed();
			// A record whose depth is at or above the remaining count belongs to a popped or never
			// committed navigation; the last one popped is the oldest, so its values win. E.g.
			// records [1, Accelerometer] and [2, Gyro] at count 3: back leaves 2, pops only the
			// second and restores Gyro.
			while (!previousScreens.isEmpty() && (Integer) previousScreens.peek()[0] >= getSupportFragmentManager().getBackStackEntryCount()) {
				Object[] previous = previousScreens.pop();
				currentScreen = (String) previous[1];
				titleView.setText((CharSequence) previous[2]);
			}
		} else {
			// The first screen's own back stack entry is not popped, which would leave an empty frame.
			finish();
		}

	}

	/**
	 * The initial fragment goes onto the back stack too, giving a count of 1 that onBackPressed
	 * treats as the bottom.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_kotlin);
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.g_force_meter);
		}

		titleView = new TextView(this);
		titleView.setText(R.string.g_force_meter);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(17f);
		// setDisplayOptions replaces the whole flag set, turning the title and up flags off; the
		// setDisplayHomeAsUpEnabled call below turns the up indicator back on, so their order
		// matters.
		this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getSupportActionBar().setCustomView(titleView);
		actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}

		// Registering the toggle as a drawer listener and calling syncState make the toolbar
		// indicator follow the drawer's open state.
		drawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) this.findCachedView(R.id.drawer_layout), (Toolbar) this.findCachedView(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		DrawerLayout drawer = (DrawerLayout) this.findCachedView(R.id.drawer_layout);
		drawer.addDrawerListener(this.drawerToggle);
		this.drawerToggle.syncState();
		NavigationView navigationView = (NavigationView) this.findCachedView(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		AccelerometerFragment accelerometerFragment = new AccelerometerFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_frame, accelerometerFragment, accelerometerFragment.getClass().getSimpleName())
				.addToBackStack(null).commit();
		// No rememberScreen here: back at count 1 finishes, so nothing below this screen needs
		// restoring.
		currentScreen = "Accelerometer";
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The drawer toggle handles the home button first
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case R.id.action_settings:
				// currentScreen is not changed in this case, so at most one test matches; the
				// Orientation keys open the same preferences activity as the Accelerometer ones.
				if ("Accelerometer".equals(currentScreen) || "AccelerometerPref".equals(currentScreen)) {
					startActivity(new Intent(this.getApplicationContext(), PreferencesActivity.class));
				}
				if ("Linear".equals(currentScreen) || "LinearPref".equals(currentScreen)) {
					startActivity(new Intent(this.getApplicationContext(), PreferencesLinear.class));
				}
				if ("Gyro".equals(currentScreen) || "GyroPref".equals(currentScreen)) {
					startActivity(new Intent(this.getApplicationContext(), PreferencesGyroscope.class));
				}
				if ("Orientation".equals(currentScreen) || "OrientationPref".equals(currentScreen)) {
					startActivity(new Intent(this.getApplicationContext(), PreferencesActivity.class));
				}
				break;
			case R.id.menu_info:
				// Recorded even when currentScreen already ends in "Pref" and no branch runs; the
				// next back then drops the record.
				rememberScreen();
				// The tests run in sequence, but each match sets a "Pref" key that no later test
				// accepts, so at most one fragment is committed; the title is left as it was.
				if ("Accelerometer".equals(currentScreen)) {
					AccelerometerFragment2 accelerometerPref = new AccelerometerFragment2();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, accelerometerPref, accelerometerPref.getClass().getSimpleName())
							.addToBackStack(null).commit();
					currentScreen = "AccelerometerPref";
				}
				if ("Linear".equals(currentScreen)) {
					SensorRateFragment linearPref = new SensorRateFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, linearPref, linearPref.getClass().getSimpleName())
							.addToBackStack(null).commit();
					currentScreen = "LinearPref";
				}
				if ("Gyro".equals(currentScreen)) {
					GyroscopeFragment gyroPref = new GyroscopeFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, gyroPref, gyroPref.getClass().getSimpleName())
							.addToBackStack(null).commit();
					currentScreen = "GyroPref";
				}
				if ("Orientation".equals(currentScreen)) {
					InclinometerDescriptionFragment orientationPref = new InclinometerDescriptionFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, orientationPref, orientationPref.getClass().getSimpleName())
							.addToBackStack(null).commit();
					currentScreen = "OrientationPref";
				}
				break;
			case R.id.menu_load_file:
				rememberScreen();
				Context applicationContext = this.getApplicationContext();
				// list() gives the entry names in the app's private files directory; only a
				// non-empty listing opens the file list.
				if (applicationContext.getFilesDir().list().length > 0) {
					FileListFragment loadFileFragment = new FileListFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_frame, loadFileFragment, loadFileFragment.getClass().getSimpleName())
							.addToBackStack(null).commit();
					// Only the title changes; currentScreen keeps the previous key, so settings
					// still open that screen's preferences.
					titleView.setText(R.string.load);
				} else {
					// Nothing is committed on this path, so the next back drops the record pushed
					// above.
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme);
					builder.setTitle(this.getString(R.string.empty_folder));
					builder.setMessage(this.getString(R.string.no_files));
					builder.setPositiveButton("OK", null);
					builder.show();
				}
				break;
			case R.id.menu_portrait_lock:
				// Toggles the lock. Locked (1) releases the orientation; unlocked pins portrait. The
				// preference gets the new lock value, written asynchronously by apply and
				// synchronously by commit.
				if (this.orientationLock == 1) {
					this.orientationLock = 0;
					editor.putInt("orientation", 0);
					editor.apply();
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					this.orientationLock = 1;
					editor.putInt("orientation", 1);
					editor.commit();
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			default:
				// Unhandled items go to the superclass; handled ones break out to return true.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
