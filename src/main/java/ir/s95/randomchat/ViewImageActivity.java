/*
 * onCreate posts one gallery.item request with the account's id and token. A successful reply goes
 * whole to showItem, which stores it as item, fills the views, builds one text row per comment and
 * rebuilds the menu. Until then item is null and the menu stays empty. Removal, reporting and
 * comment deletion go through SocialApi, and the delete and report dialogs call back into this
 * activity through the two listener interfaces.
 */
package ir.s95.randomchat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.api.SocialApi;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.dialog.DeleteCommentDialog;
import ir.s95.randomchat.dialog.ReportReasonDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One gallery item (the itemId extra), read with gallery.item: its author, its photo or video, its
 * text, likes and comments. The menu removes my own item or reports another's; a long press on a
 * comment I may delete (mine, or any on my item) offers to delete it.
 */
public class ViewImageActivity extends AppCompatActivity implements ReportReasonDialog.ReportReasonListener,
        DeleteCommentDialog.OnDeleteCommentListener {

    /**
     * 0 when the intent lacks the extra; it is still sent, and it is also used for removal and
     * reports.
     */
    long itemId;
    /**
     * null until the reply arrives; isMine() reads it, so only code that runs after showItem may
     * call it.
     */
    JSONObject item;
    /**
     * Index i here is also child i of commentsLayout, since showItem adds one row per entry, in
     * order.
     */
    JSONArray comments = new JSONArray();
    LinearLayout commentsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        commentsLayout = (LinearLayout) findViewById(R.id.comments_layout);

        itemId = getIntent().getLongExtra("itemId", 0);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/gallery.item", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without an error field counts as an error, and an error reply is
                        // dropped without any message; only a network failure shows a toast.
                        if (!response.optBoolean("error", true)) showItem(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ViewImageActivity.this, getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("itemId", Long.toString(itemId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    void showItem(JSONObject response) {
        item = response;
        ((TextView) findViewById(R.id.title_label)).setText(item.optString("fromUserFullname"));
        // Without an author photo URL no request is made, and the view keeps its layout image.
        if (item.optString("fromUserPhotoUrl").length() > 0)
            App.getInstance().getImageLoader().get(item.optString("fromUserPhotoUrl"), ImageLoader.getImageListener((ImageView) findViewById(R.id.photo_image),
                    R.drawable.profile_default_photo, R.drawable.profile_default_photo));
        // itemType 1 is a video, 0 a photo.
        if (item.optInt("itemType") == 1) {
            // The video view is made visible only for videos; photos load into the image view
            // instead.
            VideoView video = (VideoView) findViewById(R.id.video);
            video.setVisibility(View.VISIBLE);
            video.setVideoURI(Uri.parse(item.optString("videoUrl")));
            video.start();
        } else {
            App.getInstance().getImageLoader().get(item.optString("imgUrl"), ImageLoader.getImageListener((ImageView) findViewById(R.id.image),
                    R.drawable.img_loading, R.drawable.img_loading));
        }
        ((TextView) findViewById(R.id.comment)).setText(item.optString("comment"));
        ((TextView) findViewById(R.id.likesCount)).setText(getString(R.string.label_item_likes, item.optInt("likesCount")));

        // The reply's list replaces the initial empty one, so the positions used later refer to
        // this array.
        comments = item.optJSONArray("comments");
        // Clearing first keeps child indexes equal to comment indexes if showItem runs again.
        commentsLayout.removeAllViews();
        for (int i = 0; i < comments.length(); i++) {
            final int position = i;
            JSONObject comment = comments.optJSONObject(i);
            TextView row = new TextView(this);
            row.setPadding(0, 16, 0, 16);
            row.setText(comment.optString("fromUserFullname") + ": " + comment.optString("comment"));
            // Long press is offered on every comment of my own item, and on my own comments on
            // other items.
            if (isMine() || comment.optLong("fromUserId") == App.getInstance().getId()) {
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ProfileActivity.show(getSupportFragmentManager(), new DeleteCommentDialog(), position);
                        return true;
                    }
                });
            }
            commentsLayout.addView(row);
        }
        // Rebuilds the menu now that item is set, so onCreateOptionsMenu can choose between remove
        // and report.
        invalidateOptionsMenu();
    }

    boolean isMine() {
        return item.optLong("fromUserId") == App.getInstance().getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu while the item is still loading.
        if (item == null) return false;
        if (isMine()) menu.add(0, R.id.action_remove, 0, R.string.action_remove);
        else menu.add(0, R.id.report, 0, R.string.label_report_dialog_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_remove) {
            new AlertDialog.Builder(this, R.style.AlertDialogDirectionRight)
                    .setMessage(R.string.label_delete_item)
                    .setPositiveButton(R.string.action_remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen finishes with RESULT_OK right after the call is made,
                            // without waiting for its outcome.
                            new SocialApi(ViewImageActivity.this).removeGalleryItem(itemId);
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
            return true;
        }
        if (menuItem.getItemId() == R.id.report) {
            ProfileActivity.show(getSupportFragmentManager(), new ReportReasonDialog(), 0);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** reason is the checked row (0..3), sent as the abuse id; -1 when none is checked. */
    @Override
    public void onReportReasonSelected(int reason) {
        if (reason >= 0) new SocialApi(this).reportGalleryItem(itemId, reason, "");
    }

    @Override
    public void onDeleteCommentConfirmed(int position) {
        new SocialApi(this).removeComment(comments.optJSONObject(position).optLong("id"));
        // The row is hidden, not removed, so later rows keep child indexes that match the comments
        // array: after deleting row 1 of 3, the last row is still child 2.
        commentsLayout.getChildAt(position).setVisibility(View.GONE);
    }
}
