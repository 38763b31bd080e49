// Part of the stand-ins for androidx.appcompat.app.AlertDialog.Builder and b_2.a_2: what a builder has
// been given, applied to a framework AlertDialog (title, message, buttons, a view, or a list whose row
// clicks reach the listener with the dialog and the row index).
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

final class DialogParams {
    final Context context;
    final int theme;
    CharSequence title;
    CharSequence message;
    boolean cancelable = true;
    View view;
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private CharSequence[] items;
    private ListAdapter adapter;
    private boolean singleChoice;
    private int checkedItem = -1;
    private DialogInterface.OnClickListener itemListener;

    DialogParams(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    /** which: DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    void button(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        buttonTexts[-1 - which] = text;
        buttonListeners[-1 - which] = listener;
    }

    void items(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        itemListener = listener;
    }

    void singleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        items(items, listener);
        singleChoice = true;
        this.checkedItem = checkedItem;
    }

    void adapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        this.adapter = adapter;
        itemListener = listener;
    }

    <D extends AlertDialog> D apply(D dialog) {
        if (title != null) dialog.setTitle(title);
        if (message != null) dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        for (int i = 0; i < 3; i++) {
            if (buttonTexts[i] != null) dialog.setButton(-1 - i, buttonTexts[i], buttonListeners[i]);
        }
        if (items != null) {
            int row = singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
            adapter = new ArrayAdapter<>(dialog.getContext(), row, android.R.id.text1, items);
        }
        if (adapter != null) {
            ListView list = new ListView(dialog.getContext());
            list.setAdapter(adapter);
            if (singleChoice) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) list.setItemChecked(checkedItem, true);
            }
            list.setOnItemClickListener((parent, v, position, id) -> {
                if (itemListener != null) itemListener.onClick(dialog, position);
                if (!singleChoice) dialog.dismiss();
            });
            dialog.mListView = list;
            dialog.setView(list);
        } else if (view != null) {
            dialog.setView(view);
        }
        return dialog;
    }
}
