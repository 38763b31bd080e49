/*
 * Shows a paged grid of profiles from spotlight.get and lets the user pay to put their own profile
 * first through spotlight.add. loadSpotlight posts the current itemId; the response replaces
 * items, or is appended to them when refreshing is true. Every handled response or failure ends in
 * onSpotlightLoaded, which updates viewMore, the message views, the refresh indicator and
 * loadingComplete, which decides menu visibility. items, itemId, viewMore and loadingComplete
 * survive recreation through onSaveInstanceState and onCreate, and restore decides whether
 * onCreateView starts a load. onCreate must create the progress dialog before showProgress or
 * hideProgress run.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.adapter.ProfileAdapter;
import ir.s95.randomchat.api.CustomRequest;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the swipe listener in onCreateView, so a pull on the list calls onRefresh.
 */
public class SpotlightFragment extends TabFragment implements Constants, SwipeRefreshLayout.OnRefreshListener  {

    RecyclerView recyclerView;
    TextView messageView;
    ImageView splashView;
    SwipeRefreshLayout refreshLayout;
    LinearLayout addSpotlightLayout;

    private ArrayList<Friend> items;
    private ProfileAdapter adapter;

    /**
     * Paging cursor sent with each spotlight.get request. A successful response overwrites it with
     * its own itemId, and onRefresh and the first load in onCreateView reset it to 0.
     */
    private int itemId=0;
    /**
     * Size of the last page parsed. It is reset to 0 before each response is parsed, and exactly
     * 20 turns on viewMore.
     */
    private int itemCount=0;
    /**
     * True while a next-page load started by the scroll listener is pending. It makes the response
     * append instead of clear and blocks further scroll loads until onSpotlightLoaded resets it.
     */
    private Boolean refreshing = false;
    /**
     * Whether another page may exist; the scroll listener loads more only while it is true.
     */
    private Boolean viewMore = false;
    /**
     * Read in onCreate from the saved state; when true, onCreateView does not start a load.
     */
    private Boolean restore = false;
    /**
     * Drives menu visibility through onPrepareOptionsMenu. It is set true in onSpotlightLoaded and kept across
     * recreation.
     */
    private Boolean loadingComplete = false;
    /**
     * Non-cancelable wait dialog shown while spotlight.add is pending.
     */
    private ProgressDialog progressDialog;

    /**
     * Layout positions refreshed on every downward scroll and compared to detect the end of the
     * list.
     */
    int pastVisibleItems = 0, visibleItemCount = 0, totalItemCount = 0;

    /**
     * Applies the same visibility to each item in the menu, so before the first load nothing in
     * menu_spotlight is shown.
     */
    private void setMenuVisible(Menu menu, boolean visible){
        for(int i=0;i<menu.size();i++){
            menu.getItem(i).setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*
     * Shows the menu items only once loading has completed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setMenuVisible(menu, loadingComplete);
    }

    /*
     * Saves the list state so that it can be restored.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("loadingComplete", loadingComplete);
        savedInstanceState.putBoolean("viewMore", viewMore);
        // Always true, so a recreated fragment keeps its saved list and skips the first load in
        // onCreateView.
        savedInstanceState.putBoolean("restore", true);
        savedInstanceState.putInt("itemId", itemId);
        // This key must match the one read in onCreate.
        savedInstanceState.putParcelableArrayList("State Adapter Data",items);

    }

    /**
     * Same paging rules as the feed: the current itemId is sent, and every response passing the
     * isAdded()/getActivity() check ends in onSpotlightLoaded.
     */
    public void loadSpotlight()
    {
        // The scroll listener checks this indicator, so no page load starts while this request is
        // pending.
        refreshLayout.setRefreshing(true);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Responses that arrive after the fragment has left its activity are dropped,
                // because onSpotlightLoaded needs getActivity().
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // Clearing before parsing means a pull-to-refresh replaces the whole list, and a
                // reply with error set then leaves it empty.
                if(!refreshing)
                    items.clear();
                try
                {
                    // Reset first, so an error reply or a JSON failure leaves itemCount at 0 and
                    // viewMore false.
                    itemCount = 0;
                    if (!response.getBoolean("error"))
                    {
                        // Read before the items, so the next page request continues from the
                        // cursor the server returned.
                        itemId = response.getInt("itemId");
                        if (response.has("items"))
                        {
                            JSONArray itemsArray = response.getJSONArray("items");
                            itemCount = itemsArray.length();
                            if(itemCount > 0)
                            {
                                for (int i = 0; i < itemsArray.length(); i++)
                                {
                                    JSONObject itemJson = (JSONObject)itemsArray.get(i);
                                    Friend model = new Friend(itemJson);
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
                    // Runs whether parsing succeeded, the error flag was set or a JSONException
                    // was thrown.
                    onSpotlightLoaded();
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
                // A network failure does not clear or change the list; it only ends the loading
                // state.
                onSpotlightLoaded();
            }
        };

        CustomRequest req = new CustomRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/spotlight.get", null, listener, errorListener) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // The int cursor is widened to long before it is turned into text.
                params.put("itemId", Long.toString(itemId));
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


    protected void hideProgress()
    {
        // Dismisses only a dialog that is showing. progressDialog must already exist, which onCreate
        // arranges by calling createProgressDialog.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void createProgressDialog()
    {
        progressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be dismissed by the user, so only hideProgress closes it.
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);
    }

    public void onSpotlightLoaded()
    {

        // A full page of 20 allows another scroll load; for example a page of 13 or 0 items stops
        // paging.
        viewMore = itemCount == 20;
        adapter.notifyDataSetChanged();

        // The empty-list text also replaces the loading message when the first page comes back
        // empty.
        if(adapter.getItemCount() == 0)
            showSpotlightMessage(getText(R.string.label_empty_list).toString());
        else
            hideMessage();

        // Resets the paging guard on every path, so a failed next-page load can be retried by
        // scrolling.
        refreshing = false;
        loadingComplete=true;
        refreshLayout.setRefreshing(false);
        // Makes the menu prepare again so that onPrepareOptionsMenu applies loadingComplete.
        getActivity().invalidateOptionsMenu();
    }

    public void showSpotlightMessage(String msg)
    {
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    protected void showProgress()
    {
        // Showing only when hidden keeps repeated calls from stacking dialogs.
        if(!progressDialog.isShowing())
            progressDialog.show();
    }



    /**
     * items.get(0) is reached only when adapter.getItemCount() is nonzero. The locally held balance is
     * checked before spotlight.add is sent. On success the cost is deducted locally and the user's
     * own profile is placed first.
     */
    public void addToSpotlight()
    {
        // Only offer adding when the current account is not already first in the list
        if(adapter.getItemCount()==0 || items.get(0).getId() != App.getInstance().getId()) {

            // The message is formatted with the spotlight cost from the app settings.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
            alert.setTitle(getText(R.string.title_activity_spotlight));
            alert.setMessage(String.format(Locale.getDefault(), getString(R.string.msg_spotlight_dlg_content), App.getInstance().getSettings().getSpotlightCost()));
            alert.setCancelable(true);
            alert.setNegativeButton(getText(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            alert.setPositiveButton(getText(R.string.action_accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder dialog_alert;
                    // The balance is checked locally before any request. For example, a balance of
                    // 30 against a cost of 50 leads to the buy-credits dialog instead.
                    if(App.getInstance().getBalance() >= App.getInstance().getSettings().getSpotlightCost()) {
                        showProgress();
                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }

                                try {
                                    if (!response.getBoolean("error")) {
                                        // The cost is subtracted from the stored balance; the
                                        // response is not read for a new balance.
                                        App.getInstance().setBalance(App.getInstance().getBalance() - App.getInstance().getSettings().getSpotlightCost());
                                        // The entry is built from the profile data held by App and
                                        // marked online.
                                        Friend model = new Friend();
                                        model.setId(App.getInstance().getId());
                                        model.setUsername(App.getInstance().getUsername());
                                        model.setFullname(App.getInstance().getFullname());
                                        model.setLowPhotoUrl(App.getInstance().getPhotoUrl());
                                        model.setNormalPhotoUrl(App.getInstance().getPhotoUrl());
                                        model.setVerify(App.getInstance().getVerify());
                                        model.setOnline(true);
                                        model.setGender(App.getInstance().getGender());
                                        model.setAge(App.getInstance().getAge());
                                        // Inserting at index 0 makes the next addToSpotlight call
                                        // see the user's own id first and show the toast instead
                                        // of the dialog.
                                        items.add(0,model);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // The dialog closes before onSpotlightLoaded redraws the grid
                                    // with the new first entry.
                                    hideProgress();
                                    onSpotlightLoaded();
                                }
                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                hideProgress();
                                onSpotlightLoaded();
                            }
                        };

                        // 1 is the value of Volley's Request.Method.POST, so this is a POST like
                        // the spotlight.get request.
                        CustomRequest req = new CustomRequest(1, "https://api.example/randomchat/api/v2/method/spotlight.add", null, listener, errorListener) {

                            @Override
                            protected Map<String, String> getParams() {

                                Map<String, String> params = new HashMap<String, String>();
                                params.put("accountId", Long.toString(App.getInstance().getId()));
                                params.put("accessToken", App.getInstance().getAccessToken());
                                return params;
                            }

                        };

                        App.getInstance().addToRequestQueue(req);

                    } else {
                        // Shown when the balance is below the cost; its positive button opens
                        // BalanceActivity.
                        dialog_alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight)
                                .setMessage(getString(R.string.error_credits))
                                .setNegativeButton(getString(R.string.not_now), null)
                                .setPositiveButton(getString(R.string.action_buy_credits), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(getActivity(), BalanceActivity.class);
                                        startActivity(i);
                                    }
                                });
                        dialog_alert.show();
                    }
                }
            });
            alert.show();
        }
        else
        {
            // The user's profile already heads the list, so no request or charge is made.
            Toast.makeText(getActivity(), getString(R.string.msg_spotlight_dlg_content_added), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when swipe to refresh is refreshing
     */
    @Override
    public void onRefresh() {
        if(App.getInstance().isConnected()) {
            // With itemId at 0 and refreshing false, the response replaces the list with the first
            // page.
            itemId=0;
            loadSpotlight();
        } else {
            // Offline, the indicator stops and the cursor and list stay as they were.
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

        // Without this call the fragment's menu callbacks would not run, so menu_spotlight would
        // never be inflated.
        setHasOptionsMenu(true);

        // Created here so the dialog exists before addToSpotlight can call showProgress.
        createProgressDialog();

        if (savedInstanceState != null) {
            // The adapter receives this same list object, so later clear and add calls on items
            // show after notifyDataSetChanged.
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");

            adapter = new ProfileAdapter(getActivity(), items, "spotlight");
            viewMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
            // Restored so the menu is visible right after recreation, without waiting for a load.
            loadingComplete = savedInstanceState.getBoolean("loadingComplete");
        }
        else {

            items = new ArrayList<Friend>();
            //Mandatory to Pass this ArrayList to Adapter
            adapter = new ProfileAdapter(getActivity(), items, "spotlight");
            restore = false;
            itemId=0;
            loadingComplete = false;
        }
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
        // Removes items already in the menu before menu_spotlight is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_spotlight,menu);
    }


    /*
     * Called to have the Fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_spotlight, container, false);

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView)v.findViewById(R.id.message);
        splashView = (ImageView)v.findViewById(R.id.splash);

        recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);

        addSpotlightLayout = (LinearLayout)v.findViewById(R.id.linearAddSpotlight);
        // Tapping the add area starts the confirm, balance check and spotlight.add sequence.
        addSpotlightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addToSpotlight();
            }
        });

        // The column count comes from GridUtils for the current activity.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), GridUtils.getSpanCount(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        // Pagination: load the next page when the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if(!refreshing) {
                        // For example, 9 visible children starting at position 12 with 21 items in
                        // total gives 21 >= 21, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Skipping while the swipe indicator is on keeps a page load from
                            // overlapping a pull-to-refresh or the first load.
                            if (viewMore && !refreshLayout.isRefreshing()) {
                                refreshing = true;
                                loadSpotlight();
                            }
                        }
                    }

                }

            }
        });

        adapter.setItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Friend item, int position) {
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                // The profile id of the tapped entry is passed to ProfileActivity.
                i.putExtra("profileId", item.getId());
                startActivity(i);
            }
        });

        // The empty-list text is set first; the branch below replaces it with the loading text
        // when a load starts.
        if(adapter.getItemCount() == 0)
            showSpotlightMessage(getText(R.string.label_empty_list).toString());
        else
            hideMessage();

        // Only a fresh fragment, or one whose view is made again with its list in memory, loads
        // here, from the first page. A restored one keeps its saved items, even when that list is
        // empty.
        if(!restore) {
            // The loading text stays until onSpotlightLoaded shows the list or the empty-list
            // text.
            showSpotlightMessage(getText(R.string.msg_loading_2).toString());
            itemId=0;
            loadSpotlight();
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
