// Stand-in for androidx.fragment.app.DialogFragment: show(manager, tag) adds the fragment to the
// manager, which attaches and creates it; in place of a view it builds its Dialog with
// onCreateDialog() and shows it while started. Dismissing the dialog removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    private Dialog mDialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        manager.addFragment(this, 0, tag);
    }

    @Override
    void performCreateView(ViewGroup container) {
        // onCreateView is never called here, unlike DialogFragment, which puts that view into the
        // dialog.
        final Dialog dialog = onCreateDialog(mSavedState);
        mDialog = dialog;
        dialog.setOnDismissListener(d -> {
            if (mDialog == dialog && mManager != null) mManager.removeFragment(this);
        });
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null) mDialog.show();
    }

    @Override
    void performStop() {
        if (mDialog != null) mDialog.hide();
        super.performStop();
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null) dialog.dismiss();
    }
}
