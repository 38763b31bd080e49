/*
 * Builds the main menu screen. It shows a profile header with cover, photo, name and an optional
 * icon, badges for friends, matches, guests and likes, and entries that each open another
 * activity. All displayed values come from the App singleton through updateViews. onCreateView
 * calls updateViews after finding every view and wiring the click handlers, and onResume calls it
 * again so counts changed elsewhere appear when the user returns. The matches and guests entries
 * check the pro-mode flags first: if pro mode is required but not active, they show a purchase
 * dialog instead of opening the screen.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

public class MenuFragment extends Fragment implements Constants {

    /**
     * Header images filled by updateViews; profileIcon is shown only when the profile icon state
     * equals 1.
     */
    CircularImageView profilePhoto, profileIcon;
    ImageView profileOnlineIcon, profileCover, friendsIcon, matchesIcon;
    /**
     * Shared Volley image loader taken from App in onCreate, used to fetch the cover and photo by
     * URL.
     */
    ImageLoader imageLoader;
    private TextView profileFullname, profileSubhead, guestsCount, likesCount;
    /**
     * Menu rows found in onCreateView, where each one gets a click listener that opens its screen.
     */
    private MaterialRippleLayout navProfile, navGallery, navFriends, navMatches, navGuests, navLikes, navLiked, navUpgrades, navSettings;

    /**
     * Opens the likes screen for the signed-in account. Being public and static, it needs only an
     * activity, so callers outside this fragment can use it too.
     */
    public static void startLikesActivity(Activity activity) {
        Intent intent = new Intent(activity, LikesActivity.class);
        intent.putExtra("profileId", App.getInstance().getId());
        activity.startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The badges and profile header are rebuilt each time onResume runs, in addition to the call at the
     * end of onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides every badge first, then shows only those whose count is non-zero, so a count that
     * dropped to 0 since the last call hides its badge. Guest and like badges show the number
     * followed by the new-person label; for example, 3 guests give "3 " plus that string. Must run
     * after onCreateView has assigned the views, because until then these fields are null.
     */
    public void updateViews() {
        friendsIcon.setVisibility(View.GONE);
        matchesIcon.setVisibility(View.GONE);
        guestsCount.setVisibility(View.GONE);
        likesCount.setVisibility(View.GONE);

        if (App.getInstance().getFriendsCount() != 0) {
            friendsIcon.setVisibility(View.VISIBLE);
        }

        if (App.getInstance().getMatchesCount() != 0) {
            matchesIcon.setVisibility(View.VISIBLE);
        }

        if (App.getInstance().getGuestsCount() != 0) {
            guestsCount.setText(App.getInstance().getGuestsCount() + " " + getString(R.string.new_person));
            guestsCount.setVisibility(View.VISIBLE);
        }

        if (App.getInstance().getLikesCount() != 0) {
            likesCount.setText(App.getInstance().getLikesCount() + " " + getString(R.string.new_person));
            likesCount.setVisibility(View.VISIBLE);
        }

        // The cover loads only for a non-empty URL, with the default cover as both placeholder and
        // error image. Without a URL, the current cover image is left unchanged.
        if ((App.getInstance().getCoverUrl() != null) && (App.getInstance().getCoverUrl().length() > 0)) {
            imageLoader.get((App.getInstance().getCoverUrl()), ImageLoader.getImageListener(profileCover, R.drawable.profile_default_cover, R.drawable.profile_default_cover));
        }

        // Unlike the cover, an empty or null photo URL resets the photo to the default image, so
        // an earlier photo is not kept on screen.
        if ((App.getInstance().getPhotoUrl() != null) && (App.getInstance().getPhotoUrl().length() > 0)) {
            imageLoader.get((App.getInstance().getPhotoUrl()), ImageLoader.getImageListener(profilePhoto, R.drawable.profile_default_photo, R.drawable.profile_default_photo));
        } else {
            profilePhoto.setImageResource(R.drawable.profile_default_photo);
        }

        if (App.getInstance().getProfileIconState() == 1) {
            profileIcon.setVisibility(View.VISIBLE);
        } else {
            profileIcon.setVisibility(View.GONE);
        }

        // Both the name line and the subhead show the full name from App.
        profileFullname.setText(App.getInstance().getFullname());
        profileSubhead.setText(App.getInstance().getFullname());
        // The online indicator is made visible on every call.
        profileOnlineIcon.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loader is fetched here, before any view exists, so the first updateViews call from
        // onCreateView can use it.
        imageLoader = App.getInstance().getImageLoader();
        // Enables the options-menu callbacks for this fragment; onCreateOptionsMenu and
        // onPrepareOptionsMenu only defer to the superclass.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // Sets the host activity's title to the menu label each time the view is created.
        getActivity().setTitle(R.string.nav_menu);

        navProfile = (MaterialRippleLayout)view.findViewById(R.id.nav_profile);
        profileSubhead = (TextView)view.findViewById(R.id.nav_profile_subhead);
        navGallery = (MaterialRippleLayout)view.findViewById(R.id.nav_gallery);
        navFriends = (MaterialRippleLayout)view.findViewById(R.id.nav_friends);
        navMatches = (MaterialRippleLayout)view.findViewById(R.id.nav_matches);
        navGuests = (MaterialRippleLayout)view.findViewById(R.id.nav_guests);
        navLikes = (MaterialRippleLayout)view.findViewById(R.id.nav_likes);
        navLiked = (MaterialRippleLayout)view.findViewById(R.id.nav_liked);
        navUpgrades = (MaterialRippleLayout)view.findViewById(R.id.nav_upgrades);
        navSettings = (MaterialRippleLayout)view.findViewById(R.id.nav_settings);

        friendsIcon = (ImageView)view.findViewById(R.id.friendsIcon);
        matchesIcon = (ImageView)view.findViewById(R.id.matchesIcon);
        guestsCount = (TextView)view.findViewById(R.id.guestsCount);
        likesCount = (TextView)view.findViewById(R.id.likesCount);

        profilePhoto = (CircularImageView)view.findViewById(R.id.profilePhoto);
        profileIcon = (CircularImageView)view.findViewById(R.id.profileIcon);
        profileFullname = (TextView)view.findViewById(R.id.profileFullname);
        profileOnlineIcon = (ImageView)view.findViewById(R.id.profileOnlineIcon);
        profileCover = (ImageView)view.findViewById(R.id.profileCover);

        // The profile and gallery entries both pass the signed-in account id as profileId, so they
        // open the user's own screens.
        navProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("profileId", App.getInstance().getId());
                getActivity().startActivity(intent);
            }
        });

        navGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("profileId", App.getInstance().getId());
                getActivity().startActivity(intent);
            }
        });

        navFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendsActivity.class);
                intent.putExtra("profileId", App.getInstance().getId());
                startActivity(intent);
            }
        });

        // When pro mode is required and the account does not have it, a purchase dialog with the
        // VIP upgrade text appears instead. Otherwise MatchesActivity opens with the account's own
        // id, which MatchesFragment then reads from the intent.
        navMatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstance().isProMode() && App.getInstance().isProModeRequired()) {
                    MainActivity.showBuyCoinDialog(getActivity(), getActivity().getString(R.string.upgrade_pro_mode_desc_vip));
                } else {
                    Intent intent = new Intent(getActivity(), MatchesActivity.class);
                    intent.putExtra("profileId", App.getInstance().getId());
                    startActivity(intent);
                }
            }
        });

        // Uses the same pro-mode check as the matches entry; the guests screen is opened without a
        // profile id extra.
        navGuests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstance().isProMode() && App.getInstance().isProModeRequired()) {
                    MainActivity.showBuyCoinDialog(getActivity(), getActivity().getString(R.string.upgrade_pro_mode_desc_vip));
                } else {
                    Intent intent = new Intent(getActivity(), GuestsActivity.class);
                    startActivity(intent);
                }
            }
        });

        navLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the static helper, which passes the account's own id as profileId.
                startLikesActivity(getActivity());
            }
        });

        navLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LikedActivity.class);
                // Here the account id is passed under the itemId key rather than profileId.
                intent.putExtra("itemId", App.getInstance().getId());
                startActivity(intent);
            }
        });

        // The upgrades and settings entries open their screens without any extras.
        navUpgrades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BalanceActivity.class);
                startActivity(intent);
            }
        });

        navSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Fills the header and badges once every view above has been assigned; onResume repeats
        // this when the user returns to the screen.
        updateViews();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
