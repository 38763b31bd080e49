/*
 * Runs a one-to-one chat screen between the signed-in account and one partner. History is read as
 * a JSON array from shared preferences and shown in a ListView that has a hidden header row.
 * Outgoing messages are encoded by buildMessageText, added to the list at once, stored and then
 * posted with Volley. An image is first uploaded with OkHttp and then sent with the URL the server
 * returns. Incoming messages, seen updates and typing updates arrive as broadcasts, which are
 * registered in onCreateView and unregistered in onDestroyView. Edit, reply and delete-for-both
 * state sits in static fields: static helpers set it, and the send path reads it and then clears
 * it.
 */
package ir.s95.randomchat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.ChatMessage;
import ir.s95.randomchat.model.Sticker;
import ir.s95.randomchat.adapter.ChatItemAdapter;
import ir.s95.randomchat.adapter.FeelingAdapter;
import ir.s95.randomchat.adapter.StickerListAdapter;
import ir.s95.randomchat.dialog.PhotoSourceDialog;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.api.ApiRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that keeps its instance (setRetainInstance in onCreate), so fields such as imagePath,
 * loading and the sticker list outlive view recreation. onCreate reads the intent extras and
 * builds the message list and adapter. onCreateView binds every view, so the static helpers below
 * must only run after a view exists.
 */
public class ChatFragment extends Fragment implements Constants {

    final String logTag = "myLogs";
    /**
     * Views, the message list and edit/reply state are static so the static helpers (delete
     * dialog, startEdit, startQuickReply, scrollToMessage) can reach them. Each new view creation
     * overwrites them, so they refer to the most recent ChatFragment.
     */
    static ImageView sendButton;
    static EmojiconEditText messageEditText;
    private static ListView messageList;
    private static ArrayList<ChatMessage> messages;
    private static ChatItemAdapter messageAdapter;
    int unusedCounter = 0;
    /**
     * Goes up by one for each send and each received chat broadcast in this fragment instance.
     */
    int messageCounter = 0;
    /**
     * Taken from the intent extra "position" and handed back unchanged in the result that
     * deleteChat sets before finishing the activity.
     */
    int position = 0;
    /**
     * The partner's username, full name and photo URL from the intent. They fill the sender fields
     * of incoming partner messages and the userData passed with stored records. Before storage the
     * photo URL has its fixed host prefix removed.
     */
    private static String withUsername = "";
    private static String withFullname = "";
    private static String withPhotoUrl = "";
    /**
     * Whichever of fromUserId and toUserId is not the signed-in account, worked out in onCreate.
     * It is the toUserId of chat notifications and the chatId returned by deleteChat.
     */
    long partnerId = 0;
    /**
     * The chat partner's id from the intent. It forms the preference key
     * "<username>_chat_with_<profileId>", the recipient of every send and the profile opened from
     * the toolbar.
     */
    long profileId = 0;
    static LinearLayout replyContainer;
    static TextView replyName;
    static TextView replyText;
    static TextView replyCancel;
    /**
     * Text added after the payload of the next outgoing message, in the form
     * "_spl_r<createAt>_<fromUserId>". An empty string means the message replies to nothing.
     */
    private static String replySuffix = "";
    /**
     * The message being edited, or null. While it is set and deleteTarget is null, a send goes out
     * with action e and the target's own createAt, and the local copy is rewritten rather than a
     * new row appended.
     */
    private static ChatMessage editTarget ;
    /**
     * Message being deleted for both sides; while set, sends use action d and parkedDraft holds
     * the draft to restore.
     */
    private static ChatMessage deleteTarget ;
    private static String parkedDraft = "";
    LinearLayout listHeaderContainer;
    TextView partnerIdView;
    View listHeaderView;
    LinearLayout translateLayout;
    /**
     * Intent extra used as the activity title, but only when onPrepareOptionsMenu shows the menu.
     */
    String withProfile = "";
    /**
     * Decides whether toggleBlock calls the blacklist add or remove endpoint, and which title the
     * block menu item shows. A send refused with error 304 for the partner also sets it.
     */
    Boolean blocked = false;
    ImageView actionImage;
    ImageView deleteImage;
    ImageView previewImage;
    ImageView emojiButton;
    LinearLayout imageContainer;
    /**
     * Mirrors whether the image preview bar is shown. It is saved in the instance state, and the
     * emoji button reads it to keep the attach icon hidden while a preview is up.
     */
    Boolean imageContainerVisible = false;
    /**
     * Both ids come from the intent and are replaced by chatFromUserId and chatToUserId when a
     * send succeeds. toggleBlock falls back on them when profileId can't be used.
     */
    long fromUserId = 0;
    long toUserId = 0;
    private Uri selectedImageUri;
    private Uri cameraImageUri;
    /**
     * A non-empty value means an image is staged. sendMessage then uploads randomchat/h/msg.jpg
     * rather than sending the typed text, and sendChatMessage resets it to "" after the send.
     */
    private String imagePath = "";

    private BottomSheetBehavior bottomSheet;
    private View bottomSheetView;
    private BottomSheetDialog attachDialog;
    private ArrayList<Sticker> stickerItems;
    private StickerListAdapter stickerAdapter;
    int stickerCount = 0;
    /**
     * When false, a sticker response empties stickerItems before adding what it got; when true,
     * the new items are added after the old ones.
     */
    Boolean keepStickers = false;
    Boolean pendingFlag = false;
    /**
     * True while a request that shows the blocking progress dialog is running. It is saved in the
     * instance state so a recreated view shows the dialog again.
     */
    private Boolean loading = false;
    /**
     * True when onCreateView received saved state. In that case the stored history isn't loaded
     * again, because the static message list still holds it.
     */
    private Boolean restoring = false;
    /**
     * While true, onPrepareOptionsMenu hides every menu item. showContent clears it.
     */
    private Boolean preload = false;
    private Boolean chatVisible = true;
    /**
     * Whether the partner's typing indicator is showing. onCreateView reads it to restore the
     * indicator after recreation, and an incoming message turns it off.
     */
    private Boolean typing = false;
    /**
     * True after notify 27 has gone out for a non-empty field and before the matching 28. It keeps
     * one notification per transition rather than one per keystroke.
     */
    private Boolean typingSent = false;
    private int partnerState = 0;
    private int partnerVerified = 0;
    BroadcastReceiver messageReceiver;
    BroadcastReceiver seenReceiver;
    BroadcastReceiver typingStartReceiver;
    BroadcastReceiver typingEndReceiver;
    EmojiconsPopup emojiPopup;
    /**
     * Local time in seconds of the last send or notify. It is used with App.serverTimeAtStart and
     * App.localTimeAtStart to estimate server time.
     */
    long lastActivityTime;
    long lastSeenSent;
    /**
     * The createAt of the last new message from this fragment. It keeps the next one at least one
     * second later even when two sends fall in the same second.
     */
    long lastServerTime = 0;
    /**
     * Stays true until the stored history holds a message from the own username or a send reports
     * fcm_result "sent". It is sent to the server as isMyFristMessage "1" or "0".
     */
    private boolean firstMessage = true;
    private ProgressDialog progressDialog;
    Menu menu;
    RelativeLayout loadingLayout;
    RelativeLayout errorLayout;
    LinearLayout contentLayout;


    /**
     * Asks for confirmation before deleting one message. The "delete for the other side too"
     * checkbox appears only for the user's own messages and starts checked. Unchecked, or for a
     * partner's message, the delete is local only: sendDeleteAction records it and the row is
     * dropped from the in-memory list.
     */
    public static void showDeleteDialog(final ChatMessage message , final Activity activity){

        boolean ownMessage = message.getFromUserId() == App.getInstance().getId();

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new
                androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight);

        alertDialogBuilder.setTitle(activity.getText(R.string.title_delete_message));

        alertDialogBuilder.setMessage(activity.getText(R.string.label_delete_msg));

        final CheckBox deleteBoth=new CheckBox(activity);
        if(ownMessage){
            deleteBoth.setText(activity.getText(R.string.also_delete_for));
            deleteBoth.setChecked(true);
            alertDialogBuilder.setView(deleteBoth);
        }

        alertDialogBuilder.setPositiveButton(activity.getText(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        if(ownMessage && deleteBoth.isChecked() ){
                            // Deleting for both sides is sent as a message through the send button
                            deleteTarget = message;
                            // The current draft goes to parkedDraft, and the field gets one
                            // character so sendMessage's non-empty check passes. With deleteTarget
                            // set, buildMessageText turns "h" into "d" + "t" + "h" = "dth", the
                            // same text sendDeleteAction stores. The send also carries the
                            // target's createAt. It goes through the send button listener, so the
                            // message quota check applies to it too; a refused send drops it
                            // (dropRefusedDelete).
                            parkedDraft = messageEditText.getText().toString().trim();
                            messageEditText.setText("h");
                            ChatFragment.sendButton.performClick();
                        }else{
                            // Local-only path: the stored record is marked with "dth" and the row
                            // is removed here rather than through the send path, so no message
                            // quota is used.
                            ChatFragment.sendDeleteAction(message);
                            messages.remove(message);
                        }
                        messageAdapter.notifyDataSetChanged();
                    }
                });



        alertDialogBuilder.setNegativeButton(activity.getText(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialogBuilder.show();
    }
    /**
     * Copies the dialog window's current attributes and sets width and height to MATCH_PARENT.
     * Both callers run it right after show().
     */
    private static void maximizeDialog(Dialog dialog) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    public ChatFragment() {}

    /**
     * Sets up an edit. The message text is loaded into the field, and the next send goes out with
     * action e and this message's own createAt, rewriting editTarget in place. A reply link the
     * message already had is kept by rebuilding its _spl_r suffix from its reply data c and f.
     */
    public static void startEdit(ChatMessage chatMessage, final Activity activity){
        try {
            editTarget = chatMessage;
            replyName.setText(chatMessage.getFromUserFullname());
            replyText.setText(chatMessage.getMessage());
            replyContainer.setVisibility(View.VISIBLE);
            if(editTarget.getReplyData() != null) {
                replySuffix = "_spl_r" +
                        editTarget.getReplyData().getString("c") + "_" +
                        editTarget.getReplyData().getString("f");
            }
            messageEditText.setText(chatMessage.getMessage());
            messageEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
        } catch (JSONException e) {
        }
    }

    /**
     * Copies the image behind a content URI into randomchat/h/<filename> as JPEG and returns that
     * path. Returns null when the URI has no authority, cannot be opened or can't be decoded.
     */
    public static String loadImageFromUri(Context context, Uri photoUri, String filename) {
        String returnValue = null;
        if(photoUri.getAuthority() != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(photoUri);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                if (bmp != null) returnValue = saveBitmap(context, bmp, filename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * A real reply: editTarget is not touched, so the send is a new s message tied to the original
     * only by the suffix, e.g. "_spl_r5030_42" for createAt 5030 from user 42.
     */
    public static void startQuickReply(ChatMessage chatMessage, final Activity activity){
        replySuffix = "_spl_r" +
                chatMessage.getCreateAt() + "_" + chatMessage.getFromUserId();
        replyName.setText(chatMessage.getFromUserFullname());
        replyText.setText(chatMessage.getMessage());
        replyContainer.setVisibility(View.VISIBLE);
        messageEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The smooth scroll animates over several frames. The posted setSelection runs after the
     * current layout pass and moves the list straight to the end, so the result does not depend on
     * the animation finishing.
     */
    private void scrollToBottom() {
        messageList.smoothScrollToPosition(messageAdapter.getCount());
        // Make the listView jump to the bottom once the scroll has been posted
        messageList.post(new Runnable() {
            @Override
            public void run() {
                messageList.setSelection(messageAdapter.getCount() - 1);
            }
        });

    }


    /**
     * Linear search for the first message whose createAt equals the parsed string and whose sender
     * username matches. No match leaves the list where it is, and a non-numeric createAt makes
     * Long.parseLong throw NumberFormatException.
     */
    public static void scrollToMessage(String createAt, String senderUsername) {
        messageList.requestFocusFromTouch();
        for (int i = 0; i < messages.size(); i++) {

            if (messages.get(i).getCreateAt() == Long.parseLong(createAt) && messages.get(i).getFromUserUsername().equals(senderUsername)) {
                // The list has a header view, so positions are shifted by one
                messageList.setSelection(i+1);
                break;}}
    }

    private void setMenuVisible(final Menu menu, final boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    /**
     * Collapses the persistent bottom sheet if it is expanded, then builds a new modal sheet with
     * sticker, gallery and camera actions on each call. Each action dismisses the sheet first. The
     * gallery result comes back with request code 6 and the camera result with 7, and both are
     * handled in onActivityResult.
     */
    private void showAttachSheet() {

        if(bottomSheet.getState()==BottomSheetBehavior.STATE_EXPANDED)bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        View view = getLayoutInflater().inflate(R.layout.chat_sheet_list, null);

        MaterialRippleLayout stickersButton = (MaterialRippleLayout) view.findViewById(R.id.stickers_button);
        MaterialRippleLayout galleryButton = (MaterialRippleLayout) view.findViewById(R.id.gallery_button);
        MaterialRippleLayout cameraButton = (MaterialRippleLayout) view.findViewById(R.id.camera_button);

        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachDialog.dismiss();
                showStickerPicker();
            }
        });


        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachDialog.dismiss();
                // Both branches ask for the same permission with request code 1. A grant is
                // handled in onRequestPermissionsResult, which opens the photo source chooser rather than resuming the
                // gallery or camera action. From Android 13 on the permission is never granted,
                // and the app's own folder that the picture goes to needs none, so it isn't asked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(
                            Intent.createChooser(intent, getText(R.string.label_select_img)),6);
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachDialog.dismiss();
                // As for the gallery: no storage prompt from Android 13 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    // The camera writes to the fixed file randomchat/h/msg.jpg, so each capture
                    // replaces the previous one. The FileProvider authority string has to match
                    // the provider the app declares, or getUriForFile throws and the toast below
                    // shows.
                    try {
                        // place where to store camera taken picture
                        File dir = new File(getActivity().getExternalFilesDir(null), "randomchat/h");
                        if (!dir.exists()) dir.mkdirs();
                        File photo = new File(dir, "msg.jpg");

                        cameraImageUri =
                                FileProvider.getUriForFile(
                                        getActivity(),
                                        "ir.s95.randomchat.provider",
                                        photo);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, 7);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        attachDialog = new BottomSheetDialog(getActivity());
        attachDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            attachDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        attachDialog.show();
        maximizeDialog(attachDialog);
        // The listener is set after show(), and it nulls attachDialog only on dismiss, so the
        // button handlers above can still reach the dialog when they call dismiss().
        attachDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                attachDialog = null;
            }
        });
    }

    /**
     * Writes bmp as JPEG at quality 90 to <external files dir>/randomchat/h/<filename>, replacing
     * any file of that name. The path string is returned even when writing failed:
     * FileNotFoundException shows a toast and IOException is only logged, so callers can't tell
     * success from the return value.
     */
    public static String saveBitmap(Context context, Bitmap bmp, String filename) {
        String outStr = null;
        File path = new File(context.getExternalFilesDir(null) + File.separator +"randomchat/h");
        if (!path.exists()) {
            path.mkdirs();
        }

        File file = new File(path, filename);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();

        }
        catch (FileNotFoundException e) {
            Toast.makeText(context, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();

        }
        catch (IOException e) {
            e.printStackTrace();
        }
        outStr = String.valueOf(context.getExternalFilesDir(null)) +
                File.separator + "randomchat/h" +
                File.separator + filename;

        return outStr;
    }

    /**
     * Runs on the UI thread because sendChatMessage's parameter builder calls it from the network
     * thread. It hides the bar and empties replySuffix in every case. Only when an edit is pending
     * does it also drop editTarget and clear the field, so cancelling a quick reply keeps what was
     * typed.
     */
    private static void clearReply(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                replyContainer.setVisibility(View.GONE);
                replySuffix = "";
                if (editTarget != null) {
                    editTarget = null;
                    messageEditText.setText("");
                }
            }
        });
    }


    /**
     * A delete for both that the send refused (no messages left, or offline) is dropped, and the
     * field gets back the draft kept in parkedDraft, so the next send is a plain one.
     */
    private static void dropRefusedDelete() {
        if (deleteTarget != null) {
            deleteTarget = null;
            messageEditText.setText(parkedDraft);
            parkedDraft = "";
        }
    }


    /**
     * Shows a dialog with a sticker grid whose column count comes from GridUtils. The grid reuses
     * the fragment's stickerAdapter and stickerItems, so stickers loaded once, or restored from
     * saved state, are shown without a new request. A tap sends the sticker through
     * sendChatMessage and closes the dialog.
     */
    private void showStickerPicker() {
        final FeelingAdapter feelingAdapter = new FeelingAdapter(getActivity(), App.getInstance().getFeelingsList());

        final Dialog stickerDialog = new Dialog(getActivity());
        stickerDialog.setContentView(R.layout.dialog_stickers);
        stickerDialog.setCancelable(true);

        final ProgressBar progressBar = (ProgressBar) stickerDialog.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        final TextView titleLabel = (TextView) stickerDialog.findViewById(R.id.title_label);
        titleLabel.setText(R.string.label_sticker);

        final AppCompatButton cancelButton = (AppCompatButton) stickerDialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });

        final NestedScrollView nestedView = (NestedScrollView) stickerDialog.findViewById(R.id.nested_view);

        final RecyclerView recyclerView = (RecyclerView) stickerDialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridUtils.getGridSpanCount(getActivity())));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(stickerAdapter);

        recyclerView.setNestedScrollingEnabled(true);

        feelingAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (stickerItems.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Each opening replaces the shared adapter's click listener, so a tap always acts on the
        // dialog that is currently shown.
        stickerAdapter.setOnItemClickListener(new StickerListAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, Sticker item, int position) {
                long stickerId = item.getId();
                String stickerUrl = item.getImgUrl();
                // Stickers go out with the current replySuffix, so a pending quick reply applies
                // to them too.
                sendChatMessage("", "", stickerId, stickerUrl, replySuffix);
                stickerDialog.dismiss();
            }
        });


        // Fetches stickers only while the list is empty, showing the progress bar in place of the
        // grid.
        if(stickerItems.size() == 0){
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            final int itemId = 0;

            Request<JSONObject> stickersRequest = new ApiRequest(
                    Request.Method.POST,
                    "https://api.example/randomchat/api/v2/method/stickers.get",
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply that comes back after the fragment has left its activity
                                // is dropped before it touches the list.
                                if (!isAdded() || getActivity() == null) return;
                                if(!keepStickers) stickerItems.clear();
                                stickerCount = 0;
                                if(!response.getBoolean("error") && response.has("items")){
                                    JSONArray items = response.getJSONArray("items");
                                    stickerCount = items.length();

                                    if(stickerCount > 0) {

                                        for (int i = 0; i < items.length(); i++) {

                                            JSONObject stickerObj = (JSONObject) items.get(i);

                                            Sticker sticker = new Sticker(stickerObj);
                                            stickerItems.add(sticker);

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after a parse error as well. The grid only comes back, and
                                // the progress bar only hides, when the adapter now has at least
                                // one sticker.
                                stickerAdapter.notifyDataSetChanged();
                                if(stickerAdapter.getItemCount() != 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("itemId", Integer.toString(itemId));

                    return params;
                }
            };

            // getCurrentTimeout gives a 50-second timeout for the request.
            stickersRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }
                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }
                @Override
                public void retry(VolleyError error) { }
            });
            App.getInstance().addToRequestQueue(stickersRequest);
        }


        stickerDialog.show();
        maximizeDialog(stickerDialog);
    }

    /**
     * Records a delete in local storage without contacting the server. It builds one record in the
     * stored-message shape with the target's createAt, to and from ids, empty sender fields, s 0
     * and text "dth", and passes it to DialogsFragment.saveIncomingMessages with null user data.
     */
    static void sendDeleteAction(ChatMessage message){
        JSONArray items = new JSONArray();
        try {
            JSONObject record = new JSONObject();
            record.put("c", Long.toString(message.getCreateAt()));
            record.put("u", "");
            record.put("n", "");
            record.put("p", "");
            record.put("s", 0);
            record.put("m", "dth");
            record.put("t", Long.toString(message.getToUserId()));
            record.put("f", Long.toString(message.getFromUserId()));
            items.put(record);

            JSONObject userData = new JSONObject();
            userData.put("_username", withUsername);
            userData.put("_fullname", withFullname);
            userData.put("_photourl", withPhotoUrl.replace("https://api.example/randomchat/photo/",""));
            DialogsFragment.saveIncomingMessages(items, null);
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_block:
                toggleBlock();
                return true;
            case R.id.action_chat_delete:
                deleteChat();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the stored JSON array for this partner from preferences. It walks the array from the
     * last entry to the first and then reverses the list, so the final order matches storage:
     * [A,B,C] is added as C,B,A and reversed back to A,B,C. If any stored entry is from the own
     * username, firstMessage is set to false.
     */
    public void loadMessages(boolean scrollDown) {
        try {
            String storedChat = App.getPrefs().getString(App.getInstance().getUsername() + "_chat_with_" + profileId, "");

            JSONArray allMessages = new JSONArray();
            if (MainActivity.isValidJson(storedChat)) {
                allMessages = new JSONArray(storedChat);

                messages.clear();
                for (int i = allMessages.length() - 1; i > -1; i--) {
                    JSONObject messageObj = (JSONObject) allMessages.get(i);
                    ChatMessage message = new ChatMessage(messageObj);


                    messages.add(message);

                    if (message.getFromUserUsername().equals(App.getInstance().getUsername())) firstMessage = false;

                }
            }
            Collections.reverse(messages);

            // Not reached when a stored entry throws a JSONException, so in that case the loading
            // screen stays up.
            showContent();
            messageAdapter.notifyDataSetChanged();
            if (scrollDown) scrollToBottom();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Encodes the action (d, e or s), the content type (s, i or t) and the payload into one message text
    String buildMessageText(String message, String mediaUrl, long stickerId, String stickerUrl, String replySuffix, String where) {
        // deleteTarget wins over editTarget: deleteTarget gives action d, editTarget gives e, and
        // neither gives s.
        String actionFlag = "s";
        if (deleteTarget != null)
            actionFlag = "d";
        else if (editTarget != null)
            actionFlag = "e";

        String textRequest;

        // A sticker beats an image, and an image beats text. Sticker 12 at "a.png" gives
        // "ssa.png,12". Image "u.jpg" with caption "hi" gives "siu.jpg,hi", and without a caption
        // just "siu.jpg". Plain "hi" with suffix "_spl_r100_5" gives "sthi_spl_r100_5". The suffix
        // is appended in every case, after the payload.
        if (stickerId > 0)
            textRequest = actionFlag + "s" + stickerUrl + "," + Long.toString(stickerId);
        else if (mediaUrl.length() > 0) {
            if (message.length() > 0)
                textRequest = actionFlag + "i" + mediaUrl + "," + message;
            else
                textRequest = actionFlag + "i" + mediaUrl;
        } else textRequest = actionFlag + "t" + message;

        // The suffix is added after the action, type and payload, so a reply to an edited image
        // keeps both parts, for example "eiu.jpg,hi_spl_r100_5".
        return textRequest + replySuffix;
    }

    @Override
    public void onPause() {
        super.onPause();
        chatVisible = false;
    }

    public void onFirstItemClick() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (App.getInstance().isConnected() && !preload) {
            getActivity().setTitle(withProfile);
            setMenuVisible(menu, true);
        } else {
            setMenuVisible(menu, false);
        }
    }

    public void dismissEmojiPopup() {
            emojiPopup.dismiss();

    }

    /**
     * Puts back the attach icon in place of the preview. It is used after a send, when the image
     * is removed, and when an image can't be prepared.
     */
    public void hideImagePreview() {
        imageContainerVisible = false;
        imageContainer.setVisibility(View.GONE);
        actionImage.setVisibility(View.VISIBLE);
        actionImage.setBackgroundResource(R.drawable.ic_open_container_action);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageChooser();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // User has deactivated the permission, ask user to grant permission from settings
                    showStoragePermissionSnackbar();
                }
                return;
            }
        }
    }


    /**
     * progressDialog is created in onCreate through initProgressDialog, so this must not run
     * before onCreate.
     */
    protected void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        chatVisible = true;
    }

    /**
     * Starts the same camera capture as the attach sheet's camera button, writing to
     * randomchat/h/msg.jpg. The result is handled in onActivityResult under request code 7.
     */
    public void openCamera() {
        try {
            // place where to store camera taken picture
            File dir = new File(getActivity().getExternalFilesDir(null), "randomchat/h");
            if (!dir.exists()) dir.mkdirs();
            File photo = new File(dir, "msg.jpg");

            cameraImageUri =
                    FileProvider.getUriForFile(
                            getActivity(),
                            "ir.s95.randomchat.provider",
                            photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 7);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("restore", true);
        outState.putBoolean("loading", loading);
        outState.putBoolean("preload", preload);
        outState.putBoolean("img_container_visible", imageContainerVisible);
        outState.putParcelableArrayList("State Adapter Data", stickerItems);
    }

    /**
     * Opens the system image picker through a chooser. The pick comes back to onActivityResult
     * with request code 6.
     */
    public void openGallery() {
            Intent intent = new Intent(
                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(
                    Intent.createChooser(intent, getText(R.string.label_select_img)), 6);
    }

    /**
     * Uses the framework ClipboardManager from Honeycomb on and the older text clipboard before
     * it. The copied value is also used as the clip label.
     */
    public void copyToClipboard(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(value, value);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(value);
        }
        Toast.makeText(getActivity(), getActivity().getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }


    /**
     * The dialog can't be cancelled by the user. Only dismissProgress closes it, which request
     * callbacks call once loading ends.
     */
    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);
    }

    /**
     * A staged image comes first: it is uploaded, and the upload callback sends it with the
     * current field text as caption. Otherwise a non-empty field is sent as text, and an empty
     * field only shows a toast. When offline, a pending delete-for-both is dropped first so the
     * next send is a normal one.
     */
    public void sendMessage() {
        if (App.getInstance().isConnected()) {
            if (imagePath.length() != 0) {
                loading = true;
                showProgress();
                uploadImage(
                        "https://api.example/randomchat/api/v2/method/msg.uploadImg",
                        new File(getActivity().getExternalFilesDir(null) + File.separator + "randomchat/h", "msg.jpg")
                );
            } else if (messageEditText.getText().length() > 0) {
                loading = true;
                sendChatMessage(messageEditText.getText().toString().trim(), "", 0, "", replySuffix);
            } else {
                Toast toast = Toast.makeText(getActivity(), getText(R.string.msg_enter_msg), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            dropRefusedDelete();
            Toast toast = Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Opens this app's details page in system settings. onActivityResult has no branch for code
     * 10001, so coming back changes nothing here.
     */
    public void openAppSettings() {
        Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(appSettingsIntent, 10001);
    }

    /**
     * The URL is fixed when the call is made, and the reply compares against it to decide which
     * way blocked and the menu title flip. An error reply, or a failed request, leaves blocked
     * unchanged.
     */
    public void toggleBlock() {
        final String url = blocked
                ? "https://api.example/randomchat/api/v2/method/blacklist.remove"
                : "https://api.example/randomchat/api/v2/method/blacklist.add";

        loading = true;
        showProgress();

        ApiRequest jsonRequest = new ApiRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (!isAdded() || getActivity() == null) return;
                        try {
                            if (!result.getBoolean("error")) {
                                if (url.equals("https://api.example/randomchat/api/v2/method/blacklist.add")) {
                                    Toast.makeText(getActivity(), getString(R.string.msg_profile_added_to_blacklist), Toast.LENGTH_SHORT).show();
                                    blocked = true;
                                    menu.findItem(R.id.action_block).setTitle(getString(R.string.action_unblock));
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.msg_profile_removed_from_blacklist), Toast.LENGTH_SHORT).show();
                                    blocked = false;
                                    menu.findItem(R.id.action_block).setTitle(getString(R.string.label_block));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loading = false;
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) return;
                        loading = false;
                        dismissProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                long id;
                // Picks the first id that isn't the own account: profileId if it is positive, then
                // fromUserId, then toUserId. With profileId 0, own id 7, fromUserId 7 and toUserId
                // 42, the profileId sent is 42. If all three are the own id, no profileId is sent
                // at all.
                if (profileId > 0 && profileId != App.getInstance().getId()) id = profileId;
                else if (fromUserId != App.getInstance().getId()) id = fromUserId;
                else if (toUserId != App.getInstance().getId()) id = toUserId;
                else return params;

                params.put("profileId", Long.toString(id));

                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonRequest);
    }

    public void refreshMessages() {
        messageAdapter.notifyDataSetChanged();
    }


    /**
     * Changes the local list at once, then queues the send request. The request's parameter
     * builder stores the outgoing record and clears the edit, reply and delete state. The response
     * updates the seen time and stores the record again, or shows a dialog for a refused send.
     * Callers pass replySuffix explicitly, but edit and delete state is read from the static
     * fields.
     */
    public void sendChatMessage(final String message, final String mediaUrl, final long stickerId, final String stickerUrl, final String replySuffix) {
        final ChatMessage chatMessage = new ChatMessage();
        final JSONObject messageObj = new JSONObject();
        // The partner's identity, passed with each stored record so the stored conversation
        // carries the partner's username, name and photo.
        final JSONObject userData = new JSONObject();

        try {
            userData.put("_username", withUsername);
            userData.put("_fullname", withFullname);
            userData.put("_photourl", withPhotoUrl.replace("https://api.example/randomchat/photo/",""));
        } catch (JSONException e) {
        }
        // A delete or an edit reuses the target's createAt, because receivers find the message to
        // change by createAt together with the sender. A new message gets estimated server time:
        // with serverTimeAtStart 1000, localTimeAtStart 500 and now 530, createAt is 1030. If
        // lastServerTime were already 1030, it would become 1031.
        long createAt;
        final String thumbUrl;
        if (deleteTarget != null) {
            createAt = deleteTarget.getCreateAt();
            thumbUrl = mediaUrl;
        } else if (editTarget != null) {
            // An edit keeps the image URL the message already has, so editing an image caption
            // needs no new upload. An edit of a text-only message falls back to mediaUrl.
            if (editTarget.getImgUrl().length() > 3)
                thumbUrl = editTarget.getImgUrl();
            else
                thumbUrl = mediaUrl;
            createAt = editTarget.getCreateAt();
        } else {
            thumbUrl = mediaUrl;
            lastActivityTime = System.currentTimeMillis() / 1000;
            createAt = App.serverTimeAtStart + (lastActivityTime - App.localTimeAtStart);

            // Keep creation times strictly increasing
            if(createAt <= lastServerTime)createAt = lastServerTime + 1;

            lastServerTime = createAt;

        }
        final long finalCreateAt = createAt;

        ApiRequest sendRequest = new ApiRequest(
                Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/msg.new",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // This runs before the attached check, so every server reply, including an
                        // error reply, takes one message from the quota of accounts that are
                        // neither premium nor on subscription type 1.
                        if (!App.getInstance().isPremium() && App.getInstance().getSubscription().getType() != 1)
                            App.getInstance().setMessagesCount(App.getInstance().getMessagesCount() - 1);
                        if (!isAdded() || getActivity() == null) return;
                        try {
                            if (!result.getBoolean("error")) {
                                App.getInstance().setCurrentChatId(profileId);
                                if (result.has("chatFromUserId"))
                                    fromUserId = result.getLong("chatFromUserId");
                                if (result.has("chatToUserId"))
                                    toUserId = result.getLong("chatToUserId");
                                if(result.has("message")){

                                    JSONArray items = new JSONArray();
                                    // seenAt stays 1 unless the server reports the push as "sent",
                                    // in which case it becomes the current estimated server time.
                                    // The record built in the parameter builder is then saved
                                    // again with this s value.
                                    long seenAt = 1;

                                    String fcmResult = result.getJSONObject("message").getString("fcm_result");
                                    if (fcmResult.equals("sent")) {
                                        long now = System.currentTimeMillis() / 1000;
                                        seenAt = App.serverTimeAtStart + (now - App.localTimeAtStart);
                                        firstMessage = false;
                                    }
                                    chatMessage.setSeenAt(seenAt);
                                    messageAdapter.notifyDataSetChanged();

                                    messageObj.put("s", seenAt);
                                    items.put(messageObj);
                                    DialogsFragment.saveIncomingMessages(items, userData);

                                }
                            } else if (result.getInt("error_code") == 506) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                                        getActivity(),
                                        R.style.AlertDialogDirectionRight);
                                alertDialogBuilder.setTitle(getText(R.string.title_activity_otp_verification));
                                alertDialogBuilder.setMessage(getText(R.string.otp_verification_promo));
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setNegativeButton(getText(R.string.action_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                alertDialogBuilder.setPositiveButton(getText(R.string.title_activity_otp_verification), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent i = new Intent(getActivity(), OtpVerificationActivity.class);
                                                startActivity(i);
                                            }
                                        });
                                alertDialogBuilder.show();
                            } else if (result.getInt("error_code") == 304) {
                                String blockMessage = getString(R.string.send_msg_error_block);
                                if (result.has("blockedUserId") && result.getInt("blockedUserId") != App.getInstance().getId()) {
                                    blockMessage = getString(R.string.send_msg_error_block_partner);
                                    blocked = true;
                                    menu.findItem(R.id.action_block).setTitle(getString(R.string.action_unblock));
                                }
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
                                alertDialogBuilder.setMessage(blockMessage)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })
                                        .show();
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
                                alertDialogBuilder.setMessage(getString(R.string.msg_send_msg_error))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs for every branch of the reply, including a JSON parse failure,
                            // so the progress dialog never stays up after a response.
                            loading = false;
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) return;

                        if (!App.getInstance().isPremium() && App.getInstance().getSubscription().getType() != 1)
                            App.getInstance().setMessagesCount(App.getInstance().getMessagesCount() + 1);

                        loading = false;
                        dismissProgress();
                    }
                }
        ) {
            // Builds the request fields and, as side effects, gives the local message its
            // createAt, stores the outgoing record and clears edit, reply and delete state. Until
            // it runs, the message already added to the list has no createAt.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("messageText", buildMessageText(message, thumbUrl, stickerId, stickerUrl, replySuffix, " params"));
                // The ListView wraps the adapter once a header is added, so this count includes
                // the header row.
                params.put("listId", Integer.toString(messageList.getAdapter().getCount()));
                params.put("fromUserName", App.getInstance().getUsername());
                params.put("FromFullName", App.getInstance().getFullname());
                params.put("FromLowPhoto", App.getInstance().getPhotoUrl().replace("https://api.example/randomchat/photo/",""));
                params.put("isMyFristMessage", firstMessage ? "1" : "0");
                try {
                    chatMessage.setCreateAt(finalCreateAt);
                    params.put("createAt", Long.toString(finalCreateAt));

                    // Stored form of the outgoing message with keys c, u, n, p, s, m, t and f, the
                    // same shape sendDeleteAction writes. s starts at 0 and is replaced in the
                    // response handler.
                    messageObj.put("c", Long.toString(finalCreateAt));
                    messageObj.put("u", App.getInstance().getUsername());
                    messageObj.put("n", App.getInstance().getFullname());
                    messageObj.put("p", App.getInstance().getPhotoUrl().replace("https://api.example/randomchat/photo/",""));
                    messageObj.put("s", 0);
                    messageObj.put("m", buildMessageText(message, thumbUrl, stickerId, stickerUrl, replySuffix, " pref"));
                    messageObj.put("t", Long.toString(profileId));
                    messageObj.put("f", Long.toString(App.getInstance().getId()));

                    JSONArray items = new JSONArray();
                    items.put(messageObj);
                    DialogsFragment.saveIncomingMessages(items, userData);
                    // Edit and reply state is cleared only here, after both buildMessageText calls
                    // in this method and in sendChatMessage have read it. Clearing it earlier
                    // would encode the message as a plain "s" send. After a delete-for-both, the
                    // field gets back the draft kept in parkedDraft, which replaces the one-letter
                    // placeholder. The fields are built on the network thread, so the state and
                    // the field change on the UI thread, as clearReply does.
                    if (deleteTarget != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deleteTarget = null;
                                messageEditText.setText(parkedDraft);
                                parkedDraft = "";
                            }
                        });
                    } else {
                        clearReply(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        // The local copy is built from the own account's identity with id 0. The list index is
        // taken before the message is appended below.
        chatMessage.setListId(messageList.getAdapter().getCount());
        chatMessage.setId(0);
        chatMessage.setFromUserId(App.getInstance().getId());
        chatMessage.setToUserId(profileId);
        chatMessage.setFromUserState(0);
        chatMessage.setFromUserUsername(App.getInstance().getUsername());
        chatMessage.setFromUserFullname(App.getInstance().getFullname());
        chatMessage.setFromUserPhotoUrl(App.getInstance().getPhotoUrl());

        chatMessage.setMessage(buildMessageText(message, thumbUrl, stickerId, stickerUrl,  replySuffix," end"), "");
        // Local list update: a delete-for-both removes the target, an edit rewrites editTarget
        // in place, and only a new message is appended.
        if(deleteTarget!=null){
            messages.remove(deleteTarget);
        }else if(editTarget!=null){
            editTarget.setMessage(buildMessageText(message, thumbUrl, stickerId, stickerUrl, replySuffix," end"), "");
        }else{
            messages.add(chatMessage);
        }
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();

        ConnectionSetup.prepare();
        App.getInstance().addToRequestQueue(sendRequest);
        // typingSent is reset before the field is cleared, so the clear below doesn't send notify
        // 28. The next typed character sends 27 again.
        typingSent = false;
        imageContainer.setVisibility(View.GONE);
        // For an image send this runs inside the upload callback, so the staged file is no longer
        // needed. The next send is text unless a new image is picked.
        imagePath = "";
        selectedImageUri = null;
        messageEditText.setText("");
        messageCounter++;
        hideImagePreview();
    }

    /**
     * Notify 27 and 28 are typing updates and are skipped unless typing notifications are set to
     * 1. 15 is sent when the chat opens with new messages and when a message arrives while the
     * chat is shown. A Volley error whose text contains "Timeout" sends the same notify again.
     */
    public void sendNotify(final int notifyId) {
        if ((notifyId == 27 || notifyId == 28) && App.getInstance().getTypingNotifications() != 1) return;
        ApiRequest jsonRequest = new ApiRequest(
                Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/chat.notify",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (!isAdded() || getActivity() == null) return;
                        try {
                            result.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) return;
                        if (error.toString().contains("Timeout")) sendNotify(notifyId);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("notifyId", Integer.toString(notifyId));
                params.put("toUserId", Long.toString(partnerId));
                // lastSeen is computed when the request fields are built, not when sendNotify was
                // called, using the same server-time estimate as new messages.
                lastActivityTime = System.currentTimeMillis() / 1000;
                lastSeenSent = App.serverTimeAtStart + (lastActivityTime - App.localTimeAtStart);
                params.put("lastSeen", Long.toString(lastSeenSent));

                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonRequest);
    }

    public void showEmojiIcon() {
        emojiButton.setBackgroundResource(R.drawable.ic_emoji);

    }

    public void showKeyboardIcon() {
        emojiButton.setBackgroundResource(R.drawable.ic_keyboard);
    }

    /**
     * Clears preload and asks the activity to rebuild the options menu, so onPrepareOptionsMenu
     * can show the items and the title.
     */
    public void showContent() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        preload = false;
        getActivity().invalidateOptionsMenu();
    }

    public void showError() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void showImagePreview() {
        imageContainerVisible = true;
        imageContainer.setVisibility(View.VISIBLE);
        actionImage.setVisibility(View.GONE);
    }

    /**
     * showContent, showError and showLoading each leave exactly one of the three screen layouts
     * visible.
     */
    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The snackbar's action opens the app's settings page and then shows a toast asking the user
     * to grant storage access there.
     */
    public void showStoragePermissionSnackbar() {
        Snackbar.make(getView(), getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppSettings();
                        Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.label_grant_storage_permission), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * The isShowing check makes repeated calls harmless, for example when a recreated view calls
     * this for a request already running.
     */
    protected void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The indicator is the status text in ChatActivity's toolbar. The typing flag goes with it so
     * a recreated view can restore the state.
     */
    public void hideTyping() {
        ChatActivity.statusText.setVisibility(View.GONE);
        typing = false;
    }

    public void showTyping() {
        typing = true;
        ChatActivity.statusText.setVisibility(View.VISIBLE);
        ChatActivity.statusText.setText(R.string.label_typing);
    }

    public void clearTypingState() {
    }

    /**
     * Posts the file as the multipart part uploaded_file, together with accountId and accessToken,
     * over HTTP/1.1. The call is enqueued, so true only means it was queued. On success the
     * returned imgUrl is sent on the UI thread through sendChatMessage, with the field's current
     * text as caption. Every failure path clears loading and closes the progress dialog.
     */
    public Boolean uploadImage(String url, File file) {

        ConnectionSetup.prepare();

        final OkHttpClient httpClient = new OkHttpClient();
        httpClient.setProtocols(Arrays.asList(new Protocol[]{Protocol.HTTP_1_1}));

        try {
            RequestBody reqBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file", file.getName(), RequestBody.create(MediaType.parse("text/csv"), file))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            final com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json;")
                    .post(reqBody).build();

            httpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onResponse(final com.squareup.okhttp.Response response) {

                    // Reading the body and parsing it happen on OkHttp's callback thread.
                    // Throwable is caught so that an unreadable body, bad JSON or a missing
                    // activity all end the loading state.
                    final String body = response.body().string();
                    try {
                        JSONObject jsonResponse = new JSONObject(body);

                        if(!jsonResponse.getBoolean("error")) {

                            final String imgUrl = jsonResponse.getString("imgUrl");

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendChatMessage(messageEditText.getText().toString().trim(), imgUrl, 0, "", replySuffix);
                                }
                            });
                        } else {
                            loading = false;
                            dismissProgress();
                        }
                    } catch (Throwable e) {
                        loading = false;
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException error) {
                    // A failed upload, like an error reply or a malformed body above, clears the
                    // loading state so the progress dialog does not stay up.
                    loading = false;
                    dismissProgress();
                }
            });
            return true;
        } catch (Exception e) {
            loading = false;
            dismissProgress();
            return false;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {

            selectedImageUri = data.getData();
            imagePath = loadImageFromUri(getActivity(), selectedImageUri, "msg.jpg");

            try {

                if (AddPhotoFragment.saveCompressedImage(getActivity(), imagePath, "msg.jpg")) {
                    imagePath = getActivity().getExternalFilesDir(null) + File.separator + "randomchat/h" + File.separator + "msg.jpg";
                    // The URI is the same on every pick, and ImageView ignores setImageURI with an
                    // equal URI, so clearing it first forces the new file to load.
                    previewImage.setImageURI(null);
                    previewImage.setImageURI(FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider", new File(imagePath)));
                    showImagePreview();
                } else {
                    selectedImageUri = null;
                    imagePath = "";
                    hideImagePreview();
                }
            } catch (Exception e) {
                selectedImageUri = null;
                imagePath = "";
                hideImagePreview();
            }
        } else if (requestCode == 7) { // update the preview image in the layout
            if (resultCode == Activity.RESULT_OK) {
                try {

                    imagePath = getActivity().getExternalFilesDir(null) + File.separator + "randomchat/h" + File.separator + "msg.jpg";
                    AddPhotoFragment.saveCompressedImage(getActivity(), imagePath, "msg.jpg");
                    previewImage.setImageURI(null);
                    previewImage.setImageURI(FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider", new File(imagePath)));
                    showImagePreview();
                } catch (Exception e) {
                    selectedImageUri = null;
                    imagePath = "";
                    hideImagePreview();
                }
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

        setRetainInstance(true);
        setHasOptionsMenu(true);

        initProgressDialog();
        Intent intent = getActivity().getIntent();
        position = intent.getIntExtra("position", 0);
        profileId = intent.getLongExtra("profileId", 0);

        withProfile = intent.getStringExtra("withProfile");
        withUsername = intent.getStringExtra("with_user_username");
        withFullname = intent.getStringExtra("with_user_fullname");
        withPhotoUrl = intent.getStringExtra("with_user_photo_url");
        partnerState = intent.getIntExtra("with_user_state", 0);
        partnerVerified = intent.getIntExtra("with_user_verified", 0);

        blocked = intent.getBooleanExtra("blocked", false);

        fromUserId = intent.getLongExtra("fromUserId", 0);
        toUserId = intent.getLongExtra("toUserId", 0);
        int haveNewMessage = intent.getIntExtra("haveNewMessage", 0);
        if (haveNewMessage > 0) {
            sendNotify(15);
        }

        partnerId = fromUserId;
        if (partnerId == App.getInstance().getId())
            partnerId = toUserId;
        messages = new ArrayList<>();

        messageAdapter = new ChatItemAdapter(getActivity(), messages);

        ChatActivity.titleText.setText(withFullname);
        ChatActivity.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("profileId", profileId);
                startActivity(i);
            }
        });
        ChatActivity.statusText.setVisibility(View.GONE);

        ChatActivity.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("profileId", profileId);
                startActivity(i);
            }
        });

        App.getInstance().getImageLoader().get(withPhotoUrl, com.android.volley.toolbox.ImageLoader.getImageListener(ChatActivity.photoView, R.drawable.profile_default_photo,
                R.drawable.profile_default_photo));
        ChatActivity.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("profileId", profileId);
                startActivity(i);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_chat, menu);
        MenuItem item = menu.findItem(R.id.action_block);
        item.setTitle(getString(blocked ? R.string.action_unblock : R.string.label_block));

        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_chat, container, false);


        emojiPopup = new EmojiconsPopup(rootView, getActivity());
        emojiPopup.setSizeForSoftKeyboard();
        emojiPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                messageEditText.append(emojicon.getEmoji());
            }
        });

        /*
        On backspace click listener
         */
        emojiPopup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

                messageEditText.dispatchKeyEvent(event);
            }
        });
        emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showEmojiIcon();
            }
        });
        // Closing the soft keyboard also closes the emoji popup, and its dismiss listener switches
        // the button back to the emoji icon.
        emojiPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int i) {

            }
            @Override
            public void onKeyboardClose() {
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });

        //On emoji clicked, add that to edittext
        emojiPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                messageEditText.append(emojicon.getEmoji());
            }
        });

        /*
        On backspace click listener
         */
        emojiPopup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

                messageEditText.dispatchKeyEvent(event);
            }
        });


        // A recreated view takes its flags and stickers from the bundle. A new view starts empty
        // and marks this partner as the current chat.
        if (savedInstanceState != null) {
            restoring = savedInstanceState.getBoolean("restore");
            loading = savedInstanceState.getBoolean("loading");
            preload = savedInstanceState.getBoolean("preload");
            imageContainerVisible = savedInstanceState.getBoolean("img_container_visible");

            stickerItems = savedInstanceState.getParcelableArrayList("State Adapter Data");
            stickerAdapter = new StickerListAdapter(getActivity(), stickerItems);
        } else {

            stickerItems = new ArrayList<>();
            stickerAdapter = new StickerListAdapter(getActivity(), stickerItems);
            App.getInstance().setCurrentChatId(profileId);
            restoring = false;
            loading = false;
            preload = false;
            imageContainerVisible = false;
        }

        typingStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showTyping();
            }
        };
        IntentFilter typingStart = new IntentFilter("byh.typing_start");

        typingEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hideTyping();
            }
        };
        IntentFilter typingEnd = new IntentFilter("byh.typing_end");

        seenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMessages();
            }
        };
        IntentFilter seen = new IntentFilter("byh.seen");

        // Builds a ChatMessage from the broadcast extras. Sender fields come from the own account
        // when msgFromUserId is the own id, and from the partner fields otherwise. createAt
        // arrives as an int extra and is widened to long. The parsed action decides whether the
        // message is removed, rewritten or appended.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int msgId = intent.getIntExtra("msgId", 0);
                    long messageByAccId = intent.getLongExtra("msgFromUserId", 0);
                    int messageByState = intent.getIntExtra("msgFromUserState", 0);
                    int messageByVerify = intent.getIntExtra("msgFromUserVerify", 0);
                    String messageByName = intent.getStringExtra("msgFromUserUsername");
                    String messageByFullname = intent.getStringExtra("msgFromUserFullname");
                    String messageByPhotoUrl = intent.getStringExtra("msgFromUserPhotoUrl");
                    String  messageText = intent.getStringExtra("msgMessage");
                    String  messageTranslate = intent.getStringExtra("msgTranslate");
                    String  messageImageUrl = intent.getStringExtra("msgImgUrl");
                    String  stickerImgUrl = intent.getStringExtra("stickerImgUrl");
                    int  stickerId = intent.getIntExtra("stickerId", 0);
                    int messageCreateAt = intent.getIntExtra("msgCreateAt", 0);
                    String messageDate = intent.getStringExtra("msgDate");
                    String messageTimeAgo = intent.getStringExtra("msgTimeAgo");

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setId(msgId);
                    chatMessage.setFromUserId(messageByAccId);
                    if (messageByAccId == App.getInstance().getId()) {
                        chatMessage.setFromUserState(App.getInstance().getState());
                        chatMessage.setFromUserVerify(App.getInstance().getVerified());
                        chatMessage.setFromUserUsername(App.getInstance().getUsername());
                        chatMessage.setFromUserFullname(App.getInstance().getFullname());
                        chatMessage.setFromUserPhotoUrl(App.getInstance().getPhotoUrl());
                    } else {
                        chatMessage.setFromUserState(partnerState);
                        chatMessage.setFromUserVerify(partnerVerified);
                        chatMessage.setFromUserUsername(withUsername);
                        chatMessage.setFromUserFullname(withFullname);
                        chatMessage.setFromUserPhotoUrl(withPhotoUrl);
                    }
                    chatMessage.setMessage(messageText,messageTranslate);
                    long createAt = messageCreateAt;
                    chatMessage.setCreateAt(createAt);
                    chatMessage.setDate(messageDate);

                    ChatMessage m = (ChatMessage) messageList.getAdapter().getItem(messageList.getAdapter().getCount() - 1);

                    messageCounter++;

                    JSONObject jsonMessage = DialogsFragment.parseMessage(messageText);
                    String messageAction = jsonMessage.getString("action");

                    // "d" deletes and "e" edits an earlier message, anything else is a new one
                    if(messageAction.equals("d")) {
                        for (int i = 0; i < messages.size(); i++) {
                            // Matches on createAt and sender username, and only the first match is
                            // removed. A delete for a message not in the list changes nothing.
                            if (messages.get(i).getCreateAt() == createAt && messages.get(i).getFromUserUsername().equals(messageByName)) {
                                messages.remove(i);
                                break;
                            }
                        }
                    }else if(messageAction.equals("e")){
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getCreateAt() == createAt && messages.get(i).getFromUserUsername().equals(messageByName)) {
                                // The edit keeps the row and replaces its text with the full
                                // incoming message text, including the new translation.
                                messages.get(i).setMessage(messageText,messageTranslate);
                                break;
                            }
                        }
                    }else {
                        messages.add(chatMessage);
                    }

                    // While the chat is shown, notify 15 goes to the partner; otherwise only a
                    // notification sound plays. chatVisible is set true by onResume and false by onPause.
                    if (chatVisible) {
                        sendNotify(15);
                    } else {
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            RingtoneManager.getRingtone(getActivity(), notification).play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    // An arriving message ends the partner's typing indicator.
                    if (typing) hideTyping();
                    refreshMessages();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter messageFilter = new IntentFilter("byh.chat");

        // From Android 13 on the receivers are registered as not exported, so broadcasts from
        // other apps don't reach them. Registration errors are swallowed.
        try {
            registerAppReceiver(messageReceiver, messageFilter);
            registerAppReceiver(seenReceiver, seen);
            registerAppReceiver(typingStartReceiver, typingStart);
            registerAppReceiver(typingEndReceiver, typingEnd);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }


        // A recreated view shows the progress dialog again when a request was still running.
        if (loading) showProgress();


        partnerIdView = (TextView) rootView.findViewById(R.id.partnerIdforSupport);
        partnerIdView.setText(" user id: " + profileId);

        partnerIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard("" + profileId);
            }
        });

        // The partner id line, which copies the id when tapped, stays visible only for the support
        // account.
        if (App.supportAccountId != App.getInstance().getId()) partnerIdView.setVisibility(View.GONE);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingScreen);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorScreen);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentScreen);

        sendButton = (ImageView) rootView.findViewById(R.id.sendMessage);

        messageEditText = (EmojiconEditText) rootView.findViewById(R.id.messageText);

        // A send is allowed for premium accounts, for subscription type 1, or while the message
        // count is above 0. With a count of 0 on a free account, a pending delete-for-both is
        // dropped and a dialog offers the message-pack screen instead.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().isPremium() || App.getInstance().getSubscription().getType() == 1 || !(App.getInstance().getMessagesCount() <= 0)) {
                    sendMessage();
                    return;
                }
                dropRefusedDelete();
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight)
                        .setTitle(getString(R.string.msg_finishe_message_alert))
                        .setMessage(getString(R.string.label_upgrades_message_package_desc))
                        .setNegativeButton(getString(R.string.not_now), null)
                        .setPositiveButton(getString(R.string.buy_msg_pack), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(getActivity(), BalanceActivity.class);
                                startActivity(i);
                            }
                        })
                        .show();
            }
        });

        // The header is added before setAdapter and then hidden. Item clicks at position 0 act
        // only while the header is visible. TRANSCRIPT_MODE_NORMAL scrolls to new items only when
        // the list is already at the bottom.
        messageList = (ListView) rootView.findViewById(R.id.listView);
        listHeaderView = getActivity().getLayoutInflater().inflate(R.layout.chat_listview_header, null);
        messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        listHeaderContainer = (LinearLayout) listHeaderView.findViewById(R.id.chatListViewHeaderContainer);

        messageList.addHeaderView(listHeaderView);
        listHeaderView.setVisibility(View.GONE);
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Assume first item is header view
                if (position == 0) {
                    if (listHeaderView.getVisibility() == View.VISIBLE) {
                        onFirstItemClick();
                    }
                }
            }
        });

        actionImage = (ImageView) rootView.findViewById(R.id.actionContainerImg);


        // The reply bar starts hidden. Its cancel button runs clearReply, which also abandons a
        // pending edit and clears the field.
        replyContainer = (LinearLayout) rootView.findViewById(R.id.container_edit_or_replay);
        replyContainer.setVisibility(View.GONE);
        replyName = (TextView) rootView.findViewById(R.id.fullname_edit_or_replay);
        replyText = (TextView) rootView.findViewById(R.id.txt_edit_or_replay);
        replyCancel = (TextView) rootView.findViewById(R.id.cancel_edit_or_replay);
        replyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReply(getActivity());
            }
        });
        emojiButton = (ImageView) rootView.findViewById(R.id.emojiBtn);
        translateLayout = (LinearLayout) rootView.findViewById(R.id.linearTranslate);

        deleteImage = (ImageView) rootView.findViewById(R.id.deleteImg);
        previewImage = (ImageView) rootView.findViewById(R.id.previewImg);

        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);

        imageContainer = (LinearLayout) rootView.findViewById(R.id.container_img);
        imageContainer.setVisibility(View.GONE);

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageUri = null;
                imagePath = "";
                hideImagePreview();
            }
        });

        actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachSheet();
            }
        });

        // imagePath lives on in the retained instance, so a recreated view shows the staged image
        // again.
        if (imagePath != null && imagePath.length() > 0) {
            previewImage.setImageURI(FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider", new File(imagePath)));
            showImagePreview();
        }

        if (!trueValue) emojiButton.setVisibility(View.GONE);
        MainActivity.setupTranslateButton(translateLayout,getActivity());

        // If the keyboard is already open, the popup is shown at once. If not, the field takes
        // focus, the popup is queued with showAtBottomPending and the keyboard is requested.
        // Pressing the button while the popup shows closes it.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageContainerVisible) {
                    actionImage.setVisibility(View.GONE);
                }
                if (!emojiPopup.isShowing()) {
                    if (emojiPopup.isKeyBoardOpen()) {
                        emojiPopup.showAtBottom();
                    } else {
                        messageEditText.setFocusableInTouchMode(true);
                        messageEditText.requestFocus();
                        emojiPopup.showAtBottomPending();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                    showKeyboardIcon();
                } else {
                    emojiPopup.dismiss();
                }
            }
        });

        // Back from the soft keyboard also closes the emoji popup.
        github.ankushsachdeva.emojicon.OnEditTextImeBackListener imeBackListener = new github.ankushsachdeva.emojicon.OnEditTextImeBackListener() {
            @Override
            public void onImeBack(EmojiconEditText editText, String text) {
                dismissEmojiPopup();
            }
        };
        messageEditText.setOnEditTextImeBackListener(imeBackListener);


        // Notify the partner when typing starts (27) or the field is cleared (28)
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = messageEditText.getText().toString();
                if (data.length() == 0 && typingSent) {
                    typingSent = false;
                    sendNotify(28);
                } else if (!typingSent && data.length() > 0) {
                    typingSent = true;
                    sendNotify(27);
                }
            }
        });

        if (typing) {
            ChatActivity.statusText.setVisibility(View.VISIBLE);
            ChatActivity.statusText.setText(R.string.label_typing);
        } else {
            ChatActivity.statusText.setVisibility(View.GONE);
        }
        // A new view shows the loading screen and reads the history after 200 ms when online, or
        // shows the error screen when offline. A recreated view doesn't read the history again: it
        // shows loading or content according to preload.
        if (!restoring) {
            if (App.getInstance().isConnected()) {
                showLoading();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages(true);
                    }
                }, 200);
            } else {
                showError();
            }
        } else {
            if (App.getInstance().isConnected()) {
                if (preload) showLoading();
                else {
                    showContent();
                }
            } else showError();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(messageReceiver);
            getActivity().unregisterReceiver(seenReceiver);
            getActivity().unregisterReceiver(typingStartReceiver);
            getActivity().unregisterReceiver(typingEndReceiver);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        clearTypingState();
        App.getInstance().setCurrentChatId(0);
        getActivity().sendBroadcast(new Intent("byh.refresh"));
        dismissProgress();
    }

    /**
     * Every receiver is registered on the host activity, and onDestroyView unregisters them there.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Opens the photo source chooser dialog. It is shown after storage permission is granted for
     * either attach action.
     */
    public void showImageChooser() {
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        final PhotoSourceDialog photoSourceDialog = new PhotoSourceDialog();
        photoSourceDialog.show(fm, "alert_dialog_image_choose");
    }

    @Override
    public void onDetach() {
        // If the last typing update sent was 27, a 28 goes out so the partner's indicator doesn't
        // stay on.
        super.onDetach();
        clearTypingState();
        if (typingSent) sendNotify(28);
    }

    /**
     * Local data goes first: the stored conversation, the two last-seen keys and every dialog-list
     * entry whose t or f is this partner are removed. The server call comes after, so a failed
     * request still leaves the local copy deleted. On success the activity finishes with action
     * "Delete", the original position and partnerId as chatId.
     */
    public void deleteChat() {
        App.getPrefs().edit().remove(App.getInstance().getUsername() + "_chat_with_" + profileId).apply();
        App.getPrefs().edit().remove(App.getInstance().getUsername() + "lastSeen_" + profileId).apply();
        App.getPrefs().edit().remove(App.getInstance().getUsername() + "myLastSeen_" + profileId).apply();

        if (App.getPrefs().contains(App.getInstance().getUsername() + "dialogs_list")) {
            try {
                String dialogs = App.getPrefs().getString(App.getInstance().getUsername() + "dialogs_list", "");
                JSONArray dialogList = new JSONArray();
                if (MainActivity.isValidJson(dialogs)) dialogList = new JSONArray(dialogs);

                for (int i = 0; i < dialogList.length(); i++) {
                    if (dialogList.getJSONObject(i).getLong("t") == profileId || dialogList.getJSONObject(i).getLong("f") == profileId) {
                        dialogList.remove(i);
                    }
                }

                App.getPrefs().edit().putString(App.getInstance().getUsername() + "dialogs_list", dialogList.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        loading = true;
        showProgress();

        ApiRequest jsonRequest = new ApiRequest(
                Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/chat.remove",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (!isAdded() || getActivity() == null) return;
                        try {
                            if (!result.getBoolean("error")) {
                                Intent intent = new Intent();
                                intent.putExtra("action", "Delete");
                                intent.putExtra("position", position);
                                intent.putExtra("chatId", partnerId);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loading = false;
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) return;
                        loading = false;
                        dismissProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));

                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonRequest);
    }
}
