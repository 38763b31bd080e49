/*
 * Loads a whole gallery into a three-column grid. load(0) runs on every resume and pull to
 * refresh; each reply appends its page, and a page of exactly 20 starts the next load with the
 * reply's itemId as cursor, so requests chain until a short page or an error, after which loaded()
 * refreshes the grid and the empty message.
 */
package ir.s95.randomchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.adapter.GalleryAdapter;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.GalleryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gallery items of the account in the profileId extra (mine when it is absent), from
 * gallery.get, every page in turn, in the stream's grid; a tap opens the item. My own gallery's
 * menu opens the new-item screen. The grid is read again each time the screen comes back.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Resolved once in onCreate; 0 from the intent becomes my own id, so the menu and the request
     * params use the resolved id.
     */
    long profileId;
    /**
     * The list the adapter shows; tap positions index into it.
     */
    ArrayList<GalleryItem> items = new ArrayList<>();
    GalleryAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stream);

        profileId = getIntent().getLongExtra("profileId", 0);
        if (profileId == 0) profileId = App.getInstance().getId();

        messageView = (TextView) findViewById(R.id.message);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(0);
            }
        });

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // A tap at a position opens that item's image; long taps do nothing.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryTouchListener(this, recyclerView, new GalleryAdapter.GalleryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(GalleryActivity.this, ViewImageActivity.class);
                intent.putExtra("itemId", items.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from cursor 0 on every return, so changes made on other screens show up.
        load(0);
    }

    /** Reads the page at the itemId cursor; a full page (20) is followed by the next one. */
    void load(final int itemId) {
        // The spinner stays on through the whole chain and goes off only in loaded().
        refreshLayout.setRefreshing(true);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/gallery.get", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared on the first page's reply rather than before the request, so the
                        // old grid stays visible while it loads.
                        if (itemId == 0) items.clear();
                        JSONArray page = response.optJSONArray("items");
                        for (int i = 0; page != null && i < page.length(); i++) {
                            items.add(new GalleryItem(page.optJSONObject(i)));
                        }
                        // Worked example: 45 items come as 20, 20 and 5; the first two replies
                        // each start the next request, the third calls loaded() and the grid shows
                        // 45.
                        if (page != null && page.length() == 20) {
                            load(response.optInt("itemId"));
                            return;
                        }
                        loaded();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error ends the chain with whatever pages arrived, so the grid may show a
                // partial list.
                loaded();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                // The cursor the previous reply returned; 0 asks for the first page.
                params.put("itemId", Integer.toString(itemId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    void loaded() {
        adapter.notifyDataSetChanged();
        // The empty-list text replaces anything else in the message view and is shown only when no
        // item loaded.
        messageView.setText(R.string.label_empty_list);
        messageView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only my own gallery gets the new-photo item; profileId is already resolved here because
        // onCreate runs before the menu is built.
        if (profileId == App.getInstance().getId()) menu.add(0, R.id.action_post, 0, R.string.title_activity_new_photo);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_post) {
            startActivity(new Intent(this, NewPhotoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
