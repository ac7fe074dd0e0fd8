/*
 * Shows a description of the accelerometer, the default accelerometer's name and vendor, and a
 * live figure for how often the sensor delivers events. onCreateView builds the linked text, looks
 * up the sensor and reads the rate preferences. onResume resets the average and registers this
 * fragment as listener using those preferences. Each event then updates the rate through
 * updateSampleRate and writes it to sampleRateView, and onPause unregisters. The event values
 * themselves are never read, only the arrival times.
 */
package app.accelerometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pririvo.android.physicstoolboxaccelerometer.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class AccelerometerFragment2 extends Fragment implements SensorEventListener {

    /**
     * Set from preferences in onCreateView only, so a changed setting takes effect when the view
     * is next created, not on a plain resume.
     */
    private boolean fastestEnabled, gameEnabled, normalEnabled, uiEnabled;
    /**
     * A value of 0 means no sample yet. The nanoTime values are kept whole, as long.
     */
    private long firstSampleTime=0, lastSampleTime = 0;
    /**
     * Mean events per second since the first sample after the last resume.
     */
    protected float sampleRate = 0.0f;
    /**
     * Counts intervals rather than events, because updateSampleRate reads it before incrementing
     * it.
     */
    private int sampleCount = 0;
    private SensorManager sensorManager;
    TextView sampleRateView;
    String sensorName, sensorVendor;
    String sampleRateLabel;

    public AccelerometerFragment2() {
        // Required empty public constructor
    }

    /**
     * Averages over the whole run since resume: rate = intervals / elapsed seconds. Example: the
     * third event 0.02 s after the first reads sampleCount 2, giving 2 / 0.02 = 100 Hz. On the
     * first event both count and time are zero, so 0/0 gives NaN, which Math.round in
     * onSensorChanged turns into 0.
     */
    public void updateSampleRate(){
        if(firstSampleTime == 0) firstSampleTime = System.nanoTime();
        lastSampleTime =  System.nanoTime();
        this.sampleRate = (float)(sampleCount++)/((float)(lastSampleTime-firstSampleTime)/1000000000.0f);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_accelerometer_description, container, false);
        TextView description = v.findViewById(R.id.textView16);

        Html.fromHtml(getString(R.string.gforce_text_desc));
        // The cast needs the span text returned by Html.fromHtml to be mutable, since setSpan is
        // called on it below.
        Spannable gText = (Spannable) Html.fromHtml(getString(R.string.gforce_text_desc));

        // Keep the links clickable but drop their underline
        for (URLSpan u: gText.getSpans(0, gText.length(), URLSpan.class)) {
            // The added span covers the same start and end as the link, and the URLSpan stays in
            // place, so LinkMovementMethod still opens it on tap.
            gText.setSpan(new UnderlineSpan()  {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, gText.getSpanStart(u), gText.getSpanEnd(u), 0);
        }
        description.setText(gText);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        Sensor sensor = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        TextView sensorNameView = v.findViewById(R.id.sensorName);
        TextView sensorVendorView = v.findViewById(R.id.vendor);
        // Without an accelerometer the two views keep whatever text the layout gives them.
        if (sensor != null) {
            sensorName = sensor.getName();
            sensorVendor = sensor.getVendor();
            sensorNameView.setText( getString(R.string.sensor_name) +" "+ sensorName);
            sensorVendorView.setText(getString(R.string.vendor) + ": "+ sensorVendor);

        }


        sampleRateView = v.findViewById(R.id.sample_rate);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        fastestEnabled = prefs.getBoolean("fastest", false);
        gameEnabled = prefs.getBoolean("game", false);
        uiEnabled = prefs.getBoolean("ui", false);
        normalEnabled = prefs.getBoolean("normal", false);

        // Read once here so each sensor event only concatenates strings instead of looking up the
        // resource.
        sampleRateLabel = getString(R.string.sensor_collection_rate);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The average starts again here, so time away from the screen is not counted.
        firstSampleTime = 0;
        // Together with firstSampleTime = 0, this makes the next event the new start time in
        // updateSampleRate.
        sampleCount = 0;
        // Every enabled preference registers this listener again at its own delay. When none is
        // set, SENSOR_DELAY_FASTEST is used.
        if (fastestEnabled || normalEnabled || uiEnabled || gameEnabled){
            if(fastestEnabled){
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if(gameEnabled){
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
            if(uiEnabled){
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            }
            if(normalEnabled){
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        else {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void onPause() {
        // Removes every registration. onResume makes them again.
        sensorManager.unregisterListener(this);
        super.onPause();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        updateSampleRate();
        // Rounds to the nearest whole hertz, so 99.6 becomes 100, and a NaN rate from the first
        // event shows as 0.
        int value = Math.round(sampleRate);
        String aSampleRate = sampleRateLabel + ": " + value + " Hz";
        sampleRateView.setText(aSampleRate);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
