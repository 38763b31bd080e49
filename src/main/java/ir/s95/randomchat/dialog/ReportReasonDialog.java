/*
 * Asks the user to choose one of four report reasons and passes the checked row index to the host
 * activity when the send button is pressed. The "position" argument sets the starting check. The
 * host is captured as the listener in onAttach, and the shared clickListener reads the list's
 * checked position only at send time. Cancel reports nothing.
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

public class ReportReasonDialog extends DialogFragment implements Constants {

    /**
     * Set from the host activity in onAttach and used only inside clickListener when the send
     * button is pressed.
     */
    ReportReasonListener listener;

    public interface ReportReasonListener {
        public void onReportReasonSelected(int reason);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] items = {
                getText(R.string.label_profile_report_0).toString(),
                getText(R.string.label_profile_report_1).toString(),
                getText(R.string.label_profile_report_2).toString(),
                getText(R.string.label_profile_report_3).toString()
        };
        // An absent key reads as 0, so the first reason is preselected; this value is only the
        // initial check, not the reported result.
        int position = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        builder.setTitle(getText(R.string.label_report_dialog_title));
        // No item listener is given, so tapping a reason just moves the check mark until the send
        // button fires.
        builder.setSingleChoiceItems(items, position, null);
        builder.setPositiveButton(getText(R.string.action_send), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {

            // Yields 0 to 3 in the order of items; for example, picking the last reason sends 3,
            // unchanged, to the host.
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            // Send the positive button event back to the host activity
            listener.onReportReasonSelected(selectedPosition);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity so events can be sent to it
            listener = (ReportReasonListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }
}
