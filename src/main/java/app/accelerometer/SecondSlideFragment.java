/*
 * Shows a static slide: the fragment only inflates its layout and keeps no state, listeners or
 * arguments.
 */
package app.accelerometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pririvo.android.physicstoolboxaccelerometer.R;

public class SecondSlideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout file
        View view = inflater.inflate(R.layout.fragment_second_slide, container, false);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return view;
    }
}
