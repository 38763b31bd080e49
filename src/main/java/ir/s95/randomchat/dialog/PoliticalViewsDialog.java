package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.c_2;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

/**
 * A list of ten political-view options. On OK, the host activity receives the checked index, 0..9.
 */
public class PoliticalViewsDialog extends c_2 implements Constants {

    private int position = 0;
    OnPoliticalViewsListener listener;

    @Override
    public Dialog S1(Bundle savedInstanceState) {
        String[] items = new String[]{
                T(R.string.political_views_0).toString(),
                T(R.string.political_views_1).toString(),
                T(R.string.political_views_2).toString(),
                T(R.string.political_views_3).toString(),
                T(R.string.political_views_4).toString(),
                T(R.string.political_views_5).toString(),
                T(R.string.political_views_6).toString(),
                T(R.string.political_views_7).toString(),
                T(R.string.political_views_8).toString(),
                T(R.string.political_views_9).toString()};

        Bundle bundle = t();
        // position should be in 0..9 to match items. A missing key yields 0.
        position = bundle.getInt("position");

        b_2.a_2 builder = new b_2.a_2(o(), R.style.AlertDialogDirectionRight);
        builder.p(T(R.string.account_political_views));
        builder.o(items, position,null);
        builder.m(T(R.string.action_ok), onPositiveClick);
        // Cancel has no listener, so the host is not called.
        builder.j(T(R.string.action_cancel), null);
        return builder.a();
    }

    @Override
    public void l0(Activity activity) {
        super.l0(activity);
        try {
            // The host activity must implement OnPoliticalViewsListener, or a ClassCastException
            // is thrown here.
            listener = (OnPoliticalViewsListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((b_2) dialog).e();
            // This shadows the field. ListView returns -1 when nothing is checked, and that value
            // is forwarded as is.
            int position = lv.getCheckedItemPosition();
            listener.onPoliticalViewsSelected(position);
        }
    };

    public interface OnPoliticalViewsListener {
        void onPoliticalViewsSelected(int selected);
    }
}
