/*
 * Shows the current account's referral id, a share button and a grid of Friend profiles, which are
 * loaded page by page from the referrals.get API. loadReferrals posts the account id, access
 * token, the itemId cursor and a language. Its reply either replaces or extends the shared items
 * list, and onLoadFinished then refreshes the adapter, the empty-list message and the viewMore
 * flag. Pull-to-refresh restarts from the first page, and scrolling to the bottom appends the next
 * one. Tapping a profile opens ProfileActivity, and the share button sends a text invitation
 * through the system chooser.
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
import android.widget.LinearLayout;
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

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Friend;
import ir.s95.randomchat.adapter.ProfileAdapter;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsFragment extends Fragment implements Constants, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    NestedScrollView scrollView;
    SwipeRefreshLayout refreshLayout;
    TextView referralIdView;
    LinearLayout referralButton;
    TextView referralHintView;
    TextView messageView;
    ImageView splashView;
    int spareCount0 = 0, spareCount1 = 0, spareCount2 = 0;

    private ArrayList<Friend> items;
    private ProfileAdapter adapter;

    /**
     * Paging cursor: replaced by the itemId of each successful reply and sent back with the next
     * request; a new fragment and a refresh send 0.
     */
    private int itemId = 0;
    /**
     * Entry count of the last parsed reply; exactly 20 means another page may follow.
     */
    private int itemCount = 0;
    /**
     * True only while a scroll-triggered page request is in flight; it makes the reply handler
     * append instead of clear, and blocks a second scroll-triggered request.
     */
    private Boolean loadingMore = false;
    private Boolean viewMore = false;
    /**
     * When true, onCreateView shows the restored list and does not start the first load.
     */
    private Boolean restore = false;

    public ReferralsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Builds a plain-text ACTION_SEND intent whose body is the referral_share_text string with
     * each "%n" replaced by the account id, followed by a fixed link, with the app name as
     * subject. Wrapping it in a chooser makes the system ask which app to share with. Being
     * static, it can be called from any Activity.
     */
    public static void shareReferral(Activity activity) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String share = activity.getText(R.string.referral_share_text).toString()
                .replace("%n", ""+ App.getInstance().getId())
                + " \n\nhttps://app-server.example/u.php?app=ir.s95.randomchat";
        intent.putExtra(android.content.Intent.EXTRA_TEXT, share);
        String subject = activity.getText(R.string.app_name).toString();
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent = Intent.createChooser(intent, activity.getText(R.string.title_activity_referrals).toString());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);


        // The adapter is created once per fragment, so each inflated view reuses the same list.
        // After recreation the list, cursor and viewMore come from the bundle, and loadingMore
        // starts false because it is not saved.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new ProfileAdapter(getActivity(), items, "");
            viewMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            itemId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<>();
            adapter = new ProfileAdapter(getActivity(), items, "");
            restore = false;
            itemId = 0;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("viewMore", viewMore);
        // restore is always saved as true, so a recreated view shows the saved list and skips the
        // initial load in onCreateView.
        outState.putBoolean("restore", true);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_referrals, container, false);


        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        referralIdView = (TextView) rootView.findViewById(R.id.referrals_id);
        referralButton = (LinearLayout) rootView.findViewById(R.id.linearReferralBtn);
        referralHintView = (TextView) rootView.findViewById(R.id.referrals_hint);
        messageView = (TextView) rootView.findViewById(R.id.message);
        splashView = (ImageView) rootView.findViewById(R.id.splash);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridUtils.getSpanCount(getActivity())));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        // The NestedScrollView does the scrolling, so the paging trigger is attached to scrollView
        // instead of the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);

        // Load the next page when scrolled to the bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(0);
                // diff is the largest scroll offset; e.g. content 3000 px tall in a 2000 px
                // viewport gives 1000, and a page request fires only when scrollY equals 1000.
                int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());
                if (scrollY == diff) {
                    // Fires only if no page request is running, the last page was full, and no
                    // spinner is showing; loadReferrals turns the spinner on, so any load in
                    // flight blocks this.
                    if (!loadingMore && viewMore && !refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                        loadingMore = true;
                        loadReferrals();
                    }
                }
            }
        });

        // Opens the tapped profile, passing its id as the profileId extra.
        adapter.setItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Friend friend, int position) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("profileId", friend.getId());
                startActivity(intent);
            }
        });

        // Button listeners
        referralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareReferral(getActivity());
            }
        });

        referralIdView.setText(getString(R.string.label_referrals_id)+ " "+ App.getInstance().getId());
        // The hint is read from the freshly inflated view, so the "%n" placeholder is present
        // every time the view is created; e.g. a referralBonus of 5 turns each "%n" into "5".
        String referralText = referralHintView.getText().toString().replace("%n", String.valueOf(App.referralBonus));
        referralHintView.setText(referralText);

        if(adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // Runs after the empty-list check, so the loading text replaces the empty-list text until
        // the first reply arrives.
        if (!restore) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadReferrals();
        }

        return rootView;
    }

    public void loadReferrals() {
        refreshLayout.setRefreshing(true);

        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app-server.example/randomchat/api/v2/method/referrals.get", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Late replies after detach are dropped, since onLoadFinished uses getText, which
                // needs the fragment attached.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                try {
                    // A fresh load clears the old list before the error flag is checked, so an
                    // error reply to a refresh leaves the list empty.
                    if(!loadingMore) {
                        items.clear();
                    }

                    // Reset before parsing so an error reply or a parse failure leaves 0, which
                    // turns viewMore off.
                    itemCount = 0;
                    boolean error = response.getBoolean("error");

                    if (!error) {
                        itemId = response.getInt("itemId");

                        // A reply without an items array counts as an empty page: itemCount stays
                        // 0 and paging ends.
                        if (response.has("items")) {
                            JSONArray jsonArray = response.getJSONArray("items");
                            itemCount = jsonArray.length();

                            if (itemCount > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject friendObj = (JSONObject) jsonArray.get(i);
                                    Friend friend = new Friend(friendObj);
                                    items.add(friend);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // finally runs the UI update even when parsing throws, so the spinner stops
                    // and loadingMore is released.
                    onLoadFinished();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Nothing is added on a network or server error; itemCount keeps the previous
                // reply's count, so viewMore is recomputed from it.
                onLoadFinished();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // Volley calls getParams when the request is sent, so the cursor value current at
                // that moment is used.
                params.put("itemId", Long.toString(itemId));
                params.put("language", "en");

                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    public void onLoadFinished() {
        // A page of exactly 20 referrals keeps paging enabled; e.g. 7 entries ends paging until
        // the next refresh.
        viewMore = itemCount == 20;
        adapter.notifyDataSetChanged();

        if(adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        loadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * The message text and splash image are always toggled together.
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

    @Override
    public void onRefresh() {
        if(App.getInstance().isConnected()) {
            // Resetting the cursor requests the first page; with loadingMore false, the reply
            // clears and replaces the list.
            itemId = 0;
            loadReferrals();
        } else {
            // Without a connection no request is made, so the spinner started by the swipe is
            // stopped here.
            refreshLayout.setRefreshing(false);
        }
    }
}
