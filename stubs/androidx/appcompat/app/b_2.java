// Stand-in for androidx.appcompat.app.b_2 and b_2.a_2, the obfuscated names of AlertDialog and its
// Builder: e() is getListView(); the builder's p/h/d/o/c/q/m/j/a/r are setTitle, setMessage,
// setCancelable, setSingleChoiceItems, setAdapter, setView, setPositiveButton, setNegativeButton,
// create and show.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class b_2 extends AlertDialog {
    b_2(Context context, int theme) {
        super(context, theme);
    }

    public ListView e() {
        return getListView();
    }

    public static class a_2 {
        private final DialogParams P;

        public a_2(Context context, int themeResId) {
            P = new DialogParams(context, themeResId);
        }

        public a_2 p(CharSequence title) {
            P.title = title;
            return this;
        }

        public a_2 h(CharSequence message) {
            P.message = message;
            return this;
        }

        public a_2 d(boolean cancelable) {
            P.cancelable = cancelable;
            return this;
        }

        public a_2 o(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            P.singleChoiceItems(items, checkedItem, listener);
            return this;
        }

        public a_2 c(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            P.adapter(adapter, listener);
            return this;
        }

        public a_2 q(View view) {
            P.view = view;
            return this;
        }

        public a_2 m(CharSequence text, DialogInterface.OnClickListener listener) {
            P.button(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public a_2 j(CharSequence text, DialogInterface.OnClickListener listener) {
            P.button(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public b_2 a() {
            return P.apply(new b_2(P.context, P.theme));
        }

        public b_2 r() {
            b_2 dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
