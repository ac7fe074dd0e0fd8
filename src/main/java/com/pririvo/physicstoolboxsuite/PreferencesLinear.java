/*
 * Settings screen for the linear acceleration tool that also measures how often the linear
 * acceleration sensor delivers readings. onCreate loads the preference XML and attaches click
 * handlers that open store pages, email, web pages, dialogs and other activities. It also makes
 * groups of checkboxes exclusive by setting each box itself. registerSensors reads four booleans
 * from the default SharedPreferences and registers this activity for the sensor at each enabled
 * delay; onCreate, onResume and the fastest and normal checkbox listeners call it, and onPause
 * unregisters. Each event feeds updateSampleRate, and on every ninth event onSensorChanged writes
 * the rate into the checkbox summaries.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pririvo.android.physicstoolboxaccelerometer.R;

/**
 * Acts as its own SensorEventListener, so the same object is registered and unregistered with the
 * sensor managers and receives every reading.
 */
public class PreferencesLinear extends PreferenceActivity implements SensorEventListener {

    /**
     * Copies of the "fastest", "game", "ui" and "normal" booleans as last read by registerSensors;
     * each true value adds one registration at the matching delay.
     */
    private boolean fastestEnabled;
    private boolean gameEnabled;
    private boolean uiEnabled;
    private boolean normalEnabled;

    /**
     * Nanosecond timestamp of the first event since the last reset; zero means no event has been
     * counted yet.
     */
    private long startTime;
    private long lastTime;
    /**
     * Average events per second since startTime, recomputed on every event by updateSampleRate.
     */
    protected float sampleRate;

    /**
     * Label that onSensorChanged puts in front of the rate, giving summaries like label + ": 18
     * Hz".
     */
    String sensorCollectionRate;

    /**
     * Events counted since the last reset; onSensorChanged updates summaries only when it is a
     * multiple of nine.
     */
    private int sampleCount;

    CheckBoxPreference fastestCheckbox;
    CheckBoxPreference normalCheckbox;
    Preference normalPref;
    Preference fastestPref;
    Preference gamePreference;
    CheckBoxPreference  pref0Checkbox, localCheckbox, lineSmallCheckbox, lineMediumCheckbox, lineLargeCheckbox;
    Preference movingAveragePreference, changelogPreference;

    /**
     * Each is obtained in onCreate from getSystemService(SENSOR_SERVICE) and used for the
     * registration at one delay.
     */
    private SensorManager gameSensorManager;
    private SensorManager fastestSensorManager;
    private SensorManager uiSensorManager;
    private SensorManager normalSensorManager;

    /**
     * Divides the count taken before this event by the seconds elapsed since the first event. On
     * the first call startTime and lastTime are the same instant, so the division is 0 / 0f, which
     * gives NaN, and Math.round in onSensorChanged turns that into 0.
     */
    public void updateSampleRate(){
        if(startTime == 0)
        {
            startTime = System.nanoTime();
        }
        lastTime = System.nanoTime();
        // Example: if the tenth event arrives 0.5 s after the first, sampleCount is 9 before the
        // post-increment, so the rate is 9 / 0.5 = 18 Hz and sampleCount becomes 10.
        sampleRate= sampleCount++ / ((lastTime-startTime)/1000000000f);
    }

    /**
     * Removes this listener and clears the rate counters, so the next reading starts a fresh
     * measurement. It then registers again for each delay whose preference is true. All four
     * preferences default to false, so with none stored no registration is made and no events
     * arrive. The sensor is always looked up through fastestSensorManager, whichever manager does
     * the registration.
     */
    public void registerSensors(){

        fastestSensorManager.unregisterListener(this);
        // Zeroing startTime makes the next updateSampleRate call take that event as the new
        // starting point.
        startTime = 0;
        sampleRate  = 0;
        sampleCount = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        fastestEnabled = prefs.getBoolean("fastest", false);
        gameEnabled = prefs.getBoolean("game", false);
        uiEnabled = prefs.getBoolean("ui", false);
        normalEnabled = prefs.getBoolean("normal", false);

        if (fastestEnabled || normalEnabled || uiEnabled || gameEnabled) {

            if (fastestEnabled) {
                // SENSOR_DELAY_FASTEST asks for readings as quickly as the hardware delivers them;
                // the three branches below use the slower GAME, UI and NORMAL delays.
                fastestSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameEnabled) {
                gameSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_GAME);
            }
            if (uiEnabled) {
                uiSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);
            }
            if (normalEnabled) {
                normalSensorManager.registerListener(this, fastestSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Every findPreference result below is dereferenced or cast straight away, so each key must
     * exist in R.xml.preferenceslinear with the matching preference type.
     */
    @Override
    //noinspection deprecation
    public void onCreate(Bundle savedInstanceState) {

        // Must come before super.onCreate: a window feature has to be requested before content is
        // added, and PreferenceActivity sets up its content there.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferenceslinear);

        System.currentTimeMillis();

        // Opens the store page through an ACTION_VIEW intent on a market URI; returning true marks
        // the click as handled.
        findPreference("rate_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Uri uri = Uri.parse("market://details?id=com.samplelabs.accelerometer");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(goToMarket);

                return true;
            }
        });

        findPreference("email_developer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // ACTION_SEND with a text/plain type can be handled by any app that accepts text.
                // EXTRA_EMAIL takes an array of addresses, and createChooser makes the system show
                // an app picker titled "Share via".
                Intent emailTheDevIntent = new Intent(Intent.ACTION_SEND);
                emailTheDevIntent.setType("text/plain");
                emailTheDevIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@samplelabs.example"});
                emailTheDevIntent.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Accelerometer");
                startActivity(Intent.createChooser(emailTheDevIntent, "Share via"));

                return true;
            }
        });

        findPreference("website").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Opens the URL in whatever app handles ACTION_VIEW for it; the community and
                // twitt handlers below work the same way.
                Intent callWebsite = new Intent(Intent.ACTION_VIEW);
                callWebsite.setData(Uri.parse("http://www.samplelabs.example"));
                startActivity(callWebsite);
                return true;
            }
        });

        findPreference("community").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://www.facebook.com/SampleLabsApps/"));
                startActivity(browserIntent);
                return true;
            }
        });

        findPreference("twitt").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent callTwitt = new Intent(Intent.ACTION_VIEW);
                callTwitt.setData(Uri.parse("https://twitter.com/samplelabs"));
                startActivity(callTwitt);
                return true;
            }
        });

        findPreference("calibratelinear").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Explicit intent, so this always starts CalibrateLinearActivity in this app.
                Intent calibrateAcc = new Intent(getApplicationContext(), CalibrateLinearActivity.class);
                startActivity(calibrateAcc);
                return true;
            }
        });

        localCheckbox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        pref0Checkbox = (CheckBoxPreference) findPreference("checkboxPref0");

        // checkboxPref0 and checkboxPrefLocal act as a pair. Tapping either one checks it and
        // unchecks the other. The listeners set both boxes themselves and return false, so the
        // framework applies nothing after them (a tap on the checked box leaves it checked).
        pref0Checkbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                pref0Checkbox.setChecked(true);
                localCheckbox.setChecked(false);
                return false;
            }
        });

        localCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckbox.setChecked(true);
                pref0Checkbox.setChecked(false);
                return false;
            }
        });

        //Prepare the sensor enabling checkboxes
        fastestPref       = findPreference("fastest");
        findPreference("game");
        findPreference("ui");
        normalPref        = findPreference("normal");

        // registerSensors and onPause use these managers, so they must be assigned before the
        // first registerSensors call below.
        fastestSensorManager   = (SensorManager) getSystemService(SENSOR_SERVICE);
        gameSensorManager   = (SensorManager) getSystemService(SENSOR_SERVICE);
        uiSensorManager   = (SensorManager) getSystemService(SENSOR_SERVICE);
        normalSensorManager   = (SensorManager) getSystemService(SENSOR_SERVICE);

        fastestSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // Events are delivered on the main thread, so onSensorChanged cannot run until the rest of
        // onCreate has assigned fastestCheckbox and the other fields it reads.
        registerSensors();

        sensorCollectionRate = getString(R.string.sensor_collection_rate);
        // fastestCheckbox and fastestPref refer to the same "fastest" item, as normalCheckbox and
        // normalPref do for "normal".
        fastestCheckbox = (CheckBoxPreference) findPreference("fastest");
        gamePreference = findPreference("game");
        normalCheckbox = (CheckBoxPreference) findPreference("normal");

        fastestCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // setChecked persists straight away, so both boxes must be set before
                // registerSensors reads "fastest" and "normal" back from SharedPreferences.
                // Otherwise it would register for the old selection. Returning false keeps the
                // framework from applying the tapped value after this, as for the pair above.
                fastestCheckbox.setChecked(true);
                normalCheckbox.setChecked(false);
                registerSensors();
                return false;
            }
        });

        // Mirror of the fastest listener: it selects normal, clears fastest, then registers again.
        normalCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckbox.setChecked(false);
                normalCheckbox.setChecked(true);
                registerSensors();
                return false;
            }
        });

        findPreference("privacypolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                androidx.appcompat.app.AlertDialog.Builder mBuilder;
                // Written in full because the imported AlertDialog name refers to
                // android.app.AlertDialog; this is the androidx builder with the given style.
                mBuilder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesLinear.this, R.style.AppCompatAlertDialogStyle);
                mBuilder.setTitle("Privacy Policy");
                mBuilder.setMessage("Downloading our apps does not require any registration of personal information with Sample Labs. Sample Labs does not collect any data on you or your use of any " +
                        "of our applications after it is installed onto your mobile device. After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal " +
                        "memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. Sample Labs apps do not require Internet permissions." +
                        "\n \nApp Permissions Explained" +
                        "\n \nEach Sample Labs app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following " +
                        "permissions are required for the following purposes:\n" +
                        "•\tLocation: to determine precise location via the GPS (for the GPS mode)\n " +
                        "\n•\tPhotos/Media/Files: to save and/or read recorded sensor data\n " +
                        "\n•\tStorage: to save and/or read recorded sensor data\n " +
                        "\n•\tCamera: to control the camera flash (for the Stroboscope mode)\n " +
                        "\n•\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n " +
                        "\n•\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n" );

                // A null listener makes OK simply close the dialog.
                mBuilder.setPositiveButton("OK", null);
                mBuilder.show();

                return true;
            }
        });

        movingAveragePreference = findPreference("movingaverage");
        movingAveragePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds the upgrade prompt: the positive button opens a store page and the
                // negative one only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesLinear.this);
                // Add action buttons
                builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Uri uri = Uri.parse("market://details?id=com.samplelabs.suitepro");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    }
                })
                        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                // The dialog is created, not yet shown, so its view, window feature, show listener
                // and background can be set first. requestWindowFeature has to precede the
                // building of the dialog's content.
                final AlertDialog dialog = builder.create();
                LayoutInflater inflater = getLayoutInflater();
                dialog.setView(inflater.inflate(R.layout.fragment_get_pro, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Dynamically calculate the size of the get pro image and store it in layoutparams2
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        ImageView goProDialogImage = (ImageView) dialog.findViewById(R.id.goProDialogImage);
                        Bitmap mPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                        float dialogWidth = goProDialogImage.getWidth();
                        // Keeps the bitmap's aspect ratio at the image view's current width: a
                        // view 900 px wide and a 600 by 400 bitmap give 900 * 400 / 600 = 600 px
                        // of height. The decoded bitmap is used only for its size.
                        ViewGroup.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Math.round(dialogWidth), Math.round(dialogWidth * mPhoto.getHeight() / mPhoto.getWidth()));
                        goProDialogImage.setLayoutParams(layoutParams2);
                        // The buttons are looked up and styled here because they are taken from
                        // the dialog once it has been shown.
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
                    }
                });
                // Background colour for the whole dialog window, applied before show.
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setBackgroundDrawableResource(R.color.my_primary);
                dialog.show();
                return true;
            }

        });

        lineSmallCheckbox = (CheckBoxPreference) findPreference("linesmall");
        lineMediumCheckbox = (CheckBoxPreference) findPreference("linemedium");
        lineLargeCheckbox = (CheckBoxPreference) findPreference("linelarge");

        // linesmall, linemedium and linelarge form a group. Tapping any one checks it and
        // unchecks the other two; as for the pairs above, the listeners return false.
        lineSmallCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckbox.setChecked(true);
                lineMediumCheckbox.setChecked(false);
                lineLargeCheckbox.setChecked(false);
                return false;
            }
        });

        lineMediumCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckbox.setChecked(false);
                lineMediumCheckbox.setChecked(true);
                lineLargeCheckbox.setChecked(false);
                return false;
            }
        });

        lineLargeCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckbox.setChecked(false);
                lineMediumCheckbox.setChecked(false);
                lineLargeCheckbox.setChecked(true);
                return false;
            }
        });

        // Title and message both come from string resources.
        changelogPreference = findPreference("changelog");
        changelogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                androidx.appcompat.app.AlertDialog.Builder mBuilder;
                mBuilder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesLinear.this, R.style.AppCompatAlertDialogStyle);
                mBuilder.setTitle(getString(R.string.changelog));
                mBuilder.setMessage(R.string.changelog_notes);
                mBuilder.setPositiveButton("OK", null);
                mBuilder.show();

                return true;
            }
        });

        findPreference("aboutus").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Explicit intent to AboutUsActivity in this app.
                Intent callAboutUs = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(callAboutUs);
                return true;
            }
        });

    }


    /**
     * registerSensors first removes this listener and zeroes the counters, so the rate shown after
     * returning to the screen is measured afresh for the stored choices.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerSensors();
    }

    @Override
    public void onPause() {
        // Stops sensor delivery while the screen is not in front. onResume registers again
        // through registerSensors.
        fastestSensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * The reading's values are not used; only its arrival counts toward the rate. Because
     * updateSampleRate has already incremented sampleCount, the check passes at counts 9, 18, 27
     * and so on, so the summaries change on every ninth event.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        updateSampleRate();
        // Rounded to whole hertz for display, so 17.6 becomes 18.
        int frequency = Math.round(sampleRate);
        if ((sampleCount % 9 == 0)) {
            // With fastest checked, its summary shows the measured rate and normal's shows fixed
            // text. With normal checked, normal's shows a fixed 1 Hz and fastest's shows fixed
            // text, so only the fastest choice displays a measured value.
            if (fastestCheckbox.isChecked()) {
                fastestPref.setSummary(sensorCollectionRate + ": " + frequency + " Hz");
                normalPref.setSummary(getString(R.string.ui_collect));
            }

                // The game item's click handler is attached here, inside the ninth-event block, so
                // it is set only after nine events have arrived. Each later pass replaces it with
                // a new one that opens the same upgrade prompt as the moving average item.
                gamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesLinear.this);
                        // Add action buttons
                        builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Uri uri = Uri.parse("market://details?id=com.samplelabs.suitepro");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            }
                        })
                                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });
                        final AlertDialog dialog = builder.create();
                        LayoutInflater inflater = getLayoutInflater();
                        dialog.setView(inflater.inflate(R.layout.fragment_get_pro, null));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Dynamically calculate the size of the get pro image and store it in layoutparams2
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {

                                ImageView goProDialogImage = (ImageView) dialog.findViewById(R.id.goProDialogImage);
                                Bitmap mPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                                float dialogWidth = goProDialogImage.getWidth();
                                // Same aspect-ratio sizing as in the moving average prompt: height
                                // is width times bitmap height over bitmap width.
                                ViewGroup.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Math.round(dialogWidth), Math.round(dialogWidth * mPhoto.getHeight() / mPhoto.getWidth()));
                                goProDialogImage.setLayoutParams(layoutParams2);
                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
                            }
                        });
                        Window dialogWindow = dialog.getWindow();
                        dialogWindow.setBackgroundDrawableResource(R.color.my_primary);
                        dialog.show();
                        return true;
                    }
                });
            if (normalCheckbox.isChecked()) {
                normalPref.setSummary(sensorCollectionRate + ": 1 Hz");
                fastestPref.setSummary(getString(R.string.fastest_collection));
            }

        }

    }

}
