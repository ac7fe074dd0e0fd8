/*
 * Shows the device's azimuth, pitch and roll in three text labels and in a bubble view, and
 * records the angles to a CSV file that can be renamed and shared. onSensorChanged sets target
 * angles, and a handler task runs every 20 ms to ease the bubble toward them. It also formats
 * angle text from accelerometer and magnetic readings, which updateReadings puts on the labels
 * and, while recording, into a row buffer written out in blocks of 200. The floating button starts
 * and stops recording, and the pause button freezes labels and rows. onResume reads preferences
 * that choose sensor rates and whether a one-second thread drives updates; onPause halts the
 * smoothing and keeps sensors only while recording.
 */
package app.accelerometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.LevelToolView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class InclinometerFragment extends Fragment implements SensorEventListener {
    Sensor accelerometer;
    Sensor magnetometer;
    float[] accelerometerValues;
    float[] magneticValues;
    float azimuthDegrees, pitchDegrees, rollDegrees;
    private static final int SMOOTH_INTERVAL = 20; // 20 ms
    private boolean stopped;
    protected final Handler handler = new Handler();
    protected Runnable smoothingTask;
    /**
     * Targets hold the latest angles from onSensorChanged; the smoothed values are what the bubble
     * shows, and only the smoothing task moves them toward the targets.
     */
    private float smoothedAzimuth, smoothedPitch, smoothedRoll, targetAzimuth, targetPitch, targetRoll;
    String rollText, azimuthText, pitchText;
    String rollLabel, azimuthLabel, pitchLabel;
    String timeText;
    TextView azimuthView, pitchView, rollView;
    LevelToolView levelView;
    DecimalFormat preciseFormat = new DecimalFormat("0.000000");
    private AccelerateInterpolator interpolator;
    /**
     * 0 while live and 1 while paused; the pause button briefly makes it 2 and then resets it to
     * 0.
     */
    public int pauseToggle = 0;
    private boolean uiMode, fastMode, normalMode;
    Thread updateThread;

    /**
     * recordingStartNanos is a System.nanoTime value taken when recording starts, and
     * elapsedSeconds for each logged row is measured from it.
     */
    double timeOffset, recordingStartNanos = 0, elapsedSeconds = 0;
    boolean useLocalTime;
    private BufferedWriter logWriter;
    /**
     * Column separator for the CSV, switched between ',' and ';' by loadPreferences according to
     * the locale's decimal mark.
     */
    String separator = ",";
    DecimalFormat decimalFormat = new DecimalFormat("0.000");
    /**
     * Pending CSV text holding four strings per row (time, azimuth, pitch, roll), written to the
     * file every 200 rows and on stop.
     */
    ArrayList<String> dataBuffer = new ArrayList<String>();
    private String fileName = "";
    long pauseStartMillis = 0;
    long pauseEndMillis = 0;
    long totalPausedSeconds = 0;
    long totalPausedMillis = 0;
    /**
     * Rows added to dataBuffer since it was last written out.
     */
    private int bufferedRows = 0;
    /**
     * 0 when idle and 1 while recording; the record button increments it, so 2 exists only inside
     * the stop branch before it is reset to 0.
     */
    int recordingState = 0;
    InputMethodManager inputMethodManager;

    char decimalSeparator;

    private SensorManager sensorManager;
    Sensor orientationSensor;

    public InclinometerFragment() {
        // eases the shown angles towards the latest readings
        smoothingTask = new Runnable() {
            @Override
            public void run() {
                // The task stops rescheduling itself once stopped is set or while there is no
                // view, and onResume starts it again.
                if (levelView != null && !stopped) {
                    // The bubble is redrawn only while some angle still differs from its target,
                    // but the task reposts either way.
                    if (smoothedAzimuth != targetAzimuth || targetRoll != smoothedRoll || targetPitch != smoothedPitch) {
                        float azimuthTarget = targetAzimuth;
                        // Shifts the target by 360 so the bubble turns the short way: with
                        // smoothed 350 and target 10 the gap is -340, so the target becomes 370
                        // and the gap becomes 20.
                        if (azimuthTarget - smoothedAzimuth > 180) {
                            azimuthTarget -= 360;
                        } else if (azimuthTarget - smoothedAzimuth < -180) {
                            azimuthTarget += 360;
                        }
                        float azimuthStep = azimuthTarget - smoothedAzimuth;
                        if (Math.abs(azimuthStep) > 1) {
                            azimuthStep = azimuthStep > 0 ? 1 : -1;
                        }
                        // Each tick moves the angle by a fraction of the remaining gap;
                        // AccelerateInterpolator's default curve squares its input, so 0.3 gives
                        // 0.09, and a 20-degree gap from 350 lands at 351.8, which is then wrapped
                        // back into 0..360.
                        smoothedAzimuth = wrapDegrees(smoothedAzimuth + (azimuthTarget - smoothedAzimuth)
                                * interpolator.getInterpolation(Math.abs(azimuthStep) > 1 ? 0.4f : 0.3f));

                        float pitchStep = targetPitch - smoothedPitch;
                        if (Math.abs(pitchStep) > 1) {
                            pitchStep = pitchStep > 0 ? 1 : -1;
                        }
                        // Pitch and roll are not wrapped; they close the same fraction of their
                        // gap on each tick.
                        smoothedPitch = smoothedPitch + (targetPitch - smoothedPitch)
                                * interpolator.getInterpolation(Math.abs(pitchStep) > 1 ? 0.4f : 0.3f);

                        float rollStep = targetRoll - smoothedRoll;
                        if (Math.abs(rollStep) > 1) {
                            rollStep = rollStep > 0 ? 1 : -1;
                        }
                        smoothedRoll = smoothedRoll + (targetRoll - smoothedRoll)
                                * interpolator.getInterpolation(Math.abs(rollStep) > 1 ? 0.4f : 0.3f);

                        levelView.updateAngles(smoothedAzimuth, smoothedPitch, smoothedRoll);
                    }
                    // Reposting every 20 ms gives about 50 bubble updates per second while the
                    // fragment is resumed.
                    handler.postDelayed(smoothingTask, SMOOTH_INTERVAL);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_inclinometer, container, false);
        levelView = rootView.findViewById(R.id.bubble);
        interpolator = new AccelerateInterpolator();

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (orientationSensor == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        final ImageButton pauseButton = rootView.findViewById(R.id.pause_button);

        // This preferences object is captured by the file-name dialog below, which uses it to
        // store the chosen name.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        useLocalTime = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getBoolean("checkboxPrefLocal", false);
        azimuthLabel = getResources().getString(R.string.azimuth);
        pitchLabel = getResources().getString(R.string.pitch);
        rollLabel = getResources().getString(R.string.roll);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // These sensors are the ones onResume registers; getDefaultSensor returns null when the
        // device lacks a sensor, and a null orientationSensor makes onSensorChanged take the
        // bubble targets from the rotation matrix instead.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        azimuthView = rootView.findViewById(R.id.azimuth_value);
        rollView = rootView.findViewById(R.id.roll_value);
        pitchView = rootView.findViewById(R.id.pitch_value);
        azimuthView.setTextColor(Color.rgb(211, 47, 47));
        pitchView.setTextColor(Color.rgb(76, 175, 80));
        rollView.setTextColor(Color.rgb(79, 195, 247));

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);

        // Warns when the device reports no compass, since azimuth comes from magnetic readings;
        // the screen still opens after OK.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.magnetometer_not_detected));
            builder.setMessage(getString(R.string.no_magnetometer));
            builder.setPositiveButton("OK", null);
            builder.show();
        }

        fab.setOnClickListener(new View.OnClickListener() {

                                   @Override
                                   public void onClick(View v) {
                                       // Each tap advances recordingState: going from 0 to 1
                                       // starts a recording, and going from 1 to 2 stops it and
                                       // returns it to 0.
                                       recordingState++;
                                       // Reloaded here so the header and the rows use the
                                       // separator for the current locale.
                                       loadPreferences();
                                       // Rows always go to this one fixed file in app storage; the
                                       // stop dialog renames it.
                                       final File file = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                                       if (recordingState == 1) {
                                           Calendar calendar = Calendar.getInstance();
                                           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                                           String currentTime = sdf.format(calendar.getTime());
                                           fileName = currentTime;
                                           // Removing the pattern's space leaves a name of the
                                           // form yyyy-MM-ddHH.mm.ss, which becomes the dialog's
                                           // default.
                                           fileName = fileName.replaceAll("\\s+", "");
                                           fab.setImageResource(R.drawable.ic_action_av_stop);
                                           // The elapsed-time column counts seconds from this
                                           // instant.
                                           recordingStartNanos = System.nanoTime();
                                           Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                                           try {
                                               // FileWriter without the append flag truncates, so a
                                               // new recording replaces whatever the fixed file
                                               // held.
                                               logWriter = new BufferedWriter(new FileWriter(file));
                                               // The header uses the same separator as the rows so
                                               // its columns line up with the data.
                                               logWriter.write("time" + separator + getString(R.string.azimuth) + separator + getString(R.string.pitch) + separator + getString(R.string.roll) + "\n");
                                           } catch (IOException e) {
                                               Log.e("One", "Could not write file " + e.getMessage());
                                               // No file, no recording: the notice says so and the
                                               // next tap starts again.
                                               Snackbar.make(getView(), "Could not write file " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                                               fab.setImageResource(R.drawable.ic_action_add);
                                               recordingState = 0;
                                               return;
                                           }
                                       }

                                       if (recordingState == 2) {
                                           Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                                           try {
                                               StringBuilder builder = new StringBuilder();
                                               // Rows not yet written by the 200-row flush are
                                               // appended before the file is closed, so the file
                                               // gets every buffered row.
                                               for (String row : dataBuffer) {
                                                   builder.append(row);
                                               }
                                               logWriter.append(builder.toString());
                                               logWriter.flush();
                                               logWriter.close();
                                               dataBuffer.clear();
                                               recordingState = 0;
                                           } catch (IOException e) {

                                               // A failed write is only logged, and the name dialog
                                               // still opens.
                                               Log.e("One", "Could not write file " + e.getMessage());
                                           }

                                           AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
                                           // Uses the Material dialog theme on Lollipop and later,
                                           // and Holo Light before that.
                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                               alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                                           }

                                           alert.setTitle(getString(R.string.file_name));

// Set an EditText view to get user input
                                           final EditText text = new EditText(getActivity().getApplicationContext());
                                           text.setInputType(InputType.TYPE_CLASS_TEXT);
                                           String defaultName = text.getText().toString() + fileName;
                                           text.setText("");
                                           text.append(defaultName);
                                           alert.setView(text);
                                           alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface dialog, int whichButton) {
                                                   // The typed name always gets .csv appended, so
                                                   // typing run1 gives run1.csv.
                                                   fileName = text.getText().toString() + ".csv";

                                                   SharedPreferences.Editor editor = sharedPref.edit();
                                                   // Stored under the key fileName in the default
                                                   // preferences.
                                                   editor.putString("fileName", fileName);
                                                   editor.apply();

                                                   File namedFile = new File(requireContext().getFilesDir(), fileName);
                                                   // Moves the fixed log file to the chosen name in the
                                                   // same directory.
                                                   file.renameTo(namedFile);
                                                   // getUriForFile needs the authority to match a
                                                   // declared FileProvider and the file to lie under
                                                   // one of its configured paths, or it throws
                                                   // IllegalArgumentException.
                                                   Uri uri = FileProvider.getUriForFile(getContext(),
                                                           "com.example.android.physicstoolboxaccelerometer.provider", namedFile);

                                                   Intent intent = new Intent(Intent.ACTION_SEND);
                                                   // Lets the receiving app read the content URI
                                                   // without holding storage permission itself.
                                                   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                   intent.setType("text/plain");
                                                   intent.putExtra(Intent.EXTRA_SUBJECT,
                                                           fileName);
                                                   intent.putExtra(
                                                           Intent.EXTRA_TEXT,
                                                           dataBuffer.toString());
                                                   intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                   startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)));
                                                   InputMethodManager imm = (InputMethodManager)
                                                           getActivity().getSystemService(
                                                                   Context.INPUT_METHOD_SERVICE);
                                                   // Hides the keyboard that was forced open for the
                                                   // name field.
                                                   imm.hideSoftInputFromWindow(text.getWindowToken(),
                                                           0);

                                               }
                                           });
                                           alert.show();
                                           text.requestFocus();
                                           inputMethodManager = (InputMethodManager)
                                                   getActivity().getSystemService(
                                                           Context.INPUT_METHOD_SERVICE);
                                           // Forces the keyboard open so the name can be typed at
                                           // once.
                                           inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                           // State resets as soon as the dialog is shown; the OK
                                           // handler runs later and does not depend on
                                           // recordingState.
                                           fab.setImageResource(R.drawable.ic_action_add);
                                           recordingState = 0;
                                           dataBuffer.clear();

                                       }
                                   }
                               }
        );
        pauseButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pauseToggle going from 0 to 1 pauses, and going from 1 to 2 resumes and
                        // resets it to 0.
                        pauseToggle++;
                        if (pauseToggle == 1) {
                            pauseButton.setImageResource(R.drawable.ic_av_play_arrow);
                            // uptimeMillis does not count time in deep sleep.
                            pauseStartMillis = SystemClock.uptimeMillis();
                            // The toast appears only while recording, because pausing also stops
                            // rows from being logged.
                            if (recordingState == 1) {
                                Context context = getActivity().getApplicationContext();
                                int duration = Toast.LENGTH_SHORT;

                                Toast toast = Toast.makeText(context, R.string.recording_paused, duration);
                                toast.show();
                            }
                        }
                        if (pauseToggle == 2) {
                            pauseButton.setImageResource(R.drawable.ic_av_pause);
                            pauseToggle = 0;
                            pauseEndMillis = SystemClock.uptimeMillis();
                            totalPausedSeconds = pauseEndMillis - pauseStartMillis + totalPausedMillis;
                            totalPausedSeconds = totalPausedSeconds / 1000;
                            pauseStartMillis = 0;
                            pauseEndMillis = 0;
                            totalPausedMillis = totalPausedSeconds + totalPausedMillis;
                            if (recordingState == 1) {
                                Context context = getActivity().getApplicationContext();
                                int duration = Toast.LENGTH_SHORT;

                                Toast toast = Toast.makeText(context, R.string.recording_resumed, duration);
                                toast.show();
                            }
                        }
                    }
                });
    return rootView;

}

    /**
     * Picks the CSV separator from the default locale and reads the time and rate preferences; it
     * runs on each resume and each record tap.
     */
    private void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        // With a decimal comma, a value like 1,250 would split into two columns, so ';' separates
        // them; any other decimal mark keeps the previous separator.
        if (decimalSeparator == ',') {
            separator = ";";
        }
        if (decimalSeparator == '.') {
            separator = ",";
        }
        useLocalTime = sharedPref.getBoolean("checkboxPrefLocal", false);
        // fastMode defaults to true, so with no stored preference every sensor event refreshes the
        // labels at SENSOR_DELAY_NORMAL.
        fastMode = sharedPref.getBoolean("fastest", true);
        normalMode = sharedPref.getBoolean("normal", false);
    }


    /**
     * Maps any angle above -720 into 0..360: -30 becomes 690 % 360 = 330, and 370 becomes 1090 %
     * 360 = 10.
     */
    private float wrapDegrees(float degrees) {
        return (degrees + 720) % 360;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Orientation-sensor values are already in degrees; azimuth is negated and wrapped, so
            // a heading of 90 gives 270.
            targetAzimuth = wrapDegrees(-event.values[0]);
            targetPitch = event.values[1];
            targetRoll = event.values[2];
        }
        // Without an orientation sensor, the gravity and magnetic result sets the targets. Azimuth
        // is negated and wrapped as in the orientation-sensor path.
        if (orientationSensor == null) {
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                accelerometerValues = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values;
            }

            if (accelerometerValues != null && magneticValues != null) {
                float[] R = new float[9];
                float[] I = new float[9];
                // getRotationMatrix returns false when it cannot build a matrix, for example in
                // free fall, and the targets then keep their last values.
                boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);
                if (success) {
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(R, orientation);

                    targetAzimuth = wrapDegrees((float) -Math.toDegrees(orientation[0]));
                    targetPitch = (float) Math.toDegrees(orientation[1]);
                    targetRoll = (float) Math.toDegrees(orientation[2]);
                }
            }
        }

        // This block feeds the text and the log, separately from the bubble targets above, and
        // runs for each event once both arrays hold readings.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values;
        }
        if (accelerometerValues != null && magneticValues != null) {
            float[] R = new float[9];
            float[] I = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);
            if (success) {
                float[] orientation = new float[3];
                // getOrientation gives radians in azimuth, pitch, roll order; these are converted
                // to degrees and formatted to three decimals, so 0.5236 rad becomes 30.000, with
                // the locale's decimal mark.
                SensorManager.getOrientation(R, orientation);
                azimuthDegrees = (float) Math.toDegrees(orientation[0]);
                pitchDegrees = (float) Math.toDegrees(orientation[1]);
                rollDegrees = (float) Math.toDegrees(orientation[2]);

                azimuthText = decimalFormat.format(azimuthDegrees);
                pitchText = decimalFormat.format(pitchDegrees);
                rollText = decimalFormat.format(rollDegrees);
            }
            // The labels and the log follow every sensor event, except in normal mode alone, where
            // the one-second thread calls updateReadings instead.
            if (fastMode || !normalMode) {
                updateReadings();
            }

        }
    }

    /**
     * Touches views, so the one-second thread posts it to the UI thread instead of calling it
     * directly.
     */
    private void updateReadings() {
        // The labels freeze while paused, although the angle text keeps updating underneath.
        if (pauseToggle != 1) {
            azimuthView.setText(azimuthLabel + " " + azimuthText + " ");
            pitchView.setText(pitchLabel + " " + pitchText + " ");
            rollView.setText(rollLabel + " " + rollText + " ");
        }
        if (recordingState == 1 && pauseToggle == 0 && timeOffset >= 0 && !useLocalTime) {
            // Elapsed seconds with six decimals: 2,500,000,000 ns after the start gives 2.500000.
            elapsedSeconds = (System.nanoTime() - recordingStartNanos) / 1E9;
            timeText = preciseFormat.format(elapsedSeconds);
            // Each row is four list entries, and the last one ends in a newline.
            dataBuffer.add(timeText + separator);
            dataBuffer.add(azimuthText + separator);
            dataBuffer.add(pitchText + separator);
            dataBuffer.add(rollText + "\n");
            bufferedRows++;
        }
        if (recordingState == 1 && pauseToggle == 0 && timeOffset >= 0  && useLocalTime) {
            // Clock time is logged in place of elapsed seconds when the local-time preference is
            // on.
            String localTime = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            dataBuffer.add(localTime + separator);
            dataBuffer.add(azimuthText + separator);
            dataBuffer.add(pitchText + separator);
            dataBuffer.add(rollText + "\n");
            bufferedRows++;
        }
        // Every 200 rows the buffer goes to the log writer and is emptied, which keeps memory
        // bounded on long recordings; the remainder is written on stop or in onDestroyView.
        if (bufferedRows == 200) {
            StringBuilder builder = new StringBuilder();
            for (String row : dataBuffer) {
                builder.append(row);
            }
            try {
                logWriter.append(builder.toString());

            } catch (IOException e) {
                e.printStackTrace();
            }

            bufferedRows = 0;
            dataBuffer.clear();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen (drawer, restart) ends a running recording: the listener kept through
        // onPause is dropped, and the file gets its buffered rows and is closed.
        if (recordingState == 1) {
            sensorManager.unregisterListener(this);
            try {
                logWriter.append(String.join("", dataBuffer));
                logWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            dataBuffer.clear();
            recordingState = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both steps are needed: stopped ends a run that is already executing, and removeCallbacks
        // drops the one still queued.
        stopped = true;
        handler.removeCallbacks(smoothingTask);

        // While recording, the listener stays registered so rows keep arriving when another screen
        // is in front.
        if (recordingState != 1) {
            sensorManager.unregisterListener(this);
        }

    }
    @Override
    public void onStop() {
        super.onStop();
        // Ends the one-second thread, which exits on the interrupt during its sleep or once the
        // activity is gone.
        if (updateThread != null) {
            updateThread.interrupt();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        stopped = false;
        // Smoothing starts again one second after resume.
        handler.postDelayed(smoothingTask, 1000);
        // fastMode registers all three sensors at SENSOR_DELAY_NORMAL and updates on each event.
        // normalMode registers them with a 1000-microsecond sampling period and lets the thread
        // below refresh once a second. With neither mode, only the accelerometer and magnetometer
        // are registered, at SENSOR_DELAY_UI.
        if (fastMode || normalMode || uiMode) {
            if (fastMode) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);

            }
            if (normalMode) {
                sensorManager.registerListener(this, accelerometer, 1000);
                sensorManager.registerListener(this, magnetometer, 1000);
                sensorManager.registerListener(this, orientationSensor, 1000);
                // Interrupting the previous thread keeps a single ticker after repeated resumes.
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                // The updateThread is only necessary in normal mode
                updateThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (!isInterrupted()) {
                                Thread.sleep(1000);
                                // Stops once the fragment is detached, since getActivity returns
                                // null then.
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateReadings();

                                    }
                                });
                            }

                        } catch (InterruptedException e) {
                            System.out.println("missing activity");
                        }
                    }
                };
                updateThread.start();
            }

        } else { //no preference set.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        useLocalTime = sharedPref.getBoolean("checkboxPrefLocal", false);
        // Keep-screen-on follows the screen_on preference and is cleared otherwise, so a change
        // takes effect on the next resume.
        boolean keepScreenOn = sharedPref.getBoolean("screen_on", false);

        if (keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
