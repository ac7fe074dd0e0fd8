/*
 * Shows live accelerometer readings in units of g as four text values and four scrolling line
 * charts (x, y, z and the magnitude), and can record them to a CSV file that is then renamed and
 * shared. Sensor events store the latest components in fields. updateReadings applies the saved
 * offsets, computes the magnitude and refreshes the labels; while recording it also buffers rows,
 * which reach the file in batches of 100 and at stop. A separate ChartUpdateTask ticks every 100
 * ms, advancing its own chart clock and adding one point per series from those same fields, so
 * chart points come at that rate rather than one per sensor event. The pause button freezes
 * labels, rows and chart points, and keeps a running total of paused time so the chart's x axis
 * carries on without a gap.
 */
package app.accelerometer;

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

import androidx.fragment.app.Fragment;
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
import java.util.Iterator;

import prompt.LaunchPrompt;
import androidx.core.content.FileProvider;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * Registered as its own SensorEventListener. The series, renderers and datasets belong to the
 * fragment instance and survive when the view is made again, while the text views and chart views
 * belong to the current view.
 */
public class MultiAccelerometerFragment extends Fragment implements SensorEventListener {

    /**
     * Line renderers for the y, z and magnitude charts. configure*Chart gives them width 2, but
     * onResume resets the width every time from the line-size preferences.
     */
    public XYSeriesRenderer yLineRenderer = new XYSeriesRenderer();
    public XYSeriesRenderer zLineRenderer = new XYSeriesRenderer();
    public XYSeriesRenderer totalLineRenderer = new XYSeriesRenderer();
    /**
     * Four-decimal copies of the components, written as the g columns of each CSV row.
     */
    public String formattedGx;
    public String formattedGy;
    public String formattedGz;
    /**
     * Line renderer for the x chart. Its colour is set once in onCreateView, and its width is set
     * in onResume like the others.
     */
    XYSeriesRenderer xLineRenderer = new XYSeriesRenderer();
    XYSeriesRenderer gyLineRenderer = new XYSeriesRenderer();
    XYSeriesRenderer gzLineRenderer = new XYSeriesRenderer();
    /**
     * Six-decimal text of elapsedSeconds, used as the time column when localTimestamps is off.
     */
    String elapsedText;
    /**
     * All these formats use the default locale's symbols. In a comma-decimal locale they print
     * "0,981", which is why applyPreferences switches the field separator to ";".
     */
    DecimalFormat magnitudeFormat;
    DecimalFormat preciseFormat;
    DecimalFormat twoDecimalFormat;
    DecimalFormat sixDecimalFormat;
    /**
     * maxRangeText shows the sensor's maximum range in g. gValueText shows the live magnitude.
     */
    TextView maxRangeText;
    TextView gValueText;
    /**
     * Latest reading per axis in g. onSensorChanged overwrites them, updateReadings shifts them by
     * the offsets in place, and onProgressUpdate reads them on the UI thread to add chart points.
     */
    private float accelX;
    private float accelY;
    private float accelZ;
    private XYSeries seriesX;
    private XYSeries seriesTotal;
    private XYSeries seriesY;
    private XYSeries seriesZ;
    /**
     * Renderers and datasets for the y, z and magnitude charts. Each dataset gets exactly one
     * series, at index 0, which ChartUpdateTask reads with getSeriesAt(0).
     */
    private XYMultipleSeriesRenderer yRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer zRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer totalRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset yDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset zDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset totalDataset = new XYMultipleSeriesDataset();
    /**
     * When true, the CSV time column holds wall-clock time of day instead of seconds since
     * recording started.
     */
    boolean localTimestamps;
    /**
     * Sample-rate choices from the preferences. onResume uses them to register the listener, and
     * onSensorChanged uses them to decide whether each event refreshes the readings.
     */
    private boolean fastestEnabled;
    private boolean gameEnabled;
    private boolean normalEnabled;
    /**
     * Only runs in normal-rate mode, where it calls updateReadings once a second. onStop and the
     * next onResume interrupt it.
     */
    Thread refreshThread;
    Sensor accelerometer;
    private SensorManager sensorManager;
    /**
     * Open only while a recording runs: it is created on the first tap of the record button and
     * closed on the second tap or in onDestroyView.
     */
    private BufferedWriter writer;
    InputMethodManager inputMethodManager;
    DecimalFormat componentFormat;
    /**
     * CSV text not yet handed to writer, five strings per row. Each field ends with the separator,
     * and the last one ends with a newline.
     */
    ArrayList<String> recordedLines;
    String xText;
    String yText;
    String zText;
    String magnitudeText;
    /**
     * Length of the offset-corrected vector in g, for the label, the CSV and the magnitude chart.
     */
    double magnitude = 0;
    /**
     * 0 means idle and 1 means recording. The record button's second tap raises it to 2 only long
     * enough to run the stop branch, which then sets it back to 0.
     */
    int recordingState;
    /**
     * Per-axis offsets in g, read in onResume from the preference keys offsetx, offsety and
     * offsetz.
     */
    float offsetX;
    float offsetY;
    float offsetZ;
    /**
     * Rows added since the last batch write. The batch is written when it equals exactly 100.
     */
    private int rowCount = 0;
    /**
     * The default name offered in the save dialog, then the final ".csv" name chosen there.
     */
    private String fileName = "";
    double lastSampleTime;
    /**
     * System.nanoTime at the moment recording started. It is the base of the elapsed-seconds
     * column.
     */
    double startTime;
    double elapsedSeconds;
    /**
     * Chart x position in seconds. The chart task adds 0.1 per tick and nothing resets it, so it
     * keeps counting across resumes for this instance.
     */
    double chartTime;
    /**
     * Dataset and renderer of the x chart. A non-empty mainDataset is what onCreateView uses to
     * tell that chart setup has already been done.
     */
    private XYMultipleSeriesDataset mainDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mainRenderer = new XYMultipleSeriesRenderer();
    /**
     * pauseStartTime and resumeTime are wall-clock milliseconds for the current pause.
     * pausedDuration is the total of all pauses so far and is never reset.
     */
    long pauseStartTime = 0;
    long resumeTime = 0;
    long pausedDuration = 0;
    /**
     * Decimal separator of the default locale. applyPreferences uses it to choose the CSV field
     * separator.
     */
    char decimalSeparator;
    TextView xValuesText;
    TextView yValuesText;
    TextView zValuesText;
    /**
     * CSV field separator: "," by default, ";" when the locale writes decimals with a comma.
     */
    String separator;
    /**
     * Null until onResume builds them into the current view's layouts, and null again after
     * onDestroyView. onProgressUpdate checks for null before each repaint.
     */
    private GraphicalView xChartView;
    private GraphicalView yChartView;
    private GraphicalView zChartView;
    private GraphicalView totalChartView;
    /**
     * 0 while live and 1 while paused. The pause button's second tap passes through 2 and sets it
     * back to 0 at once.
     */
    public int pauseState;
    public XYSeriesRenderer defaultLineRenderer = new XYSeriesRenderer();
    /**
     * Recreated on every onResume and cancelled in onPause and restartActivity. Its loop only ends
     * once it is cancelled.
     */
    protected ChartUpdateTask chartTask;

    /**
     * Sets up the number formats and the idle recording and pause states. The separator stays ","
     * until applyPreferences looks at the locale.
     */
    public MultiAccelerometerFragment() {
        Environment.getExternalStorageDirectory();
        new SimpleDateFormat("HH:mm:ss.SSS");
        magnitudeFormat = new DecimalFormat("0.000");
        preciseFormat = new DecimalFormat("0.0000");
        twoDecimalFormat = new DecimalFormat("0.00");
        sixDecimalFormat = new DecimalFormat("0.000000");
        componentFormat = new DecimalFormat("0.000");
        separator = ",";
        recordedLines = new ArrayList<String>();
        pauseState = 0;
        recordingState = 0;
    }

    /**
     * Builds the view each time it is shown and wires the buttons. Chart series and renderers are
     * set up only on the first call for this instance; the early return further down skips that on
     * later calls. The chart views themselves are attached later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_multi_accelerometer_g_x__y_z, viewGroup, false);
        BottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottom_navigation);
        getActivity();
        // The graph item opens AccelerometerFragment and the vector item opens
        // GaugeVectorFragment, each pushed on the back stack. Any other item returns false and
        // does nothing. Returning false in every case means the bar does not mark the tapped item
        // as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                Fragment fragment;

                if (itemId != R.id.graph) {
                    if (itemId != R.id.vector) {
                        return false;
                    }
                    fragment = new GaugeVectorFragment();
                } else {
                    fragment = new AccelerometerFragment();
                }

                // Begin a fragment transaction
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                // Place the fragment in the frame
                transaction.replace(R.id.fragment_frame, fragment);
                transaction.addToBackStack(null);
                // Commit the transaction
                transaction.commit();
                return false;
            }
        });
        System.currentTimeMillis();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalSeparator = decimalFormatSymbols.getDecimalSeparator();

        xValuesText = rootView.findViewById(R.id.x_values);
        yValuesText = rootView.findViewById(R.id.y_values);
        zValuesText = rootView.findViewById(R.id.z_values);
        maxRangeText = rootView.findViewById(R.id.max_range_textView);
        gValueText = rootView.findViewById(R.id.valueg);
        gValueText.setTextColor(Color.WHITE);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        PackageManager packageManager = getActivity().getPackageManager();
        // Only warns. Setup goes on, and getDefaultSensor below may then return null, which the
        // try around getMaximumRange absorbs.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            androidx.appcompat.app.AlertDialog.Builder alertBuilder =
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alertBuilder.setTitle(getString(R.string.acceelerometer_not_detected));
            alertBuilder.setMessage(getString(R.string.device_no_accelerometer));
            alertBuilder.setPositiveButton("OK", null);
            alertBuilder.show();
        }

        decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // The same sensor object is later registered in onResume.
        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        accelerometer = defaultSensor;

        float maxRange = 0.0f;
        try {
            // The range comes in m/s² and is divided by 9.8, so 78.4 becomes 8.00 on screen. With
            // no sensor the call throws, the exception is printed, and the label shows 0.00.
            maxRange = (float) (defaultSensor.getMaximumRange() / 9.8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String format = twoDecimalFormat.format(maxRange);
        maxRangeText.setTextColor(Color.WHITE);
        maxRangeText.setText(getString(R.string.maximum_range) + format);
        mainRenderer.setExternalZoomEnabled(true);

        final ImageButton imageButton = rootView.findViewById(R.id.imageButton);
        final ImageButton restartButton = rootView.findViewById(R.id.restart_button);
        System.currentTimeMillis();
        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Posted so the button lays itself out again after the first layout pass.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });
        // Each tap moves recordingState one step: the tap from 0 starts a recording, and the tap
        // from 1 stops it, asks for a name and shares the file.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordingState++;
                // Preferences are read again on every tap, so the separator and timestamp mode in
                // force when a recording starts apply to its header and rows.
                applyPreferences();
                // The working file always has the same name in the app's internal files directory.
                // FileWriter without append mode truncates it, so a new recording replaces
                // whatever an unrenamed earlier one left there.
                File logFile = new File(requireContext().getFilesDir(), "accelerometer_log.csv");
                if (recordingState == 1) {
                    Calendar instance = Calendar.getInstance();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    // The pattern's only whitespace is the space between date and time. replaceAll
                    // removes it, so the date and time run together in the default name offered
                    // later.
                    fileName = simpleDateFormat.format(instance.getTime());

                    fileName = fileName.replaceAll("\\s+", "");
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                    // Taken before the writer opens. Elapsed time in each row is measured from
                    // this moment and keeps counting through any pause.
                    startTime = System.nanoTime();
                    try {
                        writer = new BufferedWriter(new FileWriter(logFile));
                        // The header uses the same separator as the data rows, so a semicolon
                        // locale gets "time;gFx;gFy;gFz;TgF".
                        writer.write("time" + separator + "gFx" + separator + "gFy" + separator + "gFz" + separator + "TgF" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // No file, no recording: the notice says so and the next tap starts again.
                        Snackbar.make(getView(), "Could not write file " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        recordingState = 0;
                        return;
                    }
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                // Stop: first the remaining buffered rows are written, then the name dialog opens.
                if (recordingState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    try {
                        StringBuilder sb = new StringBuilder();
                        // Rows not yet written in a batch of 100 are joined here and written
                        // before close, so the file ends with every buffered row.
                        for (String append : recordedLines) {
                            sb.append(append);
                        }
                        writer.append(sb.toString());
                        writer.flush();
                        writer.close();
                        recordedLines.clear();
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.file_name));
                    final EditText editText = new EditText(getActivity().getApplicationContext());
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The EditText is brand new, so its text is empty and str is just fileName,
                    // the default name.
                    String str = editText.getText().toString() + fileName;
                    editText.setText("");
                    editText.append(str);
                    builder.setView(editText);
                    // Runs only when the dialog is confirmed, after the state reset further down
                    // has already run.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // ".csv" is always appended to what the user typed, so typing "run1"
                            // gives "run1.csv". If ".csv" is typed too, the name ends with it
                            // twice.
                            fileName = editText.getText().toString() + ".csv";
                            // The chosen name is also kept in preferences under "fileName".
                            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                            edit.putString("fileName", fileName);
                            edit.apply();
                            // The target file is in the same internal directory as the working
                            // file.
                            File file = new File(requireContext().getFilesDir(), fileName);
                            // The working file takes the chosen name and is then shared through a
                            // content URI that the receiving app is granted read access to.
                            logFile.renameTo(file);
                            // getUriForFile looks up the provider registered under this authority
                            // string and turns the file into a content URI that the receiving app
                            // can read.
                            Uri uri = FileProvider.getUriForFile(getContext(), "com.example.android.physicstoolboxaccelerometer.provider", file);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                            intent.putExtra(Intent.EXTRA_TEXT, recordedLines.toString());
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)));
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    });
                    // The dialog does not block, so the lines after show() run at once.
                    builder.show();
                    editText.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Opens the keyboard for the name field at once.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // Back to the start icon. The reset after this does not wait for the dialog.
                    fab.setImageResource(R.drawable.ic_action_add);
                    // This reset runs right away, before the dialog is answered, so the next tap
                    // on the button starts a fresh recording. A paused display resumes as on the
                    // pause button's second tap, which also shows the pause image again.
                    recordingState = 0;
                    recordedLines.clear();
                    // performClick runs the pause handler's second branch, so pausedDuration takes
                    // in the time spent paused.
                    if (pauseState == 1) {
                        imageButton.performClick();
                    }
                }
            }
        });
        // The play/pause toggle. While paused, updateReadings neither updates the labels nor adds
        // rows, and onProgressUpdate adds no points and skips repaints.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseState++;
                if (pauseState == 1) {
                    imageButton.setImageResource(R.drawable.play);
                    // Wall-clock milliseconds. The resume branch turns this into the length of the
                    // pause.
                    pauseStartTime = System.currentTimeMillis();
                    if (recordingState == 1) {
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }
                }
                if (pauseState == 2) {
                    imageButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    resumeTime = System.currentTimeMillis();
                    // For example, paused at 10,000 ms and resumed at 13,500 ms adds 3,500 to the
                    // total. onProgressUpdate then subtracts 3.5 from new x positions.
                    pausedDuration = (resumeTime - pauseStartTime) + pausedDuration;
                    pauseStartTime = 0;
                    resumeTime = 0;
                    if (recordingState == 1) {
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relaunches the hosting activity; see restartActivity.
                restartActivity();
            }
        });
        // The series and renderers below belong to this instance and outlive its view: when the
        // view is made again (back from another tab), they are already set up and keep their data.
        if (mainDataset.getSeriesCount() > 0) {
            return rootView;
        }
        String string = getString(R.string.title_activity_accelerometer) + (mainDataset.getSeriesCount() + 1);
        new XYSeries(string);
        xLineRenderer.setColor(Color.rgb(211, 47, 47));
        gyLineRenderer.setColor(Color.rgb(76, 175, 80));
        gzLineRenderer.setColor(Color.rgb(79, 195, 247));
        defaultLineRenderer.setColor(Color.WHITE);
        seriesX = new XYSeries("x");
        new XYSeries("y");
        new XYSeries("z");
        // The density decides text sizes and margins. 120 and 160 dpi give 14, 240 gives 21, 320
        // gives 28, 480 gives 36 and 640 gives 55. Any other density takes the innermost branch:
        // 28, or 55 when it lies strictly between 480 and 640. So 400 dpi gets 28 and 560 dpi gets
        // 55.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        if (densityDpi != 120) {
            if (densityDpi != 160) {
                if (densityDpi != 240) {
                    if (densityDpi != 320) {
                        if (densityDpi != 480) {
                            if (densityDpi != 640) {
                                mainRenderer.setMargins(new int[]{20, 35, 25, 0});

                                mainRenderer.setAxisTitleTextSize(28);
                                mainRenderer.setChartTitleTextSize(28);
                                mainRenderer.setLabelsTextSize(28);
                                mainRenderer.setLegendTextSize(28);
                                new XYSeries(getString(R.string.g_force));
                                // Densities between 480 and 640 dpi use the largest text
                                if (getResources().getDisplayMetrics().densityDpi > 480
                                        && getResources().getDisplayMetrics().densityDpi < 640) {
                                    mainRenderer.setMargins(new int[]{20, 65, 105, 0});
                                    mainRenderer.setAxisTitleTextSize(55);
                                    mainRenderer.setChartTitleTextSize(55);
                                    mainRenderer.setLabelsTextSize(55);
                                    mainRenderer.setLegendTextSize(55);
                                }
                            } else {
                                mainRenderer.setMargins(new int[]{20, 65, 105, 0});
                                mainRenderer.setAxisTitleTextSize(55);
                                mainRenderer.setChartTitleTextSize(55);
                                mainRenderer.setLabelsTextSize(55);
                                mainRenderer.setLegendTextSize(55);
                                new XYSeries(getString(R.string.g_force));
                            }

                        } else {
                            mainRenderer.setMargins(new int[]{20, 45, 50, 0});

                            mainRenderer.setAxisTitleTextSize(36);
                            mainRenderer.setChartTitleTextSize(36);
                            mainRenderer.setLabelsTextSize(36);
                            mainRenderer.setLegendTextSize(36);
                            new XYSeries(getString(R.string.g_force));
                        }
                    } else {
                        mainRenderer.setMargins(new int[]{20, 30, 25, 0});
                        mainRenderer.setAxisTitleTextSize(28);
                        mainRenderer.setChartTitleTextSize(28);
                        mainRenderer.setLabelsTextSize(28);
                        mainRenderer.setLegendTextSize(28);
                        new XYSeries(getString(R.string.gf));
                    }
                } else {
                    mainRenderer.setMargins(new int[]{20, 35, 25, 0});

                    mainRenderer.setAxisTitleTextSize(21);
                    mainRenderer.setChartTitleTextSize(21);
                    mainRenderer.setLabelsTextSize(21);
                    mainRenderer.setLegendTextSize(21);
                    new XYSeries(getString(R.string.gf));
                }
            } else {
                mainRenderer.setMargins(new int[]{20, 30, 15, 0});

                mainRenderer.setAxisTitleTextSize(14);
                mainRenderer.setChartTitleTextSize(14);
                mainRenderer.setLabelsTextSize(14);
                mainRenderer.setLegendTextSize(14);
                new XYSeries(getString(R.string.gf));
            }
        } else {
            mainRenderer.setMargins(new int[]{20, 30, 15, 0});

            mainRenderer.setAxisTitleTextSize(14);
            mainRenderer.setChartTitleTextSize(14);
            mainRenderer.setLabelsTextSize(14);
            mainRenderer.setLegendTextSize(14);
            new XYSeries(getString(R.string.gf));
        }
        // Only the x line renderer is added, matching seriesX as the dataset's one series at index
        // 0.
        mainRenderer.addSeriesRenderer(xLineRenderer);
        mainRenderer.setFitLegend(true);
        mainRenderer.setChartTitle(getString(R.string.g_force_vs_time));
        mainRenderer.setApplyBackgroundColor(true);
        mainRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        mainRenderer.setShowGrid(true);
        mainRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        mainRenderer.setAxesColor(Color.WHITE);
        // Panning and zooming start enabled on both axes. ChartUpdateTask switches x panning off
        // while live and back on while paused.
        mainRenderer.setPanEnabled(true, true);
        mainRenderer.setZoomEnabled(true, true);
        mainRenderer.setYLabelsAlign(Paint.Align.LEFT);
        // The first series in mainDataset. Both the early-return check above and getSeriesAt(0) in
        // the chart task depend on it being there.
        mainDataset.addSeries(seriesX);
        // Runs on the first view creation of each fragment instance only, because later calls
        // return early above.
        LaunchPrompt.setDaysUntilPrompt(7);
        LaunchPrompt.setLaunchesUntilPrompt(10);
        LaunchPrompt.onLaunch(getActivity());
        // The other three charts are set up only once per instance as well. Each puts a single
        // series at index 0 of its dataset.
        configureYChart();
        configureZChart();
        configureTotalChart();
        return rootView;
    }

    /**
     * Relaunches the hosting activity with its own intent and FLAG_ACTIVITY_NO_ANIMATION, so
     * the restart has no transition. The chart task is cancelled first because it only stops on
     * cancel.
     */
    private void restartActivity() {
        chartTask.cancel(true);
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Finishing first and then starting the same intent replaces the activity. The listener is
        // removed in between so the sensor no longer calls this fragment.
        getActivity().finish();
        sensorManager.unregisterListener(this);
        startActivity(intent);
    }

    /**
     * Refreshes the separator and the flags that decide timestamp mode and sampling rate. It runs
     * in onResume and on each tap of the record button.
     */
    private void applyPreferences() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A comma decimal separator makes ";" the field separator, so "0,981" stays one field.
        // With "." the separator is ",". Any other character leaves the previous separator
        // unchanged.
        if (decimalSeparator == ',') {
            separator = ";";
        }
        if (decimalSeparator == '.') {
            separator = ",";
        }
        localTimestamps = defaultSharedPreferences.getBoolean("checkboxPrefLocal", false);
        // The fastest rate defaults to on, so with no saved preferences each sensor event updates
        // the readings.
        fastestEnabled = defaultSharedPreferences.getBoolean("fastest", true);
        gameEnabled = defaultSharedPreferences.getBoolean("game", false);
        defaultSharedPreferences.getBoolean("ui", false);
        normalEnabled = defaultSharedPreferences.getBoolean("normal", false);
        defaultSharedPreferences.getBoolean("fftgforce", false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The charts sit in this view's layouts; onResume puts new ones into the next view's.
        xChartView = null;
        yChartView = null;
        zChartView = null;
        totalChartView = null;
        // Leaving the screen (bottom bar, drawer, restart) ends a running recording: the listener
        // kept through onPause is dropped, and the file gets its buffered rows and is closed.
        if (recordingState == 1) {
            sensorManager.unregisterListener(this);
            try {
                // Rows still waiting for a batch are written before close, as on a normal stop,
                // but no name dialog or share follows.
                writer.append(String.join("", recordedLines));
                writer.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            recordedLines.clear();
            recordingState = 0;
        }
    }

    /**
     * The chart task stops while the fragment is not in front. During a recording the listener
     * stays registered, so updateReadings keeps adding rows in the background.
     */
    @Override
    public void onPause() {
        chartTask.cancel(true);
        if (this.recordingState != 1) {
            this.sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Puts the live parts back each time the fragment comes to the front: preferences, a new chart
     * task, line widths, chart views (built only if missing), and the sensor listener at the
     * chosen rate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Removing the listener first means the registration below always starts from none,
        // whatever rate was used before or whether a recording kept it through onPause.
        sensorManager.unregisterListener(this);
        applyPreferences();
        // An AsyncTask instance can execute only once, so each resume cancels a still-running task
        // and starts a fresh one.
        if (chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED) {
            chartTask.cancel(true);
        }
        chartTask = new ChartUpdateTask();
        chartTask.execute(getActivity().getApplicationContext());
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean linesmall = defaultSharedPreferences.getBoolean("linesmall", false);
        boolean linemedium = defaultSharedPreferences.getBoolean("linemedium", false);
        boolean linelarge = defaultSharedPreferences.getBoolean("linelarge", false);
        boolean screen_on = defaultSharedPreferences.getBoolean("screen_on", false);
        defaultSharedPreferences.getBoolean("vector_data_display_gforce", false);
        // The current value is the default, so a missing key keeps the offset already in memory (0
        // at first).
        offsetX = defaultSharedPreferences.getFloat("offsetx", offsetX);
        offsetY = defaultSharedPreferences.getFloat("offsety", offsetY);
        offsetZ = defaultSharedPreferences.getFloat("offsetz", offsetZ);
        if (screen_on) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Width 4 is the default. The flags are checked in the order small, medium, large and the
        // last true one wins, so small and large together give 7.
        xLineRenderer.setLineWidth(4);
        yLineRenderer.setLineWidth(4);
        zLineRenderer.setLineWidth(4);
        totalLineRenderer.setLineWidth(4);
        if (linesmall) {
            xLineRenderer.setLineWidth(3);
            yLineRenderer.setLineWidth(3);
            zLineRenderer.setLineWidth(3);
            totalLineRenderer.setLineWidth(3);
        }
        if (linemedium) {
            xLineRenderer.setLineWidth(4);
            yLineRenderer.setLineWidth(4);
            zLineRenderer.setLineWidth(4);
            totalLineRenderer.setLineWidth(4);
        }
        if (linelarge) {
            xLineRenderer.setLineWidth(7);
            yLineRenderer.setLineWidth(7);
            zLineRenderer.setLineWidth(7);
            totalLineRenderer.setLineWidth(7);
        }
        // Each chart view is built once per view and reused on later resumes.
        if (xChartView == null) {
            // Each chart is added to its own container in the current view. The renderer and
            // dataset are the long-lived ones, so the chart keeps its data after the view is
            // rebuilt.
            LinearLayout linearLayout = getView().findViewById(R.id.xchart);
            xChartView = ChartFactory.getLineChartView(getActivity(), mainDataset, mainRenderer);
            mainRenderer.setClickEnabled(true);
            xChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press is consumed only when it lands on a data point.
                    return xChartView.getCurrentSeriesAndPoint() != null;
                }
            });
            // Zoom and pan listeners are registered with no effect. The chart task alone moves the
            // visible range.
            xChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
                }

                @Override
                public void zoomReset() {
                }
            }, true, true);
            xChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });
            // The other three charts use WRAP_CONTENT.
            linearLayout.addView(xChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (yChartView == null) {
            LinearLayout linearLayout = getView().findViewById(R.id.ychart);
            // Built the same way as the x chart, using the y dataset and renderer.
            yChartView = ChartFactory.getLineChartView(getActivity(), yDataset, yRenderer);
            yRenderer.setClickEnabled(true);
            yChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return yChartView.getCurrentSeriesAndPoint() != null;
                }
            });
            yChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
                }

                @Override
                public void zoomReset() {
                }
            }, true, true);
            yChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });
            linearLayout.addView(yChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (zChartView == null) {
            LinearLayout linearLayout = getView().findViewById(R.id.zchart);
            // Built the same way, using the z dataset and renderer.
            zChartView = ChartFactory.getLineChartView(getActivity(), zDataset, zRenderer);
            zRenderer.setClickEnabled(true);
            zChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return zChartView.getCurrentSeriesAndPoint() != null;
                }
            });
            zChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
                }

                @Override
                public void zoomReset() {
                }
            }, true, true);
            zChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });
            linearLayout.addView(zChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (totalChartView == null) {
            LinearLayout linearLayout = getView().findViewById(R.id.totalchart);
            // Built the same way, using the magnitude dataset and renderer.
            totalChartView = ChartFactory.getLineChartView(getActivity(), totalDataset, totalRenderer);
            totalRenderer.setClickEnabled(true);
            totalChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return totalChartView.getCurrentSeriesAndPoint() != null;
                }
            });
            totalChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
                }

                @Override
                public void zoomReset() {
                }
            }, true, true);
            totalChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });
            linearLayout.addView(totalChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // With neither the fastest nor the normal rate set (game alone included),
        // SENSOR_DELAY_FASTEST is requested and every event updates the readings.
        if (!this.fastestEnabled && !this.normalEnabled) {
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            return;
        }
        if (fastestEnabled) {
            // The same sensor as accelerometer.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        }
        // Normal mode: 1000 is not one of the SENSOR_DELAY constants, so it is read as a sampling
        // period in microseconds. Label updates come instead from the thread below, once a second,
        // unless fastest is also on.
        if (normalEnabled) {
            sensorManager.registerListener(this, accelerometer, 1000);
            if (refreshThread != null) {
                // Any thread left from an earlier resume is stopped, so only one thread posts
                // updates.
                refreshThread.interrupt();
            }
            // Refresh the readings once per second on the UI thread
            refreshThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (!isInterrupted()) {
                            // An interrupt during the sleep throws InterruptedException, which
                            // ends run through the empty catch below.
                            Thread.sleep(1000);
                            // Once the fragment is detached there is no activity to post to, so
                            // the thread stops.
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
                    } catch (InterruptedException unused) {
                    }
                }
            };
            refreshThread.start();
        }
    }

    /**
     * Stops the once-a-second refresh when the fragment is no longer visible. onResume starts a
     * new one if normal mode is still set.
     */
    @Override
    public void onStop() {
        super.onStop();
        Thread thread = refreshThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Only stores the latest values. Offsets, magnitude, labels and CSV rows are all handled in
     * updateReadings.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] fArr = sensorEvent.values;
        // Sensor values are in m/s², and dividing by 9.8 gives g. A reading of 9.8 becomes 1.0 and
        // 4.9 becomes 0.5.
        accelX = (float) (fArr[0] / 9.8d);
        accelY = (float) (fArr[1] / 9.8d);
        accelZ = (float) (fArr[2] / 9.8d);
        // Every event refreshes, except in normal mode alone, where the once-per-second thread
        // started in onResume calls updateReadings.
        if (fastestEnabled || !normalEnabled) {
            updateReadings();
        }
    }

    /**
     * Turns the stored components into corrected values, text and, during a recording, CSV rows.
     * It runs on each sensor event or once a second, depending on the rate mode, and always on the
     * main thread.
     */
    private void updateReadings() {
        // Both branches subtract the offset: a positive offset is subtracted, and a negative one
        // is added back as its absolute value. With offsetX = -0.02 a reading of 0.98 becomes
        // 1.00. The result is stored back into the field.
        if (offsetX > 0.0f) {
            accelX -= offsetX;
        } else {
            accelX += Math.abs(offsetX);
        }
        if (offsetY > 0.0f) {
            accelY -= offsetY;
        } else {
            accelY += Math.abs(offsetY);
        }
        if (offsetZ > 0.0f) {
            accelZ -= offsetZ;
        } else {
            accelZ += Math.abs(offsetZ);
        }
        float x = accelX;
        float y = accelY;
        float z = accelZ;
        // Euclidean length of the corrected vector. For (0.6, 0, 0.8) it gives 1.0, shown as
        // "1.000".
        magnitude = Math.sqrt((x * x) + (y * y) + (z * z));
        magnitudeText = magnitudeFormat.format(magnitude);
        xText = componentFormat.format((double) accelX);
        yText = componentFormat.format((double) accelY);
        zText = componentFormat.format((double) accelZ);
        formattedGx = preciseFormat.format((double) accelX);
        formattedGy = preciseFormat.format((double) accelY);
        formattedGz = preciseFormat.format((double) accelZ);
        // A row is added only while recording and not paused. It has five fields: time, three
        // components and the magnitude.
        if (recordingState == 1 && pauseState == 0 && lastSampleTime >= 0.0d && !localTimestamps) {
            // The time is nanoseconds since startTime divided by 1e9, so 1,234,567,000 ns becomes
            // "1.234567". Paused time is not taken out, so rows written after a pause jump ahead
            // by the pause length.
            elapsedSeconds = (System.nanoTime() - startTime) / 1E09;
            elapsedText = sixDecimalFormat.format(elapsedSeconds);
            recordedLines.add(elapsedText + separator);
            recordedLines.add(formattedGx + separator);
            recordedLines.add(formattedGy + separator);
            recordedLines.add(formattedGz + separator);
            recordedLines.add(magnitudeText + "\n");
            rowCount++;
        }
        // Same row as above, except that the first field is the time of day instead of elapsed
        // seconds.
        if (recordingState == 1 && pauseState == 0 && lastSampleTime >= 0.0d && localTimestamps) {
            // SSSS pads the milliseconds to four digits, so 7 ms prints as "0007".
            String format = new SimpleDateFormat("HH:mm:ss:SSSS").format(new Date());
            recordedLines.add(format + separator);
            recordedLines.add(formattedGx + separator);
            recordedLines.add(formattedGy + separator);
            recordedLines.add(formattedGz + separator);
            recordedLines.add(magnitudeText + "\n");
            rowCount++;
        }
        // Write the buffered rows to the log every 100 samples
        if (rowCount == 100) {
            // Passes the buffered rows to the writer, which may keep them in its own buffer until
            // the flush and close when recording stops. Only the exact count of 100 triggers a
            // batch.
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = recordedLines.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
            }
            try {
                writer.append(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            rowCount = 0;
            recordedLines.clear();
        }
        // While paused, the labels keep the last values shown before the pause.
        if (pauseState != 1) {
            xValuesText.setText("x: " + xText + " ");
            yValuesText.setText("y: " + yText + " ");
            zValuesText.setText("z: " + zText + " ");
            gValueText.setText(" = " + magnitudeText);
        }
    }

    /**
     * Same density ladder as the x chart, except that any density not in the list gets margins
     * {20, 75, 75, 0}, and 560 dpi gets 55 through the check below. Called once per instance from
     * onCreateView.
     */
    public void configureYChart() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (densityDpi == 120) {
            yRenderer.setMargins(new int[]{20, 30, 15, 0});
            yRenderer.setAxisTitleTextSize(14);
            yRenderer.setChartTitleTextSize(14);
            yRenderer.setLabelsTextSize(14);
            yRenderer.setLegendTextSize(14);
        } else if (densityDpi == 160) {
            yRenderer.setMargins(new int[]{20, 30, 15, 0});
            yRenderer.setAxisTitleTextSize(14);
            yRenderer.setChartTitleTextSize(14);
            yRenderer.setLabelsTextSize(14);
            yRenderer.setLegendTextSize(14);
        } else if (densityDpi == 240) {
            yRenderer.setMargins(new int[]{20, 30, 15, 0});
            yRenderer.setAxisTitleTextSize(21);
            yRenderer.setChartTitleTextSize(21);
            yRenderer.setLabelsTextSize(21);
            yRenderer.setLegendTextSize(21);
        } else if (densityDpi == 320) {
            yRenderer.setMargins(new int[]{20, 30, 25, 0});
            yRenderer.setAxisTitleTextSize(28);
            yRenderer.setChartTitleTextSize(28);
            yRenderer.setLabelsTextSize(28);
            yRenderer.setLegendTextSize(28);
        } else if (densityDpi == 480) {
            yRenderer.setMargins(new int[]{20, 40, 40, 0});
            yRenderer.setAxisTitleTextSize(36);
            yRenderer.setChartTitleTextSize(36);
            yRenderer.setLabelsTextSize(36);
            yRenderer.setLegendTextSize(36);
        } else if (densityDpi == 640) {
            yRenderer.setMargins(new int[]{20, 75, 75, 0});
            yRenderer.setAxisTitleTextSize(55);
            yRenderer.setChartTitleTextSize(55);
            yRenderer.setLabelsTextSize(55);
            yRenderer.setLegendTextSize(55);
        } else {
            yRenderer.setMargins(new int[]{20, 75, 75, 0});
            yRenderer.setAxisTitleTextSize(28);
            yRenderer.setChartTitleTextSize(28);
            yRenderer.setLabelsTextSize(28);
            yRenderer.setLegendTextSize(28);
        }
        // Densities strictly between 480 and 640 override the branch above with the largest text.
        if (getResources().getDisplayMetrics().densityDpi > 480 && getResources().getDisplayMetrics().densityDpi < 640) {
            yRenderer.setMargins(new int[]{20, 75, 75, 0});
            yRenderer.setAxisTitleTextSize(55);
            yRenderer.setChartTitleTextSize(55);
            yRenderer.setLabelsTextSize(55);
            yRenderer.setLegendTextSize(55);
        }

        yRenderer.setFitLegend(true);
        yRenderer.setApplyBackgroundColor(true);
        yRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        // Only this chart gets a y-axis title.
        yRenderer.setYTitle(getString(R.string.g_force));
        yRenderer.setShowGrid(true);
        yRenderer.setClickEnabled(true);
        yRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        yRenderer.setAxesColor(Color.WHITE);
        yRenderer.setPanEnabled(true, true);
        yRenderer.setZoomEnabled(true, true);
        yRenderer.setYLabelsAlign(Paint.Align.LEFT);

        String string = getString(R.string.barometer) + (yDataset.getSeriesCount() + 1);
        new XYSeries(string);

        yLineRenderer.setColor(Color.rgb(76, 175, 80));
        yRenderer.addSeriesRenderer(yLineRenderer);

        // The dataset's only series, at index 0. onProgressUpdate adds points to it and the chart
        // task reads its largest x.
        seriesY = new XYSeries("y");

        // Temporary. onResume sets the width again from the line-size preferences.
        yLineRenderer.setLineWidth(2);
        yDataset.addSeries(seriesY);

    }

    /**
     * Matches configureYChart, except that unlisted densities get margins {20, 30, 15, 0},
     * densities between 480 and 640 get {20, 55, 75, 0}, there is no axis title, and the line
     * colour differs.
     */
    public void configureZChart() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (densityDpi == 120) {
            zRenderer.setMargins(new int[]{20, 30, 15, 0});
            zRenderer.setAxisTitleTextSize(14);
            zRenderer.setChartTitleTextSize(14);
            zRenderer.setLabelsTextSize(14);
            zRenderer.setLegendTextSize(14);
        } else if (densityDpi == 160) {
            zRenderer.setMargins(new int[]{20, 30, 15, 0});
            zRenderer.setAxisTitleTextSize(14);
            zRenderer.setChartTitleTextSize(14);
            zRenderer.setLabelsTextSize(14);
            zRenderer.setLegendTextSize(14);
        } else if (densityDpi == 240) {
            zRenderer.setMargins(new int[]{20, 30, 15, 0});
            zRenderer.setAxisTitleTextSize(21);
            zRenderer.setChartTitleTextSize(21);
            zRenderer.setLabelsTextSize(21);
            zRenderer.setLegendTextSize(21);
        } else if (densityDpi == 320) {
            zRenderer.setMargins(new int[]{20, 30, 25, 0});
            zRenderer.setAxisTitleTextSize(28);
            zRenderer.setChartTitleTextSize(28);
            zRenderer.setLabelsTextSize(28);
            zRenderer.setLegendTextSize(28);
        } else if (densityDpi == 480) {
            zRenderer.setMargins(new int[]{20, 40, 40, 0});
            zRenderer.setAxisTitleTextSize(36);
            zRenderer.setChartTitleTextSize(36);
            zRenderer.setLabelsTextSize(36);
            zRenderer.setLegendTextSize(36);
        } else if (densityDpi == 640) {
            zRenderer.setMargins(new int[]{20, 75, 75, 0});
            zRenderer.setAxisTitleTextSize(55);
            zRenderer.setChartTitleTextSize(55);
            zRenderer.setLabelsTextSize(55);
            zRenderer.setLegendTextSize(55);
        } else {
            zRenderer.setMargins(new int[]{20, 30, 15, 0});
            zRenderer.setAxisTitleTextSize(28);
            zRenderer.setChartTitleTextSize(28);
            zRenderer.setLabelsTextSize(28);
            zRenderer.setLegendTextSize(28);
        }
        // Densities strictly between 480 and 640 get the largest text here too.
        if (getResources().getDisplayMetrics().densityDpi > 480 && getResources().getDisplayMetrics().densityDpi < 640) {
            zRenderer.setMargins(new int[]{20, 55, 75, 0});
            zRenderer.setAxisTitleTextSize(55);
            zRenderer.setChartTitleTextSize(55);
            zRenderer.setLabelsTextSize(55);
            zRenderer.setLegendTextSize(55);
        }

        zRenderer.setFitLegend(true);
        zRenderer.setApplyBackgroundColor(true);
        zRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        zRenderer.setShowGrid(true);
        zRenderer.setClickEnabled(true);
        zRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        zRenderer.setAxesColor(Color.WHITE);
        zRenderer.setPanEnabled(true, true);
        zRenderer.setZoomEnabled(true, true);
        zRenderer.setYLabelsAlign(Paint.Align.LEFT);

        String string = getString(R.string.barometer) + (zDataset.getSeriesCount() + 1);
        new XYSeries(string);

        zLineRenderer.setColor(Color.rgb(33, 150, 243));
        zRenderer.addSeriesRenderer(zLineRenderer);

        // The dataset's only series at index 0, filled by onProgressUpdate with the z component.
        seriesZ = new XYSeries("z");

        zLineRenderer.setLineWidth(2);
        zDataset.addSeries(seriesZ);

    }

    /**
     * Same layout as the z chart, plus a time title on the x axis. Its series holds the magnitude.
     */
    public void configureTotalChart() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (densityDpi == 120) {
            totalRenderer.setMargins(new int[]{20, 30, 15, 0});
            totalRenderer.setAxisTitleTextSize(14);
            totalRenderer.setChartTitleTextSize(14);
            totalRenderer.setLabelsTextSize(14);
            totalRenderer.setLegendTextSize(14);
        } else if (densityDpi == 160) {
            totalRenderer.setMargins(new int[]{20, 30, 15, 0});
            totalRenderer.setAxisTitleTextSize(14);
            totalRenderer.setChartTitleTextSize(14);
            totalRenderer.setLabelsTextSize(14);
            totalRenderer.setLegendTextSize(14);
        } else if (densityDpi == 240) {
            totalRenderer.setMargins(new int[]{20, 30, 15, 0});
            totalRenderer.setAxisTitleTextSize(21);
            totalRenderer.setChartTitleTextSize(21);
            totalRenderer.setLabelsTextSize(21);
            totalRenderer.setLegendTextSize(21);
        } else if (densityDpi == 320) {
            totalRenderer.setMargins(new int[]{20, 30, 25, 0});
            totalRenderer.setAxisTitleTextSize(28);
            totalRenderer.setChartTitleTextSize(28);
            totalRenderer.setLabelsTextSize(28);
            totalRenderer.setLegendTextSize(28);
        } else if (densityDpi == 480) {
            totalRenderer.setMargins(new int[]{20, 40, 40, 0});
            totalRenderer.setAxisTitleTextSize(36);
            totalRenderer.setChartTitleTextSize(36);
            totalRenderer.setLabelsTextSize(36);
            totalRenderer.setLegendTextSize(36);
        } else if (densityDpi == 640) {
            totalRenderer.setMargins(new int[]{20, 75, 75, 0});
            totalRenderer.setAxisTitleTextSize(55);
            totalRenderer.setChartTitleTextSize(55);
            totalRenderer.setLabelsTextSize(55);
            totalRenderer.setLegendTextSize(55);
        } else {
            totalRenderer.setMargins(new int[]{20, 30, 15, 0});
            totalRenderer.setAxisTitleTextSize(28);
            totalRenderer.setChartTitleTextSize(28);
            totalRenderer.setLabelsTextSize(28);
            totalRenderer.setLegendTextSize(28);
        }
        // Densities strictly between 480 and 640 again get the largest text.
        if (getResources().getDisplayMetrics().densityDpi > 480 && getResources().getDisplayMetrics().densityDpi < 640) {
            totalRenderer.setMargins(new int[]{20, 55, 75, 0});
            totalRenderer.setAxisTitleTextSize(55);
            totalRenderer.setChartTitleTextSize(55);
            totalRenderer.setLabelsTextSize(55);
            totalRenderer.setLegendTextSize(55);
        }
        totalRenderer.setFitLegend(true);
        totalRenderer.setApplyBackgroundColor(true);
        totalRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        totalRenderer.setXTitle(getString(R.string.time));
        totalRenderer.setShowGrid(true);
        totalRenderer.setClickEnabled(true);
        totalRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        totalRenderer.setAxesColor(Color.WHITE);
        totalRenderer.setPanEnabled(true, true);
        totalRenderer.setZoomEnabled(true, true);
        totalRenderer.setYLabelsAlign(Paint.Align.LEFT);

        String string = getString(R.string.barometer) + (totalDataset.getSeriesCount() + 1);
        new XYSeries(string);

        totalLineRenderer.setColor(Color.WHITE);
        totalRenderer.addSeriesRenderer(totalLineRenderer);

        // The dataset's only series at index 0, filled by onProgressUpdate with magnitude.
        seriesTotal = new XYSeries("total");

        totalLineRenderer.setLineWidth(2);
        totalDataset.addSeries(seriesTotal);
    }

    /**
     * Drives the charts. A background loop moves the chart clock and the visible x ranges, and
     * onProgressUpdate adds points and repaints on the UI thread. Both sides touch the same
     * renderers and series fields.
     */
    protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {

        // Every 100 ms keeps each chart's x range on the newest samples unless paused
        @Override
        protected String doInBackground(Context... contexts) {
            // i only numbers the progress calls and is not used for anything else.
            int i = 0;
            while (true) {
                try {
                    Thread.sleep(100);

                    // Ranges are read before the cancellation check, so one more set of reads
                    // happens after cancel.
                    double xAxisMax = mainRenderer.getXAxisMax();
                    double xAxisMin = mainRenderer.getXAxisMin();
                    double xAxisMax2 = yRenderer.getXAxisMax();
                    double xAxisMin2 = yRenderer.getXAxisMin();
                    double xAxisMax3 = zRenderer.getXAxisMax();
                    double xAxisMin3 = zRenderer.getXAxisMin();
                    double xAxisMax4 = totalRenderer.getXAxisMax();
                    double xAxisMin4 = totalRenderer.getXAxisMin();
                    // Each tick adds 0.1 s, but a tick takes the 100 ms sleep plus the loop's own
                    // work, so chartTime can fall behind wall-clock time.
                    chartTime += .1;

                    // cancel(true) interrupts the sleep. The InterruptedException is caught at the
                    // bottom, the loop runs again, and this check then breaks out.
                    if (isCancelled()) {
                        break;
                    }

                    // A range of ±Double.MAX_VALUE is treated here as not yet set, so the window
                    // is only moved once onProgressUpdate has given the chart a real range.
                    if ((xAxisMax != Double.MAX_VALUE && xAxisMax != -Double.MAX_VALUE) || (xAxisMin != Double.MAX_VALUE && xAxisMin != -Double.MAX_VALUE)) {
                        mainRenderer.getYAxisMax();
                        XYSeries xYSeries = mainDataset.getSeriesAt(0);
                        double max = xYSeries.getMaxX();

                        // The window keeps its current width and ends at the newest x. For
                        // example, range [3, 24] with newest x 30 becomes [9, 30], so a zoom sets
                        // the width that scrolling keeps.
                        double windowWidth = Math.abs(xAxisMax - xAxisMin);

                        double newMinimum = max - windowWidth;
                        // While paused, the range is left alone and panning on x is allowed, so
                        // the user can scroll back through the frozen data.
                        if (pauseState == 1) {
                            mainRenderer.setPanEnabled(true, true);
                        } else {
                            mainRenderer.setPanEnabled(false, true);
                            mainRenderer.setXAxisMax(max);
                            mainRenderer.setXAxisMin(newMinimum);
                        }
                    }
                    if ((xAxisMax2 != Double.MAX_VALUE && xAxisMax2 != -Double.MAX_VALUE) || (xAxisMin2 != Double.MAX_VALUE && xAxisMin2 != -Double.MAX_VALUE)) {
                        yRenderer.getYAxisMax();
                        double max2 = yDataset.getSeriesAt(0).getMaxX();

                        // The width comes from the x chart's range (xAxisMax, xAxisMin), not this
                        // chart's, so the x chart's zoom sets the window width here too.
                        double windowWidth2 = Math.abs(xAxisMax - xAxisMin);

                        double newMinimum2 = max2 - windowWidth2;

                        if (pauseState == 1) {
                            yRenderer.setPanEnabled(true, true);
                            // While paused, this chart keeps pan on both axes but loses zoom on
                            // the y axis. When live, zoom is enabled on both axes.
                            yRenderer.setZoomEnabled(true, false);
                        } else {
                            yRenderer.setPanEnabled(false, true);
                            yRenderer.setZoomEnabled(true, true);
                            yRenderer.setXAxisMax(max2);
                            yRenderer.setXAxisMin(newMinimum2);
                        }
                    }
                    if ((xAxisMax3 != Double.MAX_VALUE && xAxisMax3 != -Double.MAX_VALUE) || (xAxisMin3 != Double.MAX_VALUE && xAxisMin3 != -Double.MAX_VALUE)) {
                        zRenderer.getYAxisMax();
                        double max3 = zDataset.getSeriesAt(0).getMaxX();
                        // The window width again comes from the x chart's range.
                        double windowWidth3 = Math.abs(xAxisMax - xAxisMin);

                        double newMinimum3 = max3 - windowWidth3;
                        if (pauseState == 1) {
                            zRenderer.setPanEnabled(true, true);
                            zRenderer.setZoomEnabled(true, false);
                        } else {
                            zRenderer.setPanEnabled(false, true);
                            zRenderer.setZoomEnabled(true, true);
                            zRenderer.setXAxisMax(max3);
                            zRenderer.setXAxisMin(newMinimum3);
                        }
                    }
                    if ((xAxisMax4 != Double.MAX_VALUE && xAxisMax4 != -Double.MAX_VALUE) || (xAxisMin4 != Double.MAX_VALUE && xAxisMin4 != -Double.MAX_VALUE)) {
                        totalRenderer.getYAxisMax();
                        double max4 = totalDataset.getSeriesAt(0).getMaxX();

                        // Same here: the window width comes from the x chart's range.
                        double windowWidth4 = Math.abs(xAxisMax - xAxisMin);

                        double newMinimum4 = max4 - windowWidth4;
                        if (pauseState == 1) {
                            totalRenderer.setPanEnabled(true, true);
                            totalRenderer.setZoomEnabled(true, false);
                        } else {
                            totalRenderer.setPanEnabled(false, true);
                            totalRenderer.setZoomEnabled(true, true);
                            totalRenderer.setXAxisMax(max4);
                            totalRenderer.setXAxisMin(newMinimum4);
                        }
                    }
                    // Calls onProgressUpdate on the UI thread, where points are added and charts
                    // are repainted.
                    publishProgress(new Integer[]{Integer.valueOf(i)});
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "COMPLETE!";
        }

        @Override
        protected void onProgressUpdate(Integer... numArr) {
            super.onProgressUpdate(numArr);
            if (pauseState != 1) {
                // pausedDuration is in milliseconds, so 3,500 ms paused shifts x back by 3.5.
                // Subtracting it keeps the x axis continuous after a pause, because chartTime kept
                // advancing while paused.
                seriesX.add(chartTime - pausedDuration / 1000d, accelX);
                seriesY.add(chartTime - pausedDuration / 1000d, accelY);
                seriesZ.add(chartTime - pausedDuration / 1000d, accelZ);
                seriesTotal.add(chartTime - pausedDuration / 1000d, magnitude);
            }
            seriesX.getMaxX();
            double maxX2 = mainDataset.getSeriesAt(0).getMaxX();
            // While the newest x is below 24, the window is pinned to the last 21 seconds: with
            // maxX2 = 10 it is [-11, 10]. From 24 on, d is at least 3, this stops, and the
            // background loop's window-following takes over.
            double d = maxX2 - 21.0d;
            if (d < 3.0d) {
                mainRenderer.setXAxisMin(d);
                mainRenderer.setXAxisMax(maxX2);
            }
            // These checks use each chart's own newest x, but the window set is the x chart's d
            // and maxX2.
            if (yDataset.getSeriesAt(0).getMaxX() - 21.0d < 3.0d) {
                yRenderer.setXAxisMin(d);
                yRenderer.setXAxisMax(maxX2);
            }
            if (zDataset.getSeriesAt(0).getMaxX() - 21.0d < 3.0d) {
                zRenderer.setXAxisMin(d);
                zRenderer.setXAxisMax(maxX2);
            }
            totalDataset.getSeriesAt(0).getMaxX();
            // The magnitude chart's window is set to the x chart's last 21 seconds on every tick,
            // without the check the other charts have.
            totalRenderer.setXAxisMin(d);
            totalRenderer.setXAxisMax(maxX2);
            // The views are null between onDestroyView and the next onResume. Repaints stop while
            // paused, so the charts stay frozen.
            if (xChartView != null && pauseState != 1) {
                xChartView.repaint();
            }
            if (yChartView != null && pauseState != 1) {
                yChartView.repaint();
            }
            if (zChartView != null && pauseState != 1) {
                zChartView.repaint();
            }
            if (totalChartView != null && pauseState != 1) {
                totalChartView.repaint();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
