/*
 * Stand-in for androidx.recyclerview.widget.DividerItemDecoration: draws the theme's list divider
 * (android:listDivider) between items, handed to the RecyclerView's LinearLayout dividers.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayout.VERTICAL;
    private final Drawable divider;

    /**
     * The orientation is ignored, so dividers always go between rows; the library also allows
     * HORIZONTAL.
     */
    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    void applyTo(RecyclerView parent) {
        if (divider != null) {
            parent.setDividerDrawable(divider);
            parent.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
    }
}
