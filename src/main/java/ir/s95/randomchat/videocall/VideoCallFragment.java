/*
 * Runs the random video chat screen. It inflates the call layout, wires the buttons to the hosting
 * activity through CallControls, and changes which views show as the shared static chatStatus
 * moves between idle (empty string), searchingStatus and matchedStatus. onAttach stores the
 * activity as callControls, and onCreateView and the click handlers rely on that field, so attach
 * must come first. setChatStatus and onCallConnected are the public entry points for status
 * changes. On connect the partner is saved to a history list in preferences and a countdown for
 * free or auto-paid talk time starts.
 */
package ir.s95.randomchat.videocall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.toolbox.ImageLoader;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.s95.randomchat.BalanceActivity;
import ir.s95.randomchat.CrashHandler;
import ir.s95.randomchat.GuestsActivity;
import ir.s95.randomchat.H.LActivity;
import ir.s95.randomchat.H.MessageTranslator;
import ir.s95.randomchat.MainActivity;
import ir.s95.randomchat.MenuFragment;
import ir.s95.randomchat.ProfileActivity;
import ir.s95.randomchat.R;
import ir.s95.randomchat.ReferralsFragment;
import ir.s95.randomchat.SettingsActivity;
import ir.s95.randomchat.adapter.ChatBoxAdapter;
import ir.s95.randomchat.adapter.SexSpinnerAdapter;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.UserSession;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;

/**
 * Many views are public fields so other classes can read them. balanceText and callControls are
 * static, so they always point at the view from the latest onCreateView and the activity from the
 * latest onAttach.
 */
public class VideoCallFragment extends Fragment implements Constants {
    public Button cancelButton;

    public Button startButton;
    public Button nextButton;
    public Button pornAlarmButton;
    public Button switchCameraButton;
    public Button muteButton;
    private ImageButton switchCameraImageButton;
    private ImageButton scalingModeButton;
    private ImageButton micButton;
    private TextView captureFormatText;
    private SeekBar captureFormatSlider;
    public Button reportButton;
    public Button reportCallButton;

    public LinearLayout searchFactsLayout;
    public LinearLayout friendAvatarLayout;
    public LinearLayout filtersLayout;
    public LinearLayout gameLayout;
    public LinearLayout statsLayout, historyLayout, likesLayout, guestsLayout, settingsLayout, balanceLayout,hemayatLayout,moreCoinLayout;
    public LinearLayout adsLayout, chatBoxLayout;
    public LinearLayout translateLayout;
    public LinearLayout emojiButtonsLayout;
    public LinearLayout msgBoxLayout;
    public   LinearLayout switchCameraLayout,muteLayout;
    /**
     * Filled with App's balance in onCreateView; being static, it can be updated from outside
     * without a fragment reference.
     */
    public static TextView balanceText;
    public TextView friendName, friendCity, friendDistance, searchingStatusText, factText, likesCountText, guestsCountText, adTextView;
    /**
     * Assigned in onAttach by casting the activity, so the host activity must implement
     * CallControls or attaching throws ClassCastException.
     */
    public static CallControls callControls;
    public CircularImageView profilePhoto;
    public RelativeLayout rootLayout;
    public ListView chatListView;
    /**
     * Created in initChat and shared by reference with chatAdapter, so adding or clearing here and
     * then calling notifyDataSetChanged updates the list. It stays null until initChat has run.
     */
    ArrayList<UserSession> messages;
    public BottomNavigationView bottomNav;


    public ImageView adImage;
    /**
     * Starts as SCALE_ASPECT_FILL in onCreateView and flips on each tap of scalingModeButton; the
     * new value is passed to callControls.setScalingType.
     */
    private RendererCommon.ScalingType scalingType;
    /**
     * Defaults to true and is read again from the fragment arguments in every onStart.
     */
    private boolean videoCall = true;

    ChatBoxAdapter chatAdapter;

    public Spinner genderSpinner;

    /**
     * Static and shared by every instance. It is assigned only in setChatStatus and always
     * compared with equals against "", searchingStatus or matchedStatus.
     */
    public static String chatStatus = "";
    /**
     * Only the exact text of these two tokens matters: they must differ from each other and from
     * the empty idle status, because every branch compares chatStatus with equals.
     */
    public static String searchingStatus = "_cuis";
    public static String matchedStatus = "_cuiic";

    /**
     * Pulsing effect for the start button. It is attached while idle and cleared when searching or
     * matched.
     */
    public Animation blinkAnimation;
    public SpinKitView loadingView;
    public LinearLayout noFaceBanLayout;


    public VideoCallFragment() {
    }

    /**
     * Splits App.adConfig on "##" into five fields in a fixed order: text, link, img, lang and
     * activePlaces. For example "Hello##l##p.png##en##eee" gives text "Hello", img "p.png", lang
     * "en" and activePlaces "eee". A config shorter than 5 characters gives the all-empty default
     * instead.
     */
    private JSONObject parseAdInfo() {
        if (App.adConfig.length() < 5) {
            return defaultAdInfo();
        }
        JSONObject adObj = new JSONObject();
        try {
            // A config with fewer than five fields makes the index reads below throw
            // ArrayIndexOutOfBoundsException, which this catch does not take; updateAd's own catch
            // handles it.
            String[] fields = App.adConfig.split("##");
            adObj.put("text", fields[0]);
            adObj.put("link", fields[1]);
            adObj.put("img", fields[2]);
            adObj.put("lang", fields[3]);
            adObj.put("activePlaces", fields[4]);
            return adObj;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultAdInfo();
        }
    }

    /**
     * Every key maps to an empty string. updateAd therefore hides the ad, because activePlaces is
     * not longer than 2 characters.
     */
    private JSONObject defaultAdInfo() {
        JSONObject adObj = new JSONObject();
        try {
            adObj.put("text", "");
            adObj.put("link", "");
            adObj.put("img", "");
            adObj.put("lang", "");
            adObj.put("activePlaces", "");
        } catch (JSONException e) {
            return adObj;
        }
        return adObj;
    }

    /**
     * When clear is true it empties the shared message list, refreshes the adapter and hides the
     * input box. In both cases it then hides the soft keyboard for whichever view in the activity
     * has focus.
     */
    private void clearChat(boolean clear) {
        if (clear) {
            messages.clear();
            chatAdapter.notifyDataSetChanged();
            msgBoxLayout.setVisibility(View.GONE);
        }
        // getCurrentFocus returns null when nothing has focus. In that case there is no window
        // token to pass, so the keyboard step is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openWebPage(String url, Activity act) {
        try {
            Uri webpage = Uri.parse(url);
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                webpage = Uri.parse("http://" + url);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(act.getPackageManager()) != null) {
                act.startActivity(intent);
            }
        } catch (Exception e) {
        }

    }



    /**
     * The smooth scroll starts the animation. The posted setSelection runs after the list has laid
     * out the new row, so the last message ends up in view even if the smooth scroll stops short.
     */
    private void scrollChatToBottom() {
        chatListView.smoothScrollToPosition(chatAdapter.getCount());
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                chatListView.setSelection(chatAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Shows or hides the ad strip for the current chatStatus. The first three characters of
     * activePlaces enable the ad when idle, when searching and when in a call, and only the
     * character 'e' enables. For example "exe" shows it when idle and in a call but not while
     * searching. Text or image must also be longer than 2 characters. Any failure leaves the
     * current visibility unchanged.
     */
    private void updateAd() {
        try {
            // parseAdInfo runs once for each field, so every read re-splits App.adConfig.
            String text = parseAdInfo().getString("text"),
                    link = parseAdInfo().getString("link"),
                    img = parseAdInfo().getString("img"),
                    lang = parseAdInfo().getString("lang"),
                    activePlaces = parseAdInfo().getString("activePlaces");

            if (activePlaces.length() > 2) {
                String activePlaceIdle = "" + activePlaces.charAt(0),
                        activePlaceInSearch = "" + activePlaces.charAt(1),
                        activePlaceInCall = "" + activePlaces.charAt(2);

                if (text.length() > 2 || img.length() > 2) {
                    if ((chatStatus.equals("") && activePlaceIdle.equals("e")) ||
                            (chatStatus.equals(searchingStatus) && activePlaceInSearch.equals("e")) ||
                            (chatStatus.equals(matchedStatus) && activePlaceInCall.equals("e"))) {
                        adsLayout.setVisibility(View.VISIBLE);
                        // An image name longer than 2 characters is fetched with Volley's
                        // ImageLoader, showing the launcher icon while loading and on error.
                        // Otherwise the image view is hidden.
                        if (img.length() > 2)
                            App.getInstance().getImageLoader().get("https://cdn.example/randomchat/" + img, ImageLoader.getImageListener(adImage,
                                    R.mipmap.ic_launcher, R.mipmap.ic_launcher));
                        else adImage.setVisibility(View.GONE);

                        // Text whose lang matches the app language is shown as is; any other text
                        // goes through MainActivity.translate.
                        if (lang.equals(App.getInstance().getLanguage()))
                            adTextView.setText(text);
                        else adTextView.setText(MainActivity.translate(text));

                        // The strip, the image and the text each open the same link. openLink
                        // ignores links of 2 characters or fewer, so an empty link makes these
                        // taps do nothing.
                        adsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openLink(link);
                            }
                        });
                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openLink(link);
                            }
                        });
                        adTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openLink(link);
                            }
                        });

                    } else adsLayout.setVisibility(View.GONE);
                } else adsLayout.setVisibility(View.GONE);
            } else adsLayout.setVisibility(View.GONE);


        } catch (Exception e) {
            String s1 = "Exception : " + e.toString() + "  " + e.getStackTrace()[0].getLineNumber();
        }

        String s1 = "ad: " + App.adConfig + adsLayout.getVisibility();

    }

    /**
     * Runs on every start. It reads the video-call flag and the capture-slider flag from the
     * arguments, both defaulting when there are no arguments. The slider counts only in a video
     * call. A voice-only call hides the camera-switch image button, keeping its space.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        boolean captureSliderEnabled = false;
        if (args != null) {
            videoCall = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            // captureSliderEnabled is true only when videoCall is true and the slider argument is
            // true; with no arguments it stays false and the slider views are hidden.
            captureSliderEnabled = videoCall && args.getBoolean(
                    "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
        }
        if (!videoCall) {
            switchCameraImageButton.setVisibility(View.INVISIBLE);
        }
        if (!captureSliderEnabled) {
            captureFormatText.setVisibility(View.GONE);
            captureFormatSlider.setVisibility(View.GONE);
        }
    }

    /**
     * Links of 2 characters or fewer are treated as absent and nothing opens.
     */
    void openLink(String link) {
        if (link.length() > 2)
            openWebPage(link, getActivity());
    }


    /**
     * Seconds since the epoch at the moment setChatStatus enters the matched state; 0 until the
     * first match.
     */
    long connectedAt = 0;


    /**
     * Appends one chat row. Text containing "#emoji" is stored unchanged. Other text first goes
     * through MessageTranslator.convert, and the translation is added on a second line only if it
     * is non-empty, differs from the text and the sender is not the local user. So a partner's
     * "hi" translated to "hola" is stored as "hi\nhola". Must run after initChat, because messages
     * is null before then.
     */
    public void addMessage(long userId, String text) {

        UserSession msg = new UserSession();
        msg.setUserId(userId);
        if (!text.contains("#emoji")) {
            text = MessageTranslator.convert(text, getActivity());
            String translation = MainActivity.translate(text);
            if (translation.length() > 0 && !translation.equals(text) && userId != App.getInstance().getId())
                msg.setMessage(text + "\n" + translation);
            else msg.setMessage(text);
        } else msg.setMessage(text);
        // Notifying the adapter before scrolling makes getCount already include the new row when
        // scrollChatToBottom reads it.
        messages.add(msg);
        chatAdapter.notifyDataSetChanged();
        scrollChatToBottom();
    }


    public EditText chatInput;
    public ImageView sendMessageButton;

    /**
     * Wires the emoji buttons, the send button and the chat list adapter. The whole body sits in
     * one try, so an exception part way through leaves the later steps, including creating
     * messages, undone.
     */
    void initChat() {
        try {
            MainActivity.setupTranslateLayout(translateLayout, getActivity());
            // Every child except the last sends its label on the chat channel with an "#emoji"
            // prefix, so addMessage skips translation for it. The last child only shows or hides
            // the text input box.
            for (int i = 0; i < emojiButtonsLayout.getChildCount(); i++) {
                if (i == emojiButtonsLayout.getChildCount() - 1) {
                    // The last child toggles the message input box
                    emojiButtonsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            msgBoxLayout.setVisibility(msgBoxLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                } else {
                    // A final copy of the loop index is needed because the anonymous listener
                    // captures it; the click handler re-reads the child and casts it to Button.
                    final int index = i;
                    emojiButtonsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Button btn = (Button) emojiButtonsLayout.getChildAt(index);
                            callControls.sendMessage(CallActivity.chatChannel, "#emoji" + btn.getText().toString());
                        }
                    });
                }

            }
            // The input box starts hidden; the last emoji child toggles it and clearChat(true)
            // hides it again.
            msgBoxLayout.setVisibility(View.GONE);

            sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is not sent. The field is cleared only after sendMessage has
                    // been called.
                    if (chatInput.getText().toString().length() > 0) {
                        callControls.sendMessage(CallActivity.chatChannel, "" + chatInput.getText().toString());
                        chatInput.setText("");
                    }
                }
            });

            // The adapter holds this same list, which addMessage and clearChat later change in
            // place.
            messages = new ArrayList<>();
            chatAdapter = new ChatBoxAdapter(getActivity(), messages);
            chatListView.setAdapter(chatAdapter);
        } catch (Exception e) {
        }


    }

    /**
     * Shows the next entry of R.array.facts, keeping the position in preferences so the order
     * continues between calls. With 3 facts, a stored index of 1 becomes 2, and a stored 2 wraps
     * to 0. The shown text has "appname" replaced by the app name.
     */
    void showRandomFact() {
        // Seeds the index at 0 the first time, so the read below never falls back to a missing
        // value.
        if (!App.getPrefs().contains(factsPrefKey))
            App.getPrefs().edit().putInt(factsPrefKey, 0).apply();
        String[] facts = getResources().getStringArray(R.array.facts);
        int factIndex = App.getPrefs().getInt(factsPrefKey, 0);
        // Advances only while the index is below the last position; otherwise it resets to 0. That
        // keeps the later array access in range even if the array has shrunk.
        if (facts.length - 1 > factIndex) {
            App.getPrefs().edit().putInt(factsPrefKey, ++factIndex).apply();
        } else App.getPrefs().edit().putInt(factsPrefKey, 0).apply();
        // The index is read back from preferences rather than reusing the local value, so the
        // shown fact always matches what was saved.
        factIndex = App.getPrefs().getInt(factsPrefKey, 0);

        factText.setText(facts[factIndex].replace("appname", getResources().getString(R.string.app_name)));
    }

    /**
     * hemayatLayout shows unless the supportedPrefKey preference is stored as true. In that case
     * it is hidden and moreCoinLayout is shown instead. Nothing here hides moreCoinLayout;
     * onCreateView and onCallConnected do that.
     */
    void updateHemayatVisibility() {
        if (!App.getPrefs().contains(MainActivity.supportedPrefKey) || !App.getPrefs().getBoolean(MainActivity.supportedPrefKey, false))
            hemayatLayout.setVisibility(View.VISIBLE);
        else {
            hemayatLayout.setVisibility(View.GONE);
            moreCoinLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Preference key under which showRandomFact keeps the index of the last fact shown.
     */
    String factsPrefKey = "la123_f98n9";
    /**
     * Set from the partner's user_id whenever coins are paid for unlimited talk, either by a tap
     * or by the auto-pay countdown.
     */
    long partnerId = 0;

    /**
     * Inflates frag_call, looks up every view, then runs initChat, the button listeners,
     * callControls.onViewReady, the remaining listeners and finally setChatStatus(""). The whole
     * body is in one try that swallows exceptions, so the layout is returned even if wiring
     * stopped part way. callControls must already be set by onAttach.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the default uncaught exception handler for the whole process each time the view
        // is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));

        View controlView = inflater.inflate(R.layout.frag_call, container, false);

        // Create UI controls.

        try {
            ImageButton disconnectButton = (ImageButton) controlView.findViewById(R.id.button_call_disconnect);
            switchCameraImageButton = (ImageButton) controlView.findViewById(R.id.button_call_switch_camera);
            scalingModeButton = (ImageButton) controlView.findViewById(R.id.button_call_scaling_mode);
            micButton = (ImageButton) controlView.findViewById(R.id.button_call_toggle_mic);
            captureFormatText = (TextView) controlView.findViewById(R.id.capture_format_text_call);
            captureFormatSlider = (SeekBar) controlView.findViewById(R.id.capture_format_slider_call);


            bottomNav = controlView.findViewById(R.id.nav_bottom_view);
            // The nav menu is set up here and later refreshed and styled, before the selection
            // listener is attached.
            MainActivity.setupNavMenu(bottomNav.getMenu());

            chatBoxLayout = controlView.findViewById(R.id.linearChatBox);
            emojiButtonsLayout = controlView.findViewById(R.id.chatBoxlinearEmojiBtns);
            msgBoxLayout = controlView.findViewById(R.id.linearMsgBox);
            chatInput = controlView.findViewById(R.id.chatBoxEdtMsg);
            sendMessageButton = controlView.findViewById(R.id.sendMessage);
            translateLayout = controlView.findViewById(R.id.linearTranslate);
            chatListView = controlView.findViewById(R.id.chatBoxlistView);
            filtersLayout = controlView.findViewById(R.id.linear_filters);
            searchFactsLayout = controlView.findViewById(R.id.linear_search_facts);
            friendAvatarLayout = controlView.findViewById(R.id.parent_friend_avatar);
            friendName = controlView.findViewById(R.id.friend_fullname);
            friendCity = controlView.findViewById(R.id.friend_city);
            friendDistance = controlView.findViewById(R.id.friend_distance);
            searchingStatusText = controlView.findViewById(R.id.txt_searching_status);
            likesCountText = controlView.findViewById(R.id.txtLikessCount);
            guestsCountText = controlView.findViewById(R.id.txtGuestsCount);
            profilePhoto = controlView.findViewById(R.id.profilePhoto);
            gameLayout = controlView.findViewById(R.id.linearGame);
            statsLayout = controlView.findViewById(R.id.parentStats);
            historyLayout = controlView.findViewById(R.id.parentHistory);
            likesLayout = controlView.findViewById(R.id.parentLikesCount);
            hemayatLayout = controlView.findViewById(R.id.parentHemayat);
            moreCoinLayout = controlView.findViewById(R.id.parentMoreCoin);
            settingsLayout = controlView.findViewById(R.id.parentSettings);
            balanceLayout = controlView.findViewById(R.id.parentBalance);
            balanceText = controlView.findViewById(R.id.txtBalance);
            // Shows the balance as a plain number string; being static, this field can be
            // refreshed from outside.
            balanceText.setText(App.getInstance().getBalance() + "");

            guestsLayout = controlView.findViewById(R.id.parentGuestsCount);

            noFaceBanLayout = controlView.findViewById(R.id.linearNoFaceBan);

            loadingView = controlView.findViewById(R.id.spinKitTouch);

            factText = controlView.findViewById(R.id.txt_fact);
            reportCallButton = controlView.findViewById(R.id.btnReport);
            rootLayout = controlView.findViewById(R.id.relative_grand_father);
            cancelButton = controlView.findViewById(R.id.btn_cancel);
            nextButton = controlView.findViewById(R.id.btn_next);
            startButton = controlView.findViewById(R.id.btn_start);
            pornAlarmButton = controlView.findViewById(R.id.btnPornAlarm);
            // Hidden at creation; nothing in this class shows it again.
            pornAlarmButton.setVisibility(View.GONE);
            switchCameraLayout = controlView.findViewById(R.id.LinearSwitchCamera);
            switchCameraButton = controlView.findViewById(R.id.btnSwitchCamera);
            muteLayout = controlView.findViewById(R.id.LinearMuteBtn);
            muteButton = controlView.findViewById(R.id.btnMuteUnmute);
            reportButton = controlView.findViewById(R.id.txtYouReportedHateSpeech);
            genderSpinner = controlView.findViewById(R.id.spin_choose_gender);
            adsLayout = controlView.findViewById(R.id.linearAds);

            adImage = controlView.findViewById(R.id.adImage);
            adTextView = controlView.findViewById(R.id.adTextView);

            // Must come after the chat views are looked up, because initChat uses them at once.
            initChat();

            // Add buttons click events.
            disconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callControls.endCall();
                }
            });

            switchCameraImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callControls.switchCamera();
                }
            });

            scalingModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between FILL and FIT. Since scalingType starts as FILL, the first
                    // tap switches to FIT and shows the full-screen icon. The next tap returns to
                    // FILL with the return-from-full-screen icon.
                    if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
                        ((ImageButton) view).setBackgroundResource(R.drawable.ic_action_full_screen);
                        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                    } else {
                        ((ImageButton) view).setBackgroundResource(R.drawable.ic_action_return_from_full_screen);
                        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                    }
                    callControls.setScalingType(scalingType);
                }
            });
            // Set after the listener is attached but before any tap, so the first toggle always
            // sees FILL.
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

            micButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The alpha reflects toggleMic(): 1.0 when on, 0.3 when off.
                    boolean enabled = callControls.toggleMic();
                    micButton.setAlpha(enabled ? 1.0f : 0.3f);
                }
            });

            // The gender filter entries come from R.array.filter_gender. Position 0 is the only
            // choice allowed without pro status or enough coins.
            String[] sexes = getResources().getStringArray(R.array.filter_gender);
            genderSpinner.setAdapter(new SexSpinnerAdapter(getActivity(), R.layout.spinner_select_sex_item, sexes));


            // Fades from full opacity to 0.5 over 800 ms and reverses forever, so one full pulse
            // takes 1.6 seconds.
            blinkAnimation = new AlphaAnimation(1.0f, 0.5f);
            blinkAnimation.setDuration(800);
            blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            startButton.setAnimation(blinkAnimation);

            // The guests and likes rows show only when the new counts are positive, labelled with
            // the count and the new_person string.
            if (App.getInstance().getNewGuestsCount() > 0) {
                guestsLayout.setVisibility(View.VISIBLE);
                guestsCountText.setText(App.getInstance().getNewGuestsCount() + " " + getString(R.string.new_person));
            } else guestsLayout.setVisibility(View.GONE);

            if (App.getInstance().getNewLikesCount() > 0) {
                likesLayout.setVisibility(View.VISIBLE);
                likesCountText.setText(App.getInstance().getNewLikesCount() + " " + getString(R.string.new_person));
            } else likesLayout.setVisibility(View.GONE);

            // Called once the views are found and the call buttons wired. The spinner, layout and
            // nav listeners and setChatStatus("") are set only after it returns.
            callControls.onViewReady();
            genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Pro users, or users with at least unlimitedTalkCost coins, may pick any
                    // entry. The position is saved and the method returns.
                    if (App.getInstance().isPro() || App.getInstance().getBalance() >= App.unlimitedTalkCost) {

                        App.getPrefs().edit().putInt("cc1f32g24", i).apply();
                        return;
                    }


                    // && binds tighter than ||, so this reads (VIP mode and not pro and a non-zero
                    // pick) or (not VIP mode and balance below unlimitedTalkCost and a non-zero
                    // pick). Such a pick is reset to 0 and an upgrade dialog is shown.
                    // setSelection(0) fires this listener again with 0, which matches neither
                    // clause.
                    if (App.getInstance().isVipMode()
                            && !App.getInstance().isPro() && i > 0
                            || !App.getInstance().isVipMode() && App.getInstance().getBalance() < App.unlimitedTalkCost && i > 0) {
                        genderSpinner.setSelection(0);
                        if (App.getInstance().isVipMode())
                            MainActivity.showVipUpgradeDialog(getActivity(), getString(R.string.upgrade_pro_mode_desc_vip));
                        else
                            MainActivity.showCoinUpgradeDialog(null, 0, getActivity(), getActivity().getString(R.string.upgrade_pro_mode_desc_coin));
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            gameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // withPartner is true only while matched. In that state the game needs
                    // partnerData whose appVCode parses to 74 or more. If an invite has already
                    // arrived it opens LActivity and sends the accept message. Otherwise it sends
                    // an invite on the game channel and a prompt on the chat channel. When matched
                    // without a qualifying appVCode it shows a toast, and with null partnerData it
                    // does nothing. When not matched it opens the game alone.
                    LActivity.withPartner = chatStatus.equals(matchedStatus);
                    if (chatStatus.equals(matchedStatus)) {
                        if (CallActivity.partnerData != null) {
                            if (CallActivity.partnerData.has("appVCode")) {
                                try {
                                    if (Integer.parseInt(CallActivity.partnerData.get("appVCode").toString()) >= 74) {
                                        CallActivity.ludoRequested = true;
                                        if (CallActivity.ludoInviteReceived) {
                                            LActivity.withPartner = true;
                                            Intent i = new Intent(getActivity(), LActivity.class);
                                            startActivity(i);
                                            callControls.sendMessage(CallActivity.gameChannel, LActivity.acceptMessage);
                                        } else {
                                            callControls.sendMessage(CallActivity.gameChannel, LActivity.inviteMessage);
                                            callControls.sendMessage(CallActivity.chatChannel, getText(R.string.doYouWanPlayLudo).toString());
                                        }
                                        // Returning here skips the toast below, which appears only
                                        // when appVCode is missing, too low or unreadable.
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            MainActivity.showToast(getActivity(), getText(R.string.partnerDontHaveLudo).toString(), Toast.LENGTH_LONG);
                        }
                        return;
                    }
                    // Reached only when not matched, so the game starts without a partner.
                    LActivity.withPartner = false;
                    Intent i = new Intent(getActivity(), LActivity.class);
                    startActivity(i);
                }
            });

            // Selecting the messages tab fires the nav listener, which forwards the item id to
            // callControls.onNavItemSelected.
            historyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomNav.setSelectedItemId(R.id.nav_messages);
                }
            });

            guestsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In VIP mode a non-pro user gets the upgrade dialog instead of the guests
                    // list.
                    if (!App.getInstance().isPro() && App.getInstance().isVipMode()) {
                        MainActivity.showVipUpgradeDialog(getActivity(), getString(R.string.upgrade_pro_mode_desc_vip));
                        return;
                    }
                    Intent i = new Intent(getActivity(), GuestsActivity.class);
                    startActivity(i);
                }
            });

            likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuFragment.startLikesActivity(getActivity());
                }
            });

            hemayatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.showSupportDialog(getActivity(), true);

                }
            });
            // Hidden at creation; updateHemayatVisibility shows it once the supported preference
            // is true.
            moreCoinLayout.setVisibility(View.GONE);
            moreCoinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hint text has "%n" replaced by App.referralReward. The positive button
                    // shares a referral through ReferralsFragment.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight)
                            .setMessage(getActivity().getText(R.string.label_referrals_hint).toString()
                                    .replace("%n", "" + App.referralReward))
                            .setPositiveButton(getActivity().getText(R.string.title_activity_referrals).toString(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ReferralsFragment.shareReferral(getActivity());
                                        }
                                    }).show();
                }
            });

            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(i);
                }
            });

            balanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), BalanceActivity.class);
                    startActivity(i);
                }
            });

            // Reports the current partner with a null screenshot and a distance of 0. If
            // partnerData has no user_id, the JSONException shows a toast instead.
            reportCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        callControls.sendReport(null, Long.parseLong(CallActivity.partnerData.get("user_id").toString()), 0);

                    } catch (JSONException e) {
                        MainActivity.showToast(getActivity(), "" + getText(R.string.otherone_canceled_call).toString(), Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                }
            });

            // The video chat item is selected before the listener is attached, so this initial
            // selection never reaches onNavItemSelected.
            MainActivity.refreshNavMenu(bottomNav.getMenu());
            bottomNav.setSelectedItemId(R.id.nav_videochat);
            MainActivity.styleBottomNav(bottomNav, getActivity().getApplicationContext());
            bottomNav.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            // Only items other than video chat are forwarded, with the item id as
                            // a decimal string; re-selecting the current tab does nothing.
                            if (bottomNav.getMenu().findItem(R.id.nav_videochat).getItemId()
                                    != item.getItemId())
                                callControls.onNavItemSelected(item.getItemId() + "");
                            return true;
                        }
                    }
            );

            // A tap anywhere on the root starts a search, but only while idle.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatStatus.equals(""))
                        callControls.startSearch();
                }
            });

            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callControls.switchCamera();
                }
            });
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callControls.toggleMute();
                }
            });

            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callControls.toggleMute();
                }
            });


            // Sends "bye" on the control channel before ending the call and sets
            // MainActivity.isVisible to true. Cancel below sets it to false. The free-call
            // countdown's onFinish also triggers this button.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callControls.sendMessage(CallActivity.controlChannel, "bye");
                    MainActivity.isVisible = true;
                    callControls.endCall();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.isVisible = false;
                    callControls.endCall();

                }
            });

            // Like the root tap, this starts a search only when idle.
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatStatus.equals("")) callControls.startSearch();
                }
            });

            // Puts the views into the idle layout after all listeners exist.
            setChatStatus("");
        } catch (Exception e) {
        }
        return controlView;
    }

    /**
     * Saves the partner to the history list in preferences, then starts the talk-time countdown.
     * It does nothing for a null partner. A missing partner field throws JSONException before the
     * timer code runs, so neither the history nor the timer is updated.
     */
    void saveHistoryAndStartTimer(final JSONObject partner) {
        if (partner == null) return;
        try {
            // Creating the key here also makes the idle layout show historyLayout, since
            // setChatStatus checks only whether the key exists.
            if (!App.getPrefs().contains(App.getInstance().getPrefKeyPrefix() + "hhh1"))
                App.getPrefs().edit().putString(App.getInstance().getPrefKeyPrefix() + "hhh1", "").apply();
            String historyPrefVal = App.getPrefs().getString(App.getInstance().getPrefKeyPrefix() + "hhh1", "");
            JSONArray chatHistory = new JSONArray();
            // A stored value that is not valid JSON is replaced by an empty list, not an error.
            if (MainActivity.isJson(historyPrefVal))
                chatHistory = new JSONArray(historyPrefVal);
            JSONObject saveData = new JSONObject();
            // user_id, gender, cityN and age are stored as strings; login, fullname and photo keep
            // their JSON types.
            saveData.put("user_id", "" + partner.get("user_id").toString());
            saveData.put("login", partner.get("login"));
            saveData.put("fullname", partner.get("fullname"));
            saveData.put("gender", "" + partner.get("gender").toString());
            saveData.put("cityN", "" + partner.get("cityN").toString());
            saveData.put("age", "" + partner.get("age").toString());
            saveData.put("photo", partner.get("photo"));

            // Earlier entries with the same login are removed, so the partner appears once and
            // moves to the end as the newest entry.
            if (MainActivity.isJson(historyPrefVal))
                for (int i = 0; i < chatHistory.length(); i++) {
                    if (partner.get("login").equals(chatHistory.getJSONObject(i).getString("login")))
                        chatHistory.remove(i);
                }
            // When the list holds more than 200 entries, one oldest entry is dropped before
            // appending.
            if (chatHistory.length() > 200)
                chatHistory.remove(0);
            chatHistory.put(saveData);
            App.getPrefs().edit().putString(App.getInstance().getPrefKeyPrefix() + "hhh1", chatHistory.toString()).apply();
            // After saving, a broadcast with this action is sent through the activity so listeners
            // can reload the history.
            Intent intent = new Intent("byh.refresh");
            getActivity().sendBroadcast(intent);


            // A timer a connect earlier in this call started stops before the new one.
            if (CallActivity.callTimer != null) CallActivity.callTimer.cancel();
            // With autoPayMode 0, or for pro users, the call gets a free countdown and a tappable
            // offer to pay. Any other mode starts a short countdown that pays automatically.
            if (CallActivity.autoPayMode == 0 || App.getInstance().isPro()) {
                // Free call: count down and offer paying coins to keep talking
                CallActivity.callTimer = new CountDownTimer(App.freeCallMinutes * 60000, 100) {
                    public void onTick(long millisUntilFinished) {
                        // toSeconds truncates, so 119950 ms left shows as 119.
                        long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        if (second < 120) {
                            CallActivity.timerText.setVisibility(View.VISIBLE);
                            String message = getString(R.string.second_to_finish_free_call)
                                    .replace("%c", App.unlimitedTalkCost + "")
                                    .replace("%s", second + "");
                            CallActivity.timerText.setText(message);

                            try {
                                if (LActivity.isRunning) {
                                    // While the game screen runs, the same countdown text is sent
                                    // to it locally, with a fixed prefix, as a system message.
                                    Intent i = new Intent(LActivity.broadcastAction).putExtra("systemMsg", "aqwe85" + message);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // When free time runs out, clicking next sends "bye" and ends the call.
                    public void onFinish() {
                        nextButton.performClick();
                    }
                }.start();
                // In free mode the countdown text is a red tappable button that buys unlimited
                // talk.
                CallActivity.timerText.setClickable(true);
                CallActivity.timerText.setBackground(getResources().getDrawable(R.drawable.button_red));
                CallActivity.timerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With enough coins the tap stops the countdown, hides it, sends a control
                        // message to the partner and pays unlimitedTalkCost through
                        // MainActivity.payCoins. Without enough coins it shows an upgrade dialog,
                        // or a toast if the game screen is open.
                        if (App.getInstance().getBalance() >= App.unlimitedTalkCost) {
                            CallActivity.callTimer.cancel();
                            CallActivity.timerText.setVisibility(View.GONE);
                            callControls.sendMessage(CallActivity.controlChannel, "ppfswu");
                            try {
                                partnerId = Long.parseLong(partner.get("user_id").toString());
                                MainActivity.payCoins(13, App.unlimitedTalkCost, Long.parseLong(partner.get("user_id").toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            try {
                                if (LActivity.isRunning) {
                                    Intent i = new Intent(LActivity.broadcastAction).putExtra("systemMsg", "payedCoinForUnlimitTalk");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (!LActivity.isRunning)
                                MainActivity.showCoinUpgradeDialog(null, 0, getActivity(), getActivity().getString(R.string.upgrade_pro_mode_desc_coin));
                            else
                                MainActivity.showToast(getActivity(), getText(R.string.error_credits).toString(), Toast.LENGTH_LONG);

                        }
                    }
                });
            } else {
                // Auto-pay: coins are deducted when the countdown ends
                CallActivity.callTimer = new CountDownTimer(17000, 100) {
                    // Counts down about 17 seconds, showing the remaining whole seconds and the
                    // cost. Unlike the free mode, the text is not tappable.
                    public void onTick(long millisUntilFinished) {
                        CallActivity.timerText.setText(getString(R.string.second_to_kasre_seke)
                                .replace("%c", "" + App.unlimitedTalkCost)
                                .replace("%s", "" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                    }

                    // Payment happens without user action when the countdown ends: the text is
                    // hidden, the control message is sent and unlimitedTalkCost is charged for
                    // this partner.
                    public void onFinish() {
                        CallActivity.timerText.setVisibility(View.GONE);
                        try {
                            callControls.sendMessage(CallActivity.controlChannel, "ppfswu");
                            partnerId = Long.parseLong(partner.get("user_id").toString());
                            MainActivity.payCoins(13, App.unlimitedTalkCost, Long.parseLong(partner.get("user_id").toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                CallActivity.timerText.setVisibility(View.VISIBLE);
                CallActivity.timerText.setClickable(false);
                CallActivity.timerText.setBackground(getResources().getDrawable(R.drawable.app_layout_background));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the new status, then builds uiUpdate to reshape the views. It first clears the chat,
     * hides timer and warnings, then applies the matched, searching or idle layout, and finally
     * updates the ad. Any failure falls back to setChatStatus("").
     */
    public void setChatStatus(final String state) {
        // Stored before any view work, so other checks of chatStatus see the new value however
        // late uiUpdate runs.
        chatStatus = state;
        try {
            Runnable uiUpdate = new Runnable() {
                @Override
                public void run() {
                    clearChat(true);
                    CallActivity.timerText.setVisibility(View.GONE);
                    // These two views are null-checked here only.
                    if (CallActivity.warningLayout != null && CallActivity.warningText != null) {
                        CallActivity.warningLayout.setVisibility(View.GONE);
                        CallActivity.warningText.setVisibility(View.GONE);
                    }
                    if (state.equals(matchedStatus)) {


                        // Whole seconds, e.g. 1700000000123 ms becomes 1700000000.
                        connectedAt = System.currentTimeMillis() / 1000;
                        // Drops every pending search callback, since the search has ended with a
                        // match.
                        CallActivity.searchHandler.removeCallbacksAndMessages(null);


                        double partnerDistance = CallActivity.partnerDistance;
                        searchingStatusText.setText(getString(R.string.someone_finded));
                        bottomNav.setVisibility(View.GONE);
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        startButton.clearAnimation();
                        startButton.setVisibility(View.GONE);
                        // Passes 10000 to the activity's search timeout when a partner is found.
                        callControls.setSearchTimeout(10000);
                        nextButton.setVisibility(View.GONE);
                        chatBoxLayout.setVisibility(View.GONE);

                        cancelButton.setVisibility(View.GONE);

                        // INVISIBLE, unlike GONE, keeps the filters' space, so the layout does not
                        // shift while matched.
                        filtersLayout.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                        statsLayout.setVisibility(View.GONE);
                        balanceLayout.setVisibility(View.GONE);
                        settingsLayout.setVisibility(View.GONE);
                        try {
                            if (CallActivity.partnerData.has("cityN")) {
                                friendCity.setText("" + CallActivity.partnerData.getString("cityN"));
                            } else friendCity.setText("");
                            // A distance of 0 makes the age take the distance slot and leaves it
                            // out of the name line.
                            if (partnerDistance != 0) {
                                friendName.setText(CallActivity.partnerData.get("fullname").toString() + ", " + CallActivity.partnerData.get("age").toString());
                                // From 1 upward the value is cut to a whole number, e.g. 3.7 shows
                                // as "3". Below 1 it is shown in metres, e.g. 0.25 becomes "250".
                                if (partnerDistance >= 1)
                                    friendDistance.setText((int) partnerDistance + " " + getString(R.string.km));
                                else
                                    friendDistance.setText(Math.round(partnerDistance * 1000) + " " + getString(R.string.metr));
                            } else {
                                friendName.setText(CallActivity.partnerData.get("fullname").toString());
                                friendDistance.setText(CallActivity.partnerData.get("age").toString());
                            }

                            // A gender of 1 picks the girl avatar and any other value the boy
                            // avatar. The avatar is a placeholder and the error image when a photo
                            // name longer than 2 characters is loaded.
                            long gender = Long.parseLong(CallActivity.partnerData.get("gender").toString());
                            int icon = gender == 1 ? R.drawable.avatar_girl : R.drawable.avataro_boy;
                            if (CallActivity.partnerData.get("photo").toString().length() > 2)
                                App.getInstance().getImageLoader().get("https://cdn.example/randomchat/photo/" + CallActivity.partnerData.get("photo").toString(), ImageLoader.getImageListener(profilePhoto, icon, icon));
                            else profilePhoto.setImageResource(icon);
                            // An empty listener replaces the idle one, so tapping the partner's
                            // avatar does not open the local user's profile.
                            friendAvatarLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });


                        } catch (JSONException e) {
                            // A missing or unreadable partner field sends the screen back to idle.
                            setChatStatus("");
                            e.printStackTrace();
                        } catch (Exception e) {
                            setChatStatus("");
                            e.printStackTrace();
                        }

                    } else if (state.equals(searchingStatus)) {
                        CallActivity.warningLayout.setVisibility(View.GONE);
                        noFaceBanLayout.setVisibility(View.GONE);
                        switchCameraLayout.setVisibility(View.GONE);
                        muteLayout.setVisibility(View.GONE);
                        reportButton.setVisibility(View.GONE);

                        searchingStatusText.setText("" + getText(R.string.searching).toString());

                        bottomNav.setVisibility(View.GONE);

                        gameLayout.setVisibility(View.GONE);
                        statsLayout.setVisibility(View.GONE);
                        balanceLayout.setVisibility(View.GONE);
                        settingsLayout.setVisibility(View.GONE);

                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        startButton.clearAnimation();
                        startButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        chatBoxLayout.setVisibility(View.GONE);

                        cancelButton.setVisibility(View.VISIBLE);
                        filtersLayout.setVisibility(View.VISIBLE);
                        friendAvatarLayout.setVisibility(View.GONE);

                        reportCallButton.setVisibility(View.GONE);

                        searchFactsLayout.setVisibility(View.VISIBLE);
                        // Chooses between the hemayat and more-coin rows while waiting.
                        updateHemayatVisibility();
                        loadingView.setVisibility(View.GONE);
                        showRandomFact();

                    } else if (state.equals("")) {

                        // Idle shows the user's own name, place and avatar, restores navigation
                        // and side panels, lets the screen sleep and restarts the start-button
                        // pulse.
                        CallActivity.warningLayout.setVisibility(View.GONE);
                        noFaceBanLayout.setVisibility(View.GONE);
                        switchCameraLayout.setVisibility(View.GONE);
                        muteLayout.setVisibility(View.GONE);
                        reportButton.setVisibility(View.GONE);


                        friendName.setText(App.getInstance().getFullname());
                        friendCity.setText(App.getInstance().getCity("") + " " + App.getInstance().getRegion());
                        friendDistance.setText("");

                        long gender = App.getInstance().getGender();
                        int icon = gender == 1 ? R.drawable.avatar_girl : R.drawable.avataro_boy;
                        // The image listener uses the gender icon as placeholder and error image.
                        App.getInstance().getImageLoader().get(App.getInstance().getPhotoUrl(), ImageLoader.getImageListener(profilePhoto, icon, icon));
                        // Tapping the avatar while idle opens the user's own profile, passing the
                        // own id as profileId.
                        friendAvatarLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.putExtra("profileId", App.getInstance().getId());
                                getActivity().startActivity(intent);
                            }
                        });


                        bottomNav.setVisibility(View.VISIBLE);
                        gameLayout.setVisibility(View.VISIBLE);
                        statsLayout.setVisibility(View.VISIBLE);
                        balanceLayout.setVisibility(View.VISIBLE);
                        settingsLayout.setVisibility(View.VISIBLE);

                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        startButton.setAnimation(blinkAnimation);
                        startButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        chatBoxLayout.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);

                        filtersLayout.setVisibility(View.VISIBLE);
                        friendAvatarLayout.setVisibility(View.VISIBLE);

                        reportCallButton.setVisibility(View.GONE);

                        searchFactsLayout.setVisibility(View.GONE);
                        updateHemayatVisibility();

                        loadingView.setVisibility(View.VISIBLE);
                        // History shows once the key exists. With more than 8 saved partners, the
                        // support dialog (with false) appears each time the idle state is entered.
                        if (App.getPrefs().contains(App.getInstance().getPrefKeyPrefix() + "hhh1")) {
                            historyLayout.setVisibility(View.VISIBLE);
                            String historyPref = App.getPrefs().getString(App.getInstance().getPrefKeyPrefix() + "hhh1", "");
                            if (MainActivity.isJson(historyPref)) {
                                try {
                                    JSONArray chatHistory = new JSONArray(historyPref);
                                    if (chatHistory.length() > 8) {
                                        MainActivity.showSupportDialog(getActivity(), false);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else historyLayout.setVisibility(View.GONE);


                    }
                    // Runs after every branch, so the ad matches the status just stored.
                    updateAd();
                }
            };
            com.facebook.i0.a.a_2.a(uiUpdate);
        } catch (Exception e) {

            // Any failure while building or handing over uiUpdate resets to idle.
            setChatStatus("");
            e.printStackTrace();
        }
    }

    // Switches the UI to the connected state, or ends the call when no search is running
    public void onCallConnected() {
        try {
            // Idle means no search is running, so a connection that arrives then is ended.
            if (chatStatus.equals("")) {
                callControls.endCall();
            } else {
                // Only a running search moves to matched. If already matched, the views below are
                // still reshown and the history save and timer start again.
                if (chatStatus.equals(searchingStatus) && !chatStatus.equals(matchedStatus)) {
                    setChatStatus(matchedStatus);
                }
                com.facebook.i0.a.a_2.a(new Runnable() {
                    @Override
                    public void run() {
                        // Pending callbacks are removed first, so repeated connects leave a single
                        // delayed reveal of the next button, 2000 ms later.
                        CallActivity.connectHandler.removeCallbacksAndMessages(null);
                        CallActivity.connectHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }, 2000);
                        chatBoxLayout.setVisibility(View.VISIBLE);
                        searchFactsLayout.setVisibility(View.GONE);
                        hemayatLayout.setVisibility(View.GONE);
                        moreCoinLayout.setVisibility(View.GONE);
                        friendAvatarLayout.setVisibility(View.VISIBLE);
                        reportCallButton.setVisibility(View.VISIBLE);
                        switchCameraLayout.setVisibility(View.GONE);
                        muteLayout.setVisibility(View.VISIBLE);
                        gameLayout.setVisibility(View.VISIBLE);
                        // saveHistoryAndStartTimer cancels any existing call timer before starting
                        // a new one, so reconnects do not stack countdowns.
                        saveHistoryAndStartTimer(CallActivity.partnerData);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to implement CallControls; this fragment calls it
        // for every call action.
        callControls = (CallControls) activity;
    }


    /**
     * Callbacks the host activity provides. The fragment has no direct access to the call and goes
     * through these for camera, mute, search, messaging, reporting and navigation.
     */
    public interface CallControls {
        void switchCamera();

        void endCall();

        void startSearch();

        void toggleMute();

        void setScalingType(RendererCommon.ScalingType scalingType);

        /**
         * Called with 10000 when a partner is found.
         */
        void setSearchTimeout(int time);

        /**
         * This fragment calls it with a null screenshot and a distance of 0.
         */
        void sendReport(Bitmap cachedScreenshot, long userId, float partnerDistance);

        /**
         * The return value is read as the new enabled state: the mic button's alpha is 1.0 when
         * true and 0.3 when false.
         */
        boolean toggleMic();

        /**
         * Receives the selected nav item id as a decimal string; the video chat item is never
         * forwarded.
         */
        void onNavItemSelected(String id);

        /**
         * The channel is one of CallActivity.chatChannel, gameChannel or controlChannel.
         */
        void sendMessage(String channel, String message);

        /**
         * Called once from onCreateView after the views are looked up and the call buttons are
         * wired.
         */
        void onViewReady();
    }

}
