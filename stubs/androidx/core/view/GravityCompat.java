/*
 * Stand-in for androidx.core.view.GravityCompat: the relative gravity constant, as android.view.Gravity has it.
 */
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
