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

public class NavigationView extends LinearLayout {
    /** Told which item was tapped; true marks it as the checked item. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        PopupMenu popup = new PopupMenu(context, this);
        menu = popup.getMenu();
        int menuRes = menuResource(context, attrs);
        if (menuRes != 0) {
            popup.getMenuInflater().inflate(menuRes, menu);
        }
        addItems(menu);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void addItems(Menu items) {
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (item.hasSubMenu()) {
                // A submenu shows as a heading followed by its own items.
                addItems(item.getSubMenu());
                continue;
            }
            row.setClickable(true);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.onNavigationItemSelected(item) && item.isCheckable()) {
                        item.setChecked(true);
                    }
                }
            });
        }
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
