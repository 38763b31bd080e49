/*
 * Lists feelings in a grid fetched from feelings.get, using the same cursor paging and
 * pull-to-refresh flow as the gift list. Tapping an entry stores its 1-based number in
 * selectedFeeling, and sendFeeling posts it to account.setFeeling behind a non-cancelable progress
 * dialog. On success the number goes back to the calling activity as an OK result, and that
 * activity is finished. getItems, loadingComplete and the scroll listener share items, the cursor
 * and the paging flags. The requesting flag, saved with the state, lets onCreateView resend a call
 * that was pending when the fragment was recreated.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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

import ir.s95.randomchat.adapter.FeelingAdapter;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFeelingFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {

    TextView messageView;
    RecyclerView recyclerView;

    /**
     * Built in onCreate around items, so adding to or clearing items followed by
     * notifyDataSetChanged updates the grid.
     */
    private FeelingAdapter adapter;
    private ArrayList<Banner> items;

    /**
     * Number of the chosen feeling, posted as the feeling parameter and returned in the result. It
     * is saved so a resent call posts the same choice.
     */
    private int selectedFeeling = 0;
    /**
     * Paging cursor. It is 0 for the first page and replaced by the server's itemId after each
     * successful response.
     */
    private int itemId = 0;
    /**
     * Size of the last parsed page. loadingComplete compares it with 20 to set hasMore.
     */
    private int receivedCount = 0;
    /**
     * loading is true while a next page is being fetched, which makes the response append to items
     * rather than replace them. requesting is true while a setFeeling call is pending, so a
     * recreated instance sends it again (the reply to the first call reaches the old instance).
     */
    private Boolean loading = false, hasMore = false, restore = false, requesting = false;

    /**
     * Layout metrics refreshed by the scroll listener on downward scrolls.
     */
    int firstVisible=0, visibleCount=0, totalCount=0;

    SwipeRefreshLayout refreshLayout;

    /**
     * Dialog shown while a setFeeling call is pending. It belongs to this instance, so a recreated
     * fragment builds its own.
     */
    private ProgressDialog progressDialog;


    /**
     * Saves the paging state and the loaded list. "restore" is always written as true, so the
     * recreated instance reads it back in onCreate and onCreateView skips the initial fetch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", hasMore);
        outState.putBoolean("restore", true);
        // The "loading" key holds requesting, not loading, and onCreate reads it back under the same
        // key.
        outState.putBoolean("loading", requesting);
        // Saved so the resend after recreation posts the feeling the user actually tapped.
        outState.putInt("selectedFeeling", selectedFeeling);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    /**
     * Starts the spinner and queues a POST. The current itemId goes in getParams, so a refresh
     * that reset it to 0 asks for the first page.
     */
    public void getItems() {
        refreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/feelings.get", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response can arrive after the view is gone, so this returns before
                        // touching items or views when isAdded() is false or no activity is attached.
                        if(!isAdded() || getActivity()==null)
                            return;
                        // With loading false (first load or refresh), the old entries are dropped
                        // before the new page is parsed.
                        if(!loading)
                            items.clear();
                        try {
                            // Zeroed first, so an error response or a parse failure ends with
                            // hasMore false.
                            receivedCount = 0;
                            if (!response.getBoolean("error")) {
                                // Keeps the server's cursor for the next page request.
                                itemId = response.getInt("itemId");
                                if (response.has("items")) {
                                    JSONArray itemsArray = response.getJSONArray("items");
                                    receivedCount = itemsArray.length();
                                    if (receivedCount > 0) {
                                        for (int i = 0; i < itemsArray.length(); i++) {
                                            JSONObject itemObj = (JSONObject) itemsArray.get(i);
                                            Banner banner = new Banner(itemObj);
                                            items.add(banner);
                                        }

                                    }
                                }


                            }
                        } catch (JSONException e) {
                            // Banners parsed before the failing entry stay in the list. The
                            // finally block still completes the load.
                            e.printStackTrace();
                        }finally {
                            // Every exit from the listener body clears loading and stops the
                            // spinner here.
                            loadingComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null)
                    return;
                // receivedCount keeps the previous page's size, so after a full page hasMore stays
                // true and a later scroll can retry.
                loadingComplete();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                App appInstance = App.getInstance();
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(appInstance.getId()));
                params.put("accessToken", appInstance.getAccessToken());
                // Cursor for paging. Credentials come from the App instance at the time the
                // parameters are built.
                params.put("itemId", Integer.toString(itemId));
                params.put("language", "en");
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjReq);
    }


    public void hideMessage() {
        messageView.setVisibility(View.GONE);
    }
    /**
     * progressDialog must already exist, because initPleaseWait runs at the start of onCreate.
     */
    protected void hidePleaseWait() {
        // Does nothing when no dialog is showing, which covers the call from onDestroyView when no
        // setFeeling call is pending.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while the setFeeling call is
     * pending.
     */
    protected void initPleaseWait() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);
    }

    public void loadingComplete() {
        // Example: 20 entries mean another page may exist and scrolling to the end fetches it.
        // Fewer, say 7, stop paging.
        hasMore = receivedCount == 20;
        adapter.notifyDataSetChanged();
        if(adapter.getItemCount()==0) {
            // The empty-list text is only shown while isVisible() holds.
            if (isVisible())
                showMessage(getText(R.string.label_empty_list).toString());
        }
        else
            hideMessage();
        // Cleared after the list and message are updated, so the next scroll-triggered page can
        // start.
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Posts selectedFeeling with the account credentials. Only a response whose error field is
     * false counts as success.
     */
    public void sendFeeling() {

            // Set before the request is queued, so a state save during the call records it and the
            // restored view sends it again.
            requesting = true;
            showPleaseWait();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://api.example/randomchat/api/v2/method/account.setFeeling", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A response without an error key, or with error true, only closes
                                // the dialog. No result is set and the screen stays open.
                                if (response.has("error") && !response.getBoolean("error")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("feeling", selectedFeeling);
                                    // The activity is used only while the fragment is added.
                                    // Otherwise the result is dropped and only the flag and dialog
                                    // are reset.
                                    if (isAdded()) {
                                        // The chosen number goes back to the caller in the
                                        // "feeling" extra, with RESULT_OK.
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Cleared on every outcome of the listener, so a later state save
                                // does not mark the call as pending again.
                                requesting = false;
                                hidePleaseWait();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error ends the call the same way. The user can tap again to retry.
                    requesting = false;
                    hidePleaseWait();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    App appInstance = App.getInstance();
                    Map<String, String> params = new HashMap<>();
                    params.put("accountId", Long.toString(appInstance.getId()));
                    params.put("accessToken", appInstance.getAccessToken());
                    params.put("feeling", Integer.toString(selectedFeeling));
                    return params;
                }
            };

            App.getInstance().addToRequestQueue(jsonObjReq);

    }
    public void showMessage(String s) {
        messageView.setText(s);
        messageView.setVisibility(View.VISIBLE);
    }
    protected void showPleaseWait() {
        // Guarded, so a call while the dialog shows leaves it as it is.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onRefresh() {
        // When offline, only the spinner started by the gesture is stopped.
        if(App.getInstance().isConnected()) {
            // With loading false, the reset cursor makes getItems replace the list with the first
            // page.
            itemId = 0;
            getItems();
        }
        else
            refreshLayout.setRefreshing(false);
    }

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
        // Runs before anything else in onCreate, so the dialog exists when onCreateView resends a
        // pending call.
        initPleaseWait();
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new FeelingAdapter(getActivity(), items);
            hasMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
            requesting = savedInstanceState.getBoolean("loading");
            // Read back so a resend in onCreateView posts the original choice rather than 0.
            selectedFeeling = savedInstanceState.getInt("selectedFeeling");
        }
        else {
            items = new ArrayList<>();
            adapter = new FeelingAdapter(getActivity(), items);
            // A fresh instance has nothing to restore and no pending call.
            restore = requesting = false;
            itemId = 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_select_feeling, container, false);

        // Sends again, with its dialog, a setFeeling call marked pending in the saved state.
        if(requesting)
            sendFeeling();

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);
        messageView = (TextView) view.findViewById(R.id.message);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Declared as LinearLayoutManager, which GridLayoutManager extends. That gives the scroll
        // listener findFirstVisibleItemPosition. The column count comes from GridUtils.
        final LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), GridUtils.getColumnCount(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's own size does not change with its contents, so item changes do not
        // trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy)
            {
                if(dy > 0)
                {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // load the next page once the end of the list is reached
                    if(!loading)
                        if((visibleCount + firstVisible) >= totalCount)
                            if(hasMore)
                                if(!refreshLayout.isRefreshing()) {
                                    // Set before getItems so the response appends, and repeated
                                    // scroll events do not queue a second page.
                                    loading = true;
                                    getItems();
                                }
                }
            }
        });
        // Clicks come through the adapter's listener rather than a touch listener on the
        // RecyclerView.
        adapter.setOnItemClickListener(new FeelingAdapter.OnFeelingClickListener() {
            @Override
            public void onItemClick(View itemView, Banner banner, int position) {
                // feelings are numbered from 1
                selectedFeeling = position + 1;
                sendFeeling();
            }
        });
        // Matches the message to the list the adapter already holds, which is the restored list
        // after recreation.
        if(adapter.getItemCount()==0) {
            showMessage(getText(R.string.label_empty_list).toString());
        }
        else
            hideMessage();
        // A fresh instance replaces that message with the loading text and fetches the first page.
        if(!restore) {
            showMessage(getText(R.string.msg_loading_2).toString());
            getItems();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes this view's dialog when the view goes away. A recreated fragment that resends the
        // call shows its own dialog.
        hidePleaseWait();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
