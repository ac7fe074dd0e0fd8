/*
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager: marks a RecyclerView as a vertical
 * list, which the stand-in RecyclerView (a vertical LinearLayout) already is.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
