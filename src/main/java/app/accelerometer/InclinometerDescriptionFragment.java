/*
 * Shows the inclinometer description from an HTML string resource, with links that can be tapped.
 * Each link gets an extra span that turns underlining off while it is drawn.
 */
package app.accelerometer;

import android.os.Bundle;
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

public class InclinometerDescriptionFragment extends Fragment {

    /**Implements fragment for Inclinometer description*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_inclinometer_description, container, false);

        TextView textview = view.findViewById(R.id.textView16);

        // The span array is fetched before the loop runs, so the UnderlineSpans added inside it
        // are never iterated. Each added span covers exactly its link's range with flags 0, and
        // its updateDrawState clears underlining on the paint.
        Spannable description = (Spannable) Html.fromHtml(getString(R.string.inclinometer_text_desc));
        for (URLSpan link: description.getSpans(0, description.length(), URLSpan.class)) {
            description.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, description.getSpanStart(link), description.getSpanEnd(link), 0);
        }
        textview.setText(description);
        // LinkMovementMethod makes the URLSpans respond to taps. Without it the links would be
        // styled text only.
        textview.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

}
