// Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButton: a round raised
// ImageButton that can hide and show.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFFFF4081);
            setBackground(circle);
        }
        setElevation(6 * getResources().getDisplayMetrics().density);
    }

    public void hide() {
        // Hides at once, where the library first animates the button shrinking away.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
