/*
 * Asks the user to confirm deleting a comment. On Yes it hands the "position" argument back,
 * unchanged, to the host, which must implement OnDeleteCommentListener. No closes the dialog with
 * no callback.
 */
package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

public class DeleteCommentDialog extends DialogFragment implements Constants {

    private int position;
    OnDeleteCommentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Kept only so the Yes handler can echo it; a missing key gives 0.
        position = bundle.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.delete));
        builder.setMessage(getText(R.string.label_delete_comment));
        builder.setPositiveButton(getText(R.string.yes), onPositiveClick);
        builder.setNegativeButton(getText(R.string.action_no), null);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface makes this cast fail, and the exception is rethrown
            // with the activity's description.
            listener = (OnDeleteCommentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The value is the one passed in, not anything read from the dialog, so its meaning is
            // up to the caller.
            listener.onDeleteCommentConfirmed(position);
        }
    };

    public interface OnDeleteCommentListener {
        void onDeleteCommentConfirmed(int position);
    }
}
