/*
 * Reserves room after each row in getItemOffsets, then paints the theme's divider into that room
 * in onDraw, so the divider never overlaps a row. Both steps use the drawable's intrinsic size.
 */
package ir.s95.randomchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider after every row: below it for a vertical list (orientation 1),
 * to its right for a horizontal one (0).
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;

    public ListDividerDecoration(Context context, int orientation) {
        // Reads the drawable from the context's theme; recycle returns the TypedArray once the
        // drawable has been taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A theme with no listDivider leaves divider null, and then neither offsets nor drawing
        // happen.
        if (divider == null) {
            return;
        }
        // Any orientation other than 1 is treated as horizontal.
        if (orientation == 1) {
            outRect.bottom = divider.getIntrinsicHeight();
        } else {
            outRect.right = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Draws after every visible child, the last included, across the parent's inner width for
        // a vertical list or down its inner height for a horizontal one.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 1) {
                divider.setBounds(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
