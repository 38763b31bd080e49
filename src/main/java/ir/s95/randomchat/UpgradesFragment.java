/*
 * Lets the user spend account credits on upgrades, and shows the balance, the prices and which
 * upgrades are active. All values are read from the App singleton. updateUi copies them into the
 * views, and it runs on onStart, at the end of onCreateView, after each purchase reply and when
 * the credits screen returns OK. Each buy button compares the balance with the price locally, then
 * either calls purchaseUpgrade or offers a dialog leading to BalanceActivity. purchaseUpgrade
 * POSTs the upgrade and, on success, changes App's local state to match. The progress dialog is
 * created once in onCreate, and the retained instance keeps upgradePending, so a recreated view
 * can show the dialog again while a request is still running.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment displays the user's current account balance, cost of upgrades
 * and current status of each upgrade.
 */
public class UpgradesFragment extends Fragment implements Constants {
    Button getCreditsBtn;
    Button ghostModeBtn;
    Button disableAdsBtn;
    Button verifiedBadgeBtn;
    Button messagePackageBtn;
    Button vipBtn1;
    Button vipBtn2;
    Button vipBtn3;
    TextView creditsLabel;
    LinearLayout vipButtonsContainer;
    LinearLayout verifiedBadgeContainer;
    TextView ghostModeStatus;
    TextView verifiedBadgeStatus;
    TextView disableAdsStatus;
    TextView proModeStatus;
    TextView proModeLabel;
    TextView messagePackageStatus;
    LinearLayout messagePackageContainer;
    /**
     * Set by purchaseUpgrade and cleared by either callback. While it is true, onCreateView shows
     * the progress dialog again.
     */
    private Boolean upgradePending = false;
    /**
     * Created once in onCreate, against the activity attached at that time.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts at 0. It is sent as the "d" parameter and multiplies credits when a type-8 reply is
     * applied.
     */
    int proModeCost = 0;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the views whenever the fragment starts, for example when returning from
        // another screen, so they match App's current values.
        updateUi();
    }

    /**
     * Dismisses the progress dialog
     */
    protected void dismissProgress() {
        // createProgressDialog must have run first (it runs in onCreate); before that, progressDialog is
        // null.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the progress dialog shown while an upgrade request is running.
     */
    protected void createProgressDialog() {
        // Must exist before showProgress or dismissProgress is called. onCreate guarantees this,
        // because it runs before any view or request.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        // Back and outside taps cannot close it, so only dismissProgress hides it.
        progressDialog.setCancelable(false);
    }

    /**
     * Calls to show the progress dialog only if it is not currently visible.
     */
    protected void showProgress() {
        // The guard keeps a second call, such as onCreateView during a pending upgrade, from
        // showing it again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Updates user interface elements to reflect the current state of the
     * upgrades, such as the balance, the cost and the enabled/disabled state
     * of each upgrade button.
     */
    public void updateUi() {
        // Update account balance text
        creditsLabel.setText(String.format(Locale.getDefault(), getString(R.string.account_balance_label),
                App.getInstance().getBalance()));

        // Each label is the price followed by the credits word, for example "50 credits".
        ghostModeBtn.setText(App.getInstance().getPrices().getGhostModeCost() + " " + getString(R.string.label_credits));
        verifiedBadgeBtn.setText(App.getInstance().getPrices().getVerifiedBadgeCost() + " " + getString(R.string.label_credits));
        disableAdsBtn.setText(App.getInstance().getPrices().getDisableAdsCost() + " " + getString(R.string.label_credits));
        messagePackageBtn.setText(App.getInstance().getPrices().getMessagePackageCost() + " " + getString(R.string.label_credits));

        // Ghost Mode
        if (App.getInstance().getGhostMode() == 0) {
            ghostModeStatus.setVisibility(View.GONE);
            ghostModeBtn.setEnabled(true);
            ghostModeBtn.setVisibility(View.VISIBLE);
        } else {
            ghostModeStatus.setVisibility(View.VISIBLE);
            ghostModeBtn.setEnabled(false);
            ghostModeBtn.setVisibility(View.GONE);
        }

        // Verified Badge Mode
        if (App.getInstance().getVerified() == 0) {
            verifiedBadgeStatus.setVisibility(View.GONE);
            verifiedBadgeBtn.setEnabled(true);
            verifiedBadgeBtn.setVisibility(View.VISIBLE);

        } else {
            verifiedBadgeStatus.setVisibility(View.VISIBLE);
            verifiedBadgeBtn.setEnabled(false);
            verifiedBadgeBtn.setVisibility(View.GONE);
        }

        // All-in-one Pro Mode status
        if (App.getInstance().isPro()) {
            proModeStatus.setVisibility(View.VISIBLE);
            vipButtonsContainer.setVisibility(View.GONE);
            proModeLabel.setText(getActivity().getString(R.string.label_upgrades_pro_mode));
            messagePackageContainer.setVisibility(View.GONE);
        } else {
            proModeStatus.setVisibility(View.GONE);
            vipButtonsContainer.setVisibility(View.VISIBLE);
            proModeLabel.setText(getActivity().getString(R.string.label_upgrades_pro_mode));

            messagePackageStatus.setText(String.format(Locale.getDefault(), getString(R.string.free_messages_of), App.getInstance().getFreeMessagesCount()));
        }

        // Disable Ads Mode
        if (App.getInstance().getAdsMode() == 1) {
            disableAdsStatus.setVisibility(View.GONE);
            disableAdsBtn.setEnabled(true);
            disableAdsBtn.setVisibility(View.VISIBLE);
        } else {
            disableAdsStatus.setVisibility(View.VISIBLE);
            disableAdsBtn.setEnabled(false);
            disableAdsBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Removes 'credits' from user's credits balance and updates upgrade with
     * the upgrade type specified.
     */
    public void purchaseUpgrade(final int upgradeType, final int credits) {
        // Set before the request is queued, so a view recreated while the request runs still shows
        // the dialog.
        upgradePending = true;
        showProgress();
        // Method 1 is Volley's POST.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                1,
                "https://chat.example/randomchat/api/v2/method/account.upgrade",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!response.getBoolean("error")) {
                                // Handles types 2, 3, 4, 8 and 10. Any other type clears the
                                // dialog and redraws the UI without changing App's state. The
                                // balance is reduced locally rather than read back from the reply.
                                switch (upgradeType) {
                                    case 4: // disable ads
                                        App.getInstance().setBalance(App.getInstance().getBalance() - credits);
                                        App.getInstance().setAdsMode(0);
                                        if (isAdded()) Toast.makeText(getActivity(),
                                                getString(R.string.msg_success_disable_ads),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3: // ghost mode
                                        App.getInstance().setBalance(App.getInstance().getBalance() - credits);
                                        App.getInstance().setGhostMode(1);
                                        if (isAdded()) Toast.makeText(getActivity(),
                                                getString(R.string.msg_success_ghost_mode),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2: // verified badge
                                        App.getInstance().setBalance(App.getInstance().getBalance() - credits);
                                        App.getInstance().setVerified(1);
                                        if (isAdded()) Toast.makeText(getActivity(),
                                                getString(R.string.msg_success_verified_badge),
                                                Toast.LENGTH_SHORT).show();
                                        break;

                                    case 8: // pro mode

                                        // Pro mode deducts proModeCost times credits. For example,
                                        // proModeCost 2 and credits 100 take 200 from the balance.
                                        App.getInstance().setBalance(App.getInstance().getBalance() - (proModeCost * credits));
                                        // The balance has already been reduced when this reads
                                        // "pro_create_at". If the key is missing, the catch runs
                                        // and the creation time is not stored.
                                        App.getInstance().setProCreateAt(response.getLong("pro_create_at"));
                                        if (isAdded()) Toast.makeText(getActivity(),
                                                getString(R.string.msg_success_pro_mode),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 10: // message package
                                        App.getInstance().setBalance(App.getInstance().getBalance() - credits);
                                        // Each package adds exactly 100 to the free-message count.
                                        App.getInstance().setFreeMessagesCount(App.getInstance().getFreeMessagesCount() + 100);
                                        if (isAdded()) Toast.makeText(getActivity(),
                                                getString(R.string.msg_success_buy_message_package),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Also runs on error replies and parse failures, so the dialog always
                            // closes and the UI shows the current local state. Once the screen is
                            // left (onDestroyView has closed the dialog) only the flag is cleared.
                            upgradePending = false;
                            // Without the isAdded check, getString and getActivity in these calls
                            // would fail once the fragment has left its activity.
                            if (isAdded()) {
                                dismissProgress();
                                updateUi();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure leaves balance and upgrade states as they were, and
                        // clears only the pending flag and the dialog.
                        upgradePending = false;
                        if (isAdded()) {
                            updateUi();
                            dismissProgress();
                        }
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                // The price chosen by the button is sent as credits, next to the upgrade type and
                // account credentials.
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("upgradeType", Integer.toString(upgradeType));
                params.put("credits", Integer.toString(credits));
                params.put("d", Integer.toString(proModeCost));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonObjRequest);
    }


    /**
     * Refreshes the view when BalanceActivity (request code 1945) returns
     * with a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1945 is the request code used by every BalanceActivity launch in this class.
        if (requestCode == 1945) {
            // User has made a change - update list
            if (resultCode == Activity.RESULT_OK) {
                // Only an OK result that carries an Intent triggers a redraw here. onStart also
                // calls updateUi when the fragment comes back into view.
                if (data != null) {
                    updateUi();


                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so onCreate, and with it
        // createProgressDialog, runs only once. upgradePending also keeps its value.
        setRetainInstance(true);

        createProgressDialog();


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        View rootView = inflater.inflate(R.layout.fragment_upgrades, container, false);

        // Reopens the dialog for a purchase that was started before the view was rebuilt.
        if (upgradePending) {
            showProgress();
        }

        creditsLabel = (TextView) rootView.findViewById(R.id.labelCredits);
        messagePackageContainer = rootView.findViewById(R.id.messagePackageContainer);
        vipButtonsContainer = (LinearLayout) rootView.findViewById(R.id.linear_vip_buttons);
        verifiedBadgeContainer = (LinearLayout) rootView.findViewById(R.id.linearVerifiedBadgeImage);
        ghostModeStatus = (TextView) rootView.findViewById(R.id.labelGhostModeStatus);
        verifiedBadgeStatus = (TextView) rootView.findViewById(R.id.labelVerifiedBadgeStatus);
        disableAdsStatus = (TextView) rootView.findViewById(R.id.labelDisableAdsStatus);
        proModeStatus = (TextView) rootView.findViewById(R.id.labelProModeStatus);
        proModeLabel = (TextView) rootView.findViewById(R.id.labelProMode);
        messagePackageStatus = (TextView) rootView.findViewById(R.id.labelMessagePackageStatus);
        ghostModeBtn = (Button) rootView.findViewById(R.id.ghostModeBtn);
        verifiedBadgeBtn = (Button) rootView.findViewById(R.id.verifiedBadgeBtn);
        disableAdsBtn = (Button) rootView.findViewById(R.id.disableAdsBtn);
        vipBtn1 = (Button) rootView.findViewById(R.id.btn_vip_1);
        vipBtn2 = (Button) rootView.findViewById(R.id.btn_vip_2);
        vipBtn3 = (Button) rootView.findViewById(R.id.btn_vip_3);
        messagePackageBtn = rootView.findViewById(R.id.messagePackageBtn);
        getCreditsBtn = (Button) rootView.findViewById(R.id.getCreditsBtn);
        // Opens BalanceActivity for a result, which onActivityResult handles.
        getCreditsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch BalanceActivity (Get Credits)
                Intent intent = new Intent(getActivity(), BalanceActivity.class);
                startActivityForResult(intent, 1945);
            }
        });

        // Set onClickListeners for the upgrade buttons
        ghostModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a local check. For example, a balance of 30 against a cost of 50 shows the
                // dialog and sends no request.
                if (App.getInstance().getBalance() >= App.getInstance().getPrices().getGhostModeCost()) {
                    purchaseUpgrade(3,
                            App.getInstance().getPrices().getGhostModeCost());
                } else {
                    // A null listener on the negative button just closes the dialog.
                    new AlertDialog.Builder(
                            getActivity(), R.style.AlertDialogDirectionRight
                    ).setMessage(getString(R.string.error_credits))
                            .setNegativeButton(getString(R.string.not_now),
                                    null)
                            .setPositiveButton(getString(R.string.action_buy_credits),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Launch BalanceActivity (Get Credits)
                                            Intent intent = new Intent(getActivity(), BalanceActivity.class);
                                            startActivityForResult(intent, 1945);
                                        }
                                    })
                            .show();
                }
            }
        });
        // A price below 2, such as 0 or 1, hides the whole verified-badge section. Its button
        // still gets a listener.
        if (App.getInstance().getPrices().getVerifiedBadgeCost() < 2) {
            verifiedBadgeContainer.setVisibility(View.GONE);
        }
        verifiedBadgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (App.getInstance().getBalance() >= App.getInstance().getPrices().getVerifiedBadgeCost()) {
                    purchaseUpgrade(2,
                            App.getInstance().getPrices().getVerifiedBadgeCost());
                } else {
                    new AlertDialog.Builder(
                            getActivity(), R.style.AlertDialogDirectionRight
                    ).setMessage(getString(R.string.error_credits))
                            .setNegativeButton(getString(R.string.not_now),
                                    null)
                            .setPositiveButton(getString(R.string.action_buy_credits),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Launch BalanceActivity (Get Credits)
                                            Intent intent = new Intent(getActivity(), BalanceActivity.class);
                                            startActivityForResult(intent, 1945);
                                        }
                                    })
                            .show();
                }
            }
        });

        disableAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().getBalance() >= App.getInstance().getPrices().getDisableAdsCost()) {
                    purchaseUpgrade(4,
                            App.getInstance().getPrices().getDisableAdsCost());
                } else {
                    new AlertDialog.Builder(
                            getActivity(), R.style.AlertDialogDirectionRight
                    ).setMessage(getString(R.string.error_credits))
                            .setNegativeButton(getString(R.string.not_now), null)
                            .setPositiveButton(getString(R.string.action_buy_credits),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Launch BalanceActivity (Get Credits)
                                            Intent intent = new Intent(getActivity(), BalanceActivity.class);
                                            startActivityForResult(intent, 1945);
                                        }
                                    })
                            .show();
                }
            }
        });
        // Same rule as the verified badge: a message-package price below 2 hides its container.
        if (App.getInstance().getPrices().getMessagePackageCost() < 2 ) {
            messagePackageContainer.setVisibility(View.GONE);
        }
        messagePackageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (App.getInstance().getBalance() >= App.getInstance().getPrices().getMessagePackageCost()) {
                    purchaseUpgrade(10,
                            App.getInstance().getPrices().getMessagePackageCost());
                } else {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight
                    ).setMessage(getString(R.string.error_credits))
                            .setNegativeButton(getString(R.string.not_now), null)
                            .setPositiveButton(getString(R.string.action_buy_credits),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Launch BalanceActivity (Get Credits)
                                            Intent intent = new Intent(getActivity(), BalanceActivity.class);
                                            startActivityForResult(intent, 1945);
                                        }
                                    })
                            .show();
                }
            }
        });

        // Runs last because updateUi reads every view field bound above.
        updateUi();




        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed with the view so it does not outlive the window. If the purchase is
        // still pending, onCreateView shows it again on the next view.
        dismissProgress();



    }

    @Override
    public void onDetach() {
        super.onDetach();



    }


}
