/*
 * Lets the user change the account password from a menu action. The action reads both fields,
 * validates them (the current password needs at least 6 characters, the new one at least 8, and
 * both must pass GridUtils.isValidPassword), and if online posts account.setPassword with the
 * account id, token and both passwords. On success it saves the new credentials and finishes the
 * host activity; on an error flag it shows a toast. The submitting flag, kept across recreation by
 * the retained instance, lets a new view reshow the progress dialog while the request is still
 * running.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements Constants {

    EditText currentPasswordField;

    EditText newPasswordField;

    /**
     * Captured when the action is tapped and read later by getParams, so edits made while the
     * request runs do not change what is sent.
     */
    String currentPassword;

    String newPassword;

    /**
     * True from sending until the response or error handler runs; onCreateView uses it to reshow
     * the progress dialog.
     */
    private Boolean submitting = false;

    private ProgressDialog progressDialog;

    public ChangePasswordFragment() {

    }

    // handles the "set password" menu action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_set_password) {

            currentPassword = currentPasswordField.getText().toString();
            newPassword = newPasswordField.getText().toString();

            // The && stops early, so when the current password fails the new password is not
            // checked and its field error is left as it was.
            if (validateCurrentPassword(currentPassword) && validateNewPassword(newPassword)) {

                if (App.getInstance().isConnected()) {

                    sendPasswordChange();

                } else {

                    Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                }
            }

            // The action is consumed even when validation fails or the device is offline.
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    public void sendPasswordChange() {

        submitting = true;

        showProgress();

        // POST request
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app.example/randomchat/api/v2/method/account.setPassword", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // A response without an error key produces no message, but the finally block
                    // still clears the progress state.
                    if (response.has("error")) {

                        if (!response.getBoolean("error")) {

                            Toast.makeText(getActivity(), getText(R.string.msg_password_changed), Toast.LENGTH_SHORT).show();
                            // save credentials (login information)
                            RegisterActivity.saveCredentials(getActivity(), App.getInstance().getUsername(), newPassword);

                            // Finishing the host activity returns the user to the previous screen
                            // once the change is confirmed.
                            getActivity().finish();

                        } else {

                            Toast.makeText(getActivity(), getText(R.string.error_password), Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                } finally {

                    submitting = false;

                    dismissProgress();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On a network failure no message is shown; only the submitting flag and dialog
                // are reset.
                submitting = false;

                dismissProgress();


            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("currentPassword", currentPassword);
                params.put("newPassword", newPassword);
                return params;
            }

        };

        App.getInstance().addToRequestQueue(request);
    }

    public Boolean validateCurrentPassword(String password) {

        GridUtils validator = new GridUtils(getActivity());

        // Checks run from empty to short to format, so only the first failing rule sets the error;
        // for example "abc" gets the short-password error.
        if (password.length() == 0) {

            currentPasswordField.setError(getString(R.string.error_field_empty));

            return false;

        } else if (password.length() < 6) {

            currentPasswordField.setError(getString(R.string.error_small_password));

            return false;

        } else if (!validator.isValidPassword(password)) {

            currentPasswordField.setError(getString(R.string.error_wrong_format));

            return false;
        }

        currentPasswordField.setError(null);

        return true;
    }


    public Boolean validateNewPassword(String password) {

        GridUtils validator = new GridUtils(getActivity());

        if (password.length() == 0) {

            newPasswordField.setError(getString(R.string.error_field_empty));

            return false;

        } else if (password.length() < 8) {

            newPasswordField.setError(getString(R.string.error_small_password));

            return false;

        } else if (!validator.isValidPassword(password)) {

            newPasswordField.setError(getString(R.string.error_wrong_format));

            return false;
        }

        newPasswordField.setError(null);

        return true;

    }


    protected void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void createProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);
    }

    protected void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the captured passwords and the submitting flag when the activity is recreated, as
        // during rotation.
        setRetainInstance(true);

        // Needed so the set-password menu action is delivered to onOptionsItemSelected in this
        // fragment.
        setHasOptionsMenu(true);

        createProgress();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_change_password, container, false);

        // A request still in flight after recreation gets its progress dialog back.
        if (submitting)
            showProgress();

        currentPasswordField = (EditText) root.findViewById(R.id.currentPassword);

        newPasswordField = (EditText) root.findViewById(R.id.newPassword);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
