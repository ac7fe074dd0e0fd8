/*
 * Shows a fixed layout as a screen of its own, with no state and no input handled in code.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.Activity;
import android.os.Bundle;

import com.pririvo.android.physicstoolboxaccelerometer.R;

/**
 * A plain screen with the about text, opened from the "aboutus" preference of the settings
 * screens.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the text itself, so nothing else needs setting up.
        setContentView(R.layout.activity_about_us);
    }
}
