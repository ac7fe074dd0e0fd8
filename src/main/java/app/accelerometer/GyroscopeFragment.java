/*
 * Shows a description of the gyroscope, the default gyroscope's name and vendor, and the average
 * rate at which it delivers events. onCreateView builds the linked text and finds the views.
 * onResume clears the running average, reads four rate preferences and registers this fragment as
 * listener. Each event feeds updateSampleRate and writes the rounded rate to sampleRateView, and
 * onPause removes the listener. The rotation values in each event are not used.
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
public class GyroscopeFragment extends Fragment implements SensorEventListener {

    /**
     * Filled from preferences on every onResume, so a changed setting applies the next time the
     * screen comes back.
     */
    private boolean fastestEnabled, gameEnabled, normalEnabled, uiEnabled;
    String sensorName, sensorVendor;
    String sampleRateLabel;
    /**
     * A value of 0 means no sample yet. The nanoTime values are kept whole, so intervals stay
     * exact at any uptime.
     */
    private long firstSampleTime = 0, lastSampleTime = 0;
    /**
     * Events per second averaged since the first event after the latest resume.
     */
    protected float sampleRate = 0.0f;
    TextView sampleRateView;
    /**
     * Holds the number of intervals counted so far, since updateSampleRate reads it before
     * incrementing.
     */
    private int sampleCount = 0;
    private SensorManager sensorManager;

    public GyroscopeFragment() {
        // Required empty public constructor
    }

    /**
     * Rate = intervals / elapsed seconds. Example: 50 events spread over 0.5 s read sampleCount 49
     * on the last one, giving 49 / 0.5 = 98 Hz. The first event divides 0 by 0 and yields NaN,
     * which rounds to 0 when displayed.
     */
    public void updateSampleRate() {
        if (firstSampleTime == 0) firstSampleTime = System.nanoTime();
        lastSampleTime = System.nanoTime();
        this.sampleRate = (float) (sampleCount++) / ((float) (lastSampleTime - firstSampleTime) / 1000000000.0f);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gyroscope_description, container, false);
        TextView description = v.findViewById(R.id.textView16);

        // setSpan below needs the result of Html.fromHtml to be mutable span text, hence the cast.
        Spannable gText = (Spannable) Html.fromHtml(getString(R.string.gyro_text_desc));

        // Keep the links clickable but drop their underline
        for (URLSpan u : gText.getSpans(0, gText.length(), URLSpan.class)) {
            // Placed over exactly each link's range, and the URLSpan is kept, so
            // LinkMovementMethod still handles taps on it.
            gText.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, gText.getSpanStart(u), gText.getSpanEnd(u), 0);
        }
        description.setText(gText);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        Sensor sensor = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        TextView sensorNameView = v.findViewById(R.id.sensorName);
        TextView sensorVendorView = v.findViewById(R.id.vendor);
        // On a device without a gyroscope the name and vendor lines keep the layout's text.
        if (sensor != null) {
            sensorName = sensor.getName();
            sensorVendor = sensor.getVendor();
            sensorNameView.setText(getString(R.string.sensor_name) + " " + sensorName);
            sensorVendorView.setText(getString(R.string.vendor) + ": " + sensorVendor);

        }

        sampleRateView = v.findViewById(R.id.sample_rate);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Fetched once so onSensorChanged only builds the string per event.
        sampleRateLabel = getString(R.string.sensor_collection_rate);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The average starts over here, so time spent paused is not counted in.
        firstSampleTime = 0;
        // With firstSampleTime back at 0, the first event after resume becomes the new start of
        // the average.
        sampleCount = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        fastestEnabled = prefs.getBoolean("fastest", false);
        gameEnabled = prefs.getBoolean("game", false);
        uiEnabled = prefs.getBoolean("ui", false);
        normalEnabled = prefs.getBoolean("normal", false);
        // One registration is made per enabled preference. With none set, the fastest rate is
        // used.
        if (fastestEnabled || normalEnabled || uiEnabled || gameEnabled) {
            if (fastestEnabled) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameEnabled) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
            }
            if (uiEnabled) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
            }
            if (normalEnabled) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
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
        // Rounded to whole hertz, so 97.5 becomes 98.
        int value = Math.round(sampleRate);
        String aSampleRate = sampleRateLabel + ": " + value + " Hz";
        sampleRateView.setText(aSampleRate);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


}
