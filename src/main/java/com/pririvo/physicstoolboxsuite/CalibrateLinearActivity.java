/*
 * Between onResume and onPause, a sensor listener adds each linear acceleration reading to running
 * sums and refreshes the mean and count views. The button reads the same sums: with at least one
 * sample it writes the three means to the default shared preferences and finishes; otherwise it
 * only shows a toast. The sums and count are fields, reset only when the activity is created anew.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pririvo.android.physicstoolboxaccelerometer.R;

/**
 * Calibration screen for the linear acceleration tool. It averages the linear acceleration sensor
 * while the device lies at rest, and its button stores that mean under offsetxl, offsetyl and
 * offsetzl. The linear acceleration screens subtract those offsets, so they then read about zero
 * at rest.
 */
public class CalibrateLinearActivity extends Activity implements SensorEventListener {

    private SensorManager sensorManager;
    TextView meanView, countView;

    /**
     * Sums of the readings since the screen was opened, in m/s². Doubles keep the sums exact
     * enough over many thousands of samples.
     */
    private double sumX, sumY, sumZ;
    /**
     * This is the divisor of the means. It is zero until the first reading, and updateViews and
     * calibrate both check it before dividing.
     */
    private int sampleCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate_linear);

        meanView = findViewById(R.id.calibrate_linear_mean);
        countView = findViewById(R.id.calibrate_linear_count);
        Button calibrateButton = findViewById(R.id.calibrate_linear_button);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Shows a count of 0 at once. The mean keeps the layout's text until a reading arrives.
        updateViews();

        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrate();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on every resume; the sums carry on across a pause.
        Sensor linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // The game rate delivers readings often, so the mean builds up quickly.
        sensorManager.registerListener(this, linearSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, readings would keep adding to the sums while the screen is hidden.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first three values are used: x, y and z in m/s².
        sumX += event.values[0];
        sumY += event.values[1];
        sumZ += event.values[2];
        sampleCount++;
        // Runs for every reading, so the views follow the mean live. For example, x readings of
        // 0.1 and 0.3 show a mean of 0.2 with a count of 2.
        updateViews();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Show the mean of the readings so far and how many there are
     */
    private void updateViews() {
        if (sampleCount > 0) {
            meanView.setText(getString(R.string.calibrate_linear_mean,
                    sumX / sampleCount, sumY / sampleCount, sumZ / sampleCount));
        }
        countView.setText(getString(R.string.calibrate_linear_count, sampleCount));
    }

    /**
     * Store the mean readings as the offsets and close the screen. Without any reading nothing is
     * stored and the screen stays open.
     */
    private void calibrate() {
        if (sampleCount == 0) {
            Toast.makeText(this, R.string.calibrate_linear_no_samples, Toast.LENGTH_SHORT).show();
            return;
        }
        // The linear screens subtract these, so a reading equal to the mean becomes 0.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putFloat("offsetxl", (float) (sumX / sampleCount))
                .putFloat("offsetyl", (float) (sumY / sampleCount))
                .putFloat("offsetzl", (float) (sumZ / sampleCount))
                .commit();
        finish();
    }
}
