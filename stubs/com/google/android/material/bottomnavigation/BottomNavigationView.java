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
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

/**
 * Lays out only each visible item's title, with no icon, as a LinearLayout rather than the
 * library's FrameLayout. It marks no item selected until a tap, and it never throws on more than
 * five items, as the library does.
 */
public class BottomNavigationView extends LinearLayout {
    /** Told which item was tapped; true shows it as the selected item. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        Menu menu = NavigationView.appMenu(this, attrs);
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
}
