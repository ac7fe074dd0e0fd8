/*
 * Shows live acceleration as g values and as a vector drawing. Each accelerometer event passes raw
 * x and y to the GaugeVector view, converts all three axes to g by dividing by 9.8, and writes
 * them with their magnitude to four text views only while showProportions is on. A button toggles
 * that flag. A bottom navigation bar swaps this fragment for a chart fragment, and a question
 * button opens an info dialog. The listener is registered at the fastest delay in onResume and
 * removed in onPause.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.pririvo.physicstoolboxsuite.GaugeVector;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DecimalFormat;

/**
 * A simple {@link Fragment} subclass.
 */
public class GaugeVectorFragment extends Fragment implements SensorEventListener {

    private GaugeVector gaugeVector;
    private SensorManager sensorManager;
    TextView xView, yView, zView, totalView;
    /**
     * Three fixed decimals with a leading digit, so 0.6 prints as 0.600.
     */
    DecimalFormat formatter = new DecimalFormat("0.000");
    /**
     * Magnitude of the acceleration in g, recomputed on every event.
     */
    double totalGForce;
    float gravityX, gravityY, gravityZ;
    /**
     * Toggled by the proportions button and checked on each event. It is false at start, so the
     * figures stay blank until the button is pressed.
     */
    boolean showProportions;
    String totalLabel;


    public GaugeVectorFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View rootView = inflater.inflate(R.layout.fragment_vector_gauge2, container, false);
        gaugeVector = rootView.findViewById(R.id.gauge_vector);

        BottomNavigationView bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(

                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Fragment selectedFragment = null;
                        // Only the graph and multichart items switch fragments; any other item
                        // returns false with nothing changed.
                        switch (item.getItemId()) {

                            case R.id.graph:
                                selectedFragment = new AccelerometerFragment();
                                break;
                            case R.id.multichart:
                                selectedFragment = new MultiAccelerometerFragment();
                                break;
                            default:
                                return false;
                        }
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_frame, selectedFragment);
                        // Putting the replace on the back stack lets the back button bring this
                        // fragment back.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        // Returns false even after switching, which tells the navigation bar not
                        // to show the item as selected.
                        return false;
                    }
                });


        sensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        xView = rootView.findViewById(R.id.x_values);
        yView = rootView.findViewById(R.id.y_values);
        zView = rootView.findViewById(R.id.z_values);
        totalView = rootView.findViewById(R.id.total);
        totalLabel = getResources().getString(R.string.total);

        Button proportions = rootView.findViewById(R.id.proportions);
        proportions.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                // Each tap flips the flag and swaps the button text between its two labels. The
                // text views change on the next sensor event, not here.
                if (!showProportions) {
                    showProportions = true;
                    proportions.setText(R.string.hide_components);
                } else {
                    showProportions = false;
                    proportions.setText(R.string.show_proportions);

                }

            }

        });

        Button question = rootView.findViewById(R.id.question);
        question.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                        R.style.AppCompatAlertDialogStyle);

                String title = getResources().getString(R.string.info);
                String message = getResources().getString(R.string.gforce_vector_description);

                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                // A null listener means the OK button only closes the dialog.
                alertDialogBuilder.setPositiveButton("OK", null);
                alertDialogBuilder.show();
            }
        });



        return rootView;

    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        Sensor acceleration = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered anew on each resume and removed in onPause, so no events arrive while the
        // fragment is paused.
        sensorManager.registerListener(this, acceleration, SensorManager.SENSOR_DELAY_FASTEST);
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SP.getBoolean("vector_data_display_gforce", false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The gauge gets x and y in the sensor's own units, m/s², before any conversion, and z is
        // not passed.
        gaugeVector.setAcceleration(  event.values[0], event.values[1]);
        // Dividing by 9.8 turns m/s² into g. Example: values 5.88, 0, 7.84 give x 0.600, z 0.800
        // and a total of sqrt(0.36 + 0.64) = 1.000.
        gravityX = (float) (event.values[0]/9.8);
        gravityY = (float) (event.values[1]/9.8);
        gravityZ = (float) (event.values[2]/9.8);

        String vX = formatter.format(gravityX);
        String vY = formatter.format(gravityY);
        String vZ = formatter.format(gravityZ);
        totalGForce = Math.sqrt(gravityX *gravityX + gravityY *gravityY + gravityZ *gravityZ);
        String vTotal = formatter.format(totalGForce);
        if (showProportions) {
            xView.setText("x: " + vX + " ");
            yView.setText("y: " + vY + " ");
            zView.setText("z: " + vZ + " ");
            totalView.setText(totalLabel + ": " + vTotal + " ");
        } else {
            // Hidden mode blanks all four views on every event rather than once in the click
            // handler.
            xView.setText("");
            yView.setText(" ");
            zView.setText(" ");
            totalView.setText(" ");
        }



    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
