/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView: a vertical LinearLayout that shows one
 * holder's item view per adapter item, all created and bound when the adapter is set (no recycling).
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    /** Builds and binds the holders of a RecyclerView. */
    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    /** Holds the view of one item. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Places the item views; the stand-in lays them out as its LinearLayout does. */
    public abstract static class LayoutManager {
    }

    /** Decorates the item views; it is applied when added. */
    public abstract static class ItemDecoration {
        void applyTo(RecyclerView parent) {
        }
    }

    private LayoutManager layoutManager;
    private Adapter<?> adapter;
    private final List<ItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        // Kept but unused; items show even with no layout manager, which in the library shows
        // nothing.
        layoutManager = layout;
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            // The item count is read only here; later data changes show only if the adapter is set
            // again.
            for (int position = 0; position < adapter.getItemCount(); position++) {
                addView(createAndBind(adapter, position));
            }
        }
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        decor.applyTo(this);
    }

    private <VH extends ViewHolder> View createAndBind(Adapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(this, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
