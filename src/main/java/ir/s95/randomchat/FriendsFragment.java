/*
 * Shows a paged, pull-to-refresh list of a profile's friends, fetched from the server with Volley
 * POST requests. onCreate builds the shared items list and its adapter, or restores both from
 * saved state, and picks the profile id. onCreateView wires the views, the scroll listener and the
 * row clicks, then starts the first load unless it is restoring. loadFriends sends lastItemId as a
 * paging cursor. Its reply handler fills items, stores the next cursor and calls loadingComplete,
 * which sets hasMore, refreshes the adapter and shows or hides the empty message. loadingMore,
 * hasMore and the refresh spinner together decide when scrolling may ask for another page.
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
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Friend;
import ir.s95.randomchat.model.FriendParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the SwipeRefreshLayout listener in onCreateView, so a pull gesture calls
 * onRefresh.
 */
public class FriendsFragment extends TabFragment implements Constants, SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayout helpLayout;
    TextView messageView;
    ImageView splashView;
    /**
     * The adapter built in onCreate holds this same list, so clearing or adding here changes what the
     * adapter shows.
     */
    private ArrayList<Friend> items;
    /**
     * Built in onCreate over items, before any view exists, so onCreateView only has to attach it
     * to the RecyclerView.
     */
    private ProfileAdapter adapter;
    /**
     * 0 until onCreate runs. After that it is the intent's "profileId" extra, or the signed-in account's
     * id when that extra is absent or 0.
     */
    private long profileId = 0;
    /**
     * Paging cursor sent as "itemId". 0 asks for the first page. Each successful reply overwrites
     * it with the reply's "itemId", and it is saved and restored with the instance state.
     */
    private int lastItemId = 0;
    /**
     * Number of rows in the latest reply. onResponse resets it to 0 before parsing, so an error
     * reply or a parse failure leaves it at 0 and loadingComplete then sets hasMore to false.
     */
    private int itemCount = 0;
    /**
     * True while an appended page is being fetched. The scroll listener sets it before calling
     * loadFriends, and loadingComplete clears it.
     */
    private Boolean loadingMore = false;
    /**
     * True only when the last reply held exactly 20 rows. The scroll listener checks it before
     * asking for more.
     */
    private Boolean hasMore = false;
    /**
     * Read from saved state. When true, onCreateView shows the restored rows and makes no request.
     */
    private Boolean restoring = false;

    /**
     * Overwritten by the scroll listener on each downward scroll and read only there.
     */
    int visibleCount = 0;
    int firstVisiblePosition = 0;
    int totalCount = 0;
    String tag = "friendsFrag";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads these same keys back. Because "restore" is stored as true, onCreateView reuses
        // the saved items and skips its initial load.
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", hasMore);
        outState.putBoolean("restore", true);
        outState.putInt("itemId", lastItemId);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    public void loadFriends() {
        // The spinner stays on until loadingComplete. While it is on, the scroll listener will not
        // start an append.
        refreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://chat.example/randomchat/api/v2/method/friends.get",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isAdded() && getActivity() != null) {
                            // A first page (lastItemId 0: a first load, a refresh, or an append
                            // after a failed refresh) replaces the list. A later page keeps the
                            // rows already there.
                            if (!loadingMore || lastItemId == 0) {
                                items.clear();
                            }
                            try {
                                // Reset before any parsing, so a reply that fails below counts as
                                // an empty page.
                                itemCount = 0;
                                if (!response.getBoolean("error")) {
                                    if (lastItemId == 0) {
                                        // Only a first-page load clears the app-wide new-friends
                                        // counter. Appended pages leave it alone.
                                        App.getInstance().setNewFriendsCount(0);
                                    }
                                    // A reply without "itemId" throws here. The catch below then
                                    // skips the rows and keeps the old cursor, but the list has
                                    // already been cleared for a first page.
                                    lastItemId = response.getInt("itemId");
                                    if (response.has("items")) {
                                        JSONArray itemsArray = response.getJSONArray("items");
                                        itemCount = itemsArray.length();

                                        if (itemCount > 0) {
                                            for (int i = 0; i < itemsArray.length(); i++) {
                                                JSONObject itemObject = (JSONObject) itemsArray.get(i);
                                                FriendParser friendParser = new FriendParser(itemObject);
                                                Friend friend = new Friend();
                                                friend.setId(friendParser.getFriendUserId());
                                                friend.setUsername(friendParser.getFriendUserUsername());
                                                friend.setFullname(friendParser.getFriendUserFullname());
                                                friend.setVerified(friendParser.getFriendUserVerified());
                                                // The same photo URL is used for both the low and
                                                // the normal photo.
                                                friend.setLowPhotoUrl(friendParser.getFriendUserPhotoUrl());
                                                friend.setNormalPhotoUrl(friendParser.getFriendUserPhotoUrl());
                                                friend.setOnline(friendParser.getFriendUserOnline());
                                                friend.setPro(friendParser.getFriendUserPro());
                                                friend.setGender(friendParser.getFriendUserGender());
                                                // Distance is fixed at 0.0 for every row built here.
                                                friend.setDistance(0.0);
                                                friend.setAge(friendParser.getFriendUserAge());
                                                friend.setFriendStatus(friendParser.getFriendStatus());
                                                // add item to the list
                                                items.add(friend);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after error replies and parse failures too, so the spinner
                                // always stops and loadingMore is always cleared. If parsing stops
                                // partway, the rows added so far stay in the list.
                                loadingComplete();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            // On a network error the list is left as it was, and itemCount still
                            // holds the previous page's size. For example, if the previous page
                            // had 20 rows, hasMore stays true and scrolling can try again.
                            loadingComplete();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields. profileId chooses whose friends are listed, itemId is
                // the cursor, and language is always "en".
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("itemId", Long.toString(lastItemId));
                params.put("language", "en");
                return params;
            }


        };
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    public void loadingComplete() {
        // Page size is taken to be 20. A reply of 20 rows sets hasMore to true, while 13 rows (or
        // 0 after a failure) sets it to false.
        hasMore = (itemCount == 20);
        adapter.notifyDataSetChanged();
        // Checked after notifyDataSetChanged, so the count already reflects the list that was just
        // rebuilt.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        loadingMore = false;
        refreshLayout.setRefreshing(false);

    }

    /**
     * The text and the splash image are always shown together, and hideMessage always hides both.
     */
    public void showMessage(String textMessage) {
        messageView.setText(textMessage);
        messageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner the gesture started is stopped, and the list and cursor are
        // left unchanged.
        if (App.getInstance().isConnected()) {
            // Resetting the cursor makes onResponse clear the list, so the refresh replaces it
            // instead of appending to it.
            lastItemId = 0;
            loadFriends();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


    public FriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);

        if (savedInstanceState != null) {
            // Restore the list from the saved state
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new ProfileAdapter(getActivity(), items, "friendsFragment");
            hasMore = savedInstanceState.getBoolean("viewMore");
            restoring = savedInstanceState.getBoolean("restore");
            // Restores the cursor, so the next scroll-triggered load continues after the saved
            // rows.
            lastItemId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<Friend>();
            adapter = new ProfileAdapter(getActivity(), items, "friendsFragment");
            restoring = false;
            lastItemId = 0;
        }


        // Get profileId from launch intent
        profileId = getActivity().getIntent().getLongExtra("profileId", 0);
        // 0 is both the extra's default and "not given", so an explicit 0 also falls back to the
        // signed-in account's own id.
        if (profileId == 0) {
            profileId = App.getInstance().getId();


        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);


        // The swipe container wraps the list. Its refreshing flag also serves as the "request
        // running" gate for the scroll listener.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView) rootView.findViewById(R.id.message);
        splashView = (ImageView) rootView.findViewById(R.id.splash);
        helpLayout = (LinearLayout) rootView.findViewById(R.id.linearHelpRequestFriends);
        // Hide the help banner when both flag characters are "d"
        String firstFlag = App.featureFlags.charAt(3) + "";
        String secondFlag = App.featureFlags.charAt(7) + "";
        if (firstFlag.equals("d") && secondFlag.equals("d"))
            helpLayout.setVisibility(View.GONE);
        // Tapping the banner hides it only for this view. A newly created view runs the flag check
        // again.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLayout.setVisibility(View.GONE);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // A GridLayoutManager with one span lays rows out like a vertical list. Holding it as a
        // LinearLayoutManager gives access to findFirstVisibleItemPosition.
        LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger a load. Upward scrolls and layout
                // passes with dy 0 are ignored.
                if (dy > 0) {
                    // Example: first visible position 15 + 5 visible rows = 20, which is at least
                    // a total of 20 rows, so the end has been reached and the next page is
                    // requested.
                    visibleCount  = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (!loadingMore) {
                        // The next page starts once first position plus visible count reaches the
                        // total, hasMore is set and refreshLayout.isRefreshing() is false. loadingMore is set
                        // before the request, so later scroll events can't start a duplicate.
                        if ((firstVisiblePosition + visibleCount) >= totalCount && hasMore && !refreshLayout.isRefreshing()) {
                            loadingMore = true;
                            loadFriends();
                        }
                    }
                }
            }
        });

        adapter.setItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Friend item, int position) {
                int id = view.getId();
                // Row buttons are told apart by view id; a tap elsewhere on the row opens the
                // profile.
                if (id == R.id.linearAddFriendBtn) {
                    final LinearLayout addFriendButton = (LinearLayout) view.findViewById(R.id.linearAddFriendBtn);
                    final TextView addFriendText = (TextView) view.findViewById(R.id.txtAddFriend);
                    final ImageView addFriendIcon = (ImageView) view.findViewById(R.id.imgIconAddFriend);
                    // Hands the friend and the row's add-friend button, text and icon to
                    // FriendStatusHelper, together with MainActivity.instance.
                    FriendStatusHelper.changeFriendStatus(item, MainActivity.instance, false, null, addFriendButton, addFriendText, addFriendIcon);

                } else if (id == R.id.linearChatBtn) {

                    final LinearLayout chatButton = (LinearLayout) view.findViewById(R.id.linearChatBtn);
                    // Chat is started through FriendStatusHelper with the row's chat button view.
                    FriendStatusHelper.startChat(item, getActivity(), chatButton);

                } else if (id == R.id.parent) {
                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                    // The tapped friend's id goes under "profileId", the same extra key that
                    // onCreate reads.
                    profileIntent.putExtra("profileId", item.getId());
                    startActivity(profileIntent);
                }
            }
        });

        // Reflects the adapter's current contents. With restored rows this hides the message. With
        // no rows it shows the empty label, which a fresh load below then replaces.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
        }

        // A view made again with the list in memory starts from the first page too.
        if (!restoring) {
            // A fresh view shows the loading text first. loadingComplete later replaces it with
            // the empty label or hides it.
            showMessage(getText(R.string.msg_loading_2).toString());
            lastItemId = 0;
            loadFriends();
        }


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();


    }


}
