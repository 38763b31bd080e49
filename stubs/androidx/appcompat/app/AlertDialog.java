// Stand-in for androidx.appcompat.app.AlertDialog and AlertDialog.Builder: a framework AlertDialog;
// the builder's setters collect title, message, buttons, a view, or a list whose row clicks reach the
// listener with the dialog and the row index; create() builds the dialog, show() builds and shows it.
// Button and row listeners get this dialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike AndroidX, where AlertDialog extends AppCompatDialog, this one extends the framework
 * AlertDialog, and its builder has only these setters, none of them taking resource ids.
 */
public class AlertDialog extends android.app.AlertDialog {
    ListView mListView;

    AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private View view;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private CharSequence[] items;
        private ListAdapter adapter;
        private boolean singleChoice;
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            theme = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEUTRAL, text, listener);
        }

        /** which: DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
        private Builder button(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[-1 - which] = text;
            buttonListeners[-1 - which] = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            setItems(items, listener);
            singleChoice = true;
            this.checkedItem = checkedItem;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            itemListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemListener = listener;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, theme);
            if (title != null) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) dialog.setButton(-1 - i, buttonTexts[i], buttonListeners[i]);
            }
            ListAdapter rows = adapter;
            if (items != null) {
                int row = singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
                rows = new ArrayAdapter<>(dialog.getContext(), row, android.R.id.text1, items);
            }
            // When the dialog has rows, a view given to setView is dropped, whereas AndroidX shows
            // the custom view along with the list.
            if (rows != null) {
                ListView list = new ListView(dialog.getContext());
                list.setAdapter(rows);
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

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
