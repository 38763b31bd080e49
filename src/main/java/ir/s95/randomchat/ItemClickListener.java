/*
 * Callback for a tap or a long press on a list row, given the view that was touched and its
 * adapter position.
 */
package ir.s95.randomchat;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
