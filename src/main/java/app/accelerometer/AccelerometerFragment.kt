/*
 * Shows live accelerometer readings in g as text and as a scrolling four-line chart (x, y, z and
 * total), and logs them to a CSV file on request. Sensor events arrive in onSensorChanged, which
 * converts them to g. Depending on the speed preference, it then calls updateReadings directly or
 * leaves that to a once-per-second thread. updateReadings applies offsets, refreshes the text and
 * appends rows to a buffer that is flushed to the writer every 100 rows. Separately, PollTask
 * ticks every 100 ms and plots the current field values. The floating button starts and stops
 * recording, the image button pauses and resumes display and logging, and onResume rebuilds the
 * chart view and re-registers the sensor from current preferences.
 */
package app.accelerometer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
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
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pririvo.android.physicstoolboxaccelerometer.R
import com.pririvo.physicstoolboxsuite.Intro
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
import java.util.Calendar
import java.util.Date
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.achartengine.tools.PanListener
import org.achartengine.tools.ZoomEvent
import org.achartengine.tools.ZoomListener
import prompt.LaunchPrompt

class AccelerometerFragment : Fragment(), SensorEventListener{

    /**
     * The running PollTask. It is replaced, with the old one cancelled, whenever plotting restarts
     * in onResume or on resuming from pause.
     */
    var dataTask: PollTask? = null
        private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private val root = Environment.getExternalStorageDirectory()
    private var chartView: GraphicalView? = null
    /**
     * Latest acceleration per axis in g. onSensorChanged overwrites these with raw values,
     * updateReadings subtracts the offsets in place, and PollTask plots whatever value is current
     * at each tick.
     */
    var xGravity: Float = 0f
    private set
    var yGravity: Float = 0f
    private set
    var zGravity: Float = 0f
    private set
    /**
     * Chart x coordinate in seconds. It advances by 0.1 per PollTask tick rather than being read
     * from a clock, so it stands still while paused and is never reset by recording.
     */
    var elapsedTime = 0.0
    private var xSeries = XYSeries("")
    private var ySeries = XYSeries("")
    private var zSeries = XYSeries("")
    private var gSeries = XYSeries("")
    private var xRenderer = XYSeriesRenderer()
    private var yRenderer = XYSeriesRenderer()
    private var zRenderer = XYSeriesRenderer()
    private var gRenderer = XYSeriesRenderer()
    private var renderer = XYMultipleSeriesRenderer()
    private var xText: TextView? = null
    private var yText: TextView? = null
    private var zText: TextView? = null
    private var gText: String? = null
    private var xString: String? = null
    private var yString: String? = null
    private var zString: String? = null
    private var max: TextView? = null
    /**
     * 0 means running and 1 means paused. The pause button increments it and folds 2 back to 0.
     */
    private var playState: Int = 0
    /**
     * 0 means idle and 1 means recording. The record button increments it; 2 exists only during
     * the stop tap, before it is reset to 0.
     */
    private var recordState: Int = 0
    private var inputManager: InputMethodManager? = null
    /**
     * Only compared against zero in updateReadings; at 0.0 that check passes.
     */
    private var threshold: Double = 0.0
    /**
     * CSV column separator. loadPreferences switches it to ';' when the locale writes decimals
     * with ',', so a value such as 0,981 does not split into two columns.
     */
    private var separator: String?=","
    private var pauseTime: Long = 0
    private var resumeTime: Long = 0
    private var pausedDuration: Long = 0
    /**
     * Per-axis calibration in g, read from preferences in onResume and subtracted in
     * updateReadings.
     */
    private var offsetx = 0f
    private var offsety = 0f
    private var offsetz = 0f
    private var timeNow: Long = 0
    var decimalSeparator = '.'
    var showGAxis = false
    var showXAxis = false
    var showYAxis = false
    var showZAxis = false
    var magnitude = 0.0
    private var launchCount: Int = 0
    /**
     * Exists only in normalMode, where it drives updateReadings once per second. It is interrupted
     * in onStop and before a replacement is started.
     */
    private var pollThread: Thread? = null
    private var timeString: String? = null
    private var elapsedSeconds: Double = 0.0
    private var localTimestamp: Boolean = false
    private var fastMode: Boolean = false
    private var fileBaseName: String = ""
    private var normalMode: Boolean = false
    private var useFallback: Boolean = false
    private var startTime = 0.0
    /**
     * Rows added to buffer since the last flush; reaching 100 triggers an append to writer.
     */
    private var sampleCount = 0
    private val formatThreeDigits = DecimalFormat("0.000")
    private val formatFourDigits = DecimalFormat("0.0000")
    private val formatTwoDigits = DecimalFormat("0.00")
    private val formatSixDigits = DecimalFormat("0.000000")
    private var xPrecise: String? = null
    private var yPrecise: String? = null
    private var zPrecise: String? = null
    private val format = DecimalFormat("0.000")
    private val dataset = XYMultipleSeriesDataset()
    /**
     * Pending CSV pieces, five per row, joined in order on each flush. It is cleared after every
     * flush, on stop and in onDestroyView.
     */
    private var buffer = ArrayList<String?>()
    private var sdf = SimpleDateFormat("HH:mm:ss.SSS")
    /**
     * Opened on the record tap and closed on the stop tap or in onDestroyView, so it is usable
     * only while recordState is 1.
     */
    private var writer: BufferedWriter? = null
    private var valueGView: TextView? = null

    /**
     * Runs at the start of every recording and in every onResume, so preference changes take
     * effect at those points. decimalSeparator comes from the default locale, read in
     * onCreateView.
     */
    private fun loadPreferences() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        if (decimalSeparator == ',') {
            separator = ";"
        }
        if (decimalSeparator == '.') {
            separator = ","
        }
        localTimestamp = preferences.getBoolean("checkboxPrefLocal", false)
        fastMode = preferences.getBoolean("fastest", true)
        normalMode = preferences.getBoolean("normal", false)
        preferences.getBoolean("fftgforce", false)
    }

    /**
     * Relaunches the host activity with its own intent and no transition animation. Unregistering
     * first stops sensor events from reaching this fragment while it goes away. dataTask!! relies
     * on onResume having already run.
     */
    private fun restartActivity() {
        dataTask!!.cancel(true)
        val intent = requireActivity().intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        requireActivity().finish()
        sensorManager!!.unregisterListener(this)
        startActivity(intent)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * Must run on the UI thread because it sets TextViews. It is called from onSensorChanged,
     * which is delivered on the main thread because no handler is passed, or from pollThread
     * through runOnUiThread.
     */
    private fun updateReadings() {

        // Both branches subtract the offset: x - o when o > 0, and x + |o|, which equals x - o,
        // when o <= 0. For example, a raw z of 1.02 with offsetz 0.02 gives 1.00, and a raw x of
        // 0.00 with offsetx -0.01 gives 0.01. The result is written back, so the chart sees
        // corrected values too.
        xGravity = (if (offsetx > 0) xGravity - offsetx else xGravity + Math.abs(offsetx))
        yGravity = (if (offsety > 0) yGravity - offsety else yGravity + Math.abs(offsety))
        zGravity = (if (offsetz > 0) zGravity - offsetz else zGravity + Math.abs(offsetz))

        // magnitude is computed in onSensorChanged before any offsets, so the on-screen total and
        // the TgF column are uncorrected.
        gText = formatThreeDigits.format(magnitude)
        xString = format.format(xGravity.toDouble())
        yString = format.format(yGravity.toDouble())
        zString = format.format(zGravity.toDouble())

        // The file gets four decimals, while the screen shows three.
        xPrecise = formatFourDigits.format(xGravity.toDouble())
        yPrecise = formatFourDigits.format(yGravity.toDouble())
        zPrecise = formatFourDigits.format(zGravity.toDouble())

        // The two blocks differ only in the time column. Both require recording and not paused, so
        // paused time produces no rows.
        if (recordState == 1 && playState == 0 && threshold >= 0 && !localTimestamp) {
            // Seconds since the record tap, from nanoTime. For example, 1,500,000,000 ns later
            // gives 1.500000, with the decimal mark of the default locale.
            elapsedSeconds = (System.nanoTime() - startTime) / 1000000000
            timeString = formatSixDigits.format(elapsedSeconds)
            // Each row is five strings: time, x, y and z, each followed by the separator, then the
            // total. trimIndent reduces the last piece to the total followed by a single line
            // break.
            buffer.add(timeString + separator)
            buffer.add(xPrecise+separator)
            buffer.add(yPrecise+separator)
            buffer.add(zPrecise+separator)
            buffer.add("""
				    $gText
				
				    """.trimIndent())
            sampleCount += 1
        }
        if (recordState == 1 && playState == 0 && threshold >= 0 && localTimestamp) {
            // Uses wall-clock time of day instead of elapsed seconds.
            timeString = SimpleDateFormat("HH:mm:ss:SSSS")
                    .format(Date())
            buffer.add(timeString + separator)
            buffer.add(xPrecise+separator)
            buffer.add(yPrecise+separator)
            buffer.add(zPrecise+separator)
            buffer.add("""
				    $gText
				
				    """.trimIndent())
            sampleCount += 1
        }
        // Batches writes: every 100 rows, the buffer is joined and appended in one call. On
        // failure, the trace is printed and those rows are dropped, because the buffer is cleared
        // anyway. sampleCount only grows while recording, which is when writer is open.
        if (sampleCount == 100) {
            val sb = StringBuilder()
            for (s in buffer) {
                sb.append(s)
            }
            try {
                writer!!.append(sb.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }
            sampleCount = 0
            buffer.clear()
        }

        // The text stays frozen while paused.
        if (playState != 1) {
            xText!!.text = "x: $xString "
            yText!!.text = "y: $yString "
            zText!!.text = "z: $zString "
            valueGView!!.text = " = $gText"
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Fragment created

        val rootView = inflater.inflate(R.layout.fragment_accelerometer, container, false)

        val activity = activity

        val bottomNavigation = rootView.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Swaps the chosen fragment into R.id.fragment_frame with a back stack entry, so Back
        // returns here; this fragment's onDestroyView runs on the swap. Returning false leaves the
        // tapped item unselected in the bar.
        bottomNavigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {

            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                var selectedFragment: Fragment? = null

                when (item.itemId) {
                    R.id.multichart -> selectedFragment = MultiAccelerometerFragment()
                    R.id.vector -> selectedFragment = GaugeVectorFragment()
                    else -> return false
                }

                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_frame, selectedFragment!!)
                transaction.addToBackStack(null)
                transaction.commit()
                return false
            }
        })

        timeNow = System.currentTimeMillis()

        // The locale's decimal mark, which loadPreferences uses to pick the column separator.
        val symbols = DecimalFormatSymbols()
        decimalSeparator = symbols.decimalSeparator

        xText = rootView.findViewById(R.id.x_values)
        yText = rootView.findViewById(R.id.y_values)
        zText = rootView.findViewById(R.id.z_values)
        max = rootView.findViewById(R.id.max_range_textView)
        valueGView = rootView.findViewById(R.id.valueg)
        valueGView?.setTextColor(Color.WHITE)
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        // dialogShown lives in the companion object, so the launch counter is bumped at most once
        // per process, not every time the view is recreated. Counting stops at 90. commit() writes
        // synchronously, and the dialog is only considered when that save succeeds. It appears on
        // the listed counts, e.g. the fifth counted launch.
        if (!dialogShown) {
            launchCount = preferences.getInt("launchCount", 0)
            // If launch count is less than 90, increment the count.
            if (launchCount < 90) {
                if (preferences.edit().putInt("launchCount", ++launchCount).commit()) {
                    dialogShown = true
                    when (launchCount) {
                        5, 9, 15, 22, 35, 45, 55, 65 -> {
                            val dialogBuilder = AlertDialog.Builder(activity)

                            dialogBuilder.setPositiveButton(R.string.learn_more) { dialog, whichButton ->
                                val i = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.example.pro")
                                )
                                startActivity(i)
                            }.setNegativeButton(R.string.no_thanks, NoOpClickListener)

                            val dialog = dialogBuilder.create()

                            val inflater1 = requireActivity().layoutInflater
                            // Pass null as the parent view because its going in the dialog layout
                            dialog.setView(inflater1.inflate(R.layout.fragment_get_pro, null))

                            // Must be requested before the dialog is shown.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                            // The image is sized in the listener because the dialog's views and
                            // buttons can only be looked up once it is shown.
                            dialog.setOnShowListener(GoProShowListener(dialog, activity))

                            dialog.window!!.setBackgroundDrawableResource(R.color.my_primary)
                            dialog.show()
                        }
                    }
                }
            }
        }

        // Only warns and carries on. accelerometer is then null, which the range calculation below
        // absorbs by showing 0.00.
        if (!requireActivity().packageManager
                        .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            val alert = AppCompatAlertDialog.Builder(requireActivity(),
                    R.style.AppCompatAlertDialogStyle)
            alert.setTitle(getString(R.string.acceelerometer_not_detected))
            alert.setMessage(getString(R.string.device_no_accelerometer))
            alert.setPositiveButton("OK", null)
            alert.show()
        }
        // Read here and again in onResume, where they are turned into series colors.
        showGAxis = preferences.getBoolean("axisAG", true)
        showXAxis = preferences.getBoolean("axisAX", true)
        showYAxis = preferences.getBoolean("axisAY", true)
        showZAxis = preferences.getBoolean("axisAZ", true)


        // On first run, the flag is saved as done, Intro is opened and the host activity finished,
        // but the rest of this method still runs.
        val isFirstRun = preferences!!.getBoolean("FIRSTRUN", true)
        if (isFirstRun) {
            // Code to run once
            val editor = preferences!!.edit()
            editor.putBoolean("FIRSTRUN", false)
            editor.apply()

            startActivity(Intent(activity, Intro::class.java))
            requireActivity().finish()

        }
        val separatorSym = DecimalFormatSymbols()
        decimalSeparator = separatorSym.decimalSeparator

        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        lateinit var maxRange: String
        var rangeInG = 0F
        try {
            // Converts m/s² to g. For example, a maximumRange of 78.4 gives 8.00. With no sensor,
            // the NullPointerException is caught and 0.00 is shown.
            rangeInG= (accelerometer!!.maximumRange / 9.8).toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        maxRange = formatTwoDigits.format(rangeInG.toDouble())
        max?.setTextColor(Color.WHITE)
        max?.text = getString(R.string.maximum_range) + maxRange

        renderer.setExternalZoomEnabled(true)

        val imageButton = rootView.findViewById<ImageButton>(R.id.imageButton)
        val restartButton = rootView.findViewById<ImageButton>(R.id.restart_button)

        timeNow = System.currentTimeMillis()

        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)

        // Used by the OK button of the name dialog to store the chosen file name.
        val prefs = PreferenceManager.getDefaultSharedPreferences((activity as MainKotlinActivity).applicationContext)

        fab!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Each tap advances the state: the first tap makes it 1 and starts a recording,
                // the next makes it 2 and stops it.
                recordState += 1
                loadPreferences()

                // Recording goes to a fixed working name in app-private storage. FileWriter
                // overwrites it on every start, and it is renamed once the user confirms a name.
                val root: File? = context?.filesDir

                val file = File(root, "accelerometer_log.csv")

                if (recordState == 1) {
                    val dateNow = Calendar.getInstance()
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                    // A timestamp with its whitespace removed, so date and time run together. It
                    // is offered later as the default file name.
                    fileBaseName = formatter.format(dateNow.time)
                    fileBaseName = fileBaseName.replace("\\s+".toRegex(), "")

                    Snackbar.make(requireView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show()

                    // Zero point for the elapsed-seconds column.
                    startTime = System.nanoTime().toDouble()
                    try {
                        writer = BufferedWriter(FileWriter(file))
                        // After trimIndent, this writes a single header line ending in a line
                        // break. It uses the separator that loadPreferences set just above.
                        writer!!.write("""
						    time${separator}gFx${separator}gFy${separator}gFz${separator}TgF

						    """.trimIndent())
                    } catch (e: IOException) {
                        Log.e("One", "Could not write file " + e.message)
                        // No file, no recording: the notice says so and the next tap starts again.
                        Snackbar.make(requireView(), "Could not write file " + e.message, Snackbar.LENGTH_LONG).show()
                        recordState = 0
                        return
                    }

                    // The button now shows the stop icon until this recording ends.
                    fab.setImageResource(R.drawable.ic_action_av_stop)
                }

                if (recordState == 2) {
                    Snackbar.make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show()

                    // Writes the remaining rows (fewer than 100) and closes the file; writer
                    // cannot be used again until the next start.
                    try {

                        val sb = StringBuilder()
                        for (s in buffer) {
                            sb.append(s)
                        }
                        writer!!.append(sb.toString())

                        writer!!.flush()
                        writer!!.close()
                        buffer.clear()
                        recordState = 0
                    } catch (e: IOException) {
                        Log.e("One", "Could not write file " + e.message)
                    }


                    // Name prompt. input is empty at this point, so the prefill is just the
                    // timestamp.
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(getString(R.string.file_name))
                    val input = EditText((activity as MainKotlinActivity).applicationContext)
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    fileBaseName = input.text.toString() + fileBaseName
                    input.setText("")
                    input.append(fileBaseName)

                    builder.setView(input)

                    // The chosen name gets a .csv suffix and is saved to preferences. The working
                    // file is renamed to it inside filesDir and shared through a FileProvider
                    // content URI, with a read grant so the receiving app can open it. The builder
                    // has only this button, so dismissing the dialog leaves the working name,
                    // which the next recording overwrites.
                    builder.setPositiveButton("OK") { dialog, which ->
                        fileBaseName = input.text.toString() + ".csv"
                        val editor = prefs.edit()
                        editor.putString("fileName", fileBaseName)
                        editor.apply()

                        val send = File(context?.filesDir, fileBaseName)
                        file.renameTo(send)

                        // The authority must match a FileProvider declared for this app, otherwise
                        // getUriForFile throws.
                        val contentUri = FileProvider.getUriForFile(requireContext(), "com.example.accelerometer.provider", send)

                        val intent = Intent(Intent.ACTION_SEND)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.type = "text/plain"

                        intent.putExtra(Intent.EXTRA_SUBJECT, fileBaseName)
                        intent.putExtra(Intent.EXTRA_TEXT, buffer.toString())
                        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)))

                        inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager!!.hideSoftInputFromWindow(input.windowToken,
                                0)
                    }

                    builder.show()
                    // Forces the keyboard open for typing the name; the OK handler hides it again.
                    input.requestFocus()

                    inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            0)
                    fab.setImageResource(R.drawable.ic_action_add)
                    // Resets recording and pause state so the next tap starts a new file. A paused
                    // display resumes as on the pause button's second tap, which restarts PollTask.
                    recordState = 0
                    buffer.clear()
                    if (playState == 1) imageButton.performClick()

                }

            }
        })

        /*BUTTON TO STOP THE DRAWING OF DATA AND ALLOW USER TO INSPECT DATA */
        imageButton.setOnClickListener(object : View.OnClickListener {
            // Pausing stops the text updates, CSV rows and new chart points. The PollTask loop
            // also ends by itself, because it runs only while playState is not 1.
            override fun onClick(v: View) {

                playState += 1

                if (playState == 1) {
                    imageButton.setImageResource(R.drawable.play)
                    pauseTime = System.currentTimeMillis()
                    if (recordState == 1) {
                        Snackbar.make(requireView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show()
                    }
                }

                if (playState == 2) {
                    imageButton.setImageResource(R.drawable.pause)
                    playState = 0
                    resumeTime = System.currentTimeMillis()
                    // Adds this pause's length in milliseconds to the running total.
                    pausedDuration += resumeTime - pauseTime
                    pauseTime = 0
                    resumeTime = 0
                    if (recordState == 1) {
                        Snackbar.make(requireView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show()
                    }

                    // The old task ended its loop on pause, so a new one is needed. Any task still
                    // running is cancelled first because AsyncTask's default executor runs tasks
                    // one at a time, and a looping old task would hold the new one back.
                    if (dataTask != null) {
                        if (dataTask!!.status != AsyncTask.Status.FINISHED) {
                            dataTask!!.cancel(true)
                        }
                    }

                    dataTask = PollTask()
                    dataTask!!.execute(requireActivity().applicationContext)

                }

            }
        })
        // Ends all plotting and reloads the whole screen through restartActivity.
        restartButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                restartActivity()
            }

        })
        /*END OF BUTTON TO DRAW*/


        // END BUTTONS

        // The series and renderers below belong to this instance and outlive its view: when the
        // view is made again (back from another tab), they are already set up and keep their data.
        if (dataset.seriesCount > 0) {
            return rootView
        }
        val dataSeries = getString(R.string.title_activity_accelerometer) + (dataset.seriesCount + 1)

        XYSeries(dataSeries)

        // onResume applies these same colors again, or transparent ones, from the axis
        // preferences.
        xRenderer.color = Color.rgb(0xd3, 0x2f, 0x2f)
        yRenderer.color = Color.rgb(0x4c, 0xaf, 0x50)//Green
        zRenderer.color = Color.rgb(0x4f, 0xc3, 0xf7)
        gRenderer.color = Color.WHITE

                xSeries = XYSeries("x")
        ySeries = XYSeries("y")
        zSeries = XYSeries("z")

        // Margins and text sizes scale with screen density. For example, an xhdpi screen gets size
        // 28 and margins 20, 30, 25, 0.
        when (resources.displayMetrics.densityDpi) {

            DisplayMetrics.DENSITY_LOW ->{
                renderer.setMargins(intArrayOf(20,30,15,0))
                renderer.setAxisTitleTextSize(14f)
                renderer.setChartTitleTextSize(14f)
                renderer.setLabelsTextSize(14f)
                renderer.setLegendTextSize(14f)

                gSeries = XYSeries(getString(R.string.gf))
            }

            DisplayMetrics.DENSITY_MEDIUM -> {
                renderer.setMargins(intArrayOf(20, 30, 15, 0))
                renderer.setAxisTitleTextSize(14f)
                renderer.setChartTitleTextSize(14f)
                renderer.setLabelsTextSize(14f)
                renderer.setLegendTextSize(14f)

                gSeries = XYSeries(getString(R.string.gf))

            }

            DisplayMetrics.DENSITY_HIGH -> {
                renderer.setMargins(intArrayOf(20, 35, 25, 0))
                renderer.setAxisTitleTextSize(21f)
                renderer.setChartTitleTextSize(21f)
                renderer.setLabelsTextSize(21f)
                renderer.setLegendTextSize(21f)

                gSeries = XYSeries(getString(R.string.gf))

            }
            DisplayMetrics.DENSITY_XHIGH -> {
                renderer.setMargins(intArrayOf(20, 30, 25, 0))
                renderer.setAxisTitleTextSize(28f)
                renderer.setChartTitleTextSize(28f)
                renderer.setLabelsTextSize(28f)
                renderer.setLegendTextSize(28f)

                gSeries = XYSeries(getString(R.string.gf))
            }
            DisplayMetrics.DENSITY_XXHIGH -> {
                renderer.setMargins(intArrayOf(20, 45, 50, 0))
                renderer.setAxisTitleTextSize(36f)
                renderer.setChartTitleTextSize(36f)
                renderer.setLabelsTextSize(36f)
                renderer.setLegendTextSize(36f)

                // From xxhdpi upward, the total series is titled with g_force instead of gf.
                gSeries = XYSeries(getString(R.string.g_force))

            }

            DisplayMetrics.DENSITY_XXXHIGH -> {
                renderer.setMargins(intArrayOf(20, 65, 105, 0))
                renderer.setAxisTitleTextSize(55f)
                renderer.setChartTitleTextSize(55f)
                renderer.setLabelsTextSize(55f)
                renderer.setLegendTextSize(55f)

                gSeries = XYSeries(getString(R.string.g_force))

            }
            else -> {
                renderer.setMargins(intArrayOf(20, 35, 25, 0))
                renderer.setAxisTitleTextSize(28f)
                renderer.setChartTitleTextSize(28f)
                renderer.setLabelsTextSize(28f)
                renderer.setLegendTextSize(28f)

                gSeries = XYSeries(getString(R.string.g_force))

                // Densities between xxhdpi and xxxhdpi use the large layout
                if (resources.displayMetrics.densityDpi > 480) {
                    if (resources.displayMetrics.densityDpi < 640) {
                        renderer.setMargins(intArrayOf(20, 65, 105, 0))
                        renderer.setAxisTitleTextSize(55f)
                        renderer.setChartTitleTextSize(55f)
                        renderer.setLabelsTextSize(55f)
                        renderer.setLegendTextSize(55f)
                    }
                }
            }

        }

        // AChartEngine pairs renderers with series by index, so this order must match the
        // addSeries order below: x, y, z, total.
        renderer.addSeriesRenderer(xRenderer)
        renderer.addSeriesRenderer(yRenderer)
        renderer.addSeriesRenderer(zRenderer)
        renderer.addSeriesRenderer(gRenderer)
        renderer.setFitLegend(true)
        renderer.chartTitle = getString(R.string.g_force_vs_time)
        renderer.setApplyBackgroundColor(true)
        renderer.backgroundColor = Color.rgb(33, 33, 33)
        renderer.xTitle = getString(R.string.time)
        renderer.yTitle = getString(R.string.g_force)
        renderer.setShowGrid(true)
        renderer.marginsColor = Color.rgb(33, 33, 33)
        renderer.axesColor = Color.WHITE
        // PollTask switches x-axis panning off and zoom on each tick while running, so these are
        // only starting values.
        renderer.setPanEnabled(true,true)
        renderer.setZoomEnabled(true,true)
        renderer.setYLabelsAlign(Paint.Align.LEFT)

        // Runs once per fragment instance, because of the early return above when series already
        // exist.
        dataset.addSeries(xSeries)
        dataset.addSeries(ySeries)
        dataset.addSeries(zSeries)
        dataset.addSeries(gSeries)

        LaunchPrompt.setDaysUntilPrompt(7)
        LaunchPrompt.setLaunchesUntilPrompt(10)
        LaunchPrompt.onLaunch(activity)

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

    /**
     * While recording, the sensor stays registered so rows keep being logged while the fragment
     * is paused. dataTask is set in onResume, which always precedes onPause.
     */
    override fun onPause() {
        // cancel(true) interrupts the task's sleep. The exception is caught inside the loop, and
        // the next isCancelled check ends it.
        dataTask!!.cancel(true)
        if (recordState != 1) {
            sensorManager!!.unregisterListener(this)
        }
        super.onPause()

    }

    override fun onResume() {
        super.onResume()

        // Unregistering first keeps the registration below from being doubled when the listener
        // was kept through onPause during a recording.
        sensorManager!!.unregisterListener(this)
        loadPreferences()

        // Same replacement as on resume from pause: cancel the old task so the serial executor can
        // start the new one.
        if (dataTask != null) {
            if (dataTask!!.status != AsyncTask.Status.FINISHED) {
                dataTask!!.cancel(true)
            }
        }

        dataTask = PollTask()
        dataTask!!.execute(requireActivity().applicationContext)

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)

        showGAxis = prefs.getBoolean("axisAG", true)
        showXAxis = prefs.getBoolean("axisAX", true)
        showYAxis = prefs.getBoolean("axisAY", true)
        showZAxis = prefs.getBoolean("axisAZ", true)

        // Hidden series are painted transparent rather than removed, so their points keep being
        // collected and reappear when turned back on.
        if (!showXAxis) {
            xRenderer.color = Color.TRANSPARENT
        } else {
            xRenderer.color = Color.rgb(0xd3, 0x2f, 0x2f)
        }
        if (!showYAxis) {
            yRenderer.color = Color.TRANSPARENT
        } else {
            yRenderer.color = Color.rgb(0x4c, 0xaf, 0x50)//Green
        }

        if (!showZAxis) {
            zRenderer.color = Color.TRANSPARENT
        } else {
            zRenderer.color = Color.rgb(0x4f, 0xc3, 0xf7)
        }
        if (!showGAxis) {
            gRenderer.color = Color.TRANSPARENT
        } else {
            gRenderer.color = Color.WHITE
        }

        val smalllines = prefs.getBoolean("linesmall", false)
        val mediumlines = prefs.getBoolean("linemedium", false)
        val largelines = prefs.getBoolean("linelarge", false)
        val screenon = prefs.getBoolean("screen_on", false)

        prefs.getBoolean("multi_gforce_pref", false)
        prefs.getBoolean("vector_data_display_gforce", false)

        // The current value is the default, so an offset stays as it was if no preference was
        // saved.
        offsetx = prefs.getFloat("offsetx", offsetx)
        offsety = prefs.getFloat("offsety", offsety)
        offsetz = prefs.getFloat("offsetz", offsetz)

        if (screenon) {
            // Activity is kept Visible
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Width is 4 unless a flag is set. Each flag overrides the one before, so if several are
        // set, the large width of 7 wins.
        xRenderer.lineWidth = 4f
        yRenderer.lineWidth = 4f
        zRenderer.lineWidth = 4f
        gRenderer.lineWidth = 4f

        if (smalllines) {
            xRenderer.lineWidth = 3f
            yRenderer.lineWidth = 3f
            zRenderer.lineWidth = 3f
            gRenderer.lineWidth = 3f
        }

        if (mediumlines) {
            xRenderer.lineWidth = 4f
            yRenderer.lineWidth = 4f
            zRenderer.lineWidth = 4f
            gRenderer.lineWidth = 4f
        }

        if (largelines) {
            xRenderer.lineWidth = 7f
            yRenderer.lineWidth = 7f
            zRenderer.lineWidth = 7f
            gRenderer.lineWidth = 7f
        }

        // Built once per view. onResume runs after onCreateView, so requireView is valid here.
        if (chartView == null) {
            // The chart is added into R.id.chart, filling it.
            val layout = requireView().findViewById<LinearLayout>(R.id.chart)
            // With the chart view you can repaint the chart if the data changed and add zoom listeners

            chartView = ChartFactory.getLineChartView(activity, dataset, renderer)
            renderer.setClickEnabled(true)

            // The long press is consumed only when it lands on a plotted point, since
            // getCurrentSeriesAndPoint returns null otherwise.
            chartView?.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val seriesSelection = chartView!!.getCurrentSeriesAndPoint()
                    return seriesSelection != null
                }


            })
            chartView?.addZoomListener(ZoomLogListener(), true, true)
            chartView?.addPanListener(NoOpPanListener)

            layout.addView(chartView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT))

        }

        // fastMode calls updateReadings on every sensor event. normalMode registers at 1000 µs but
        // updates the text and log once per second from pollThread. With neither set, the listener
        // is registered at the fastest rate and every event calls updateReadings, as in fastMode.
        if (fastMode || normalMode || useFallback) {
            if (fastMode) {
                sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
            }
            if (normalMode) {

                // 1000 is a requested sampling period in microseconds.
                sensorManager!!.registerListener(this, accelerometer, 1000)
                // Stops a previous thread so only one posts updates.
                if (pollThread != null) {
                    pollThread!!.interrupt()
                }

                pollThread = object : Thread() {
                    override fun run() {
                        try {
                            // Each second, while the fragment is attached, posts updateReadings to
                            // the UI thread. The loop returns once it is detached, and an
                            // interrupt during sleep exits through the catch.
                            while (!isInterrupted) {
                                Thread.sleep(1000)
                                if (activity == null) {
                                    return
                                } else {
                                    getActivity()!!.runOnUiThread(object : Runnable {
                                        public override fun run() {

                                            updateReadings()

                                        }

                                    })
                                }
                            }
                        } catch (e: InterruptedException) {
                            println("missing activity")
                        }
                    }
                }

                pollThread!!.start()

            }
        } else {
            sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
        }

    }

    /**
     * Sensor values are in m/s², and dividing by 9.8 gives g. For example, a phone lying flat
     * reads z ≈ 9.8, giving z 1.0 and a magnitude near 1.000.
     */
    override fun onSensorChanged(event: SensorEvent) {
        // Many sensors return 3 values, one for each axis.
        xGravity = (event.values[0] / 9.8).toFloat()
        yGravity = (event.values[1] / 9.8).toFloat()
        zGravity = (event.values[2] / 9.8).toFloat()

        magnitude = Math.sqrt(
            (xGravity * xGravity + yGravity * yGravity).toDouble() + zGravity * zGravity
        )

        // With normalMode alone, only pollThread calls updateReadings, so the text and the log
        // change about once per second.
        if (fastMode || !normalMode) {
            updateReadings()
        }
    }

    /**
     * Stops the once-per-second posts; onResume starts a new thread if normalMode is still set.
     */
    override fun onStop() {
        super.onStop()
        if (pollThread != null) {
            pollThread!!.interrupt()
        }
    }

    /**
     * Background loop that ticks every 100 ms and publishes progress on each tick.
     * onProgressUpdate then runs on the UI thread, appends the current readings to the series and
     * repaints. The loop ends when paused or cancelled.
     */
    inner class PollTask : AsyncTask<Context, Int, String>() {

        override fun doInBackground(vararg params: Context):String {
            var progress = 0

            while (playState != 1) {
                try {
                    Thread.sleep(100)

                    // The current x range, set either by the user's zoom or by onProgressUpdate.
                    var xAxisMax = renderer.getXAxisMax()
                    var xAxisMin = renderer.getXAxisMin()

                    elapsedTime += 0.1

                    if (!isCancelled) {

                        // Only follow the newest data once the x-axis range is no longer unset
                        if (xAxisMax != Double.MAX_VALUE && xAxisMax != -Double.MAX_VALUE || xAxisMin != Double.MAX_VALUE && xAxisMin != -Double.MAX_VALUE) {
                            // Keeps the visible width and slides the window to the newest point.
                            // For example, a range of 0..21 with newest x 30 becomes 9..30. x
                            // panning is off while running so the view keeps following.
                            var series = dataset.getSeriesAt(0)
                            var maxx = series.getMaxX()

                            var minx = series.getMaxX() - Math.abs(xAxisMax - xAxisMin)

                            if (playState == 1) {
                                renderer.setPanEnabled(true, true)
                                renderer.setZoomEnabled((true), (false))
                            } else {
                                renderer.setPanEnabled(false, true)
                                renderer.setZoomEnabled((true), (true))
                                renderer.setXAxisMax(maxx)
                                renderer.setXAxisMin(minx)
                            }
                        }

                        publishProgress(progress)
                        progress += 1

                    } else {
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }

            }

            return "COMPLETE!"
        }

        override fun onPreExecute() {
            super.onPreExecute()

        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)

            // Adds one point per tick at the current elapsedTime with the latest field values; no
            // points are added while paused.
            if (playState != 1) {

                xSeries.add(elapsedTime, xGravity.toDouble())
                ySeries.add(elapsedTime, yGravity.toDouble())
                zSeries.add(elapsedTime, zGravity.toDouble())
                gSeries.add(elapsedTime, magnitude)

            }

            // Initial window of 21 s, from maxX - 21 to maxX. It is applied only while that
            // minimum is below 3, that is, while maxX < 24. For example, maxX 5 gives -16..5;
            // after that, doInBackground keeps the width.
            if (true) {
                var series = dataset.getSeriesAt(0)
                var xAxisMax = series.maxX
                var windowWidth = 21
                var xAxisMin =  xAxisMax - windowWidth

                if (xAxisMin < 3) {
                    renderer.setXAxisMin(xAxisMin)
                    renderer.setXAxisMax(xAxisMax)
                }
            }

            // chartView is built in onResume and cleared in onDestroyView, so the repaint only
            // happens when a view exists and the display is not paused.
            if (chartView!= null && playState != 1) {
                chartView!!.repaint()
            }


        }

    }

    /**
     * Scales the promo image to the view's width while keeping the bitmap's aspect ratio; for
     * example, width 600 with a 1200×800 bitmap gives height 400. It then makes both buttons white
     * at text size 18.
     */
    private class GoProShowListener(private val dialog: AlertDialog, private val activity: Activity?) : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface) {
            val image = dialog.findViewById<ImageView>(R.id.goProDialogImage)

            val bm =
                    BitmapFactory.decodeResource(activity!!.resources, R.drawable.popup600)
            val targetWidth = image.getWidth().toFloat()
            val targetHeight = targetWidth * bm.height / bm.width

            val calculatedtargetWidth = Math.round(targetWidth)
            val calculatedtargetHeight = Math.round(targetHeight)
            val lp = LinearLayout.LayoutParams(calculatedtargetWidth, calculatedtargetHeight)
            image.layoutParams = lp

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE)
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.textSize=18f
            val negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negative.textSize=18f
        }
    }

    /**
     * Negative button action; the dialog simply closes.
     */
    private object NoOpClickListener :DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) { }

    }

    class ZoomLogListener : ZoomListener {
        override fun zoomApplied(e: ZoomEvent) {
            if (e.isZoomIn) {

            }
        }

        override fun zoomReset() {

        }

    }

    private object NoOpPanListener: PanListener {
        override fun panApplied() {

        }

    }


    internal companion object {

        /**
         * Process-wide rather than per instance, so the launch count and promo dialog are handled
         * once per process.
         */
        private var dialogShown = false

    }

}
