// Stand-in for androidx.recyclerview.widget.RecyclerView and its nested Adapter, ViewHolder, LayoutManager,
// ItemDecoration (offsets and drawing), State, OnItemTouchListener, OnScrollListener, AdapterDataObserver
// and ItemAnimator: a ViewGroup that creates and binds a view for every adapter position, lays them out
// as a list or grid with the decorations' offsets, scrolls, and reports scrolls and item touches.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator animator;
    private boolean fixedSize;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener interceptor;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private int[] lefts = new int[0], tops = new int[0];
    private int extent;
    private float lastX, lastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (RecyclerView.this.adapter == adapter) bind();
                }
            });
            bind();
        }
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        // A null manager throws here; the library accepts null.
        layout.view = this;
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator animator) {
        // The animator is kept but never run here; the library animates item changes with it.
        this.animator = animator;
    }

    public void setHasFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
    }

    /** The decorations draw under the item views. */
    @Override
    protected void onDraw(Canvas c) {
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this, state);
        }
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** The adapter position of an item view, -1 for any other view. */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float cx = x + getScrollX() - child.getTranslationX(), cy = y + getScrollY() - child.getTranslationY();
            if (cx >= child.getLeft() && cx <= child.getRight() && cy >= child.getTop() && cy <= child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /** Creates holders for new positions, drops surplus ones and binds every position again. */
    @SuppressWarnings("unchecked")
    private void bind() {
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            removeViewAt(holders.size());
        }
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                // View type is always 0 here and every position gets its own holder; the library
                // asks getItemViewType and recycles holders.
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.view);
            }
            adapter.onBindViewHolder(holders.get(i), i);
        }
        if (!fixedSize) requestLayout();
        else invalidate();
    }

    private boolean horizontal() {
        return layout != null && layout.horizontal;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int spans = layout == null ? 1 : layout.spans;
        boolean across = horizontal();
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        int inner = (across ? height - getPaddingTop() - getPaddingBottom() : width - getPaddingLeft() - getPaddingRight());
        int cell = Math.max(0, inner / spans);
        int n = getChildCount();
        lefts = new int[n];
        tops = new int[n];
        Rect offsets = new Rect();
        int lineStart = across ? getPaddingLeft() : getPaddingTop(), lineSize = 0, breadth = 0;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            offsets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                Rect one = new Rect();
                decoration.getItemOffsets(one, child, this, state);
                offsets.left += one.left;
                offsets.top += one.top;
                offsets.right += one.right;
                offsets.bottom += one.bottom;
            }
            LayoutParams lp = child.getLayoutParams();
            int fixed = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int insetsX = offsets.left + offsets.right, insetsY = offsets.top + offsets.bottom;
            child.measure(getChildMeasureSpec(across ? free : fixed, insetsX, lp.width),
                    getChildMeasureSpec(across ? fixed : free, insetsY, lp.height));
            int span = i % spans;
            if (span == 0 && i > 0) {
                lineStart += lineSize;
                lineSize = 0;
            }
            if (across) {
                lefts[i] = lineStart + offsets.left;
                tops[i] = getPaddingTop() + span * cell + offsets.top;
                lineSize = Math.max(lineSize, child.getMeasuredWidth() + insetsX);
                breadth = Math.max(breadth, span * cell + child.getMeasuredHeight() + insetsY);
            } else {
                lefts[i] = getPaddingLeft() + span * cell + offsets.left;
                tops[i] = lineStart + offsets.top;
                lineSize = Math.max(lineSize, child.getMeasuredHeight() + insetsY);
                breadth = Math.max(breadth, span * cell + child.getMeasuredWidth() + insetsX);
            }
        }
        extent = lineStart + lineSize + (across ? getPaddingRight() : getPaddingBottom());
        if (across) {
            setMeasuredDimension(resolveSize(extent, widthSpec),
                    resolveSize(breadth + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else {
            setMeasuredDimension(resolveSize(breadth + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(extent, heightSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
            View child = getChildAt(i);
            child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
        }
        scrollBy(0, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Here scrollTo clamps and moves the content; the library's scrollTo does not scroll and
        // only logs a warning.
        int room = Math.max(0, extent - (horizontal() ? getWidth() : getHeight()));
        if (horizontal()) super.scrollTo(Math.max(0, Math.min(x, room)), 0);
        else super.scrollTo(0, Math.max(0, Math.min(y, room)));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return horizontal() ? super.computeVerticalScrollRange() : Math.max(extent, getHeight());
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return horizontal() ? Math.max(extent, getWidth()) : super.computeHorizontalScrollRange();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, x - oldX, y - oldY);
        }
    }

    /** {first visible position, number of item views on screen}. */
    int[] visible() {
        int first = -1, count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean shown = horizontal()
                    ? child.getRight() > getScrollX() && child.getLeft() < getScrollX() + getWidth()
                    : child.getBottom() > getScrollY() && child.getTop() < getScrollY() + getHeight();
            if (shown) {
                if (first < 0) first = i;
                count++;
            }
        }
        return new int[]{first, count};
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            interceptor = null;
            lastX = e.getX();
            lastY = e.getY();
        }
        if (interceptor == null && findInterceptor(e)) return true;
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && canScroll()
                && Math.abs(horizontal() ? e.getX() - lastX : e.getY() - lastY) > 8 * getResources().getDisplayMetrics().density;
    }

    private boolean findInterceptor(MotionEvent e) {
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, e)) {
                interceptor = listener;
                return true;
            }
        }
        return false;
    }

    private boolean canScroll() {
        return isNestedScrollingEnabled() || extent > (horizontal() ? getWidth() : getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (interceptor != null || (action != MotionEvent.ACTION_DOWN && findInterceptor(e))) {
            if (interceptor != null) interceptor.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) interceptor = null;
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // The content follows the finger only; unlike the library, there is no fling after
            // release and no scroll state change is reported.
            scrollBy((int) (lastX - e.getX()), (int) (lastY - e.getY()));
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener listener : touchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallow);
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }
    }

    public abstract static class ViewHolder {
        /**
         * Private here; the library exposes the item view as the public final field itemView.
         */
        private final View view;

        public ViewHolder(View itemView) {
            view = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView view;
        int spans = 1;
        boolean horizontal;

        public int getChildCount() {
            // Here only the item views intersecting the viewport are counted; the library returns
            // the children currently attached to the RecyclerView.
            return view == null ? 0 : view.visible()[1];
        }

        public int getItemCount() {
            return view == null || view.adapter == null ? 0 : view.adapter.getItemCount();
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e);

        void onTouchEvent(RecyclerView view, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView view, int dx, int dy) {
        }
    }

    public static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    public abstract static class ItemAnimator {
    }
}
