/*
 * Shows live linear acceleration as a vector on a GaugeVector view. The sensor listener is
 * registered at the fastest delay in onResume and unregistered in onPause, so events arrive only
 * while the fragment is resumed. Each event passes the negated x and y components to the gauge. A
 * help button opens an info dialog. The bottom navigation swaps this fragment for
 * MultiLinearFragment or LinearAccelerationFragment in R.id.fragment_frame and adds the change to
 * the back stack.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.GaugeVector;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DecimalFormat;

public class LinearVectorFragment extends Fragment implements SensorEventListener {
    private SensorManager sensorManager;
    /**
     * accelY and accelX hold the latest event's y and x values after sign flipping, and every
     * sensor event overwrites them.
     */
    float accelY;
    float accelX;
    DecimalFormat decimalFormatter = new DecimalFormat("0.000");
    /**
     * Found in onCreateView. onSensorChanged writes to it, which works because onCreateView runs
     * before onResume registers the listener.
     */
    private GaugeVector gaugeVector;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_linear_vector, container, false);

        gaugeVector = view.findViewById(R.id.gauge_vector);

        // Obtained once here and reused by onResume and onPause.
        sensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        Button question = view.findViewById(R.id.question);
        question.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick (View v){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setTitle(getResources().getString(R.string.info));
                alertDialogBuilder.setMessage(getResources().getString(R.string.linear_vector_description));
                alertDialogBuilder.setPositiveButton("OK", null);
                alertDialogBuilder.show();
            }
        });

        BottomNavigationView bottomNavigationView =  view.findViewById(R.id.bottom_navigation);
        // Only the multichart and graph items navigate. Any other id returns false at once, with
        // no transaction.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Fragment fragment;
                        switch (item.getItemId()) {
                            case R.id.multichart:
                                fragment = new MultiLinearFragment();
                                break;
                            case R.id.graph:
                                fragment = new LinearAccelerationFragment();
                                break;
                            default:
                               return false;
                        }

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_frame, fragment);
                        // addToBackStack(null) lets Back return to this fragment. The entry has no
                        // name.
                        ft.addToBackStack(null);
                        ft.commit();
                        // Returns false even after navigating, which tells BottomNavigationView
                        // not to show the tapped item as selected.
                        return false;
                    }
                }
        );
        return view;

    }
    @Override
    public void onPause() {
        // Unregistering before calling super stops events from reaching gaugeVector while the
        // fragment is paused.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up again on each resume. SENSOR_DELAY_FASTEST asks for the highest event rate the
        // device offers.
        Sensor linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        sensorManager.registerListener(this, linearSensor, SensorManager.SENSOR_DELAY_FASTEST);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Boolean ignoreDataDisplayed = settings.getBoolean("vector_data_display_linear", false);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_LINEAR_ACCELERATION, values[0] and values[1] are the x and y acceleration in
        // m/s², with gravity excluded. The z value is not used.
        accelX = event.values[0];
        accelY = event.values[1];

        // Both axes are negated before display. For example, x = 0.5 and y = -1.2 reach the gauge
        // as -0.5 and 1.2.
        accelX *= -1.0f;
        accelY *= -1.0f;

        gaugeVector.setAcceleration(accelX, accelY);
    }

    /**
     * Required by SensorEventListener. Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
