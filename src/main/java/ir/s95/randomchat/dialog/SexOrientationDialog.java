/*
 * Lets the user pick one of four sex orientations and converts between stored values that start at
 * 1 and list rows that start at 0. The incoming "position" argument is decremented before it
 * preselects a row. When OK is pressed, the checked row is incremented again before it goes to the
 * host activity that onAttach stored. Cancel reports nothing.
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

public class SexOrientationDialog extends DialogFragment implements Constants {
    /**
     * Holds the 0-based starting row after the decrement below; clickListener reads the list view
     * instead of this field.
     */
    private int selectedPosition = 0;
    SexOrientationListener listener;

    public interface SexOrientationListener {
        void onSexOrientationSelected(int status);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] items = {
                getText(R.string.sex_orientation_1).toString(),
                getText(R.string.sex_orientation_2).toString(),
                getText(R.string.sex_orientation_3).toString(),
                getText(R.string.sex_orientation_4).toString()
        };

        // Values start at 1, list positions at 0
        selectedPosition = getArguments().getInt("position");
        // Example: an argument of 3 checks the third row, index 2; an absent key reads as 0,
        // becomes -1, and leaves no row checked.
        selectedPosition--;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        builder.setTitle(getText(R.string.account_settings_sex_orientation));
        // No item listener is set, so taps only move the check mark and the value is read when OK
        // is pressed.
        builder.setSingleChoiceItems(items, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {

            // Picking the first row gives 0 here and 1 to the host; if no row is checked, the list
            // reports -1, which reaches the host as 0.
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            // Send the positive button event back to the host activity
            listener.onSexOrientationSelected(selectedPosition + 1);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity so events can be sent to it
            listener = (SexOrientationListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }
}
