/*
 * Lets the user pick one of three relationship statuses from a radio list and reports the chosen
 * row index to the host activity. The "position" argument sets which row starts checked. Taps only
 * move the check mark and send nothing. When the positive button is pressed, clickListener reads
 * the list's checked position and passes it to the listener that onAttach stored, while Cancel
 * reports nothing.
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

public class RelationshipStatusDialog extends DialogFragment implements Constants {
    /**
     * Only the starting check is kept here; the result is read from the list view at click time,
     * not from this field.
     */
    private int selectedPosition = 0;
    RelationshipStatusListener listener;

    public interface RelationshipStatusListener {
        void onRelationshipStatusSelected(int status);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] items = {
                getText(R.string.relationship_status_0).toString(),
                getText(R.string.relationship_status_1).toString(),
                getText(R.string.relationship_status_2).toString()
        };

        // Bundle.getInt returns 0 when the key is absent, so the first status is checked by
        // default; getArguments() is used without a null check, so the caller must set arguments.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        builder.setTitle(getText(R.string.account_relationship_status));
        // With no item listener, a tap only changes which row is checked, and that state is
        // collected later by clickListener.
        builder.setSingleChoiceItems(items, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {

            // Row index 0 to 2 in the order of items, passed to the host with no offset; for
            // example, choosing the third status sends 2.
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            // Send the positive button event back to the host activity
            listener.onRelationshipStatusSelected(selectedPosition);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity so events can be sent to it
            listener = (RelationshipStatusListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }
}
