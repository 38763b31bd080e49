package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.DialogFragment;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

/**
 * A yes/no confirmation. On yes, the position read from the bundle is passed back unchanged.
 */
public class DeleteCommentDialog extends DialogFragment implements Constants {

    private int position;
    OnDeleteCommentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The value is only echoed back to the host. getInt gives 0 when the key is absent.
        position = bundle.getInt("position");

        b_2.a_2 builder = new b_2.a_2(getActivity(), R.style.AlertDialogDirectionRight);
        builder.p(getText(R.string.delete));
        builder.h(getText(R.string.label_delete_comment));
        builder.m(getText(R.string.yes), onPositiveClick);
        // No listener is set for "no", so nothing on the host is called.
        builder.j(getText(R.string.action_no), null);
        return builder.a();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnDeleteCommentListener, or a ClassCastException is
            // thrown here.
            listener = (OnDeleteCommentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.onDeleteCommentConfirmed(position);
        }
    };

    public interface OnDeleteCommentListener {
        void onDeleteCommentConfirmed(int position);
    }
}
