/*
 * Shows a two-column grid of gifts loaded page by page from the gifts.select endpoint, and lets
 * the user pick one to send to a profile. getItems posts the account credentials and the itemId
 * cursor. Its response either replaces the list or, when the scroll listener has set loading,
 * appends to it. loadingComplete then updates the paging flag, the empty-list message and the
 * refresh spinner. The adapter, the click handler and the saved state all work on the same items
 * list that the response code changes. A tap opens SendGiftActivity when the balance covers the
 * gift's cost, and otherwise offers the balance screen.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import ir.s95.randomchat.adapter.GiftAdapter;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Gift;
import ir.s95.randomchat.view.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {

    TextView messageView;
    RecyclerView recyclerView;
    private GiftAdapter adapter;
    private ArrayList<Gift> items;
    /**
     * Recipient sent as giftTo. onCreate sets it from the intent's profileId extra, or from the
     * current account id.
     */
    private long profileId = 0;
    /**
     * Paging cursor sent with each request. A refresh resets it to 0, each successful response
     * replaces it with the server's itemId, and it is kept across recreation.
     */
    private int itemId = 0;
    /**
     * Number of items in the last parsed response. loadingComplete compares it with the page size
     * of 20.
     */
    private int receivedCount = 0;
    /**
     * loading is true while a scroll-triggered page is being fetched. hasMore holds whether the
     * last page was full. restore is true when the fragment is rebuilt from saved state, so the
     * first fetch is skipped.
     */
    private Boolean loading = false, hasMore = false, restore = false;

    /**
     * Layout metrics written by the scroll listener on each downward scroll to test for the end of
     * the list.
     */
    int firstVisible = 0, visibleCount = 0, totalCount = 0;

    SwipeRefreshLayout refreshLayout;

    /**
     * Writes the keys that onCreate reads back. restore is stored as true so the recreated
     * fragment shows the saved list instead of fetching again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", hasMore);
        outState.putBoolean("restore", true);
        outState.putInt("itemId", itemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    /**
     * Starts the spinner and queues a POST. getParams supplies the current itemId, so a 0 cursor
     * asks for the first page.
     */
    public void getItems() {
        refreshLayout.setRefreshing(true);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/gifts.select", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Returns before touching items or views when isAdded() is false or no activity
                        // is attached.
                        if (!isAdded() || getActivity() == null)
                            return;
                        // A first load or a refresh replaces the list, while a page started by
                        // scrolling is appended.
                        if (!loading)
                            items.clear();
                        try {
                            // Reset before parsing, so an error response or a parse failure leaves
                            // hasMore false.
                            receivedCount = 0;
                            if (!response.getBoolean("error")) {
                                // Server cursor used by the next request to continue after this
                                // page.
                                itemId = response.getInt("itemId");
                                if (response.has("items")) {
                                    JSONArray jsonArray = response.getJSONArray("items");
                                    receivedCount = jsonArray.length();
                                    if (receivedCount > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject giftObj = (JSONObject) jsonArray.get(i);
                                            Gift gift = new Gift(giftObj);
                                            items.add(gift);
                                        }

                                    }
                                }


                            }
                        } catch (JSONException e) {
                            // Items added before the failing entry stay in the list. The finally
                            // block still ends the load.
                            e.printStackTrace();
                        } finally {
                            // Runs on every path out of the listener body, so loading is cleared
                            // and the spinner stops even after a parse error.
                            loadingComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null)
                    return;
                // receivedCount is not reset here, so hasMore keeps the value from the previous
                // page. After a full page, a later scroll can try again.
                loadingComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                App appInstance = App.getInstance();
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(appInstance.getId()));
                params.put("accessToken", appInstance.getAccessToken());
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


    public void loadingComplete() {
        // Example: a page of 20 sets hasMore true and allows another fetch on scroll. A page of 13
        // sets it false and paging stops.
        hasMore = receivedCount == 20;
        adapter.notifyDataSetChanged();
        // The empty-list text needs isVisible(). A hidden fragment leaves the message as it was.
        if (adapter.getItemCount() == 0) {
            if (isVisible())
                showMessage(getText(R.string.label_empty_list).toString());
        } else
            hideMessage();
        // Cleared only after the list is updated, so the scroll listener cannot start the next
        // page mid-update.
        loading = false;
        refreshLayout.setRefreshing(false);
    }




    public void showMessage(String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // When offline, the gesture's spinner is stopped at once and no request is made.
        if (App.getInstance().isConnected()) {
            // Resetting the cursor while loading is false makes getItems clear the list and reload
            // from the first page.
            itemId = 0;
            getItems();
        } else
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the SendGiftActivity launch. An OK result with data closes the host
        // activity. Code 1945 from the balance screen gets no handling here.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                getActivity().finish();

            }


        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved list is reused so the grid is rebuilt without a network call.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new GiftAdapter(getActivity(), items);
            hasMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<>();
            adapter = new GiftAdapter(getActivity(), items);
            restore = false;
            itemId = 0;
        }

        // fall back to the current account when no profile was passed
        if ((profileId = getActivity().getIntent().getLongExtra("profileId", 0)) == 0)
            profileId = App.getInstance().getId();

    }

    /**
     * Converts dp to whole pixels using the display density. For example, 10 dp at density 2.0
     * gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources resources = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_select_gift, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);
        messageView = (TextView) view.findViewById(R.id.message);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The span count 2 must match the one given to GridSpacingDecoration, or the column
        // offsets are computed for the wrong column.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can reach the end of the list, so upward and zero
                // scrolls are ignored.
                if (dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // load the next page once the end of the list is reached
                    if (!loading)
                        if ((visibleCount + firstVisible) >= totalCount)
                            if (hasMore)
                                if (!refreshLayout.isRefreshing()) {
                                    // Set before getItems so the response appends rather than
                                    // replaces, and further scroll events start no second request.
                                    loading = true;
                                    getItems();
                                }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryTouchListener(getActivity(), recyclerView ,new ItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // position indexes items directly, since the adapter shows that same list.
                Gift gift = items.get(position);
                // A balance equal to the cost is enough, because of the >= test.
                if(App.getInstance().getBalance()>=gift.getCost()) {
                    Intent intent = new Intent(getActivity(), SendGiftActivity.class);
                    intent.putExtra("giftId", gift.getId());
                    intent.putExtra("giftTo", profileId);
                    intent.putExtra("giftCost", gift.getCost());
                    intent.putExtra("imgUrl", gift.getImgUrl());
                    // Request code 1 links this launch to the finish handling in onActivityResult.
                    startActivityForResult(intent, 1);
                }

                else {
                    new AlertDialog.Builder(getActivity(),R.style.AlertDialogDirectionRight)
                            .setMessage(getString(R.string.error_credits))
                            .setNegativeButton(getString(R.string.not_now), null)
                            .setPositiveButton(getString(R.string.action_buy_credits), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), BalanceActivity.class);
                                    startActivityForResult(intent, 1945);
                                }
                            })
                            .show();
                }
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));
        // Sets the message to match the list the adapter holds at view creation.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else
            hideMessage();
        // A fresh instance replaces that message with the loading text and fetches the first page.
        if (!restore) {
            showMessage(getText(R.string.msg_loading_2).toString());
            getItems();
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }
}
