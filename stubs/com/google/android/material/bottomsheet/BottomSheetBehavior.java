// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior: the expanded or collapsed
// state of a bottom sheet view. Expanded shows the whole sheet; collapsed slides it down below its
// parent's bottom edge (no peek).
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.WeakHashMap;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    private static final WeakHashMap<View, BottomSheetBehavior> behaviors = new WeakHashMap<>();

    private final View sheet;
    private int state = STATE_COLLAPSED;

    private BottomSheetBehavior(View sheet) {
        this.sheet = sheet;
        sheet.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
    }

    /**
     * Any view gets a behavior here, unlike the library, which throws IllegalArgumentException
     * unless the view's layout params are CoordinatorLayout params carrying a BottomSheetBehavior.
     */
    public static BottomSheetBehavior from(View view) {
        BottomSheetBehavior behavior = behaviors.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior(view);
            behaviors.put(view, behavior);
        }
        return behavior;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        place();
    }

    private void place() {
        sheet.setTranslationY(state == STATE_EXPANDED ? 0 : sheet.getHeight());
    }
}
