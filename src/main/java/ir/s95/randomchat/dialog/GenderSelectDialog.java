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
 * A two-option gender picker. Index 0 is male and 1 is female, and the host receives that index on
 * OK.
 */
public class GenderSelectDialog extends c_2 implements Constants {

    private int position = 0;
    OnGenderSelectedListener listener;

    @Override
    public Dialog S1(Bundle savedInstanceState) {
        String[] items = new String[]{
                T(R.string.label_male).toString(),
                T(R.string.label_female).toString()};

        Bundle bundle = t();
        // position should be 0 or 1. It falls back to 0 (male) when the key is missing.
        position = bundle.getInt("position");

        b_2.a_2 builder = new b_2.a_2(o(), R.style.AlertDialogDirectionRight);
        builder.p(T(R.string.label_gender_select_title));
        builder.o(items, position,null);
        builder.m(T(R.string.action_ok), onPositiveClick);
        builder.j(T(R.string.action_cancel), null);
        return builder.a();
    }

    @Override
    public void l0(Activity activity) {
        super.l0(activity);
        try {
            // The host activity must implement OnGenderSelectedListener, or a ClassCastException
            // is thrown here.
            listener = (OnGenderSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((b_2) dialog).e();
            // This is -1 (ListView.INVALID_POSITION) when nothing is checked, and it is forwarded
            // unchanged.
            int position = lv.getCheckedItemPosition();
            listener.onGenderSelected(position);
        }
    };

    public interface OnGenderSelectedListener {
        void onGenderSelected(int selected);
    }
}
