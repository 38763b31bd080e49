// Stand-in for androidx.appcompat.app.AlertDialog and AlertDialog.Builder: a framework AlertDialog;
// the builder's setters (real and obfuscated names) fill DialogParams, a()/create() build the dialog,
// r()/show() build and show it. Button and row listeners get this dialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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
        private final DialogParams P;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            P = new DialogParams(context, themeResId);
        }

        public Builder p(CharSequence title) {
            P.title = title;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            return p(title);
        }

        public Builder h(CharSequence message) {
            P.message = message;
            return this;
        }

        public Builder d(boolean cancelable) {
            P.cancelable = cancelable;
            return this;
        }

        public Builder m(CharSequence text, DialogInterface.OnClickListener listener) {
            P.button(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return m(text, listener);
        }

        public Builder j(CharSequence text, DialogInterface.OnClickListener listener) {
            P.button(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return j(text, listener);
        }

        /** setNeutralButton() */
        public Builder k(CharSequence text, DialogInterface.OnClickListener listener) {
            P.button(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            P.singleChoiceItems(items, checkedItem, listener);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            P.adapter(adapter, listener);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            P.items(items, listener);
            return this;
        }

        public Builder setView(View view) {
            P.view = view;
            return this;
        }

        public AlertDialog a() {
            return P.apply(new AlertDialog(P.context, P.theme));
        }

        public AlertDialog create() {
            return a();
        }

        public AlertDialog r() {
            AlertDialog dialog = a();
            dialog.show();
            return dialog;
        }

        public AlertDialog show() {
            return r();
        }
    }
}
