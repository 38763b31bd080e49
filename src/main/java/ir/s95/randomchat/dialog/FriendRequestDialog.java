/*
 * Offers Accept and Reject for a friend request. A tap on either closes the list and calls the
 * host's matching method with the "position" argument. The host must implement
 * OnFriendRequestListener. There are no buttons, so dismissing the dialog another way sends no
 * callback.
 */
package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

public class FriendRequestDialog extends DialogFragment implements Constants {

    private int position;
    OnFriendRequestListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Echoed to both callbacks; a missing key gives 0.
        position = bundle.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.friend_request));
        // Adapter order fixes the meaning of which: 0 is Accept and 1 is Reject.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        arrayAdapter.add(getString(R.string.action_accept));
        arrayAdapter.add(getString(R.string.action_reject));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only index 0 accepts; every other index, including any row added after Reject,
                // goes to rejection.
                switch(which){
                    case 0:
                        listener.onFriendRequestAccepted(position);
                        break;
                    default:
                        listener.onFriendRequestRejected(position);
                        break;
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface makes this cast fail, and the exception is rethrown
            // with the activity's description.
            listener = (OnFriendRequestListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    public interface OnFriendRequestListener {
        void onFriendRequestAccepted(int position);
        void onFriendRequestRejected(int position);
    }
}
