// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: a vertical or horizontal list layout for
// RecyclerView (which does the placing).
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;

    public LinearLayoutManager(Context context) {
    }

    /** Only an unreversed layout is asked for, so reverseLayout is not kept. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        horizontal = orientation == HORIZONTAL;
    }

    public int findFirstVisibleItemPosition() {
        return view == null ? -1 : view.visible()[0];
    }
}
