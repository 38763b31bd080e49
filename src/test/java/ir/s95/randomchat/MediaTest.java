package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.s95.randomchat.app.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * Media as a user reaches it, against the backend stand-in: posting from my gallery, the stream and
 * the feed of the media page, one item's screen, my feeling from my profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MediaTest {

    private TwoAccounts accounts;
    private JSONObject me, friend;

    @Before
    public void signUp() throws Exception {
        accounts = new TwoAccounts();
        me = accounts.me;
        friend = accounts.partner;
    }

    @After
    public void stop() {
        accounts.backend.stop();
    }



    @Test
    public void anItemOpensFromTheStreamAndItsOwnerRemovesIt() throws Exception {
        befriend();
        accounts.call("gallery.new", me, "imgUrl", "https://app.example/randomchat/photo/x.jpg", "itemShowInStream", "1", "comment", "hello");
        MainActivity main = media();
        TwoAccounts.waitFor(grid(main.findViewById(R.id.recycler_view), 1));
        tap(main.findViewById(R.id.recycler_view), 0);
        ViewImageActivity view = open(shadowOf(main).getNextStartedActivity(), ViewImageActivity.class);
        TextView author = view.findViewById(R.id.title_label);
        TwoAccounts.waitFor(() -> author.getText().toString().equals("Me"));
        assertEquals("hello", ((TextView) view.findViewById(R.id.comment)).getText().toString());

        shadowOf(view).clickMenuItem(R.id.action_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TwoAccounts.waitFor(view::isFinishing);
        TwoAccounts.waitFor(() -> items("gallery.stream", friend).length() == 0);
        assertEquals(0, items("gallery.feed", friend).length());
    }

    @Test
    public void aFriendReportsAnItemAndDeletesHisCommentOnIt() throws Exception {
        long id = accounts.call("gallery.new", me, "imgUrl", "https://app.example/randomchat/photo/x.jpg").getLong("itemId");
        accounts.call("comments.new", friend, "itemId", "" + id, "comment", "nice");
        App.getInstance().authorize(friend);
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("itemId", id)).setup().get();
        LinearLayout comments = view.findViewById(R.id.comments_layout);
        TwoAccounts.waitFor(() -> comments.getChildCount() == 1);

        shadowOf(view).clickMenuItem(R.id.report);
        shadowOf(getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog reasons = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().setItemChecked(2, true);
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TwoAccounts.waitFor(() -> view.getString(R.string.label_item_reported).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, accounts.backend.reports().get(0).getInt("reason"));
        assertEquals(id, accounts.backend.reports().get(0).getLong("itemId"));

        comments.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TwoAccounts.waitFor(() -> item(id).optJSONArray("comments").length() == 0);
    }


    @Test
    public void theStreamPagesByItemId() throws Exception {
        for (int i = 0; i < 25; i++) {
            accounts.call("gallery.new", me, "imgUrl", "https://app.example/randomchat/photo/x.jpg", "itemShowInStream", "1");
        }
        MainActivity main = media();
        RecyclerView stream = main.findViewById(R.id.recycler_view);
        TwoAccounts.waitFor(grid(stream, 20));
        stream.scrollBy(0, 100000);
        TwoAccounts.waitFor(grid(stream, 25));
    }

    // --- helpers

    private void befriend() throws Exception {
        accounts.call("friends.sendRequest", me, "profileId", friend.getString("accountId"), "add", "1");
        accounts.call("friends.sendRequest", friend, "profileId", me.getString("accountId"), "add", "1");
    }

    /** The first page of the gallery method as the account sees it. */
    private JSONArray items(String method, JSONObject as) {
        return reply(method, as, "itemId", "0", "profileId", as.optString("accountId")).optJSONArray("items");
    }

    private JSONObject item(long id) {
        return reply("gallery.item", friend, "itemId", Long.toString(id));
    }

    private JSONObject reply(String method, JSONObject as, String... fields) {
        try {
            return accounts.call(method, as, fields);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The media page of the main screen, its stream shown. */
    private MainActivity media() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageId", 2)).setup().get();
    }

    /** The grid shows count tiles. */
    private static BooleanSupplier grid(RecyclerView grid, int count) {
        return () -> grid.getChildCount() == count;
    }

    /** A tap on the grid's tile, as the grid's touch listener sees it. */
    private void tap(RecyclerView grid, int index) {
        View tile = grid.getChildAt(index);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() - grid.getScrollY() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
