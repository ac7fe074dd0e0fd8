/*
 * Shows live gyroscope rates as three text readouts and a scrolling three-line chart, and can
 * record them to a CSV file that is offered for sharing when recording stops. Sensor callbacks
 * store the latest x, y and z values. updateReadings formats them, buffers CSV rows while
 * recording, writes them out every 100 rows and refreshes the readouts. ChartUpdateTask ticks
 * every 100 ms, advancing a chart clock and appending the latest values through its UI-thread
 * progress callback. The fab steps recordingState and the pause button steps pause_state, and both
 * states gate what updateReadings and the chart task do. onResume registers the listener and
 * builds the chart view, while onPause, onDestroyView and restartFragment unregister it.
 */
package app.accelerometer

import android.app.ActionBar
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.text.InputType
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pririvo.android.physicstoolboxaccelerometer.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.absoluteValue
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.achartengine.tools.PanListener
import org.achartengine.tools.ZoomEvent
import org.achartengine.tools.ZoomListener

class GyroscopeFragment2 : Fragment(), SensorEventListener {

    /**
     * Inflates the layout, wires the bottom bar and the three buttons, and reads the sensor and
     * its range. It styles the shared renderer by screen density and adds the three series once.
     * The chart view itself is created in onResume, because it needs the finished view and must be
     * added only once per layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val rootView = inflater.inflate(R.layout.fragment_gyroscope, container, false)

        val botnav = rootView.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Only the multichart item acts: it swaps GyroXyzFragment into fragment_frame and puts the
        // swap on the back stack, so Back returns here. Returning false means the tapped item is
        // not shown as selected.
        botnav.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                when (item.itemId) {
                    R.id.multichart -> {
                        val frag = GyroXyzFragment()
                        val fragLoad = requireActivity().supportFragmentManager.beginTransaction()

                        fragLoad.replace(R.id.fragment_frame, frag)
                        fragLoad.addToBackStack(null)
                        fragLoad.commit()
                    }
                }
                return false
            }

        })

        x_values = rootView.findViewById<TextView>(R.id.x_values)
        y_values = rootView.findViewById<TextView>(R.id.y_values)
        z_values = rootView.findViewById<TextView>(R.id.z_values)
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null when the device has no gyroscope. The elvis below then
        // yields 0, and the range readout shows "0.00".
        gyroscope = sensorManager!!.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        val maxRange = gyroscope?.maximumRange ?: 0f
        // formatter keeps two decimals, so a range of 8.7266 is shown as "8.73".
        val maxRangeText = formatter.format(maxRange)
        maxRangeView = rootView.findViewById<TextView>(R.id.max_range_textView)
        maxRangeView?.setTextColor(Color.WHITE)
        maxRangeView?.text = getString(R.string.maximum_range) + maxRangeText

        // Both the sensor object and the declared package feature must be present. Otherwise only
        // the alert is shown, and the rest of setup still runs.
        val gyroscopePresent = gyroscope != null &&
            requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)

        if (!gyroscopePresent) {

            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            builder.setTitle(getString(R.string.gyroscope_not_detected))
                .setMessage(getString(R.string.device_no_gyroscope))

                // Add the buttons
                .setPositiveButton("OK", null)

            builder.show()
        }

        // mkdir creates only the last folder level, and its result is not checked. Recordings
        // below are written to the app's internal files directory instead.
        val file = File(Environment.getExternalStorageDirectory().toString() + "/PhysicsToolboxAccelerometer/")
        if (!file.exists()) {
            file.mkdir()
        }

        val settings = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
        localTimestamps = settings.getBoolean("checkboxPrefLocal", false)

        settings.getBoolean("axisGX", true)
        settings.getBoolean("axisGY", true)
        settings.getBoolean("axisGZ", true)

        mRenderer.setExternalZoomEnabled(true)


        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)
        val pause_button = rootView.findViewById<ImageButton>(R.id.imageButton)
        val restart_button = rootView.findViewById<ImageButton>(R.id.restart_button)

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)
        // Posting defers requestLayout until after the current layout pass has placed the button.
        fab.post(FabRelayoutRunnable(fab))

        fab.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Each tap moves the state forward: 0 to 1 starts a recording and 1 to 2 stops it.
                // The stop branch sets it back to 0, so a third tap starts a new recording.
                recordingState++

                readPreferences()

                // Start and stop both use this fixed path. FileWriter truncates it on start, and
                // the stop dialog renames it to the chosen name.
                val file = File(context?.filesDir, "accelerometer_log.csv")

                if (recordingState == 1) {

                    val c = Calendar.getInstance()
                    val df = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                    // formattedDate have current date/time
                    val formattedDate = df.format(c.getTime())
                    filename = formattedDate
                    // The pattern contains one space, between the date and the time. Removing
                    // whitespace joins them into one token, which later prefills the file-name
                    // prompt.
                    filename = filename.replace("\\s+".toRegex(), "")
                    val snack =
                        Snackbar.make(requireView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                    snack.show()
                    // Elapsed-time rows in updateReadings measure from this nanoTime value.
                    startNanos = System.nanoTime().toDouble()

                    try {
                        writer = BufferedWriter(FileWriter(file))

                        // With separator "," the header reads "time,wx (rad/s),wy (rad/s),wz
                        // (rad/s)". In comma-decimal locales, ";" takes the place of each comma.
                        writer!!.write("time" + separator + "wx (rad/s)" + separator + "wy (rad/s)" + separator + "wz (rad/s)\n")
                    } catch (e: IOException) {
                        Log.e("One", "Could not write file " + e.message)
                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop)

                }

                // Rows buffered since the last 100-row write are appended here, before the writer
                // is flushed and closed.
                if (recordingState == 2) {
                    val snack = Snackbar.make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                    snack.show()

                    try {
                        val sb = StringBuilder()
                        for (s in buffer) {
                            sb.append(s)
                        }
                        writer!!.append(sb.toString())
                        writer!!.flush()
                        writer!!.close()
                        buffer.clear()

                        recordingState = 0
                    } catch (e: IOException) {
                        Log.e("One", "Could not write file " + e.message)
                    }

                    // The prompt's OK handler renames the log to the typed name plus ".csv",
                    // stores that name in preferences, and opens a share chooser for the file.
                    val alert = AlertDialog.Builder(activity)

                    alert.setTitle(getString(R.string.file_name))


                    val input = EditText(requireActivity().applicationContext)

                    input.inputType = InputType.TYPE_CLASS_TEXT
                    // The new EditText is empty, so text is just the timestamp name. Appending it
                    // after clearing leaves the cursor at the end.
                    val text = input.text.toString() + filename
                    input.setText("")
                    input.append(text)

                    alert.setView(input)
                    alert.setPositiveButton("OK",
                        object : android.content.DialogInterface.OnClickListener{

                    override fun onClick(dialog: DialogInterface, whichButton: Int) {

                            // The typed text always gets ".csv" appended, so a typed "run1.csv"
                            // becomes "run1.csv.csv".
                            filename = input.text.toString() + ".csv"
                            val accelPrefs = prefs.edit()
                            accelPrefs.putString("fileName", filename)
                            accelPrefs.apply()


                            val myNewFile = File(context?.filesDir, filename)
                            // The result of renameTo is not checked. The content URI below is
                            // built for the new name either way.
                            file.renameTo(myNewFile)

                            // The FileProvider authority must match the provider declared for the
                            // app. Together with FLAG_GRANT_READ_URI_PERMISSION, this lets the
                            // chosen app read a file in private storage.
                            val contentUri: Uri =
                                FileProvider.getUriForFile(
                                    requireContext(),
                                    "com.example.physicstoolboxaccelerometer.provider",
                                    myNewFile
                                )
                            val sharingIntent = Intent(Intent.ACTION_SEND)
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            sharingIntent.type = "text/plain"
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, filename)
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, buffer.toString())
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_file_using)))

                            val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // hide the soft keyboard after entering text
                            inputManager.hideSoftInputFromWindow(input.windowToken, 0)
                        }

                    })
                    alert.show()
                    input.requestFocus()
                    inputMethodManager =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                                as InputMethodManager
                    // Forces the soft keyboard open so the prefilled name can be edited at once.
                    // The OK handler hides it again.
                    inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                    fab.setImageResource(R.drawable.ic_action_add)

                    // These resets run after the dialog is shown but before OK is pressed. They
                    // apply even when the write above failed, and the next recording starts
                    // unpaused.
                    recordingState = 0
                    buffer.clear()
                    pause_state = 0
                }
            }
        })

        // Pausing freezes the readouts and stops row buffering. It also stops new chart points,
        // and the chart task's loop ends because it runs only while pause_state is not 1.
        pause_button.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                pause_state = pause_state + 1
                if (pause_state == 1) {

                    pause_button.setImageResource(R.drawable.play)
                    pauseStart = System.currentTimeMillis()
                if (recordingState == 1) {Toast.makeText(requireActivity().applicationContext, R.string.recording_paused, Toast.LENGTH_SHORT).show()}
                }
                if (pause_state == 2) {

                    pause_button.setImageResource(R.drawable.pause)

                    pause_state = 0
                    resumeStart = System.currentTimeMillis()
                    // The paused span is added to the running total. A pause at 10000 ms resumed
                    // at 12500 ms adds 2500.
                    pausedDuration = resumeStart - pauseStart + pausedDuration
                    pauseStart = 0L
                    resumeStart = 0L
                    if (recordingState == 1) {Toast.makeText(requireActivity().applicationContext, R.string.recording_resumed, Toast.LENGTH_SHORT).show()}

                    // A finished task cannot be restarted, and the old loop has ended because
                    // pause_state was 1. So a fresh task is started, and any unfinished one is
                    // cancelled first so that only one drives the chart.
                    if(null != backgroundTask) {
                        if (backgroundTask!!.status != AsyncTask.Status.FINISHED) {
                            backgroundTask!!.cancel(true)
                        }
                    }

                    backgroundTask = ChartUpdateTask()
                    backgroundTask!!.execute(requireActivity().applicationContext)
                }
            }
        })

        restart_button.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Replaces this fragment with a new instance, which starts with an empty dataset
                // and the renderer defaults.
                restartFragment()
            }
        })

        // Exact density buckets get fixed sizes. Any other density falls to the else branch, where
        // values strictly between 480 and 640 dpi, such as 560, get the large XXXHDPI-like sizes.
        val densityDpi = resources.displayMetrics.densityDpi

        // Margins and label text sizes are adjusted based on screen density
        when (densityDpi) {
            DisplayMetrics.DENSITY_LOW ->       // LDPI 120
            {
                mRenderer.setMargins(intArrayOf(20, 30, 15, 0))
                mRenderer.setAxisTitleTextSize(14f)
                mRenderer.setChartTitleTextSize(14f)
                mRenderer.setLabelsTextSize(14f)
                mRenderer.setLegendTextSize(14f)
            }

            DisplayMetrics.DENSITY_MEDIUM ->       // MDPI 160
            {
                mRenderer.setMargins(intArrayOf(20, 30, 15, 0))
                mRenderer.setAxisTitleTextSize(14f)
                mRenderer.setChartTitleTextSize(14f)
                mRenderer.setLabelsTextSize(14f)
                mRenderer.setLegendTextSize(14f)
            }

            DisplayMetrics.DENSITY_HIGH ->       // HDPI 240
            {
                mRenderer.setMargins(intArrayOf(20, 30, 15, 0))
                mRenderer.setAxisTitleTextSize(21f)
                mRenderer.setChartTitleTextSize(21f)
                mRenderer.setLabelsTextSize(21f)
                mRenderer.setLegendTextSize(21f)
            }

            DisplayMetrics.DENSITY_XHIGH ->       // XHDPI 320
            {
                mRenderer.setMargins(intArrayOf(20, 30, 25, 0))
                mRenderer.setAxisTitleTextSize(30f)
                mRenderer.setChartTitleTextSize(30f)
                mRenderer.setLabelsTextSize(30f)
                mRenderer.setLegendTextSize(30f)
            }

            DisplayMetrics.DENSITY_XXHIGH ->       // XXHDPI 480
            {
                mRenderer.setMargins(intArrayOf(20, 45, 50, 0))
                mRenderer.setAxisTitleTextSize(40f)
                mRenderer.setChartTitleTextSize(40f)
                mRenderer.setLabelsTextSize(40f)
                mRenderer.setLegendTextSize(40f)
            }

            DisplayMetrics.DENSITY_XXXHIGH ->       // XXXHDPI 640
            {
                mRenderer.setMargins(intArrayOf(20, 55, 75, 0))
                mRenderer.setAxisTitleTextSize(55f)
                mRenderer.setChartTitleTextSize(55f)
                mRenderer.setLabelsTextSize(55f)
                mRenderer.setLegendTextSize(55f)
            }
            else -> {
                mRenderer.setMargins(intArrayOf(20, 35, 25, 0))
                mRenderer.setAxisTitleTextSize(30f)
                mRenderer.setChartTitleTextSize(30f)
                mRenderer.setLabelsTextSize(30f)
                mRenderer.setLegendTextSize(30f)

                // densities between XXHDPI and XXXHDPI
                if (resources.displayMetrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH && resources.displayMetrics.densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    mRenderer.setMargins(intArrayOf(20, 65, 105, 0))
                    mRenderer.setAxisTitleTextSize(55f)
                    mRenderer.setChartTitleTextSize(55f)
                    mRenderer.setLabelsTextSize(55f)
                    mRenderer.setLegendTextSize(55f)
                }
            }
        }

        mRenderer.setFitLegend(true)
        mRenderer.setChartTitle(getString(R.string.angular_vs_time))
        mRenderer.setApplyBackgroundColor(true)
        mRenderer.setBackgroundColor(Color.rgb(33, 33, 33))
        mRenderer.setXTitle(getString(R.string.time))
        mRenderer.setYTitle(getString(R.string.angular_rad))
        mRenderer.setShowGrid(true)
        mRenderer.setClickEnabled(true)
        mRenderer.setMarginsColor(Color.rgb(33, 33, 33))
        mRenderer.setAxesColor(Color.WHITE)

        // Panning starts enabled on both axes. While the chart task runs unpaused, it turns x
        // panning off so the window can follow the newest points.
        mRenderer.setPanEnabled(true, true)
        mRenderer.setZoomEnabled(true, true)
        mRenderer.setYLabelsAlign(Paint.Align.LEFT)


        xRend.color = Color.rgb(244, 67, 54)
        yRend.color = Color.rgb(76, 175, 80)
        // These colours hold until onResume, which replaces them with the preference-based colours
        // every time the fragment resumes.
        zRend.color = Color.rgb(33, 150, 243)
        // The fragment outlives its view (a screen pushed over it and popped), so the series and
        // their renderers are added once and keep their points.
        if (dataset.seriesCount == 0) {
            // Renderers are matched to series by position, so this order (x, y, z) must match the
            // order of addSeries below.
            mRenderer.addSeriesRenderer(xRend)
            mRenderer.addSeriesRenderer(yRend)
            mRenderer.addSeriesRenderer(zRend)

            xseries = XYSeries("x")
            yseries = XYSeries("y")
            zseries = XYSeries("z")

            dataset.addSeries(xseries)
            dataset.addSeries(yseries)
            dataset.addSeries(zseries)
        }


        return rootView
    }

    /**
     * Accuracy changes are ignored, and readings are shown as delivered.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // The chart view belongs to the layout going away; onResume adds a new one to the next.
        chartview = null
        // Leaving the screen (bottom bar, drawer, restart) ends a running recording: the listener
        // kept through onPause is dropped, and the file gets its buffered rows and is closed.
        if (recordingState == 1) {
            sensorManager!!.unregisterListener(this)
            try {
                // Joining with an empty separator yields the same text as the StringBuilder loop
                // in the stop branch.
                writer!!.append(buffer.joinToString(""))
                writer!!.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            buffer.clear()
            recordingState = 0
        }
    }

    /**
     * The chart task is cancelled on every pause. This relies on onResume having created it. While
     * recording, the sensor listener stays registered, so rows keep being buffered in the
     * background.
     */
    override fun onPause() {
        backgroundTask!!.cancel(true)
        if(recordingState != 1) {sensorManager!!.unregisterListener(this)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Clears any registration still held from a recording kept through onPause. The
        // registrations below then start from none.
        sensorManager!!.unregisterListener(this)

        if(null != backgroundTask) {
            if (backgroundTask!!.status != AsyncTask.Status.FINISHED) {
                backgroundTask!!.cancel(true)
            }
        }
        // onPause cancelled the previous task, and a cancelled AsyncTask cannot be reused, so each
        // resume starts a new one.
        backgroundTask = ChartUpdateTask()
        backgroundTask!!.execute(requireActivity().applicationContext)

        //change colors and line widths when app is resumed
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity?.applicationContext)



        val checkBoxValueGX = sharedPref.getBoolean("axisGX", true)

        val checkBoxValueGY = sharedPref.getBoolean("axisGY", true)

        val checkBoxValueGZ = sharedPref.getBoolean("axisGZ", true)

        if (!checkBoxValueGX)
        // if axis x checkbox is unchecked change color to transparent
        {
            // A transparent line hides the axis while its series keeps receiving points, so
            // re-enabling it shows the full history.
            xRend.color = Color.TRANSPARENT
        } else {
            xRend.color = Color.rgb(211, 47, 47)
        }// if axis x checkbox is checked change color to red

        if (!checkBoxValueGY)
        // if axis y checkbox is unchecked change color to transparent
        {
            yRend.color = Color.TRANSPARENT
        } else {
            yRend.color = Color.rgb(76, 175, 80)
        }// if axis y checkbox is checked change color to green

        if (!checkBoxValueGZ)
        // if axis z checkbox is unchecked change color to transparent
        {
            zRend.color = Color.TRANSPARENT
        } else {
            zRend.color = Color.rgb(79, 195, 247)

        }// if axis z checkbox is checked change color to blue

        val lineSmall = sharedPref.getBoolean("linesmall", false)
        val lineMedium = sharedPref.getBoolean("linemedium", false)
        val lineLarge = sharedPref.getBoolean("linelarge", false)


        val screenAwake = sharedPref.getBoolean("screen_on", false)

        if (screenAwake) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The width starts at 4 and the flags are applied in order small, medium, large, so the
        // last true one wins. With both small and large set, the width ends at 7.
        xRend.lineWidth = 4f
        yRend.lineWidth = 4f
        zRend.lineWidth = 4f

        if (lineSmall) {
            xRend.lineWidth = 3f
            yRend.lineWidth = 3f
            zRend.lineWidth = 3f
        }
        if (lineMedium) {
            xRend.lineWidth = 4f
            yRend.lineWidth = 4f
            zRend.lineWidth = 4f
        }
        if (lineLarge) {
            xRend.lineWidth = 7f
            yRend.lineWidth = 7f
            zRend.lineWidth = 7f
        }

        localTimestamps = sharedPref.getBoolean("checkboxPrefLocal", false)


        fastestMode = sharedPref.getBoolean("fastest", false)
        gameMode = sharedPref.getBoolean("game", false)
        sharedPref.getBoolean("ui", false)
        normalMode = sharedPref.getBoolean("normal", false)



        // The chart view is built once per view of this fragment. Later resumes reuse it instead
        // of adding another view to the layout.
        if (chartview == null) {
            val layout = requireView().findViewById<LinearLayout>(R.id.chart)
            chartview = ChartFactory.getLineChartView(activity, dataset, mRenderer)


            mRenderer.setClickEnabled(true)
            // The long click counts as handled only when a chart point lies under the touch, where
            // currentSeriesAndPoint is non-null.
            chartview?.setOnLongClickListener {
                chartview!!.currentSeriesAndPoint != null
            }
            chartview!!.addZoomListener(ZoomLogListener(), true, true)
            // pan buttons not enabled. I use the pause/resume button to toggle panning.
            chartview!!.addPanListener(PanNoOpListener)

            layout.addView(
                chartview,
                ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT
                )
            )
        }



        // Each true mode flag makes its own registerListener call. When none is set, the fastest
        // rate is used.
        if (fastestMode || normalMode || gameMode) {
            if (fastestMode) {
                sensorManager!!.registerListener(
                    this, gyroscope,
                    SensorManager.SENSOR_DELAY_FASTEST
                )
            }

            if (gameMode) {
                sensorManager!!.registerListener(
                    this, gyroscope,
                    SensorManager.SENSOR_DELAY_GAME
                )
            }

            if (normalMode) {
                // sampling period in microseconds
                sensorManager!!.registerListener(
                    this, gyroscope,
                    1000
                )

                // The thread from an earlier resume is interrupted first, so only one refresh loop
                // runs at a time.
                if (refreshThread != null) {
                    refreshThread!!.interrupt()
                }

                refreshThread = object : Thread() {
                    override fun run() {
                        try {
                            // The loop ends when interrupted: onStop interrupts it and sleep
                            // throws. It also returns once the fragment has no activity, which
                            // avoids posting to a missing UI.
                            while (!isInterrupted) {
                                sleep(1000)
                                if (getActivity() == null) {
                                    return
                                }
                                getActivity()!!.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        updateReadings()
                                    }
                                })
                            }
                        } catch (e: InterruptedException) {

                            println("missing activity")

                        }

                    }
                }

                refreshThread!!.start()
            }
        } else {
            sensorManager!!.registerListener(
                this, gyroscope,
                SensorManager.SENSOR_DELAY_FASTEST
            )
        }
    }

    /**
     * The background loop sleeps 100 ms per pass and advances labeltime by 0.1, so the chart's x
     * axis counts ticks of the task, not sensor timestamps. Each pass calls publishProgress, and
     * onProgressUpdate then adds the latest x, y and z values on the UI thread. The loop ends once
     * pause_state is 1, or on the first pass that sees the task cancelled.
     */
    protected inner class ChartUpdateTask : AsyncTask<Context, Int, String>() {
        override fun doInBackground(vararg contexts: android.content.Context): String {


            var count = 0

            while(pause_state!=1) {

                try {

                    // cancel(true) interrupts this sleep. The exception is caught below and
                    // printed, and the next pass sees isCancelled and breaks.
                    Thread.sleep(100)

                    var xMax: Double = mRenderer.getXAxisMax()
                    var xMin: Double = mRenderer.getXAxisMin()

                    labeltime = labeltime + .1

                    if (!isCancelled) {

                        // The window-following step runs only when at least one x bound differs
                        // from both plus and minus Double.MAX_VALUE.
                        if ((xMax != Double.MAX_VALUE && xMax != -Double.MAX_VALUE) || (xMin != Double.MAX_VALUE && xMin != -Double.MAX_VALUE))
                        {
                            // The y series is used as the newest-x source, because all three
                            // series get a point at the same labeltime.
                            var newestX: Double = dataset.getSeriesAt(1).getMaxX()
                            var width: Double = xMax - xMin
                            // The window keeps its current width and ends at the newest point.
                            // With xMin 0, xMax 21 and a newest x of 30.5, it becomes 9.5 to 30.5.
                            var newMin: Double = newestX - width.absoluteValue


                            if(pause_state==1){mRenderer.setPanEnabled(true, true)}
                            else {mRenderer.setPanEnabled(false, true)
                                mRenderer.setXAxisMax(newestX)
                                mRenderer.setXAxisMin(newMin)}
                        }


                        publishProgress(count)
                    } else {
                        break
                    }

                    count = count + 1
                } catch (ie: Exception) {
                    ie.printStackTrace()
                }

            }
            return "COMPLETE!"
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)

// Each progress call adds one point per axis at the current labeltime. After five ticks, that is x
// = 0.5 with the latest sample.
if (pause_state != 1) {xseries!!.add(labeltime, x.toDouble())
yseries!!.add(labeltime, y.toDouble())
zseries!!.add(labeltime, z.toDouble())

            }

            var series2: XYSeries = dataset.getSeriesAt(1)

            var g: Double = series2.getMaxX()
            var de: Double = 21.0
            // While the newest x is below 24, so h is below 3, the window is pinned 21 units wide
            // ending at the newest point: at newest x 10 it spans -11 to 10. After that, only the
            // background loop moves it.
            var h: Double = g - de


            if(h < 3){
                mRenderer.setXAxisMin(h)
                mRenderer.setXAxisMax(g)}

            if (chartview != null) {
                // Redrawing is skipped while paused, so the view keeps its last frame.
                if (pause_state != 1) {chartview!!.repaint()}
            }


        }
    }

    /**
     * Interrupting wakes the refresh thread's sleep and ends its loop. onResume starts a new
     * thread when normal mode is on.
     */
    override fun onStop() {
        super.onStop()
        if (refreshThread != null) {
            refreshThread!!.interrupt()
        }

    }

    /**
     * values 0, 1 and 2 are the rotation rates about the device's x, y and z axes in rad/s.
     * registerListener is called without a Handler, so events arrive on the main thread, and
     * updateReadings can set the TextViews directly.
     */
    override fun onSensorChanged(event: SensorEvent) {
        var gyroscopeValues = event.values

        x = gyroscopeValues[0]
        y = gyroscopeValues[1]
        z = gyroscopeValues[2]

        if (!normalMode)
        // if normal mode not selected
        {
            updateReadings()
        }
    }


    /**
     * Holds the button and asks it to lay out again when posted and run.
     */
    private class FabRelayoutRunnable internal constructor(private val mFab: FloatingActionButton) : Runnable {
        override fun run() {
            mFab.requestLayout()
        }
    }

    /**
     * Both callbacks leave chart and fragment state unchanged.
     */
    class ZoomLogListener : ZoomListener {
        override fun zoomReset() {
        }

        override fun zoomApplied(e: ZoomEvent) {
            e.isZoomIn()
        }
    }

    /**
     * A single shared object, and pans cause no extra work.
     */
    private object PanNoOpListener : PanListener {
        override fun panApplied() {
        }
    }

    /**
     * Formats the latest sample, adds one CSV row while recording and unpaused, writes the buffer
     * out at 100 rows, and refreshes the readouts. It runs either from each sensor event or, in
     * normal mode, from the one-second refresh thread.
     */
    private fun updateReadings() {

        valueX = formatter.format(x)
        valueY = formatter.format(y)
        valueZ = formatter.format(z)

        // A row is buffered only while recording and not paused. The time column is seconds since
        // startNanos with six decimals: 2.5e9 ns later gives "2.500000". It is not shifted, so
        // paused spans stay in the elapsed time.
        if (recordingState == 1 && pause_state==0 && timeLabel >= 0 && !localTimestamps) //if recording starts, elapsed seconds as time label
        {
            labelX = (System.nanoTime()-startNanos) / 1000000000.0
            formattedTimeLabel = numberFormat.format(labelX)
            buffer.add("$formattedTimeLabel$separator")
            buffer.add("$valueX$separator")
            buffer.add("$valueY$separator")
            buffer.add("$valueZ\n")

            index++
        }

        // Only one of the two row branches runs, chosen by localTimestamps. Each row adds four
        // strings to the buffer, and index counts rows, not strings.
        if (recordingState == 1 && pause_state==0 && timeLabel >= 0 && localTimestamps) //if recording starts with local timestamps
        {
            // Wall-clock rows use colons throughout, such as "14:03:07:250", instead of elapsed
            // seconds.
            var s = SimpleDateFormat("HH:mm:ss:SSS").format(Date())

            buffer.add(s + separator)
            buffer.add(valueX + separator)
            buffer.add(valueY + separator)
            buffer.add("$valueZ\n")

            index++
        }

        // write buffered rows to the file every 100 samples
        if (index == 100) {
            val sb = StringBuilder()
            for (s in buffer) {
                sb.append(s)
            }
            try {
                writer!!.append(sb.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }

            index = 0
            buffer.clear()
        }

        // Readouts freeze while paused, though x, y and z keep updating from the sensor.
        if (pause_state!=1) {

            // update the readouts only if not paused
            x_values!!.text = "x: " + valueX + " "
            y_values!!.text = "y: " + valueY + " "
            z_values!!.text = "z: " + valueZ + " "
        }

    }

    /**
     * The task and listener are stopped before the swap. The replace is not put on the back stack,
     * and onDestroyView of this instance closes any running recording.
     */
    private fun restartFragment() {

        backgroundTask!!.cancel(true)
        sensorManager!!.unregisterListener(this)

        val restartFrag = GyroscopeFragment2()

        requireFragmentManager().beginTransaction().replace(R.id.fragment_frame, restartFrag).commit()

    }


    /**
     * Uses the default locale's decimal separator to pick the CSV column separator. A
     * comma-decimal locale gets ";" so values like "0,12" stay in one column. Any other decimal
     * character leaves the separator as it was.
     */
    private fun readPreferences() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        val symbols = DecimalFormatSymbols()
        decseparator = symbols.decimalSeparator

        if (decseparator == ',') {
            separator = ";"
        }

        if (decseparator == '.') {
            separator = ","

        }


        localTimestamps = prefs.getBoolean("checkboxPrefLocal", false)
        fastestMode = prefs.getBoolean("fastest", false)
        gameMode = prefs.getBoolean("game", false)
        normalMode = prefs.getBoolean("normal", false)
    }

    /**
     * Both formats use the default locale, so their decimal mark matches the one readPreferences
     * checked. numberFormat gives elapsed seconds to six places, and formatter gives readings to
     * two.
     */
    private val numberFormat = DecimalFormat("0.000000")
    private val formatter = DecimalFormat("0.00")

    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS")

    var separator = ","

    private val threeDecimalFormat = DecimalFormat("0.000")

    private val fileDir = Environment.getExternalStorageDirectory()

    private var filename: String = ""

    /**
     * The dataset and renderer are fragment fields, not view fields, so their series and points
     * survive the view being rebuilt.
     */
    private val dataset: XYMultipleSeriesDataset = XYMultipleSeriesDataset()

    private val mRenderer = XYMultipleSeriesRenderer()

    private var xRend = XYSeriesRenderer()
    private var yRend = XYSeriesRenderer()
    private var zRend = XYSeriesRenderer()

    /**
     * Pending CSV text, four strings per row, held between 100-row writes and the final write at
     * stop.
     */
    val buffer = ArrayList<String>()

    private var x_values: TextView? = null
    private var y_values: TextView? = null
    private var z_values: TextView? = null
    private var maxRangeView: TextView? = null

    /**
     * Stored as a double so the elapsed-time division in updateReadings is done in floating point.
     */
    var startNanos = 0.0

    private var fastestMode: Boolean = false
    private var gameMode: Boolean = false
    private var normalMode: Boolean = false

    private var localTimestamps: Boolean = false

    /**
     * Chart x coordinate, advanced 0.1 per 100 ms tick by ChartUpdateTask and never reset in this
     * instance.
     */
    var labeltime = 0.0

    /**
     * 0 means running and 1 means paused. The value 2 exists only inside the pause click handler,
     * before it is reset to 0.
     */
    var pause_state = 0
    var pauseStart = 0L
    var resumeStart = 0L
    var pausedDuration = 0L

    /**
     * 0 means idle and 1 means recording. The value 2 exists only inside the fab handler while
     * stopping.
     */
    var recordingState: Int = 0

    private var xseries: XYSeries? = null
    private var yseries: XYSeries? = null
    private var zseries: XYSeries? = null

    private var chartview: GraphicalView? = null

    private var writer: BufferedWriter? = null

    private var decseparator: Char = ' '

    protected var backgroundTask: ChartUpdateTask? = null

    /**
     * Rows buffered since the last write, and compared against 100 in updateReadings.
     */
    private var index = 0

    var inputMethodManager: InputMethodManager? = null
    private var refreshThread: Thread? = null

    private var sensorManager: SensorManager? = null
    private var gyroscope: Sensor? = null

    private var formattedTimeLabel: String? = null
    private var timeLabel = 0.0

    private var valueX: String? = null
    private var valueY: String? = null
    private var valueZ: String? = null

    private var labelX = 0.0

    /**
     * The latest sample, written by onSensorChanged and read by both updateReadings and the chart
     * task's progress callback.
     */
    private var x = 0f
    private var y = 0f
    private var z = 0f


}
