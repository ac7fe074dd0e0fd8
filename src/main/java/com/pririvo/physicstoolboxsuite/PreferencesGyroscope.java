package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pririvo.android.physicstoolboxaccelerometer.R;

/**
 * Gyroscope settings screen that also listens to the gyroscope itself. This lets the rate options
 * show the rate actually measured while the screen is open.
 */
public class PreferencesGyroscope extends PreferenceActivity implements SensorEventListener {
	private SensorManager fastestSensorManager;
	private SensorManager gameSensorManager;
	private SensorManager uiSensorManager;
	private SensorManager normalSensorManager;
	private boolean fastestEnabled;
	private boolean gameEnabled;
	private boolean normalEnabled;
	private boolean uiEnabled;
	CheckBoxPreference localCheckboxPref, checkboxPref, fastestCheckboxPref, normalCheckboxPref, lineSmallCheckboxPref, lineMediumCheckboxPref, lineLargeCheckboxPref;
	Preference changelogPref, fastestPref, gamePref, normalPref;
	
	/**
	 * 0 marks that no sample has been timed yet. restartSensors sets it back to 0 so timing
	 * starts over. Times are whole System.nanoTime values.
	 */
	private long startTime = 0;
	private long currentTime = 0;
	protected float sampleRate = 0.0f;
	/**
	 * sampleCount is read before it is incremented, so the rate counts only earlier samples. With
	 * 90 earlier samples over 0.5 s, sampleRate is 90 / 0.5 = 180 Hz. On the first sample both the
	 * count and the elapsed time are 0, which gives NaN, and Math.round turns NaN into 0.
	 */
	private int sampleCount = 0;
	
	/**
	 * A basic tool used to compute and update the current data collection rate while registered to receive sensor values from a sensor manager
	 * The general method is as follows: When we get the value for the first sensor sample, at that instant we get the current system clock time.
	 * Then when we get the value for each additional sensor sample, at that instant we get the current system clock time, take the difference
	 * between the current time and startTime, and divide the number of samples taken by it to compute the average sample rate.
	 * 
	 */
	public void updateSampleRate()
	{
		
		//Get the very first time this method was called, don't change it ever again b/c it gets us the beginning time
		if(startTime == 0)
			startTime = System.nanoTime();
		
		//Update the current time
		currentTime = System.nanoTime();
		
		//Update the sample rate
		sampleRate = (float)sampleCount++/((currentTime - startTime)/1000000000.0f);
		
	}
	
	/**
	 * Rereads the four rate keys and registers the gyroscope listener to match them. The counters
	 * are reset so samples taken at the old rate don't weigh on the new average. This runs from
	 * onCreate, onResume and both rate checkbox listeners.
	 */
	public void restartSensors()
	{
		// Unregistering comes before the reset and the new registrations so the average covers
		// only the new setting.
		fastestSensorManager.unregisterListener(PreferencesGyroscope.this); 		//Unregister current listeners
		startTime = 0;															//Reset variables used to determine sample collection rate
		sampleRate = 0.0f;														//Reset variables used to determine sample collection rate
		sampleCount = 0;														//Reset variables used to determine sample collection rate
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A key that was never stored reads as false, so that rate stays off.
		fastestEnabled = prefs.getBoolean("fastest", false);					//Get new values from user preferences
		gameEnabled = prefs.getBoolean("game", false);							//Get new values from user preferences
		uiEnabled = prefs.getBoolean("ui", false);								//Get new values from user preferences
		normalEnabled = prefs.getBoolean("normal", false);						//Get new values from user preferences
		// With none of the four enabled nothing is registered, no samples arrive, and the
		// summaries keep their last text.
		if(fastestEnabled || normalEnabled || uiEnabled || gameEnabled)			//Finally, register sensor listeners, if we want them
		{
			// Several rates can be on at once. Each enabled one registers this same listener, so
			// every event from any of them adds to the one shared sample count.
			if(fastestEnabled)
				fastestSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
			if(gameEnabled)
				gameSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
			if(uiEnabled)
				uiSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
			if(normalEnabled)
				normalSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
   @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// This must come before super.onCreate and addPreferencesFromResource, because requesting
		// a window feature after content exists throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencesgyro);
		this.findPreference("rate_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Uri marketUri = Uri.parse("market://details?id=com.example.app");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
				startActivity(marketIntent);
				return true;
			}
		});
		this.findPreference("email_developer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/plain");
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
				email.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Accelerometer");
				startActivity(Intent.createChooser(email, "Share via"));
				return true;
			}
		});
		this.findPreference("website").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://www.app.example"));
				startActivity(browserIntent);
				return true;
				
			}
		});
		this.findPreference("community").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse("https://www.facebook.com/example/"));
					startActivity(browserIntent);
					return true;
				}
			}
		);
		this.findPreference("twitt").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://twitter.com/example"));
				startActivity(browserIntent);
				return true;
			}
		});
		this.findPreference("aboutus").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent aboutusIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
				startActivity(aboutusIntent);
				return true;
				
			}
		});
		// These casts require checkboxPrefLocal and checkboxPref0 to be CheckBoxPreference entries
		// in R.xml.preferencesgyro.
		localCheckboxPref = (CheckBoxPreference) findPreference("checkboxPrefLocal");
			
		checkboxPref = (CheckBoxPreference) findPreference("checkboxPref0");
		
		checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {
                // This checks this box and clears its partner so the two act as a pair. Because
                // false is returned, the framework applies nothing more, so tapping a checked box
                // leaves it checked.
                checkboxPref.setChecked(true);
                localCheckboxPref.setChecked(false);
                return false;
            }
        });
		localCheckboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {
                localCheckboxPref.setChecked(true);
                checkboxPref.setChecked(false);
                return false;
            }
        });
		
		// fastestPref and fastestCheckboxPref are the same preference looked up twice, and so are
		// normalPref and normalCheckboxPref. onSensorChanged writes summaries through the
		// Preference fields and reads checked state through the checkbox fields.
		fastestPref = findPreference("fastest");
		normalPref = findPreference("normal");
		
		fastestSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		gameSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		uiSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		normalSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		// onSensorChanged reads collectionRate, fastestCheckboxPref and gamePref, and these are
		// only assigned below, after the listener has been registered.
		restartSensors();
		
		collectionRate = getString(R.string.sensor_collection_rate);
		fastestCheckboxPref = (CheckBoxPreference) findPreference("fastest");
		gamePref = findPreference("game");
		normalCheckboxPref = (CheckBoxPreference) findPreference("normal");

		fastestCheckboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The boxes are set before restartSensors because it reads the rate keys back from
				// SharedPreferences. setChecked stores the value at once, so restartSensors sees
				// the new choice rather than the old one.
				fastestCheckboxPref.setChecked(true);
				normalCheckboxPref.setChecked(false);
				restartSensors();
				return false;
			}
		});
		normalCheckboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					fastestCheckboxPref.setChecked(false);
					normalCheckboxPref.setChecked(true);
					restartSensors();
					return false;
				}
			});
		lineSmallCheckboxPref = (CheckBoxPreference) findPreference("linesmall");

		lineMediumCheckboxPref = (CheckBoxPreference) findPreference("linemedium");

		lineLargeCheckboxPref = (CheckBoxPreference) findPreference("linelarge");

		lineSmallCheckboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The clicked line width box is checked and the other two are cleared, so the
					// three act as a single choice; false keeps the framework from applying more.
					lineSmallCheckboxPref.setChecked(true);
					lineMediumCheckboxPref.setChecked(false);
					lineLargeCheckboxPref.setChecked(false);
					return false;
				}
			});
		lineMediumCheckboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					lineSmallCheckboxPref.setChecked(false);
					lineMediumCheckboxPref.setChecked(true);
					lineLargeCheckboxPref.setChecked(false);
					return false;
				}
			});
		lineLargeCheckboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					lineSmallCheckboxPref.setChecked(false);
					lineMediumCheckboxPref.setChecked(false);
					lineLargeCheckboxPref.setChecked(true);
					return false;
				}
			});

		
		//Code that runs when privacy policy is clicked.
		this.findPreference("privacypolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				androidx.appcompat.app.AlertDialog.Builder policydialog = new androidx.appcompat.app.AlertDialog.Builder(PreferencesGyroscope.this, R.style.AppCompatAlertDialogStyle);
				policydialog.setTitle("Privacy Policy");
				policydialog.setMessage("Downloading our apps does not require any registration of personal information with Example Studio. Example Studio does not collect any data on you or your use of any of our applications after it is installed onto your mobile device. After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. Example Studio apps do not require Internet permissions.\n \nApp Permissions Explained\n \nEach Example Studio app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n\u2022\tStorage: to save and/or read recorded sensor data\n \n\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");
				policydialog.setPositiveButton("OK", null);
				policydialog.show();
				return true;
			}
		});
		
		this.findPreference("movingaverage").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder goProAlertDialog = new AlertDialog.Builder(PreferencesGyroscope.this);
				// Learn more opens the store page. No thanks only lets the dialog close.
				goProAlertDialog.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Uri marketUri = Uri.parse("market://details?id=com.example.app.pro");
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
							startActivity(marketIntent);
						}
					})
					.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							//User decided to not go through with upgrading to pro.
						}
					});
				AlertDialog goProDialog = goProAlertDialog.create();
				// The inflated layout must contain goProDialogImage, because onShow looks it up
				// and resizes it.
				goProDialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
				// Remove the title bar
				goProDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);              
				goProDialog.setOnShowListener(new DialogInterface.OnShowListener(){ 
					@Override
					public void onShow(DialogInterface arg0) {
						//Make sure the picture is the right scale for the screen resolution/width
						AlertDialog dlg = (AlertDialog) arg0;
						// The sizing happens in onShow because the view has been laid out by then.
						// Before that, getWidth reports 0.
						ImageView view = (ImageView) dlg.findViewById(R.id.goProDialogImage);
						Bitmap getProBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
								float targetWidth = view.getWidth();
								float bitmapWidth = getProBitmap.getWidth();
								float bitmapHeight = getProBitmap.getHeight();
								// This keeps the image's aspect ratio at the view's width. An 800
								// x 400 bitmap in a 360 px wide view gets a height of 360 * 400 /
								// 800 = 180.
								float targetHeight = targetWidth * bitmapHeight / bitmapWidth;
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(targetWidth), Math.round(targetHeight));
								view.setLayoutParams(layoutParams);
						// The dialog buttons exist only once the dialog is shown, so they are
						// styled here.
						dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
						dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
						dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
						dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
			
					}});
				goProDialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
				goProDialog.show();
				return true;
			}
		});

		changelogPref = findPreference("changelog");
		changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				androidx.appcompat.app.AlertDialog.Builder changelogdialog = new androidx.appcompat.app.AlertDialog.Builder(PreferencesGyroscope.this, R.style.AppCompatAlertDialogStyle);
				changelogdialog.setTitle(getString(R.string.changelog));
				changelogdialog.setMessage(R.string.changelog_notes);
				changelogdialog.setPositiveButton("OK", null);
				changelogdialog.show();
				return true;
			}
		});
	}
	
	//Stop receiving sensor values while the activity is not in the foreground
	@Override
	public void onPause()
	{
		fastestSensorManager.unregisterListener(this);
		
		super.onPause();
		
		
	}

	//Receive them again, with a fresh average, when it comes back
	@Override
	public void onResume()
	{
		super.onResume();
		restartSensors();
	}

	String collectionRate;
	@Override
	public void onSensorChanged(SensorEvent event) {
		// updateSampleRate has already counted this sample, so the modulo check below sees the
		// count including it.
		this.updateSampleRate();
		// On the first event sampleRate is NaN, and rounding it gives 0.
		int roundedRate = Math.round(sampleRate);
		//Only refresh the displayed rate every ninth sample so it stays readable
		if((sampleCount % 9) == 0)
		{
			// Only the selected mode's summary shows a rate, and the other summary gets its static
			// text back.
			if(fastestCheckboxPref.isChecked())
			{
				fastestPref.setSummary(collectionRate + ": " + roundedRate + " Hz");
				normalPref.setSummary(getString(R.string.ui_collect));
			}
			gamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					AlertDialog.Builder goProAlertDialog = new AlertDialog.Builder(PreferencesGyroscope.this);
					goProAlertDialog.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Uri marketUri = Uri.parse("market://details?id=com.example.app.pro");
								Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
								startActivity(marketIntent);
							}
						})
						.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								//User decided to not go through with upgrading to pro.
							}
						});
					AlertDialog goProDialog = goProAlertDialog.create();
					goProDialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
					// Remove the title bar
					goProDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					goProDialog.setOnShowListener(new DialogInterface.OnShowListener(){
						@Override
						public void onShow(DialogInterface arg0) {
							//Make sure the picture is the right scale for the screen resolution/width
							AlertDialog dlg = (AlertDialog) arg0;
							ImageView view = (ImageView) dlg.findViewById(R.id.goProDialogImage);
							Bitmap getProBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
							float targetWidth = view.getWidth();
							float bitmapWidth = getProBitmap.getWidth();
							float bitmapHeight = getProBitmap.getHeight();
							float targetHeight = targetWidth * bitmapHeight / bitmapWidth;
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(targetWidth), Math.round(targetHeight));
							view.setLayoutParams(layoutParams);
							dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
							dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
							dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
							dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
						}});
					goProDialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
					goProDialog.show();
					return true;
				}
			});
			if(normalCheckboxPref.isChecked())
			{
				// Normal mode shows a fixed 1 Hz rather than the measured value in roundedRate.
				normalPref.setSummary(collectionRate + ": 1 Hz");
				fastestPref.setSummary(getString(R.string.fastest_collection));
			}
		}
		
	}
	
}
