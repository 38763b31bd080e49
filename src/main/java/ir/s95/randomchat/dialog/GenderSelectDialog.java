/*
 * Lets the user pick a gender from a two-item single-choice list, with the "position" argument
 * preselected. On OK it reports the checked index to the host, which must implement
 * OnGenderSelectedListener. Cancel closes the dialog with no callback.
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

public class GenderSelectDialog extends DialogFragment implements Constants {

    private int position = 0;
    OnGenderSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Index 0 is male and index 1 is female; the host receives these indices, not the labels.
        String[] items = new String[]{
                getText(R.string.label_male).toString(),
                getText(R.string.label_female).toString()};

        Bundle bundle = getArguments();
        // A missing key gives 0, which preselects male.
        position = bundle.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.label_gender_select_title));
        // The item listener is null, so taps only move the check mark until OK is pressed.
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
            listener = (OnGenderSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            // Reads the live check mark. If the argument was 0 and the user taps female and then
            // OK, the host gets 1.
            int position = lv.getCheckedItemPosition();
            listener.onGenderSelected(position);
        }
    };

    public interface OnGenderSelectedListener {
        void onGenderSelected(int selected);
    }
}
