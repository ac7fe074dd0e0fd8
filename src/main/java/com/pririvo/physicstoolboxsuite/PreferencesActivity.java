/*
 * Builds a settings screen from an XML preference resource and attaches a listener to each entry.
 * Link entries hand off to other apps through intents, opening a store page, a mail chooser or a
 * browser, while the privacy policy and changelog entries open dialogs. Two pairs of checkboxes
 * are kept mutually exclusive by change listeners that set both boxes themselves and return false,
 * so the stored values only ever change through those calls. All wiring happens in onCreate after
 * the resource is inflated, and every findPreference result is used without a null check, so each
 * key must exist in the XML.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.pririvo.android.physicstoolboxaccelerometer.R;

public class PreferencesActivity extends PreferenceActivity {
    /**
     * These are fields rather than locals so each anonymous listener can reach its partner box.
     * They are assigned once in onCreate.
     */
    CheckBoxPreference localCheckboxPref, checkboxPref, fastestPref, normalPref;
    Preference changelogPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, and PreferenceActivity
        // adds its content view in super.onCreate, so this call has to come first or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // findPreference only finds keys after this inflation, so every lookup below depends on
        // this line running first.
        addPreferencesFromResource(R.xml.preferencescreen);
        // Returning true from a click listener tells the framework the click was handled, so no
        // further default action runs.
        this.findPreference("rate_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The view intent lets the system pick whichever installed app handles this URI
                // scheme.
                Uri marketUri = Uri.parse("market://details?id=com.example.app");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                startActivity(marketIntent);
                return true;
            }
        });
        this.findPreference("email_developer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With ACTION_SEND and a text/plain type, any app that accepts plain text can
                // receive the intent. EXTRA_EMAIL has to be a String array, even for a single
                // recipient.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Accelerometer");
                // Wrapping the intent in createChooser shows the app picker on every tap instead
                // of reusing a remembered default.
                startActivity(Intent.createChooser(email, "Share via"));
                return true;
            }
        });
        this.findPreference("website").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The three web entries differ only in the URI each one hands to ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.app.example"));
                startActivity(browserIntent);
                return true;
            }
        });
        this.findPreference("community").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://www.facebook.com/example/"));
                    startActivity(browserIntent);
                    return true;
                }
			}
		);
        this.findPreference("twitt").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://twitter.com/example"));
                startActivity(browserIntent);
                return true;
            }
        });
        // The casts throw ClassCastException if the XML declares either key as anything other than
        // a checkbox preference.
        localCheckboxPref = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        checkboxPref = (CheckBoxPreference) findPreference("checkboxPref0");
        checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This checks this box and clears its partner so the two behave like a pair of
                // radio buttons. Because false is returned, the framework applies nothing after
                // it, so tapping the checked box leaves it checked.
                checkboxPref.setChecked(true);
                // On a CheckBoxPreference, setChecked also writes the new value to
                // SharedPreferences, so both stored flags are updated here even though the
                // framework's own change is refused.
                localCheckboxPref.setChecked(false);
                return false;
            }
        });
        // This mirrors the listener above with the roles swapped. Together the two listeners keep
        // exactly one box of the pair checked once either has been tapped.
        localCheckboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckboxPref.setChecked(true);
                checkboxPref.setChecked(false);
                return false;
            }
        });
        fastestPref = (CheckBoxPreference) findPreference("fastest");
        normalPref = (CheckBoxPreference) findPreference("normal");
        // The fastest and normal rate boxes use the same pairing, where the clicked box is checked
        // and the other is cleared, and false is returned for the same reason.
        fastestPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(true);
                // Clearing the partner on every tap covers the case where both boxes start out
                // checked from stored values.
                normalPref.setChecked(false);
                return false;
            }
        });
        normalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(false);
                normalPref.setChecked(true);
                return false;
            }
        });
        //Code that runs when privacy policy is clicked.
        this.findPreference("privacypolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is built with an explicit theme so it uses the app's dialog style
                // rather than the activity's default.
                AlertDialog.Builder policydialog = new AlertDialog.Builder(PreferencesActivity.this, R.style.AppCompatAlertDialogStyle);
                policydialog.setTitle("Privacy Policy");
                policydialog.setMessage("Downloading our apps does not require any registration of personal information with Example Studio. Example Studio does not collect any data on you or your use of any of our applications after it is installed onto your mobile device. After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. Example Studio apps do not require Internet permissions.\n \nApp Permissions Explained\n \nEach Example Studio app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n\u2022\tStorage: to save and/or read recorded sensor data\n \n\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");
                // A null listener means the button simply dismisses the dialog.
                policydialog.setPositiveButton("OK", null);
                policydialog.show();
                return true;
            }
        });
        changelogPref = findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder changelogdialog = new AlertDialog.Builder(PreferencesActivity.this, R.style.AppCompatAlertDialogStyle);
                // The title is resolved with getString, while the message is passed as a resource
                // id; the builder accepts both forms.
                changelogdialog.setTitle(getString(R.string.changelog));
                changelogdialog.setMessage(R.string.changelog_notes);
                changelogdialog.setPositiveButton("OK", null);
                changelogdialog.show();
                return true;
            }
        });
    }
}
