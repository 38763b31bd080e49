/*
 * Shows nearby user profiles one at a time for the user to like, skip or dislike, fetching them in
 * batches from the server by POST and appending them to the profiles list, with position indexing
 * the profile on screen. Starting needs the camera, audio and coarse location permissions on API
 * 23 and later, plus a location held in MainActivity; if no location exists yet, a request is made
 * and a 200 ms timer task presses the start button once one arrives. Each fetch sends the search
 * radius, coordinates, gender filter, a paging cursor (lastAuthorize, lastDistance) and the ids
 * already seen, which saveVisited keeps in shared preferences. The settings dialog changes the
 * filters, clears the list and restarts the fetch, and the list, position and filters are kept
 * across recreation through the saved state bundle.
 */
package ir.s95.randomchat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Friend;
import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.api.SocialApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click handlers share state through the profiles list and position: the list only grows, by
 * appending each fetched batch, until settings are saved, and position -1 means no profile has
 * been shown yet.
 */
public class HotGameFragment extends TabFragment implements Constants {
    /**
     * Restored in onCreate from the saved state under "State Adapter Data" and replaced with an
     * empty list only on a fresh start.
     */
    private ArrayList<Friend> profiles;
    public ImageView photoView;
    public TextView stampText;
    public FloatingActionButton likeButton;
    public FloatingActionButton dislikeButton;
    public ProgressBar photoProgress;
    CardView profileCard;
    TextView usernameText;
    TextView lastActiveText;
    TextView reportText;
    TextView ageText;
    TextView cityText;
    TextView distanceText;
    TextView messageText;
    ImageView splashView;
    LinearLayout spotlightLayout;
    LinearLayout permissionSpotlight;
    androidx.appcompat.app.AlertDialog dialog;
    TextView locationSettingsText;
    /**
     * While false, the zero lat/lng checks in loadProfiles and reloadProfiles never block a fetch.
     */
    boolean locationRequired = false;
    Menu optionsMenu;
    String gameName = "hotgame";
    /**
     * Joined after App's key prefix and before genderKey or visitedKey to form the two shared
     * preference keys this class uses.
     */
    String keyPrefix = "hotgm_1234";
    LinearLayout chatButton;
    LinearLayout addFriendButton;
    TextView addFriendText;
    ImageView addFriendIcon;
    LinearLayout nextButton;
    Button grantPermissionButton;
    Button startButton;
    int retryCount;
    /**
     * 3 means any, 0 male and 1 female, as set by the settings dialog; sent unchanged as the sex
     * request parameter.
     */
    private int gender = 3;
    /**
     * The settings dialog maps 0 to 3 onto its any, heterosexual, gay and lesbian radios, and any
     * other value onto bisexual.
     */
    private int sexOrientation = 0;
    private int likedFilter = 1;
    private int matchesFilter = 1;
    /**
     * Search radius sent as the distance parameter; the seek bar maps progress p to p + 5, so the
     * smallest value it can set is 5.
     */
    private int distance = 100;
    /**
     * Paging cursor: the server returns lastAuthorize and lastDistance with each batch and they
     * are sent back with the next request; resetting both to 0 asks for results from the start.
     */
    private long lastAuthorize = 0;
    private double lastDistance = 0;
    /**
     * Number of items in the last response, reset to 0 before parsing, so an error response or
     * parse failure counts as an empty batch.
     */
    private int itemCount = 0;
    private Boolean loading = false;
    private Boolean viewMore = false;
    private Boolean restore = false;
    private Boolean spotlight = true;
    private int position = -1;
    int pageOffset = 0;
    int pageCount = 0;
    /**
     * Set by requestLocation and consumed by AutoStartTask, which clicks the start button once
     * MainActivity holds a location.
     */
    boolean autoStartPending = false;
    /**
     * Checked by checkPermissionsAndStart on API 23 and later; all three must be granted before
     * the game starts.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    Timer autoStartTimer;
    String genderKey = "5hy452544ga";
    String visitedKey = "b445j5f4865rf";
    /**
     * Once the stored visited list is longer than this many characters, saveVisited drops its
     * first id before appending the next one.
     */
    int maxVisitedLength = 15000;
    private FusedLocationProviderClient locationClient;
    private Location lastLocation;


    /**
     * Records a shown profile's id in a comma-separated list in shared preferences. The first call
     * stores the user's own id followed by userId, for example "7,12"; later calls append
     * ",userId". loadProfiles sends this list so the server can leave those profiles out.
     */
    private void saveVisited(long userId) {
        if (!App.getSharedPrefs().contains(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey)) {
            App.getSharedPrefs().edit().putString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, App.getInstance().getId() + "," + userId).apply();

        } else {
            // Drop the oldest id once the stored list grows too long
            if (App.getSharedPrefs().getString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, null).length() > maxVisitedLength) {
                // With begin "" the helper returns everything before the first comma; for
                // "7,12,30" that is "7", so firstValue is "7," and substring(2) keeps "12,30".
                // Only one id is dropped per call, so the list can stay a little over the limit.
                String firstValue = substringBetween(App.getSharedPrefs().getString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, null), "", ",") + ",";
                App.getSharedPrefs().edit().putString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, App.getSharedPrefs().getString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, null).substring(firstValue.length())).apply();
            }
            App.getSharedPrefs().edit().putString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, App.getSharedPrefs().getString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, null) + "," + userId).apply();
        }

    }

    /**
     * Returns the text between the first match of begin and the next match of end after it. When
     * begin or end is missing it returns the sentinel "not_found_start" or "not_found_end" in
     * place of a substring.
     */
    private String substringBetween(String str, String begin, String end) {
        try {
            int indexBegin = str.indexOf(begin);
            if (indexBegin != -1) {
                int indexEnd = str.indexOf(end, indexBegin + begin.length());
                if (indexEnd != -1) {
                    return str.substring(indexBegin + begin.length(), indexEnd);
                } else {
                    return "not_found_end";
                }
            } else {
                return "not_found_start";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception, such as the NullPointerException a null str causes, returns str
            // itself, so a null input comes back as null.
            return str;
        }
    }

    /**
     * Dismissing the notice re-runs the permission check, so the system request is shown again and
     * the game cannot start until every required permission is granted.
     */
    private void onPermissionDialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
        checkPermissionsAndStart();
    }

    /**
     * Without a location it requests one and returns; the start button stays visible, and
     * AutoStartTask presses it once a location arrives, which runs the permission check and comes
     * back here.
     */
    private void startHotgame() {
        if (MainActivity.lastLocation == null) {
            requestLocation();
        } else {
            startButton.setVisibility(View.GONE);
            loadProfiles();
        }
    }

    private void requestLocation() {
        // The game starts once a location arrives. The request is skipped while MainActivity is
        // already fetching updates, so a second tap does not start a second request.
        this.autoStartPending = true;
        if (MainActivity.lastLocation == null && !MainActivity.isRequestingUpdates) {
            MainActivity.requestLocation(false, getActivity());
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so no runtime request is needed.
     */
    private void checkPermissionsAndStart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startHotgame();
        } else {
            String[] notGranted = CallActivity.getUngrantedPermissions(requiredPermissions, getActivity());
            if (notGranted.length != 0) {
                // Request code 24567 is handled in onRequestPermissionsResult, which checks all three permissions again.
                requestPermissions(notGranted, 24567);
            } else {
                startHotgame();
            }
        }
    }

    /**
     * Only the settings item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_hotgame_settings:
                showSettingsDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles two requests: code 3 for location only, sent by grantPermissionButton, and code
     * 24567 for requiredPermissions, sent by checkPermissionsAndStart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 3:
                // Code 3 is the location request from grantPermissionButton.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    // The last known location is fetched only when the GPS provider is on and fine
                    // location is granted; otherwise nothing is fetched here.
                    if (isGPSEnabled && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                        locationClient.getLastLocation().addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // A null or failed result keeps the old location, but the list is
                                // reloaded either way.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    MainActivity.keepLocation(task.getResult());
                                }
                                onLocationReady();
                                reloadProfiles();
                            }
                        });
                    }
                    onLocationReady();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale returns false when the user chose not
                    // to be asked again, and then the snackbar offers the system app settings
                    // instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showLocationPermissionSnackbar();
                    }
                }
                return;
            case 24567:
                String[] notGranted = CallActivity.getUngrantedPermissions(requiredPermissions, getActivity());
                // Any permission still missing shows a notice whose OK button repeats the request
                // through onPermissionDialogCancel.
                if (notGranted.length != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.register_need_permissions).setPositiveButton(R.string.ok, (dialog, which) -> onPermissionDialogCancel(dialog, which)).show();
                } else {
                    startHotgame();
                }
                return;
        }
    }

    /**
     * Every key written here is read back in onCreate under the same name. Renaming one loses that value
     * on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", viewMore);
        // Always stored as true, so a fragment recreated from this bundle reads restore as true.
        outState.putBoolean("restore", true);
        outState.putBoolean("loading", loading);
        outState.putBoolean("spotlight", spotlight);
        outState.putInt("position", position);
        outState.putInt("gender", gender);
        outState.putInt("matches", matchesFilter);
        outState.putInt("liked", likedFilter);
        outState.putInt("sex_orientation", sexOrientation);
        outState.putInt("distance", distance);
        // Stores the whole fetched list, so a recreated fragment can show the same profile at the
        // same position without a new fetch.
        outState.putParcelableArrayList("State Adapter Data", profiles);
    }

    @Override
    public void onStart() {
        super.onStart();
        onLocationReady();
    }

    /**
     * Builds the filter dialog, sets its controls from the current fields and writes distance
     * while the bar moves, so the new radius stays in place even if the dialog is cancelled.
     * Saving stores the gender, clears the list and paging cursor, and starts again through the
     * permission check.
     */
    public void showSettingsDialog() {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout settingsLayout = (LinearLayout) inflater.inflate(R.layout.dialog_hotgame_settings, null );

        builder.setView(settingsLayout);

        final CheckBox likedBox = (CheckBox) settingsLayout.findViewById(R.id.likedCheckBox);
        final CheckBox matchesBox = (CheckBox) settingsLayout.findViewById(R.id.matchesCheckBox);
        final RadioButton anyGender = (RadioButton) settingsLayout.findViewById(R.id.radio_gender_any);
        final RadioButton maleGender = (RadioButton) settingsLayout.findViewById(R.id.radio_gender_male);
        final RadioButton femaleGender = (RadioButton) settingsLayout.findViewById(R.id.radio_gender_female);
        final RadioButton sexOrientationAny = (RadioButton) settingsLayout.findViewById(R.id.radio_sex_orientation_any);
        final RadioButton sexOrientationHeterosexual = (RadioButton) settingsLayout.findViewById(R.id.radio_sex_orientation_heterosexual);
        final RadioButton sexOrientationGay = (RadioButton) settingsLayout.findViewById(R.id.radio_sex_orientation_gay);
        final RadioButton sexOrientationLesbian = (RadioButton) settingsLayout.findViewById(R.id.radio_sex_orientation_lesbian);
        final RadioButton sexOrientationBisexual = (RadioButton) settingsLayout.findViewById(R.id.radio_sex_orientation_bisexual);

        final Button saveButton = (Button) settingsLayout.findViewById(R.id.btnSaveChanges);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and a later match overwrites an earlier one; inside one
                // radio group only one of the three is checked.
                if (anyGender.isChecked()) {
                    gender = 3;
                }
                if (maleGender.isChecked()) {
                    gender = 0;
                }
                if (femaleGender.isChecked()) {
                    gender = 1;
                }
                // Saved to shared preferences because onCreateView reads the gender from there
                // every time the view is created, overriding the restored value.
                App.getSharedPrefs().edit().putInt(App.getInstance().getKeyPrefix() + keyPrefix + genderKey, gender).apply();
                likedFilter = 0;
                // Clearing the list and setting position to -1 before the fetch makes the new
                // results replace the old ones, and onProfilesLoaded then moves position to 0.
                profiles.clear();
                lastAuthorize = 0;
                lastDistance = 0;
                position = -1;
                checkPermissionsAndStart();
                // The dialog field is assigned from builder.create() below, before the dialog is
                // shown, so it already refers to this dialog when the button is clicked.
                dialog.dismiss();
            }
        });


        final TextView distanceLabel = (TextView) settingsLayout.findViewById(R.id.distance_label);
        final SeekBar distanceBar = (AppCompatSeekBar) settingsLayout.findViewById(R.id.choice_distance);


        // Case 2 checks no gender radio, leaving the layout's default; 3 and any other value fall
        // through to the any radio.
        switch (gender) {
            case 2: {
                break;
            }
            case 0: {
                maleGender.setChecked(true);
                break;
            }
            case 1: {
                femaleGender.setChecked(true);
                break;
            }
            default: {
                anyGender.setChecked(true);
                break;
            }
        }


        switch (sexOrientation) {
            case 0: {
                sexOrientationAny.setChecked(true);
                break;
            }
            case 1: {
                sexOrientationHeterosexual.setChecked(true);
                break;
            }
            case 2: {
                sexOrientationGay.setChecked(true);
                break;
            }
            case 3: {
                sexOrientationLesbian.setChecked(true);
                break;
            }
            default: {
                sexOrientationBisexual.setChecked(true);
                break;
            }
        }



        // Set before the listener is attached, less the offset the listener adds below.
        distanceBar.setProgress(distance - 5);
        distanceLabel.setText(String.format(Locale.getDefault(), getString(R.string.label_distance), distance));

        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Progress 0 gives 5, and progress 95 gives the default 100 that the bar was set
                // to above.
                distance = progressValue + 5;
                distanceLabel.setText(String.format(Locale.getDefault(), getString(R.string.label_distance), distance));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The check boxes only show likedFilter and matchesFilter; the save handler does not read
        // them back.
        if (likedFilter == 1) {
            likedBox.setChecked(true);
        } else {
            likedBox.setChecked(false);
        }


        if (matchesFilter == 1) {
            matchesBox.setChecked(true);
        } else {
            matchesBox.setChecked(false);
        }

        dialog = builder.create();
        // A transparent window background lets the inflated layout draw its own background;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();


    }

    /**
     * Shows the loading message first, which also hides the card and action buttons through
     * showMessage, then queues a POST. Success and failure both end in onProfilesLoaded, which
     * chooses between the next profile and the empty-list message.
     */
    public void loadProfiles() {
        showMessage(getText(R.string.msg_loading_2).toString());
        // While locationRequired is set and a coordinate is still 0, it returns with the loading
        // message left on screen and sends no request.
        if (locationRequired && (App.getInstance().getLat() == 0.0 || App.getInstance().getLng() == 0.0)) {
            return;
        }
        ApiRequest req = new ApiRequest(Method.POST, "https://api.example/randomchat/api/v2/method/hotgame.get", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is dropped unless isAdded() holds and getActivity() is non-null, since the handler
                // touches views and getActivity().
                if (!(!isAdded() || getActivity() == null)) {
                    try {
                        itemCount = 0;
                        if (!response.getBoolean("error")) {
                            // The cursor fields are updated only when present, so a response
                            // without them leaves the previous cursor for the next request.
                            if (response.has("lastAuthorize")) {
                                lastAuthorize = (long) response.getInt("lastAuthorize");
                            }
                            if (response.has("lastDistance")) {
                                lastDistance = response.getDouble("lastDistance");
                            }
                            if (response.has("items")) {
                                JSONArray items = response.getJSONArray("items");
                                itemCount = items.length();
                                if (itemCount > 0) {
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject item = (JSONObject) items.get(i);
                                        // Each item becomes a Friend and is appended after the
                                        // existing profiles, so earlier entries and their
                                        // positions are unchanged.
                                        Friend profile = new Friend(item);
                                        profiles.add(profile);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing throws, so the screen still leaves the loading
                        // state; itemCount is then whatever was counted before the failure.
                        onProfilesLoaded();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!(!isAdded() || getActivity() == null)) {
                    onProfilesLoaded();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map params = new HashMap();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("distance", Integer.toString(distance));
                params.put("lat", Double.toString(App.getInstance().getLat()));
                params.put("lng", Double.toString(App.getInstance().getLng()));
                params.put("lastAuthorize", lastAuthorize + "");
                params.put("lastDistance", lastDistance + "");

                // Own id plus the ids already seen, so the server can skip them
                String visited = "";
                if (!App.getSharedPrefs().contains(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey)) {
                    visited += "0";
                    visited += "," + App.getInstance().getId();
                } else {
                    visited += App.getInstance().getId();
                    visited += "," + App.getSharedPrefs().getString(App.getInstance().getKeyPrefix() + keyPrefix + visitedKey, null);
                }

                params.put("visited_arr", visited);
                params.put("sex", gender + "");
                // Both are fixed at "0"; likedFilter and matchesFilter are not sent.
                params.put("liked", "0");
                params.put("matches", "0");


                return params;
            }
        };

        App.getInstance().addToRequestQueue(req);
    }

    /**
     * The like button is made INVISIBLE and so still takes up its space, while the dislike button
     * uses the floating action button's hide animation.
     */
    public void hideActionButtons() {
        profileCard.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        likeButton.setVisibility(View.INVISIBLE);
        dislikeButton.hide();
        photoProgress.setVisibility(View.GONE);
    }

    public void hideMessage() {
        messageText.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes take the same path: a reload keeps the list and position and resets
        // only the paging cursor.
        switch (requestCode) {
            // 101 returns from LocationActivity and 10001 from app settings. Only on
            // Activity.RESULT_OK is the list reloaded.
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    onLocationReady();
                    reloadProfiles();
                    return;
                }
                return;
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    onLocationReady();
                    reloadProfiles();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Sends a like for userId with the account id and access token; a network error is ignored and
     * a successful response changes nothing on screen.
     */
    public void likeProfile(long userId) {
        ApiRequest req = new ApiRequest(Method.POST, "https://api.example/randomchat/api/v2/method/profile.like", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!(!isAdded() || getActivity() == null)) {
                    try {
                        if (!response.getBoolean("error")) {
                            Friend friend = profiles.get(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map params = new HashMap();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(userId));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(req);
    }

    /**
     * Decides what the screen shows after a fetch. viewMore is true only when the last response
     * had exactly 20 items. For example, with 5 profiles and position 5 past the end, a batch of 3
     * makes the size 8, so position 5 is valid and shows the first new profile.
     */
    public void onProfilesLoaded() {
        viewMore = itemCount == 20;
        if (profiles.size() == 0 || profiles.size() - 1 < position) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideMessage();
            // After the settings reset or on first start position is -1, so the first fetched
            // profile becomes current.
            if (position == -1) {
                position = 0;
            }
            bindCurrentProfile();
            showCurrentProfile();
        }

        loading = false;
    }


    /**
     * On recreation every field is read back from the bundle and the method returns early; a fresh
     * start sets the defaults below, which match the field initialisers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            profiles = savedInstanceState.getParcelableArrayList("State Adapter Data");
            viewMore = savedInstanceState.getBoolean("viewMore");
            restore = savedInstanceState.getBoolean("restore");
            loading = savedInstanceState.getBoolean("loading");
            spotlight = savedInstanceState.getBoolean("spotlight");
            position = savedInstanceState.getInt("position");
            distance = savedInstanceState.getInt("distance");
            gender = savedInstanceState.getInt("gender");
            likedFilter = savedInstanceState.getInt("liked");
            matchesFilter = savedInstanceState.getInt("matches");
            sexOrientation = savedInstanceState.getInt("sex_orientation");
            return;
        }

        profiles = new ArrayList();

        restore = false;
        loading = false;
        spotlight = true;

        position = -1;

        sexOrientation = 0;
        distance = 100;
        gender = 3;
        likedFilter = 1;
        matchesFilter = 1;
    }

    /**
     * The result comes back to onActivityResult under request code 10001.
     */
    public void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, 10001);
    }

    /**
     * Offers three report reasons with the first preselected; Send reports the chosen one and
     * Cancel only closes the dialog.
     */
    void showReportDialog(final long userId) {
        final String[] items = new String[]{
                getText(R.string.label_profile_report_1).toString(),
                getText(R.string.label_profile_report_2).toString(),
                getText(R.string.label_profile_report_3).toString()
        };

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
        builder.setTitle(getText(R.string.label_report_dialog_title));
        builder.setSingleChoiceItems(items, 0, null);
        builder.setPositiveButton(getText(R.string.action_send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked index is 0-based, so the second reason is sent as type 2 and the
                // types run from 1 to 3.
                int reportType = (((androidx.appcompat.app.AlertDialog) dialog).getListView().getCheckedItemPosition() + 1);
                sendReport(userId, reportType, "", 0);
            }
        });
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        builder.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first means each call rebuilds the menu from menu_hotgame alone, so items are
        // not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_hotgame, menu);
        this.optionsMenu = menu;
    }

    /**
     * Binds the views and click handlers; the chat, add friend, next, report, like and dislike
     * handlers all read profiles.get(position) and rely on position indexing a fetched profile.
     * The view starts with the card hidden and the start button waiting, and a new polling timer
     * begins.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hotgame, container, false);

        photoView = (ImageView) root.findViewById(R.id.hotgamePhoto);
        stampText = (TextView) root.findViewById(R.id.hotgameStamp);
        likeButton = (FloatingActionButton) root.findViewById(R.id.fabLike);
        dislikeButton = (FloatingActionButton) root.findViewById(R.id.fabDislike);
        photoProgress = (ProgressBar) root.findViewById(R.id.hotgameProgressBar);
        profileCard = (CardView) root.findViewById(R.id.hotgameLayout);
        usernameText = (TextView) root.findViewById(R.id.hotgameUsername);
        lastActiveText = (TextView) root.findViewById(R.id.lastActive);
        reportText = (TextView) root.findViewById(R.id.report);
        ageText = (TextView) root.findViewById(R.id.age);
        cityText = (TextView) root.findViewById(R.id.city);
        distanceText = (TextView) root.findViewById(R.id.distance);
        messageText = (TextView) root.findViewById(R.id.message);
        splashView = (ImageView) root.findViewById(R.id.splash);

        splashView.setVisibility(View.GONE);

        spotlightLayout = (LinearLayout) root.findViewById(R.id.spotlight);
        locationSettingsText = (TextView) root.findViewById(R.id.openLocationSettings);

        chatButton = (LinearLayout) root.findViewById(R.id.linearChatBtn);

        addFriendButton = (LinearLayout) root.findViewById(R.id.linearAddFriendBtn);
        addFriendText = (TextView) root.findViewById(R.id.txtAddFriend);
        addFriendIcon = root.findViewById(R.id.imgIconAddFriend);

        nextButton = (LinearLayout) root.findViewById(R.id.linearNext);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendStatusHelper.openChat(profiles.get(position), getActivity(), chatButton);
            }
        });

        // charAt throws if App.appVariant is shorter than eight characters.
        if ((App.appVariant.charAt(7) + "").equals("d")) {
            addFriendButton.setVisibility(View.GONE);
        }

        addFriendButton.setSelected(true);

        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Friend friend = profiles.get(position);

                FriendStatusHelper.onAddFriendClick(friend, getActivity(), !isAdded(), null, addFriendButton, addFriendText, addFriendIcon);
            }
        });

        // The current profile is read before position moves on. Past the end of the list, a
        // current profile whose id is above 1 triggers a fetch for more; otherwise the empty
        // message is shown. For example, with 3 profiles at position 2, a click sets position 3
        // and loads the next batch.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Friend profile = profiles.get(position);
                position++;
                if (profiles.size() - 1 < position && profile.getId() > 1) {
                    loadProfiles();
                } else if (profiles.size() - 1 < position) {
                    profileCard.setVisibility(View.GONE);
                    showMessage(getText(R.string.label_empty_list).toString());
                }

                // When position is past the end, bindCurrentProfile's range check fails and the
                // view stays as set above.
                bindCurrentProfile();
            }
        });

        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Friend profile = profiles.get(position);
                showReportDialog(profile.getId());
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        permissionSpotlight = (LinearLayout) root.findViewById(R.id.permission_spotlight);
        grantPermissionButton = (Button) root.findViewById(R.id.grantPermissionBtn);
        startButton = (Button) root.findViewById(R.id.btnStartHotgame);

        // Runs on every view creation, so the stored gender overrides the default or restored
        // value; 0 is only the fallback and is never used, since the key is known to exist.
        if (App.getSharedPrefs().contains(App.getInstance().getKeyPrefix() + keyPrefix + genderKey)) {
            gender = App.getSharedPrefs().getInt(App.getInstance().getKeyPrefix() + keyPrefix + genderKey, 0);
        }


        // Records the profile as seen, then moves on. A profile already liked or matched is only
        // skipped; otherwise both buttons are hidden and a like is sent. bindCurrentProfile shows
        // the buttons again for the next profile while no load is in progress.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Friend profile = profiles.get(position);

                saveVisited(profile.getId());

                if (profile.isLiked() || profile.isMatched()) {
                    position++;
                } else {
                    dislikeButton.hide();
                    likeButton.hide();
                    position++;
                    likeProfile(profile.getId());
                }

                if (profiles.size() - 1 < position && profile.getId() > 1) {
                    loadProfiles();
                } else if (profiles.size() - 1 < position) {
                    profileCard.setVisibility(View.GONE);
                    showMessage(getText(R.string.label_empty_list).toString());
                }

                bindCurrentProfile();

            }
        });

        // Same path as the like button without the like request: the profile is recorded as seen
        // so the server leaves it out of later batches.
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Friend profile = profiles.get(position);

                saveVisited(profile.getId());

                position++;

                if (profiles.size() - 1 < position && profile.getId() > 1) {
                    loadProfiles();
                } else if (profiles.size() - 1 < position) {
                    profileCard.setVisibility(View.GONE);
                    showMessage(getText(R.string.label_empty_list).toString());
                }

                bindCurrentProfile();

            }
        });

        locationSettingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocationActivity.class);
                // The result arrives in onActivityResult under request code 101.
                startActivityForResult(intent, 101);
            }
        });
        grantPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made only when neither fine nor coarse location is granted, and
                // both branches send the same request, whose result arrives under request code 3.
                if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                    }
                }
            }
        });

        onLocationReady();
        hideActionButtons();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkPermissionsAndStart();

            }
        });

        // Polls every 200 ms from the moment the view is built. onDestroyView cancels it, and each onCreateView creates
        // a new one.
        autoStartTimer = new Timer();
        // No initial delay, then one run every 200 ms on the timer's own thread.
        autoStartTimer.schedule(new AutoStartTask(), 0, 200);

        return root;
    }

    // Starts the game once a location is available after it was requested
    class AutoStartTask extends TimerTask {

        private void startIfReady() {
            if (autoStartPending && MainActivity.lastLocation != null) {
                // Clearing the flag before the click means one location request leads to at most
                // one automatic start.
                autoStartPending = false;
                // The click runs checkPermissionsAndStart, and with a location now present
                // startHotgame hides the button and loads profiles.
                startButton.performClick();
            }
        }

        @Override
        public void run() {
            try {
                // After the fragment is detached getActivity() returns null; the resulting
                // NullPointerException is caught so the timer thread keeps running until
                // onDestroyView cancels it.
                getActivity().runOnUiThread(() -> startIfReady());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the report through SocialApi; a positive value is appended to the text as a
     * query-style suffix, for example value 2.5 adds "?n=2.5", and otherwise the text is sent as
     * given.
     */
    void sendReport(long userId, int type, String text, float value) {
        SocialApi socialApi = new SocialApi(getActivity());

        if (value > 0) {
            text = text + "?n=" + value;
            socialApi.reportProfile(userId, type, text, getActivity());
        } else {
            socialApi.reportProfile(userId, type, text, getActivity());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled Timer cannot be scheduled again, so each onCreateView creates a new one;
        // purge removes the cancelled task from the timer's queue.
        autoStartTimer.cancel();
        autoStartTimer.purge();
    }

    /**
     * Shows the photo and both action buttons when position indexes a profile, otherwise the empty
     * message, and binds the profile in both cases, which does nothing when out of range.
     */
    public void showCurrentProfile() {
        if (profiles.size() - 1 < position) {
            profileCard.setVisibility(View.GONE);
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            photoView.setVisibility(View.VISIBLE);
            likeButton.show();
            dislikeButton.show();
            photoProgress.setVisibility(View.GONE);
        }

        bindCurrentProfile();

    }

    /**
     * Also hides the card, photo and action buttons, so a message never appears on top of a
     * profile.
     */
    public void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
        hideActionButtons();
    }

    /**
     * The action opens the system page for this app, and its result comes back under request code
     * 10001.
     */
    public void showLocationPermissionSnackbar() {
        Snackbar.make(getView(), getString(R.string.label_no_location_permission), Snackbar.LENGTH_LONG).setAction(getString(R.string.action_settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
                Toast.makeText(HotGameFragment.this.getActivity(), getString(R.string.label_grant_location_permission), Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fills the card from profiles.get(position) only when position indexes the list; position -1
     * or a position past the end leaves every view as it was.
     */
    public void bindCurrentProfile() {
        Friend profile;
        if (profiles.size() > 0 && position != -1 && profiles.size() - 1 >= position) {
            profile = profiles.get(position);

            FriendStatusHelper.updateFriendButton(profile, getActivity(), null, addFriendButton, addFriendText, addFriendIcon);

            if (!profile.isVerified()) {
                usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_verify_icon, 0);
            }

            usernameText.setText(profile.getUsername());
            ageText.setText("" + profile.getAge());
            cityText.setText(profile.getCity());
            // A distance of exactly 0 is unknown and shows no distance.
            if (profile.getDistance() != 0.0d) {
                if (profile.getDistance() >= 1.0d) {
                    // One kilometre and above is truncated, not rounded: 3.7 shows as "3".
                    distanceText.setText(" (" + ((int) profile.getDistance()) + " " + getString(R.string.km) + ")");
                } else {
                    // Below one it is shown in metres, e.g. 0.25 shows "250".
                    distanceText.setText(" (" + Math.round(profile.getDistance() * 1000) + " " + getString(R.string.metr) + ")");
                }
            } else {
                distanceText.setText("");
            }

            // The stamp is visible exactly when the profile is liked or matched.
            if (!profile.isLiked() && !profile.isMatched()) {
                stampText.setVisibility(View.GONE);
            } else if (profile.isLiked() || (profile.isMatched() && !profile.isLiked())) {
                stampText.setVisibility(View.VISIBLE);
            }

            profileCard.setVisibility(View.GONE);
            photoProgress.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            profileCard.setVisibility(View.VISIBLE);

            // Profiles with gender 1 use the girl avatar, all others the boy one; it shows while
            // the photo loads and replaces it again if loading fails.
            int defaultPhotoId = R.drawable.avataro_boy;
            if (profile.getGender() == 1) {
                defaultPhotoId = R.drawable.avatar_girl;
            }

            photoView.setImageResource(defaultPhotoId);
            if (profile.getPhotoUrl() != null && profile.getPhotoUrl().length() > 0) {
                final int photoId = defaultPhotoId;
                // Both callbacks hide the spinner, so it does not remain after a load fails.
                Picasso.with(getActivity()).load(profile.getPhotoUrl()).into(photoView, new Callback() {
                    @Override
                    public void onError() {
                        photoProgress.setVisibility(View.GONE);
                        photoView.setImageResource(photoId);
                    }

                    @Override
                    public void onSuccess() {
                        photoProgress.setVisibility(View.GONE);
                    }
                });

            } else {
                photoProgress.setVisibility(View.GONE);
                photoView.setImageResource(defaultPhotoId);
            }

            // While loading is true both buttons are hidden; otherwise an already liked or matched
            // profile gets the next icon, matching the like handler, which only moves on for such
            // profiles.
            if (!loading) {

                if (profile.isLiked() || profile.isMatched()) {
                    likeButton.setImageResource(R.drawable.hotgame_action_next);
                }

                if (!(profile.isLiked() || profile.isMatched())) {
                    likeButton.setImageResource(R.drawable.hotgame_action_like);
                }

                likeButton.show();
                likeButton.hide();
                likeButton.show();
                dislikeButton.show();

            } else {
                likeButton.hide();
                dislikeButton.hide();
            }
        }
    }

    /**
     * Keeps the list and position but resets the paging cursor, so the new batch is appended after
     * the profiles already fetched.
     */
    public void reloadProfiles() {
        if (!locationRequired || (App.getInstance().getLat() != 0.0d && App.getInstance().getLng() != 0.0d)) {
            lastAuthorize = 0;
            lastDistance = 0;

            loadProfiles();
        }
    }

    /**
     * Its body is empty, so the calls to it in this class have no effect unless a subclass
     * overrides it.
     */
    public void onLocationReady() {

    }
}
