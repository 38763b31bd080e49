/*
 * Shows a three-column grid of gallery items fetched page by page from a POST endpoint, with
 * pull-to-refresh and automatic loading when the user scrolls to the end. Paging runs on the
 * itemId cursor: each request sends the current value, each successful response replaces it, and 0
 * asks for the first page. The loading, hasMore and restore flags coordinate the scroll listener,
 * refresh and saved-state paths. The scroll listener starts a page request only when no load or
 * refresh is running, and onLoadFinished closes both the success and failure paths. The list,
 * cursor and flags are saved in the bundle and read back in onCreate.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.adapter.GalleryAdapter;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.GalleryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TextView emptyMessage;
    ImageView splashView;
    /**
     * The adapter is built on this same list, so clearing or appending here changes what the grid
     * shows once notifyDataSetChanged runs.
     */
    private ArrayList<GalleryItem> items;
    private GalleryAdapter adapter;
    /**
     * loading is true while a scroll-triggered page is in flight, hasMore says whether the last
     * page was full, and restore marks that state came from a saved bundle.
     */
    private Boolean loading = false, hasMore = false, restore = false;
    /**
     * itemId is the paging cursor sent to the server, and loadedCount is the number of items in
     * the latest parsed response.
     */
    private int itemId = 0, loadedCount = 0;
    /**
     * These are scratch values, refreshed by the scroll listener on each downward scroll.
     */
    int firstVisibleIndex = 0, visibleCount = 0, totalCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Obtain data from last saved state
        if(null != savedInstanceState) {
            // The saved list becomes both this field and the adapter's data, so the grid reappears
            // without a network call.
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new GalleryAdapter(getActivity(), items);

            hasMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<>();
            adapter = new GalleryAdapter(getActivity(), items);

            restore = false;
            itemId = 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream, container, false);

        // Set listener
        refreshLayout = rootView.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        emptyMessage = rootView.findViewById(R.id.message);
        splashView = rootView.findViewById(R.id.splash);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Places three items in each row; the layout manager's counts used below are counts of
        // items, not rows.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward scrolls are ignored.
                if (dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Fires when the last item is visible. For example, 21 items with 12
                        // visible starting at index 9 gives 12 + 9 = 21 >= 21.
                        if ((visibleCount + firstVisibleIndex) >= totalCount) {
                            if (hasMore && !refreshLayout.isRefreshing()) {
                                // The flag is set before the request so that further scroll events
                                // cannot start a second request while this one is in flight;
                                // onLoadFinished clears it.
                                loading = true;
                                loadGallery();
                            }
                        }
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryTouchListener(getActivity(), recyclerView, new GalleryAdapter.GalleryItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos is an adapter position, and it equals an index into items because the
                // adapter is built on the same list.
                GalleryItem item = items.get(pos);

                // Create a new Intent and start viewer activity
                Intent galleryIntent = new Intent(getActivity(), ViewImageActivity.class);
                galleryIntent.putExtra("itemId", item.getId());
                startActivity(galleryIntent);
            }

            @Override
            public void onItemLongClick(View view, int pos) {
            }
        }));

        // Picks the initial message from whatever the list already holds; the block below may
        // override it.
        if (adapter.getItemCount() == 0)
            showMessage(getText(R.string.label_empty_list).toString());
        else
            hideMessage();

        // A fresh fragment, or one whose view is made again with its list in memory, shows the
        // loading text and fetches the first page. A restored one relies on the saved list.
        if (!restore) {
            showMessage(getText(R.string.msg_loading_2).toString());
            itemId = 0;
            loadGallery();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", hasMore);

        // Always true here, so a fragment rebuilt from this bundle shows the saved list instead of
        // fetching the first page again.
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        // The list is read back under the same key in onCreate.
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    public void loadGallery() {
        // The spinner also acts as a guard, because the scroll listener will not start a page
        // while it is showing.
        refreshLayout.setRefreshing(true);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.example/randomchat/api/v2/method/gallery.stream", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Process the json
                if(isAdded() && getActivity() != null) {
                    // A first page (a first load or refresh, or a scroll append after a failed
                    // refresh with itemId 0) replaces the list instead of extending it.
                    if (!loading || itemId == 0) items.clear();
                    try {
                        // Reset before parsing, so an error flag, a missing items array or a JSON
                        // failure each count as an empty page and make hasMore false.
                        loadedCount = 0;
                        if (!response.getBoolean("error")) {
                            // The server's itemId becomes the cursor for the next request.
                            itemId = response.getInt("itemId");

                            // Loop through the array elements
                            if (response.has("items")) {
                                JSONArray list = response.getJSONArray("items");
                                loadedCount = list.length();

                                if (loadedCount > 0) {
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject dataObj = (JSONObject) list.get(i);
                                        // Each object becomes one GalleryItem, appended after any
                                        // items already in the list.
                                        GalleryItem item = new GalleryItem(dataObj);

                                        items.add(item);
                                    }
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        // Items parsed before the failure stay in the list, and the finally block
                        // still runs onLoadFinished.
                        ex.printStackTrace();
                    } finally {
                        onLoadFinished();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failed
                if(isAdded() && getActivity() != null) {
                    // loadedCount is not reset on failure, so hasMore is recomputed from the
                    // previous page's count.
                    onLoadFinished();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley builds these parameters when it makes the request body, so itemId is read
                // at that time rather than when loadGallery was called.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Integer.toString(itemId));
                // The language is always sent as the fixed value "en".
                params.put("language", "en");

                return params;
            }
        };

        // Add request to queue
        App.getInstance().addToRequestQueue(request);
    }

    public void hideMessage() {
        emptyMessage.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    public void onLoadFinished() {
        // A full page is taken as 20 items: a response of 20 allows another scroll load, while 7
        // or 0 stops scroll loading until a refresh.
        hasMore = (loadedCount == 20);

        // Refresh view
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            // The empty label is set only while the fragment is visible.
            if(isVisible()) showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // Cleared last, after the list and views have been updated.
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    public void showMessage(String msg) {
        emptyMessage.setText(msg);
        emptyMessage.setVisibility(View.VISIBLE);
        // The splash and the text are always shown and hidden together, here and in hideMessage.
        splashView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        if (App.getInstance().isConnected()) {
            // Resetting the cursor makes the response start from the first page, and with itemId 0
            // that response clears the list before adding.
            itemId = 0;
            loadGallery();
        } else {
            // When offline, no request is made and the spinner started by the pull is stopped at
            // once.
            refreshLayout.setRefreshing(false);
        }
    }
}
