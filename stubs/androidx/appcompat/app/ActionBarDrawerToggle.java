/*
 * Stand-in for androidx.appcompat.app.ActionBarDrawerToggle: ties the action bar's home button to a
 * DrawerLayout's start drawer, and gives that button the stand-in's "Menu" image and the open or
 * close description that fits the drawer's state.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    /** The toolbar is not wired: the app keeps it gone and uses the action bar's home button. */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** Toggles the drawer for the home item (android.R.id.home) and returns true; false for any other item. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    /** Shows the drawer image on the home button, described as what a tap on it does now. */
    public void syncState() {
        android.app.ActionBar bar = activity.getActionBar();
        boolean open = drawerLayout.isDrawerVisible(android.view.Gravity.START);
        // The home indicator is the app's ic_drawer_menu drawable, looked up by name, not the
        // library's DrawerArrowDrawable that turns between bars and arrow; if no such drawable
        // exists the id is 0, which the framework bar takes as its theme default.
        bar.setHomeAsUpIndicator(activity.getResources().getIdentifier("ic_drawer_menu", "drawable", activity.getPackageName()));
        bar.setHomeActionContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    private void toggle() {
        if (drawerLayout.isDrawerVisible(android.view.Gravity.START)) {
            drawerLayout.closeDrawer(android.view.Gravity.START);
        } else {
            drawerLayout.openDrawer(android.view.Gravity.START);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
