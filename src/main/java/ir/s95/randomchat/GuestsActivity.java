/*
 * Pages through guests.get into a grid of profile tiles, starting once from onCreate. The itemId
 * field is the cursor: each reply stores its new value, appends its items and, if exactly 20 came,
 * asks again with it, so requests run one at a time until a short page, an error reply or a
 * network failure calls loadingComplete.
 */
package ir.s95.randomchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.adapter.ProfileAdapter;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.base.ProgressActivity;
import ir.s95.randomchat.model.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts that opened my profile, newest first, as a grid of tiles that open their profiles,
 * in the matches list's layout. guests.get gives 20 a page with the itemId cursor; the pages are
 * read one after another until one is short.
 */
public class GuestsActivity extends ProgressActivity {

    /**
     * Only appended to, never cleared, since loading runs once per screen.
     */
    private ArrayList<Friend> items = new ArrayList<>();
    private ProfileAdapter adapter;
    TextView messageView;
    /**
     * Starts at 0, which asks for the newest page; each successful reply overwrites it before the
     * next request reads it in getParams.
     */
    private int itemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_matches);
        // The list layout's pull-to-refresh has no use here.
        findViewById(R.id.container_items).setEnabled(false);

        messageView = (TextView) findViewById(R.id.message);
        // Shows the loading text until loadingComplete replaces it.
        messageView.setText(R.string.msg_loading_2);
        messageView.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, GridUtils.getGridSpanCount(this)));
        adapter = new ProfileAdapter(this, items, "guests");
        adapter.setItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Friend friend, int position) {
                Intent profileIntent = new Intent(GuestsActivity.this, ProfileActivity.class);
                // The tile's getProfileId value, not getId, is what the profile screen receives.
                profileIntent.putExtra("profileId", friend.getProfileId());
                startActivity(profileIntent);
            }
        });
        recyclerView.setAdapter(adapter);

        loadGuests();
    }

    public void loadGuests() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/guests.get", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays 0 when the reply flags an error or lacks itemId or items, so such
                        // a reply ends the chain.
                        int itemCount = 0;
                        try {
                            // getBoolean throws when error is absent; the catch below turns that
                            // into an empty page.
                            if (!response.getBoolean("error")) {
                                itemId = response.getInt("itemId");
                                JSONArray list = response.getJSONArray("items");
                                itemCount = list.length();
                                for (int i = 0; i < list.length(); i++) {
                                    items.add(new Friend(list.getJSONObject(i)));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Example: 53 guests come as 20, 20 and 13, so three requests run and the
                        // third reply calls loadingComplete.
                        if (itemCount == 20) loadGuests();
                        else loadingComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure keeps the pages already in items and still shows them.
                        loadingComplete();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Integer.toString(itemId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    public void loadingComplete() {
        adapter.notifyDataSetChanged();
        messageView.setText(R.string.label_empty_list);
        // The empty label appears only when the adapter reports no items.
        messageView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
