/*
 * Stand-in for androidx.appcompat.app.ActionBar: hands each call on to the window's
 * android.app.ActionBar.
 */
package androidx.appcompat.app;

import android.view.View;

public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;
    final android.app.ActionBar frameworkBar;

    /**
     * Unlike AppCompat's abstract ActionBar, this class is concrete and only wraps a framework
     * bar.
     */
    ActionBar(android.app.ActionBar frameworkBar) {
        this.frameworkBar = frameworkBar;
    }

    public void setTitle(int resId) {
        frameworkBar.setTitle(resId);
    }

    public void setDisplayOptions(int options) {
        frameworkBar.setDisplayOptions(options);
    }

    public void setCustomView(View view) {
        frameworkBar.setCustomView(view);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        frameworkBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        frameworkBar.setHomeButtonEnabled(enabled);
    }

    public void hide() {
        frameworkBar.hide();
    }
}
