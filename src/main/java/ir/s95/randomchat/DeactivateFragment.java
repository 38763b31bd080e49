/*
 * Takes the password typed in deactivatePassword and posts it with the account id and access token
 * to account.deactivate. Empty input and a missing network stop it before any request; the reply
 * decides between signing out and a wrong-password toast.
 */
package ir.s95.randomchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Deactivates the signed-in account once its password confirms it; the app then signs out and
 * starts over at the launcher.
 */
public class DeactivateFragment extends Fragment implements Constants {

    EditText passwordField;

    /**
     * An empty public constructor lets the system recreate the fragment.
     */
    public DeactivateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_deactivate, container, false);

        passwordField = (EditText) root.findViewById(R.id.deactivatePassword);

        root.findViewById(R.id.deactivateBtn).setOnClickListener(v -> deactivate());

        return root;
    }

    public void deactivate() {

        // Read once at tap time and captured as final, so getParams sends this value even if the
        // field changes before the request goes out.
        final String password = passwordField.getText().toString();

        // An empty password only marks the field; no request is made.
        if (password.length() == 0) {

            passwordField.setError(getString(R.string.error_field_empty));

        } else if (!App.getInstance().isConnected()) {

            Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();

        } else {

            ApiRequest request = new ApiRequest(Request.Method.POST, "https://app.example/randomchat/api/v2/method/account.deactivate", null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // Volley answers after the user may have left; without an attached activity
                    // there is nothing to toast or start, so the reply is dropped.
                    if (getActivity() == null) return;

                    // optBoolean with default true counts a reply without an error flag as a
                    // failure, so only an explicit false signs out.
                    if (!response.optBoolean("error", true)) {

                        App.getInstance().logout();

                        Intent intent = new Intent(getActivity(), AppActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every screen of the signed-out session,
                        // leaving the launcher to choose again from the account id.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);

                    } else {

                        // Any reported error, whatever its cause, is shown as a wrong password.
                        Toast.makeText(getActivity(), getText(R.string.error_password), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    if (getActivity() == null) return;

                    Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("password", password);
                    return params;
                }
            };

            App.getInstance().addToRequestQueue(request);
        }
    }
}
