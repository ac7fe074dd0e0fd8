/*
 * Shows the fixed layout fragment_no_gyroscope and has no logic beyond inflating it.
 */
package app.accelerometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pririvo.android.physicstoolboxaccelerometer.R;

public class NoGyroscopeFragment extends Fragment {

    /**Implements fragment if there is no gyroscope sensor*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_no_gyroscope, container, false);
    }


}
