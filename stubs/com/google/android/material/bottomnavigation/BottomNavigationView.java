// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationView and its
// OnNavigationItemSelectedListener: a bar with one button per visible item of its menu (which the code
// fills through getMenu(), e.g. by inflating a menu resource into it); a tap or setSelectedItemId
// selects an item, tells the listener and highlights the item when the listener accepts it.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomNavigationView extends FrameLayout {
    private final Menu menu;
    private final LinearLayout bar;
    private int selectedId;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The app:menu attribute is not read, so the menu stays empty until code fills it;
        // Material inflates it from the layout.
        menu = new PopupMenu(context, this).getMenu();
        bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Menu getMenu() {
        return menu;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) return;
        if (listener != null && !listener.onNavigationItemSelected(item)) return;
        selectedId = itemId;
        showItems();
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        showItems();
        super.onMeasure(widthSpec, heightSpec);
    }

    /** One button per visible menu item, the selected one highlighted; rebuilt as the menu changes. */
    private void showItems() {
        int shown = 0;
        // There is no five-item limit: Material's bar throws when its menu grows past that, while
        // here every visible item gets a button.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView button;
            if (shown < bar.getChildCount()) {
                button = (TextView) bar.getChildAt(shown);
            } else {
                button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            shown++;
            button.setText(item.getTitle());
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            button.setSelected(item.getItemId() == selectedId);
            button.setTextColor(item.getItemId() == selectedId ? Color.WHITE : Color.GRAY);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemId(item.getItemId());
                }
            });
        }
        if (bar.getChildCount() > shown) bar.removeViews(shown, bar.getChildCount() - shown);
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
