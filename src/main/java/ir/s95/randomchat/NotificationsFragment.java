/*
 * Lists notifications as plain text rows in a ListView. onCreateView binds an ArrayAdapter to the
 * items list and starts loadNotifications. Its reply rebuilds items in place and refreshes the
 * adapter, with describe turning each type code into a phrase. messageView is shared by both
 * paths: it shows the loading text while a request is pending, then the empty-list label, which
 * stays visible only when nothing arrived.
 */
package ir.s95.randomchat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.app.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The finder's notifications tab: the first page of my notifications from notifications.get,
 * newest first, one line each saying who did what and when.
 */
public class NotificationsFragment extends Fragment {
    /**
     * The adapter's backing list, refilled in place by each reply; reassigning it would detach the
     * adapter from new data.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        messageView = (TextView) view.findViewById(R.id.message);
        // The adapter wraps items directly, so changes to items appear only after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(adapter);
        // messageView and adapter must be assigned before this call, because the request path
        // writes to both.
        loadNotifications();
        return view;
    }

    public void loadNotifications() {
        messageView.setText(R.string.msg_loading_2);
        ApiRequest req = new ApiRequest(Method.POST, "https://api.example/randomchat/api/v2/method/notifications.get", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the fragment is detached, and getString would then
                // fail, so the late reply is dropped.
                if (!isAdded()) {
                    return;
                }
                // Clearing first makes a reload replace the rows instead of appending duplicates.
                items.clear();
                JSONArray list = response.optJSONArray("items");
                // A missing "items" array leaves the list empty, which then shows the empty label.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Each row reads sender, phrase, then age; for example a type 6 entry becomes
                    // "<fromUserFullname> <notice_comment text> · <timeAgo>".
                    items.add(item.optString("fromUserFullname") + " " + getString(describe(item.optInt("type"))) + " · " + item.optString("timeAgo"));
                }
                adapter.notifyDataSetChanged();
                // The label text is always set to empty-list, but it is shown only when no rows
                // were added.
                messageView.setText(R.string.label_empty_list);
                messageView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the earlier rows stay as they were and the loading text becomes the
                // empty-list label.
                if (isAdded()) {
                    messageView.setText(R.string.label_empty_list);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // A fixed itemId of 0 makes every load fetch the same starting page rather than
                // continuing from the last item.
                params.put("itemId", "0");
                return params;
            }
        };
        App.getInstance().addToRequestQueue(req);
    }

    /**
     * What a notification of this push type says its sender did.
     */
    private static int describe(int type) {
        // Only the six listed codes get their own phrase.
        switch (type) {
            case 3:
                return R.string.notice_like;
            case 6:
                return R.string.notice_comment;
            case 7:
                return R.string.notice_friend_request;
            case 12:
                return R.string.notice_friend_accepted;
            case 14:
                return R.string.notice_gift;
            case 20:
                return R.string.notice_item_like;
            // Every other code, including any unknown one, is described as a match.
            default:
                return R.string.notice_match;
        }
    }
}
