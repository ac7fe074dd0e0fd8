/*
 * Shows a static introduction screen by inflating the activity_intro layout, with no state or
 * listeners.
 */
package app.accelerometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pririvo.android.physicstoolboxaccelerometer.R;

public class IntroFragment extends Fragment {


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_intro, container, false);
    }


}
