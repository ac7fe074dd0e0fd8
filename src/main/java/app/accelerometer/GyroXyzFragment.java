/*
 * Shows live gyroscope readings as text and on three scrolling line charts, one per axis, and can
 * record them to a CSV file. onSensorChanged stores the latest x, y and z values in fields.
 * updateReadings formats those values for the text views and, while recording, buffers CSV rows
 * that are written out every 100 rows. ChartUpdateTask ticks every 100 ms in the background,
 * advancing a chart clock and sliding the axis windows, and its progress callback appends the
 * current values to the series on the UI thread. The floating button alternately starts and stops
 * a recording, the pause button toggles freezing, and onResume chooses the sensor rate from
 * preferences, so it relies on onCreateView having set up sensorManager and the views first.
 */
package app.accelerometer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import androidx.core.content.FileProvider;

public class GyroXyzFragment extends Fragment implements SensorEventListener {

    /**
     * Six-decimal format for the relative time column, so 1.5 s since the start is written as
     * "1.500000".
     */
    DecimalFormat preciseFormat = new DecimalFormat("0.000000");
    /**
     * Two-decimal format for the displayed and logged axis values and for the maximum range, e.g.
     * 0.1234 becomes "0.12"; it follows the default locale, so its decimal mark may be a comma.
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * The locale's decimal mark, read in loadPreferences to pick a CSV column separator that
     * cannot clash with it.
     */
    char decimalSeparator;
    /**
     * In normal-rate mode, the thread that posts updateReadings to the UI thread once a second; it
     * is interrupted in onStop and before onResume starts a replacement.
     */
    Thread sampleThread;
    /**
     * The running chart updater; onResume replaces it with a fresh instance, while onPause and
     * leaveFragment cancel it.
     */
    protected ChartUpdateTask chartTask;
    private SensorManager sensorManager;
    TextView xValueView, yValueView, zValueView, maxRangeView;
    /**
     * Line style of the y series; onResume sets its width together with xRenderer and zRenderer.
     */
    XYSeriesRenderer yRenderer = new XYSeriesRenderer();
    XYSeriesRenderer zRenderer = new XYSeriesRenderer();
    /**
     * startNanos is the System.nanoTime value at recording start, sampleTime is the seconds since
     * then for the time column, and elapsedSeconds is the chart clock that ChartUpdateTask
     * advances by 0.1 each tick.
     */
    double startNanos = 0,
            sampleTime = 0,
            elapsedSeconds, sampleNr = 0;
    /**
     * CSV column separator; loadPreferences sets ";" for comma-decimal locales so that a value
     * such as "0,12" stays in one column, and "," otherwise.
     */
    String separator = ",";
    InputMethodManager inputMethodManager;
    String timeText;
    /**
     * Null on devices without a gyroscope; the maximum range then shows as 0.00 and a dialog
     * reports the missing sensor.
     */
    Sensor gyroSensor;
    /**
     * Rows buffered since the last write to logWriter; updateReadings writes the buffer when this
     * reaches 100 and resets it.
     */
    private int sampleCount = 0;
    /**
     * Set to a timestamp when recording starts, then replaced by the user's entry plus ".csv" when
     * the file is named.
     */
    private String fileName = "";
    /**
     * The datasets are fields of the fragment instance, so their points outlive a destroyed and
     * recreated view; each holds a single series.
     */
    private XYMultipleSeriesDataset xDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset yDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset zDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer xChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer yChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer zChartRenderer = new XYMultipleSeriesRenderer();
    /**
     * Null whenever there is no live view; onDestroyView clears them and onResume builds new ones.
     */
    private GraphicalView xChartView, yChartView, zChartView;
    /**
     * The series that onProgressUpdate appends to; each is the single series of its dataset.
     */
    private XYSeries xSeries, ySeries, zSeries;
    /**
     * Open only between the start and stop of a recording; writes to accelerometer_log.csv in the
     * app's private files directory.
     */
    private BufferedWriter logWriter;
    /**
     * From preference "checkboxPrefLocal": when true, the time column holds wall-clock time of day
     * instead of seconds since the recording started.
     */
    boolean useLocalTime;
    /**
     * pauseStart and pauseEnd are millisecond stamps of the current pause; totalPaused sums all
     * finished pauses and is subtracted from chart x-values.
     */
    long pauseStart = 0, pauseEnd = 0, totalPaused = 0;
    /**
     * Latest reading per axis, written by onSensorChanged and read on the UI thread by
     * updateReadings and onProgressUpdate.
     */
    private float valueX = 0, valueY = 0, valueZ = 0;
    /**
     * Sensor rate preferences; normalMode also moves updateReadings from every sensor event to the
     * once-per-second thread.
     */
    private boolean fastest, gameMode, normalMode;
    XYSeriesRenderer xRenderer = new XYSeriesRenderer();
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Pending CSV text, four entries per row: time plus separator, x plus separator, y plus
     * separator, and z plus newline; it is joined in order when written.
     */
    ArrayList<String> dataBuffer = new ArrayList<>();
    DecimalFormat df = new DecimalFormat("0.000");
    /**
     * Base for the PhysicsToolboxAccelerometer folder created in onCreateView.
     */
    File sdcard = Environment.getExternalStorageDirectory();
    /**
     * 0 means running and 1 means paused; the pause button increments it, and a value of 2 is
     * reset to 0 at once.
     */
    public int pauseState = 0;
    /**
     * 0 means idle and 1 means recording; the floating button increments it, and reaching 2 stops
     * the recording and resets it to 0.
     */
    int recordingState = 0;

    // The Gyroscope sensor returns three values x,y,z values.
    private void updateReadings() {
        // Each value is formatted once and shared by the CSV rows and the text views, so the file
        // holds exactly the two-decimal values shown on screen.
        final String x, y, z; // x,y,z values from gyroscope
        x = twoDecimalFormat.format(valueX);
        y = twoDecimalFormat.format(valueY);
        z = twoDecimalFormat.format(valueZ);

        // Relative-time row, added only while recording and not paused; for example, 2.5e9 ns
        // after startNanos gives sampleTime 2.5 and the time text "2.500000".
        if (pauseState == 0 && recordingState == 1 && sampleNr >= 0 && !useLocalTime) {
            sampleTime = (System.nanoTime() - startNanos) / 1000000000.0;
            timeText = preciseFormat.format(sampleTime);
            dataBuffer.add(timeText + separator);
            dataBuffer.add(x + separator);
            dataBuffer.add(y + separator);
            dataBuffer.add(z + "\n");
            sampleCount++;

        }
        // Wall-clock row, the complement of the branch above on useLocalTime, so each call adds at
        // most one row; the pattern puts a colon before the milliseconds, as in "14:03:07:250".
        if (pauseState == 0 && recordingState == 1 && sampleNr >= 0 && useLocalTime) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
            String timeStamp = dateFormat.format(new Date());
            dataBuffer.add(timeStamp + separator);
            dataBuffer.add(x + separator);
            dataBuffer.add(y + separator);
            dataBuffer.add(z + "\n");
            sampleCount++;

        }
        // Every 100 rows the 400 buffered strings are joined and appended to the BufferedWriter,
        // which may still hold them in memory until the flush and close at stop.
        if (sampleCount == 100) {
            StringBuilder sBuilder = new StringBuilder();
            for (Object aDataBuffer : dataBuffer) {
                sBuilder.append(aDataBuffer);
            }
            try {
                logWriter.append(sBuilder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The counter and buffer are reset after the try block, so this happens whether or not
            // the append succeeded.
            sampleCount = 0;
            dataBuffer.clear();

        }
        // The on-screen values freeze while paused; the pauseState checks above also stop new rows
        // for that time.
        if (pauseState != 1) {
            xValueView.setText("x: " + x + " ");
            yValueView.setText("y: " + y + " ");
            zValueView.setText("z: " + z + " ");
        }

    } // ends updateReadings

    ////////////////////////////////////  Load Preferences /////////////////////////////////////////////
    private void loadPreferences() {
        // Called on each floating-button press, so the file about to be opened uses the current
        // locale and preferences.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        // A German-style locale, for example, has ',' as its decimal mark, which selects ';'; a
        // locale with any other mark leaves separator at its last value, "," at first.
        if (decimalSeparator == ',') {
            separator = ";";
        }
        if (decimalSeparator == '.') {
            separator = ",";
        }

        // Same keys as onResume reads, so a recording picks up changes made since the last resume.
        useLocalTime = sharedPref.getBoolean("checkboxPrefLocal", false);
        fastest = sharedPref.getBoolean("fastest", false);
        gameMode = sharedPref.getBoolean("game", false);
        normalMode = sharedPref.getBoolean("normal", false);

    }

    //Leave this fragment and go back to GyroscopeFragment2
    private void leaveFragment() {
        // Stops the chart ticker and the sensor before swapping screens; chartTask is set in
        // onResume, so this expects onResume to have run. The replacement is not added to the back
        // stack, unlike the bottom bar path.
        chartTask.cancel(true);
        sensorManager.unregisterListener(this);

        GyroscopeFragment2 gyroFragment = new GyroscopeFragment2();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_frame, gyroFragment);
        ft.commit();

    }

    /**
     * Accuracy changes are ignored; only the values delivered to onSensorChanged are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Inflates the layout, wires the buttons and sensor, and configures the three charts the first
     * time the fragment builds a view; the charts themselves are attached later in onResume.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gyro_x_y_z, container, false);


        // The graph item swaps in GyroscopeFragment2 on the back stack, so going back returns to
        // this same fragment instance with its datasets intact; returning false leaves the item
        // unselected.
        BottomNavigationView navigation = view.findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.graph:
                                GyroscopeFragment2 gyroFragment = new GyroscopeFragment2();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_frame, gyroFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                                break;

                        }

                        return false;
                    }
                });


        xValueView = view.findViewById(R.id.x_values);
        yValueView = view.findViewById(R.id.y_values);
        zValueView = view.findViewById(R.id.z_values);
        // sensorManager is set only here, and onPause, onResume and leaveFragment all use it.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // The null check lets a device without a gyroscope still show a range, 0.00, instead of
        // failing here.
        float maximumRange = gyroSensor == null ? 0 : gyroSensor.getMaximumRange();
        String maxRange = twoDecimalFormat.format(maximumRange);
        maxRangeView = view.findViewById(R.id.max_range_textView);
        maxRangeView.setTextColor(Color.WHITE);
        maxRangeView.setText(getString(R.string.maximum_range) + maxRange);

        PackageManager packageManager = getActivity().getPackageManager();
        // Both a sensor object and the declared feature are required; otherwise the user is warned
        // by a dialog, and setup still continues.
        boolean hasGyro = gyroSensor != null && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);

        if (hasGyro == false) {
            // Gyroscope not detected
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.gyroscope_not_detected));
            builder.setMessage(getString(R.string.device_no_gyroscope));
            builder.setPositiveButton("OK", null);
            builder.show();
        }


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


        useLocalTime = sharedPref.getBoolean("checkboxPrefLocal", false);

        // Creates the folder on external storage when missing; mkdir makes only the last path
        // element. The recording itself is written to the app's files directory instead.
        File dir = new File(sdcard + "/PhysicsToolboxAccelerometer/");

        if (!dir.exists()) {
            dir.mkdir();

        }

        boolean gx = sharedPref.getBoolean("axisGX", true);
        boolean gy = sharedPref.getBoolean("axisGY", true);
        boolean gz = sharedPref.getBoolean("axisGZ", true);
        // Allows zooming the x chart from outside the chart view as well as by touch.
        xChartRenderer.setExternalZoomEnabled(true);

        final FloatingActionButton fab = view.findViewById(R.id.fab);
        final ImageButton pause = view.findViewById(R.id.imageButton);
        final ImageButton stop = view.findViewById(R.id.restart_button);


        final SharedPreferences editorPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // The request is posted so that it runs after the button's first layout pass.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }

        });

        // Each press advances recordingState: 1 starts a recording and 2 stops it, names the file
        // and offers to share it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordingState++;
                // Read before the file is opened so that the header row and all data rows use the
                // same separator.
                loadPreferences();

                // The same file name is used for every recording, and FileWriter without append
                // truncates it, so each start replaces the previous contents until the file is
                // renamed.
                File file = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                if (recordingState == 1) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    String date = dateFormat.format(c.getTime());
                    // The pattern has one space between date and time; replaceAll removes all
                    // whitespace, so the two parts run together in the suggested name.
                    fileName = "" + date;
                    fileName = fileName.replaceAll("\\s+", "");
                    String text = getString(R.string.data_recording_started);

                    Snackbar startSnack = Snackbar.make(getView(), text, Snackbar.LENGTH_SHORT);
                    startSnack.show();
                    // Resetting the start time makes the relative time column begin near zero for
                    // this recording.
                    startNanos = System.nanoTime();

                    // open a file for writing and setup a writer
                    try {
                        // Header row, e.g. time,wx,wy,wz with the comma separator; if opening
                        // fails the error is logged and logWriter keeps whatever it held before.
                        logWriter = new BufferedWriter(new FileWriter(file));
                        logWriter.write("time" + separator + "wx" + separator + "wy" + separator
                                + "wz" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                // On stop, the fewer than 100 rows still in the buffer are appended and the writer
                // is flushed and closed, so the file is complete before it is renamed.
                if (recordingState == 2) {
                    Snackbar stopSnack = Snackbar.make(getView(), R.string.data_recording_stopped,
                            Snackbar.LENGTH_SHORT);
                    stopSnack.show();
                    try {
                        StringBuilder sBuilder = new StringBuilder();
                        for (Object aDataBuffer : dataBuffer) {
                            sBuilder.append(aDataBuffer);
                        }
                        logWriter.append(sBuilder.toString());
                        logWriter.flush();
                        logWriter.close();
                        dataBuffer.clear();
                        // recordingState is reset here and again after the dialog is built, so the
                        // reset also happens when the write throws.
                        recordingState = 0;

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    // The dialog is prefilled with the timestamp name; the new EditText is still
                    // empty when read, so the suggestion equals fileName.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.file_name));
                    final EditText text = new EditText(getActivity().getApplicationContext());
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    String suggestedName = text.getText().toString() + fileName;
                    text.setText("");
                    text.append(suggestedName);
                    builder.setView(text);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user's text plus ".csv" becomes the new name, is saved under the
                            // "fileName" preference, and the log file is renamed to it inside the
                            // files directory.
                            fileName = text.getText().toString() + ".csv";
                            SharedPreferences.Editor editor = editorPrefs.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();
                            File newfile = new File(requireContext().getFilesDir(), fileName);
                            file.renameTo(newfile);
                            // A FileProvider only accepts an authority that matches a provider
                            // declared for the app, so this string must match that declaration or
                            // getUriForFile fails.
                            String authority = "com.example.android.physicstoolboxaccelerometer.provider";
                            Uri uri = FileProvider.getUriForFile(getContext(), authority, newfile);
                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            // The read grant lets the app chosen in the chooser open the content
                            // URI of the renamed file.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.setType("text/plain");
                            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "" + fileName);
                            i.putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    dataBuffer.toString());
                            i.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(i, getString(R.string.share_file_using)));
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard that was forced open when the dialog appeared.
                            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                        }
                    });

                    // The keyboard is forced open so that the name can be edited straight away.
                    builder.show();
                    text.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // Prepares for the next press: add icon, idle recording state, empty buffer,
                    // and not paused, so a new recording does not start frozen.
                    fab.setImageResource(R.drawable.ic_action_add);
                    recordingState = 0;
                    dataBuffer.clear();
                    pauseState = 0;
                }

            }//ends onClick
        });

        // Each press advances pauseState: 1 pauses and 2 resumes; the toasts appear only while
        // recording.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseState++;
                if (pauseState == 1) {
                    pause.setImageResource(R.drawable.play);
                    pauseStart = System.currentTimeMillis();
                    if (recordingState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_paused,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // On resume, the finished pause is added to totalPaused; for example, pausing at
                // 10,000 ms and resuming at 12,500 ms adds 2,500 ms.
                if (pauseState == 2) {
                    pause.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    pauseEnd = System.currentTimeMillis();
                    totalPaused = pauseEnd - pauseStart + totalPaused;
                    pauseStart = 0;
                    pauseEnd = 0;
                    if (recordingState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_resumed,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        // The restart button leaves this screen for GyroscopeFragment2 through leaveFragment.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveFragment();
            }
        });
        ////////////////////////   xChartRenderer configuration    ///////////////////////////////////////////////
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Text sizes and margins follow the standard density buckets (120, 160, 240, 320, 480 and
        // 640 dpi); margins are given as top, left, bottom, right, and any other dpi, such as 420,
        // uses the default case.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(21);
                xChartRenderer.setChartTitleTextSize(21);
                xChartRenderer.setLabelsTextSize(21);
                xChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                xChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                xChartRenderer.setAxisTitleTextSize(30);
                xChartRenderer.setChartTitleTextSize(30);
                xChartRenderer.setLabelsTextSize(30);
                xChartRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                xChartRenderer.setMargins(new int[]{20, 45, 50, 0});
                xChartRenderer.setAxisTitleTextSize(40);
                xChartRenderer.setChartTitleTextSize(40);
                xChartRenderer.setLabelsTextSize(40);
                xChartRenderer.setLegendTextSize(40);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                xChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                xChartRenderer.setAxisTitleTextSize(55);
                xChartRenderer.setChartTitleTextSize(55);
                xChartRenderer.setLabelsTextSize(55);
                xChartRenderer.setLegendTextSize(55);
                break;
            default:
                xChartRenderer.setMargins(new int[]{20, 35, 25, 0});
                xChartRenderer.setAxisTitleTextSize(30);
                xChartRenderer.setChartTitleTextSize(30);
                xChartRenderer.setLabelsTextSize(30);
                xChartRenderer.setLegendTextSize(30);

        }

        // A density strictly between 480 and 640, such as 560, replaces the default-case values
        // with the larger text; exactly 480 or 640 keeps its own case.
        if (getResources().getDisplayMetrics().densityDpi > 480 &&
                getResources().getDisplayMetrics().densityDpi < 640) {

            xChartRenderer.setMargins(new int[]{20, 65, 105, 0});
            xChartRenderer.setAxisTitleTextSize(55);
            xChartRenderer.setChartTitleTextSize(55);
            xChartRenderer.setLabelsTextSize(55);
            xChartRenderer.setLegendTextSize(55);
        }
        // Shared styling: the same dark grey fills both the plot area and the margins, with white
        // axes, a grid, and pan and zoom on both axes.
        xChartRenderer.setFitLegend(true);
        xChartRenderer.setChartTitle(getString(R.string.angular_vs_time));
        xChartRenderer.setApplyBackgroundColor(true);
        xChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        xChartRenderer.setShowGrid(true);
        xChartRenderer.setClickEnabled(true);
        xChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        xChartRenderer.setAxesColor(Color.WHITE);
        xChartRenderer.setPanEnabled(true, true);
        xChartRenderer.setZoomEnabled(true, true);
        xChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        // The fragment outlives its view (a screen pushed over it and popped), so the three
        // charts' series and renderers are set up once and keep their points.
        if (xDataset.getSeriesCount() == 0) {
            // The titled series is replaced by one named "x" before anything is added, so the
            // dataset holds only the "x" series; the y and z charts follow the same pattern.
            String s = getString(R.string.title_activity_accelerometer) + (xDataset.getSeriesCount() + 1);
            xSeries = new XYSeries(s);
            xRenderer.setColor(Color.rgb(244, 67, 54));
            xChartRenderer.addSeriesRenderer(xRenderer);

            s = "x";
            xSeries = new XYSeries(s);
            xDataset.addSeries(xSeries);

            // Called only inside this guard, because each call adds another series renderer and
            // series to its chart.
            configureYChart();
            configureZChart();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The chart views belong to the layout going away; onResume adds new ones to the next.
        xChartView = null;
        yChartView = null;
        zChartView = null;
        // Leaving the screen (bottom bar, drawer, restart) ends a running recording: the listener
        // kept through onPause is dropped, and the file gets its buffered rows and is closed.
        if (recordingState == 1) {
            sensorManager.unregisterListener(this);
            try {
                // Joins the buffered rows in order, as the floating-button handler does, and close
                // also flushes the BufferedWriter so the rows reach the file.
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

        // The chart ticker stops on every pause, while the sensor stays registered during a
        // recording so rows keep being added until the view is destroyed.
        chartTask.cancel(true);
        if (recordingState != 1) {

            sensorManager.unregisterListener(this);
        }
        super.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();
        // Removing this listener first means the registrations below start from none, even when a
        // recording kept it registered through onPause.
        sensorManager.unregisterListener(this);

        // An AsyncTask instance can execute only once, so a new task is created on each resume
        // after cancelling one that is still running.
        if (chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED) {
            chartTask.cancel(true);
        }
        chartTask = new ChartUpdateTask();
        chartTask.execute(getActivity().getApplicationContext());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        final boolean axisGX = sharedPref.getBoolean("axisGX", true);
        final boolean axisGY = sharedPref.getBoolean("axisGY", true);
        final boolean axisGZ = sharedPref.getBoolean("axisGZ", true);
        // Line width defaults to 2; the checks run small, medium, large, so if more than one is
        // set the last one that is set wins.
        final boolean linesmall = sharedPref.getBoolean("linesmall", false);
        final boolean linemedium = sharedPref.getBoolean("linemedium", false);
        final boolean linelarge = sharedPref.getBoolean("linelarge", false);
        // Keeps the screen awake while this fragment is shown if the "screen_on" preference is
        // set, and clears the flag otherwise.
        final boolean keepOnScreen = sharedPref.getBoolean("screen_on", false);
        if (keepOnScreen) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        xRenderer.setLineWidth(2);
        yRenderer.setLineWidth(2);
        zRenderer.setLineWidth(2);
        if (linesmall) {
            xRenderer.setLineWidth(1);
            yRenderer.setLineWidth(1);
            zRenderer.setLineWidth(1);
        }
        if (linemedium) {
            xRenderer.setLineWidth(2);
            yRenderer.setLineWidth(2);
            zRenderer.setLineWidth(2);
        }
        if (linelarge) {
            xRenderer.setLineWidth(4);
            yRenderer.setLineWidth(4);
            zRenderer.setLineWidth(4);
        }


        // Rate preferences are re-read here so that the registration below and onSensorChanged use
        // the current choice.
        useLocalTime = sharedPref.getBoolean("checkboxPrefLocal", false);
        fastest = sharedPref.getBoolean("fastest", false);
        gameMode = sharedPref.getBoolean("game", false);
        normalMode = sharedPref.getBoolean("normal", false);


        // Chart views are built once per view and kept across its resumes, so each layout gets only
        // one.
        if (xChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.xchart);
            // The new chart view draws the persistent dataset and renderer, so points from before
            // the view was recreated reappear.
            xChartView = ChartFactory.getLineChartView(getActivity(), xDataset, xChartRenderer);
            xChartRenderer.setClickEnabled(true);
            xChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press is consumed only when a point lies under the touch.
                    SeriesSelection seriesSelection = xChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });

            // Zoom and pan events are received but change nothing; the axis windows are managed by
            // ChartUpdateTask.
            xChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    e.isZoomIn();
                }

                public void zoomReset() {
                }
            }, true, true);
            xChartView.addPanListener(
                    new PanListener() {
                        public void panApplied() {
                        }
                    }
            );
            // The chart fills its container in both directions.
            layout.addView(xChartView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
        }
        if (yChartView == null) {
            LinearLayout layout2 = getView().findViewById(R.id.ychart);
            yChartView = ChartFactory.getLineChartView(getActivity(), yDataset, yChartRenderer);
            yChartRenderer.setClickEnabled(true);
            yChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = yChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;

                }
            });
            yChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    e.isZoomIn();
                }

                public void zoomReset() {
                }
            }, true, true);
            yChartView.addPanListener(
                    new PanListener() {
                        public void panApplied() {
                        }
                    }
            );

            layout2.addView(yChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (zChartView == null) {
            LinearLayout layout3 = getView().findViewById(R.id.zchart);
            zChartView = ChartFactory.getLineChartView(getActivity(), zDataset, zChartRenderer);
            zChartRenderer.setClickEnabled(true);
            zChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    SeriesSelection sp = zChartView.getCurrentSeriesAndPoint();
                    return sp != null;

                }
            });
            zChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    e.isZoomIn();
                }

                public void zoomReset() {
                }
            }, true, true);
            zChartView.addPanListener(
                    new PanListener() {
                        public void panApplied() {
                        }
                    }
            );

            layout3.addView(zChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Each selected rate adds its own registration; with no rate preference set, the else
        // branch uses the fastest rate.
        if (fastest || normalMode || gameMode) {

            if (fastest) {
                /////////////////////////////////////////   fastest method    ////////////////////////////////////////
                sensorManager.registerListener(this, gyroSensor,
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameMode) {
                sensorManager.registerListener(this, gyroSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            }
            if (normalMode) {
                /////////////////////////////////////////  normal method   ////////////////////////////////////////////
                sensorManager.registerListener(this, gyroSensor, 1000);
                // Interrupting the previous thread first keeps only one poster running.
                if (sampleThread != null) {
                    sampleThread.interrupt();
                }
                sampleThread = new Thread() {
                    public void run() {

                        try {
                            while (!isInterrupted()) {
                                Thread.sleep(1000);
                                // Stops once the fragment is detached, since runOnUiThread needs
                                // the activity.
                                if (getActivity() == null) {
                                    return;
                                }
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
                sampleThread.start();
            }
        } else {

            sensorManager.registerListener(this, gyroSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);

        }
    }// ends onResume

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only the three axis readings are stored; in normal mode, display and logging are left to
        // the once-per-second thread.
        valueX = (event.values[0]);
        valueY = (event.values[1]);
        valueZ = (event.values[2]);

        if (!normalMode) {
            updateReadings();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the once-per-second poster; onResume starts a new one when normal mode is
        // selected.
        if (sampleThread != null) {
            sampleThread.interrupt();
        }
    }

    /**
     * Styles the middle chart with the same density scheme as the x chart, with different margins
     * for XXHIGH and the default case, and adds the y-axis title; each call adds another series
     * renderer and series, so it runs once per fragment.
     */
    public void configureYChart() {

        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(14);
                yChartRenderer.setChartTitleTextSize(14);
                yChartRenderer.setLabelsTextSize(14);
                yChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(14);
                yChartRenderer.setChartTitleTextSize(14);
                yChartRenderer.setLabelsTextSize(14);
                yChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(21);
                yChartRenderer.setChartTitleTextSize(21);
                yChartRenderer.setLabelsTextSize(21);
                yChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                yChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                yChartRenderer.setAxisTitleTextSize(30);
                yChartRenderer.setChartTitleTextSize(30);
                yChartRenderer.setLabelsTextSize(30);
                yChartRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                yChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                yChartRenderer.setAxisTitleTextSize(40);
                yChartRenderer.setChartTitleTextSize(40);
                yChartRenderer.setLabelsTextSize(40);
                yChartRenderer.setLegendTextSize(40);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(55);
                yChartRenderer.setChartTitleTextSize(55);
                yChartRenderer.setLabelsTextSize(55);
                yChartRenderer.setLegendTextSize(55);
                break;
            default:
                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(30);
                yChartRenderer.setChartTitleTextSize(30);
                yChartRenderer.setLabelsTextSize(30);
                yChartRenderer.setLegendTextSize(30);

        }
        if (getResources().getDisplayMetrics().densityDpi > 480 &&
                getResources().getDisplayMetrics().densityDpi < 640) {
            yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
            yChartRenderer.setAxisTitleTextSize(55);
            yChartRenderer.setChartTitleTextSize(55);
            yChartRenderer.setLabelsTextSize(55);
            yChartRenderer.setLegendTextSize(55);
        }
        yChartRenderer.setFitLegend(true);
        yChartRenderer.setApplyBackgroundColor(true);
        yChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        yChartRenderer.setYTitle(getString(R.string.angular_rad));
        yChartRenderer.setShowGrid(true);
        yChartRenderer.setClickEnabled(true);
        yChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        yChartRenderer.setAxesColor(Color.WHITE);
        yChartRenderer.setPanEnabled(true, true);
        yChartRenderer.setZoomEnabled(true, true);
        yChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        // As for the x chart, the titled series is replaced by one named "y" before it is added to
        // the dataset.
        String s = getString(R.string.barometer) + (yDataset.getSeriesCount() + 1);
        ySeries = new XYSeries(s);
        yRenderer.setColor(Color.rgb(76, 175, 80));
        yChartRenderer.addSeriesRenderer(yRenderer);

        s = "y";
        ySeries = new XYSeries(s);
        yRenderer.setLineWidth(2);
        yDataset.addSeries(ySeries);
    }

    /**
     * Styles the bottom chart like the y chart and carries the time title on its x axis; like
     * configureYChart, each call adds a series renderer and a series, so it runs once.
     */
    public void configureZChart() {

        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(14);
                zChartRenderer.setChartTitleTextSize(14);
                zChartRenderer.setLabelsTextSize(14);
                zChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(14);
                zChartRenderer.setChartTitleTextSize(14);
                zChartRenderer.setLabelsTextSize(14);
                zChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(21);
                zChartRenderer.setChartTitleTextSize(21);
                zChartRenderer.setLabelsTextSize(21);
                zChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                zChartRenderer.setAxisTitleTextSize(30);
                zChartRenderer.setChartTitleTextSize(30);
                zChartRenderer.setLabelsTextSize(30);
                zChartRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                zChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                zChartRenderer.setAxisTitleTextSize(40);
                zChartRenderer.setChartTitleTextSize(40);
                zChartRenderer.setLabelsTextSize(40);
                zChartRenderer.setLegendTextSize(40);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                zChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                zChartRenderer.setAxisTitleTextSize(55);
                zChartRenderer.setChartTitleTextSize(55);
                zChartRenderer.setLabelsTextSize(55);
                zChartRenderer.setLegendTextSize(55);
                break;
            default:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(30);
                zChartRenderer.setChartTitleTextSize(30);
                zChartRenderer.setLabelsTextSize(30);
                zChartRenderer.setLegendTextSize(30);

        }
        if (getResources().getDisplayMetrics().densityDpi > 480 &&
                getResources().getDisplayMetrics().densityDpi < 640) {
            zChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            zChartRenderer.setAxisTitleTextSize(55);
            zChartRenderer.setChartTitleTextSize(55);
            zChartRenderer.setLabelsTextSize(55);
            zChartRenderer.setLegendTextSize(55);
        }
        zChartRenderer.setFitLegend(true);
        zChartRenderer.setApplyBackgroundColor(true);
        zChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        zChartRenderer.setXTitle(getString(R.string.time));
        zChartRenderer.setShowGrid(true);
        zChartRenderer.setClickEnabled(true);
        zChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        zChartRenderer.setAxesColor(Color.WHITE);
        zChartRenderer.setPanEnabled(true, true);
        zChartRenderer.setZoomEnabled(true, true);
        zChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        String s = getString(R.string.barometer) + (zDataset.getSeriesCount() + 1);
        zSeries = new XYSeries(s);
        zRenderer.setColor(Color.rgb(33, 150, 243));
        zChartRenderer.addSeriesRenderer(zRenderer);

        // The "z" series replaces the titled one and is the only series added to the z dataset.
        s = "z";
        zSeries = new XYSeries(s);
        zRenderer.setLineWidth(2);
        zDataset.addSeries(zSeries);
    }

    /**
     * Background ticker: every 100 ms it advances elapsedSeconds by 0.1 and slides each chart's x
     * window to the newest point, then publishes progress so that the UI thread adds points and
     * repaints. Chart x-values therefore follow tick time, not sensor timestamps.
     */
    protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {


        // Do the long-running work in here; errors are logged and the loop goes on until the task is cancelled
        protected String doInBackground(Context... contexts) {

            // Tick counter, passed on only as the progress value.
            int count = 0;
            while (true) {
                try {
                    // The inner loop runs the ticks; after any exception the outer loop starts it
                    // again, so only the cancellation check returns.
                    while (true) {
                        double maxX, minX, maxX2, minX2, maxX3, minX3, maxY;
                        // cancel(true) interrupts this sleep; the exception is caught below, the
                        // loop restarts, and the isCancelled check then returns on the next tick.
                        Thread.sleep(100);

                        maxX = xChartRenderer.getXAxisMax();
                        minX = xChartRenderer.getXAxisMin();
                        maxX2 = yChartRenderer.getXAxisMax();
                        minX2 = yChartRenderer.getXAxisMin();
                        maxX3 = zChartRenderer.getXAxisMax();
                        minX3 = zChartRenderer.getXAxisMin();

                        // The clock advances before the cancellation check; after 50 ticks it is
                        // about 5.0 s, with small floating-point drift.
                        elapsedSeconds = elapsedSeconds + 0.100;


                        if (isCancelled()) {
                            return "COMPLETE!";
                        }
                        // Only charts whose limits are not both the extreme ±Double.MAX_VALUE are
                        // slid, because the window width is taken from those limits.
                        if ((maxX == Double.MAX_VALUE || maxX == -Double.MAX_VALUE) && (minX == Double.MAX_VALUE || minX == -Double.MAX_VALUE)) {
                        } else {
                            maxY = xChartRenderer.getYAxisMax();
                            // The window keeps its current width and ends at the newest point; for
                            // example, a 21 s wide window with the newest point at 30 becomes 9 to
                            // 30.
                            double newestX = xDataset.getSeriesAt(0).getMaxX();
                            double axisMin = newestX - Math.abs(maxX - minX);
                            // While paused, panning is allowed on both axes for scrolling back;
                            // while running, x panning is off and the window is forced to the
                            // newest data.
                            if (pauseState == 1) {
                                xChartRenderer.setPanEnabled(true, true);
                            } else {
                                xChartRenderer.setPanEnabled(false, true);
                                xChartRenderer.setXAxisMax(newestX);
                                xChartRenderer.setXAxisMin(axisMin);
                            }

                        }
                        ////////////////////////   yChartRenderer.setXAxisMax   /////////////////////////////////////
                        if ((maxX2 == Double.MAX_VALUE || maxX2 == -Double.MAX_VALUE) && (minX2 == Double.MAX_VALUE || minX2 == -Double.MAX_VALUE)) {
                        } else {
                            maxY = yChartRenderer.getYAxisMax();
                            double newestX = yDataset.getSeriesAt(0).getMaxX();
                            // The y and z windows use the x chart's width, so all three charts
                            // span the same time.
                            double axisMin = newestX - Math.abs(maxX - minX);
                            if (pauseState == 1) {
                                yChartRenderer.setPanEnabled(true, true);
                                // While paused, zoom is allowed on the x axis only; while running,
                                // it is allowed on both axes.
                                yChartRenderer.setZoomEnabled(true, false);
                            } else {
                                yChartRenderer.setPanEnabled(false, true);
                                yChartRenderer.setZoomEnabled(true, true);
                                yChartRenderer.setXAxisMax(newestX);
                                yChartRenderer.setXAxisMin(axisMin);
                            }

                        }
                        ////////////////////////   zChartRenderer.setXAxisMax   /////////////////////////////////////
                        if ((maxX3 == Double.MAX_VALUE || maxX3 == -Double.MAX_VALUE) && (minX3 == Double.MAX_VALUE || minX3 == -Double.MAX_VALUE)) {
                        } else {
                            maxY = zChartRenderer.getYAxisMax();
                            double newestX = zDataset.getSeriesAt(0).getMaxX();
                            double axisMin = newestX - Math.abs(maxX - minX);
                            if (pauseState == 1) {
                                zChartRenderer.setPanEnabled(true, true);
                                zChartRenderer.setZoomEnabled(true, false);
                            } else {
                                zChartRenderer.setPanEnabled(false, true);
                                zChartRenderer.setZoomEnabled(true, true);
                                zChartRenderer.setXAxisMax(newestX);
                                zChartRenderer.setXAxisMin(axisMin);
                            }

                        }


                        ////////////////////////////////////////////////////
                        //Repeat the loop as long as the task is not cancelled
                        publishProgress(count++);
                    }
                } catch (Exception e) {
                    // After the error is printed, the outer loop starts a new tick.
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // -- Runs on the UI thread after publishProgress(Progress...) is invoked
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // No points are added while paused; because elapsedSeconds keeps advancing,
            // subtracting totalPaused makes the line continue without a gap after resuming.
            if (pauseState != 1) {
                // totalPaused / 1000.0 keeps the fraction, so 2500 ms paused shifts the points back
                // by 2.5 s.
                xSeries.add(elapsedSeconds - (totalPaused / 1000.0), valueX);
                ySeries.add(elapsedSeconds - (totalPaused / 1000.0), valueY);
                zSeries.add(elapsedSeconds - (totalPaused / 1000.0), valueZ);
            }
            // Until the newest point reaches 24 s, the x window is fixed at 21 s ending at that
            // point; for example, newest 10 gives -11 to 10. After that, the task's sliding keeps
            // the width.
            double mx = xSeries.getMaxX();
            double mx2 = xDataset.getSeriesAt(0).getMaxX();
            mx2 = mx2 - 21;
            if (mx2 < 3) {
                xChartRenderer.setXAxisMin(mx2);
                xChartRenderer.setXAxisMax(mx);
            }
            // The y and z charts test their own series but use the x chart's limits; these agree
            // because all three get a point on the same tick.
            if (yDataset.getSeriesAt(0).getMaxX() - 21 < 3) {
                yChartRenderer.setXAxisMin(mx2);
                yChartRenderer.setXAxisMax(mx);
            }
            if (zDataset.getSeriesAt(0).getMaxX() - 21 < 3) {
                zChartRenderer.setXAxisMin(mx2);
                zChartRenderer.setXAxisMax(mx);
            }

            // Repaints only when a chart view exists, which is between onResume and onDestroyView,
            // and the charts are not paused.
            if ((xChartView != null) && (pauseState != 1)) {
                xChartView.repaint();
            }
            if ((yChartView != null) && (pauseState != 1)) {
                yChartView.repaint();
            }
            if ((zChartView != null) && (pauseState != 1)) {
                zChartView.repaint();
            }
        }

    }
}
