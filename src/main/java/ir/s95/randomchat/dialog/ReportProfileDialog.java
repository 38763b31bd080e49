/*
 * Lets the user choose a reason for reporting a profile. The "reason" argument preselects a row,
 * and the "position" argument is carried through unchanged. On OK the host, which must implement
 * OnReportProfileListener, gets both the position and the checked reason index. Cancel closes the
 * dialog with no callback.
 */
package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

public class ReportProfileDialog extends DialogFragment implements Constants {

    /**
     * Echoed to the listener but never shown; it is not the preselected row.
     */
    private int position = 0;
    /**
     * Index of the row to preselect.
     */
    private int reason = 0;
    OnReportProfileListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The reported reason is the row index, not the string suffix: row 3 shows
        // label_profile_report_4 and is reported as 3.
        String[] items = new String[]{
                getText(R.string.label_profile_report_0).toString(),
                getText(R.string.label_profile_report_1).toString(),
                getText(R.string.label_profile_report_2).toString(),
                getText(R.string.label_profile_report_4).toString()};

        Bundle bundle = getArguments();
        position = bundle.getInt("position");
        // Both keys read as 0 when missing, which preselects the first reason.
        reason = bundle.getInt("reason", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.label_report_dialog_title));
        builder.setSingleChoiceItems(items, reason,null);
        builder.setPositiveButton(getText(R.string.action_ok), onPositiveClick);
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface makes this cast fail, and the exception is rethrown
            // with the activity's description.
            listener = (OnReportProfileListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            // Taken from the list at click time. With reason 0 preselected and row 2 tapped, the
            // host gets (position, 2).
            int selected = lv.getCheckedItemPosition();
            listener.onReportProfileSelected(position, selected);
        }
    };

    public interface OnReportProfileListener{
        void onReportProfileSelected(int position, int reason);
    }
}
