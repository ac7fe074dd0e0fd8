/*
 * Reuses the fragment_no_gyroscope layout but changes its two text views. The title becomes the
 * gyroscope-not-detected string, and the message becomes the linear no-gyro text in a larger size.
 */
package app.accelerometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pririvo.android.physicstoolboxaccelerometer.R;

public class NoGyroscopeTextFragment extends Fragment {

    /**Implements fragment if there is no gyroscope sensor*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_no_gyroscope, container, false);
        TextView titleView = view.findViewById(R.id.textView6);

        TextView messageView = view.findViewById(R.id.textView7);
        titleView.setText(R.string.gyroscope_not_detected);
        // setTextSize with a plain number uses scaled pixels, so 38 means 38 sp and follows the
        // user's font scale.
        messageView.setTextSize(38);
        messageView.setText(R.string.linear_no_gyro);

        return view;

    }


}
