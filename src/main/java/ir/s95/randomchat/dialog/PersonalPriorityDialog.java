/*
 * Presents nine personal-priority options as a single-choice list, with the "position" argument
 * preselected. On OK it reports the checked index to the host activity, which must implement
 * OnPersonalPriorityListener. Cancel closes the dialog without informing the host.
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

public class PersonalPriorityDialog extends DialogFragment implements Constants {

    private int position = 0;
    OnPersonalPriorityListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item k shows personal_priority_k, so reported values run from 0 to 8, and reordering
        // this array changes what each stored index means.
        String[] items = new String[]{
                getText(R.string.personal_priority_0).toString(),
                getText(R.string.personal_priority_1).toString(),
                getText(R.string.personal_priority_2).toString(),
                getText(R.string.personal_priority_3).toString(),
                getText(R.string.personal_priority_4).toString(),
                getText(R.string.personal_priority_5).toString(),
                getText(R.string.personal_priority_6).toString(),
                getText(R.string.personal_priority_7).toString(),
                getText(R.string.personal_priority_8).toString()};

        Bundle bundle = getArguments();
        // A missing key gives 0, so the first option is preselected.
        position = bundle.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.account_personal_priority));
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
            listener = (OnPersonalPriorityListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            // Uses the list's current check, not the field it shadows. A preselection of 1
            // followed by a tap on item 8 and OK reports 8.
            int position = lv.getCheckedItemPosition();
            listener.onPersonalPrioritySelected(position);
        }
    };

    public interface OnPersonalPriorityListener {
        void onPersonalPrioritySelected(int selected);
    }
}
