/*
 * Lets the user pick one of ten world-view options and returns the chosen row index to the host
 * activity. The "position" argument preselects a row. The user can move the check freely, and only
 * the positive button triggers clickListener, which reads the list's checked position and calls
 * the listener captured in onAttach. Cancel closes the dialog without a callback.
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

public class WorldViewDialog extends DialogFragment implements Constants {
    /**
     * Keeps only the starting row for building the list; the reported value comes from the list
     * view, not this field.
     */
    private int selectedPosition = 0;
    WorldViewListener listener;

    public interface WorldViewListener {
        void onWorldViewSelected(int status);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The array order defines the values the host receives, from index 0 for world_view_0 to
        // index 9 for world_view_9.
        String[] items = {
                getText(R.string.world_view_0).toString(),
                getText(R.string.world_view_1).toString(),
                getText(R.string.world_view_2).toString(),
                getText(R.string.world_view_3).toString(),
                getText(R.string.world_view_4).toString(),
                getText(R.string.world_view_5).toString(),
                getText(R.string.world_view_6).toString(),
                getText(R.string.world_view_7).toString(),
                getText(R.string.world_view_8).toString(),
                getText(R.string.world_view_9).toString()
        };

        // Used as a 0-based row index with no offset; an absent key gives 0, so world_view_0
        // starts checked. getArguments() must be non-null.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        builder.setTitle(getText(R.string.account_world_view));
        // No item listener is passed, so taps only move the check mark until OK is pressed.
        builder.setSingleChoiceItems(items, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {

            // For example, checking the fourth entry gives 3, which goes to onWorldViewSelected as
            // is.
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            // Send the positive button event back to the host activity
            listener.onWorldViewSelected(selectedPosition);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity so events can be sent to it
            listener = (WorldViewListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }
}
