/*
 * Wraps the chat backend's social calls and keeps local state that limits profile reports. Each
 * network method builds a POST JsonObjectRequest whose anonymous subclass supplies accountId,
 * accessToken and call-specific fields through getParams, then queues it with
 * App.addToRequestQueue. Replies show as Toasts or dialogs, or as entries added to App's feelings
 * and gifts lists followed by an adapter refresh. Shared preferences hold a per-account list of
 * seen profile ids, a history of reported profile-reason pairs, and a daily report counter with
 * the day it was last reset. reportProfile reads and updates that state, then finishes in
 * showReportResult.
 */
package ir.s95.randomchat.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.DialogsFragment;
import ir.s95.randomchat.R;
import ir.s95.randomchat.adapter.FeelingAdapter;
import ir.s95.randomchat.adapter.GiftAdapter;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Banner;
import ir.s95.randomchat.model.Gift;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialApi extends Application implements Constants {
    Context context;
    /**
     * Reports allowed per connection day; reportProfile writes this value into the stored counter
     * when no counter exists yet or the day has changed.
     */
    int dailyReportLimit = 2;
    /**
     * Preferences key for the report history, a string of '#profileId_reason#' records appended by
     * showReportResult and searched by reportProfile.
     */
    String reportRecordsKey = "ppp11rr22k345";
    /**
     * Preferences key for the number of reports still allowed on the current day.
     */
    String dailyCountKey = "ldrckr22k345";
    /**
     * Preferences key for the day-of-year of the last allowance reset, compared with the
     * connection day in reportProfile.
     */
    String dailyDayKey = "pldrk1rr22k345";
    /**
     * Suffix joined to the account key, so each account keeps its own seen-id list in the shared
     * preferences.
     */
    public static String seenIdsKey = "mmrrhhsskk1237";

    /**
     * The toast-only methods use this context to show their messages, because they take no
     * Activity argument.
     */
    public SocialApi(Context context) {
        this.context = context;
    }

    /**
     * Adds the id to the current account's seen list, stored as comma-wrapped entries: ',42,'
     * becomes ',42,,7,' after remembering 7. An id already present is not added again. Once the
     * stored text is longer than 10000 characters, each call trims one leading entry. Any
     * exception is printed and the caller is not told.
     */
    static public void rememberSeenId(long profileId) {
        try {
            SharedPreferences.Editor editor;
            // For the first id of this account the list is that single wrapped id, and it is saved
            // by the apply at the end.
            if (!App.getSharedPrefs().contains(App.getInstance().getAccountKey() + seenIdsKey))
                editor = App.getSharedPrefs().edit().putString(App.getInstance().getAccountKey() + seenIdsKey, "," + profileId + ",");
            else {
                // Wrapping the id in commas on both sides keeps 4 from matching inside ',42,'.
                if( !App.getSharedPrefs().getString(App.getInstance().getAccountKey() + seenIdsKey, null).contains("," + profileId + ",") )
                    App.getSharedPrefs().edit().putString(App.getInstance().getAccountKey() + seenIdsKey, App.getSharedPrefs().getString(App.getInstance().getAccountKey() + seenIdsKey, null) + "," + profileId + ",").apply();

                // At or below the size limit the method returns here, so the final apply runs only
                // for a first write or a trim.
                if (App.getSharedPrefs().getString(App.getInstance().getAccountKey() + seenIdsKey, null).length() > 10000) {
                    // drop the oldest entry once the stored list grows too long
                    String oldest = DialogsFragment.extractBetween(App.getSharedPrefs().getString(App.getInstance().getAccountKey() + seenIdsKey, null), "", ",") + ",";
                    // String.replace removes every occurrence of the extracted text plus its
                    // trailing comma, not only the first.
                    editor = App.getSharedPrefs().edit().putString(App.getInstance().getAccountKey() + seenIdsKey, App.getSharedPrefs().getString(App.getInstance().getAccountKey() + seenIdsKey, null).replace(oldest, ""));
                }
                else
                    return;
            }
            // Saves either the new one-entry list or the trimmed list.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every ',id,' occurrence from the current account's seen list, so ',42,,7,' becomes
     * ',7,' after forgetting 42. It does nothing when the account has no list yet.
     */
    static public void forgetSeenId(long profileId) {
        try {
            if (App.getSharedPrefs().contains(App.getInstance().getAccountKey() + seenIdsKey)) {
                String seenIds = App.getSharedPrefs().getString(App.getInstance().getAccountKey() + seenIdsKey, "").replace("," + profileId + ",", "");
                App.getSharedPrefs().edit().putString(App.getInstance().getAccountKey() + seenIdsKey, seenIds).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the report record and shows the result dialog, but only for profiles other than the
     * signed-in account; for one's own id nothing is stored or shown. The '#id_reason#' record
     * lets reportProfile recognise the same profile reported again for the same reason.
     */
    void showReportResult(long profileId, int reason, Activity activity, String title, String message) {
        if (profileId != App.getInstance().getId()) {
            App.getSharedPrefs().edit().putString(reportRecordsKey, App.getSharedPrefs().getString(reportRecordsKey, "") + "#" + profileId + "_" + reason + "#").apply();

            String fakeReportHelp = "";
            // Reason 3 gets an extra help paragraph after the message.
            if(reason == 3)
                fakeReportHelp = "\n\n" + activity.getString(R.string.help_report_fake);
            new android.app.AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight)
                    .setTitle(title)
                    .setMessage(message + fakeReportHelp)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // The handler is empty because an AlertDialog button closes the dialog on
                        // its own.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Sends the add flag as 1 or 0 for profileId. A reply with friendStatus 2 shows the
     * request-sent toast, and 3 shows the added-friend toast with fullName in place of '%n'. An
     * error flag or any other status shows nothing, and a network failure shows the network-error
     * toast through activity.
     */
    public void sendFriendRequest(boolean add, long profileId, String fullName, Activity activity) {
        JsonObjectRequest friendRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/friends.sendRequest", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("error")) {
                        if (response.getInt("friendStatus") == 2)
                            Toast.makeText(activity, activity.getString(R.string.succes_friend_request), Toast.LENGTH_SHORT).show();
                        else if (response.getInt("friendStatus") == 3)
                            Toast.makeText(activity, activity.getString(R.string.added_friend).replace("%n", fullName), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, activity.getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls getParams when it builds the POST body, so the account id and token are
            // read from App at send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("add", Integer.toString(add ? 1 : 0));

                return params;
            }
        };
        App.getInstance().addToRequestQueue(friendRequest);
    }

    /**
     * Loads the feelings catalogue into App's feelings list, appending without clearing it first.
     * When the server returns at least one item, a Banner with id 0 goes in ahead of the server
     * items; an empty or missing items array adds nothing. The adapter, if given, is refreshed
     * after success, a JSON failure and a network error alike.
     */
    public void loadFeelings(FeelingAdapter adapter) {
        JsonObjectRequest loadFeelingsRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/feelings.get", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("error")) {
                        if (response.has("items")) {
                            JSONArray feelings = response.getJSONArray("items");

                            if (feelings.length() > 0) {
                                // This id-0 placeholder comes before the server items in the list.
                                Banner noFeeling = new Banner();
                                noFeeling.setId(0L);
                                App.getInstance().getFeelingsList().add(noFeeling);

                                for (int i = 0; i < feelings.length(); i++) {
                                    JSONObject item = (JSONObject) feelings.get(i);
                                    Banner banner = new Banner(item);
                                    App.getInstance().getFeelingsList().add(banner);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after both success and a JSON error, so a waiting
                    // list is redrawn either way; a null adapter is skipped.
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(adapter!=null)
                    adapter.notifyDataSetChanged();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // The itemId is fixed at 0 and the language at 'en'; loadGifts sends the same
                // pair.
                params.put("itemId", Integer.toString(0));
                params.put("language", "en");
                return params;
            }
        };
        App.getInstance().addToRequestQueue(loadFeelingsRequest);
    }

    /**
     * Follows the loadFeelings flow for gifts. Each server item becomes a Gift appended to App's
     * gifts list with no placeholder, and the adapter is refreshed on every outcome.
     */
    public void loadGifts(GiftAdapter adapter) {
        JsonObjectRequest loadGiftsRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/gifts.select", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("error")) {
                        if (response.has("items")) {
                            JSONArray gifts = response.getJSONArray("items");
                            if (gifts.length() > 0) {
                                for (int i = 0; i < gifts.length(); i++) {
                                    JSONObject item = (JSONObject) gifts.get(i);
                                    Gift gift = new Gift(item);
                                    App.getInstance().getGiftsList().add(gift);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(adapter!=null)
                    adapter.notifyDataSetChanged();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Integer.toString(0));
                params.put("language", "en");
                return params;
            }
        };
        App.getInstance().addToRequestQueue(loadGiftsRequest);
    }

    /**
     * Asks the server to remove a gift. A successful reply changes nothing locally, and only a
     * network failure is reported, through the constructor's context.
     */
    public void removeGift(long itemId) {
        JsonObjectRequest removeGiftRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/gifts.remove", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("error")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Long.toString(itemId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(removeGiftRequest);
    }

    /**
     * A reply without the error flag tells the user the comment was removed; a network failure
     * shows the network error, through context.
     */
    public void removeComment(long commentId) {
        JsonObjectRequest removeCommentRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/comments.remove", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("error")) {
                        Toast.makeText(context, context.getString(R.string.msg_comment_has_been_removed), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("commentId", Long.toString(commentId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(removeCommentRequest);
    }

    /**
     * Works like removeGift against the gallery endpoint: nothing changes locally on success, and
     * a network failure shows the network-error toast.
     */
    public void removeGalleryItem(long itemId) {
        JsonObjectRequest removeItemRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/gallery.remove", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("error")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Long.toString(itemId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(removeItemRequest);
    }

    /**
     * Reports a gallery item, sending reason as abuseId along with the description text.
     */
    public void reportGalleryItem(long itemId, int reason, String description) {
        JsonObjectRequest reportItemRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/gallery.report", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("error")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The same reported toast appears here and in the error listener. The user
                    // sees it whether the server accepted the report, rejected it or could not be
                    // reached.
                    Toast.makeText(context, context.getString(R.string.label_item_reported), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.label_item_reported), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Long.toString(itemId));
                params.put("abuseId", Integer.toString(reason));
                params.put("description", description);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(reportItemRequest);
    }

    /**
     * Reports a profile, subject to a duplicate check and a daily allowance of dailyReportLimit
     * reports. The method first prepares the history and resets the allowance on a new day. It
     * then shows 'already reported', shows the limit message, or sends the request and lets its
     * callbacks show the dialog. A report of one's own id skips both checks, and no dialog follows
     * because showReportResult ignores that id.
     */
    public void reportProfile(long profileId, int reason, String description, Activity activity) {
        if (!App.getSharedPrefs().contains(reportRecordsKey))
            App.getSharedPrefs().edit().putString(reportRecordsKey, "").apply();

        // This local copy is read before the size reset below, so this call still finds duplicates
        // in the old history.
        String reportRecords = App.getSharedPrefs().getString(reportRecordsKey, "");

        // Past 10000 characters the stored history is emptied, and later calls lose all earlier
        // duplicate records.
        if (reportRecords.length() > 10000)
            App.getSharedPrefs().edit().putString(reportRecordsKey, "").apply();


        // Reason 1 also adds the profile to the seen-id list.
        if(reason == 1)
            rememberSeenId(profileId);

        Calendar c = Calendar.getInstance();
        // The connection time is in seconds, and the long multiplier keeps the conversion to
        // milliseconds from overflowing int.
        c.setTimeInMillis(App.getInstance().getConnectionTime() * 1000L);
        // Only the day of year is kept, so the allowance resets when this number changes, for
        // example from a stored 150 to a connection day of 151.
        int connectionDay = c.get(Calendar.DAY_OF_YEAR);

        // reset the daily report allowance when the day changes
        if (!App.getSharedPrefs().contains(dailyCountKey)) {
            // Both the counter and the day are written, so a later call on the same day takes
            // neither branch.
            App.getSharedPrefs().edit().putInt(dailyCountKey, dailyReportLimit).apply();
            App.getSharedPrefs().edit().putLong(dailyDayKey, connectionDay).apply();
        } else if (App.getSharedPrefs().getLong(dailyDayKey, 0) != connectionDay) {
            App.getSharedPrefs().edit().putInt(dailyCountKey, dailyReportLimit).apply();
            App.getSharedPrefs().edit().putLong(dailyDayKey, connectionDay).apply();
        }

        // Reports left today: 2 on a fresh day, 1 after one accepted report, 0 after two.
        int count = App.getSharedPrefs().getInt(dailyCountKey, 0);

        String title;
        String message;

        // A '#id_reason#' match means this profile was already reported for this reason, so the
        // message is shown again and no request is sent. The same profile with a different reason
        // does not match.
        if (profileId != App.getInstance().getId() && reportRecords.contains("#" + profileId + "_" + reason + "#")) {
            title = activity.getString(R.string.label_report_dialog_title);
            message = activity.getString(R.string.label_profile_reported);
        } else {
            // With no reports left, the limit message is shown, with dailyReportLimit put in place
            // of 'n' in the string.
            if (count < 1 && profileId != App.getInstance().getId()) {
                title = activity.getString(R.string.label_report_dialog_title);
                message = activity.getString(R.string.label_item_report_limit_daily).replace("n", dailyReportLimit + "");
            } else {
                //report user
                JsonObjectRequest reportRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/profile.report", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(!response.getBoolean("error")) {
                                // count was read before sending, so this stores that value minus
                                // one. Only replies without the error flag use up the allowance.
                                App.getSharedPrefs().edit().putInt(dailyCountKey, count -1).apply();
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        finally {
                            // The dialog, and the history record with it, follows every reply,
                            // even one with the error flag set or a field that fails to parse.
                            showReportResult(profileId, reason, activity, activity.getString(R.string.label_report_dialog_title), activity.getString(R.string.label_profile_reported));
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure still records the report and shows the same dialog,
                        // but it does not use up the allowance.
                        showReportResult(profileId, reason, activity, activity.getString(R.string.label_report_dialog_title), activity.getString(R.string.label_profile_reported));
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("accountId", Long.toString(App.getInstance().getId()));
                        params.put("accessToken", App.getInstance().getAccessToken());
                        params.put("profileId", Long.toString(profileId));
                        params.put("reason", Integer.toString(reason));
                        params.put("description", description);
                        return params;
                    }
                };
                App.getInstance().addToRequestQueue(reportRequest);
                // The callbacks show the dialog, so returning here keeps it from being shown a
                // second time.
                return;
            }
        }
        // Only the duplicate and limit cases reach this call, which appends the record and shows
        // the chosen message.
        showReportResult(profileId, reason, activity, title, message);
    }

    /**
     * Sends the chosen feeling id for the account. Both callbacks are empty, so the result is
     * neither checked nor shown.
     */
    public void setFeeling(int feelingId) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://backend.example/randomchat/api/v2/method/account.setFeeling", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("feeling", Integer.toString(feelingId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
