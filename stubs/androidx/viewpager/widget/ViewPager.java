// Stand-in for androidx.viewpager.widget.ViewPager with OnPageChangeListener: a ViewGroup that lays its adapter's pages side by side, keeps the pages within the offscreen limit of
// the current one, scrolls to the current page, pages by horizontal swipes (until beginFakeDrag turns
// user swiping off) and tells its listeners of scrolls, selections and scroll states.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private int current;
    private int limit = 1;
    private final SparseArray<Object> pages = new SparseArray<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private boolean fakeDrag;
    private boolean laidOut;
    private boolean dragging;
    private float startX, startY, lastX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = pages.size() - 1; i >= 0; i--) {
                this.adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
            }
            pages.clear();
        }
        this.adapter = adapter;
        current = 0;
        scrollTo(0, 0);
        if (adapter != null) populate();
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** From here on only setCurrentItem changes the page. */
    public boolean beginFakeDrag() {
        // Here the fake drag never ends, and nothing moves the pages during it; in the library,
        // fakeDragBy scrolls, endFakeDrag ends the drag, and the call returns false while a user
        // drag is in progress.
        fakeDrag = true;
        return true;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        requestLayout();
        // Here the pager jumps straight to the page; once laid out, the library's setCurrentItem
        // smooth-scrolls to it and reports the settling state.
        if (getWidth() > 0) scrollTo(item * getWidth(), 0);
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        this.limit = Math.max(1, limit);
        if (adapter != null) populate();
    }

    /** Creates the pages within the limit around the current one and destroys the others. */
    private void populate() {
        int count = adapter.getCount();
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position >= count || Math.abs(position - current) > limit) {
                Object page = pages.valueAt(i);
                pages.removeAt(i);
                adapter.destroyItem(this, position, page);
            }
        }
        for (int position = Math.max(0, current - limit); position <= Math.min(count - 1, current + limit); position++) {
            if (pages.indexOfKey(position) < 0) pages.put(position, adapter.instantiateItem(this, position));
        }
        if (count > 0) adapter.setPrimaryItem(this, current, pages.get(current));
    }

    private int positionOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.valueAt(i))) return pages.keyAt(i);
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(0, widthSpec), height = getDefaultSize(0, heightSpec);
        setMeasuredDimension(width, height);
        int pageWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = positionOf(child) * width + getPaddingLeft();
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (getScrollX() != current * width) {
            scrollTo(current * width, 0);
        } else if (!laidOut && width > 0) {
            onScrollChanged(getScrollX(), 0, getScrollX(), 0);
        }
        laidOut = width > 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (getWidth() == 0) return;
        int position = x / getWidth(), pixels = x % getWidth();
        float offset = pixels / (float) getWidth();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrolled(position, offset, pixels);
        }
    }

    private void scrollState(int state) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (fakeDrag || adapter == null) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = lastX = e.getX();
            startY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && Math.abs(e.getX() - startX) > 8 * getResources().getDisplayMetrics().density
                && Math.abs(e.getX() - startX) > Math.abs(e.getY() - startY)) {
            dragging = true;
            scrollState(1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (fakeDrag || adapter == null || getWidth() == 0) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = lastX = e.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    scrollState(1);
                }
                int max = (adapter.getCount() - 1) * getWidth();
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - e.getX()))), 0);
                lastX = e.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Here the nearest page is chosen by offset alone and the pager jumps there,
                    // going from state 1 straight to 0; the library also weighs fling velocity and
                    // distance and animates through the settling state 2.
                    int target = Math.round(getScrollX() / (float) getWidth());
                    setCurrentItem(target);
                    scrollTo(current * getWidth(), 0);
                    scrollState(0);
                }
                return true;
        }
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
