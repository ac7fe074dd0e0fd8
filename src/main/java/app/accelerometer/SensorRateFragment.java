/*
 * Shows the linear acceleration description, the sensor's name and vendor, and a live estimate of
 * how often the sensor delivers events. onCreateView fills in the static texts and caches the rate
 * label and its view. onResume resets the counters and registers the listener at a delay chosen
 * from four boolean preferences, falling back to the fastest delay, and onPause unregisters it.
 * Each event calls updateSampleRate, which divides the number of intervals since the first event
 * by the elapsed seconds. The result is shown rounded to whole hertz.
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

public class SensorRateFragment extends Fragment implements SensorEventListener {


    private SensorManager sensorManager;
    /**
     * These four flags mirror the "fastest", "ui", "game" and "normal" preferences. They are
     * reread in each onResume and used only there.
     */
    private boolean fastestMode;
    private boolean uiMode;
    private boolean gameMode;
    private boolean normalMode;
    TextView sampleRateView;
    /**
     * Cached in onCreateView so that onSensorChanged does not look up the string resource on every
     * event.
     */
    String rateLabel;

    /**Measures the rate at which the linear acceleration sensor delivers events*/
    private long firstTime = 0;
    /**
     * Time of the latest event, taken from System.nanoTime() like firstTime.
     */
    private long lastTime = 0;
    /**
     * Events per second averaged since firstTime, recomputed on every event.
     */
    protected float sampleRate = 0f;

    /**
     * Events counted since the last onResume reset.
     */
    private int sampleCount = 0;

    /**
     * The first call after a reset sets firstTime just before lastTime, so it divides 0 by an
     * elapsed time of zero or close to it. That gives 0 or NaN, and Math.round turns both into 0.
     */
    public void updateSampleRate() {
        if (firstTime == 0) {
            firstTime = System.nanoTime();
        }
        lastTime = System.nanoTime();
        // Post-increment means the division uses the count of earlier events, which equals the
        // number of intervals since the first one. For example, on the 101st event, 0.5 s after
        // the first, the rate is 100 / 0.5 = 200 Hz.
        sampleRate = sampleCount++ / ((lastTime - firstTime) / 1e9f);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_linear_description, container, false);

        TextView textview = view.findViewById(R.id.textView16);

        Html.fromHtml(getString(R.string.linear_text_desc));

        // The span array is taken once. Each link range then gets an UnderlineSpan whose
        // updateDrawState turns underlining off, and LinkMovementMethod keeps the links tappable.
        Spannable s = (Spannable) Html.fromHtml(getString(R.string.linear_text_desc));
        for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
            s.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
        textview.setText(s);
        textview.setMovementMethod(LinkMovementMethod.getInstance());

        Sensor linearSensor;

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // getDefaultSensor returns null on devices without a linear acceleration sensor. In that
        // case the name and vendor labels keep whatever text the layout gives them.
        if (linearSensor != null) {
            String sensorName = linearSensor.getName();
            String sensorVendor = linearSensor.getVendor();
            ((TextView) view.findViewById(R.id.sensorName)).setText(getString(R.string.sensor_name) + " " + sensorName);
            ((TextView) view.findViewById(R.id.vendor)).setText(getString(R.string.vendor) + ": " + sensorVendor);
        }


        sampleRateView = view.findViewById(R.id.sample_rate);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        rateLabel = getString(R.string.sensor_collection_rate);


        return view;

   }

    @Override
    public void onResume() {
        super.onResume();
        // The rate is averaged from this registration on, so time spent paused is not counted.
        firstTime = 0;
        sampleCount = 0;

        SharedPreferences mypreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        fastestMode = mypreferences.getBoolean("fastest", false);
        gameMode = mypreferences.getBoolean("game", false);
        uiMode = mypreferences.getBoolean("ui", false);
        normalMode = mypreferences.getBoolean("normal", false);
        // Each preference set to true makes its own registerListener call with its own delay. The
        // else branch uses the fastest delay only when all four are false.
        if (fastestMode||normalMode||uiMode||gameMode) {

            if (fastestMode) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameMode) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_GAME);
            }
            if (uiMode) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);
            }
            if (normalMode) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);

            }
        }else {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void onPause() {
        // onResume registers it again.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Runs on every event, so the label refreshes at the rate the sensor delivers.
        updateSampleRate();
        int sRate = Math.round(sampleRate);
        // For example, a rate of 199.6 is rounded to 200 and shown after the cached label followed
        // by " Hz".
        sampleRateView.setText(rateLabel+": "+sRate+" Hz" );
    }

}
