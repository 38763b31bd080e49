/*
 * Hands ImageGridAdapter each GalleryItem's preview URL for the cell image. Taps are detected
 * outside the adapter: a GalleryTouchListener added to the RecyclerView finds the child under the
 * finger and reports its adapter position to an ItemClickListener.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.s95.randomchat.ItemClickListener;
import ir.s95.randomchat.model.GalleryItem;

import java.util.List;

/**
 * The three-column grid of gallery items, each shown by its preview image. Taps reach the screen
 * through a GalleryTouchListener on the grid.
 */
public class GalleryAdapter extends ImageGridAdapter<GalleryItem> {

    public GalleryAdapter(Context context, List<GalleryItem> items) {
        super(items);
    }

    @Override
    String getImgUrl(GalleryItem item) {
        return item.getPreviewImgUrl();
    }

    /**
     * Declares no methods of its own beyond ItemClickListener's.
     */
    public interface GalleryItemClickListener extends ItemClickListener {
    }

    /**
     * Turns raw touches into item taps and long presses with a GestureDetector, without consuming
     * the touch stream.
     */
    public static class GalleryTouchListener implements RecyclerView.OnItemTouchListener {

        private ItemClickListener listener;

        private GestureDetector gestureDetector;

        /**
         * The RecyclerView is kept so that a long press can find the child under the press point.
         */
        public GalleryTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the finger-up of a tap as handled,
                    // which is what fires onItemClick.
                    return true;
                }

                // The detector fires a long press on its own timer, not through the intercept
                // return value, so it reaches the listener even though onInterceptTouchEvent
                // always returns false.
                @Override public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        // The position can be RecyclerView.NO_POSITION (-1) for a child that is
                        // being removed; it is passed on unchecked.
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // The detector only sees events that land on a child while a listener is set, and a
            // click fires only when it reports a tap.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always false, so touches still reach the item views and the RecyclerView keeps
            // scrolling.
            return false;
        }

        /**
         * Left empty: the listener never takes over the touch stream, so there is nothing to
         * release.
         */
        @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

        /**
         * RecyclerView calls this only after onInterceptTouchEvent returns true, which never
         * happens here.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }
    }
}
