/*
 * Shows a paged grid of the profiles returned by the server's fans request for one profile. That
 * profile is the intent's profileId or, failing that, the signed-in account. onCreate creates or
 * restores the list and adapter. onCreateView builds the grid and starts the first load unless
 * state was restored. loadFans posts a request whose response clears or extends the list, and
 * updateView then redraws it. Paging comes from pull-to-refresh and from a bottom-of-scroll
 * listener, which share the itemId cursor and the isReloading and hasMore flags.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.adapter.ProfileAdapter;
import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Friend;
import ir.s95.randomchat.view.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the SwipeRefreshLayout's listener in onCreateView, so a pull on the list calls
 * onRefresh.
 */
public class FansFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Profiles shown in the grid, handed to ProfileAdapter in onCreate; loadFans clears or appends
     * to it and then calls updateView, which notifies the adapter.
     */
    private ArrayList<Friend> items;
    private ProfileAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView messageView;
    ImageView splashImage;
    NestedScrollView nestedScrollView;
    RecyclerView recyclerView;
    /**
     * Profile whose fans are requested; a missing intent extra reads as 0, which onCreate replaces
     * with the signed-in account's id.
     */
    private long profileId = 0;
    /**
     * Paging cursor from the last response; 0 requests the first page and also makes the next
     * response replace the list.
     */
    private int itemId = 0;
    /**
     * Size of the latest page, reset to 0 at the start of each response; updateView derives
     * hasMore from it.
     */
    private int itemCount = 0;
    /**
     * True only while a scroll-triggered load is in flight, so further bottom hits are ignored and
     * the response appends instead of replacing.
     */
    private Boolean isReloading = false;
    /**
     * Whether the last page was full; the scroll listener requests another page only while this is
     * true.
     */
    private Boolean hasMore = false;
    /**
     * True after re-creation from a saved bundle, which stops onCreateView from sending the first
     * request again.
     */
    private Boolean restored = false;

    /**
     * Saves the list, cursor and has-more flag for onCreate; profileId is not saved because onCreate reads it
     * again from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", hasMore);
        // The constant true lets onCreate tell a re-created fragment from a fresh one.
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    /**
     * Queues one request for the page after itemId; the answer arrives later through the listeners
     * below, and updateView in either listener stops the spinner set here.
     */
    public void loadFans() {

        swipeRefreshLayout.setRefreshing(true);

        ApiRequest request = new ApiRequest(Request.Method.POST,
                "https://server.example/randomchat/api/v2/method/profile.getFans", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A response can arrive after the fragment is detached; returning here
                        // keeps updateView, which calls getText and touches views, from running on
                        // a detached fragment.
                        if (!isAdded() || getActivity() == null) return;

                        // Every response, error or not, saves App.likesCount to preferences under
                        // the account key followed by "previus_likesCount", then sets the count to
                        // 0.
                        App.getPreferences().edit().putInt(App.getInstance().getAccountKey() + "previus_likesCount", App.likesCount).apply();
                        App.getInstance().setLikesCount(0);

                        // A paging load (isReloading true) appends to the list; a first page (a
                        // first load, a pull-to-refresh, or a paging load after a failed refresh
                        // with itemId 0) replaces it.
                        if (!isReloading || itemId == 0) items.clear();

                        try {
                            // Reset before parsing so an error flag, a missing items array or a
                            // JSONException all leave itemCount 0 and hasMore false.
                            itemCount = 0;

                            // The list was already cleared for a first page, so a first-page
                            // response with error true ends with an empty grid and the empty-list
                            // message.
                            if (!jsonObject.getBoolean("error")) {

                                // Cursor for the next page, read as int and sent back as "itemId"
                                // by getParams().
                                itemId = jsonObject.getInt("itemId");

                                if (jsonObject.has("items")) {

                                    JSONArray list = jsonObject.getJSONArray("items");

                                    // Example: 20 objects give itemCount 20 and later hasMore
                                    // true; 7 objects give hasMore false and stop paging.
                                    itemCount = list.length();

                                    if (itemCount > 0) {
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject jsonItem = (JSONObject) list.get(i);
                                            // Each element becomes a Friend and is appended after
                                            // existing items, so pages stack in server order.
                                            Friend item = new Friend(jsonItem);
                                            items.add(item);
                                        }
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            // Items parsed before the failing field stay in the list; finally
                            // still calls updateView so the spinner stops.
                            e.printStackTrace();
                        } finally {
                            updateView();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same detached check as the success path; on a network error nothing is cleared
                // or parsed, and updateView keeps hasMore from the previous itemCount.
                if (!isAdded() || getActivity() == null) return;

                updateView();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the request body, so the values are those
                // current when the request is sent.
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("accountId", Long.toString(App.getInstance().getId()));
                requestParams.put("accessToken", App.getInstance().getAccessToken());
                requestParams.put("profileId", Long.toString(profileId));
                // itemId is an int, widened to long for the string; 0 asks for the first page.
                requestParams.put("itemId", Long.toString(itemId));
                requestParams.put("language", "en");
                return requestParams;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
        splashImage.setVisibility(View.GONE);
    }

    /**
     * Common end of every load, success or error: recomputes hasMore, redraws, picks the message
     * and releases isReloading and the spinner. With pages of 20, a 20-item response leaves
     * hasMore true; 7 items or an error leave it false.
     */
    public void updateView() {

        // a full page means more items may follow
        hasMore = (itemCount == 20);

        adapter.notifyDataSetChanged();

        // Uses the adapter's full count, not the last page's, so an empty later page does not
        // bring back the empty-list text.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        }
        else {
            hideMessage();
        }

        // Cleared on both paths, which is what lets the scroll listener start another page.
        isReloading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the text together with the splash image; used for both the loading text and the
     * empty-list text.
     */
    public void showMessage(String msg) {

        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Online, resetting itemId with isReloading false makes the response replace the list;
        // offline, only the spinner started by the pull is stopped.
        if (App.getInstance().isConnected()) {
            itemId = 0;
            loadFans();
        }
        else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle restores the list, cursor and flags and sets restored, so onCreateView
        // sends no request.
        if (savedInstanceState != null) {

            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new ProfileAdapter(getActivity(), items, "");
            hasMore = savedInstanceState.getBoolean("viewMore");
            restored = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");

        } else {
            items = new ArrayList<>();
            adapter = new ProfileAdapter(getActivity(), items, "");
            restored = false;
            itemId = 0;
        }

        // Read on every create, restored or not; a missing extra gives 0, which falls back to the
        // account's own id.
        profileId = getActivity().getIntent().getLongExtra("profileId", 0);
        if (profileId == 0) profileId = App.getInstance().getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_likes, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.container_items);
        swipeRefreshLayout.setOnRefreshListener(this);

        messageView = (TextView) rootView.findViewById(R.id.message);

        splashImage = (ImageView) rootView.findViewById(R.id.splash);

        nestedScrollView = rootView.findViewById(R.id.nested_view);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Two columns unless isAdded() allows asking GridUtils.
        int spanCount = 2;

        if (isAdded()) {
            spanCount = GridUtils.getGridSpanCount(getActivity());
        }

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // 4 dp of spacing converted to pixels, with the same span count as the layout manager so
        // the gaps match the columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, GridUtils.dpToPx(getActivity(), 4), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // A tap opens ProfileActivity with that entry's profileId, the same extra this fragment
        // reads in onCreate.
        adapter.setItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Friend friend, int position) {

                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra("profileId", friend.getProfileId());
                startActivity(profileIntent);
            }
        });

        // With nested scrolling off, the outer NestedScrollView does the scrolling, and its scroll
        // position drives paging below.
        recyclerView.setNestedScrollingEnabled(false);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                          int oldScrollX, int oldScrollY) {

                // load the next page when scrolled to the bottom
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {

                    // The bottom is reached when scrollY equals content height minus view height;
                    // e.g. 3000 px of content in an 1800 px view hits it at scrollY 1200. A page
                    // loads only if none is pending and the last page was full.
                    if (!isReloading && hasMore) {

                        // A running pull-to-refresh also blocks paging; isReloading is set before
                        // loadFans so the response appends.
                        if (!swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(true);
                            isReloading = true;
                            loadFans();
                        }
                    }
                }
            }
        });

        // A restored fragment shows its grid or the empty text at once; a fresh fragment has an
        // empty list here.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        }
        else {
            hideMessage();
        }

        // Only a fresh fragment loads. It first shows the loading text, replacing the empty text,
        // and then requests page 0, whose response replaces the list.
        if (!restored) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadFans();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
