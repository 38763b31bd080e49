/*
 * Hosts the bottom navigation and swaps one fragment at a time into container_body, keeping itself
 * and its state in static fields. The static helpers form groups: account calls through Volley
 * (refreshAccount reauthorizes and reapplies a kept location, payCoins lowers the kept balance
 * after the backend accepts), dialogs leading to the balance, upgrade or store page, JSON checks,
 * and location keeping, where requestLocation and refreshAccount both end in keepLocation.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the bottom navigation switches the pages shown in container_body. A page's
 * number is its item's order in nav_bottom_main; 5 is the messages page.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to the newest MainActivity in onCreate and never cleared here, so they can outlive the
     * screen they point to.
     */
    public static Activity activity;
    public static MainActivity instance;
    public static BottomNavigationView bottomNav;
    /**
     * True until the first onResume, then it follows onResume and onPause.
     */
    public static boolean inBackground = true;
    /**
     * True while a last-location read is pending; requestLocation sets it and its completion
     * clears it.
     */
    public static boolean isRequestingUpdates = false;
    public static boolean isVideoChatActive = false;
    public static boolean isVisible = false;
    /**
     * The latest device fix, or null before any is kept; refreshAccount reapplies it to the
     * account after every authorize.
     */
    public static Location lastLocation;
    public static NotificationsFragment notificationsFragment;
    /**
     * Number of the page last shown; page 3 never lands here because it opens a screen instead.
     */
    public static int pageIndex = 0;
    /**
     * Preference key set to true when the support dialog's positive button is tapped.
     */
    public static String supportedPrefKey = "supported";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        instance = this;

        bottomNav = findViewById(R.id.nav_bottom_view);
        // refreshNavMenu needs nav_messages, so the menu is inflated first.
        setupNavMenu(bottomNav.getMenu());
        refreshNavMenu(bottomNav.getMenu());
        styleBottomNav(bottomNav, this);
        // The listener is set before an item is selected, so the selection below also shows the
        // first page.
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        return showPage(item.getOrder());
                    }
                });
        // pageId counts from 1, so it is turned into a menu index: the default 1 selects item 0,
        // and the launcher's 5 selects item 4, the messages page.
        bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(getIntent().getIntExtra("pageId", 1) - 1).getItemId());
        // Also starts a fresh account read on each creation, with nothing to run afterwards.
        refreshAccount(null);
    }

    /**
     * Shows the page with the given number; false when there is none (the item stays unselected).
     */
    private boolean showPage(int page) {
        // Stays null for a number with no case, which ends in false below.
        Fragment fragment = null;
        switch (page) {
            case 3:
                // The video chat is a screen of its own, not a page.
                startActivity(new Intent(this, CallActivity.class));
                // Returning false keeps the previous item selected and leaves pageIndex and the
                // shown fragment as they were.
                return false;
            // The pages join as their fragments come in: 1 FinderFragment, 2 FlowFragment,
            // 4 MenuFragment, 5 DialogsFragment.
            case 1:
                fragment = new FinderFragment();
                break;
            case 2:
                fragment = new FlowFragment();
                break;
            case 4:
                fragment = new MenuFragment();
                break;
            case 5:
                fragment = new DialogsFragment();
                break;
        }
        if (fragment == null) {
            return false;
        }
        pageIndex = page;
        // replace drops the old page's fragment, so switching back to a page builds a new fragment
        // for it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also retitles the messages item, so unread state caught while away shows on
        // return.
        inBackground = false;
        updateBadges(bottomNav, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, so it is true whenever this screen is not in front.
        inBackground = true;
    }

    public static void setupNavMenu(Menu menu) {
        // Clearing first keeps repeated calls from stacking duplicate items.
        menu.clear();
        // Inflated with the application context, so this works without an activity.
        new MenuInflater(App.getInstance()).inflate(R.menu.nav_bottom_main, menu);
    }

    /**
     * Marks the messages item while there are unread messages.
     */
    public static void refreshNavMenu(Menu menu) {
        // Throws if the menu has no nav_messages item, so call it only after setupNavMenu.
        menu.findItem(R.id.nav_messages).setTitle(DialogsFragment.hasUnreadMessages()
                ? R.string.nav_messages_unread : R.string.title_activity_dialogs);
    }

    public static void updateBadges(BottomNavigationView bottomNav, Context context) {
        refreshNavMenu(bottomNav.getMenu());
    }

    public static void styleBottomNav(BottomNavigationView bottomNav, Context context) {
        bottomNav.setBackgroundColor(context.getColor(R.color.nav_background));
    }

    public static void showToast(Activity activity, String text, int duration) {
        Toast.makeText(activity, text, duration).show();
    }

    /**
     * True when text is a JSON object or array.
     */
    public static boolean isValidJson(String text) {
        // Example: "[1,2]" fails as an object, passes as an array and gives true; "abc" fails both
        // and gives false.
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }

    public static boolean isJson(String text) {
        return isValidJson(text);
    }

    // Stand-in: the photo classifier can't be had here, so no photo gets an unsafe score.
    public static float predictScore(Bitmap bitmap, boolean isProfilePhoto, Activity activity) {
        return 0;
    }

    // Stand-in: the translation service can't be had here, so the text comes back untranslated.
    public static String translate(String text) {
        return text;
    }

    // Stand-in: with no translation service there is no translation, which its callers take as "".
    public static String translateText(String text) {
        return "";
    }

    // Stand-in: with no translation service there is no translate control to offer, so it is hidden.
    public static void setupTranslateLayout(LinearLayout translateLayout, Activity activity) {
        translateLayout.setVisibility(View.GONE);
    }

    public static void setupTranslateButton(LinearLayout translateLayout, Activity activity) {
        setupTranslateLayout(translateLayout, activity);
    }

    /**
     * Offers a screen.
     */
    private static void offerScreen(final Activity activity, String message, int actionText, final Class<?> screen) {
        // The positive button opens screen; the not_now button has no listener and only dismisses.
        new AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight)
                .setMessage(message)
                .setPositiveButton(actionText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, screen));
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .show();
    }

    public static void showBuyCoinDialog(Activity activity, String message) {
        offerScreen(activity, message, R.string.action_buy_credits, BalanceActivity.class);
    }

    public static void showVipUpgradeDialog(Activity activity, String message) {
        offerScreen(activity, message, R.string.action_upgrade, UpgradesActivity.class);
    }

    /**
     * The callers pass null and 0 as the first two arguments; their use is not evident from them.
     */
    public static void showCoinUpgradeDialog(Object unused, int unusedToo, Activity activity, String message) {
        showBuyCoinDialog(activity, message);
    }

    /**
     * Asks for a rating; once given, the supported flag is kept. Without always, it is asked only
     * until then.
     */
    public static void showSupportDialog(final Activity activity, boolean always) {
        // With always false and the flag true it returns before any dialog, so a caller passing
        // false sees nothing after the first tap on the positive button.
        if (!always && App.getPrefs().getBoolean(supportedPrefKey, false)) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight)
                .setMessage(R.string.msg_support)
                .setPositiveButton(R.string.label_call_support, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept before leaving for the store page, so later calls without always
                        // stop asking.
                        App.getPrefs().edit().putBoolean(supportedPrefKey, true).apply();
                        // The store page for this app's own package name opens in whatever app
                        // handles the view intent.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .show();
    }

    /**
     * Reads the signed-in account back from the backend (balance, badge counters, upgrades) and
     * keeps it; then runs onRefreshed, when given.
     */
    public static void refreshAccount(final Runnable onRefreshed) {
        // 1 is Volley's code for POST.
        JsonObjectRequest request = new JsonObjectRequest(1,
                "https://api.example/randomchat/api/v2/method/account.authorize",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // authorize's result gates the callback; onRefreshed never runs after a
                        // failed authorize or a network error.
                        boolean authorized = App.getInstance().authorize(response);
                        // The account read back holds no fix of this device: a kept one stays
                        // where the game reads it.
                        if (lastLocation != null) keepLocation(lastLocation);
                        if (authorized && onRefreshed != null) {
                            onRefreshed.run();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.toString();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                return params;
            }
        };
        // Queued on App's request queue; Volley delivers the reply to the listeners above on the
        // main thread.
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Charges amount credits for the given payment type (13: talking on in a video chat with
     * userId); the balance is lowered once the backend accepts it.
     */
    public static void payCoins(final int type, final int amount, final long userId) {
        JsonObjectRequest payRequest = new JsonObjectRequest(1,
                "https://api.example/randomchat/api/v2/method/account.upgrade",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean throws when error is absent, so such a reply changes
                            // nothing.
                            if (!response.getBoolean("error")) {
                                // Lowered locally by amount only after success: paying 10 with 50
                                // kept leaves 40, and an error reply leaves 50.
                                App.getInstance().setBalance(App.getInstance().getBalance() - amount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.toString();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("upgradeType", Integer.toString(type));
                params.put("credits", Integer.toString(amount));
                params.put("profileId", Long.toString(userId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(payRequest);
    }

    /**
     * Keeps the device's last location in lastLocation and as the account's lat/lng, which the hot
     * game sends; isRequestingUpdates is true until it is read. The callers pass false as the first argument; its use is not evident from them.
     */
    public static void requestLocation(boolean unused, Activity activity) {
        // Set before the asynchronous read starts, so a check during it sees a pending request.
        isRequestingUpdates = true;
        // The listener is tied to activity; getLastLocation can succeed with a null result when no
        // fix is known, and then nothing is kept.
        LocationServices.getFusedLocationProviderClient(activity).getLastLocation().addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // Cleared whether or not the read succeeded.
                isRequestingUpdates = false;
                if (task.isSuccessful() && task.getResult() != null) {
                    keepLocation(task.getResult());
                }
            }
        });
    }

    // Keeps a device fix where the game reads it: lastLocation and the account's lat/lng.
    public static void keepLocation(Location location) {
        // Keeps the Location object itself, so refreshAccount can reapply the same coordinates
        // later.
        lastLocation = location;
        App.getInstance().setLocation(location.getLatitude(), location.getLongitude());
    }
}
