/*
 * Runs phone-number verification in two stages, first asking for a number and then for a six-digit
 * SMS code. Firebase phone auth sends the code, signs the user in with the resulting credential
 * and yields a freshly refreshed ID token. That token and the number are then posted to the app
 * server, which can mark the account verified. The codeSent flag picks the stage that the single
 * input field and button serve, and verificationInProgress tracks a pending step so the progress
 * dialog can be shown again when the view is rebuilt. verificationCallbacks is created in
 * onCreateView, so sendVerificationCode must not run before the view exists.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationFragment extends Fragment implements Constants {
    TextView resendCodeView, infoView;
    Button actionButton;
    EditText inputField;
    private FirebaseAuth firebaseAuth;
    private ProgressDialog progressDialog;
    /**
     * Set by onCodeSent; paired with the typed code in verifyCodeAndSignIn to build the
     * credential.
     */
    private String verificationId;
    private PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * phoneNumber keeps the number typed in stage one so submitPhoneTokenToServer can send it and
     * store it after the server confirms.
     */
    String phoneNumber = "", smsCode = "";

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    /**
     * True from the start of any Firebase or server step until its callback runs; because the
     * instance is retained, onCreateView reads it to redisplay the dialog.
     */
    private Boolean verificationInProgress = Boolean.FALSE;
    /**
     * False means the field takes a phone number; true means it takes the SMS code. updateUi and
     * the button handler both branch on it.
     */
    private boolean codeSent = false;


    /**
     * Filled from the ID token just before submitPhoneTokenToServer, whose getParams reads it when
     * the request is built.
     */
    String firebaseToken = "";

    /**
     * The dialog stays up through sign-in and the token refresh; on success it is handed over to
     * submitPhoneTokenToServer, which clears it when the server answers.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    // Passing true forces a token refresh instead of reusing a cached one.
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                firebaseToken = task.getResult().getToken();
                                submitPhoneTokenToServer();
                            } else {
                                verificationInProgress = Boolean.FALSE;
                                hideProgress();
                            }
                        }
                    });
                } else {
                    // Any failure (a wrong code, a network error) clears verificationInProgress and
                    // dismisses the dialog; only a wrong code is told.
                    verificationInProgress = Boolean.FALSE;
                    hideProgress();
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        inputField.setError(getString(R.string.otp_verification_code_error_msg_2));
                        Toast.makeText(getActivity(), getString(R.string.otp_verification_code_error_msg), Toast.LENGTH_SHORT).show();

                    }
                    updateUi();
                }
            }
        });
    }

    /**
     * The provider is given a 60-second timeout. codeSent is set at once, before any callback, and
     * onVerificationFailed sets it back to false; the UI only switches to the code stage in
     * onCodeSent.
     */
    private void sendVerificationCode(String number) {
        verificationInProgress = Boolean.TRUE;
        showProgress();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60L, TimeUnit.SECONDS, getActivity(), verificationCallbacks);
        codeSent = true;
    }

    /**
     * verificationId must already be set by onCodeSent; the code itself is checked by Firebase
     * during sign-in, not here.
     */
    private void verifyCodeAndSignIn(String verificationId, String code) {
        verificationInProgress = Boolean.TRUE;
        showProgress();
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current stage under "key_verify_in_progress".
        outState.putBoolean("key_verify_in_progress", codeSent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this object and its fields across configuration changes, so the stage,
        // verificationId and pending flag survive while only the view is recreated.
        setRetainInstance(true);
        firebaseAuth = FirebaseAuth.getInstance();
        // Signs out any existing Firebase user so every verification starts from a new sign-in.
        if (firebaseAuth.getCurrentUser() != null) {
            firebaseAuth.signOut();
        }
        // The dialog is built once here with the activity present at creation time, and it is
        // reused by showProgress and hideProgress.
        initProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp_verification, container, false);

        if (verificationInProgress) {
            showProgress();
        }

        inputField = (EditText) view.findViewById(R.id.inputRow);
        infoView = (TextView) view.findViewById(R.id.infoBox);
        resendCodeView = (TextView) view.findViewById(R.id.resendCode);

        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecoveryActivity.class);
                startActivity(intent);
            }
        });

        actionButton = (Button) view.findViewById(R.id.actionBtn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before a step starts so the dialog and toasts are not
                // covered.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // A number is sent only if it has more than 10 characters: 11 or more passes,
                // while 10 or fewer does nothing and shows no message.
                if (!codeSent) {
                    phoneNumber = inputField.getText().toString();
                    if (phoneNumber.length() > 10) {
                        sendVerificationCode(phoneNumber);
                    }
                } else {
                    smsCode = inputField.getText().toString();
                    // Only exactly 6 characters are submitted; the LengthFilter(6) set in updateUi
                    // stops longer input, so shorter input is ignored.
                    if (smsCode.length() == 6) {
                        verifyCodeAndSignIn(verificationId, smsCode);
                    }
                }
            }
        });

        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken inResendToken) {
                        // The SMS has gone out: store the id for verifyCodeAndSignIn and switch
                        // the UI to the code stage.
                        verificationInProgress = Boolean.FALSE;
                        hideProgress();
                        codeSent = true;
                        OtpVerificationFragment.this.verificationId = verificationId;
                        resendToken = inResendToken;
                        inputField.setText("");
                        Toast.makeText(getActivity(), getString(R.string.otp_verification_code_sent_msg), Toast.LENGTH_SHORT).show();
                        updateUi();
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        verificationInProgress = Boolean.FALSE;
                        hideProgress();
                        codeSent = false;
                        signInWithCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        verificationInProgress = Boolean.FALSE;
                        hideProgress();
                        codeSent = false;
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            inputField.setError(getString(R.string.otp_verification_phone_number_error_msg_2));
                            Toast.makeText(getActivity(), getString(R.string.otp_verification_phone_number_error_msg), Toast.LENGTH_SHORT).show();

                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Snackbar.make(getView(), getString(R.string.otp_verification_many_requests_error_msg), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                };

        updateUi();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The request is built with a null JSON body; its fields go out through getParams. The
     * listener changes state only through App and codeSent and then refreshes the UI.
     */
    public void submitPhoneTokenToServer() {
        verificationInProgress = Boolean.TRUE;
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/account.otp", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Cases: "error" false with "verified" true stores the verified flag and
                    // number, then calls saveData. "error" true with error_code 507 shows the
                    // number-taken message and returns to the phone stage. Any other code shows a
                    // generic error. A reply without "error" only refreshes the UI.
                    if (response.has("error")) {
                        if (!response.getBoolean("error")) {
                            if (response.has("verified")) {
                                if (response.getBoolean("verified")) {
                                    App.getInstance().setOtpVerified(1);
                                    App.getInstance().setOtpPhoneNumber(phoneNumber);
                                    App.getInstance().saveData();
                                }
                            }
                        } else if (response.has("error_code")) {
                            if (response.getInt("error_code") == 507) {
                                Toast.makeText(getActivity(), getString(R.string.otp_verification_phone_number_taken_error_msg), Toast.LENGTH_SHORT).show();
                                codeSent = false;
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.otp_verification_error_msg), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    verificationInProgress = Boolean.FALSE;
                    hideProgress();
                    updateUi();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only clears the dialog; the stage and field are left
                // as they were, so the user can press the button again.
                verificationInProgress = Boolean.FALSE;
                hideProgress();
            }
        }) {
            // Form parameters sent with the request.
            @Override
            protected Map<String, String> getParams() {
                // getParams is called when the request is sent, so it picks up the firebaseToken
                // and phoneNumber current at that moment.
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("clientId", "YOUR_CLIENT_ID");
                postParam.put("accountId", Long.toString(App.getInstance().getAccountId()));
                postParam.put("accessToken", App.getInstance().getAccessToken());
                postParam.put("token", firebaseToken);
                postParam.put("phoneNumber", phoneNumber);

                return postParam;
            }
        };

        App.getInstance().addToRequestQueue(request);

    }

    /**
     * showProgress and hideProgress check isShowing first, so repeated or unpaired calls from
     * different callbacks do no harm.
     */
    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);
    }

    protected void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The verified flag read from App overrides both stages and hides all input. Otherwise
     * codeSent chooses between a 6-character code field and a 15-character number field, and both
     * branches clear the field's text.
     */
    public void updateUi() {
        resendCodeView.setVisibility(View.GONE);
        if (App.getInstance().getOtpVerified() == 1) {
            inputField.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            resendCodeView.setVisibility(View.GONE);
            infoView.setText(getString(R.string.otp_verification_success_msg));
        } else {

            if (codeSent) {
                inputField.setHint(getString(R.string.otp_sms_code_placeholder));
                inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                inputField.setText("");
                actionButton.setText(getString(R.string.otp_action_check_code));
                infoView.setText(R.string.otp_sms_code_info);
            } else {
                inputField.setHint(getString(R.string.otp_phone_number_placeholder));
                inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                inputField.setText("");
                actionButton.setText(getString(R.string.otp_action_send_code));
                infoView.setText(R.string.otp_phone_number_info);
            }
        }
    }
}
