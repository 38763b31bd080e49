/*
 * Base activity that gives subclasses one blocking "please wait" dialog. onCreate builds the
 * dialog, and showProgress and dismissProgress toggle it. Each toggle checks isShowing first, so a
 * repeated call does nothing.
 */
package ir.s95.randomchat.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;

public class ProgressActivity extends AppCompatActivity implements Constants{
    /**
     * Null until createProgressDialog runs, so showProgress and dismissProgress work only after
     * onCreate has completed.
     */
    private ProgressDialog progressDialog;

    protected void createProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        // Not cancelable, so the back key and outside taps do not close it; it stays up until
        // dismissProgress runs.
        progressDialog.setCancelable(false);
    }

    protected void showProgress(){
        if (!progressDialog.isShowing()) {
            try {
                // Any exception from show is printed and swallowed, so the activity carries on
                // without the dialog.
                progressDialog.show();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    protected void dismissProgress(){
        if (progressDialog.isShowing()) {
            try {
                // Any exception from dismiss is also printed and swallowed, so a failed dismiss
                // does not crash the caller.
                progressDialog.dismiss();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createProgressDialog();
    }
}
