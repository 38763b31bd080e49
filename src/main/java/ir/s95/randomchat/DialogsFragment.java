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
    private int messageCreateAt = 0;
    private int itemCount = 0;
    private Boolean loadingMore = false;
    private Boolean hasMore = false;
    private Boolean restored = false;
    private DialogsAdapter dialogsAdapter;
    private ArrayList<Conversation> dialogItems;
    private ArrayList<JSONObject> historyItems;
    private ChatHistoryAdapter randomHistoryAdapter;
    Handler handler = new Handler();
    int selectedIndex = 0;

    long lastClickTime = 0;
    DialogsAdapter.ItemClickListener itemClickListener = new DialogsAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View view, Conversation chat_item, int adapterPosition) {
            // mis-clicking prevention, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {

                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            chatIntent = new Intent(getActivity(), ChatActivity.class);
            chatIntent.putExtra("position", adapterPosition);
            chatIntent.putExtra("chatId", chat_item.getStatus());
            chatIntent.putExtra("profileId", chat_item.getRecipientId());
            chatIntent.putExtra("withProfile", chat_item.getDisplayName());
            chatIntent.putExtra("with_user_username", chat_item.getUserName());
            chatIntent.putExtra("with_user_fullname", chat_item.getDisplayName());
            chatIntent.putExtra("with_user_photo_url", chat_item.getPhoto());
            chatIntent.putExtra("with_user_state", chat_item.getMessageCount());
            chatIntent.putExtra("with_user_verified", chat_item.getLastMessageAt());
            chatIntent.putExtra("blocked", chat_item.getBlocked());
            chatIntent.putExtra("fromUserId", chat_item.getFromId());
            chatIntent.putExtra("toUserId", chat_item.getTime());
            chatIntent.putExtra("haveNewMessage", chat_item.getNewMessagesCount());
            startActivityForResult(chatIntent, 4);

            // setNewMessage
            chat_item.setNewMessagesCount(0);

            long peerId = 0;
            try {
                peerId = chat_item.getFromId();
                if (peerId == App.getInstance().getId()) {
                    peerId = chat_item.getTime();
                }

                String dialogsJson = App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "dialogs_list", "");
                JSONArray dialogs = new JSONArray();
                if (MainActivity.isValidJson(dialogsJson)) {
                    dialogs = new JSONArray(dialogsJson);
                }

                for (int i = 0; i < dialogs.length(); i++) {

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
            if (App.getInstance().getMessagesCount() > 0) {
                App.getInstance().setMessagesCount(App.getInstance().getMessagesCount() - 1);
                App.getInstance().saveData();
            }
            dialogsAdapter.notifyDataSetChanged();

        }
    };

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

    public static JSONObject parseMessage(String message) {
        JSONObject jo = new JSONObject();
        try {

            String firstChar = message.substring(0, 1);
            String secondChar = message.substring(1, 2);
            jo.put("action", firstChar);
            jo.put("type", secondChar);
            jo.put("message", message.substring(2, message.length()));
            jo.put("msgImgUrl", "");
            jo.put("stickerImgUrl", "");
            jo.put("stickerId", 0);


            jo.put("replayedCreateAt", 0);
            jo.put("replayedId", 0);

            if (jo.get("type").equals("s")) {
                String[] stickerParts = jo.get("message").toString().split(",");
                jo.put("stickerImgUrl", stickerParts[0]);
                jo.put("stickerId", Integer.parseInt(stickerParts[1]));
                jo.put("msgImgUrl", stickerParts[0]);
                jo.put("message", "");
            } else if (jo.get("type").equals("i")) {
                if (jo.get("message").toString().contains(",")) {
                    String[] imageParts = jo.get("message").toString().split(",");
                    jo.put("msgImgUrl", imageParts[0]);
                    jo.put("message", imageParts[imageParts.length - 1]);
                } else {
                    message = message.substring(2, message.length());
                    jo.put("msgImgUrl", message);
                    jo.put("message", "");
                }

            }

            // check if this message is a replayed message
            if (jo.getString("message").contains("_spl_r")) {
                String[] messageParts = jo.getString("message").split("_spl_r");
                jo.put("message", messageParts[0]);
                jo.put("replayedCreateAt", Long.parseLong(messageParts[1].toString().split("_")[0]));
                jo.put("replayedId", Long.parseLong(messageParts[1].toString().split("_")[1]));
            }

        } catch (JSONException e) {
        }
        return jo;
    }

    public static String extractBetween(String content, String start, String end) {

        try {
            int a = content.indexOf(start);
            if (a != -1) {
                int b = content.indexOf(end, a + start.length());
                if (b != -1) {
                    return content.substring(a + start.length(), b);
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

    public static void saveIncomingMessages(JSONArray messages, JSONObject userInfo) {

        try {


            if (messages.length() > 0) {


                for (int i = 0; i < messages.length(); i++) {
                    JSONObject rcvMessage = messages.getJSONObject(i);

                    JSONObject parsedMessage = parseMessage(rcvMessage.getString("m"));
                    long with_userId = Long.valueOf(rcvMessage.getString("f"));
                    if (with_userId == App.getInstance().getId()) with_userId = Long.valueOf(rcvMessage.getString("t"));
                    long mCreateAt = Long.parseLong(rcvMessage.get("c").toString());


                    String chatPrefName = App.getInstance().getPrefPrefix() + "_chat_with_" + with_userId;
                    if (!App.getSharedPref().contains(chatPrefName)) {
                        App.getSharedPref().edit().putString(chatPrefName, "").apply();
                    }
                    String chatFullPrf = App.getSharedPref().getString(chatPrefName, "");

                    // set when the stored chat changed so that its dialog entry has to be refreshed
                    boolean chatChanged = false;

                    String startPrefix = "{\"c\":\"" + rcvMessage.get("c").toString() + "\"";
                    String endPrefix = "t\":\"" + rcvMessage.get("t").toString() + "\",\"f\":\"" + rcvMessage.get("f").toString() + "\"}";

                    String foundedJson = extractBetween(chatFullPrf, startPrefix, endPrefix);
                    if (foundedJson.equals("not_found_start") || foundedJson.equals("not_found_end")) {
                        foundedJson = "";
                    } else {
                        foundedJson = startPrefix + foundedJson + endPrefix;
                    }


                    // check if message proccessed before or not
                    // 1-if deleted and exists we just remove that
                    // an edit of a message not stored here has nothing to change
                    String action = parsedMessage.get("action").toString();
                    String logString = "";
                    logString += rcvMessage.toString();
                    if (action.equals("e") && foundedJson.length() > 0) {

                        JSONObject en = new JSONObject(foundedJson);
                        if (en.has("g") && !rcvMessage.has("g")) {
                            String rcvStringChunk = ",\"m\":\"" + rcvMessage.getString("m") + "\"";
                            rcvMessage = new JSONObject(rcvMessage.toString().replace(rcvStringChunk, rcvStringChunk + ",\"g\":\"" + en.getString("g") + "\""));
                        }

                        String log = "1 " + foundedJson;
                        logString += "2 " + rcvMessage.toString();
                        chatFullPrf = chatFullPrf.replace(foundedJson, rcvMessage.toString());

                        App.getSharedPref().edit().putString(chatPrefName, chatFullPrf).apply();
                        chatChanged = true;
                    } else if (action.equals("d")) {
                        // user delete message


                        if (foundedJson.length() > 0) {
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
                    if (action.equals("s")) {
                        if (foundedJson.length() <= 0) {
                            logString = "message saved" + rcvMessage.toString() + "   " + chatFullPrf;
                            JSONArray bodyj = new JSONArray();
                            if (MainActivity.isValidJson(chatFullPrf)) {
                                bodyj = new JSONArray(chatFullPrf);
                            }

                            if (bodyj.length() > 800) bodyj.remove(0); // remove first message to save 800 message per user
                            bodyj.put(rcvMessage);

                            chatFullPrf = bodyj.toString();
                            App.getSharedPref().edit().putString(chatPrefName, chatFullPrf).apply();
                            chatChanged = true;
                        } else {
                            logString = "message allready saved" + rcvMessage.toString() + "   " + chatFullPrf;
                            JSONObject en = new JSONObject(foundedJson);
                            if (en.has("g") && !rcvMessage.has("g")) {
                                String rcvStringChunk = ",\"m\":\"" + rcvMessage.getString("m") + "\"";
                                rcvMessage = new JSONObject(rcvMessage.toString().replace(rcvStringChunk, rcvStringChunk + ",\"g\":\"" + en.getString("g") + "\""));
                            }

                            chatFullPrf = chatFullPrf.replace(foundedJson, rcvMessage.toString());
                            App.getSharedPref().edit().putString(chatPrefName, chatFullPrf).apply();
                        }

                    }


                    // update lastSeen
                    String _key = App.getInstance().getPrefPrefix() + "lastSeen_" + with_userId;
                    if (App.getSharedPref().contains(_key) && (Long.parseLong(rcvMessage.getString("f")) != App.getInstance().getId() && App.getSharedPref().getLong(_key, 0) < mCreateAt)) {
                        App.getSharedPref().edit().putLong(_key, mCreateAt).apply();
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

                        if (chatChanged && chatFullPrf.length() > 5) {
                            JSONArray chatFull = new JSONArray(chatFullPrf);
                            int msgSize_ = 1;
                            JSONObject foundedJsonObject = chatFull.getJSONObject(chatFull.length() - 1);
                            for (int i_ = 0; i_ < dialogs.length(); i_++) {

                                if (dialogs.getJSONObject(i_).getLong("t") == with_userId || dialogs.getJSONObject(i_).getLong("f") == with_userId) {

                                    if (!rcvMessage.getString("f").equals(App.getInstance().getId() + "") && App.getInstance().getCurrentChatUserId() != with_userId) {

                                        long lastSeenAt = App.getInstance().getLastSeenAt(with_userId);

                                        if (action.equals("e")) {
                                            msgSize_ = 0;
                                        } else if (action.equals("d") && mCreateAt > lastSeenAt) {
                                            msgSize_ = -1;
                                        } else {
                                            msgSize_ = 1;
                                        }

                                        if (dialogs.getJSONObject(i_).has("newMessagesCount")) {
                                            msgSize_ += dialogs.getJSONObject(i_).getInt("newMessagesCount");
                                        }
                                    } else {
                                        msgSize_ = 1;
                                    }

                                    foundedJsonObject.put("u", dialogs.getJSONObject(i_).getString("u"));
                                    foundedJsonObject.put("n", dialogs.getJSONObject(i_).getString("n"));
                                    foundedJsonObject.put("p", dialogs.getJSONObject(i_).getString("p"));
                                    dialogs.remove(i_);
                                    break;
                                } else {
                                    msgSize_ = 1;
                                }
                            }

                            foundedJsonObject.put("m", parseMessage(foundedJsonObject.getString("m")).getString("message"));

                            // nothing is unread for negative counts, short chats, the open chat or own messages
                            if (msgSize_ < 0 || chatFullPrf.length() < 7 || App.getInstance().getCurrentChatUserId() == with_userId || rcvMessage.getString("f").equals("" + App.getInstance().getId())) {
                                msgSize_ = 0;
                            }

                            foundedJsonObject.put("newMessagesCount", msgSize_);

                            if (userInfo != null) {
                                foundedJsonObject.put("u", userInfo.getString("_username"));
                                foundedJsonObject.put("n", userInfo.getString("_fullname"));
                                foundedJsonObject.put("p", userInfo.getString("_photourl"));
                            }

                            dialogs.put(foundedJsonObject);

                            App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", dialogs.toString()).apply();
                        } else if (chatFullPrf.length() < 5) { // with out any message
                            for (int i_ = 0; i_ < dialogs.length(); i_++) {
                                if (dialogs.getJSONObject(i_).getLong("t") == with_userId || dialogs.getJSONObject(i_).getLong("f") == with_userId) {
                                    dialogs.remove(i_);
                                }
                            }
                            App.getSharedPref().edit().putString(App.getInstance().getPrefPrefix() + "dialogs_list", dialogs.toString()).apply();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        logString = "update_dialog_excep" + e.toString() + "         " + messages.toString();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String le = "JSONException4 : " + e.toString() + "         " + messages.toString();

        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("restore", true);
        outState.putInt("messageCreateAt", messageCreateAt);
        outState.putParcelableArrayList("State Adapter Data", dialogItems);
    }

    @Override
    public void onStart() {
        super.onStart();

        loadRandomHistory();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public void loadChatHistory() {
        showMessage(getText(R.string.msg_loading_2).toString());
        ApiRequest call_messages_request = new ApiRequest(
                Request.Method.POST, "https://server.example/randomchat/api/v2/method/chat.get", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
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

        App.getInstance().addToRequestQueue(call_messages_request);

    }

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


                    dialogItem.has("newMessagesCount");

                    Conversation conversationn = new Conversation(dialogItem);
                    dialogItems.add(conversationn);
                }
            }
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

    void loadRandomHistory() {
        try {


            if (App.getSharedPref().contains(App.getInstance().getPrefPrefix() + "hhh1")) {

                String s1Json = App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "hhh1", "");

                if (historyItems == null) {
                    historyItems = new ArrayList<JSONObject>();
                } else {
                    historyItems.clear();
                }

                if (MainActivity.isValidJson(s1Json)) {
                    JSONArray s1Array = new JSONArray(s1Json);
                    for (int i = 0; i < s1Array.length(); i++) {
                        historyItems.add(s1Array.getJSONObject(i));
                    }

                    Collections.reverse(historyItems);
                    if (randomHistoryAdapter == null) {
                        randomHistoryAdapter = new ChatHistoryAdapter(getActivity(), historyItems);
                    }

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
        if (requestCode == 4) {
            getActivity();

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
    public void onCreateOptionsMenu(Menu menu_layer0, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu_layer0, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView_layer0 = inflater.inflate(R.layout.fragment_dialogs, container, false);
        rootView = rootView_layer0;
        getActivity().setTitle(R.string.title_activity_dialogs);
        refreshLayout = (SwipeRefreshLayout) rootView_layer0.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);
        messageText = (TextView) rootView_layer0.findViewById(R.id.message);
        splashImage = (ImageView) rootView_layer0.findViewById(R.id.splash);
        scrollView = (NestedScrollView) rootView_layer0.findViewById(R.id.nested_view);


        dialogsList = (RecyclerView) rootView_layer0.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        dialogsList.setLayoutManager(layoutManager);
        dialogsList.setItemAnimator(new DefaultItemAnimator());
        dialogsList.setAdapter(dialogsAdapter);
        randomHistoryList = (RecyclerView) rootView_layer0.findViewById(R.id.recycler_view_random_histroy);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        randomHistoryList.setLayoutManager(layoutManager2);
        randomHistoryList.setItemAnimator(new DefaultItemAnimator());


        dialogsAdapter.setOnItemClickListener(itemClickListener);
        dialogsList.setNestedScrollingEnabled(false);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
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
            getActivity().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, filter);
        }

        reloadDialogs();


        return rootView_layer0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(refreshReceiver);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
