/*
 * Shows a grid of one profile's matches, loaded page by page from the server with Volley POST
 * requests. onCreate restores or creates the item list and picks the profile id. onCreateView
 * wires the grid, swipe-to-refresh and scroll listener and starts the first load. loadMatches
 * sends the request, and its callbacks fill the list and end in finishLoading. The list, the
 * itemId paging cursor and the loadingMore and viewMore flags are shared across these steps: a
 * refresh resets the cursor and replaces the list, while scrolling to the end appends the next
 * page.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.adapter.ProfileAdapter;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {

    TextView emptyMessage;
    ImageView splashView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private ProfileAdapter adapter;
    private ArrayList<Friend> items;
    /**
     * Profile whose matches are listed. It is set in onCreate from the host intent, and falls back
     * to the signed-in account id when the extra is absent or 0.
     */
    private long profileId = 0;
    /**
     * itemId is the paging cursor sent with each request and replaced by the value the server
     * returns; 0 asks for the first page. itemCount holds the size of the last parsed batch and
     * decides viewMore.
     */
    private int itemId = 0, itemCount = 0;
    /**
     * Scroll positions sampled by the scroll listener to detect when the end of the grid has been
     * reached.
     */
    int visibleItemCount = 0, firstVisibleItem = 0, totalItemCount = 0;
    /**
     * loadingMore marks an append in progress, so the response keeps existing items and the scroll
     * listener does not send another request. viewMore is true while another page may exist.
     * restore tells onCreateView that items came from saved state and no first load is needed.
     */
    private Boolean loadingMore = false, viewMore = false, restore = false;

    public MatchesFragment() {
        // Required empty public constructor
    }

    /**
     * Saves the loaded list, cursor and viewMore so a recreated fragment can show them without
     * fetching again. restore is stored as true here, so the new instance skips its first load.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", viewMore);
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    /**
     * Sends one page request for profileId starting at itemId, and shows the refresh spinner until
     * finishLoading stops it. Callers set itemId to 0 for a fresh list, or set loadingMore first
     * to append the next page.
     */
    public void loadMatches() {
        refreshLayout.setRefreshing(true);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/matches.get", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Ignore the response when the fragment has no activity
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // Items are appended only when paging; a first load or a refresh replaces the
                // whole list, so old entries are cleared before the new batch is added.
                if (!loadingMore) {
                    items.clear();
                }
                try {
                    // Reset before parsing, so an error response or a missing items array leaves a
                    // count of 0, which makes finishLoading clear viewMore.
                    itemCount = 0;

                    // Check for error node in json
                    if (!response.getBoolean("error")) {
                        // A first-page load resets the app-wide matches counter, which
                        // MenuFragment reads to decide whether to show its matches badge.
                        if (itemId == 0 ) {
                            App.getInstance().setMatchesCount(0);
                        }
                        // The returned itemId becomes the cursor for the next page request.
                        itemId = response.getInt("itemId");
                        if (response.has("items")) {
                            JSONArray itemsArray = response.getJSONArray("items");
                            itemCount = itemsArray.length();
                            if (itemCount > 0) {
                                // looping through all
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject itemObject = (JSONObject) itemsArray.get(i);
                                    // Each array entry is turned into a Friend by the Friend
                                    // constructor and added to the list the adapter displays.
                                    Friend friend = new Friend(itemObject);
                                    items.add(friend);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, after an error flag and after a parse failure alike, so
                    // the spinner stops and the loading flag is cleared in each of these cases.
                    finishLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ignore the error when the fragment has no activity
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // A network failure keeps the current items and only updates the empty state and
                // loading flags.
                finishLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Request parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("itemId", Long.toString(itemId));
                // The language parameter is sent as "en" on every request.
                params.put("language", "en");

                return params;
            }

        };
        App.getInstance().addToRequestQueue(objectRequest);
    }

    public void hideEmptyState() {
        emptyMessage.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    /**
     * Shared end step of both callbacks. A batch of exactly 20 items enables further paging: for
     * example, 20 results give viewMore true and 7 give false, so the scroll listener stops asking
     * once a short page arrives. The grid is then redrawn, and the empty message shows only when
     * the adapter has no items.
     */
    public void finishLoading() {
        viewMore = (itemCount == 20);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            showEmptyState(getText(R.string.label_empty_list).toString());
        } else {
            hideEmptyState();
        }

        // Cleared only after the batch is displayed, so the scroll listener can request the next
        // page from this point on.
        loadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    public void showEmptyState(String text) {
        emptyMessage.setText(text);
        emptyMessage.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Without a connection the spinner is dismissed at once and the list is left as it is.
        // Otherwise the cursor is reset to 0, so loadMatches fetches the first page and replaces
        // the list.
        if (App.getInstance().isConnected()) {
            itemId = 0;
            loadMatches();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // After recreation the saved list becomes the adapter's data, so the grid shows the
        // previous items and paging continues from the saved cursor.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new ProfileAdapter(getActivity(), items, "");
            viewMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");

        } else {
            items = new ArrayList<Friend>();
            adapter = new ProfileAdapter(getActivity(), items, "");
            restore = false;
            itemId = 0;
        }

        // The profile id comes from the hosting activity's intent; when that extra is missing or
        // 0, the signed-in account's own id is used.
        profileId = getActivity().getIntent().getLongExtra("profileId", 0);
        if (profileId == 0) {
            profileId = App.getInstance().getId();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        emptyMessage = (TextView) view.findViewById(R.id.message);
        splashView = (ImageView) view.findViewById(R.id.splash);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // GridLayoutManager extends LinearLayoutManager, which lets the scroll listener call
        // findFirstVisibleItemPosition on this reference. The column count comes from GridUtils
        // for the current activity.
        final LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), GridUtils.getGridSpanCount(getActivity()));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling back up does not trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (!loadingMore) {
                        // True once the last item is on screen. For example, with first visible
                        // position 12, 8 visible children and 20 items, 12 + 8 = 20 reaches the
                        // end and the next page is requested.
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            // Skips paging when the last batch was short or a refresh is already
                            // running, so a page load does not start on top of a refresh.
                            if (viewMore && !refreshLayout.isRefreshing()) {
                                loadingMore = true;
                                loadMatches();
                            }
                        }
                    }
                }
            }
        });

        adapter.setItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Friend friend, int position) {
                // Opens the tapped match's profile by passing its profile id.
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("profileId", friend.getProfileId());
                startActivity(intent);
            }
        });

        // Reflects the current adapter contents, which after a restore are the saved items.
        if (adapter.getItemCount() == 0) {
            showEmptyState(getText(R.string.label_empty_list).toString());
        } else {
            hideEmptyState();
        }

        // On a fresh start, the loading text replaces the empty message until the first response
        // arrives; restored fragments skip this request.
        if (!restore) {
            showEmptyState(getText(R.string.msg_loading_2).toString());
            loadMatches();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
