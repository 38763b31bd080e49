// Stand-in for com.balysv.materialripple.MaterialRippleLayout: a clickable FrameLayout that draws a ripple
// over its content when touched.
package com.balysv.materialripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialRippleLayout extends FrameLayout {
    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ripple colour is fixed and no ripple attributes are read from attrs.
        setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, null));
        setClickable(true);
    }
}
