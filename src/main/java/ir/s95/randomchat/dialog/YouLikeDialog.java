package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

/**
 * Lets the user pick one of three "you like" options and tells the host activity which row was
 * checked when OK is pressed. The "position" argument sets the initial check. onAttach stores the
 * host as the listener, and clickListener reads the list's checked position at OK time and
 * forwards it without change. Cancel produces no callback.
 */
public class YouLikeDialog extends DialogFragment implements Constants {

    /**
     * Starting row for the list only; the result comes from the list view, not from this field.
     */
    private int selectedPosition = 0;
    YouLikeListener listener;

    public interface YouLikeListener {
        void onYouLikeSelected(int status);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] items = {
                getText(R.string.you_like_0).toString(),
                getText(R.string.you_like_1).toString(),
                getText(R.string.you_like_2).toString()
        };

        // An absent key reads as 0, so the first option is checked by default; getArguments() is
        // used without a null check.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        builder.setTitle(getText(R.string.account_you_like));
        // Without an item listener, taps only change the check mark, which is read later by
        // clickListener.
        builder.setSingleChoiceItems(items, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {

            // Gives 0 to 2 in the order of items; for example, choosing the second option sends 1
            // to onYouLikeSelected.
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            // Send the positive button event back to the host activity
            listener.onYouLikeSelected(selectedPosition);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity so events can be sent to it
            listener = (YouLikeListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }
}
