/*
 * Shows the account's blocked users in a list that loads from the server page by page. loadItems
 * posts the account id, access token and the itemId cursor. Its response handler either replaces
 * the list (first page) or appends to it, then stores the returned cursor and the page size.
 * updateList refreshes the adapter, decides from that page size whether more pages exist, and
 * clears the loading and refresh state. Scrolling to the bottom fetches the next page, and
 * pull-to-refresh starts again from cursor 0. The saved instance state carries the rows and
 * cursor, so a recreated fragment shows them without a new request.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.adapter.BlacklistAdapter;
import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.api.ItemRemover;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.BlockedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener,ItemRemover {

    ListView listView;

    TextView messageView;

    SwipeRefreshLayout swipeRefresh;

    private ArrayList<BlockedUser> items;

    private BlacklistAdapter adapter;

    /**
     * Paging cursor sent as the itemId parameter; 0 asks for the first page, and each successful
     * response overwrites it with the server's value for the next request.
     */
    private int itemId = 0;

    /**
     * Row count of the last page parsed; updateList compares it with 20 to decide whether another
     * page may exist.
     */
    private int pageCount = 0;

    private ProgressDialog progressDialog;

    /**
     * True only while a scroll-triggered page load is in flight; it blocks duplicate page requests
     * and tells onResponse to append rather than replace.
     */
    private Boolean loading = false;

    private Boolean hasMore = false;

    private Boolean restored = false;

    private Boolean showProgress = false;

    public BlackListFragment() {

    }

    // keeps the list and paging position across recreation
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("restore", true);
        state.putInt("itemId", itemId);
        state.putInt("pageCount", pageCount);
        state.putParcelableArrayList("State Adapter Data", items);
    }

    public void loadItems() {
        swipeRefresh.setRefreshing(true);
        // POST request
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app.example/randomchat/api/v2/method/blacklist.get", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // check current state of activity
                if (!isAdded() || getActivity() == null) return;

                try {

                    // Reset before parsing so an error flag or a JSONException leaves pageCount at
                    // 0, which makes updateList set hasMore false and stops further paging.
                    pageCount = 0;

                    // A first page (a first load or refresh runs with loading false, a paging load
                    // after a failed refresh with itemId 0) replaces the list. A later page keeps
                    // the rows already shown.
                    if (!loading || itemId == 0) items.clear();

                    if (!response.getBoolean("error")) {

                        // The server hands back the cursor for the following page, which getParams
                        // sends on the next call.
                        itemId = response.getInt("itemId");

                        JSONArray jsonArray = response.getJSONArray("items");

                        // For example 20 rows here give hasMore true in updateList, while 7 rows
                        // mark this as the last page.
                        pageCount = jsonArray.length();

                        if (pageCount > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = (JSONObject) jsonArray.get(i);

                                BlockedUser blockedUser = new BlockedUser(item);

                                items.add(blockedUser);
                            }
                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                } finally {

                    // Runs on success and on parse failure alike, so the adapter is refreshed and
                    // loading and the spinner are always cleared.
                    updateList();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // check current state of activity
                if (!isAdded() || getActivity() == null) return;

                // A network failure leaves the rows untouched but still clears loading and the
                // spinner, so paging or refresh can be tried again.
                updateList();

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Parameters are built when the request body is produced, so itemId is read at
                // send time, not when the request object is created.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Integer.toString(itemId));
                return params;
            }

        };

        App.getInstance().addToRequestQueue(request);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    protected void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void createProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);
    }

    public void updateList() {

        adapter.notifyDataSetChanged();

        // A full page of exactly 20 rows means more may follow; for example, pages of 20 then 20
        // then 12 stop paging after the third.
        hasMore = pageCount == 20;

        if (adapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // Cleared on every path that reaches here, which re-enables the scroll listener's paging
        // check.
        loading = false;

        swipeRefresh.setRefreshing(false);

    }

    public void showMessage(String msg) {
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    protected void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    // pull to refresh: reload from the first page
    @Override
    public void onRefresh() {
        if (App.getInstance().isConnected()) {
            // Cursor 0 makes the server return the first page, and because loading is false
            // onResponse clears the old rows before adding new ones.
            itemId = 0;
            loadItems();
        } else {
            // No request is sent while offline, so the spinner started by the pull gesture is
            // stopped here.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    // restores the list from the saved state, if any
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            // The adapter wraps the restored list directly and gets this fragment as its
            // ItemRemover, so removals go through remove below.
            adapter = new BlacklistAdapter(getActivity(), items, this);
            restored = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
            pageCount = savedInstanceState.getInt("pageCount");
        } else {
            items = new ArrayList<>();
            adapter = new BlacklistAdapter(getActivity(), items, this);
            restored = false;
            itemId = 0;
        }

    }

    @Override
    public void remove(int position) {
        // Called back by the adapter with a row position; the list is shared with the adapter, so
        // notifying it is enough to redraw.
        this.items.remove(position);
        adapter.notifyDataSetChanged();
        if (this.items.size() == 0)
            showMessage(getText(R.string.label_empty_list).toString());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_black_list, container, false);

        // The dialog is built per view, since it needs the current activity, and dismissed again
        // in onDestroyView.
        createProgress();

        if (showProgress)
            showProgress();

        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.container_items);
        swipeRefresh.setOnRefreshListener(this);

        messageView = (TextView) root.findViewById(R.id.message);

        listView = (ListView) root.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        if (adapter.getCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


                // paging for list view
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

                    // Loads the next page only when the last row is visible, the previous page was
                    // full, no page load or refresh is running and there is a connection.
                    if (!loading && hasMore && !swipeRefresh.isRefreshing() && App.getInstance().isConnected()) {
                        // Set before the call because onScroll fires repeatedly while the bottom
                        // stays visible; without it several identical page requests would be
                        // queued.
                        loading = true;
                        loadItems();
                    }
                }
            }
        });

        // Restored state already holds the rows and pageCount, so updateList only recomputes
        // hasMore and the empty message instead of reloading.
        if (!restored) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadItems();
        } else {
            updateList();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog with the view so its window does not outlive the activity.
        dismissProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
