package ir.s95.randomchat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

/**
 * Confirmation shown before blocking. The name in the title comes from the "blockUsername"
 * argument, which the caller must set.
 */
public class BlockUserDialog extends DialogFragment implements Constants {

    private String username;
    BlockUserListener listener;
    public interface BlockUserListener {
        public void onBlockConfirmed();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        username = getArguments().getString("blockUsername");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        builder.setTitle(getText(R.string.label_block) + " " + username);
        builder.setMessage(getText(R.string.label_block_msg));
        builder.setPositiveButton(getText(R.string.label_block), confirmClickListener);
        // With a null listener, Cancel only dismisses the dialog and sends no callback to the
        // host.
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    /**
     * This field is created with the fragment, so it exists before onCreateDialog registers it. The listener
     * is set in onAttach, which runs before the dialog can be clicked.
     */
    DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Send the positive button event back to the host activity
            listener.onBlockConfirmed();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity so events can be sent to it
            listener = (BlockUserListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }
}
