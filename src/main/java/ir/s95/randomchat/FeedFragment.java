package ir.s95.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import ir.s95.randomchat.api.CustomRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.GalleryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed pages come from gallery.feed. Each response either replaces items or, when loadingMore is
 * true, is appended to them.
 */
public class FeedFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    TextView messageView;
    ImageView splashView;
    SwipeRefreshLayout refreshLayout;

    private ArrayList<GalleryItem> items;
    private GalleryAdapter adapter;

    /**
     * Paging cursor taken from each successful response's "itemId" and sent back with the next
     * request. It is 0 for a fresh fragment and after pull-to-refresh.
     */
    private int itemId=0;
    private int itemCount=0;
    /**
     * Set true only by the scroll listener just before a next-page load, and back to false in
     * onFeedLoaded. While it is true, responses append instead of replacing, and further scroll
     * loads are held off.
     */
    private Boolean loadingMore = false;
    private Boolean viewMore = false;
    /**
     * Becomes true after the first response or failure, or when state is restored. Once true, setUserVisibleHint
     * does not fetch again.
     */
    private Boolean loaded = false;
    int pastVisibleItems = 0, visibleItemCount = 0, totalItemCount = 0;

    /*
     * Loads the feed with a short delay if it has not been loaded yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // The isAdded() and loaded checks run after the 300 ms delay, not when the runnable is
            // posted.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(isAdded()) {
                        if(!loaded) {
                            showFeedMessage(getText(R.string.msg_loading_2).toString());
                            loadFeed();
                        }
                    }
                }
            };
            handler.postDelayed(runnable, 300);
        }
    }

    /*
     * Saves the list state so that it can be restored.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // "restore" is always written as true. onCreate reads it into loaded, so a recreated fragment
        // shows its saved items without reloading when it becomes visible.
        savedInstanceState.putBoolean("viewMore", viewMore);
        savedInstanceState.putBoolean("restore", true);
        savedInstanceState.putInt("itemId", itemId);
        // This key must match the one read in onCreate.
        savedInstanceState.putParcelableArrayList("State Adapter Data",items);

    }

    /**
     * Requests one page at the current itemId. Every response that passes the isAdded()/getActivity() check ends
     * in onFeedLoaded, which stops the refresh indicator started here.
     */
    public void loadFeed()
    {
        refreshLayout.setRefreshing(true);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A response that fails this check is dropped without calling onFeedLoaded. Items,
                // views and the refresh indicator are left untouched.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // Only a first load or pull-to-refresh clears the list; a next-page load appends.
                // The list is cleared even if the response then reports an error.
                if(!loadingMore)
                    items.clear();
                try
                {
                    // Reset before parsing, so an error response or a JSONException leaves
                    // itemCount at 0, which turns viewMore off.
                    itemCount = 0;
                    if (!response.getBoolean("error"))
                    {
                        itemId = response.getInt("itemId");
                        if (response.has("items"))
                        {
                            JSONArray itemsArray = response.getJSONArray("items");
                            itemCount = itemsArray.length();
                            if(itemCount > 0)
                            {
                                for (int i = 0; i < itemsArray.length(); i++)
                                {
                                    JSONObject itemObj = (JSONObject)itemsArray.get(i);
                                    GalleryItem model = new GalleryItem(itemObj);
                                    items.add(model);
                                }
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs on success, on "error": true and on a parse failure, so loaded and the
                    // indicator are always updated. Items parsed before a JSONException stay in
                    // the list.
                    onFeedLoaded();
                }


            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // A failed request keeps the current items and itemId, and still marks the feed as
                // loaded.
                onFeedLoaded();
            }
        };

        CustomRequest req = new CustomRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/gallery.feed", null, listener, errorListener) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Integer.toString(itemId));
                // The language parameter is always sent as "en".
                params.put("language", "en");
                return params;
            }

        };

        App.getInstance().addToRequestQueue(req);

    }

    public void hideMessage()
    {
        messageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    public void onFeedLoaded()
    {
        // Also set after a failed request, so setUserVisibleHint will not retry; only pull-to-refresh loads again.
        loaded =true;

        // Only a full page of exactly 20 items allows another page. 20 gives true; 19 or 0 gives
        // false.
        viewMore = itemCount == 20;
        adapter.notifyDataSetChanged();

        if(adapter.getItemCount() == 0)
        {
            if(isVisible())
                showFeedMessage(getText(R.string.label_empty_list).toString());
        }
        else
            hideMessage();

        loadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    public void showFeedMessage(String msg)
    {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
            splashView.setVisibility(View.VISIBLE);

    }

    /**
     * Called when swipe to refresh is refreshing
     */
    @Override
    public void onRefresh() {
        if(App.getInstance().isConnected()) {
            // Starting from itemId 0 with loadingMore false makes the response replace the whole
            // list. When offline, the indicator just stops and itemId is kept.
            itemId=0;
            loadFeed();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


    /*
     * ------------------------------------------------------------------------
     * FRAGMENT EVENTS
     * ------------------------------------------------------------------------
     */

    /*
     * Restores the saved list or starts with an empty one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state restores items, the paging cursor and the loaded flag. The adapter is
        // built on that same list object.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");

            adapter = new GalleryAdapter(getActivity(), items);

            viewMore = savedInstanceState.getBoolean("viewMore");
            loaded = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        }
        else {

            // The listeners clear and add to this list in place and never reassign it, so the
            // adapter keeps seeing the current items.
            items = new ArrayList<GalleryItem>();
            //Mandatory to Pass this ArrayList to Adapter
            adapter = new GalleryAdapter(getActivity(), items);
            loaded = false;
            itemId=0;
        }
    }

    /*
     * Called when returning from another activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /*
     * Called when the fragment is attached to its activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /*
     * Called to create the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }


    /*
     * Called to have the Fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_feed, container, false);

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView)v.findViewById(R.id.message);
        splashView = (ImageView)v.findViewById(R.id.splash);

        recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        // Pagination: load the next page when the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only positive dy triggers the paging check.
                if (dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if(!loadingMore) {
                        // True once the visible range reaches the last item. For example, 9
                        // visible from position 12 of 21 gives 21 >= 21 and loads the next page.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            if (viewMore && !refreshLayout.isRefreshing()) {
                                loadingMore = true;
                                loadFeed();
                            }
                        }
                    }

                }

            }
        });

        recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryTouchListener(getActivity(), recyclerView, new GalleryAdapter.GalleryItemClickListener() {
                    @Override
                    public void onItemLongClick(View view, int position) {

                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes items directly, so the adapter's order must match
                        // items.
                        GalleryItem model = items.get(position);
                        Intent i = new Intent(getActivity(), ViewImageActivity.class);
                        i.putExtra("itemId", model.getId());
                        startActivity(i);
                    }
                })
        );

        // After recreation with restored items, the list shows straight away. An empty adapter
        // shows the empty-list text until setUserVisibleHint or a load replaces it.
        if(adapter.getItemCount() == 0)
            showFeedMessage(getText(R.string.label_empty_list).toString());
        else
            hideMessage();


        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
