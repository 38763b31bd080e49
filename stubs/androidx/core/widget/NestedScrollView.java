// Stand-in for androidx.core.widget.NestedScrollView and its OnScrollChangeListener: the framework's
// vertical ScrollView, reporting each scroll to the listener with itself as the view.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * There is no nested-scrolling parent or child support here, unlike NestedScrollView.
 */
public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(final OnScrollChangeListener listener) {
        super.setOnScrollChangeListener(listener == null ? null : new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                listener.onScrollChange(NestedScrollView.this, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
    }

    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
