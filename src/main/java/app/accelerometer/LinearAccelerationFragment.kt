/*
 * Shows the linear acceleration sensor as live x, y, z and total readings and as a scrolling
 * four-line chart, and records readings to a CSV file that is then renamed and shared.
 * onSensorChanged stores each reading. updateReadings applies calibration offsets, refreshes the
 * text and, while recording and not paused, appends rows to buffer, which reaches the file every
 * 100 rows and at stop. ChartUpdateTask ticks every 100 ms and adds the current values to the
 * series. recordState and clickState, set by the record and pause buttons, steer all these paths.
 */
package app.accelerometer

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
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
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pririvo.android.physicstoolboxaccelerometer.R
import com.pririvo.physicstoolboxsuite.MainKotlinActivity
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
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

/**
 * The fragment is its own SensorEventListener, so every register and unregister call passes this,
 * and one unregister call removes all of its registrations at any rate.
 */
@Suppress("ReplaceJavaStaticMethodWithKotlinAnalog", "DEPRECATION")
class LinearAccelerationFragment : Fragment(), SensorEventListener {
    /**
     * Series for the three axes and the total are created once in onCreateView and kept across
     * view recreations. ChartUpdateTask.onProgressUpdate feeds them.
     */
    private var seriesY: XYSeries? = null
    private var seriesZ: XYSeries? = null
    private var seriesTotal: XYSeries? = null
    /**
     * Open from the first record tap until stop, onDestroyView or a failed open; updateReadings
     * writes through it every 100 rows.
     */
    private var writer: BufferedWriter? = null
    private val formatter6 = DecimalFormat("0.000000")
    /**
     * Counts rows added to buffer since the last chunk write, and reaching 100 makes
     * updateReadings write the buffer. It is not reset when a recording ends, so a later
     * recording's first chunk can come after fewer rows.
     */
    private var sampleCount = 0
    /**
     * Sampling-rate choices read by loadPreferences. onResume registers the sensor at each rate
     * that is set, or at the fastest rate when none is.
     */
    private var fastest = false
    private var game = false
    private var normal = false
    private var accelSensor: Sensor? = null
    /**
     * Wall-clock times of the last pause and resume taps; pausedDuration sums the paused spans in
     * milliseconds.
     */
    var pauseTime: Long = 0
    var resumeTime: Long = 0
    var pausedDuration: Long = 0
    /**
     * System.nanoTime at the record tap; the recorded elapsed seconds count from it.
     */
    var startTime = 0.0
    private var elapsedTimeDouble = 0.0
    /**
     * Latest axis readings from onSensorChanged, overwritten in place by updateReadings with
     * offset-corrected values; ChartUpdateTask plots whatever they hold when it ticks.
     */
    private var x = 0f
    private var y = 0f
    private var z = 0f
    var elapsedTime = 0.0
    /**
     * When set, rows carry the local time of day instead of seconds since the record tap.
     */
    private var localTime = false
    private var totalGForceActual: TextView? = null
    private var xTextNumerals: TextView? = null
    private var yTextNumerals: TextView? = null
    private var zTextNumerals: TextView? = null
    private var totalGForceLabel: TextView? = null
    /**
     * Once-per-second refresh thread, started only in the normal sampling mode; onStop interrupts
     * it.
     */
    private var sensorThread: Thread? = null
    private var totalGForce: String? = null
    private var sensorManager: SensorManager? = null
    private var xAccel: String? = null
    private var chartView: GraphicalView? = null
    private var yAccel: String? = null
    private var zAccel: String? = null
    /**
     * clickState is 0 while running and 1 while paused; the tap that takes it to 2 resets it to 0.
     * recordState is 0 when idle and 1 while recording; the stop tap raises it to 2 only until its
     * handler resets it.
     */
    var clickState = 0
    var recordState = 0
    private var decimalSeparator = '\u0000'
    private var elapsedTimeString: String? = null
    /**
     * Calibration offsets from preferences, subtracted from each axis in updateReadings.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    private var offsetZ = 0f
    /**
     * Holds the timestamp taken at the record tap, then the name typed in the save dialog plus
     * .csv.
     */
    private var fileName: String

    /**
     * CSV column separator. loadPreferences makes it a semicolon when the locale writes decimals
     * with a comma, so numbers and columns cannot clash.
     */
    var separator = ","

    /**
     * Magnitude sqrt(x² + y² + z²); the setter is private, so only this class updates it.
     */
    var totalAccel = 0.0
        private set

    private var xAccelPrecise: String? = null
    private var yAccelPrecise: String? = null
    private var zAccelPrecise: String? = null
    private var seriesX: XYSeries? = null
    /**
     * Three decimals for the on-screen total, four for recorded axis values, six for recorded
     * elapsed seconds.
     */
    private val formatter3 = DecimalFormat("0.000")

    private val formatter4 = DecimalFormat("0.0000")

    private var startNanos = 0.0

    private val xRenderer: XYSeriesRenderer = XYSeriesRenderer()
    private val yRenderer: XYSeriesRenderer = XYSeriesRenderer()
    private val zRenderer: XYSeriesRenderer = XYSeriesRenderer()
    private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS")
    private val dataset = XYMultipleSeriesDataset()
    private val renderer = XYMultipleSeriesRenderer()

    private val axisFormatter = DecimalFormat("0.000")
    /**
     * Pending CSV text, five strings per sample: time, x, y and z each with a trailing separator,
     * then the total with a newline. They are joined with nothing between them when written.
     */
    val buffer: ArrayList<String> = ArrayList()

    /**
     * Current chart ticker. Every place that starts a new one first cancels the previous
     * unfinished task.
     */
    protected var chartTask: ChartUpdateTask? = null
    private var totalRenderer: XYSeriesRenderer = XYSeriesRenderer()
    var inputMethodManager: InputMethodManager? = null

    /**
     * Reads the sampling, time-stamp and separator settings. The record button calls it on every
     * tap and onResume on each resume, so changed settings apply without recreating the fragment.
     */
    private fun loadPreferences() {
        val sharedprefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val otherSymbols = DecimalFormatSymbols()
        decimalSeparator = otherSymbols.decimalSeparator

        // A locale whose separator is neither a comma nor a period keeps the separator's previous
        // value, which starts as a comma.
        if (decimalSeparator == ',') {
            separator = ";"
        }
        if (decimalSeparator == '.') {
            separator = ","
        }

        sharedprefs.getBoolean("comma", true)
        localTime = sharedprefs.getBoolean("checkboxPrefLocal", false)
        fastest = sharedprefs.getBoolean("fastest", false)
        game = sharedprefs.getBoolean("game", false)
        sharedprefs.getBoolean("ui", false)
        normal = sharedprefs.getBoolean("normal", false)
        sharedprefs.getBoolean("movingaverage", false)
        sharedprefs.getBoolean("fftlinear", false)
    }

    /**
     * Wires the bottom bar and the record, pause and restart buttons, then builds the chart model
     * once. The chart view itself is attached in onResume, which needs this view to exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_linearacceleration, container, false)

        val mainActivity: MainKotlinActivity = activity as MainKotlinActivity
        mainActivity.setTitle(R.string.lineal_accel)
        val bottomNavigationView: BottomNavigationView = rootView.findViewById(R.id.bottom_navigation)
        // The vector and multichart items replace this fragment and put it on the back stack; any
        // other item is ignored. The listener returns false either way, so the bar does not mark
        // the item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(object: BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                var fragment : Fragment?
                when (item.itemId) {
                    R.id.vector -> fragment = LinearVectorFragment()
                    R.id.multichart -> fragment = MultiLinearFragment()
                    else -> return false
                }
                val fm = requireActivity().supportFragmentManager
                val ft = fm.beginTransaction()
                ft.replace(R.id.fragment_frame, fragment!!)
                ft.addToBackStack(null)
                ft.commit()

                return false
            }

        })

        Locale.getDefault()
        val dfs = DecimalFormatSymbols()
        decimalSeparator = dfs.decimalSeparator

        yTextNumerals = rootView.findViewById(R.id.y_values)
        xTextNumerals = rootView.findViewById(R.id.x_values)
        zTextNumerals = rootView.findViewById(R.id.z_values)
         totalGForceActual = rootView.findViewById(R.id.valueg)
         totalGForceActual?.setTextColor(Color.WHITE)

        val sharedprefs = PreferenceManager.getDefaultSharedPreferences(activity)
        sharedprefs.getBoolean("axisLG", true)
        sharedprefs.getBoolean("axisLX", true)
        sharedprefs.getBoolean("axisLY", true)
        sharedprefs.getBoolean("axisLZ", true)

        // Linear acceleration excludes gravity, so a device at rest reads near zero;
        // getDefaultSensor returns null when the device lacks this sensor.
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)

        totalGForceLabel = rootView.findViewById(R.id.total_g_force)
        totalGForceLabel?.text = getString(R.string.total_acceleration)
        renderer.isExternalZoomEnabled = true

        val pause: ImageButton? = rootView.findViewById(R.id.imageButton)
        val restart: ImageButton? = rootView.findViewById(R.id.restart_button)
        System.currentTimeMillis()

        val button: FloatingActionButton = rootView.findViewById(R.id.fab)
        val sharedpref = PreferenceManager.getDefaultSharedPreferences(activity?.applicationContext)
        System.currentTimeMillis()

        // The layout request runs after the button is attached, from the view's message queue.
        button.post(ButtonLayoutRunnable(button))
        button.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("ResourceType")
            override fun onClick(v: View) {
                // Each tap advances recordState. Going from 0 to 1 starts a recording, and going
                // from 1 to 2 stops it; both branches leave it at 0 or 1 before the next tap.
                recordState++
                loadPreferences()
                val context: Context? = getContext()
                val dirname = context?.filesDir
                // Every recording goes to this fixed name in app storage and is renamed only when
                // a name is confirmed, so FileWriter truncates any unrenamed earlier log.
                val file = File(dirname, "accelerometer_log.csv")


                if (recordState == 1) {
                    val c = Calendar.getInstance()
                    val df = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                    val formattedDate = df.format(c.time)
                    // The pattern has a space between date and time, which the regex removes; the
                    // result only pre-fills the save dialog.
                    fileName = formattedDate
                    fileName = fileName.replace("\\s+".toRegex(), "")
                    Snackbar.make(requireView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                            .show()
                    // The elapsed-time column counts from here.
                    startTime = System.nanoTime().toDouble()
                    try {
                        writer = BufferedWriter(FileWriter(file))
                        // trimIndent drops the blank first and last lines and the indent, leaving
                        // the header line followed by one newline.
                        writer!!.write("""
    time${separator}ax (m/s^2)${separator}ay (m/s^2)${separator}az (m/s^2)${separator}aT (m/s^2)
    
    """.trimIndent())

                    } catch (e: IOException) {
                        Log.e("One", "Could not write file " + e.message)
                        // No file, no recording: the notice says so and the next tap starts again.
                        Snackbar.make(requireView(), "Could not write file " + e.message, Snackbar.LENGTH_LONG).show()
                        recordState = 0
                        return
                    }


                    // The icon switches to stop only once the file is open.
                    button.setImageResource(R.drawable.ic_action_av_stop)

                }
                if (recordState == 2) {
                    Snackbar.make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show()
                    try {
                        // Rows since the last 100-row chunk are still in buffer and must be
                        // written before close, or the file would end short.
                        val joinedString = buffer.joinToString(separator = "") { it }
                        writer!!.append(joinedString)
                        writer!!.flush()
                        writer!!.close()

                        buffer.clear()

                        recordState = 0
                    } catch (e: IOException) {
                        Log.e("One", "Could not write file " + e.message)
                    }

                    // The save dialog is pre-filled with the timestamp name, because the new
                    // EditText is empty and fileTitle is therefore just fileName.
                    val prompts = AlertDialog.Builder(activity)
                    prompts.setTitle(getString(R.string.file_name))
                    val context = activity!!.applicationContext
                    val input = EditText(context)
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    val fileTitle = input.text.toString() + fileName
                    input.setText("")
                    input.append(fileTitle)


                    prompts.setView(input)

                    // On OK, the typed name plus .csv becomes the file name and is kept in
                    // preferences. The log file is renamed to it and offered to other apps through
                    // a FileProvider URI with read permission granted. Example: typing run1
                    // renames accelerometer_log.csv to run1.csv in filesDir.
                    prompts.setPositiveButton("OK"
                    ) { dialog, whichButton ->
                        fileName = input.text.toString()
                        fileName = "$fileName.csv"
                        val editor = sharedpref.edit()
                        editor.putString("fileName", fileName)
                        editor.apply()

                        val context = getContext()
                        val dirname = context?.filesDir
                        val newFile = File(dirname, fileName)
                        file.renameTo(newFile)


                        val sendIntent = Intent(Intent.ACTION_SEND)
                        var loc: Uri? = null
                        loc = FileProvider.getUriForFile(requireContext(), "com.example.physicstoolboxaccelerometer.provider", newFile)

                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName)
                        sendIntent.putExtra(Intent.EXTRA_TEXT, buffer.toString())
                        sendIntent.putExtra(Intent.EXTRA_STREAM, loc)
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_file_using)))
                    val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(input.windowToken, 0)
                    }
                    prompts.show()
                    // Focus and a forced keyboard let the name be typed at once.
                    input.requestFocus()
            inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)



                    // The recording state and button reset as soon as the dialog is shown. They do
                    // not wait for the OK tap. A paused display resumes as on the pause button's
                    // second tap, which restarts ChartUpdateTask.
                    button.setImageResource(R.drawable.ic_action_add)
                    recordState = 0
                    buffer.clear()
                    if (clickState == 1) pause!!.performClick()
                    }
            }
        }
        )

        pause!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Odd taps pause and even taps resume: clickState goes from 0 to 1, then through 2
                // back to 0.
                clickState++

                if (clickState == 1) {
                    pause.setImageResource(R.drawable.play)
                    // Pausing freezes rows, text and chart, since each of those checks clickState;
                    // the sensor stays registered.
                    pauseTime = System.currentTimeMillis()
                    if (recordState == 1) {
                        Snackbar.make(requireView(), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                .show()
                    }
                }
                if (clickState == 2) {

                    pause.setImageResource(R.drawable.pause)
                    clickState = 0
                    resumeTime = System.currentTimeMillis()
                    // Example: paused at 10 000 ms, resumed at 13 500 ms, with 2 000 ms already
                    // stored, gives 5 500 ms.
                    pausedDuration = resumeTime - pauseTime + pausedDuration
                    pauseTime = 0
                    resumeTime = 0
                    if (recordState == 1) {
                        Snackbar.make(requireView(), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                .show()
                    }

                }

                // The task is replaced on both taps. After a pause, the new loop sees clickState 1
                // and ends at once; after a resume it runs again. Cancelling makes the old loop
                // break at its next isCancelled check.
                if (chartTask != null) {
                    if (chartTask!!.status != AsyncTask.Status.FINISHED) {
                        chartTask!!.cancel(true)
                    }
                }
                chartTask = ChartUpdateTask()
                chartTask!!.execute(requireActivity().applicationContext)
            }



        }
        )
        restart!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                resetFragment()
            }

        }
        )
        // The series and renderers below belong to this instance and outlive its view: when the
        // view is made again (back from another tab), they are already set up and keep their data.
        if (dataset.seriesCount > 0) {
            return rootView
        }
        val seriesTitleX = getString(R.string.title_activity_accelerometer) + (dataset.seriesCount + 1)
        XYSeries(seriesTitleX)

        xRenderer.color = Color.rgb(211, 47, 47)
        yRenderer.color = Color.rgb(76, 175, 80)
        zRenderer.color = Color.rgb(79, 195, 247)
        totalRenderer.color = Color.WHITE
        seriesX = XYSeries("x")
        seriesY = XYSeries("y")
        seriesZ = XYSeries("z")

        val metrics = resources.displayMetrics
        // Chart text size and margins follow screen density: 120 and 160 dpi get 14, 240 gets 21,
        // 320 and unlisted densities get 28, 480 gets 36, and 640 gets 55. Example: a 560 dpi
        // screen falls to else and then takes the 55 sizes.
        when (metrics.densityDpi) {
            240 -> {
                renderer.setMargins(intArrayOf(20, 35, 25, 0))
                renderer.axisTitleTextSize = 21f
                renderer.chartTitleTextSize = 21f
                renderer.labelsTextSize = 21f
                renderer.legendTextSize = 21f
                seriesTotal = XYSeries(getString(R.string.gf))
            }
            320 -> {
                renderer.setMargins(intArrayOf(20, 30, 25, 0))
                renderer.axisTitleTextSize = 28f
                renderer.chartTitleTextSize = 28f
                renderer.labelsTextSize = 28f
                renderer.legendTextSize = 28f
                seriesTotal = XYSeries(getString(R.string.gf))
            }
            480 -> {
                renderer.setMargins(intArrayOf(20, 45, 50, 0))
                renderer.axisTitleTextSize = 36f
                renderer.chartTitleTextSize = 36f
                renderer.labelsTextSize = 36f
                renderer.legendTextSize = 36f
                seriesTotal = XYSeries(getString(R.string.g_force))
            }
            640 -> {
                renderer.setMargins(intArrayOf(20, 65, 105, 0))
                renderer.axisTitleTextSize = 55f
                renderer.chartTitleTextSize = 55f
                renderer.labelsTextSize = 55f
                renderer.legendTextSize = 55f
                seriesTotal = XYSeries(getString(R.string.g_force))
            }
            160 -> {
                renderer.setMargins(intArrayOf(20, 30, 15, 0))
                renderer.axisTitleTextSize = 14f
                renderer.chartTitleTextSize = 14f
                renderer.labelsTextSize = 14f
                renderer.legendTextSize = 14f
                seriesTotal = XYSeries(getString(R.string.gf))
            }
            120 -> {
                renderer.setMargins(intArrayOf(20, 30, 15, 0))
                renderer.axisTitleTextSize = 14f
                renderer.chartTitleTextSize = 14f
                renderer.labelsTextSize = 14f
                renderer.legendTextSize = 14f
                seriesTotal = XYSeries(getString(R.string.gf))
            }
            else -> {
                renderer.setMargins(intArrayOf(20, 35, 25, 0))
                renderer.axisTitleTextSize = 28f
                renderer.chartTitleTextSize = 28f
                renderer.labelsTextSize = 28f
                renderer.legendTextSize = 28f
                seriesTotal = XYSeries(getString(R.string.g_force))
                // Densities between xxhdpi and xxxhdpi use the large layout
                if (resources.displayMetrics.densityDpi > 480 && resources.displayMetrics.densityDpi < 640) {
                    renderer.setMargins(intArrayOf(20, 65, 105, 0))
                    renderer.axisTitleTextSize = 55f
                    renderer.chartTitleTextSize = 55f
                    renderer.labelsTextSize = 55f
                    renderer.legendTextSize = 55f
                }
            }
        }
        // This replaces the series made in the density branch, so the total line always carries
        // this title.
        seriesTotal = XYSeries(getString(R.string.acceleration_stand_alone))

        // Renderers and series are paired by position, so these four additions must stay in the
        // same order as the addSeries calls below.
        renderer.addSeriesRenderer(xRenderer)
        renderer.addSeriesRenderer(yRenderer)
        renderer.addSeriesRenderer(zRenderer)
        renderer.addSeriesRenderer(totalRenderer)

        renderer.setFitLegend(true)
        renderer.chartTitle = getString(R.string.accel_vs_time)
        renderer.setApplyBackgroundColor(true)
        renderer.setBackgroundColor(Color.rgb(33, 33, 33))
        renderer.xTitle = getString(R.string.time)
        renderer.yTitle = getString(R.string.acceleration)
        renderer.setShowGrid(true)
        renderer.setMarginsColor(Color.rgb(33, 33, 33))
        renderer.axesColor = Color.WHITE

        // These are only the starting states; ChartUpdateTask turns x-panning off while it runs.
        renderer.setPanEnabled(true, true)
        renderer.setZoomEnabled(true, true)
        renderer.setYLabelsAlign(Paint.Align.LEFT)

        dataset.addSeries(seriesX)
        dataset.addSeries(seriesY)
        dataset.addSeries(seriesZ)
        dataset.addSeries(seriesTotal)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The chart sits in this view's layout; onResume puts a new one into the next view's.
        chartView = null
        // Leaving the screen (bottom bar, drawer, restart) ends a running recording: the listener
        // kept through onPause is dropped, and the file gets its buffered rows and is closed.
        if (recordState == 1) {
            sensorManager!!.unregisterListener(this)
            try {
                writer!!.append(buffer.joinToString(""))
                writer!!.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            buffer.clear()
            recordState = 0
        }
    }

    override fun onPause() {
        // onResume always sets chartTask before onPause can run. Cancelling stops chart ticks
        // while the fragment is not in front.
        chartTask!!.cancel(true)
        // Keep the sensor running while a recording is in progress
        if (recordState != 1) {
            sensorManager!!.unregisterListener(this)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Starting from no registration keeps a resume from stacking a second set of registrations
        // on one kept through onPause during a recording.
        sensorManager!!.unregisterListener(this)
        loadPreferences()
        if (chartTask != null) {
            if (chartTask!!.status != AsyncTask.Status.FINISHED) {
                chartTask!!.cancel(true)
            }
        }
        chartTask = ChartUpdateTask()
        chartTask!!.execute(requireActivity().applicationContext)
        val sharedpref = PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)
        // A switched-off axis gets a transparent color rather than losing its series, so its
        // points keep being added.
        val axisLG = sharedpref.getBoolean("axisLG", true)
        val axisLX = sharedpref.getBoolean("axisLX", true)
        val axisLY = sharedpref.getBoolean("axisLY", true)
        val axisLZ = sharedpref.getBoolean("axisLZ", true)

        if (!axisLX) {
            xRenderer.color = Color.TRANSPARENT
        } else {
            xRenderer.color = Color.rgb(211, 47, 47)
        }

        if (!axisLY) {
            yRenderer.color = Color.TRANSPARENT
        } else {
            yRenderer.color = Color.rgb(76, 175, 80)
        }
        if (!axisLZ) {
            zRenderer.color = Color.TRANSPARENT
        } else {
            zRenderer.color = Color.rgb(79, 195, 247)
        }
        if (!axisLG) {
            totalRenderer.color = Color.TRANSPARENT
        } else {
            totalRenderer.color = Color.WHITE
        }

        val smallLines = sharedpref.getBoolean("linesmall", false)
        val mediumLines = sharedpref.getBoolean("linemedium", false)
        val largeLines = sharedpref.getBoolean("linelarge", false)
        val screenON = sharedpref.getBoolean("screen_on", false)
        sharedpref.getBoolean("vector_data_display_linear", false)
        // Stored offsets take effect; the current values serve only as defaults when none is
        // stored.
        offsetX = sharedpref.getFloat("offsetxl", offsetX)
        offsetY = sharedpref.getFloat("offsetyl", offsetY)
        offsetZ = sharedpref.getFloat("offsetzl", offsetZ)

        if (screenON) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Width starts at 4, and the checks run small, medium, large, so the last flag that is
        // true wins. Example: small and large both set give 7.
        xRenderer.lineWidth = 4f
        yRenderer.lineWidth = 4f
        zRenderer.lineWidth = 4f
        totalRenderer.lineWidth = 4f
        if (smallLines) {
            xRenderer.lineWidth = 3f
            yRenderer.lineWidth = 3f
            zRenderer.lineWidth = 3f
            totalRenderer.lineWidth = 3f
        }
        if (mediumLines) {
            xRenderer.lineWidth = 4f
            yRenderer.lineWidth = 4f
            zRenderer.lineWidth = 4f
            totalRenderer.lineWidth = 4f
        }
        if (largeLines) {
            xRenderer.lineWidth = 7f
            yRenderer.lineWidth = 7f
            zRenderer.lineWidth = 7f
            totalRenderer.lineWidth = 7f
        }
        // The chart view is created once per view. Later resumes reuse it, together with the series
        // data it already holds.
        if (chartView == null) {
            val layout: LinearLayout = requireView().findViewById(R.id.chart)
            chartView = ChartFactory.getLineChartView(getActivity(), dataset, renderer)
            this.renderer.isClickEnabled = true
            // A long press is consumed only when it lands on a plotted point.
            chartView?.setOnLongClickListener(object : View.OnLongClickListener {

                override fun onLongClick(v: View): Boolean {
                    return chartView!!.currentSeriesAndPoint != null
                }
            }

            )
            chartView!!.addZoomListener(ChartZoomListener(), true, true)
            chartView!!.addPanListener(ChartPanListener)
            layout.addView(chartView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))

        }

        // Every flag that is set adds a registration at its rate; with none set, the sensor runs
        // at the fastest rate.
        if (fastest || normal || game) {
            if (fastest) {
                sensorManager!!.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST)
            }

            if (game) {
                sensorManager!!.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME)
            }

            if (normal) {
                // This integer overload takes a period in microseconds, so 1000 asks for events
                // about 1 ms apart. Text and rows are still paced by the thread below, because
                // onSensorChanged skips updateReadings in this mode.
                sensorManager!!.registerListener(this, accelSensor,
                        1000)

                // Refresh the readings once per second on the UI thread
                sensorThread = object : Thread() {
                    override fun run() {
                        try {
                            while (!isInterrupted) {
                                Thread.sleep(1000)

                                // The loop stops once the fragment is detached from its activity.
                                if (activity == null) {
                                    break
                                }
                                activity!!.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        updateReadings()
                                    }
                                })
                            }
                        } catch (e: InterruptedException) {
                            // Reached when onStop interrupts the sleep; the thread then ends.
                            println("missing activity")
                        }

                    }
                }
                (sensorThread as Thread).start()
            }


        } else {
            sensorManager!!.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST)
        }
    }

    /**
     * Stores the raw reading. In normal mode the once-per-second thread calls updateReadings
     * instead, so events here only refresh the fields.
     */
    override fun onSensorChanged(event: SensorEvent) {
        x = event.values[0]
        y = event.values[1]
        z = event.values[2]
        // Example: readings 3, 4 and 0 give 5.0.
        totalAccel = Math.sqrt(x * x + y * y + z * z.toDouble())
        if (!normal) {
            updateReadings()
        }
    }


    override fun onAccuracyChanged(sensor: Sensor, i: Int) {}



    override fun onStop() {
        super.onStop()
        if (sensorThread != null) {
            sensorThread!!.interrupt()
        }
    }

    /**
     * Corrects the stored reading, refreshes the text and, while recording, appends a row. It is
     * called for each sensor event, or once a second in normal mode.
     */
    private fun updateReadings() {
        // Apply the stored calibration offsets
        x = if (offsetX > 0) x - offsetX else x + abs(offsetX)
        y = if (offsetY > 0) y - offsetY else y + abs(offsetY)
        z = if (offsetZ > 0) z - offsetZ else z + Math.abs(offsetZ)
        totalAccel = Math.sqrt(x * x + y * y + z * z.toDouble())
        totalGForce = formatter3.format(totalAccel)
        xAccel = axisFormatter.format(x.toDouble())
        yAccel = axisFormatter.format(y.toDouble())
        zAccel = axisFormatter.format(z.toDouble())

        xAccelPrecise = formatter4.format(x.toDouble())
        yAccelPrecise = formatter4.format(y.toDouble())
        zAccelPrecise = formatter4.format(z.toDouble())

        // Rows are added only while recording and not paused. Elapsed seconds keep counting
        // through a pause, so a paused span shows as a jump in the time column.
        if (recordState == 1 && clickState == 0 && startNanos >= 0 && !localTime) {
            elapsedTimeDouble = (System.nanoTime() - startTime) / 1e9
            elapsedTimeString = formatter6.format(elapsedTimeDouble)
            buffer.add(elapsedTimeString + separator)
            buffer.add(xAccelPrecise + separator)
            buffer.add(yAccelPrecise + separator)
            buffer.add(zAccelPrecise + separator)
            // trimIndent leaves the total followed by one newline, ending the row. Example row
            // with a period locale: 1.234567,0.0100,-0.0200,0.0300,0.037 and a newline.
            buffer.add("\n    $totalGForce\n\n    ".trimIndent())
            sampleCount++

        }
        if (recordState == 1 && clickState == 0 && startNanos >= 0 && localTime) {
            // Time of day with milliseconds padded to four digits; no elapsed time is written in
            // this mode.
            val currentTime = java.text.SimpleDateFormat("HH:mm:ss:SSSS")
                    .format(Date())

            buffer.add(currentTime + separator)
            buffer.add(xAccelPrecise + separator)
            buffer.add(yAccelPrecise + separator)
            buffer.add(zAccelPrecise + separator)
            buffer.add("\n    $totalGForce\n\n    ".trimIndent())
            sampleCount++
        }
        // Write buffered samples to the file in chunks of 100
        if (sampleCount == 100) {
            val joinedString = buffer.joinToString(separator = "") { it }
            try {
                writer!!.append(joinedString)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            sampleCount = 0
            buffer.clear()
        }
        // The text stays frozen while paused.
        if (clickState != 1) {
            val string = StringBuilder()
            string.append("x: ").append(xAccel).append(" ")
            yTextNumerals!!.text = "y: $yAccel "
            xTextNumerals!!.text = string.toString()
            zTextNumerals!!.text = "z: $zAccel "
            totalGForceActual!!.text = " = $totalGForce"
        }
    }

    /**
     * Replaces this fragment with a new instance and adds no back-stack entry. The new instance
     * starts with empty series and chart time 0, and this instance's onDestroyView closes any
     * recording in progress.
     */
    private fun resetFragment() {
        chartTask!!.cancel(true)
        sensorManager!!.unregisterListener(this)
        val fragment = LinearAccelerationFragment()
        fragmentManager!!.beginTransaction().replace(
                R.id.fragment_frame,
                fragment
        ).commit()
    }

    /**
     * Ticks the chart every 100 ms until paused or cancelled. Its x axis is elapsedTime, which
     * grows by 0.1 per tick and survives pauses and task restarts, so it counts running ticks
     * rather than wall-clock time.
     */
    protected inner class ChartUpdateTask : AsyncTask<Context?, Int?, String?>() {
        override fun doInBackground(vararg params: Context?): String {
            var u = 0

            while (clickState != 1) {
                try {
                    Thread.sleep(100)
                    val xMax = renderer.xAxisMax
                    val xMin = renderer.xAxisMin
                    elapsedTime += .1
                    if (!isCancelled) {
                        // The window slides only when at least one axis bound is neither
                        // Double.MAX_VALUE nor its negative. Its right edge moves to the newest
                        // point and its width stays whatever the user zoomed to. Example: bounds
                        // 10 and 31 with newest point 40 become 19 and 40.
                        if (xMax != Double.MAX_VALUE && xMax != -Double.MAX_VALUE || xMin != Double.MAX_VALUE && xMin != -Double.MAX_VALUE) {
                            val rightmostDrawnX = dataset.getSeriesAt(0).maxX
                            val xAxisValue = rightmostDrawnX - abs(xMax - xMin)
                            // Reached only if a pause lands mid-tick: x-panning comes back so the
                            // frozen chart can be browsed.
                            if (clickState == 1) {
                                renderer.setPanEnabled(true, true)
                                renderer.setZoomEnabled(true, false)
                            } else {

                                // While running, x-panning is off so a drag cannot fight the
                                // sliding window.
                                renderer.setPanEnabled(false, true)

                                renderer.setZoomEnabled(true, true)
                                renderer.setXAxisMax(rightmostDrawnX)
                                renderer.setXAxisMin(xAxisValue)

                            }
                        }
                        // onProgressUpdate then runs on the UI thread and adds the point there.
                        publishProgress(u)
                        u++
                    } else {
                        break
                    }
                } catch (e: Exception) {
                    // An interrupt from cancel(true) lands here during the sleep; the loop goes
                    // around and breaks at the isCancelled check.
                    e.printStackTrace()
                }
            }
            return "COMPLETE!"
        }

        override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(*progress)
            // Each tick adds one point per series at the current elapsedTime, from whatever values
            // the fields hold.
            if (clickState != 1) {
                seriesX!!.add(elapsedTime, x.toDouble())
                seriesY!!.add(elapsedTime, y.toDouble())
                seriesZ!!.add(elapsedTime, z.toDouble())
                seriesTotal!!.add(elapsedTime, totalAccel)
            }
            val rightmostDrawnX = dataset.getSeriesAt(0).maxX
            // Until the newest point passes 24, the window is pinned 21 units wide and ends at it.
            // Example: newest 5.0 gives -16 to 5. After that, the window set in doInBackground is
            // kept.
            val xAxisValue = rightmostDrawnX - 21
            if (xAxisValue < 3) {
                renderer.setXAxisMin(xAxisValue)
                renderer.setXAxisMax(rightmostDrawnX)
            }
            // chartView is null between onDestroyView and the next onResume, and nothing is
            // repainted while paused.
            if (chartView != null && clickState != 1) {
                this@LinearAccelerationFragment.chartView!!.repaint()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }

    companion object {}

    /**
     * fileName has no initializer, so it must be set here.
     */
    init {
        DecimalFormat("0.00")
        Environment.getExternalStorageDirectory()
        fileName = ""
    }
}
