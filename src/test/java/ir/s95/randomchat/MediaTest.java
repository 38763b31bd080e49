/*
 * Walks the media screens as a user does: pick a file through NewPhotoActivity's media dialog and
 * post it, then see it in GalleryActivity, in the stream and feed of MainActivity's media page,
 * and in ViewImageActivity. Files are written to the cache dir and handed over as content Uris
 * from the app's FileProvider. Pictures are random-noise JPEGs, and a video needs thumbnails
 * registered with the shadow MediaMetadataRetriever first. Server state is read through
 * TwoAccounts calls wrapped by reply, and screens are awaited with grid counts or finishing flags.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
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

    /**
     * me starts signed in; friend becomes the signed-in account only where a test authorizes it.
     */
    private TwoAccounts accounts;
    private JSONObject me, friend;

    @Before
    public void signUp() throws Exception {
        accounts = new TwoAccounts();
        me = accounts.me;
        friend = accounts.partner;
    }

    @After
    public void stop() throws Exception {
        TwoAccounts.stop(accounts.backend);
    }

    @Test
    public void photoPostedFromMyGalleryShowsThere() throws Exception {
        // ProfileActivity opens on my own profile; its rows load from the server, so the gallery
        // row is awaited before the click.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        LinearLayout rows = profile.findViewById(R.id.attributes_layout);
        TwoAccounts.waitFor(() -> row(rows, profile.getString(R.string.nav_gallery)) != null);
        row(rows, profile.getString(R.string.nav_gallery)).performClick();
        // open checks the intent's target before building the screen from it.
        GalleryActivity gallery = open(shadowOf(profile).getNextStartedActivity(), GalleryActivity.class);
        shadowOf(gallery).clickMenuItem(R.id.action_post);
        NewPhotoActivity post = open(shadowOf(gallery).getNextStartedActivity(), NewPhotoActivity.class);

        // Source 0 is the image row of the media dialog; a 64 by 48 noise JPEG is well within the
        // size limit.
        pick(post, 0, file("a.jpg", noise(64, 48)));
        ((EditText) post.findViewById(R.id.commentEdit)).setText("sunset");
        shadowOf(post).clickMenuItem(R.id.action_post);
        // The post screen finishes only after the upload and the server call return.
        TwoAccounts.waitFor(post::isFinishing);
        assertEquals(post.getString(R.string.msg_gallery_item_added), ShadowToast.getTextOfLatestToast());

        // A new GalleryActivity, so the list is fetched again and holds the new item.
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TwoAccounts.waitFor(grid(gallery.findViewById(R.id.recycler_view), 1));
        JSONObject item = items("gallery.get", me).getJSONObject(0);
        assertEquals("sunset", item.getString("comment"));
        // The server stored a stream flag of 1 for this post, with the privacy box left as it was.
        assertEquals(1, item.getInt("itemShowInStream"));
    }

    @Test
    public void privateVideoReachesMyFriendsFeedButNotTheStream() throws Exception {
        befriend();
        // My photo in the stream comes first, so the stream has exactly one tile the friend can
        // see.
        accounts.call("gallery.new", me, "imgUrl", "https://app.example/randomchat/photo/x.jpg", "itemShowInStream", "1");
        NewPhotoActivity post = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        // Must run just before the pick: the app names its copy by the time it is made, and only
        // names in the next 20 seconds get a frame.
        videoFrames();
        pick(post, 2, file("v.mp4", new byte[1000]));
        ((CheckBox) post.findViewById(R.id.privacyCheckbox)).setChecked(false);
        shadowOf(post).clickMenuItem(R.id.action_post);
        TwoAccounts.waitFor(post::isFinishing);
        JSONObject video = items("gallery.get", me).getJSONObject(0);
        // itemType 1 marks the item as a video.
        assertEquals(1, video.getInt("itemType"));
        assertTrue(video.getString("videoUrl").endsWith(".mp4"));

        // From here the friend is signed in and looks at my items.
        App.getInstance().authorize(friend);
        MainActivity main = media();
        // The stream shows only the photo; the video posted with the box unchecked is absent.
        TwoAccounts.waitFor(grid(main.findViewById(R.id.recycler_view), 1));
        feed(main);
        // The feed, the last grid in the view tree, shows both the photo and the video.
        TwoAccounts.waitFor(grid(lastGrid(main.getWindow().getDecorView()), 2));
    }

    @Test
    public void anItemOpensFromTheStreamAndItsOwnerRemovesIt() throws Exception {
        befriend();
        accounts.call("gallery.new", me, "imgUrl", "https://app.example/randomchat/photo/x.jpg", "itemShowInStream", "1", "comment", "hello");
        MainActivity main = media();
        TwoAccounts.waitFor(grid(main.findViewById(R.id.recycler_view), 1));
        // The grid reacts to touch events rather than performClick, so a down and up pair is sent
        // at the tile's centre.
        tap(main.findViewById(R.id.recycler_view), 0);
        ViewImageActivity view = open(shadowOf(main).getNextStartedActivity(), ViewImageActivity.class);
        TextView author = view.findViewById(R.id.title_label);
        // The author name arrives from the server, so it is awaited.
        TwoAccounts.waitFor(() -> author.getText().toString().equals("Me"));
        assertEquals("hello", ((TextView) view.findViewById(R.id.comment)).getText().toString());

        shadowOf(view).clickMenuItem(R.id.action_remove);
        // Confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TwoAccounts.waitFor(view::isFinishing);
        // Waited on the server: the friend's stream empties, and the feed is empty too.
        TwoAccounts.waitFor(() -> items("gallery.stream", friend).length() == 0);
        assertEquals(0, items("gallery.feed", friend).length());
    }

    @Test
    public void aFriendReportsAnItemAndDeletesHisCommentOnIt() throws Exception {
        // Posted without a stream flag; the friend reaches it only through the item's own screen.
        long id = accounts.call("gallery.new", me, "imgUrl", "https://app.example/randomchat/photo/x.jpg").getLong("itemId");
        accounts.call("comments.new", friend, "itemId", "" + id, "comment", "nice");
        App.getInstance().authorize(friend);
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("itemId", id)).setup().get();
        LinearLayout comments = view.findViewById(R.id.comments_layout);
        TwoAccounts.waitFor(() -> comments.getChildCount() == 1);

        shadowOf(view).clickMenuItem(R.id.report);
        shadowOf(getMainLooper()).idle();
        // The reasons dialog is an appcompat AlertDialog, which ShadowAlertDialog does not return,
        // so the latest Dialog is cast.
        androidx.appcompat.app.AlertDialog reasons = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Checking position 2 makes the server record reason 2, with no offset.
        reasons.getListView().setItemChecked(2, true);
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TwoAccounts.waitFor(() -> view.getString(R.string.label_item_reported).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, accounts.backend.reports().get(0).getInt("reason"));
        assertEquals(id, accounts.backend.reports().get(0).getLong("itemId"));

        // A long press on the friend's own comment opens a delete prompt; its positive button
        // confirms.
        comments.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Read back through gallery.item as the friend until the comments array is empty.
        TwoAccounts.waitFor(() -> item(id).optJSONArray("comments").length() == 0);
    }

    @Test
    public void myFeelingIsSetFromMyProfile() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        LinearLayout rows = profile.findViewById(R.id.attributes_layout);
        // Rows start with the feeling label and ": "; the value after it is what changes once a
        // feeling is set.
        String label = profile.getString(R.string.label_feeling) + ": ";
        TwoAccounts.waitFor(() -> rows.getChildCount() > 0 && row(rows, label) != null);
        row(rows, label).performClick();
        // The profile starts SelectFeelingActivity for a result, so the result intent is handed
        // back below.
        ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
        SelectFeelingActivity select = open(next.intent, SelectFeelingActivity.class);
        RecyclerView feelings = select.findViewById(R.id.recycler_view);
        // All eight feelings must be laid out before one is clicked.
        TwoAccounts.waitFor(grid(feelings, 8));
        // The fourth tile, index 3, is feeling 4.
        feelings.getChildAt(3).performClick();
        TwoAccounts.waitFor(select::isFinishing);
        assertEquals(4, shadowOf(select).getResultIntent().getIntExtra("feeling", 0));

        shadowOf(profile).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Feeling 4 shows as "Excited" in the row.
        TwoAccounts.waitFor(() -> (label + "Excited").equals(row(rows, label).getText().toString()));
    }

    @Test
    public void myFeelingIsSetWhenTheScreenTurnsWhileSending() throws Exception {
        // An ActivityController is kept so the activity can be recreated mid-send.
        ActivityController<SelectFeelingActivity> select = Robolectric.buildActivity(SelectFeelingActivity.class).setup();
        RecyclerView feelings = select.get().findViewById(R.id.recycler_view);
        TwoAccounts.waitFor(grid(feelings, 8));
        feelings.getChildAt(3).performClick();
        // Recreated while the request is out; the new instance must still finish with the result.
        select.recreate();
        TwoAccounts.waitFor(select.get()::isFinishing);
        assertEquals(4, shadowOf(select.get()).getResultIntent().getIntExtra("feeling", 0));
        // The progress dialog shown while sending is no longer on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The row of my profile whose text starts so. */
    private static TextView row(LinearLayout rows, String start) {
        // Linear scan returning the first row whose text starts with the prefix, or null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().startsWith(start)) return row;
        }
        return null;
    }

    /**
     * No media: a message; a too-large image or video, an image no decoder reads, a video with no
     * frame: refused, nothing to post.
     */
    @Test
    public void postingNeedsMediaOfAllowedSize() throws Exception {
        // With no media picked, posting only shows the msg_enter_photo toast.
        NewPhotoActivity post = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        shadowOf(post).clickMenuItem(R.id.action_post);
        assertEquals(post.getString(R.string.msg_enter_photo), ShadowToast.getTextOfLatestToast());

        // A 2000 by 2000 noise JPEG is large enough to be refused with the pic_too_big dialog.
        pick(post, 0, file("big.jpg", noise(2000, 2000)));
        assertEquals(post.getString(R.string.pic_too_big), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A video of 7340036 zero bytes is refused by size alone, with a toast.
        pick(post, 2, file("big.mp4", new byte[7340036]));
        assertEquals(post.getString(R.string.msg_video_too_large), ShadowToast.getTextOfLatestToast());

        // Robolectric otherwise decodes any bytes as an image; after this the text file fails to
        // decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick(post, 0, file("text.jpg", "no picture".getBytes()));
        // No frames are registered for this file, so the video has none.
        pick(post, 2, file("frameless.mp4", new byte[1000]));

        // Reset so the toast read below comes from this post attempt.
        ShadowToast.reset();
        shadowOf(post).clickMenuItem(R.id.action_post);
        assertEquals(post.getString(R.string.msg_enter_photo), ShadowToast.getTextOfLatestToast());
        // The screen stays open, so nothing was posted.
        assertFalse(post.isFinishing());
    }

    @Test
    public void anUploadTheServerRefusesIsNotPosted() throws Exception {
        NewPhotoActivity post = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        // Frames are registered so the empty video passes the local checks and the upload itself
        // is what fails.
        videoFrames();
        pick(post, 2, file("empty.mp4", new byte[0]));
        shadowOf(post).clickMenuItem(R.id.action_post);
        // The progress dialog shown by the post; its closing marks the end of the attempt.
        Dialog progress = ShadowDialog.getLatestDialog();
        TwoAccounts.waitFor(() -> !progress.isShowing());
        assertFalse(post.isFinishing());
        // Nothing reached my gallery on the server.
        assertEquals(0, items("gallery.get", me).length());
    }

    @Test
    public void theStreamPagesByItemId() throws Exception {
        // 25 stream items, more than the first page of the stream holds.
        for (int i = 0; i < 25; i++) {
            accounts.call("gallery.new", me, "imgUrl", "https://app.example/randomchat/photo/x.jpg", "itemShowInStream", "1");
        }
        MainActivity main = media();
        RecyclerView stream = main.findViewById(R.id.recycler_view);
        // The first page shows 20 tiles.
        TwoAccounts.waitFor(grid(stream, 20));
        // Scrolling far past the end loads the next page, and the remaining 5 appear.
        stream.scrollBy(0, 100000);
        TwoAccounts.waitFor(grid(stream, 25));
    }

    // --- helpers

    private void befriend() throws Exception {
        // Each side sends a request, so the two accounts become friends.
        accounts.call("friends.sendRequest", me, "profileId", friend.getString("accountId"), "add", "1");
        accounts.call("friends.sendRequest", friend, "profileId", me.getString("accountId"), "add", "1");
    }

    /** The first page of the gallery method as the account sees it. */
    private JSONArray items(String method, JSONObject as) {
        // itemId "0" asks for the first page; profileId is the asking account's own id.
        return reply(method, as, "itemId", "0", "profileId", as.optString("accountId")).optJSONArray("items");
    }

    private JSONObject item(long id) {
        return reply("gallery.item", friend, "itemId", Long.toString(id));
    }

    /**
     * Turns checked exceptions into AssertionError so reply can be called inside waitFor lambdas.
     */
    private JSONObject reply(String method, JSONObject as, String... fields) {
        try {
            return accounts.call(method, as, fields);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The media page of the main screen, its stream shown. */
    private MainActivity media() {
        // pageId 2 opens the media page.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageId", 2)).setup().get();
    }

    /** Turns the media page to the feed (it loads once it has been shown for a moment). */
    private void feed(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
    }

    /** The grid shows count tiles. */
    private static BooleanSupplier grid(RecyclerView grid, int count) {
        // Re-evaluated on every poll, so it sees the grid's current child count.
        return () -> grid.getChildCount() == count;
    }

    /** The feed's grid: the last of the media page. */
    private static RecyclerView lastGrid(View view) {
        // Depth-first: each RecyclerView found later replaces the earlier one, so the last in
        // child order wins, and one nested in a grid wins over that grid.
        RecyclerView found = view instanceof RecyclerView ? (RecyclerView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView inner = lastGrid(((ViewGroup) view).getChildAt(i));
            if (inner != null) found = inner;
        }
        return found;
    }

    /** A tap on the grid's tile, as the grid's touch listener sees it. */
    private void tap(RecyclerView grid, int index) {
        View tile = grid.getChildAt(index);
        // Coordinates are relative to the grid: the tile's centre, with y moved by the grid's
        // scroll.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() - grid.getScrollY() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, so it reads as a tap, not a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A noisy picture as a JPEG: its size grows with its area. */
    private static byte[] noise(int width, int height) {
        int[] pixels = new int[width * height];
        // Seed 1 gives the same bytes on every run; opaque random colours leave the JPEG little to
        // compress, so its size follows its area.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The bytes written where a picker would find them, as a content Uri. */
    private static Uri file(String name, byte[] data) throws Exception {
        // Written in the cache dir and handed out under the authority
        // "ir.s95.randomchat.provider", which must match a provider and path the app declares.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "ir.s95.randomchat.provider", file);
    }

    /**
     * Lets the thumbnail be read of a video the app copies within the next seconds (the copy is
     * named by the time it is made).
     */
    private static void videoFrames() {
        // One 64 by 48 frame reused for every path.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/randomchat/h/";
        long now = System.currentTimeMillis();
        // One path per millisecond over 20000 ms, each with width, height, duration 0 and a frame
        // at time 0.
        for (long time = now; time < now + 20000; time++) {
            String path = dir + time + ".mp4";
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
            ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        }
    }

    /** Taps the empty preview, picks the source's row in the media dialog and answers the picker with the Uri. */
    private void pick(NewPhotoActivity post, int source, Uri uri) {
        // Tapping the empty preview opens the media dialog; idle lets it show.
        post.findViewById(R.id.choicePostImg).performClick();
        shadowOf(getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        ShadowActivity.IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        // The picker is answered with RESULT_OK and the Uri as data; idle runs the app's handling
        // of it.
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(getMainLooper()).idle();
    }
}
