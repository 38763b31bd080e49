/*
 * Presents seven options for what the user values in others as a single-choice list, with the
 * "position" argument preselected. On OK it reports the checked index to the host, which must
 * implement OnImportantInOthersListener. Cancel closes the dialog with no callback.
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

public class ImportantInOthersDialog extends DialogFragment implements Constants {

    private int position = 0;
    OnImportantInOthersListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item k shows important_in_others_k, so reported values run from 0 to 6 in this order.
        String[] items = new String[]{
                getText(R.string.important_in_others_0).toString(),
                getText(R.string.important_in_others_1).toString(),
                getText(R.string.important_in_others_2).toString(),
                getText(R.string.important_in_others_3).toString(),
                getText(R.string.important_in_others_4).toString(),
                getText(R.string.important_in_others_5).toString(),
                getText(R.string.important_in_others_6).toString()};

        Bundle bundle = getArguments();
        // A missing key gives 0, so the first option is preselected.
        position = bundle.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.account_important_in_others));
        // The item listener is null, so a tap only moves the check mark; nothing reaches the host
        // until OK.
        builder.setSingleChoiceItems(items, position,null);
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
            listener = (OnImportantInOthersListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            // Uses the list's current check, not the field it shadows. A preselection of 3
            // followed by a tap on item 6 and OK reports 6.
            int position = lv.getCheckedItemPosition();
            listener.onImportantInOthersSelected(position);
        }
    };

    public interface OnImportantInOthersListener {
        void onImportantInOthersSelected(int selected);
    }
}
