/*
 * Shows a single-choice list of six alcohol-view options, with the item at the "position" argument
 * preselected. On OK it reports the index the user checked to the host activity. The host must
 * implement OnAlcoholViewsSelectedListener, because onAttach casts it. Cancel closes the dialog
 * with no callback.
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

public class AlcoholViewsDialog extends DialogFragment implements Constants {

    private int position = 0;
    OnAlcoholViewsSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Array order defines the reported values: item k shows alcohol_views_k, so the selection
        // ranges from 0 to 5.
        String[] items = new String[]{
                getText(R.string.alcohol_views_0).toString(),
                getText(R.string.alcohol_views_1).toString(),
                getText(R.string.alcohol_views_2).toString(),
                getText(R.string.alcohol_views_3).toString(),
                getText(R.string.alcohol_views_4).toString(),
                getText(R.string.alcohol_views_5).toString()};

        Bundle bundle = getArguments();
        // Bundle.getInt gives 0 when the key is missing, so the first item is then preselected.
        position = bundle.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.account_alcohol_views));
        // The item listener is null, so a tap only moves the check mark; nothing is reported until
        // OK.
        builder.setSingleChoiceItems(items, position,null);
        builder.setPositiveButton(getText(R.string.action_ok), onPositiveClick);
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the cast fails and is rethrown with
            // the activity's description.
            listener = (OnAlcoholViewsSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            // Reads the list's current check, not the field it shadows. If the argument was 2 and
            // the user taps item 4 and then OK, the host gets 4.
            int position = lv.getCheckedItemPosition();
            listener.onAlcoholViewsSelected(position);
        }
    };

    public interface OnAlcoholViewsSelectedListener {
        void onAlcoholViewsSelected(int selected);
    }
}
