/*
 * Hands the context, item layout and entries unchanged to ArrayAdapter, which shows each string in
 * that layout.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The partner-gender filter's entries, each shown in the given item layout (a TextView).
 */
public class SexSpinnerAdapter extends ArrayAdapter<String> {

    public SexSpinnerAdapter(Context context, int layoutRes, String[] items) {
        super(context, layoutRes, items);
    }
}
