/*
 * Shows the user's conversation list and a horizontal strip of past random-chat partners, both
 * rebuilt from JSON strings kept in shared preferences under keys that start with the account's
 * pref prefix. A pull-to-refresh calls loadChatHistory, which posts to the chat API.
 * saveIncomingMessages then merges each returned message into that peer's stored chat string and
 * into the "dialogs_list" summary array, and reloadDialogs turns that array into Conversation
 * items for the adapter. Tapping a row opens ChatActivity with request code 4 and clears that
 * dialog's unread count both in memory and in preferences. A RESULT_OK answer removes the row, and
 * a "byh.refresh" broadcast reloads both lists from storage.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.adapter.ChatHistoryAdapter;
import ir.s95.randomchat.adapter.DialogsAdapter;
import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogsFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView dialogsList;
    RecyclerView randomHistoryList;

    ImageView splashImage;
    TextView messageText;
    SwipeRefreshLayout refreshLayout;
    NestedScrollView scrollView;
    Intent chatIntent;
    View rootView;
    BroadcastReceiver refreshReceiver;
    /**
     * Written to and read from the saved instance state, and reset to 0 on refresh.
     */
    private int messageCreateAt = 0;
    /**
     * updateListState compares this with 20 to decide hasMore, which gates the scroll-to-bottom
     * load.
     */
    private int itemCount = 0;
    /**
     * Set when the scroll listener starts a load and cleared in updateListState, so reaching the
     * bottom again during a load does not start a second one.
     */
    private Boolean loadingMore = false;
    private Boolean hasMore = false;
    private Boolean restored = false;
    private DialogsAdapter dialogsAdapter;
    /**
     * Backing list handed to dialogsAdapter in onCreate; reloadDialogs clears and refills this
     * same list instead of replacing it, then notifies the adapter.
     */
    private ArrayList<Conversation> dialogItems;
    /**
     * Created lazily by loadRandomHistory, then cleared and refilled on each later call, newest
     * entry first.
     */
    private ArrayList<JSONObject> historyItems;
    private ChatHistoryAdapter randomHistoryAdapter;
    Handler handler = new Handler();
    int selectedIndex = 0;

    /**
     * elapsedRealtime of the last tap that was accepted, used for the one-second debounce below.
     */
    long lastClickTime = 0;
    DialogsAdapter.ItemClickListener itemClickListener = new DialogsAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View view, Conversation conversation, int adapterPosition) {
            // mis-clicking prevention, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {

                // With a tap accepted at 5000 ms, a tap at 5600 ms gives 600 < 1000 and is dropped
                // without touching lastClickTime, so the window always counts from the last
                // accepted tap.
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            chatIntent = new Intent(getActivity(), ChatActivity.class);
            // The adapter position travels to ChatActivity and comes back in the result, so
            // onActivityResult can remove exactly this row.
            chatIntent.putExtra("position", adapterPosition);
            chatIntent.putExtra("chatId", conversation.getStatus());
            chatIntent.putExtra("profileId", conversation.getRecipientId());
            chatIntent.putExtra("withProfile", conversation.getDisplayName());
            chatIntent.putExtra("with_user_username", conversation.getUserName());
            chatIntent.putExtra("with_user_fullname", conversation.getDisplayName());
            chatIntent.putExtra("with_user_photo_url", conversation.getPhoto());
            chatIntent.putExtra("with_user_state", conversation.getMessageCount());
            chatIntent.putExtra("with_user_verified", conversation.getLastMessageAt());
            chatIntent.putExtra("blocked", conversation.getBlocked());
            chatIntent.putExtra("fromUserId", conversation.getFromId());
            chatIntent.putExtra("toUserId", conversation.getToUserId());
            chatIntent.putExtra("haveNewMessage", conversation.getNewMessagesCount());
            // Request code 4 must match the check in onActivityResult, or a removed chat will stay
            // in the list.
            startActivityForResult(chatIntent, 4);

            // setNewMessage
            conversation.setNewMessagesCount(0);

            // The peer is whichever side is not the current account: with from 7, to 9 and own id
            // 7, peerId becomes 9.
            long peerId = 0;
            try {
                peerId = conversation.getFromId();
                if (peerId == App.getInstance().getId()) {
                    peerId = conversation.getToUserId();
                }

                // A missing or invalid stored string leaves an empty array, so the loop below does
                // nothing.
                String dialogsJson = App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "dialogs_list", "");
                JSONArray dialogs = new JSONArray();
                if (MainActivity.isValidJson(dialogsJson)) {
                    dialogs = new JSONArray(dialogsJson);
                }

                for (int i = 0; i < dialogs.length(); i++) {

                    // An entry matches if either side is the peer, and only entries that already
                    // carry newMessagesCount are reset; the whole list is written back after each
                    // match.
                    if ((dialogs.getJSONObject(i).getLong("t") == peerId || dialogs.getJSONObject(i).getLong("f") == peerId)
                            && dialogs.getJSONObject(i).has("newMessagesCount")) {
                        dialogs.getJSONObject(i).put("newMessagesCount", 0);
                        // save result
                        App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", dialogs.toString()).apply();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The global unread counter drops by one per opened dialog, whatever that dialog's own
            // count was, and never goes below zero.
            if (App.getInstance().getMessagesCount() > 0) {
                App.getInstance().setMessagesCount(App.getInstance().getMessagesCount() - 1);
                App.getInstance().saveData();
            }
            // Redraws the rows so the tapped one shows its cleared count.
            dialogsAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Returns true as soon as any stored dialog has a positive newMessagesCount, and creates the
     * empty "dialogs_list" key first if it is missing. Any parse failure ends in the catch blocks
     * and returns false.
     */
    public static boolean hasUnreadMessages() {
        try {

            if (!App.getSharedPref().contains(App.getInstance().getPrefPrefix() + "dialogs_list")) {
                App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", "").apply();
            }

            String dialogsJson = App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "dialogs_list", "");
            JSONArray dialogs = new JSONArray();
            if (MainActivity.isValidJson(dialogsJson)) {
                dialogs = new JSONArray(dialogsJson);
            }

            if (dialogs.length() > 0) {
                for (int i = 0; i < dialogs.length(); i++) {
                    JSONObject dialogItem = (JSONObject) dialogs.get(i);

                    // Reading the count with getString and then parseInt accepts both 3 and "3"; a
                    // non-numeric value throws NumberFormatException, which the generic catch
                    // turns into false.
                    if (dialogItem.has("newMessagesCount") && Integer.parseInt(dialogItem.getString("newMessagesCount")) > 0) {
                        return true;
                    }
                }
            }

            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Splits the compact message format, where the first character is the action, the second is
     * the type and the rest is the body; "sthello" gives action "s", type "t" and message "hello".
     * Callers must pass at least two characters, because shorter strings make substring throw an
     * exception that the JSONException catch does not handle.
     */
    public static JSONObject parseMessage(String message) {
        JSONObject parsed = new JSONObject();
        try {

            String firstChar = message.substring(0, 1);
            String secondChar = message.substring(1, 2);
            parsed.put("action", firstChar);
            parsed.put("type", secondChar);
            parsed.put("message", message.substring(2, message.length()));
            parsed.put("msgImgUrl", "");
            parsed.put("stickerImgUrl", "");
            parsed.put("stickerId", 0);


            // Defaults stay 0 unless the body carries a reply marker, so callers can always read
            // these keys.
            parsed.put("replayedCreateAt", 0);
            parsed.put("replayedId", 0);

            // A sticker body is "url,id": "a.png,12" sets stickerImgUrl and msgImgUrl to "a.png",
            // stickerId to 12, and leaves message empty.
            if (parsed.get("type").equals("s")) {
                String[] stickerParts = parsed.get("message").toString().split(",");
                parsed.put("stickerImgUrl", stickerParts[0]);
                parsed.put("stickerId", Integer.parseInt(stickerParts[1]));
                parsed.put("msgImgUrl", stickerParts[0]);
                parsed.put("message", "");
            } else if (parsed.get("type").equals("i")) {
                // An image body with commas uses the first part as the URL and the last part as
                // the caption ("x,y,cap" gives url "x" and message "cap"); without a comma the
                // whole body is the URL.
                if (parsed.get("message").toString().contains(",")) {
                    String[] imageParts = parsed.get("message").toString().split(",");
                    parsed.put("msgImgUrl", imageParts[0]);
                    parsed.put("message", imageParts[imageParts.length - 1]);
                } else {
                    message = message.substring(2, message.length());
                    parsed.put("msgImgUrl", message);
                    parsed.put("message", "");
                }

            }

            // check if this message is a replayed message
            if (parsed.getString("message").contains("_spl_r")) {
                // This runs after type handling, so for images it acts on the caption.
                // "hi_spl_r1700_42" gives message "hi", replayedCreateAt 1700 and replayedId 42.
                String[] messageParts = parsed.getString("message").split("_spl_r");
                parsed.put("message", messageParts[0]);
                parsed.put("replayedCreateAt", Long.parseLong(messageParts[1].split("_")[0]));
                parsed.put("replayedId", Long.parseLong(messageParts[1].split("_")[1]));
            }

        } catch (JSONException e) {
        }
        // If a put throws, the object is returned with whatever fields were set before the
        // failure.
        return parsed;
    }

    /**
     * Returns the text strictly between the first start marker and the next end marker after it;
     * for "a[b]c" with "[" and "]" the result is "b". Misses return the sentinel strings
     * "not_found_start" or "not_found_end", and any exception returns content unchanged.
     */
    public static String extractBetween(String content, String start, String end) {

        try {
            int startIndex = content.indexOf(start);
            if (startIndex != -1) {
                // The end marker is searched only after the start marker, so an end marker that
                // appears earlier in the text is ignored.
                int endIndex = content.indexOf(end, startIndex + start.length());
                if (endIndex != -1) {
                    return content.substring(startIndex + start.length(), endIndex);
                } else {
                    return "not_found_end";
                }
            } else {
                return "not_found_start";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * For each message it finds any stored copy by plain text search, applies the edit, delete or
     * send to that peer's chat string, advances lastSeen, and then rebuilds that peer's entry in
     * "dialogs_list". When userInfo is given, its username, fullname and photo URL replace the
     * ones copied from the old dialog entry.
     */
    public static void saveIncomingMessages(JSONArray messages, JSONObject userInfo) {

        try {


            if (messages.length() > 0) {


                for (int i = 0; i < messages.length(); i++) {
                    JSONObject rcvMessage = messages.getJSONObject(i);

                    JSONObject parsedMessage = parseMessage(rcvMessage.getString("m"));
                    // The peer is the sender unless the sender is this account, in which case it
                    // is the recipient.
                    long with_userId = Long.valueOf(rcvMessage.getString("f"));
                    if (with_userId == App.getInstance().getId()) with_userId = Long.valueOf(rcvMessage.getString("t"));
                    long createAt = Long.parseLong(rcvMessage.get("c").toString());


                    // Each peer has its own preference string that holds a JSON array of raw
                    // messages; it is created empty on first contact.
                    String chatPrefName = App.getInstance().getPrefPrefix() + "_chat_with_" + with_userId;
                    if (!App.getSharedPref().contains(chatPrefName)) {
                        App.getSharedPref().edit().putString(chatPrefName, "").apply();
                    }
                    String chatFullPrf = App.getSharedPref().getString(chatPrefName, "");

                    // set when the stored chat changed so that its dialog entry has to be refreshed
                    boolean chatChanged = false;

                    // A stored message is found only if its text starts with c and ends with t
                    // then f, all quoted as strings. For c 1700, t 9 and f 7 the markers are
                    // {"c":"1700" and t":"9","f":"7"}.
                    String startPrefix = "{\"c\":\"" + rcvMessage.get("c").toString() + "\"";
                    String endPrefix = "t\":\"" + rcvMessage.get("t").toString() + "\",\"f\":\"" + rcvMessage.get("f").toString() + "\"}";

                    String foundedJson = extractBetween(chatFullPrf, startPrefix, endPrefix);
                    if (foundedJson.equals("not_found_start") || foundedJson.equals("not_found_end")) {
                        foundedJson = "";
                    } else {
                        // The full object text is rebuilt so it can be replaced or removed
                        // verbatim inside the chat string.
                        foundedJson = startPrefix + foundedJson + endPrefix;
                    }


                    // check if message proccessed before or not
                    // 1-if deleted and exists we just remove that
                    // an edit of a message not stored here has nothing to change
                    String action = parsedMessage.get("action").toString();
                    if (action.equals("e") && foundedJson.length() > 0) {

                        JSONObject storedMessage = new JSONObject(foundedJson);
                        // If the stored copy has a "g" field and the edit lacks one, the stored
                        // value is spliced into the incoming JSON text right after its "m" field
                        // so it survives the replacement.
                        if (storedMessage.has("g") && !rcvMessage.has("g")) {
                            String rcvStringChunk = ",\"m\":\"" + rcvMessage.getString("m") + "\"";
                            rcvMessage = new JSONObject(rcvMessage.toString().replace(rcvStringChunk, rcvStringChunk + ",\"g\":\"" + storedMessage.getString("g") + "\""));
                        }

                        chatFullPrf = chatFullPrf.replace(foundedJson, rcvMessage.toString());

                        App.getSharedPref().edit().putString(chatPrefName, chatFullPrf).apply();
                        chatChanged = true;
                    } else if (action.equals("d")) {
                        // user delete message


                        if (foundedJson.length() > 0) {
                            // The neighbouring comma is removed along with the object so the array
                            // stays valid: deleting A from [A,B] removes "A,", and deleting B
                            // removes ",B".
                            if (chatFullPrf.contains(foundedJson + ",")) {
                                foundedJson = foundedJson + ",";
                            } else if (chatFullPrf.contains("," + foundedJson)) {
                                foundedJson = "," + foundedJson;
                            }
                            chatFullPrf = chatFullPrf.replace(foundedJson, "");
                            App.getSharedPref().edit().putString(chatPrefName, chatFullPrf).apply();
                            chatChanged = true;

                        }

                    }
                    // A new message is appended to the parsed array. A repeat of a stored one only
                    // replaces the text and leaves chatChanged false, so its dialog entry is not
                    // rebuilt.
                    if (action.equals("s")) {
                        if (foundedJson.length() <= 0) {
                            JSONArray chatMessages = new JSONArray();
                            if (MainActivity.isValidJson(chatFullPrf)) {
                                chatMessages = new JSONArray(chatFullPrf);
                            }

                            // Traced: at 800 entries nothing is removed and the put makes 801; at
                            // 801 one is removed and the put restores 801, so the array holds at
                            // most 801 entries.
                            if (chatMessages.length() > 800) chatMessages.remove(0); // remove first message to save 800 message per user
                            chatMessages.put(rcvMessage);

                            chatFullPrf = chatMessages.toString();
                            App.getSharedPref().edit().putString(chatPrefName, chatFullPrf).apply();
                            chatChanged = true;
                        } else {
                            JSONObject storedMessage = new JSONObject(foundedJson);
                            if (storedMessage.has("g") && !rcvMessage.has("g")) {
                                String rcvStringChunk = ",\"m\":\"" + rcvMessage.getString("m") + "\"";
                                rcvMessage = new JSONObject(rcvMessage.toString().replace(rcvStringChunk, rcvStringChunk + ",\"g\":\"" + storedMessage.getString("g") + "\""));
                            }

                            chatFullPrf = chatFullPrf.replace(foundedJson, rcvMessage.toString());
                            App.getSharedPref().edit().putString(chatPrefName, chatFullPrf).apply();
                        }

                    }


                    // update lastSeen
                    String lastSeenKey = App.getInstance().getPrefPrefix() + "lastSeen_" + with_userId;
                    // lastSeen moves only if the key already exists, the message came from the
                    // peer and it is newer: a stored 1000 and a message at 1200 give 1200.
                    if (App.getSharedPref().contains(lastSeenKey) && (Long.parseLong(rcvMessage.getString("f")) != App.getInstance().getId() && App.getSharedPref().getLong(lastSeenKey, 0) < createAt)) {
                        App.getSharedPref().edit().putLong(lastSeenKey, createAt).apply();
                    }

                    // update_dialog
                    try {

                        if (!App.getSharedPref().contains((App.getInstance().getPrefPrefix() + "dialogs_list"))) {
                            App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", "").apply();
                        }
                        String dialogsJson = App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "dialogs_list", "");
                        JSONArray dialogs = new JSONArray();
                        if (MainActivity.isValidJson(dialogsJson)) {
                            dialogs = new JSONArray(dialogsJson);
                        }

                        // Requires a real change and a chat string longer than "" or "[]"; the
                        // last stored message becomes the new dialog summary.
                        if (chatChanged && chatFullPrf.length() > 5) {
                            JSONArray chatFull = new JSONArray(chatFullPrf);
                            int newMessagesCount = 1;
                            JSONObject lastMessage = chatFull.getJSONObject(chatFull.length() - 1);
                            // The peer's old entry lends its u, n and p to the summary and is then
                            // removed, so the rebuilt entry is appended at the end of the list.
                            for (int j = 0; j < dialogs.length(); j++) {

                                if (dialogs.getJSONObject(j).getLong("t") == with_userId || dialogs.getJSONObject(j).getLong("f") == with_userId) {

                                    // Unread counts change only for messages from the peer while
                                    // that chat is not open. An edit adds 0, deleting a message
                                    // newer than last seen adds -1 and anything else adds 1, all
                                    // on top of the stored count: 2 plus a new message gives 3.
                                    if (!rcvMessage.getString("f").equals(App.getInstance().getId() + "") && App.getInstance().getCurrentChatUserId() != with_userId) {

                                        long lastSeenAt = App.getInstance().getLastSeenAt(with_userId);

                                        if (action.equals("e")) {
                                            newMessagesCount = 0;
                                        } else if (action.equals("d") && createAt > lastSeenAt) {
                                            newMessagesCount = -1;
                                        } else {
                                            newMessagesCount = 1;
                                        }

                                        if (dialogs.getJSONObject(j).has("newMessagesCount")) {
                                            newMessagesCount += dialogs.getJSONObject(j).getInt("newMessagesCount");
                                        }
                                    } else {
                                        newMessagesCount = 1;
                                    }

                                    lastMessage.put("u", dialogs.getJSONObject(j).getString("u"));
                                    lastMessage.put("n", dialogs.getJSONObject(j).getString("n"));
                                    lastMessage.put("p", dialogs.getJSONObject(j).getString("p"));
                                    dialogs.remove(j);
                                    break;
                                } else {
                                    // When no entry matches, the count stays 1, so the first
                                    // message from a new peer shows as one unread.
                                    newMessagesCount = 1;
                                }
                            }

                            // The summary keeps only the parsed text, so the preview has no action
                            // or type prefix and no image URL.
                            lastMessage.put("m", parseMessage(lastMessage.getString("m")).getString("message"));

                            // nothing is unread for negative counts, short chats, the open chat or own messages
                            if (newMessagesCount < 0 || chatFullPrf.length() < 7 || App.getInstance().getCurrentChatUserId() == with_userId || rcvMessage.getString("f").equals("" + App.getInstance().getId())) {
                                // A stored count of 0 plus -1 from a delete ends here as 0 rather
                                // than a negative badge.
                                newMessagesCount = 0;
                            }

                            lastMessage.put("newMessagesCount", newMessagesCount);

                            if (userInfo != null) {
                                lastMessage.put("u", userInfo.getString("_username"));
                                lastMessage.put("n", userInfo.getString("_fullname"));
                                lastMessage.put("p", userInfo.getString("_photourl"));
                            }

                            // Appended last; reloadDialogs reverses the list so the most recently
                            // updated dialog shows first.
                            dialogs.put(lastMessage);

                            App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", dialogs.toString()).apply();
                        } else if (chatFullPrf.length() < 5) { // with out any message
                            for (int j = 0; j < dialogs.length(); j++) {
                                if (dialogs.getJSONObject(j).getLong("t") == with_userId || dialogs.getJSONObject(j).getLong("f") == with_userId) {
                                    dialogs.remove(j);
                                }
                            }
                            App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", dialogs.toString()).apply();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Conversation items are saved as parcelables so onCreate can rebuild the list without
        // reading storage.
        outState.putBoolean("restore", true);
        outState.putInt("messageCreateAt", messageCreateAt);
        outState.putParcelableArrayList("State Adapter Data", dialogItems);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start so partners added while the fragment was stopped appear.
        loadRandomHistory();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Posts the account id and access token, merges all returned messages into storage, then
     * rebuilds the list. An error flag, a missing field or a network error just ends the refresh
     * and shows the current list.
     */
    public void loadChatHistory() {
        showMessage(getText(R.string.msg_loading_2).toString());
        ApiRequest request = new ApiRequest(
                Request.Method.POST, "https://server.example/randomchat/api/v2/method/chat.get", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        // The response can arrive after the fragment is detached, when getText and
                        // the views would no longer be usable.
                        if (isAdded() && getActivity() != null) {
                            try {

                                JSONArray messagesJson = res.getJSONArray("messages");
                                boolean errorResp = res.getBoolean("error");

                                if (!errorResp) {
                                    saveIncomingMessages(messagesJson, null);
                                    reloadDialogs();
                                } else {
                                    updateListState();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                updateListState();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // a failed load ends the refresh and shows the list as it is
                        if (isAdded() && getActivity() != null) updateListState();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                return params;
            }

        };

        App.getInstance().addToRequestQueue(request);

    }

    /**
     * Rebuilds dialogItems from the stored "dialogs_list" array, creating the key if absent, then
     * refreshes the list state and the bottom navigation badges.
     */
    public void reloadDialogs() {

        try {


            if (!App.getSharedPref().contains(App.getInstance().getPrefPrefix() + "dialogs_list")) {
                App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", "").apply();
            }
            String dialogsJson = App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "dialogs_list", "");
            JSONArray dialogs = new JSONArray();
            if (MainActivity.isValidJson(dialogsJson)) {
                dialogs = new JSONArray(dialogsJson);
            }

            dialogItems.clear();
            if (dialogs.length() > 0) {
                for (int i = 0; i < dialogs.length(); i++) {
                    JSONObject dialogItem = (JSONObject) dialogs.get(i);


                    dialogItems.add(new Conversation(dialogItem));
                }
            }
            // saveIncomingMessages appends updated dialogs at the end, so reversing puts the most
            // recent first.
            Collections.reverse(dialogItems);

            updateListState();
            MainActivity.updateBadges(MainActivity.bottomNav, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadMore() {

    }

    public void hideEmptyMessage() {
        messageText.setVisibility(View.GONE);
        splashImage.setVisibility(View.GONE);
    }

    /**
     * Ends any loading state and the refresh spinner, and shows the empty-list text when the
     * adapter has no rows. hasMore is true only when itemCount is exactly 20.
     */
    public void updateListState() {
        hasMore = itemCount == 20;
        dialogsAdapter.notifyDataSetChanged();

        if (dialogsAdapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideEmptyMessage();
        }
        loadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing unless the history key exists. The list is reused and the adapter is built once
     * over it, so later calls only clear, refill, reverse and notify.
     */
    void loadRandomHistory() {
        try {


            if (App.getSharedPref().contains(App.getInstance().getPrefPrefix() + "hhh1")) {

                String historyJson = App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "hhh1", "");

                if (historyItems == null) {
                    historyItems = new ArrayList<JSONObject>();
                } else {
                    historyItems.clear();
                }

                if (MainActivity.isValidJson(historyJson)) {
                    JSONArray history = new JSONArray(historyJson);
                    for (int i = 0; i < history.length(); i++) {
                        historyItems.add(history.getJSONObject(i));
                    }

                    Collections.reverse(historyItems);
                    if (randomHistoryAdapter == null) {
                        randomHistoryAdapter = new ChatHistoryAdapter(getActivity(), historyItems);
                    }

                    // The adapter is set again on every call so the list view created in
                    // onCreateView gets the shared adapter.
                    randomHistoryList.setAdapter(randomHistoryAdapter);
                    randomHistoryAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showMessage(String s) {
        messageText.setText(s);
        messageText.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Offline, only the spinner stops. Online, the partner strip reloads from storage and the
        // chat list is fetched from the server.
        if (App.getInstance().isConnected()) {
            loadRandomHistory();
            messageCreateAt = 0;
            loadChatHistory();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Only ChatActivity's result code 4 is handled; RESULT_OK with data means the chat was
        // removed, at the position sent in the extras (0 if missing).
        if (requestCode == 4) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK && intent != null) {
                int returnedPosition = intent.getIntExtra("position", 0);
                Toast.makeText(getActivity(), getString(R.string.msg_chat_has_been_removed), Toast.LENGTH_SHORT).show();
                dialogItems.remove(returnedPosition);
                dialogsAdapter.notifyDataSetChanged();
                if (dialogsAdapter.getItemCount() == 0) showMessage(getText(R.string.label_empty_list).toString());
                else {
                    hideEmptyMessage();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // On recreation the parcelled items are reused. Either way the adapter exists before
        // onCreateView attaches it.
        if (savedInstanceState != null) {
            dialogItems = savedInstanceState.getParcelableArrayList("State Adapter Data");
            dialogsAdapter = new DialogsAdapter(getActivity(), dialogItems);
            restored = savedInstanceState.getBoolean("restore");
            messageCreateAt = savedInstanceState.getInt("messageCreateAt");
        } else {
            dialogItems = new ArrayList<>();
            dialogsAdapter = new DialogsAdapter(getActivity(), dialogItems);
            restored = false;
            messageCreateAt = 0;
        }
        loadRandomHistory();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialogs list sits inside a NestedScrollView with its own nested scrolling off, so
        // reaching the end of the list is detected through the scroll view.
        View view = inflater.inflate(R.layout.fragment_dialogs, container, false);
        rootView = view;
        getActivity().setTitle(R.string.title_activity_dialogs);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);
        messageText = (TextView) view.findViewById(R.id.message);
        splashImage = (ImageView) view.findViewById(R.id.splash);
        scrollView = (NestedScrollView) view.findViewById(R.id.nested_view);


        dialogsList = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        dialogsList.setLayoutManager(layoutManager);
        dialogsList.setItemAnimator(new DefaultItemAnimator());
        dialogsList.setAdapter(dialogsAdapter);
        randomHistoryList = (RecyclerView) view.findViewById(R.id.recycler_view_random_histroy);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        randomHistoryList.setLayoutManager(layoutManager2);
        randomHistoryList.setItemAnimator(new DefaultItemAnimator());


        dialogsAdapter.setOnItemClickListener(itemClickListener);
        dialogsList.setNestedScrollingEnabled(false);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height: 3000 and 1200 give 1800.
                if (scrollY == ((v.getChildAt(0).getMeasuredHeight()) - v.getMeasuredHeight())
                        && !loadingMore
                        && hasMore
                        && !refreshLayout.isRefreshing()) {

                    refreshLayout.setRefreshing(true);
                    loadingMore = true;
                    loadMore();
                }

            }
        });
        // Reloads both lists from storage only; it makes no network call.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                reloadDialogs();


                loadRandomHistory();

            }
        };
        IntentFilter filter = new IntentFilter("byh.refresh");
        // From API 33 on, runtime receivers must state whether they are exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            getActivity().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, filter);
        }

        // Fills the list at once from stored data, before any refresh.
        reloadDialogs();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView, so the receiver lives only while the view
        // exists.
        getActivity().unregisterReceiver(refreshReceiver);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
