/*
 * Stand-in for com.google.android.material.navigation.NavigationView: a vertical list of the items
 * of the menu named by its app:menu attribute, each a tappable row with the item's title; a tap
 * hands that MenuItem to the item-selected listener.
 */
package com.google.android.material.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Shows only the titles of visible top-level items, as text rows, with no icons, header views or
 * submenu sections.
 */
public class NavigationView extends LinearLayout {
    /** Told which item was tapped. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        Menu menu = appMenu(this, attrs);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(padding, padding, padding, padding);
            row.setClickable(true);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The result is ignored here, whereas the library marks the item checked
                        // when the listener returns true.
                        listener.onNavigationItemSelected(item);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The menu named by the view's app:menu attribute (attr "menu" of the app's package), inflated;
     * empty without one. BottomNavigationView reads its menu the same way.
     */
    public static Menu appMenu(View view, AttributeSet attrs) {
        Context context = view.getContext();
        PopupMenu popup = new PopupMenu(context, view);
        int menuAttr = context.getResources().getIdentifier("menu", "attr", context.getPackageName());
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ((menuAttr != 0 && attrs.getAttributeNameResource(i) == menuAttr) || "menu".equals(attrs.getAttributeName(i))) {
                int menuRes = attrs.getAttributeResourceValue(i, 0);
                if (menuRes != 0) {
                    popup.getMenuInflater().inflate(menuRes, popup.getMenu());
                }
                break;
            }
        }
        return popup.getMenu();
    }
}
