/*
 * Gates a rating dialog on a launch count and the time since the first counted launch, both kept
 * in a private preferences file. onLaunch is called once per launch: it increments the count,
 * stores the first launch time once, and calls showPrompt when both thresholds hold. Either dialog
 * button sets the flag that makes onLaunch return early from then on, and the rate button also
 * opens the store page. Dismissing the dialog without a button leaves the flag unset, so the next
 * qualifying launch shows it again.
 */
package prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pririvo.android.physicstoolboxaccelerometer.R;

/**
 * Counts launches and, once enough launches and days have passed since the first one, asks the
 * user to rate the app. The count and the first launch date are kept in a preferences file of
 * their own.
 */
public final class LaunchPrompt {

    /**
     * Name of the preferences file holding the keys below.
     */
    private static final String PREFS_NAME = "launchprompt";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    /**
     * This is 86,400,000. It is a long so that its product with a day count cannot overflow an
     * int.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Static, so values from the setters apply to every later onLaunch in the process and return
     * to these defaults when the process starts again.
     */
    private static int daysUntilPrompt = 3;
    private static int launchesUntilPrompt = 7;

    private LaunchPrompt() {
    }

    /**
     * Set how many days must pass after the first launch before the prompt is shown
     */
    public static void setDaysUntilPrompt(int days) {
        daysUntilPrompt = days;
    }

    /**
     * Set how many launches must be counted before the prompt is shown
     */
    public static void setLaunchesUntilPrompt(int launches) {
        launchesUntilPrompt = launches;
    }

    /**
     * Count one launch and show the prompt once both thresholds are reached. With 7 days and 10
     * launches, the tenth launch a week after the first one shows it. Nothing happens after the
     * user chose to rate or declined.
     */
    public static void onLaunch(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Checked before counting, so after a choice the count and date stop changing.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // The first launch reads 0 and stores 1.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long now = System.currentTimeMillis();
        long firstLaunchDate = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);
        // 0 means no launch was counted yet
        if (firstLaunchDate == 0) {
            firstLaunchDate = now;
            editor.putLong(KEY_FIRST_LAUNCH_DATE, firstLaunchDate);
        }
        // commit writes synchronously, so the count is saved before a dialog can appear.
        editor.commit();

        // With the defaults, launch 7 two days after the first does not show the dialog. Launch 8
        // three days after does, as does every later launch until a button is pressed.
        if (launchCount >= launchesUntilPrompt
                && now >= firstLaunchDate + daysUntilPrompt * MILLIS_PER_DAY) {
            showPrompt(activity, prefs);
        }
    }

    /**
     * Show the rating dialog
     */
    private static void showPrompt(final Activity activity, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.launch_prompt_title);
        builder.setMessage(R.string.launch_prompt_message);
        builder.setPositiveButton(R.string.launch_prompt_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is stored before the store page is opened, so the choice is saved
                // first.
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                openStorePage(activity);
            }
        });
        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
            }
        });
        builder.show();
    }

    /**
     * Open the app's page in the store app
     */
    private static void openStorePage(Activity activity) {
        // The market scheme is handled by the store app, and the id is the running app's package
        // name.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
