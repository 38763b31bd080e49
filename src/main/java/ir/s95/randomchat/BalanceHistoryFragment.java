/*
 * Shows the current account's CreditTransaction records as a list filled page by page from the
 * payments.get API. loadPayments posts the account id, access token and the itemId cursor. Its
 * reply handler either replaces or extends the shared items list, and onLoadFinished then updates
 * the adapter, the empty-list message and the viewMore flag. A first load or a swipe refresh
 * clears the list when the reply arrives, while scrolling to the bottom appends the next page. The
 * list, cursor and flags are saved in the instance state so a rebuilt view can reuse them.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.CreditTransaction;
import ir.s95.randomchat.adapter.BalanceHistoryAdapter;
import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.view.ListDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceHistoryFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    SwipeRefreshLayout refreshLayout;
    private TextView messageView;
    private ImageView splashView;
    private ProgressDialog progressDialog;

    private View bottomSheetView;
    private BottomSheetBehavior bottomSheetBehavior;

    private ArrayList<CreditTransaction> items;
    private BalanceHistoryAdapter adapter;

    /**
     * Paging cursor: each successful reply overwrites it with the server's itemId, and the next
     * request sends that value back; a new fragment and a refresh send 0.
     */
    private int itemId = 0;
    /**
     * Number of entries in the last parsed reply; onLoadFinished treats exactly 20 as a sign that
     * another page may follow.
     */
    private int itemCount = 0;
    /**
     * True only while a scroll-triggered page request is in flight; it makes the reply handler
     * append instead of clear, and blocks a second scroll-triggered request.
     */
    private Boolean loadingMore = false;
    private Boolean viewMore = false;
    /**
     * When true, onCreateView skips the initial load and shows the items restored in onCreate.
     */
    private Boolean restore = false;
    private Boolean loadingComplete = false;

    public BalanceHistoryFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        createProgressDialog();

        // The adapter is built here, not in onCreateView, so one list instance backs every view
        // this fragment inflates. On recreation the list, cursor and flags come back from the
        // bundle, while loadingMore is not saved and starts false.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new BalanceHistoryAdapter(getActivity(), items);
            viewMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
            loadingComplete = savedInstanceState.getBoolean("loadingComplete");
        } else {
            items = new ArrayList<>();
            adapter = new BalanceHistoryAdapter(getActivity(), items);
            restore = false;
            itemId = 0;
            loadingComplete = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Once a load has finished, a recreated view keeps the saved list without reloading; one
        // recreated while the first page is still loading loads it again. viewMore is saved too,
        // so it pages on from there.
        outState.putBoolean("viewMore", viewMore);
        outState.putBoolean("loadingComplete", true);
        outState.putBoolean("restore", loadingComplete);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_balance_history, container, false);

        getActivity().setTitle(R.string.nav_upgrades_history);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView) rootView.findViewById(R.id.message);
        splashView = (ImageView) rootView.findViewById(R.id.splash);

        bottomSheetView = (View) rootView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nested_view);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The enclosing NestedScrollView does the scrolling, which is why the paging trigger
        // listens on scrollView rather than on the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);

        // Load the next page when scrolled to the bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(0);
                // reference is the largest scroll offset, child height minus viewport height; e.g.
                // content 2400 px tall in an 1800 px viewport gives 600, so a request fires only
                // when scrollY reaches exactly 600.
                int reference = (view.getMeasuredHeight() - v.getMeasuredHeight());
                if (scrollY == reference) {
                    // Fires only if no page request is running, the last page was full, and no
                    // spinner is showing; loadPayments also turns the spinner on, so any load in
                    // flight blocks this.
                    if (!loadingMore && viewMore && !refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                        loadingMore = true;
                        loadPayments();
                    }
                }
            }
        });

        if(adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // Runs after the empty-list check, so the loading text replaces the empty-list text while
        // the first page is fetched.
        if (!restore) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadPayments();
        }

        return rootView;
    }

    public void loadPayments() {
        refreshLayout.setRefreshing(true);

        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app-server.example/randomchat/api/v2/method/payments.get", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A reply can arrive after the fragment is detached; onLoadFinished calls getText
                // and getActivity, which need an attached fragment, so late replies are dropped.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                try {
                    // Reset before parsing so an error reply or a parse failure leaves 0, and
                    // onLoadFinished then turns viewMore off.
                    itemCount = 0;
                    // Here error briefly means "this is not a next-page load": in that case the
                    // old list is cleared so the reply replaces it. The clear happens before the
                    // error flag is read, so an error reply to a fresh load leaves the list empty.
                    boolean error = !loadingMore;

                    if(error) {
                        items.clear();
                    }

                    error = response.getBoolean("error");

                    if (!error) {
                        itemId = response.getInt("itemId");

                        JSONArray jsonArray = response.getJSONArray("items");
                        itemCount = jsonArray.length();

                        if (itemCount > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject transactionObj = (JSONObject) jsonArray.get(i);
                                CreditTransaction transaction = new CreditTransaction(transactionObj);
                                items.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // finally runs the UI update and the flag reset even when parsing throws, so
                    // the spinner stops and loadingMore is released.
                    onLoadFinished();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // No items change on a network or server error, and itemCount keeps the count from
                // the previous reply, so viewMore is recomputed from that count.
                onLoadFinished();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // Volley calls getParams when it sends the request, so the itemId current at that
                // moment is used.
                params.put("itemId", Integer.toString(itemId));

                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    public void onLoadFinished() {
        // Same as itemCount == 20: a page of 20 keeps paging on, while e.g. 13 entries marks the
        // end and the scroll listener stops requesting.
        viewMore = itemCount == 20 && Boolean.TRUE;
        adapter.notifyDataSetChanged();

        if(adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        loadingComplete = Boolean.TRUE;
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The message text and the splash image are always shown and hidden together.
     */
    public void showMessage(String txt) {
        messageView.setText(txt);
        messageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    /**
     * Builds a non-cancelable dialog with a wait message.
     */
    protected void createProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);

    }

    @Override
    public void onRefresh() {
        if(App.getInstance().isConnected()) {
            // Resetting the cursor requests the first page again; with loadingMore false, the
            // reply clears and replaces the list.
            itemId = 0;
            loadPayments();
        } else {
            // Without a connection no request is sent, so the spinner started by the swipe gesture
            // is stopped here.
            refreshLayout.setRefreshing(false);
        }
    }
}
