/*
 * Presents ten political-view options as a single-choice list, with the "position" argument
 * preselected. On OK it reports the checked index to the host activity, which must implement
 * OnPoliticalViewsListener. Cancel closes the dialog without informing the host.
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

public class PoliticalViewsDialog extends DialogFragment implements Constants {

    private int position = 0;
    OnPoliticalViewsListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item k shows political_views_k, so reported values run from 0 to 9, and the host must
        // read them in this order.
        String[] items = new String[]{
                getText(R.string.political_views_0).toString(),
                getText(R.string.political_views_1).toString(),
                getText(R.string.political_views_2).toString(),
                getText(R.string.political_views_3).toString(),
                getText(R.string.political_views_4).toString(),
                getText(R.string.political_views_5).toString(),
                getText(R.string.political_views_6).toString(),
                getText(R.string.political_views_7).toString(),
                getText(R.string.political_views_8).toString(),
                getText(R.string.political_views_9).toString()};

        Bundle bundle = getArguments();
        // A missing key gives 0, so the first option is preselected.
        position = bundle.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.account_political_views));
        // The item listener is null, so taps only move the check mark and nothing is sent until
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
            // A host without the interface makes this cast fail, and the exception is rethrown
            // with the activity's description.
            listener = (OnPoliticalViewsListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            // Uses the list's current check, not the field it shadows. A preselection of 5
            // followed by a tap on item 9 and OK reports 9.
            int position = lv.getCheckedItemPosition();
            listener.onPoliticalViewsSelected(position);
        }
    };

    public interface OnPoliticalViewsListener {
        void onPoliticalViewsSelected(int selected);
    }
}
