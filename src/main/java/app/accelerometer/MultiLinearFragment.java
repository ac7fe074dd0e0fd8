package app.accelerometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.core.content.FileProvider;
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
import java.util.Locale;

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

/**This class controls the "Multi Linear" fragment*/
public class MultiLinearFragment extends Fragment implements SensorEventListener {
	
	/**
	 * Obtained in onCreateView. onResume always unregisters and registers again, and onPause drops
	 * the registration unless a recording is running.
	 */
	private SensorManager sensorManager;
	/**
	 * A new task is made on every resume. onPause and restart cancel it, which ends its polling
	 * loop.
	 */
	protected ChartUpdateTask chartTask;
	/**
	 * Sampling choices read by loadPreferences. When none is set, onResume uses the fastest rate.
	 * normalMode also moves the readout to a one-second poll.
	 */
	private boolean fastestMode;
	private boolean gameMode;
	private boolean normalMode;
    /**
     * Each view draws the dataset and renderer with the same prefix. The one held in gChartView
     * draws gDataset, and that dataset holds the x series.
     */
    private GraphicalView yChartView;
    private GraphicalView zChartView;
    private GraphicalView totalChartView;
	private GraphicalView gChartView;
	/**
	 * xAxisSeries goes into gDataset, and each of the other three fills its own chart's dataset.
	 * onProgressUpdate adds their points, with x in seconds of chart time.
	 */
	private XYSeries xAxisSeries;
	private XYSeries yAxisSeries;
	private XYSeries zAxisSeries;
	private XYSeries totalSeries;
    /**
     * Six decimals, used for the elapsed-seconds column of the CSV.
     */
    DecimalFormat preciseFormat = new DecimalFormat("0.000000");
    XYSeriesRenderer gRenderer = new XYSeriesRenderer();
    XYSeriesRenderer xRenderer = new XYSeriesRenderer();
    XYSeriesRenderer zRenderer2 = new XYSeriesRenderer();
    private XYMultipleSeriesRenderer yChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer zChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer totalChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset yDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset zDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesDataset totalDataset = new XYMultipleSeriesDataset();
	public XYSeriesRenderer yRenderer = new XYSeriesRenderer();
	public XYSeriesRenderer zRenderer = new XYSeriesRenderer();
	public XYSeriesRenderer totalRenderer = new XYSeriesRenderer();
	/**
	 * The column separator. loadPreferences switches it to ';' when the locale's decimal mark is
	 * ',', so numbers formatted with a comma stay inside one column.
	 */
	String csvSeparator = ",";
	char decimalSeparator;
	/**
	 * Advanced by 0.1 on each 100 ms tick of the chart task, so it counts ticks rather than sensor
	 * timestamps: 50 ticks give 5.0.
	 */
	double chartTime;
	Sensor accelSensor;
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
	DecimalFormat fourDecimalFormat = new DecimalFormat("0.0000");
	private String fileName = "";
	private XYMultipleSeriesDataset gDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer gChartRenderer = new XYMultipleSeriesRenderer();
	/**
	 * Pause timing in milliseconds. pausedTotal adds up every finished pause, and the chart
	 * subtracts it from chartTime.
	 */
	long pauseStart = 0;
	long pauseEnd = 0;
	long pausedTotal = 0;
	DecimalFormat shortFormat = new DecimalFormat("0.000");
	/**
	 * Raw values from the latest sensor event. updateReadings corrects them for the offsets in
	 * place, and the chart task reads the corrected values.
	 */
	private float sensorX = 0;
	private float sensorY = 0;
	private float sensorZ = 0;
	/**
	 * 0 while running and 1 while paused. The pause button's second tap takes it to 2 for a
	 * moment, then back to 0.
	 */
	public int pauseState = 0;
	/**
	 * 0 when idle and 1 while recording. The record button's second tap makes it 2 while the file
	 * is closed, and it then returns to 0.
	 */
	int recordState = 0;

    public XYSeriesRenderer gSeriesRenderer = new XYSeriesRenderer();

    TextView totalGText;
    TextView totalGView;
    TextView xView;
    TextView yView;
    TextView zView;

    /**
     * Keeps the public no-argument constructor that the fragment framework needs to recreate the
     * fragment. The objects built here are not stored.
     */
    public MultiLinearFragment() {
		new DecimalFormat("0.00");
		Environment.getExternalStorageDirectory();
		new SimpleDateFormat("HH:mm:ss.SSS");
	}

	/**Load user's chosen preferences*/
	private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The separator comes from the default locale, which is the same locale the field
		// DecimalFormats use when they write the CSV values.
		decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
		if (decimalSeparator == ',') {
			csvSeparator = ";";
		}
		// Any other decimal mark leaves csvSeparator at its previous value.
		if (decimalSeparator == '.') {
			csvSeparator = ",";
		}
		// When set, the CSV's first column holds wall-clock times instead of seconds since the
		// start of the recording.
		localTimeStamps = prefs.getBoolean("checkboxPrefLocal", false);
		fastestMode = prefs.getBoolean("fastest", false);
		gameMode = prefs.getBoolean("game", false);
		normalMode = prefs.getBoolean("normal", false);
	}
	
	/**Resets fragment*/
	private void resetFragment() {
		// Stops this instance's chart loop and sensor input before it is replaced. The new
		// instance builds empty series, so the charts start again from zero, and this instance's
		// onDestroyView closes any running recording.
		chartTask.cancel(true);
		sensorManager.unregisterListener(this);
		MultiLinearFragment fragment = new MultiLinearFragment();
		getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
	}

    String magnitudeText;

    public String xPreciseText;

    public String yPreciseText;

    public String zPreciseText;
    /**Updates sensor reading values*/
	private void updateReadings() {
		// Both branches amount to subtracting the offset: an offset of 0.2 turns 1.0 into 0.8, and
		// an offset of -0.2 turns 1.0 into 1.2. onSensorChanged overwrites the fields with raw
		// values on each event.
		float offsetX = this.offsetX;
		if (offsetX > 0) {
			sensorX -= offsetX;
		} else {
			sensorX += Math.abs(offsetX);
		}

		float offsetY = this.offsetY;
		if (offsetY > 0) {
			sensorY -= offsetY;
		} else {
			sensorY += Math.abs(offsetY);
		}
		float offsetZ = this.offsetZ;
		if (offsetZ > 0) {
			sensorZ -= offsetZ;
		} else {
			sensorZ += Math.abs(offsetZ);
		}
		// The Euclidean magnitude of the corrected vector, for example (3, 4, 0) gives 5.0, shown
		// as "5.000".
		totalG = Math.sqrt(sensorX * sensorX + sensorY * sensorY + sensorZ * sensorZ);
        // Three decimals for the on-screen labels and four for the CSV cells.
        magnitudeText = threeDecimalFormat.format(totalG);
        xText = shortFormat.format(sensorX);
        yText = shortFormat.format(sensorY);
        zText = shortFormat.format(sensorZ);
        xPreciseText = fourDecimalFormat.format(sensorX);
        yPreciseText = fourDecimalFormat.format(sensorY);
        zPreciseText = fourDecimalFormat.format(sensorZ);

		// Rows are buffered only while recording and not paused, so pausing also leaves a gap in
		// the file. The time is seconds since startNanos: 1.5e9 ns later gives "1.500000".
		if (recordState == 1 && pauseState == 0 && timeOffset >= 0 && !localTimeStamps) {
			long currentTime = System.nanoTime();
			double netTime = (currentTime - startNanos) / 1e9d;
			elapsedSeconds = netTime;
			timeLabel = preciseFormat.format(netTime);
			// One sample adds five cells, and only the magnitude cell ends with a newline, so each
			// sample is one CSV row in the same order as the header.
			recordedRows.add(timeLabel + csvSeparator);
			recordedRows.add(xPreciseText + csvSeparator);
			recordedRows.add(yPreciseText + csvSeparator);
			recordedRows.add(zPreciseText + csvSeparator);
			recordedRows.add(magnitudeText + "\n");
			sampleCount++;
		}

		if (recordState == 1 && pauseState == 0 && timeOffset >= 0 && localTimeStamps) {
			// Wall-clock mode puts the local time of day in the first column in place of elapsed
			// seconds.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSSS");
			String currentTime = timeFormat.format(new Date());
			recordedRows.add(currentTime + csvSeparator);
			recordedRows.add(xPreciseText + csvSeparator);
			recordedRows.add(yPreciseText + csvSeparator);
			recordedRows.add(zPreciseText + csvSeparator);
			recordedRows.add(magnitudeText + "\n");
			sampleCount++;
		}

		// Every 100 samples (500 cells) the buffer is joined and handed to the writer, which
		// bounds memory during long recordings. The rest goes out when the recording stops.
		if (sampleCount == 100) {
			StringBuilder joined = new StringBuilder();
			for (String row : recordedRows) {
				joined.append(row);
			}
			try {
				// The BufferedWriter may keep this text in memory until flush or close.
				logWriter.append(joined.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			sampleCount = 0;
			recordedRows.clear();
		}
		// While paused the labels keep the last values shown.
		if (pauseState != 1) {
			xView.setText("x: " + xText + " ");
			yView.setText("y: " + yText + " ");
			zView.setText("z: " + zText + " ");
			totalGView.setText(" = " + magnitudeText);
		}
	}
	
	public void configureTotalChart() {
		// Text size and margins follow the screen density bucket: 14 at 120 and 160 dpi, 21 at
		// 240, 28 at 320 and at unlisted densities, 36 at 480, and 55 at 640. Margins are top,
		// left, bottom, right.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		if (densityDpi == 120) {
			totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
			totalChartRenderer.setAxisTitleTextSize(14);
			totalChartRenderer.setChartTitleTextSize(14);
			totalChartRenderer.setLabelsTextSize(14);
			totalChartRenderer.setLegendTextSize(14);
		} else if (densityDpi == 160) {
            totalChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			totalChartRenderer.setAxisTitleTextSize(14);
			totalChartRenderer.setChartTitleTextSize(14);
			totalChartRenderer.setLabelsTextSize(14);
			totalChartRenderer.setLegendTextSize(14);
		} else if (densityDpi == 240) {
            totalChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			totalChartRenderer.setAxisTitleTextSize(21);
			totalChartRenderer.setChartTitleTextSize(21);
			totalChartRenderer.setLabelsTextSize(21);
			totalChartRenderer.setLegendTextSize(21);
		} else if (densityDpi == 320) {
            totalChartRenderer.setMargins(new int[] {20, 30, 25, 0});
			totalChartRenderer.setAxisTitleTextSize(28);
			totalChartRenderer.setChartTitleTextSize(28);
			totalChartRenderer.setLabelsTextSize(28);
			totalChartRenderer.setLegendTextSize(28);
		} else if (densityDpi == 480) {
            totalChartRenderer.setMargins(new int[] {20, 40, 40, 0});
			totalChartRenderer.setAxisTitleTextSize(36);
			totalChartRenderer.setChartTitleTextSize(36);
			totalChartRenderer.setLabelsTextSize(36);
			totalChartRenderer.setLegendTextSize(36);
		} else if (densityDpi == 640) {
            totalChartRenderer.setMargins(new int[] {20, 75, 75, 0});
			totalChartRenderer.setAxisTitleTextSize(55);
			totalChartRenderer.setChartTitleTextSize(55);
			totalChartRenderer.setLabelsTextSize(55);
			totalChartRenderer.setLegendTextSize(55);
		} else {
			totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
			totalChartRenderer.setAxisTitleTextSize(28);
			totalChartRenderer.setChartTitleTextSize(28);
			totalChartRenderer.setLabelsTextSize(28);
			totalChartRenderer.setLegendTextSize(28);
		}
		// Densities strictly between 480 and 640 override the choice above. For example, 560 dpi
		// first takes the default 28 and then becomes 55 with wider margins.
		if (getResources().getDisplayMetrics().densityDpi > 480 && getResources().getDisplayMetrics().densityDpi < 640) {
            totalChartRenderer.setMargins(new int[] {20, 55, 75, 0});
			totalChartRenderer.setAxisTitleTextSize(55);
			totalChartRenderer.setChartTitleTextSize(55);
			totalChartRenderer.setLabelsTextSize(55);
			totalChartRenderer.setLegendTextSize(55);
		}
        totalChartRenderer.setFitLegend(true);
        totalChartRenderer.setApplyBackgroundColor(true);
        totalChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        totalChartRenderer.setXTitle(getString(R.string.time));
        totalChartRenderer.setShowGrid(true);
        totalChartRenderer.setClickEnabled(true);
        totalChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        totalChartRenderer.setAxesColor(Color.WHITE);
        totalChartRenderer.setPanEnabled(true, true);
        totalChartRenderer.setZoomEnabled(true, true);
        totalChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
		String seriesTitle = (getString(R.string.barometer)) + (totalDataset.getSeriesCount() + 1);
        new XYSeries(seriesTitle);
        totalRenderer.setColor(Color.WHITE);

        // The renderer is added before the series and pairs with it by index (0 here). Each call
        // adds one more pair, so the method must run once per instance.
        totalChartRenderer.addSeriesRenderer(totalRenderer);

        totalSeries = new XYSeries("total");
        totalRenderer.setLineWidth(2.0F);

        totalDataset.addSeries(totalSeries);
	}
	
	public void configureYChart() {
		// Uses the same buckets as the total chart, except that 120 dpi and unlisted densities
		// take the wider {20, 75, 75, 0} margins.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		if (densityDpi == 120) {
            yChartRenderer.setMargins(new int[] {20, 75, 75, 0});
			yChartRenderer.setAxisTitleTextSize(14);
			yChartRenderer.setChartTitleTextSize(14);
			yChartRenderer.setLabelsTextSize(14);
			yChartRenderer.setLegendTextSize(14);
		} else if (densityDpi == 160) {
            yChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			yChartRenderer.setAxisTitleTextSize(14);
			yChartRenderer.setChartTitleTextSize(14);
			yChartRenderer.setLabelsTextSize(14);
			yChartRenderer.setLegendTextSize(14);
		} else if (densityDpi == 240) {
            yChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			yChartRenderer.setAxisTitleTextSize(21);
			yChartRenderer.setChartTitleTextSize(21);
			yChartRenderer.setLabelsTextSize(21);
			yChartRenderer.setLegendTextSize(21);
		} else if (densityDpi == 320) {
            yChartRenderer.setMargins(new int[] {20, 30, 25, 0});
			yChartRenderer.setAxisTitleTextSize(28);
			yChartRenderer.setChartTitleTextSize(28);
			yChartRenderer.setLabelsTextSize(28);
			yChartRenderer.setLegendTextSize(28);
		} else if (densityDpi == 480) {
            yChartRenderer.setMargins(new int[] {20, 40, 40, 0});
			yChartRenderer.setAxisTitleTextSize(36);
			yChartRenderer.setChartTitleTextSize(36);
			yChartRenderer.setLabelsTextSize(36);
			yChartRenderer.setLegendTextSize(36);
		} else if (densityDpi == 640) {
            yChartRenderer.setMargins(new int[] {20, 75, 75, 0});
			yChartRenderer.setAxisTitleTextSize(55);
			yChartRenderer.setChartTitleTextSize(55);
			yChartRenderer.setLabelsTextSize(55);
			yChartRenderer.setLegendTextSize(55);
		} else {
            yChartRenderer.setMargins(new int[] {20, 75, 75, 0});
			yChartRenderer.setAxisTitleTextSize(28);
			yChartRenderer.setChartTitleTextSize(28);
			yChartRenderer.setLabelsTextSize(28);
			yChartRenderer.setLegendTextSize(28);
		}
		if (getResources().getDisplayMetrics().densityDpi > 480 && getResources().getDisplayMetrics().densityDpi < 640) {
            yChartRenderer.setMargins(new int[] {20, 55, 75, 0});
			yChartRenderer.setAxisTitleTextSize(55);
			yChartRenderer.setChartTitleTextSize(55);
			yChartRenderer.setLabelsTextSize(55);
			yChartRenderer.setLegendTextSize(55);
		}
        yChartRenderer.setFitLegend(true);
        yChartRenderer.setApplyBackgroundColor(true);
        yChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        // This chart sets the y-axis title, the total chart sets the x-axis title, and the z chart
        // sets none.
        yChartRenderer.setYTitle(getString(R.string.acceleration));
        yChartRenderer.setShowGrid(true);
        yChartRenderer.setClickEnabled(true);
        yChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        yChartRenderer.setAxesColor(Color.WHITE);
        yChartRenderer.setPanEnabled(true, true);
        yChartRenderer.setZoomEnabled(true, true);
        yChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
		String seriesTitle = (getString(R.string.barometer)) + (yDataset.getSeriesCount() + 1);
        new XYSeries(seriesTitle);
        yRenderer.setColor(Color.rgb(76, 175, 80));

        // Index 0 of the renderer list pairs with yAxisSeries, which is added at index 0 of
        // yDataset below.
        yChartRenderer.addSeriesRenderer(yRenderer);

        yAxisSeries = new XYSeries("y");
        yRenderer.setLineWidth(2.0F);

        yDataset.addSeries(yAxisSeries);
	}
	
	public void configureZChart() {
		// Same sizes and margins as the total chart in every bucket.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		if (densityDpi == 120) {
            zChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			zChartRenderer.setAxisTitleTextSize(14);
			zChartRenderer.setChartTitleTextSize(14);
			zChartRenderer.setLabelsTextSize(14);
			zChartRenderer.setLegendTextSize(14);
		} else if (densityDpi == 160) {
            zChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			zChartRenderer.setAxisTitleTextSize(14);
			zChartRenderer.setChartTitleTextSize(14);
			zChartRenderer.setLabelsTextSize(14);
			zChartRenderer.setLegendTextSize(14);
		} else if (densityDpi == 240) {
            zChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			zChartRenderer.setAxisTitleTextSize(21);
			zChartRenderer.setChartTitleTextSize(21);
			zChartRenderer.setLabelsTextSize(21);
			zChartRenderer.setLegendTextSize(21);
		} else if (densityDpi == 320) {
            zChartRenderer.setMargins(new int[] {20, 30, 25, 0});
			zChartRenderer.setAxisTitleTextSize(28);
			zChartRenderer.setChartTitleTextSize(28);
			zChartRenderer.setLabelsTextSize(28);
			zChartRenderer.setLegendTextSize(28);
		} else if (densityDpi == 480) {
            zChartRenderer.setMargins(new int[] {20, 40, 40, 0});
			zChartRenderer.setAxisTitleTextSize(36);
			zChartRenderer.setChartTitleTextSize(36);
			zChartRenderer.setLabelsTextSize(36);
			zChartRenderer.setLegendTextSize(36);
		} else if (densityDpi == 640) {
            zChartRenderer.setMargins(new int[] {20, 75, 75, 0});
			zChartRenderer.setAxisTitleTextSize(55);
			zChartRenderer.setChartTitleTextSize(55);
			zChartRenderer.setLabelsTextSize(55);
			zChartRenderer.setLegendTextSize(55);
		} else {
            zChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			zChartRenderer.setAxisTitleTextSize(28);
			zChartRenderer.setChartTitleTextSize(28);
			zChartRenderer.setLabelsTextSize(28);
			zChartRenderer.setLegendTextSize(28);
		}
		if (getResources().getDisplayMetrics().densityDpi > 480 && getResources().getDisplayMetrics().densityDpi < 640) {
            zChartRenderer.setMargins(new int[] {20, 55, 75, 0});
			zChartRenderer.setAxisTitleTextSize(55);
			zChartRenderer.setChartTitleTextSize(55);
			zChartRenderer.setLabelsTextSize(55);
			zChartRenderer.setLegendTextSize(55);
		}
        zChartRenderer.setFitLegend(true);
        zChartRenderer.setApplyBackgroundColor(true);
        zChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        zChartRenderer.setShowGrid(true);
        zChartRenderer.setClickEnabled(true);
        zChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        zChartRenderer.setAxesColor(Color.WHITE);
        zChartRenderer.setPanEnabled(true, true);
        zChartRenderer.setZoomEnabled(true, true);
        zChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
		String seriesTitle = (getString(R.string.barometer)) + (zDataset.getSeriesCount() + 1);
        new XYSeries(seriesTitle);
        zRenderer.setColor(Color.rgb(33, 150, 243));

        // This renderer pairs with zAxisSeries by index, as in the other chart setups.
        zChartRenderer.addSeriesRenderer(zRenderer);

        zAxisSeries = new XYSeries("z");
        zRenderer.setLineWidth(2.0F);

        zDataset.addSeries(zAxisSeries);
	}
	
	/**
	 * Accuracy changes are not acted on.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

    String xText;
    /**
     * System.nanoTime() at the start of a recording, stored as a double. The CSV's elapsed seconds
     * count from it.
     */
    double startNanos;

    double timeOffset;
    double elapsedSeconds;
    String timeLabel;
    InputMethodManager inputManager;
    /**
     * Opened when a recording starts. It is closed on stop, or in onDestroyView if the screen is
     * left while recording.
     */
    private BufferedWriter logWriter;
    /**
     * CSV cells not yet written, five per sample. onDestroyView and the stop path write out
     * whatever is left.
     */
    ArrayList<String> recordedRows = new ArrayList<String>();

    String yText;

    String zText;

    /**
     * Magnitude of the corrected vector, shown in the label and plotted on the total chart.
     */
    double totalG = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_multi_linear_g_x_y_z, container, false);
		BottomNavigationView bottomNavigationView = view.findViewById(R.id.bottom_navigation);
		// The bottom bar swaps this fragment for another view of the same sensor and keeps this
		// one on the back stack.
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.graph: {
						Fragment fragment = new LinearAccelerationFragment();
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.fragment_frame, fragment);
						transaction.addToBackStack(null);
						transaction.commit();
						// Returning false leaves the tapped item unselected in the bar.
						return false;
					}
					case R.id.vector: {
						Fragment fragment = new LinearVectorFragment();
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.fragment_frame, fragment);
						transaction.addToBackStack(null);
						transaction.commit();
						return false;
					}
				}
				return false;
			}
		});
		Locale.getDefault();
		decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
        xView = view.findViewById(R.id.x_values);
        yView = view.findViewById(R.id.y_values);
        zView = view.findViewById(R.id.z_values);
        totalGView = view.findViewById(R.id.valueg);
		totalGView.setTextColor(Color.WHITE);
		sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        // This sensor type reports acceleration with gravity removed, in m/s^2.
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        totalGText = view.findViewById(R.id.total_g_force);
        totalGText.setText(getString(R.string.total_acceleration));
        // Enables the renderer's external zoom setting on the chart held in gChartView.
        gChartRenderer.setExternalZoomEnabled(true);
		final ImageButton buttonPause = view.findViewById(R.id.imageButton);
		ImageButton restartButton = view.findViewById(R.id.restart_button);
		final long currentTime = System.currentTimeMillis();
		final FloatingActionButton fab = view.findViewById(R.id.fab);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		final long millis = System.currentTimeMillis();
		// Asks for a layout pass once the button is attached to the window.
		fab.post(new Runnable() {
			@Override
			public void run() {
				fab.requestLayout();
			}
		});
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap advances recordState: from 0 to 1 starts a recording, and from 1 to 2
				// stops it.
				recordState++;
				// Reloaded here so that the header and the rows use the current separator and
				// time-column choice.
				loadPreferences();
				// FileWriter without append truncates the file, so each recording starts it anew
				// under this fixed name. The OK button renames it later.
				final File logFile = new File(requireContext().getFilesDir(), "accelerometer_log.csv");
				if (recordState == 1) {
                    Calendar cal = Calendar.getInstance();
                    // The pattern's one space is removed below, joining date and time into the
                    // suggested file name.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    String formattedDate = dateFormat.format(cal.getTime());
                    fileName = formattedDate;
					fileName = fileName.replaceAll("\\s+", "");
					Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
					// Taken before the file is opened, so the first row's elapsed time includes
					// the time spent opening the file.
					startNanos = System.nanoTime();
					try {
						logWriter = new BufferedWriter(new FileWriter(logFile));
						// Five header cells, in the same order as the cells updateReadings adds
						// for each sample.
						logWriter.write("time" + csvSeparator + "ax (m/s^2)" + csvSeparator + "ay (m/s^2)" + csvSeparator + "az (m/s^2)" +
								csvSeparator + "aT (m/s^2)" + "\n");
					} catch (IOException e) {
						Log.e("One", "Could not write file " + e.getMessage());
						// No file, no recording: the notice says so and the next tap starts again.
						Snackbar.make(getView(), "Could not write file " + e.getMessage(), Snackbar.LENGTH_LONG).show();
						recordState = 0;
						return;
					}
					// The icon changes to stop only when the file opened successfully.
					fab.setImageResource(R.drawable.ic_action_av_stop);
				}
				if (recordState == 2) {
					Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
					try {
						// Rows left over from the 100-sample batches are written before the file
						// is closed, so the file holds every buffered sample.
						StringBuilder joined = new StringBuilder();
						for (String row : recordedRows) {
							joined.append(row);
						}
						logWriter.append(joined.toString());
						logWriter.flush();
						logWriter.close();
						recordedRows.clear();
						recordState = 0;
					} catch (IOException e) {
						Log.e("One", "Could not write file " + e.getMessage());
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(getString(R.string.file_name));
					final EditText input = new EditText(getActivity().getApplicationContext());
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					// The new field is empty, so value is just the timestamp name. append leaves
					// the cursor at its end.
					String value = input.getText().toString();
					value += fileName;
					input.setText("");
					input.append(value);
					alert.setView(input);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The typed name gets ".csv" added: "run1" becomes "run1.csv".
							fileName = input.getText().toString() + ".csv";
							SharedPreferences.Editor editor = prefs.edit();
							// The last chosen name is kept in the default preferences under
							// "fileName".
							editor.putString("fileName", fileName);
							editor.apply();
							File newFile = new File(requireContext().getFilesDir(), fileName);
							// The rename stays inside the app's files directory, which is where
							// the FileProvider URI below points.
							logFile.renameTo(newFile);
							// getUriForFile needs a provider with this authority declared in the
							// app manifest, and that provider's paths must cover the files
							// directory.
							Uri csvUri = FileProvider.getUriForFile(getContext(), "com.example.android.physicstoolboxaccelerometer.provider", newFile);
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							// The receiving app gets temporary read access to the shared URI.
							sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
							sendIntent.putExtra(Intent.EXTRA_TEXT, recordedRows.toString());
							sendIntent.putExtra(Intent.EXTRA_STREAM, csvUri);
							startActivity(Intent.createChooser(sendIntent, getString(R.string.share_file_using)));
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						}
					});
					alert.show();
					input.requestFocus();
					inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Forces the keyboard up for the name field. The OK handler hides it again.
					inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
					fab.setImageResource(R.drawable.ic_action_add);
					// Recording and pause state are reset so the next press starts a new, unpaused
					// recording. A paused display resumes as on the pause button's second tap.
					recordState = 0;
					recordedRows.clear();
					if (pauseState == 1) {
						// A click here goes through the pause handler's second step, so the pause
						// time is added to pausedTotal as usual.
						buttonPause.performClick();
					}
				}
			}
		});
		buttonPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap advances pauseState: 1 pauses, and 2 resumes and drops straight back to
				// 0.
				pauseState++;
				if (pauseState == 1) {
					buttonPause.setImageResource(R.drawable.play);
					pauseStart = System.currentTimeMillis();
					if (recordState == 1) {
						Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
					}
				}
				if (pauseState == 2) {
					buttonPause.setImageResource(R.drawable.pause);
					pauseState = 0;
					pauseEnd = System.currentTimeMillis();
					// Pausing at chartTime 12.0 and resuming 2.5 s later, with chartTime near
					// 14.5, adds 2500 to pausedTotal. The next point lands at about 14.6 − 2.5 =
					// 12.1, so the plot continues without a gap.
					pausedTotal = pausedTotal + (pauseEnd - pauseStart);
					pauseStart = 0;
					pauseEnd = 0;
					if (recordState == 1) {
						Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
					}
				}
			}
		});
		restartButton.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				// Builds a fresh instance. Recording, pause time and chart data all start over.
				resetFragment();
			}
		});
		// The series and renderers below belong to this instance and outlive its view: when the
		// view is made again (back from another tab), they are already set up and keep their data.
		if (gDataset.getSeriesCount() > 0) {
			return view;
		}
		String seriesTitle = (getString(R.string.title_activity_accelerometer)) + (gDataset.getSeriesCount() + 1);
		XYSeries gSeries = new XYSeries(seriesTitle);
        gRenderer.setColor(Color.rgb(211, 47, 47));

		// The chart held in gChartView plots this x series. The gSeries made above is not added to
		// any dataset.
		xAxisSeries = new XYSeries("x");

		// The density buckets set text sizes as in the other charts, with their own margins for
		// this chart.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		if (densityDpi == 120) {
            gChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			gChartRenderer.setAxisTitleTextSize(14);
			gChartRenderer.setChartTitleTextSize(14);
			gChartRenderer.setLabelsTextSize(14);
			gChartRenderer.setLegendTextSize(14);
			gSeries = new XYSeries(getString(R.string.gf));

		} else if (densityDpi == 160) {
            gChartRenderer.setMargins(new int[] {20, 30, 15, 0});
			gChartRenderer.setAxisTitleTextSize(14);
			gChartRenderer.setChartTitleTextSize(14);
			gChartRenderer.setLabelsTextSize(14);
			gChartRenderer.setLegendTextSize(14);
			gSeries = new XYSeries(getString(R.string.gf));

		} else if (densityDpi == 240) {
            gChartRenderer.setMargins(new int[] {20, 35, 25, 0});
			gChartRenderer.setAxisTitleTextSize(21);
			gChartRenderer.setChartTitleTextSize(21);
			gChartRenderer.setLabelsTextSize(21);
			gChartRenderer.setLegendTextSize(21);
			gSeries = new XYSeries(getString(R.string.gf));

		} else if (densityDpi == 320) {
            gChartRenderer.setMargins(new int[] {20, 30, 25, 0});
			gChartRenderer.setAxisTitleTextSize(28);
			gChartRenderer.setChartTitleTextSize(28);
			gChartRenderer.setLabelsTextSize(28);
			gChartRenderer.setLegendTextSize(28);
			gSeries = new XYSeries(getString(R.string.gf));

		} else if (densityDpi == 480) {
            gChartRenderer.setMargins(new int[] {20, 45, 50, 0});
			gChartRenderer.setAxisTitleTextSize(36);
			gChartRenderer.setChartTitleTextSize(36);
			gChartRenderer.setLabelsTextSize(36);
			gChartRenderer.setLegendTextSize(36);
			gSeries = new XYSeries(getString(R.string.g_force));

		} else if (densityDpi == 640) {
            gChartRenderer.setMargins(new int[] {20, 65, 105, 0});
			gChartRenderer.setAxisTitleTextSize(55);
			gChartRenderer.setChartTitleTextSize(55);
			gChartRenderer.setLabelsTextSize(55);
			gChartRenderer.setLegendTextSize(55);
			gSeries = new XYSeries(getString(R.string.g_force));

		} else {
            gChartRenderer.setMargins(new int[] {20, 35, 25, 0});
			gChartRenderer.setAxisTitleTextSize(28);
			gChartRenderer.setChartTitleTextSize(28);
			gChartRenderer.setLabelsTextSize(28);
			gChartRenderer.setLegendTextSize(28);
			gSeries = new XYSeries(getString(R.string.g_force));
			// The in-between check sits inside the default branch, which is the only branch that
			// densities between 480 and 640 can reach.
			if (getResources().getDisplayMetrics().densityDpi > 480 && getResources().getDisplayMetrics().densityDpi < 640) {
				gChartRenderer.setMargins(new int[] {20, 65, 105, 0});
				gChartRenderer.setAxisTitleTextSize(55);
				gChartRenderer.setChartTitleTextSize(55);
				gChartRenderer.setLabelsTextSize(55);
				gChartRenderer.setLegendTextSize(55);
			}
		}
		
		// gRenderer becomes renderer index 0 and pairs with xAxisSeries, which becomes series
		// index 0 further down.
		gChartRenderer.addSeriesRenderer(gRenderer);
		gChartRenderer.setFitLegend(true);
		gChartRenderer.setChartTitle(getString(R.string.accel_vs_time));
        gChartRenderer.setApplyBackgroundColor(true);
        gChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        gChartRenderer.setShowGrid(true);
        gChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        gChartRenderer.setAxesColor(Color.WHITE);
        gChartRenderer.setPanEnabled(true, true);
        gChartRenderer.setZoomEnabled(true, true);
        gChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
		
		gDataset.addSeries(xAxisSeries);
		
		// Each of these adds one series and one renderer. The series-count guard above keeps them
		// from running a second time on the same instance.
		configureYChart();
		configureZChart();
		configureTotalChart();
		return view;
	}
	
    public void onDestroyView() {
    	super.onDestroyView();
    	// The charts sit in this view's layouts; onResume puts new ones into the next view's.
    	gChartView = null;
    	yChartView = null;
    	zChartView = null;
    	totalChartView = null;
    	// Leaving the screen (bottom bar, drawer, restart) ends a running recording: the listener
    	// kept through onPause is dropped, and the file gets its buffered rows and is closed.
    	if (recordState == 1) {
    		sensorManager.unregisterListener(this);
    		try {
    			// One final write of everything still buffered, before the writer is closed.
    			logWriter.append(String.join("", recordedRows));
    			logWriter.close();
    		} catch (IOException e) {
    			Log.e("One", "Could not write file " + e.getMessage());
    		}
    		recordedRows.clear();
    		recordState = 0;
    	}
    }

    public void onPause() {
    	// Stops the chart ticks. The series stop growing until onResume starts a new task.
    	chartTask.cancel(true);
    // While recording, the listener stays registered so that updateReadings keeps adding rows when
    // the screen is away. In normal mode, onStop still interrupts the poll thread, so rows stop
    // there.
    if (recordState != 1) {
    	sensorManager.unregisterListener(this);
    }
    super.onPause();
    }
    /**
     * Samples buffered since the last batch write. updateReadings writes the batch and resets this
     * count when it reaches 100.
     */
    private int sampleCount = 0;

    boolean localTimeStamps;

    /**Starts accelerometer device on phone and applies default settings*/
    public void onResume() {
    	super.onResume();
    	// Removes any registration kept through onPause, so the one made below does not stack on
    	// top of it.
    	sensorManager.unregisterListener(MultiLinearFragment.this);
		loadPreferences();
    	// Cancels a task that is still running before starting its replacement, so two loops never
    	// move chartTime at once.
    	if (chartTask != null && chartTask.getStatus() !=AsyncTask.Status.FINISHED) {
    		chartTask.cancel(true);
    	}
    	chartTask = new ChartUpdateTask();
    	chartTask.execute(new Context[] { getActivity().getApplicationContext() });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean axisLG = prefs.getBoolean("axisLG", true);
        boolean axisLX = prefs.getBoolean("axisLX", true);
        boolean axisLY = prefs.getBoolean("axisLY", true);
        boolean axisLZ = prefs.getBoolean("axisLZ", true);

		boolean linesmall = prefs.getBoolean("linesmall", false);
		boolean linemedium = prefs.getBoolean("linemedium", false);
		boolean linelarge = prefs.getBoolean("linelarge", false);
		boolean screen = prefs.getBoolean("screen_on", false);
		// The saved offsets default to the current field values, which are zero on the first run.
		// updateReadings subtracts them.
		offsetX = prefs.getFloat("offsetxl", offsetX);
		offsetY = prefs.getFloat("offsetyl", offsetY);
		offsetZ = prefs.getFloat("offsetzl", offsetZ);
		if (screen) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

    	// Line width resets to 2 and the checkboxes are then applied in order, so the last one set
    	// wins: small and large together give 4.
    	gRenderer.setLineWidth(2.0F);
    	yRenderer.setLineWidth(2.0F);
    	zRenderer.setLineWidth(2.0F);
		totalRenderer.setLineWidth(2.0F);
    	if (linesmall) {
    		gRenderer.setLineWidth(1.0F);
    		yRenderer.setLineWidth(1.0F);
    		zRenderer.setLineWidth(1.0F);
    		totalRenderer.setLineWidth(1.0F);
    	}
		if (linemedium) {
    		gRenderer.setLineWidth(2.0F);
    		yRenderer.setLineWidth(2.0F);
    		zRenderer.setLineWidth(2.0F);
			totalRenderer.setLineWidth(2.0F);
    	}
		if (linelarge) {
    		gRenderer.setLineWidth(4.0F);
    		yRenderer.setLineWidth(4.0F);
    		zRenderer.setLineWidth(4.0F);
			totalRenderer.setLineWidth(4.0F);
    	}
    	
    	// Chart views are built once per view and kept across resumes, so no layout gets a second
    	// copy.
    	if (gChartView == null) {
            LinearLayout xLayout = getView().findViewById(R.id.xchart);
            gChartView = ChartFactory.getLineChartView(getActivity(), gDataset, gChartRenderer);
            gChartRenderer.setClickEnabled(true);
            gChartView.setOnLongClickListener(new View.OnLongClickListener() {
            	public boolean onLongClick(View arg0) {
            		// The long press is consumed (returns true) when the touch lands on a plotted
            		// point. Otherwise it is left to other handlers.
            		SeriesSelection seriesSelection = gChartView.getCurrentSeriesAndPoint();
            		if (seriesSelection == null) {
            			return false;
            		} else {
            			return true;
            		}
            	}
            });
            gChartView.addZoomListener(new ZoomListener() {
				public void zoomApplied(ZoomEvent e) {
					boolean zoomIn = e.isZoomIn();
				}
				public void zoomReset() {
				}
			}, true, true);
            gChartView.addPanListener(new PanListener() {
				public void panApplied() {
				}
			});
            // This chart fills its layout. The other three wrap their content.
            xLayout.addView(gChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	}
    	if (yChartView == null) {
            LinearLayout yLayout = getView().findViewById(R.id.ychart);
            yChartView = ChartFactory.getLineChartView(getActivity(), yDataset, yChartRenderer);
            yChartRenderer.setClickEnabled(true);
            yChartView.setOnLongClickListener(new View.OnLongClickListener() {
            	public boolean onLongClick(View arg0) {
            		SeriesSelection seriesSelection = yChartView.getCurrentSeriesAndPoint();
            		if (seriesSelection == null) {
            			return false;
            		} else {
            			return true;
            		}
            	}
            });
            yChartView.addZoomListener(new ZoomListener() {
				public void zoomApplied(ZoomEvent e) {
					boolean zoomIn = e.isZoomIn();
				}
				public void zoomReset() {
				}
			}, true, true);
            yChartView.addPanListener(new PanListener() {
				public void panApplied() {
				}
			});
            yLayout.addView(yChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	}
    	if (zChartView == null) {
            LinearLayout zLayout = getView().findViewById(R.id.zchart);
            zChartView = ChartFactory.getLineChartView(getActivity(), zDataset, zChartRenderer);
            zChartRenderer.setClickEnabled(true);
            zChartView.setOnLongClickListener(new View.OnLongClickListener() {
            	public boolean onLongClick(View arg0) {
            		SeriesSelection seriesSelection = zChartView.getCurrentSeriesAndPoint();
            		if (seriesSelection == null) {
            			return false;
            		} else {
            			return true;
            		}
            	}
            });
            zChartView.addZoomListener(new ZoomListener() {
				public void zoomApplied(ZoomEvent e) {
					boolean zoomIn = e.isZoomIn();
				}
				public void zoomReset() {
				}
			}, true, true);
            zChartView.addPanListener(new PanListener() {
				public void panApplied() {
				}
			});
            zLayout.addView(zChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	}
    	if (totalChartView == null) {
            LinearLayout totalLayout = getView().findViewById(R.id.totalchart);
            totalChartView = ChartFactory.getLineChartView(getActivity(), totalDataset, totalChartRenderer);
            totalChartRenderer.setClickEnabled(true);
            totalChartView.setOnLongClickListener(new View.OnLongClickListener() {
            	public boolean onLongClick(View arg0) {
            		SeriesSelection seriesSelection = totalChartView.getCurrentSeriesAndPoint();
            		if (seriesSelection == null) {
            			return false;
            		} else {
            			return true;
            		}
            	}
            });
            totalChartView.addZoomListener(new ZoomListener() {
				public void zoomApplied(ZoomEvent e) {
					boolean zoomIn = e.isZoomIn();
				}
				public void zoomReset() {
				}
			}, true, true);
            totalChartView.addPanListener(new PanListener() {
				public void panApplied() {
				}
			});
            totalLayout.addView(totalChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	}

        // The chosen rate decides how often onSensorChanged fires and, outside normal mode, how
        // often rows are written.
        if (fastestMode || normalMode || gameMode) {
			if (fastestMode) {
		    	sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
			if (gameMode) {
		    	sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
			}
			if (normalMode) {
		    	// 1000 is not one of the SENSOR_DELAY constants, so Android takes it as a
		    	// requested sampling period in microseconds.
		    	sensorManager.registerListener(this, accelSensor, 1000);
				// Any previous poll thread is stopped before a new one starts, so there is one
				// one-second poll at a time.
				if (pollThread != null) {
					pollThread.interrupt();
				}
				pollThread = new Thread() {
					public void run() {
						// Sleeps one second, then runs updateReadings on the UI thread. A detached
						// fragment (null activity) ends the thread.
						try { while (!isInterrupted()) { Thread.sleep(1000);
							if (getActivity() == null)
								return;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() { // This code will always run on the UI thread, therefore is safe to modify UI elements.
								updateReadings();
							}
							});
						}
						} catch (InterruptedException e) {
							// An interrupt from onResume or onStop lands here and ends the thread.
							System.out.println("missing activity");
						}
					}
				};
				pollThread.start();
			}
        } else {
			// Used when no rate preference is set.
			sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }

    }
    
    public void onSensorChanged(SensorEvent event) {
	    float[] values = event.values;
	    // The raw values replace the previous ones on every event, so the offset correction in
	    // updateReadings starts from fresh data each time.
	    sensorX = values[0];
	    sensorY = values[1];
	    sensorZ = values[2];
		// In normal mode these values are read later by the one-second poll thread instead.
		if (!normalMode) {
			updateReadings();
		}
	}
	
	public void onStop() {
		super.onStop();
		// Stops the one-second poll when the fragment is no longer visible. onResume starts a new
		// one.
		if (pollThread != null) {
			pollThread.interrupt();
		}
	}

	Thread pollThread;
    /**
     * Per-axis corrections read from the preferences "offsetxl", "offsetyl" and "offsetzl".
     */
    float offsetX;
    float offsetY;
    float offsetZ;
	/**
	 * The background loop moves the chart windows and triggers onProgressUpdate, which adds points
	 * on the UI thread. It runs until cancelled.
	 */
	protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {
		protected String doInBackground(Context... params) {
			int count = 0;
		// The loop has one exit: the isCancelled check below.
		while (true) {
			try {
			// Sleep for a small amount of time
							Thread.sleep(100);
					double max = gChartRenderer.getXAxisMax();
			    	double min = gChartRenderer.getXAxisMin();
			    	double yMax = yChartRenderer.getXAxisMax();
			    	double yMin = yChartRenderer.getXAxisMin();
			    	double zMax = zChartRenderer.getXAxisMax();
			    	double zMin = zChartRenderer.getXAxisMin();
			    	double totalMax = totalChartRenderer.getXAxisMax();
			    	double totalMin = totalChartRenderer.getXAxisMin();

			    	// Advances on every pass, paused or not. pausedTotal takes the paused stretch
			    	// back out when points are plotted.
			    	chartTime = chartTime + 0.1D;
			    	if (isCancelled()) {
			    		return "COMPLETE!";
			    	}
					// Unset bounds are ±Double.MAX_VALUE. When both x bounds sit at
					// these extremes the g chart is left alone. Otherwise its window slides so the
					// right edge is the newest x value and the current width is kept.
					if (((max == Double.MAX_VALUE) || (max == -Double.MAX_VALUE)) && ((min == Double.MAX_VALUE) || (min == -Double.MAX_VALUE))) {
						} else {
			    	
						double yMax1 = gChartRenderer.getYAxisMax();
						double newMax = gDataset.getSeriesAt(0).getMaxX();
						double newMin = newMax - Math.abs(max - min);
						// While paused the user can pan freely. While running, x panning is locked
						// and the window is pinned to the newest data.
						if (pauseState == 1) {
							gChartRenderer.setPanEnabled(true, true);
			    	} else {
						gChartRenderer.setPanEnabled(false, true);
						gChartRenderer.setXAxisMax(newMax);
						gChartRenderer.setXAxisMin(newMin);
			    	}
			    	}
			    	if (((yMax == Double.MAX_VALUE) || (yMax == -Double.MAX_VALUE)) && ((yMin == Double.MAX_VALUE) || (yMin == -Double.MAX_VALUE))) {
							} else {
			    	
						double yMax1 = yChartRenderer.getYAxisMax();
						double newMax = yDataset.getSeriesAt(0).getMaxX();
						// The y, z and total windows reuse the width of the chart held in
						// gChartView (max − min), so all four charts show the same span.
						double newMin = newMax - Math.abs(max - min);
						if (pauseState == 1) {
							yChartRenderer.setPanEnabled(true, true);
				    	// While paused, zoom works on the x axis only. Running restores zoom on
				    	// both axes.
				    	yChartRenderer.setZoomEnabled(true, false);
			    	} else {
						yChartRenderer.setPanEnabled(false, true);
						yChartRenderer.setZoomEnabled(true, true);
						yChartRenderer.setXAxisMax(newMax);
						yChartRenderer.setXAxisMin(newMin);
			    	}
			    	}
			    	if (((zMax == Double.MAX_VALUE) || (zMax == -Double.MAX_VALUE)) && ((zMin == Double.MAX_VALUE) || (zMin == -Double.MAX_VALUE))) {
							} else {
			    	
						double zMax1 = zChartRenderer.getYAxisMax();
						double newMax = zDataset.getSeriesAt(0).getMaxX();
						double newMin = newMax - Math.abs(max - min);
						if (pauseState == 1) {
							zChartRenderer.setPanEnabled(true, true);
				    	zChartRenderer.setZoomEnabled(true, false);
			    	} else {
						zChartRenderer.setPanEnabled(false, true);
						zChartRenderer.setZoomEnabled(true, true);
						zChartRenderer.setXAxisMax(newMax);
						zChartRenderer.setXAxisMin(newMin);
			    	}
			    	}
			    	if (((totalMax == Double.MAX_VALUE) || (totalMax == -Double.MAX_VALUE)) && ((totalMin == Double.MAX_VALUE) || (totalMin == -Double.MAX_VALUE))) {
							} else {
			    	
						double totalMax1 = totalChartRenderer.getYAxisMax();
						double newMax = totalDataset.getSeriesAt(0).getMaxX();
						double newMin = newMax - Math.abs(max - min);
						if (pauseState == 1) {
							totalChartRenderer.setPanEnabled(true, true);
				    	totalChartRenderer.setZoomEnabled(true, false);
			    	} else {
						totalChartRenderer.setPanEnabled(false, true);
						totalChartRenderer.setZoomEnabled(true, true);
						totalChartRenderer.setXAxisMax(newMax);
						totalChartRenderer.setXAxisMin(newMin);
			    	}
			    	}
					// Hands off to onProgressUpdate on the UI thread. The count itself is not read
					// there.
					publishProgress(count);
				count++;
			} catch (Exception e) {
				// keep polling after a failed update
				e.printStackTrace();
				}
			}
		}
		
		protected void onPreExecute() {
		super.onPreExecute();
		}
		
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// No points are added while paused, so the plotted lines stop growing.
			if (pauseState != 1) {
				// The x value is the tick clock minus the paused seconds. pausedTotal is in
				// milliseconds, so 2500 ms of pause shifts points back by 2.5 s.
				xAxisSeries.add(chartTime - pausedTotal / 1000d, sensorX);
				yAxisSeries.add(chartTime - pausedTotal / 1000d, sensorY);
				zAxisSeries.add(chartTime - pausedTotal / 1000d, sensorZ);
				totalSeries.add(chartTime - pausedTotal / 1000d, totalG);
			}
			// The newest x value of the series held in gDataset sets the window for all four
			// charts.
			double max = xAxisSeries.getMaxX();
	    	max = gDataset.getSeriesAt(0).getMaxX();
	    	double min = max - 21;
	    	// Until the newest x passes 24, the window is fixed at [max − 21, max]; at 5.0 it is
	    	// [−16, 5]. After that, the sliding in doInBackground keeps moving the x window of the
	    	// chart held in gChartView.
	    	if (min < 3) {
	    	gChartRenderer.setXAxisMin(min);
	    	gChartRenderer.setXAxisMax(max);
	    	}
	    	// The y and z charts check their own newest x but take the same min and max as the x
	    	// chart.
	    	if (yDataset.getSeriesAt(0).getMaxX() - 21 < 3) {
	    	yChartRenderer.setXAxisMin(min);
	    	yChartRenderer.setXAxisMax(max);
	    	}
	    	if (zDataset.getSeriesAt(0).getMaxX() - 21 < 3) {
	    	zChartRenderer.setXAxisMin(min);
	    	zChartRenderer.setXAxisMax(max);
	    	}
	    	totalDataset.getSeriesAt(0).getMaxX();
	    	// The total chart gets the 21-second window on every tick, with no threshold.
	    	totalChartRenderer.setXAxisMin(min);
	    	totalChartRenderer.setXAxisMax(max);
			// Repainting is skipped while paused, so a panned or zoomed view stays as the user
			// left it.
			if (gChartView != null) {
				if (pauseState != 1) {
					gChartView.repaint();
				}
			}
			if (yChartView != null) {
				if (pauseState != 1) {
					yChartView.repaint();
				}
			}
			if (zChartView != null) {
				if (pauseState != 1) {
					zChartView.repaint();
				}
			}
			if (totalChartView != null) {
				if (pauseState != 1) {
					totalChartView.repaint();
				}
			}
		}
	}
}
