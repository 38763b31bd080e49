/*
 * Shows one profile and its actions. onCreate wires the buttons and posts profile.get, and every
 * reply goes to showProfile. That method stores the JSON in profile and a Friend in friend, then
 * shows either the other-account actions or, for my own account, showAttributes' rows. ATTRIBUTES,
 * TITLES, VALUES, newAttributeDialog and the index each dialog callback passes to saveAttribute
 * are parallel by position, so reordering one means reordering all. saveAttribute and block send
 * through request and change the screen only from a successful reply.
 */
package ir.s95.randomchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import ir.s95.randomchat.adapter.FeelingAdapter;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.api.SocialApi;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.base.ProgressActivity;
import ir.s95.randomchat.dialog.AlcoholViewsDialog;
import ir.s95.randomchat.dialog.BlockUserDialog;
import ir.s95.randomchat.dialog.FriendRequestDialog;
import ir.s95.randomchat.dialog.GenderSelectDialog;
import ir.s95.randomchat.dialog.ImportantInOthersDialog;
import ir.s95.randomchat.dialog.PersonalPriorityDialog;
import ir.s95.randomchat.dialog.PoliticalViewsDialog;
import ir.s95.randomchat.dialog.RelationshipStatusDialog;
import ir.s95.randomchat.dialog.ReportReasonDialog;
import ir.s95.randomchat.dialog.SexOrientationDialog;
import ir.s95.randomchat.dialog.SmokingViewsDialog;
import ir.s95.randomchat.dialog.WorldViewDialog;
import ir.s95.randomchat.dialog.YouLikeDialog;
import ir.s95.randomchat.dialog.YouLookingDialog;
import ir.s95.randomchat.model.Friend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The profile of the account in the profileId extra (mine when it is absent), read with
 * profile.get: photo, name and age, city, online and verified marks. Another account's profile
 * has chat, add friend (or answer its request), block and report; my own lists my attributes,
 * each changed with its dialog and saved with account.saveSettings.
 */
public class ProfileActivity extends ProgressActivity implements FriendRequestDialog.OnFriendRequestListener,
        BlockUserDialog.BlockUserListener, ReportReasonDialog.ReportReasonListener,
        GenderSelectDialog.OnGenderSelectedListener, RelationshipStatusDialog.RelationshipStatusListener,
        PoliticalViewsDialog.OnPoliticalViewsListener, WorldViewDialog.WorldViewListener,
        PersonalPriorityDialog.OnPersonalPriorityListener, ImportantInOthersDialog.OnImportantInOthersListener,
        SmokingViewsDialog.SmokingViewsListener, AlcoholViewsDialog.OnAlcoholViewsSelectedListener,
        YouLookingDialog.YouLookingListener, YouLikeDialog.YouLikeListener, SexOrientationDialog.SexOrientationListener {

    /** My attributes under the names profile.get and account.saveSettings use, in the order of the rows. */
    static final String[] ATTRIBUTES = {"gender", "relationshipStatus", "politicalViews", "worldView", "personalPriority",
            "importantInOthers", "smokingViews", "alcoholViews", "youLooking", "youLike", "sexOrientation"};
    /**
     * Row titles, one per entry of ATTRIBUTES at the same index.
     */
    static final int[] TITLES = {R.string.label_gender_select_title, R.string.account_relationship_status,
            R.string.account_political_views, R.string.account_world_view, R.string.account_personal_priority,
            R.string.account_important_in_others, R.string.account_smoking_views, R.string.account_alcohol_views,
            R.string.account_you_looking, R.string.account_you_like, R.string.account_settings_sex_orientation};
    /** The text of each value; sexOrientation counts from 1, the others from 0. */
    static final int[][] VALUES = {
            {R.string.label_male, R.string.label_female},
            {R.string.relationship_status_0, R.string.relationship_status_1, R.string.relationship_status_2},
            {R.string.political_views_0, R.string.political_views_1, R.string.political_views_2, R.string.political_views_3,
                    R.string.political_views_4, R.string.political_views_5, R.string.political_views_6,
                    R.string.political_views_7, R.string.political_views_8, R.string.political_views_9},
            {R.string.world_view_0, R.string.world_view_1, R.string.world_view_2, R.string.world_view_3, R.string.world_view_4,
                    R.string.world_view_5, R.string.world_view_6, R.string.world_view_7, R.string.world_view_8,
                    R.string.world_view_9},
            {R.string.personal_priority_0, R.string.personal_priority_1, R.string.personal_priority_2,
                    R.string.personal_priority_3, R.string.personal_priority_4, R.string.personal_priority_5,
                    R.string.personal_priority_6, R.string.personal_priority_7, R.string.personal_priority_8},
            {R.string.important_in_others_0, R.string.important_in_others_1, R.string.important_in_others_2,
                    R.string.important_in_others_3, R.string.important_in_others_4, R.string.important_in_others_5,
                    R.string.important_in_others_6},
            {R.string.smoking_views_0, R.string.smoking_views_1, R.string.smoking_views_2, R.string.smoking_views_3,
                    R.string.smoking_views_4, R.string.smoking_views_5},
            {R.string.alcohol_views_0, R.string.alcohol_views_1, R.string.alcohol_views_2, R.string.alcohol_views_3,
                    R.string.alcohol_views_4, R.string.alcohol_views_5},
            {R.string.you_looking_0, R.string.you_looking_1, R.string.you_looking_2, R.string.you_looking_3},
            {R.string.you_like_0, R.string.you_like_1, R.string.you_like_2},
            {R.string.sex_orientation_1, R.string.sex_orientation_2, R.string.sex_orientation_3, R.string.sex_orientation_4}};

    /**
     * 0 from the intent is replaced by my own id, and this value is sent as profileId with every
     * request.
     */
    long profileId;
    /**
     * The last accepted profile.get or account.saveSettings reply; empty until then, so optInt
     * reads 0 for every attribute.
     */
    JSONObject profile = new JSONObject();
    /**
     * Replaced by each accepted reply; before the first one, the button handlers act on this blank
     * Friend.
     */
    Friend friend = new Friend();
    /**
     * Taken from inBlackList and changed only after a blacklist request succeeds; it decides
     * whether the block button unblocks or asks first.
     */
    boolean blocked;

    ImageView photoImage, verifiedImage, addFriendIcon;
    TextView titleLabel, subtitleLabel, onlineLabel, addFriendText, blockButton;
    LinearLayout actionsLayout, attributesLayout, chatButton, addFriendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        photoImage = (ImageView) findViewById(R.id.photo_image);
        verifiedImage = (ImageView) findViewById(R.id.verified_image);
        titleLabel = (TextView) findViewById(R.id.title_label);
        subtitleLabel = (TextView) findViewById(R.id.subtitle_label);
        onlineLabel = (TextView) findViewById(R.id.online_label);
        actionsLayout = (LinearLayout) findViewById(R.id.actions_layout);
        attributesLayout = (LinearLayout) findViewById(R.id.attributes_layout);
        chatButton = (LinearLayout) findViewById(R.id.linearChatBtn);
        addFriendButton = (LinearLayout) findViewById(R.id.linearAddFriendBtn);
        addFriendText = (TextView) findViewById(R.id.txtAddFriend);
        addFriendIcon = (ImageView) findViewById(R.id.imgIconAddFriend);
        blockButton = (TextView) findViewById(R.id.block_button);

        // A missing extra gives 0, which falls back to my own account on the next line.
        profileId = getIntent().getLongExtra("profileId", 0);
        if (profileId == 0) profileId = App.getInstance().getId();

        // The handler reads the friend field when clicked, so it always uses the latest loaded
        // Friend.
        chatButton.setOnClickListener(v -> FriendStatusHelper.startChat(friend, this, chatButton));

        // A request from this account is answered in a dialog; any other status changes at once.
        addFriendButton.setOnClickListener(v -> {
            // Status 1 opens FriendRequestDialog, whose accept and reject come back through
            // onFriendRequestAccepted and onFriendRequestRejected.
            if (friend.getFriendStatus() == 1)
                show(getSupportFragmentManager(), new FriendRequestDialog(), 0);
            else
                FriendStatusHelper.changeFriendStatus(friend, this, false, null, addFriendButton, addFriendText, addFriendIcon);
        });

        blockButton.setOnClickListener(v -> {
            // Unblocking happens at once; blocking first asks in BlockUserDialog, which confirms
            // through onBlockConfirmed.
            if (blocked) block(false);
            else {
                DialogFragment dialog = new BlockUserDialog();
                Bundle args = new Bundle();
                args.putString("blockUsername", friend.getName());
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "block");
            }
        });

        // The chosen reason returns through onReportReasonSelected.
        findViewById(R.id.report_button).setOnClickListener(v -> show(getSupportFragmentManager(), new ReportReasonDialog(), 0));
        findViewById(R.id.gift_button).setOnClickListener(v -> startActivity(new Intent(this, GiftActivity.class).putExtra("profileId", profileId)));

        // With name null, only accountId, accessToken and profileId are posted.
        request("profile.get", null, 0, response -> showProfile(response));

        // The feelings, none first, so that my feeling's number is its place in the list.
        if (profileId == App.getInstance().getId() && App.getInstance().getFeelingsList().isEmpty()) {
            FeelingAdapter feelings = new FeelingAdapter(this, App.getInstance().getFeelingsList());
            // showAttributes looks feeling titles up by index in this list, so once it fills, the
            // rows are redrawn if a profile has already arrived; otherwise showProfile draws them
            // later with the list filled.
            feelings.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (profile.has("feeling")) showAttributes();
                }
            });
            new SocialApi(this).loadFeelings(feelings);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in the feeling row of
        // showAttributes.
        super.onActivityResult(requestCode, resultCode, data);
        // My feeling was set: my profile is read again with it.
        if (requestCode == 1 && resultCode == RESULT_OK) request("profile.get", null, 0, response -> showProfile(response));
    }

    /** Posts method for profileId, with one more field when name is not null; the reply goes to listener. */
    void request(String method, String name, int value, Response.Listener<JSONObject> listener) {
        // Every reply, even one with "error" set, reaches listener, so each listener checks the
        // flag itself; only network failures show the toast.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/" + method, null,
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProfileActivity.this, getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                // This adds one attribute to the post; for example name "youLike" with value 2
                // sends youLike=2.
                if (name != null) params.put(name, Integer.toString(value));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /** Shows dialog on fm with the entry at position checked (or the item at position meant). */
    public static void show(androidx.fragment.app.FragmentManager fm, DialogFragment dialog, int position) {
        // The dialog finds the initial choice under the "position" key; the class's simple name
        // serves as the fragment tag.
        Bundle args = new Bundle();
        args.putInt("position", position);
        dialog.setArguments(args);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    void showProfile(JSONObject response) {
        // A missing "error" field counts as failure, and a failed reply leaves the current profile
        // and screen unchanged.
        if (response.optBoolean("error", true)) return;
        profile = response;
        friend = new Friend(response);

        // Age 0 hides the age, so 25 shows "<name>, 25" but 0 shows only the name.
        titleLabel.setText(friend.getAge() == 0 ? friend.getName() : friend.getName() + ", " + friend.getAge());
        subtitleLabel.setText(friend.getCity());
        verifiedImage.setVisibility(friend.isVerified() ? View.VISIBLE : View.GONE);
        onlineLabel.setVisibility(friend.isOnline() ? View.VISIBLE : View.GONE);
        // With an empty photo URL the layout's own image stays in place.
        if (friend.getPhotoUrl().length() > 0)
            App.getInstance().getImageLoader().get(friend.getPhotoUrl(), ImageLoader.getImageListener(photoImage, R.drawable.profile_default_photo, R.drawable.profile_default_photo));

        // My own profile gets attribute rows; any other account gets the action buttons and block
        // state instead.
        if (profileId == App.getInstance().getId()) {
            showAttributes();
        } else {
            actionsLayout.setVisibility(View.VISIBLE);
            FriendStatusHelper.updateFriendStatusUi(friend, this, null, addFriendButton, addFriendText, addFriendIcon);
            blocked = response.optBoolean("inBlackList");
            blockButton.setText(blocked ? R.string.action_unblock : R.string.label_block);
        }
    }

    /** One row per attribute, "title: value"; a tap opens its dialog with the value checked. */
    void showAttributes() {
        // Clearing first matters because this runs again after every save and after the feelings
        // list loads; without it the rows would repeat.
        attributesLayout.removeAllViews();
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            final int attribute = i;
            // A missing attribute reads as 0.
            int value = profile.optInt(ATTRIBUTES[i]);
            // sexOrientation is stored from 1, so value 3 gives row 2, sex_orientation_3, and a
            // stored 0 gives -1, which shows a blank value.
            int row = ATTRIBUTES[i].equals("sexOrientation") ? value - 1 : value;
            TextView rowText = new TextView(this);
            rowText.setPadding(0, 24, 0, 24);
            // Values outside the VALUES row for this attribute show an empty value rather than
            // failing.
            rowText.setText(getString(TITLES[i]) + ": " + (row >= 0 && row < VALUES[i].length ? getString(VALUES[i][row]) : ""));
            // The handler reads profile when tapped, so the dialog opens on the value from the
            // latest accepted reply.
            rowText.setOnClickListener(v -> show(getSupportFragmentManager(), newAttributeDialog(attribute), profile.optInt(ATTRIBUTES[attribute])));
            attributesLayout.addView(rowText);
        }
        // The feeling is an index into the feelings list: 2 shows the title at index 2, while 0 or
        // anything past the end shows blank.
        int feeling = profile.optInt("feeling");
        addEntry(getString(R.string.label_feeling) + ": " + (feeling > 0 && feeling < App.getInstance().getFeelingsList().size()
                ? App.getInstance().getFeelingsList().get(feeling).getTitle() : ""), v -> startActivityForResult(new Intent(this, SelectFeelingActivity.class), 1));
        addEntry(getString(R.string.nav_gallery), v -> startActivity(new Intent(this, GalleryActivity.class)));
    }

    /** A row of my profile that opens a screen. */
    void addEntry(String text, View.OnClickListener listener) {
        // Same row style as the attribute rows, but the click is supplied by the caller instead of
        // opening a dialog.
        TextView rowText = new TextView(this);
        rowText.setPadding(0, 24, 0, 24);
        rowText.setText(text);
        rowText.setOnClickListener(listener);
        attributesLayout.addView(rowText);
    }

    DialogFragment newAttributeDialog(int attribute) {
        // The array is rebuilt on each call and only the entry at attribute is kept; its order
        // must match ATTRIBUTES.
        return new DialogFragment[]{new GenderSelectDialog(), new RelationshipStatusDialog(), new PoliticalViewsDialog(),
                new WorldViewDialog(), new PersonalPriorityDialog(), new ImportantInOthersDialog(), new SmokingViewsDialog(),
                new AlcoholViewsDialog(), new YouLookingDialog(), new YouLikeDialog(), new SexOrientationDialog()}[attribute];
    }

    /** Saves the chosen value; -1 (no row checked) is not sent. The reply is my profile again. */
    void saveAttribute(int attribute, int value) {
        if (value < 0) return;
        // The reply goes through showProfile, so a successful save redraws all rows, while a
        // failed one leaves the old value showing.
        request("account.saveSettings", ATTRIBUTES[attribute], value, response -> showProfile(response));
    }

    void block(boolean add) {
        // The block state and button text change only after a successful reply, so a failed
        // request leaves the old state in place.
        request(add ? "blacklist.add" : "blacklist.remove", null, 0, response -> {
            if (response.optBoolean("error", true)) return;
            blocked = add;
            blockButton.setText(add ? R.string.action_unblock : R.string.label_block);
            Toast.makeText(this, getString(add ? R.string.msg_profile_added_to_blacklist : R.string.msg_profile_removed_from_blacklist), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onFriendRequestAccepted(int position) {
        // Accepting uses the same status change as the button does for statuses other than 1.
        FriendStatusHelper.changeFriendStatus(friend, this, false, null, addFriendButton, addFriendText, addFriendIcon);
    }

    @Override
    public void onFriendRequestRejected(int position) {
        // The friend request is answered with false, and the status is reset to 0 locally without
        // waiting for the server reply.
        new SocialApi(this).sendFriendRequest(false, profileId, friend.getName(), this);
        friend.setFriendStatus(0);
        FriendStatusHelper.updateFriendStatusUi(friend, this, null, addFriendButton, addFriendText, addFriendIcon);
    }

    @Override
    public void onBlockConfirmed() {
        block(true);
    }

    /** reason is the checked row (0..3), the reason code sent; -1 when none is checked. */
    @Override
    public void onReportReasonSelected(int reason) {
        // The report is sent with an empty text; nothing is sent when no reason is checked.
        if (reason >= 0) new SocialApi(this).reportProfile(profileId, reason, "", this);
    }

    /**
     * Each selection callback passes its attribute's index in ATTRIBUTES to saveAttribute; gender
     * is 0.
     */
    @Override
    public void onGenderSelected(int selected) {
        saveAttribute(0, selected);
    }

    @Override
    public void onRelationshipStatusSelected(int status) {
        saveAttribute(1, status);
    }

    @Override
    public void onPoliticalViewsSelected(int selected) {
        saveAttribute(2, selected);
    }

    @Override
    public void onWorldViewSelected(int status) {
        saveAttribute(3, status);
    }

    @Override
    public void onPersonalPrioritySelected(int selected) {
        saveAttribute(4, selected);
    }

    @Override
    public void onImportantInOthersSelected(int selected) {
        saveAttribute(5, selected);
    }

    @Override
    public void onSmokingViewsSelected(int status) {
        saveAttribute(6, status);
    }

    @Override
    public void onAlcoholViewsSelected(int selected) {
        saveAttribute(7, selected);
    }

    @Override
    public void onYouLookingSelected(int status) {
        saveAttribute(8, status);
    }

    @Override
    public void onYouLikeSelected(int status) {
        saveAttribute(9, status);
    }

    /**
     * Index 10 is sexOrientation, the last attribute and the only one stored from 1.
     */
    @Override
    public void onSexOrientationSelected(int status) {
        saveAttribute(10, status);
    }
}
