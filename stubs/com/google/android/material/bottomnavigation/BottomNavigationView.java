/*
 * Stand-in for com.google.android.material.bottomnavigation.BottomNavigationView: a horizontal bar
 * of the items of the menu named by its app:menu attribute, each a tappable cell with the item's
 * title; a tap hands that MenuItem to the item-selected listener, and true selects the cell.
 */
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomNavigationView extends LinearLayout {
    /** Told which item was tapped; true shows it as the selected item. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        PopupMenu popup = new PopupMenu(context, this);
        menu = popup.getMenu();
        int menuRes = menuResource(context, attrs);
        if (menuRes != 0) {
            popup.getMenuInflater().inflate(menuRes, menu);
        }
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            final TextView cell = new TextView(context);
            cell.setText(item.getTitle());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setClickable(true);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.onNavigationItemSelected(item)) {
                        for (int c = 0; c < getChildCount(); c++) {
                            getChildAt(c).setSelected(getChildAt(c) == cell);
                        }
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The resource of the app:menu attribute (attr "menu" of the app's package), or 0. */
    private static int menuResource(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        int menuAttr = context.getResources().getIdentifier("menu", "attr", context.getPackageName());
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ((menuAttr != 0 && attrs.getAttributeNameResource(i) == menuAttr) || "menu".equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }
}
