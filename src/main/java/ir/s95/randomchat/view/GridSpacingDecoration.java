/*
 * Gives each grid cell left, right, top and bottom offsets computed from its adapter position, so
 * RecyclerView leaves even gaps between columns and rows, with or without a margin at the outer
 * edges.
 */
package ir.s95.randomchat.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Splits spacing so every column loses the same width. With spanCount 2, spacing 20 and
 * includeEdge: column 0 gets left 20 and right 10, column 1 gets left 10 and right 20. That
 * gives 20px at both outer edges, a 20px gap in between, and 30px per item.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {


    /**
     * Must be above 0, since both the modulo and the divisions use it; the row logic assumes every
     * item takes one span.
     */
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column
        // With spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column 1 left 20
        // and right 20, column 2 left 10 and right 30, so each item loses 40 and every gap is 30.
        if (includeEdge) {
            // Integer division can round. For spacing 15, column 0 gets right 7 and column 1
            // gets left 8, so the gap is still 15.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top offset. Every item gets a bottom offset, which
            // separates rows by one spacing.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, spacing 20 gives column 0 left 0 and right 10, and column 1 left
            // 10 and right 0.
            outRect.left = column * spacing / spanCount;
            // With spanCount 3 and spacing 30 this gives left/right 0/20, 10/10 and 20/0 for the
            // three columns, so every item loses 20 and each inner gap is 30.
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, the top offset starts from the second row.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }


    }
}
